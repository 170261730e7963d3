package com.norsalor.bridgegate.aggregator.token;

import com.norsalor.bridgegate.TemplateItem;

/**
 * A token about a template item (a loop or a field).
 */
public abstract class TemplateItemToken extends DataToken {
	private final TemplateItem item;

	protected TemplateItemToken(TemplateItem item) {
		this.item = item;
	}

	public TemplateItem getItem() {
		return item;
	}

	@Override
	public String toString() {
		// A null item prints as empty parentheses, e.g. StartToken().
		return super.toString() + "(" + (item == null ? "" : item.getName()) + ")";
	}
}
