/*
 * Combo that intercepts Ctrl+V, lets the widget paste, and then adds the resulting text to its
 * item list unless an item equal to it, ignoring case, is already there.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Define my own custom Combo
 * It limits the presence of duplicate value
 */
public class CustomCombo1 extends Combo {

	public CustomCombo1(Composite parent, int style) {
		super(parent, style);
		
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
				// stateMask must equal CTRL exactly, so Ctrl+Shift+V is not intercepted; 118 and
				// 86 are the char codes of 'v' and 'V'. Clearing doit stops the platform from
				// pasting a second time.
				if((event.stateMask == SWT.CTRL) && (event.keyCode == 118 || event.keyCode == 86) ) {
					try {
						loadPastedValue();
					} catch (Exception e) {
						new ExceptionScreen(e);
					}
					event.doit = false;
				}
			}
				
			public void keyReleased(KeyEvent event) {
			}
		});
	}

	/**
	 * Combo forbids subclasses by default; this empty override allows it.
	 */
	protected void checkSubclass() {
		//allow subclassing of Combo
	}
	
	String getClipboardText() {
		String contents = "";
		try {
			Clipboard cb = new Clipboard(Display.getCurrent());
			TextTransfer transfer = TextTransfer.getInstance();
			contents = (String)cb.getContents(transfer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contents;
	}
	
	/**
	 * paste() inserts the clipboard at the current selection, so the value checked is the whole
	 * resulting text, not only the clipboard. For example, with items [Alpha] and a resulting text
	 * of alpha, nothing is added and the text stays alpha.
	 */
	public void loadPastedValue() {
		paste();
		String aValue = getText();
		String[] items = getItems();
		List<String> list = new ArrayList<String>(items != null ? items.length : 1);
		boolean found =false;
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.equalsIgnoreCase(aValue)){
				found = true;
			}
			list.add(item);
		}
		
		if (!found)
		list.add(aValue);
		
		String[] strList = list.toArray(new String[list.size()]);
		
		setItems(strList);
		setText(aValue);
	}
}
