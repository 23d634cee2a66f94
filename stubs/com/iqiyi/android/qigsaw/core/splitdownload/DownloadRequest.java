// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served).
package com.iqiyi.android.qigsaw.core.splitdownload;

public final class DownloadRequest {
    private final String url, fileDir, fileName, fileMD5, moduleName;

    public DownloadRequest(String url, String fileDir, String fileName, String fileMD5, String moduleName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.fileMD5 = fileMD5;
        this.moduleName = moduleName;
    }

    public String getUrl() { return url; }

    public String getFileDir() { return fileDir; }

    public String getFileName() { return fileName; }

    public String getFileMD5() { return fileMD5; }

    public String getModuleName() { return moduleName; }
}
