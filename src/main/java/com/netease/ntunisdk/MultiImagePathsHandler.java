/*
 * Shares several images or videos at once, given as one ";"-separated string, by turning each
 * entry into a content Uri and launching a send intent. hasMultiImageOrVideoPaths decides whether
 * a ShareInfo qualifies. The AsyncTask then shows a cancelable progress dialog and resolves
 * entries in the background, downloading remote images and videos to local files and checking
 * local ones. On the main thread it builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent aimed at
 * the channel's installed app. The outcome goes back to SdkNGShareCompat through shareFinished or
 * setmShareStarted.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.sharecompat.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MultiImagePathsHandler extends AsyncTask<Void, Integer, ArrayList<Uri>> {
    private static final String TAG = MultiImagePathsHandler.class.getSimpleName();

    /**
     * Maps share channel numbers to the share types that may carry several paths; a channel absent
     * from the map never qualifies.
     */
    private static final HashMap<Integer, HashSet<String>> supportMultiPathMap;

    static {
        supportMultiPathMap = new HashMap<>();
        supportMultiPathMap.put(313, new HashSet<String>(Collections.singletonList("TYPE_IMAGE")));
        supportMultiPathMap.put(314, new HashSet<String>(Arrays.asList("TYPE_IMAGE", "TYPE_VIDEO")));
    }

    /**
     * Needs a supported channel and type pair plus at least one ";" in the matching field. For
     * example, channel 313 with TYPE_IMAGE "a.png;b.png" qualifies, while channel 313 with
     * TYPE_VIDEO does not. The set lookup is case-sensitive, so the type must be exactly
     * "TYPE_IMAGE" or "TYPE_VIDEO" even though the later checks ignore case.
     */
    public static boolean hasMultiImageOrVideoPaths(ShareInfo shareInfo) {
        HashSet<String> supportedTypes = supportMultiPathMap.get(shareInfo.getShareChannel());
        return supportedTypes != null && supportedTypes.contains(shareInfo.getType()) && (
                ("TYPE_IMAGE".equalsIgnoreCase(shareInfo.getType()) && shareInfo.getImage() != null && shareInfo.getImage().contains(";"))
            ||  ("TYPE_VIDEO".equalsIgnoreCase(shareInfo.getType()) && shareInfo.getVideoUrl() != null && shareInfo.getVideoUrl().contains(";"))
        );
    }

    /**
     * The share manager and the context are held weakly so the task does not keep them alive while
     * downloads run; the callbacks re-read them each time they need them.
     */
    private final WeakReference<SdkNGShareCompat> sdkNGShareCompatRef;
    private final WeakReference<Context> contextRef;
    private final ShareInfo shareInfo;

    private ProgressDialog progressDialog;
    /**
     * Written by the dialog's cancel listener and read in onPostExecute, both on the main thread.
     */
    private boolean canceled = false;

    public MultiImagePathsHandler(Context context, ShareInfo shareInfo, SdkNGShareCompat sdkNGShareCompat) {
        this.contextRef = new WeakReference<>(context);
        this.shareInfo = shareInfo;
        this.sdkNGShareCompatRef = new WeakReference<>(sdkNGShareCompat);
    }

    @Override
    protected void onPreExecute() {
        // Without a live context no progress dialog is shown, so the user has no way to cancel the
        // task.
        Context context = contextRef.get();
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UniSdkUtils.w(TAG, "onCancel");
                    canceled = true;

                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // failure is reported here; the canceled flag also guards onPostExecute.
                    MultiImagePathsHandler.this.cancel(true);

                    SdkNGShareCompat sdkNGShareCompat = sdkNGShareCompatRef.get();
                    if (sdkNGShareCompat != null) {
                        sdkNGShareCompat.shareFinished(false);
                    }
                }
            });
            progressDialog.show();
        }
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        try {
            UniSdkUtils.i(TAG, "doInBackground");

            ArrayList<Uri> result = new ArrayList<>();

            String[] pathArray;

            // Any type other than image or video gives a null result, which onPostExecute reports
            // as a failed share.
            String type = shareInfo.getType();
            if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
                pathArray = shareInfo.getImage().split(";");
            } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
                pathArray = shareInfo.getVideoUrl().split(";");
            } else {
                UniSdkUtils.i(TAG, "doInBackground -> invalid type");
                return null;
            }

            Context context = contextRef.get();

            DownloadUtil downloadUtil = null;

            boolean valid;
            // Entries are handled in order and the result keeps that order. The first entry that
            // cannot be resolved abandons the whole batch with null, so a partial set is never
            // shared.
            for (String path : pathArray) {
                valid = true;
                // local file that is actually shared for this path
                File localFile = null;

                // Only the prefix is checked, so https and ftps URLs also take this branch;
                // everything else is treated as a local file path.
                if (path.startsWith("http") || path.startsWith("ftp")) {
                    if (!"TYPE_VIDEO".equalsIgnoreCase(type)) {
                        UniSdkUtils.i(TAG, "doInBackground -> http image, download");

                        Bitmap bitmap = null;
                        FileOutputStream fos = null;
                        HttpURLConnection connection = null;

                        try {
                            // A remote image is re-encoded as PNG at full quality into the app's
                            // external files dir, under a name made unique by the current time
                            // plus the URL's suffix. For example, ".../cat.jpg" becomes
                            // uni_share_compat_image_cached_<millis>.jpg holding PNG data.
                            File dir = context.getExternalFilesDir(null);
                            String fileName = "uni_share_compat_image_cached_" + System.currentTimeMillis() + getSuffix(path);
                            File targetFile = new File(dir, fileName);

                            UniSdkUtils.d(TAG, "doInBackground -> file path: " + targetFile.getAbsolutePath());

                            URL url = new URL(path);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();

                            // decodeStream returns null when the body is not a decodable image;
                            // compress then throws, and the entry is marked invalid.
                            bitmap = BitmapFactory.decodeStream(connection.getInputStream());

                            fos = new FileOutputStream(targetFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();

                            localFile = targetFile;
                            valid = true;
                        } catch (Exception e) {
                            if (UniSdkUtils.isDebug) {
                                e.printStackTrace();
                            }
                            UniSdkUtils.e(TAG, "execute -> e: " + e.getMessage());
                            valid = false;
                        } finally {
                            // Resources are released whether or not the download worked; an
                            // IOException from close propagates to the outer catch, which returns
                            // null for the batch.
                            if (fos != null) {
                                fos.close();
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    } else {
                        UniSdkUtils.i(TAG, "doInBackground -> http video, download");

                        // One DownloadUtil is created lazily and reused for every remote video in
                        // the batch.
                        if (downloadUtil == null) {
                            downloadUtil = new DownloadUtil(context);
                        }
                        String localFilePath = downloadUtil.downloadVideo(path);
                        if (localFilePath == null) {
                            valid = false;
                        } else {
                            localFile = new File(localFilePath);
                            // A null path from downloadVideo or a file that does not exist marks
                            // the entry invalid.
                            valid = localFile.exists();
                        }
                    }
                } else {
                    File file = new File(path);
                    localFile = file;
                    // A local file must exist and be non-empty; the empty branch leaves valid
                    // true.
                    if (file.exists() && file.length() > 0) {
                    } else {
                        UniSdkUtils.e(TAG, "doInBackground -> " + path + " is invalid");
                        valid = false;
                    }
                }

                if (valid) {
                    // Files are exposed through the "<package>.compat.fileprovider" authority; the
                    // target app is granted read access to these Uris in onPostExecute.
                    result.add(FileProvider.getUriForFile(context, context.getPackageName() + ".compat.fileprovider", localFile));
                } else {
                    return null;
                }
            }

            return result;
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "execute -> e: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> sharePathList) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // After a user cancel the failure has already been reported by the cancel listener, so
            // nothing more is done.
            if (canceled) {
                return;
            }

            SdkNGShareCompat sdkNGShareCompat = sdkNGShareCompatRef.get();

            // Null (any failed entry) or an empty list is reported as a failed share.
            if (sharePathList == null || sharePathList.size() == 0) {
                if (sdkNGShareCompat != null) {
                    sdkNGShareCompat.shareFinished(false);
                }
                return;
            }

            Context context = contextRef.get();
            if (context == null || sdkNGShareCompat == null) {
                return;
            }

            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_TITLE, shareInfo.getTitle());
            intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getDesc());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String type = shareInfo.getType();
            if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
                intent.setType("image/*");
            } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
                intent.setType("video/*");
            }

            // A single entry goes out as ACTION_SEND with one stream and a plain text extra. Two
            // or more use ACTION_SEND_MULTIPLE, with the text wrapped in a one-element list.
            if (sharePathList.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, sharePathList.get(0));
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getText());
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharePathList);
                ArrayList<String> textList = new ArrayList<>(1);
                textList.add(shareInfo.getText());
                intent.putExtra(Intent.EXTRA_TEXT, textList);
            }

            int shareChannel = shareInfo.getShareChannel();
            List<String> packageNameList = PackageTable.getPackageSet(shareChannel);
            String appName = PackageTable.getAppName(shareChannel);
            String className = PackageTable.getClassName(shareChannel);
            UniSdkUtils.i(TAG, "appName=" + appName + " / className=" + className + " / packageNameList=" + packageNameList);

            // Candidate packages are tried in list order. The first installed one becomes the
            // target, set by class name when the table gives one, and receives read access to
            // every Uri. If none is installed, the share fails and the store dialog is offered for
            // the first listed package.
            if (packageNameList != null) {
                String noInstalledPackage = null;

                boolean alreadyInstalled = false;
                for (String packageName : packageNameList) {
                    if (noInstalledPackage == null) {
                        noInstalledPackage = packageName;
                    }
                    if (AppPackageUtil.hasPackageInstalled(context, packageName)) {
                        alreadyInstalled = true;
                        UniSdkUtils.i(TAG, "has installed");

                        if (TextUtils.isEmpty(className)) {
                            intent.setPackage(packageName);
                        } else {
                            intent.setClassName(packageName, className);
                        }

                        if (!"TYPE_LINK".equalsIgnoreCase(shareInfo.getType())) {
                            for (Uri uri : sharePathList) {
                                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        break;
                    }
                }
                if (!alreadyInstalled && !TextUtils.isEmpty(noInstalledPackage)) {
                    UniSdkUtils.i(TAG, "app for sharing is not installed?");
                    sdkNGShareCompat.shareFinished(false);
                    MarketJumper.onNoAppInstalledProcess((Activity) context, appName, noInstalledPackage);
                    return;
                }
            } else if (99 == shareChannel) {
                UniSdkUtils.i(TAG, "no specific package");
            } else {
                UniSdkUtils.e(TAG, "no package list");
                intent.setPackage("has.no.this.package");
            }
            Intent chooserIntent;
            String sendstr;
            // The chooser title is the host app's app_name string, or "Share to ..." when
            // getIdentifier finds no such resource and returns 0.
            int strRes = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
            if (strRes == 0) {
                sendstr = "Share to ...";
            } else {
                sendstr = context.getString(strRes);
            }
            try {
                // An explicit class name skips the chooser and starts the target directly;
                // otherwise the system chooser is shown. setmShareStarted(true) is reached only
                // when the start call does not throw.
                if (TextUtils.isEmpty(className)) {
                    chooserIntent = Intent.createChooser(intent, sendstr);
                    // The cast requires the constructor's context to be an Activity; a
                    // ClassCastException is caught below and reported as a failed share.
                    HookManager.startActivityForResult((Activity) context, chooserIntent, SdkNGShareCompat.REQ_CODE_COPY);
                } else {
                    HookManager.startActivityForResult((Activity) context, intent, SdkNGShareCompat.REQ_CODE_COPY);
                }
                sdkNGShareCompat.setmShareStarted(true);
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, e.getMessage() + "");
                sdkNGShareCompat.shareFinished(false);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "onPostExecute -> e: " + e.getMessage());
        }
    }

    private static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf(".");
        // Dot at index 0, no dot or a dot before the last "/" falls back to ".jpg".
        if (index > 0 && index > path.lastIndexOf("/") && index < path.length()) {
            return path.substring(index);
        } else {
            return ".jpg";
        }
    }
}
