/*
 * Records a gesture lock pattern in three steps driven by onPatternDetected. A first draw of at
 * least four cells is kept in mChoosePattern and echoed in the small preview. A second draw is
 * compared with it, and step 3 either saves the pattern or reports the mismatch. A match stores
 * the pattern string under lockKey and sets haveLock in the LoginActivity preferences, while the
 * skip button stores haveLock false instead. Either way jumpHome leaves, opening the home screen
 * only when the screen was reached from login, which onSaveInstanceState preserves across
 * recreation.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.widget.LockPatternView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class LdLockSetupActivity extends AppCompatActivity implements
    LockPatternView.OnPatternListener, View.OnClickListener {

  private static final int STEP_1 = 1;
  private static final int STEP_2 = 2;
  private static final int STEP_3 = 3;

  private LockPatternView mLockPatternView;
  private LockPatternView mMiniLockPatternView;
  private TextView mLockSetupLeftBtn;
  private TextView mLockSetupRightBtn;
  private TextView mLockAlarm;
  /**
   * Starts at 0; only the pattern and button handlers set it to a step before calling updateView.
   */
  private int mStep;
  private boolean mConfirm = false;
  private boolean mIsFromLogin = false;
  private List<LockPatternView.Cell> mChoosePattern = null;
  private SharedPreferences mSharedPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    setContentView(R.layout.activity_lock_setup);
    planData(savedInstanceState);
    mLockSetupLeftBtn = (TextView) findViewById(R.id.left_text);
    mLockSetupRightBtn = (TextView) findViewById(R.id.right_text);
    mLockAlarm = (TextView) findViewById(R.id.lock_alarm);
    mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
    mMiniLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_mini);
    // The preview only displays the first pattern and takes neither input nor focus.
    mMiniLockPatternView.setmAllowDrawPath(false);
    mMiniLockPatternView.disableInput();
    mMiniLockPatternView.setFocusable(false);
    mLockPatternView.setOnPatternListener(this);
    mLockSetupRightBtn.setOnClickListener(this);
    mLockSetupLeftBtn.setOnClickListener(this);
    mSharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only the drawn lines are cleared; mChoosePattern and mStep are kept, so returning mid-setup
    // still expects the confirming draw.
    mLockPatternView.clearPattern();
    mMiniLockPatternView.clearPattern();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  private void planData(Bundle savedInstanceState) {
    // With no extras the flag is false even if saved state holds true; saved state is read only
    // when extras exist without the key.
    if (getIntent().getExtras() == null) {
      mIsFromLogin = false;
    } else {
      if (getIntent().getExtras().containsKey("isFromLoginKey")) {
        mIsFromLogin = getIntent().getExtras().getBoolean("isFromLoginKey");
      } else {
        mIsFromLogin = savedInstanceState != null
            && savedInstanceState.getBoolean("isFromLoginKey");
      }
    }
  }

  private void updateView() {
    // The restart button is hidden on every step and shown again only after a mismatch in step 3.
    mLockSetupLeftBtn.setVisibility(View.INVISIBLE);
    switch (mStep) {
      case STEP_1:
        // Step 1 forgets the first pattern, so the next accepted draw starts over as a new first
        // draw.
        mChoosePattern = null;
        mConfirm = false;
        mLockPatternView.clearPattern();
        mMiniLockPatternView.clearPattern();
        mLockPatternView.enableInput();
        mLockAlarm.setText(getText(R.string.setting_gesture_password));
        break;
      case STEP_2:
        mLockPatternView.clearPattern();
        mLockPatternView.enableInput();
        mLockAlarm.setText(getText(R.string.setting_gesture_password_second));
        break;
      case STEP_3:
        if (mConfirm) {
          mLockPatternView.disableInput();
          // Two separate synchronous commits: the pattern string is saved before haveLock becomes
          // true.
          mSharedPreferences.edit()
              .putString("lockKey", LockPatternView.patternToString(mChoosePattern)).commit();
          mSharedPreferences.edit().putBoolean("haveLock", true).commit();
          jumpHome();
        } else {
          // On a mismatch, input stays disabled and the preview is emptied until the dialog button
          // or the restart button returns to step 1.
          mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
          mLockPatternView.disableInput();
          mLockSetupLeftBtn.setVisibility(View.VISIBLE);
          mLockAlarm.setText(getText(R.string.lockpattern_error));
          mMiniLockPatternView.setPattern(LockPatternView.DisplayMode.Correct,
              new ArrayList<LockPatternView.Cell>());
          new BaseDialog.Builder(this).setMessage(R.string.error_dual_gesture_pwd)
              .setTitle(R.string.tip).addPositiveButton(
              new BaseDialog.Builder.OnDialogButtonClickListener() {
                @Override
                public boolean onDialogButtonClick(View v) {
                  mStep = STEP_1;
                  updateView();
                  return false;
                }
              }).show();
        }
        break;
    }
  }

  @Override
  public void onPatternStart() {
  }

  @Override
  public void onPatternCleared() {
  }

  @Override
  public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.right_text:
        // Skipping records that no lock is set and leaves without saving any pattern.
        mSharedPreferences.edit().putBoolean("haveLock", false).commit();
        jumpHome();
        break;
      case R.id.left_text:
        mStep = STEP_1;
        updateView();
        break;
    }
  }

  @Override
  public void onPatternDetected(List<LockPatternView.Cell> pattern) {
    // Patterns under four cells are refused without changing the step: at step 1 nothing is
    // stored, and at step 2 the first pattern is kept for another try.
    if (pattern.size() < 4) {
      mLockAlarm.setText(getText(R.string.lockpattern_recording_incorrect_too_short));
      mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      return;
    }
    if (mChoosePattern == null) {
      // Copied into a new list so the stored first pattern is held apart from the list the view
      // passed in.
      mChoosePattern = new ArrayList<LockPatternView.Cell>(pattern);
      Debug.Log("mChoosePattern size = " + mChoosePattern.size());
      mMiniLockPatternView.setPattern(LockPatternView.DisplayMode.Correct, mChoosePattern);

      mStep = STEP_2;
      updateView();
    } else {
      Debug.Log("mChoosePattern size = " + mChoosePattern.size());
      Debug.Log("pattern size = " + pattern.size());
      // Lists compare element by element in drawing order, so the same cells drawn in another
      // order count as a mismatch.
      if (mChoosePattern.equals(pattern)) {
        Debug.Log("pattern size = " + pattern.size());
        mConfirm = true;
      } else {
        mConfirm = false;
      }
      mStep = STEP_3;
      updateView();
    }
  }

  private void jumpHome() {
    if (mIsFromLogin) {
      // From login, the home screen opens with a slide in from the right before this activity
      // finishes.
      Intent intent = new Intent(LdLockSetupActivity.this, homeActivity());
      startActivity(intent);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      finish();
    } else {
      finish();
    }
  }

  /** 从登录进入时设置完成后打开的主界面 */
  protected Class<?> homeActivity() {
    return LdGuidanceByTabActivity.class;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that planData can restore the flag when the activity is recreated with extras
    // lacking the key.
    outState.putBoolean("isFromLoginKey", mIsFromLogin);
  }
}
