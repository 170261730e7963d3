package com.norsalor.bridgegate.aggregator.token;

import com.norsalor.bridgegate.TemplateItem;

/**
 * Start of a loop (all its instances) or of a field; a loop of the header or trailer is
 * flagged.
 */
public class StartToken extends TemplateItemToken {
	public final boolean isHeader;
	public final boolean isTrailer;

	public StartToken(TemplateItem item) {
		// An ordinary start, neither header nor trailer.
		this(item, false, false);
	}

	public StartToken(TemplateItem item, boolean isHeader, boolean isTrailer) {
		super(item);
		this.isHeader = isHeader;
		this.isTrailer = isTrailer;
	}
}
