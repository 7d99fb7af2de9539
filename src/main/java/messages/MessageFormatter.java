package messages;

import ezvcard.Messages;

/** The numbered vCard parse messages, worded as ez-vcard words them. */
public enum MessageFormatter {
    INSTANCE;

    public String format(int id, Object... args) {
        return Messages.INSTANCE.getParseMessage(id, args);
    }
}
