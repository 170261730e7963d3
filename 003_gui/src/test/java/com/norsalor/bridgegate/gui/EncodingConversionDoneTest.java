package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.charset.CustomCharMapping;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Repository > Encoding Conversions after a login to the server (PortalServer): Done with a mapping
 * whose bytes fail validation after a valid one keeps the Workbench's copies of all mappings.
 */
class EncodingConversionDoneTest {
    private CustomCharMapping kept;

    @Test
    void doneRefusedForALaterMappingKeepsEveryMappingInTheWorkbench() throws Throwable {
        ClientController.setCustomConversionsBetweenPairsOfEncodings("TRUE");
        try {
            loggedIn()
                    .step(() -> { // the tables are there once the login has loaded the account's mappings
                        try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
                            stmt.executeUpdate("INSERT INTO bg_custom_char_mapping VALUES ('admin', 'a', 'EBCDIK-JP', 'OI-Shift_JIS'), ('admin', 'b', 'EBCDIK-JP', 'OI-Shift_JIS')");
                            stmt.executeUpdate("INSERT INTO bg_custom_char_mapping_detail VALUES ('admin', 'b', 1, '4142', '41')"); // two bytes where one is allowed
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .step(() -> later(MenubarManager.itmEncodingConversions))
                    .step(() -> later(button("BTN_DONE")))
                    .step(() -> Workbench.closeMessageBoxes())
                    .step(() -> {
                        kept = BridgeGateController.getInstance().getCustomCharMapping("admin", "b");
                        return later(button("BTN_CANCEL"));
                    })
                    .run();
        } finally {
            ClientController.setCustomConversionsBetweenPairsOfEncodings(null);
        }
        assertEquals("b", kept == null ? null : kept.getName());
    }
}
