package com.dornenex.hetai_bleapi.network.entity;

/**
 * The latest activity announced by the server; the app reads none of its fields.
 */
public class LatestActivityEntity {
}
