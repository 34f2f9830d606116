/*
 * Registers each path as a handler on the server, each taking the session's account and the
 * request JSON and returning the answer JSON. Besides the store's accounts and sessions, the
 * handlers share a password-free pay state map and a set of used recharge cards that exist only
 * inside one register call. Refusals are thrown through refuseIf or waitingOrder before the
 * balance or order state is changed. Pay, deposit and withdraw first pass checkProof, which takes
 * the short password, then the long password, then an SMS code, whichever the request carries
 * first. When no order id is given, the order paths use the account's first order still waiting to
 * be paid.
 */
package servers;

import static servers.EpayCardPaths.card;
import static servers.EpayCardPaths.refuseIf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the replacement epay server (EpayServer): the paths of paying orders, online banks,
 * deposits and withdrawals, phone and fuel cards, password-free pay and risk challenges. An order
 * is paid with the balance or a card (a card pays at most CARD_LIMIT at once), proved by the short
 * password, the long password's MD5 or an SMS code. Each account has password-free pay (off until
 * opened) with a quota of QUOTAS.
 */
public class EpayPayPaths {
    static final BigDecimal CARD_LIMIT = new BigDecimal("5000");
    /** code, title; from the lowest. */
    static final String[][] QUOTAS = {{"Q200", "200元/笔"}, {"Q500", "500元/笔"}, {"Q1000", "1000元/笔"}};
    /** payMethod, name. */
    static final String[][] METHODS = {{"balance", "余额"}, {"quickpay", "银行卡"}};
    /** type, name, available, face values. */
    static final Object[][] RECHARGE_CARDS = {{"MOBILE", "移动充值卡", true, new int[]{50, 100}}, {"SINOPEC", "中石化加油卡", false, new int[]{100}}};

    static void register(EpayServer server) {
        EpayStore store = server.store;
        Map<EpayStore.Account, JsonObject> freePay = new HashMap<>();
        Set<String> usedRechargeCards = new HashSet<>();

        EpayServer.Path orderInfo = (account, request) -> {
            EpayStore.Order order = waitingOrder(account, null);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", order.orderId);
            o.addProperty("orderAmount", order.amount.toPlainString());
            o.addProperty("handFee", "0.00");
            o.addProperty("orderName", order.name);
            o.addProperty("platformName", "网易支付");
            o.addProperty("behavior", "购买");
            o.addProperty("orderStatusDesc", "待支付");
            JsonObject answer = new JsonObject();
            answer.add("order", o);
            return answer;
        };
        server.add("query_order_info.htm", orderInfo);
        server.add("query_combination_epay_order.htm", orderInfo);
        server.add("query_pay_methods.htm", (account, request) -> {
            EpayStore.Order order = waitingOrder(account, null);
            JsonObject answer = new JsonObject();
            answer.addProperty("orderId", order.orderId);
            answer.addProperty("orderAmount", order.amount.toPlainString());
            answer.addProperty("hasShortPwd", account.shortPwd != null);
            answer.addProperty("accountMobile", EpayStore.mask(account.mobile));
            JsonObject balance = new JsonObject();
            balance.addProperty("balance", account.balance.toPlainString());
            answer.add("balance", balance);
            JsonArray cards = new JsonArray();
            for (EpayStore.Card card : account.cards) {
                cards.add(EpayCardPaths.cardJson(card));
            }
            answer.add("cards", cards);
            JsonArray ebanks = new JsonArray();
            for (String[] bin : EpayCardPaths.BINS) {
                JsonObject bank = new JsonObject();
                bank.addProperty("bankId", bin[1]);
                bank.addProperty("bankName", bin[2]);
                if (!ebanks.contains(bank)) {
                    ebanks.add(bank);
                }
            }
            JsonObject ebankInfo = new JsonObject();
            ebankInfo.add("ebanks", ebanks);
            answer.add("ebankInfo", ebankInfo);
            answer.add("discounts", discounts(account, order));
            if (account.mobile == null) {
                JsonObject check = new JsonObject();
                check.addProperty("needSmsVerify", true);
                JsonObject agreement = new JsonObject();
                agreement.addProperty("agreementTitle", "《支付账号授权协议》");
                agreement.addProperty("agreementAddress", "https://pay.example/agreement/bind");
                JsonArray agreements = new JsonArray();
                agreements.add(agreement);
                check.add("agreementInfos", agreements);
                answer.add("checkBindMobileInfo", check);
            }
            return answer;
        });
        server.add("pay.htm", (account, request) -> {
            EpayStore.Order order = waitingOrder(account, EpayStore.str(request, "orderId"));
            String quickPayId = "quickpay".equals(EpayStore.str(request, "payMethod")) ? EpayStore.str(request, "quickPayId") : null;
            EpayStore.Card card = quickPayId != null ? card(account, quickPayId) : null;
            checkProof(store, account, request, card != null ? card.mobile : account.mobile);
            BigDecimal amount = order.amount;
            String discountId = EpayStore.str(request, "discountId");
            if (discountId != null) {
                JsonObject discount = null;
                for (JsonElement d : discounts(account, order)) {
                    discount = discountId.equals(EpayStore.str(d.getAsJsonObject(), "discountId")) ? d.getAsJsonObject() : discount;
                }
                String forCard = discount != null ? EpayStore.str(discount, "quickPayId") : null;
                refuseIf(discount == null || forCard != null && !forCard.equals(quickPayId), "024003", "该优惠不可用");
                amount = amount.subtract(new BigDecimal(EpayStore.str(discount, "reduceAmount")));
            }
            if (card == null) {
                refuseIf(account.balance.compareTo(amount) < 0, "024002", "余额不足");
                account.balance = account.balance.subtract(amount);
            } else {
                refuseIf(amount.compareTo(CARD_LIMIT) > 0, "024071", "超出银行卡单笔支付限额");
            }
            order.state = "PAID";
            JsonObject answer = new JsonObject();
            if (order.autoRenewal) {
                answer.addProperty("autoRenewalId", order.orderId);
            }
            answer.addProperty("isOpenFingerprintPay", account.fingerprintToken != null);
            return answer;
        });
        server.add("query_H5_ebank_url.htm", (account, request) -> {
            EpayStore.Order order = waitingOrder(account, null);
            String bankId = EpayStore.str(request, "bankId");
            boolean known = false;
            for (String[] bin : EpayCardPaths.BINS) {
                known |= bin[1].equals(bankId);
            }
            refuseIf(!known, "016010", "暂不支持该银行");
            JsonObject answer = new JsonObject();
            answer.addProperty("h5EbankUrl", "https://ebank.example/" + bankId + "/pay?orderId=" + order.orderId + "&amount=" + order.amount.toPlainString());
            return answer;
        });
        server.add("validate_auth_code.htm", (account, request) -> {
            String mobile = EpayStore.str(request, "mobile");
            refuseIf(mobile == null || !mobile.matches("1\\d{10}"), "016010", "手机号格式不正确");
            boolean bind = "bindMobileAuth".equals(EpayStore.str(request, "businessType"));
            for (EpayStore.Account other : store.sessions.values()) {
                refuseIf(bind && other != account && mobile.equals(other.mobile), "069140", "该手机号已绑定其他支付账号");
            }
            refuseIf(!store.checkSms(mobile, EpayStore.str(request, "validContent")), "018003", "验证码错误");
            if (bind && account.mobile == null) {
                account.mobile = mobile;
            }
            return new JsonObject();
        });
        server.add("query_deposit_withdraw_info.htm", (account, request) -> {
            refuseIf(account.cards.isEmpty(), "016012", "请先添加银行卡");
            boolean withdraw = "withdraw".equals(EpayStore.str(request, "bizType"));
            JsonArray cards = new JsonArray();
            for (EpayStore.Card card : account.cards) {
                JsonObject c = EpayCardPaths.cardJson(card);
                c.addProperty("finishDesp", withdraw ? "预计2小时内到账" : null);
                cards.add(c);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("balance", account.balance.toPlainString());
            answer.add("cards", cards);
            answer.addProperty("verifyMethod", account.shortPwd != null ? "shortPwd" : withdraw && account.longPwdMd5 != null ? "longPwd" : "sms");
            return answer;
        });
        server.add("deposit.htm", (account, request) -> {
            EpayStore.Card card = card(account, EpayStore.str(request, "quickPayId"));
            checkProof(store, account, request, card.mobile);
            BigDecimal amount = amount(request);
            account.balance = account.balance.add(amount);
            JsonObject answer = new JsonObject();
            answer.addProperty("totalAmount", amount.toPlainString());
            return answer;
        });
        server.add("withdraw.htm", (account, request) -> {
            card(account, EpayStore.str(request, "quickPayId"));
            checkProof(store, account, request, account.mobile);
            BigDecimal amount = amount(request);
            refuseIf(account.balance.compareTo(amount) < 0, "024002", "余额不足");
            account.balance = account.balance.subtract(amount);
            JsonObject answer = new JsonObject();
            answer.addProperty("withdrawId", "w" + UUID.randomUUID().toString().substring(0, 8));
            answer.addProperty("totalAmount", amount.toPlainString());
            answer.addProperty("handFee", "0.00");
            answer.addProperty("actualAmount", amount.toPlainString());
            return answer;
        });
        server.add("query_recharge_cards_service.htm", (account, request) -> {
            JsonArray kinds = new JsonArray();
            for (Object[] kind : RECHARGE_CARDS) {
                JsonObject k = new JsonObject();
                k.addProperty("rechargeCardType", (String) kind[0]);
                k.addProperty("rechargeCardName", (String) kind[1]);
                k.addProperty("available", (Boolean) kind[2]);
                JsonArray faces = new JsonArray();
                for (int value : (int[]) kind[3]) {
                    JsonObject face = new JsonObject();
                    face.addProperty("faceValue", String.valueOf(value));
                    face.addProperty("faceValueDesc", "到账" + rechargeAmount(value) + "元");
                    faces.add(face);
                }
                k.add("faceValueList", faces);
                kinds.add(k);
            }
            JsonObject agreements = new JsonObject();
            agreements.add("transferAgreement", agreement("《充值卡充值服务协议》", "https://pay.example/agreement/recharge"));
            agreements.add("reminderAgreement", agreement("充值卡安全提示", "https://pay.example/recharge/tips"));
            JsonObject answer = new JsonObject();
            answer.add("rechargeCardsServiceInfo", kinds);
            answer.add("agreementInfos", agreements);
            return answer;
        });
        server.add("recharge_card_charge.htm", (account, request) -> {
            JsonObject info = request.getAsJsonObject("rechargeCardInfo");
            String type = EpayStore.str(info, "rechargeCardType");
            String face = String.valueOf(EpayStore.str(info, "faceValue"));
            boolean taken = false;
            for (Object[] kind : RECHARGE_CARDS) {
                for (int value : (int[]) kind[3]) {
                    taken |= kind[0].equals(type) && (Boolean) kind[2] && face.equals(String.valueOf(value));
                }
            }
            refuseIf(!taken, "026001", "暂不支持该充值卡");
            String cardNo = String.valueOf(EpayStore.str(info, "cardNo"));
            refuseIf(!cardNo.matches("\\d{10,20}") || !String.valueOf(EpayStore.str(info, "cardPwd")).matches("\\d{10,20}"), "026002", "卡号或密码不正确");
            refuseIf(!usedRechargeCards.add(type + cardNo), "026003", "该充值卡已使用");
            BigDecimal amount = rechargeAmount(Integer.parseInt(face));
            account.balance = account.balance.add(amount);
            JsonObject answer = new JsonObject();
            answer.addProperty("chargeAmount", amount.toPlainString());
            answer.addProperty("chargeArrivalTime", "已到账");
            return answer;
        });
        server.add("get_passwd_free_pay.htm", (account, request) -> {
            JsonObject state = freePay.computeIfAbsent(account, a -> {
                JsonObject s = new JsonObject();
                s.addProperty("passwdFreePayId", "pf" + UUID.randomUUID().toString().substring(0, 8));
                s.addProperty("open", false);
                s.addProperty("quotaCode", QUOTAS[0][0]);
                return s;
            });
            JsonObject answer = state.deepCopy();
            int quota = quotaIndex(EpayStore.str(state, "quotaCode"));
            JsonArray limits = new JsonArray();
            for (String[] q : QUOTAS) {
                JsonObject limit = new JsonObject();
                limit.addProperty("id", q[0]);
                limit.addProperty("title", q[1]);
                limit.addProperty("isChoose", q[0].equals(EpayStore.str(state, "quotaCode")));
                limits.add(limit);
            }
            answer.add("payLimitInfoList", limits);
            JsonArray sequence = new JsonArray();
            for (String[] m : METHODS) {
                JsonObject method = new JsonObject();
                method.addProperty("payMethod", m[0]);
                method.addProperty("name", m[1]);
                sequence.add(method);
            }
            answer.add("defaultPaySequence", sequence);
            answer.addProperty("popUpRetentionMsg", "开通免密支付，小额付款更快捷");
            boolean canIncrease = state.get("open").getAsBoolean() && quota < QUOTAS.length - 1;
            answer.addProperty("canIncreasePasswdFreeQuota", canIncrease);
            if (canIncrease) {
                answer.addProperty("upgradeQuotaCode", QUOTAS[quota + 1][0]);
                answer.addProperty("inviteQuotaTitle", "免密额度升级至" + QUOTAS[quota + 1][1]);
                JsonArray display = new JsonArray();
                for (String msg : new String[]{"付款更快，无需输入密码", "账户资金安全由网易支付保障"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("msg", msg);
                    display.add(item);
                }
                answer.add("displayInfo", display);
            }
            return answer;
        });
        server.add("update_passwd_free_pay.htm", (account, request) -> {
            JsonObject state = freePay.get(account);
            refuseIf(state == null || !EpayStore.str(state, "passwdFreePayId").equals(EpayStore.str(request, "passwdFreePayId")), "022001", "免密支付信息已失效");
            String quotaCode = EpayStore.str(request, "quotaCode");
            refuseIf(quotaIndex(quotaCode) < 0, "022002", "免密额度不正确");
            if ("OPEN".equals(EpayStore.str(request, "updateType"))) {
                JsonArray sequence = request.getAsJsonArray("paySequence");
                refuseIf(sequence == null || sequence.size() != METHODS.length, "022003", "扣款顺序不正确");
                state.add("paySequence", sequence);
                state.addProperty("open", true);
            } else {
                refuseIf(!state.get("open").getAsBoolean(), "022004", "尚未开通免密支付");
            }
            state.addProperty("quotaCode", quotaCode);
            return new JsonObject();
        });
        server.add("verify_risk_challenge.htm", (account, request) -> {
            String riskToken = EpayStore.str(request, "riskToken");
            JsonObject challenge = request.getAsJsonObject("challengeInfo");
            refuseIf(riskToken == null || challenge == null, "000400", "请求有误");
            if (challenge.has("payShortPassword")) {
                String pwd = EpayStore.aesDecode(EpayStore.str(challenge, "payShortPassword"), EpayStore.str(request, "sessionId"));
                refuseIf(account.shortPwd == null || !account.shortPwd.equals(pwd), "018001", "支付密码错误");
            } else if (challenge.has("sms")) {
                refuseIf(account.mobile == null || !store.checkSms(account.mobile, EpayStore.str(challenge, "sms")), "018003", "验证码错误");
            } else {
                refuseIf(!riskToken.equals(EpayStore.str(challenge, "riskNotice")), "000400", "请求有误");
            }
            return new JsonObject();
        });
    }

    /** The account's order waiting to be paid (that of orderId when given). */
    private static EpayStore.Order waitingOrder(EpayStore.Account account, String orderId) throws EpayServer.Refused {
        for (EpayStore.Order order : account.orders) {
            if ("WAIT_PAY".equals(order.state) && (orderId == null || orderId.equals(order.orderId))) {
                return order;
            }
        }
        throw new EpayServer.Refused("024001", "订单不存在或已支付");
    }

    /** 1.00 off an order from 10.00, and 2.00 off with each card of the account. */
    private static JsonArray discounts(EpayStore.Account account, EpayStore.Order order) {
        JsonArray discounts = new JsonArray();
        if (order.amount.compareTo(BigDecimal.TEN) >= 0) {
            discounts.add(discount("D1", "立减1.00元", "1.00", null));
            for (EpayStore.Card card : account.cards) {
                discounts.add(discount("D-" + card.quickPayId, card.bankName + "卡支付立减2.00元", "2.00", card.quickPayId));
            }
        }
        return discounts;
    }

    private static JsonObject discount(String id, String title, String reduce, String quickPayId) {
        JsonObject discount = new JsonObject();
        discount.addProperty("discountId", id);
        discount.addProperty("title", title);
        discount.addProperty("reduceAmount", reduce);
        discount.addProperty("quickPayId", quickPayId);
        return discount;
    }

    /** The request's proof of the account: the short password, the long password or a code sent to phone. */
    private static void checkProof(EpayStore store, EpayStore.Account account, JsonObject request, String phone) throws EpayServer.Refused {
        JsonObject item;
        if ((item = request.getAsJsonObject("shortPwdValidItem")) != null) {
            String pwd = EpayStore.aesDecode(EpayStore.str(item, "validContent"), EpayStore.str(request, "sessionId"));
            refuseIf(account.shortPwd == null || !account.shortPwd.equals(pwd), "018001", "支付密码错误");
        } else if ((item = request.getAsJsonObject("pwdValidItem")) != null) {
            refuseIf(!String.valueOf(EpayStore.str(item, "validContent")).equals(account.longPwdMd5), "018002", "登录密码错误");
        } else {
            refuseIf(!request.has("authCode"), "000400", "缺少验证项");
            refuseIf(phone == null || !store.checkSms(phone, EpayStore.str(request, "authCode")), "018003", "验证码错误");
        }
    }

    /** The request's amount: positive, in cents at most. */
    private static BigDecimal amount(JsonObject request) throws EpayServer.Refused {
        String amount = String.valueOf(EpayStore.str(request, "amount"));
        refuseIf(!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0, "024004", "金额不正确");
        return new BigDecimal(amount);
    }

    /** What a card of that face value brings: 2 % less. */
    private static BigDecimal rechargeAmount(int faceValue) {
        return new BigDecimal(faceValue).multiply(new BigDecimal("0.98")).setScale(2);
    }

    private static int quotaIndex(String code) {
        for (int i = 0; i < QUOTAS.length; i++) {
            if (QUOTAS[i][0].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject agreement(String title, String address) {
        JsonObject agreement = new JsonObject();
        agreement.addProperty("agreementTitle", title);
        agreement.addProperty("agreementAddress", address);
        return agreement;
    }
}
