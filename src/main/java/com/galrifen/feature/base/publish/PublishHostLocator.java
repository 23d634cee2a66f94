/*
 * Hands out RequestBuilders for a URL. getHostBuilder passes RequestBuilderFactory.class to c.r0
 * and calls newBuilder on what it returns. Each other method only delegates to getHostBuilder.
 */
package com.galrifen.feature.base.publish;

import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.feature.base.host.RequestBuilderFactory;

public class PublishHostLocator {


	public static RequestBuilder getHostBuilder(String url)
	{
		return com.didiglobal.booster.instrument.c.r0(RequestBuilderFactory.class).newBuilder(url);

	}

	/**
	 * All seven of these methods give the same result as getHostBuilder for the same url.
	 */
	public static RequestBuilder event(String url) { return getHostBuilder(url); }
	public static RequestBuilder create(String url) { return getHostBuilder(url); }
	public static RequestBuilder createBuilder(String url) { return getHostBuilder(url); }
	public static RequestBuilder createEvent(String url) { return getHostBuilder(url); }
	public static RequestBuilder logBuilder(String url) { return getHostBuilder(url); }
	public static RequestBuilder localHostBuilder(String url) { return getHostBuilder(url); }
	public static RequestBuilder build(String url) { return getHostBuilder(url); }
}
