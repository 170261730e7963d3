package com.norsalor.bridgegate.workflow;

/**
 * Marks what the LoggerThread may persist: transactions and workflow items.
 */
public interface ILoggable {
}
