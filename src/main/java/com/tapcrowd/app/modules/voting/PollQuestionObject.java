package com.tapcrowd.app.modules.voting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A question of a poll and its options, as the voting API gives them to a device. */
public class PollQuestionObject {

    @SerializedName("questionid")
    private String id;

    @SerializedName("question")
    private String text;

    /** "1" when this device has answered the question. */
    @SerializedName("answered")
    private String answered;

    @SerializedName("options")
    private List<Option> options;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getAnswered() {
        return answered;
    }

    public List<Option> getOptions() {
        return options;
    }
}
