/*
 * Gates the face check on the camera and microphone permissions. checkPermissions either passes at
 * once, asks the system, or, once a refusal has been seen, shows a dialog that leads to the app's
 * settings. The activity must forward its permission result to onRequestPermissionsResult. That
 * method records a refusal in a static flag, and runs the continuation only when all permissions
 * were granted. The flag lasts for the whole process, so later checks skip the system prompt.
 */
package com.netease.gl.glidentify.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.netease.gl.glidentify.dialog.CommonDialog;

/**
 * The camera and microphone permissions of the face check. After a refusal the user is sent to
 * the app's settings instead of being asked again.
 */
public class CameraAudioPermissionUtils {
    /**
     * Activities pass this to onRequestPermissionsResult unchanged; results carrying other codes
     * are ignored.
     */
    public static final int REQUEST_CODE = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Set on the first denied result and never reset here, so it lasts until the process ends.
     */
    private static boolean refused = false;

    public static boolean checkPermission(Context context, String permission) {
        // Below Android 6 permissions are granted at install time, so the runtime check is
        // skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when both are granted; else asks for them, or after a refusal shows the settings dialog. */
    public static boolean checkPermissions(Activity activity, View.OnClickListener settingClick) {
        if (checkPermission(activity, PERMISSIONS[0]) && checkPermission(activity, PERMISSIONS[1])) {
            return true;
        }
        // After a refusal the dialog is shown with finishOnCancel true, so backing out of it
        // closes the activity.
        if (refused) {
            showSettingDialog(activity, true, settingClick);
        } else {
            // The answer arrives later through the activity's onRequestPermissionsResult;
            // returning false tells the caller to wait for it.
            activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        return false;
    }

    /** Runs onGranted when all were granted; else the settings dialog, whose cancel may finish the activity. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults,
                                                  Runnable onGranted, boolean finishOnCancel, View.OnClickListener settingClick) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A single denial is enough to stop. For example, camera granted and microphone denied
        // still shows the settings dialog and does not run onGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                refused = true;
                showSettingDialog(activity, finishOnCancel, settingClick);
                return;
            }
        }
        // An empty result array, which the system gives for an interrupted request, runs nothing
        // and does not mark a refusal.
        if (grantResults.length > 0) {
            onGranted.run();
        }
    }

    private static void showSettingDialog(final Activity activity, boolean finishOnCancel, final View.OnClickListener settingClick) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("权限使用说明");
        dialog.setContent("人脸验证需要使用相机和麦克风，请在设置中允许");
        dialog.setLeftAction("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The caller's listener runs before the settings screen opens.
                settingClick.onClick(v);
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
        // Without this listener, cancelling only closes the dialog and the activity stays open.
        if (finishOnCancel) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    activity.finish();
                }
            });
        }
        dialog.show();
    }
}
