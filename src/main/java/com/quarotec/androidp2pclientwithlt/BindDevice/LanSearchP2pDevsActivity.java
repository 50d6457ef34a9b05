/*
 * Runs a SearchIPCEngine while the screen is visible and adds one SettingsItem row per new P2P ID
 * it reports. Tapping a row opens the bind step for that ID. The engine is created in onCreate,
 * searches from onStart to onStop, and is released in onDestroy, so a search resumes whenever the
 * screen returns to the front.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.impl.SearchIPCEngine;

/**
 * Cameras found on the LAN, one row per P2P ID; a tapped one is bound.
 */
public class LanSearchP2pDevsActivity extends BaseActivity implements SettingsItem.OnRootClickListener {

    SearchIPCEngine mSearchEngine;
    LinearLayout add_item_root;
    /**
     * IDs already shown; it is read and written only on the UI thread, inside runOnUiThread.
     */
    List<String> mFound = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_device_list);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.lan_search_devices);

        add_item_root = findViewById(R.id.id_add_item_root);
        mSearchEngine = SearchIPCEngine.newInstance(this);
        // Answers come off the UI thread.
        mSearchEngine.setListener(new SearchIPCEngine.OnIPCSearchedListener() {
            @Override
            public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
                // The row and list updates are moved to the UI thread because views and mFound
                // must not be touched from the engine's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String p2pId = entry.getP2PID();
                        // Entries without an ID are skipped, and repeated answers from the same
                        // camera never add a second row.
                        if (TextUtils.isEmpty(p2pId) || mFound.contains(p2pId)) {
                            return;
                        }
                        mFound.add(p2pId);
                        // The empty-list hint is hidden as soon as the first row is added and is
                        // never shown again on this screen.
                        findViewById(R.id.tv_empty).setVisibility(View.GONE);
                        add_item_root.addView(new SettingsItem(LanSearchP2pDevsActivity.this)
                                .initMine(0, p2pId, entry.getIpc_sn(), true)
                                .setOnRootClickListener(LanSearchP2pDevsActivity.this, p2pId));
                    }
                });
            }
        });
    }

    @Override
    public void onRootClick(View v) {
        // The clicked view's tag is cast to String and used as the GID; the bind intent carries
        // the fixed login.
        ActivityUtils.startActivity(BindDevFinalActivity.bindIntent(this, (String) v.getTag()));
        // Finishing means back from the bind step skips this list; onStop has already stopped the
        // search.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSearchEngine.startSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        mSearchEngine.stopSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchEngine.release();
    }
}
