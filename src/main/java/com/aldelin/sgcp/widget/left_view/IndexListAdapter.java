/*
 * Binds a list of organizations to rows that show each name and, on the first row of each run of
 * equal initials, the initial itself. A row click is passed to the listener by position only while
 * the list view is enabled. getPositionForInitial serves both getView and callers that jump to a
 * letter, and the grouping only looks right when rows with the same initial are next to each
 * other.
 */
package com.aldelin.sgcp.widget.left_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧组织机构列表：按首字母分组，每组第一项上显示字母
 */
public class IndexListAdapter extends BaseAdapter {

    public interface onItemOrgClickListener {
        void onItemOrgClick(int position);
    }

    private final Context mContext;
    private List<Organization> mOrgs = new ArrayList<Organization>();
    private onItemOrgClickListener mListener;

    public IndexListAdapter(List<Organization> orgs, Context context) {
        mContext = context;
        prepareDate(orgs);
    }

    public void prepareDate(List<Organization> orgs) {
        // The given list is kept as is rather than copied; null becomes an empty list, so getCount
        // returns 0.
        mOrgs = orgs == null ? new ArrayList<Organization>() : orgs;
        notifyDataSetChanged();
    }

    public void setOnItemOrgClickListener(onItemOrgClickListener listener) {
        mListener = listener;
    }

    /** 首字母为letter的第一项的位置，没有时为-1 */
    public int getPositionForInitial(String letter) {
        // A linear, case-insensitive scan; letter must not be null, since equalsIgnoreCase is
        // called on it.
        for (int i = 0; i < mOrgs.size(); i++) {
            if (letter.equalsIgnoreCase(mOrgs.get(i).getInitial())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mOrgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_org, parent, false);
        }
        Organization org = mOrgs.get(position);
        TextView initial = (TextView) convertView.findViewById(R.id.item_org_initial);
        initial.setText(org.getInitial());
        // Shows the initial only on the first row with that initial: for initials A, A, B it is
        // visible at positions 0 and 2 and hidden at 1.
        initial.setVisibility(position == getPositionForInitial(String.valueOf(org.getInitial()))
                ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.item_org_name)).setText(org.getOrgName());
        // A new listener is set on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 列表在加载时被禁用，此时不能再切换
                if (mListener != null && parent.isEnabled()) {
                    mListener.onItemOrgClick(position);
                }
            }
        });
        return convertView;
    }
}
