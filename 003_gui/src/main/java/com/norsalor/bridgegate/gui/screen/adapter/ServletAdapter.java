/*
 * Builds the SWT form for a servlet adapter, which holds one read-only choice of how data is sent,
 * stored under SEND_DATA_TYPE in the inherited attributeMap. init uses the same mask bits as the
 * other adapters: bit 8 picks up the Session's DATA_CONNECTION_DIALOG so that edits can mark it
 * dirty, and 0x10 or 0x20 choose inbound or outbound creation before the composite is restyled.
 * Only the outbound form adds controls.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ServletAdapter extends AdapterBase {
	Composite adapterComposite;
	Label lblSendData;
	Combo cmbSendData;
	boolean isDataConnectionDialog = false;
	DataConnectionDialog dialog = null;
	int mask = 0;

	@Override
	public void init(Composite adapterComposite, HashMap attributes,
			HashMap predDefMap, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;

		// Runs before the create methods, so dialog is already set when the selection listener
		// later checks it.
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = ((DataConnectionDialog) Session
					.getAttribute("DATA_CONNECTION_DIALOG"));
		}
		if ((mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}
		// finally change the style of the controls
		Utils.changeStyles(adapterComposite);
	}

	public void createOutboundAdapter(Composite comp) {
		this.adapterComposite = comp;
		lblSendData = new Label(adapterComposite, SWT.NONE);
		lblSendData.setText(LocalizedText.getLocalizedString("LBL_SEND_DATA"));
		cmbSendData = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbSendData.setItems(new String[] { "PLACE IN SESSION",
				"RETURN AS STREAM"});
		// With no stored value the combo starts on PLACE IN SESSION, the first of its two items.
		cmbSendData.setText((this.attributeMap.get("SEND_DATA_TYPE") != null)
				? (String)this.attributeMap.get("SEND_DATA_TYPE") 
				: "PLACE IN SESSION");
		cmbSendData.setFont(this.getFontForControl("SEND_DATA_TYPE"));
		cmbSendData.addListener(SWT.Selection, new Listener() {
			// Each selection writes the chosen item's text into the map, asks for the key's font
			// again, and marks the dialog as changed when one is present; errors here are not
			// caught.
			public void handleEvent(Event e) {
				attributeMap.put("SEND_DATA_TYPE", cmbSendData.getText());
				cmbSendData.setFont(getFontForControl("SEND_DATA_TYPE"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblSendData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbSendData.setLayoutData(data);
	}

	/**
	 * Only records the composite and adds no controls, so init with bit 0x10 leaves nothing for
	 * the restyle pass to act on.
	 */
	public void createInboundAdapter(Composite comp) {
		this.adapterComposite = comp;
	}

}
