/*
 * Robolectric tests of the ad path: content banners coming back on resume, the event countdown in
 * AdDisplayRules, IntentLauncher opening a screen behind an interstitial, how AdState times the
 * pending action, the audio-pause flag, and the bitmap config of decoded thumbnails. AdManager
 * keeps its helper in a static field, so state carries from one call to the next within a test,
 * and the main looper must be idled before callbacks posted to it reach the code.
 */
package com.mivorio.dev811354.app940118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A screen whose rules always ask for an interstitial. */
    public static class InterstitialScreen extends MivorioActivity {
        @Override
        protected boolean isNavigationEnabled() {
            return false;
        }

        @Override
        public String[] getActivityClassNames() {
            return new String[0];
        }

        @Override
        protected String getSectionName() {
            return "";
        }

        @Override
        protected String getActivityTitle() {
            return "";
        }

        @Override
        protected boolean shouldShowInterstitial() {
            return true;
        }

        @Override
        protected void applyLayout() {
        }
    }

    @Before
    public void newInterstitial() {
        // Clears the shared helper so that each test's first getInterstitialHelper builds,
        // registers and loads a new one instead of inheriting an adState or enabled flag set by an
        // earlier test.
        AdManager.interstitialHelper = null;
    }

    @Test
    public void bothScreensShowContentBannerAgainOnResume() {
        for (ActivityController<? extends MivorioActivity> screen : Arrays.asList(
                Robolectric.buildActivity(Gallery196192.class).setup(),
                Robolectric.buildActivity(Gallery196192_Content.class).setup())) {
            LinearLayout banner = screen.get().findViewById(R.id.contentAdLayout);
            assertEquals(1, banner.getChildCount());
            // Emptying the layout and then pausing and resuming shows that onResume's
            // loadContentAd puts the banner back, rather than it being left over from onCreate.
            banner.removeAllViews();
            screen.pause().resume();
            assertEquals(1, banner.getChildCount());
            assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void displayRulesShowWhenEventCountRunsOutAndNeverForNone() {
        MivorioActivity.AdDisplayRules rules = new MivorioActivity.AdDisplayRules();
        // Trace with a stored count of 2: "none" returns false before reading it; the first
        // "events" call sees 2, saves 1 and returns false; the second sees 1, draws a new count
        // and returns true.
        InterstitialHelperBase.saveEventCount(app, 2);
        assertFalse(rules.shouldShow(app, "none"));
        assertFalse(rules.shouldShow(app, "events"));
        assertTrue(rules.shouldShow(app, "events"));
        int next = app.getSharedPreferences("com.mivorio.dev811354.app940118.interstitial", 0).getInt("interstitialAdEventCount", 0);
        // The freshly drawn count, which the test expects to lie between 2 and 4.
        assertTrue(next >= 2 && next <= 4);
        // With next = 3: the loop's calls see 3 and 2, return false and save 2 then 1, and the
        // call after the loop sees 1 and returns true.
        for (int i = 1; i < next; i++) {
            assertFalse(rules.shouldShow(app, "events"));
        }
        assertTrue(rules.shouldShow(app, "events"));
    }

    @Test
    public void intentLauncherStartsIntentOnceInterstitialIsShown() {
        InterstitialScreen screen = Robolectric.buildActivity(InterstitialScreen.class).setup().get();
        IntentLauncher.start(screen, new Intent(screen, Gallery196192_Content.class));
        // The interstitial is up as a dialog, and the intent waits for it: nothing is started
        // until the looper delivers the shown callback.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gallery196192_Content.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The helper reports a loaded ad again once this show is over.
        assertTrue(AdManager.interstitialHelper.isLoaded());
    }

    @Test
    public void adStateDecidesWhenTheActionRuns() {
        // Per state: runs after showAd, after the ad is shown, after showAd when the ad fails.
        int[][] cases = {
            {AdState.BEFORE_AD, 1, 1, 1},
            {AdState.WITH_AD, 1, 1, 1},
            {AdState.AFTER_AD, 0, 1, 0},
            {AdState.AFTER_AD_OR_FAILURE, 0, 1, 1},
        };
        // AFTER_AD, for example: no run right after showAd, one run once the looper has delivered
        // the shown callback, and none at all when showing fails.
        for (int[] expected : cases) {
            for (boolean fails : new boolean[] {false, true}) {
                InterstitialScreen screen = Robolectric.buildActivity(InterstitialScreen.class).setup().get();
                if (fails) {
                    // The test relies on a finished activity making the ad's show fail, which
                    // drives the failure column.
                    screen.finish();
                }
                // The helper is built on the first pass and reused by every later one; only its
                // adState changes from case to case.
                AdManager.getInterstitialHelper(screen).adState = expected[0];
                // A one-element array lets the lambda count runs.
                int[] runs = {0};
                AdManager.showInterstitial(screen, () -> runs[0]++);
                assertEquals("state " + expected[0], fails ? expected[3] : expected[1], runs[0]);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("state " + expected[0], fails ? expected[3] : expected[2], runs[0]);
            }
        }
        // With no ad ready the action runs at once, whatever the state.
        InterstitialScreen screen = Robolectric.buildActivity(InterstitialScreen.class).setup().get();
        // With enabled false, canShow and so isReady return false.
        AdManager.interstitialHelper.enabled = false;
        int[] runs = {0};
        AdManager.showInterstitial(screen, () -> runs[0]++);
        assertEquals(1, runs[0]);
    }

    @Test
    public void audioReceiverTakesPauseOnlyWhileInterstitialIsPending() {
        InterstitialScreen screen = Robolectric.buildActivity(InterstitialScreen.class).setup().get();
        AdManager.showInterstitial(screen, () -> { });
        // setup keeps the application context, not the activity.
        assertSame(app, InterstitialHelperBase.appContext);
        // showInActivity sets the flag before it shows the ad.
        assertTrue(InterstitialHelperBase.audioPausedPending);
        // The same action and extra names that the receiver checks.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("").putExtra("", Playback.State.Paused.name()));
        // A Paused broadcast that arrives while the flag is set clears it.
        assertFalse(InterstitialHelperBase.audioPausedPending);
    }

    @Test
    public void glideModuleDecodesThumbnailsAsArgb8888() throws Exception {
        ImageView thumbnail = BrowseTest.thumbnail(BrowseTest.startIndex(), 0);
        // Glide decodes off the main thread, so the looper is run until the first thumbnail has a
        // drawable.
        BrowseTest.idleUntil(() -> thumbnail.getDrawable() != null);
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
    }
}
