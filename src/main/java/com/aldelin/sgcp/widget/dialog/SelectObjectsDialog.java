/*
 * Shows a searchable, paged list of people in a dialog, where each row's checkbox adds or removes
 * that person in a shared map keyed by objectId. On confirm the map is handed to the listener. The
 * constructor seeds the map with the objects already chosen, and every row reads it to decide its
 * checked state. The search button stores the trimmed name in the adapter and reloads from the
 * first page. Each page comes from an HTTP request built in getNextPage and parsed with Gson, with
 * objectId filled from id so that fetched rows match the seeded keys.
 */
package com.aldelin.sgcp.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择服务对象的对话框：按姓名查询本辖区的人员，勾选后确定，选中的对象以objectId为键交给监听器。
 * 打开时已选的对象（ServiceObjectPopulationVo）保持勾选
 */
public class SelectObjectsDialog {
	private static final String ACTION_SEARCH = "/issue/issueNewMobileManage/findIssueInvoleKeyPersonnel.json";
	private Context mContext;
	/**
	 * Insertion-ordered selection keyed by objectId; adding the same person twice keeps a single
	 * entry.
	 */
	private Map<String, Object> mSelected = new LinkedHashMap<String, Object>();
	private SelectPersonsListener mListener;

	public interface SelectPersonsListener {
		void selectCompletely(Map<String, Object> selected);
	}

	/**
	 * Every element of selected must be a ServiceObjectPopulationVo or the cast throws
	 * ClassCastException; a null list throws as soon as it is iterated.
	 */
	public SelectObjectsDialog(Context context, List<Object> selected) {
		mContext = context;
		for (Object o : selected) {
			ServiceObjectPopulationVo vo = (ServiceObjectPopulationVo) o;
			mSelected.put(vo.getObjectId(), vo);
		}
	}

	public void setSelectPersonsListener(SelectPersonsListener listener) {
		mListener = listener;
	}

	public void showDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_objects, null);
		final EditText searchText = (EditText) view.findViewById(R.id.edit_search_index);
		PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.objects_list);
		final ObjectsAdapter adapter = new ObjectsAdapter(listView.getRefreshableView());
		listView.getRefreshableView().setAdapter(adapter);
		view.findViewById(R.id.image_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is stored on the adapter, so getNextPage also sends it with every later
				// page request of this search.
				adapter.mName = searchText.getText().toString().trim();
				adapter.resetAdapterAndRefresh();
			}
		});
		new BaseDialog.Builder(mContext).setTitle(R.string.select_service_objects)
				.setDialogContentView(view)
				.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
					@Override
					public boolean onDialogButtonClick(View v) {
						if (mListener != null) {
							// The listener receives the dialog's own map, not a copy, so later
							// checkbox changes also show up in it.
							mListener.selectCompletely(mSelected);
						}
						return false;
					}
				})
				.addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
					@Override
					public boolean onDialogButtonClick(View v) {
						return false;
					}
				}).show();
		// Loads the first page once the dialog is shown, with an empty name unless a search has
		// been made.
		adapter.resetAdapterAndRefresh();
	}

	private class ObjectsAdapter extends LoadingBaseAdapter<ServiceObjectPopulationVo> {
		/**
		 * Name filter sent with every page request; it starts empty.
		 */
		private String mName = "";

		ObjectsAdapter(ListView listView) {
			super(listView);
		}

		@Override
		public int getCount() {
			return mDataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so everything below is bound again for each position.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.unbind_list_item, null);
			}
			final ServiceObjectPopulationVo vo = mDataSource.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(vo.getName() + "  "
					+ (vo.getIdCardNo() == null ? "" : vo.getIdCardNo()));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			// The checked state is set from mSelected on every bind because a recycled row still
			// holds the previous person's state. The selection itself changes only in the click
			// listener, which setChecked does not fire.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(mSelected.containsKey(vo.getObjectId()));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						// By the time the click listener runs the box has already toggled, so
						// isChecked gives the new state.
						mSelected.put(vo.getObjectId(), vo);
					} else {
						mSelected.remove(vo.getObjectId());
					}
				}
			});
			return convertView;
		}

		@Override
		public GridPage<ServiceObjectPopulationVo> getNextPage(int page) {
			Map<String, String> map = new HashMap<String, String>();
			Organization org = Utils.getCurrentOrg();
			if (org != null) {
				// The organization filter is added only when a current organization exists;
				// otherwise the query is sent without it.
				map.put("populationBaseQueryVo.organization.id", org.getId());
			}
			map.put("populationBaseQueryVo.name", mName);
			map.put("sidx", "id");
			map.put("sord", "desc");
			// Pages hold 20 rows, sorted by id with the newest first, and the page number is the
			// one the adapter passes in.
			map.put("page", page + "");
			map.put("rows", 20 + "");
			String json = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
					ACTION_SEARCH, HttpUtils.constructParameter(map), null, false, false, null,
					new int[]{0}).access();
			GridPage<ServiceObjectPopulationVo> result;
			try {
				// A null or unparseable reply, or a page without rows, throws inside this try and
				// ends in the catch.
				result = new Gson().fromJson(json, new TypeToken<GridPage<ServiceObjectPopulationVo>>() {
				}.getType());
				for (ServiceObjectPopulationVo vo : result.getRows()) {
					// 查询结果中的id即人员id
					if (vo.getObjectId() == null) {
						// Filling objectId from id gives fetched rows the same key as the entries
						// passed to the constructor, so their checkboxes show as checked.
						vo.setObjectId(vo.getId());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure an empty page is returned, and a tip shows the exception message
				// or a fixed fallback text.
				result = new GridPage<ServiceObjectPopulationVo>();
				Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错", false);
			}
			return result;
		}
	}
}
