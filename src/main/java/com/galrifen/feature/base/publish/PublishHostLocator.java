package com.galrifen.feature.base.publish;

import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.feature.base.host.RequestBuilderFactory;

public class PublishHostLocator {


	/**
	 * A fresh builder is requested on every call, and nothing is kept here.
	 */
	public static RequestBuilder getHostBuilder(String url)
	{
		return com.didiglobal.booster.instrument.c.r0(RequestBuilderFactory.class).newBuilder(url);

	}
}
