/*
 * Binds a list of AutoCompleteData units to rows that show each unit's label. Rows are inflated
 * from issue_host_unit_item and recycled views are reused. A null list shows as an empty list.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;

import java.util.ArrayList;

/**
 * 可选的主办单位列表，每行显示单位名称
 */
public class SelectHostUnitAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AutoCompleteData> mUnits;

    public SelectHostUnitAdapter(Context context, ArrayList<AutoCompleteData> units) {
        mContext = context;
        mUnits = units;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows, so getView and getItem get no positions to read from it.
        return mUnits == null ? 0 : mUnits.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the AutoCompleteData itself, which callers can cast back to read the unit.
        return mUnits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.issue_host_unit_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.host_unit_name)).setText(mUnits.get(position).getLabel());
        return convertView;
    }
}
