/*
 * Robolectric tests drive the start-up screens: the splash and first-run guide, the login form's
 * local checks and server replies, the gesture lock setup and its use as a login, the server
 * address dialog, and the main frame's tabs, drawer and exit dialog. Each test builds an activity,
 * acts through its views and the StartScreens helpers, and follows each started intent into the
 * next screen with follow. State carries between screens through the default shared preferences
 * read by prefs(), the static fields of CommonVariable and HttpConfing, and the server held by the
 * rule. JUnit runs the before and after hooks around every test.
 */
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

import standin.StandInServer;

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
    /**
     * The rule's server answers the logins; the server address test stops it through server() to
     * show that requests go to the address typed into the dialog.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * JUnit runs this before each test, so it happens before any activity in the test is built.
     */
    @Before
    public void allowLocation() {
        StartScreens.grantLocation();
    }

    /**
     * JUnit runs this after each test, including one that fails, so every test starts from the
     * state logout leaves.
     */
    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    /**
     * Returns the error the EditText shows, as a String, or null when none is set; the tests
     * compare with null to show that a field passed the form's checks.
     */
    private static String error(LdLoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theSplashShowsTheGuideOnTheFirstStartOnlyThenTheLogin() {
        LdLaunchActivity launch = Robolectric.buildActivity(LdLaunchActivity.class).setup().get();
        // Nothing has started 2400 ms in, but 100 ms later (2500 ms in all) the splash is
        // finishing and has started the guide, so the splash delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(launch.isFinishing());
        Intent guideIntent = shadowOf(launch).peekNextStartedActivity();
        LdFirstGuidanceActivity guide = follow(launch, LdFirstGuidanceActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY, Android drops the guide from the back stack once it is
        // left, so Back from the login does not return to it.
        assertTrue((guideIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // finishGuide hands back the guide's ViewPager, whose adapter holds four pages.
        assertEquals(4, StartScreens.finishGuide(guide).getAdapter().getCount());
        follow(guide, LdLoginActivity.class);

        // On the second start the guide has already been seen, so after the same wait the splash
        // opens the login directly.
        LdLaunchActivity again = Robolectric.buildActivity(LdLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        follow(again, LdLoginActivity.class);
    }

    @Test
    public void theLoginFormRefusesAnEmptyAccountAndAnEmptyOrShortPasswordBeforeAskingTheServer() {
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        // Both fields are empty, so each one gets the "cannot be empty" error.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("此项不能为空", error(login, R.id.accounts));
        assertEquals("此项不能为空", error(login, R.id.password));

        ((EditText) login.findViewById(R.id.accounts)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        // The account now passes, but the four-character password gets the length error.
        login.findViewById(R.id.sign_in_button).performClick();
        assertNull(error(login, R.id.accounts));
        assertEquals("密码长度不正确", error(login, R.id.password));
        // No dialog has appeared, so the refused form went no further than its own checks.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongPasswordShowsTheServersTextAndOpensNothing() {
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        // signIn fills both fields and submits; the server's refusal text ends up as the error on
        // both the password and the account.
        signIn(login, "zhangsan", "654321");
        assertEquals("用户名或密码错误", error(login, R.id.password));
        assertEquals("用户名或密码错误", error(login, R.id.accounts));
        // No screen starts, and the account is not remembered under accountsAlways.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("accountsAlways"));
    }

    @Test
    public void theFirstLoginLoadsTheOrgsAndTheUserAndSetsUpTheGestureLaterOnesOpenTheMainFrame() {
        // The controller is kept so the login can be paused and stopped, as the system does when
        // the setup screen comes to the front.
        ActivityController<LdLoginActivity> controller = Robolectric.buildActivity(LdLoginActivity.class).setup();
        LdLoginActivity login = controller.get();
        ((android.widget.CheckBox) login.findViewById(R.id.remember_accounts_checkbox)).setChecked(true);
        signIn(login, "wangwu", "123456");
        LdLockSetupActivity setup = follow(login, LdLockSetupActivity.class);
        controller.pause().stop();
        // isFromLoginKey is how setup learns that the login opened it, which makes it start the
        // main frame once a gesture is saved.
        assertTrue(setup.getIntent().getBooleanExtra("isFromLoginKey", false));
        assertEquals("王五", CommonVariable.currentUser.getName());
        assertEquals("大科街道", CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
        Organization child = CommonVariable.CURRENTORGLIST.getChildOrgList().get(0);
        // The first child org was also written to the local database; reading it back by its id
        // gives the same name.
        assertEquals(child.getOrgName(), new DatabaseOperate(login).getOrgById(child.getId()).getOrgName());
        assertEquals("wangwu", prefs().getString("accountsAlways", null));
        // Only the presence of the key is checked, because the stored password is encoded.
        assertNotNull(prefs().getString("pwd_encoded", null));

        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        // The key is the cell indices joined in drawing order: 0, 1, 2, 5 gives "0125". It is
        // saved only after the second, matching drawing.
        assertEquals("0125", prefs().getString("lockKey", null));
        assertTrue(prefs().getBoolean("haveLock", false));
        assertTrue(setup.isFinishing());
        follow(setup, LdGuidanceByTabActivity.class);

        // the next start shows the account the form remembered; the same account logs in straight to the main frame
        prefs().edit().putBoolean("haveLock", false).commit();
        // With haveLock switched off, the login shows the form and fills in the remembered
        // account, not the gesture panel.
        LdLoginActivity again = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        assertEquals("wangwu", ((EditText) again.findViewById(R.id.accounts)).getText().toString());
        ((EditText) again.findViewById(R.id.password)).setText("123456");
        again.findViewById(R.id.sign_in_button).performClick();
        // awaitLogin lets the background login finish before the started intent is checked.
        StartScreens.awaitLogin();
        follow(again, LdGuidanceByTabActivity.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theGestureIsDrawnTwiceWithAtLeastFourCellsAndAMismatchStartsOver() {
        // Setup is built here without the isFromLoginKey extra, which is why a saved gesture
        // starts no screen.
        LdLockSetupActivity setup = Robolectric.buildActivity(LdLockSetupActivity.class).setup().get();
        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        // Three cells are below the minimum of four, so this drawing is refused and setup stays at
        // its first step.
        draw(pattern, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(setup, R.id.lock_alarm));
        // A valid four-cell drawing is kept as the first step, and setup asks for the same gesture
        // again.
        draw(pattern, 0, 3, 6, 7);
        assertEquals("请再次绘制手势密码", text(setup, R.id.lock_alarm));
        // This drawing differs from 0, 3, 6, 7, so nothing is saved, left_text shows, and a dialog
        // reports the mismatch.
        draw(pattern, 0, 1, 2, 5);
        assertEquals("与第一次绘制的不一致", text(setup, R.id.lock_alarm));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.left_text).getVisibility());
        assertFalse(prefs().contains("lockKey"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("两次绘制的手势密码不一致，请重新绘制",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the dialog drops the first drawing, and setup goes back to its first step.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("设置手势密码", text(setup, R.id.lock_alarm));

        // passing over a cell takes it in: 0 to 2 passes 1, 2 to 8 passes 5
        draw(pattern, 0, 2, 8);
        draw(pattern, 0, 2, 8);
        assertEquals("01258", prefs().getString("lockKey", null));
        assertTrue(prefs().getBoolean("haveLock", false));
        assertTrue(setup.isFinishing());
        // Setup finishes without starting anything, because no login opened it.
        assertNull(shadowOf(setup).getNextStartedActivity());

        LdLockSetupActivity skipped = Robolectric.buildActivity(LdLockSetupActivity.class).setup().get();
        // right_text skips the gesture. haveLock is read with true as the default, so the check
        // passes only if false was written.
        skipped.findViewById(R.id.right_text).performClick();
        assertFalse(prefs().getBoolean("haveLock", true));
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void aGestureLogsInFiveMissesFallBackToTheFormAndForgettingItAsksForANewOne() {
        LdLoginActivity first = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        signIn(first, "zhangsan", "123456");
        LdLockSetupActivity setup = follow(first, LdLockSetupActivity.class);
        // The first login saves the gesture 6, 7, 8, 5, 2, which is stored as "67852".
        draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 6, 7, 8, 5, 2);
        draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 6, 7, 8, 5, 2);
        follow(setup, LdGuidanceByTabActivity.class);
        // Clearing the user here means the name check further down proves that the gesture login
        // loaded the user again.
        CommonVariable.currentUser = null;

        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        // A saved lock for the remembered account makes the login show the gesture panel with the
        // account name and hide the form.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        assertEquals("zhangsan", text(login, R.id.user_name));
        LockPatternView pattern = (LockPatternView) login.findViewById(R.id.lock_pattern);
        // Each wrong drawing is counted, and after four misses the alarm shows the count while the
        // gesture panel stays open.
        for (int miss = 1; miss <= 4; miss++) {
            draw(pattern, 0, 1, 2, 5);
        }
        assertEquals("手势密码错误4次", text(login, R.id.lock_alarm));
        assertEquals(View.VISIBLE, login.findViewById(R.id.lock_layout).getVisibility());
        // The fifth miss hides the gesture panel and shows the form, without starting any screen.
        draw(pattern, 0, 1, 2, 5);
        assertEquals(View.GONE, login.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A new login screen offers the gesture again, and the right drawing logs in and opens the
        // main frame.
        LdLoginActivity again = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        draw((LockPatternView) again.findViewById(R.id.lock_pattern), 6, 7, 8, 5, 2);
        StartScreens.awaitLogin();
        follow(again, LdGuidanceByTabActivity.class);
        assertEquals("张三", CommonVariable.currentUser.getName());

        LdLoginActivity forgot = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        // left_text ("forgot") sets isFirstLoad plus the account name to true and shows the form,
        // so the next login leads to gesture setup again.
        forgot.findViewById(R.id.left_text).performClick();
        assertTrue(prefs().getBoolean("isFirstLoadzhangsan", false));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.login_layout).getVisibility());
        signIn(forgot, "zhangsan", "123456");
        follow(forgot, LdLockSetupActivity.class);
    }

    @Test
    public void aLockSwitchedOnWithoutAGestureCountsEachDrawingAsAMiss() {
        // haveLock is true but no lockKey is stored, so no drawing can match and the first one
        // counts as miss 1.
        prefs().edit().putBoolean("haveLock", true).putString("accountsAlways", "zhangsan").commit();
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        draw((LockPatternView) login.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        assertEquals("手势密码错误1次", text(login, R.id.lock_alarm));
    }

    @Test
    public void theServerAddressDialogRefusesAnEmptyHostOrPortAndKeepsTheAddressForTheNextStart() throws Exception {
        StandInServer other = new StandInServer();
        // start(0) binds a free port and returns it; this second server is stopped in the finally
        // block even if an assertion fails.
        int port = other.start(0);
        try {
            LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
            login.findViewById(R.id.login_right_text).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText host = (EditText) dialog.findViewById(R.id.ipAddress);
            EditText portField = (EditText) dialog.findViewById(R.id.ipPort);
            // The dialog opens filled with the loopback host and the current HttpConfing.PORT.
            assertEquals("127.0.0.1", host.getText().toString());
            assertEquals(HttpConfing.PORT, portField.getText().toString());

            host.setText("");
            // With an empty host the dialog shows a toast and stays attached to its window, which
            // means it did not close.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
            host.setText("127.0.0.1");
            portField.setText("");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入端口号", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

            // With a real port the dialog closes, the port is saved under "port" as an int, and
            // HttpConfing.PORT is updated as a String.
            portField.setText(String.valueOf(port));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
            assertEquals(port, prefs().getInt("port", 0));
            assertEquals(String.valueOf(port), HttpConfing.PORT);

            // the login goes to the server just entered
            standIn.server().stop();
            // The rule's server is stopped, so this login can succeed only against the server on
            // the port just entered.
            signIn(login, "lisi", "123456");
            follow(login, LdLockSetupActivity.class);

            // A new login screen's dialog shows the saved port, so the address survives to the
            // next start.
            LdLoginActivity next = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
            next.findViewById(R.id.login_right_text).performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(String.valueOf(port), ((EditText) dialog.findViewById(R.id.ipPort)).getText().toString());
        } finally {
            other.stop();
        }
    }

    @Test
    public void theServerAddressDialogRefusesAPortTooLargeForANumberAndKeepsTheServer() {
        String before = HttpConfing.PORT;
        LdLoginActivity login = Robolectric.buildActivity(LdLoginActivity.class).setup().get();
        login.findViewById(R.id.login_right_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ipPort)).setText("80808080808");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入端口号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(before, HttpConfing.PORT);
    }

    @Test
    public void theMainFrameHasTheOrgDrawerTwoPagesAndAnExitDialogAndFindsNoNewerVersion() throws Exception {
        // mainFrame signs in through StartScreens and returns the opened main frame.
        LdGuidanceByTabActivity main = StartScreens.mainFrame("lisi");
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_tv_title);
        assertEquals("首页", title.getText().toString());
        // awaitPool lets the background work started by the main frame run, including the update
        // check.
        StandInRule.awaitPool();
        // the update check found version 1.2.7, which is installed: no download
        assertFalse(StartScreens.dialogTexts().contains("正在下载…"));
        assertNull(ShadowToast.getLatestToast());

        // Tapping the second tab sets the title and moves the ViewPager to index 1.
        main.findViewById(R.id.rb_tab_convenient).performClick();
        assertEquals("便民", title.getText().toString());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPagerId)).getCurrentItem());

        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_ib_grid).performClick();
        // Sixty frames of 16 ms cover about 960 ms of animation; computeScroll moves the drawer
        // one step on each frame.
        for (int frame = 0; frame < 60; frame++) {
            // the drawer slides while frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.mContentLayout.computeScroll();
        }
        assertTrue(main.mContentLayout.isDrawerOpen(android.view.Gravity.START));
        assertEquals("当前：娄星区", text(main, R.id.left_select_current_org));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back shows the exit dialog. Its negative button leaves the frame open, while its
        // positive button finishes both the frame and the login kept in LdLoginActivity.instance.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出社管E通吗？", ((TextView) exit.findViewById(R.id.dialog_message)).getText().toString());
        exit.findViewById(R.id.dialog_negative).performClick();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(main.isFinishing());
        assertTrue(LdLoginActivity.instance.isFinishing());
    }

    @Test
    public void theClassicLoginSetsUpTheGestureAndOpensItsMainFrameWithTheTabs() {
        // The classic LoginActivity and LockSetupActivity follow the same login, setup and gesture
        // path.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "zhangsan", "123456");
        LockSetupActivity setup = follow(login, LockSetupActivity.class);
        draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 1, 4, 7, 8);
        draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 1, 4, 7, 8);
        GuidanceByTabActivity main = follow(setup, GuidanceByTabActivity.class);
        android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
        // the tab indicators (Robolectric's TabHost keeps them beside its TabWidget)
        assertTrue(StartScreens.texts(tabs).contains("互动"));
        assertEquals("首页", ((TextView) main.getSupportActionBar().getCustomView()
                .findViewById(R.id.guidance_title)).getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second start logs in with the gesture saved above, 1, 4, 7, 8.
        draw((LockPatternView) again.findViewById(R.id.lock_pattern), 1, 4, 7, 8);
        StartScreens.awaitLogin();
        follow(again, GuidanceByTabActivity.class);
    }
}
