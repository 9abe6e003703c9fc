package com.aldelin.sgcp.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonConstant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Test support for the contact, group and message screens. */
public class MsgScreens {

    /** The main frame the login opened, on its 工作台 tab's 互动 page: the platform-message module list. */
    public static ActivityController<GuidanceByTabActivity> modules() throws Exception {
        WorkScreens.tabs(GuidanceByTabActivity.instance).setCurrentItem(1);
        WorkScreens.idle();
        return IssueScreens.controller(GuidanceByTabActivity.instance);
    }

    /** Taps the module of that name in the module list; returns the screen it starts, as the system would. */
    public static <T extends Activity> T openModule(AppCompatActivity home, Class<T> type, String name) {
        ListView list = (ListView) home.findViewById(R.id.interaction_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Moudle) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                Intent intent = shadowOf(home).getNextStartedActivity();
                if (!intent.getComponent().getClassName().equals(type.getName())) {
                    throw new AssertionError("started " + intent.getComponent());
                }
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** The shown row of that contact (the list laid out first). */
    public static View row(ListView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = (TextView) list.getChildAt(i).findViewById(R.id.contacts_item_nick);
            if (nick != null && nick.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Taps the field that opens the contact picker, opens the picker as the system would, waits
     * for wangwu's own level and ticks those contacts; request[0] keeps the picker's start.
     */
    public static SelectContacterActivity pick(Activity from, View field, ShadowActivity.IntentForResult[] request,
                                               String... names) throws Exception {
        field.performClick();
        request[0] = shadowOf(from).getNextStartedActivityForResult();
        SelectContacterActivity picker = open(from, SelectContacterActivity.class, request[0]);
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);
        awaitNames(list, "[冯八, 钱七, 王五]");
        for (String name : names) {
            row(list, name).findViewById(R.id.contacts_check).performClick();
        }
        return picker;
    }

    /** A view of the screen's custom action bar (moodlog_icon, moodlog_title, moodlog_addId, ...). */
    public static View actionBar(AppCompatActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Starts the activity the screen asked for with startActivityForResult, as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> type, ShadowActivity.IntentForResult request) {
        if (!request.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + request.intent.getComponent());
        }
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished activity's result to the screen that asked for it. */
    public static void returnResult(Activity from, ShadowActivity.IntentForResult request, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished + " did not finish");
        }
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of a list, whatever headers or footers it has. */
    public static List<Object> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != ListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /** The contacts' names a list shows. */
    public static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (Object item : items(list)) {
            names.add(((ContactMobileManage) item).getName());
        }
        return names.toString();
    }

    /** Waits until the list shows these contacts, and for the requests that follow (the message counts). */
    public static void awaitNames(ListView list, String expected) throws Exception {
        try {
            StandInRule.await(() -> names(list).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError("shows " + names(list), e);
        }
        StandInRule.awaitPool();
    }

    /** Lays the list out so that its rows exist as views. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** Records one take with the recorder of that field: the microphone's output goes into the take's file. */
    public static void record(View recorderField, String sound) throws Exception {
        recorderField.findViewById(R.id.inputrecorder_icon_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View meter = dialog.findViewById(R.id.uvMeter);
        meter.performClick();
        File[] takes = new File(CommonConstant.RECORDING_PATH).listFiles();
        Arrays.sort(takes, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Files.write(takes[0].toPath(), sound.getBytes("UTF-8"));
        meter.performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 1x1 PNG, as a camera would hand it over. */
    public static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Takes a photo for the attachment strip: the camera writes it to the app's output URI. */
    public static void takePhoto(Activity activity, View attachmentView, byte[] photo) throws Exception {
        attachmentView.findViewById(R.id.attachment_icon_image).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        items.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
