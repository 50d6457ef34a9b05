/*
 * Fetches the share notices from the server and lists each unanswered notice addressed to this
 * account as a clickable row. An empty tip shows when there are no such rows. Clicking a row opens
 * a two-entry menu whose index decides accept or refuse, and the answer is sent with the notice's
 * batch id. On success the list reloads, and accepting also posts an event on the default
 * EventBus.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Devices other accounts want to share with this one: each pending notice is accepted or refused.
 */
public class ShareDeviceNoticeManageActivity extends BaseActivity implements SettingsItem.OnRootClickListener {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;
    @BindView(R.id.empty_tip)
    TextView empty_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_notice_manage);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.share_notice);
        loadNotices();
    }

    /**
     * Called from onCreate and after every successful answer. Each call rebuilds the rows from
     * scratch, so repeated loads never duplicate them.
     */
    void loadNotices() {
        CwUserClient.getInstance().GetShareNoticeList(new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // Rows are cleared only on success, so a failed reload keeps the current list and
                // shows an error dialog.
                add_item_root.removeAllViews();
                for (CwUserClient.CwGetShareNoticeList.CwShareNoticeItem item : ((CwUserClient.CwGetShareNoticeList) response).data) {
                    // Only notices sent to this account and not yet answered.
                    if (item.isReceiver == 1 && item.status == -1) {
                        // The row shows the sender's nickname and account, and carries the whole
                        // notice item as its tag for onRootClick.
                        add_item_root.addView(new SettingsItem(ShareDeviceNoticeManageActivity.this)
                                .initMine(0, item.nickName, item.fromAccount, true)
                                .setRootPaddingTopBottom(10, 10)
                                .setTextContentSize(16)
                                .setDividerBottomHeight(1)
                                .setOnRootClickListener(ShareDeviceNoticeManageActivity.this, item));
                    }
                }
                // The tip counts rows actually added, so a response holding only answered or
                // outgoing notices also shows it.
                empty_tip.setVisibility(add_item_root.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                TipDialogs.showNormalInfoDialog(ShareDeviceNoticeManageActivity.this, getString(R.string.error), msg + "[" + errorCode + "]");
            }
        });
    }

    @Override
    public void onRootClick(View root) {
        // The tag set when the row was added is the notice item itself.
        final CwUserClient.CwGetShareNoticeList.CwShareNoticeItem item = (CwUserClient.CwGetShareNoticeList.CwShareNoticeItem) root.getTag();
        TipDialogs.BottomMenu.show(this, new ArrayList<>(Arrays.asList(getString(R.string.accept_share), getString(R.string.refuse_share))),
                new TipDialogs.BottomMenu.OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Index 0 is the first entry, accept. Any other index refuses.
                        confirmShare(item.batchId, index == 0);
                    }
                });
    }

    void confirmShare(String batchId, final boolean accept) {
        CwUserClient.getInstance().ConfirmShare(batchId, accept, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                ToastUtils.showShort(R.string.operation_success);
                if (accept) {
                    // The device list reloads from the server.
                    EventBus.getDefault().post(EventMsg.NewMsg(66309, ""));
                }
                // The list is fetched again after either answer, and the notice drops out once the
                // server no longer reports it as pending.
                loadNotices();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // On failure the rows are left unchanged, so the user can choose the same notice
                // again.
                ToastUtils.showShort(getString(R.string.operation_fail) + "[" + errorCode + "]");
            }
        });
    }
}
