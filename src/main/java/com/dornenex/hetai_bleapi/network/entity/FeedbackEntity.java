package com.dornenex.hetai_bleapi.network.entity;

/**
 * The feedback the server stored; the app reads none of its fields.
 */
public class FeedbackEntity {
}
