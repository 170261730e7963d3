package com.norsalor.bridgegate.importUtils.dr.builder.out;

import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateBuilder;

/**
 * Base of the builders of outbound templates: the template being built, with the version and
 * message type it is built for.
 */
public abstract class OutTemplateBuilder extends TemplateBuilder {
	/**
	 * Each builder owns one outbound template instance.
	 */
	protected OutboundTemplateMaintenance otMaint = new OutboundTemplateMaintenance();

	protected OutTemplateBuilder(String version, String type) {
		super(version, type);
	}

	/**
	 * Stores the path relative to the account root as the outbound template's file name.
	 */
	@Override
	protected void setFileName(String relative) {
		otMaint.setFileName(relative);
	}
}
