package com.norsalor.bridgegate.aggregator.token;

/**
 * Marks the end of all output, so pipeline stages can release what they hold.
 */
public class CloseDataToken extends DataToken {
}
