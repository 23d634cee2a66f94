/*
 * Tells whether a user is logged in and gives a nullable, deprecated UserEntity.
 */
package com.galrifen.feature.base.host;

import androidx.annotation.Nullable;

import com.galrifen.feature.base.host.entity.UserEntity;

public interface UserSession {
	/**
	 * 是否已登录
	 */
	boolean isLogin();

	/**
	 * 获取用户信息
	 */
	@Deprecated
	@Nullable
	UserEntity getUser();
}
