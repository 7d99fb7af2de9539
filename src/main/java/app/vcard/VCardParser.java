package app.vcard;

import com.tapcrowd.app.utils.AppConfig2;

import java.io.IOException;

import ezvcard.VCard;
import ezvcard.io.ParseWarning;
import ezvcard.io.text.VCardReader;

/** The first vCard of a text, read by ez-vcard; what it could not read is logged as warnings. */
public class VCardParser {

    private final VCard card;

    private VCardParser(VCard card) {
        this.card = card;
    }

    public static VCardParser parse(String text) {
        VCardReader reader = new VCardReader(text);
        WarningCollector warnings = new WarningCollector();
        try {
            VCard card = reader.readNext();
            for (ParseWarning warning : reader.getWarnings()) {
                warnings.addWarning(warning.getLineNumber(), warning.getPropertyName(), warning.getMessage());
            }
            for (String message : warnings.getMessages()) {
                AppConfig2.Logger.log("VCardParser", message);
            }
            return new VCardParser(card);
        } catch (IOException e) {
            // Reading from a string does not fail.
            throw new IllegalStateException(e);
        }
    }

    public VCard getVCard() {
        return card;
    }
}
