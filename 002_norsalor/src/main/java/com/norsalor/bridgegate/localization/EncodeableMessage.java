package com.norsalor.bridgegate.localization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A text key with the values of its placeholders, to be stored in encoded form with
 * {@link LocalizedText#encodeMessage} and put into the reader's language later.
 */
public class EncodeableMessage {

    private final String key;
    /**
     * Arguments fill {0}, {1}, ... in the order added.
     */
    private final List<String> arguments = new ArrayList<String>();

    public EncodeableMessage(String key) {
        this.key = key;
    }

    /** Adds the value of the next placeholder. */
    public void addArgument(String argument) {
        arguments.add(argument);
    }

    public String getKey() {
        return key;
    }

    public List<String> getArguments() {
        // A read-only view. Arguments added later still show through it.
        return Collections.unmodifiableList(arguments);
    }
}
