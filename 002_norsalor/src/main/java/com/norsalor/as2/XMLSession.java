/*
 * Builds the AS2 server session by parsing the config file once, in the constructor, and handing
 * each top-level element to a loader by tag name. The loaders create the class named in the
 * classname attribute by reflection and wire it either into this session (partnership factory,
 * processor modules, command registry) or into the as2-lib engine (certificates and a library view
 * of the partnerships). Elements are handled in document order, and modules get this session in
 * init while it is still being built, so a module only sees what earlier elements loaded. Other
 * tags are kept as attribute maps, and the built-in console commands are registered last.
 */
package com.norsalor.as2;

import com.helger.as2lib.cert.ICertificateFactory;
import com.helger.as2lib.processor.DefaultMessageProcessor;
import com.helger.as2lib.session.AS2ComponentDuplicateException;
import com.helger.as2lib.session.AS2Session;
import com.helger.commons.collection.attr.StringMap;
import com.norsalor.as2.app.CommandRegistry;
import com.norsalor.as2.app.XMLCommandRegistry;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.as2.partner.BasePartnershipFactory;
import com.norsalor.as2.partner.LibPartnershipFactory;
import com.norsalor.as2.partner.Partnership;
import com.norsalor.as2.partner.RefreshablePartnershipFactory;
import com.norsalor.as2.processor.ActiveModule;
import com.norsalor.as2.processor.DefaultProcessor;
import com.norsalor.as2.processor.ProcessorModule;
import com.norsalor.bridgegate.xml.DOM;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The AS2 server session built from config.xml: the partnership factory, the processor with its
 * modules and the console commands. "%home%" in an attribute stands for the directory of the
 * config file. A module whose class is not in this build is logged and left out; a partnership
 * factory that cannot be loaded fails with CLASSLOAD_FAILURE. The AS2 message work (signing,
 * encryption, compression, MDN) is done by the as2-lib engine of the session, which holds the
 * certificates, a view of the partnerships and the library parts of the modules.
 */
public class XMLSession implements Session {
	/**
	 * Absolute directory of the config file, which replaces %home%; it is set before any call to
	 * attributes(), which depends on it.
	 */
	private final String baseDirectory;
	private final DefaultProcessor processor = new DefaultProcessor();
	private CommandRegistry commandRegistry = new CommandRegistry();
	private final AS2Session engine = new AS2Session();
	/**
	 * Keyed by tag name; if a tag repeats, the HashMap keeps only the attributes of the last one.
	 */
	private final Map<String, Map<String, String>> componentSettings = new HashMap<String, Map<String, String>>();
	private BasePartnershipFactory partnershipFactory;

	public XMLSession(String configPath) throws Exception {
		// Made absolute so that getParent is not null for a bare name such as "config.xml", which
		// would otherwise have no parent.
		File config = new File(configPath).getAbsoluteFile();
		baseDirectory = config.getParent();
		Document doc = DOM.parse(config);
		engine.setMessageProcessor(new DefaultMessageProcessor());
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		// Only direct children of the root are visited; a second partnerships or commands element
		// replaces what the first one set, while modules from each processor element are added.
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element e = (Element) nodes.item(i);
				String name = e.getTagName();
				if ("partnerships".equals(name)) {
					loadPartnerships(e);
				} else if ("certificates".equals(name)) {
					loadCertificates(e);
				} else if ("commands".equals(name)) {
					loadCommands(e);
				} else if ("processor".equals(name)) {
					loadModules(e);
				} else if (!"comment".equals(name)) {
					// Elements named comment are skipped; any other unrecognised tag is stored for
					// getComponentSettings.
					componentSettings.put(name, attributes(e));
				}
			}
		}
		// Runs after the loop because a commands element replaces commandRegistry; commands
		// registered earlier would be lost with the old registry.
		registerCommands();
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public DefaultProcessor getProcessor() {
		return processor;
	}

	public CommandRegistry getCommandRegistry() {
		return commandRegistry;
	}

	public BasePartnershipFactory getPartnershipFactory() {
		return partnershipFactory;
	}

	/** The as2-lib session that does the AS2 message work for the modules. */
	public AS2Session getEngine() {
		return engine;
	}

	/** The attributes of a config element that no part of this build reads itself (loggers). */
	public Map<String, String> getComponentSettings(String elementName) {
		return componentSettings.get(elementName);
	}

	/**
	 * Any failure to create or cast the factory is logged and reported as CLASSLOAD_FAILURE; the
	 * factory is initialised with this session before the engine gets its library view.
	 */
	private void loadPartnerships(Element e) throws BridgeGateAS2Exception {
		Map<String, String> attrs = attributes(e);
		try {
			partnershipFactory = (BasePartnershipFactory) Class.forName(attrs.get("classname")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
			LogManager.getLogManager().log(Level.ERROR, "Cannot load the partnership factory " + attrs.get("classname") + ": " + ex);
			throw new BridgeGateAS2Exception("CLASSLOAD_FAILURE", ex);
		}
		partnershipFactory.init(this, attrs);
		try {
			engine.setPartnershipFactory(new LibPartnershipFactory(partnershipFactory));
		} catch (AS2ComponentDuplicateException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Unlike modules, any failure here propagates out of the constructor and stops the session
	 * from being built.
	 */
	private void loadCertificates(Element e) throws Exception {
		Map<String, String> attrs = attributes(e);
		ICertificateFactory factory = (ICertificateFactory) Class.forName(attrs.get("classname")).getDeclaredConstructor().newInstance();
		factory.initDynamicComponent(engine, new StringMap(attrs));
		engine.setCertificateFactory(factory);
	}

	private void loadCommands(Element e) throws Exception {
		Map<String, String> attrs = attributes(e);
		// The new registry replaces the default one; only an XMLCommandRegistry reads the file
		// named by filename, and any other class is used as constructed.
		CommandRegistry registry = (CommandRegistry) Class.forName(attrs.get("classname")).getDeclaredConstructor().newInstance();
		if (registry instanceof XMLCommandRegistry) {
			((XMLCommandRegistry) registry).load(attrs.get("filename"));
		}
		commandRegistry = registry;
	}

	/**
	 * getElementsByTagName matches module elements at any depth under processor, in document
	 * order; a class that cannot be loaded is skipped with a warning, but an exception from init
	 * still propagates.
	 */
	private void loadModules(Element processorElement) throws BridgeGateAS2Exception {
		NodeList nodes = processorElement.getElementsByTagName("module");
		for (int i = 0; i < nodes.getLength(); i++) {
			Map<String, String> attrs = attributes((Element) nodes.item(i));
			String className = attrs.get("classname");
			ProcessorModule module;
			try {
				module = (ProcessorModule) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
				LogManager.getLogManager().log(Level.WARNING, "AS2 module not available, left out: " + className + " (" + ex + ")");
				continue;
			}
			module.init(this, attrs);
			processor.addModule(module);
		}
	}

	private Map<String, String> attributes(Element e) {
		Map<String, String> attrs = new HashMap<String, String>();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			// Every occurrence is replaced, e.g. "%home%/partners.xml" with the config at
			// /opt/as2/config.xml becomes "/opt/as2/partners.xml".
			attrs.put(a.getNodeName(), a.getNodeValue().replace("%home%", baseDirectory));
		}
		return attrs;
	}

	private void registerCommands() {
		// The commands read partnershipFactory and processor when they run, not when they are
		// registered, so they reflect the current state.
		commandRegistry.register("partnerships", new CommandRegistry.Command() {
			public String getDescription() {
				return "lists the partnerships";
			}

			public String execute(String[] params) {
				StringBuilder sb = new StringBuilder();
				if (partnershipFactory != null) {
					for (Partnership p : partnershipFactory.getPartnerships()) {
						sb.append(p.getName()).append('\n');
					}
				}
				// With no names the text is "No partnerships"; trim drops the trailing newline.
				return sb.length() == 0 ? "No partnerships" : sb.toString().trim();
			}
		});
		commandRegistry.register("refresh", new CommandRegistry.Command() {
			public String getDescription() {
				return "reloads the partnerships";
			}

			public String execute(String[] params) throws Exception {
				// A null factory also takes this branch, because instanceof is false for null.
				if (!(partnershipFactory instanceof RefreshablePartnershipFactory)) {
					return "The partnerships cannot be reloaded";
				}
				((RefreshablePartnershipFactory) partnershipFactory).refresh();
				return "Partnerships reloaded";
			}
		});
		commandRegistry.register("modules", new CommandRegistry.Command() {
			public String getDescription() {
				return "lists the processor modules";
			}

			public String execute(String[] params) {
				StringBuilder sb = new StringBuilder();
				for (ProcessorModule m : processor.getModules()) {
					sb.append(m.getClass().getName());
					if (m instanceof ActiveModule) {
						sb.append(((ActiveModule) m).isRunning() ? " (running)" : " (stopped)");
					}
					sb.append('\n');
				}
				return sb.length() == 0 ? "No modules" : sb.toString().trim();
			}
		});
	}
}
