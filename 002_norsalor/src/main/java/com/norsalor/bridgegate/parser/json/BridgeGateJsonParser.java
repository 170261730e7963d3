/*
 * Wraps a Jackson JsonParser as an iterator of BridgeGateJsonToken and tags each token with the
 * field it belongs to. getNext pulls the next Jackson token, updates a stack of enclosing field
 * names, and then builds a token from the token kind, its text and the current field name. It
 * returns null at the end of input. iterator returns this, so every traversal shares one position
 * and the input can be walked only once. Jackson parse errors become BridgeGateParseException and
 * other read errors become BridgeGateException.
 */
package com.norsalor.bridgegate.parser.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.util.iterator.NotNullIterator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Stack;

public class BridgeGateJsonParser extends NotNullIterator<BridgeGateJsonToken> implements Iterable<BridgeGateJsonToken>, Iterator<BridgeGateJsonToken> {

    private final JsonParser parser;

    public BridgeGateJsonParser(JsonParser parser) {
        super();
        this.parser = parser;
    }

    @Override
    public Iterator<BridgeGateJsonToken> iterator() {
        return this;
    }

    /**
     * Names of the open arrays and objects that began under a field name, so the outer field name
     * can be restored when each one closes.
     */
    private final Stack<String> fieldNames = new Stack<>();

    private String fieldName = null;

    /**
     * Trace for {"a":{"b":1}}: the outer START_OBJECT pushes nothing because fieldName is null.
     * FIELD_NAME sets "a", the inner START_OBJECT pushes "a", and FIELD_NAME sets "b". The inner
     * END_OBJECT pops "a", and the outer END_OBJECT finds the stack empty and sets null.
     */
    private void updateFieldNameStack(JsonToken currentToken) throws JsonParseException, IOException {
        switch (currentToken) {
            case FIELD_NAME: {
                this.fieldName = this.parser.getCurrentName();
                break;
            }
            case START_ARRAY: // fall through
            case START_OBJECT: {
                if (this.fieldName != null) {
                    this.fieldNames.push(this.fieldName);
                }

                break;
            }
            case END_ARRAY: // fall through
            case END_OBJECT: {
                this.fieldName = this.fieldNames.isEmpty() ? null : this.fieldNames.pop();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected BridgeGateJsonToken getNext() {
        try {
            JsonToken token = this.parser.nextToken();
            if (token == null) {
                return null;
            }

            // Updating before the token is built gives a START token its own field's name and an
            // END token the restored name of the field that opened it.
            updateFieldNameStack(token);

            return new BridgeGateJsonToken(token, this.parser.getText(), this.fieldName);
        } catch (JsonParseException e) {
            throw new BridgeGateParseException(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            throw new BridgeGateException("Could not read JSON data", e);
        }
    }
}
