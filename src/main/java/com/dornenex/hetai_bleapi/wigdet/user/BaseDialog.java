/*
 * Base for user edit dialogs. init stores the context and old value, then calls the subclass's
 * initViews, which must build the dialog. show and dismiss forward to that dialog, and the
 * listener receives the edited text.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.app.Dialog;
import android.content.Context;

/**
 * 用户编辑窗口基类
 */

public abstract class BaseDialog {

    protected Context context;
    protected String  oldValue;
    protected Dialog  dialog;

    protected EditorCompletedListener listener;

    public void setListener(EditorCompletedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    abstract void initViews();

    /**
     * Must run before show or dismiss, because dialog stays null until initViews assigns it.
     */
    public void init(Context context, String oldValue) {
        this.context = context;
        this.oldValue = oldValue;
        initViews();
    }

    public interface EditorCompletedListener {

        void onCompleted(String newData);
    }
}
