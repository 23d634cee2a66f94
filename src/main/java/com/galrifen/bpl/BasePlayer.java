/*
 * Gives player implementations a shared base. Most queries and settings are handed to static
 * PlayerStateHelper methods, with this instance passed as the argument. Position and duration are
 * read straight from public fields that other code writes. The listener fields are plain public
 * slots; MediaPlayerCore fills all six with one WebPlayerControl when it wires up a web player.
 */
package com.galrifen.bpl;

import android.content.Context;

import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;

/**
 * Abstract, so only subclasses are created; the web player that WebMediaPlayer holds in webPlayer
 * is assigned to a BasePlayer variable, so it is one of them.
 */
public abstract class BasePlayer implements Player {
    public Context context;
    /**
     * Returned unchanged by getDuration; nothing in this class writes it, so it reads 0 until
     * other code sets it.
     */
    public int duration;
    /**
     * Returned unchanged by getCurrentPosition; like duration, it stays 0 until something outside
     * this class updates it.
     */
    public int position;
    /**
     * Each listener is null until assigned. createPlayer in MediaPlayerCore points all six at the
     * same WebPlayerControl object.
     */
    public Player.OnCompletionListener completionListener;
    public Player.OnErrorListener errorListener;
    public Player.OnSeekCompleteListener seekListener;
    public Player.OnBufferingUpdateListener bufferListener;
    public Player.OnPreparedListener preparedListener;
    public Player.OnRenderListener renderListener;

    public BasePlayer(Context context2) {
        context = context2;
    }

    @Override
    public TrackFormat getMediaInfo() {
        return PlayerStateHelper.getFormat(this);
    }

    @Override
    public boolean isLooping() {
        return PlayerStateHelper.isMuted(this);
    }

    @Override
    public int getCurrentIndex() {
        return PlayerStateHelper.getCurrentIndex(this);
    }

    @Override
    public void stopPlayback() {
        PlayerStateHelper.stopPlayback(this);
    }

    @Override
    public TrackFormat getCurrentMedia() {
        return PlayerStateHelper.getMetadata(this);
    }

    @Override
    public void setDataSource(String url) {
        PlayerStateHelper.setDataSource(this, url);
    }

    @Override
    public void resetPlayer() {
        PlayerStateHelper.resetPlayer(this);
    }

    @Override
    public void setPreviewMode(boolean enabled) {
        PlayerStateHelper.setHardwareDecode(this, enabled);
    }

    @Override
    public MediaGroup getCurrentTrackInfo() {
        return PlayerStateHelper.getCurrentTrackInfo(this);
    }

    @Override
    public String formatPosition(long position) {
        return PlayerStateHelper.formatPosition(this, position);
    }

    @Override
    public void attachEncryptIndex(EncryptIndex encryptIndex) {
        PlayerStateHelper.attachEncryptIndex(this, encryptIndex);
    }

    @Override
    public void setAutoRotate(boolean enabled) {
        PlayerStateHelper.setPreviewMode(this, enabled);
    }

    @Override
    public List getAttachments() {
        return PlayerStateHelper.getAttachments(this);
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean containsTrack(String trackId) {
        return PlayerStateHelper.containsTrack(this, trackId);
    }

    @Override
    public int isSeekable() {
        return PlayerStateHelper.getSurfaceType(this);
    }

    @Override
    public long getBitrate() {
        return PlayerStateHelper.getBitrate(this);
    }

    @Override
    public boolean isTrackSelected(int trackIndex) {
        return PlayerStateHelper.isTrackSelected(this, trackIndex);
    }

    @Override
    public boolean hasSubtitle(String language) {
        return PlayerStateHelper.hasSubtitle(this, language);
    }

    // The web players have no texture, extra parameters or mirroring; an accurate seek is a plain
    // seek for them.
    @Override
    public void releaseTexture() {
    }

    @Override
    public void setExtraParam(String extraParam) {
    }

    @Override
    public boolean accurateSeekTo(int msec) {
        // The result is whatever the subclass's seekTo reports, so success depends on that
        // implementation alone.
        return seekTo(msec);
    }

    @Override
    public void setMirrorEnabled(boolean enable) {
    }
}
