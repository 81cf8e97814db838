/*
 * Checks that the body-fat share screen shows the newest record against the one before it, and
 * that sharing to WeChat chat, WeChat Moments, QQ, Qzone and Weibo each ends in the expected
 * toast. The test adds two records through the health API before opening the weighing screen. It
 * then follows the share icon's intent and feeds each share's result back to the app, through
 * WXEntryActivity for WeChat and newIntent for Weibo. tearDown clears the Tencent and Weibo test
 * accounts and closes what Devices opened, so the next test starts without them.
 */
package com.dornenex.hetai_bleapi.device;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.device.BodyFatActivity;
import com.dornenex.hetai_bleapi.activity.device.BodyFatShareActivity;
import com.dornenex.hetai_bleapi.device.standin.WeChatApp;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.WbSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dornenex.hetai_bleapi.device.Devices.await;
import static com.dornenex.hetai_bleapi.device.Devices.shown;
import static com.dornenex.hetai_bleapi.device.Devices.text;
import static com.dornenex.hetai_bleapi.device.Devices.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BodyFatShareActivityTest {

    @Before
    public void setUp() {
        Devices.signedIn();
    }

    @After
    public void tearDown() {
        Tencent.setTestAccount(null, null, null, null);
        WbSdk.setTestAccount(null, null);
        Devices.close();
    }

    /**
     * Adds a record for the current member, with fat fixed at "18.26" and updated_at in epoch
     * seconds set secondsAgo before now (86400 is one day). It blocks on the Recorder so the
     * record exists before any screen loads.
     */
    private static void record(String weight, long secondsAgo) {
        BodyFatRecord record = new BodyFatRecord();
        record.setWeight(weight);
        record.setFat("18.26");
        record.setUpdated_at(System.currentTimeMillis() / 1000 - secondsAgo);
        TestSupport.Recorder<BodyFatRecord> added = new TestSupport.Recorder<>();
        HeathMethods.getInstance().addBodyFatRecords(added, RelativeMemberManager.getInstance().getCurrentMemberId(), record);
        added.await();
    }

    /**
     * Registers the package with Robolectric's package manager, so the app's installed-app check
     * finds QQ or Weibo.
     */
    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void cardIsSharedToWeChatQqQzoneAndWeibo() throws Exception {
        // A day-old 72.0 and a minute-old 70.46, so the newer one is shown: 70.46 gives "70.5kg",
        // fat 18.26 gives "18.3%", and 72.0 − 70.46 = 1.54 gives "1.5" with the down icon, since
        // the weight fell.
        record("72.0", 86400);
        record("70.46", 60);
        BodyFatActivity weighing = Devices.open(".BodyFat", BodyFatActivity.class);
        await(() -> shown(weighing, R.id.iv_share));
        weighing.findViewById(R.id.iv_share).performClick();
        // The same intent starts both share screens below.
        Intent toShare = shadowOf(weighing).getNextStartedActivity();
        // a share screen opened and left before hears no more results
        Robolectric.buildActivity(BodyFatShareActivity.class, toShare).setup().pause().stop().destroy();
        BodyFatShareActivity share = Devices.start(BodyFatShareActivity.class, toShare);
        assertEquals("70.5kg", text(share, R.id.tv_share_weight));
        assertEquals("18.3%", text(share, R.id.tv_share_fat));
        assertEquals("1.5", text(share, R.id.tv_sum));
        assertEquals(R.drawable.ic_share_down,
                shadowOf(((ImageView) share.findViewById(R.id.iv_sign)).getDrawable()).getCreatedFromResId());

        // The toast buffer is cleared so that toasted() and the toast count see only this share's
        // toasts.
        WeChatApp.install();
        ShadowToast.reset();
        share.findViewById(R.id.iv_share_wechat).performClick();
        SendMessageToWX.Req chat = WeChatApp.request(shadowOf(share).getNextStartedActivity());
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertTrue(((WXImageObject) chat.message.mediaObject).imageData.length > 0);
        // The reply is built from the app's own request and delivered as WeChat would deliver it.
        Devices.start(WXEntryActivity.class, WeChatApp.answer(chat, BaseResp.ErrCode.ERR_OK));
        await(() -> toasted("分享成功"));
        // Exactly one toast: the success message appears once for one reply.
        assertEquals(1, ShadowToast.shownToastCount());

        share.findViewById(R.id.iv_share_friends).performClick();
        SendMessageToWX.Req moments = WeChatApp.request(shadowOf(share).getNextStartedActivity());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // A user cancel must give the cancel toast rather than the success toast.
        Devices.start(WXEntryActivity.class, WeChatApp.answer(moments, BaseResp.ErrCode.ERR_USER_CANCEL));
        await(() -> toasted("取消分享"));

        // A QQ test account and an installed QQ let the QQ and Qzone shares complete. The reset
        // before each share keeps an earlier success toast from satisfying the next wait.
        Tencent.setTestAccount("qq-open-id", "qq-token", "QQ user", null);
        installed("com.tencent.mobileqq");
        ShadowToast.reset();
        share.findViewById(R.id.iv_share_qq).performClick();
        await(() -> toasted("分享成功"));
        ShadowToast.reset();
        share.findViewById(R.id.iv_share_zone).performClick();
        await(() -> toasted("分享成功"));

        WbSdk.setTestAccount("weibo-uid", "weibo-token");
        installed("com.sina.weibo");
        ShadowToast.reset();
        share.findViewById(R.id.iv_share_weibo).performClick();
        // The activity the Weibo share started is handed back to the share screen as a new intent,
        // which is how it gets the result.
        Intent weiboResult = shadowOf(share).getNextStartedActivity();
        Devices.newIntent(share, weiboResult);
        await(() -> toasted("分享成功"));
    }
}
