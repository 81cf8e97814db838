package com.dornenex.hetai_bleapi.network.entity;

/**
 * The latest activity announced by the server.
 */
public class LatestActivityEntity {
    private String id;

    private String title;

    private String url;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
