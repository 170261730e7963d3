/*
 * Builds the SSH connection form: host name, user name, password and a multi-line script field,
 * each bound to a key in the inherited attribute map. init reads the mode bits, fetches the shared
 * dialog and shell from Session, then builds the form. Each text field is seeded from the map when
 * built and writes back to it when focus is lost, marking the data-connection dialog dirty when
 * there is one. Outside data-connection mode each of the first three fields also gets a "..."
 * button that opens WFSessionVarWizard2 on that field.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SSHAdapter extends AdapterBase {
    Shell shell;
    Composite adapterComposite;
    org.eclipse.swt.widgets.Label lblHostName;
    org.eclipse.swt.widgets.Label lblUserName;
    org.eclipse.swt.widgets.Label lblPassword;
    org.eclipse.swt.widgets.Label lblFileDirectory;
    org.eclipse.swt.widgets.Label lblScript;

    org.eclipse.swt.widgets.Text txtHostName;
    org.eclipse.swt.widgets.Text txtUserName;
    org.eclipse.swt.widgets.Text txtPassword;
    org.eclipse.swt.widgets.Text txtFileDirectory;
    org.eclipse.swt.widgets.Text txtScript;

    org.eclipse.swt.widgets.Button btnHostName;
    org.eclipse.swt.widgets.Button btnUserName;
    org.eclipse.swt.widgets.Button btnPassword;

    /**
     * Set only by init when mask bit 8 is present. dialog stays null otherwise, so the focus
     * listeners mark a dialog dirty only in that mode.
     */
    boolean isDataConnectionDialog = false;
    DataConnectionDialog dialog;
    int mask;
    /**
     * The maps must be assigned before createInboundAdapter runs, because the form reads its
     * initial values from attributeMap.
     */
    public void init(Composite adapterComposite, HashMap attributes, HashMap predDefMap, int mask) {
        attributeMap = attributes;
        predefinedAttrMap = predDefMap;
        this.mask = mask;
        if ((mask & 8) != 0) {
            isDataConnectionDialog = true;
            dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
        }
        this.shell = (org.eclipse.swt.widgets.Shell) Session.getAttribute("SHELL");

        // Bit 0x10 and bit 0x20 both build the same form. With neither bit set no controls are
        // created and adapterComposite stays unassigned, but the styles call below still runs on
        // the passed composite.
        if ((mask & 0x10) != 0)
            (this).createInboundAdapter(adapterComposite);
        else if ((mask & 0x20) != 0)
            (this).createInboundAdapter(adapterComposite);
        // Runs after the form is built, so the new controls already exist when it is called.
        Utils.changeStyles(adapterComposite);
    }

    public void createOutboundAdapter(Composite comp) {
    }

    /**
     * All controls are created before any layout data is set, because the FormAttachments below
     * refer to other controls that must already exist.
     */
    public void createInboundAdapter(Composite parent) {
        this.adapterComposite = parent;
        lblHostName = new Label(adapterComposite, SWT.NONE);
        lblHostName.setText(LocalizedText.getLocalizedString("LBL_HOST_NAME"));
        txtHostName = new Text(adapterComposite, SWT.BORDER);
        // A missing key shows an empty field. The map value is cast to String.
        txtHostName.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String)attributeMap.get("CONNECTIONSTRING") : "");
        txtHostName.setFont(getFontForControl("CONNECTIONSTRING"));
        // The map is updated only when focus leaves the field, so text that is typed but still
        // focused is not yet in attributeMap. The font is fetched again for the key after each
        // write.
        txtHostName.addFocusListener(new FocusAdapter() {
            public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                attributeMap.put("CONNECTIONSTRING", txtHostName.getText());
                txtHostName.setFont(getFontForControl("CONNECTIONSTRING"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        // The "..." buttons exist only outside data-connection mode. Their layout blocks are
        // skipped in that mode too, since the buttons would be null there.
        if (!isDataConnectionDialog) {
            btnHostName = new Button(adapterComposite, SWT.PUSH);
            btnHostName.setText("...");
            btnHostName.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtHostName);
                        props.put("TYPE", lblHostName.getText());
                        // The wizard gets the text control itself and the label text. The field is
                        // read back after the constructor returns, so whatever text the field then
                        // holds is stored. Any Throwable is shown in an ExceptionScreen instead of
                        // escaping the SWT listener.
                        new WFSessionVarWizard2(props, true);
                        // No dirty flag is set here. These buttons exist only when dialog is null.
                        attributeMap.put("CONNECTIONSTRING", txtHostName.getText());
                        txtHostName.setFont(getFontForControl( "CONNECTIONSTRING"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblUserName = new Label(adapterComposite, SWT.NONE);
        lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));
        txtUserName = new Text(adapterComposite, SWT.BORDER);
        txtUserName.setText(attributeMap.get("USERNAME") != null ? (String)attributeMap.get("USERNAME") : "");
        txtUserName.setFont(getFontForControl("USERNAME"));
        txtUserName.addFocusListener(new FocusAdapter() {
            public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                attributeMap.put("USERNAME", txtUserName.getText());
                txtUserName.setFont(getFontForControl("USERNAME"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnUserName = new Button(adapterComposite, SWT.PUSH);
            btnUserName.setText("...");
            btnUserName.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtUserName);
                        props.put("TYPE", lblUserName.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("USERNAME", txtUserName.getText());
                        txtUserName.setFont(getFontForControl( "USERNAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblPassword = new Label(adapterComposite, SWT.NONE);
        lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
        txtPassword = new Text(adapterComposite, SWT.BORDER);
        // Characters are shown as '*'. getText still returns the real text.
        txtPassword.setEchoChar('*');
        txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String)attributeMap.get("PASSWORD") : "");
        txtPassword.setFont(getFontForControl("PASSWORD"));
        txtPassword.addFocusListener(new FocusAdapter() {
            public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                try {
                    String text = txtPassword.getText();
                    // Unlike the other fields, blank input removes the key: "   " deletes PASSWORD
                    // instead of storing spaces. The button handler below stores the text as it
                    // is, even when empty.
                    if (text.trim().length() > 0 )
                        attributeMap.put("PASSWORD", text);
                    else
                        attributeMap.remove("PASSWORD");
                    txtPassword.setFont(getFontForControl("PASSWORD"));
                    if (dialog != null)
                        dialog.dirty = true;
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        if (!isDataConnectionDialog) {
            btnPassword = new Button(adapterComposite, SWT.PUSH);
            btnPassword.setText("...");
            btnPassword.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtPassword);
                        props.put("TYPE", lblPassword.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("PASSWORD", txtPassword.getText());
                        txtPassword.setFont(getFontForControl( "PASSWORD"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblScript = new Label(adapterComposite, SWT.NONE);
        lblScript.setText(LocalizedText.getLocalizedString("LBL_SCRIPT"));
        // Multi-line with wrapping and both scroll bars. The text is stored verbatim on focus loss
        // with no trimming.
        txtScript = new Text(adapterComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        txtScript.setText(attributeMap.get("SSH_SCRIPT") != null ? (String)attributeMap.get("SSH_SCRIPT") : "");
        txtScript.setFont(getFontForControl("SSH_SCRIPT"));
        txtScript.addFocusListener(new FocusAdapter() {
            public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                attributeMap.put("SSH_SCRIPT", txtScript.getText());
                txtScript.setFont(getFontForControl("SSH_SCRIPT"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        // Labels start 10 px from the left and text fields start at 150 px. With buttons, a field
        // stops 40 px from the right edge and its button fills from 1 px after it to 10 px from
        // the edge, about 29 px wide. Without buttons, the field runs to the 10 px margin.
        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 10);
        lblHostName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtHostName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(0, 8);
            data.left = new FormAttachment(txtHostName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnHostName.setLayoutData(data);
        }

        data = new FormData();
        // Each row's top is attached 8 px below the previous row's label, not its text field, so
        // rows stack by label height.
        data.top = new FormAttachment(lblHostName, 8);
        data.left = new FormAttachment(0, 10);
        lblUserName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblHostName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtUserName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblHostName, 8);
            data.left = new FormAttachment(txtUserName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnUserName.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(lblUserName, 8);
        data.left = new FormAttachment(0, 10);
        lblPassword.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblUserName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtPassword.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblUserName, 8);
            data.left = new FormAttachment(txtPassword, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnPassword.setLayoutData(data);
        }
        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 10);
        lblScript.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 150);
        // The script field has no button, so it always runs to the 10 px margin, with a fixed
        // height of 40 px.
        data.right = new FormAttachment(100, -10);
        data.height = 40;
        txtScript.setLayoutData(data);
    }
}
