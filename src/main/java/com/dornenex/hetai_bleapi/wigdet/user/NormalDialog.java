/*
 * A dialog with a title, a content text and two buttons taken from one layout. The constructor
 * looks up all four views once and keeps them in fields; each setter then writes to one of those
 * views. Subclasses can pass their own layout as long as it has the same four ids.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 普通对话框：标题、内容和左右两个按钮
 */
public class NormalDialog extends Dialog {

    /**
     * These are null if the layout lacks the matching id, and the setter that uses one then throws
     * NullPointerException.
     */
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button   mBtnLeft;
    private Button   mBtnRight;

    public NormalDialog(Context context) {
        this(context, R.layout.dialog_normal);
    }

    /**
     * For dialogs with more in them: the layout holds tv_title, tv_content, btn_left and btn_right.
     */
    protected NormalDialog(Context context, int layoutRes) {
        super(context);
        // Must come before setContentView, because Android does not allow window features to be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        // Makes the window itself transparent so only the layout's own background shows around the
        // dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnRight = (Button) findViewById(R.id.btn_right);
    }

    public NormalDialog(Context context, String title, String content, String leftStr, String rightStr) {
        // The views must be found before the setters below run.
        this(context);
        setTitle(title);
        setContent(content);
        setLeftStr(leftStr);
        setRightStr(rightStr);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setLeftStr(String leftStr) {
        mBtnLeft.setText(leftStr);
    }

    public void setRightStr(String rightStr) {
        mBtnRight.setText(rightStr);
    }

    public void setLeftEnable(boolean enable) {
        mBtnLeft.setEnabled(enable);
    }

    /**
     * Nothing here dismisses the dialog on a click, so the listener must do that if it should
     * close.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }
}
