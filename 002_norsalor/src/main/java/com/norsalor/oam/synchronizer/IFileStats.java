package com.norsalor.oam.synchronizer;

/**
 * A file of an account tree being synchronized between servers: where it is, when it changed,
 * and its path relative to the account root.
 */
public interface IFileStats extends Comparable {
	/**
	 * The interface extends raw Comparable, so compareTo takes any Object; the order comes from
	 * the implementation.
	 */
	String getPath();

	String getName();

	long getLastModified();

	/**
	 * Relative to the account root, not to the server root.
	 */
	String getRelativePath();
}
