package scan;

/** A code the camera read, as the check-in scan pages are handed it. */
public class ScanEvent {

    private final String code;

    public ScanEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
