/*
 * Shows one folder's image paths as grid cells, each with a checkbox. Tapping a cell adds or
 * removes its position in a list kept in tap order, then reports the new count to an optional
 * listener. checkForSelectedFiles pre-marks positions whose path is in a given list, and
 * getSelectItems exposes that same list. Thumbnails are drawn through ImageGroupAdapter.showImage,
 * which needs the GridView to find a cell by its tag once a load finishes.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldelin.sgcp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹中的图片格子，点击勾选或取消；选中项按点击顺序保存
 */
public class ImageChildAdapter extends BaseAdapter {
    private final List<String> mList;
    private final GridView mGridView;
    private final LayoutInflater mInflater;
    /**
     * Holds positions into mList, not paths. getSelectItems returns this same list object, so
     * callers see later taps too.
     */
    private final List<Integer> mSelected = new ArrayList<Integer>();
    private OnButtonNotifyListener mOnButtonNotifyListener;

    public interface OnButtonNotifyListener {
        /** 选中数改变 */
        void selected(int count);
    }

    public ImageChildAdapter(Context context, List<String> list, GridView gridView) {
        mList = list;
        mGridView = gridView;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnButtonNotifyListener(OnButtonNotifyListener listener) {
        mOnButtonNotifyListener = listener;
    }

    /** 预先勾选已选过的图片 */
    public void checkForSelectedFiles(ArrayList<String> selectedFiles) {
        // Adds matching positions in list order and skips ones already present, so calling it
        // twice adds no duplicates. It neither notifies the listener nor refreshes the grid.
        for (int i = 0; i < mList.size(); i++) {
            if (selectedFiles.contains(mList.get(i)) && !mSelected.contains(i)) {
                mSelected.add(i);
            }
        }
    }

    /** 选中图片的位置 */
    public List<Integer> getSelectItems() {
        return mSelected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_grid, parent, false);
        }
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.image_grid_check);
        check.setVisibility(View.VISIBLE);
        // A recycled view keeps its old checked state, so the state is reset from mSelected for
        // this position on each bind.
        check.setChecked(mSelected.contains(position));
        // The listener is replaced on every bind so that the captured position and check belong to
        // the row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Integer) removes by value, whereas remove(int) would remove by index. An
                // absent position is appended at the end, which gives tap order: tapping 4 then 1
                // gives [4, 1], and tapping 4 again gives [1].
                if (!mSelected.remove(Integer.valueOf(position))) {
                    mSelected.add(position);
                }
                check.setChecked(mSelected.contains(position));
                if (mOnButtonNotifyListener != null) {
                    mOnButtonNotifyListener.selected(mSelected.size());
                }
            }
        });
        ImageGroupAdapter.showImage((ImageView) convertView.findViewById(R.id.image_grid_image), mList.get(position),
                mGridView);
        return convertView;
    }
}
