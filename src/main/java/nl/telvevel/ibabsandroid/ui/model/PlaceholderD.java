package nl.telvevel.ibabsandroid.ui.model;

/**
 * Empty marker type.
 */
public class PlaceholderD {}
