/*
 * Registers two handlers; account info masks the mobile, demote config is deep-copied.
 */
package servers;

import com.google.gson.JsonObject;

/**
 * Part of the replacement epay server (EpayServer): the paths that the SDK's core posts.
 */
public class EpayCorePaths {

    static void register(EpayServer server) {
        server.add("get_account_info.htm", (account, request) -> {
            JsonObject info = new JsonObject();
            info.addProperty("mobile", EpayStore.mask(account.mobile));
            info.addProperty("hasShortPwd", account.shortPwd != null);
            info.addProperty("isRealName", account.realName != null);
            JsonObject answer = new JsonObject();
            answer.add("accountInfo", info);
            return answer;
        });
        server.add("get_demote_cfg.htm", (account, request) -> server.store.degrades.deepCopy());
    }
}
