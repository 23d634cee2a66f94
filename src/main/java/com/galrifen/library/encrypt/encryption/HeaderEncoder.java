/*
 * Contract for turning an EncryptIndex into header bytes; it also extends EncryptMarker.
 */
package com.galrifen.library.encrypt.encryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptMarker;

public interface HeaderEncoder extends EncryptMarker {

    /**
     * 根据信息生成对应文件头
     */
    byte[] encode(EncryptIndex index);

}
