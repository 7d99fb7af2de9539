package app.sessiondata;

/** What the signed-in user's session allows. */
public final class SessionData {

    private final boolean readOnly;

    public SessionData(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The user may see but not change their profile. */
    public boolean isReadOnly() {
        return readOnly;
    }
}
