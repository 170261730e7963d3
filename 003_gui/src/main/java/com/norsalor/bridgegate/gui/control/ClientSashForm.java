package com.norsalor.bridgegate.gui.control;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the main screens that SashManager swaps into the workbench. type tells which screen it
 * is (1 startup, 3 inbound, 4 outbound, 5 schedule, 7 testing, 10 services, ...).
 */
public class ClientSashForm extends SashForm {

	/**
	 * Fixed by the constructor; screens are told apart by this number, not by their class.
	 */
	protected int type;

	public ClientSashForm(Composite parent, int style, int type) {
		super(parent, style);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
