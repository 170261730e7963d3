package com.norsalor.bridgegate.aggregator.transform;

import com.google.common.base.Function;
import com.norsalor.bridgegate.aggregator.token.CloseDataToken;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.NullToken;
import com.norsalor.bridgegate.aggregator.token.SkipNextSeparatorToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One stage of the token pipeline: each token in gives zero or more tokens out. Tokens may be
 * held back and later flushed (in order, before the token that released them) or dropped. The
 * plain filter passes every token through.
 */
public class DataTokenFilter implements Function<DataToken, Iterator<DataToken>> {
	/**
	 * Tokens held back, in arrival order; every handler of this stage shares the list.
	 */
	private final List<DataToken> held = new ArrayList<DataToken>();

	@Override
	public Iterator<DataToken> apply(DataToken token) {
		// Instance tokens are separate classes from start and end tokens, so each token matches
		// only one branch.
		if (token instanceof StartToken) return handleStartToken((StartToken) token);
		if (token instanceof StartInstanceToken) return handleStartInstanceToken((StartInstanceToken) token);
		if (token instanceof EndInstanceToken) return handleEndInstanceToken((EndInstanceToken) token);
		if (token instanceof EndToken) return handleEndToken((EndToken) token);
		if (token instanceof ValueToken) return handleValueToken((ValueToken) token);
		if (token instanceof NullToken) return handleNullToken((NullToken) token);
		if (token instanceof SkipNextSeparatorToken) return handleSkipNextSeparatorToken((SkipNextSeparatorToken) token);
		if (token instanceof CloseDataToken) return handleCloseDataToken((CloseDataToken) token);
		// A token of any other type is emitted after whatever is held.
		return passThrough(token);
	}

	public Iterator<DataToken> handleStartToken(StartToken token) { return passThrough(token); }
	public Iterator<DataToken> handleStartInstanceToken(StartInstanceToken token) { return passThrough(token); }
	public Iterator<DataToken> handleEndInstanceToken(EndInstanceToken token) { return passThrough(token); }
	public Iterator<DataToken> handleEndToken(EndToken token) { return passThrough(token); }
	public Iterator<DataToken> handleValueToken(ValueToken token) { return passThrough(token); }
	public Iterator<DataToken> handleNullToken(NullToken token) { return passThrough(token); }
	public Iterator<DataToken> handleSkipNextSeparatorToken(SkipNextSeparatorToken token) { return passThrough(token); }

	/** At the end of the data whatever is still held is released. */
	public Iterator<DataToken> handleCloseDataToken(CloseDataToken token) { return passThrough(token); }

	/** Emits the held tokens followed by this one. */
	protected Iterator<DataToken> passThrough(DataToken token) {
		// Holding before flushing keeps order: tokens held earlier come out ahead of this one.
		hold(token);
		return flush();
	}

	protected void hold(DataToken token) {
		held.add(token);
	}

	/** Emits and forgets the held tokens. */
	protected Iterator<DataToken> flush() {
		// The list is copied before it is cleared, so later holds do not change the returned
		// iterator.
		List<DataToken> out = new ArrayList<DataToken>(held);
		held.clear();
		return out.iterator();
	}

	/** Drops the last held token; null when nothing is held. */
	protected DataToken pop() {
		// Removes and returns the last held token.
		return held.isEmpty() ? null : held.remove(held.size() - 1);
	}

	protected DataToken peekHeld() {
		// Like pop, but the token stays held.
		return held.isEmpty() ? null : held.get(held.size() - 1);
	}

	protected boolean isEmpty() {
		return held.isEmpty();
	}

	protected Iterator<DataToken> emptyStream() {
		// Emits nothing and leaves the held tokens in place.
		return Collections.<DataToken>emptyIterator();
	}
}
