// Stand-in for the runtime-permission library (com.github.florent37:runtime-permission, not served).
// Asks the system for permissions through a headless fragment and reports the outcome to the
// accepted callback (all granted) and to the response callback (every outcome).
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuntimePermission {
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private final List<AcceptedCallback> acceptedCallbacks = new ArrayList<>();
    private final List<ResponseCallback> responseCallbacks = new ArrayList<>();

    private RuntimePermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RuntimePermission askPermission(FragmentActivity activity) {
        return new RuntimePermission(activity);
    }

    public RuntimePermission request(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        acceptedCallbacks.add(callback);
        return this;
    }

    /**
     * This stub registers only the accepted and response callbacks. The library's onDenied and
     * onForeverDenied hooks are absent here, so callers see denials only through onResponse, by
     * checking hasDenied or hasForeverDenied on the result.
     */
    public RuntimePermission onResponse(ResponseCallback callback) {
        responseCallbacks.add(callback);
        return this;
    }

    /** Asks now; permissions already granted are answered at once, without a prompt. */
    public void ask() {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            activity.getWindow().getDecorView().post(() ->
                    deliver(new PermissionResult(permissions, new ArrayList<>(), new ArrayList<>())));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.toAsk = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "runtime_permission").commitAllowingStateLoss();
    }

    void onResult(Map<String, Boolean> grants) {
        List<String> accepted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> foreverDenied = new ArrayList<>();
        for (String permission : permissions) {
            Boolean granted = grants.get(permission);
            if (granted == null || granted) {
                accepted.add(permission);
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                denied.add(permission);
            } else {
                foreverDenied.add(permission);
            }
        }
        deliver(new PermissionResult(accepted, denied, foreverDenied));
    }

    private void deliver(PermissionResult result) {
        if (result.isAccepted()) {
            for (AcceptedCallback callback : acceptedCallbacks) {
                callback.onAccepted(result);
            }
        }
        for (ResponseCallback callback : responseCallbacks) {
            callback.onResponse(result);
        }
    }

    /** Headless fragment that owns the system request. */
    public static class RequestFragment extends Fragment {
        RuntimePermission owner;
        String[] toAsk;
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), grants -> {
                    if (owner != null) {
                        owner.onResult(grants);
                    }
                    getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                });

        @Override
        public void onStart() {
            super.onStart();
            if (owner != null && toAsk != null) {
                String[] asking = toAsk;
                toAsk = null;
                launcher.launch(asking);
            } else if (owner == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
