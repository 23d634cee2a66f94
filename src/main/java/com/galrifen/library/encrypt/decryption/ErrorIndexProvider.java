/*
 * Acts as an IndexParser that ignores its input and returns a new EncryptIndex carrying its error
 * code; neither parse method reads from the stream or source.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;

import java.io.InputStream;

public class ErrorIndexProvider extends IntParser implements IndexParser {
    public final int errorCode;

    public ErrorIndexProvider(int code){
        errorCode = code;
    }


    @Override
    public EncryptIndex parseStream(InputStream inputStream) {
        return buildErrorIndex();
    }


    @Override
    public EncryptIndex parseFile(EncryptedStream source) throws Exception {
        return buildErrorIndex();
    }

    /**
     * Code -1 clears verifySuccess and -2 clears decryptVersionFit, without setting an error code.
     * Any other value, including 0, is stored with setErrorCode.
     */
    public final EncryptIndex buildErrorIndex(){
        EncryptIndex index = new EncryptIndex();
        switch (errorCode){
            case -1:
                index.setVerifySuccess(false);
                break;

            case -2:
                index.setDecryptVersionFit(false);
                break;

            default:
                index.setErrorCode(errorCode);
                break;
        }

        return index;
    }
}
