package com.norsalor.bridgegate.gui;

import static com.norsalor.bridgegate.gui.RepositoryDialogTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.db.TestServerInstall;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * Repository > Encoding Conversions after a login to the server (PortalServer): with an IBM mapping
 * stored, a switch to Fujitsu, which has none, and back to IBM lists the mapping again.
 */
class EncodingConversionDialogTest {
    private int listed;

    @Test
    void switchingToAManufacturerWithoutMappingsAndBackListsTheMappingAgain() throws Throwable {
        ClientController.setCustomConversionsBetweenPairsOfEncodings("TRUE");
        try {
            loggedIn()
                    .step(() -> { // the table is there once the login has loaded the account's mappings
                        try (Connection conn = TestServerInstall.connect()) {
                            return conn.createStatement().executeUpdate("INSERT INTO bg_custom_char_mapping VALUES ('admin', 'kana', 'EBCDIK-JP', 'OI-Shift_JIS')") == 1;
                        } catch (SQLException e) {
                            return false;
                        }
                    })
                    .step(() -> later(MenubarManager.itmEncodingConversions))
                    .step(() -> manufacturer("JP_MFG_FUJITSU"))
                    .step(() -> manufacturer("JP_MFG_IBM"))
                    .step(() -> {
                        listed = find(button("BTN_CANCEL").getShell(), Tree.class, 0).getItemCount();
                        return later(button("BTN_CANCEL"));
                    })
                    .run();
        } finally {
            ClientController.setCustomConversionsBetweenPairsOfEncodings(null);
        }
        assertEquals(1, listed);
    }

    /** Chooses the manufacturer of this key in the open dialog, as a user does. */
    private static boolean manufacturer(String key) {
        if (button("BTN_CANCEL") == null)
            return false;
        Combo combo = find(button("BTN_CANCEL").getShell(), Combo.class, 0);
        combo.select(combo.indexOf(LocalizedText.getLocalizedString(key)));
        combo.notifyListeners(SWT.Selection, new Event());
        return true;
    }
}
