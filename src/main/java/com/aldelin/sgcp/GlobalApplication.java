/*
 * Starts the HstLoginManager SDK when the process starts, keeps a static reference to the
 * application, and builds and stores crash reports. fomatCrashInfo builds a text block from the
 * time, version name and code, OS release, manufacturer, model and the throwable's stack trace,
 * using the private helpers for each field. writeErrorLogs appends text to a per-day file under
 * CommonConstant.LOGS_PATH. A caller formats the report first and then passes the result to
 * writeErrorLogs. getInstance reads the static field that onCreate sets.
 */
package com.aldelin.sgcp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalApplication extends Application {
	private static GlobalApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// The SDK is started with the application context before the static instance is published.
		HstLoginManager.getInstance().initSdk(getApplicationContext());
		instance = this;
		if (CommonVariable.versionType.equals("cmcc")) {
		} else if (CommonVariable.versionType.equals("cdma")) {
		}
	}

	public static GlobalApplication getInstance() {
		// If onCreate has not run yet, the instance is built with new and not through the
		// framework, so it has no attached context.
		if (instance == null) {
			instance = new GlobalApplication();
		}
		return instance;
	}

	private static String getCurrentTime() {
		long time = System.currentTimeMillis();
		Date currentTIme = new Date(time);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sDateFormat.format(currentTIme);
	}

	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {

			// Either checked exception makes the method return an empty string instead of a hash.
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Each byte becomes two lowercase hex digits, padded with a leading zero when needed,
			// so a 16-byte digest always gives 32 characters; byte 0x0A gives "a", which is padded
			// to "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}

	private static String getDeviceSerialForMid2() {
		String serial = "";
		try {
			// Reads the ro.serialno system property through reflection, because SystemProperties
			// is not public API; any failure leaves the result as an empty string.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
		}
		return serial;
	}

	private static String getVerName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// Distinct fallbacks: "error1" for a null PackageInfo, "not set" for a missing
			// versionName, and "error" when the package is not found.
			if (packInfo == null) {
				return "error1";
			} else {
				String verName = packInfo.versionName;
				if (verName == null) {
					verName = "not set";
				}
				return verName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "error";
		}

	}

	private static String getVerCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packInfo == null) {
				return "error1";
			} else {
				// The integer versionCode is returned as text, so a failure string such as "error"
				// can fill the same slot in the report.
				return String.valueOf(packInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "error";
		}

	}

	public void writeErrorLogs(String content) {
		try {
			File dir = new File(CommonConstant.LOGS_PATH);
			if (!dir.exists())
				dir.mkdirs();
			// The file name is joined straight onto LOGS_PATH with no separator, so the path must
			// end with one; one file per calendar day collects all writes from that day.
			File file = new File(CommonConstant.LOGS_PATH + "errorlogs_"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())
					+ ".log");
			// Append mode adds each call to the end of that day's file, and the finally block
			// closes the stream even when the write fails.
			FileOutputStream outputStream = new FileOutputStream(file, true);
			try {
				outputStream.write(content.getBytes("UTF-8"));
			} finally {
				outputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String fomatCrashInfo(Throwable ex) {
		// Each report sits between "&start---" and "&end---" markers, with CRLF line endings and
		// three trailing blank lines between reports.
		StringBuilder logInfo = new StringBuilder("&start---\r\n");
		logInfo.append("logTime:" + getCurrentTime() + "\r\n");
		logInfo.append(getVerName(this) + "\r\n");
		logInfo.append(getVerCode(this) + "\r\n");
		logInfo.append(Build.VERSION.RELEASE + "\r\n");
		logInfo.append(Build.MANUFACTURER + "\r\n");
		logInfo.append(Build.MODEL + "\r\n");
		logInfo.append("exception:" + ex.toString() + "\r\n");
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		String result = info.toString();

		// The hash covers only the stack-trace text, so two crashes with the same trace get the
		// same crashMD5 even at different times or on different devices.
		logInfo.append("crashMD5:" + getMD5Str(result) + "\r\n");
		logInfo.append("crashDump:{" + result + "}" + "\r\n");
		logInfo.append("&end---\r\n\r\n\r\n");
		printWriter.close();
		return logInfo.toString();
	}
}
