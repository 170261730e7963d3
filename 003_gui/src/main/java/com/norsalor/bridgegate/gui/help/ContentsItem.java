package com.norsalor.bridgegate.gui.help;

/**
 * Tree data of an entry of the help contents: its name, the text key shown for it, whether it is
 * a DIRECTORY or a FILE, and its path on disk.
 */
public class ContentsItem {

    private final String name;
    private final String localizedKey;
    /**
     * "DIRECTORY" or "FILE"; HelpIndexer indexes only FILE entries.
     */
    private final String resourceType;
    private final String resourcePath;

    public ContentsItem(String name, String localizedKey, String resourceType, String resourcePath) {
        this.name = name;
        this.localizedKey = localizedKey;
        this.resourceType = resourceType;
        this.resourcePath = resourcePath;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedKey() {
        return localizedKey;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    @Override
    public String toString() {
        // toString gives the plain name, not the text of the localized key.
        return name;
    }
}
