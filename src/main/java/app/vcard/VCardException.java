/*
 * Unchecked exception that can carry a CardModifier, so a catcher can look at the affected
 * property and apply the modifier's change to a card. When the holder is null, getProperty returns
 * null and applyTo does nothing.
 */
package app.vcard;

import ezvcard.VCard;
import ezvcard.property.VCardProperty;

public class VCardException extends RuntimeException
{
    private final CardModifier holder;
    private final VCard card;

    public VCardException(final CardModifier holder)
    {
        this.holder = holder;
        card = null;
    }

    public VCardProperty getProperty()
    {
        return holder == null ? null : holder.getProperty();
    }

    public void applyTo(final VCard card)
    {
        if (holder == null) return;

        holder.apply(card);
    }


    public static interface CardModifier
    {
        public abstract void apply(VCard card);

        public abstract VCardProperty getProperty();
    }
}
