package com.galrifen.md.constant;

//是否正在扫描媒体文件
public enum ScanStatus {
    /**
     * The states are declared in progress order: REFRESHING, then MEDIA_DONE, then ALL_DONE.
     */
    REFRESHING, //正在扫描
    MEDIA_DONE,//媒体文件扫描完成
    ALL_DONE //扫描结束
}
