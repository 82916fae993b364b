// Part of the stand-in for com.tbruyelle.rxpermissions2 (the RxPermissions library is not served
// by any registry): the headless fragment that makes the system permission request and turns the
// answer into one combined Permission. Public with a no-argument constructor so the
// FragmentManager can recreate it.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {

    static final int REQUEST_CODE = 42;

    /** Requests waiting for their answer, oldest first; answers come back in the same order. */
    private final Deque<PendingRequest> pending = new ArrayDeque<>();

    public RxPermissionsFragment() {
    }

    void request(String[] permissions, ObservableEmitter<Permission> emitter) {
        pending.addLast(new PendingRequest(permissions, emitter));
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A recreated fragment starts with an empty queue and drops the answer, unlike the
        // library's fragment, which retains its instance across recreation.
        PendingRequest request = pending.pollFirst();
        if (request == null) {
            return;
        }

        // A cancelled prompt comes back with empty arrays; anything without an answer counts as denied.
        FragmentActivity host = getActivity();
        boolean granted = true;
        boolean rationale = false;
        for (String permission : request.permissions) {
            if (!isGranted(permission, permissions, grantResults)) {
                granted = false;
                if (host != null && ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                    rationale = true;
                }
            }
        }

        if (!request.emitter.isDisposed()) {
            request.emitter.onNext(new Permission(RxPermissions.join(request.permissions), granted, rationale));
            request.emitter.onComplete();
        }
    }

    private static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    private static final class PendingRequest {

        final String[] permissions;
        final ObservableEmitter<Permission> emitter;

        PendingRequest(String[] permissions, ObservableEmitter<Permission> emitter) {
            this.permissions = permissions;
            this.emitter = emitter;
        }
    }
}
