/*
 * Base for full-screen bottom popups that edit one user value. The constructor inflates the
 * subclass layout, wires the shared background, cancel and confirm views, and then lets the
 * subclass set up its own views and the starting result. Subclasses keep result current as the
 * user picks. Confirm passes result to the listener and closes the popup, while cancel or a tap on
 * the background only closes it. The layout given must contain v_background, tv_cancel and
 * tv_confirm.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 底部用户编辑弹窗基类
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected Context context;
    protected  String  oldValue;
    /**
     * The value handed to the listener on confirm; each subclass sets a starting value and updates
     * it on selection.
     */
    protected  String  result;
    private LayoutInflater inflater;
    protected View         view;
    private View mVBackground;
    private TextView       mTvCancel;
    private TextView       mTvConfirm;

    private OnCompleteListener listener;

    public BasePopupWindow(Context context, @LayoutRes int layout, String oldValue) {
        super(context);
        this.context = context;
        this.oldValue = oldValue;

        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(layout, null);

        // initCustomViews is called from this constructor. Fields that a subclass initializes in
        // their declarations are not yet set while it runs; only compile-time constants are
        // available.
        initGeneralViews();
        initCustomViews();

        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A mostly opaque black backdrop fills the whole screen behind the content.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.PopupAnim);
    }

    /**
     * 初始化常规组件<br>
     * 设置按钮监听器
     */

    private void initGeneralViews() {
        mVBackground = view.findViewById(R.id.v_background);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        mVBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; confirm still dismisses without one.
                if (listener != null) {
                    listener.onComplete(result);
                }
                dismiss();
            }
        });
    }

    protected abstract void initCustomViews();

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Places the popup at the bottom of the anchor view's window, centred horizontally, with no
     * offset.
     */
    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public interface OnCompleteListener {

        void onComplete(String result);
    }
}
