package com.dornenex.hetai_bleapi.network.entity;

/**
 * The latest data pack offered by the server; the app reads none of its fields.
 */
public class LatestDataVersionEntity {
}
