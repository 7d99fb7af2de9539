package com.tapcrowd.app.utils;

/** One choice of an option dialog. */
public class OptionItem {
}
