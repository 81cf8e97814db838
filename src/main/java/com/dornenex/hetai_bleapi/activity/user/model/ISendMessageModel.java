/*
 * Contract for requesting a verification message to a given phone number.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

public interface ISendMessageModel {
    void send(String phone);
}
