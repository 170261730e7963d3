package com.norsalor.bridgegate.localization;

import java.util.ArrayList;
import java.util.List;

/**
 * A text with numbered placeholders {0}, {1}, ... that are filled in order. A placeholder with no
 * value stays as it is.
 */
public class DynamicText {

    private final String text;
    private final List<String> values = new ArrayList<String>();

    public DynamicText(String text, String... values) {
        this.text = text;
        for (String v : values) {
            setNextPlaceHolder(v);
        }
    }

    /** Gives the value of the next placeholder. */
    public void setNextPlaceHolder(String value) {
        values.add(value);
    }

    /** The text with the placeholders given so far filled in. */
    public String getText() {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Only a '{' starts a placeholder. Its closing '}' is the first one after it.
            int close = c == '{' ? text.indexOf('}', i + 1) : -1;
            // At least one digit is required. Example: "{0} of {1}" with "3" and "5" gives "3 of
            // 5". "{2}" with two values, or "{}", stays as it is.
            if (close > i + 1 && isDigits(text, i + 1, close)) {
                int n = Integer.parseInt(text.substring(i + 1, close));
                if (n < values.size()) {
                    // A null value is appended as the text "null".
                    sb.append(values.get(n));
                    i = close + 1;
                    continue;
                }
            }
            // An unmatched '{' is copied and scanning resumes at the next character, so "{{0}"
            // gives "{" followed by value 0.
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isDigits(String s, int from, int to) {
        // More than three digits is not a placeholder, which keeps parseInt within int range.
        if (to - from > 3) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getText();
    }
}
