package com.aldelin.sgcp.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.util.MsgPushUtils;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.widget.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: the launcher's screens as a user goes through them. */
public class StartScreens {

    /**
     * The started activity that screen asked for, started as the system would (the class it names);
     * IssueScreens.leave/back move it to the background and back.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + (intent == null ? "nothing" : intent.getComponent()));
        }
        return IssueScreens.start(type, intent);
    }

    /** The started activity that screen asked for, whichever it is, started as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Types the account and password into a login screen, taps 登录 and waits until the login task ended. */
    public static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.accounts)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        awaitLogin();
    }

    /** Waits until the login task has ended: it opened the next screen or shows an error. */
    public static void awaitLogin() {
        try {
            StandInRule.awaitPool();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Swipes the first-run guide to its last page and taps it (only the last page takes a tap); its pager. */
    public static ViewPager finishGuide(Activity guide) {
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        return pager;
    }

    /** Draws a pattern with one finger through the cells, each given as row * 3 + column. */
    public static void draw(LockPatternView view, int... cells) {
        float cell = view.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cell;
            float y = (cells[i] / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The login preferences ("LoginActivity"), where the login screens keep the account and gesture. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SPlConstant.LOGIN_SP_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Logs the user in on that login screen after the gesture was set up once; the screen has then
     * asked for its main frame (or shows the error).
     */
    public static <T extends Activity> T signedIn(Class<T> screen, String user, String password) {
        prefs().edit().putBoolean("isFirstLoad" + user, false).commit();
        T login = Robolectric.buildActivity(screen).setup().get();
        signIn(login, user, password);
        return login;
    }

    /** Logs the user in from the Ld login screen after the gesture was set up once: the main frame. */
    public static LdGuidanceByTabActivity mainFrame(String user) {
        return follow(signedIn(LdLoginActivity.class, user, "123456"), LdGuidanceByTabActivity.class);
    }

    /**
     * Taps that tab of the Ld main frame and then what shows that text on its page (a cell of the
     * home page's grid, a row of the convenience page); the screen that tap starts.
     */
    public static <T extends Activity> T open(LdGuidanceByTabActivity main, int tab, String text, Class<T> type) {
        main.findViewById(tab).performClick();
        tap(main.getWindow().getDecorView(), text);
        IssueScreens.leave(main);
        return follow(main, type);
    }

    /** Taps what shows that text: the nearest view up from it that takes a click. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user allows the location that the login screen asks for, and GPS is on. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The texts a view shows (its own and its visible children's), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // an empty field shows its hint
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
            if (shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the dialogs shown now. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.addAll(texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /**
     * Ends what a login started beside the screens: waits for the screens' tasks (the home page
     * loads on the AsyncTask executor, one task after another) and ends the push connection.
     */
    public static void logout() throws InterruptedException {
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        MsgPushUtils.onDestory();
    }
}
