/*
 * Shows a web page in a WebView inside the drawer layout (mContentLayout) of the GridActivity
 * base, and gives the page native services through a JavaScript bridge registered under the name
 * "aldelin". Bridge calls do not arrive on the UI thread, so they pass view work to mHandler,
 * runOnUiThread or view posts. Slow results go through fields first: the picked date, the uploaded
 * photo or file URL, the location fix and the download path. The code then calls a named
 * JavaScript function in the page, and the matching bridge getter returns the stored value. Photo
 * capture is a chain of activity results: camera or gallery, then crop, then save and upload.
 */
package com.aldelin.sgcp.android.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.file_browse.FileBrowseLauncher;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseWebView extends GridActivity {
    /**
     * Message codes for mHandler; the limited variant is 291 + 273 = 564, so the two codes never
     * collide. The request codes below tell onActivityResult which step of the photo or file flow
     * is returning.
     */
    private static final int OPEN_DATE_PICKER               = 291;
    private static final int OPEN_DATE_PICKER_WITH_LIMIT    = OPEN_DATE_PICKER + 273;
    private static final int REQUEST_CODE_GALLERY           = 6767;
    private static final int REQUEST_CODE_CAMERA            = 7777;
    private static final int REQUEST_CODE_ZOOM              = 8787;
    private static final int FILECHOOSER_RESULTCODE         = 1;

    /**
     * Passed on to the statistics activity when the drawer closes at a high org level.
     */
    private Moudle moudle;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private BaseDialogWindow mDialog;
    /**
     * Values handed to the page by pull: each is set natively, the page is signalled through a
     * JavaScript call, and a bridge getter returns the value.
     */
    private String mPhotoPath;
    private String mFilePath;
    private String mDateString;
    private String mMinDate;
    private String mMaxDate;
    /**
     * Non-null only while a location request is active; cleared after the first accepted fix or in
     * onDestroy.
     */
    private LocationClient mLocationClient;
    private BDLocation mBDLocation;
    /**
     * Pending callback from a page file input; answered once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        String webPath = intent.getStringExtra("urlPath");
        // An optional org selection list from the caller is handed to the base class.
        if (getIntent().getSerializableExtra("selectOrg") != null) {
            List orgList = (List) getIntent().getSerializableExtra("selectOrg");
            setmSelectOrgList(orgList);
        }
        // Runs on the UI thread. arg1 0 locks the drawer closed and arg1 1 unlocks it; a fresh
        // Message has arg1 0, so the date-picker messages also lock it closed. what then selects a
        // picker, and the chosen date is stored as "tagId,date" (for example "start,<date>")
        // before getDate() is called in the page.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else if (msg.arg1 == 1) {
                    mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                if (msg.what == OPEN_DATE_PICKER) {
                    final String tagId = (String) msg.obj;
                    new DatePickerWidget(mActivity) {
                        @Override
                        public void onDatePicked(String date, View view) {
                            mDateString = tagId + "," + date;
                            mWebView.loadUrl("javascript:getDate()");
                        }
                    }.showDatePicker();
                }

                // Uses the bounds last stored by the three-argument showDatePicker bridge call.
                if (msg.what == OPEN_DATE_PICKER_WITH_LIMIT) {
                    final String tagId = (String) msg.obj;
                    new DatePickerWidget(mActivity) {
                        @Override
                        public void onDatePicked(String date, View view) {
                            mDateString = tagId + "," + date;
                            mWebView.loadUrl("javascript:getDate()");
                        }
                    }.setMaxDate(mMaxDate).setMinDate(mMinDate).showDatePicker();
                }

                super.handleMessage(msg);
            }
        };
        super.onCreate(savedInstanceState);
        if (this.getIntent() != null && this.getIntent().getSerializableExtra("moudle") != null) {
            moudle = (Moudle) this.getIntent().getSerializableExtra("moudle");
        }


        // The page layout is inflated into the base class's content frame, and the WebView is then
        // placed inside its RelativeLayout.
        LayoutInflater inflater = LayoutInflater.from(BaseWebView.this);
        View view = inflater.inflate(R.layout.activity_base_web, null);
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.content_frame);
        frameLayout.addView(view);

        initWebView(view);
        RelativeLayout localLayout = (RelativeLayout) view.findViewById(R.id.linear);
        // A full urlPath extra takes priority; otherwise URLManager turns the relative "path"
        // extra into a full URL.
        if (!TextUtils.isEmpty(webPath)) {
            localLayout.addView(getWebView(webPath));
        } else {
            localLayout.addView(getWebView(URLManager.getRealUrl(this.getIntent().getStringExtra("path"))));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list header and reinstalls the drawer listener on every resume.
        mPullToRefreshListView.scrollHeaderAndRefresh();

        // 初始化左边栏（organizationtree）
        mContentLayout.setDrawerListener(new ActionBarDrawerToggle(this, mContentLayout, null,
                R.string.pass, R.string.cancel) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Org level 10 or higher leaves this page for the statistics activity and finishes
                // it. Level 0 calls orgSelect() in the page on the UI thread. Levels 1 to 9 do
                // nothing on close.
                if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() >= 10) {
                    // 如果是基础数据
                    Intent intent = new Intent(BaseWebView.this, BasicDataMoudleStatisticsActivity.class);
                    intent.putExtra("moudle", moudle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                } else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:orgSelect()");
                        }
                    });
                }
            }
        });
        // 监听drawer的打开和关闭
    }


    @SuppressLint("JavascriptInterface")
    public void initWebView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progeressBar);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onPageFinished lifts the block, so text renders first.
        mWebView.getSettings().setBlockNetworkImage(true);
        // Cached content is used whenever present, even if stale; the network is used only on a
        // cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Web database storage goes under the app's private files directory, in appCaches.
        String cachePath = getFilesDir().getAbsolutePath() + File.separator + "appCaches";
        Log.i("test", "cachePath:" + cachePath);
        mWebView.getSettings().setDatabasePath(cachePath);
        Log.i("test","databasepath:"+ mWebView.getSettings().getDatabasePath()+ File.separator + "appDataCaches");
        mWebView.requestFocus();
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the progress bar within the RelativeLayout.
        relativeParam.addRule(RelativeLayout.BELOW, R.id.progeressBar);
        mWebView.setLayoutParams(relativeParam);
        // Every public @JavascriptInterface method of SGCPJavaCript becomes callable from page
        // script as aldelin.<method>().
        mWebView.addJavascriptInterface(new SGCPJavaCript(), "aldelin");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The window progress scale runs to 10000, so page progress 0..100 is multiplied
                // by 100 (45 becomes 4500). The inline bar is shown on each update and hidden once
                // progress reaches 100.
                mActivity.setProgress(newProgress * 100);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.bringToFront();
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("消息提示").setMessage(message).
                        setPositiveButton("确定",
                                null);
                b.setCancelable(false);
                b.setIcon(R.drawable.ic_launcher);
                b.create().show();
                result.confirm();
                return true;
            }

            // These overloads carry no @Override because the public WebChromeClient API does not
            // declare them. Each one stores the callback and opens a chooser whose result returns
            // under FILECHOOSER_RESULTCODE. The one- and three-argument forms offer images only;
            // the two-argument form offers any type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });
        mWebView.setWebViewClient(client);
    }

    /**
     * Logs requests and errors for debugging and lifts the image block after load; every other
     * callback keeps the default WebViewClient behaviour.
     */
    WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("test","shouldOverrideUrlLoadingUrl:"+url);
            return super.shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("test","description:"+description+"->failingUrl:"+failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lets the images blocked in initWebView load now that the page has finished.
            mWebView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Log.d("test","onReceivedHttpAuthRequest-host:"+host+"->realm"+realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            Log.d("test","onReceivedLoginRequest-realm:"+realm+"->account:"+account+"->args:"+args);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("test","shouldInterceptRequest:"+url);
                return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * Starts loading path and returns the single shared WebView so the caller can add it to a
     * layout; a second call reuses the same view.
     */
    public WebView getWebView(String path) {
        mWebView.loadUrl(path);
        return mWebView;
    }


    // 用于打开drawerLayout的左边栏
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted by showOrgSelected, because opening the drawer must happen on the UI thread.
            mContentLayout.openDrawer(Gravity.LEFT);
        }
    };


    private FileBrowerUtils mFileBrowerUtils = new FileBrowerUtils();

    /**
     * Copies files chosen in the file browser into the cache directory under fresh names and
     * uploads them in one request. The server's reply becomes mFilePath for the page.
     */
    private class FileBrowerUtils implements HttpCallback {

        /**
         * Both helper classes use 3333 as their tag, but each sender names its own helper as
         * callback, so each helper only sees replies to its own requests.
         */
        private static final int HTTP_TAG_FILE_UPLOAD = 3333;

        public void uploadFiles(List<File> files) {
            if (files == null || files.size() == 0) {
                return;
            }
            List<File> list = new ArrayList<File>();
            // Index appended to the timestamp so that files copied within the same second get
            // distinct names; it advances only after a successful copy.
            int i = 1;
            for (File file : files) {
                try {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // Name is the cache path, timestamp, index, "." and extension, so a second
                    // file "report.pdf" gives "<stamp>2.pdf". With no dot, lastIndexOf returns -1
                    // and the whole name becomes the extension: "notes" gives "<stamp>1.notes".
                    File src = FileUtils.creatNewFileInSdcard(CommonConstant.FILE_CACHE_PATH + timeStamp + i
                            + "." + file.getName().substring(file.getName().lastIndexOf(".") + 1));
                    FileUtils.copyFile(file, src);
                    list.add(src);
                    i++;
                } catch (FileNotFoundException e) {
                    Debug.Log(e);
                } catch (NullPointerException e) {
                    Debug.Log(e);
                } catch (IOException e) {
                    Debug.Log(e);
                }
            }
            HttpSender sender = new HttpSender(BaseWebView.this,
                    HttpFactory.getInstance().getHttpClient(),
                    mActivity.getString(R.string.action_upload_file),
                    null,
                    list,
                    false,
                    true,
                    this,
                    new int[]{HTTP_TAG_FILE_UPLOAD});
            HttpFactory.getInstance().execRequest(sender);
        }

        @Override
        public void onReceive(String body, int... tags) {
            if (tags[0] == HTTP_TAG_FILE_UPLOAD) {
                // The response body is taken as the uploaded file's URL; getSelectedFilePath()
                // returns it to the page.
                mFilePath = body;
                mWebView.loadUrl("javascript:setFileUrl()");
            }
        }

        @Override
        public void onFail(String error, int... tags) {
            Utils.showTip(error, false);
        }
    }

    private FileBrowseLauncher mFileBrowser;

    private String filePath = "";

    private PhotoUtils mPhotoUtils = new PhotoUtils();

    /**
     * Starts camera or gallery capture, crops the result to a square, and uploads the saved crop;
     * the reply body becomes mPhotoPath for the page.
     */
    private class PhotoUtils implements HttpCallback {
        private static final int HTTP_TAG_UPLOAD = 3333;

        private Uri mPhotoUri;

        /**
         * 启动手机相册获取图片
         */
        public void getPicFromGallery() {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }

        public void getPicFromCamera() {
            // The FileProvider URI is remembered so that onActivityResult can crop the file the
            // camera wrote to. getOutputMediaFile returns null if the image directory cannot be
            // created.
            Uri mImageUri = FileProvider.getUriForFile(BaseWebView.this, "com.loudi.sgcp.provider", getOutputMediaFile());
            mPhotoUri = mImageUri;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }

        /**
         * 获取输出的文件
         */
        private File getOutputMediaFile() {
            // Creates the image directory on demand and returns null when that fails; the file
            // itself is only named here, not created.
            File mediaStorageDir = new File(CommonConstant.IMAGE_PATH);
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Debug.Log("failed to create directory");
                    return null;
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Named IMG_<yyyyMMdd_HHmmss>.jpg, so two captures within the same second share a
            // name.
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        }

        /**
         * 裁剪图片
         */
        public void startPhotoZoom(Uri uri) {
            // Asks the system crop activity for a crop scaled to 150x150 pixels and returned as a
            // bitmap in the result extras ("return-data"). onActivityResult reads that bitmap
            // under the key "data".
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例，这里设置正方形
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, REQUEST_CODE_ZOOM);
        }

        public void uploadPhoto(File file) {
            // A null file is ignored; otherwise the file is sent alone with the upload-image
            // action.
            if (file == null) {
                return;
            }
            List<File> files = new ArrayList<File>();
            files.add(file);
            HttpSender sender = new HttpSender(BaseWebView.this,
                    HttpFactory.getInstance().getHttpClient(),
                    mActivity.getString(R.string.action_upload_img),
                    null,
                    files,
                    false,
                    true,
                    this,
                    new int[]{HTTP_TAG_UPLOAD});
            HttpFactory.getInstance().execRequest(sender);
        }

        public Uri getPhotoUri() {
            return mPhotoUri;
        }

        @Override
        public void onReceive(String body, int... tags) {
            // The server reply is stored as the photo URL, then setImgUrl() is called in the page;
            // getPicPath() returns the URL.
            if (tags[0] == HTTP_TAG_UPLOAD) {
                mPhotoPath = body;
                mWebView.loadUrl("javascript:setImgUrl()");
            }
        }

        @Override
        public void onFail(String error, int... tags) {
            Utils.showTip(error, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code is one step of a flow. Camera and gallery both lead to the crop step,
        // the crop step saves and uploads, and the file chooser answers the page's pending
        // callback. A result other than OK ends the photo flow with no message.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    mPhotoUtils.startPhotoZoom(mPhotoUtils.getPhotoUri());
                }
                break;
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    mPhotoUtils.startPhotoZoom(intent.getData());
                }
                break;
            case REQUEST_CODE_ZOOM:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped bitmap is written as a quality-100 JPEG, IMG_<timestamp>.jpg
                    // under the image cache path. It is uploaded only if compress reported
                    // success; any caught exception leaves saved false.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        File file = null;
                        String path = "";
                        boolean saved = false;
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            path = CommonConstant.IMAGE_CACHE_PATH + "IMG_" + timeStamp + ".jpg";
                            file = FileUtils.creatNewFileInSdcard(path);

                            OutputStream outputStream = new FileOutputStream(file);
                            try {
                                saved = photo.compress(format, 100, outputStream);
                            } finally {
                                outputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            Debug.Log(e);
                        } catch (NullPointerException e) {
                            Debug.Log(e);
                        } catch (IOException e) {
                            Debug.Log(e);
                        }
                        file = new File(path);
                        if (saved) {
                            mPhotoUtils.uploadPhoto(file);
                        }
                    }
                }
                break;
            case FILECHOOSER_RESULTCODE:
                if (null == mUploadMessage) return;
                // A cancelled or empty pick passes null, so the page's input still gets an answer;
                // the callback is then cleared so it is answered only once.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            default:
                break;
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread. Methods that touch
     * views therefore go through mHandler, runOnUiThread or posts, and the getters only read
     * fields set elsewhere.
     */
    public class SGCPJavaCript {
        @JavascriptInterface       // sdk17版本以上加上注解
        public String getOrg() {
            Organization o = new Organization();
            DatabaseOperate d = new DatabaseOperate(mActivity);
            o = d.getOrgById(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
            // Returns "id,name,level" for the current org; an org with id 12, name North and level
            // 3 gives "12,North,3".
            return CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "," + CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName()
                    + ","
                    + CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId();
        }

        @JavascriptInterface
        public void showOrgSelected() {
            mHandler.post(runnable);
        }

        @JavascriptInterface
        public void goForward() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.goForward();
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no history left, back from the page closes the activity.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.reload();
                }
            });
        }

        @JavascriptInterface
        public void lockOpen() {
            // Only arg1 is set, so what stays 0 and the handler only changes the drawer lock.
            Message msg = new Message();
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void unLockOpen() {
            Message msg = new Message();
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showMsg(String msg) {
            Utils.showTip(msg, false);
        }

        @JavascriptInterface
        public void backToLogin() {
            // The login screen opens only when versionType equals "cmcc", with CLEAR_TOP removing
            // the activities above it; the duplicate-user tip is shown in every case.
            if(CommonVariable.versionType.equals("cmcc")){
                Intent intent = new Intent(mActivity,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            Utils.showTip(R.string.error_duplicate_user, true);
        }

        @JavascriptInterface
        public void showPhotoPickDialog() {
            // The dialog is built once and reused; item 0 starts the camera and item 1 the
            // gallery.
            if (mDialog == null) {
                String[] photo = mActivity.getResources().getStringArray(R.array.population_photo);
                mDialog = new BaseDialog.Builder(mActivity)
                        .addCloseIcon().setTitle(R.string.operation)
                        .setItems(photo, new BaseDialog.Builder.OnDialogItemClickListener() {
                            @Override
                            public boolean onDialogItemClick(AdapterView<?> adapterView, View view, int index, boolean isChangeSave) {
                                switch (index) {
                                    case 0:
                                        mPhotoUtils.getPicFromCamera();
                                        break;
                                    case 1:
                                        mPhotoUtils.getPicFromGallery();
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }

                        }).create();
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @JavascriptInterface
        public void showFileBrowerDialog() {
            // Built once; when the browser closes, the selected files go to uploadFiles, which
            // returns at once for a null or empty list.
            if (mFileBrowser == null) {
                mFileBrowser = new FileBrowseLauncher(mActivity) {
                    @Override
                    public void onDismiss(ArrayList<File> files) {
                        super.onDismiss(files);
                        mFileBrowerUtils.uploadFiles(files);
                    }
                };
            }
            mFileBrowser.showFileBrowseDialog();
        }


        @JavascriptInterface
        public void startLocationManager() {
            Utils.showTip("启动百度定位服务", true);
            // The client is created and configured only when none exists, with GPS on and a 2500
            // ms scan interval. It is started only if not already running. An accepted fix later
            // discards it, so the next call builds a new one.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(mActivity);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("gcj02");
                option.setScanSpan(2500);
                option.setProdName("xcma");
                mLocationClient.setLocOption(option);
                mLocationClient.registerLocationListener(mLocationListener);
            }
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }

        @JavascriptInterface
        public String getPicPath() {
            return mPhotoPath;
        }

        @JavascriptInterface
        public void showDatePicker(String tagId) {
            Message msg = Message.obtain();
            msg.what = OPEN_DATE_PICKER;
            msg.obj = tagId;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showDatePicker(String tag, String maxDate, String minDate) {
            // The bounds are kept in fields rather than in the message, so a second call before
            // the picker opens overwrites them.
            mMaxDate = maxDate;
            mMinDate = minDate;
            Message msg = Message.obtain();
            msg.obj = tag;
            msg.what = OPEN_DATE_PICKER_WITH_LIMIT;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String getDateString() {
            return mDateString;
        }

        @JavascriptInterface
        public void back() {
            BaseWebView.this.finish();
        }

        @JavascriptInterface
        public void load(final String url) {
            Log.d("test","loadUrl:"+url);
            // Null or empty URLs are ignored; others are resolved with URLManager and loaded on
            // the UI thread.
            if (url != null && !url.equals("")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(URLManager.getRealUrl(url));
                    }
                });
            }

        }

        @JavascriptInterface
        public boolean checkNetwork(){
            ConnectivityManager connectivity = (ConnectivityManager) GlobalApplication.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 判断当前网络是否已经连接
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected.
            return info != null && info.isConnected();
        }

        @JavascriptInterface
        public double getLongitude() {
            // Returns -1 until a location fix has been stored.
            return mBDLocation != null ? mBDLocation.getLongitude() : -1;
        }

        @JavascriptInterface
        public double getLatitude() {
            return mBDLocation != null ? mBDLocation.getLatitude() : -1;
        }

        @JavascriptInterface
        public String getSelectedFilePath() {
            return mFilePath;
        }

        @JavascriptInterface
        public String downloadFile(String path) {
            // Splits on the last "&": the text after it, from its first "=", becomes the file
            // name, and the text before it becomes the URL. "get?id=5&name=a.pdf" gives URL
            // "get?id=5" and name "a.pdf". The returned local path is known before the download
            // finishes.
            int lastIndex = path.lastIndexOf("&");
            String fileName;
            String downloadUrl;

            String str3 = path.substring(lastIndex + 1, path.length());
            int index1 = str3.indexOf("=");

            fileName = str3.substring(index1 + 1, str3.length());
            downloadUrl = path.substring(0, lastIndex);


            FileDownloadUtils fileDownloadUtils = new FileDownloadUtils();
            return fileDownloadUtils.downloadFile(downloadUrl, fileName);
        }

        @JavascriptInterface
        public String getDownloadFilePath() {
            // Path chosen by the most recent downloadFile call.
            return filePath;
        }

    }

    private BDLocationListener mLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only these location type codes count as a usable fix; any other reading is ignored
            // and the client keeps scanning.
            int code = bdLocation.getLocType();
            Log.i("", "locType = " + code + " Latitude = " + bdLocation.getLatitude() + " Longitude = " + bdLocation.getLongitude());
            if (code == 61 || code == 161 || code == 65 || code == 66) {
                // State changes run on the UI thread through the WebView. After the first accepted
                // fix the listener is removed and the client is stopped and dropped. Then
                // setLocation() is called in the page, and getLongitude and getLatitude return the
                // stored fix.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showTip("定位成功", true);
                        mBDLocation = bdLocation;
                        mLocationClient.unRegisterLocationListener(mLocationListener);
                        mLocationClient.stop();
                        mLocationClient = null;
                        mWebView.loadUrl("javascript:setLocation()");
                    }
                });
            }
        }

    };

    /**
     * Each instance captures one yyyyMMddHHmmss timestamp when constructed.
     */
    private class FileDownloadUtils {
        private SimpleDateFormat sdf;
        private String savedFilePath;

        public FileDownloadUtils() {
            sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            savedFilePath = sdf.format(new Date());
        }

        public String downloadFile(String url, String FileName) {
            // The local path is the root storage path, the 14-digit timestamp and the bare file
            // name, with no separator ("<stamp>a.pdf"); only the last path element of FileName is
            // kept. The path is stored in filePath and returned before the AsyncTask has written
            // anything.
            filePath = CommonConstant.ROOT_STORAGE_PATH
                    + savedFilePath
                    + new File(FileName).getName();
            // 开启AsyncTask，下载资源
            new DownloadingFilesTask(url, filePath).execute();
            return filePath;
        }

    }

    /**
     * Streams url into the file at fileName, which holds a full path, on a background thread. A
     * null result means the stream could not be opened or writing failed.
     */
    private class DownloadingFilesTask extends AsyncTask<Integer, Integer, File> {

        String url;
        String fileName;

        public DownloadingFilesTask(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File doInBackground(Integer... params) {
            FileOutputStream fos_out = null;
            InputStream is_in = null;
            is_in = FileDownload.getInputStreamFromUrl(url);
            if (is_in == null) {
                Utils.showTip("文件下载失败", false);
                return null;
            }
            File file = new File(fileName);

            byte[] buffer = new byte[1024];              // 以后所读出的数据以长度为1024的byte数组进行存储
            int i = 0;
            int len = 0;

            //使用循环,每读一次byte数组就存到文件里一次,直到读完为止
            try {
                fos_out = new FileOutputStream(file);
                while ((len = is_in.read(buffer)) != -1) {
                    fos_out.write(buffer, 0, len);
                    // Publishes a running chunk count; onProgressUpdate does nothing with it.
                    publishProgress(i++);
                }
                fos_out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            } finally {
                // Both streams are closed whether the copy succeeded or not.
                try {
                    if (is_in != null) {
                        is_in.close();
                    }
                    if (fos_out != null) {
                        fos_out.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(File result) {
            // A failure ends here with no page call; on success the page's completDownload is
            // called with the local path in single quotes.
            if (result == null) {
                return;
            }
            mWebView.loadUrl("javascript:completDownload('" + fileName + "')");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mContentLayout.isDrawerOpen(mLeftViewLayout)) {
                mContentLayout.closeDrawer(mLeftViewLayout);
                return true;
            }
            if (mWebView.getUrl() == null ||
                    mWebView.getUrl().contains("view")
                    || mWebView.getUrl().contains("edit")
                    || mWebView.getUrl().contains("add")) {
                if (mWebView.canGoBack())
                    mWebView.goBack();
                return true;
            }
            finish();
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes the cached disk files, not only the memory cache.
        mWebView.clearCache(true);
        // Stops a location request that is still running when the page closes.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

}
