package com.galrifen.subt.model;

/**
 * The "status" line of an OpenSubtitles reply, such as "200 OK" or "401 Unauthorized".
 */
public class OSStatus {
    public int code;
    public String message;

    public OSStatus(String status) {
        String text = status == null ? "" : status.trim();
        int space = text.indexOf(' ');
        try {
            code = Integer.parseInt(space < 0 ? text : text.substring(0, space));
        } catch (NumberFormatException e) {
            code = -1;
        }
        message = space < 0 ? "" : text.substring(space + 1);
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
