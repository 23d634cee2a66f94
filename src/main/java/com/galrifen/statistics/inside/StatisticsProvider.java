/*
 * A content provider that takes add-log, repair and flush requests sent as inserts and hands them
 * to the local ReportDispatcher. Inserts that arrive before StatsCore is initialized are posted to
 * the background handler, which waits on StatsCore.initLock before dispatching. The query, update,
 * delete and type methods do nothing.
 */
package com.galrifen.statistics.inside;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrifen.statistics.StatsCore;
import com.galrifen.st.utils.StatisticsHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

public class StatisticsProvider extends ContentProvider {

	
	public final void insertDeferred(@NonNull final Uri uri, @Nullable final ContentValues values) {
		Runnable deferTask = new Runnable() {
			@Override
			public void run() {
				// The background thread blocks here, so dispatch runs only after core
				// initialization opens the lock.
				StatsCore.initLock.block();
				dispatchInsert(uri, values);
			}
		};
		StatisticsHelper.backgroundHandler.post(deferTask);
	}

	public void dispatchInsert(@NonNull final Uri uri, @Nullable ContentValues values) {
		String path = uri.getPath();
		if (TextUtils.isEmpty(path)) return ;
		// The path is matched by substring in this order: addlog, then repair, then flush.
		if (path.contains("addlog")) {
			if (values == null) return ;
			StatisticsHelper.log("--IPC--insert-get-add-log");
			HashMap<String, String> map = null;
			// On API 28 and below the backing map of values is read directly. Otherwise, or if
			// that read fails or yields an empty map, each key is copied with getAsString.
			if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				try {
					Field field = ContentValues.class.getDeclaredField("mValues");
					field.setAccessible(true);
					map = (HashMap)field.get(values);
				} catch (Exception ignore) {
				}
			}
			if (map == null) {
				map = new HashMap<>(8);
			}
			if (map.isEmpty()) {
				Set<String> keySet = values.keySet();
				for (String key : keySet) {
					map.put(key, values.getAsString(key));
				}
			}

			int priority = 0;
			// The priority added by the sender is taken out so it is not reported as a log field;
			// a record without it gets priority 0.
			if (map.containsKey("KEY_LOG_PRIORITY")) {
				String pri = map.remove("KEY_LOG_PRIORITY");
				priority = Integer.valueOf(pri);
			}

			ReportDispatcher.InstanceHolder.instance.report(map, priority);
		} else if (path.contains("repair")) {
			StatisticsHelper.log("--IPC--insert-get-repair-log-param");
		} else if(path.contains("flush")) {
			StatisticsHelper.log("--IPC--insert-get-flush");
			ReportDispatcher.InstanceHolder.instance.flushPending();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
		return 0;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		if (StatsCore.initialized) {
			dispatchInsert(uri, values);
		} else {
			insertDeferred(uri, values);
		}
		return null;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
		return null;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
		return 0;
	}
}
