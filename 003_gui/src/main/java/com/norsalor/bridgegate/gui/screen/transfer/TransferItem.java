/*
 * Holds one transfer request: a file name, an operation code from the IMPORT to DELETE constants,
 * and an optional user, group id and comment. Each of the three constructors sets more fields than
 * the one before, and any field not set keeps its Java default.
 */
package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.localization.LocalizedText;

public class TransferItem {
    /**
     * Operation codes held in the type field.
     */
    public static final int IMPORT = 0;
    public static final int EXPORT = 1;
    public static final int MARK = 2;
    public static final int UNMARK = 3;
    public static final int DELETE = 4;
    
    public String fileName;
    public String comment;
    public String userName;
    public int type;
    public long groupId;

    /**
     * The comment is set to empty, not null, while groupId stays 0 and userName stays null.
     */
    public TransferItem(final String fn, final int t) {
        this.fileName = fn;
        this.type = t;
        this.comment = "";
    }

    public TransferItem(final String fn, final int t, final long g, final String c) {
        this.fileName = fn;
        this.type = t;
        this.groupId = g;
        this.comment = c;
    }

    public TransferItem(final String fn, final int t, final String u, final long g, final String c) {
        this.fileName = fn;
        this.type = t;
        this.userName = u;
        this.groupId = g;
        this.comment = c;
    }

    /**
     * Puts the localized label for the key [TRANFERITEM] in front of the file name.
     */
    public String toString() {
        return LocalizedText.getLocalizedString("[TRANFERITEM]") + this.fileName;
    }
}
