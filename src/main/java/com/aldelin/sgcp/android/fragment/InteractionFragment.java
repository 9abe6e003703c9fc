package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows message modules read from the raw resource news_moudles. Each row opens the module's
 * class, and row 0 carries the personnel message badge.
 */
public class InteractionFragment extends Fragment {
	private ListView mInteractionList;
	private View mContentView;
	private List<Moudle> mMoudles = new ArrayList<Moudle>();
	private InteractionAdapater mInteractionAdapater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The receiver is registered in onAttach and unregistered in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The module list must be filled before the adapter reads its size.
		prepareData();
		mContentView = inflater.inflate(R.layout.fragment_interaction, null);
		mInteractionAdapater = new InteractionAdapater(
				getActivity());
		mInteractionList = (ListView) mContentView
				.findViewById(R.id.interaction_list);
		mInteractionList.setAdapter(mInteractionAdapater);
		mInteractionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), mMoudles
						.get(position).getmClass());

				intent.putExtra("name", mMoudles.get(position).getName());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}

		});
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				"平台消息");
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for fresh counts each time the list shows again (e.g. back from a message box); the
		// answer's broadcast redraws the rows.
		Utils.requestMsgInfo(getActivity());
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This redraws the rows with the current count.
			mInteractionAdapater.notifyDataSetChanged();
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.getMsgNum");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		Log.v("demo", "send MsgNum");
	}

	private void prepareData() {
		try {
			XmlParser XParse = new XmlParser(getResources().openRawResource(
					R.raw.news_moudles));

			Element mRootElement = XParse.getRootElement();
			NodeList moudleFirstTags = mRootElement
					.getElementsByTagName("Module");
			for (int i = 0; i < moudleFirstTags.getLength(); i++) {
				Node node = (Node) moudleFirstTags.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element moudleTag = (Element) node;

					String permission = moudleTag.getAttribute("permission");
					// Only modules whose permission is "access" are listed; any other permission
					// value leaves the module out.
					if (permission == null || permission.equals("access")) {
						Moudle moudle = new Moudle();// 首先从xml中找到配置


						String name = moudleTag.getAttribute("name");
						String calssString = moudleTag.getAttribute("class");
						Class<?> uClass = null;
						// A class attribute of "null", or one rejected by validateString, leaves
						// the module with no target class.
						if (!calssString.equals("null")
								&& Utils.validateString(calssString)) {
							// If the class cannot be found, the exception leaves the loop. Modules
							// added before it stay in the list.
							uClass = Class.forName(calssString);
						}
						String icon = moudleTag.getAttribute("icon");
						String path = moudleTag.getAttribute("path");
						moudle.setIconRes(Utils.getDrawableId(icon));
						moudle.setName(name);
						moudle.setPath(path);
						if (uClass != null) {
							moudle.setClass(uClass);
						}
						mMoudles.add(moudle);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class InteractionAdapater extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public InteractionAdapater(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mMoudles.size();
		}

		@Override
		public Object getItem(int position) {
			return mMoudles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convetView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convetView == null) {
				convetView = mInflater.inflate(
						R.layout.fragment_interaction_item, null);
				// Each side is padded by 5% of getScreenInfo()[0], rounded. For example, 1080
				// gives (int)(54 + 0.5) = 54.
				convetView
						.setPadding(
								(int) (0.05f * Utils.getScreenInfo()[0] + 0.5f),
								0,
								(int) (0.05f * Utils.getScreenInfo()[0] + 0.5f),
								0);

				viewHolder = new ViewHolder();
				viewHolder.mInteractionIcon = (ImageView) convetView
						.findViewById(R.id.interaction_item_picture);
				viewHolder.mInteractionName = (TextView) convetView
						.findViewById(R.id.interaction_item_name);
				viewHolder.mInteractionNews = (TextView) convetView
						.findViewById(R.id.interaction_item_news);
				// The holder is stored in the tag, so recycled rows skip the findViewById calls.
				convetView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convetView.getTag();
			}
			viewHolder.mInteractionIcon.setImageResource(mMoudles
					.get(position).getIconRes());
			viewHolder.mInteractionName.setText(mMoudles.get(position)
					.getName());
			// Only the first row shows the count, and only when it is above zero.
			if (position == 0 && CommonVariable.msgNum != null && CommonVariable.msgNum.getPersonnelMessageNum() > 0) {// 判断是否给与显示
				viewHolder.mInteractionNews.setVisibility(View.VISIBLE);
				viewHolder.mInteractionNews.setText(CommonVariable.msgNum.getPersonnelMessageNum() + "");
			} else
				viewHolder.mInteractionNews.setVisibility(View.GONE);
			return convetView;
		}

		class ViewHolder {
			ImageView mInteractionIcon;
			TextView mInteractionName;
			TextView mInteractionNews;
		}

		public void setNews(int position, String desc) {
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
