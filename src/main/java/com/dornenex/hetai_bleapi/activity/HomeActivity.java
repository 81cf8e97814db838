/*
 * Main tabbed screen: four fragments (home, record, market, user) are shown by FragmentTabAdapter
 * through the bottom RadioGroup. Choosing the record tab while logged out starts LoginActivity,
 * and the listener returns false for that tab. A successful login sets gotoRecord, and onResume
 * then switches to the record tab. The screen also opens an http "url" extra in an outside viewer,
 * loads relatives when logged in, and exits on a second back press within two seconds.
 */
package com.dornenex.hetai_bleapi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.adapter.FragmentTabAdapter;
import com.dornenex.hetai_bleapi.fragment.HomeFragment;
import com.dornenex.hetai_bleapi.fragment.MarketFragment;
import com.dornenex.hetai_bleapi.fragment.RecordFragment;
import com.dornenex.hetai_bleapi.fragment.UserFragment;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {

    private List<Fragment> fragments;
    private RadioGroup mRgTabs; //底部导航
    private FragmentTabAdapter tabAdapter;//选项卡逻辑实现

    /**
     * Static handle to the live instance, set in initVariables.
     */
    public static HomeActivity mContext;//上下文信息
    /**
     * Static, so it is shared across instances; initVariables resets it to false on each create.
     */
    private static boolean isExit;// 记录是否2s内按下第二次返回键

    //internet
    private String mUrl;

    /**
     * Request code for LoginActivity, checked in onActivityResult.
     */
    private final int LOGIN = 10012;

    /**
     * Set in onActivityResult and consumed in onResume, which Android calls after the result is
     * delivered.
     */
    private boolean gotoRecord = false;

    // 点击返回键,提示应用再按一次退出程序
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            AppToast.showToast(R.string.double_click_exit);
            // The Timer clears isExit on its own thread after 2000 ms, so only a second press
            // inside that window exits.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            // Ends the whole process after finishing this screen, not just the activity.
            System.exit(0);
        }
    }

    private void tryGetRelatives() {
        HeathMethods.getInstance().getRelatives(new BaseSubscriber<List<RelativeMemberEntity>>() {
            @Override
            public void onNext(List<RelativeMemberEntity> relativeMemberEntities) {
                RelativeMemberManager.getInstance().setRelatives(relativeMemberEntities);
            }
        });
    }

    @Override
    protected void doOnCreate() {
        // Only values that start with "http" are opened, which covers https as well; any other
        // scheme is ignored.
        if (mUrl != null && !mUrl.equals("") && mUrl.startsWith("http")) {
            Uri uri = Uri.parse(mUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        // Fragments are handed to FragmentTabAdapter in this list order: home, record, market,
        // user.
        fragments.add(new HomeFragment());
        fragments.add(new RecordFragment());
        fragments.add(new MarketFragment());
        fragments.add(new UserFragment());
        tabAdapter = new FragmentTabAdapter(this, fragments, mRgTabs, R.id.tab_container);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public boolean OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // For the record tab with no login, LoginActivity starts under the LOGIN code and
                // false goes back to the adapter; every other case returns true.
                if (checkedId == R.id.tab_record && !UserCenterSDK.isLogin()) {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN);
                    return false;
                }
                return true;
            }
        });

        if (UserCenterSDK.isLogin()) {
            tryGetRelatives();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    protected void initVariables() {
        mContext = this;
        isExit = false;
        fragments = new ArrayList<>();
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        mRgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result, whatever its request code, is forwarded to UserFragment when that is the
        // current tab.
        if (tabAdapter.getCurrentFragment() instanceof UserFragment) {
            UserFragment myFrag = (UserFragment) tabAdapter.getCurrentFragment();
            myFrag.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == LOGIN && resultCode == Activity.RESULT_OK) {
            gotoRecord = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When MarketFragment is current, it gets the back key first; if its onKeyDown returns
            // true, nothing else happens, otherwise the double-press exit logic runs.
            if (tabAdapter.getCurrentFragment() instanceof MarketFragment &&
                    ((MarketFragment) tabAdapter.getCurrentFragment()).onKeyDown(keyCode, event)) {

            } else exitBy2Click();
        }
        // Returns false for every key, back included.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switching is put off until resume after a successful login; the flag is then cleared so
        // later resumes keep the tab the user picks.
        if (gotoRecord) {
            tabAdapter.setPage(R.id.tab_record);
            gotoRecord = false;
        }
    }
}
