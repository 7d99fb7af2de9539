package com.tapcrowd.app.views;

/** A dialog with action buttons. */
public class ActionDialog {
}
