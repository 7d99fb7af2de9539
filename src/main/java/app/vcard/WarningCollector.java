/*
 * Collects warning strings in the order they are added. A MessageFormatter template is picked
 * according to whether a line number and a property name are known. Callers read a snapshot with
 * getMessages and reset the list with clear.
 */
package app.vcard;

import messages.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Сборщик предупреждений.
 */
public class WarningCollector
{
	private final List<String> messages = new ArrayList<>();

	public void addFormatted(final Integer lineno, final String name, final int id, final Object... args)
	{
		addWarning(lineno, name, MessageFormatter.INSTANCE.format(id, args));
	}

	public void addWarning(final Integer lineno, final String name, final String message)
	{
		final String msg;
		// With neither lineno nor name the message is stored unchanged; otherwise template 35 is
		// used when only the name is known, 37 when only the line is known, and 36 when both are.
		if (lineno == null && name == null)
		{
			messages.add(message);
			return;
		}
		else if (lineno == null && name != null)
			msg = MessageFormatter.INSTANCE.format(35, lineno, name, message);
		else if (lineno != null && name == null)
			msg = MessageFormatter.INSTANCE.format(37, lineno, name, message);
		else
			msg = MessageFormatter.INSTANCE.format(36, lineno, name, message);

		messages.add(msg);
	}

	/**
	 * Возвращает копию списка предупреждений.
	 *
	 * @return Список предупреждений.
	 */
	public List<String> getMessages()
	{
		// A copy is returned, so callers cannot change the stored list and later warnings do not
		// show up in a list already handed out.
		return new ArrayList<>(messages);
	}

	public void clear()
	{
		messages.clear();
	}
}
