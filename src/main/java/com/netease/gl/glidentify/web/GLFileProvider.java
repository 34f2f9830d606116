package com.netease.gl.glidentify.web;

import androidx.core.content.FileProvider;

/**
 * The identity check's own FileProvider for the photo a page asks for (a class of its own, so that
 * it stands beside the picture picker's FileProvider in the app's manifest).
 */
public class GLFileProvider extends FileProvider {
}
