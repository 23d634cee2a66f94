package com.galrifen.network.okhttp.interceptors;

import com.galrifen.feature.base.host.HostModule;

/**
 * The host rewrite of the HttpManager client, which has no timing listener; a null module means the network config's.
 */
public class InterceptorDefault extends HostInterceptor {
    public InterceptorDefault(HostModule module) {
        super(module, null);
    }
}
