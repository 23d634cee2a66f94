package com.galrifen.ad.mediator.publish;

/**
 * Only the code is kept. ConfigRequestCallback uses 2 for network failure and 4 for a rejected
 * response.
 */
public class AdError2 {

    public int code;

    public AdError2(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
