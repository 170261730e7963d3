package com.norsalor.bridgegate.gui.widgets;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo whose entries are text keys: it shows each key's localized text, while getItem, getItems
 * and getText give the key back. Text that is not an entry's key or text is shown and returned
 * unchanged.
 */
public class LocalizedCombo extends Combo {

	/**
	 * Kept in step with the shown items: index i holds the key of shown text i. Every add and
	 * remove changes both lists.
	 */
	private final List<String> keys = new ArrayList<String>();

	public LocalizedCombo(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT refuses subclasses of its widgets unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		//allow subclassing of Combo
	}

	public void setItems(List<String> items) {
		keys.clear();
		keys.addAll(items);
		String[] shown = new String[items.size()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = LocalizedText.getLocalizedString(items.get(i));
		}
		super.setItems(shown);
	}

	@Override
	public void setItems(String... items) {
		setItems(Arrays.asList(items));
	}

	@Override
	public void add(String key) {
		keys.add(key);
		super.add(LocalizedText.getLocalizedString(key));
	}

	@Override
	public void add(String key, int index) {
		keys.add(index, key);
		super.add(LocalizedText.getLocalizedString(key), index);
	}

	@Override
	public String getItem(int index) {
		return keys.get(index);
	}

	@Override
	public String[] getItems() {
		return keys.toArray(new String[0]);
	}

	/**
	 * Looks up keys first, then shown texts.
	 */
	@Override
	public int indexOf(String text) {
		int index = keys.indexOf(text);
		return index != -1 ? index : super.indexOf(text);
	}

	@Override
	public String getText() {
		String shown = super.getText();
		// If two keys have the same localized text, the first one's key is returned.
		int index = super.indexOf(shown);
		return index != -1 ? keys.get(index) : shown;
	}

	@Override
	public void setText(String text) {
		int index = keys.indexOf(text);
		// A known key is shown as its localized text; any other text is shown as given.
		super.setText(index != -1 ? super.getItem(index) : text);
	}

	/** Removes the entry with this key or shown text. */
	@Override
	public void remove(String text) {
		int index = indexOf(text);
		if (index == -1) {
			super.remove(text);
		} else {
			remove(index);
		}
	}

	@Override
	public void remove(int index) {
		// The widget is changed first, so an index out of range throws before keys is touched.
		super.remove(index);
		keys.remove(index);
	}

	@Override
	public void removeAll() {
		super.removeAll();
		keys.clear();
	}
}
