package com.tapcrowd.app.views;

/** A row of an action list: icon and text. */
public class Cell {
}
