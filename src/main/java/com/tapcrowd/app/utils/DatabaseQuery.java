package com.tapcrowd.app.utils;

/** Runs list queries on the local database and maps their rows to list items. */
public class DatabaseQuery {
}
