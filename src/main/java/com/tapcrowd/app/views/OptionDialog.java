package com.tapcrowd.app.views;

/** Alert, confirm, input and option dialogs. */
public class OptionDialog {
}
