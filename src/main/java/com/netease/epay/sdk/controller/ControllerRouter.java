/*
 * Maps flow names to controller class names and builds a controller by reflection when route is
 * called. Every started controller stays in a list, in start order, until exitByCallBack or
 * removeAll takes it out. Lookups scan that list from its end, so the newest flow of a name wins,
 * and getTopBus hands a new controller the bus of the newest running flow. All access to the list
 * is synchronized on it; the name table is filled in the static block and by register without a
 * lock.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.DataPointCaches;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts flows by name and finds the running ones. Each name maps to the class of its controller;
 * a flow is added with one line in the table below.
 */
public class ControllerRouter {
    /**
     * Flow name to fully qualified class name. Registering a name again replaces the earlier
     * class.
     */
    private static final Map<String, String> CONTROLLERS = new HashMap<>();
    /** Running controllers, the latest last. */
    private static final List<BaseController> RUNNING = new ArrayList<>();

    static {
        register("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        register("close_risk", "com.netease.epay.sdk.closeRisk.CloseRiskController");
        register("confirmID", "com.netease.epay.sdk.acid.ConfirmIdController");
        register("dw", "com.netease.epay.sdk.depositwithdraw.DepositWithdrawController");
        register("face", "com.netease.epay.sdk.face.FaceController");
        register("faceH5", "com.netease.epay.sdk.face.FaceH5Controller");
        register("finger", "com.netease.epay.sdk.finger.FingerController");
        register("h5c", "com.netease.epay.sdk.h5c.H5CController");
        register("h5onlinebank", "com.netease.epay.sdk.pay.H5OnLineBankController");
        register("modifyPhone", "com.netease.epay.sdk.rephone.ModifyPhoneController");
        register("modifyPwd", "com.netease.epay.sdk.psw.ModifyPwdController");
        register("openPasswdFreePay", "com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController");
        register("passwdFreePayUpgrade", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController");
        register("pay", "com.netease.epay.sdk.pay.PayController");
        register("resetPwd", "com.netease.epay.sdk.psw.ResetPwdController");
        register("risk", "com.netease.epay.sdk.risk.RiskController");
        register("setPasswdFreePayLimit", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePayLimitController");
        register("setPwd", "com.netease.epay.sdk.psw.SetPwdController");
        register("verifyPwd", "com.netease.epay.sdk.psw.VerifyPwdController");
        register("verifySms", "com.netease.epay.sdk.sms.VerifySmsController");
        register("verifyUrs", "com.netease.epay.sdk.verifyurs.VerifyUrsController");
        register("wallet", "com.netease.epay.sdk.wallet.WalletController");
    }

    /**
     * A class name is only resolved when route runs, so a wrong name shows up then, as FC0001 to
     * the callback.
     */
    public static void register(String name, String controllerClassName) {
        CONTROLLERS.put(name, controllerClassName);
    }

    /**
     * Creates the controller registered for name and starts it; a name without a loadable
     * controller ends at once with FC0001 to the callback.
     */
    public static void route(String name, Context context, JSONObject json, ControllerCallback callback) {
        BaseController controller = null;
        try {
            // A name not in the table hands Class.forName a null, which throws
            // NullPointerException. That case, a missing class, a class without a (JSONObject,
            // ControllerCallback) constructor, or a constructor that throws all reach the catch
            // and leave controller null.
            controller = (BaseController) Class.forName(CONTROLLERS.get(name))
                    .getConstructor(JSONObject.class, ControllerCallback.class).newInstance(json, callback);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0101");
        }
        if (controller == null) {
            LogUtil.e("no controller for " + name);
            if (callback != null) {
                // The callback gets FC0001 directly, with no controller, so the caller's flow
                // still ends even though nothing started.
                callback.dealResult(new ControllerResult("FC0001", "SDK内部出现错误退出"));
            }
            return;
        }
        // The key is set before the controller enters the list, so getController never meets a
        // null ctrlKey on a routed controller.
        controller.ctrlKey = name;
        synchronized (RUNNING) {
            // The controller is added before start, so the screens that start opens can already
            // find it by name.
            RUNNING.add(controller);
        }
        // Every routed name is recorded, in order, for DataPointCaches.getControllerSteps.
        DataPointCaches.addControllerStep(name);
        controller.start(context);
    }

    /** The latest running controller of that name, or null. */
    public static BaseController getController(String name) {
        synchronized (RUNNING) {
            // The scan walks from the newest entry, so with two dw flows running the later one is
            // returned.
            for (int i = RUNNING.size() - 1; i >= 0; i--) {
                if (RUNNING.get(i).ctrlKey.equals(name)) {
                    return RUNNING.get(i);
                }
            }
        }
        return null;
    }

    public static CustomerDataBus getTopBus() {
        synchronized (RUNNING) {
            // This is the bus BaseController's constructor reuses for a flow that names no
            // sessionId.
            return RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1).bus;
        }
    }

    public static CustomerDataBus getBusByCtrlKey(String name) {
        BaseController controller = getController(name);
        return controller != null ? controller.bus : null;
    }

    /** Removes the running controllers (all but the first with keepFirst), the first started first. */
    public static List<BaseController> removeAll(boolean keepFirst) {
        synchronized (RUNNING) {
            // The copy is needed because a subList view cannot outlive changes to its backing
            // list. Example: with [pay, card, setPwd] and keepFirst true, removed is [card,
            // setPwd] and pay stays. With an empty list the start index is 0, so nothing is
            // removed.
            List<BaseController> removed = new ArrayList<>(RUNNING.subList(keepFirst && !RUNNING.isEmpty() ? 1 : 0, RUNNING.size()));
            RUNNING.removeAll(removed);
            return removed;
        }
    }

    static void remove(BaseController controller) {
        synchronized (RUNNING) {
            // Removes the first entry equal to the argument. A controller that is already gone
            // leaves the list unchanged.
            RUNNING.remove(controller);
        }
    }

    /** The SDK is built into the app, not loaded as a plug-in. */
    public static boolean supportPluginMode() {
        return false;
    }

    /** No bank-card scanner is bundled. */
    public static boolean isSupportBankOcr() {
        return false;
    }
}
