package com.norsalor.bridgegate.importUtils.dr.builder.in;

import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateBuilder;

/**
 * Base of the builders of inbound templates: the template being built, with the version and
 * message type it is built for.
 */
public abstract class InTemplateBuilder extends TemplateBuilder {
	/**
	 * Each builder owns one template instance, and the getter hands out that same instance.
	 */
	protected InboundTemplateMaintenance itMaint = new InboundTemplateMaintenance();

	protected InTemplateBuilder(String version, String type) {
		super(version, type);
	}

	/**
	 * Stores the path relative to the account root as the inbound template's file name.
	 */
	@Override
	protected void setFileName(String relative) {
		itMaint.setFileName(relative);
	}

	public InboundTemplateMaintenance getInboundTemplateMaintenance() {
		return itMaint;
	}
}
