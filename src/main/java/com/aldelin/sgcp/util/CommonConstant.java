/*
 * Fixed storage paths, size and count limits, string keys and database names, all read as static
 * constants; the paths are computed once, when the class loads.
 */
package com.aldelin.sgcp.util;

import android.os.Build;
import android.os.Environment;

/**
 * 常量类
 */
public class CommonConstant {

	/**
	 * Any storage state other than MEDIA_REMOVED, even unmounted, picks the external directory.
	 * Only a removed card falls back to "/udisk", so a directory D gives "D/tq_storage/".
	 */
	public static final String ROOT_STORAGE_PATH = (!Environment.getExternalStorageState()
			.equals(Environment.MEDIA_REMOVED) ? Environment.getExternalStorageDirectory()
			: "/udisk") + "/tq_storage/";
	/**
	 * Every derived path ends in a slash, so a file name can be appended directly.
	 */
	public static final String IMAGE_PATH = ROOT_STORAGE_PATH + "attachments/images/";
	public static final String FILE_CACHE_PATH = ROOT_STORAGE_PATH + "cache/file/";
	public static final String LOGS_PATH = ROOT_STORAGE_PATH + "logs/";
	public static final String RECORDING_CACHE_PATH = ROOT_STORAGE_PATH + "cache/recording/";
	public static final String RECORDING_PATH = ROOT_STORAGE_PATH + "attachments/recordings/";

	public static final String IMAGE_CACHE_PATH = ROOT_STORAGE_PATH + "cache/image/";
	public static final String SEPARATOR = ",";

	public static final int MAXIMUM_BITMAP_SIZE = 5;
	// 上传图片（和声音）可添加最大的个数
	public static final int MAX_ATTACHMENT_COUNT = 10;
	// 上传文件大小上限
	public static final int MAX_UPLOAD_SIZE = 8;

	public static final String ATTACHMENT_IMAGE_RESULT_TAG = "return_image_path";
	public static final String VIEW_IMAGE_ACTIVITY_DATA = "view_image_data";
	public static final String VIEW_IMAGE_ACTIVITY_URL = "view_image_url";
	public static final String VIEW_IMAGE_ACTIVITY_SUFFIX = "(slImg)";
	public static final String ALDELIN = "aldelin";
	public static final String ALDELIN_DATABASE_NAME = "aldelinDB";
	public static final int ALDELIN_DATABASE_VERSION = 1;

	public static final String ORG_DATA_TABLE_NAME = "orgDatabase";
	public static final String DICTIONARY_DATA_TABLE_NAME = "dictionaryDatabase";
	public static final String ISSUE_DRAFT_TABLE_NAME = "IssueDraft";
	/**
	 * SDK level of the device the app runs on, read once at class load.
	 */
	public static final int VERSION = Build.VERSION.SDK_INT;
}
