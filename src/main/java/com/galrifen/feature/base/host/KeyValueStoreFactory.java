/*
 * Builds a KeyValueStore for a biz and name pair and never returns null.
 */
package com.galrifen.feature.base.host;

import androidx.annotation.NonNull;

public interface KeyValueStoreFactory {
	@NonNull KeyValueStore create(@NonNull String biz, @NonNull String name);
}
