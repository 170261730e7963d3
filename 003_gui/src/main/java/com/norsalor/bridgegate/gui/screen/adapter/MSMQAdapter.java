/*
 * Builds the SWT form for an MSMQ adapter's settings and keeps a shared attributeMap in step with
 * what the user edits. init records the maps and a bit mask, then createMSMQAdapter makes every
 * label, field, check box and radio button, wires their listeners and lays them out with FormData.
 * Each listener writes its control's value into attributeMap under a fixed key and, when a
 * DataConnectionDialog was found in the Session, sets that dialog's dirty flag. The mask bits
 * choose the variant: 0x08 for data connection dialog mode (no "..." variable buttons), 0x10 for
 * inbound (adds Deadletter) and 0x20 for outbound (adds a header fields button). init must run
 * before any create method, because the builders read attributeMap, mask and
 * isDataConnectionDialog.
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
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MSMQAdapter extends AdapterBase {

    Composite adapterComposite;
    Composite jndiComposite;
    Composite clientModeComposite;

    Label lblDestinationType;
    Combo cmbDestinationType;
    Label lblDomain;
    Label lblURL;
    Label lblUserName;
    Label lblPassword;
    Label lblQueueName;
    Label lblTimeout;
    Label lblMessage;
    Label lblMaxTimeToReachQueue;
    Label lblMaxTimeToReceive;


    Text txtDomain;
    Text txtURL;
    Text txtUserName;
    Text txtPassword;
    Text txtQueueName;
    Text txtMessage;
    Text txtMaxTimeToReachQueue;
    Text txtMaxTimeToReceive;

    Button btnUseWindowsAuth;
    Button btnNTLMv2;
    Button btnDomain;
    Button btnURL;
    Button btnUserName;
    Button btnPassword;
    Button btnQueueName;
    Button btnAutoCommit;
    Button btnTransactionalCommit;
    Button btnMessage;
    Button btnMaxTimeToReachQueue;
    Button btnMaxTimeToReceive;
    Button chkTransactional;
    Button chkDeadletter;
    Button btnHeaderFields;


    /**
     * Set only by init when mask bit 0x08 is on; hides the "..." session variable buttons and
     * header button and widens the text fields to fill their column.
     */
    boolean isDataConnectionDialog = false;
    /**
     * Stays null unless bit 0x08 is set and the Session holds a DATA_CONNECTION_DIALOG attribute,
     * so every listener null-checks it before marking the dialog dirty.
     */
    DataConnectionDialog dialog;
    /**
     * Stored by init and read again inside createMSMQAdapter to decide the Deadletter box, the
     * header button and the anchor for the Transactional row.
     */
    int mask;

    /**
     * Does no setup; the maps, mask and controls all come from init.
     */
    public MSMQAdapter() {

    }

    /**
     * Stores the maps and mask before building, because createMSMQAdapter and its listeners use
     * them, then applies Utils.changeStyles once every control exists.
     */
    public void init(Composite adapterComposite, HashMap attributeMap, HashMap predefinedAttrMap, int mask) {
        this.attributeMap = attributeMap;
        this.predefinedAttrMap = predefinedAttrMap;
        this.mask = mask;

        // 0x08: opened from the data connection dialog
        if ((mask & 8) != 0) {
            isDataConnectionDialog = true;
            // The cast means a Session attribute of another type under this key would throw
            // ClassCastException here; a missing attribute just leaves dialog null.
            dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
        }


        // 0x10: inbound adapter, 0x20: outbound adapter
        if ((mask & 0x10) != 0) {
            // The else-if gives inbound priority: mask 0x30 builds only the inbound form, and a
            // mask with neither bit, for example 0x08, builds no controls at all.
            createInboundAdapter(adapterComposite);
        } else if ((mask & 0x20) != 0) {
            createOutboundAdapter(adapterComposite);
        }
        Utils.changeStyles(adapterComposite);

    }

    /**
     * Builds the full form, then runs yieldOutboundLayout; when reached through init with bit 0x20
     * and outside dialog mode, createMSMQAdapter has already created btnHeaderFields, so that
     * second step adds nothing.
     */
    public void createOutboundAdapter(Composite adapterComposite) {
        createMSMQAdapter(adapterComposite);
        yieldOutboundLayout();
    }

    /**
     * Inbound needs nothing beyond the shared form, since the Deadletter box is already added
     * inside createMSMQAdapter from mask bit 0x10.
     */
    public void createInboundAdapter(Composite adapterComposite) {
        createMSMQAdapter(adapterComposite);
    }

    /**
     * Controls are created first and laid out afterwards, since FormAttachment needs its target
     * controls to exist. Every row follows one pattern: the text starts from the attributeMap
     * value or empty, and a focus-lost listener writes it back and recomputes the font for that
     * key.
     */
    public void createMSMQAdapter(Composite adapterComposite) {
        FormData data;
        this.adapterComposite = adapterComposite;

        //CMB_QUEUE_TYPE
        lblDestinationType = new Label(this.adapterComposite, SWT.NONE);
        lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_QUEUE_TYPE"));

        cmbDestinationType = new Combo(this.adapterComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbDestinationType.setItems(new String[]{"PUBLIC", "PRIVATE"});
        // Falls back to PRIVATE when the map has no PRIVATE_PUBLIC entry; the put on the next line
        // stores that default so the map holds a queue type even if the user never opens the
        // combo.
        cmbDestinationType.setText(attributeMap.get("PRIVATE_PUBLIC") != null ? (String) attributeMap.get("PRIVATE_PUBLIC") : "PRIVATE");
        attributeMap.put("PRIVATE_PUBLIC", cmbDestinationType.getText()); // set the default value in the attribute map
        cmbDestinationType.setFont(getFontForControl("PRIVATE_PUBLIC"));
        cmbDestinationType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Read-only combo, so getText is always PUBLIC or PRIVATE.
                attributeMap.put("PRIVATE_PUBLIC", cmbDestinationType.getText());
                if (dialog != null) dialog.dirty = true;
            }
        });

        lblQueueName = new Label(this.adapterComposite, SWT.NONE);
        lblQueueName.setText(LocalizedText.getLocalizedString("LBL_QUEUE_NAME"));

        txtQueueName = new Text(this.adapterComposite, SWT.BORDER);
        txtQueueName.setText(attributeMap.get("QUEUE_NAME") != null ? (String) attributeMap.get("QUEUE_NAME") : "");
        txtQueueName.setFont(getFontForControl("QUEUE_NAME"));
        txtQueueName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Text fields are saved on focus loss, not on every keystroke, so the map only
                // sees the value once the user leaves the field.
                attributeMap.put("QUEUE_NAME", txtQueueName.getText());
                txtQueueName.setFont(getFontForControl("QUEUE_NAME"));
                if (dialog != null) dialog.dirty = true;
            }
        });

        // The "..." buttons exist only outside data connection dialog mode; code that touches
        // them, such as the Windows auth listener, must null-check.
        if (!isDataConnectionDialog) {
            btnQueueName = new Button(this.adapterComposite, SWT.PUSH);
            btnQueueName.setText("...");
            btnQueueName.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap map = new HashMap();
                        map.put("TXT_REMOTE", txtQueueName);
                        map.put("TYPE", lblQueueName.getText());
                        // The wizard receives the text control itself under TXT_REMOTE and the
                        // label text under TYPE; after the constructor returns, whatever the text
                        // control holds is copied into QUEUE_NAME, so this handler does not wait
                        // for a focus-lost event.
                        WFSessionVarWizard2 wizard = new WFSessionVarWizard2(map, true);
                        attributeMap.put("QUEUE_NAME", txtQueueName.getText());
                        txtQueueName.setFont(getFontForControl("QUEUE_NAME"));
                    } catch (Throwable t) {
                        // Any error from the wizard is shown in an ExceptionScreen instead of
                        // escaping the SWT event loop.
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblURL = new Label(this.adapterComposite, SWT.NONE);
        lblURL.setText(LocalizedText.getLocalizedString("LBL_URL"));

        txtURL = new Text(this.adapterComposite, SWT.BORDER);
        txtURL.setText(attributeMap.get("URL") != null ? (String) attributeMap.get("URL") : "");
        txtURL.setFont(getFontForControl("URL"));
        txtURL.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("URL", txtURL.getText());
                txtURL.setFont(getFontForControl("URL"));
                if (dialog != null) dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnURL = new Button(this.adapterComposite, SWT.PUSH);
            btnURL.setText("...");
            btnURL.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap map = new HashMap();
                        map.put("TXT_REMOTE", txtURL);
                        map.put("TYPE", lblURL.getText());
                        WFSessionVarWizard2 wizard = new WFSessionVarWizard2(map, true);
                        attributeMap.put("URL", txtURL.getText());
                        txtURL.setFont(getFontForControl("URL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }


        btnUseWindowsAuth = new Button(this.adapterComposite, SWT.CHECK);
        btnUseWindowsAuth.setText(LocalizedText.getLocalizedString("USE_WINDOWS_AUTH"));
        // Only the exact string TRUE ticks the box; a missing key, FALSE or true all leave it
        // unticked.
        btnUseWindowsAuth.setSelection("TRUE".equals(attributeMap.get("useNTLMv1")));
        btnUseWindowsAuth.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                attributeMap.put("useNTLMv1", btnUseWindowsAuth.getSelection() ? "TRUE" : "FALSE");
                if (dialog != null) dialog.dirty = true;
                // The listener refers to txtDomain, txtUserName and txtPassword, which are created
                // further down; this works because selection events fire only after
                // createMSMQAdapter has finished.
                boolean useNTLM = btnUseWindowsAuth.getSelection();
                if (useNTLM) {
                    // Ticking the box removes the three credential keys from the map, while the
                    // text controls keep their text and are only disabled; unticking re-enables
                    // them without restoring the keys until a focus-lost event writes them again.
                    attributeMap.remove("DOMAIN");
                    attributeMap.remove("USERNAME");
                    attributeMap.remove("PASSWORD");
                }
                txtDomain.setEnabled(!useNTLM);
                if (btnDomain != null) btnDomain.setEnabled(!useNTLM);
                txtUserName.setEnabled(!useNTLM);
                if (btnUserName != null) btnUserName.setEnabled(!useNTLM);
                txtPassword.setEnabled(!useNTLM);
                if (btnPassword != null) btnPassword.setEnabled(!useNTLM);
            }
        });

        btnNTLMv2 = new Button(this.adapterComposite, SWT.CHECK);
        btnNTLMv2.setText(LocalizedText.getLocalizedString("SUPPORT_NTLMV2"));
        // Stored independently of the Windows auth box; nothing here enables or disables it based
        // on that box.
        btnNTLMv2.setSelection("TRUE".equals(attributeMap.get("NTLMv2")));
        btnNTLMv2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                attributeMap.put("NTLMv2", btnNTLMv2.getSelection() ? "TRUE" : "FALSE");
                if (dialog != null) dialog.dirty = true;

            }
        });


        lblDomain = new Label(this.adapterComposite, SWT.NONE);
        lblDomain.setText(LocalizedText.getLocalizedString("LBL_DOMAIN"));

        txtDomain = new Text(this.adapterComposite, SWT.BORDER);
        txtDomain.setText(attributeMap.get("DOMAIN") != null ? (String) attributeMap.get("DOMAIN") : "");
        // At construction a ticked Windows auth box shows the field disabled and empty, but leaves
        // any DOMAIN entry already in the map untouched; the username and password rows do the
        // same.
        txtDomain.setEnabled(!btnUseWindowsAuth.getSelection());
        if (btnUseWindowsAuth.getSelection()) txtDomain.setText("");
        txtDomain.setFont(getFontForControl("DOMAIN"));
        txtDomain.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("DOMAIN", txtDomain.getText());
                txtDomain.setFont(getFontForControl("DOMAIN"));
                if (dialog != null) dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnDomain = new Button(this.adapterComposite, SWT.PUSH);
            btnDomain.setText("...");
            btnDomain.setEnabled(!btnUseWindowsAuth.getSelection());
            btnDomain.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap map = new HashMap();
                        map.put("TXT_REMOTE", txtDomain);
                        map.put("TYPE", lblDomain.getText());
                        WFSessionVarWizard2 wizard = new WFSessionVarWizard2(map, true);
                        attributeMap.put("DOMAIN", txtDomain.getText());
                        txtDomain.setFont(getFontForControl("DOMAIN"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblUserName = new Label(this.adapterComposite, SWT.NONE);
        lblUserName.setText(LocalizedText.getLocalizedString("LBL_USER_NAME"));

        txtUserName = new Text(this.adapterComposite, SWT.BORDER);
        txtUserName.setText(attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME") : "");
        txtUserName.setFont(getFontForControl("USERNAME"));
        txtUserName.setEnabled(!btnUseWindowsAuth.getSelection());
        if (btnUseWindowsAuth.getSelection()) txtUserName.setText("");
        txtUserName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("USERNAME", txtUserName.getText());
                txtUserName.setFont(getFontForControl("USERNAME"));
                if (dialog != null) dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnUserName = new Button(this.adapterComposite, SWT.PUSH);
            btnUserName.setText("...");
            btnUserName.setEnabled(!btnUseWindowsAuth.getSelection());
            btnUserName.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap map = new HashMap();
                        map.put("TXT_REMOTE", txtUserName);
                        map.put("TYPE", lblUserName.getText());
                        WFSessionVarWizard2 wizard = new WFSessionVarWizard2(map, true);
                        attributeMap.put("USERNAME", txtUserName.getText());
                        txtUserName.setFont(getFontForControl("USERNAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblPassword = new Label(this.adapterComposite, SWT.NONE);
        lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

        txtPassword = new Text(this.adapterComposite, SWT.BORDER);
        txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD") : "");
        // Masks the typed characters on screen only; the plain text is still what goes into
        // attributeMap under PASSWORD.
        txtPassword.setEchoChar('*');
        txtPassword.setFont(getFontForControl("PASSWORD"));
        txtPassword.setEnabled(!btnUseWindowsAuth.getSelection());
        if (btnUseWindowsAuth.getSelection()) txtPassword.setText("");
        txtPassword.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("PASSWORD", txtPassword.getText());
                txtPassword.setFont(getFontForControl("PASSWORD"));
                if (dialog != null) dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnPassword = new Button(this.adapterComposite, SWT.PUSH);
            btnPassword.setText("...");
            btnPassword.setEnabled(!btnUseWindowsAuth.getSelection());
            btnPassword.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap map = new HashMap();
                        map.put("TXT_REMOTE", txtPassword);
                        map.put("TYPE", lblPassword.getText());
                        WFSessionVarWizard2 wizard = new WFSessionVarWizard2(map, true);
                        attributeMap.put("PASSWORD", txtPassword.getText());
                        txtPassword.setFont(getFontForControl("PASSWORD"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Deadletter is inbound only; chkDeadletter stays null otherwise, which the layout code
        // below relies on by testing the same bit.
        if ((mask & 0x10) != 0) {
            chkDeadletter = new Button(this.adapterComposite, SWT.CHECK);
            chkDeadletter.setText("Deadletter");
            chkDeadletter.setSelection("TRUE".equals(attributeMap.get("DEADLETTER")));
            chkDeadletter.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    attributeMap.put("DEADLETTER", chkDeadletter.getSelection() ? "TRUE" : "FALSE");
                    if (dialog != null) dialog.dirty = true;
                }
            });
        }

        chkTransactional = new Button(this.adapterComposite, SWT.CHECK);
        chkTransactional.setText("Transactional");
        chkTransactional.setSelection("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
        chkTransactional.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                attributeMap.put("TRANSACTIONAL", chkTransactional.getSelection() ? "TRUE" : "FALSE");
                if (dialog != null) dialog.dirty = true;

                // The two commit radios are usable only while Transactional is ticked; their
                // MSMQ_AUTOCOMMIT value stays in the map when they are disabled.
                if (!chkTransactional.getSelection()) {
                    btnAutoCommit.setEnabled(false);
                    btnTransactionalCommit.setEnabled(false);
                } else {
                    btnAutoCommit.setEnabled(true);
                    btnTransactionalCommit.setEnabled(true);
                }
            }
        });
        btnAutoCommit = new Button(this.adapterComposite, SWT.RADIO);
        btnAutoCommit.setText(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"));
        // Initial enablement follows the stored TRANSACTIONAL string, matching what the
        // Transactional listener does later.
        btnAutoCommit.setEnabled("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
        // These two are the only SWT.RADIO children of the composite, so SWT treats them as one
        // group; a missing MSMQ_AUTOCOMMIT selects Transactional commit, because that button is
        // selected whenever the value is not TRUE.
        btnAutoCommit.setSelection("TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT")));
        btnAutoCommit.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // SWT sends a selection event to both radios when the choice changes, once for
                    // the newly selected and once for the deselected, and both handlers write the
                    // same MSMQ_AUTOCOMMIT value, so the order of the two events does not matter.
                    if (btnAutoCommit.getSelection()) {
                        attributeMap.put("MSMQ_AUTOCOMMIT", "TRUE");
                    } else attributeMap.put("MSMQ_AUTOCOMMIT", "FALSE");
                    if (dialog != null) dialog.dirty = true;
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        btnTransactionalCommit = new Button(this.adapterComposite, SWT.RADIO);
        btnTransactionalCommit.setText(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"));
        btnTransactionalCommit.setEnabled("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
        btnTransactionalCommit.setSelection(!"TRUE".equals(attributeMap.get("MSMQ_AUTOCOMMIT")));
        btnTransactionalCommit.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    if (btnTransactionalCommit.getSelection()) {
                        attributeMap.put("MSMQ_AUTOCOMMIT", "FALSE");
                    } else attributeMap.put("MSMQ_AUTOCOMMIT", "TRUE");
                    if (dialog != null) dialog.dirty = true;
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Layout grid: labels start at x=10 and inputs at x=150. Each row's top is attached 8px
        // below the previous row's label, not its text field, so row spacing follows label height.
        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 10);
        lblDestinationType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbDestinationType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 10);
        lblQueueName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 150);
        // Outside dialog mode the field stops 40px from the right edge, leaving room for the "..."
        // button, which starts 1px after the field and ends 10px from the edge, about 29px wide
        // and 20px tall. In dialog mode there is no button and the field runs to -10.
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtQueueName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDestinationType, 8);
            data.left = new FormAttachment(txtQueueName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnQueueName.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(lblQueueName, 8);
        data.left = new FormAttachment(0, 10);
        lblURL.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblQueueName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtURL.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblQueueName, 8);
            data.left = new FormAttachment(txtURL, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnURL.setLayoutData(data);
        }

        // The Windows auth and NTLMv2 check boxes share one row; the next row attaches below
        // btnUseWindowsAuth, so both boxes need to stay at that top.
        data = new FormData();
        data.top = new FormAttachment(lblURL, 8);
        data.left = new FormAttachment(0, 10);
        btnUseWindowsAuth.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblURL, 8);
        data.left = new FormAttachment(btnUseWindowsAuth, 10);
        btnNTLMv2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseWindowsAuth, 8);
        data.left = new FormAttachment(0, 10);
        lblDomain.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseWindowsAuth, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtDomain.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(btnUseWindowsAuth, 8);
            data.left = new FormAttachment(txtDomain, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnDomain.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(lblDomain, 8);
        data.left = new FormAttachment(0, 10);
        lblUserName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDomain, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtUserName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDomain, 8);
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

        // The header fields button is made only for outbound forms outside dialog mode, and sits
        // under the password row in the input column.
        if ((mask & 0x20) != 0 && !isDataConnectionDialog) {
            btnHeaderFields = new Button(adapterComposite, SWT.PUSH);
            btnHeaderFields.setText(LocalizedText.getLocalizedString("LBL_MQ_HEADER_FIELDS"));
            btnHeaderFields.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // The dialog gets the live attributeMap and predefinedAttrMap, so any changes
                    // it makes land in the same map the form edits.
                    MSMQ_HeaderFieldDialog header = new MSMQ_HeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);

                }
            });

            data = new FormData();
            data.top = new FormAttachment(lblPassword, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            btnHeaderFields.setLayoutData(data);
        }

        // Uses the same 0x10 test that created chkDeadletter, so setLayoutData is never called on
        // a null box.
        if ((mask & 0x10) != 0) {
            data = new FormData();
            data.top = new FormAttachment(lblPassword, 8);
            data.left = new FormAttachment(0, 10);
            chkDeadletter.setLayoutData(data);
        }

        // Picks the control the Transactional row hangs under. Inbound (0x10) uses the Deadletter
        // box; outbound outside dialog mode uses the header button; otherwise, for example mask
        // 0x28, it falls back to the password label. The 0x10 test comes first, matching init's
        // inbound priority.
        Control nextControl = lblPassword;

        if ((mask & 0x10) != 0) {
            nextControl = chkDeadletter;
        } else if ((mask & 0x20) != 0 && !isDataConnectionDialog) {
            nextControl = btnHeaderFields;
        }
        data = new FormData();
        data.top = new FormAttachment(nextControl, 8);
        data.left = new FormAttachment(0, 10);
        chkTransactional.setLayoutData(data);


        data = new FormData();
        data.top = new FormAttachment(chkTransactional, 8);
        data.left = new FormAttachment(0, 10);
        btnAutoCommit.setLayoutData(data);

        // Auto commit and Transactional commit share one row, the second placed 20px right of the
        // first.
        data = new FormData();
        data.top = new FormAttachment(chkTransactional, 8);
        data.left = new FormAttachment(btnAutoCommit, 20);
        btnTransactionalCommit.setLayoutData(data);
    }


    /**
     * Adds the outbound header fields button attached 8px below clientModeComposite. It opens
     * MQ_HeaderFieldDialog with the same attribute maps. It is skipped in the data connection
     * dialog and when the header fields button already exists.
     */
    private void yieldOutboundLayout() {
        // The button is created only if it does not exist yet, which keeps a second header button
        // from being added next to the one createMSMQAdapter makes for outbound forms.
        if (!isDataConnectionDialog && btnHeaderFields == null) {
            btnHeaderFields = new Button(adapterComposite, SWT.PUSH);
            btnHeaderFields.setText(LocalizedText.getLocalizedString("LBL_MQ_HEADER_FIELDS"));
            btnHeaderFields.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    MQ_HeaderFieldDialog mqHeaderFieldDialog = new MQ_HeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);
                }
            });

            FormData data = new FormData();
            data.top = new FormAttachment(clientModeComposite, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            btnHeaderFields.setLayoutData(data);
            // Calls layout(true) because this control is added after the form was built, so the
            // composite has to lay out its children again to place it.
            adapterComposite.layout(true);
        }
    }

}
