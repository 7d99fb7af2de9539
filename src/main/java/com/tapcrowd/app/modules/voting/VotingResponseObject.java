package com.tapcrowd.app.modules.voting;

/**
 * The voting API's answer: its status ("200" when done), the error it gave (a text key), and its
 * data (for a poll's questions, a list of PollQuestionObject).
 */
public class VotingResponseObject {

    private final String status;
    private final String error;
    private final Object data;

    public VotingResponseObject(String status, String error, Object data) {
        this.status = status;
        this.error = error;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Object getData() {
        return data;
    }
}
