/*
 * Request body for a feedback post: a category and its text, both fixed at construction.
 */
package com.dornenex.hetai_bleapi.network.body;

public class FeedbackBody {
    private String category;

    private String content;

    public FeedbackBody(String category, String content) {
        this.category = category;
        this.content = content;
    }
}
