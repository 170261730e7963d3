package com.norsalor.bridgegate;

/**
 * A template item that can be written as an explicit null when it has no data.
 */
public interface NullableTemplateItem<T extends TemplateItem> {
	/** Whether a missing value is still written (as null) rather than left out. */
	boolean getIncludeNull();
}
