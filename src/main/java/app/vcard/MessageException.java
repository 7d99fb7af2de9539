/*
 * Unchecked exception whose message is either passed in directly or built by
 * MessageFormatter.INSTANCE from a numeric message id and its arguments.
 */
package app.vcard;

import messages.MessageFormatter;

/**
 * RuntimeException, содержащий локализованное сообщение.
 */
public class MessageException extends RuntimeException
{
	public MessageException(final String message)
	{
		super(message);
	}

	public MessageException(final int id, final Object... args)
	{
		this(MessageFormatter.INSTANCE.format(id, args));
	}
}
