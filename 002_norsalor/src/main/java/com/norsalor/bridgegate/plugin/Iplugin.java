package com.norsalor.bridgegate.plugin;

import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A plugin called from an outbound template: it takes the inbound argument values and returns
 * the values of its outbound map names. PluginBase supplies everything but the plugin's own work.
 */
public interface Iplugin {
	/** Runs the plugin; the result maps each outbound map name to its value. */
	HashMap<String, Object> execute(HashMap<String, String> inboundArgs);

	/** The names of the values the plugin returns. */
	ArrayList getOutboundMapNames();

	ArrayList getOutboundMapNames(Plugin plugin);

	/** The names of the arguments the plugin takes. */
	ArrayList getInboundArgumentNames();

	ArrayList getInboundArgumentNames(Plugin plugin);

	String getPluginDescription();

	void expandInboundMapNames(HashMap<String, String> inboundArgs);

	/**
	 * Problems are returned as warnings rather than thrown.
	 */
	List<Warning> verifyPlugin(Plugin plugin);

	void setWfSession(WFSession session);

	void setWfItemId(String wfItemId);

	void setWfItemName(String wfItemName);

	void setOutboundLoopProcessor(OutboundLoopProcessor oblp);

	ArrayList getErrorMessages();

	ArrayList getStatusMessages();

	/** Releases what the plugin holds when it is stopped. */
	void stopPlugin();
}
