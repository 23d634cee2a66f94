/*
 * Gives a publish entry its title, text, icon and UploadParams through four getters.
 */
package com.galrifen.fb.custom.publish;

import android.graphics.drawable.Drawable;

import com.galrifen.fb.custom.pojo.UploadParams;

public interface PublishDataSource {

	/**
	 * 标题
	 */
	String getTitle();

	/**
	 * 文案
	 */
	String getContent();

	/**
	 * 图标
	 */
	Drawable getIcon();

	UploadParams getParams();
}
