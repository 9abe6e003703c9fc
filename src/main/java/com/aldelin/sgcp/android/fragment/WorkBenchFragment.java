/*
 * Builds the workbench screen: a list of regions, each with an icon, a name and a grid of module
 * buttons, read once from the raw XML resource moudles_new. onCreate parses the XML into mRegions,
 * and onCreateView binds that list to WorkBenchRegionAdapter, which creates a MoudlesAdapter for
 * each region's grid. A module tap opens BasicDataMoudleStatisticsActivity, or a BasicDataDialog
 * when the module declares a nonzero subset count. Receivers registered in onAttach and removed in
 * onDestroy refresh the list when a com.getMsgNum broadcast arrives, which redraws the
 * pending-count badge on the first module of each region.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.service.LocationReceiver;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.WorkBenchRegion;
import com.aldelin.sgcp.util.Animation;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;
import com.aldelin.sgcp.widget.tab.WorkBenchMoudleGridView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkBenchFragment extends Fragment {
    private Context mContext;
    private WorkBenchRegionAdapter regionAdapter;
    /**
     * Filled once by prepareData in onCreate and handed to the adapter by reference, so the
     * adapter reads this same list.
     */
    private List<WorkBenchRegion> mRegions = new ArrayList<WorkBenchRegion>();
    private ListView mWorkBenchRegionView;
    /**
     * Registered for location_service broadcasts in registerBoradcastReceiver and unregistered in
     * onDestroy; nothing else in this class uses it.
     */
    LocationReceiver mLocationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the activity before parsing. prepareData calls getResources, so the fragment
        // must already be attached, which holds in onCreate.
        mContext = getActivity();
        prepareData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration on attach is paired with unregistering in onDestroy.
        registerBoradcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_work_bench, container, false);
        mWorkBenchRegionView = (ListView) contentView.findViewById(R.id.work_bench_region);
        regionAdapter = new WorkBenchRegionAdapter(mContext, mRegions);
        mWorkBenchRegionView.setAdapter(regionAdapter);
        return contentView;
    }

    /**
     * Walks every WorkBenchRegion element and every Module element below it, keeping entries whose
     * permission attribute is null or equals access.
     */
    private void prepareData() {
        try {
            XmlParser menuParser = new XmlParser(getResources().openRawResource(R.raw.moudles_new));
            Element root = menuParser.getRootElement();
            NodeList regionList = root.getElementsByTagName("WorkBenchRegion");
            for (int i = 0; i < regionList.getLength(); i++) {
                Node regionNode = regionList.item(i);
                if (regionNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element regionElement = (Element) regionNode;
                    String permission = regionElement.getAttribute("permission");
                    if (permission == null || permission.equals("access")) {
                        WorkBenchRegion region = new WorkBenchRegion();
                        String regionName = regionElement.getAttribute("name");
                        String regionIcon = regionElement.getAttribute("icon");
                        List<Moudle> moudles = new ArrayList<Moudle>();
                        // getElementsByTagName searches all descendants, so nested Module elements
                        // also count toward this region.
                        NodeList moudleList = regionElement.getElementsByTagName("Module");
                        Node moudleNode;
                        for (int j = 0; j < moudleList.getLength(); j++) {
                            moudleNode = moudleList.item(j);
                            if (moudleNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element moudleElement = (Element) moudleNode;
                                permission = moudleElement.getAttribute("permission");
                                if (permission == null || permission.equals("access")) {
                                    Moudle moudle = new Moudle();
                                    String moudleName = moudleElement.getAttribute("name");
                                    String moudleClass = moudleElement.getAttribute("class");
                                    String moudleIcon = moudleElement.getAttribute("icon");
                                    String modulePath = moudleElement.getAttribute("path");
                                    String requestMoudleName = moudleElement.getAttribute("request_moudlename");
                                    // Subset fields default to empty strings when absent; the
                                    // click handler treats empty or 0 as no subset.
                                    String subsetNum = "";
                                    if (moudleElement.hasAttribute("subsetnum")) {
                                        subsetNum = moudleElement.getAttribute("subsetnum");
                                    }

                                    String subsetName = "";
                                    if (moudleElement.hasAttribute("subsetname")) {
                                        subsetName = moudleElement.getAttribute("subsetname");
                                    }
                                    Class<?> moudleTo = null;
                                    // The literal string null, or a value rejected by
                                    // Utils.validateString, leaves the module without a target
                                    // class. Any other value must resolve, because Class.forName
                                    // throws and the catch below ends the whole parse.
                                    if (!moudleClass.equals("null")
                                            && Utils.validateString(moudleClass)) {
                                        moudleTo = Class.forName(moudleClass);
                                    }
                                    // Icon names are turned into drawable ids by
                                    // Utils.getDrawableId.
                                    moudle.setIconRes(Utils.getDrawableId(moudleIcon));
                                    moudle.setName(moudleName);
                                    moudle.setPath(modulePath);
                                    moudle.setSubsetname(subsetName);
                                    moudle.setSubsetnum(subsetNum);
                                    moudle.setmRequestMoudleName(requestMoudleName);
                                    if (moudleTo != null)
                                        moudle.setClass(moudleTo);
                                    moudles.add(moudle);
                                }
                            }
                        }
                        region.setmIconRes(Utils.getDrawableId(regionIcon));
                        region.setmName(regionName);
                        region.setmMoudles(moudles);
                        mRegions.add(region);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops parsing: regions added before it stay in mRegions, while the
            // current region and all later ones are dropped.
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the outer list; each row shows one region and holds a grid of its modules.
     */
    private class WorkBenchRegionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<WorkBenchRegion> mList;
        private Context mContext;

        public WorkBenchRegionAdapter(Context context, List<WorkBenchRegion> list) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mList = list;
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_work_bench_item, null);
                // Padding is a share of the screen values from Utils.getScreenInfo, rounded by
                // adding 0.5 before truncating. With a first value of 1080, each side gets
                // 0.05*1080+0.5 = 54.5, so 54 pixels.
                convertView.setPadding(
                        (int) (0.05f * Utils.getScreenInfo()[0] + 0.5f),
                        (int) (0.02f * Utils.getScreenInfo()[1] + 0.5f),
                        (int) (0.05f * Utils.getScreenInfo()[0] + 0.5f),
                        0);
                holder = new ViewHolder();
                holder.mBenchIcon = (ImageView) convertView.findViewById(R.id.work_bench_icon);
                holder.mBenchName = (TextView) convertView.findViewById(R.id.work_bench_name);
                holder.mBencehMoudles = (WorkBenchMoudleGridView) convertView.findViewById(R.id.work_bench_moudles);
                // Grid columns take 30 percent of the first screen value, for example 324 pixels
                // for 1080.
                holder.mBencehMoudles.setColumnWidth(
                        (int) (0.30f * Utils.getScreenInfo()[0] + 0.5f));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mBenchIcon.setImageResource(mList.get(position).getmIconRes());
            holder.mBenchName.setText(mList.get(position).getmName());
            // A new MoudlesAdapter is made on every bind, so notifyDataSetChanged on this adapter
            // also rebuilds each grid and rereads the badge count.
            BaseAdapter moudleAdapter = new MoudlesAdapter(mContext, mList.get(position).getmMoudles());
            holder.mBencehMoudles.setAdapter(moudleAdapter);
            return convertView;
        }

        class ViewHolder {
            ImageView mBenchIcon;
            TextView mBenchName;
            WorkBenchMoudleGridView mBencehMoudles;
        }
    }

    /**
     * Adapter for one region's module grid; positions index into that region's module list.
     */
    private class MoudlesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Moudle> mMoudleList;
        private Context mContext;

        public MoudlesAdapter(Context context, List<Moudle> moudleList) {
            mInflater = LayoutInflater.from(context);
            mMoudleList = moudleList;
            mContext = context;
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
            AppItem appItem;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_work_bench_moudle_item, null);
                appItem = new AppItem();
                appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.moudle_icon1);
                appItem.mAppIconPrompt = (TextView) convertView.findViewById(R.id.moudle_icon_prompt);
                appItem.mAppName = (TextView) convertView.findViewById(R.id.moudle_name);
                appItem.mAppIconBackGround = (RelativeLayout) convertView.findViewById(R.id.moudle_icon_background);
                // The background square is 27 percent of the first screen value and the icon
                // inside it is 23 percent. For 1080 that gives 292 and 248 pixels after the 0.5
                // rounding.
                appItem.mAppIconBackGround.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                (int) (Utils.getScreenInfo()[0] * 0.27f + 0.5f),
                                (int) (Utils.getScreenInfo()[0] * 0.27f + 0.5f)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (Utils.getScreenInfo()[0] * 0.23f + 0.5f),
                        (int) (Utils.getScreenInfo()[0] * 0.23f + 0.5f));
                // -1 is RelativeLayout.TRUE, so the icon is centred in its background.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        (int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f),
                        (int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f));
                // The badge is 5 percent of the first screen value in width and height, aligned to
                // the right edge of the background view.
                params2.addRule(RelativeLayout.ALIGN_RIGHT, appItem.mAppIconBackGround.getId());
                appItem.mAppIconPrompt.setLayoutParams(params2);

                appItem.mAppIcon.setLayoutParams(params);
                convertView.setTag(appItem);
            } else {
                appItem = (AppItem) convertView.getTag();
            }
            appItem.mAppIcon.setImageResource(mMoudleList.get(position).getIconRes());
            appItem.mAppName.setText(mMoudleList.get(position).getName());
            // Only the first module in each grid carries the badge. It shows the count from
            // CommonVariable.msgNum when that exists and is above zero, and is hidden otherwise.
            if (position == 0) {
                appItem.mAppIconPrompt.setVisibility(TextView.VISIBLE);
                if (CommonVariable.msgNum != null && CommonVariable.msgNum.getMyNeedDoNum() > 0) {
                    appItem.mAppIconPrompt.setText("" + CommonVariable.msgNum.getMyNeedDoNum());
                } else {
                    appItem.mAppIconPrompt.setVisibility(TextView.GONE);
                }
            }
            // The touch highlight and click listener are set on every bind, so a recycled view
            // gets the listener for its new position.
            Animation.addTouchLight(appItem.mAppIcon);
            appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A subset count of empty or 0 opens the statistics activity. Any other value,
                    // for example 3, shows a dialog built from the module's subset name and
                    // display name.
                    if (mMoudleList.get(position).getSubsetnum().equals("") || mMoudleList.get(position).getSubsetnum().equals("0")) {
                        openNewPage(mMoudleList.get(position));
                    } else {
                        initBasicdataDialog(mMoudleList.get(position).getSubsetname(), mMoudleList.get(position).getName());
                    }
                }
            });
            return convertView;
        }

        class AppItem {
            ImageView mAppIcon;
            TextView mAppIconPrompt;
            TextView mAppName;
            RelativeLayout mAppIconBackGround;
        }

        /**
         * The whole module is passed as the moudle extra, then the activity transition is replaced
         * with slide animations.
         */
        private void openNewPage(Moudle moudle) {
            Intent intent = new Intent(getActivity(), BasicDataMoudleStatisticsActivity.class);
            intent.putExtra("moudle", moudle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Redraws the region list on each com.getMsgNum broadcast through regionAdapter, which
     * onCreateView assigns.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Registers both receivers on the host activity, where they stay until onDestroy unregisters
     * them from the same activity.
     */
    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.getMsgNum");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        IntentFilter locationFilter = new IntentFilter("location_service");
        mLocationReceiver = new LocationReceiver();
        getActivity().registerReceiver(mLocationReceiver, locationFilter);
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered before super.onDestroy, while getActivity still returns
        // the host.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        getActivity().unregisterReceiver(mLocationReceiver);
        super.onDestroy();
    }

    /**
     * path receives the module's subset name. Width and height are both 99 percent of the first
     * screen value, so the dialog is square, for example 1069 pixels for 1080.
     */
    private void initBasicdataDialog(String path, String moudlename) {
        BasicDataDialog dialog = new BasicDataDialog(getActivity(), path, moudlename);
        dialog.setWidth((int) (Utils.getScreenInfo()[0] * 0.99));
        dialog.setHeight((int) (Utils.getScreenInfo()[0] * 0.99));
        dialog.show();
    }
}
