package com.dornenex.hetai_bleapi.network.entity;

/**
 * The latest data pack (the content of assets/data.zip) offered by the server.
 */
public class LatestDataVersionEntity {
    private String version;

    private String url;

    private String md5;

    public String getVersion() {
        return this.version;
    }

    public String getUrl() {
        return this.url;
    }

    public String getMd5() {
        return this.md5;
    }
}
