package com.norsalor.bridgegate.gui.help;

/**
 * The help contents as an XML document. TabViewForm keeps a reference but builds its contents
 * tree from the documentation folders, so nothing is read through this class.
 */
public class ContentsXML {
}
