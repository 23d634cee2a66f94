/*
 * Request settings contract: parameters, a priority from fixed S and L levels, a retry count, and
 * a PublishRequest setter.
 */
package com.galrifen.nw.publish;

import com.galrifen.nw.publish.config.PublishRequest;

import java.util.Map;

public interface RequestConfig {
    Map<String, String> getParams();

    Priority getPriority();

    int getRetryCount();

    void setConfig(PublishRequest config);

    enum Priority {
        S1, S2, S3, S4, S5, S6, S7, S8, S9, S10,
        L1, L2, L3, L4, L5, L6, L7, L8, L9

    }
}
