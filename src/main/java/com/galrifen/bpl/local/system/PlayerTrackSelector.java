/*
 * Exposes a MediaPlayer through TrackInfo: it builds audio and subtitle track groups from
 * getTrackInfo, caches each in a public field once built, and merges them in getMediaInfo. The
 * builders need API 21 and a non-null player, else they return null and cache nothing. Several
 * overrides return TrackInfoHelper results computed from this selector.
 */
package com.galrifen.bpl.local.system;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;

import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.local.TrackInfo;
import com.galrifen.bpl.local.TrackInfoHelper;
import com.galrifen.bpl.utils.LanguageUtils;

import java.util.ArrayList;

public class PlayerTrackSelector implements TrackInfo {
	public MediaPlayer player;
	/**
	 * Returned as is once non-null; set it to null to rebuild after the player's track list
	 * changes.
	 */
	public MediaGroup audioTracks;
	public MediaGroup subtitleTracks;
	public PlayerTrackSelector(MediaPlayer player){
		this.player = player;
	}
	@Override
	public boolean isPaused() {
		// True exactly from API 21 on; the player's state is not consulted.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	public boolean isSeekable() {

		return TrackInfoHelper.hasAudioTrack(this);
	}

	@Override
	public boolean isTrackAvailable(String trackIndex) {
		// Selecting the track is the check: a non-numeric index, a null player or an index the
		// player rejects leaves this false, and success switches playback to that track.
		boolean valid = false;
		if(null != player){
			try {
				player.selectTrack(Integer.valueOf(trackIndex));
				valid = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return valid;
	}

	@Override
	public MediaGroup getMediaInfo() {
		MediaGroup mediaGroup =  getCurrentInfo();
		MediaGroup subInfo =  getSubtitleTracks();
		if(null == subInfo)
			return mediaGroup;
		else if(null == mediaGroup){
			return subInfo;
		}else{
			// This writes into the cached audioTracks object, so later getCurrentInfo calls also
			// return these subtitle items and this name.
			mediaGroup.items = subInfo.items;
			mediaGroup.name = subInfo.name;
			return mediaGroup;
		}
	}

	@Override
	public int getTrackCount() {
		return TrackInfoHelper.getVideoTrackIndex(this);
	}

	@Override
	public int getSelectedIndex() {
		return TrackInfoHelper.getAudioTrackIndex(this);
	}

	@Override
	public boolean selectTrack(String trackIndex) {
		// Always false without touching the player; isTrackAvailable is the method that calls
		// MediaPlayer.selectTrack.
		return false;
	}

	@Override
	public MediaGroup getCurrentInfo() {
		if(null != audioTracks)
			return audioTracks;

		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != player){
				audioTracks = new MediaGroup();
				int i=player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
				// Selected audio track index as text, "-1" when none is selected.
				audioTracks.description = String.valueOf(i);
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				android.media.MediaPlayer.TrackInfo[] trackInfos = player.getTrackInfo();

				android.media.MediaPlayer.TrackInfo trackInfo;
				MediaItem item;
				for(int index=0;index < trackInfos.length;index++){
					trackInfo = trackInfos[index];
					if(trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
						item = new MediaItem();
						// Index in the full getTrackInfo array: for tracks [video, audio, audio]
						// the titles are "1" and "2", the numbers MediaPlayer.selectTrack takes.
						item.title = String.valueOf(index);
						// Set on every item; only the group's description tells which one is
						// selected.
						item.selected = true;
						MediaFormat format = trackInfo.getFormat();
						String mime = null != format ? format.getString(MediaFormat.KEY_MIME) : "audio/*";
						// url holds the MIME type, mimeType the language code and quality its
						// display name.
						item.url = mime;
						item.mimeType = trackInfo.getLanguage();
						item.quality = LanguageUtils.getDisplayName(trackInfo.getLanguage());
						items.add(item);
					}
				}
				audioTracks.subGroups = items;
				return audioTracks;
			}
		} catch (Exception e) {
			// Dropping the half-built group lets the next call retry.
			audioTracks = null;
			e.printStackTrace();
		}
		return null;
	}

	public MediaGroup getSubtitleTracks(){
		if(null != subtitleTracks){
			return subtitleTracks;
		}
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != player){
				subtitleTracks = new MediaGroup();
				int i=player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
				// Falls back to the selected timed-text index, and stores the result in name
				// rather than in description as the audio builder does.
				if(-1 == i)
					i=player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
				subtitleTracks.name = String.valueOf(i);
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				android.media.MediaPlayer.TrackInfo[] trackInfos = player.getTrackInfo();

				android.media.MediaPlayer.TrackInfo trackInfo;
				MediaItem item;
				for(int index=0;index < trackInfos.length;index++){
					trackInfo = trackInfos[index];
					if(trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE || trackInfo.getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT){
						item = new MediaItem();
						item.title = String.valueOf(index);
						item.selected = true;
						MediaFormat format = trackInfo.getFormat();
						String mime = null != format ? format.getString(MediaFormat.KEY_MIME) : "text/*";
						item.url = mime;
						item.mimeType = trackInfo.getLanguage();
						item.quality = LanguageUtils.getDisplayName(trackInfo.getLanguage());
						items.add(item);
					}
				}
				// Subtitle items go into items, while audio items go into subGroups.
				subtitleTracks.items = items;
				return subtitleTracks;
			}
		} catch (Exception e) {
			subtitleTracks = null;
			e.printStackTrace();
		}
		return null;
	}
}
