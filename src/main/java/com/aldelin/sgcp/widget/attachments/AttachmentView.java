/*
 * Shows a collapsible strip of attachments with buttons to add files or images and a horizontal
 * list of the entries. Entries come from the file-browser dialog, from camera and image-picker
 * results that the host fragment receives, or from records passed to convertFileToAttachments.
 * Every path appends to mAttachmentsList, refreshes the count label and notifies the adapter.
 * mNameListForCheck holds a key per entry (a local path, or a URL for uploaded entries) so repeats
 * are skipped. When an entry's file is missing, the adapter starts a DownloadingFiles task that
 * writes into the cache directory, stores the path on the entry and notifies the adapter so the
 * row is rebuilt from the local file. setFragment must be called before the camera and picker
 * items do anything.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.file_browse.FileBrowseLauncher;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own row click and long-click listener, and as the file browser's callback when a
 * file is removed there.
 */
public class AttachmentView extends LinearLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		FileBrowseLauncher.NotifyFileDeleted {
    /**
     * Request codes handed to the fragment's startActivityForResult, so the fragment's
     * onActivityResult gets the same value back and can tell a camera result from an image-picker
     * result.
     */
    public static final int REQUEST_CODE_CAMERA = 0x333;
    public static final int REQUEST_CODE_IMAGE_BROWSE = 0x444;
    /**
     * Cache directory used as a string prefix: downloads, row lookups and the image viewer all
     * build paths as attachmentPath plus the entry's file name.
     */
    private final String attachmentPath = CommonConstant.IMAGE_CACHE_PATH;
    /**
     * Tracks whether mLayout is shown, and is flipped only by the show button.
     */
    private boolean isShowing = false;
    private HorizontalListView mAttachmentListView;
    private View mListLayout;
    /**
     * Backing list of the adapter, so adapter positions are indexes here; getAttachFiles returns
     * this same list.
     */
    private List<AttachFile> mAttachmentsList = new ArrayList<>();
    /**
     * Keys of the listed entries. It is also sent to the image picker as its SelectedFile extra,
     * and the cast to ArrayList holds because the field is created as one.
     */
    private List<String> mNameListForCheck = new ArrayList<>();
    private AttachmentAdapter mAttachmentAdapter;
    private Context mContext;
    private LayoutInflater mInflater;
    private Handler mHandler = new Handler();
    private ImageButton mAttachmentShowBtn;
    private ImageButton mImageAddBtn;
    private ImageButton mFileAddBtn;
    private View mLayout;
    private FileBrowseLauncher mFileBrowser;
    /**
     * One listener shared by the three buttons, which chooses its action by the clicked view's id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.attachment_icon_file:
                    // Opening the file browser leaves delete mode.
                    if (isShowDeleteBtn) {
                        isShowDeleteBtn = false;
                    }
                    mFileBrowser.showFileBrowseDialog();
                    break;
                case R.id.attachment_icon_image:
                    // Leaves delete mode and redraws the rows so the delete icons are gone before
                    // the dialog opens.
                    if (isShowDeleteBtn) {
                        isShowDeleteBtn = false;
                        mAttachmentAdapter.notifyDataSetChanged();
                    }
                    // Dialog whose items come from a string array: position 0 takes a photo and
                    // position 1 opens the image picker.
                    new BaseDialog.Builder(mContext)
                            .addCloseIcon()
                            .setTitle(R.string.operation)
                            .setItems(mContext.getResources().getStringArray(R.array.population_photo)
                                    ,new BaseDialog.Builder.OnDialogItemClickListener() {
                                @Override
                                public boolean onDialogItemClick(AdapterView<?> parent, View view, int position, boolean checked) {
                                    switch (position) {
                                        case 0:
                                            // Camera needs the fragment to receive the result.
                                            // mCameraStorage keeps the target file so
                                            // addCameraFileToAttachments can list it once the
                                            // camera returns.
                                            if (mFragment != null) {
                                                mCameraStorage = new File(FileUtils.getRandomBitmapPath());
                                                try {
                                                    if (!mCameraStorage.getParentFile().exists()) {
                                                        FileUtils.creatNewFileInSdcard(FileUtils.getRandomBitmapPath());
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                // FileProvider.getUriForFile needs an authority
                                                // declared as a provider in the manifest.
                                                // EXTRA_OUTPUT tells the camera app to write the
                                                // full image to this URI instead of returning a
                                                // thumbnail.
                                                Uri photoUri = FileProvider.getUriForFile(mContext,
                                                        "com.loudi.sgcp.provider", mCameraStorage);
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                                mFragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                            }
                                            break;
                                        case 1:
                                            // The picker gets the current keys so it knows what is
                                            // already attached.
                                            if (mFragment != null) {
                                                Intent intent = new Intent(mContext, ImageScanActivity.class);
                                                intent.putStringArrayListExtra("SelectedFile", (ArrayList<String>) mNameListForCheck);
                                                mFragment.startActivityForResult(intent, REQUEST_CODE_IMAGE_BROWSE);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    return false;
                                }
                            }).show();
                    break;
                // Uses INVISIBLE rather than GONE, so the strip keeps its space while it is
                // hidden.
                case R.id.attachment_icon_show:
                    if (isShowing) {
                        isShowing = false;
                        mLayout.setVisibility(INVISIBLE);
                        mAttachmentShowBtn.setImageResource(R.drawable.attachment_icon_normal);
                    } else {
                        isShowing = true;
                        mLayout.setVisibility(VISIBLE);
                        mAttachmentShowBtn.setImageResource(R.drawable.attachment_icon_press);
                    }
                    break;
            }
        }
    };
    /**
     * Every started download task, retries included, so clear() can cancel all of them.
     */
    private List<DownloadingFiles> currentDownloadList;
    // Entries whose download was started; a second one is never started for them.
    private Set<AttachFile> mDownloadStarted = new HashSet<>();
    private TextView mAttachmentNum;
    //相机拍摄的照片缓存的File
    private File mCameraStorage;
    /**
     * Receives the ids of uploaded entries that the user deletes.
     */
    private PostDeleteRequestListener postDeleteRequestListener;
    /**
     * Delete mode, read by getView for every row. Long press sets it; tapping a row or either add
     * button clears it.
     */
    private boolean isShowDeleteBtn = false;
    /**
     * Host fragment for activity results. While it is null, the camera and picker items do
     * nothing.
     */
    private Fragment mFragment;

    public AttachmentView(Context context) {
        super(context);
        init(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Shared by all three constructors. The inflated root is added as the only child. The file
     * browser subclass appends the chosen files in onDismiss, which runs only after the adapter is
     * assigned further down.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.attachment_scrollview_layout, null);
        addView(view);
        mAttachmentListView = (HorizontalListView) view.findViewById(R.id.attachment_list);
        mListLayout = view.findViewById(R.id.attachment_list_layout);
        mLayout = view.findViewById(R.id.attachment_layout);
        mAttachmentShowBtn = (ImageButton) view.findViewById(R.id.attachment_icon_show);
        mImageAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_image);
        mFileAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_file);
        mAttachmentNum = (TextView) view.findViewById(R.id.attachment_num_text);
        mFileBrowser = new FileBrowseLauncher(context) {
            @Override
            public void onDismiss(ArrayList<File> selectFile) {
                // A file already listed is skipped, so picking a.jpg twice leaves one entry.
                for (File file : selectFile) {
                    if (mNameListForCheck.contains(file.getPath())) continue;
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(file);
                    mNameListForCheck.add(file.getPath());
                    mAttachmentsList.add(attachFile);
                }
                refreshListLayout();
                mAttachmentAdapter.notifyDataSetChanged();
            }
        };
        mFileBrowser.setNotifyFileDeleted(this);
        mAttachmentAdapter = new AttachmentAdapter();
        mAttachmentListView.setAdapter(mAttachmentAdapter);
        mAttachmentListView.setOnItemLongClickListener(this);
        mAttachmentListView.setOnItemClickListener(this);
        mAttachmentShowBtn.setOnClickListener(onClick);
        mImageAddBtn.setOnClickListener(onClick);
        mFileAddBtn.setOnClickListener(onClick);
        this.currentDownloadList = new ArrayList<>();
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * 用来展示附件列表显示隐藏
     */
    private void refreshListLayout() {
        // With three entries the label reads 附件(3) and mLayout is forced visible. With none, only
        // the list area is hidden and the label loses its count.
        if (mAttachmentsList.size() > 0) {
            mLayout.setVisibility(VISIBLE);
            mListLayout.setVisibility(View.VISIBLE);
            mAttachmentNum.setText("附件" + "(" + mAttachmentsList.size() + ")");
        } else {
            mListLayout.setVisibility(View.INVISIBLE);
            mAttachmentNum.setText("附件");
        }
    }

    /**
     * Server records are keyed by URL and local ones by path. Example: two records with the same
     * URL add one entry. A record whose path is already a key is skipped before its URL is
     * checked.
     */
    public void convertFileToAttachments(List<AttachFile> files) {
        if (files == null) return;
        for (AttachFile file : files) {
            if (mNameListForCheck.contains(file.getFilePath())) continue;
            if (file.getFileActualUrl() == null) {
                mNameListForCheck.add(file.getFilePath());
            } else {
                // Names ending in .3gpp are never listed, even when they have a URL.
                if (mNameListForCheck.contains(file.getFileActualUrl()) || file.getFileName().endsWith(".3gpp")) continue;
                mNameListForCheck.add(file.getFileActualUrl());
            }
            mAttachmentsList.add(file);
        }
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels the running downloads with interruption, then empties all state. Emptying
     * mDownloadStarted lets entries added later download again.
     */
    public void clear() {
        for (DownloadingFiles task : currentDownloadList) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        currentDownloadList.clear();
        mDownloadStarted.clear();
        mNameListForCheck.clear();
        mAttachmentsList.clear();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Skips an entry whose path is already a key, but adds no key itself. Entries with a null path
     * are always added.
     */
    public void addSingleFileToAttachments(AttachFile file) {
        if (file.getFilePath() != null && mNameListForCheck.contains(file.getFilePath())) return;
        mAttachmentsList.add(file);
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * 将拍照取得的照片加入到附件列表中
     */
    public void addCameraFileToAttachments() {
        AttachFile file = new AttachFile();
        file.setAttachFileByFile(mCameraStorage);
        mAttachmentsList.add(file);
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns files for the entries that have a local path, whether picked, captured or
     * downloaded. Entries still without a path are left out.
     */
    public List<File> getAttachmentsList() {
        List<File> files = new ArrayList<File>();
        for (AttachFile file : mAttachmentsList) {
            if (file.getFilePath() != null) {
                files.add(new File(file.getFilePath()));
            }
        }
        return files;
    }

    /**
     * Returns only entries that have no actual URL, that is, entries that came from this device.
     */
    public List<File> getAttachmentsListForUpdate() {
        List<File> files = new ArrayList<File>();
        for (AttachFile file : mAttachmentsList) {
            if (file.getFileActualUrl() != null) continue;
            files.add(new File(file.getFilePath()));
        }
        return files;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        isShowDeleteBtn = true;
        mAttachmentAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // click for cancel delete icon view;
        if (isShowDeleteBtn) {
            isShowDeleteBtn = false;
            mAttachmentAdapter.notifyDataSetChanged();
            return;
        }
        String filePath = mAttachmentsList.get(i).getFilePath();
        // Only images open a viewer; other files do nothing on tap.
        if (!FileUtils.isImage(filePath)) {
            return;
        }
        // Downloaded images carry the (slImg) marker in their path. Example: name p.jpg with a URL
        // ending .jpg is saved as cache + p.jpg(slImg).jpg. After the tap, the entry's path
        // becomes cache + p.jpg, the path also given to the viewer.
        if (filePath.contains("(slImg)")) {
            Intent intent = new Intent(mContext, ViewImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("cachePath", filePath);
            intent.putExtra("view_image_url", mAttachmentsList.get(i).getFileActualUrl());
            intent.putExtra("view_image_data", attachmentPath + mAttachmentsList.get(i).getFileName());
            mAttachmentsList.get(i).setFilePath(attachmentPath + mAttachmentsList.get(i).getFileName());
            mContext.startActivity(intent);
        } else {
            // Local images are opened through Utils.viewImage.
            Utils.viewImage(filePath, mContext);
        }
    }

    /**
     * 禁用有关attachment操作的Button
     */
    public void disableAttachmentBtns() {
        mAttachmentShowBtn.setEnabled(false);
        mImageAddBtn.setEnabled(false);
        mFileAddBtn.setEnabled(false);
        mAttachmentListView.setOnItemLongClickListener(null);
    }

    public void setPostDeleteRequestListener(PostDeleteRequestListener listener) {
        this.postDeleteRequestListener = listener;
    }

    /**
     * The live list is returned, so a caller's changes reach the adapter only at its next notify.
     */
    public List<AttachFile> getAttachFiles() {
        return mAttachmentsList;
    }

    @Override
    public void deleted(File selectedFile) {
        for (int i = 0; i < mAttachmentsList.size(); i++) {
            if (selectedFile.getPath().equals(mAttachmentsList.get(i).getFilePath())) {
                mAttachmentsList.remove(i);
                mNameListForCheck.remove(selectedFile.getPath());
                break;
            }
        }
    }

    /**
     * Rows read mAttachmentsList directly. deleteIconImage and attachmentName hold the views of
     * the row built last. mPoint is the thumbnail size requested from the loader.
     */
    private class AttachmentAdapter extends BaseAdapter {
        ImageView deleteIconImage;
        TextView attachmentName;
        Point mPoint = new Point(240, 240);

        @Override
        public int getCount() {
            return mAttachmentsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mAttachmentsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so they shift when an entry is removed.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final AttachFile item = (AttachFile) getItem(position);
            // A fresh row is inflated on every call and the recycled view is ignored, so each row
            // is rebuilt entirely from its entry.
            View convertView = mInflater.inflate(R.layout.attachment_item_layout, null);
            attachmentName = (TextView) convertView.findViewById(R.id.attachment_item_name);
            MyImageView attachmentItem = (MyImageView) convertView.findViewById(R.id.attachment_item);
            deleteIconImage = (ImageView) convertView.findViewById(R.id.attachment_item_delete);
            deleteIconImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was built. Uploaded entries are
                    // keyed by URL and reported to the listener by id, on its own thread. Local
                    // entries are keyed by path and also removed from the browser's selection, so
                    // they can be picked again. The list changes here, on the UI thread, with the
                    // adapter notified at once.
                    final AttachFile file = mAttachmentsList.get(position);
                    // Only entries that have an actual URL are reported through the listener.
                    if (file.getFileActualUrl() != null) {
                        if (postDeleteRequestListener != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    postDeleteRequestListener.postDeleteRequest(file.getId());
                                }
                            }).start();
                        }
                        mNameListForCheck.remove(file.getFileActualUrl());
                    } else {
                        mNameListForCheck.remove(file.getFilePath());
                        mFileBrowser.mSelectedFiles.remove(file.convertToFile());
                    }
                    mAttachmentsList.remove(position);
                    // 这里必须刷新列表
                    refreshList.run();
                }
            });
            // Keeps the 240 by 240 default until a measure arrives. Example: a measure of 180 by
            // 180 sets mPoint to that size, and later measures are ignored because neither value
            // is 240 any more.
            attachmentItem.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    if (mPoint.x == 240 || mPoint.y == 240) {
                        mPoint.set(width, height);
                    }
                }
            });
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.attachment_progressBar);
            // In delete mode each row's icon is shown and animated.
            if (isShowDeleteBtn) {
                deleteIconImage.setVisibility(VISIBLE);
                Utils.addAnimation(deleteIconImage);
            } else {
                deleteIconImage.setVisibility(INVISIBLE);
            }

            String url;
            // Entries without a path are looked for in the cache by name. Example: doc.pdf with no
            // path resolves to attachmentPath + doc.pdf.
            if (item.getFilePath() == null) {
                url = attachmentPath + item.getFileName();
            } else {
                url = item.getFilePath();
            }

            File file = new File(url);
            String fileName = item.getFileName();
            // Tagging the image view with its path lets the loader callback find the view again.
            // If the row was rebuilt and its view replaced, findViewWithTag returns null and the
            // bitmap is dropped.
            final String tag = url;
            attachmentItem.setTag(tag);
            if (file.exists()) {
                if (FileUtils.isImage(fileName)) {
                    // A non-null return is shown at once. Otherwise the placeholder stays until
                    // the callback sets the bitmap on the view that still carries the tag.
                    Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(url, mPoint, new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView view = (ImageView) mAttachmentListView.findViewWithTag(path);
                            if (bitmap != null && view != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                    if (bitmap != null) {
                        attachmentItem.setImageBitmap(bitmap);
                    } else {
                        attachmentItem.setImageResource(R.drawable.image_scan_null);
                    }
                    // Once the file is found in the cache, its resolved path is kept on the entry,
                    // so later lookups, the getters and row taps use it.
                    if (item.getFilePath() == null) {
                        item.setFilePath(url);
                    }
                    attachmentName.setText("");
                } else {
                    // Local .3gp files keep the layout's default image and show no name.
                    if (fileName.endsWith(".3gp")) {
                    } else {
                        attachmentItem.setImageResource(R.drawable.attachment_file_def_image);
                        attachmentName.setText(fileName);
                        if (item.getFilePath() == null) {
                            item.setFilePath(url);
                        }
                    }
                }
            } else {
                // Missing files are downloaded once per entry: a row rebuilt while its download
                // runs, or after it failed, starts none. Each task is recorded so clear() can
                // cancel it.
                if (FileUtils.isImage(fileName)) {
                    attachmentItem.setImageResource(R.drawable.image_scan_null);
                    // Only the first build of a row whose file is missing starts a download. Later
                    // rebuilds and failed downloads start none.
                    if (mDownloadStarted.add(item)) {
                        // The task keeps the row's position and later reads the entry at that
                        // index.
                        DownloadingFiles task = new DownloadingFiles(progressBar, position);
                        task.execute(position);
                        currentDownloadList.add(task);
                    }
                } else {
                    if (!fileName.endsWith(".3gp")) {
                        attachmentItem.setImageResource(R.drawable.file_scan_null);
                        attachmentName.setText(fileName);
                        // 文件下载
                        if (mDownloadStarted.add(item)) {
                            DownloadingFiles task = new DownloadingFiles(progressBar, position);
                            task.execute(position);
                            currentDownloadList.add(task);
                        }
                    }
                }
            }
            return convertView;
        }

        /**
         * Runs on the UI thread from the delete icon, updating the label and rows together.
         */
        private Runnable refreshList = new Runnable() {

            @Override
            public void run() {
                refreshListLayout();
                notifyDataSetChanged();
            }
        };
    }

    ;

    /**
     * Takes the entry index, reports the number of reads done as progress and returns the written
     * file, or null on failure.
     */
    private class DownloadingFiles extends AsyncTask<Integer, Integer, File> {

        ProgressBar progressBar;
        /**
         * Total size in kilobytes, the divisor for the progress percentage.
         */
        double len;
        int position;
        /**
         * Set only on the single retry task, so a failure never causes more than one retry.
         */
        boolean retried;

        public DownloadingFiles(ProgressBar progressBar, int i) {
            this.progressBar = progressBar;
            position = i;
        }

        @Override
        protected void onPreExecute() {
            // Images show a placeholder while they load, so the bar appears only for other files.
            if (FileUtils.isImage(mAttachmentsList.get(position).getFileActualUrl())) {
                return;
            }
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected File doInBackground(Integer... params) {
            InputStream downloadInputStream = null;
            FileOutputStream fos = null;
            String url = mAttachmentsList.get(params[0]).getFileActualUrl();
            // Without mounted external storage there is nowhere to write, so the download ends
            // with a tip and a null result.
            if (!FileUtils.isExternalStorageMounted()) {
                Utils.showTip(R.string.sdcard_unmounted, false);
                return null;
            }
            downloadInputStream = FileDownload.getInputStreamFromUrl(url, "(slImg)");
            if (downloadInputStream == null) {
                Utils.showTip("文件下载失败", false);
                return null;
            }
            int count;
            File cachePathDirectory = new File(attachmentPath);
            if (!cachePathDirectory.exists()) {
                cachePathDirectory.mkdirs();
            }
            // Image names get the marker plus the URL's extension. Other files keep their bare
            // name.
            String filePhysicalPath = attachmentPath + mAttachmentsList.get(params[0]).getFileName();
            //如果是图片就加标识
            if (FileUtils.isImage(filePhysicalPath)) {
                filePhysicalPath = filePhysicalPath + "(slImg)" + url.substring(url.lastIndexOf("."));
            }
            File LocalFile = new File(filePhysicalPath);
            // The name comes from the entry, so a name like ../x could resolve outside the cache.
            // Such a target is refused before anything is written.
            if (!isInsideCacheDir(LocalFile)) {
                try {
                    downloadInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.showTip("文件下载失败", false);
                return null;
            }
            //将下载的图片路径临时放置在这里
            AttachFile attachFile = mAttachmentsList.get(params[0]);
            // The path is recorded before writing and cleared again below if the write fails.
            attachFile.setFilePath(filePhysicalPath);
            boolean done = false;
            byte buffer[] = new byte[1024];
            try {
                // Progress is reads divided by len, times 100. Example: 50 KB of content with 25
                // reads done shows 50.
                len = FileDownload.getContentLength() / 1024.0;
                if (!LocalFile.exists()) {
                    LocalFile.createNewFile();
                }
                fos = new FileOutputStream(LocalFile);
                // number of 1 KB chunks written so far
                int chunks = 0;
                while ((count = downloadInputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                    publishProgress(chunks);
                    chunks++;
                }
                fos.flush();
                done = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A broken read is tried once more. The new task is started on the UI thread and
                // runs after this one has cleaned up.
                if (!retried) {
                    // post runs on the UI thread, where AsyncTask.execute must be called. The
                    // retry reuses this row's bar and position.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadingFiles files = new DownloadingFiles(progressBar, position);
                            files.retried = true;
                            files.execute(params);
                            currentDownloadList.add(files);
                        }
                    });
                }
            } finally {
                try {
                    if (downloadInputStream != null) {
                        downloadInputStream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A failed download leaves no partial file and no path behind.
            if (!done) {
                LocalFile.delete();
                attachFile.setFilePath(null);
                return null;
            }
            return LocalFile;
        }

        /**
         * The separator is appended before the prefix test so a sibling directory does not match.
         * Example: with base /x/cache, the target /x/cache2/a is refused.
         */
        private boolean isInsideCacheDir(File file) {
            try {
                String base = new File(attachmentPath).getCanonicalPath();
                String target = file.getCanonicalPath();
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // With a length of zero the quotient is infinite, the int cast gives
            // Integer.MAX_VALUE, and setProgress clamps that to the bar's maximum.
            progressBar.setProgress((int) ((values[0] / len) * 100));
        }

        @Override
        protected void onPostExecute(File result) {
            // Rebuilding the rows shows the downloaded file from its new path. After a failure the
            // path is null again, and mDownloadStarted still blocks another attempt.
            progressBar.setVisibility(INVISIBLE);
            mAttachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * post a delete request;
     */
    public interface PostDeleteRequestListener {
        public void postDeleteRequest(String attachFileId);
    }
}
