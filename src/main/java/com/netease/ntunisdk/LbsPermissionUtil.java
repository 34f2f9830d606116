/*
 * Builds the JSON that comes back with the permission result, for example
 * {"channel":"x","methodId":"requestPermission","requestCode":7}, and passes it as a string with
 * the request to SdkMgr.
 */
package com.netease.ntunisdk;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the location permissions through the framework's permission kit: once the game hands
 * the result on, the channel gets {channel, methodId:"requestPermission", requestCode} in its
 * extendFunc and checks the permissions again.
 */
public class LbsPermissionUtil {

    public static void toReqPermissionWithPermissionKit(String channel, Activity activity, int requestCode,
                                                        String[] permissions) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("channel", channel);
        reply.put("methodId", "requestPermission");
        reply.put("requestCode", requestCode);
        // The same requestCode goes both to the request and into the reply, so the channel can
        // match them.
        SdkMgr.getInst().requestPermissions(activity, requestCode, permissions, reply.toString());
    }
}
