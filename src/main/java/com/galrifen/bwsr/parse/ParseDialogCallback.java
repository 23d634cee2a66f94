/*
 * Callbacks a video-parse flow uses to close the analyze dialog, send an action to the WebView,
 * show a parse dialog and toggle the download button.
 */
package com.galrifen.bwsr.parse;

import com.galrifen.bwsr.pojo.VideoParseInfo;

/**
 * Description: 视频解析过程中的回调
 */
public interface ParseDialogCallback {

    /**
     * 隐藏分析dialog
     */
    void dismissAnalyzeDialog(String url);

    /**
     * 调用WebView的方法
     */
    void callWebView(String action);

    /**
     * 显示视频解析dialog
     */
    void showParseDialog(VideoParseInfo parseInfo);

    /**
     * 下载按钮状态
     */
    void onDownloadBtnStateChange(boolean enabled);


    /**
     * 默认空实现
     */
    class ParseDialogCallbackAdapter implements ParseDialogCallback {

        /**
         * Does nothing, like the three overrides below, so a subclass overrides only the callbacks
         * it needs.
         */
        @Override
        public void dismissAnalyzeDialog(String url) {
        }

        @Override
        public void callWebView(String action) {
        }

        @Override
        public void showParseDialog(VideoParseInfo parseInfo) {
        }

        @Override
        public void onDownloadBtnStateChange(boolean enabled) {
        }
    }
}
