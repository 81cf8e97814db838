/*
 * Password-change screen actions and the callbacks its model invokes when the change request
 * finishes.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

public interface IModifyPasswordPresenter extends IBasePresenter {
    void modify();

    void clearNewPassword();

    void clearOldPassword();

    void clearReNewPassword();

    void onModifyFail();

    void onModifySuccess();
}
