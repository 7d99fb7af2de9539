package app.vcard;

import transform.CardTransformer;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.property.Address;
import ezvcard.property.Label;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Чтение VCard, включая различные преобразования.
 */
public abstract class AbstractVCardReader implements Closeable
{
	protected final WarningCollector warnings = new WarningCollector();

	protected CardTransformer transformer = new CardTransformer();

	/**
	 * Читает vCard.
	 *
	 * @return VCard.
	 * @throws java.io.IOException В случае ошибки.
	 */
	public VCard read() throws IOException
	{
		// Warnings are cleared on each read, so getWarnings covers only the latest card.
		warnings.clear();
		return parseCard();
	}

	public List<String> getWarnings()
	{
		// Returns a copy, which later reads do not change.
		return warnings.getMessages();
	}

	public void setTransformer(CardTransformer transformer)
	{
		this.transformer = transformer;
	}

	/**
	 * Each label is used at most once. Types must match exactly as sets, so a subset does not
	 * match. An address that already has a label is never overwritten.
	 */
	protected void mergeLabels(final VCard card, final List<Label> labels)
	{
		final List<Address> addresses = card.getAddresses();
		for (final Label label : labels)
		{
			final Set<AddressType> types = label.getTypes();
			// Метка переносится в первый адрес без метки с теми же типами,
			// иначе добавляется в карточку отдельно.
			boolean add = true;
			for (final Address address : addresses)
				if (address.getLabel() == null && address.getTypes().equals(types))
				{
					address.setLabel(label.getValue());
					add = false;
					break;
				}

			if (add) card.begkelgelgbkewg(label);
		}
	}

	protected abstract VCard parseCard() throws IOException;
}
