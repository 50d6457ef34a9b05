// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions over RxJava 2: reads the activity's real permission state
// and asks the user through a headless fragment, as the library does.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One combined Permission for all, asking the user for those not granted yet. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) if (!isGranted(p)) missing.add(p);
            if (missing.isEmpty()) {
                done(emitter, permissions, null);
                return;
            }
            FragmentManager fm = activity.getFragmentManager();
            RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RequestFragment();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            f.owner = this;
            // Only the latest request's emitter is kept on the fragment, so a request made before
            // an earlier one is answered takes over that answer; the library keeps a subject per
            // permission and answers every request.
            f.emitter = emitter;
            f.permissions = permissions;
            f.requestPermissions(missing.toArray(new String[0]), 42);
        });
    }

    /** refused: the permissions the user refused just now (null: none was asked). */
    void done(ObservableEmitter<Permission> emitter, String[] permissions, List<String> refused) {
        List<Permission> all = new ArrayList<>();
        for (String p : permissions) {
            boolean no = refused != null && refused.contains(p);
            all.add(new Permission(p, !no, no && activity.shouldShowRequestPermissionRationale(p)));
        }
        emitter.onNext(new Permission(all));
        emitter.onComplete();
    }

    /** Headless fragment that receives the answer of the permission request. */
    public static class RequestFragment extends Fragment {
        RxPermissions owner;
        ObservableEmitter<Permission> emitter;
        String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) if (results[i] != PackageManager.PERMISSION_GRANTED) refused.add(asked[i]);
            if (owner != null) owner.done(emitter, permissions, refused);
            owner = null;
        }
    }
}
