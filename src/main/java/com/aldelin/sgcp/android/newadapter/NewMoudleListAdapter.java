/*
 * Shows module groups as list rows, each holding a title and a nested GridView of that group's
 * modules. A group's modules are loaded once from the newmoudle_items raw resource through the
 * hosting fragment, then cached by subset name in moudleMaps. Each row's grid gets a fresh adapter
 * over the cached list and a click listener keyed to the same subset name. Tapping a module opens
 * BasicDataMoudleStatisticsActivity only if its used flag is exactly "true"; otherwise a hint is
 * shown.
 */
package com.aldelin.sgcp.android.newadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMoudleListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Moudle> mMoudleList;
	private Fragment mFragment;
	/**
	 * Holds the row view most recently returned; getView overwrites it on every call.
	 */
	private View adapterView;
	/**
	 * Cache from subset name to that group's modules. The grid adapters and the click listeners
	 * both read from it, so each group's data is parsed only once. Two groups with the same subset
	 * name share one list.
	 */
	private Map<String, List<Moudle>> moudleMaps = new HashMap<String, List<Moudle>>();

	public NewMoudleListAdapter(Context context, List<Moudle> list,
			Fragment fragment) {
		mContext = context;
		mMoudleList = list;
		mFragment = fragment;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler mViewHandler;
		if (convertView == null) {
			adapterView = LayoutInflater.from(mContext).inflate(
					R.layout.newmoudle_main_listview_item_layout, null);
			mViewHandler = new ViewHandler();
			mViewHandler.moudleGridView = (GridView) adapterView
					.findViewById(R.id.newmoudle_item_gridViewId);
			mViewHandler.moudleImgView = (ImageView) adapterView
					.findViewById(R.id.newmoudle_itemImgId);
			mViewHandler.moudleTxtView = (TextView) adapterView
					.findViewById(R.id.newmoudle_itemTextId);
			// One listener is made per inflated row and kept in the grid's tag, so a recycled row
			// keeps its listener and only updates its key.
			GridViewClicklistener mclickListener = new GridViewClicklistener();
			mViewHandler.moudleGridView.setOnItemClickListener(mclickListener);
			mViewHandler.moudleGridView.setTag(mclickListener);
			adapterView.setTag(mViewHandler);
		} else {
			adapterView = convertView;
			mViewHandler = (ViewHandler) convertView.getTag();
		}
		// The fragment passed to the constructor must be a NewMoudleBaseFragment, or this cast
		// throws ClassCastException.
		NewMoudleBaseFragment baseFragment = (NewMoudleBaseFragment) mFragment;
		String mapKey = mMoudleList.get(position).getSubsetname();
		// The first bind of a group loads and caches its list, and later binds reuse it. For
		// example, scrolling a group off screen and back does not reload from the raw resource.
		if (!moudleMaps.containsKey(mapKey)) {
			List<Moudle> mList = new ArrayList<Moudle>();
			mList.addAll(baseFragment.prepareData(R.raw.newmoudle_items, mMoudleList.get(position)
					.getSubsetname()));
			moudleMaps.put(mapKey, mList);
		}
		NewMoudleGridViewAdapter mAdapter = new NewMoudleGridViewAdapter(moudleMaps.get(mapKey), mContext,mFragment);
		mViewHandler.moudleTxtView.setText(mMoudleList.get(position).getName());
		// Setting the listener's key after the adapter points taps at the list of whichever group
		// this row now shows. The row's image view is not bound here.
		mViewHandler.moudleGridView.setAdapter(mAdapter);
		((GridViewClicklistener) mViewHandler.moudleGridView.getTag())
				.setMapKey(mapKey);
		return adapterView;
	}

	private class ViewHandler {
		private GridView moudleGridView;
		private ImageView moudleImgView;
		private TextView moudleTxtView;
	}

	private class GridViewClicklistener implements AdapterView.OnItemClickListener {
		String mapKey = null;

		public void setMapKey(String key) {
			mapKey = key;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The list is looked up by key at tap time. A missing key, a null list or an
				// out-of-range position throws and is caught below, so the tap is ignored.
				List<Moudle> mModuleList = moudleMaps.get(mapKey);
				if (mModuleList.get(position) != null) {
					String used = mModuleList.get(position).getUsed();
					// Only the exact string "true" opens the module; null, empty or any other
					// value shows the hint tip instead.
					if (used != null && !used.equals("") && used.equals("true")) {
						openNewPage(mModuleList.get(position));
					} else {
						Utils.showTip(R.string.hint, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The Moudle is passed as an intent extra, so it must be Serializable or Parcelable for
		 * putExtra to accept it.
		 */
		private void openNewPage(Moudle moudle) {
			Intent intent = new Intent(mContext,
					BasicDataMoudleStatisticsActivity.class);
			intent.putExtra("moudle", moudle);
			mContext.startActivity(intent);
		}

	}

}
