package com.norsalor.util;

import java.util.ArrayList;
import java.util.List;

import com.norsalor.bridgegate.function.Function;

/** Splits text at a delimiter (not a pattern); empty parts are dropped, so null or "" gives no parts. */
public class Splitter implements Function<String, List<String>> {

    private final String delimiter;

    public Splitter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public List<String> apply(String text) {
        List<String> parts = new ArrayList<String>();
        if (text == null) {
            return parts;
        }
        int from = 0;
        int i;
        // The delimiter is matched as plain text, with no regular-expression meaning.
        while ((i = text.indexOf(delimiter, from)) >= 0) {
            // A leading delimiter or two delimiters in a row give no empty part: with "|",
            // "|a||b|" gives [a, b].
            if (i > from) {
                parts.add(text.substring(from, i));
            }
            from = i + delimiter.length();
        }
        // This keeps the text after the last delimiter; text with no delimiter at all gives one
        // part.
        if (from < text.length()) {
            parts.add(text.substring(from));
        }
        return parts;
    }
}
