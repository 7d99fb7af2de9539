package com.tapcrowd.app.utils.network;

/** A request for background work: the operation's code and what it works on. */
public class AsyncInputOperations {

    private final int operation;
    private final Object request;

    public AsyncInputOperations(int operation, Object request) {
        this.operation = operation;
        this.request = request;
    }

    public int getOperation() {
        return operation;
    }

    public Object getRequest() {
        return request;
    }
}
