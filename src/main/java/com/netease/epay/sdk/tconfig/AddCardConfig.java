/*
 * Builds an AddCardConfig from a type number. Types 5, 6 and 7 get the verify title and the
 * bound-card hint, every other number gets the add-card texts, and the new-card hint is the same
 * for all types.
 */
package com.netease.epay.sdk.tconfig;

/**
 * The texts of the add-card form for its type: 5, 6 and 7 check a card the account has (to find
 * the password again), the others add a card.
 */
public class AddCardConfig {
    public int type;
    public String titleFirstPage;
    public String tipsFirstPage;
    public String tipsFirstVerifyHomeAddCard;

    public static AddCardConfig getAddCardConfigByType(int type) {
        AddCardConfig config = new AddCardConfig();
        config.type = type;
        boolean verify = type == 5 || type == 6 || type == 7;
        config.titleFirstPage = verify ? "验证银行卡" : "添加银行卡";
        config.tipsFirstPage = verify ? "请选择一张已绑定的银行卡验证身份" : "请添加本人的银行卡";
        config.tipsFirstVerifyHomeAddCard = "使用新卡验证";
        return config;
    }
}
