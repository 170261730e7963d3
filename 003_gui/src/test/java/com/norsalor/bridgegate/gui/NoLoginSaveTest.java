package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Started with -nologin, the Workbench works on the local accounts as the last user: a new workflow is saved as theirs. */
class NoLoginSaveTest {

    @Test
    void aWorkflowSavedWithoutALoginIsWrittenAsTheLastUsers() throws Throwable {
        // Laid out as accounts/<ACCOUNT_NAME>/<group>/<workflow>.xml, with account flows set
        // below.
        Path saved = Paths.get("../accounts/flows/grp/unattended.xml");
        Files.createDirectories(saved.getParent());
        // Deleted first so the read below sees only this run's file.
        Files.deleteIfExists(saved);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "flows");
        // With -nologin the Workbench works as this stored user, so LAST_MODIFIED_USER must be
        // designer.
        ClientController.setLastLoginUserName("designer");
        WorkflowDesignerTest.newWorkflow(new Workbench(), "unattended").saveAll().run("-nologin");
        String xml = Files.readString(saved);
        // The file's text is the failure message.
        assertTrue(xml.contains("LAST_MODIFIED_USER=\"designer\"") && xml.contains("NAME=\"Translate data\""), xml);
    }
}
