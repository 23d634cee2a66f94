/*
 * Implements WebPlayerControl for one WebMediaPlayer, which it keeps in a final field.
 */
package com.galrifen.bpl.web;

public class WebPlayerDelegate implements WebPlayerControl {

    public final WebMediaPlayer player;

    public WebPlayerDelegate(WebMediaPlayer player) {
        this.player = player;
    }
}
