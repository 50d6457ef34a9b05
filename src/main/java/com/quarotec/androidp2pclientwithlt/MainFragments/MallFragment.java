/*
 * Shows the mall web page in a WebView and loads it whenever message 66323 arrives over EventBus
 * while the view exists. It reuses the user-protocol layout, which supplies toolbar_title and
 * web_view.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Mall tab: the mall web page of the account server, loaded again each time the tab is selected
 * (message 66323).
 */
public class MallFragment extends Fragment {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.web_view)
    WebView web_view;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_protocol, container, false);
        unbinder = ButterKnife.bind(this, view);
        toolbar_title.setText(R.string.mall);
        // Without a WebViewClient, following a link would hand the URL to another app; with the
        // default client, pages open inside web_view.
        web_view.setWebViewClient(new WebViewClient());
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
        if (msg._msg_type == 66323) {
            // Every message loads the start page again, so any page the user had navigated to is
            // dropped.
            web_view.loadUrl(AppStatic.OWNER_ACCOUNT_DOMAIN + "/h5mall/index.html");
        }
    }
}
