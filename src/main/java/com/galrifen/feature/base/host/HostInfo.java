package com.galrifen.feature.base.host;

/**
 * Identity of this install as the host reports it: device, session, channel and country.
 */
public interface HostInfo {
	String getDid();

	String getGaid();

	String getAbSlot();

	String getSessionId();

	/**
	 * The country code of the device.
	 */
	String getSystemInfo();

	String getSubChannel();

	String getAndroidId();

	String getChannel();
}
