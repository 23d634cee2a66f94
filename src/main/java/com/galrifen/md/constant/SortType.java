/*
 * Each sort order carries a column key string; AudioDao's CASE ordering recognizes only four of
 * these keys.
 */
package com.galrifen.md.constant;

public enum SortType {
    CREATE_TIME("date_modify"),
    SIZE("size"),
    NAME("title"),
    LENGTH("duration_time"),
    HISTORY_TIME("play_time"),
    PLAYLIST_TIME("playlist_time"),
    PLAYLIST_CUSTOMIZE("playlist_customize");
    public String key;

    SortType(String key) {
        this.key = key;
    }
}
