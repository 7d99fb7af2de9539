/*
 * Holds string constants: most are keys of the ask-a-question screen's texts and of the question
 * help rows, in the same form as the keys passed to AppConfig.getRawString elsewhere, plus two
 * registrant role values. The values are the keys themselves, not the texts shown, so changing a
 * value points the screen at a different entry.
 */
package com.tapcrowd.app.utils;

/** Fixed keys shared by several screens. */
public class AppConstants {
    public static final String ASKED_BY_COMPANY_LABEL = "askaquestion_label_asked_by_company";
    public static final String ASKED_BY_NAME_LABEL = "askaquestion_label_asked_by_name";
    public static final String CONTENT_NOT_AVAILABLE = "general_label_content_not_available";
    /** The role of a registrant with no other (the first of its reg_roles). */
    public static final String DEFAULT_ROLE = "attendee";
    public static final String EMPTY_ASK_QUESTION_KEY = "askaquestion_label_nothing_to_ask";
    /**
     * Going by their keys, the four asker errors follow which fields are missing: both name and
     * company, company only, name or company, and name only.
     */
    public static final String ERROR_ASKER_DETAILS_REQUIRED = "askaquestion_error_name_and_company";
    public static final String ERROR_COMPANY_REQUIRED = "askaquestion_error_company";
    public static final String ERROR_NAME_OR_COMPANY = "askaquestion_error_name_or_company";
    public static final String ERROR_NAME_REQUIRED = "askaquestion_error_name";
    /**
     * Unlike its neighbours, this key takes the general_ prefix rather than askaquestion_.
     */
    public static final String ERROR_NOT_CONNECTED = "general_alert_message_please_check_your_connection";
    public static final String ERROR_QUESTION_EMPTY = "askaquestion_error_empty_question";
    public static final String LABEL_COMPANY = "askaquestion_label_company";
    public static final String LABEL_NAME = "askaquestion_label_name";
    public static final String MENU_SEND = "askaquestion_action_send";
    public static final String POST_ANONYMOUSLY = "askaquestion_label_post_anonymously";
    public static final String QUESTION_HINT = "askaquestion_placeholder_question";
    public static final String SPEAKER_LABEL = "askaquestion_label_speaker";
    public static final String SPEAKER_LIST_TITLE = "askaquestion_title_speakers";
    public static final String SPEAKER_PLACEHOLDER = "askaquestion_label_choose_speaker";
    /** A role that no registrant has. */
    public static final String UNUSED_VALUE = "-";

    /** Text keys of the help rows that explain the question actions. */
    public static final String approveQuestionText = "questions_help_approve_text";
    /**
     * Each help action has a title key and a text key that share one stem, as approve does here.
     */
    public static final String approveQuestionTitle = "questions_help_approve_title";
    public static final String denyQuestionText = "questions_help_deny_text";
    public static final String denyQuestionTitle = "questions_help_deny_title";
    public static final String dislikeText = "questions_help_dislike_text";
    public static final String dislikeTitle = "questions_help_dislike_title";
    public static final String likeText = "questions_help_like_text";
    public static final String likeTitle = "questions_help_like_title";
    /**
     * Here the field names differ from the key stems: markAsAnswered uses questions_help_answered_
     * and sentToScreen uses questions_help_sent_to_screen_, so search by value as well as by name.
     */
    public static final String markAsAnsweredText = "questions_help_answered_text";
    public static final String markAsAnsweredTitle = "questions_help_answered_title";
    public static final String sendToSpeakerText = "questions_help_send_to_speaker_text";
    public static final String sendToSpeakerTitle = "questions_help_send_to_speaker_title";
    public static final String sentToScreenText = "questions_help_sent_to_screen_text";
    public static final String sentToScreenTitle = "questions_help_sent_to_screen_title";
}
