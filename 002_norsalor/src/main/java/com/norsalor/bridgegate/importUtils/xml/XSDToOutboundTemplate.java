package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;

import java.io.IOException;
import java.util.Collection;

/**
 * Builds an outbound template from an XML schema: the structure read for the inbound template of
 * the same root, turned into loops writing the elements.
 */
public class XSDToOutboundTemplate {
	private final XSDToInboundTemplate inbound;

	public XSDToOutboundTemplate(String xsdFile) throws IOException {
		// The schema is read once. Every outbound template is built from this one inbound builder.
		inbound = new XSDToInboundTemplate(xsdFile);
	}

	public Collection getPossibleRootNames() {
		return inbound.getPossibleRootNames();
	}

	public String getRootGuess() {
		return inbound.getRootGuess();
	}

	public OutboundTemplateMaintenance createTemplate(String root) throws BridgeGateException {
		// The inbound template for the same root is built first, then converted.
		return XMLToOutboundTemplate.fromInbound(inbound.createTemplate(root), root);
	}
}
