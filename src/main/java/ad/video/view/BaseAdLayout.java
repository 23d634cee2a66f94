/*
 * FrameLayout base for ad views with two helpers: a "1" or "0" flag telling whether ad content
 * carries a video URL, and impression reporting guarded by impressionReported.
 */
package ad.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Video;
import com.galrifen.player.common.init.CommonUtils;

import java.util.List;

import ad.util.AdLogger;
import ad.util.AdTracker;

public abstract class BaseAdLayout extends FrameLayout {
	public boolean impressionReported;

	public BaseAdLayout(@NonNull Context context) {
		super(context);
	}

	public BaseAdLayout(@NonNull Context context, @Nullable AttributeSet set) {
		super(context, set);
	}

	public BaseAdLayout(@NonNull Context context, @Nullable AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	/**
	 * Returns "1" only when content.video exists with a non-empty url; a null content throws a
	 * NullPointerException.
	 */
	public String hasVideo(AdContent content) {
		String result = "0";
		Video video = content.video;
		if (video != null && !TextUtils.isEmpty(video.url)) {
			result = "1";
		}

		return result;
	}

	public void reportImpression(List<String> urls) {
		AdLogger.d("reportAdImpression");
		// Reporting is skipped when impressionReported is already true or the list is empty; this
		// method never sets the flag itself.
		if (!this.impressionReported && !CommonUtils.isListEmpty(urls)) {
			AdTracker.reportImpressions(urls);
		}

	}
}
