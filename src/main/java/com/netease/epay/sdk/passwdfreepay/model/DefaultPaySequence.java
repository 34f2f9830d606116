/*
 * One entry in the list of ways to pay in order; serializable so it travels with OpenBaseInfo.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * A way to pay in the order password-free pay tries them (payMethod: the server's name of it).
 */
public class DefaultPaySequence implements Serializable {
    public String payMethod;
    public String name;
}
