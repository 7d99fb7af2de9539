package com.tapcrowd.app.utils;

/** Fixed keys shared by several screens. */
public class AppConstants {

    /** Text keys of the help rows that explain the question actions. */
    public static final String approveQuestionText = "questions_help_approve_text";
    public static final String approveQuestionTitle = "questions_help_approve_title";
    public static final String denyQuestionText = "questions_help_deny_text";
    public static final String denyQuestionTitle = "questions_help_deny_title";
    public static final String dislikeText = "questions_help_dislike_text";
    public static final String dislikeTitle = "questions_help_dislike_title";
    public static final String likeText = "questions_help_like_text";
    public static final String likeTitle = "questions_help_like_title";
    public static final String markAsAnsweredText = "questions_help_answered_text";
    public static final String markAsAnsweredTitle = "questions_help_answered_title";
    public static final String sendToSpeakerText = "questions_help_send_to_speaker_text";
    public static final String sendToSpeakerTitle = "questions_help_send_to_speaker_title";
    public static final String sentToScreenText = "questions_help_sent_to_screen_text";
    public static final String sentToScreenTitle = "questions_help_sent_to_screen_title";
}
