/*
 * Pages through key personnel involved in an issue, fetched as JSON from the server, and shows
 * each person as a row with a marker on those already selected. The base class's loading task
 * calls getNextPage with a 1-based page number on a background thread. The request merges fixed
 * sort and paging fields, the current organization id and any caller filters from setParams.
 * getView binds rows from mDataSource and flags each row whose id matches an entry of the list
 * given to setSelectList.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.InvestigationPeople;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestigationPeopleAdapter extends LoadingBaseAdapter<InvestigationPeople> {
    private Context mContext;
    /**
     * Extra request fields, applied after the defaults, so a key here such as "rows" or "page"
     * replaces the value getNextPage sets.
     */
    private Map<String, String> mParams = new HashMap<String, String>();
    /**
     * Items chosen elsewhere; rows are matched to them by id alone, so these may be different
     * objects from those in mDataSource.
     */
    private List<InvestigationPeople> mSelectList = new ArrayList<InvestigationPeople>();

    public InvestigationPeopleAdapter(ListView listView) {
        super(listView);
        mContext = listView.getContext();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list take effect on the next
     * bind of each row.
     */
    public void setSelectList(List<InvestigationPeople> selectList) {
        mSelectList = selectList;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    @Override
    public GridPage<InvestigationPeople> getNextPage(int currentPage) {
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields in the response are parsed with a year-month-day pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        gson = gsonBuilder.create();
        // raw map: the organization id is put as its own type
        Map params = new HashMap<String, String>();
        Organization organization = Utils.getCurrentOrg();
        if (organization != null) {
            params.put("populationBaseQueryVo.organization.id", organization.getId());
        }
        // Newest first by id, 20 rows per request; the page value is the number handed in by the
        // loading task, starting at 1.
        params.put("sidx", "id");
        params.put("sord", "desc");
        params.put("page", currentPage + "");
        params.put("rows", "20");
        if (mParams != null) {
            params.putAll(mParams);
        }
        HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance()
                .getHttpClient(), "/issue/issueNewMobileManage/findIssueInvoleKeyPersonnel.json",
                HttpUtils.constructParameter(params), null, false, false, null,
                new int[]{0});
        // Blocks until the server answers, which is acceptable because this runs on the loading
        // task's background thread.
        String jsonResult = sender.access();
        // A malformed body throws here; the catch shows the exception message, or a fixed fallback
        // text when it has none, and returns an empty GridPage rather than null.
        try {
            GridPage<InvestigationPeople> page = gson.fromJson(jsonResult,
                    new TypeToken<GridPage<InvestigationPeople>>() {
                    }.getType());
            return page;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错", false);
            return new GridPage<InvestigationPeople>();
        }
    }

    @Override
    public int getCount() {
        // A null data source counts as empty.
        return mDataSource == null ? 0 : mDataSource.size();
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
        ViewHolder holder;
        // Inflates only when there is no recycled row and caches its child views in a ViewHolder
        // tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_investigation_people, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.idCard = (TextView) convertView.findViewById(R.id.tv_idCard);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.orgName = (TextView) convertView.findViewById(R.id.tv_orgName);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.iv_selectImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mDataSource.get(position).getName());
        holder.idCard.setText(mDataSource.get(position).getIdCardNo());
        // Each person must carry an organization, since its name is read without a null check.
        holder.orgName.setText(mDataSource.get(position).getOrganization().getOrgName());
        holder.address.setText(mDataSource.get(position).getNativePoliceStation());
        // The select flag is set on the data item itself and is only ever set here, never cleared,
        // so a row stays marked once it has matched.
        if (mSelectList != null && mSelectList.size() > 0) {
            for (int i = 0; i < mSelectList.size(); i++) {
                if (mSelectList.get(i).getId().equals(mDataSource.get(position).getId())) {
                    mDataSource.get(position).setSelect(true);
                }
            }
        }
        // The marker image shows only for rows whose select flag is true; otherwise it takes no
        // space.
        holder.selectImage.setVisibility(mDataSource.get(position).isSelect() ? View.VISIBLE
                : View.GONE);
        return convertView;
    }

    /**
     * Returns the adapter's own list, so changes by the caller alter what the list shows after the
     * next refresh.
     */
    public List<InvestigationPeople> getData() {
        return mDataSource;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private TextView name;
        private TextView idCard;
        private TextView address;
        private TextView orgName;
        private ImageView selectImage;
    }
}
