/*
 * Contract for creating an account with a verification code and then signing in.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

public interface IRegisterModel {
    void login(String phone, String password);

    void register(String phone, String code, String password);
}
