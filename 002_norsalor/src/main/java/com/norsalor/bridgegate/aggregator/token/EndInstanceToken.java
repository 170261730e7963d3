package com.norsalor.bridgegate.aggregator.token;

import com.norsalor.bridgegate.TemplateItem;

/**
 * End of one instance of a loop or of a repeating field.
 */
public class EndInstanceToken extends TemplateItemToken {
	/**
	 * Closes the instance opened by a StartInstanceToken for the same item.
	 */
	public EndInstanceToken(TemplateItem item) {
		super(item);
	}
}
