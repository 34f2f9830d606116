/*
 * One step of the light check's colour sequence. build parses it from JSON, and getColor turns it
 * into an Android colour int.
 */
package com.netease.gl.glidentify.bean;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * One colour of the light check: its components, how long it is held (time) and how long it then
 * fades into the next one (step_time), in ms.
 */
public class RgbItem {
    public int r;
    public int g;
    public int b;
    public long time;
    public long step_time;

    public RgbItem(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    static RgbItem build(JSONObject json) {
        // Missing components read as 0 through optInt.
        RgbItem item = new RgbItem(json.optInt("r"), json.optInt("g"), json.optInt("b"));
        item.time = json.optLong("time");
        item.step_time = json.optLong("step_time");
        return item;
    }

    public int getColor() {
        // Gives an opaque colour (alpha 255) from the three components.
        return Color.rgb(r, g, b);
    }
}
