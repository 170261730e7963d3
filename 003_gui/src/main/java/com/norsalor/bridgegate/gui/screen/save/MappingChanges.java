package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.InboundTemplateMaintenance;

import java.util.ArrayList;

/**
 * The record and field renames made in inbound templates since the last save, kept in the save
 * cache under MAPPING_CHANGES so that dependent outbound templates can be found when saving.
 */
public class MappingChanges {

	private final ArrayList<InboundTemplateChanges> inboundTemplateChanges = new ArrayList<InboundTemplateChanges>();

	/** The changes of this template, created on first use. */
	public InboundTemplateChanges addInboundTemplate(InboundTemplateMaintenance itMaint) {
		for (InboundTemplateChanges itc : inboundTemplateChanges) {
			// Compares by identity, not equals: one entry per template object, so the same
			// template loaded twice gets two entries.
			if (itc.getTemplate() == itMaint) {
				return itc;
			}
		}
		InboundTemplateChanges itc = new InboundTemplateChanges(itMaint);
		inboundTemplateChanges.add(itc);
		return itc;
	}

	/**
	 * The live list, in the order the templates were first added.
	 */
	public ArrayList<InboundTemplateChanges> getInboundTemplateChanges() {
		return inboundTemplateChanges;
	}
}
