/*
 * One danmaku response; DanmakuController reads only entries, keyed by string.
 */
package com.galrifen.pl.danmaku;

import java.util.HashMap;

public class DanmakuPage {
    public int pageIndex;
    public long startPos;
    public long endPos;
    public int count;
    public HashMap<String, DanmakuEntry> entries;
}
