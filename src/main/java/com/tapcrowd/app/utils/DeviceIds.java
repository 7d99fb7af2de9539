package com.tapcrowd.app.utils;

/** This device: its id, language and units. */
public class DeviceIds {
}
