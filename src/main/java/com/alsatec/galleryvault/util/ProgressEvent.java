package com.alsatec.galleryvault.util;

/**
 * Plain data holder. All fields are public and unset until a caller fills them.
 */
public class ProgressEvent {
    public String path;
    public int mediaType;
    public String mimeType;
    public String title;

}
