/*
 * Pages mood-log entries into a ListView as either CommentLog or PeopleLog items, depending on
 * mTag. getNextPage copies mParams, adds page and rows, sends a blocking request to mAction and
 * parses the JSON as a GridPage of the type mTag picks; on any error it shows a tip and returns an
 * empty page. getView chooses the row content by the item's runtime class. Comment rows open
 * MoodLogCommDetailActivity. Log rows report a tap to the listener, and their action button either
 * goes to the listener's edit callback or opens MoodCommentActivity. setmTag and setAction need to
 * be called before pages are requested.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MoodCommentActivity;
import com.aldelin.sgcp.android.activity.MoodLogCommDetailActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 心情日志的分页列表：我的日志（点击查看，“编辑”修改）、我的评论（点击查看点评详情）、
 * 下级日志（点击查看，“点评”写点评）。请求参数为mParams加上分页参数
 */
public class MoodLogAdapter extends LoadingBaseAdapter<Object> {
    /** 列表类型（MoodLogFragment传入的值） */
    private static final int TAG_MYLOG = 0x53;
    /**
     * Only this value switches parsing to CommentLog. Any other tag parses PeopleLog pages, and
     * only TAG_MYLOG labels the action as edit.
     */
    private static final int TAG_MYCOMMENT = 0x929;

    /** 查询条件，由MoodLogFragment清空和填写 */
    public Map<String, String> mParams = new HashMap<String, String>();
    private final Context mContext;
    private String mAction;
    /**
     * Defaults to TAG_MYLOG, so without setmTag the rows show the edit action and pages parse as
     * PeopleLog.
     */
    private int mTag = TAG_MYLOG;
    private MoodLogOnClickListener mMoodLogOnClickListener;
    /**
     * Shared by every row through format and used only from getView.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Callbacks for log rows. dataEdit comes from the action button when mTag is TAG_MYLOG, and
     * dataView comes from a tap on the row; both receive the PeopleLog id.
     */
    public interface MoodLogOnClickListener {
        void dataDeleted();

        void dataEdit(String id);

        void dataView(String id);
    }

    public MoodLogAdapter(ListView listView) {
        super(listView);
        mContext = listView.getContext();
    }

    public void setMoodLogOnClickListener(MoodLogOnClickListener listener) {
        mMoodLogOnClickListener = listener;
    }

    public void setmTag(int tag) {
        mTag = tag;
    }

    public void setAction(String action) {
        mAction = action;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moodlog, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.moodlog_item_title);
        TextView info = (TextView) convertView.findViewById(R.id.moodlog_item_info);
        TextView content = (TextView) convertView.findViewById(R.id.moodlog_item_content);
        TextView action = (TextView) convertView.findViewById(R.id.moodlog_item_action);
        Object item = mDataSource.get(position);
        // The item's class decides the row content, not mTag, so a page parsed as CommentLog gets
        // comment rows.
        if (item instanceof CommentLog) {
            final CommentLog comment = (CommentLog) item;
            title.setText(comment.getLogTitle());
            info.setText(comment.getCommentUser() + "  " + format(comment.getCommentTime()));
            content.setText(comment.getComments());
            // The action view is hidden here and shown again for log rows, because views are
            // recycled between both kinds of row.
            action.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MoodLogCommDetailActivity.class);
                    intent.putExtra("commentInfo", comment);
                    mContext.startActivity(intent);
                }
            });
            // Returns early so the log-only listeners below are not attached. The row click
            // listener has already been replaced above.
            return convertView;
        }
        // Any item that is not a CommentLog is cast to PeopleLog; any other type would throw
        // ClassCastException.
        final PeopleLog log = (PeopleLog) item;
        title.setText(log.getTitle());
        info.setText(log.getBelonger() + "  " + format(log.getPublishDate()) + "  " + log.getAddress());
        content.setText(log.getContents());
        action.setVisibility(View.VISIBLE);
        action.setText(mTag == TAG_MYLOG ? R.string.moodlog_item_edit : R.string.moodlog_item_comment);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than TAG_MYLOG opens the comment screen with the log id and title.
                // For TAG_MYLOG the edit goes to the listener, and nothing happens if no listener
                // is set.
                if (mTag != TAG_MYLOG) {
                    Intent intent = new Intent(mContext, MoodCommentActivity.class);
                    intent.putExtra("logId", log.getId());
                    intent.putExtra("title", log.getTitle());
                    mContext.startActivity(intent);
                } else if (mMoodLogOnClickListener != null) {
                    mMoodLogOnClickListener.dataEdit(log.getId());
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMoodLogOnClickListener != null) {
                    mMoodLogOnClickListener.dataView(log.getId());
                }
            }
        });
        return convertView;
    }

    private String format(Date date) {
        // A null date prints as an empty string rather than throwing.
        return date == null ? "" : mDateFormat.format(date);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public GridPage<Object> getNextPage(int currentPage) {
        // Works on a copy so that page and rows are never left behind in mParams between queries.
        Map<String, String> params = new HashMap<String, String>(mParams);
        params.put("page", String.valueOf(currentPage));
        // The page size is fixed at 10 rows, and currentPage is sent as given.
        params.put("rows", "10");
        HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mAction,
                HttpUtils.constructParameter(params), null, false, false, null, 0);
        String json = sender.access();
        // Response dates are parsed with the same yyyy-MM-dd pattern that format uses for display.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        // Anonymous TypeToken subclasses keep the generic argument, which a plain class literal
        // cannot express.
        Type type = mTag == TAG_MYCOMMENT ? new TypeToken<GridPage<CommentLog>>() {
        }.getType() : new TypeToken<GridPage<PeopleLog>>() {
        }.getType();
        try {
            // Throwing inside the try sends an error response through the same tip path, with the
            // response text as the message.
            if (sender.isErrorCaught()) {
                throw new IllegalStateException(json);
            }
            // The raw cast is needed because a GridPage of CommentLog or PeopleLog is not a
            // GridPage of Object; this is why the method carries the suppression.
            return (GridPage) gson.fromJson(json, type);
        } catch (Exception e) {
            // Falls back to a fixed string when the exception has no message, and returns a new
            // empty GridPage instead of throwing.
            Utils.showTip(e.getMessage() != null ? e.getMessage() : mContext.getString(R.string.error_response_data_invalid), false);
            return new GridPage<Object>();
        }
    }
}
