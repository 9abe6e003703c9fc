package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.StartScreens.draw;
import static com.aldelin.sgcp.android.activity.StartScreens.follow;
import static com.aldelin.sgcp.android.activity.StartScreens.prefs;
import static com.aldelin.sgcp.android.activity.StartScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher's jobs: splash and guide, login, gesture lock, server address, main frame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Before
    public void allowLocation() {
        StartScreens.grantLocation();
    }

    @After
    public void endPush() {
        StartScreens.logout();
    }

    private static String error(LdLoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theSplashShowsTheGuideOnTheFirstStartOnlyThenTheLogin() {
        LdLaunchActivity launch = Robolectric.buildActivity(LdLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(launch.isFinishing());
        Intent guideIntent = shadowOf(launch).peekNextStartedActivity();
        LdFirstGuidanceActivity guide = follow(launch, LdFirstGuidanceActivity.class);
        assertTrue((guideIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // only the last page takes a tap
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        follow(guide, LdLoginActivity.class);

        LdLaunchActivity again = Robolectric.buildActivity(LdLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        follow(again, LdLoginActivity.class);
    }

    @Test
    public void theLoginFormRefusesAnEmptyAccountAndAnEmptyOrShortPasswordBeforeAskingTheServer() {
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("此项不能为空", error(login, R.id.accounts));
        assertEquals("此项不能为空", error(login, R.id.password));

        ((EditText) login.findViewById(R.id.accounts)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        login.findViewById(R.id.sign_in_button).performClick();
        assertNull(error(login, R.id.accounts));
        assertEquals("密码长度不正确", error(login, R.id.password));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(CommonVariable.currentUser);
    }

    @Test
    public void aWrongPasswordShowsTheServersTextAndOpensNothing() {
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        signIn(login, "zhangsan", "654321");
        assertEquals("用户名或密码错误", error(login, R.id.password));
        assertEquals("用户名或密码错误", error(login, R.id.accounts));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("accountsAlways"));
    }

    @Test
    public void theFirstLoginLoadsTheOrgsAndTheUserAndSetsUpTheGestureLaterOnesOpenTheMainFrame() {
        ActivityController<LdLoginActivity> controller = Robolectric.buildActivity(LdLoginActivity.class).setup();
        LdLoginActivity login = controller.get();
        ((android.widget.CheckBox) login.findViewById(R.id.remember_accounts_checkbox)).setChecked(true);
        signIn(login, "wangwu", "123456");
        LdLockSetupActivity setup = follow(login, LdLockSetupActivity.class);
        controller.pause().stop();
        assertTrue(setup.getIntent().getBooleanExtra("isFromLoginKey", false));
        assertEquals("王五", CommonVariable.currentUser.getName());
        assertEquals("大科街道", CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
        Organization child = CommonVariable.CURRENTORGLIST.getChildOrgList().get(0);
        assertEquals(child.getOrgName(), new DatabaseOperate(login).getOrgById(child.getId()).getOrgName());
        assertEquals("wangwu", prefs().getString("accountsAlways", null));
        assertNotNull(prefs().getString("pwd_encoded", null));

        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        assertEquals("0125", prefs().getString("lockKey", null));
        assertTrue(prefs().getBoolean("haveLock", false));
        assertTrue(setup.isFinishing());
        follow(setup, LdGuidanceByTabActivity.class);

        // the next start shows the account the form remembered; the same account logs in straight to the main frame
        prefs().edit().putBoolean("haveLock", false).commit();
        LdLoginActivity again = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        assertEquals("wangwu", ((EditText) again.findViewById(R.id.accounts)).getText().toString());
        ((EditText) again.findViewById(R.id.password)).setText("123456");
        again.findViewById(R.id.sign_in_button).performClick();
        StartScreens.awaitLogin(again);
        follow(again, LdGuidanceByTabActivity.class);
    }
}
