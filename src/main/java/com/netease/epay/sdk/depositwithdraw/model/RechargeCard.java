/*
 * Plain holder of one card kind. available and the face value list are kept as the server sends
 * them; nothing here filters kinds that are not available.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import java.util.List;

/**
 * A kind of phone or fuel card that money can be deposited from, with its face values.
 */
public class RechargeCard {
    public String rechargeCardType;
    public String rechargeCardName;
    public boolean available;
    public List<FaceValueModel> faceValueList;

    public static class FaceValueModel {
        public String faceValue;
        public String faceValueDesc;
    }
}
