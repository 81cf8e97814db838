/*
 * Dialog with a single delete item from dialog_long_press; tapping it calls operation() on the
 * context it was built with, so that context must implement IOnClickListener or the cast throws.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dornenex.hetai_bleapi.R;

/**
 * 长按弹出的删除菜单；宿主 Activity 实现 IOnClickListener，点击删除时回调 operation()，
 * 关闭对话框由宿主决定
 */
public class LongPressDialog extends Dialog {

    public LongPressDialog(final Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_long_press);
        // The cast is made at each tap, not at construction.
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IOnClickListener) context).operation();
            }
        });
    }

    public interface IOnClickListener {

        void operation();
    }
}
