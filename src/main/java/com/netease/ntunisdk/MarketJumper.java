package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.sharecompat.Alerter;
import com.netease.ntunisdk.sharecompat.LanguageUtil;

class MarketJumper {
  /**
   * Looks up a string resource by name in the host app's own package; an unknown name yields 0, so
   * the following getString throws and the dialog is skipped by the surrounding catch.
   */
  public static int getStringResId(Context context, String resName) {
    return context.getResources().getIdentifier(resName, "string", context.getPackageName());
  }

  static void onNoAppInstalledProcess(final Activity context, final String appName, final String packageName) {
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          Context dialogContext = context;
          String msg = null;

          // Configuration.setLocale and createConfigurationContext need API 17, so older devices
          // read strings in the activity's own locale.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String languageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");
            final String lan = LanguageUtil.languageMap(languageCode);
            if (!TextUtils.isEmpty(lan)) {
              Configuration configuration = new Configuration(context.getResources().getConfiguration());
              configuration.setLocale(LanguageUtil.createLocal(lan));
              dialogContext = context.createConfigurationContext(configuration);
            }
          }

          // For Arabic the message is read without the app-name argument, and its presence also
          // forces right-to-left layout. For other languages msg stays null, the message is
          // formatted with appName below, and RTL depends on the ENABLE_RTL property.
          if (LanguageUtil.isAr(dialogContext)) {
            msg = dialogContext.getString(getStringResId(dialogContext, "unishare_compat_noapp_message"));
          }

          // The Alerter is built on the activity itself; the localized context only supplies the
          // strings.
          Alerter alerter = new Alerter(context);
          if (msg != null) {
            alerter.setRTL();
          } else if (SdkMgr.getInst().getPropInt("ENABLE_RTL", 0) != 0) {
            alerter.setRTL();
          }
          alerter.showDialog(
                  dialogContext.getString(getStringResId(dialogContext, "unishare_compat_noapp_title"), appName),
                  msg == null ? dialogContext.getString(getStringResId(dialogContext, "unishare_compat_noapp_message"), appName) : msg,
                  dialogContext.getString(getStringResId(dialogContext, "unishare_compat_noapp_btn_download")),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      try {
                        // Errors from opening the store are printed and swallowed, so a click
                        // never crashes the UI thread.
                        toMarket(context, packageName);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  },
                  dialogContext.getString(getStringResId(dialogContext, "unishare_compat_noapp_btn_cancel"), appName),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                  },
                  null
          );
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private static void toMarket(Context context, String packageName) {
    HookManager.startActivity(context, new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + packageName)));
  }
}
