/*
 * Maps a FileTaskChain to a File; what that file is rests with implementations.
 */
package com.galrifen.dl.publish;

import com.galrifen.dl.processor.file.FileTaskChain;

import java.io.File;

public interface FileResolver {
   File resolve(FileTaskChain chain);
}
