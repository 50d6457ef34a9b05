/*
 * Fetches the account's alarm list from CwUserClient and shows it in a RecyclerView. Each message
 * 66320 starts a new request. On success the shared mAlarms list is refilled and the adapter
 * redraws; on failure a toast shows the error and the old rows stay. EventBus registration lasts
 * from onCreateView to onDestroyView.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.adapters.AlarmListAdapter;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message tab: the alarms of all the account's devices (the server sends them newest first), loaded
 * again each time the tab is selected (message 66320). A tap on a picture opens it (AlarmListAdapter).
 */
public class MessageFragment extends Fragment {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.rv_alarm_list)
    RecyclerView rv_alarm_list;
    @BindView(R.id.empty_tip)
    TextView empty_tip;
    Unbinder unbinder;
    /**
     * This same list object is handed to the adapter, so it is refilled in place, never replaced.
     */
    ArrayList<AlarmListAdapter.DeviceAlarm> mAlarms = new ArrayList<>();
    AlarmListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        unbinder = ButterKnife.bind(this, view);
        toolbar_title.setText(R.string.message);
        mAdapter = new AlarmListAdapter(getContext(), mAlarms);
        rv_alarm_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_alarm_list.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == 66320) {
            loadAlarms();
        }
    }

    void loadAlarms() {
        CwUserClient.getInstance().GetAlarmList("", new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The reply can arrive after onDestroyView has unbound the views; with no view the
                // result is dropped.
                if (getView() == null) {
                    return;
                }
                mAlarms.clear();
                // The cast expects GetAlarmList to answer with a CwAlarmListResponse.
                mAlarms.addAll(((CwUserClient.CwAlarmListResponse) response).data);
                mAdapter.notifyDataSetChanged();
                empty_tip.setVisibility(mAlarms.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Shows the server text with the code in brackets: the message "busy" with code 5
                // becomes "busy[5]".
                ToastUtils.showShort(msg + "[" + errorCode + "]");
            }
        });
    }
}
