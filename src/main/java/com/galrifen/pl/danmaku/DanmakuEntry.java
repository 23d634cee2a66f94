/*
 * Plain data for one danmaku: display time, text, a string id that must parse as a long, and a
 * type code.
 */
package com.galrifen.pl.danmaku;

public class DanmakuEntry {
    public long time;
    public String content;
    public String id;
    public int type;
}
