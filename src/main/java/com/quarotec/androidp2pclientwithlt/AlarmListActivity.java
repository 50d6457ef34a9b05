/*
 * Lists one device's alarms. The toolbar title comes from the intent's ARG_TITLE extra and the
 * device id from ARG_GID. The adapter is bound to mAlarmList before the request starts, and
 * GetAlarmList fills that list asynchronously.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.quarotec.androidp2pclientwithlt.adapters.AlarmListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of the device ARG_GID (titled ARG_TITLE), newest first, from the account's server.
 */
public class AlarmListActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.rv_alarm_list) RecyclerView rv_alarm_list;
    /**
     * The adapter holds this same list object, so results must be appended to it, not assigned as
     * a new list, and then announced with notifyDataSetChanged.
     */
    List<AlarmListAdapter.DeviceAlarm> mAlarmList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(getIntent().getStringExtra("ARG_TITLE"));

        AlarmListAdapter adapter = new AlarmListAdapter(this, mAlarmList);
        rv_alarm_list.setLayoutManager(new LinearLayoutManager(this));
        rv_alarm_list.setAdapter(adapter);
        CwUserClient.getInstance().GetAlarmList(getIntent().getStringExtra("ARG_GID"), new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The generic response is cast to CwAlarmListResponse, and its data is appended in
                // the order the server sent it.
                mAlarmList.addAll(((CwUserClient.CwAlarmListResponse) response).data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // On failure only a toast is shown, and the list stays empty.
                ToastUtils.showShort(R.string.operation_fail);
            }
        });
    }
}
