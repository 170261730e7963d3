/*
 * depth counts the starts opened from the trailer's start inward. While depth is above zero, every
 * token is held, including those the base filter routes through passThrough. The end that brings
 * depth back to zero either flushes all held tokens or pops them all, and hasData decides which.
 */
package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.NullToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.log.Log;

import java.util.Iterator;

/**
 * Holds the trailer's tokens from its start to its end and drops them all when no value was
 * written in between, so an empty trailer leaves no markup behind.
 */
public class StripEmptyTrailer extends DataTokenFilter {
	private final Option<IWorkflowItem> wfItem;
	private int depth = 0;
	private boolean hasData = false;

	public StripEmptyTrailer(Option<IWorkflowItem> wfItem) {
		this.wfItem = wfItem;
	}

	@Override
	public Iterator<DataToken> handleStartToken(StartToken token) {
		// A start nested inside the trailer raises depth even when it is not a trailer itself, so
		// inner ends can't close the trailer early.
		if (token.isTrailer || depth > 0) {
			depth++;
			hold(token);
			return emptyStream();
		}
		return passThrough(token);
	}

	@Override
	public Iterator<DataToken> handleEndToken(EndToken token) {
		if (depth == 0) {
			return passThrough(token);
		}
		hold(token);
		if (--depth > 0) {
			return emptyStream();
		}
		if (hasData) {
			hasData = false;
			return flush();
		}
		while (!isEmpty()) {
			pop();
		}
		for (IWorkflowItem item : wfItem) {
			Log.debug(getClass(), "Empty trailer left out for " + item.getName());
		}
		return emptyStream();
	}

	@Override
	public Iterator<DataToken> handleValueToken(ValueToken token) {
		// Only non-empty text counts as data: a value of "" or a null token is held but leaves
		// hasData false.
		return inTrailer(token, token.getData() != null && !token.getData().isEmpty());
	}

	@Override
	public Iterator<DataToken> handleNullToken(NullToken token) {
		return inTrailer(token, false);
	}

	private Iterator<DataToken> inTrailer(DataToken token, boolean data) {
		if (depth == 0) {
			return passThrough(token);
		}
		hasData |= data;
		hold(token);
		return emptyStream();
	}

	@Override
	protected Iterator<DataToken> passThrough(DataToken token) {
		if (depth > 0) {
			hold(token);
			return emptyStream();
		}
		return super.passThrough(token);
	}
}
