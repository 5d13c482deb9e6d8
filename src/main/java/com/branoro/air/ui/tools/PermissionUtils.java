/*
 * Checks and requests runtime permissions and starts intents that view a file or capture a photo
 * into one. The request helpers build arrays of permission names and pass them to
 * checkAndRequestPermission, which collects the names not yet granted and asks the hosting
 * Activity for them in one request. It returns true only when nothing is missing. The user's
 * answer arrives later in the Activity's result callback under the request code, so false means a
 * request is pending or the check failed, not a denial. The file helpers turn a File into a Uri
 * through getUriForFile before launching.
 */
package com.branoro.air.ui.tools;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Request codes a result callback can match on; the overloads without a code all send
     * REQUEST_PERMISSION_CODE.
     */
    public static final int REQUEST_PERMISSION_CODE = 100;
    public static final int REQUEST_PERMISSION_TIPS_CODE = 101;
    public static final int REQUEST_PERMISSION_ME_HEADER_CODE = 102;
    public static final int REQUEST_PERMISSION_LOCATION_CODE = 103;
    public static final int REQUEST_PERMISSION_BACKGROUND_LOCATION_CODE = 104;
    public static final int REQUEST_PERMISSION_ME_SCAN_CODE = 105;
    public static final int REQUEST_GEOLOCATION_PERMISSION_CODE = 106;

    /**
     * From Android N a FileProvider content Uri is built with the package name as authority, which
     * needs a provider declared under that authority with a path covering the file; older versions
     * use a plain file Uri. A null argument throws NullPointerException.
     */
    private static Uri getUriForFile(Context context, File file) {

        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Opens the file in whichever app handles ACTION_VIEW for the given MIME type, and throws
     * ActivityNotFoundException when none does.
     */
    public static void startActionStorage(Context context, File destFile, String fileTyep) throws ActivityNotFoundException {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(getUriForFile(context, destFile), fileTyep);
        // The read grant lets the viewing app open the content Uri built above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static void startActionCapture(Fragment fragment, File file, int requestCode) {
        if (fragment == null) return;
        // The file must have a parent path, or getParentFile returns null and this throws; the
        // folder is created so the camera has somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imgCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = getUriForFile(fragment.getContext(), file);
        imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // With EXTRA_OUTPUT set, the photo is written to the file, and the result comes back to
        // the fragment's onActivityResult under requestCode.
        fragment.startActivityForResult(imgCaptureIntent, requestCode);
    }

    public static void startActionCapture(Activity activity, File file, int requestCode) {

        if (activity == null) return;

        // The request is asynchronous, so the capture below starts whether or not permission has
        // been granted yet.
        checkAndRequestPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imgCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = getUriForFile(activity, file);
        imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(imgCaptureIntent, requestCode);
    }

    public static void requestAllPermission(Context context) {
        // Location, Wi-Fi, network, storage and camera are asked for in one request; names already
        // granted are filtered out first.
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        checkAndRequestPermission(context, permissions);
    }

    public static void requestLocationPermission(Context context) {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE"};
        checkAndRequestPermission(context, permissions);
    }

    public static void requestNetWorkPermission(Context context) {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE"};
        checkAndRequestPermission(context, permissions);
    }

    public static void requestCameraPermission(Context context) {
        checkAndRequestPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Requests both storage permissions together in a single request.
     */
    public static void requestStoragePermission(Context context) {
        checkAndRequestPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Wraps a single name in an array; requestCameraPermission uses it.
     */
    private static boolean checkAndRequestPermission(Context context, String permissionName) {
        return checkAndRequestPermission(context, new String[]{permissionName});
    }

    public static boolean checkAndRequestPermission(Context context, List<String> permissionList) {
        // An empty list gives an empty array, which counts as all granted and returns true.
        return checkAndRequestPermission(context, permissionList.toArray(new String[permissionList.size()]));
    }

    /**
     * A context that is not an Activity fails the cast below with ClassCastException; it is
     * caught, printed and false is returned with no request made. A null array or name also ends
     * in false.
     */
    public static boolean checkAndRequestPermission(Context context, String[] permissions) {
        try {
            //check permission
            List<String> undefinedPermissions = new ArrayList<>();
            for (String p : permissions) {
                int checkValue = ActivityCompat.checkSelfPermission(context, p);
                if (checkValue != PackageManager.PERMISSION_GRANTED) undefinedPermissions.add(p);
            }

            //check permission used if not permission then request the permission
            if (undefinedPermissions.size() > 0) {
                // Only the missing names are asked for, so the user is not prompted again for
                // granted ones.
                ActivityCompat.requestPermissions((Activity) context, undefinedPermissions.toArray(new String[undefinedPermissions.size()]), REQUEST_PERMISSION_CODE);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as the two-argument version, but the caller picks the request code so separate flows
     * can tell their results apart.
     */
    public static boolean checkAndRequestPermission(Context context, String[] permissions, int requestCode) {
        try {
            //check permission
            List<String> undefinedPermissions = new ArrayList<>();
            for (String p : permissions) {
                int checkValue = ActivityCompat.checkSelfPermission(context, p);
                if (checkValue != PackageManager.PERMISSION_GRANTED) undefinedPermissions.add(p);
            }

            //check permission used if not permission then request the permission
            if (undefinedPermissions.size() > 0) {
                ActivityCompat.requestPermissions((Activity) context, undefinedPermissions.toArray(new String[undefinedPermissions.size()]), requestCode);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only checks and never requests, so any Context works because nothing is cast; an empty array
     * returns true.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        try {
            //check permission
            List<String> undefinedPermissions = new ArrayList<>();
            for (String p : permissions) {
                int checkValue = ActivityCompat.checkSelfPermission(context, p);
                if (checkValue != PackageManager.PERMISSION_GRANTED) undefinedPermissions.add(p);
            }
            //check permission used
            return undefinedPermissions.size() <= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
