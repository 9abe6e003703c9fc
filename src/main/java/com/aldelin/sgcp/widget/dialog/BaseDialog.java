/*
 * Builds dialogs from one inflated layout, dialog_base; each builder method fills a section of it
 * and makes that section visible. The constructor creates the window and root view, every setter
 * changes that same root, and create or show applies the optional height and returns the same
 * window. Button and item listeners decide by their return value whether the dialog stays open,
 * and the static sShowing remembers the last dialog shown so removeDialog can close it from
 * elsewhere.
 */
package com.aldelin.sgcp.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.sound_recorder.Recorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用统一样式的对话框：标题、关闭图标、消息或列表或自定义内容、确定/取消按钮
 */
public class BaseDialog {

    public static class Builder {
        /** 最近显示的对话框，removeDialog关闭它 */
        private static BaseDialogWindow sShowing;

        private final Context mContext;
        private final BaseDialogWindow mWindow;
        private final View mRoot;
        /**
         * Window height in pixels; 0 keeps the window's own layout.
         */
        private int mHeight;

        public interface OnDialogButtonClickListener {
            /** 返回true时对话框保持显示，false时关闭 */
            boolean onDialogButtonClick(View view);
        }

        public interface OnDialogItemClickListener {
            /**
             * @param isClearItemClick 点击的是“清除选择”项
             * @return true时对话框保持显示，false时关闭
             */
            boolean onDialogItemClick(AdapterView<?> parent, View view, int position, boolean isClearItemClick);
        }

        public Builder(Context context) {
            mContext = context;
            // Window and content exist from here on, so every builder method acts on the same
            // dialog and they can be called in any order before show.
            mWindow = new BaseDialogWindow(context);
            mRoot = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
            mWindow.setContentView(mRoot);
        }

        public Builder setTitle(String title) {
            ((TextView) mRoot.findViewById(R.id.dialog_title)).setText(title);
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public Builder setMessage(String message) {
            TextView view = (TextView) mRoot.findViewById(R.id.dialog_message);
            view.setText(message);
            view.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder addCloseIcon() {
            View close = mRoot.findViewById(R.id.dialog_close);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without calling any button listener.
                    dismiss();
                }
            });
            return this;
        }

        public Builder setDialogContentView(View view) {
            ((FrameLayout) mRoot.findViewById(R.id.dialog_content)).addView(view);
            return this;
        }

        public Builder setContentPadding(int padding) {
            mRoot.findViewById(R.id.dialog_content).setPadding(padding, padding, padding, padding);
            return this;
        }

        public Builder setDialogHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mWindow.setCancelable(cancelable);
            return this;
        }

        public Builder setItems(String[] items, OnDialogItemClickListener listener) {
            return setItems(items, false, listener);
        }

        /**
         * @param addClearItem 在列表末尾加一项“清除选择”
         */
        public Builder setItems(String[] items, final boolean addClearItem,
                                final OnDialogItemClickListener listener) {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // the clear row may be appended.
            final List<String> list = new ArrayList<String>(Arrays.asList(items));
            if (addClearItem) {
                list.add(mContext.getString(R.string.clear_selection));
            }
            ListView listView = (ListView) mRoot.findViewById(R.id.dialog_items);
            listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, list));
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clear row is last; e.g. three items plus the clear row make position 3
                    // the clear click.
                    boolean clear = addClearItem && position == list.size() - 1;
                    // listener must be set; a false return closes the dialog.
                    if (!listener.onDialogItemClick(parent, view, position, clear)) {
                        dismiss();
                    }
                }
            });
            return this;
        }

        public Builder addPositiveButton(OnDialogButtonClickListener listener) {
            return addButton(R.id.dialog_positive, listener);
        }

        public Builder addNegativeButton(OnDialogButtonClickListener listener) {
            return addButton(R.id.dialog_negative, listener);
        }

        private Builder addButton(int id, final OnDialogButtonClickListener listener) {
            // The shared button bar is shown as soon as either button is added; the other button
            // keeps its layout state.
            mRoot.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
            Button button = (Button) mRoot.findViewById(id);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!listener.onDialogButtonClick(v)) {
                        dismiss();
                    }
                }
            });
            return this;
        }

        /**
         * 对话框关闭时停止该录音的播放
         */
        public Builder setmRecorder(final Recorder recorder) {
            // setOnDismissListener replaces any earlier listener, so only the last recorder given
            // is stopped.
            mWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    recorder.stopPlayback();
                }
            });
            return this;
        }

        public BaseDialogWindow create() {
            // Applied each time create runs; when a height is set, width becomes MATCH_PARENT.
            if (mHeight > 0) {
                mWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
            }
            return mWindow;
        }

        public BaseDialogWindow show() {
            create().show();
            // Recorded after showing, replacing any dialog remembered before.
            sShowing = mWindow;
            return mWindow;
        }

        public void dismiss() {
            mWindow.dismiss();
        }

        /**
         * 关闭最近显示的对话框
         *
         * @param dismiss false时只是不再记住它
         */
        public static void removeDialog(boolean dismiss) {
            if (dismiss && sShowing != null) {
                sShowing.dismiss();
            }
            // Cleared in both cases so the window is no longer referenced here.
            sShowing = null;
        }
    }
}
