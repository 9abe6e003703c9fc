/*
 * Opens the web module screen BaseWebView with a module page and calls the JavaScript interface it
 * registers on its WebView. The tests read the results back through the shadow's last loaded URL,
 * the bridge's getters and the rule's server store. The bridge jobs covered are the org drawer,
 * date pickers, photo capture and crop with upload, file choice with upload and download, and the
 * return to the login. open sets the web and bridge fields, and the other helpers and tests rely
 * on them, so open must run first; the one test that reaches the screen through the login and
 * statistics screens sets web itself.
 */
package com.aldelin.sgcp.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.LdGuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LdLoginActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** The web module container: a module page from the server, and the jobs of its "aldelin" bridge. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set by open or by the first test; webView, lastLoaded and slide all read it.
     */
    private BaseWebView web;
    private BaseWebView.SGCPJavaCript bridge;

    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    /** The screen that from started next, started as the system would, from now in the foreground. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // Checks that the started intent names the expected class, then stops the old screen and
        // builds the new one from that same intent, so the new screen sees its extras.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause().stop();
        return Robolectric.buildActivity(type, intent).setup();
    }

    private WebView webView() {
        ViewGroup layout = (ViewGroup) web.findViewById(R.id.linear);
        // The WebView is the layout's last child, and its Robolectric shadow records the last URL
        // loaded and the JavaScript interfaces added to it.
        return (WebView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private String lastLoaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * The user opens 人口信息 at a grid the way the module statistics screen opens it (the module
     * and its path), and the drawer's first refresh has ended.
     */
    private void open(String user) {
        // The user logs in through the rule before the screen is built, with the same password
        // every test uses.
        standIn.login(user, "123456");
        Moudle moudle = new Moudle();
        moudle.setClass(BaseWebView.class);
        moudle.setName("人口信息");
        moudle.setPath("/mobile/population.html");
        moudle.setmRequestMoudleName("householdStaff");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebView.class)
                .putExtra("path", moudle.getPath()).putExtra("moudle", moudle);
        web = Robolectric.buildActivity(BaseWebView.class, intent).setup().get();
        // The bridge is the object the screen registered on its WebView, looked up under the name
        // the page calls it by.
        bridge = (BaseWebView.SGCPJavaCript) shadowOf(webView()).getJavascriptInterface("aldelin");
        // the refresh's header shows until it ends
        TextView header = (TextView) ((ViewGroup) web.findViewById(R.id.left_list)).getChildAt(0);
        // The header's text goes back to the pull prompt once the drawer's first refresh ends.
        StandInRule.await(() -> header.getText().toString().equals(web.getString(R.string.pull_to_refresh_pull)));
    }

    /** Frames are drawn while the drawer slides. */
    private void slide() {
        for (int frame = 0; frame < 60; frame++) {
            // Sixty 16 ms frames are about 960 ms; computeScroll moves the drawer one step per
            // frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            web.mContentLayout.computeScroll();
        }
    }

    @Test
    public void aGridWorkerOpensAWebModuleOfTheHomeGridAndItsPageLoadsWithoutTheLoginSession() throws Exception {
        StartScreens.grantLocation();
        // With isFirstLoad false for this account, the login opens the main frame directly instead
        // of gesture setup.
        StartScreens.prefs().edit().putBoolean("isFirstLoadzhangsan", false).commit();
        ActivityController<LdLoginActivity> login = Robolectric.buildActivity(LdLoginActivity.class).setup();
        StartScreens.signIn(login.get(), "zhangsan", "123456");
        ActivityController<LdGuidanceByTabActivity> main = next(login, LdGuidanceByTabActivity.class);
        StandInRule.awaitPool();
        GridView grid = (GridView) main.get().findViewById(R.id.home_page_gv);
        assertEquals("人口信息", StartScreens.texts(grid.getAdapter().getView(0, null, grid)).get(0));
        grid.getAdapter().getView(0, null, grid).performClick();
        ActivityController<BasicDataMoudleStatisticsActivity> statistics =
                next(main, BasicDataMoudleStatisticsActivity.class);
        // a grid has no statistics to show: the module opens at once
        assertTrue(statistics.get().isFinishing());
        web = next(statistics, BaseWebView.class).get();

        // The page URL is built from the loopback host, HttpConfing.PORT and the module's path.
        String url = "http://127.0.0.1:" + HttpConfing.PORT + "/mobile/population.html";
        assertEquals(url, lastLoaded());
        // the page has no cookie of the app's HttpClient, and the server serves it so
        assertNull(CookieManager.getInstance().getCookie(url));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void thePageGetsTheOrgAndTheDrawerPicksAGridAHigherLevelGoesToTheModuleStatistics() {
        open("chenming");
        // getOrg gives the current org's id, name and a count, joined by commas.
        assertEquals("111,长青社区,10", bridge.getOrg());

        bridge.showOrgSelected();
        slide();
        assertTrue(web.mContentLayout.isDrawerOpen(Gravity.START));
        ListView list = ((PullToRefreshListView) web.findViewById(R.id.left_list)).getRefreshableView();
        assertEquals("长青第二网格", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.item_org_name)).getText().toString());
        // Picking row 1 and closing the drawer tells the page through javascript:orgSelect(); the
        // org then becomes the grid, with 0 in the third field.
        list.getAdapter().getView(1, null, list).performClick();
        TextView current = (TextView) web.findViewById(R.id.left_select_current_org);
        StandInRule.await(() -> current.getText().toString().equals("当前：长青第二网格"));
        web.mContentLayout.closeDrawer(Gravity.START);
        slide();
        assertEquals("javascript:orgSelect()", lastLoaded());
        assertEquals("1112,长青第二网格,0", bridge.getOrg());

        // back to the community by its breadcrumb: closing the drawer there opens the module's statistics
        bridge.showOrgSelected();
        slide();
        ViewGroup crumbs = UnSerialVariable.ORGLINEARLAYOUT;
        // The last crumb is the community. Closing the drawer at that level starts the statistics
        // screen with the module and finishes the web screen.
        crumbs.getChildAt(crumbs.getChildCount() - 1).findViewById(R.id.select_current_org_line).performClick();
        StandInRule.await(() -> current.getText().toString().equals("当前：长青社区"));
        web.mContentLayout.closeDrawer(Gravity.START);
        slide();
        Intent statistics = shadowOf(web).getNextStartedActivity();
        assertEquals(BasicDataMoudleStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals("人口信息", ((Moudle) statistics.getSerializableExtra("moudle")).getName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPickedDateGoesToThePageWithItsFieldAndTheLimitsBoundThePicker() {
        open("zhangsan");
        // The page names the field; once a date is picked, it is told through javascript:getDate()
        // and reads back the field and date joined by a comma.
        bridge.showDatePicker("registerDate");
        shadowOf(Looper.getMainLooper()).idle();
        Devices.pickDate("2024-05-06");
        assertEquals("javascript:getDate()", lastLoaded());
        assertEquals("registerDate,2024-05-06", bridge.getDateString());

        // The second argument sets the picker's maximum and the third its minimum, as the asserts
        // below show.
        bridge.showDatePicker("birthday", "2024-06-30", "2024-01-01");
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2024-01-01", day.format(new Date(picker.getDatePicker().getMinDate())));
        assertEquals("2024-06-30", day.format(new Date(picker.getDatePicker().getMaxDate())));
        Devices.pickDate("2024-03-15");
        assertEquals("birthday,2024-03-15", bridge.getDateString());
    }

    private void pickPhoto(int item) {
        bridge.showPhotoPickDialog();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items)).performItemClick(null, item, item);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndItsPathGoesToThePageAnAlbumPhotoIsCroppedToo() throws Exception {
        open("zhangsan");
        pickPhoto(0);
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the photo bytes to EXTRA_OUTPUT does what a camera would do before it returns
        // RESULT_OK.
        try (OutputStream out = web.getContentResolver().openOutputStream(output)) {
            out.write(Devices.photo());
        }
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(output, crop.intent.getData());
        // The crop asks for 150-pixel output, and its result comes back as the "data" bitmap
        // extra.
        assertEquals(150, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        StandInRule.awaitPool();

        assertEquals("javascript:setImgUrl()", lastLoaded());
        String path = bridge.getPicPath();
        // For a path such as /files/12/IMG_x.jpg, split("/") gives "", "files", "12" and the name,
        // so index 2 is the server's file number. The copy in IMAGE_CACHE_PATH matches the stored
        // data's length.
        assertTrue(path, path.matches("/files/\\d+/IMG_\\d{8}_\\d{6}\\.jpg"));
        File sent = new File(CommonConstant.IMAGE_CACHE_PATH, path.substring(path.lastIndexOf('/') + 1));
        assertTrue(sent.length() > 0);
        assertEquals(sent.length(), standIn.server().store().file(path.split("/")[2]).data.length);

        pickPhoto(1);
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // An album photo goes to the same crop: the crop intent's data is the picked URI.
        assertEquals(picked, shadowOf(web).getNextStartedActivityForResult().intent.getData());
    }

    /** Picks the files of those names in the file dialog that is showing, and closes the dialog with OK. */
    private static void chooseFiles(String... names) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialog_content);
        // The file list is the last child of the dialog's content frame. With no names given, no
        // row is clicked.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Arrays.asList(names).contains(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenFileIsUploadedItsPathGoesToThePageAndThePageDownloadsIt() throws Exception {
        open("zhangsan");
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "季度报告".getBytes(StandardCharsets.UTF_8));
        bridge.showFileBrowerDialog();
        chooseFiles("report.txt");
        StandInRule.awaitPool();

        assertEquals("javascript:setFileUrl()", lastLoaded());
        String path = bridge.getSelectedFilePath();
        // the copy that was sent is named by the time and its number
        assertTrue(path, path.matches("/files/\\d+/\\d{8}_\\d{6}1\\.txt"));
        assertEquals("季度报告", new String(standIn.server().store().file(path.split("/")[2]).data, StandardCharsets.UTF_8));

        // the page's download link
        String local = bridge.downloadFile("/mobile/downloadFile.json?path=" + URLEncoder.encode(path, "UTF-8")
                + "&fileName=report.txt");
        assertTrue(local, local.startsWith(CommonConstant.ROOT_STORAGE_PATH) && local.endsWith("report.txt"));
        StandInRule.await(() -> ("javascript:completDownload('" + local + "')").equals(lastLoaded()));
        assertEquals("季度报告", new String(Files.readAllBytes(new File(local).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void closingTheFileDialogWithNothingChosenSendsNothingAndARefusedUploadShowsTheServersText() throws Exception {
        open("zhangsan");
        File report = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(report.toPath(), "记录".getBytes(StandardCharsets.UTF_8));
        bridge.showFileBrowerDialog();
        chooseFiles();
        StandInRule.awaitPool();
        // With nothing chosen, the page is never told setFileUrl.
        assertNotEquals("javascript:setFileUrl()", lastLoaded());

        // the session ended on the server's side
        HttpFactory.getInstance().getHttpClient().getCookieStore().clear();
        bridge.showFileBrowerDialog();
        chooseFiles("notes.txt");
        StandInRule.awaitPool();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(bridge.getSelectedFilePath());
    }

    @Test
    public void thePageSendsAUserLoggedInElsewhereBackToTheLogin() {
        open("zhangsan");
        // backToLogin starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and shows the
        // logged-in-elsewhere toast.
        bridge.backToLogin();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("您的账号已在其他地方登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
