package com.norsalor.charset;

/** Something that happened while encoding: {@link #UNMAPPABLE} is a character the charset cannot write. */
public class CodingEvent {

    public static final int UNMAPPABLE = 1;

    private final int eventCode;
    /**
     * For UNMAPPABLE this is the character that could not be written.
     */
    private final char character;

    public CodingEvent(int eventCode, char character) {
        this.eventCode = eventCode;
        this.character = character;
    }

    public int getEventCode() {
        return eventCode;
    }

    /** The character the event is about. */
    public char getCharacter() {
        return character;
    }
}
