/*
 * Shows a splash layout for 2.5 seconds, then opens the guidance screen on the first launch and
 * the login screen after that. The first launch is recorded in this activity's own preferences.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.aldelin.sgcp.R;

public class LdLaunchActivity extends Activity {
  private final Handler handler = new Handler();
  private Runnable launchTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launch);
    final SharedPreferences sp = getPreferences(MODE_PRIVATE);
    launchTask = new Runnable() {
      @Override
      public void run() {
        Intent intent;
        // The flag defaults to true, so a fresh install goes to guidance; it is written false only
        // after the next screen has been started.
        if (sp.getBoolean("firstlaunch", true)) {
          intent = new Intent(LdLaunchActivity.this, guidanceActivity());
          // With no history, the guidance screen is not kept once the user leaves it.
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
          intent = new Intent(LdLaunchActivity.this, loginActivity());
        }
        startActivity(intent);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstlaunch", false);
        editor.commit();
        finish();
      }
    };
    handler.postDelayed(launchTask, 2500);
  }

  @Override
  protected void onDestroy() {
    // Removing the pending task means that leaving within the delay opens nothing and leaves the
    // flag unchanged.
    handler.removeCallbacks(launchTask);
    super.onDestroy();
  }

  /** 第一次启动时打开的引导界面 */
  protected Class<?> guidanceActivity() {
    return LdFirstGuidanceActivity.class;
  }

  /** 以后启动时打开的登录界面 */
  protected Class<?> loginActivity() {
    return LdLoginActivity.class;
  }
}
