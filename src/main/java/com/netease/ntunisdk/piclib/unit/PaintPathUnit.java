package com.netease.ntunisdk.piclib.unit;

import java.io.Serializable;

/**
 * One stroke that the editor paints or pixelates on an image (the editor itself is not part of
 * this library); PicUnit keeps them as its history.
 */
public class PaintPathUnit implements Serializable {
}
