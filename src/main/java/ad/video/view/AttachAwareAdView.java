/*
 * Abstract BaseAdLayout that passes window attach and detach events to the subclass hooks
 * onAttached and onDetached through one shared listener.
 */
package ad.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AttachAwareAdView extends BaseAdLayout {
	public OnAttachStateChangeListener attachListener = new OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View view) {
			AttachAwareAdView.this.onAttached();
		}

		@Override
		public void onViewDetachedFromWindow(View view) {
			AttachAwareAdView.this.onDetached();
		}
	};

	public AttachAwareAdView(@NonNull Context context) {
		super(context);
	}

	public AttachAwareAdView(@NonNull Context context, @Nullable AttributeSet set) {
		super(context, set);
	}

	public AttachAwareAdView(@NonNull Context context, @Nullable AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	public abstract void onAttached();

	public abstract void onDetached();

	public abstract void onWindowReady();

	/**
	 * Removing before adding keeps repeated calls from registering the listener twice. The attach
	 * callback does not fire for a view already in a window, so a non-null window token triggers
	 * onWindowReady at once.
	 */
	public void registerAttachListener() {
		this.removeOnAttachStateChangeListener(this.attachListener);
		this.addOnAttachStateChangeListener(this.attachListener);
		if (this.getWindowToken() != null) {
			this.onWindowReady();
		}

	}
}
