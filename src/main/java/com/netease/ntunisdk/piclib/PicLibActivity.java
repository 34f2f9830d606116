/*
 * Hosts a media picker that returns chosen or captured images and videos to its caller. On
 * creation it reads the launch intent into a shared view model, then checks storage or camera
 * permissions and either opens the album fragment or starts the system camera. Fragments drive the
 * activity through view-model LiveData. newFragment names a page to push, or an action, and
 * sendSelected asks for the selection to be returned. On return, oversized images are scaled on
 * background tasks, and the results are gathered by selection index. Once every slot is filled,
 * they are sent back under RES_CODE with code 1, while permission refusals finish with code -1 or
 * -2. Back presses unwind in order: media import, compression, fragment stack, bucket list, and
 * only then the default handling.
 */
package com.netease.ntunisdk.piclib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.fragment.ShowMediaFragment;
import com.netease.ntunisdk.piclib.loader.LoadMediaFromOtherTask;
import com.netease.ntunisdk.piclib.loader.PhotographTask;
import com.netease.ntunisdk.piclib.loader.ScaleImageLoadTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.HandlerUtils;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.ChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PicLibActivity extends FragmentActivity {

    private static final String TAG = "PicLibActivity";

    /**
     * Static and shared by every instance. It is read in attachBaseContext and recordArab, so a
     * value set with setLanguage only affects activities attached after the call. Null or empty
     * means the system locale is used.
     */
    private static String language = null;

    /**
     * Hashing a fixed string and masking with 0xffff gives a stable value in 0..65535, even when
     * Math.abs returns a negative number. FragmentActivity requires permission and activity
     * request codes to fit in the lower 16 bits. This one is used as the result code for every
     * setResult call, and callers tell outcomes apart by the "code" extra.
     */
    public final static int RES_CODE = Math.abs((TAG + "res").hashCode()) & 0xffff;
    /**
     * These three codes choose the permission set in handlePermission and the tip texts. They come
     * back in onRequestPermissionsResult to pick the follow-up step.
     */
    public static final int REQUEST_STORAGE = Math.abs((TAG + "storage").hashCode()) & 0xffff;
    public static final int REQUEST_CAMERA = Math.abs((TAG + "camera").hashCode()) & 0xffff;
    public static final int REQUEST_CAMERA_STORAGE = Math.abs((TAG + "camera_storage").hashCode()) & 0xffff;

    private Activity mContext;

    /**
     * Resource name resolved to an id at runtime through ResUtil rather than through a generated R
     * constant.
     */
    private final String theLayout = "activity_us_pic_lib";

    private FrameLayout picLibContainer;
    private int picLibContainerId;
    private View vSendingCover;
    private ProgressBar pbSending;

    private FragmentManager fragmentManager;
    private FragmentControl fragmentControl;

    private ViewModelPicLib viewModelPicLib;

    private int statusBarColor;
    private int systemUiVisibility;
    /**
     * Request code of the camera capture started by takeMedia. onActivityResult only treats
     * results carrying this code as camera results.
     */
    private final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xffff;
    private boolean lastIsLightFlag = false;

    /**
     * Output location handed to the camera app. It is set just before the capture starts and read
     * back in onActivityResult.
     */
    private Uri uriFromCamera;
    /**
     * Created lazily on the first toCamera call that needs a choice, then reused.
     */
    private ChooseDialog chooseDialog;

    /**
     * Dialog shown after a refusal. permTipAlerter below is shown before a request. Each is
     * dismissed before being replaced and again in onDestroy.
     */
    private Alerter permAlerter;
    private Alerter permTipAlerter;

    /**
     * Cache-directory paths of the thumbnails the current processMedia batch writes. It is cleared
     * at the start of each batch, and a copy is posted to PicHandler when that batch is cancelled.
     */
    private final List<String> compressedImageFilePaths = new LinkedList<>();
    /**
     * Scale tasks of the current batch. A non-empty list means compression is still running, which
     * cancelImageCompressionTask uses to consume a back press.
     */
    private final List<ScaleImageLoadTask> scaleImageLoadTasks = new LinkedList<>();

    /**
     * Batch stamp taken from the clock in processMedia and passed to every task. Callbacks whose
     * tag differs are dropped. Cancelling sets it to 0, so a late result from batch T fails the T
     * != 0 check and is ignored.
     */
    private long scaleImageLoadTasksTag;

    private ScaleImageLoadTask.OnScaleCallbackListener onScaleCallbackListener;

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * The string cache is cleared before the base context is replaced, so later lookups resolve
     * against the locale chosen in switchLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        ResUtil.clearStringCache();
        super.attachBaseContext(switchLanguage(newBase));
    }

    /**
     * Only a language accepted by OtherUtils.checkLanguage changes the context. "zh-Hans" maps to
     * Locale.CHINA, "zh-Hant" to Locale.TAIWAN, and any other code is turned by
     * OtherUtils.languageMap into a language-only Locale. The current configuration is copied, so
     * only the locale differs. Any exception is logged and the original context is returned
     * unchanged.
     */
    private Context switchLanguage(Context newBase) {
        Context result = newBase;
        if (OtherUtils.checkLanguage(language)) {
            try {
                Locale locale;
                if ("zh-Hans".equals(language)) {
                    locale = Locale.CHINA;
                } else if ("zh-Hant".equals(language)) {
                    locale = Locale.TAIWAN;
                } else {
                    locale = new Locale(OtherUtils.languageMap(language));
                }
                Configuration config = new Configuration(newBase.getResources().getConfiguration());
                config.setLocale(locale);
                result = newBase.createConfigurationContext(config);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "switchLanguage -> e: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Sets arabFlag from the effective language. An explicit language must equal "ar" exactly.
     * Otherwise the first system locale is used, read from LocaleList on API 24 and above and from
     * the deprecated Configuration.locale below that.
     */
    private void recordArab() {
        viewModelPicLib.arabFlag = false;
        if (TextUtils.isEmpty(language)) {
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = getResources().getConfiguration().getLocales();
                if ((localeList != null) && (localeList.size() > 0)) {
                    locale = localeList.get(0);
                }
            } else {
                locale = getResources().getConfiguration().locale;
            }
            if (locale != null) {
                viewModelPicLib.arabFlag = "ar".equals(locale.getLanguage());
            }
        } else {
            viewModelPicLib.arabFlag = "ar".equals(language);
        }
    }

    /**
     * Order matters here. initRequestOptions must run before SelectedHolder is built so the holder
     * receives the final maxNum, and the observers must be registered before the first newFragment
     * value is set at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSdkUtils.d(TAG, "onCreate");

        setContentView(ResUtil.getLayoutId(this, theLayout));

        mContext = this;

        picLibContainerId = ResUtil.getIdId(this, "fl_pic_lib_container");

        picLibContainer = findViewById(picLibContainerId);
        vSendingCover = findViewById(ResUtil.getIdId(this, "v_pic_lib_sending_cover"));
        pbSending = findViewById(ResUtil.getIdId(this, "pb_pic_lib_sending_progress"));

        viewModelPicLib = new ViewModelProvider(this, ConstantLegacy.VMPFactory).get(ViewModelPicLib.class);

        initRequestOptions();
        // Display metrics are captured once at creation and stored in the view model.
        viewModelPicLib.screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        viewModelPicLib.screenHeightPixels = getResources().getDisplayMetrics().heightPixels;
        viewModelPicLib.density = getResources().getDisplayMetrics().density;

        viewModelPicLib.selectedHolder = new SelectedHolder(viewModelPicLib.mediaRequestOptions.maxNum);

        recordArab();

        fragmentManager = getSupportFragmentManager();
        // Fragments are added to and removed from the fl_pic_lib_container view.
        fragmentControl = new FragmentControl(getSupportFragmentManager(), picLibContainerId);

        // Values are fully qualified class names. The text after the last dot chooses the error
        // message, so "com.netease.ntunisdk.piclib.fragment.ShowMediaFragment" becomes
        // "ShowMediaFragment", and a name without a dot is used whole. "TakeMediaFragment" and
        // "FinishCurrentFragment" are not fragments. They start the camera or act as a back press,
        // then return without adding anything.
        viewModelPicLib.newFragment.observe(this, fragmentName -> {
            UniSdkUtils.d(TAG, "observe " + fragmentName);
            String simpleName = fragmentName.substring(fragmentName.lastIndexOf('.') + 1);
            String showMistake = ResUtil.getString(mContext, "picedit_unknown_mistake");
            switch (simpleName) {
                case "ShowMediaFragment":
                    showMistake = ResUtil.getString(mContext, "picedit_display_page_error");
                    break;
                case "PreviewMediaFragment":
                    showMistake = ResUtil.getString(mContext, "picedit_preview_page_error");
                    break;
                case "EditMediaFragment":
                    showMistake = ResUtil.getString(mContext, "picedit_edit_page_error");
                    break;
                case "TakeMediaFragment":
                    // Asks with REQUEST_CAMERA and autoFinish false, so declining the tip dialog
                    // leaves the album open. If permission is missing, the camera is started later
                    // from onRequestPermissionsResult.
                    if (checkCameraAgain() && handlePermission(REQUEST_CAMERA, false)) {
                        toCamera();
                    }
                    return;
                case "FinishCurrentFragment":
                    onBackPressed();
                    return;
            }
            // addFragment reporting failure shows the page-specific message, or the generic one
            // for names not listed above.
            if (!fragmentControl.addFragment(fragmentName)) {
                Toast.makeText(getApplicationContext(), showMistake, Toast.LENGTH_SHORT).show();
            }
        });

        // true returns the selection through processMedia, and false behaves like a back press.
        viewModelPicLib.sendSelected.observe(this, isFinish -> {
            if (isFinish) {
                processMedia();
            } else {
                onBackPressed();
            }
        });

        // Album mode needs storage permission before the album page is pushed. Every other method
        // goes straight to the camera and needs camera and storage permission. autoFinish true
        // means declining the tip finishes with code -2.
        if (viewModelPicLib.mediaRequestOptions.methodType.equals("openAlbum")) {
            if (handlePermission(REQUEST_STORAGE, true)) {
                viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
            }
        } else {
            if (checkCameraAgain() && handlePermission(REQUEST_CAMERA_STORAGE, true)) {
                toCamera();
            }
        }
    }

    /**
     * Returns true only when every permission in the chosen set is already granted. Otherwise it
     * starts an asynchronous request and returns false, and the caller's next step continues in
     * onRequestPermissionsResult under the request code types. When ENABLE_UNISDK_PERMISSION_TIPS
     * is 1, an explanatory dialog comes before the system prompt. Any code other than the two
     * storage codes asks for the camera only.
     */
    private boolean handlePermission(int types, boolean autoFinish) {
        UniSdkUtils.i(TAG, "handlePermission");
        String[] permissions;
        int showTipsType = SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0);
        if (types == REQUEST_STORAGE) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else if (types == REQUEST_CAMERA_STORAGE) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{Manifest.permission.CAMERA};
        }
        if (OtherUtils.checkPermission(this, permissions)) {
            UniSdkUtils.i(TAG, "checkPermission result: true");
            return true;
        }
        if (showTipsType == 1) {
            showPermissionAlerter(types, permissions, autoFinish);
        } else {
            ActivityCompat.requestPermissions(this, permissions, types);
        }
        UniSdkUtils.i(TAG, "checkPermission result: false");
        return false;
    }

    /**
     * The message comes from an SDK property, with a localized string as the default, and any
     * earlier tip dialog is dismissed first. The first button asks for the permissions under type.
     * The second finishes with code -2 only when autoFinish is set, and otherwise just closes the
     * dialog.
     */
    private void showPermissionAlerter(int type, String[] permissions, boolean autoFinish) {
        String message;
        String defaultPopTips;
        String button1 = ResUtil.getString(this, "picedit_got_it");
        String button2 = ResUtil.getString(this, "picedit_cancel");
        if (type == REQUEST_STORAGE) {
            defaultPopTips = ResUtil.getString(this, "picedit_need_permission_of_storage");
            message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_RW_PERMISSION_TIPS", defaultPopTips);
        } else if (type == REQUEST_CAMERA_STORAGE) {
            defaultPopTips = ResUtil.getString(this, "picedit_need_permission_of_storage_camera");
            message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_RWC_PERMISSION_TIPS", defaultPopTips);
        } else {
            defaultPopTips = ResUtil.getString(this, "picedit_need_permission_of_camera");
            message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_C_PERMISSION_TIPS", defaultPopTips);
        }
        if (permTipAlerter != null) {
            permTipAlerter.dismiss();
        }
        permTipAlerter = new Alerter(this);
        permTipAlerter.showDialog(null, message, button1, (dialog, which) -> {
            ActivityCompat.requestPermissions(mContext, permissions, type);
        }, button2, (dialog, which) -> {
            if (autoFinish) {
                Intent data = new Intent();
                data.putExtra("code", -2);
                setResult(RES_CODE, data);
                finish();
            }
        }, null);
    }

    /**
     * Background tasks are cancelled and cached bitmaps released before teardown, and open dialogs
     * are dismissed so no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        UniSdkUtils.d(TAG, "onDestroy");
        TaskExecutor.cancel();
        BitmapCache.getBitmapCache(this).release();
        fragmentControl.clear();
        if (permTipAlerter != null) {
            permTipAlerter.dismiss();
        }
        if (permAlerter != null) {
            permAlerter.dismiss();
        }
        onScaleCallbackListener = null;
        super.onDestroy();
    }

    public void setStatusColor(boolean isLightMode) {}

    /**
     * The file name uses the current time plus an extension chosen by type, for example "IMG_" +
     * millis + ".jpeg". If OtherUtils.createMediaUri yields no usable URI, a toast is shown and no
     * camera is started. The write-grant flag lets the camera app write into that URI.
     */
    public void takeMedia(ConstantLegacy.MediaType type) {
        UniSdkUtils.d(TAG, "takeMedia, type: " + type);
        Intent intent = new Intent();
        String name;
        if (type == ConstantLegacy.MediaType.VIDEO) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            name = "VID_" + System.currentTimeMillis() + ".mp4";
        } else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            name = "IMG_" + System.currentTimeMillis() + ".jpeg";
        }
        uriFromCamera = OtherUtils.createMediaUri(this, name, type,false, null);
        UniSdkUtils.d(TAG, "uriFromCamera: " + uriFromCamera);
        if (uriFromCamera == null || TextUtils.isEmpty(uriFromCamera.toString())) {
            Toast.makeText(
                    getApplicationContext(),
                    ResUtil.getString(this, "picedit_failed2open_camera"),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromCamera);
        startActivityForResult(intent, REQ_CODE);
    }

    /**
     * A successful camera result shows the cover and hands the URI to PhotographTask. A cancelled
     * capture finishes the activity only in openCamera mode, so album users stay on the album. A
     * successful ShowMediaFragment.TO_OTHER result is imported through LoadMediaFromOtherTask, and
     * a null intent there shows a failure toast. All other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && RESULT_OK == resultCode && uriFromCamera != null && !TextUtils.isEmpty(uriFromCamera.toString())) {
            pbSending.setVisibility(View.VISIBLE);
            vSendingCover.setVisibility(View.VISIBLE);
            TaskExecutor.execute(new PhotographTask(mContext, uriFromCamera, viewModelPicLib, vSendingCover, pbSending));
        } else {
            if (requestCode == REQ_CODE && resultCode == RESULT_CANCELED) {
                if (viewModelPicLib.mediaRequestOptions.methodType.equals("openCamera")) {
                    finish();
                }
            } else if (requestCode == ShowMediaFragment.TO_OTHER && resultCode == RESULT_OK) {
                if (data != null) {
                    pbSending.setVisibility(View.VISIBLE);
                    vSendingCover.setVisibility(View.VISIBLE);
                    TaskExecutor.execute(new LoadMediaFromOtherTask(data, mContext, viewModelPicLib, vSendingCover, pbSending));
                } else {
                    Toast.makeText(this, ResUtil.getString(mContext, "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The media type changes only for "image" or "video". Quality defaults to 3 and anything
     * outside 0..3 becomes 3, so 7 or -1 both end up as 3. The remaining options apply only to
     * openAlbum. singleSelected overrides max_count because it is applied after it. selectTogether
     * clears the type to null, which makes toCamera offer a choice. support_camera can only turn
     * hardware support off, never on.
     */
    public void initRequestOptions() {
        String intentMediaType = getIntent().getStringExtra("media_type");
        if ("image".equals(intentMediaType)) {
            viewModelPicLib.mediaRequestOptions.type = ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE;
        } else if ("video".equals(intentMediaType)) {
            viewModelPicLib.mediaRequestOptions.type = ConstantLegacy.MediaType.VIDEO;
        }
        viewModelPicLib.mediaRequestOptions.quality = getIntent().getIntExtra("quality", 3);
        if (viewModelPicLib.mediaRequestOptions.quality > 3 || viewModelPicLib.mediaRequestOptions.quality < 0) {
            viewModelPicLib.mediaRequestOptions.quality = 3;
        }
        viewModelPicLib.mediaRequestOptions.supportCamera = checkCameraHardware();
        String methodId = getIntent().getStringExtra("method_id");
        viewModelPicLib.mediaRequestOptions.methodType = methodId;
        if ("openAlbum".equals(methodId)) {
            int maxNum = getIntent().getIntExtra("max_count", 0);
            if (maxNum > 0) {
                viewModelPicLib.mediaRequestOptions.maxNum = maxNum;
            }
            if (getIntent().getBooleanExtra("selectTogether", false)) {
                viewModelPicLib.mediaRequestOptions.type = null;
            }
            if (getIntent().getBooleanExtra("singleSelected", false)) {
                viewModelPicLib.mediaRequestOptions.maxNum = 1;
            }
            if (viewModelPicLib.mediaRequestOptions.supportCamera) {
                viewModelPicLib.mediaRequestOptions.supportCamera = getIntent().getBooleanExtra("support_camera", false);
            }
            viewModelPicLib.mediaRequestOptions.supportGif = getIntent().getBooleanExtra("support_gif", false);
        }
    }

    /**
     * True only if the device reports a camera and some app answers both the image capture action
     * and the video capture action.
     */
    protected boolean checkCameraHardware() {
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent imageIntent = new Intent();
            imageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> imageAppInfos = this.getPackageManager().queryIntentActivities(imageIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if ((imageAppInfos != null) && (imageAppInfos.size() != 0)) {
                Intent videoIntent = new Intent();
                videoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                List<ResolveInfo> videoAppInfos = this.getPackageManager().queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                return (videoAppInfos != null) && (videoAppInfos.size() != 0);
            }
            return false;
        } else {
            UniSdkUtils.d(TAG, "has no camera");
            return false;
        }
    }

    /**
     * Checks the flag set in initRequestOptions. In openCamera mode a missing camera shows a toast
     * and finishes the activity. In album mode it returns false without any message.
     */
    private boolean checkCameraAgain() {
        if(!viewModelPicLib.mediaRequestOptions.supportCamera) {
            if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                String errorMsg = ResUtil.getString(mContext,"picedit_not_support_camera");
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * A null type means images and videos are both allowed, so the user picks one in the dialog
     * first.
     */
    private void toCamera() {
        if (viewModelPicLib.mediaRequestOptions.type == null) {
            if (chooseDialog == null) {
                chooseDialog = new ChooseDialog(this, true, clickType -> {
                    if (clickType == ChooseDialog.ChooseClickListener.ClickType.IMAGE) {
                        takeMedia(ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE);
                    } else if (clickType == ChooseDialog.ChooseClickListener.ClickType.VIDEO) {
                        takeMedia(ConstantLegacy.MediaType.VIDEO);
                    }
                });
            }
            chooseDialog.show();
        } else {
            takeMedia(viewModelPicLib.mediaRequestOptions.type);
        }
    }

    /**
     * On refusal, showTips becomes true when any permission no longer shows a rationale, which
     * after a denial generally means the user asked not to be prompted again. Storage requests
     * then finish with code -1, either from the dialog button or directly. Camera-only refusals
     * leave the activity open and at most show a toast. On approval, camera codes recheck support
     * and open the camera, and the storage code pushes the album page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!OtherUtils.isPermissionsGranted(grantResults)) {
            boolean showTips = false;
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showTips = true;
                    break;
                }
            }
            int tipsType = SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0);
            String button = ResUtil.getString(this, "picedit_got_it");
            String message;
            if (requestCode == REQUEST_CAMERA_STORAGE) {
                String defaultPopTips = ResUtil.getString(this, "picedit_reject_permission_of_storage_camera_tip");
                message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_RWC_PERMISSION_TIPS", defaultPopTips);
            } else if (requestCode == REQUEST_CAMERA) {
                String defaultPopTips = ResUtil.getString(this, "picedit_reject_permission_of_camera_tip");
                message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS", defaultPopTips);
            } else {
                String defaultPopTips = ResUtil.getString(this, "picedit_reject_permission_of_storage_tip");
                message = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS", defaultPopTips);
            }
            // Dialog only when ENABLE_UNISDK_PERMISSION_TIPS is 1. The toast in the other branch
            // only appears when that setting is 0.
            if (tipsType == 1 && showTips) {
                if (permAlerter != null) {
                    permAlerter.dismiss();
                }
                permAlerter = new Alerter(this);
                permAlerter.showDialog(null, message, button, (dialog, which) -> {
                    if (requestCode == REQUEST_CAMERA_STORAGE || requestCode == REQUEST_STORAGE) {
                        Intent data = new Intent();
                        data.putExtra("code", -1);
                        setResult(RES_CODE, data);
                        finish();
                    }
                }, null, null, null);
            } else {
                if (requestCode == REQUEST_CAMERA_STORAGE || requestCode == REQUEST_STORAGE) {
                    if (tipsType == 0 && showTips) {
                        Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    Intent data = new Intent();
                    data.putExtra("code", -1);
                    setResult(RES_CODE, data);
                    finish();
                } else if (tipsType == 0 && showTips) {
                    Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            UniSdkUtils.d(TAG, "onRequestPermissionsResult");
            if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CAMERA_STORAGE) {
                if (checkCameraAgain()) {
                    toCamera();
                }
            } else if (requestCode == REQUEST_STORAGE) {
                viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
            }
        }
    }

    /**
     * Because of &&, later steps are skipped once one returns false. For example, pressing back
     * during compression with two fragments open first cancels the compression only, and a second
     * press pops the top fragment.
     */
    @Override
    public void onBackPressed() {
        // Each step consumes the back press if it had something to undo.
        boolean flag = true;
        flag = flag && cancelLoadMediaFromOtherTask();
        flag = flag && cancelImageCompressionTask();
        flag = flag && quitFragment();
        flag = flag && hideBucket();
        if (flag) {
            super.onBackPressed();
        }
    }

    /**
     * Reads a static field holding the running import task. Cancelling it consumes the press.
     */
    private boolean cancelLoadMediaFromOtherTask() {
        if (LoadMediaFromOtherTask.loadMediaFromOtherTask != null) {
            LoadMediaFromOtherTask.loadMediaFromOtherTask.cancel();
            return false;
        }
        return true;
    }

    /**
     * Nulling the listener and zeroing the tag make results from the cancelled tasks be ignored,
     * and the cover is hidden so the user can choose again. The path list is copied before posting
     * with a 4000 ms delay, because the next processMedia clears the original list.
     */
    private boolean cancelImageCompressionTask() {
        if (scaleImageLoadTasks.size() > 0) {
            onScaleCallbackListener = null;
            scaleImageLoadTasksTag = 0;
            vSendingCover.setVisibility(View.INVISIBLE);
            pbSending.setVisibility(View.INVISIBLE);
            viewModelPicLib.processing.setValue(false);
            for (ScaleImageLoadTask task : scaleImageLoadTasks) {
                task.cancel();
            }
            scaleImageLoadTasks.clear();
            Message message = Message.obtain();
            message.obj = new LinkedList<>(compressedImageFilePaths);
            message.what = 1;
            HandlerUtils.PicHandler.getInstance().sendMessageDelayed(message, 4000);
            return false;
        }
        return true;
    }

    /**
     * The last fragment is never popped here. Only stacks larger than one lose their top entry.
     */
    private boolean quitFragment() {
        if (fragmentControl.getSize() > 1) {
            fragmentControl.removeFragment();
            return false;
        }
        return true;
    }

    /**
     * The LiveData value may be null before the first set, so it is checked before unboxing.
     */
    private boolean hideBucket() {
        if (viewModelPicLib.showBucket.getValue() != null && viewModelPicLib.showBucket.getValue()) {
            viewModelPicLib.showBucket.setValue(false);
            return false;
        }
        return true;
    }

    /**
     * Results are stored at selectedIndex - 1, so every selected entity must carry a distinct
     * index from 1 to n for each slot to fill and the order to follow the selection.
     */
    private void processMedia() {
        pbSending.setVisibility(View.VISIBLE);
        vSendingCover.setVisibility(View.VISIBLE);

        MediaInfoEntity[] dataArray = new MediaInfoEntity[viewModelPicLib.selectedHolder.selectedList.size()];
        boolean[] positionArray = new boolean[viewModelPicLib.selectedHolder.selectedList.size()];
        Arrays.fill(positionArray, false);

        int quality = viewModelPicLib.mediaRequestOptions.quality;
        // Target bounds derived from quality. Images within them are returned as they are.
        int[] showSize = OtherUtils.getShowSize(this, quality);
        UniSdkUtils.d(TAG, "showSize: " + showSize[0] + " " + showSize[1]);

        // The listener reads scaleImageLoadTasksTag when it is called, not when it is created, so
        // a later reset to 0 also rejects callbacks from tasks already started.
        onScaleCallbackListener = ((entity, tag) -> {
            if (tag != scaleImageLoadTasksTag) {
                return;
            }
            dataArray[entity.selectedIndex - 1] = entity;
            positionArray[entity.selectedIndex - 1] = true;
            if (processCompleted(positionArray)) {
                sendMedia(dataArray);
            }
        });

        compressedImageFilePaths.clear();
        scaleImageLoadTasksTag = System.currentTimeMillis();

        for (MediaInfoEntity entity : viewModelPicLib.selectedHolder.selectedList) {
            int position = entity.selectedIndex - 1;
            // Scaling happens only when quality is not 0 and the entity is a single-frame image
            // that has an unknown size or is larger than the bounds in either direction. With
            // bounds of 1080x1920, a 4000x3000 image is scaled and an 800x600 image is passed
            // through. Videos and other types are always passed through.
            if (quality != 0 && entity.mediaType == ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE) {
                if (entity.width == 0 || entity.height == 0 || entity.width > showSize[0] || entity.height > showSize[1]) {
                    String[] suffix = OtherUtils.getPreSufFix(entity.name, ".");
                    // The thumbnail name inserts "_uni_sdk_thumb_" and a timestamp between the two
                    // parts returned by OtherUtils.getPreSufFix. The file is placed in the
                    // external cache directory and its path is recorded.
                    String preName = suffix[0] + "_uni_sdk_thumb_" + System.currentTimeMillis() + "." + suffix[1];
                    compressedImageFilePaths.add(getExternalCacheDir() + File.separator + preName);
                    ScaleImageLoadTask task = new ScaleImageLoadTask(this, entity, onScaleCallbackListener, showSize, preName, scaleImageLoadTasksTag);
                    TaskExecutor.execute(task);
                    scaleImageLoadTasks.add(task);
                } else {
                    UniSdkUtils.d(TAG, "no process width: " + entity.width + " height: " + entity.height);
                    dataArray[position] = entity;
                    positionArray[position] = true;
                }
            } else {
                UniSdkUtils.d(TAG, "no process width: " + entity.width + " height: " + entity.height);
                dataArray[position] = entity;
                positionArray[position] = true;
            }
        }
        // Covers batches where nothing needed scaling. An empty selection gives empty arrays,
        // which count as complete and return an empty list.
        if (processCompleted(positionArray)) {
            sendMedia(dataArray);
        }
    }

    /**
     * When every slot is filled, it also clears the task list, so back no longer cancels
     * compression, and hides the progress bar. The cover stays visible until the activity
     * finishes.
     */
    private boolean processCompleted(boolean[] booleans) {
        for (boolean item : booleans) {
            if (!item) {
                return false;
            }
        }
        scaleImageLoadTasks.clear();
        pbSending.setVisibility(View.GONE);
        return true;
    }

    /**
     * Entries keep their selection order in the list, which is returned with code 1 under RES_CODE
     * before the activity finishes.
     */
    private void sendMedia(MediaInfoEntity[] array) {
        Intent intent = new Intent();
        ArrayList<MediaInfoEntity> list = new ArrayList<>(array.length);
        Collections.addAll(list, array);
        intent.putParcelableArrayListExtra("result", list);
        intent.putExtra("code", 1);
        setResult(RES_CODE, intent);
        finish();
    }
}
