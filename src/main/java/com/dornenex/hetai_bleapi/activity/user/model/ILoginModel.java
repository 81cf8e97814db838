/*
 * Contract for starting a phone-and-password sign-in or a third-party sign-in.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

public interface ILoginModel {
    void login(String phone, String password);
    void thirdLogin();
}
