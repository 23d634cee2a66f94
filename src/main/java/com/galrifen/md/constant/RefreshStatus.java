package com.galrifen.md.constant;

//是否正在刷新
public enum RefreshStatus {
    /**
     * There are only two states; no error or cancelled state exists.
     */
    REFRESHING, //正在刷新
    DONE //刷新结束
}
