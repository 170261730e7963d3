package com.norsalor.bridgegate.localization;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.norsalor.util.log.Log;

/**
 * The program's text, read from the resource bundle {@link #BUNDLE} that ships with the module
 * (English in the base file, other languages beside it).
 * <p>
 * Text that is stored or sent on (status messages, errors written to the database) carries keys
 * in an encoded form, {@code {@KEY}} or {@code {@KEY|arg|arg}}, made by {@link #encodeKey} and
 * {@link #encodeMessage}; {@link #expandCoreSubString} turns them into the reader's language
 * later. A key with no entry reads as the key itself.
 */
public final class LocalizedText {

    /** Base name of the text bundle. */
    public static final String BUNDLE = "com.norsalor.bridgegate.localization.CoreText";

    /**
     * Stored encoded text is parsed with these markers. Changing one makes text already stored
     * unreadable.
     */
    static final String START = "{@";
    static final char END = '}';
    static final char SEP = '|';
    static final char ESC = '\\';

    /** Language names offered in the language choice, in this order. */
    private static final String[] LANGUAGE_KEYS = {"LANG_ENG", "LANG_JAPANESE", "LANG_CHINESE"};

    private LocalizedText() {
    }

    /** The text for the key in the default locale; a missing key is reported and read as itself. */
    public static String getLocalizedString(String key) {
        return getLocalizedString(key, Locale.getDefault(), true);
    }

    public static String getLocalizedString(String key, Locale locale) {
        return getLocalizedString(key, locale, true);
    }

    /**
     * The text for the key in the locale (the default one for null). A missing key reads as the
     * key itself, and is logged only when reportMissing is set.
     */
    public static String getLocalizedString(String key, Locale locale, boolean reportMissing) {
        // Null and empty keys are returned without a look-up.
        if (key == null || key.isEmpty()) {
            return key;
        }
        String text = lookup(key, locale == null ? Locale.getDefault() : locale);
        if (text == null) {
            if (reportMissing) {
                Log.debug(LocalizedText.class, "No localized text for key: " + key);
            }
            // The key itself is returned, so callers always get some text.
            return key;
        }
        return text;
    }

    /** The English text for the key, whatever the default locale. */
    public static String getEnglishCoreString(String key) {
        // With the no-fallback control, Locale.ROOT loads only the base file.
        return getLocalizedString(key, Locale.ROOT, true);
    }

    /** The text for the key in the default locale; a missing key reads as itself, unreported. */
    public static String getCoreStringDoNotReportMissing(String key) {
        return getLocalizedString(key, Locale.getDefault(), false);
    }

    /**
     * The key whose text in the default locale is the given text, as shown in a list; text that
     * is no entry's text is returned as it is.
     */
    public static String getGUIKey(String text) {
        return getGUIKey(text, false);
    }

    /** As {@link #getGUIKey(String)}; text that is no entry's text is logged when reportMissing is set. */
    public static String getGUIKey(String text, boolean reportMissing) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        ResourceBundle bundle = bundle(Locale.getDefault());
        if (bundle != null) {
            // Every key is scanned. When two keys share the text, whichever the enumeration gives
            // first is returned.
            for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                if (text.equals(bundle.getString(key))) {
                    return key;
                }
            }
        }
        if (reportMissing) {
            Log.debug(LocalizedText.class, "No localized key for text: " + text);
        }
        return text;
    }

    /** The encoded form of a key, expanded later by {@link #expandCoreSubString}. */
    public static String encodeKey(String key) {
        // Escaping keeps a key containing '|' or '}' from splitting the token.
        return START + escape(key) + END;
    }

    /** The encoded form of a message: its key and arguments, expanded later. */
    public static String encodeMessage(EncodeableMessage message) {
        // Example: key "ERR" with arguments "a|b" and "x" gives {@ERR|a\|b|x}.
        StringBuilder sb = new StringBuilder(START).append(escape(message.getKey()));
        for (String arg : message.getArguments()) {
            sb.append(SEP).append(escape(arg));
        }
        return sb.append(END).toString();
    }

    /** Replaces every encoded key or message in the text by its text in the default locale. */
    public static String expandCoreSubString(String text) {
        return expandCoreSubString(text, Locale.getDefault(), true);
    }

    /** Replaces every encoded key or message in the text by its text in the locale. */
    public static String expandCoreSubString(String text, Locale locale, boolean reportMissing) {
        if (text == null || !text.contains(START)) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        // An array so expandToken can move the position for its caller.
        int[] pos = {0};
        while (pos[0] < text.length()) {
            int start = text.indexOf(START, pos[0]);
            if (start < 0) {
                out.append(text, pos[0], text.length());
                break;
            }
            out.append(text, pos[0], start);
            pos[0] = start;
            String expanded = expandToken(text, pos, locale, reportMissing);
            if (expanded == null) {
                // not a complete token: keep the characters as they are
                out.append(START);
                pos[0] = start + START.length();
            } else {
                out.append(expanded);
            }
        }
        return out.toString();
    }

    /**
     * Expands the token starting at pos[0] and moves pos[0] past it; null when the token is not
     * closed.
     */
    private static String expandToken(String text, int[] pos, Locale locale, boolean reportMissing) {
        int i = pos[0] + START.length();
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        while (i < text.length()) {
            char c = text.charAt(i);
            // The escaped character is taken literally. A lone ESC at the very end falls through
            // and is kept.
            if (c == ESC && i + 1 < text.length()) {
                part.append(text.charAt(i + 1));
                i += 2;
            } else if (text.startsWith(START, i)) {
                int[] inner = {i};
                String nested = expandToken(text, inner, locale, reportMissing);
                if (nested == null) {
                    return null;
                }
                part.append(nested);
                i = inner[0];
            } else if (c == SEP) {
                parts.add(part.toString());
                part.setLength(0);
                i++;
            } else if (c == END) {
                parts.add(part.toString());
                pos[0] = i + 1;
                // The first part is the key, looked up in the locale. The rest fill {0}, {1}, ...
                // as given, not localized.
                DynamicText dt = new DynamicText(getLocalizedString(parts.get(0), locale, reportMissing));
                for (String arg : parts.subList(1, parts.size())) {
                    dt.setNextPlaceHolder(arg);
                }
                return dt.getText();
            } else {
                part.append(c);
                i++;
            }
        }
        return null;
    }

    /**
     * The text with the characters that mark up encoded text escaped, so it can stand as a key or
     * argument; encoded keys and messages inside it are kept as they are, to be expanded too.
     */
    private static String escape(String s) {
        if (s == null) {
            // Null is encoded as the text "null", so it expands to the text of key "null".
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            // Complete tokens inside the text are copied unescaped, so they expand with the outer
            // one. An unclosed "{@" is copied character by character.
            int end = s.startsWith(START, i) ? tokenEnd(s, i) : -1;
            if (end > 0) {
                sb.append(s, i, end);
                i = end;
                continue;
            }
            char c = s.charAt(i);
            if (c == ESC || c == SEP || c == END) {
                sb.append(ESC);
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** The index just after the encoded token that starts at start, or -1 when it is not closed. */
    private static int tokenEnd(String s, int start) {
        int i = start + START.length();
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ESC) {
                // An escape skips two characters. A trailing ESC can step past the end, ending the
                // loop with -1.
                i += 2;
            } else if (s.startsWith(START, i)) {
                i = tokenEnd(s, i);
                if (i < 0) {
                    return -1;
                }
            } else if (c == END) {
                return i + 1;
            } else {
                i++;
            }
        }
        return -1;
    }

    /** The language names of the languages offered, in the default locale. */
    public static String[] getAvailableLanguages() {
        String[] names = new String[LANGUAGE_KEYS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getLocalizedString(LANGUAGE_KEYS[i]);
        }
        return names;
    }

    /** The default locale as a language tag such as en_US. */
    public static String getLanguageString() {
        return Locale.getDefault().toString();
    }

    /** Drops the loaded bundles so that the next look-up reads them again. */
    public static void resetResourceBundles() {
        // Only the cache of this class's loader is cleared, so the next getBundle call reloads the
        // files.
        ResourceBundle.clearCache(LocalizedText.class.getClassLoader());
    }

    private static String lookup(String key, Locale locale) {
        ResourceBundle bundle = bundle(locale);
        if (bundle == null) {
            return null;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static ResourceBundle bundle(Locale locale) {
        try {
            // The no-fallback control keeps a missing language from falling back to the default
            // locale's file. Only the base file is used then. Only properties files are read.
            return ResourceBundle.getBundle(BUNDLE, locale, LocalizedText.class.getClassLoader(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        } catch (MissingResourceException e) {
            // This is logged on every look-up while the bundle is missing. All look-ups then
            // return their keys.
            Log.warn(LocalizedText.class, "Text bundle not found: " + BUNDLE);
            return null;
        }
    }
}
