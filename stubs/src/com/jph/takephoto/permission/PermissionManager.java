/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): checks
   and requests the camera and storage permissions that the picking calls need. */
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks for the TakePhoto pick calls.
 */
public class PermissionManager {
    /** Request code of the permission request started by checkPermission. */
    public static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        /** All permissions are held. */
        GRANTED,
        /** The user refused a permission. */
        DENIED,
        /** A request is shown; the call waits for its answer. */
        WAIT,
        /** The call needs no permission. */
        NOT_NEED
    }

    /** The permissions a TakePhoto method needs: camera calls need the camera too. */
    private static String[] neededPermissions(Method method) {
        String name = method.getName();
        if (!name.startsWith("onPick")) {
            return new String[0];
        }
        if (name.contains("Capture")) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * GRANTED when the method's permissions are held, NOT_NEED when it needs none; otherwise the
     * missing ones are requested and WAIT is returned.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] permissions = neededPermissions(method);
        if (permissions.length == 0) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        String[] request = missing.toArray(new String[missing.size()]);
        if (contextWrap.getFragment() != null) {
            contextWrap.getFragment().requestPermissions(request, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
        }
        return TPermissionType.WAIT;
    }

    /** The outcome of a request started by checkPermission; NOT_NEED for any other request. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * Runs the waiting call once granted; on a refusal tells the listener the pick failed.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (TPermissionType.GRANTED.equals(type)) {
            if (invokeParam != null) {
                try {
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (Exception e) {
                    listener.takeFail(TResult.of(new ArrayList<TImage>()), e.toString());
                }
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "没有获得相应的权限");
        }
    }
}
