package com.norsalor.bridgegate.aggregator.token;

/**
 * The next separator the pipeline would inject is left out.
 */
public class SkipNextSeparatorToken extends DataToken {
}
