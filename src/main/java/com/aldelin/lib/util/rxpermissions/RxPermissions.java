/*
 * Requests runtime permissions through an Observable that emits a single Boolean. Nothing is
 * checked until subscription. Then, if everything is already granted or the API level is below 23,
 * true is emitted at once. Otherwise a PublishSubject is handed to a headless fragment. The
 * fragment is added to the activity once under TAG and reused. It asks the system and pushes the
 * combined result into the subject when the result callback arrives.
 */
package com.aldelin.lib.util.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

/**
 * 运行时权限申请：订阅 request(...) 后申请尚未授予的权限，全部授予时发出 true，否则发出 false。
 * 申请结果经一个不显示界面的 Fragment 收到。
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    /**
     * The activity supplies both the permission checks and the platform FragmentManager that hosts
     * the headless fragment.
     */
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // defer delays the check until each subscription, so subscribing again later looks at the
        // grants as they are then.
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                // Below API 23 permissions are granted at install time. An empty permission list
                // also emits true, because isGranted finds nothing to refuse.
                if (isGranted(permissions) || Build.VERSION.SDK_INT < 23) {
                    return Observable.just(true);
                }
                // A PublishSubject delivers only to observers already subscribed. That works here
                // because defer subscribes to the returned subject at once, while the system
                // answers later in a separate callback.
                PublishSubject<Boolean> subject = PublishSubject.create();
                // The fragment holds one pending subject, and a second request made before the
                // answer replaces it, leaving the first observer with no value.
                getFragment().request(permissions, subject);
                return subject;
            }
        });
    }

    /**
     * Stops at the first permission that is not granted.
     */
    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fragment is looked up by TAG, so every RxPermissions built on the same activity shares
     * one fragment.
     */
    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
            // commit is asynchronous. Executing the pending transactions attaches the fragment
            // now, so requestPermissions can be called on it straight away.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * The class is public and static so the framework can re-create the fragment through its
     * no-argument constructor.
     */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> subject;

        void request(String[] permissions, PublishSubject<Boolean> subject) {
            this.subject = subject;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes are ignored. A fragment re-created by the framework
            // starts with a null subject, so a result arriving after recreation is dropped.
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // The value starts true only if there are results. An empty array, as sent when the
            // request is interrupted, gives false. For example, [GRANTED, DENIED] ends false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
            // Clearing the field stops a later callback from emitting into a subject that has
            // already completed.
            subject = null;
        }
    }
}
