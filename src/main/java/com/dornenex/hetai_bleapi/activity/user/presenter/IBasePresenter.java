/*
 * Lifecycle hook shared by the user presenters for releasing their view.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

public interface IBasePresenter {

    void onDestroy();

}
