/*
 * Shows the phone number the account logged in with, plus four menu rows. Each row's tag is its
 * position counted from 1. onRootClick switches on that tag to open the personal centre, the
 * receive-device screen or the tools list, or to post LOG_OUT_RIGHT_NOW. The fragment only posts
 * to EventBus and never subscribes, so it has no registration to undo.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ReceiveDeviceActivity;
import com.quarotec.androidp2pclientwithlt.ToolsListActivity;
import com.quarotec.androidp2pclientwithlt.UserSettingsListActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * "Me" tab: the login account and rows to the personal centre, my QR code, the tools and log-out.
 */
public class MyHomePageFragment extends Fragment implements SettingsItem.OnRootClickListener {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.tv_account)
    TextView tv_account;
    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_home_page, container, false);
        unbinder = ButterKnife.bind(this, view);
        toolbar_title.setText(R.string.mine);
        tv_account.setText(PreferencesStoreCw.GetOwnerLoginPhoneNumber(getContext()));

        // The tag of each row is its case in onRootClick.
        int[] titles = {R.string.personal_center, R.string.my_qr_code, R.string.tools, R.string.log_out};
        // The order of titles must match the cases in onRootClick, because the tag is i + 1: tools
        // sits at index 2, gets tag 3 and opens ToolsListActivity.
        for (int i = 0; i < titles.length; i++) {
            add_item_root.addView(new SettingsItem(getContext())
                    .initMine(0, getString(titles[i]), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setTextContentSize(16)
                    .setDividerBottomHeight(1)
                    .setOnRootClickListener(this, i + 1));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onRootClick(View root) {
        // The cast unboxes the tag set from i + 1; a tag outside 1 to 4 matches no case, so
        // nothing happens.
        switch ((int) root.getTag()) {
            case 1:
                ActivityUtils.startActivity(UserSettingsListActivity.class);
                break;
            case 2:
                // The my-QR-code row opens ReceiveDeviceActivity.
                ActivityUtils.startActivity(ReceiveDeviceActivity.class);
                break;
            case 3:
                ActivityUtils.startActivity(ToolsListActivity.class);
                break;
            case 4:
                // HomeActivity logs out on the server and returns to the login screen.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LOG_OUT_RIGHT_NOW, 0));
                break;
        }
    }
}
