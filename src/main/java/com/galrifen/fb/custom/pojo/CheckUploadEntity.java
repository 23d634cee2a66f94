/*
 * Holds a file name and a "put" URL string. The upload check call returns it wrapped in
 * BaseRequestEntity, and both fields stay null until set.
 */
package com.galrifen.fb.custom.pojo;

public final class CheckUploadEntity {

    private String filename;
    private String url_put;

    public CheckUploadEntity()
    {
    }

    public final String getFilename()
    {
        return this.filename;
    }

    public final String getUrl_put()
    {
        return this.url_put;
    }

    public final void setFilename(String filename)
    {
        this.filename = filename;
    }

    public final void setUrl_put(String url_put)
    {
        this.url_put = url_put;
    }
}
