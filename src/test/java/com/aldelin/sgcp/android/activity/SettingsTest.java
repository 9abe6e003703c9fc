/*
 * Robolectric tests that log in a user seeded in the rule's server store, open the Ld or classic
 * settings screen, drive its views by id, and check what the screen shows as well as the user
 * records the store holds afterwards. Before each test, location is granted. After each test,
 * StartScreens.logout waits for the serial AsyncTask executor (up to ten seconds), idles the main
 * looper and ends the push connection, so work a login started does not run into the next test.
 * Clicks idle the main looper. Server round trips are awaited with StandInRule.awaitPool before
 * anything is asserted.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.StartScreens.follow;
import static com.aldelin.sgcp.android.activity.StartScreens.prefs;
import static com.aldelin.sgcp.android.activity.StartScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.LockPatternView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Call;

import java.io.File;
import java.nio.file.Files;

/** The settings, reached from the main frames after a login: user info, security, password, about, update, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The tests read this rule's server store, and in the update test they change it.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Grants fine and coarse location and enables the GPS provider before each test.
     */
    @Before
    public void allowLocation() {
        StartScreens.grantLocation();
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    /** The Ld settings, opened from the main frame's convenience page. */
    private static LdSettingActivity settings(String user) {
        // Logs in through the Ld login screen with password "123456" and follows it to the main
        // frame.
        LdGuidanceByTabActivity main = StartScreens.mainFrame(user);
        // The settings row is reached only after switching to the convenience tab.
        main.findViewById(R.id.rb_tab_convenient).performClick();
        main.findViewById(R.id.rl_setting).performClick();
        // follow fails unless the next started intent names LdSettingActivity; it then starts that
        // screen.
        return follow(main, LdSettingActivity.class);
    }

    /** The classic settings, opened from the classic main frame's action bar. */
    private static SettingActivity classicSettings(String user) {
        // The key is per user. This is the same first-load flag that StartScreens.signedIn clears
        // before logging in.
        prefs().edit().putBoolean("isFirstLoad" + user, false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, user, "123456");
        GuidanceByTabActivity main = follow(login, GuidanceByTabActivity.class);
        // The settings button is in the action bar's custom view, not in the activity's content,
        // so it is looked up there.
        main.getSupportActionBar().getCustomView().findViewById(R.id.guidance_set).performClick();
        return follow(main, SettingActivity.class);
    }

    /**
     * Idling the main looper after the click runs posted work before the caller asserts.
     * Background work still needs StandInRule.awaitPool.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static InputView input(Activity activity, int id) {
        return (InputView) activity.findViewById(id);
    }

    /** Opens my user info, waits for it and switches it to editing. */
    private static void editUserInfo(AppCompatActivity settings) throws Exception {
        // Waits for the user info to load. Then it checks that the form starts read-only (name
        // disabled) before the action bar button switches it to editing.
        click(settings, R.id.userinfo_relative);
        StandInRule.awaitPool();
        assertFalse(input(settings, R.id.update_name).getEditText().isEnabled());
        MsgScreens.actionBar(settings, R.id.moodlog_searchId).performClick();
    }

    /** Types into the password form and confirms. */
    private static void changePassword(Activity settings, String current, String next, String confirm)
            throws Exception {
        ((EditText) settings.findViewById(R.id.update_pwd_current)).setText(current);
        ((EditText) settings.findViewById(R.id.update_pwd_new)).setText(next);
        ((EditText) settings.findViewById(R.id.update_pwd_confirm)).setText(confirm);
        // The confirm tap is followed by awaitPool, so checks that go to the server have answered
        // before the caller reads the toast or the store.
        click(settings, R.id.update_confirm);
        StandInRule.awaitPool();
    }

    /** Taps 退出 and cancels: a cached photo stays; taps it again and confirms: the caches are emptied. */
    private static void logOut(Activity settings) throws Exception {
        // A file in the image cache acts as a marker: whether it survives shows whether logging
        // out emptied the cache. mkdirs is needed because the cache directory may not exist yet.
        File cached = new File(CommonConstant.IMAGE_CACHE_PATH, "draft.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), MsgScreens.PHOTO);
        click(settings, R.id.setting_logout);
        assertTrue(StartScreens.dialogTexts().contains("确定要退出吗?"));
        // Cancelling the confirmation must leave the cache untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(cached.exists());
        click(settings, R.id.setting_logout);
        // Confirming deletes the marker file.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertFalse(cached.exists());
    }

    /**
     * Looks the record up again on each call, so an assertion sees what was last saved.
     */
    private JsonObject user(String name) {
        return standIn.server().store().find("users", "userName", name);
    }

    @Test
    public void theSettingsShowMeAndTheVersionAboutFindNoUpdateAndLogOutToTheLogin() throws Exception {
        LdSettingActivity settings = settings("lisi");
        // Joining the fields with "|" checks them in one assertion and shows all of them on
        // failure.
        assertEquals("李四|1.2.7", text(settings, R.id.setting_info_name) + "|" + text(settings, R.id.versionNameId));
        click(settings, R.id.setting_other_about);
        assertEquals("1.2.7", text(settings, R.id.versionId));
        // The action bar icon followed by an idle takes the screen off the about page before the
        // update check.
        MsgScreens.actionBar(settings, R.id.moodlog_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store's version still matches 1.2.7, so the check must show no toast and no download
        // dialog.
        click(settings, R.id.setting_other_checkupdate);
        StandInRule.awaitPool();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(StartScreens.dialogTexts().contains("正在下载…"));

        logOut(settings);
        // peek leaves the intent queued, so follow on the next lines can still start the login
        // screen from it.
        Intent login = shadowOf(settings).peekNextStartedActivity();
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LdLoginActivity again = follow(settings, LdLoginActivity.class);
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstallerAsAContentUri() throws Exception {
        // A three-byte APK is saved in the store. The cmcc version record then gets version 1.2.8
        // and this file's URL, so the update check sees a newer version.
        Call.Upload apk = new Call.Upload();
        apk.fileName = "sgcp-1.2.8.apk";
        apk.contentType = "application/vnd.android.package-archive";
        apk.data = new byte[] {1, 2, 3};
        JsonObject version = standIn.server().store().find("appVersions", "versionType", "cmcc");
        version.addProperty("version", "1.2.8");
        version.addProperty("url", standIn.server().store().saveFile(apk));
        LdSettingActivity settings = settings("lisi");
        click(settings, R.id.setting_other_checkupdate);
        StandInRule.awaitPool();
        // get removes the intent from the queue; it must be the installer intent, not another
        // screen.
        Intent install = shadowOf(settings).getNextStartedActivity();
        // The file is named by the app (社管E通v1.2.8.apk), not after the uploaded sgcp-1.2.8.apk. It
        // is passed as a content URI, not a file path.
        assertEquals("content|社管E通v1.2.8.apk", install.getData().getScheme() + "|" + install.getData().getLastPathSegment());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void myUserInfoIsShownEditedSavedAndReadBack() throws Exception {
        LdSettingActivity settings = settings("wangwu");
        editUserInfo(settings);
        // These are wangwu's seeded user name, name and mobile number.
        assertEquals("wangwu|王五|13800000002", input(settings, R.id.update_username).getText() + "|"
                + input(settings, R.id.update_name).getText() + "|" + input(settings, R.id.update_mobilephone).getText());
        // a street's user has no ID card to give
        assertEquals(View.GONE, settings.findViewById(R.id.update_idCard).getVisibility());
        // The user name stays disabled even in editing mode.
        assertFalse(input(settings, R.id.update_username).getEditText().isEnabled());
        input(settings, R.id.update_name).setText("王五一");
        input(settings, R.id.update_familyphone).setText("0738-8000022");
        click(settings, R.id.update_confirm);
        StandInRule.awaitPool();
        assertEquals("用户信息修改成功！", ShadowToast.getTextOfLatestToast());
        // The saved values land in the store's name and homePhone fields.
        assertEquals("王五一|0738-8000022", user("wangwu").get("name").getAsString() + "|"
                + user("wangwu").get("homePhone").getAsString());

        // back on the settings page; the user info read again shows what was saved
        click(settings, R.id.userinfo_relative);
        // Reopening the user info reloads it, so the name shows what the server now holds.
        StandInRule.awaitPool();
        assertEquals("王五一", input(settings, R.id.update_name).getText());
    }

    @Test
    public void leavingMyUserInfoWhileItIsBeingSavedStillSavesIt() throws Exception {
        LdSettingActivity settings = settings("wangwu");
        editUserInfo(settings);
        input(settings, R.id.update_name).setText("王五一");
        // No idle between the tap and the back press, so the screen is left while the save is
        // still in flight; awaitPool then lets it finish.
        settings.findViewById(R.id.update_confirm).performClick();
        settings.onBackPressed();
        StandInRule.awaitPool();
        assertEquals("用户信息修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("王五一", user("wangwu").get("name").getAsString());
    }

    @Test
    public void myUserInfoNeedsTheRequiredFieldsAndAGridsUserAValidIdCard() throws Exception {
        LdSettingActivity settings = settings("zhangsan");
        editUserInfo(settings);
        input(settings, R.id.update_name).setText("");
        click(settings, R.id.update_confirm);
        // A failed required field is reported as the emptied field's hint, not as a toast.
        assertEquals("请输入用户姓名", input(settings, R.id.update_name).getEditText().getHint().toString());
        input(settings, R.id.update_name).setText("张三");
        // the seeded work phone is empty
        click(settings, R.id.update_confirm);
        assertEquals("请输入工作电话", input(settings, R.id.update_workphone).getEditText().getHint().toString());
        input(settings, R.id.update_workphone).setText("0738-8000033");
        // the seeded ID card's check digit is wrong
        click(settings, R.id.update_confirm);
        // The ID card check fails only after name and work phone pass, so the rules are checked in
        // order and the first failure stops the save.
        assertEquals("请输入正确的身份证号码", input(settings, R.id.update_idCard).getEditText().getHint().toString());
        // Waiting on the pool first means any request that had been sent would have finished;
        // workPhone still "" proves nothing was saved.
        StandInRule.awaitPool();
        assertEquals("", user("zhangsan").get("workPhone").getAsString());

        // An 18-character ID whose last character is the check value X.
        input(settings, R.id.update_idCard).setText("43130219900101123X");
        click(settings, R.id.update_confirm);
        StandInRule.awaitPool();
        assertEquals("0738-8000033|43130219900101123X", user("zhangsan").get("workPhone").getAsString() + "|"
                + user("zhangsan").get("idCard").getAsString());
    }

    @Test
    public void theSecurityPageSwitchesTheGestureAndSetsANewOne() {
        LdSettingActivity settings = settings("wangwu");
        click(settings, R.id.setting_basic_safe);
        // The defaults are the opposite of the expected values (true here, false on the next
        // check), so the assertion passes only if the value was stored.
        assertFalse(prefs().getBoolean("haveLock", true));
        click(settings, R.id.setting_safe_gesture_check);
        assertTrue(prefs().getBoolean("haveLock", false));
        click(settings, R.id.setting_safe_gesture_password);
        LdLockSetupActivity setup = follow(settings, LdLockSetupActivity.class);
        // The pattern is drawn twice, to set it and then to confirm it. Cells are row * 3 +
        // column: 2 is top right, 4 the centre, 6 bottom left, 7 bottom middle, stored as "2467".
        StartScreens.draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 2, 4, 6, 7);
        StartScreens.draw((LockPatternView) setup.findViewById(R.id.lock_pattern), 2, 4, 6, 7);
        assertEquals("2467", prefs().getString("lockKey", null));
        // Setup finishes itself and starts no other screen.
        assertTrue(setup.isFinishing());
        assertNull(shadowOf(setup).getNextStartedActivity());
        // Tapping the switch again turns the gesture off.
        click(settings, R.id.setting_safe_gesture_check);
        assertFalse(prefs().getBoolean("haveLock", true));
    }

    @Test
    public void theNewLoginPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        LdSettingActivity settings = settings("zhangsan");
        click(settings, R.id.setting_basic_safe);
        click(settings, R.id.setting_safe_text_password);
        changePassword(settings, "123456", "654321", "654321");
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // The saved login password is Base64 of the AES ciphertext; decoding and then decrypting
        // with SEED gives back the new password.
        assertEquals("654321", AESEncryptor.decrypt(AESEncryptor.SEED,
                new String(Base64.decode(prefs().getString("pwd_encoded", ""), Base64.DEFAULT))));
        // A successful change sends the user to the Ld login screen.
        LdLoginActivity login = follow(settings, LdLoginActivity.class);
        signIn(login, "zhangsan", "123456");
        // The old password is rejected with an error on the password field.
        assertEquals("用户名或密码错误", ((EditText) login.findViewById(R.id.password)).getError().toString());
        signIn(login, "zhangsan", "654321");
        follow(login, LdGuidanceByTabActivity.class);
    }

    @Test
    public void aNewPasswordNeedsTheCurrentOneSixToSixteenCharactersTheSameConfirmationAndAChange()
            throws Exception {
        LdSettingActivity settings = settings("zhangsan");
        click(settings, R.id.setting_basic_safe);
        click(settings, R.id.setting_safe_text_password);
        // An empty current password is reported on its field. The later cases are reported as
        // toasts.
        changePassword(settings, "", "654321", "654321");
        assertEquals("请输入当前密码", ((EditText) settings.findViewById(R.id.update_pwd_current)).getError().toString());
        changePassword(settings, "111111", "654321", "654321");
        assertEquals("当前密码不正确", ShadowToast.getTextOfLatestToast());
        // Five characters is too short and seventeen too long, bounding the allowed length to six
        // to sixteen.
        changePassword(settings, "123456", "65432", "65432");
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
        changePassword(settings, "123456", "12345678901234567", "12345678901234567");
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
        changePassword(settings, "123456", "654321", "654322");
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        // A new password equal to the current one is the last rule checked.
        changePassword(settings, "123456", "123456", "123456");
        assertEquals("新密码不得和当前密码相同", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts reached the store or opened another screen.
        assertEquals("123456", user("zhangsan").get("password").getAsString());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theClassicSettingsShowMyOrgSaveMyInfoChangeThePasswordAndLogOut() throws Exception {
        SettingActivity settings = classicSettings("wangwu");
        // The organisation name arrives asynchronously, so the test polls until the field has
        // text.
        StandInRule.await(() -> text(settings, R.id.setting_info_org).length() > 0);
        assertEquals("王五|大科街道|1.2.7", text(settings, R.id.setting_info_name) + "|"
                + text(settings, R.id.setting_info_org) + "|" + text(settings, R.id.versionNameId));

        editUserInfo(settings);
        input(settings, R.id.update_mobilephone).setText("13900000002");
        click(settings, R.id.update_confirm);
        StandInRule.awaitPool();
        assertEquals("13900000002", user("wangwu").get("mobile").getAsString());

        click(settings, R.id.setting_basic_safe);
        click(settings, R.id.setting_safe_text_password);
        // The classic screen also saves the password in the store and then asks for its login
        // screen, which follow on the next lines takes off the queue.
        changePassword(settings, "123456", "abcdef", "abcdef");
        assertEquals("abcdef", user("wangwu").get("password").getAsString());
        follow(settings, LoginActivity.class);

        // Two taps of the action bar icon, each idled, go back from the pages opened above before
        // logging out.
        for (int page = 0; page < 2; page++) {
            MsgScreens.actionBar(settings, R.id.moodlog_icon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        logOut(settings);
        // Logging out of the classic settings leads to the classic LoginActivity.
        follow(settings, LoginActivity.class);
    }
}
