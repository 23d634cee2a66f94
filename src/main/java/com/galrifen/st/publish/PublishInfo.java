package com.galrifen.st.publish;

/**
 * Plain holder of publish settings. No field is validated.
 */
public class PublishInfo {

    public String name;

    public String value;

    public boolean enabled;

    public boolean forced;

    public int maxSize;

    public int retryCount;

}
