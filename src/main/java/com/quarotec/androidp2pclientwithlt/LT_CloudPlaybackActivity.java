/*
 * Cloud playback screen: it binds its views, sets the adapter on a staggered two-column grid with
 * a time-line decoration, and asks CwCloudClient for the records of ARG_GID. The adapter and the
 * callback share mItems, so records added in onSuccess appear after notifyDataSetChanged. A tap
 * sets that record's file URL on the video view and starts playback, and onStop ends it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.quarotec.androidp2pclientwithlt.adapters.PlaybackAlarmListAdapter;
import com.quarotec.androidp2pclientwithlt.other.MyTimeLineItemDecoration;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud records of the device ARG_GID (titled ARG_TITLE) on a two-column time line; a tapped
 * record plays in the video view above the list.
 */
public class LT_CloudPlaybackActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.video_view) VideoView video_view;
    @BindView(R.id.rv_record_list) RecyclerView rv_record_list;
    // The cloud records (CwCloudClient.CloudRecord) the adapter shows.
    List<PlaybackAlarmListAdapter.AlarmItem> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lt_cloud_playback);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(getIntent().getStringExtra("ARG_TITLE"));

        PlaybackAlarmListAdapter adapter = new PlaybackAlarmListAdapter(this, mItems);
        adapter.setOnItemClickListener(new PlaybackAlarmListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, int ch) {
                // position indexes mItems and each item is cast to CloudRecord, so the list must
                // hold only those records.
                video_view.setVideoURI(Uri.parse(((CwCloudClient.CloudRecord) mItems.get(position)).fileUrl));
                video_view.start();
            }
        });
        rv_record_list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The decoration gets 40 dp converted to pixels for this screen's density.
        rv_record_list.addItemDecoration(new MyTimeLineItemDecoration(this, DensityUtils.dp2px(this, 40)));
        rv_record_list.setAdapter(adapter);
        CwCloudClient.getInstance().GetCloudRecords(getIntent().getStringExtra("ARG_GID"), new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The response is cast to the list response type, and its records are appended to
                // the same list the adapter holds, so a notify is all it takes to show them.
                mItems.addAll(((CwCloudClient.CloudRecordListResponse) response).data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Any failure shows one generic toast and leaves the list empty.
                ToastUtils.showShort(R.string.operation_fail);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the stream when the page leaves the screen, so it does not keep playing in the
        // background.
        video_view.stopPlayback();
    }
}
