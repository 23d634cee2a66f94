/*
 * Refreshes an audio repository whenever the observed data changes, so it can act as a LiveData
 * observer. The constructor fixes the kind and the target, and onChanged treats kinds 0 and 1
 * alike: it casts the value to a List, ignores it, and calls refreshAudios on the target.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.galrifen.md.repository.AudioRepo;

import java.util.List;

public final class RepositoryRefreshObserverV2<T> implements Observer {
    public final int kind;
    public final Object target;

    public RepositoryRefreshObserverV2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException here.
                throw null;
            }
            // A non-null value that is not a List fails this cast before the refresh runs.
            List it = (List) obj;
            AudioRepo audioRepo = (AudioRepo) this.target;
            audioRepo.refreshAudios();
        } else {
            List it2 = (List) obj;
            AudioRepo audioRepo2 = (AudioRepo) this.target;
            audioRepo2.refreshAudios();
        }
    }
}
