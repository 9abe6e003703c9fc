/*
 * Keeps app-wide state through activity re-creation: on create it makes the shared Handler and
 * records the screen size once, and on save and restore it copies each declared field of the
 * CommonVariable class, found through the package name string resource, to and from the Bundle
 * keyed by field name.
 */
package com.aldelin.sgcp.android.framework;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 所有的Activtity需要继承自BaseActivity<br>
 * 初始化commonVariable变量
 *
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs on the main thread, so the shared Handler created here posts to that
		// thread.
		if (UnSerialVariable.HANDLER == null) {
			UnSerialVariable.HANDLER = new Handler();
		}
		// 记录屏幕宽高
		if (Utils.getScreenInfo()[0] == null) {
			Utils.setScreenInfo(getWindow().getWindowManager()
					.getDefaultDisplay().getWidth(), getWindow().getWindowManager()
					.getDefaultDisplay().getHeight());
		}
		if (savedInstanceState == null)
			return;

		try {
			Field[] fields = Class.forName(
					this.getString(R.string.pkg_name) + ".util.CommonVariable").getDeclaredFields();
			for (int i = 0, size = fields.length; i < size; i++) {
				Field field = fields[i];
				// field.set with a null target only works for static fields; any exception ends
				// the loop and is logged, leaving the later fields unrestored.
				field.set(null, savedInstanceState.get(field.getName()));
			}
		} catch (ClassNotFoundException e) {
			Debug.Log(e);
		} catch (IllegalAccessException e) {
			Debug.Log(e);
		} catch (IllegalArgumentException e) {
			Debug.Log(e);
		} catch (Exception e) {
			Debug.Log(e);
		}
	}

	/**
	 * 保存并缓存commonVariable变量
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			Class<?> commonVariableClass = Class.forName(
					this.getString(R.string.pkg_name)
							+ ".util.CommonVariable");
			Field[] fields = commonVariableClass.getDeclaredFields();
			for (Field field : fields) {
				// A value that is not Serializable throws ClassCastException, which is caught, so
				// that field and the ones after it are not saved.
				outState.putSerializable(field.getName(),
						(Serializable) field.get(null));
			}
		} catch (ClassNotFoundException e) {
			Debug.Log(e);
		} catch (IllegalAccessException e) {
			Debug.Log(e);
		} catch (IllegalArgumentException e) {
			Debug.Log(e);
		} catch (ClassCastException e) {
			Debug.Log(e);
		} catch (Exception e) {
			Debug.Log(e);
		}
	}

}
