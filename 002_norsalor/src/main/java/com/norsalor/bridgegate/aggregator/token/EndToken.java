package com.norsalor.bridgegate.aggregator.token;

import com.norsalor.bridgegate.TemplateItem;

/**
 * End of a loop (all its instances) or of a field; a loop of the header or trailer is flagged.
 */
public class EndToken extends TemplateItemToken {
	public final boolean isHeader;
	public final boolean isTrailer;

	public EndToken(TemplateItem item) {
		// An ordinary end, neither header nor trailer; only an end flagged isHeader marks the
		// header as done.
		this(item, false, false);
	}

	public EndToken(TemplateItem item, boolean isHeader, boolean isTrailer) {
		super(item);
		this.isHeader = isHeader;
		this.isTrailer = isTrailer;
	}
}
