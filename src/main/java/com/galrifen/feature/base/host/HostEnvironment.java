package com.galrifen.feature.base.host;

import android.content.Context;

/**
 * 通过HostEnvironment以访问宿主内容.
 * 
 */
public interface HostEnvironment {
	/**
	 * 宿主相关功能
	 */
	HostModule getModule();


	/**
	 * 宿主application
	 */
	Context getContext();
}
