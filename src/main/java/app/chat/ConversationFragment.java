/*
 * Shows one chat conversation: a RecyclerView of messages read from the local conversationmessage
 * table, a composer whose send button posts text or an uploaded image through PubNubManager, an
 * options menu to mute, leave or attach a module's file, and a button that loads a video call
 * page. The conversation row is loaded lazily by getConversation and cached in the conversation
 * field; code that changes the row sets that field to null so the next call rereads it.
 * updateMessageList rebuilds the messages list, inserting a synthetic separator before the first
 * unread row, and MessageAdapter maps each row to a view type from its sender, image, link payload
 * and status flag. Four broadcast receivers registered in k1 and handed over again in f1 react to
 * channel loading and incoming messages by refreshing the list. Picking an image sets imagePath,
 * which switches the send button from sending text to uploading the image first.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.app.R;
import com.pubnub.api.PubNubException;
import com.pubnub.api.enums.PNPushType;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.Gallery;
import com.tapcrowd.app.modules.pubnub.views.ChatMessageView;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.BaseFragment;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NotificationUtils;
import com.tapcrowd.app.utils.OptionItem;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;

import app.callback.TextListener;
import data.Database;
import locale.AppResources;
import app.session.SessionDetailFragment;
import user.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-conversation screen state lives in these fields. conversationId may start out null and is
 * then filled from the intent's "id" extra the first time getConversation runs.
 */
public class ConversationFragment extends BaseFragment {

    /**
     * Menu item ids passed to menu.add in onCreateOptionsMenu and compared with item.getItemId()
     * in d1; they only need to differ from each other within this menu.
     */
    private final int MENU_MUTE = 1;
    private final int MENU_LEAVE = 2;
    private final int MENU_ATTACH = 3;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder. Both adapter methods also use the raw numbers 0 to 8 in places, so
     * renumbering these constants requires changing those literals too; 9 is not used as a type,
     * and 10 to 12 are the separator, full-width image and status cells.
     */
    private final int TYPE_TEXT_SELF = 0;
    private final int TYPE_IMAGE_SELF = 1;
    private final int TYPE_LINK_SELF = 2;
    private final int TYPE_TEXT = 3;
    private final int TYPE_IMAGE = 4;
    private final int TYPE_LINK = 5;
    private final int TYPE_TEXT_GROUP = 6;
    private final int TYPE_IMAGE_GROUP = 7;
    private final int TYPE_LINK_GROUP = 8;
    private final int TYPE_UNREAD_SEPARATOR = 10;
    private final int TYPE_FULL_IMAGE = 11;
    private final int TYPE_STATUS = 12;
    /**
     * Marker stored under the "type" key of the synthetic separator record; getItemViewType
     * compares against it to return TYPE_UNREAD_SEPARATOR.
     */
    private final String unreadSeparatorTag = "unread_separator";
    /**
     * The synthetic separator record built by updateMessageList. It is only ever assigned there,
     * so once set no later build inserts another one; later lists do not contain this record,
     * indexOf gives -1 and the scroll target falls back to the last item.
     */
    private Record unreadSeparator = null;
    /**
     * Matches the literal 9 passed to Navigator.openForResult in openLauncher; onActivityResult
     * forwards only results carrying this code to sendFileFromIntent.
     */
    private final int REQUEST_LAUNCHER = 9;
    private MessageAdapter messageAdapter;
    /**
     * Backing list of MessageAdapter: database rows in timestamp order with at most one separator
     * record inserted. reloadMessages and updateMessageList replace it with a new list instead of
     * mutating it, and the adapter is notified afterwards.
     */
    private List<Record> messages;
    private String conversationId;
    private Record conversation;
    private RecyclerView messageList;
    private EditText messageInput;
    private ImageView cameraButton;
    private ImageView videoCallButton;

    private MenuItem muteMenuItem;
    private MenuItem attachMenuItem;
    /**
     * Absolute path of the picked image, or null. While it is non-null the send button uploads
     * this file instead of sending plain text; clearImagePreview resets it to null after a send.
     */
    private String imagePath;
    /**
     * Registrant id of the signed-in user, read in k1. getItemViewType compares senderid with it
     * to pick the self layouts, and both video methods skip the participant with this id; while it
     * is still empty no message matches it as the user's own.
     */
    private String currentRegistrantId = "";
    /**
     * Cache from senderid to "firstname name", filled in onBindViewHolder so each group sender's
     * registrant row is read once. Senders with neither a first name nor a name are not cached.
     */
    private HashMap<String, String> senderNames = new HashMap<>();
    Record messagingSettings;
    /**
     * Set to false only when messagingsettings has enablechat "0" (in onCreateView); then the
     * composer is hidden, J0 skips the subtitle and title click, and onCreateOptionsMenu hides the
     * mute and leave items.
     */
    private boolean chatEnabled = true;
    int navbarColor;
    int navigationColor;

    private LinearLayoutManager layoutManager;

    /**
     * Registered in k1 for the channel-loading-started action; styles and shows the loading bar
     * when the current root view contains one.
     */
    private BroadcastReceiver loadingStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            View loadingBar = getLoadingBar();

            if (loadingBar != null) {
                ViewStyler.styleLoadingBar(H(), loadingBar);
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Hides the loading bar on the loading-error action and leaves the message list as it was.
     */
    private BroadcastReceiver loadingErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLoadingBar() != null) {
                getLoadingBar().setVisibility(View.GONE);
            }
        }
    };


    /**
     * On loading completed, hides the bar and rebuilds the list from the database so rows stored
     * during loading appear.
     */
    private BroadcastReceiver loadingCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLoadingBar() != null) {
                getLoadingBar().setVisibility(View.GONE);
            }
            updateMessageList();

        }
    };

    /**
     * Reloads only when the broadcast names this conversation; broadcasts for other conversations
     * and intents without the conversationid extra are ignored, and a null conversationId never
     * matches.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("conversationid")) {
                if (intent.getStringExtra("conversationid").equals(conversationId)) {
                    reloadMessages();
                }
            }
        }
    };


    /**
     * Called from onActivityResult for the launcher request. The opened module returns a file
     * location in the "path" extra; without that extra, or without an activity from H(), nothing
     * is sent. The cast requires the host to be a TCActivity.
     */
    private void sendFileFromIntent(Intent data) {
        FragmentActivity activity = H();
        if (activity != null && data.hasExtra("path")) {
            PubNubManager.sendFileMessage((TCActivity) activity, conversationId, data.getStringExtra("path"));
        }
    }


    /**
     * Shows the video button only when another participant can join a call: the user's external id
     * must contain the required prefix, video chat must be enabled in messagingSettings, and at
     * least one other participant's registrant external_id must contain the same prefix. Example:
     * participants self, X with the prefix and Y without it give a count of 1, so the button
     * shows; with only self and Y the count stays 0 and it is hidden. messagingSettings must
     * already be loaded, which onCreateView does.
     */
    private void updateVideoButtonVisibility() {
        // Check if we have to show or hide the videochat button
        List<Record> participants = Database.queryList("conversationparticipant", "conversationid", getConversation().get("id"));
        int differentParticipants = 0;

        if (UserSession.getExternalId(H()).contains("etouches_")) {
            if (messagingSettings.getOrDefault("is_video_chat_enabled", "0").equals("1")) {
                for (Record item : participants) {
                    // Skipping yourself
                    if(item.getOrDefault("registrantid", "").equals(currentRegistrantId))
                        continue;

                    // As elsewhere in this class, queryFirst's result is used without a null
                    // check; getOrDefault supplies "" when external_id is absent, so such a
                    // registrant is not counted.
                    Record reg = Database.queryFirst("registrant", "id", item.get("registrantid"));
                    if (reg.getOrDefault("external_id", "").contains("etouches_")) {
                        differentParticipants++;
                    }
                }
            }
        }

        // differentParticipants starts at 0 and only increments, so these two branches cover every
        // outcome.
        if (differentParticipants > 0) {
            videoCallButton.setVisibility(View.VISIBLE);
        } else if (differentParticipants == 0) {
            videoCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the video chat page address from a launcher's mobile URL and loads it into the
     * application's shared video call WebView, after marking the call active for this
     * conversation.
     */
    private void startVideoChat() {

        String videoChatUrl = "101";
        Record launcher = FeatureFlags.getLauncher(videoChatUrl, AppConfig.getInstance().getEventId());
        // The path moves from /messaging/ to /network/ and /videochat is inserted before the query
        // string, or appended when there is none. Example: "/messaging/app?e=5" becomes
        // "/network/app?e=5" and then "/network/app/videochat?e=5"; "/messaging/app" becomes
        // "/network/app/videochat". A launcher without mobileurl yields "" and therefore just
        // "/videochat".
        videoChatUrl = launcher.getOrDefault("mobileurl", "").replace("/messaging/", "/network/");

        if (videoChatUrl.contains("?")) {
            videoChatUrl = videoChatUrl.replace("?", "/videochat?");
        } else {
            videoChatUrl += "/videochat";
        }

        // Every other participant becomes a recipient object whose id is the registrant's
        // external_id with its two known prefixes removed, plus the full name. A JSONException is
        // only printed, and the partly filled object is still added to the array.
        List<Record> participants = Database.queryList("conversationparticipant", "conversationid", getConversation().get("id"));
        JSONArray attendees = new JSONArray();

        for (Record item : participants) {
            // Skipping yourself
            if(item.getOrDefault("registrantid", "").equals(currentRegistrantId))
                continue;

            Record reg = Database.queryFirst("registrant", "id", item.get("registrantid"));
            JSONObject recipient = new JSONObject();

            try {
                recipient.put("recipientId", reg.getOrDefault("external_id", "").replace("tapcrowd_", "").replace("etouches_", ""));
                recipient.put("recipientName", StringUtils.fullName(reg.get("firstname"), reg.get("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            attendees.put(recipient);
        }

        Record registrant = UserSession.getRegistrant(getContext());
        Record conversation = getConversation();
        // A conversation counts as one-on-one when one_on_one_registrant_id is present and is sent
        // as "0"; every other conversation is a group call, "1". A conversation without a name
        // sends the fixed placeholder as group name.
        String isGroup = conversation.has("one_on_one_registrant_id") ? "0" : "1";
        String groupName = conversation.getOrDefault("name", "NAME NOT SET");


        Uri uri = Uri.parse(videoChatUrl);
        // Uri.Builder encodes each value, so the recipients JSON array and the names travel as
        // single query values appended after any query the launcher URL already had.
        videoChatUrl = uri.buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("isGroupCall", isGroup)
                .appendQueryParameter("groupName", groupName)
                .appendQueryParameter("reqCall", "1")
                .appendQueryParameter("converstionId", conversation.get("id"))
                .appendQueryParameter("senderId", registrant.getOrDefault("external_id", ""))
                .appendQueryParameter("senderName", StringUtils.fullName(registrant.get("firstname"), registrant.get("name")))
                .appendQueryParameter("recipients", attendees.toString())
                .build().toString();

        // Mark the video call as active for this conversation and show it
        FragmentActivity activity = H();
        // When the host is not a TCActivity the call state is left alone and the call view is not
        // shown, but the URL below is still loaded into the WebView.
        if (activity instanceof TCActivity) {
            TCApplication.getInstance().getVideoCallState().setActive(true);
            TCApplication.getInstance().getVideoCallState().setConversationId(getConversation().get("id"));
            ((TCActivity)activity).showVideoCall();
        }

        TCApplication.getInstance().getVideoCallWebView().loadUrl(videoChatUrl);
    }

    /**
     * Returns null unchanged so the success handler can skip the preview; otherwise
     * ImageLoader.processBitmap receives the bitmap and the file's absolute path. The throws
     * clause lets it run inside the chain built in onImageSelected.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, File file) throws Exception {
        if (bitmap == null) {
            return bitmap;
        }

        return ImageLoader.processBitmap(bitmap, file.getAbsolutePath());
    }

    /**
     * Error handler for that chain: only closes the loading dialog. imagePath stays set, so a
     * later send still tries to upload the file.
     */
    private void onImageUploadError(Throwable throwable) throws Exception {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Success handler: shows the processed bitmap as a preview when one came back, and closes the
     * loading dialog either way.
     */
    private void onImageUploadSuccess(Bitmap bitmap) throws Exception {
        if (bitmap != null) {
            showImagePreview(bitmap);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * imagePath is set before processing starts, so the send button already takes the upload path
     * even if the preview never appears. resizeBitmap is passed as the work of the chain, and its
     * last two calls receive the error and success handlers above; self gives the lambdas a
     * reference to this fragment.
     */
    @Override
    public void onImageSelected(File image, Bitmap bitmap) {
        imagePath = image.getAbsolutePath();
        final ConversationFragment self = this;

        la.kvnkasjvnaksdsj_2.vrtpouuwuuvpqpw(() -> resizeBitmap(bitmap, image))
                .woxcmvbeorowrrw(db.begkelgelgbkewg_2.ergbrbfbfbbbbfb())
                .cvbnmmmmmmmnbvc(na.begkelgelgbkewg_2.begkelgelgbkewg())
                .weporicvyjjtpon(e -> self.onImageUploadError(e))
                .ytrewqmnvbdmvkw(bitmap1 -> self.onImageUploadSuccess(bitmap1));
    }

    /**
     * Resets the composer after a send: empties the text, drops imagePath so the next send is text
     * again, and hides and clears the preview image.
     */
    private void clearImagePreview() {
        messageInput.setText("");
        imagePath = null;
        ImageView imagePreview = (ImageView) rootView.findViewById(R.id.img_preview);
        imagePreview.setImageDrawable(null);
        imagePreview.setVisibility(View.GONE);
    }

    /**
     * Runs after a matching message broadcast or when opened from a notification. The raw query
     * keeps undeleted rows of this conversation, one row per timestamp value, in timestamp order,
     * with the id quoted by sqlLiteral; afterwards the list is rebuilt and the adapter's item
     * count is passed to n0 on the list.
     */
    private void reloadMessages() {
        messages = Database.rawQuery(
                "SELECT * FROM conversationmessage " +
                        "WHERE isdeleted = '0' " +
                        "AND conversationid = " + sqlLiteral(getConversation().get("id")) + " " +
                        "GROUP BY timestamp " +
                        "ORDER BY timestamp");

        updateMessageList();

        if (messageList != null && messageAdapter != null) {
            messageList.n0(messageAdapter.getItemCount());
        }

    }

    /**
     * Creates the adapter on first use and attaches it to the list; later calls only notify it.
     * The adapter reads the messages field directly, so this has to run after messages is
     * replaced.
     */
    private void refreshAdapter() {
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter();
            messageList.setAdapter(messageAdapter);
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens the attachment module picked in showLaunchers; an id with no launcher row does nothing
     * because the queried record then lacks "id". The request code 9 equals REQUEST_LAUNCHER,
     * which is how the returned file path reaches sendFileFromIntent.
     */
    private void openLauncher(int id)
    {
        Record record = Database.queryFirst("launchers", "id", "" + id);

        if (record.has("id")) {
            Intent intent = new Intent();
            intent.putExtra("launcherid", record.get("id"));
            intent.putExtra("isPreviousScreenChat", true);

            FragmentActivity activity = H();

            String type = record.getOrDefault("moduletypeid", "");


            // A moduletypeid of "107" is opened as an event module and gets the current event id
            // as an extra; every other type is opened as a plain launcher.
            if (type.equals("107")) {

                if (activity != null) {
                    intent.putExtra("eventid", AppConfig.getInstance().getEventId());
                    Navigator.openForResult(activity, intent, Navigator.EVENT_MODULE ,
                            record.get("title"), 9);
                }
            }
            else {
                if (activity != null) {
                    Navigator.openForResult(activity, intent, Navigator.LAUNCHER,
                            record.get("title"), 9);
                }
            }

        }
    }


    /**
     * Binds the messages list to cells: getItemViewType picks a code per row, onCreateViewHolder
     * inflates the layout for it, and onBindViewHolder fills and styles it. All three read the
     * outer fragment's fields, so changes to messages show only after the adapter is notified.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {




        /**
         * Base holder; each subclass only passes the ChatMessageView through, so binding works on
         * messageView and decides styling from the view type, not from the holder class.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder {

            public ChatMessageView messageView;

            public MessageViewHolder(ChatMessageView v) {
                super(v);

                messageView = v;
            }
        }

        public class SelfImageViewHolder extends MessageViewHolder {
            public SelfImageViewHolder(ChatMessageView v) {
                super(v);

            }
        }

        public class SeparatorViewHolder extends MessageViewHolder {
            public SeparatorViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class TextViewHolder extends MessageViewHolder {
            public TextViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class FullImageViewHolder extends MessageViewHolder {
            public FullImageViewHolder(ChatMessageView v) {
                super(v);

            }
        }

        public class ImageViewHolder extends MessageViewHolder {
            public ImageViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class LinkedViewHolder extends MessageViewHolder {
            public LinkedViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class StatusViewHolder extends MessageViewHolder {
            public StatusViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        /**
         * Each view type gets its own layout, and codes not listed fall back to the plain incoming
         * text cell. Each layout's root has to be a ChatMessageView or the casts throw; the holder
         * subclass chosen has no effect on binding.
         */
        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MessageViewHolder holder;
            View v;

            if (viewType == 0) { // TEXT SELF
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_self, parent, false);
                holder = new SeparatorViewHolder((ChatMessageView) v);
            } else if (viewType == 1) { // IMAGE SELF
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image_self, parent, false);
                holder = new SelfImageViewHolder((ChatMessageView) v);
            } else if (viewType == 2) { // LINK SELF
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked_self, parent, false);
                holder = new LinkedViewHolder((ChatMessageView) v);
            } else if (viewType == 3) { // TEXT
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message, parent, false);
                holder = new TextViewHolder((ChatMessageView) v);
            } else if (viewType == 4) { // IMAGE
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image, parent, false);
                holder = new ImageViewHolder((ChatMessageView) v);
            } else if (viewType == 11) {// FULL IMAGE
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_full_image, parent, false);
                holder = new FullImageViewHolder((ChatMessageView) v);
            } else if (viewType == 5) { // LINK
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked, parent, false);
                holder = new LinkedViewHolder((ChatMessageView) v);
            } else if (viewType == 6) {
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_group, parent, false);
                holder = new ImageViewHolder((ChatMessageView) v);
            } else if (viewType == 7) {
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image_group, parent, false);
                holder = new ImageViewHolder((ChatMessageView) v);
            } else if (viewType == 8) {
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked_group, parent, false);
                holder = new LinkedViewHolder((ChatMessageView) v);
            } else if (viewType == TYPE_UNREAD_SEPARATOR) { // Unread separator
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_unread_separator, parent, false);
                        holder = new SeparatorViewHolder((ChatMessageView) v);
            } else if (viewType == TYPE_STATUS) { // Video call status
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_status, parent, false);
                holder = new StatusViewHolder((ChatMessageView) v);
            } else {
                v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message, parent, false);
                holder = new TextViewHolder((ChatMessageView) v);
            }

            return holder;
        }

        /**
         * Fills a cell by its view type in a fixed order: the separator cell returns early, all
         * others get text, time and image, then self tinting, link content, the group sender name,
         * full-width stretching and the tap handler are layered on by type.
         */
        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            final Record item = messages.get(position);

            if (holder.nqwpnvnnwpnvwvq() == TYPE_UNREAD_SEPARATOR) {

                // The separator cell only shows the unread label and tints its text and both side
                // stripes with the navbar color.
                holder.messageView.setText(AppResources.getLabel("messaging_label_unread"));
                TextView textView = (TextView) holder.messageView.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
                textView.setTextColor(AppResources.getColor("navbarColor"));
                View left = holder.messageView.findViewById(R.id.left_stripe);
                View right = holder.messageView.findViewById(R.id.right_stripe);
                left.setBackgroundColor(AppResources.getColor("navbarColor"));
                right.setBackgroundColor(AppResources.getColor("navbarColor"));


                // Ignore the rest for this cell
                return;
            }

            holder.messageView.setText(item.get("messagebody"));
            holder.messageView.setTime(item.get("timestamp"));
            // Only TYPE_FULL_IMAGE rows ask setImage for full width.
            boolean displayImageAtFullWidth = holder.nqwpnvnnwpnvwvq() == TYPE_FULL_IMAGE;
            holder.messageView.setImage(item.get("imageurl"), displayImageAtFullWidth);

            // Self bubbles are tinted with the navbar color through PorterDuff SRC_IN, which keeps
            // the drawable's shape and replaces its color; text and link cells share one drawable
            // and image cells use another. Layouts without a should_get_bg view are not tinted.
            View bgView = (View) holder.messageView.findViewById(R.id.should_get_bg);


            if (holder.nqwpnvnnwpnvwvq() == TYPE_TEXT_SELF || holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE_SELF || holder.nqwpnvnnwpnvwvq() == TYPE_LINK_SELF) {
                Drawable d;

                if (bgView != null) {
                    if (holder.nqwpnvnnwpnvwvq() == TYPE_TEXT_SELF || holder.nqwpnvnnwpnvwvq() == TYPE_LINK_SELF) {
                        d = getContext().getResources().getDrawable(R.drawable.msg_text_self_bg);
                        d.setColorFilter(AppResources.getColor("navbarColor"), PorterDuff.Mode.SRC_IN);
                        bgView.setBackgroundDrawable(d);
                    } else if (holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE_SELF) {
                        d = getContext().getResources().getDrawable(R.drawable.msg_background_with_image);
                        d.setColorFilter(AppResources.getColor("navbarColor"), PorterDuff.Mode.SRC_IN);
                        bgView.setBackgroundDrawable(d);
                    }
                }

                // Self link cells render the payload with true as the last argument and blue
                // links; other self cells recolor text, links and time with the navigation color
                // so they read against the tinted bubble.
                if (holder.nqwpnvnnwpnvwvq() == TYPE_LINK_SELF) {
                    holder.messageView.setLinkedContent(H(), item.get("messagebody"), item.get("messagepayload"), true);
                    holder.messageView.setLinkTextColor(Color.BLUE);
                } else {
                    ((TextView) holder.messageView.findViewById(uk.co.chrisjenx.calligraphy.R.id.text)).setTextColor(AppResources.getColor("navigationColor"));
                    ((TextView) holder.messageView.findViewById(uk.co.chrisjenx.calligraphy.R.id.text)).setLinkTextColor(AppResources.getColor("navigationColor"));
                    ((TextView) holder.messageView.findViewById(R.id.timestamp)).setTextColor(AppResources.getColor("navigationColor"));
                }

            } else if (holder.nqwpnvnnwpnvwvq() == TYPE_LINK || holder.nqwpnvnnwpnvwvq() == TYPE_LINK_GROUP) {
                // Incoming link cells render the payload with false as the last argument and use
                // the navigation color for links.
                holder.messageView.setLinkedContent(H(), item.get("messagebody"), item.get("messagepayload"), false);
                holder.messageView.setLinkTextColor(AppResources.getColor("navigationColor"));
            }

            // Group cells show a sender name. A cached name is used first; otherwise the
            // registrant row is read, and when it has a first name or a name the pair is cached,
            // e.g. firstname "A" and name "B" give "A B". When both are empty the message's own
            // name field is shown and nothing is cached, so the lookup repeats on every bind.
            if (holder.nqwpnvnnwpnvwvq() == TYPE_TEXT_GROUP || holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE_GROUP || holder.nqwpnvnnwpnvwvq() == TYPE_LINK_GROUP) {
                String sender = item.get("senderid");
                String name;

                if (senderNames.containsKey(sender)) {
                    name = senderNames.get(sender);
                } else {
                    Record registrant = Database.queryFirst("registrant", "id", sender);
                    if (TextUtils.isEmpty(registrant.get("firstname")) && TextUtils.isEmpty(registrant.get("name"))) {
                        name = item.get("name");
                    } else {
                        senderNames.put(sender, registrant.get("firstname") + " " + registrant.get("name"));
                        name = senderNames.get(sender);
                    }
                }


                holder.messageView.setSender(name);
            }

            // Incoming cells in public conversations span the full width: the first child's right
            // margin is set to its left margin and its width to MATCH_PARENT. The cast requires
            // that child to carry RelativeLayout params.
            if (holder.nqwpnvnnwpnvwvq() != TYPE_TEXT_SELF && holder.nqwpnvnnwpnvwvq() != TYPE_IMAGE_SELF
                    && holder.nqwpnvnnwpnvwvq() != TYPE_LINK_SELF
                    && conversation.getOrDefault("public", "0").equals("1") && holder.messageView.getChildCount() > 0) {
                // Stretch the message across the full width
                View child = holder.messageView.getChildAt(0);

                if (child != null) {


                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    params.rightMargin = params.leftMargin;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(params);
                }
            }

            // Image cells open the gallery screen with this row's imageurl as the urls extra and a
            // close button, handing the intent to k2. item is captured at bind time, so a rebound
            // cell opens its current row.
            if (holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE || holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE_GROUP || holder.nqwpnvnnwpnvwvq() == TYPE_IMAGE_SELF || holder.nqwpnvnnwpnvwvq() == TYPE_FULL_IMAGE ) {
                holder.messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(H(), Gallery.class);
                        intent.putExtra("urls", item.getOrDefault("imageurl", ""));
                        intent.putExtra("showClose", true);
                        k2(intent);
                    }
                });
            }
        }


        /**
         * Checks run in this order: separator marker, video call status flag, own message, then
         * system message or one-on-one conversation, then group participant. Within each sender
         * case an imageurl wins over a messagepayload, which wins over plain text. Examples: an
         * own row with imageurl gives 1; a row with senderid "0", or no senderid at all, and a
         * payload gives TYPE_LINK; another sender's plain text in a group gives TYPE_TEXT_GROUP.
         */
        @Override
        public int getItemViewType(int position) {
            final Record item = messages.get(position);

            if (item.getOrDefault("type", "").equals(unreadSeparatorTag)) {
                return TYPE_UNREAD_SEPARATOR;
            }

            // Video call status rows take the status cell whatever their sender.
            if (item.getOrDefault("isvideocallstatusmsg", "0").equals("1")) {
                return TYPE_STATUS;
            }

            String sender = item.get("senderid");



            if (sender != null && sender.equals(currentRegistrantId)) {
                // Your own messages
                if (item.has("imageurl")) {
                    return 1;
                }

                if (item.has("messagepayload")) {
                    return 2;
                } else {
                    return 0;
                }
            } else if (item.getOrDefault("senderid", "0").equals("0") || getConversation().has("one_on_one_registrant_id")) {

                // System messages and one-on-one conversations
                if (item.has("imageurl")) {
                    // conversation is read directly here, not through getConversation, so when the
                    // cache has just been cleared the normal image cell is used; image rows of
                    // organizer conversations otherwise get the full-width layout.
                    if (conversation != null) {
                        if (conversation.getOrDefault("fromorganizer", "0").equals("1")) {
                            return TYPE_FULL_IMAGE;
                        }

                    }
                    return TYPE_IMAGE;
                }

                if (item.has("messagepayload")) {
                    return TYPE_LINK;
                }

                return TYPE_TEXT;

            } else { // Chat participant
                if (item.has("imageurl")) {
                    return TYPE_IMAGE_GROUP;
                }

                if (item.has("messagepayload")) {
                    return TYPE_LINK_GROUP;
                }

                return TYPE_TEXT_GROUP;
            }

        }

        /**
         * Includes the separator record, so adapter positions index straight into messages.
         */
        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * Calls super.J0 and then wires the views found in onCreateView, so messageInput, messageList
     * and videoCallButton must exist by now.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        Analytics.track(this, Analytics.event("70", "detail", conversationId));

        EmptyStateUtils.setHint(rootView, R.id.editText, "inbox_placeholder_message");

        // refreshSendButton runs on every text change and rebinds the send button's click listener
        // each time.
        messageInput.addTextChangedListener(new TextWatcher() { // refresh the send button as the user types
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When the list's bottom edge moves up, meaning its visible height shrank, f0 is called
        // with the last index after a 100 ms delay; for an empty adapter that index is -1.
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageList.f0(messageAdapter.getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });

        // Only private group conversations (public "0" and no one_on_one_registrant_id) get the
        // tap-for-more subtitle and a clickable title that opens the conversation info screen with
        // this conversation's id; k1 removes both again when the screen came from a session
        // detail.
        if (getConversation().getOrDefault("public", "0").equals("0") &&
                !getConversation().has("one_on_one_registrant_id")) {
            if (chatEnabled) {
                final FragmentActivity activity = H();
                if (activity != null && activity instanceof TCActivity) {
                    final TCActivity tcact = ((TCActivity) activity);

                    tcact.getSupportActionBar().pqwpoepqmxmcvnk(AppResources.getLabel("inbox_label_tap_for_more"));

                    tcact.getTitleView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("id", getConversation().get("id"));
                            Navigator.open(activity, intent, Navigator.CONVERSATION_INFO, StringUtils.title(getConversation()));
                        }
                    });

                }
            }
        }

        // Conversations with allowreply "0" hide the composer; a missing allowreply counts as "1".
        if (getConversation().getOrDefault("allowreply", "1").equals("0")) {
            rootView.findViewById(R.id.message_controls).setVisibility(View.GONE);
        }

        // The video icon is tinted with the action bar content color only when a context is
        // available.
        Context context = getContext();

        if (context != null) {
            videoCallButton.setImageDrawable(ViewStyler.tintedDrawable(context,
                    R.drawable.video_call, AppResources.getColor("actionbarContentColor")));
        }
    }

    /**
     * Only successful results for REQUEST_LAUNCHER send a file; every result is still passed on to
     * super afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LAUNCHER) {
                sendFileFromIntent(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The mute item's label reflects the stored muted flag. The leave item is added only for group
     * conversations whose cached record exists and is not from the organizer, and chat-disabled
     * events hide both items. The attach icon is hidden when the host intent's FROM extra names
     * the session detail screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getConversation().getOrDefault("muted", "0").equals("1")) {
            muteMenuItem = menu.add(0, MENU_MUTE, 0, AppResources.getLabel("inbox_label_unmute"));
        } else {
            muteMenuItem = menu.add(0, MENU_MUTE, 0, AppResources.getLabel("inbox_label_mute"));
        }

        muteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        if (!getConversation().has("one_on_one_registrant_id")) {
            if (conversation != null && conversation.getOrDefault("fromorganizer", "0").equals("0")) {
                MenuItem leaveMenu = menu.add(0, MENU_LEAVE, 0, AppResources.getLabel("inbox_label_leave"));
                leaveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                if(chatEnabled == false){
                    leaveMenu.setVisible(false);
                }
            }
        }

        if(chatEnabled == false){
            muteMenuItem.setVisible(false);
        }

        attachMenuItem = menu.add(0 ,MENU_ATTACH,0,"");
        attachMenuItem.setIcon(R.drawable.ic_attachment_white);
        attachMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (H().getIntent().hasExtra("FROM")) {
            if (H().getIntent().getStringExtra("FROM").equalsIgnoreCase(SessionDetailFragment.class.getSimpleName())) {
                attachMenuItem.setVisible(false);
            }
        } else {
            attachMenuItem.setVisible(true);
        }
    }

    /**
     * Reuses rootView across calls: an existing view is first detached from its old parent,
     * because Android throws when a view that already has a parent is added to another one, and
     * viewReused records the reuse. The view lookups below run on both paths.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recyclerview, container, false);
        } else {
            ViewGroup oldParent = (ViewGroup) rootView.getParent();
            if (oldParent != null) {
                oldParent.removeView(rootView);
            }
            viewReused = true;
        }

        messageInput = (EditText) rootView.findViewById(R.id.editText);
        videoCallButton = (ImageView) rootView.findViewById(R.id.iv_video_call);
        videoCallButton.setColorFilter(AppResources.getColor("buttonBackgroundColor"));
        navbarColor = AppResources.getColor("navbarColor");
        navigationColor = AppResources.getColor("navigationColor");

        cameraButton = (ImageView) rootView.findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        messageList = (RecyclerView) rootView.findViewById(R.id.messages);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.D1(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(layoutManager);

        // messagingSettings is loaded here and read by the checks below and by
        // updateVideoButtonVisibility in k1.
        messagingSettings = Database.queryFirst("messagingsettings", "eventid", AppConfig.getInstance().getEventId());

        videoCallButton.setContentDescription(AppResources.getLabel("messaging_action_add_attachment"));

        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoChat();
            }
        });

        //If Chat is not enabled then they should not be able to chat.
        if (messagingSettings.has("enablechat")) {
            // chatEnabled changes only when the enablechat key exists; otherwise it keeps its
            // current value, true by default.
            if (messagingSettings.get("enablechat").equalsIgnoreCase("0")) {
                rootView.findViewById(R.id.message_controls).setVisibility(View.GONE);
                chatEnabled = false;
            } else {
                chatEnabled = true;
            }
        }

        // Initial visibility from the event setting alone; k1 narrows it through
        // updateVideoButtonVisibility once participants are known.
        if(messagingSettings.getOrDefault("is_video_chat_enabled", "0").equals("1")) {
            videoCallButton.setVisibility(View.VISIBLE);
        } else {
            videoCallButton.setVisibility(View.GONE);
        }

        // Z1 receives true unless the conversation is public.
        Z1(!getConversation().getOrDefault("public", "0").equals("1"));

        return rootView;
    }

    /**
     * d1 dispatches menu clicks by item id and then returns whatever super.d1 returns.
     */
    @Override
    public boolean d1(MenuItem item) {
        // Muting flips the stored flag in the conversation table, "1" to "0" or anything else to
        // "1", then clears the cached record so updateMuteTitle reads the new value.
        if (item.getItemId() == MENU_MUTE) {
            Record conv = getConversation();
            ContentValues cv = new ContentValues();

            if (conv.getOrDefault("muted", "0").equals("1")) {
                cv.put("muted", "0");
            } else {
                cv.put("muted", "1");
            }

            Database.update("conversation", cv, "id = " + sqlLiteral(conv.get("id")));
            conversation = null;
            updateMuteTitle();

        } else if (item.getItemId() == MENU_LEAVE) {
            // Leaving first drops the PubNub subscription and this device's GCM push registration
            // for the conversation's channel, then asks the server to remove the user. The push
            // removal uses sync(), so it waits for PubNub's answer; a PubNubException is only
            // printed and the API call still goes out.
            Context context = getContext();

            if (context != null) {

                String pubnubChannelId = getConversation().get("pubnubchannelid");
                FragmentActivity activity = H();

                if (activity != null && activity instanceof BaseActivity) {
                    BaseActivity bact = (BaseActivity) activity;

                    List<String> selectChannels = new ArrayList<String>();

                    selectChannels.add(pubnubChannelId);
                    TCApplication.getPubNub().unsubscribe().channels(selectChannels).execute();

                    try {
                        TCApplication.getPubNub().removePushNotificationsFromChannels().channels(selectChannels)
                                .deviceId(PushUtil.getPushToken(context)).pushType(PNPushType.GCM).sync();
                    } catch (PubNubException e) {
                        e.printStackTrace();
                    }
                }

                ApiRequest api = new ApiRequest(context, "conversation/leave");

                api.addParam("id", getConversation().get("id"))
                        .addParam("eventid", AppConfig.getInstance().getEventId())
                        .withDialog(loadingDialog)
                        .setCallback(new ApiRequest.Callback() {
                            @Override
                            protected void onSuccess(JSONObject json) throws JSONException {

                                super.onSuccess(json);

                                // Only a response carrying an id removes the local conversation,
                                // its participants and its messages and closes this screen; the id
                                // comes from the response, not from the local record.
                                if (json.has("id")) {
                                    String conversationId = json.getString("id");
                                    Database.delete("conversation", "id", conversationId);
                                    Database.delete("conversationparticipant", "conversationid", conversationId);
                                    Database.delete("conversationmessage", "conversationid", conversationId);

                                    Navigator.close(ConversationFragment.this);
                                }
                            }
                        })
                        .execute();

            }
        } else if (item.getItemId() == MENU_ATTACH) {
            showLaunchers();
        }

        return super.d1(item);
    }

    /**
     * Calls super.f1, clears the active conversation marker on PubNubManager and, when H() gives
     * an activity, passes each of the four receivers registered in k1 to sviapqwqwpteorp.
     */
    @Override
    public void f1() {

        super.f1();

        PubNubManager.activeConversationId = null;

        FragmentActivity activity = H();
        if (activity != null) {
            hyuikmjjujuiiol.begkelgelgbkewg_2.ergbrbfbfbbbbfb(activity).sviapqwqwpteorp(loadingStartedReceiver);
            hyuikmjjujuiiol.begkelgelgbkewg_2.ergbrbfbfbbbbfb(activity).sviapqwqwpteorp(loadingErrorReceiver);
            hyuikmjjujuiiol.begkelgelgbkewg_2.ergbrbfbfbbbbfb(activity).sviapqwqwpteorp(messageReceiver);
            hyuikmjjujuiiol.begkelgelgbkewg_2.ergbrbfbfbbbbfb(activity).sviapqwqwpteorp(loadingCompletedReceiver);
        }
    }

    /**
     * Order matters: the list is rebuilt before markConversationRead, so the unread separator is
     * placed from the read flags as they were before this visit, and only then are the rows marked
     * read.
     */
    @Override
    public void k1() {
        super.k1();

        Context context = getContext();

        if (context != null) {
            updateMessageList();
            PubNubManager.registerAction(context, "TC.PUBNUB.loading_channels_started", loadingStartedReceiver);
            PubNubManager.registerAction(context, "TC.PUBNUB.loading_channels_error", loadingErrorReceiver);
            PubNubManager.registerAction(context, "TC.PUBNUB.loading_channels_completed", loadingCompletedReceiver);
            PubNubManager.registerAction(context, "TC.PUBNUB.message_received", messageReceiver);
            currentRegistrantId = UserSession.getRegistrantId(context);

            updateVideoButtonVisibility();

        }

        // Published on PubNubManager while this screen is active; f1 sets it back to null.
        PubNubManager.activeConversationId = conversationId;

        // The conversation id is parsed as an int and used as the notification id to cancel, so
        // this requires a numeric id; e.g. "42" cancels notification 42.
        if (!StringUtils.isEmpty(PubNubManager.activeConversationId)) {
            int requestvalue = Integer.parseInt(conversationId);
            NotificationUtils.cancel(H(),requestvalue);
        }

        refreshSendButton();
        markConversationRead();

        FragmentActivity activity = H();
        if (activity != null && activity instanceof TCActivity) {
            PubNubManager.bindActivity(activity);
            // The cached record is cleared before the title is read so the action bar shows the
            // current row; the title is set only when StringUtils.title yields a non-empty string.
            conversation = null;
            TCActivity tcact = (TCActivity) activity;
            ActionBar actionBar = tcact.getSupportActionBar();
            if(!StringUtils.isEmpty(StringUtils.title(getConversation())))
                actionBar.jweoitwuetweptq(StringUtils.title(getConversation()));

            // When the screen was opened from a session detail, the video button, the subtitle and
            // the title click set up in J0 are removed.
            if(H().getIntent().hasExtra("FROM")) {
                if (H().getIntent().getStringExtra("FROM").equalsIgnoreCase(SessionDetailFragment.class.getSimpleName())) {
                    videoCallButton.setVisibility(View.GONE);
                    actionBar.pqwpoepqmxmcvnk(null);
                    tcact.getTitleView().setOnClickListener(null);
                }
            }

            // When the fromNotification flag read from M() is true, messages are reloaded and the
            // layout manager's C1 receives the item count and 5.
            if (M().getBoolean("fromNotification", false)) {
                reloadMessages();

                if (layoutManager != null) {
                    if (messageAdapter != null) {
                        layoutManager.C1(messageAdapter.getItemCount(), 5);
                    }
                }
            }
        }
    }


    /**
     * Queries conversationmessage with the isdeleted filter and this conversation's id, ordered by
     * timestamp +0, which makes SQLite order numerically rather than as text. The first unread row
     * gets the separator in front of it. Example: read flags 1, 1, 0, 0 give m1, m2, separator,
     * m3, m4, so separatorIndex is 2 and f0 gets 2; with no separator in the list f0 gets the last
     * index. An empty result shows the empty-state view instead of the list.
     */
    private void updateMessageList() {
        List<Record> msgList = Database.queryOrdered(
                "conversationmessage",
                "isdeleted = '0' AND conversationid ",

                getConversation().get("id"),
                "timestamp +0");

        messages = new ArrayList<Record>();
        for (Record item : msgList) {
            if (unreadSeparator == null && item.getOrDefault("read", "0").equals("0")) {
                unreadSeparator = new Record();
                unreadSeparator.values.put("type", unreadSeparatorTag);
                messages.add(unreadSeparator);
            }

            messages.add(item);
        }

        if (messages.size() == 0) {
            messageList.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            ImageView noContentImgView = (ImageView) rootView.findViewById(R.id.no_content_img);
            noContentImgView.setImageDrawable(potwxcnzxcvbnmp.svvbndkjvnslavs_2.ergbrbfbfbbbbfb(j0(),
                    R.drawable.ic_no_messages, null));
            TextView title = (TextView) rootView.findViewById(R.id.no_content_text);
            title.setText(AppResources.getLabel("messaging_label_empty_inbox_text"));

        } else {
            messageList.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
            refreshAdapter();

            int separatorIndex = unreadSeparator == null ? -1 : messages.indexOf(unreadSeparator);
            if (separatorIndex < 0) {
                messageList.f0(messageAdapter.getItemCount() - 1);
            } else {
                messageList.f0(separatorIndex);
            }


            // messageInput is looked up again from the current rootView, so it refers to the
            // composer of the view actually shown.
            messageInput = (EditText) rootView.findViewById(R.id.editText);

            Z1(!getConversation().getOrDefault("public", "0").equals("1"));
        }
    }

    /**
     * Needs muteMenuItem from onCreateOptionsMenu; the label offers the opposite of the stored
     * state.
     */
    private void updateMuteTitle() {
        if (getConversation().getOrDefault("muted", "0").equals("1")) {
            muteMenuItem.setTitle(AppResources.getLabel("inbox_label_unmute"));
        } else {
            muteMenuItem.setTitle(AppResources.getLabel("inbox_label_mute"));
        }
    }

    /**
     * Shows the picked image, hides the video button while an image is pending, and rebinds the
     * send button.
     */
    private void showImagePreview(Bitmap bitmap) {
        ImageView imagePreview = (ImageView) rootView.findViewById(R.id.img_preview);
        imagePreview.setImageBitmap(bitmap);
        imagePreview.setVisibility(View.VISIBLE);
        videoCallButton.setVisibility(View.GONE);
        setupSendButton(getContext());
    }

    /**
     * Marks every message of this conversation read in one update; only when the update reports at
     * least one row is the conversation's unreadcount reset to "0", so a conversation without
     * messages leaves the conversation table untouched.
     */
    private void markConversationRead() {
        ContentValues cv = new ContentValues();
        cv.put("read", "1");

        int count = Database.update("conversationmessage", cv, "conversationid = " + sqlLiteral(getConversation().get("id")));

        if (count > 0) {
            cv = new ContentValues();
            cv.put("unreadcount", "0");
            Database.update("conversation", cv, "id = " + sqlLiteral(getConversation().get("id")));
        }
    }

    /**
     * Quotes a value for inline SQL with DatabaseUtils.sqlEscapeString, which wraps it in single
     * quotes and doubles inner ones: "12" becomes '12' and a'b becomes 'a''b'. String.valueOf
     * turns null into the text null, so a missing id becomes the literal 'null' and matches no
     * normal row.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Skips when the fragment has no context.
     */
    private void refreshSendButton() {
        Context context = getContext();
        if (context != null)
            setupSendButton(context);
    }

    /**
     * Lists the attachment modules set up for this event: each of the six feature flags maps to a
     * launcher id, and only ids that are non-empty and present in the launchers table become
     * options. The option id is the launcher id parsed as an int, which openLauncher turns back
     * into a string for its lookup; with no matches the dialog opens with an empty list.
     */
    private void showLaunchers() {

        List<OptionItem> options = new ArrayList<OptionItem>();

        String[] ids = new String[] {
                FeatureFlags.ATTACHMENT_MODULE_1,
                FeatureFlags.ATTACHMENT_MODULE_2,
                FeatureFlags.ATTACHMENT_MODULE_3,
                FeatureFlags.ATTACHMENT_MODULE_4,
                FeatureFlags.ATTACHMENT_MODULE_5,
                FeatureFlags.ATTACHMENT_MODULE_6
        };

        String eventId = AppConfig.getInstance().getEventId();
        for (String id : ids) {
            String launcherId = FeatureFlags.getLauncherId(id, eventId);

            if (!launcherId.equals("")) {
                Record launcher = Database.queryFirst("launchers", "id", launcherId);

                if (launcher.has("id")) {
                    options.add(new OptionItem(Integer.parseInt(launcher.get("id")), launcher.get("title")));
                }
            }
        }

        OptionDialog.show(getContext(), options, new OptionDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int itemId, String title) {
                openLauncher(itemId);
            }
        });

    }

    /**
     * Sets the send button's label, tint and click handler. With no pending image, non-empty text
     * is sent and the composer cleared, and empty text does nothing. With a pending image the file
     * is uploaded first, and the image message is sent with the returned upload id and the text
     * read at click time. A failed upload keeps imagePath and the text and shows the error message
     * in a toast.
     */
    private void setupSendButton(Context context) {
        final Context finalContext = context;

        if (finalContext != null) {
            ImageView sendButton = (ImageView) rootView.findViewById(R.id.iv_send);
            sendButton.setContentDescription(AppResources.getLabel("messaging_action_send"));
            sendButton.setColorFilter(AppResources.getColor("buttonBackgroundColor"));

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final FragmentActivity activity = H();
                    if (activity != null && activity instanceof TCActivity) {
                        final String body = messageInput.getText().toString();

                        if (imagePath == null) {
                            if (!TextUtils.isEmpty(body)) {
                                PubNubManager.sendTextMessage((TCActivity) activity, conversationId, body);
                                clearImagePreview();
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }

                            // The loading dialog is shown before the upload and again in onStart
                            // if it was closed; each callback closes it when it is showing.
                            ApiClient.uploadImage(activity.getApplicationContext(), imagePath, new TextListener() {
                                @Override
                                public void onError(String message) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    Context context = getContext();
                                    if (context != null) {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                }

                                @Override
                                public void onSuccess(String uploadId) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    PubNubManager.sendImageMessage((TCActivity) activity, conversationId, uploadId, body);
                                    clearImagePreview();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Lazily loads the conversation row and caches it in conversation, taking the id from the
     * intent's "id" extra when conversationId is still null. Code that changes the row sets
     * conversation to null so the next call rereads it; callers use the result without null
     * checks.
     */
    private Record getConversation() {
        if (conversation == null) {
            if (conversationId == null) {
                conversationId = H().getIntent().getStringExtra("id");
            }
            conversation = Database.queryFirst("conversation", "id", conversationId);
        }
        return conversation;
    }

    /**
     * Looked up on each call, so it returns null when the current layout has no loading bar; the
     * receivers check for that.
     */
    private View getLoadingBar() {
        return rootView.findViewById(R.id.loading_bar);
    }
}
