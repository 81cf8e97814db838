/*
 * Shows the about screen: the back icon closes it, the protocol row would open ProtocolActivity,
 * and a hidden view counts taps. The base class supplies the layout through getLayoutRes,
 * initViews binds the views and listeners, and doOnCreate fills in the version text. doOnCreate
 * reads mTvVersion, which only initViews assigns, so initViews must run first.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.utils.SystemUtils;

/**
 * about us activity
 */
public class AboutUsActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvVersion;
    private FrameLayout mFlUserProtocol;
    private View mVBackdoor;

    /**
     * Taps on the hidden view since the screen last resumed; gotoBackdoor adds one per tap and
     * onResume sets it back to 0.
     */
    private int count;

    /**
     * backdoor
     */
    private void gotoBackdoor() {
        count++;
    }

    /**
     * goto user protocol
     */
    private void gotoUserProtocol() {
        startActivity(new Intent(this.getBaseContext(), ProtocolActivity.class));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mFlUserProtocol = (FrameLayout) findViewById(R.id.fl_user_protocol);
        mVBackdoor = findViewById(R.id.v_backdoor);

        // The protocol row starts hidden, so its listener can only fire if something makes it
        // visible again.
        mFlUserProtocol.setVisibility(View.GONE);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFlUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserProtocol();
            }
        });

        mVBackdoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBackdoor();
            }
        });
    }

    @Override
    protected void doOnCreate() {
        // The text is the version label, one space, then the version name from SystemUtils.
        mTvVersion.setText(getResources().getText(R.string.lb_version) + " " + SystemUtils.getVersionName(this.getBaseContext()));
    }

    @Override
    protected void onResume() {
        count = 0;
        super.onResume();
    }
}
