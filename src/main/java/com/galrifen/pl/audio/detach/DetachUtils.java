/*
 * Static state shared by the detach code, plus the mapping from a numeric result to a
 * DetachResult.
 */
package com.galrifen.pl.audio.detach;

import com.galrifen.bpl.metadata.MetadataInfo;
import com.galrifen.library.encrypt.EncryptIndex;

public class DetachUtils {

    public static MetadataInfo metadata;
    public static String path = "";
    public static String errorMessage = "";
    public static EncryptIndex encryptIndex;
    public static boolean ready;

    /**
     * A result of 0 maps to code 1; -5 and -9 keep their value; any other result becomes -99 (for
     * example, -7 gives -99), with the last stored errorMessage appended.
     */
    public static DetachResult buildResult(int result, long usedTime) {
        int code;
        String msg;
        if (result == 0) {
            code = 1;
            msg = "execute success";
        } else {
            code = -99;
            if (result == -5 || result == -9) {
                code = result;
            }
            msg = "execute fail, errCode=" + result + "--errMsg=" + errorMessage;
        }
        return new DetachResult(code, msg, usedTime);
    }

}
