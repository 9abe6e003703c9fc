/*
 * Static helpers shared across screens. Toasts and resource lookups use the application object
 * from GlobalApplication, not an activity. Screen size and bar heights are stored in static fields
 * that callers set once and read later, and these fields hold 0 or null until then. requestMsgInfo
 * fetches counts over HttpSender, stores them in CommonVariable.msgNum and then broadcasts
 * ACTION_GET_MSG_NUM. The validators return false and show an error tip on their own, so callers
 * only need to check the result.
 */
package com.aldelin.sgcp.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共工具方法
 */
public class Utils {
	/** 消息个数更新后发出的广播 */
	public static final String ACTION_GET_MSG_NUM = "com.getMsgNum";

	/**
	 * Bound to the main looper, so posting here moves toast work onto the UI thread from any
	 * caller.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	/** 屏幕宽、高，BaseActivity第一次创建时记录 */
	private static final Integer[] SCREEN_INFO = new Integer[2];
	/**
	 * Both heights stay 0 until their setters run.
	 */
	private static int sStateBarHeight;
	private static int sActionBarHeight;

	/**
	 * The application instance, so these helpers keep no activity alive.
	 */
	private static Context context() {
		return GlobalApplication.getInstance();
	}

	public static String getString(int resId) {
		return context().getString(resId);
	}

	/**
	 * 显示提示，可在任意线程中调用
	 *
	 * @param longTime true时显示较长时间
	 */
	public static void showTip(final String msg, final boolean longTime) {
		// Posts even when already on the main thread, so the toast appears after the current
		// message finishes.
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context(), msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showTip(int resId, boolean longTime) {
		showTip(getString(resId), longTime);
	}

	/**
	 * False for null and "", but true for whitespace such as " ".
	 */
	public static boolean validateString(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Returns the shared array itself, so writes into it change it for every caller. Its entries
	 * are null before setScreenInfo, and unboxing them then throws NullPointerException.
	 */
	public static Integer[] getScreenInfo() {
		return SCREEN_INFO;
	}

	public static void setScreenInfo(int width, int height) {
		SCREEN_INFO[0] = width;
		SCREEN_INFO[1] = height;
	}

	public static int getStateBarHeight() {
		return sStateBarHeight;
	}

	public static void setStateBarHeight(int height) {
		sStateBarHeight = height;
	}

	public static int getActionBarHeight() {
		return sActionBarHeight;
	}

	public static void setActionBarHeight(int height) {
		sActionBarHeight = height;
	}

	/**
	 * 创建并显示进度框
	 */
	public static Dialog showProgressDialog(Context context) {
		// Needs a context that can show a window, such as an Activity. The dialog is already
		// showing when returned, and the caller must dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading));
		dialog.show();
		return dialog;
	}

	/**
	 * Same dialog as showProgressDialog.
	 */
	public static Dialog showProgressMainDialog(Context context) {
		return showProgressDialog(context);
	}

	/**
	 * AlertDialog的按钮点击后默认关闭对话框：allowDismiss为false时使其保持显示
	 */
	public static void notAllowDialogdismiss(boolean allowDismiss, DialogInterface dialog) {
		// Sets Dialog's private mShowing flag. With it false, dismiss treats the dialog as hidden
		// and returns, so a button click leaves it open; calling again with true lets it close.
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, allowDismiss);
		} catch (Exception e) {
			// Any reflection failure, including a dialog that is not a Dialog, is only logged, and
			// the dialog then dismisses as usual.
			Debug.Log(e);
		}
	}

	public static Organization getCurrentOrg() {
		// Null when no organization list is loaded; otherwise it returns whatever that list
		// reports as current.
		return CommonVariable.CURRENTORGLIST == null ? null
				: CommonVariable.CURRENTORGLIST.getCurrentOrg();
	}

	public static String getCurrentLoginUsername() {
		// Empty string, not null, when nobody is logged in.
		return CommonVariable.currentUser == null ? "" : CommonVariable.currentUser.getName();
	}

	public static String getCurrentTime() {
		// A new SimpleDateFormat on each call, because one shared instance is not safe across
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/**
	 * 必填项前的星号图标，高度为heightPx；非必填时为null
	 */
	public static Drawable getRequiredIcon(int heightPx, boolean required) {
		// Null tells the caller to show no icon for an optional field.
		if (!required) {
			return null;
		}
		Resources res = context().getResources();
		// Decodes the full resource on every call, then scales it to a square heightPx by heightPx
		// with filtering.
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_required);
		return new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, heightPx, heightPx, true));
	}

	public static Drawable getRequiredIcon(int heightPx) {
		return getRequiredIcon(heightPx, true);
	}

	/**
	 * 由图片名得到drawable的id，没有该图片时返回-1
	 */
	public static int getDrawableId(String name) {
		// getIdentifier returns 0 for an unknown name, which becomes -1 here; drawable ids are
		// never 0.
		int id = context().getResources().getIdentifier(name, "drawable", context().getPackageName());
		return id == 0 ? -1 : id;
	}

	/**
	 * 本地数据库中名为dictName的数据字典，没有时为空列表
	 */
	public static List<PropertyDict> getDicts(String dictName) {
		// Opens its own DatabaseOperate per call and closes it before returning the list.
		DatabaseOperate database = new DatabaseOperate(context());
		List<PropertyDict> dicts = database.getDictionary(dictName);
		database.Close();
		return dicts;
	}

	public static void hideSoftInput(Context context, View view) {
		// Uses the view's window token, so the view should be attached to a window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 不显示ActionBar的返回箭头（左侧的组织机构由home按钮打开）
	 */
	public static void hideUP(Activity activity) {
		// Only AppCompatActivity with a support action bar is changed; any other activity is left
		// as it is.
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
	}

	public static void setBothSidePadding(View view) {
		// Replaces left and right padding with the widget_medium size and keeps top and bottom.
		int padding = context().getResources().getDimensionPixelSize(R.dimen.widget_medium);
		view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
	}

	/**
	 * 抖动的动画（可删除状态的图标）
	 */
	public static void addAnimation(View view) {
		// Swings between -6 and +6 degrees around the view's center. Each 120 ms pass reverses, so
		// a full back-and-forth takes 240 ms and repeats until the view's animation is cleared or
		// replaced.
		RotateAnimation shake = new RotateAnimation(-6, 6, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		shake.setDuration(120);
		shake.setRepeatMode(RotateAnimation.REVERSE);
		shake.setRepeatCount(RotateAnimation.INFINITE);
		view.startAnimation(shake);
	}

	/**
	 * 全屏查看本地图片
	 */
	public static void viewImage(String path, Context context) {
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
		// not added here, so pass an Activity.
		Intent intent = new Intent(context, ViewImageActivity.class);
		intent.putExtra(CommonConstant.VIEW_IMAGE_ACTIVITY_DATA, path);
		context.startActivity(intent);
	}

	public static boolean validateMobile(String mobile) {
		// Accepts exactly eleven digits starting with 1, such as 12345678901; ten digits or a
		// leading 2 fails, and null fails.
		if (mobile != null && mobile.matches("1\\d{10}")) {
			return true;
		}
		showTip(R.string.error_mobile, false);
		return false;
	}

	/** The contact page in a reply, or null when the reply is empty or not such a page. */
	public static GridPage<ContactMobileManage> parseContactPage(String json) {
		// The anonymous TypeToken keeps the GridPage element type so Gson can build
		// ContactMobileManage items.
		try {
			return new Gson().fromJson(json, new TypeToken<GridPage<ContactMobileManage>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static boolean isValidPort(String port) {
		// True for any text Integer.parseInt accepts, such as "8080". Text like "80a", an empty
		// string or null throws NumberFormatException and gives false.
		try {
			Integer.parseInt(port);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isSpecialCharacter(String str) {
		// True if any listed ASCII or full-width punctuation appears anywhere: "a#b" is true,
		// while "a_b" and "a-b" are false because underscore and hyphen are not listed.
		return str != null && str.matches(".*[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?～！￥…（）—【】‘；：”“’。，、？].*");
	}

	/**
	 * 校验身份证号码：15位数字，或18位（前17位数字，最后一位为校验码）
	 */
	public static boolean iDCardValidate(String idCard) {
		// Fifteen digits pass with no checksum. An 18-character number is checked below,
		// overriding this result.
		boolean valid = idCard != null && idCard.matches("\\d{15}");
		if (idCard != null && idCard.matches("\\d{17}[0-9Xx]")) {
			// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 selects
			// the expected last character. Example: seventeen 1s sum to 100, 100 mod 11 is 1, and
			// index 1 is '0'.
			int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * weights[i];
			}
			// Lower-case x is upper-cased first, so x and X both match.
			valid = "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
		}
		if (!valid) {
			// Null and malformed numbers also reach this tip.
			showTip(R.string.error_idcard, false);
		}
		return valid;
	}

	/**
	 * 服务器上的版本比本应用的版本新时返回true
	 */
	public static boolean isReadyForUpdate(String serverVersion) {
		try {
			// Compares against this app's own versionName.
			String current = context().getPackageManager()
					.getPackageInfo(context().getPackageName(), 0).versionName;
			// Splits both versions on dots and compares them as numbers part by part, treating a
			// missing part as 0. "1.10" against "1.9" is true, and "1.2" against "1.2.0" is false.
			String[] server = serverVersion.trim().split("\\.");
			String[] local = current.split("\\.");
			for (int i = 0; i < Math.max(server.length, local.length); i++) {
				int s = i < server.length ? Integer.parseInt(server[i]) : 0;
				int l = i < local.length ? Integer.parseInt(local[i]) : 0;
				if (s != l) {
					return s > l;
				}
			}
		} catch (Exception e) {
			// Null input or a non-numeric part such as "2-beta" throws, is logged, and gives
			// false.
			Debug.Log(e);
		}
		return false;
	}

	/**
	 * 取得待办事项数和未读消息数，存入CommonVariable.msgNum后发出广播
	 */
	public static void requestMsgInfo(final Context context) {
		// The request targets the action named by action_get_msg_num; results come back only
		// through the callback below.
		HttpSender sender = new HttpSender(context, HttpFactory.getInstance().getHttpClient(),
				context.getString(R.string.action_get_msg_num), null, null, false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String response, int... ids) {
						try {
							// A parse error returns early, leaving the previous msgNum and sending
							// no broadcast. An empty response parses to null, so msgNum becomes
							// null and the broadcast is still sent.
							CommonVariable.msgNum = new Gson().fromJson(response, GetMsgNum.class);
						} catch (Exception e) {
							Debug.Log(e);
							return;
						}
						context.sendBroadcast(new Intent(ACTION_GET_MSG_NUM));
					}

					@Override
					public void onFail(String error, int... ids) {
						// Failure is only logged; msgNum stays unchanged and no broadcast is sent.
						Debug.Log(error);
					}
				}, 0);
		HttpFactory.getInstance().execRequest(sender);
	}
}
