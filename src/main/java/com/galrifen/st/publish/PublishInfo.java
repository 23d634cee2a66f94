/*
 * Plain mutable holder of publishing settings: text fields, on/off switches, size and count
 * limits, and timing values, with no behaviour.
 */
package com.galrifen.st.publish;

public class PublishInfo {

    public String name;

    public String value;

    public boolean enabled;

    public boolean forced;

    public int maxSize;

    public int retryCount;

    public String host;

    public String path;

    public boolean debug;

    public boolean multiProcess;

    public int maxLogCount;

    public long maxLogInterval;

    public long flushDelay;

}
