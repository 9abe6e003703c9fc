/*
 * Fills a grid with module entries, each shown as an icon resource and a name, and forwards a tap
 * on a cell to an optional listener with the cell's position and module. The click handler is
 * attached in getView only when a listener is already set, so cells bound before
 * setItemClickListener get no handler until they are bound again. Because the handler reads
 * mItemClickListener when clicked, replacing one listener with another also reaches cells bound
 * earlier.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;

import java.util.ArrayList;
import java.util.List;

public class LdOtherAppGridViewAdapter extends BaseAdapter {

    private List<Moudle> mMoudleList = new ArrayList<Moudle>();
    private Context mContext = null;
    /**
     * Holds only the view from the latest getView call, which is what that call returns; it
     * carries no per-cell state.
     */
    private View gridMainView = null;
    private ItemClickListener mItemClickListener;

    public LdOtherAppGridViewAdapter(List<Moudle> moudleList, Context context) {
        mMoudleList = moudleList;
        mContext = context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mMoudleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoudleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridItemViewHolder viewHolder;

        // A recycled cell brings its holder in the tag; otherwise a new cell is inflated and
        // tagged with a new holder.
        if (convertView != null) {
            gridMainView = convertView;
            viewHolder = (GridItemViewHolder) convertView.getTag();
        } else {
            this.gridMainView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_other_app_gridview, null);
            viewHolder = new GridItemViewHolder();
            viewHolder.itemView = gridMainView;
            viewHolder.item_imgView = (ImageView) gridMainView.findViewById(R.id
                    .iv_other_app_item);
            viewHolder.item_textView = (TextView) gridMainView.findViewById(R.id
                    .tv_other_app_item);
            gridMainView.setTag(viewHolder);
        }
        // bound on every call so a recycled view reports its current position
        if (mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position, mMoudleList.get(position));
                }
            });
        }
        viewHolder.item_textView.setText(mMoudleList.get(position).getName());
        // getIconRes must give a drawable resource id.
        viewHolder.item_imgView.setImageResource(mMoudleList.get(position).getIconRes());
        return gridMainView;
    }

    private class GridItemViewHolder {
        private ImageView item_imgView;
        private TextView item_textView;
        private View itemView;
    }

    /**
     * Receives the tapped cell's position and the module read from the list at that position when
     * the tap happens.
     */
    public interface ItemClickListener {
        void onItemClick(int position, Moudle moudle);
    }

}
