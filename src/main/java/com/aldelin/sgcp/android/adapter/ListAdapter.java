/*
 * Shows a list of type names, each with a checkbox, and keeps the current choice in public fields
 * that the hosting screen reads. Check state lives in a position-keyed map rather than in the
 * views, so recycled rows show the right tick. Each checkbox click flips that position's entry,
 * then rebuilds all three outputs from scratch: selected positions, selected names, and a
 * comma-joined string.
 */
package com.aldelin.sgcp.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aldelin.sgcp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
    private List<String> keyList = new ArrayList<String>();
    private FragmentActivity mContext;
    /**
     * Position to checked flag; the single record of which rows are ticked.
     */
    private Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();

    /**
     * Public outputs, rebuilt on every checkbox click and read directly by the host.
     */
    public List<Integer> selectedPosition = new ArrayList<Integer>();
    public StringBuffer selectedSmallTypeBuffer = new StringBuffer();
    public List<String> selectedName = new ArrayList<String>();
    //获取选中的项目类型集合
    public String selectedSmallType = null;

    public ListAdapter(FragmentActivity context, List<String> smallTypeList) {
        this.mContext = context;
        this.keyList = smallTypeList;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the type name.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.issue_small_type_list_item,
                    null);
        }
        TextView typeName = (TextView) convertView.findViewById(R.id.type_name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        //默认不选中
        for (int i = 0; i < keyList.size(); i++) {
            if (!status.containsKey(i)) {
                status.put(i, false);
            }
        }
        // Restores this row's tick from the map, since a recycled checkbox may still show another
        // row's state.
        checkBox.setChecked(status.get(position));
        if (keyList != null) {
            typeName.setText(keyList.get(position));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status.put(position, !status.get(position));
                    //清空已被选中的checkBox的状态 避免更新时重复添加
                    if (!selectedPosition.isEmpty()) {
                        selectedPosition.clear();
                    }
                    selectedName.clear();
                    if (selectedSmallTypeBuffer.length() != 0) {
                        //避免重复添加获取的类型  每次更新前都清空类型缓存
                        selectedSmallTypeBuffer.setLength(0);
                    }
                    // Order follows the HashMap's iteration, which is not guaranteed to be
                    // ascending position order.
                    for (Map.Entry<Integer, Boolean> entry : status.entrySet()) {
                        if (entry.getValue()) {
                            selectedPosition.add(entry.getKey());
                        }
                    }
                    for (int i = 0; i < selectedPosition.size(); i++) {
                        // Each name is followed by a comma, so picking A and B gives "A,B," with a
                        // trailing comma, and picking none gives an empty string.
                        selectedSmallTypeBuffer.append(keyList.get(selectedPosition.get(i)) + ",");
                        selectedName.add(keyList.get(selectedPosition.get(i)));
                    }
                    selectedSmallType = selectedSmallTypeBuffer.toString();
                }
            });
        }
        return convertView;
    }
}
