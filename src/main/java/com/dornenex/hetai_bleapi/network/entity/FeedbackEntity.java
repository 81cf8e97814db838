package com.dornenex.hetai_bleapi.network.entity;

/**
 * The feedback the server stored.
 */
public class FeedbackEntity {
    private String id;

    private String category;

    private String content;

    public String getId() {
        return this.id;
    }

    public String getCategory() {
        return this.category;
    }

    public String getContent() {
        return this.content;
    }
}
