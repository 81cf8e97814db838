package com.dornenex.hetai_bleapi.network.entity;

/**
 * One home screen ad card: the picture to show and the page a tap opens.
 */
public class AdEntitiy {
    private String image;

    private String url;

    public AdEntitiy(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return this.image;
    }

    public String getUrl() {
        return this.url;
    }
}
