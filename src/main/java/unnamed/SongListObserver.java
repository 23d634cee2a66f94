/*
 * Copies observed song lists into the UIAudioRepository singleton and rebuilds its playlists. Two
 * shared instances are provided: RECENT_AUDIOS stores into recentAudios and ALL_AUDIOS into
 * allAudios. A null list is ignored, leaving the stored list and playlists unchanged.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.galrifen.player.music.data.UIAudioRepository;

import java.util.List;

public final class SongListObserver<T> implements Observer {
    /**
     * Kind 0 updates recentAudios and kind 1 updates allAudios.
     */
    public static final SongListObserver RECENT_AUDIOS = new SongListObserver<>(0);
    public static final SongListObserver ALL_AUDIOS = new SongListObserver<>(1);

    public final int kind;

    public SongListObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            List it = (List) obj;
            if (it != null) {
                UIAudioRepository r0 = UIAudioRepository.INSTANCE;
                UIAudioRepository.allAudios = it;
                // The list is assigned before buildPlaylists runs, so the rebuild sees the new
                // songs.
                r0.buildPlaylists();
            }
        } else {
            List it2 = (List) obj;
            if (it2 != null) {
                UIAudioRepository r1 = UIAudioRepository.INSTANCE;
                UIAudioRepository.recentAudios = it2;
                r1.buildPlaylists();
            }
        }
    }
}
