package com.netease.ntunisdk.base;

/**
 * An order of the game, handed on to the plug-ins with a request (ntExtendFunc) or to checkOrder.
 */
public class OrderInfo {
}
