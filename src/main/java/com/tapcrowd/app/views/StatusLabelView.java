package com.tapcrowd.app.views;

/** A small coloured status label. */
public class StatusLabelView {
}
