package nl.telvevel.ibabsandroid.ui.model;

/**
 * Event without content, posted on the app's event bus.
 */
public class UploadFinishedEvent {
}
