package com.aldelin.sgcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.util.CommonConstant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Shared test support: what the device's camera, album (MediaStore) and microphone hand to the app,
 * and the date dialog, through the app's own callbacks (onActivityResult, the recorder's files).
 */
public class Devices {

    /** A 1x1 PNG, as the camera or the album hands it over. */
    public static byte[] photo() {
        return Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    }

    /**
     * The microphone: one take with the recorder of field (an InputViewWithRecorder): taps record,
     * the take's new file gets the sound, taps stop, closes the dialog.
     */
    public static void record(View field, String sound) throws Exception {
        field.findViewById(R.id.inputrecorder_icon_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View meter = dialog.findViewById(R.id.uvMeter);
        File folder = new File(CommonConstant.RECORDING_PATH);
        List<File> before = folder.exists() ? Arrays.asList(folder.listFiles()) : new ArrayList<File>();
        meter.performClick();
        for (File take : folder.listFiles()) {
            if (!before.contains(take)) {
                Files.write(take.toPath(), sound.getBytes("UTF-8"));
            }
        }
        meter.performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera: picks "拍照" on the attachment strip, writes the photo to the output URI the app
     * handed the camera, and hands RESULT_OK back to activity.
     */
    public static void takePhoto(Activity activity, View attachments) throws Exception {
        attachments.findViewById(R.id.attachment_icon_image).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The date dialog that is showing: picks yyyy-MM-dd and presses OK. */
    public static void pickDate(String date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] parts = date.split("-");
        picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album: the device's image store (MediaStore) holds these image files. */
    public static void album(File... images) {
        Media.IMAGES.clear();
        for (File image : images) {
            Media.IMAGES.add(image.getPath());
        }
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** MediaStore's provider: the DATA column of the album's images. */
    public static class Media extends ContentProvider {
        static final List<String> IMAGES = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : IMAGES) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
