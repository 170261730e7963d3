package com.norsalor.bridgegate.util.commandline;

import com.norsalor.util.log.Log;

/**
 * The command line proxy: where commands are run for the server. Commands run by
 * {@link CommandLineRunner} are started from the server process itself, so starting the proxy
 * only records that it is in use.
 */
public final class CommandLineProxy {

    /**
     * Volatile, so a start on one thread is seen by later calls on other threads.
     */
    private static volatile boolean started;

    private CommandLineProxy() {
    }

    /**
     * Once the flag is set, further calls neither change it nor log.
     */
    public static void startProxyServer() {
        if (!started) {
            started = true;
            Log.info(CommandLineProxy.class, "Command line proxy enabled: commands are run from the server process");
        }
    }
}
