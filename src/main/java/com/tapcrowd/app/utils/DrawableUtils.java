package com.tapcrowd.app.utils;

/** Drawable helpers. */
public class DrawableUtils {
}
