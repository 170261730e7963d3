/*
 * Builds the SWT form for editing a message queue adapter's settings and keeps a shared attribute
 * map in step with it. init reads the mask and picks the inbound or the outbound builder. Each
 * builder lays out rows for queue manager, destination type, destination name and durable client
 * ID, then calls useClientMode. useClientMode adds a nested composite with host, port,
 * credentials, channel, an optional timeout, commit mode, SSL and cipher controls, then the button
 * for the chosen direction. Every edit is copied into attributeMap on focus loss or selection, and
 * also marks the data connection dialog dirty when one was found in the session. Order matters:
 * each row hangs below the previous one, the nested composite below the durable client ID label,
 * and the last button below the nested composite.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.adapter.BridgeGateMQSeriesAdapter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.MessageSelectorDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This Class implements Message Queue Inbound and Outbound Adapter
 *
 */
public class MQAdapter extends AdapterBase {

    /**
     * Parent passed to the builders; every top-level row is placed on it with FormData. FormData
     * only takes effect when the parent uses a FormLayout, and this class never sets one on this
     * composite.
     */
    Composite adapterComposite;
    /**
     * Nested composite created by useClientMode. It has its own FormLayout, its children are
     * anchored to its top edge, and it is the anchor for the message selector and header fields
     * buttons.
     */
    Composite clientModeComposite;
    Label lblDestinationType;
    Label lblDestinationName;
    Label lblConnectionFactory;
    Label lblTimeout;
    Text txtDestinationName;
    Text txtConnectionFactory;
    Text txtTimeout;
    Combo cmbDestinationType;
    /**
     * The "..." buttons are created only when isDataConnectionDialog is false and stay null
     * otherwise, so every use of them is guarded by that flag.
     */
    Button btnDestinationName;
    Button btnConnectionFactory;
    Button btnAutoCommit;
    Button btnTransactionalCommit;
    Label lblHostName;
    Label lblPort;
    Label lblUserName;
    Label lblPassword;
    Label lblChannel;
    Text txtHostName;
    Text txtPort;
    Text txtUserName;
    Text txtPassword;
    Text txtChannel;
    Button btnHostName;
    Button btnPort;
    Button btnUserName;
    Button btnPassword;
    Button btnChannel;

    /**
     * The cipher combo and its label are enabled only while this SSL checkbox is ticked, both when
     * the form is built and after each click.
     */
    public Button btnSSL;
    public Combo cmbCipherSuite;
    public Label lblCipherSuite;
    Button btnHeaderFields;

    Label lblMessageSelector;
    Label lblDurableSubscriptionClientId;
    Text txtMessageSelector;
    Text txtDurableSubscriptionClientId;
    Button btnMessageSelector;
    Button btnDurableSubscriptionClientId;
    /**
     * Holds the message selector dialog opened most recently from the inbound button; each click
     * replaces it.
     */
    MessageSelectorDialog messageSelectorDialog;
    /**
     * Created only when ADAPTER_TYPE equals BridgeGateMQSeriesAdapter.BRIDGEGATEMQSERIES, and null
     * otherwise.
     */
    Button chkRunOnPrimaryOnly;
    /**
     * Set from bit 8 of the mask in init. When true, the "..." wizard buttons and the message
     * selector and header fields buttons are left out, and text fields stretch to 10 pixels from
     * the right edge instead of 40.
     */
    boolean isDataConnectionDialog = false;
    /**
     * Looked up in the session under DATA_CONNECTION_DIALOG when bit 8 is set. Each listener
     * checks it for null before setting its dirty flag, so outside that dialog an edit only
     * updates the map.
     */
    DataConnectionDialog dialog;

    /**
     * Kept from init because useClientMode reads bit 16 to decide on the timeout row, and bits 16
     * and 32 to choose the trailing button.
     */
    int mask;
    /**
     * Set to 200 by the inbound builder and to 175 by the outbound builder.
     */
    int compHieght = 0;

    /**
     * This method is a part of AdapterBase class and provides abstract
     * implementation for generating the adapter ui
     */
    @Override
    public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
        // Plain reference assignment, so every listener below writes straight into the caller's
        // attribute map rather than into a copy.
        attributeMap = attributes;
        predefinedAttrMap = predefinedAttributes;

        this.mask = mask;
        // Bit 8 is tested before any building because every builder reads isDataConnectionDialog
        // and dialog while creating its controls. The session value is cast without a check, so it
        // must be a DataConnectionDialog or null, or the cast throws.
        if ((mask & 8) != 0) {
            isDataConnectionDialog = true;
            dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
        }

        // Bit 16 takes priority over bit 32: with both set only the inbound rows are built, yet
        // useClientMode then adds both the message selector and the header fields button. With
        // neither bit set, no controls are created.
        if ((mask & 16) != 0) {
            this.createInboundAdapter(adapterComposite);
        } else if ((mask & 32) != 0) {
            this.createOutboundAdapter(adapterComposite);
        }

        // Styling runs once, after the whole tree including the nested composite exists, so it
        // reaches every control built above.
        Utils.changeStyles(adapterComposite);
    }

    /**
     * This method generates the adapter ui for Outbound Message Queue Adapter
     *
     * @param comp
     */
    @Override
    public void createOutboundAdapter(Composite comp) {

        // Assigned before any control is made because useClientMode and the yield methods also
        // parent their controls on this field.
        adapterComposite = comp;
        compHieght = 175;

        // Create Connection Factory
        lblConnectionFactory = new Label(adapterComposite, SWT.NONE);
        // This label text is a fixed string, not a localized one. It is also passed as TYPE to the
        // session variable wizard.
        lblConnectionFactory.setText("Queue Manager Name:");
        txtConnectionFactory = new Text(adapterComposite, SWT.BORDER);
        // Each field starts from its attribute, or empty when the key is missing. The cast assumes
        // the map holds String values.
        txtConnectionFactory.setText(attributeMap.get("CONNECTION_FACTORY_LOOKUP") != null ? (String) attributeMap.get("CONNECTION_FACTORY_LOOKUP") : "");
        txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
        // Values reach the map only when focus leaves the field, so typing without leaving it does
        // not change attributeMap. The font is looked up again after the write so it follows the
        // stored value.
        txtConnectionFactory.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
                txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        // In the data connection dialog the "..." button is skipped, and the text field's right
        // attachment in the layout below changes on the same flag, so no empty gap is left.
        if (!isDataConnectionDialog) {
            btnConnectionFactory = new Button(adapterComposite, SWT.PUSH);
            btnConnectionFactory.setText("...");
            // The wizard receives the text control itself under TXT_REMOTE and the label text
            // under TYPE. Once its constructor returns, whatever the field holds is copied into
            // the map. Any Throwable, errors included, is shown in an ExceptionScreen instead of
            // reaching the SWT event loop.
            btnConnectionFactory.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtConnectionFactory);
                        props.put("TYPE", lblConnectionFactory.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
                        txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Destination Type
        lblDestinationType = new Label(adapterComposite, SWT.NONE);
        lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"));
        // READ_ONLY limits the value to QUEUE or TOPIC. When the attribute is missing the combo
        // shows QUEUE, but nothing is written to the map until the user picks an item.
        cmbDestinationType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbDestinationType.setItems(new String[]{"QUEUE", "TOPIC"});
        cmbDestinationType.setText(attributeMap.get("DESTINATION_TYPE") != null ? (String) attributeMap.get("DESTINATION_TYPE") : "QUEUE");
        cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
        cmbDestinationType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                attributeMap.put("DESTINATION_TYPE", cmbDestinationType.getText());
                cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
                // Only TOPIC enables the durable client ID row, and the button is touched only
                // when it was created. These controls are built later in this method, but that is
                // fine because the listener runs only on a user selection.
                if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
                    lblDurableSubscriptionClientId.setEnabled(false);
                    txtDurableSubscriptionClientId.setEnabled(false);
                    if (!isDataConnectionDialog) {
                        btnDurableSubscriptionClientId.setEnabled(false);
                    }
                } else {
                    lblDurableSubscriptionClientId.setEnabled(true);
                    txtDurableSubscriptionClientId.setEnabled(true);
                    if (!isDataConnectionDialog) {
                        btnDurableSubscriptionClientId.setEnabled(true);
                    }
                }
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });

        // Create Queue/Topic Name
        lblDestinationName = new Label(adapterComposite, SWT.NONE);
        lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"));
        txtDestinationName = new Text(adapterComposite, SWT.BORDER);
        // The name is stored under QUEUE_OR_TOPIC_NAME whichever destination type is chosen.
        txtDestinationName.setText(attributeMap.get("QUEUE_OR_TOPIC_NAME") != null ? (String) attributeMap.get("QUEUE_OR_TOPIC_NAME") : "");
        txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
        txtDestinationName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
                txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        // Same wizard pattern as the queue manager row: the field is handed to the wizard, then
        // read back into QUEUE_OR_TOPIC_NAME.
        if (!isDataConnectionDialog) {
            btnDestinationName = new Button(adapterComposite, SWT.PUSH);
            btnDestinationName.setText("...");
            btnDestinationName.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtDestinationName);
                        props.put("TYPE", lblDestinationName.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
                        txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Durable Subscription Client ID
        lblDurableSubscriptionClientId = new Label(adapterComposite, SWT.NONE);
        lblDurableSubscriptionClientId.setText(LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"));
        // The initial enabled state follows the stored type. A missing DESTINATION_TYPE counts as
        // not TOPIC, which matches the QUEUE shown in the combo.
        if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
            lblDurableSubscriptionClientId.setEnabled(false);
        }
        txtDurableSubscriptionClientId = new Text(adapterComposite, SWT.BORDER);
        txtDurableSubscriptionClientId.setText(attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") != null ? (String) attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "");
        txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
        if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
            txtDurableSubscriptionClientId.setEnabled(false);
        }
        txtDurableSubscriptionClientId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
                txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnDurableSubscriptionClientId = new Button(adapterComposite, SWT.PUSH);
            btnDurableSubscriptionClientId.setText("...");
            // The button starts disabled for the same reason as the label and text, and is enabled
            // again by the combo listener when TOPIC is picked.
            if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
                btnDurableSubscriptionClientId.setEnabled(false);
            }
            btnDurableSubscriptionClientId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtDurableSubscriptionClientId);
                        props.put("TYPE", lblDurableSubscriptionClientId.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
                        txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Connection Factory
        FormData data = new FormData();
        // Rows stack by attaching each label's top 8 pixels below the label of the row above.
        // Labels sit 10 pixels from the left and inputs start at 150. Where a "..." button
        // follows, the text stops 40 pixels short of the right edge, and the button (height 20)
        // runs from 1 pixel after the text to 10 from the edge. On a 500 pixel wide parent the
        // text spans 150 to 460 and the button 461 to 490.
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 10);
        lblConnectionFactory.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtConnectionFactory.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(0, 8);
            data.left = new FormAttachment(txtConnectionFactory, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnConnectionFactory.setLayoutData(data);
        }

        // Create Destination Type
        data = new FormData();
        data.top = new FormAttachment(lblConnectionFactory, 8);
        data.left = new FormAttachment(0, 10);
        lblDestinationType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConnectionFactory, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        // The combo has no button beside it, so it always stretches to 10 pixels from the right.
        cmbDestinationType.setLayoutData(data);

        // Create Queue/Topic Name
        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 10);
        lblDestinationName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtDestinationName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDestinationType, 8);
            data.left = new FormAttachment(txtDestinationName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnDestinationName.setLayoutData(data);
        }

        // Create Durable Subscription Client ID
        data = new FormData();
        data.top = new FormAttachment(lblDestinationName, 8);
        data.left = new FormAttachment(0, 10);
        lblDurableSubscriptionClientId.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtDurableSubscriptionClientId.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDestinationName, 8);
            data.left = new FormAttachment(txtDurableSubscriptionClientId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnDurableSubscriptionClientId.setLayoutData(data);
        }

        String mode = attributeMap.get("CONNECTION_MODE") != null ? (String) attributeMap.get("CONNECTION_MODE") : "Client";
        // Called last because it anchors the nested composite below
        // lblDurableSubscriptionClientId, whose layout data is set just above; the trailing
        // outbound button is chosen there through bit 32 of mask.
        useClientMode();
    }

    // This method generates the adapter UI Inbound Message Queue Adapter
    @Override
    public void createInboundAdapter(Composite comp) {

        // Builds the same rows, listeners and layout as createOutboundAdapter, so a change to one
        // form's rows has to be repeated in the other to keep both directions alike.
        adapterComposite = comp;
        this.compHieght = 200;

        // Create Connection Factory
        lblConnectionFactory = new Label(adapterComposite, SWT.NONE);
        lblConnectionFactory.setText("Queue Manager Name:");
        txtConnectionFactory = new Text(adapterComposite, SWT.BORDER);
        txtConnectionFactory.setText(attributeMap.get("CONNECTION_FACTORY_LOOKUP") != null ? (String) attributeMap.get("CONNECTION_FACTORY_LOOKUP") : "");
        txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
        txtConnectionFactory.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
                txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnConnectionFactory = new Button(adapterComposite, SWT.PUSH);
            btnConnectionFactory.setText("...");
            btnConnectionFactory.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtConnectionFactory);
                        props.put("TYPE", lblConnectionFactory.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
                        txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Destination Type
        lblDestinationType = new Label(adapterComposite, SWT.NONE);
        lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"));
        cmbDestinationType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbDestinationType.setItems(new String[]{"QUEUE", "TOPIC"});
        // As in the outbound form, a missing DESTINATION_TYPE shows QUEUE without writing it to
        // the map.
        cmbDestinationType.setText(attributeMap.get("DESTINATION_TYPE") != null ? (String) attributeMap.get("DESTINATION_TYPE") : "QUEUE");
        cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
        cmbDestinationType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                attributeMap.put("DESTINATION_TYPE", cmbDestinationType.getText());
                cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
                // TOPIC enables the durable client ID controls and any other value disables them.
                // The button is guarded because it exists only outside the data connection dialog.
                if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
                    lblDurableSubscriptionClientId.setEnabled(false);
                    txtDurableSubscriptionClientId.setEnabled(false);
                    if (!isDataConnectionDialog) {
                        btnDurableSubscriptionClientId.setEnabled(false);
                    }
                } else {
                    lblDurableSubscriptionClientId.setEnabled(true);
                    txtDurableSubscriptionClientId.setEnabled(true);
                    if (!isDataConnectionDialog) {
                        btnDurableSubscriptionClientId.setEnabled(true);
                    }
                }
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });

        // Create Queue/Topic Name
        lblDestinationName = new Label(adapterComposite, SWT.NONE);
        lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"));
        txtDestinationName = new Text(adapterComposite, SWT.BORDER);
        txtDestinationName.setText(attributeMap.get("QUEUE_OR_TOPIC_NAME") != null ? (String) attributeMap.get("QUEUE_OR_TOPIC_NAME") : "");
        txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
        txtDestinationName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
                txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnDestinationName = new Button(adapterComposite, SWT.PUSH);
            btnDestinationName.setText("...");
            btnDestinationName.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtDestinationName);
                        props.put("TYPE", lblDestinationName.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
                        txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Durable Subscription Client ID
        lblDurableSubscriptionClientId = new Label(adapterComposite, SWT.NONE);
        lblDurableSubscriptionClientId.setText(LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"));
        // The disabled state at build time mirrors the combo listener's rule, so reopening a saved
        // QUEUE configuration shows the durable client ID row greyed out.
        if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
            lblDurableSubscriptionClientId.setEnabled(false);
        }
        txtDurableSubscriptionClientId = new Text(adapterComposite, SWT.BORDER);
        txtDurableSubscriptionClientId.setText(attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") != null ? (String) attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "");
        txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
        if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
            txtDurableSubscriptionClientId.setEnabled(false);
        }
        txtDurableSubscriptionClientId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
                txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnDurableSubscriptionClientId = new Button(adapterComposite, SWT.PUSH);
            btnDurableSubscriptionClientId.setText("...");
            if (!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE"))) {
                btnDurableSubscriptionClientId.setEnabled(false);
            }
            btnDurableSubscriptionClientId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtDurableSubscriptionClientId);
                        props.put("TYPE", lblDurableSubscriptionClientId.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
                        txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Same grid as the outbound form: labels at x 10, inputs at x 150, rows 8 pixels apart,
        // and the text's right edge at -40 or -10 depending on whether a "..." button follows.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 10);
        lblConnectionFactory.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtConnectionFactory.setLayoutData(data);
        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(0, 8);
            data.left = new FormAttachment(txtConnectionFactory, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnConnectionFactory.setLayoutData(data);
        }

        // Create Destination Type
        data = new FormData();
        data.top = new FormAttachment(lblConnectionFactory, 8);
        data.left = new FormAttachment(0, 10);
        lblDestinationType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConnectionFactory, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbDestinationType.setLayoutData(data);

        // Create Queue/Topic Name
        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 10);
        lblDestinationName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationType, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtDestinationName.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDestinationType, 8);
            data.left = new FormAttachment(txtDestinationName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnDestinationName.setLayoutData(data);
        }

        // Create Durable Subscription Client ID
        data = new FormData();
        data.top = new FormAttachment(lblDestinationName, 8);
        data.left = new FormAttachment(0, 10);
        lblDurableSubscriptionClientId.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDestinationName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtDurableSubscriptionClientId.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblDestinationName, 8);
            data.left = new FormAttachment(txtDurableSubscriptionClientId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnDurableSubscriptionClientId.setLayoutData(data);
        }

        String mode = attributeMap.get("CONNECTION_MODE") != null ? (String) attributeMap.get("CONNECTION_MODE") : "Client";
        // Called last so the nested composite can attach below the durable client ID label placed
        // above. The message selector is then added through bit 16 of mask.
        this.useClientMode();
    }

    // Layout for Inbound Advanced
    private void yieldInboundLayout() {

        // Runs only outside the data connection dialog, so no message selector button exists in
        // that dialog.
        if (!isDataConnectionDialog) {
            btnMessageSelector = new Button(adapterComposite, SWT.PUSH);
            String btnMessageSelectorTxt = LocalizedText.getLocalizedString("BTN_IN_MSG_SEL");
            try {
                // The caption gains a suffix when the selected workflow item has any conditions.
                // With two conditions it reads the BTN_IN_MSG_SEL text followed by the
                // FRG_MSG_SEL_SET text in parentheses. If reading the count throws, for example a
                // NullPointerException when selectedWorkflowItem is null, the plain caption is
                // kept.
                int conditionListSize = WorkflowController.selectedWorkflowItem.getConditionList().size();
                btnMessageSelectorTxt = LocalizedText.getLocalizedString("BTN_IN_MSG_SEL") + (conditionListSize > 0 ? " (" + LocalizedText.getLocalizedString("FRG_MSG_SEL_SET") + ")" : "");
            } catch (Exception ex) {
                btnMessageSelectorTxt = LocalizedText.getLocalizedString("BTN_IN_MSG_SEL");
            }
            btnMessageSelector.setText(btnMessageSelectorTxt);
            btnMessageSelector.setEnabled(true);
            // The dialog is built from the workflow item selected at click time, not at layout
            // time, and any failure is shown in an ExceptionScreen.
            btnMessageSelector.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
                        messageSelectorDialog = new MessageSelectorDialog(wfItem);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            FormData data = new FormData();
            data = new FormData();
            // Placed 8 pixels below the nested composite, so this must run after useClientMode has
            // given that composite its layout data. layout(true) then repositions the parent to
            // include the new button.
            data.top = new FormAttachment(clientModeComposite, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -40);
            btnMessageSelector.setLayoutData(data);
            adapterComposite.layout(true);
        }
    }

    // Layout for Outbound Advanced
    private void yieldOutboundLayout() {
        if (!isDataConnectionDialog) {
            // Created only outside the data connection dialog, so the isDataConnectionDialog value
            // passed to the header field dialog is always false here.
            btnHeaderFields = new Button(adapterComposite, SWT.PUSH);
            btnHeaderFields.setText(LocalizedText.getLocalizedString("LBL_MQ_HEADER_FIELDS"));
            btnHeaderFields.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The header field dialog receives the live attribute maps, so anything it
                    // stores lands in the same map this form edits. Unlike the other buttons, this
                    // call has no exception handler around it.
                    new MQ_HeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);
                }
            });

            FormData data = new FormData();
            // Same column and anchor as the message selector, but it stretches to 10 pixels from
            // the right instead of 40.
            data.top = new FormAttachment(clientModeComposite, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, -10);
            btnHeaderFields.setLayoutData(data);
            adapterComposite.layout(true);
        }
    }

    // Create Client Mode Parameters
    private void useClientMode() {

        // Lays out the top-level rows built so far before the nested composite is added beneath
        // them.
        adapterComposite.layout(true);
        clientModeComposite = new Composite(adapterComposite, SWT.NONE);
        // The nested composite needs its own FormLayout because its children carry FormData
        // attached to its edges, not to adapterComposite's.
        clientModeComposite.setLayout(new FormLayout());

        // Create Host Name
        lblHostName = new Label(clientModeComposite, SWT.NONE);
        lblHostName.setText(LocalizedText.getLocalizedString("LBL_HOST_NAME"));
        txtHostName = new Text(clientModeComposite, SWT.BORDER);
        txtHostName.setText(attributeMap.get("HOST_NAME") != null ? (String) attributeMap.get("HOST_NAME") : "");
        // Host name, port, channel and timeout are written back to the map as soon as their fields
        // are built, so their starting values are present even if never edited. User name and
        // password are written only on focus loss or after the wizard.
        attributeMap.put("HOST_NAME", txtHostName.getText());
        txtHostName.setFont(getFontForControl("HOST_NAME"));
        txtHostName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("HOST_NAME", txtHostName.getText());
                txtHostName.setFont(getFontForControl("HOST_NAME"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            // Every client mode field gets the same wizard button as the outer rows, parented on
            // the nested composite so its FormData refers to that composite.
            btnHostName = new Button(clientModeComposite, SWT.PUSH);
            btnHostName.setText("...");
            btnHostName.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtHostName);
                        props.put("TYPE", lblHostName.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("HOST_NAME", txtHostName.getText());
                        txtHostName.setFont(getFontForControl("HOST_NAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Port
        lblPort = new Label(clientModeComposite, SWT.NONE);
        lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));
        txtPort = new Text(clientModeComposite, SWT.BORDER);
        txtPort.setText(attributeMap.get("PORT") != null ? (String) attributeMap.get("PORT") : "");
        attributeMap.put("PORT", txtPort.getText());
        txtPort.setFont(getFontForControl("PORT"));
        txtPort.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("PORT", txtPort.getText());
                txtPort.setFont(getFontForControl("PORT"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnPort = new Button(clientModeComposite, SWT.PUSH);
            btnPort.setText("...");
            btnPort.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtPort);
                        props.put("TYPE", lblPort.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("PORT", txtPort.getText());
                        txtPort.setFont(getFontForControl("PORT"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create User Name
        lblUserName = new Label(clientModeComposite, SWT.NONE);
        lblUserName.setText(LocalizedText.getLocalizedString("LBL_USER_NAME"));
        txtUserName = new Text(clientModeComposite, SWT.BORDER);
        txtUserName.setText(attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME") : "");
        txtUserName.setFont(getFontForControl("USERNAME"));
        txtUserName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("USERNAME", txtUserName.getText());
                txtUserName.setFont(getFontForControl("USERNAME"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnUserName = new Button(clientModeComposite, SWT.PUSH);
            btnUserName.setText("...");
            btnUserName.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtUserName);
                        props.put("TYPE", lblUserName.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("USERNAME", txtUserName.getText());
                        txtUserName.setFont(getFontForControl("USERNAME"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Password
        lblPassword = new Label(clientModeComposite, SWT.NONE);
        lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
        txtPassword = new Text(clientModeComposite, SWT.BORDER);
        txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD") : "");
        // The echo character masks the password on screen only; getText still returns the typed
        // characters, and those go into the map.
        txtPassword.setEchoChar('*');
        txtPassword.setFont(getFontForControl("PASSWORD"));
        txtPassword.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("PASSWORD", txtPassword.getText());
                txtPassword.setFont(getFontForControl("PASSWORD"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnPassword = new Button(clientModeComposite, SWT.PUSH);
            btnPassword.setText("...");
            btnPassword.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtPassword);
                        props.put("TYPE", lblPassword.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("PASSWORD", txtPassword.getText());
                        txtPassword.setFont(getFontForControl("PASSWORD"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Channel
        lblChannel = new Label(clientModeComposite, SWT.NONE);
        lblChannel.setText(LocalizedText.getLocalizedString("LBL_CHANNEL"));
        txtChannel = new Text(clientModeComposite, SWT.BORDER);
        // With no CHANNEL attribute the field defaults to SYSTEM.DEF.SVRCONN, which the next
        // statement stores in the map at once.
        txtChannel.setText(attributeMap.get("CHANNEL") != null ? (String) attributeMap.get("CHANNEL") : "SYSTEM.DEF.SVRCONN");
        attributeMap.put("CHANNEL", txtChannel.getText());
        txtChannel.setFont(getFontForControl("CHANNEL"));
        txtChannel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                attributeMap.put("CHANNEL", txtChannel.getText());
                txtChannel.setFont(getFontForControl("CHANNEL"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        if (!isDataConnectionDialog) {
            btnChannel = new Button(clientModeComposite, SWT.PUSH);
            btnChannel.setText("...");
            btnChannel.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtChannel);
                        props.put("TYPE", lblChannel.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("CHANNEL", txtChannel.getText());
                        txtChannel.setFont(getFontForControl("CHANNEL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Create Timeout
        if (!BridgeGateMQSeriesAdapter.BRIDGEGATEMQSERIES.equals(attributeMap.get("ADAPTER_TYPE"))) {
            if ((mask & 16) != 0) {
                lblTimeout = new Label(clientModeComposite, SWT.NONE);
                lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));
                txtTimeout = new Text(clientModeComposite, SWT.BORDER);
                txtTimeout.setText(attributeMap.get("TIMEOUT") != null ? (String) attributeMap.get("TIMEOUT") : "");
                attributeMap.put("TIMEOUT", txtTimeout.getText());
                txtTimeout.setFont(getFontForControl("TIMEOUT"));
                // Nine characters at most, with key presses passed to Utils.checkInteger; nine
                // digits top out at 999999999, below Integer.MAX_VALUE.
                txtTimeout.setTextLimit(9);
                txtTimeout.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        Utils.checkInteger(evt);
                    }
                });
                txtTimeout.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        attributeMap.put("TIMEOUT", txtTimeout.getText());
                        txtTimeout.setFont(getFontForControl("TIMEOUT"));
                        if (dialog != null) {
                            dialog.dirty = true;
                        }
                    }
                });
            }
        }

        // Auto Commit
        btnAutoCommit = new Button(clientModeComposite, SWT.RADIO);
        btnAutoCommit.setText(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"));
        btnAutoCommit.setSelection(!"TRUE".equals(attributeMap.get("TRANSACTIONAL")));
        btnAutoCommit.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    // Selecting auto commit removes the key. The deselection event SWT sends to
                    // this button when transactional is picked is ignored here.
                    if (btnAutoCommit.getSelection()) {
                        attributeMap.remove("TRANSACTIONAL");
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Transactional Commit
        btnTransactionalCommit = new Button(clientModeComposite, SWT.RADIO);
        btnTransactionalCommit.setText(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"));
        btnTransactionalCommit.setSelection("TRUE".equals(attributeMap.get("TRANSACTIONAL")));
        btnTransactionalCommit.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    // SWT also fires Selection on the radio being cleared, so this listener covers
                    // both directions: it puts "TRUE" when chosen and removes the key when auto
                    // commit takes over.
                    if (btnTransactionalCommit.getSelection()) {
                        attributeMap.put("TRANSACTIONAL", "TRUE");
                    } else {
                        attributeMap.remove("TRANSACTIONAL");
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // SSL Checkbox
        btnSSL = new Button(clientModeComposite, SWT.CHECK);
        btnSSL.setText(LocalizedText.getLocalizedString("BTN_SSL"));
        // Only the exact string "TRUE" ticks the box; any other value, or none, leaves it clear.
        btnSSL.setSelection("TRUE".equals(attributeMap.get("SSL")));
        btnSSL.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The listener uses lblCipherSuite and cmbCipherSuite, which are created after it
                // is registered. That works because it runs only on a user click, after
                // useClientMode has finished. Clearing SSL resets the combo's shown text but
                // leaves any CIPHER value already in the map.
                attributeMap.put("SSL", btnSSL.getSelection() ? "TRUE" : "FALSE");
                lblCipherSuite.setEnabled(btnSSL.getSelection());
                cmbCipherSuite.setEnabled(btnSSL.getSelection());
                if (!btnSSL.getSelection()) {
                    cmbCipherSuite.setText(" -- Select -- ");
                }
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });

        // Cipher Suite
        lblCipherSuite = new Label(clientModeComposite, SWT.NONE);
        lblCipherSuite.setText(LocalizedText.getLocalizedString("LBL_CIPHER_SUITE"));
        cmbCipherSuite = new Combo(clientModeComposite, SWT.BORDER | SWT.READ_ONLY);
        // The full package name is needed because this GUI class has the same simple name,
        // MQAdapter. The suite list is fetched once for the array size and again for its contents.
        String[] ciphers = new String[com.norsalor.bridgegate.adapter.MQAdapter.getSSLCipherSuites().size()];
        cmbCipherSuite.setItems(com.norsalor.bridgegate.adapter.MQAdapter.getSSLCipherSuites().toArray(ciphers));
        // Without a CIPHER attribute the combo shows the " -- Select -- " placeholder. A value is
        // stored only when the user picks a suite.
        cmbCipherSuite.setText(attributeMap.get("CIPHER") != null ? (String) attributeMap.get("CIPHER") : " -- Select -- ");
        cmbCipherSuite.setFont(getFontForControl("CIPHER"));
        cmbCipherSuite.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                attributeMap.put("CIPHER", cmbCipherSuite.getText());
                cmbCipherSuite.setFont(getFontForControl("CIPHER"));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        // The initial enabled state is set here because it needs both the checkbox and the cipher
        // controls to exist; it mirrors what the checkbox listener does later.
        lblCipherSuite.setEnabled(btnSSL.getSelection());
        cmbCipherSuite.setEnabled(btnSSL.getSelection());

        // Run only on primary server
        if (BridgeGateMQSeriesAdapter.BRIDGEGATEMQSERIES.equals(attributeMap.get("ADAPTER_TYPE"))) {
            chkRunOnPrimaryOnly = new Button(clientModeComposite, SWT.CHECK);
            chkRunOnPrimaryOnly.setText("Run on Primary Server");
            chkRunOnPrimaryOnly.setSelection("TRUE".equals(attributeMap.get("RUN_ON_PRIMARY")));
            chkRunOnPrimaryOnly.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    attributeMap.put("RUN_ON_PRIMARY", chkRunOnPrimaryOnly.getSelection() ? "TRUE" : "FALSE");
                }
            });
        }

        // The nested composite spans the parent's full width, 8 pixels below the durable client ID
        // label, so that label must already have layout data when this runs.
        FormData data = new FormData();
        data.top = new FormAttachment(lblDurableSubscriptionClientId, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        clientModeComposite.setLayoutData(data);

        // Create Host Name
        data = new FormData();
        // Inside the nested composite the first row starts at its top edge with no gap. The rows
        // below repeat the outer form's 10/150 column grid and 8 pixel spacing.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblHostName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtHostName.setLayoutData(data);
        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(txtHostName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnHostName.setLayoutData(data);
        }

        // Create Port
        data = new FormData();
        data.top = new FormAttachment(lblHostName, 8);
        data.left = new FormAttachment(0, 10);
        lblPort.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblHostName, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtPort.setLayoutData(data);
        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblHostName, 8);
            data.left = new FormAttachment(txtPort, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnPort.setLayoutData(data);
        }

        // Create User Name
        data = new FormData();
        data.top = new FormAttachment(lblPort, 8);
        data.left = new FormAttachment(0, 10);
        lblUserName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPort, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtUserName.setLayoutData(data);
        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblPort, 8);
            data.left = new FormAttachment(txtUserName, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnUserName.setLayoutData(data);
        }

        // Create Password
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

        // Create Channel
        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 10);
        lblChannel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
        txtChannel.setLayoutData(data);
        if (!isDataConnectionDialog) {
            data = new FormData();
            data.top = new FormAttachment(lblPassword, 8);
            data.left = new FormAttachment(txtChannel, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnChannel.setLayoutData(data);
        }

        // Create Timeout
        if (!BridgeGateMQSeriesAdapter.BRIDGEGATEMQSERIES.equals(attributeMap.get("ADAPTER_TYPE")) && (mask & 16) != 0) {
            data = new FormData();
            data.top = new FormAttachment(lblChannel, 8);
            data.left = new FormAttachment(0, 10);
            lblTimeout.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblChannel, 8);
            data.left = new FormAttachment(0, 150);
            data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
            txtTimeout.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblTimeout, 8);
            data.left = new FormAttachment(0, 150);
            btnAutoCommit.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblTimeout, 8);
            data.left = new FormAttachment(btnAutoCommit, 20);
            btnTransactionalCommit.setLayoutData(data);
        } else {
            data = new FormData();
            data.top = new FormAttachment(lblChannel, 8);
            data.left = new FormAttachment(0, 150);
            btnAutoCommit.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblChannel, 8);
            data.left = new FormAttachment(btnAutoCommit, 20);
            btnTransactionalCommit.setLayoutData(data);
        }

        // SSL Checkbox
        data = new FormData();
        // The SSL and cipher rows hang off btnAutoCommit, so they follow it whichever row the
        // radios ended up on.
        data.top = new FormAttachment(btnAutoCommit, 8);
        data.left = new FormAttachment(0, 10);
        btnSSL.setLayoutData(data);

        // Cipher Suite Label
        data = new FormData();
        data.top = new FormAttachment(btnSSL, 8);
        data.left = new FormAttachment(0, 10);
        lblCipherSuite.setLayoutData(data);

        // Cipher Suite Select Box
        data = new FormData();
        data.top = new FormAttachment(btnSSL, 8);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbCipherSuite.setLayoutData(data);

        // Run only on primary server
        if (BridgeGateMQSeriesAdapter.BRIDGEGATEMQSERIES.equals(attributeMap.get("ADAPTER_TYPE"))) {
            data = new FormData();
            // The primary server checkbox sits 16 pixels below the cipher label, double the usual
            // row spacing.
            data.top = new FormAttachment(lblCipherSuite, 16);
            data.left = new FormAttachment(0, 150);
            chkRunOnPrimaryOnly.setLayoutData(data);
        }

        // The inner layout runs before the outer one, so the nested composite knows its children's
        // sizes before the parent positions it.
        clientModeComposite.layout(true);
        adapterComposite.layout(true);

        // The two bits are checked separately. With bits 16 and 32 both set, the form gets both
        // the message selector and the header fields button, anchored at the same place under the
        // nested composite.
        if ((mask & 16) != 0) {
            yieldInboundLayout();
        }

        if ((mask & 32) != 0) {
            yieldOutboundLayout();
        }
    }
}
