/*
 * Exercises the mood log editor's form widgets through the real screens. These are the attachment
 * strip fed by the album picker chain, the recorder list with its dialog for each take, the
 * publish date's upper bound, and option fields built by the tvf controller from dictionary data.
 * Each test opens the editor through openEditor. It builds each further activity from the captured
 * intent and passes results back by hand.
 */
package com.aldelin.sgcp.widget;

import static com.aldelin.sgcp.android.activity.MoodLogActivityTest.actionBar;
import static com.aldelin.sgcp.android.activity.MoodLogActivityTest.field;
import static com.aldelin.sgcp.android.activity.MoodLogActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.android.activity.MoodLogActivity;
import com.aldelin.sgcp.android.activity.ShowImageActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The form widgets as the mood log editor uses them: the attachment strip, the recordings, the date
 * field, and the option fields of the form core (tvf).
 */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Logs in through MoodLogActivityTest.open, taps the add action and idles the main looper so
     * the editor's posted work has run before fields are read.
     */
    private static MoodLogActivity openEditor(StandInRule standIn) throws Exception {
        MoodLogActivity activity = open(standIn, "zhangsan").get();
        actionBar(activity, R.id.moodlog_addId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void picksAPhotoFromTheAlbumViewsItFullScreenAndRemovesIt() throws Exception {
        // Two images are written into the camera folder and registered with Devices.album, so the
        // album scan shows one folder with two entries.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File[] photos = {new File(camera, "a.png"), new File(camera, "b.png")};
        for (File image : photos) {
            Files.write(image.toPath(), Devices.photo());
        }
        Devices.album(photos);
        MoodLogActivity activity = openEditor(standIn);

        field(activity, R.id.attachment_icon_image).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The requested activity is not started automatically, so it is built from the captured
        // intent.
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class, album.intent).setup().get();
        GridView folders = (GridView) scan.findViewById(R.id.image_scan_gridview);
        // Folder scanning is asynchronous, and the adapter is set only once it ends.
        StandInRule.await(() -> folders.getAdapter() != null);
        // The folder label carries its count, 2 for the two files written above.
        assertEquals("Camera(2)", ((TextView) folders.getAdapter().getView(0, null, folders)
                .findViewById(R.id.image_grid_name)).getText().toString());
        folders.performItemClick(null, 0, 0);

        Intent showIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, showIntent).setup().get();
        GridView images = (GridView) show.findViewById(R.id.image_scan_gridview);
        // Selecting grid item 1 picks b.png, and the confirm label then counts 1.
        images.getAdapter().getView(1, null, images).performClick();
        Button confirm = (Button) show.findViewById(R.id.image_scan_confirm_btn);
        assertEquals("完成(1)", confirm.getText().toString());
        confirm.performClick();
        // Results are handed back innermost first: ShowImageActivity's result finishes the scan,
        // whose own result then reaches the editor.
        shadowOf(scan).receiveResult(showIntent, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        assertTrue(scan.isFinishing());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        AdapterView<?> strip = (AdapterView<?>) field(activity, R.id.attachment_list);
        assertEquals(1, strip.getAdapter().getCount());
        // The label shows the count in parentheses and drops them at zero, as checked after the
        // delete.
        assertEquals("附件(1)", ((TextView) field(activity, R.id.attachment_num_text)).getText().toString());
        strip.getOnItemClickListener().onItemClick(strip, null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The picked photo was index 1, so the viewer receives b.png's path.
        assertEquals(photos[1].getPath(), view.getStringExtra("view_image_data"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.imageview);
        // The bitmap is loaded asynchronously, so the test waits until the drawable is a
        // BitmapDrawable.
        StandInRule.await(() -> image.getDrawable() instanceof BitmapDrawable);

        // A long press puts the strip into delete mode, shown by the row's delete button becoming
        // visible.
        strip.getOnItemLongClickListener().onItemLongClick(strip, null, 0, 0);
        View row = strip.getAdapter().getView(0, null, strip);
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachment_item_delete).getVisibility());
        row.findViewById(R.id.attachment_item_delete).performClick();
        assertEquals(0, strip.getAdapter().getCount());
        assertEquals("附件", ((TextView) field(activity, R.id.attachment_num_text)).getText().toString());
    }

    @Test
    public void recordsTwoTakesPlaysOneAndRemovesTheOneAsked() throws Exception {
        MoodLogActivity activity = openEditor(standIn);
        // Each Devices.record call adds one recording to the content field's recorder list, two in
        // all.
        Devices.record(field(activity, R.id.moodlog_content), "first");
        Devices.record(field(activity, R.id.moodlog_content), "second take");
        InputViewWithRecorder content = (InputViewWithRecorder) field(activity, R.id.moodlog_content);
        // takes is the widget's own list, not a copy: its size drops after the remove below
        // without being fetched again.
        List<Recorder> takes = content.getRecorders();
        assertEquals(2, takes.size());
        File first = takes.get(0).sampleFile();
        File second = takes.get(1).sampleFile();
        // Registers a 1000 ms duration for the first file, so ShadowMediaPlayer can prepare and
        // play it when the dialog's play is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        ListView list = (ListView) content.findViewById(R.id.inputrecorder_list);
        // laid out as on the screen: one row view per recording, made in order
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // One row per take is built; row 0 belongs to the first recording, whose name the dialog
        // shows.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.audio_more_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first.getName(), ((TextView) dialog.findViewById(R.id.recorder_name)).getText().toString());
        TextView play = (TextView) dialog.findViewById(R.id.recorder_play);
        // Play toggles its label on each press, showing playback started and then stopped.
        play.performClick();
        assertEquals("停止", play.getText().toString());
        play.performClick();
        assertEquals("播放", play.getText().toString());
        dialog.dismiss();

        list.getChildAt(0).findViewById(R.id.audio_more_icon).performClick();
        // Remove is asked for the first take. After the looper idles, only the second take
        // remains, the first file is gone from disk, and the counter reads 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.recorder_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, takes.size());
        assertEquals(second, takes.get(0).sampleFile());
        assertFalse(first.exists());
        assertEquals("1", ((TextView) content.findViewById(R.id.inputrecoder_num)).getText().toString());
    }

    @Test
    public void thePublishDateCanNotBeAfterToday() throws Exception {
        MoodLogActivity activity = openEditor(standIn);
        InputView date = (InputView) field(activity, R.id.moodlog_publishdate);
        // Tomorrow is computed from the current clock so the test holds on any day. %tF formats it
        // as yyyy-MM-dd, the same form as Utils.getCurrentDate.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        date.getEditText().performClick();
        Devices.pickDate(String.format("%tF", tomorrow));
        // A future date is rejected: the field stays empty and a toast explains why.
        assertEquals("", date.getText());
        assertEquals("不能选择今天之后的日期", ShadowToast.getTextOfLatestToast());

        date.getEditText().performClick();
        Devices.pickDate(Utils.getCurrentDate());
        // Today itself is accepted, so the bound includes today.
        assertEquals(Utils.getCurrentDate(), date.getText());
    }
    /**
     * Builds the field description the controller works from. The key is the view id as text, and
     * addClearSelection adds the clear row counted in the option dialog.
     */
    private static ViewAttribute attr(int viewId, String type, String requestKey) {
        ViewAttribute attr = new ViewAttribute();
        attr.viewId = viewId;
        attr.key = String.valueOf(viewId);
        attr.type = type;
        attr.requestKey = requestKey;
        attr.addClearSelection = true;
        return attr;
    }

    @Test
    public void optionAndMultiOptionFieldsChooseFromTheDictionaries() throws Exception {
        MoodLogActivity activity = openEditor(standIn);
        final InputView kind = new InputView(activity);
        final InputView kinds = new InputView(activity);
        kind.setId(1001);
        kinds.setId(1002);
        ViewBehavioralController form = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                SparseArray<Object> data = new SparseArray<Object>();
                data.put(1001, "事件性质");
                data.put(-1001, new PropertyDictSimple(null, "202"));
                data.put(1002, "事件性质");
                data.put(-1002, "201");
                return data;
            }
        };
        final List<Integer> counts = new ArrayList<Integer>();
        // Records every count the multi-option field reports, so the test can check it reported
        // once, with 2.
        BehaviorMultiOptional.setCheckedNumber(new BehaviorMultiOptional.CheckedNumberListener() {
            @Override
            public void checkedNumber(int numberNow, ViewAttribute attr, ArrayList<PropertyDictSimple> selected) {
                counts.add(numberNow);
            }

            @Override
            public boolean clickAble() {
                return true;
            }
        });
        // applyConfig binds the controller to the editor's root view under the Moodlog config
        // before any behavior runs.
        form.applyConfig(field(activity, R.id.moodlog_title).getRootView(), "Moodlog");

        form.executeBehavior(kind, attr(1001, "optional", "issue.issueKind.id"));
        // The option field loads its dictionary on the pool, and the initial id 202 is shown by
        // its display name only after the load ends.
        StandInRule.awaitPool();
        assertEquals("重大", kind.getText());
        assertEquals("202", form.getRequestParams().get("issue.issueKind.id"));
        kind.getEditText().performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        // 一般, 重大, 重大群体性事件 (issue seed) and the clear item
        assertEquals(4, items.getAdapter().getCount());
        // Row 0 picks the first dictionary entry, which replaces both the shown text and the
        // request param with id 201.
        items.performItemClick(null, 0, 0);
        assertEquals("一般", kind.getText());
        assertEquals("201", form.getRequestParams().get("issue.issueKind.id"));

        // The multi-option field starts from the initial id 201, so its text shows that one entry.
        form.executeBehavior(kinds, attr(1002, "multioptional", "issue.kinds"));
        assertEquals("一般", kinds.getText());
        kinds.getEditText().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choices list is the third child of the dialog content; checking row 1 adds id 202
        // beside the already checked 201.
        ListView choices = (ListView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(2);
        choices.setItemChecked(1, true);
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Text and request param both join the selections with commas in dictionary order, and the
        // listener reported a single count of 2.
        assertEquals("一般,重大", kinds.getText());
        assertEquals("201,202", form.getRequestParams().get("issue.kinds"));
        assertEquals("[2]", counts.toString());
    }
}
