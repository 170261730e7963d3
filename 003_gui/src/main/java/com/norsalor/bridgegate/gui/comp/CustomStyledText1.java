/*
 * Styled text that binds Ctrl+A to select-all and selects its whole text each time it gains focus.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

public class CustomStyledText1 extends StyledText {

	public CustomStyledText1(Composite parent, int style) {
		super(parent, style);

		// Set conditional keys
		setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
		
		// Because selection happens on every focus gain, entering the field leaves all of its text
		// selected.
		this.addFocusListener(new FocusAdapter(){
			
			// Select all the text on focus
			public void focusGained(FocusEvent event){
			   selectAll();
			}
		});
		
		
		Utils.changeStyles(parent);
	}
}
