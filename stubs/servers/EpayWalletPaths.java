package servers;

import static servers.EpayCardPaths.refuseIf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement epay server (EpayServer): the paths of the wallet: its home figures with
 * pay management's state (main.htm), password protection, the short-password check before
 * fingerprint pay opens (validate_pwd.htm), fingerprint pay (the device's token), the change of
 * the secure phone (a ticket, then the new phone's SMS code) and the auto-renewal info of a paid
 * order.
 */
public class EpayWalletPaths {

    static void register(EpayServer server) {
        EpayStore store = server.store;
        /** The phone-change tickets and their accounts. */
        Map<String, EpayStore.Account> tickets = new HashMap<>();

        server.add("main.htm", (account, request) -> {
            boolean usable = account.realName != null;
            JsonObject balance = new JsonObject();
            balance.addProperty("amount", account.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
            balance.addProperty("useable", usable ? "USEABLE" : "UNUSEABLE");
            balance.addProperty("msg", "完成实名认证后可使用余额");
            JsonObject answer = new JsonObject();
            answer.add("balanceInfo", balance);
            answer.addProperty("cardCount", String.valueOf(account.cards.size()));
            answer.addProperty("hongbaoCount", String.valueOf(account.redPaperCount));
            answer.addProperty("isAllowCharge", usable && !account.cards.isEmpty());
            answer.addProperty("couponMainUrl", "https://pay.example/coupons");
            answer.addProperty("hasShortPwd", account.shortPwd != null);
            answer.addProperty("isOpenFingerprintPay", account.fingerprintToken != null);
            answer.addProperty("hasProtect", account.shortPwd != null);
            answer.addProperty("isFreePassProtect", !account.pwdProtect);
            answer.addProperty("maskProtectPhone", EpayStore.mask(account.mobile));
            answer.addProperty("selfHelpUrl", "https://pay.example/selfhelp");
            return answer;
        });
        server.add("shutdown_pwd_protect_status.htm", (account, request) -> {
            refuseIf(account.shortPwd == null, "018012", "请先设置支付密码");
            account.pwdProtect = false;
            return new JsonObject();
        });
        server.add("open_pwd_protect_status.htm", (account, request) -> {
            account.pwdProtect = true;
            return new JsonObject();
        });
        server.add("validate_pwd.htm", (account, request) -> {
            EpayCardPaths.checkShortPwd(account, request);
            return new JsonObject();
        });
        server.add("open_fingerprint_pay.htm", (account, request) -> {
            String token = store.rsaDecode(EpayStore.str(request, "fingerprintPayToken"));
            refuseIf(token == null || token.isEmpty(), "018005", "指纹验证失败");
            account.fingerprintToken = token;
            return new JsonObject();
        });
        server.add("close_fingerprint_pay.htm", (account, request) -> {
            account.fingerprintToken = null;
            return new JsonObject();
        });
        server.add("query_fingerprint.htm", (account, request) -> {
            JsonObject permission = new JsonObject();
            permission.addProperty("isCanUseFingerprintPay", account.fingerprintToken != null);
            JsonObject answer = new JsonObject();
            answer.add("fingerprintPermissionDto", permission);
            return answer;
        });
        server.add("query_auto_renewal_info.htm", (account, request) -> {
            String id = EpayStore.str(request, "autoRenewalId");
            for (EpayStore.Order order : account.orders) {
                if (order.orderId.equals(id) && order.autoRenewal && "PAID".equals(order.state)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("productName", order.name);
                    info.addProperty("amount", order.amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    JsonObject answer = new JsonObject();
                    answer.add("autoRenewalInfo", info);
                    return answer;
                }
            }
            throw new EpayServer.Refused("019001", "订单不存在");
        });
        server.add("query_biz_precheck.htm", (account, request) -> {
            JsonArray checks = new JsonArray();
            if (account.shortPwd != null) {
                checks.add(check("SHORT_PAY_PASSWORD&MOBILE_SMS"));
            }
            if (account.realName != null) {
                checks.add(check("FACE_RECOGNITION"));
            }
            refuseIf(checks.size() == 0, "018012", "请先设置支付密码");
            String uuid = UUID.randomUUID().toString();
            tickets.put(uuid, account);
            JsonObject answer = new JsonObject();
            answer.addProperty("uuid", uuid);
            answer.add("preChecks", checks);
            return answer;
        });
        server.add("bind_new_phone.htm", (account, request) -> {
            String uuid = EpayStore.str(request, "uuid");
            refuseIf(tickets.get(uuid) != account, "018011", "验证已失效，请重新验证");
            String phone = EpayStore.str(request, "mobilePhone");
            refuseIf(phone == null || !store.checkSms(phone, EpayStore.str(request, "authCode")), "018003", "验证码错误");
            tickets.remove(uuid);
            account.mobile = phone;
            JsonObject answer = new JsonObject();
            answer.addProperty("mobilePhone", EpayStore.mask(phone));
            return answer;
        });
    }

    private static JsonObject check(String checkType) {
        JsonObject check = new JsonObject();
        check.addProperty("checkType", checkType);
        return check;
    }
}
