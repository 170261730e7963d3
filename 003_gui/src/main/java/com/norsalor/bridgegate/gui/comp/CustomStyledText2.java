package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Styled text with the standard select-all and clipboard key bindings.
 *
 */
public class CustomStyledText2 extends StyledText {

	
	public CustomStyledText2(Composite parent, int style) {
		super(parent, style);

		// Standard Clipboard Bindings
		setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
		// Copy, paste and cut bindings on Ctrl+C, Ctrl+V and Ctrl+X.
		setKeyBinding(SWT.CTRL | 'c', ST.COPY);
		setKeyBinding(SWT.CTRL | 'v', ST.PASTE);
		setKeyBinding(SWT.CTRL | 'x', ST.CUT);

		
		Utils.changeStyles(parent);
		
	}

	/**
	 * Overridden empty so SWT does not reject this subclass of StyledText.
	 */
	protected void checkSubclass () {
		// Allow subclassing
	}
}
