/*
 * The latest app release as parsed from a response, read-only afterwards: download url, notes,
 * md5, version, and an is_forced flag held as an int.
 */
package com.dornenex.hetai_bleapi.network.entity;

public class LatestAppVersionEntity {
    private String url;

    private String description;

    private int is_forced;

    private String md5;

    private String version;

    public String getDescription() {
        return this.description;
    }

    public int getIs_forced() {
        return this.is_forced;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }
}
