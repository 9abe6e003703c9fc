/*
 * Walks the classic start path. The launcher finishes at once and starts the splash screen, and
 * the splash opens either the guide or the login screen once its delay has passed.
 * StartScreens.follow picks up the activity that the previous screen started, so each step depends
 * on the one before. StartScreens.logout runs after every test.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.StartScreens.follow;
import static com.aldelin.sgcp.android.activity.StartScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.aldelin.sgcp.StandInRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The classic start: Launch_mainActivity, its splash and guide, the classic login and main frame. */
@RunWith(RobolectricTestRunner.class)
public class LaunchCMSActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    /** The launcher routes to the classic splash and closes; the splash opens its target after 2.5 s. */
    private static <T extends android.app.Activity> T splashThen(Class<T> target) {
        Launch_mainActivity router = Robolectric.buildActivity(Launch_mainActivity.class).setup().get();
        assertTrue(router.isFinishing());
        LaunchCMSActivity splash = follow(router, LaunchCMSActivity.class);
        // 2400 ms then 100 ms more pins the splash delay: nothing has started at 2.4 s, and the
        // target has started by 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        T next = follow(splash, target);
        // Only the intent to the guide carries FLAG_ACTIVITY_NO_HISTORY; the intent to the login
        // screen must not.
        assertEquals(target == FirstGuidanceActivity.class, (intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        return next;
    }

    @Test
    public void theFirstStartShowsTheGuideThenTheClassicLoginOpensItsMainFrameLaterStartsGoToTheLogin() {
        StartScreens.grantLocation();
        FirstGuidanceActivity guide = splashThen(FirstGuidanceActivity.class);
        // finishGuide's adapter has four pages, and getting through them finishes the guide.
        assertEquals(4, StartScreens.finishGuide(guide).getAdapter().getCount());
        assertTrue(guide.isFinishing());
        LoginActivity login = follow(guide, LoginActivity.class);
        // The per-user first-load flag is cleared before signing in, and the login then leads to
        // GuidanceByTabActivity.
        StartScreens.prefs().edit().putBoolean("isFirstLoadzhangsan", false).commit();
        signIn(login, "zhangsan", "123456");
        follow(login, GuidanceByTabActivity.class);

        // A second launch after the guide has been seen goes from the splash straight to the login
        // screen.
        splashThen(LoginActivity.class);
    }
}
