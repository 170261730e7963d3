package com.norsalor.bridgegate.aggregator.token;

import com.norsalor.bridgegate.TemplateItem;

/**
 * Start of one instance of a loop or of a repeating field.
 */
public class StartInstanceToken extends TemplateItemToken {
	/**
	 * Opened here and closed by an EndInstanceToken for the same item.
	 */
	public StartInstanceToken(TemplateItem item) {
		super(item);
	}
}
