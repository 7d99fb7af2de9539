package com.tapcrowd.app.utils;

/** The text a list screen shows when it has nothing to list. */
public class EmptyStateUtils {
}
