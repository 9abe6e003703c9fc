/*
 * Loads the room layout list for one building from the server and shows it as a list grouped by
 * floor. newInstance packs the building data and an Action into the argument bundle, onCreate
 * unpacks them, and onCreateView inflates the view, finds the ListView and then starts the
 * request, so the list view exists before the callback uses it. When the response arrives, the
 * JSON array is parsed with Gson, reversed and wrapped in CustomAdapter. The adapter shows a floor
 * heading only where the floor number changes from the previous row, and hides the bind label when
 * the fragment was opened with Action.View.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.BuildLayout;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutManagementFragment extends Fragment {
    /**
     * Building whose layouts are requested; its id is sent as "builddatas.id".
     */
    private Builddatas mBuilddatas;
    /**
     * Mode passed by the caller; Action.View hides the bind label in every row.
     */
    private Action mAction;
    private View mContentView;
    private CustomAdapter mListAdapter;
    private ListView mLayoutListview;
    /**
     * Parsed server list, kept in reversed order; the adapter holds the same list instance.
     */
    private ArrayList<BuildLayout> mLayoutList;

    public LayoutManagementFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LayoutManagementFragment.
     */
    public static Fragment newInstance(Builddatas builddatas, Action action) {
        // Arguments go through a Bundle rather than a constructor so they are restored when the
        // system recreates the fragment with the empty constructor.
        LayoutManagementFragment fragment = new LayoutManagementFragment();
        Bundle args = new Bundle();
        args.putSerializable("builddata", builddatas);
        args.putSerializable("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must match the ones written in newInstance; if no arguments were set, both
        // fields stay null.
        if (getArguments() != null) {
            mBuilddatas = (Builddatas) getArguments().getSerializable("builddata");
            mAction = (Action) getArguments().getSerializable("action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mContentView = inflater.inflate(R.layout.fragment_layout_management, container, false);
        initView();
        // Must run after initView, because the response callback assigns the adapter to
        // mLayoutListview.
        requestLayoutInfo();
        return mContentView;
    }

    private void initView() {
        mLayoutListview = (ListView) mContentView.findViewById(R.id.listview_layout);
    }

    private void requestLayoutInfo() {
        Map<String, String> params = new HashMap<>();
        // The building id is added only when Utils.getCurrentOrg() returns a non-null value;
        // otherwise the request is sent with no parameters.
        if (Utils.getCurrentOrg() != null) {
            params.put("builddatas.id", mBuilddatas.getId());
        }
        // Uses the dialog variant of HttpFactory so a progress indicator is shown while the
        // request runs; results and errors come back through the HttpCallback.
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_layout_list), HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String content, int... requestCode) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                mLayoutList = new ArrayList<BuildLayout>();
                // The TypeToken carries the generic List<BuildLayout> type to Gson; dates in the
                // JSON are read with the yyyy-MM-dd pattern set above.
                mLayoutList = (ArrayList<BuildLayout>) gson.fromJson(content, new TypeToken<List<BuildLayout>>() {
                }.getType());
                // Reversed in place before the adapter is built, so rows appear in the opposite
                // order from the server's array; the floor grouping in getView compares each row
                // with the one before it in this reversed order.
                Collections.reverse(mLayoutList);
                mListAdapter = new CustomAdapter(mLayoutListview, mLayoutList);
                mLayoutListview.setAdapter(mListAdapter);
            }

            @Override
            public void onFail(String errMsg, int... requestCode) {
                // On failure the list keeps whatever adapter it had, and the error text is only
                // shown as a tip.
                Utils.showTip(errMsg, false);
            }
        }, 0));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Adapter over the parsed layouts; rows reuse a ViewHolder stored in the view tag so
     * findViewById runs only when a row is first inflated.
     */
    private class CustomAdapter extends BaseAdapter {
        ListView listView;
        List<BuildLayout> buildLayoutList;


        public CustomAdapter(ListView listView, List<BuildLayout> buildLayoutList) {
            this.listView = listView;
            this.buildLayoutList = buildLayoutList;
        }

        @Override
        public int getCount() {
            return buildLayoutList.size();
        }

        @Override
        public Object getItem(int position) {
            return buildLayoutList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuildLayout buildLayout = (BuildLayout) getItem(position);
            ViewHolder viewHolder;
            // A recycled row already has its ViewHolder in the tag; a new row is inflated and its
            // four text views are looked up once.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.floorTv = (TextView) convertView.findViewById(R.id.tv_floor);
                viewHolder.homeNumTv = (TextView) convertView.findViewById(R.id.tv_home_num);
                viewHolder.bindTv = (TextView) convertView.findViewById(R.id.tv_bind);
                viewHolder.roomLableTv = (TextView) convertView.findViewById(R.id.tv_room_lable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The room label falls back to the room field when the layout carries no layout info.
            if (buildLayout.getLayoutInfo() == null) {
                viewHolder.roomLableTv.setText(buildLayout.getRoom());
            } else {
                viewHolder.roomLableTv.setText(buildLayout.getLayoutInfo().getLabel());
            }

            // The row number is a Long, turned into an int and increased by one to give the floor
            // shown; for example layoutRow 2 gives num 3 and the heading "3层".
            int num = Integer.parseInt(String.valueOf(buildLayout.getLayoutRow().longValue())) + 1;
            // The first row always shows its floor heading; later rows show it only when their
            // floor differs from the previous row, so a run of rows on the same floor shares one
            // heading.
            if (position == 0) {
                viewHolder.floorTv.setVisibility(View.VISIBLE);
                viewHolder.floorTv.setText(num + "层");
            } else {
                // Worked case: rows with layoutRow 2, 2, 1 give headings "3层", none, "2层".
                int prefloorNum = Integer.parseInt(String.valueOf(buildLayoutList.get(position - 1).getLayoutRow().longValue())) + 1;
                if (num == prefloorNum) {
                    viewHolder.floorTv.setVisibility(View.GONE);
                } else {
                    viewHolder.floorTv.setVisibility(View.VISIBLE);
                    viewHolder.floorTv.setText(num + "层");
                }
            }
            viewHolder.homeNumTv.setText(buildLayout.getName());
            if (mAction == Action.View) {
                viewHolder.bindTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's text views so getView can refill a recycled row without searching its
     * hierarchy again.
     */
    private class ViewHolder {
        private TextView floorTv;
        private TextView homeNumTv;
        private TextView bindTv;
        private TextView roomLableTv;
    }
}
