/*
 * Defines TAG, a single public static final string constant.
 */
package com.galrifen.library.encrypt.encryption;

public class EncryptionConstants {

    public static final String TAG = "i";

}
