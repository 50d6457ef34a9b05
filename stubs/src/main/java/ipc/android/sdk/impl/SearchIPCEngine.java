// Stand-in for the camera vendor's IPC SDK LAN discovery (ipc.android.sdk.impl.SearchIPCEngine): while searching it
// asks the simulated cameras on the LAN (SimCameras) every 500 ms and reports each answer once per search.
package ipc.android.sdk.impl;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;

public class SearchIPCEngine {
    public interface OnIPCSearchedListener {
        void OnIPCSearched(NetSDK_IPC_ENTRY entry);
    }

    private volatile OnIPCSearchedListener listener;
    private Thread searcher;

    public static SearchIPCEngine newInstance(Context context) {
        return new SearchIPCEngine();
    }

    public void setListener(OnIPCSearchedListener listener) {
        this.listener = listener;
    }

    /** Reports come on the search thread. A camera is reported again when it answers with another setup code. */
    public synchronized void startSearch() {
        stopSearch();
        searcher = new Thread(() -> {
            Set<String> seen = new HashSet<>();
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    for (SimCameras.Camera c : SimCameras.onLan()) {
                        String reply = c.searchReply();
                        OnIPCSearchedListener l = listener;
                        if (l != null && seen.add(reply)) l.OnIPCSearched((NetSDK_IPC_ENTRY) new NetSDK_IPC_ENTRY().fromXML(reply));
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException ignored) {
            }
        }, "ipc-search");
        searcher.setDaemon(true);
        searcher.start();
    }

    public synchronized void stopSearch() {
        if (searcher != null) searcher.interrupt();
        searcher = null;
    }

    public void release() {
        stopSearch();
        listener = null;
    }
}
