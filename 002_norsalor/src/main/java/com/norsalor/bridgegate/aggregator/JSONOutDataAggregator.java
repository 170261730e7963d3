/*
 * Queues output events as tokens and renders them as JSON text in the aggregate buffer. The
 * append, field, loop, initialize and finalize calls only add DataToken objects to rawData. flush
 * runs that queue through a lazy chain of filters, renders each surviving token with the JSON data
 * type and appends the text to the buffer. lastChar records the last character written so a lone
 * comma is not doubled, and the trailing-character removers keep it in step after deleting
 * characters. flush must run before the superclass writes to or sends the buffer, which the
 * charset append, sendData and closeData each do.
 */
package com.norsalor.bridgegate.aggregator;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.aggregator.json.InjectSeparators;
import com.norsalor.bridgegate.aggregator.token.CloseDataToken;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.SkipNextSeparatorToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.aggregator.transform.DataTokenFilter;
import com.norsalor.bridgegate.aggregator.transform.EmptyNullConverter;
import com.norsalor.bridgegate.aggregator.transform.EmptyRecordTransformer;
import com.norsalor.bridgegate.aggregator.transform.EscapeData;
import com.norsalor.bridgegate.aggregator.transform.FlattenTopLevelLoop;
import com.norsalor.bridgegate.aggregator.transform.NullableDataFilter;
import com.norsalor.bridgegate.aggregator.transform.QuoteDataConverter;
import com.norsalor.bridgegate.aggregator.transform.StreamLogger;
import com.norsalor.bridgegate.aggregator.transform.StripEmptyTrailer;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.JSONDataType;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.iterator.IteratorUtil;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Level;

public class JSONOutDataAggregator extends OutDataAggregator {

    /**
     * Each filter keeps its own state for the life of the aggregator, because rawData is cleared
     * after every flush but the filters are not recreated.
     */
    private final DataTokenFilter emptyNullConverter;
    private final DataTokenFilter emptyRecordConverter;
    private final DataTokenFilter quoteDataConverter;
    private final DataTokenFilter nullableFilter;
    private final DataTokenFilter stripOutsideLoop;
    private final DataTokenFilter stripEmptyTrailer;
    private final DataTokenFilter escapeData;
    private final FlattenTopLevelLoop flatten;

    /**
     * Runs as the last stage so separators are placed among the tokens that survived every earlier
     * filter; setObfp sets its flags.
     */
    private final InjectSeparators separatorInjector;
    /**
     * Tokens queued since the last flush, in call order.
     */
    private final List<DataToken> rawData;
    private final boolean outFileCanChange;

    /**
     * Starts as the zero char, so the first rendered comma is never suppressed.
     */
    private char lastChar;

    public JSONOutDataAggregator(HashMap<?, ?> templateHeader, StatusContainer statusContainer, WFSession sess,
                                 String itemid, String charsetName) {
        super(templateHeader, statusContainer, sess, itemid, charsetName);
        this.emptyNullConverter = new EmptyNullConverter();
        this.emptyRecordConverter = new EmptyRecordTransformer();
        this.quoteDataConverter = new QuoteDataConverter();
        this.nullableFilter = new NullableDataFilter();
        this.stripOutsideLoop = new StripOutsideLoop();
        this.separatorInjector = new InjectSeparators();
        this.escapeData = new EscapeData();
        this.rawData = new ArrayList<>();
        this.flatten = new FlattenTopLevelLoop();
        // Without a session there is no work item to look up, so a base DataTokenFilter takes the
        // place of StripEmptyTrailer.
        if (sess == null) {
            stripEmptyTrailer = new DataTokenFilter();
        } else {
            stripEmptyTrailer = new StripEmptyTrailer(Option.of(sess.getWfItemById(itemid)));
        }
        // Only the exact upper-case value "TRUE" enables this; "true" or a missing key leaves it
        // false.
        this.outFileCanChange = "TRUE".equals(templateHeader.get("ALLOW_DYNAMIC_FILENAME"));
    }

    public void setObfp(OutputTemplateXMLParser obfp) {
        // A null parser turns both separator flags off and clears the flatten body.
        this.separatorInjector.setSendEachRelation(obfp != null && obfp.sendEachRelation());
        this.separatorInjector.setAllowDynamicFileNames(obfp != null && obfp.getOblp() != null && obfp.getOblp().isAllowDynamicFileNames());

        this.flatten.setBody(obfp == null ? null : obfp.getBody());
        super.setObfp(obfp);
    }

    @Override
    public void append(String data) {
        streamToken(new ValueToken(data));
    }

    public void append(String inString, String elementName, boolean isLoopField, String charsetName, Field field) {
        // A null charset queues the text as a ValueToken. Otherwise the queue is flushed first so
        // earlier tokens reach the buffer before the superclass writes this text directly.
        if (charsetName == null) {
            this.append(inString);
        } else {
            flush();
            super.append(inString, elementName, isLoopField, charsetName, field);
        }
    }

    public void createLoop(String elementName, Field field) {
        // NOOP
    }

    public void processDataTypeSpecificFields(Field field) {
        streamToken(new StartInstanceToken(field));
    }

    public void closeLoop(String loopName, Field field) {
        // A null field queues nothing.
        if (field != null) {
            streamToken(new EndInstanceToken(field));
        }
    }

    @Override
    public void closeData() throws BridgeGateException {
        // The close token goes through the same filters as the rest of the data before the
        // superclass closes.
        streamToken(new CloseDataToken());
        flush();
        super.closeData();
    }

    @Override
    public void initialize(Loop currentLoop) {
        // In a trailer, lastChar is re-read from the buffer so that comma suppression in flush
        // matches what the buffer really ends with. For example, if lastChar is ',' but the buffer
        // now ends in '}', lastChar becomes '}'. An empty buffer gives a space.
        if (isTrailer() && lastChar == ',') {
            int len = getAggregateSB().length();
            lastChar = (len > 0) ? getAggregateSB().charAt(len - 1) : ' ';
        }

        if (isRoot(currentLoop) && isFilePerRelation()) {
            streamToken(new SkipNextSeparatorToken());
        } else if (isHeader()) {
            // Before the separator injector reports a processed header, a header directly under
            // the null loop gets a skip token so no separator is written before its first
            // instance.
            if (currentLoop.getParentLoop().isNullLoop() && !separatorInjector.getHeaderProcessed()) {
                streamToken(new SkipNextSeparatorToken());
            }
            streamToken(new StartInstanceToken(currentLoop));
        }
        // The header and trailer flags carried here let StripOutsideLoop keep outermost tokens for
        // headers and trailers.
        streamToken(new StartToken(currentLoop, isHeader(), isTrailer()));
    }

    private boolean isFilePerRelation() {
        return false;
    }

    private boolean isRoot(Loop currentLoop) {
        return (currentLoop.getParentLoop() == null);
    }

    public void startLoop(Loop currentLoop) {
        streamToken(new StartInstanceToken(currentLoop));
    }

    public void endLoop(Loop currentLoop) {
        streamToken(new EndInstanceToken(currentLoop));
    }

    @Override
    public void finalize(Loop currentLoop) {
        streamToken(new EndToken(currentLoop, isHeader(), isTrailer()));
        // A trailer also closes its instance here, matching the StartInstanceToken that initialize
        // queues for a header.
        if (isTrailer()) {
            streamToken(new EndInstanceToken(currentLoop));
        }
    }

    /**
     * Curried logger bound to this class. The field below fixes the level at TRACE, and
     * trace(prefix) fixes the label used between pipeline stages.
     */
    private Function<Level, Function<String, Function<DataToken, DataToken>>> streamLogger() {
        return new StreamLogger<DataToken>().curried().apply(getClass());
    }

    private final Function<String, Function<DataToken, DataToken>> trace = streamLogger().apply(Level.TRACE);

    private Function<DataToken, DataToken> trace(String prefix) {
        return trace.apply(prefix);
    }

    /**
     * Lazy: nothing runs until flush iterates the result, and each token passes through every
     * stage in the order listed.
     */
    private Iterable<DataToken> flush(Iterable<DataToken> data) {
        return IteratorUtil.<DataToken>from(data)
                .map(trace("raw -->"))
                .flatMap(flatten)
                .map(trace("flt -->--> "))
                .flatMap(stripEmptyTrailer)
                .map(trace("trl -->-->--> "))
                .flatMap(stripOutsideLoop)
                .map(trace("sol -->-->-->--> "))
                .flatMap(emptyNullConverter)
                .map(trace("enc -->-->-->-->--> "))
                .flatMap(nullableFilter)
                .map(trace("nul -->-->-->-->-->--> "))
                .flatMap(escapeData)
                .map(trace("esc ..>-->-->-->-->-->--> "))
                .flatMap(quoteDataConverter)
                .map(trace("qot -->-->-->-->-->-->-->--> "))
                .flatMap(emptyRecordConverter)
                .map(trace("erc -->-->-->-->-->-->-->-->--> "))
                .flatMap(separatorInjector)
                .map(trace("com -->-->-->-->-->-->-->-->-->--> "))
                .toIterable();
    }

    public void flush() {
        for (DataToken token : flush(rawData)) {
            // Tokens are rendered only through what safeCast yields for the current data type.
            for (JSONDataType dt : GeneralUtil.safeCast(this.getDataType(), JSONDataType.class)) {
                    String data = dt.transform(token);
                    // A lone comma after a comma is dropped. If the buffer ends "1," and the token
                    // renders ",", the buffer stays "1," and lastChar becomes a space, so the next
                    // comma is written.
                    if (data.length() == 1 && data.equals(",") && lastChar == ',') {
                        data = "";
                        lastChar = ' ';
                    }
                    getAggregateSB().append(data);
                    // Empty output leaves lastChar unchanged.
                    if (data.length() > 0) {
                        lastChar = data.charAt(data.length() - 1);
                    }
                }
        }
        // Cleared only after the pipeline has been fully consumed, so no queued token is lost.
        rawData.clear();
        super.flush();
    }

    public void sendData(final String charsetName) throws BridgeGateException {
        this.flush();
        super.sendData(charsetName);
    }

    @Override
    public void startField(Field tempField) {
        streamToken(new StartToken(tempField));
    }

    @Override
    public void endField(Field tempField) {
        streamToken(new EndToken(tempField));
    }

    private void streamToken(DataToken token) {
        rawData.add(token);
    }


    /**
     * Drops the outermost Start/End pair unless it is a header or trailer. For Start(A) Start(B)
     * Value End(B) End(A), Start(A) is dropped because history is empty, Start(B) and Value pass,
     * End(B) passes because A is still in history, and End(A) is dropped because history is empty
     * after the pop. An EndToken with empty history makes LinkedList.pop throw
     * NoSuchElementException.
     */
    private final static class StripOutsideLoop extends DataTokenFilter {
        private final Deque<StartToken> history = new LinkedList<>();

        @Override
        public Iterator<DataToken> apply(DataToken input) {
            List<DataToken> returnValues = new ArrayList<>();
            if (input instanceof StartToken) {
                if (!history.isEmpty() || ((StartToken) input).isHeader || ((StartToken) input).isTrailer) {
                    returnValues.add(input);
                }
                history.push(((StartToken) input));
            } else if (input instanceof EndToken) {
                history.pop();

                if (!history.isEmpty() || ((EndToken) input).isHeader || ((EndToken) input).isTrailer) {
                    returnValues.add(input);
                }
            } else {
                returnValues.add(input);
            }
            return returnValues.iterator();
        }
    }

    @Override
    public void outputFileChanged() {
        super.outputFileChanged();
        // With dynamic file names, the first token written to a new file is not preceded by a
        // separator.
        if (outFileCanChange) {
            this.streamToken(new SkipNextSeparatorToken());
        }
    }

    public void removeTrailingChar(String trailingChar) {
        // A null or empty argument is a no-op. Only one character is compared, so a
        // multi-character argument never matches.
        if (trailingChar == null || trailingChar.length() == 0) {
            return;
        }
        int len = getAggregateSB().length();
        if (len > 0 && String.valueOf(getAggregateSB().charAt(len - 1)).equals(trailingChar)) {
            getAggregateSB().deleteCharAt(len - 1);
            len = getAggregateSB().length();

            // For example, "a," becomes "a" and lastChar becomes 'a'; emptying the buffer sets
            // lastChar to a space.
            if (trailingChar.equalsIgnoreCase(",") && lastChar == ',') {
                lastChar = (len > 0) ? getAggregateSB().charAt(len - 1) : ' ';
            }
        }
    }

    @Override
    public void removeAllTrailingChar(String trailingChar) {
        if (trailingChar == null || trailingChar.length() == 0) {
            return;
        }
        int len = getAggregateSB().length();
        // Removes every trailing copy, so "a,,," becomes "a", and resyncs lastChar after each
        // comma removed.
        while (len > 0 && String.valueOf(getAggregateSB().charAt(len - 1)).equals(trailingChar)) {
            getAggregateSB().deleteCharAt(len - 1);
            len = getAggregateSB().length();
            if (trailingChar.equalsIgnoreCase(",") && lastChar == ',') {
                lastChar = (len > 0) ? getAggregateSB().charAt(len - 1) : ' ';
            }
        }
    }
}
