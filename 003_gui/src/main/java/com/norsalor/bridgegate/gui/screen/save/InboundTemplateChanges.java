/*
 * Collects the record renames and map-name changes of one inbound template, each as an entry
 * appended to a list. The getters hand out the lists themselves, and nothing removes or merges
 * duplicate entries.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.InboundTemplateMaintenance;

import java.io.File;
import java.util.ArrayList;

/**
 * The renamed records and map names of one inbound template.
 */
public class InboundTemplateChanges {

	private final InboundTemplateMaintenance template;
	private final ArrayList<ChangedRecord> changedRecords = new ArrayList<ChangedRecord>();
	private final ArrayList<ChangedField> changedFields = new ArrayList<ChangedField>();

	public InboundTemplateChanges(InboundTemplateMaintenance template) {
		this.template = template;
	}

	public InboundTemplateMaintenance getTemplate() {
		return template;
	}

	/**
	 * The template as outbound dependencies name it, "workflowGroup/template": taken from its file
	 * .../workflowGroup/inbound_templates/template.xml.
	 */
	public String getName() {
		// String.valueOf turns a null file name into the text "null", so getName then returns
		// "null" instead of failing.
		File file = new File(String.valueOf(template.getFileName()));
		String name = file.getName();
		if (name.toLowerCase().endsWith(".xml")) {
			name = name.substring(0, name.length() - 4);
		}
		// The group is the grandparent directory; for example,
		// ".../orders/inbound_templates/invoice.XML" gives "orders/invoice", because the suffix
		// check ignores case.
		File group = file.getParentFile() == null ? null : file.getParentFile().getParentFile();
		return group == null ? name : group.getName() + "/" + name;
	}

	public void addRecordNameChange(String oldName, String newName) {
		changedRecords.add(new ChangedRecord(oldName, newName));
	}

	public void addMapNameChange(String recordType, String oldMapName, String newMapName) {
		changedFields.add(new ChangedField(recordType, oldMapName, newMapName));
	}

	public ArrayList<ChangedRecord> getChangedRecords() {
		return changedRecords;
	}

	public ArrayList<ChangedField> getChangedFields() {
		return changedFields;
	}
}
