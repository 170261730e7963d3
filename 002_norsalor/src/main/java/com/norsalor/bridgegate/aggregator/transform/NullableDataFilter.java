/*
 * Decides, for each element of a token stream, whether an element that carries no data is emitted
 * or dropped. Start tokens are held back and their template items pushed on a stack, and a
 * non-null value flushes whatever is held. An end token reached with isEmpty() false means no
 * value came. Such an element is then emitted with a NullToken only for a Field whose
 * getIncludeNull is true, passed through for a Loop, and otherwise dropped via pop. Null values
 * follow the same rule, judged by the innermost open item.
 */
package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.NullToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.TemplateItemToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.util.GeneralUtil;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class NullableDataFilter extends DataTokenFilter {

    /**
     * Stack of the template items of open start and start-instance tokens, innermost on top;
     * handleNullToken reads the top to decide whether a null is kept.
     */
    private final Deque<TemplateItem> state;

    public NullableDataFilter() {
        state = new LinkedList<>();
    }

    /**
     * Holds the start token instead of emitting it, so a later value or end token can decide
     * whether the element appears at all.
     */
    private Iterator<DataToken> handleStart(TemplateItemToken token) {
        hold(token);
        state.push(token.getItem());
        return emptyStream();
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleStartToken(com.norsalor.bridgegate.aggregator.token.StartToken)
     */
    @Override
    public Iterator<DataToken> handleStartToken(StartToken token) {
        return handleStart(token);
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleStartInstanceToken(com.norsalor.bridgegate.aggregator.token.StartInstanceToken)
     */
    @Override
    public Iterator<DataToken> handleStartInstanceToken(StartInstanceToken token) {
        return handleStart(token);
    }

    private Iterator<DataToken> handleEnd(TemplateItemToken token) {
        if (state != null && !state.isEmpty())
            state.pop();
        // When isEmpty() reports true, the end token is held and flushed at once, with no
        // include-null check.
        if (isEmpty()) {
            hold(token);
            return flush();
        }
        TemplateItem item = token.getItem();
        if (item instanceof Loop) return passThrough(token);
        // Example: a Field start followed directly by its end yields start, NullToken, end when
        // includeNull is true; when it is false the else branch calls pop and nothing is emitted.
        if (shouldIncludeNull(item)) {
            hold(NullToken.getInstance());
            hold(token);
            return flush();
        } else {
            pop();
            return emptyStream();
        }
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleEndInstanceToken(com.norsalor.bridgegate.aggregator.token.EndInstanceToken)
     */
    @Override
    public Iterator<DataToken> handleEndInstanceToken(EndInstanceToken token) {
        return handleEnd(token);
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleEndToken(com.norsalor.bridgegate.aggregator.token.EndToken)
     */
    @Override
    public Iterator<DataToken> handleEndToken(EndToken token) {
        return handleEnd(token);
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleValueToken(com.norsalor.bridgegate.aggregator.token.ValueToken)
     */
    @Override
    public Iterator<DataToken> handleValueToken(ValueToken token) {
        final String value = token.getData();
        // A value token with null data is handled exactly like a NullToken, so both cases share
        // one include-null rule.
        if (value == null) {
            return handleNullToken(NullToken.getInstance());
        } else {
            hold(token);
            return flush();
        }
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.aggregator.transform.DataTokenFilter#handleNullToken(com.norsalor.bridgegate.aggregator.token.NullToken)
     */
    @Override
    public Iterator<DataToken> handleNullToken(NullToken token) {
        // Stays empty unless the innermost open item is a Field with includeNull set, so a null
        // under any other non-Loop item is dropped.
        Iterator<DataToken> returnValue = emptyStream();
        for (TemplateItem item : Option.of(state.peek())) {
            if (item instanceof Loop) return passThrough(token);
            for (Field f : GeneralUtil.safeCast(item, Field.class)) {
                if (f.getIncludeNull()) {
                    hold(token);
                    returnValue = flush();
                }
            }
        }
        return returnValue;
    }

    /**
     * True only for a Field with includeNull set; a Loop or any other item gives false.
     */
    private boolean shouldIncludeNull(TemplateItem item) {
        return (item instanceof Field) && ((Field)item).getIncludeNull();
    }
}
