/*
 * Names the text keys that the poll screens look up for their actions, labels and alerts. Each
 * constant is a lookup key, not the text shown, so it must match the key where the texts are kept.
 */
package com.tapcrowd.app.utils;

/** Text keys of the poll screens (AppConfig.getRawString looks them up). */
public final class Strings {
    public static final String CONTINUE = "voting_action_continue";
    public static final String NOT_AVAILABLE = "voting_label_no_questions";
    public static final String NO_NETWORK = "general_alert_message_please_check_your_connection";
    public static final String OF = "voting_label_of";
    public static final String SELECT_ANSWER = "voting_alert_message_select_answer";
    public static final String VOTE = "voting_action_vote";
    public static final String VOTE_FAILED = "voting_alert_message_failed";
}
