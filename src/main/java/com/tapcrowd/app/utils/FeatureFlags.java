package com.tapcrowd.app.utils;

/** Which features and modules an event has. */
public class FeatureFlags {
}
