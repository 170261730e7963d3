package com.norsalor.bridgegate.gui.screen.workflow;

import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SendDataScreen extends WorkflowScreenBase {

    /**
     * Holds the attributes handed to the outgoing workflow adapter. It must be set before
     * toggleEncryptionParams runs, because every branch writes ENCRYPTION_TYPE into it.
     */
    HashMap adapterAttributeMap;

    Button btnPGPParameters;

    Label lblPGPPassphrase;
    Label lblPGPParameters;
    Label lblJCEKey;
    Label lblTecSecPin;
    Label lblTecSecCredentials;
    Label lblEncryptionFilenameWithin;

    Combo cmbEncryptionType;

    Text txtPGPPassphrase;
    Text txtPGPParameters;
    Text txtJCEKey;
    Text txtTecSecPin;
    Text txtTecSecCredentials;
    Text txtEncryptionFilenameWithin;

    Button btnEncryptionFilenameWithin;

    /**
     * Shows the settings that belong to the selected encryption type, hides the others
     * and stores the type in the adapter attribute map.
     */
    private void toggleEncryptionParams() {
        // The combo text is matched exactly and is case-sensitive. Any other text, including an
        // empty one, falls through to the final branch and is stored as NONE. PGP and GPG share
        // this branch and store the combo text as selected, so either value can reach the map.
        if ("PGP".equals(cmbEncryptionType.getText()) || "GPG".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", cmbEncryptionType.getText());

            // PGP:
            lblPGPPassphrase.setVisible(true);
            txtPGPPassphrase.setVisible(true);
            lblPGPParameters.setVisible(true);
            txtPGPParameters.setVisible(true);
            btnPGPParameters.setVisible(true);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            // Hidden fields are emptied so a key typed for an earlier selection does not stay
            // behind unseen.
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            lblTecSecCredentials.setVisible(false);
            // The TecSec fields are only hidden here, not emptied. Their text survives a switch to
            // PGP, GPG or JCE, and only the final branch clears them.
            txtTecSecCredentials.setVisible(false);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(true);
            txtEncryptionFilenameWithin.setVisible(true);
            btnEncryptionFilenameWithin.setVisible(true);


        } else if ("JCE".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "JCE");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPPassphrase.setText("");
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(true);
            txtJCEKey.setVisible(true);

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            lblTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setVisible(false);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            // The filename-within setting only applies to PGP and GPG. It is removed here so a
            // value left from an earlier PGP or GPG choice is not sent along with JCE.
            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");


        } else if ("TecSec".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "TecSec");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPPassphrase.setText("");
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(true);
            txtTecSecPin.setVisible(true);
            lblTecSecCredentials.setVisible(true);
            txtTecSecCredentials.setVisible(true);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");

        } else {
            // set encryption type "NONE" for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "NONE");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            // With no encryption selected, every secret field is emptied, including the TecSec PIN
            // and credentials that the other branches leave intact.
            txtPGPPassphrase.setText("");
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            txtTecSecPin.setText("");
            lblTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setText("");

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            // The PGP and GPG branch never removes this key, so an earlier value stays in the map
            // while PGP or GPG remains selected.
            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
        }
    }
}
