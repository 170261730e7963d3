package com.norsalor.bridgegate.util.commandline;

/** Runs a command as the specification says and waits for its outcome. */
public class CommandLineRunner {

    /**
     * Runs on the calling thread, which blocks until call returns.
     */
    public CommandLineStatus run(CommandLineSpecification specs) {
        return new CommandLineRunnable(specs).call();
    }
}
