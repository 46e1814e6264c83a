/*
 * Mutable record of one apk download, filled and read through plain setters and getters that do no
 * checks. Until set, id is 0, the strings are null and reported is false, so a new record counts
 * as not yet reported.
 */
package com.jalnoren.download;

/**
 * 一次apk下载的记录：下载id、key（apk文件名）、广告类型和下载地址，以及异常状态是否已统计
 */
public class DownloadRecord {

    private long id;
    private String key;
    private String adType;
    private String url;
    private boolean reported;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
