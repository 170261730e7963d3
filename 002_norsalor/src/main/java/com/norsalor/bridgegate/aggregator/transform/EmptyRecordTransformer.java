/*
 * Start and start-instance tokens go to holdIfLoop, and end and end-instance tokens go to end.
 * Both work on the tokens held by the base filter, so end looks only at the most recently held
 * token. Tokens of items that are not loops pass untouched.
 */
package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.TemplateItemToken;

import java.util.Iterator;

/**
 * Drops loops and loop instances with nothing inside: their starts are held until content
 * arrives, and an end that meets its own held start removes both.
 */
public class EmptyRecordTransformer extends DataTokenFilter {

	@Override
	public Iterator<DataToken> handleStartToken(StartToken token) {
		return holdIfLoop(token);
	}

	@Override
	public Iterator<DataToken> handleStartInstanceToken(StartInstanceToken token) {
		return holdIfLoop(token);
	}

	@Override
	public Iterator<DataToken> handleEndInstanceToken(EndInstanceToken token) {
		return end(token, StartInstanceToken.class);
	}

	@Override
	public Iterator<DataToken> handleEndToken(EndToken token) {
		// Header and trailer ends pass straight on, because holdIfLoop never held their starts.
		if (token.isHeader || token.isTrailer) {
			return passThrough(token);
		}
		return end(token, StartToken.class);
	}

	private Iterator<DataToken> holdIfLoop(TemplateItemToken token) {
		// Only a StartToken carries the header or trailer flags, so a StartInstanceToken is always
		// held when its item is a loop.
		boolean keep = token instanceof StartToken && (((StartToken) token).isHeader || ((StartToken) token).isTrailer);
		if (token.getItem() instanceof Loop && !keep) {
			hold(token);
			return emptyStream();
		}
		return passThrough(token);
	}

	private Iterator<DataToken> end(TemplateItemToken token, Class<? extends TemplateItemToken> startType) {
		DataToken last = peekHeld();
		TemplateItem item = token.getItem();
		// Items are compared by identity, and the start kind must match. For loop L, the sequence
		// start(L), startInstance(L), endInstance(L), end(L) pops both held starts in turn and
		// emits nothing.
		if (item instanceof Loop && startType.isInstance(last) && ((TemplateItemToken) last).getItem() == item) {
			pop();
			return emptyStream();
		}
		return passThrough(token);
	}
}
