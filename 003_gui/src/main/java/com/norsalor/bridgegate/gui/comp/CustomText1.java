package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text that selects all of its content on Ctrl+A, which multi-line platform texts do not all do.
 */
public class CustomText1 extends Text {

	public CustomText1(Composite parent, int style) {
		super(parent, style);

		// stateMask must equal CTRL exactly, so Ctrl+Shift+A is not handled here.
		addListener(SWT.KeyDown, event -> {
			if (event.stateMask == SWT.CTRL && (event.keyCode == 'a' || event.keyCode == 'A')) {
				selectAll();
				// This keeps the platform from also handling the key.
				event.doit = false;
			}
		});

		Utils.changeStyles(parent);
	}

	/**
	 * SWT refuses subclasses of its widgets unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		//allow subclassing of Text
	}
}
