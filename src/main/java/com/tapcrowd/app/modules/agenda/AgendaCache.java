package com.tapcrowd.app.modules.agenda;

/** The state of the user's agenda that the agenda screens share. */
public final class AgendaCache {

    private static final AgendaCache instance = new AgendaCache();

    /** Set while the agenda is being rewritten; a sync asked for meanwhile is skipped. */
    private volatile boolean busy;

    public static AgendaCache getInstance() {
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }
}
