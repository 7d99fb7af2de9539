package app.polls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.voting.PollQuestionObject;
import com.tapcrowd.app.modules.voting.VotingRequestObject;
import com.tapcrowd.app.modules.voting.VotingResponseObject;
import com.tapcrowd.app.utils.ApiClient;

import app.questions.AsyncOperationCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs the poll screens' requests against the voting API: 200002 asks for a poll's questions,
 * 200003 sends a vote. The answer is a VotingResponseObject, or null when the server can't be
 * reached.
 */
public class PollFetcher implements AsyncOperationCallback {

    /** The screen whose loader runs the requests; they need nothing of it. */
    public PollFetcher(BaseFragment screen) {
    }

    @Override
    public Object execute(AsyncInputOperations operation) {
        VotingRequestObject request = (VotingRequestObject) operation.getRequest();
        boolean vote = operation.getCode() == 200003;
        InputStream in = ApiClient.request(vote ? "voting/vote" : "voting/questions", request.getParams(), request.needsAuth());
        if (in == null) {
            return null;
        }
        JsonObject reply;
        try {
            reply = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        Gson gson = new Gson();
        List<PollQuestionObject> questions = vote ? null
                : gson.<List<PollQuestionObject>>fromJson(reply.get("data"), new TypeToken<List<PollQuestionObject>>() {}.getType());
        return new VotingResponseObject(gson.fromJson(reply.get("status"), String.class),
                gson.fromJson(reply.get("error"), String.class), questions);
    }
}
