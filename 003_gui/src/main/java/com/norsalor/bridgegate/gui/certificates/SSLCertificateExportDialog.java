/*
 * The user picks a save path, then the certificate is read from the session's keystore and written
 * out, and the path appears in a confirmation box. Any failure on the way, such as a wrong
 * password or an alias with no certificate, goes to ExceptionScreen instead of out of the
 * constructor.
 */
package com.norsalor.bridgegate.gui.certificates;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the certificate of a keystore alias to a file chosen by the user, PEM encoded. The
 * keystore is the one the certificate list shows (SSL_CERTIFICATE_KEYSTORE and its password).
 */
public class SSLCertificateExportDialog {

    public SSLCertificateExportDialog(String keyAlias) {
        Shell shell = (Shell) Session.getAttribute("SHELL");
        try {
            FileDialog dialog = new FileDialog(shell, SWT.SAVE);
            dialog.setText(LocalizedText.getLocalizedString("BTN_EXPORT_SELECTED_CERTIFICATE"));
            dialog.setFilterNames(new String[] { "Certificates (*.pem, *.cer, *.crt)", "All Files (*.*)" });
            dialog.setFilterExtensions(new String[] { "*.pem;*.cer;*.crt", "*.*" });
            dialog.setFilterPath(ClientController.getFileChooserLastLocation());
            dialog.setFileName(keyAlias + ".pem");
            dialog.setOverwrite(true);
            String file = dialog.open();
            // Null means the user cancelled; nothing is written.
            if (file == null) {
                return;
            }
            // The chosen folder is saved before the keystore is read, so it is remembered even
            // when the export fails.
            ClientController.setFileChooserLastLocation(new File(file).getParent());

            String jks = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE");
            String pwd = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE_PWD");
            KeyStore ks = KeyStore.getInstance("jks");
            try (FileInputStream in = new FileInputStream(jks)) {
                // KeyStore.load throws when the password is wrong.
                ks.load(in, pwd.toCharArray());
            }
            Certificate cert = ks.getCertificate(keyAlias);
            // The MIME encoder with 64 and "\n" gives PEM lines of 64 characters. For example, a
            // 1,000-byte certificate becomes 1,336 characters: 20 full lines and one of 56. The
            // encoder adds no final break, so one is put before the END line.
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pem.getBytes(StandardCharsets.US_ASCII));
            }

            MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
            box.setText(LocalizedText.getLocalizedString("BTN_EXPORT_SELECTED_CERTIFICATE"));
            box.setMessage(file);
            box.open();
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
}
