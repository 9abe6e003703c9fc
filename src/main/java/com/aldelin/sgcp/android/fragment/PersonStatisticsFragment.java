/*
 * Draws a person-statistics chart from a JSON object whose "all" entry holds the total and whose
 * other entries hold counts per category. initData turns each count into a percentage of that
 * total and stores the results in the items, type and total fields. onCreate parses the
 * "statistics" argument before onCreateView builds the StatisticsView from these fields. When the
 * view reports a month change, a request for that month is sent, and the reply is parsed again and
 * pushed into the view.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.OnDateChangedLinstener;
import com.aldelin.sgcp.widget.StatisticsView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersonStatisticsFragment extends Fragment implements
        OnDateChangedLinstener {
    private StatisticsView mView;
    /**
     * Percentages, one per non-"all" entry, in map iteration order; type holds the matching keys
     * at the same indexes.
     */
    private float[] items;
    private int total;
    private String[] type;
    private String mStatistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mStatistics = data.getString("statistics");
            // Parsing happens before onCreateView, which passes items and total to the view.
            // Without arguments both keep their defaults.
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = new StatisticsView(getActivity(), items, total);
        mView.setDateChangedListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {

        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                    .create();
            // The values are read back as strings, so each count must come as a JSON string. The
            // "all" value must contain a point: for "12.0", the text before the point gives a
            // total of 12. A missing point makes substring throw, which the catch below absorbs,
            // leaving the earlier items and total in place.
            HashMap<String, String> map = gson.fromJson(mStatistics,
                    HashMap.class);
            Iterator iter = map.entrySet().iterator();
            String totalString = map.get("all");
            int indexOf = totalString.indexOf(".");
            total = Integer.valueOf(totalString.substring(0, indexOf));
            // The arrays are one shorter than the map because the "all" entry is skipped in the
            // loop.
            items = new float[map.size() - 1];
            type = new String[map.size() - 1];
            int j = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                if (key.equals("all")) {
                    continue;
                }
                String value = (String) entry.getValue();
                // This is float arithmetic on the count and the total. A count "3" with total 12
                // gives 3 / 12 * 100 = 25.0.
                float f = Float.valueOf(value) / total * 100;
                items[j] = f;
                type[j] = key;
                j++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestData(HashMap<String, String> params, Context context) {
        // The current organization's id is added to the caller's own map before it is sent.
        params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
                + "");
        HttpFactory
                .getDialogInstance(context)
                .execRequestShowProgress(
                        new HttpSender(context, HttpFactory.getInstance()
                                .getHttpClient(), context
                                .getString(R.string.action_getperson_statistics),
                                HttpUtils.constructParameter(params), null,
                                false, true, new HttpCallback() {
                                    @Override
                                    public void onReceive(String result,
                                            int... tip) {
                                        // The reply is stored as the new source and parsed again.
                                        // Then the view receives the new total and percentages and
                                        // is redrawn; the type array is not passed on.
                                        try {
                                            mStatistics = result;
                                            PersonStatisticsFragment.this
                                                    .initData();
                                            mView.setTotal(total);
                                            mView.setItems(items);
                                            PersonStatisticsFragment.this.mView
                                                    .invalidate();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String result,
                                            int... tip) {

                                    }
                                }));
    }

    @Override
    public void onDateChanged(View view, int year, int month) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The month is not zero-padded. Month 3 gives "Y-3-1 00:00:00" as the start and "Y-4-1
        // 00:00:00" as the end; December ends on January 1 of the next year.
        String strMonth = year + "-" + month + "-1" + " 00:00:00";
        Calendar end = Calendar.getInstance();
        // Calendar months start at zero, so setting the 1-based month selects the month after it.
        // Calendar then carries a month value of 12 over into the following year.
        end.set(year, month, 1);
        String endMonth = end.get(Calendar.YEAR) + "-" + (end.get(Calendar.MONTH) + 1) + "-1" + " 00:00:00";
        params.put("startDate", strMonth);
        params.put("endDate", endMonth);
        requestData(params, getActivity());
    }
}
