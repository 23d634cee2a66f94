/*
 * Abstract BaseAdLayout subtype that only passes its one three-argument constructor through and
 * adds no behaviour.
 */
package ad.video.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AdContainerView extends BaseAdLayout {
	public AdContainerView(@NonNull Context context, @Nullable AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}
}
