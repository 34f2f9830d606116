package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the replacement epay server (EpayServer): the paths of passwords, real name, SMS codes
 * and cards. It keeps, per account, the phone its last code went to and what the account proved in
 * this run ("sms", "card", "identity", "pwd"): a short password that exists is set anew only after
 * a card, identity or short-password check. Cards are known by their first six digits (BINS) and
 * must pass the Luhn check. The bank list names the page of each bank that adds cards at its own
 * page (store.gateSignBanks; the bank's, not served) and the account's cards to sign again.
 */
public class EpayCardPaths {
    /** bin, bankId, bankName, cardType. */
    static final String[][] BINS = {
            {"622202", "ICBC", "工商银行", "debit"},
            {"621483", "CMB", "招商银行", "debit"},
            {"622575", "CMB", "招商银行", "credit"}};
    private static final String ID_NO = "\\d{17}[\\dX]";

    static void register(EpayServer server) {
        EpayStore store = server.store;
        Map<EpayStore.Account, Set<String>> proofs = new HashMap<>();
        Map<EpayStore.Account, String> smsPhone = new HashMap<>();
        Map<String, JsonObject> signing = new HashMap<>();
        /** The account of each signing (chargeId) and wallet-balance payment (schemaId). */
        Map<String, EpayStore.Account> owners = new HashMap<>();

        server.add("account_identity_main.htm", (account, request) -> {
            refuseIf(account.realName != null, "018010", "账户已实名");
            JsonObject user = new JsonObject();
            user.addProperty("bindMobile", EpayStore.mask(account.mobile));
            user.addProperty("isBindMobile", account.mobile != null);
            JsonObject answer = new JsonObject();
            answer.addProperty("protocolAdd", "https://pay.example/agreement");
            answer.addProperty("hasValidRiskSms", proved(proofs, account).contains("sms"));
            answer.add("userInfo", user);
            return answer;
        });
        server.add("send_phone_auth_code.htm", (account, request) -> {
            String phone = phone(account, EpayStore.str(request, "phoneNo"));
            refuseIf(phone == null || !phone.matches("1\\d{10}"), "016010", "手机号格式不正确");
            smsPhone.put(account, phone);
            store.sendSms(phone);
            return new JsonObject();
        });
        server.add("send_auth_code.htm", (account, request) -> {
            String quickPayId = EpayStore.str(request, "quickPayId");
            String phone = quickPayId != null ? card(account, quickPayId).mobile : phone(account, EpayStore.str(request, "mobile"));
            refuseIf(phone == null, "018006", "账户未绑定手机号");
            smsPhone.put(account, phone);
            store.sendSms(phone);
            return new JsonObject();
        });
        server.add("security_validate.htm", (account, request) -> {
            String sessionId = EpayStore.str(request, "sessionId");
            JsonObject item;
            if (request.has("shortPwdValidItem")) {
                checkShortPwd(account, request);
                proved(proofs, account).add("pwd");
            } else if ((item = request.getAsJsonObject("pwdValidItem")) != null) {
                refuseIf(!EpayStore.str(item, "validContent").equals(account.longPwdMd5), "018002", "登录密码错误");
            } else if ((item = request.getAsJsonObject("phoneMsgValidItem")) != null) {
                String phone = phone(account, EpayStore.str(item, "phoneNo"));
                checkCode(store, phone, item);
                if (account.mobile == null) {
                    account.mobile = phone;
                }
                proved(proofs, account).add("sms");
            } else if ((item = request.getAsJsonObject("protectSmsValidItem")) != null
                    || (item = request.getAsJsonObject("phoneVVCValidItem")) != null) {
                checkCode(store, smsPhone.get(account), item);
                proved(proofs, account).add("sms");
            } else if ((item = request.getAsJsonObject("nameAndIdentityCardValidItemDto")) != null) {
                refuseIf(account.realName == null || !account.realName.equals(EpayStore.aesDecode(EpayStore.str(item, "trueName"), sessionId))
                        || !account.identityNo.equals(EpayStore.aesDecode(EpayStore.str(item, "validContent"), sessionId)), "018004", "身份信息不正确");
                proved(proofs, account).add("identity");
            } else if ("ursToken".equals(EpayStore.str(request, "challengeType"))) {
                refuseIf(!String.valueOf(EpayStore.str(request, "loginToken")).equals(account.longPwdMd5), "018002", "登录密码错误");
            } else if ((item = request.getAsJsonObject("fingerprintValidItem")) != null) {
                String value = store.rsaDecode(EpayStore.str(item, "validContent"));
                refuseIf(account.fingerprintToken == null || !(account.fingerprintToken + sessionId).equals(value), "018005", "指纹验证失败");
            } else {
                throw new EpayServer.Refused("000400", "缺少验证项");
            }
            return new JsonObject();
        });
        server.add("get_identity_info.htm", (account, request) -> {
            String sessionId = EpayStore.str(request, "sessionId");
            String trueName = EpayStore.str(request, "trueName");
            refuseIf(trueName != null && (account.realName == null || !account.realName.equals(EpayStore.aesDecode(trueName, sessionId))
                    || !account.identityNo.equals(EpayStore.aesDecode(EpayStore.str(request, "identityNo"), sessionId))), "018004", "身份信息不正确");
            JsonObject answer = new JsonObject();
            if (account.realName != null) {
                JsonObject info = new JsonObject();
                info.addProperty("trueNameMask", "*" + account.realName.substring(1));
                answer.add("identityInfo", info);
            }
            return answer;
        });
        server.add("set_short_pay_pwd.htm", (account, request) -> {
            String sessionId = EpayStore.str(request, "sessionId");
            refuseIf(!EpayStore.factor(sessionId).equals(EpayStore.str(request, "shortPwdEncodeFactor")), "000400", "请求有误");
            String pwd = EpayStore.aesDecode(EpayStore.str(request, "shortPayPwd"), sessionId);
            refuseIf(pwd == null || !pwd.matches("\\d{6}"), "018007", "支付密码须为6位数字");
            Set<String> proved = proved(proofs, account);
            refuseIf(account.shortPwd != null && !proved.contains("card") && !proved.contains("identity") && !proved.contains("pwd"),
                    "018008", "请先验证身份");
            account.shortPwd = pwd;
            proved.clear();
            return new JsonObject();
        });
        server.add("real_name_activate.htm", (account, request) -> {
            String sessionId = EpayStore.str(request, "sessionId");
            JsonObject info = request.getAsJsonObject("activateInfo");
            String name = EpayStore.aesDecode(EpayStore.str(info, "realNameEncrypt"), sessionId);
            String identityNo = EpayStore.aesDecode(EpayStore.str(info, "identityNoEncrypt"), sessionId);
            refuseIf(account.realName != null, "018010", "账户已实名");
            refuseIf(!proved(proofs, account).contains("sms"), "018008", "请先验证手机号");
            refuseIf(name == null || name.isEmpty() || identityNo == null || !identityNo.matches(ID_NO), "018009", "姓名或身份证号不正确");
            account.realName = name;
            account.identityNo = identityNo;
            return new JsonObject();
        });
        server.add("query_pwd_verify_method.htm", (account, request) -> {
            JsonArray methods = new JsonArray();
            if (account.mobile != null) {
                methods.add("AUTHCODE_CARDINFO");
            }
            if (account.realName != null) {
                methods.add("IDENTITYINFO_FACEDETECT");
            }
            JsonObject answer = new JsonObject();
            answer.add("resultList", methods);
            return answer;
        });
        server.add("query_retention_info.htm", (account, request) -> {
            JsonArray infos = new JsonArray();
            infos.add("添加银行卡后即可使用快捷支付");
            infos.add("银行卡信息加密保护，资金安全有保障");
            JsonObject answer = new JsonObject();
            answer.add("retentionInfos", infos);
            answer.addProperty("queryCardGuideUrl", "https://pay.example/help/card-number");
            return answer;
        });
        server.add("query_identity_info.htm", (account, request) -> new JsonObject());
        server.add("get_prefill_mobile_phone.htm", (account, request) -> {
            JsonObject answer = new JsonObject();
            if (account.mobile != null) {
                answer.addProperty("mobilePhone", EpayStore.mask(account.mobile));
                answer.addProperty("phoneType", "Account");
            }
            return answer;
        });
        server.add("query_support_banks.htm", (account, request) -> {
            JsonArray banks = new JsonArray();
            for (EpayStore.Card card : account.cards) {
                if (card.reSign) {
                    JsonObject bank = bank(new String[]{null, card.bankId, card.bankName});
                    bank.add("recommendCard", cardJson(card));
                    banks.add(bank);
                }
            }
            Set<String> listed = new HashSet<>();
            for (String[] bin : BINS) {
                if (listed.add(bin[1])) {
                    JsonObject bank = bank(bin);
                    if (store.gateSignBanks.contains(bin[1])) {
                        bank.addProperty("gateSignUrl", "https://ebank.example/" + bin[1] + "/sign");
                    }
                    banks.add(bank);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("bankList", banks);
            return answer;
        });
        server.add("query_card_bin.htm", (account, request) -> {
            String[] bin = bin(EpayStore.str(request, "cardNo"));
            refuseIf(bin == null, "016010", "卡号有误或暂不支持该银行卡");
            JsonObject answer = bank(bin);
            answer.addProperty("cardType", bin[3]);
            return answer;
        });
        server.add("get_payGate_info_by_bank.htm", (account, request) -> {
            String bankId = EpayStore.str(request.getAsJsonObject("payGateInfo"), "bankId");
            String[] bank = null;
            for (String[] bin : BINS) {
                bank = bin[1].equals(bankId) ? bin : bank;
            }
            refuseIf(bank == null, "016010", "暂不支持该银行");
            JsonObject gate = new JsonObject();
            gate.addProperty("isNeedCvv2", true);
            gate.addProperty("showPeriod", true);
            JsonObject agreement = new JsonObject();
            agreement.addProperty("agreementTitle", "《" + bank[2] + "快捷支付服务协议》");
            agreement.addProperty("agreementAddress", "https://pay.example/agreement/" + bankId);
            JsonArray agreements = new JsonArray();
            agreements.add(agreement);
            JsonObject answer = new JsonObject();
            answer.add("payGateInfo", gate);
            answer.add("signAgreementInfos", agreements);
            return answer;
        });
        server.add("sign_card.htm", (account, request) -> {
            String cardNo = EpayStore.str(request, "cardNo");
            String[] bin = bin(cardNo);
            String quickPayId = EpayStore.str(request, "quickPayId");
            boolean bound = false;
            for (EpayStore.Card card : account.cards) {
                bound |= card.cardNo.equals(cardNo) && !card.quickPayId.equals(quickPayId);
            }
            refuseIf(bin == null || bound, "016073", bound ? "该银行卡已添加，请更换" : "暂不支持该银行卡，请更换");
            refuseIf(quickPayId != null && !cardNo.equals(card(account, quickPayId).cardNo), "016073", "卡号与原卡不一致，请更换");
            String name = EpayStore.str(request, "accountName");
            String certNo = EpayStore.str(request, "certNo");
            if (account.realName != null) {
                refuseIf(name != null && !name.equals(account.realName) || certNo != null && !certNo.equals(account.identityNo),
                        "016010", "持卡人信息与账户实名信息不一致");
            } else {
                refuseIf(name == null || certNo == null || !certNo.matches(ID_NO), "016010", "请填写正确的持卡人姓名和身份证号");
            }
            refuseIf("credit".equals(bin[3]) && !String.valueOf(EpayStore.str(request, "cvv2")).matches("\\d{3}"), "016010", "安全码不正确");
            String prefill = EpayStore.str(request, "prefillMobilePhoneType");
            String phone = "QuickPay".equals(prefill) ? card(account, EpayStore.str(request, "prefillMobileQuickPayId")).mobile
                    : "Account".equals(prefill) ? account.mobile : EpayStore.str(request, "mobilePhone");
            refuseIf(phone == null || !phone.matches("1\\d{10}"), "016010", "手机号格式不正确");
            String chargeId = UUID.randomUUID().toString();
            JsonObject pending = request.deepCopy();
            pending.addProperty("phone", phone);
            signing.put(chargeId, pending);
            owners.put(chargeId, account);
            smsPhone.put(account, phone);
            store.sendSms(phone);
            JsonObject answer = new JsonObject();
            answer.addProperty("chargeId", chargeId);
            return answer;
        });
        server.add("sign_card_confirm.htm", (account, request) -> {
            JsonObject pending = signing.get(EpayStore.str(request, "chargeId"));
            refuseIf(pending == null || owners.get(EpayStore.str(request, "chargeId")) != account, "016011", "签约已失效，请重新添加");
            String phone = EpayStore.str(pending, "phone");
            checkCode(store, phone, request);
            signing.remove(EpayStore.str(request, "chargeId"));
            String quickPayId = EpayStore.str(pending, "quickPayId");
            EpayStore.Card card = quickPayId != null ? card(account, quickPayId) : new EpayStore.Card();
            if (quickPayId == null) {
                card.quickPayId = "qp" + Long.toHexString(System.nanoTime());
                account.cards.add(card);
            }
            String[] bin = bin(EpayStore.str(pending, "cardNo"));
            card.bankId = bin[1];
            card.bankName = bin[2];
            card.cardType = bin[3];
            card.cardNo = EpayStore.str(pending, "cardNo");
            card.mobile = phone;
            card.reSign = false;
            if (account.realName == null) {
                account.realName = EpayStore.str(pending, "accountName");
                account.identityNo = EpayStore.str(pending, "certNo");
            }
            proved(proofs, account).add("card");
            JsonObject answer = new JsonObject();
            answer.addProperty("quickPayId", card.quickPayId);
            answer.addProperty("mobilePhone", EpayStore.mask(phone));
            return answer;
        });
        server.add("query_bind_cards.htm", (account, request) -> {
            JsonArray cards = new JsonArray();
            for (EpayStore.Card card : account.cards) {
                cards.add(cardJson(card));
            }
            JsonObject answer = new JsonObject();
            answer.add("cards", cards);
            return answer;
        });
        server.add("check_card_info.htm", (account, request) -> {
            EpayStore.Card card = card(account, EpayStore.str(request, "quickPayId"));
            refuseIf(!card.cardNo.equals(EpayStore.str(request, "cardNo")) || !String.valueOf(EpayStore.str(request, "certNo")).equals(account.identityNo)
                    || !card.mobile.equals(EpayStore.str(request, "mobilePhone")), "016013", "银行卡信息不正确");
            JsonElement sendSms = request.get("sendSms");
            if (request.has("authCode")) {
                checkCode(store, card.mobile, request);
            } else if (sendSms != null && sendSms.getAsBoolean()) {
                smsPhone.put(account, card.mobile);
                store.sendSms(card.mobile);
                return new JsonObject();
            } else {
                refuseIf(!proved(proofs, account).contains("sms"), "018008", "请先验证短信验证码");
            }
            proved(proofs, account).add("card");
            return new JsonObject();
        });
        server.add("send_mWallet_balancePay_authcode.htm", (account, request) -> {
            refuseIf(account.mobile == null, "018006", "账户未绑定手机号");
            String schemaId = UUID.randomUUID().toString();
            owners.put(schemaId, account);
            store.sendSms(account.mobile);
            JsonObject answer = new JsonObject();
            answer.addProperty("schemaId", schemaId);
            return answer;
        });
        server.add("finish_auth_pay.htm", (account, request) -> {
            refuseIf(owners.get(EpayStore.str(request, "schemaId")) != account, "018011", "验证已失效，请重新获取验证码");
            checkCode(store, account.mobile, request);
            owners.remove(EpayStore.str(request, "schemaId"));
            return new JsonObject();
        });
    }

    static void refuseIf(boolean refused, String code, String desc) throws EpayServer.Refused {
        if (refused) {
            throw new EpayServer.Refused(code, desc);
        }
    }

    /** The request's short password (shortPwdValidItem, AES for the session) is the account's. */
    static void checkShortPwd(EpayStore.Account account, JsonObject request) throws EpayServer.Refused {
        String pwd = EpayStore.aesDecode(EpayStore.str(request.getAsJsonObject("shortPwdValidItem"), "validContent"), EpayStore.str(request, "sessionId"));
        refuseIf(account.shortPwd == null || !account.shortPwd.equals(pwd), "018001", "支付密码错误");
    }

    /** A card as the SDK reads it (Card). */
    static JsonObject cardJson(EpayStore.Card card) {
        JsonObject c = new JsonObject();
        c.addProperty("bankQuickPayId", card.quickPayId);
        c.addProperty("bankId", card.bankId);
        c.addProperty("bankName", card.bankName);
        c.addProperty("cardType", card.cardType);
        c.addProperty("cardNoTail", card.cardNo.substring(card.cardNo.length() - 4));
        c.addProperty("mobilePhone", EpayStore.mask(card.mobile));
        return c;
    }

    /** A code of item (validContent) or of the request (authCode) sent to the phone. */
    private static void checkCode(EpayStore store, String phone, JsonObject item) throws EpayServer.Refused {
        String code = EpayStore.str(item, item.has("authCode") ? "authCode" : "validContent");
        refuseIf(phone == null || !store.checkSms(phone, code), "018003", "验证码错误");
    }

    private static Set<String> proved(Map<EpayStore.Account, Set<String>> proofs, EpayStore.Account account) {
        return proofs.computeIfAbsent(account, a -> new HashSet<>());
    }

    /** The account's own phone when it is given masked, else the phone given. */
    private static String phone(EpayStore.Account account, String given) {
        return given == null || account.mobile != null && given.equals(EpayStore.mask(account.mobile)) ? account.mobile : given;
    }

    static EpayStore.Card card(EpayStore.Account account, String quickPayId) throws EpayServer.Refused {
        for (EpayStore.Card card : account.cards) {
            if (card.quickPayId.equals(quickPayId)) {
                return card;
            }
        }
        throw new EpayServer.Refused("016012", "银行卡不存在");
    }

    /** The row of BINS of a valid card number, or null. */
    private static String[] bin(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 % 10 + digit * 2 / 10;
        }
        for (String[] bin : BINS) {
            if (sum % 10 == 0 && cardNo.startsWith(bin[0])) {
                return bin;
            }
        }
        return null;
    }

    private static JsonObject bank(String[] bin) {
        JsonObject bank = new JsonObject();
        bank.addProperty("bankId", bin[1]);
        bank.addProperty("bankName", bin[2]);
        bank.addProperty("bankStyleId", bin[1]);
        return bank;
    }
}
