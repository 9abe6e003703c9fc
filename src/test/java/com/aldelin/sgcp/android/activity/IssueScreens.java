package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Test helpers for the issue screens: start them as the home screens do, read the list. */
class IssueScreens {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<Activity, ActivityController<?>>();

    /** Starts the activity as the home screens do: extras in pairs (name, value). */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /** The activity goes to the background, as when another screen starts over it. */
    static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
    }

    /** The activity comes back to the front, as when the screen started over it finishes. */
    static void back(Activity activity) {
        CONTROLLERS.get(activity).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.issue_list)).getRefreshableView();
    }

    /** The subjects the issue list shows, once it has loaded. */
    static List<String> subjects(Activity activity) throws Exception {
        return rows(list(activity), Issue.class, Issue::getSubject);
    }

    /** What a paged list shows of its rows of that type, once it has loaded. */
    static <T> List<String> rows(ListView list, Class<T> type, java.util.function.Function<T, String> text)
            throws Exception {
        StandInRule.awaitPool();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (type.isInstance(row)) {
                texts.add(text.apply(type.cast(row)));
            }
        }
        return texts;
    }

    /** The row view of the issue with that subject. */
    static View row(Activity activity, String subject) throws Exception {
        ListView list = list(activity);
        int position = subjects(activity).indexOf(subject);
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the item with that label in the list of the dialog shown last (BaseDialog). */
    static void choose(String label) {
        StandInRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Types text into the InputView with that id. */
    static void fill(View root, int id, String text) {
        ((InputView) root.findViewById(id)).getEditText().setText(text);
    }

    /** Clicks a picker-like InputView (its edit box carries the InputView's id). */
    static void tap(View root, int id) {
        ((InputView) root.findViewById(id)).getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills what the issue form requires: the place, the date, the text, grid, type and nature. */
    static void fillForm(com.aldelin.sgcp.android.framework.GridActivity activity, View form, String subject,
                         String bigType) throws Exception {
        fill(form, R.id.issue_name, subject);
        fill(form, R.id.issue_position, "长青路");
        tap(form, R.id.issue_time);
        com.aldelin.sgcp.Devices.pickDate("2024-07-01");
        ((com.aldelin.sgcp.widget.attachments.InputViewWithRecorder) form.findViewById(R.id.issue_content))
                .setText(subject);
        // the occurrence grid is the org chosen in the drawer
        tap(form, R.id.issue_org);
        closeDrawer(activity);
        tap(form, R.id.input_issueType);
        StandInRule.awaitPool();
        choose(bigType);
        tap(form, R.id.issue_scale);
        StandInRule.awaitPool();
        choose("一般");
    }

    /** Ends the drawer's opening (no animation runs here) and closes it as the user would. */
    static void closeDrawer(com.aldelin.sgcp.android.framework.GridActivity activity) {
        activity.mContentLayout.openDrawer(android.view.Gravity.LEFT, false);
        activity.mContentLayout.closeDrawer(android.view.Gravity.LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the form a photo with that name and content, as the album returns it; gives the file. */
    static File pickPhoto(Fragment form, String name, byte[] content) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(photo.toPath(), content);
        form.onActivityResult(AttachmentView.REQUEST_CODE_IMAGE_BROWSE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("return_image_path", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        return photo;
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
