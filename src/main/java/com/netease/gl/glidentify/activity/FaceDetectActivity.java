/*
 * Runs a camera-based face check: it explains and requests camera and microphone permissions,
 * opens a camera preview, checks frames for a face inside a fixed target area, and then flashes a
 * sequence of background colours supplied by the view model, recording video when the view model
 * asks for it. Control moves through a status field with five states: detect-face, waiting,
 * light-record, done and restart. Each state is entered only through changeStatus, which also runs
 * that state's UI and timing work. Preview frames arrive through a recorder callback, detection
 * results are applied on the main thread, and delayed steps run on a main-thread handler or a
 * worker handler. When the face helper reports success, the data moves on to an upload activity; a
 * helper failure, a timeout or a bad frame during the light phase resets to face detection.
 */
package com.netease.gl.glidentify.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.FaceDetectViewModel;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.thread.IDSdkThread;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.CameraAudioPermissionUtils;
import com.netease.gl.glidentify.utils.DetectRefreshHelper;
import com.netease.gl.glidentify.utils.DisplayCutoutUtils;
import com.netease.gl.glidentify.utils.DisplayUtil;
import com.netease.gl.glidentify.utils.FaceRecognizeHelper;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.IdCardVideoEffectHelper;
import com.netease.gl.glidentify.utils.NetworkUtil;
import com.netease.gl.glidentify.utils.NotifyHelper;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.CameraPreviewCallBack;
import com.netease.gl.glidentify.video.MediaRecord;
import com.netease.gl.glidentify.video.VideoError;
import com.netease.gl.glidentify.video.cameraview.CameraException;
import com.netease.gl.glidentify.video.cameraview.CameraListener;
import com.netease.gl.glidentify.video.cameraview.CameraView;
import com.netease.gl.glidentify.video.cameraview.PictureResult;
import com.netease.gl.glidentify.video.cameraview.VideoRecorder;
import com.netease.gl.glidentify.video.cameraview.VideoResult;
import com.netease.gl.glidentify.video.utils.DLog;
import com.netease.gl.glidentify.video.views.facedetect.CoverageClearView;
import com.netease.gl.glidentify.video.views.facedetect.CoverageMaskView;
import com.netease.gl.glidentify.video.views.facedetect.ImageProgressView;

import java.util.List;

public class FaceDetectActivity extends LogActivity {
    private static final String TAG = "FaceDetectActivity";
    public static final String SP_NAME = "identify_sdk";
    /**
     * Shared-preference flags recording that the camera or microphone explanation dialog has been
     * shown. Each flag is written right after its dialog is shown, so that dialog never appears
     * again, even if the permission is still missing.
     */
    public static final String SP_HAS_CHECK_CAMERA = "identify_sdk_has_check_camera";
    public static final String SP_HAS_CHECK_AUDIO = "identify_sdk_has_check_audio";

    private TextView tvHint;
    private TextView tvRecordTips;
    private TextView tvRecordTipsTitle;
    private ImageView ivRecordTip;
    private ImageProgressView ipvPerson;
    private CoverageClearView viewCoverageClear;
    private CoverageMaskView viewCoverageMask;
    private ImageView ivBack;
    private LinearLayout tipLayout;
    private View viewBg;
    private View mRestartViewStub;
    private FrameLayout flCoverage;

    /**
     * asyncHandler runs on the looper of the IDSdkThread instance and mainHandler on the UI
     * looper. Both are created in initData, so they stay null until init has run.
     */
    private Handler asyncHandler;
    private Handler mainHandler;

    private MediaRecord mMediaRecord = null;

    private CameraView camera;

    private IdCardVideoEffectHelper mVideoEffectHelper = null;

    /**
     * Written on the main thread by changeStatus and read in the preview callback and in delayed
     * runnables; volatile so those readers see the latest state without locking.
     */
    private volatile int mStatus;
    /**
     * True from a successful startRecord in startLoop until onVideoTaken; onDestroy uses it to
     * decide whether the recorder must be stopped first.
     */
    private volatile boolean mRecording = false;
    /**
     * Index into mRgbItems of the colour being shown. It equals the list size once the sequence
     * has run out, which is what ends the light phase.
     */
    private int mCurRgbIndex;
    private List<RgbItem> mRgbItems;
    private FaceDetectViewModel viewModel;
    private FaceRecognizeHelper mFaceRecognizeHelper = null;

    /**
     * Set when a frame is handed to detection and cleared on the UI thread after its result is
     * applied, so at most one frame is in detection at a time; frames arriving meanwhile are only
     * drawn.
     */
    private volatile boolean isDetectProcessing = false;
    private volatile boolean isLightDetect = false;
    /**
     * Its notify callback is installed by initCodeSubject, and it is cleared in onDestroy.
     */
    private DetectRefreshHelper refreshHelper = new DetectRefreshHelper(1000) {
    };

    /**
     * Cached facing and orientation of the open camera, filled lazily by faceDetect and reset in
     * onResume so a camera reopened after a pause is looked up again.
     */
    private Camera.CameraInfo cameraInfo = null;
    /**
     * Path of the current recording, replaced by getVideoPath each time recording starts.
     * onVideoTaken deletes this file when recording ended outside the light or done states;
     * otherwise the path is passed to the upload activity.
     */
    private String mFinalVideoPath;
    private ValueAnimator mProgressAnimator;
    private ObjectAnimator mBgAnimator;
    private String personId;
    private String name;
    private String url;
    private String mUsageType;
    private int idType = -1;
    private View vMeasureScreenHeight;//用来做为整个方框空间的y坐标以及计算刘海高度
    /**
     * Cutout height measured after the first layout; 0 means none, and fitScreen then leaves the
     * back button where it is.
     */
    private int mDisplayCutoutHeight;
    private float mMeasureScreenWidth = 0;
    /**
     * Bottom edge of the measuring view, used as the usable screen height. It is 0 until the first
     * layout, and while it is 0 getScreenHeight falls back to ScreenUtil.screenMax.
     */
    private float mMeasureScreenHeight = 0;
    /**
     * Set only at the end of init; stops onRequestPermissionsResult from running init a second
     * time.
     */
    private boolean mInited;


    /**
     * Set when onPause stopped a live preview, so onResume restarts detection and onDestroy does
     * not stop the preview a second time.
     */
    boolean onPausePreview = false;


    //检测用的，定位屏幕宽高比例
    private float[] preDefinedRect = null;
    /**
     * Listener handed to the permission utility. When it fires, it sets gotoSetting so that the
     * next onResume re-checks permissions and calls init if they are now granted.
     */
    private View.OnClickListener permissionDialogClickOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (permissionDialogClickOk == null) {
            permissionDialogClickOk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSetting = true;
                }
            };
        }


        // No layout is set here. The content view and everything else are created by init, which
        // runs only at the end of the chain checkCamera, checkAudio, initActivity, or later from a
        // permission callback.
        checkCamera();


    }


    /**
     * 确认获取相机权限
     */
    public void checkCamera() {
        boolean hasCameraPermission = CameraAudioPermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
        boolean hasCameraDialogShow = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_HAS_CHECK_CAMERA, false);
        // The explanation dialog appears only when the permission is missing and the dialog has
        // never been shown. It cannot be cancelled, so only its button continues the chain to
        // checkAudio; in every other case checkAudio runs at once.
        if (!hasCameraPermission && !hasCameraDialogShow) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle("权限使用说明");
            dialog.setContent("相机：保障您正常拍摄及上传图片、视频、身份认证等");
            dialog.setLeftAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    checkAudio();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The flag is stored while the dialog is still open, so leaving the app at this point
            // still counts as having shown it.
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SP_HAS_CHECK_CAMERA, true).apply();
        } else {
            checkAudio();
        }
    }

    /**
     * 确认获取麦克风权限
     */
    public void checkAudio() {
        boolean hasAudioPermission = CameraAudioPermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        boolean hasAudioDialogShow = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_HAS_CHECK_AUDIO, false);
        // Same one-time pattern as checkCamera, except that the button or the else branch
        // continues to initActivity.
        if (!hasAudioPermission && !hasAudioDialogShow) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle("权限使用说明");
            dialog.setContent("麦克风：支持您通过语音功能，与我们产品进行信息交互等");
            dialog.setLeftAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    initActivity();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SP_HAS_CHECK_AUDIO, true).apply();
        } else {
            initActivity();
        }

    }

    public void initActivity() {
        // init runs here only when both permissions are already granted. Otherwise it is reached
        // later from onRequestPermissionsResult, or from onResume after permissionDialogClickOk
        // has set gotoSetting.
        if (CameraAudioPermissionUtils.checkPermissions(this, permissionDialogClickOk)) {
            init();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isFinish = false;
        // isDestroyed exists only from API 17, so on older releases only isFinishing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isFinish = isDestroyed();
        }
        if (mInited || isFinishing() || isFinish) {  //这个条件是为了避免再次授权之后已经初始化完毕，不应该再返回
            return;
        }
        // The Runnable passed in calls init once the utility accepts the grant; the boolean and
        // permissionDialogClickOk are handed straight to the utility.
        CameraAudioPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, true, permissionDialogClickOk);


    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaRecord != null) {

            try {
                // Runs only after init has created the recorder. The preview stops, and both
                // GL-side helpers are released and nulled, so the next frames after resuming
                // rebuild them lazily in processPreview and getFaceHelper.
                mMediaRecord.stopVideoPreview();
                releaseFuEffect();
                releaseFaceDetect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPausePreview = true;
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaRecord != null) {
            mMediaRecord.resume();
        }
        // resume runs on every resume once the recorder exists. Detection restarts from the face
        // step only when onPause had stopped the preview; that restart also re-arms the timeout
        // through initDetect.
        if (mMediaRecord != null && onPausePreview) {
            onPausePreview = false;
            changeStatus(FaceDetectViewModel.STATUS_DETECT_FACE);
        }


        if (gotoSetting) {
            // Cleared before checking, so each return from the settings path triggers at most one
            // init attempt.
            gotoSetting = false;
            if (CameraAudioPermissionUtils.checkPermissions(this, permissionDialogClickOk)) {
                init();
            }
        }


        // Forces faceDetect to re-read the camera facing and orientation on the next frame.
        cameraInfo = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogMaker.dismissProgressDialog();

        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        if (mainHandler != null) {
            // Running animators are cancelled first, since a cancelled fade still posts its next
            // colour step; pending delayed status changes are then removed so they do not touch
            // views after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
        refreshHelper.clear();
        // An active recording is stopped before the preview. The preview is not stopped again if
        // onPause already did it, and destroyVideoPreview and unInit are posted to the recorder's
        // GL thread rather than run here.
        if (mMediaRecord != null) {
            try {
                if (mRecording) {
                    stopRecord();
                }
                if (!onPausePreview) {
                    mMediaRecord.stopVideoPreview();
                }
                mMediaRecord.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMediaRecord.destroyVideoPreview();
                            mMediaRecord.unInit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One request code covers both the upload page and the retry page opened by restartTask;
     * onActivityResult handles both under it.
     */
    private static final int LOOP_UPLOAD_REQUEST_CODE = 100;
    public static final String ID = "id";
    public static final String NAME = "name";

    private void init() {
        // setContentView must come first because initViews finds the views. initData creates the
        // handlers that getFaceHelper and startRestartTask use once the view-model callback calls
        // changeStatus, and initMediaRecord needs the camera view found by initViews.
        setContentView(R.layout.activity_gl_identify_face);


        initWindow();
        initData();
        initViews();
        parseIntent();
        initViewModel();
        initMediaRecord();
        initCodeSubject();
        mInited = true;
    }


    private void parseIntent() {
        Intent intent = getIntent();
        // Missing extras give null. Both values are only forwarded to LoopUploadActivity.
        personId = intent.getStringExtra(ID);
        name = intent.getStringExtra(NAME);
    }



    private void initViewModel() {
        // The loading dialog stays up until the view model answers; every branch of the callback
        // dismisses it first.
        DialogMaker.showLoadingDialog(this);
        viewModel = new FaceDetectViewModel();
        viewModel.init(new ResultCallback<GLResult<FaceDetectInitResult>>() {
            @Override
            public void onResult(GLResult<FaceDetectInitResult> result) {
                DialogMaker.dismissProgressDialog();
                if (result == null || !result.isSuccess() || result.getSpecific() == null) {
                    // A result code of 804 shows the forbidden dialog instead of the generic
                    // failure handling.
                    if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                        showForbiddenDialog();
                    } else {
                        // When the network is available, the failure is reported by toast and the
                        // page closes. When it is not, a dialog is shown instead, and its dismiss
                        // listener closes the page however the dialog is dismissed.
                        if (NetworkUtil.isNetAvailable(FaceDetectActivity.this)) {
                            ToastUtil.showToast(FaceDetectActivity.this, R.string.init_fail);
                            finish();
                        } else {
                            final CommonDialog dialog = new CommonDialog(FaceDetectActivity.this);
                            dialog.setContent("网络错误，请重新尝试");
                            dialog.setLeftAction("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                } else {
                    // Only a successful result with a non-null payload starts face detection.
                    changeStatus(FaceDetectViewModel.STATUS_DETECT_FACE);
                }


            }
        });
    }


    private void initData() {
        mainHandler = new Handler(Looper.getMainLooper());
        asyncHandler = new Handler(IDSdkThread.getInstance().getLooper());
    }

    private void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // screenBrightness is a fraction from 0 to 1, so 0.7f fixes this window at 70% brightness,
        // and FLAG_KEEP_SCREEN_ON stops the screen from timing out during detection.
        layoutParams.screenBrightness = 0.7f;
        getWindow().setAttributes(layoutParams);
        setCutoutForXiaomi();
    }


    /**
     * Calls the hidden Window.addExtraFlags method by reflection, but only when Build.MANUFACTURER
     * matches the name below, ignoring case. If the method is absent or the call throws, a debug
     * line is logged and nothing else changes.
     */
    private void setCutoutForXiaomi() {
        try {
            String manufacturer = Build.MANUFACTURER;
            boolean isXiaomi = false;
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")) {
                isXiaomi = true;
            }
            if (isXiaomi) {
                Window.class.getMethod("addExtraFlags", int.class).invoke(getWindow(), 0x00000700);
            }
        } catch (Exception e) {
            DLog.d(TAG, "addExtraFlags not found.");
        }
    }


    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        flCoverage = findViewById(R.id.fl_coverage);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);
        tvHint = findViewById(R.id.tv_hint_light);
        tvRecordTips = findViewById(R.id.tv_desc_content);
        tvRecordTipsTitle = findViewById(R.id.tv_desc_title);
        ivRecordTip = findViewById(R.id.iv_desc);


        viewBg = findViewById(R.id.view_bg);
        viewCoverageMask = findViewById(R.id.view_coverage_mask);
        camera = findViewById(R.id.camera);
        ipvPerson = findViewById(R.id.ipv_person);
        viewCoverageClear = findViewById(R.id.view_coverage_clear);
        tipLayout = findViewById(R.id.layout_tip);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Computed in a layout callback because the cutout and the view's Y position are
                // known only after the view is placed. The measuring view's bottom edge becomes
                // mMeasureScreenHeight, which adjustTipView uses.
                mDisplayCutoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(FaceDetectActivity.this, vMeasureScreenHeight);
                mMeasureScreenHeight = vMeasureScreenHeight.getY() + vMeasureScreenHeight.getHeight();
                // The initial cover view is hidden 500 ms later rather than at once; the null
                // check covers a layout that lacks it.
                vMeasureScreenHeight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = findViewById(R.id.v_init_cover);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }, 500);

                // Removed inside the first callback so the measurement and margin changes run
                // once; otherwise every later layout pass, including those caused by the margin
                // changes below, would repeat them.
                vMeasureScreenHeight.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                fitScreen(ivBack);

                adjustTipView();

            }
        });
        tvRecordTipsTitle.getPaint().setFakeBoldText(true);
    }

    private void fitScreen(View iv) {
        if (mDisplayCutoutHeight == 0) {
            return;
        }
        // Only RelativeLayout parameters are changed. The new top margin is the cutout plus 5 dp;
        // for example, a 90 px cutout at 3x density gives 90 + 15 = 105 px.
        if (iv.getLayoutParams() != null && iv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            layoutParams.topMargin = mDisplayCutoutHeight + ScreenUtil.dip2px(5);
            iv.setLayoutParams(layoutParams);
        }
    }

    /***
     * 如果超出屏幕则把tip向上移动一段，需要预留46dp空间
     */
    private void adjustTipView() {
        try {
            ViewGroup.LayoutParams layoutParams = tipLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.MarginLayoutParams) {
                // Space left below the coverage frame and the tip, minus 46 dp. For example, at 3x
                // density a 2000 px usable height, frame Y 300, frame height 900 and tip height
                // 200 give 2000 - 300 - 900 - 200 - 138 = 462 px; a negative result is clamped to
                // 0.
                float freeSpace = mMeasureScreenHeight - flCoverage.getY() - flCoverage.getMeasuredHeight() - tipLayout.getMeasuredHeight() - DisplayUtil.dip2px(this, 46);
                if (freeSpace < 0) {
                    freeSpace = 0;
                }
                int maxMargin = DisplayUtil.dip2px(this, 161);
                RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) layoutParams;
                // The margin is capped at 161 dp (483 px at 3x), so in the example above the top
                // margin becomes 462 px.
                params.topMargin = (int) Math.min(maxMargin, freeSpace);
                tipLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMediaRecord() {
        MediaRecord.MediaRecordPara para = new MediaRecord.MediaRecordPara();
        para.setContext(getApplicationContext());
        mMediaRecord = new MediaRecord(para);

        startVideoPreview();
        mMediaRecord.setCameraPreviewCallBack(new CameraPreviewCallBack() {
            @Override
            public int processPreview(int texture, float[] matrix, int width, int height) {
                // The effect helper is created lazily on the first frame. Because releaseFuEffect
                // nulls it, the first frame after a release creates a new one.
                int resultId = texture;
                if (mVideoEffectHelper == null) {
                    mVideoEffectHelper = new IdCardVideoEffectHelper(getApplicationContext(), mMediaRecord);
                }
                // The effect output is what the preview shows, with height and width passed in
                // that order. Detection below is fed the original camera texture, not this output.
                resultId = mVideoEffectHelper.transferCameraInputTexture(texture, height, width, 0, true);
                // Detection runs only in the face and light-record states and only when no earlier
                // frame is still being handled. In both of those states the isFront argument
                // evaluates to true.
                if (!isDetectProcessing && (mStatus == FaceDetectViewModel.STATUS_DETECT_FACE || mStatus == FaceDetectViewModel.STATUS_LIGHT_RECORD)) {
                    faceDetect(texture, width, height, 0, mStatus == FaceDetectViewModel.STATUS_DETECT_FACE || mStatus == FaceDetectViewModel.STATUS_LIGHT_RECORD);
                }
                return resultId;
            }
        });
        mMediaRecord.addCameraViewListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                boolean isDestroyed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                }
                // Late callbacks after the page has closed are ignored, so done() does not post
                // work or open the upload page for a finished activity.
                if (isFinishing() || isDestroyed) {
                    return;
                }
                mRecording = false;
                // In the light or done state this is the wanted recording, so completion continues
                // through done(). After a restart the status is back at face detection, so the
                // file at mFinalVideoPath is removed instead.
                if (mStatus == FaceDetectViewModel.STATUS_LIGHT_RECORD || mStatus == FaceDetectViewModel.STATUS_DONE) {
                    done();
                    IDSDKLogUtils.logVideoRecordResult("1", "0", "0", "0");

                } else {
                    FileUtil.deleteFile(mFinalVideoPath);//刪除多餘視頻
                }
            }

            @Override
            public void onVideoFailure(VideoResult result, Throwable throwable) {
                super.onVideoFailure(result, throwable);
                // Failures that come without a throwable are not logged.
                if (throwable != null) {
                    IDSDKLogUtils.logVideoRecordResult("0", "3", throwable.getMessage() + "", "6");
                }

            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                // Failures to open the camera or to start the preview end the page with a toast.
                // Every non-null exception is also logged below, with a different second field
                // when its reason parses to VIDEO_REASON_NOT_EXIST.
                if (exception != null && exception.getReason() == VideoError.OPEN_CAMERA_FAILED.getCode()) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.serviceshortvideo_face_detect_activity_failed_to_open_camera);
                    finish();
                } else if (exception != null && exception.getReason() == VideoError.START_PREVIEW_FAILED.getCode()) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.serviceshortvideo_face_detect_activity_failed_to_start_preview);
                    finish();
                }

                if (exception != null) {
                    VideoError error = VideoError.parse(exception.getReason());
                    if (error == VideoError.VIDEO_REASON_NOT_EXIST) {//1代表成功，0代表失败 ，是否由于sdk已删除本地视频文件导致的，如果是网络错误只是暂停但是断网后视频还在 2   0 代表其他错误，是否为yt或者sdk内部所致
                        IDSDKLogUtils.logVideoRecordResult("0", "3", error.getMsg(), error.getCode() + "");
                    } else {
                        IDSDKLogUtils.logVideoRecordResult("0", "1", error.getMsg(), error.getCode() + "");
                    }

                }
            }
        });


        // getFaceHelper registers the helper as a frame processor only when the recorder already
        // exists. This covers a helper that was created before mMediaRecord.
        if (mFaceRecognizeHelper != null) {
            mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
        }
    }

    private void done() {
        // The helper is told to finish 500 ms later on the worker handler. The loading dialog
        // shown below stays up until the helper's result callback dismisses it.
        asyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFaceHelper().setDone();
                getFaceHelper().checkDone();
            }
        }, 500);

        DialogMaker.showLoadingDialog(this, "请等待...");
    }

    /**
     * Synchronized because both the preview callback and the UI thread call it. After
     * releaseFaceDetect nulls the field, the next call builds and registers a new helper.
     */
    private synchronized FaceRecognizeHelper getFaceHelper() {
        if (mFaceRecognizeHelper == null) {
            mFaceRecognizeHelper = new FaceRecognizeHelper(this, mainHandler, asyncHandler);
            // Face parameters are copied only if the view model already holds them when the helper
            // is created.
            if (viewModel != null && viewModel.getFaceParam() != null) {
                mFaceRecognizeHelper.setFaceParams(viewModel.getFaceParam());
            }
            if (mMediaRecord != null) {
                mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
            }

            mFaceRecognizeHelper.setFaceResultCallback(new FaceRecognizeHelper.FaceResultCallback() {
                @Override
                public void done(boolean success, String faceFrames) {
                    DialogMaker.dismissProgressDialog();
                    // On failure the flow restarts from face detection. On success the data goes
                    // to the upload page, whose result returns to onActivityResult.
                    if (!success) {
                        ToastUtil.showToast(FaceDetectActivity.this, "人脸信息生成失败");
                        changeStatus(FaceDetectViewModel.STATUS_RESTART);
                        return;
                    }
                    //往后页面传递数据
                    mainHandler.removeCallbacks(restartTask);
                    LoopUploadActivity.launchForResult(FaceDetectActivity.this, viewModel.getToken(), mFinalVideoPath, faceFrames, mUsageType, idType, personId, name, url, LOOP_UPLOAD_REQUEST_CODE);
                }
            });
        }
        return mFaceRecognizeHelper;
    }

    private void faceDetect(int texture, int width, int height, int rotate, boolean isFront) {
        isDetectProcessing = true;//标记正在检测，避免重复进入

        if (cameraInfo == null && camera.getCameraId() != -1) {
            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camera.getCameraId(), cameraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean needMirrorAlgorithm = true;
        if (cameraInfo != null) {
            // Mirroring is requested when the camera faces front and its orientation is not 90,
            // and also when no camera info is available. For example, a front camera at 270
            // degrees is mirrored and one at 90 is not.
            needMirrorAlgorithm = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation != 90;
        }

        Log.d("判断尺寸", "传输给sdk"+width+","+height);
        // Height is passed before width here, while faceDetect below takes width then height.
        getFaceHelper().setFaceInfo(height, width);
        // The returned code is applied by processDetectResult, which also clears
        // isDetectProcessing.
        int result = getFaceHelper().faceDetect(texture, width, height, rotate, needMirrorAlgorithm, getFaceRect(height, width), isFront, mStatus, getCurrentRGB());
        processDetectResult(result);

    }

    private RgbItem getCurrentRGB() {
        // Reads the colour currently painted on the background, which is what the colour sequence
        // changes. If the background is not a ColorDrawable, color stays -1, which is 0xFFFFFFFF,
        // so white (255, 255, 255) is reported.
        Drawable background = viewBg.getBackground();
        int color = -1;
        if(background instanceof ColorDrawable){
            color = ((ColorDrawable) background).getColor();
        }
        int red = android.graphics.Color.red(color);
        int green = android.graphics.Color.green(color);
        int blue = android.graphics.Color.blue(color);
        return new RgbItem(red,green,blue);
    }

    /**
     * 脸部坐标范围
     */
    private float[] getFaceRect(int height, int width) {
        // The rectangle is computed once and reused; the height and width arguments do not affect
        // it.
        if(preDefinedRect != null){
            return preDefinedRect;
        }

        // Base box in normalised coordinates: left 0, top 0.21875, width 1, height 0.5625. Its
        // centre is (0 + 0.5, 0.21875 + 0.28125) = (0.5, 0.5).
        float [] rect = new float[4];
        rect[0] = 0;
        rect[1] = 0.21875f;
        rect[2] = 1;
        rect[3] = 0.5625f;
        float cx = rect[0] + rect[2]/2;
        float cy = rect[1] + rect[3]/2;
        // 0.31640625 is 0.5625 squared, so r = (0.5625 / √2) / 0.5625 = 1/√2 ≈ 0.7071. That makes
        // w ≈ 0.7071 and h ≈ 0.3977.
        float r = (float) Math.sqrt(0.31640625/2)/0.5625f;
        float w = r * rect[2];
        float h = r * rect[3];

        float[] coord = new float[4];
        coord[0] = cx - w / 2;
        coord[1] = cy - h / 2;
        coord[2] = coord[0] + w;
        // The result is about [0.1464, 0.3011, 0.8536, 0.6989] as left, top, right and bottom: the
        // base box scaled by 1/√2 around its centre.
        coord[3] = coord[1] + h;


        preDefinedRect = coord;
        return preDefinedRect;
    }


    /**
     * Normalised coordinates of the square inscribed in the circular coverage frame, relative to
     * the measured screen size. Side = frame width / √2, inset by (width − side) / 2 on each side;
     * for example, a 1000 px frame gives side ≈ 707 px and inset ≈ 146 px.
     */
    private float[] getFaceRectFullScreen(int height, int width) {
        float[] coord = new float[4];
        float w = getScreenWidth();
        float h = getScreenHeight();
        double squareSideSquared = flCoverage.getWidth()*flCoverage.getWidth()/2.0;

        float squareSide = (float)Math.sqrt(squareSideSquared);
        float delWidth = (flCoverage.getWidth() - squareSide)/2;
        coord[0] = (flCoverage.getLeft() + delWidth)/w;
        coord[1] = (flCoverage.getTop()+ delWidth)/h;
        coord[2] = (flCoverage.getLeft() +delWidth+ squareSide)/w;
        coord[3] =(flCoverage.getTop() + delWidth + squareSide)/h;
        return coord;
    }


    private void processDetectResult(final int code) {
        Log.d("processDetectResult",""+code);
        // Posted to the UI thread because changeStatus and handleResult touch views, while this
        // method is reached from the preview callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mStatus == FaceDetectViewModel.STATUS_DETECT_FACE) {
                    // In the face step, code 0 moves to the waiting state and any other code only
                    // updates the hint. In the light step, any non-zero code restarts the whole
                    // flow.
                    if (code == 0) {
                        changeStatus(FaceDetectViewModel.STATUS_WAITING_LIGHTING);
                    } else {
                        handleResult(code);
                    }
                } else if (mStatus == FaceDetectViewModel.STATUS_LIGHT_RECORD) {
                    if (code != 0) {
                        changeStatus(FaceDetectViewModel.STATUS_RESTART);
                    }
                }
                // Cleared only after the status change or hint has been applied, so the next
                // detected frame already sees the new status.
                isDetectProcessing = false;
            }
        });
    }


    private void initCodeSubject() {
        refreshHelper.setCallback(new NotifyHelper.NotifyCallback<Integer>() {
            @Override
            public boolean onNotify(final Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This notify callback changes the hint only during the face step: code 3
                        // shows the move-closer string and any other code shows the default aiming
                        // hint.
                        if (isFinishing()) {
                            return;
                        }
                        if (tvHint == null) {
                            return;
                        }
                        if (mStatus == FaceDetectViewModel.STATUS_DETECT_FACE) {
                            if (code == 3) {
                                tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_close));
                            } else {
                                tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
                            }

                        }
                    }
                });
                return true;
            }
        });

    }

    private void handleResult(int code) {
        if (isFinishing()) {
            return;
        }
        if (tvHint == null) {
            return;
        }
        // Hints change only in the face step, and codes not listed here leave the current hint
        // unchanged.
        if (mStatus == FaceDetectViewModel.STATUS_DETECT_FACE) {
            switch (code) {
                case 1:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_1));
                    break;
                case 2:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_2));
                    break;
                case 3:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_3));
                    break;
                case 4:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_4));
                    break;
                case 5:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_5));
                    break;
                case 6:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_6));
                    break;
                case 10:
                // Codes 10 and 15 share one branch, which picks one of two strings depending on
                // whether the helper's current face action is 0 or anything else.
                case 15:
                    //根据当前人脸动作选择提示
                    if (getFaceHelper().getCurrentFaceAction() == 0) {
                        setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_10));
                    } else {
                        setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_10_mouse));
                    }
                    break;
                case 30:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_30));
                    break;
                case 60:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_60));
                    break;
                case 70:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_70));
                    break;
                case 80:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_80));
                    break;
                default:
                    break;
            }
        }

    }

    public void setHint(String hint) {
        tvHint.setText(hint);
    }


    private void releaseFuEffect() {
        // The release is posted to the GL thread, where the helper is also used by processPreview.
        // The field is nulled there so the next frame creates a fresh helper.
        if (mMediaRecord != null && mVideoEffectHelper != null) {
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mVideoEffectHelper.release();
                        mVideoEffectHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Timeout started by startRestartTask. It opens the retry page with the message and code -998,
     * then resets the flow; RESULT_RETRY from that page restarts detection in onActivityResult.
     */
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            VerifyAccountRetryActivity.startForResult(FaceDetectActivity.this, "已超时，请重新尝试！", -998, LOOP_UPLOAD_REQUEST_CODE);
            changeStatus(FaceDetectViewModel.STATUS_RESTART);
            mainHandler.removeCallbacks(restartTask);
        }
    };

    public void startRestartTask() {
        // Any pending timeout is removed first, so each call restarts the countdown instead of
        // adding a second one.
        mainHandler.removeCallbacks(restartTask);
        int maxTime = 30;
        if (mFaceRecognizeHelper != null) {
            maxTime = mFaceRecognizeHelper.getFaceActionMaxTime();
        }
        // Seconds are converted to milliseconds; without a helper the default is 30 × 1000 = 30000
        // ms.
        mainHandler.postDelayed(restartTask, maxTime * 1000);
    }


    private void releaseFaceDetect() {
        // Like releaseFuEffect, the release runs on the GL thread and nulls the field, so
        // getFaceHelper later builds and registers a new helper.
        if (mMediaRecord != null && mFaceRecognizeHelper != null) {
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFaceRecognizeHelper.release();
                        mFaceRecognizeHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void changeStatus(int newStatus) {
        // The status is written before the branch runs, so anything the branch calls, such as
        // scheduleNextColor or processDetectResult, already sees the new value.
        mStatus = newStatus;
        switch (newStatus) {
            case FaceDetectViewModel.STATUS_DETECT_FACE:
                initDetect();
                break;
            case FaceDetectViewModel.STATUS_WAITING_LIGHTING:
                changeToWaiting();
                break;
            case FaceDetectViewModel.STATUS_LIGHT_RECORD:
                startLightDetect();
                break;
            case FaceDetectViewModel.STATUS_DONE:
                boolean needUploadWhole = viewModel.uploadVideo();//是否要上传完整视频，上传完整视频才根据状态调用done
                // When the full video is uploaded, completion waits for the recording to end, and
                // onVideoTaken then calls done(). Cancelling this dialog resets the flow and
                // closes the page.
                if (needUploadWhole) {
                    DialogMaker.showLoadingDialog(this, "请等待...", true, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            changeStatus(FaceDetectViewModel.STATUS_RESTART);
                            finish();
                        }
                    });
                } else {
                    // Without a full upload there is no recording to wait for, so completion
                    // starts at once.
                    done();
                }

                break;
            case FaceDetectViewModel.STATUS_RESTART:
                showRestart();
                break;
            default:
                break;

        }
    }

    private void startLightDetect() {
        tvHint.setText("请保持姿势不变");
        tvHint.setVisibility(View.VISIBLE);

        // Before the light phase starts, the helper is switched to silence-action mode; initDetect
        // switches it back.
        getFaceHelper().setSilenceAction(true);

        scheduleLightLoop();
        // The progress bar runs for the whole colour sequence, so it fills exactly as the last
        // colour ends.
        long time = getRgbTotalTime(viewModel.getRgbItemList());
        startProgressAnim(time);

        // Recording starts only when the view model asks for the full video, which matches the
        // branch taken for the done state in changeStatus.
        if (viewModel.uploadVideo()) {
            startLoop();
        }
    }

    private void changeToWaiting() {
        setHint(getString(R.string.serviceshortvideo_face_detect_light_soon));
        // After one second the light phase starts. showRestart clears this pending step along with
        // every other main-handler callback.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeStatus(FaceDetectViewModel.STATUS_LIGHT_RECORD);
            }
        }, 1000);
    }


    private void initDetect() {
        // Resets the screen for a fresh attempt: white background, circular clear area, hidden
        // colour mask and light-mode text. It then re-arms the timeout.
        getFaceHelper().setSilenceAction(false);
        ivBack.setImageResource(R.drawable.ic_back_deep);
        tvHint.setVisibility(View.VISIBLE);
        tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
        viewBg.setBackgroundColor(Color.WHITE);
        viewCoverageClear.setCircle(true);
        viewCoverageMask.setVisibility(View.GONE);
        setLightMode(true);
        startRestartTask();
    }

    /**
     * 切换浅色/深色模式下的文字与图标
     * @param lightMode 浅色模式还是深色模式
     */
    private void setLightMode(boolean lightMode){
        if(lightMode){
            int lightModeColor = getResources().getColor(R.color.gl_identify_333440);
            tvHint.setTextColor(lightModeColor);
            ivBack.setBackgroundResource(R.drawable.ic_back_deep);
            int textColorEmphasize = getResources().getColor(R.color.gl_identify_textColorEmphasize);
            SpannableString spannableString = new SpannableString(getString(R.string.gl_identify_certification_notice_desc));
            // The spans colour fixed character ranges 46–62 and 67–81 of the notice string, so
            // they depend on that string's text. SpannableString.setSpan throws
            // IndexOutOfBoundsException if a range runs past the string's end.
            spannableString.setSpan(new ForegroundColorSpan(textColorEmphasize),46,62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColorEmphasize),67,81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRecordTips.setText(spannableString);
            tvRecordTips.setTextColor(lightModeColor);
            tvRecordTipsTitle.setTextColor(lightModeColor);
            ivRecordTip.setImageResource(R.drawable.ic_gl_identify_warning);

        }else{
            tvHint.setTextColor(Color.WHITE);
            ivBack.setBackgroundResource(R.drawable.ic_back_white);
            // The dark branch sets the plain string, which drops the highlighted ranges.
            tvRecordTips.setText(R.string.gl_identify_certification_notice_desc);
            tvRecordTips.setTextColor(Color.WHITE);
            tvRecordTipsTitle.setTextColor(Color.WHITE);
            ivRecordTip.setImageResource(R.drawable.ic_gl_identify_warning_white);
        }
    }

    /**
     * 重置检测流程
     */
    private void showRestart() {

        // Animators are cancelled and both handlers cleared. This removes the timeout, pending
        // colour steps, the waiting delay and a pending done call before the new attempt starts.
        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (asyncHandler != null) {
            asyncHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        // Recording is stopped and the face helper released before detection restarts. A later
        // onVideoTaken that sees the face status deletes the recorded file.
        stopRecord();
        releaseFaceDetect();  //停止录制，重置人脸录制元素
        changeStatus(FaceDetectViewModel.STATUS_DETECT_FACE); //初始化记录

    }


    private void startVideoPreview() {
        // Binds the recorder's preview to the camera view found in initViews; init calls it from
        // initMediaRecord before the frame callback is installed.
        mMediaRecord.startVideoPreview(camera, true, null);
    }

    private void startLoop() {
        try {

            // The duration argument is the total colour-sequence time from getRgbTotalTime. When
            // that duration ends, the listener dismisses any loading dialog and stops recording,
            // which leads to onVideoTaken.
            mMediaRecord.startRecord(getVideoPath(), 100 * 1000,
                    getRgbTotalTime(viewModel.getRgbItemList()), new VideoRecorder.VideoDurationFinishListener() {
                        @Override
                        public void onFinish() {
                            DialogMaker.dismissProgressDialog();
                            stopRecord();
                        }
                    });
            // Reached only when startRecord did not throw; on an exception mRecording stays false
            // and the light phase continues without a recording.
            mRecording = true;
            if (mFaceRecognizeHelper != null) {
                // The helper gets the wall-clock start time only if it already exists.
                mFaceRecognizeHelper.setRecordStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private String getVideoPath() {
        // Each call asks FileUtil for a path and keeps it in mFinalVideoPath for onVideoTaken and
        // the upload page.
        mFinalVideoPath = FileUtil.getVideoPath();
        return mFinalVideoPath;
    }

    private void stopRecord() {
        // Exceptions are swallowed, so callers such as showRestart can call this whether or not
        // recording is active.
        try {
            mMediaRecord.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private float getScreenWidth() {
        // Measured sizes take priority. While a value is 0, the ScreenUtil minimum or maximum
        // dimension is used instead.
        return mMeasureScreenWidth == 0 ? ScreenUtil.screenMin : mMeasureScreenWidth;
    }

    private float getScreenHeight() {
        return mMeasureScreenHeight == 0 ? ScreenUtil.screenMax : mMeasureScreenHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOOP_UPLOAD_REQUEST_CODE) {
            // RESULT_RETRY from either page starts detection again. Any other result is passed
            // back to this page's caller and the page closes.
            if (resultCode == VerifyAccountRetryActivity.RESULT_RETRY) {
                changeStatus(FaceDetectViewModel.STATUS_DETECT_FACE);
            } else {
                setResult(resultCode, data);
                this.finish();
            }
        }

    }


    @Override
    public String getPageKey() {
        return "138";
    }

    private void scheduleLightLoop() {
        // Prepares the light phase: a transparent but visible mask, an empty progress bar, and the
        // index set to -1 before the first colour is scheduled.
        viewCoverageMask.setColor(Color.TRANSPARENT);
        viewCoverageMask.setVisibility(View.VISIBLE);
        ipvPerson.setPercent(0);
        ipvPerson.setVisibility(View.VISIBLE);
        mCurRgbIndex = -1;
        mRgbItems = viewModel.getRgbItemList();
        scheduleNextColor();

    }

    private void startProgressAnim(long time) {
        // Animates from 0 to 1 over the given time; for example, with 3500 ms the bar is at 0.5
        // after 1750 ms.
        mProgressAnimator = ValueAnimator.ofFloat(0, 1);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                ipvPerson.setPercent(percent);
            }
        });
        mProgressAnimator.setDuration(time);
        mProgressAnimator.start();
    }

    private void startColorAnim(final RgbItem item) {
        // Shows the item's colour with no fade, notifies the helper, holds the colour for
        // item.time ms, then moves on. A null item moves on at once.
        if (item != null) {
            Log.d("人脸识别_动画","无过渡动画，开始持续动画，,item="+item.getColor()+","+item.time);
            int color = item.getColor();
            Log.d("人脸识别_动画","设置颜色"+color);
            viewBg.setBackgroundColor(color);
            if (mFaceRecognizeHelper != null) {
                mFaceRecognizeHelper.onNewColor();
            }
            viewCoverageMask.setColorWithTransparency(color);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFaceRecognizeHelper != null) {
                        mFaceRecognizeHelper.onNewColorEnd();
                    }
                    scheduleNextColor();
                }
            }, item.time);
        } else {
            scheduleNextColor();
        }

    }

    public long getRgbTotalTime(List<RgbItem> list){
        // Sums the display time and fade time of every non-null item, including the last item's
        // fade. For example, items (1000, 500) and (2000, 0) give 1000 + 500 + 2000 + 0 = 3500 ms,
        // and a null list gives 0.
        long time = 0;
        if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                RgbItem item = list.get(i);
                if(item!=null){
                    time += item.time+item.step_time;
                }
            }
        }
        return time;
    }

    private void scheduleNextColor() {
        // Every step first checks the status, so a restart or leaving the light phase stops the
        // colour chain even if a delayed step or animator callback fires later.
        if (mStatus != FaceDetectViewModel.STATUS_LIGHT_RECORD) {
            return;
        }
        // An empty or missing colour list is treated as an init failure and closes the page.
        if (mRgbItems == null || mRgbItems.isEmpty()) {
            ToastUtil.showToast(this, R.string.init_fail);
            finish();
            return;
        }
        // mCurRgbIndex starts at -1 (set in scheduleLightLoop), so the first call shows entry 0.
        // Running past the last entry ends the colour sequence and moves to status 4.
        mCurRgbIndex++;
        if (mCurRgbIndex < 0 || mCurRgbIndex >= mRgbItems.size()) {
            setLightMode(true);
            changeStatus(FaceDetectViewModel.STATUS_DONE);
            return;
        }

        // Entry 0 has no previous colour to fade from, so it is shown directly.
        if (mCurRgbIndex == 0) {
            RgbItem firstItem = mRgbItems.get(mCurRgbIndex);
            startColorAnim(firstItem);
        } else {
            final RgbItem item = mRgbItems.get(mCurRgbIndex -1);
            final RgbItem nextItem = mRgbItems.get(mCurRgbIndex);
            // The fade from the previous colour to the next lasts the previous item's step_time.
            // After the fade ends, the helper is notified and the next colour is held for
            // nextItem.time before the next step.
            if (item != null && item.step_time >0 && nextItem!=null) {
                Log.d("人脸识别_动画","分支1");
                mBgAnimator = ObjectAnimator.ofInt(viewBg, "backgroundColor", item.getColor(), nextItem.getColor());
                mBgAnimator.setEvaluator(new ArgbEvaluator());
                mBgAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Log.d("人脸识别_动画","过度动画结束，开始持续动画,item="+nextItem.getColor()+","+nextItem.time);
                        Log.d("人脸识别_动画","设置颜色"+getCurrentRGB().getColor());
                        if (mFaceRecognizeHelper != null) {
                            mFaceRecognizeHelper.onNewColor();
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("人脸识别_动画","持续动画结束，开始过渡动画,item="+nextItem.getColor()+","+nextItem.step_time);
                                //有背景过渡颜色，过渡完成之后要进入新一轮轮回
                                if (mFaceRecognizeHelper != null) {
                                    mFaceRecognizeHelper.onNewColorEnd();
                                }
                                scheduleNextColor();
                            }
                        },nextItem.time);


                    }
                });
                mBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The mask follows each interpolated colour of the fade.
                        viewCoverageMask.setColorWithTransparency((int)valueAnimator.getAnimatedValue());

                        Drawable background = viewBg.getBackground();
                        if(background instanceof ColorDrawable){
                            int color = ((ColorDrawable) background).getColor();
                            // Light-mode text is used only while the background is exactly white;
                            // any other colour switches to white text.
                            if(color == Color.WHITE){
                                setLightMode(true);
                            }else{
                                setLightMode(false);
                            }
                        }

                    }
                });
                mBgAnimator.setDuration(item.step_time);
                Log.d("人脸识别_动画","过度动画开始，,item="+item.getColor()+","+item.step_time);
                mBgAnimator.start();
            } else{
                // When there is no fade (previous item null or step_time 0), the next colour is
                // shown directly through startColorAnim. A null next item is skipped by scheduling
                // the following step at once.
                if(nextItem != null){
                    Log.d("人脸识别_动画","分支2");
                    startColorAnim(mRgbItems.get(mCurRgbIndex));
                }else{
                    Log.d("人脸识别_动画","分支3");
                    scheduleNextColor();
                }


            }
        }
    }

    /**
     * Set by permissionDialogClickOk and cleared in onResume, where it triggers one permission
     * re-check.
     */
    private boolean gotoSetting = false;

}
