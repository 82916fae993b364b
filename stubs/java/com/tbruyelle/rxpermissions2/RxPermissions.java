// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (the RxPermissions library is not served
// by any registry). Asks the system for real, through a headless fragment added to the activity.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    static final String FRAGMENT_TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Requests the permissions when subscribed (on the main thread) and emits one combined
     * Permission, then completes.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("requestEachCombined needs at least one permission");
        }
        final String[] requested = permissions.clone();
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                FragmentActivity host = activity != null ? activity : fragment.requireActivity();
                if (allGranted(host, requested)) {
                    emitter.onNext(new Permission(join(requested), true, false));
                    emitter.onComplete();
                    return;
                }
                permissionsFragment(host).request(requested, emitter);
            }
        });
    }

    private static boolean allGranted(FragmentActivity host, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the activity's fragment manager even for a Fragment caller, unlike the library, which
     * adds its fragment to that fragment's child manager.
     */
    private static RxPermissionsFragment permissionsFragment(FragmentActivity host) {
        FragmentManager manager = host.getSupportFragmentManager();
        Fragment existing = manager.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) existing;
        }
        RxPermissionsFragment created = new RxPermissionsFragment();
        manager.beginTransaction().add(created, FRAGMENT_TAG).commitNow();
        return created;
    }

    static String join(String[] permissions) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(permissions[i]);
        }
        return builder.toString();
    }
}
