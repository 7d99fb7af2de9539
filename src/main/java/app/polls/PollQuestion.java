/*
 * Holds one poll question as mapped from JSON by Gson through the serialized names: its ids, text,
 * vote count and answer options.
 */
package app.polls;

import com.google.gson.annotations.SerializedName;
import com.tapcrowd.app.modules.voting.Option;

import java.util.List;

public class PollQuestion {

    @SerializedName("questionid")
    private String questionId;

    @SerializedName("question")
    private String question;

    @SerializedName("votingpollid")
    private String votingPollId;

    /**
     * Kept as text, because the fragment only joins it with the "votes" label and never calculates
     * with it.
     */
    @SerializedName("questionvotecount")
    private String voteCount;

    /**
     * The list of options this question returns, used both for the results list and for the pie
     * slices.
     */
    @SerializedName("options")
    private List<Option> options;

    public List<Option> getOptions() {
        return options;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setVotingPollId(String votingPollId) {
        this.votingPollId = votingPollId;
    }

    public String getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(String voteCount) {
        this.voteCount = voteCount;
    }

    public String getQuestionId() {

        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setOptions(List<Option> questionOptions) {
        this.options = questionOptions;
    }
}
