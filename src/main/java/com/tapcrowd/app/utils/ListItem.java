package com.tapcrowd.app.utils;

/** One row of a list screen. */
public class ListItem {
}
