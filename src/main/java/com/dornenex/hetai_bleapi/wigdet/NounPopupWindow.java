/*
 * Builds a full-screen popup listing term names and descriptions from two string arrays, one
 * inflated row per name. The background frame and the close text share one listener that dismisses
 * it, and show places it centred on the activity's decor view.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 体脂名词解释弹窗，盖满整个界面，点外部或关闭即消失
 */
public class NounPopupWindow extends PopupWindow {

    private Activity activity;

    public NounPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popup_noun, null);
        LinearLayout llNouns = (LinearLayout) view.findViewById(R.id.ll_nouns);
        String[] names = activity.getResources().getStringArray(R.array.noun_names);
        // descs is read by the index of names, so it must have at least as many entries.
        String[] descs = activity.getResources().getStringArray(R.array.noun_descs);
        for (int i = 0; i < names.length; i++) {
            // Passing llNouns with attachToRoot false gives the row LinearLayout params without
            // adding it; addView below does that.
            View item = inflater.inflate(R.layout.item_noun, llNouns, false);
            ((TextView) item.findViewById(R.id.tv_noun_name)).setText(names[i]);
            ((TextView) item.findViewById(R.id.tv_noun_desc)).setText(descs[i]);
            llNouns.addView(item);
        }

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.fl_background).setOnClickListener(dismissListener);
        view.findViewById(R.id.tv_close).setOnClickListener(dismissListener);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key events such as back while shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
