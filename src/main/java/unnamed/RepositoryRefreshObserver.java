/*
 * Refreshes a video repository whenever the observed data changes, so it can act as a LiveData
 * observer. Kinds 0 and 1 behave the same: the value is cast to a List but not used, and
 * refreshVideos is called on the target; any other kind throws a NullPointerException.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.galrifen.md.repository.VideoRepository;

import java.util.List;

public final class RepositoryRefreshObserver<T> implements Observer {
    public final int kind;
    public final Object target;

    public RepositoryRefreshObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // A non-null value that is not a List throws ClassCastException before the refresh.
            List it = (List) obj;
            VideoRepository videoRepository = (VideoRepository) this.target;
            videoRepository.refreshVideos();
        } else {
            List it2 = (List) obj;
            VideoRepository videoRepository2 = (VideoRepository) this.target;
            videoRepository2.refreshVideos();
        }
    }
}
