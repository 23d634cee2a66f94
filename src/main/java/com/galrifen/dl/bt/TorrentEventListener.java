package com.galrifen.dl.bt;

/**
 * torrent相关操作的结果事件监听器
 */
public interface TorrentEventListener {

    /**
     * 当收到种子信息时调用该方法
     * @param torrentSavePath torrent文件路径
     * @param torrentMetaInfo 种子信息数据体
     */
    void onMetaInfoReceived(String torrentSavePath, TorrentMetaInfo torrentMetaInfo);

    /**
     * 当种子出错时调用该方法
     * @param savePath 种子文件路径
     * @param message 失败信息
     */
    void onTorrentError(String savePath, String message);
}
