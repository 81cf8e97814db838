/*
 * Nickname editing dialog: a Dialog with no title bar and a text field prefilled from oldValue.
 * Confirm passes the field's current text to the listener, and cancel closes the dialog.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dornenex.hetai_bleapi.R;

/**
 * 用户昵称编辑窗口
 */
public class NicknameEditorDialog extends BaseDialog {

    public NicknameEditorDialog(Context context, String oldValue) {
        // init stores context and oldValue and then calls initViews, so the dialog exists before
        // this constructor returns.
        init(context, oldValue);
    }

    @Override
    void initViews() {
        dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nickname_editor);

        EditText mEtNickname = (EditText) dialog.findViewById(R.id.et_nickname);
        Button mBtnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button mBtnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        mEtNickname.setText(oldValue);
        // Puts the cursor after the existing text; oldValue must be non-null.
        mEtNickname.setSelection(oldValue.length());

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss, so the dialog stays open unless the listener closes
                // it.
                if (listener != null) {
                    listener.onCompleted(mEtNickname.getText().toString());
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
