/*
 * A response model whose single list carries the verify-method names as plain strings.
 */
package com.netease.epay.sdk.psw.model;

import java.util.ArrayList;

/**
 * The ways the account may prove itself to find its password again: "AUTHCODE_CARDINFO" (SMS and
 * bank card), "IDENTITYINFO_FACEDETECT" (ID and face), "FACE_DETECT".
 */
public class PwdVerifyMethod {
    public ArrayList<String> resultList;
}
