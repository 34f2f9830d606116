/*
 * isChoose marks the limit currently selected in the server's list.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * A limit of password-free pay the user can pick (id: the server's quota code).
 */
public class PayLimitInfo implements Serializable {
    public String id;
    public String title;
    public boolean isChoose;
}
