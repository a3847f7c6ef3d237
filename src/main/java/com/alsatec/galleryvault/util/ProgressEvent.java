package com.alsatec.galleryvault.util;

/**
 * EventBus message of the file service and the home-message scan. All fields are public and unset
 * until a caller fills them.
 */
public class ProgressEvent {
    /** What happened: show_progress, update_progress, show_complete, show_error, update_home_msg... */
    public String action;
    /** The text that goes with it (an error, an album id). */
    public String message;
    /** The number of items the operation works on. */
    public int total;

}
