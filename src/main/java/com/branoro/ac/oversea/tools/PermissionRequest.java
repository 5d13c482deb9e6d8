/*
 * Checks a fixed list of five Wi-Fi, network and camera permissions for an Activity and asks the
 * system for the ones not yet granted. getNoGrantedPermission splits the denied permissions into
 * two groups: those where the system recommends showing a rationale and those where it does not.
 * requestMultiPermissions requests one group per call under code 100, and it calls the listener
 * only when nothing is denied. The system's answer arrives in the Activity's permission-result
 * callback, not in this class.
 */
package com.branoro.ac.oversea.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求
 */
public class PermissionRequest {
    public final static int CODE_MULTI_PERMISSION = 100;//权限申请自定义码

    /**
     * 需要进行检测的权限数组
     */
    private static final String[] requestPermissions = new String[] {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * 接口回调
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }


    public void requestMultiPermissions(Activity activity,PermissionGrant listener) {
        // Both lists come from a fresh check. Either is null only when checkSelfPermission threw;
        // in that case a toast was already shown and nothing is requested.
        List<String> listPermissionsNeeded = getNoGrantedPermission(activity, false);//checkSelfPermission
        List<String> needExplain = getNoGrantedPermission(activity, true);//shouldShowRequestPermissionRationale
        if(listPermissionsNeeded == null || needExplain == null) {
            return;
        }
        // Permissions without a rationale go first. The rationale group is requested only on a
        // later call, once the first group is empty, so a call that finds both kinds requests just
        // the first.
        if (listPermissionsNeeded.size() > 0) {
            // checkSelfPermission
            // Request the denied permissions
            ActivityCompat.requestPermissions(activity,
                    listPermissionsNeeded.toArray
                            (new String[listPermissionsNeeded.size()]),
                    CODE_MULTI_PERMISSION);
        }
        else if(needExplain.size() > 0) {
            // shouldShowRequestPermissionRationale
            ActivityCompat.requestPermissions(activity,
                    needExplain.toArray
                            (new String[needExplain.size()]),
                    CODE_MULTI_PERMISSION);
        }
        else {
            // Reached only when every listed permission is already granted.
            listener.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 显示确认框
     */
    private void showMessageOKCancel(Activity activity,String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * 获得未被允许的权限
     * @param isExplain
     * @return
     */
    public ArrayList<String> getNoGrantedPermission(Activity activity,boolean isExplain){
        ArrayList<String> needExplain = new ArrayList<>();
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        String permission;
        int permissionCheck;
        // For example, if CAMERA is denied and shouldShowRequestPermissionRationale returns true,
        // it lands in needExplain. A denied permission with no rationale lands in
        // listPermissionsNeeded, and granted ones land in neither.
        for(int i=0; i< requestPermissions.length; i++) {
            permission = requestPermissions[i];
            try{
                permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
            }catch(RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                return null;
            }

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if(isExplain) {
                        needExplain.add(permission);
                    }

                } else {
                    if(!isExplain) {
                        listPermissionsNeeded.add(permission);
                    }
                }
            }
        }
        return isExplain ? needExplain : listPermissionsNeeded;
    }

}
