package com.norsalor.bridgegate.aggregator.json;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.SkipNextSeparatorToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.TemplateItemToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.aggregator.transform.DataTokenFilter;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Puts a "," between sibling members and array elements: before a start that follows the end
 * of an earlier sibling. A SkipNextSeparatorToken drops the next one; when each relation goes to
 * its own output, none is put between top-level items.
 */
public class InjectSeparators extends DataTokenFilter {
	private boolean needSeparator = false;
	private boolean skipNext = false;
	private boolean headerProcessed = false;
	private boolean sendEachRelation = false;
	private boolean allowDynamicFileNames = false;
	/**
	 * Nesting level of the start tokens seen; 0 means top level.
	 */
	private int depth = 0;

	public void setSendEachRelation(boolean sendEachRelation) {
		this.sendEachRelation = sendEachRelation;
	}

	public void setAllowDynamicFileNames(boolean allowDynamicFileNames) {
		this.allowDynamicFileNames = allowDynamicFileNames;
	}

	/** True once the end of a header has gone through. */
	public boolean getHeaderProcessed() {
		return headerProcessed;
	}

	@Override
	public Iterator<DataToken> handleSkipNextSeparatorToken(SkipNextSeparatorToken token) {
		skipNext = true;
		return emptyStream();
	}

	@Override
	public Iterator<DataToken> handleStartToken(StartToken token) {
		return start(token);
	}

	@Override
	public Iterator<DataToken> handleStartInstanceToken(StartInstanceToken token) {
		return start(token);
	}

	@Override
	public Iterator<DataToken> handleEndToken(EndToken token) {
		if (token.isHeader) {
			// Set when a header's end passes and never cleared.
			headerProcessed = true;
		}
		return end(token);
	}

	@Override
	public Iterator<DataToken> handleEndInstanceToken(EndInstanceToken token) {
		return end(token);
	}

	private Iterator<DataToken> start(TemplateItemToken token) {
		// At depth 0, while each relation or each file is sent on its own, top-level items are
		// never joined by a comma.
		boolean separate = needSeparator && !skipNext && !(depth == 0 && (sendEachRelation || allowDynamicFileNames));
		// Every start clears both flags, so a skip covers only the next start.
		needSeparator = false;
		skipNext = false;
		depth++;
		// E.g. the end of {a} followed by the start of {b} gives end, ",", start.
		return separate ? Arrays.<DataToken>asList(new ValueToken(","), token).iterator() : passThrough(token);
	}

	private Iterator<DataToken> end(TemplateItemToken token) {
		// Held at 0, so an unmatched end cannot make depth negative.
		depth = Math.max(0, depth - 1);
		needSeparator = true;
		return passThrough(token);
	}
}
