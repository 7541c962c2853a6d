package nl.telvevel.ibabsandroid.ui.model;

/**
 * Posted when a background annotation task has finished, so the PDF toolbar can be enabled again.
 */
public class ReactivateButtonsEvent {
}
