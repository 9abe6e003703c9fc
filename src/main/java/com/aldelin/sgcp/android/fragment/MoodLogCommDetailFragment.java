/*
 * Fills a read-only detail layout from one CommentLog passed as the commentInfo argument and sets
 * the activity title. Nothing is reloaded after the view is built.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.moodlog.CommentLog;

import java.text.SimpleDateFormat;

/**
 * 一条点评的详情（参数commentInfo）：被点评的日志、点评人、时间和内容
 */
public class MoodLogCommDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moodlog_comm_detail, container, false);
        getActivity().setTitle(R.string.moodlog_comment_detail);
        // A missing commentInfo key gives null, which leaves every field as inflated. A missing
        // arguments Bundle throws instead.
        CommentLog comment = (CommentLog) getArguments().getSerializable("commentInfo");
        if (comment != null) {
            ((TextView) view.findViewById(R.id.comm_detail_log_title)).setText(comment.getLogTitle());
            ((TextView) view.findViewById(R.id.comm_detail_user)).setText(comment.getCommentUser());
            // Only year, month and day are printed; the time of day is dropped. A null time leaves
            // this field empty as inflated.
            if (comment.getCommentTime() != null) {
                ((TextView) view.findViewById(R.id.comm_detail_time))
                        .setText(new SimpleDateFormat("yyyy-MM-dd").format(comment.getCommentTime()));
            }
            ((TextView) view.findViewById(R.id.comm_detail_content)).setText(comment.getComments());
        }
        return view;
    }
}
