/*
 * Checks a set of Android runtime permissions for an activity, reports each one's current state to
 * a listener, and asks the system for all missing ones in a single request. The default
 * PermissionListener shows a short generic toast on denial and nothing on grant unless a success
 * message is given.
 */
package com.meltadex.pixabayapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class PermissionUtils {

    public static void checkPermissions(Activity currentActivity, String[] permissions) {
        checkPermissions(currentActivity, permissions, null);
    }

    public static void checkPermissions(Activity currentActivity, String[] permissions, PermissionListener[] permissionListeners) {
        PermissionListener defaultListener = new PermissionListener(currentActivity);

        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        for(int i = 0; i< permissions.length; i++){
            String permission = permissions[i];
            int hasPermission = ContextCompat.checkSelfPermission(currentActivity, permission);
            // Listener i goes with permission i. A null array, a shorter array or a null slot
            // falls back to the default listener: with permissions [A,B] and listeners [L], A
            // reports to L and B to the default.
            PermissionListener permissionListener =
                    permissionListeners != null && permissionListeners.length > i && permissionListeners[i] != null ? permissionListeners[i] : defaultListener;
            if(hasPermission == PackageManager.PERMISSION_DENIED){
                permissionsToRequest.add(permission);
                // onDeny fires for a permission not yet held, before the user has seen the
                // request, so it reflects the state at check time rather than the user's answer.
                permissionListener.onDeny();
            } else {
                permissionListener.onGrant();
            }
        }

        if(permissionsToRequest.size() > 0){
            // The user's answers come back to the activity's onRequestPermissionsResult with
            // PERMISSIONS_REQUEST_CODE. Nothing is requested when every permission is already
            // held.
            ActivityCompat.requestPermissions(currentActivity,
                    permissionsToRequest.toArray(new String[0]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    public final static int PERMISSIONS_REQUEST_CODE = 77;

    public static final class PermissionListener {


        protected Context mContext;

        protected final String mDenialMessage;
        protected final String mSuccessMessage;

        public PermissionListener(Context currentActivity, String denialMessage) {
            this(currentActivity, denialMessage, null);
        }

        public PermissionListener(Context currentActivity) {
            this(currentActivity, "A needed permission was denied, the app might not run like expected.", null);
        }

        public PermissionListener(Context currentActivity, String denialMessage, String successMessage) {
            mContext = currentActivity;
            mDenialMessage = denialMessage;
            mSuccessMessage = successMessage;
        }

        public void onGrant() {
            if(mSuccessMessage != null){
                Toast.makeText(mContext, mSuccessMessage, Toast.LENGTH_SHORT).show();
            }

        }

        public void onDeny() {
            if(mDenialMessage != null){
                Toast.makeText(mContext, mDenialMessage, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
