/*
 * Reads typed values by key. Each getter takes a default value, and getString may return null.
 */
package com.galrifen.feature.base.host;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface KeyValueStore {
	int getInt(@NonNull String key, int defaultValue);

	double getDouble(@NonNull String key, double defaultValue);

	boolean getBoolean(@NonNull String key, boolean defaultValue);

	@Nullable
	String getString(@NonNull String key, @Nullable String defaultValue);
}
