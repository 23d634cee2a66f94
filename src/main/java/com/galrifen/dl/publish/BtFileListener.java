/*
 * Callback that receives a file path together with its BtFile.
 */
package com.galrifen.dl.publish;

public interface BtFileListener {
   void onBtFile(String filePath, BtFile btFile);
}
