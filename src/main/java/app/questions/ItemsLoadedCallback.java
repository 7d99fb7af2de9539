/*
 * Receives a loaded list of Record objects together with a membership flag.
 */
package app.questions;

import com.tapcrowd.app.utils.Record;

import java.util.List;

public interface ItemsLoadedCallback {
    void onItemsLoaded(List<Record> list, boolean membership);
}
