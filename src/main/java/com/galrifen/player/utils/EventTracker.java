/*
 * Shared event reporter that turns an event name plus key/value data into a request built through
 * PublishHostLocator's host builder. The page, type and video-select helpers all funnel into
 * logEventPairs, which pairs varargs into a map. logAppStart measures durations against startTime,
 * so setStartTime must be called first; otherwise startTime is 0 and the durations equal the
 * current epoch time.
 */
package com.galrifen.player.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galrifen.bs.AppGlobals;
import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.feature.base.publish.PublishHostLocator;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

	public static EventTracker instance;
	public long startTime;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public void logEvent(String eventName, String key, String value) {
		PublishHostLocator.getHostBuilder(eventName)
				.put(key, value)
				.build();
	}

	// keyValue alternates keys and values; a trailing unpaired key is ignored
	public void logEventPairs(String eventName, String... keyValue) {
		int length = keyValue.length;
		HashMap<String, String> params = new HashMap<>();
		// Example: ("a","1","b") gives i=0, storing a=1; at i=2 the pair check fails. A repeated
		// key keeps its last value.
		for (int i = 0; i < length; i += 2) {
			if (i + 1 < length) {
				String key = keyValue[i];
				String value = keyValue[i + 1];
				params.put(key, value);
			}
		}
		PublishHostLocator.getHostBuilder(eventName)
				.putAll(params)
				.build();
	}

	public void logEventMap(String eventName, Map<String, String> params) {
		PublishHostLocator.getHostBuilder(eventName)
				.putAll(params)
				.build();
	}


	public void logAppStart(String from, boolean isSimpleBoot, long bootEndTime) {
		// -1 means no version was read; cver is added to the report only when from matches one of
		// the two values below and the package lookup succeeds.
		int cver = -1;
		if (com.redefine.stringprog.ext.a.a("wjenbuf`wjefp").equals(from) || com.redefine.stringprog.ext.a.a("wjenbuf`nvtjd").equals(from)) {
			try {
				PackageInfo packageInfo = AppGlobals.getContext().getPackageManager().getPackageInfo(com.redefine.stringprog.ext.a.a("dpn/ofnp/wjenbuf"), 0);
				cver = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		long appStartDuration = System.currentTimeMillis() - this.startTime;


		String bootDuration = "-1";
		String duration = "-1";
		// Non-simple boots report "-1" for hard_boot_duration and result. Example: startTime 1000,
		// bootEndTime 1300, now 2000, firstOpenDuration 200 gives 300, duration 1000 and result
		// 800.
		if (isSimpleBoot) {
			bootDuration = "" + (bootEndTime - this.startTime);
			duration = "" + (appStartDuration - PullUpReporter.firstOpenDuration);
		}
		RequestBuilder requestBuilder = PublishHostLocator.getHostBuilder("app_start_duration")
				.put("from", from)
				.put("hard_boot_duration", bootDuration)
				.put("result", duration)
				.put("status", PullUpReporter.firstOpenDuration <= 0 ? "other" : "first_open")
				.put("duration", appStartDuration + "");
		if (cver != -1) {
			requestBuilder.put("cver", "" +cver);
		}
		requestBuilder.build();
	}

	public void logPageAction(String eventName, String page, String act) {
		logEventPairs(eventName, "page", page, "act", act);
	}

	public void logPageTypeEvent(String eventName, String page, String act, String type) {
		logEventPairs(eventName, "page", page, "act", act, "type", type);
	}

	public void logVideoSelectEvent(String from, String act, String state) {
		logEventPairs("video_select_action", "from", from, "act", act, "state", state);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
