/*
 * Full-screen bottom popup offering two ways to get a profile photo. It inflates its own layout,
 * wires the camera, gallery, cancel and background views, and reports a choice through its own
 * OnClickListener. Camera and gallery call the listener if one is set and then close the popup;
 * cancel and a tap on the background only close it. Unlike the editing popups, it carries no value
 * and has no confirm step.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dornenex.hetai_bleapi.R;

/**
 * 用户头像获取方式弹窗
 */
public class PhotoSelectPopupWindows extends PopupWindow {

    private LayoutInflater inflater;
    private View           view;
    private View mVBackground;
    /**
     * Optional; when it is null, camera and gallery taps only dismiss.
     */
    private OnClickListener listener;

    private LinearLayout mLCancel;
    private LinearLayout mLCamera;
    private LinearLayout mLGallery;

    public PhotoSelectPopupWindows(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_photo_select, null);

        initViews();

        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Uses the same mostly opaque black full-screen backdrop as the editing popups.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.PopupAnim);
    }

    /**
     * 初始化组件
     * 设置按钮响应事件
     */
    private void initViews() {
        // The layout must contain all four ids, because a missing one leaves null and the
        // setOnClickListener call below throws.
        mLCancel = (LinearLayout) view.findViewById(R.id.l_cancel);
        mLCamera = (LinearLayout) view.findViewById(R.id.l_camera);
        mLGallery = (LinearLayout) view.findViewById(R.id.l_gallery);
        mVBackground = view.findViewById(R.id.v_background);

        mLCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mLCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, on the same tap.
                if (listener != null) {
                    listener.fromCamera();
                }
                dismiss();
            }
        });

        mLGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.fromGallery();
                }
                dismiss();
            }
        });

        mVBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 按钮监听
     */
    public interface OnClickListener {

        void fromCamera();

        void fromGallery();
    }
}
