/*
 * One method, called by BaseController.exitByCallBack when a flow ends, or by
 * ControllerRouter.route when no controller could be created.
 */
package com.netease.epay.sdk.controller;

/**
 * Receives the end of a flow started with ControllerRouter.route.
 */
public interface ControllerCallback {

    void dealResult(ControllerResult result);
}
