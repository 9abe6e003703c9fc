/*
 * Shows a two-list multiple-choice dialog for a Button and records the choice. getDatas posts the
 * query and parses the JSON reply into AutoCompleteData rows; only on success does
 * showMultiOptionalDialog open. Both adapters share one selection list: clicking an upper row adds
 * it, clicking a lower row removes it, and both lists then redraw. On dismiss the selection is
 * stored in the button's tag, so it seeds the next dialog, and is joined into the comma string
 * returned by getCheckedValue. A static listener shared by all instances receives the selection
 * count after each click.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选框视图
 *
 */
public class MultiOptionalView {

    public interface CheckedNumberListener {
        void checkedNumber(int checkedNumber);
    }

    /**
     * Static, so one listener serves every instance and the last one set wins.
     */
    private static CheckedNumberListener checkedNumberListener;
    private Context mContext;
    private SelectorAdapter mSelectedAdapter;
    private SelectorAdapter mUnSelectedAdapter;
    /**
     * Comma-joined values of the selection; null until setCheckedValue first runs.
     */
    private String mCheckedValue;

    public MultiOptionalView(Context context) {
        super();
        mContext = context;
    }

    /** 显示选择对话框 */
    private void showMultiOptionalDialog(final Button view, ArrayList<AutoCompleteData> arrayList, String title) {

        // A copy of the button's stored selection; changes reach the tag only on dismiss.
        final ArrayList<AutoCompleteData> selectedData = new ArrayList<AutoCompleteData>();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_mulit, null);

        ListView unselected_listview = (ListView) dialogView.findViewById(R.id.unselected_listview);
        ListView selected_listview = (ListView) dialogView.findViewById(R.id.selected_listview);

        // The tag holds the ArrayList<AutoCompleteData> written by an earlier dismiss.
        if (view.getTag() != null) {
            ArrayList<AutoCompleteData> tag = (ArrayList<AutoCompleteData>) view.getTag();
            selectedData.addAll(tag);
        }

        // The upper list shows every fetched option; the lower list's rows are the shared
        // selection list itself.
        mUnSelectedAdapter = new SelectorAdapter(arrayList, false, selectedData);
        unselected_listview.setAdapter(mUnSelectedAdapter);
        mSelectedAdapter = new SelectorAdapter(selectedData, true, selectedData);
        selected_listview.setAdapter(mSelectedAdapter);

        BaseDialogWindow dialog = new BaseDialog.Builder(mContext).setTitle(title).addCloseIcon()
                .setContentPadding((int) mContext.getResources().getDimension(R.dimen.widget_medium))
                .setDialogContentView(dialogView)
                .setDialogHeight(Utils.getScreenInfo()[1] / 2).create();
        // Each dismissal writes the tag and sets the background by whether anything is selected,
        // then rebuilds the value string.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (selectedData.size() > 0) {
                    view.setBackgroundResource(R.drawable.issue_button_seletor_multi);
                } else {
                    view.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
                }
                view.setTag(selectedData);
                setCheckedValue(selectedData);
            }
        });
        dialog.show();
    }

    public void setCheckedValue(ArrayList<AutoCompleteData> selectedData) {
        StringBuilder sb = new StringBuilder();
        // Values "a" and "b" build "a,b,", which the trailing-comma removal turns into "a,b".
        for (int i = 0; i < selectedData.size(); i++) {
            sb.append(selectedData.get(i).getValue() + ",");
        }
        // Strips the final comma; an empty selection leaves "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        mCheckedValue = sb.toString();
    }

    public String getCheckedValue() {
        return mCheckedValue;
    }

    /** 将查询到的选择项显示在对应的界面上并进行显示 */
    public void getDatas(final Button view, List<BasicNameValuePair> queryParams, final String title, int loginUrl) {
        // loginUrl is a string resource id holding the request address.
        HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
                mContext.getString(loginUrl), queryParams, null,
                false, true, new HttpCallback() {
            @Override
            public void onReceive(String response, int... flag) {
                // A failure here, such as a reply Gson cannot map, shows a toast and opens no
                // dialog.
                try {
                    Gson gson = new Gson();
                    GridPage<AutoCompleteData> mGridPage = gson.fromJson(response,
                            new TypeToken<GridPage<AutoCompleteData>>() {
                            }.getType());
                    ArrayList<AutoCompleteData> arrayList = (ArrayList<AutoCompleteData>) mGridPage.getRows();
                    showMultiOptionalDialog(view, arrayList, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.dict_none_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String response, int... flag) {
                Toast.makeText(mContext, mContext.getString(R.string.dict_none_error), Toast.LENGTH_SHORT).show();
            }
        }, new int[]{0});
        HttpFactory.getDialogInstance(mContext).execRequestShowProgress(httpSender);
    }

    /**
     * 刷新已选，未选ListView
     */
    private void refreshBothListView() {
        mUnSelectedAdapter.notifyDataSetChanged();
        mSelectedAdapter.notifyDataSetChanged();
    }

    /**
     * Item用来显示数据的Adapter
     */
    private class SelectorAdapter extends BaseAdapter {

        /**
         * For the selected adapter this is the same object as mSelectedData.
         */
        private ArrayList<AutoCompleteData> mCkList = new ArrayList<AutoCompleteData>();
        private boolean mIsSelected;
        private ArrayList<AutoCompleteData> mSelectedData = new ArrayList<AutoCompleteData>();

        public SelectorAdapter(ArrayList<AutoCompleteData> mList, boolean isSelected,
                               ArrayList<AutoCompleteData> selectedData) {
            mCkList = mList;
            mIsSelected = isSelected;
            mSelectedData = selectedData;
        }

        public int getCount() {
            return mCkList.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the data row.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh Button is built on every call; its tag carries the row position for the
            // click handler.
            Button button = new Button(mContext);
            button.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    (int) mContext.getResources().getDimension(R.dimen.density_width_eighth)));
            button.setGravity(Gravity.CENTER);
            String buttonLabel = mCkList.get(position).getLabel();
            button.setTextColor(Color.BLACK);
            button.setText(buttonLabel);
            // The pixel dimension is divided by density because setTextSize(float) takes scaled
            // units.
            button.setTextSize((int) (mContext.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
            button.setTag(position);
            button.setOnClickListener(onClick);

            if (mIsSelected) {
                button.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                button.setTextColor(mContext.getResources().getColor(R.color.sgcp_issue_blue));
            } else {
                // Rows already chosen get the pressed colour; membership is tested with
                // AutoCompleteData.equals.
                if (mSelectedData.contains(mCkList.get(position))) {
                    button.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_press));
                } else {
                    button.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_normal));
                }
            }
            return button;
        }

        /**
         * 按钮监听，实现与ListView的交互
         */

        private View.OnClickListener onClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag unboxes to an int, so the removal below is by index, not by object.
                int position = Integer.valueOf(v.getTag().toString());
                if (mIsSelected) {
                    // In the selected adapter mCkList is mSelectedData, so the row position is the
                    // list index.
                    mSelectedData.remove(position);
                } else {
                    //如果已选项中有相同的选项，则不向已选项中添加
                    if (!mSelectedData.contains(mCkList.get(position))) {
                        mSelectedData.add(mCkList.get(position));
                    }
                }
                if (checkedNumberListener != null) {
                    checkedNumberListener.checkedNumber(mSelectedData.size());
                }
                // Both lists redraw because both read the list that just changed.
                refreshBothListView();
            }
        };
    }

    public static CheckedNumberListener getCheckedNumber() {
        return checkedNumberListener;
    }

    /**
     * Static setter: replaces the listener for every instance.
     */
    public static void setCheckedNumber(CheckedNumberListener checkedNumber) {
        MultiOptionalView.checkedNumberListener = checkedNumber;
    }
}
