/*
 * Contract for reading the signed-in phone and submitting a password change.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

public interface IModifyPasswordModel {
    String getLoggedPhone();

    void modify(String phone, String newPassword, String oldPassword);
}
