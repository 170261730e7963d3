/*
 * Runs XMLEditor with -execute in a separate java process that uses the test's classpath and
 * preferences root. The data archive points at a folder holding an account subfolder, and the test
 * checks that the whole folder is gone once the process has exited.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsalor.bridgegate.gui.control.ClientController;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/** XMLEditor -execute in a JVM of its own, from the install's bin/ and with the test's preferences. */
class ExecuteTest {

    @Test
    void anExecuteRunCleansTheDataArchiveBelowItsFolderWhenItEnds() throws Exception {
        File archive = new File("data_archive").getCanonicalFile();
        new File(archive, "acct").mkdirs();
        ClientController.setDataArchive(archive.getPath());
        // Flushing writes the archive path out, so the child JVM reading the same preferences root
        // sees it.
        Preferences.userRoot().flush();
        try {
            new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
                    "-cp", System.getProperty("java.class.path"), XMLEditor.class.getName(), "-execute", "acct", "grp", "none")
                    .redirectErrorStream(true).redirectOutput(new File("execute.log")).start().waitFor();
        } finally {
            // Clears the archive setting even when the process fails to start.
            ClientController.setDataArchive(null);
        }
        assertFalse(archive.exists());
    }
}
