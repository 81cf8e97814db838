/*
 * Shared screen operations: closing the screen and showing or hiding a waiting indicator.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

public interface IBaseView {
    void finish();
    void showWaiting();
    void hiddenWaiting();
}
