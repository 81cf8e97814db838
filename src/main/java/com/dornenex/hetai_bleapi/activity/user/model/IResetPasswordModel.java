/*
 * Contract for setting a new password using a phone and verification code.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

public interface IResetPasswordModel {
    void resetPassword(String phone, String code, String password);
}
