/*
 * Checks the home tab's ad cards against the runner's shared server: their images, links,
 * placeholder and page indicators. It also checks that an ads answer arriving after the screen is
 * destroyed raises no NullPointerException through RxJava, and that the device entries go through
 * login when signed out. home() waits for the ads answer before any check. currentCard() and
 * openedPage() find the card in view and the WebActivity URL that a tap on it opens. Ads are
 * cleared after each test because the server outlives the test class.
 */
package com.dornenex.hetai_bleapi.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.HomeActivity;
import com.dornenex.hetai_bleapi.activity.WebActivity;
import com.dornenex.hetai_bleapi.activity.device.BloodPulseActivity;
import com.dornenex.hetai_bleapi.activity.device.BodyFatActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.utils.login.LoginCarrier;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class HomeFragmentTest {

    private static final StandInServer SERVER = StandInRunner.SERVER;

    /** The home screen once GET ads has answered (the cards show only then). */
    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View cards = activity.findViewById(R.id.vp_card);
        TestSupport.await(() -> cards.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The card the pager shows. */
    private static View currentCard(HomeActivity activity) {
        // The page shown is the child whose left edge equals the pager's scroll offset; there is
        // no such child mid-scroll or before layout.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_card);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no card shown");
    }

    private static String openedPage(HomeActivity activity) {
        currentCard(activity).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("url");
    }

    private static int indicators(HomeActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.civ_card)).getChildCount();
    }

    @After
    public void noAds() {
        // SERVER is static in the runner, so ads left here would show in other tests' home
        // screens.
        SERVER.clearAds();
    }

    @Test
    public void adCardsShowTheirImageAndOpenTheirLink() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×4 RGB image is encoded to PNG bytes and served as both ad images.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        SERVER.clearAds();
        SERVER.ad(SERVER.file("ads/first.png", png.toByteArray()), SERVER.url() + "/first");
        SERVER.ad(SERVER.file("ads/second.png", png.toByteArray()), SERVER.url() + "/second");
        HomeActivity activity = home();
        // One indicator per ad: two ads give two.
        assertEquals(2, indicators(activity));
        ImageView image = (ImageView) currentCard(activity).findViewById(R.id.iv_card);
        // Picasso hands images to the screen in batches 200 ms later (on the paused clock).
        TestSupport.await(() -> {
            // Each round advances the paused main clock by 200 ms, so Picasso's batch is delivered
            // before the image is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return TestSupport.showsLoadedImage(image);
        });
        assertEquals(SERVER.url() + "/first", openedPage(activity));
    }

    @Test
    public void emptyListShowsThePlaceholderCard() {
        SERVER.clearAds();
        HomeActivity activity = home();
        // With no ads the pager still shows one card, so there is one indicator and no loaded
        // image. Its tap opens a fixed address.
        assertEquals(1, indicators(activity));
        assertFalse(TestSupport.showsLoadedImage((ImageView) currentCard(activity).findViewById(R.id.iv_card)));
        assertEquals("http://www.company.example", openedPage(activity));
    }

    @Test
    public void adsAnsweredAfterTheScreenClosedAreDropped() {
        List<Throwable> errors = new ArrayList<>();
        RxJavaErrorHandler handler = new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                // Only NullPointerExceptions are collected; other RxJava errors are ignored.
                if (e instanceof NullPointerException) {
                    errors.add(e);
                }
            }
        };
        while (true) { // an error on another thread may set the default handler between the two calls
            RxJavaPlugins.getInstance().reset();
            try {
                RxJavaPlugins.getInstance().registerErrorHandler(handler);
                break;
            } catch (IllegalStateException raced) {
                // reset and register again
            }
        }
        try {
            synchronized (SERVER) { // GET ads answers only once the screen is closed
                Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
            }
            // Building a second screen and waiting for its cards gives the first screen's late
            // answer time to be handled before errors is checked.
            home();
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // The handler is removed so it does not catch errors in later tests.
            RxJavaPlugins.getInstance().reset();
        }
    }

    @Test
    public void deviceEntriesAskForLoginFirst() {
        // Sign-out waits until the user-center SDK has finished initialising.
        TestSupport.await(() -> !UserCenterSDK.isIniting());
        TestSupport.signOut();
        HomeActivity activity = home();
        activity.findViewById(R.id.ll_body_fat).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginInterceptor puts the carrier in the login intent. Invoking it, as a successful
        // login would, starts the entry that was asked for.
        LoginCarrier carrier = login.getParcelableExtra(LoginInterceptor.mINVOKER);
        carrier.invoke(activity, null);
        assertEquals(BodyFatActivity.class.getName(), startedScreen(activity));

        TestSupport.signIn();
        activity.findViewById(R.id.ll_blood_pressure).performClick();
        assertEquals(BloodPulseActivity.class.getName(), startedScreen(activity));
        activity.findViewById(R.id.ll_body_fat).performClick();
        assertEquals(BodyFatActivity.class.getName(), startedScreen(activity));
    }

    /** The screen the next started intent opens, found by its action as the system would. */
    private static String startedScreen(HomeActivity activity) {
        // Device screens are started by action, prefixed with the package name, so the manifest's
        // intent filters resolve the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getAction().startsWith(activity.getPackageName() + "."));
        return activity.getPackageManager().resolveActivity(started, 0).activityInfo.name;
    }
}
