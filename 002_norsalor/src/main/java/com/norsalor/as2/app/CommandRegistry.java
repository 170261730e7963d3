package com.norsalor.as2.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commands an operator can type at the AS2 server console, by name.
 */
public class CommandRegistry {
	/** One console command; params are the words typed after its name. */
	public interface Command {
		String getDescription();

		String execute(String[] params) throws Exception;
	}

	/**
	 * Insertion order is kept, so help lists commands in the order they were registered.
	 */
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

	public synchronized void register(String name, Command command) {
		// Names are stored in lower case, so lookups ignore case. Registering a name again
		// replaces the earlier command.
		commands.put(name.toLowerCase(), command);
	}

	/** The command of that name (any case), or null. */
	public synchronized Command getCommand(String name) {
		return name == null ? null : commands.get(name.toLowerCase());
	}

	public synchronized Map<String, Command> getCommands() {
		// A copy, so callers can iterate without holding the lock.
		return new LinkedHashMap<String, Command>(commands);
	}
}
