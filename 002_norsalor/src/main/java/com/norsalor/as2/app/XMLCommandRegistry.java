package com.norsalor.as2.app;

import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.bridgegate.xml.DOM;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

/**
 * The console commands named in a commands file (the commands element of config.xml):
 * {@code <command name="..." classname="..."/>}, each class a {@link CommandRegistry.Command}.
 * No file means no extra commands.
 */
public class XMLCommandRegistry extends CommandRegistry {

	public void load(String filename) throws Exception {
		// A null path, or one that is not a regular file, adds no commands and raises no error.
		if (filename == null || !new File(filename).isFile()) {
			return;
		}
		NodeList nodes = DOM.parse(new File(filename)).getElementsByTagName("command");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			try {
				// A missing name attribute registers under the empty name. A class that cannot be
				// loaded or is not a Command is logged and skipped, and the others still load.
				register(e.getAttribute("name"), (Command) Class.forName(e.getAttribute("classname")).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
				LogManager.getLogManager().log(Level.WARNING, "AS2 command left out: " + e.getAttribute("classname") + " (" + ex + ")");
			}
		}
	}
}
