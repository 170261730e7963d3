/*
 * Shows a modal dialog for editing a fixed set of header fields that are held as string values in
 * a caller-supplied map. The constructor builds the shell, fills one tab from
 * createDefinedHeaderFieldsTab and then runs its own event loop, so it returns only after the
 * shell is disposed. Each field's text box writes back into the shared attribute map under an
 * upper-case key when it loses focus or after its "..." wizard returns. getFontForControl compares
 * that map with an optional map of predefined values and shows differing fields in bold.
 * setSelectedRow and determineIfDirectionalTableMovement handle in-place row editing and arrow-key
 * navigation on the table field.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The constructor does all the work and blocks until the dialog closes, so callers read their
 * edits back from the map they passed in rather than from a result.
 */
public class MSMQ_HeaderFieldDialog {

    /**
     * Top-level modal window; disposing it ends the event loop in the constructor.
     */
    Shell shell;
    /**
     * attributeMap is the caller's own map, stored without copying, so every put in this class
     * changes the caller's data directly. predefinedAttrMap may be null, in which case no field is
     * ever shown in bold.
     */
    HashMap attributeMap,predefinedAttrMap;
    /**
     * When true, no "..." wizard buttons are created, which changes how many fields fit on each
     * grid row and leaves every btn field null.
     */
    boolean isDataConnectionDialog;
    /**
     * Table that setSelectedRow and the arrow-key handler operate on; the editors below are
     * attached to its rows.
     */
    Table table;
    /**
     * Holds the value text box placed over column 2 of the selected table row.
     */
    TableEditor editorValue;
    /**
     * Holds the key text box placed over column 1 of the selected table row.
     */
    TableEditor editorKey;
    /**
     * Holds the push button placed over column 3 of the selected table row.
     */
    TableEditor editorButton;

    /**
     * Parent of the single tab that createDefinedHeaderFieldsTab fills; the constructor must
     * create it before calling that method.
     */
    TabFolder tabFolder;

    // DEFINED: FIELDS
    String body = "";
    String label = "";
    String ack = "";
    String appSpecific = "";
    String authLevel = "";
    String delivery = "";
    String journal = "";
    String maxTimeToReachQueue = "";
    String maxTimeToReceive = "";
    String priLevel = "";
    String sig = "";
    String trace = "";
    String priority = "";
    String hashAlgorithm = "";


    // DEFINED: LABELS
    Label lblAck;
    Label lblAppSpecific;
    Label lblAuthLevel;
    Label lblDelivery;
    Label lblJournal;
    Label lblLabel;
    Label lblMaxTimeToReachQueue;
    Label lblMaxTimeToReceive;
    Label lblPriority;
    Label lblPriLevel;
    Label lblTrace;
    Label lblHashAlgorithm;

    // TEXT
    Text txtAck;
    Text txtAppSpecific;
    Text txtAuthLevel;
    Text txtDelivery;
    Text txtJournal;
    Text txtLabel;
    Text txtMaxTimeToReachQueue;
    Text txtMaxTimeToReceive;
    Text txtPriority;
    Text txtPriLevel;
    Text txtTrace;
    Text txtHashAlgorithm;

    // BUTTONS
    Button btnAck;
    Button btnAppSpecific;
    Button btnAuthLevel;
    Button btnDelivery;
    Button btnJournal;
    Button btnLabel;
    Button btnMaxTimeToReachQueue;
    Button btnMaxTimeToReceive;
    Button btnPriority;
    Button btnPriLevel;
    Button btnTrace;
    Button btnHashAlgorithm;

    /**
     * Edits go straight into attributes; Done also passes that map to WorkflowController, while
     * Escape only closes the shell, so edits already committed by focus changes stay in the map
     * either way.
     */
    public MSMQ_HeaderFieldDialog(HashMap attributes,HashMap predefinedAttributes, boolean dataConnection) {
        super();

        attributeMap = attributes;
        predefinedAttrMap = predefinedAttributes;
        isDataConnectionDialog = dataConnection;

        // The display is taken from the session rather than created here, so it must already be
        // stored under "DISPLAY" before the dialog opens.
        Display display = (Display) Session.getAttribute("DISPLAY");

        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // The window title comes from one of two localized keys, picked by comparing the brand
        // that ClientController reports with a fixed string.
        if ("CLEARSENSE".equals(ClientController.getProductBrand()))
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        else
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        // The size must be set before the bounds are read further down, because the centering
        // calls use this width and height.
        shell.setSize(550, 550);
        shell.setMinimumSize(550, 550);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Escape disposes the shell without calling WorkflowController, so the Done handler's
        // update is skipped on that path.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if(e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        // FIND SCREEN CENTER POINT
        display.getBounds();
        // For a 550 by 550 shell, 550 is passed as both width and height, and XMLEditor returns
        // the top-left point that centers a window of that size on the workbench.
        Rectangle da = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(da.width);
        int y = XMLEditor.getCenterYofWorkbench(da.height);
        shell.setLocation(x, y);


        // The folder is created before the tab content because the tab's composite must have the
        // folder as its parent.
        tabFolder = new TabFolder(shell, SWT.NONE);
        final TabItem tabItem1 = new TabItem(tabFolder, SWT.TOP);
        tabItem1.setText("Defined Header Fields");

        createDefinedHeaderFieldsTab(tabItem1);

        final Button btnDone = new Button(shell, SWT.PUSH);
        btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
        // Done is the only path that passes the edited map on to WorkflowController before
        // closing.
        btnDone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // UPDATE OBJECT WITH NEW PROPERTY LIST
                WorkflowController.updateAdapterAtributeMap(attributeMap);
                shell.dispose();
            }
        });

        // The form layout pins the tab folder and the Done button to the shell edges so both
        // follow resizing above the 550 by 550 minimum.
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        // The folder stops 35 pixels above the bottom edge, which leaves a strip for the Done
        // button.
        data.bottom = new FormAttachment(100, -35);
        tabFolder.setLayoutData(data);

        // Place the Done button at the bottom right
        data = new FormData();
        // The button's top sits 30 pixels above the shell bottom, inside the 35-pixel strip the
        // folder leaves free, and its right edge lines up with the folder's 5-pixel margin.
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(100, -5);
        data.width = 100;
        btnDone.setLayoutData(data);

        // The loop that follows keeps dispatching events until Done or Escape disposes the shell;
        // only then does the constructor return.
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

    }

    /**
     * Widgets are placed into the six-column grid in the order they are created, so moving a
     * creation block moves that field on screen. With buttons each field takes three cells, so two
     * fields share a row; without buttons it takes two cells, so three share a row.
     */
    private void createDefinedHeaderFieldsTab(TabItem tabItem) {

        Composite comp = new Composite(tabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // With label, text and button per field, six columns give two fields per row, for example
        // Ack and App Specific on the first row below the header.
        gridLayout.numColumns = 6;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        comp.setLayout(gridLayout);

        // The title, description and black line each span all six columns, as set by their layout
        // data further down.
        Label lblTitle = new Label(comp, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_MQ_DEFINED_HEADER_FIELDS_TIT"));

        Label lblDescription = new Label(comp, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_MQ_DEFINED_HEADER_FIELDS_DESC"));

        // The line image is held to a 2-pixel height by its layout data below.
        Label lblBlackLine = new Label(comp, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        // The label text is also passed to the wizard as its "TYPE", so changing this caption
        // changes what the wizard receives.
        lblAck = new Label(comp, SWT.NONE);
        lblAck.setText("Ack:");

        txtAck = new Text(comp, SWT.BORDER);
        // A missing key gives an empty box, not the text "null".
        txtAck.setText(attributeMap.get("ACK")!=null?(String)attributeMap.get("ACK"):"");
        txtAck.setFont(getFontForControl("ACK"));
        // The box's value reaches attributeMap only when it loses focus; the font is then
        // recomputed so the bold marking follows the new value.
        txtAck.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("ACK",txtAck.getText());
                txtAck.setFont(getFontForControl("ACK"));
            }
        });

        // These buttons exist only outside the data-connection mode; every later use of a btn
        // field must sit behind the same check.
        if (!isDataConnectionDialog) {
            btnAck = new Button(comp, SWT.PUSH);
            btnAck.setText("...");
            btnAck.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // The wizard receives the live Text widget under "TXT_REMOTE" together with
                    // the caption, and the box's text is read only after the wizard constructor
                    // returns.
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtAck);
                        props.put("TYPE", lblAck.getText());
                        new WFSessionVarWizard2(props, true);
                        // Whatever the box holds after the wizard returns is stored, even when its
                        // text did not change.
                        attributeMap.put("ACK", txtAck.getText());
                        txtAck.setFont(getFontForControl("ACK"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Without buttons, App Specific is the second of three fields on the first row; with
        // buttons it closes that row.
        lblAppSpecific = new Label(comp, SWT.NONE);
        lblAppSpecific.setText("App Specific:");

        txtAppSpecific = new Text(comp, SWT.BORDER);
        txtAppSpecific.setText(attributeMap.get("APPSPECIFIC")!=null?(String)attributeMap.get("APPSPECIFIC"):"");
        txtAppSpecific.setFont(getFontForControl("APPSPECIFIC"));
        txtAppSpecific.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("APPSPECIFIC",txtAppSpecific.getText());
                txtAppSpecific.setFont(getFontForControl("APPSPECIFIC"));
            }
        });
        if (!isDataConnectionDialog) {
            btnAppSpecific = new Button(comp, SWT.PUSH);
            btnAppSpecific.setText("...");
            btnAppSpecific.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtAppSpecific);
                        props.put("TYPE", lblAppSpecific.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("APPSPECIFIC", txtAppSpecific.getText());
                        txtAppSpecific.setFont(getFontForControl("APPSPECIFIC"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // With buttons, Auth Level opens the second field row; without them it closes the first.
        lblAuthLevel = new Label(comp, SWT.NONE);
        lblAuthLevel.setText("Auth Level:");

        txtAuthLevel = new Text(comp, SWT.BORDER);
        txtAuthLevel.setText(attributeMap.get("AUTHLEVEL")!=null?(String)attributeMap.get("AUTHLEVEL"):"");
        txtAuthLevel.setFont(getFontForControl("AUTHLEVEL"));
        txtAuthLevel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("AUTHLEVEL",txtAuthLevel.getText());
                txtAuthLevel.setFont(getFontForControl("AUTHLEVEL"));
            }
        });
        if (!isDataConnectionDialog) {
            btnAuthLevel = new Button(comp, SWT.PUSH);
            btnAuthLevel.setText("...");
            btnAuthLevel.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtAuthLevel);
                        props.put("TYPE", lblAuthLevel.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("AUTHLEVEL", txtAuthLevel.getText());
                        txtAuthLevel.setFont(getFontForControl("AUTHLEVEL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Delivery pairs with Auth Level when buttons exist; without buttons it opens the second
        // field row.
        lblDelivery = new Label(comp, SWT.NONE);
        lblDelivery.setText("Delivery:");

        txtDelivery = new Text(comp, SWT.BORDER);
        txtDelivery.setText(attributeMap.get("DELIVERY")!=null?(String)attributeMap.get("DELIVERY"):"");
        txtDelivery.setFont(getFontForControl("DELIVERY"));
        txtDelivery.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("DELIVERY",txtDelivery.getText());
                txtDelivery.setFont(getFontForControl("DELIVERY"));
            }
        });
        if (!isDataConnectionDialog) {
            btnDelivery = new Button(comp, SWT.PUSH);
            btnDelivery.setText("...");
            btnDelivery.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtDelivery);
                        props.put("TYPE", lblDelivery.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("DELIVERY", txtDelivery.getText());
                        txtDelivery.setFont(getFontForControl("DELIVERY"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Journal opens the third field row when buttons exist.
        lblJournal = new Label(comp, SWT.NONE);
        lblJournal.setText("Journal:");

        txtJournal = new Text(comp, SWT.BORDER);
        txtJournal.setText(attributeMap.get("JOURNAL")!=null?(String)attributeMap.get("JOURNAL"):"");
        txtJournal.setFont(getFontForControl("JOURNAL"));
        txtJournal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("JOURNAL",txtJournal.getText());
                txtJournal.setFont(getFontForControl("JOURNAL"));
            }
        });
        if (!isDataConnectionDialog) {
            btnJournal = new Button(comp, SWT.PUSH);
            btnJournal.setText("...");
            btnJournal.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtJournal);
                        props.put("TYPE", lblJournal.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("JOURNAL", txtJournal.getText());
                        txtJournal.setFont(getFontForControl("JOURNAL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // The map key is "LABEL" while the caption reads "Message Label:"; the caption goes to the
        // wizard and the key goes to the map.
        lblLabel = new Label(comp, SWT.NONE);
        lblLabel.setText("Message Label:");

        txtLabel = new Text(comp, SWT.BORDER);
        txtLabel.setText(attributeMap.get("LABEL")!=null?(String)attributeMap.get("LABEL"):"");
        txtLabel.setFont(getFontForControl("LABEL"));
        txtLabel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("LABEL",txtLabel.getText());
                txtLabel.setFont(getFontForControl("LABEL"));
            }
        });
        if (!isDataConnectionDialog) {
            btnLabel = new Button(comp, SWT.PUSH);
            btnLabel.setText("...");
            btnLabel.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtLabel);
                        props.put("TYPE", lblLabel.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("LABEL", txtLabel.getText());
                        txtLabel.setFont(getFontForControl("LABEL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // The caption is shortened, but the map key is "MAXTIMETOREACHQUEUE", and both the focus
        // and wizard handlers use that full key.
        lblMaxTimeToReachQueue = new Label(comp, SWT.NONE);
        lblMaxTimeToReachQueue.setText("Max To Reach:");

        txtMaxTimeToReachQueue = new Text(comp, SWT.BORDER);
        txtMaxTimeToReachQueue.setText(attributeMap.get("MAXTIMETOREACHQUEUE")!=null?(String)attributeMap.get("MAXTIMETOREACHQUEUE"):"");
        txtMaxTimeToReachQueue.setFont(getFontForControl("MAXTIMETOREACHQUEUE"));
        txtMaxTimeToReachQueue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("MAXTIMETOREACHQUEUE",txtMaxTimeToReachQueue.getText());
                txtMaxTimeToReachQueue.setFont(getFontForControl("MAXTIMETOREACHQUEUE"));
            }
        });
        if (!isDataConnectionDialog) {
            btnMaxTimeToReachQueue = new Button(comp, SWT.PUSH);
            btnMaxTimeToReachQueue.setText("...");
            btnMaxTimeToReachQueue.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtMaxTimeToReachQueue);
                        props.put("TYPE", lblMaxTimeToReachQueue.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("MAXTIMETOREACHQUEUE", txtMaxTimeToReachQueue.getText());
                        txtMaxTimeToReachQueue.setFont(getFontForControl("MAXTIMETOREACHQUEUE"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Stored under "MAXTIMETORECEIVE"; without buttons this field sits in the middle of the
        // third field row.
        lblMaxTimeToReceive = new Label(comp, SWT.NONE);
        lblMaxTimeToReceive.setText("Max To Receive:");

        txtMaxTimeToReceive = new Text(comp, SWT.BORDER);
        txtMaxTimeToReceive.setText(attributeMap.get("MAXTIMETORECEIVE")!=null?(String)attributeMap.get("MAXTIMETORECEIVE"):"");
        txtMaxTimeToReceive.setFont(getFontForControl("MAXTIMETORECEIVE"));
        txtMaxTimeToReceive.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("MAXTIMETORECEIVE",txtMaxTimeToReceive.getText());
                txtMaxTimeToReceive.setFont(getFontForControl("MAXTIMETORECEIVE"));
            }
        });
        if (!isDataConnectionDialog) {
            btnMaxTimeToReceive = new Button(comp, SWT.PUSH);
            btnMaxTimeToReceive.setText("...");
            btnMaxTimeToReceive.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtMaxTimeToReceive);
                        props.put("TYPE", lblMaxTimeToReceive.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("MAXTIMETORECEIVE", txtMaxTimeToReceive.getText());
                        txtMaxTimeToReceive.setFont(getFontForControl("MAXTIMETORECEIVE"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // With buttons, Priority opens the fifth field row; without them it closes the third.
        lblPriority = new Label(comp, SWT.NONE);
        lblPriority.setText("Priority:");

        txtPriority = new Text(comp, SWT.BORDER);
        txtPriority.setText(attributeMap.get("PRIORITY")!=null?(String)attributeMap.get("PRIORITY"):"");
        txtPriority.setFont(getFontForControl("PRIORITY"));
        txtPriority.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("PRIORITY",txtPriority.getText());
                txtPriority.setFont(getFontForControl("PRIORITY"));
            }
        });
        if (!isDataConnectionDialog) {
            btnPriority = new Button(comp, SWT.PUSH);
            btnPriority.setText("...");
            btnPriority.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtPriority);
                        props.put("TYPE", lblPriority.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("PRIORITY", txtPriority.getText());
                        txtPriority.setFont(getFontForControl("PRIORITY"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblPriLevel = new Label(comp, SWT.NONE);
        lblPriLevel.setText("Pri Level:");

        txtPriLevel = new Text(comp, SWT.BORDER);
        // This row reads and writes the "PRIVLEVEL" key, so code that looks up this value must use
        // that exact spelling.
        txtPriLevel.setText(attributeMap.get("PRIVLEVEL")!=null?(String)attributeMap.get("PRIVLEVEL"):"");
        txtPriLevel.setFont(getFontForControl("PRIVLEVEL"));
        txtPriLevel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("PRIVLEVEL",txtPriLevel.getText());
                txtPriLevel.setFont(getFontForControl("PRIVLEVEL"));
            }
        });
        if (!isDataConnectionDialog) {
            btnPriLevel = new Button(comp, SWT.PUSH);
            btnPriLevel.setText("...");
            btnPriLevel.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtPriLevel);
                        props.put("TYPE", lblPriLevel.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("PRIVLEVEL", txtPriLevel.getText());
                        txtPriLevel.setFont(getFontForControl("PRIVLEVEL"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Trace opens the last field row when buttons exist.
        lblTrace = new Label(comp, SWT.NONE);
        lblTrace.setText("Trace:");

        txtTrace = new Text(comp, SWT.BORDER);
        txtTrace.setText(attributeMap.get("TRACE")!=null?(String)attributeMap.get("TRACE"):"");
        txtTrace.setFont(getFontForControl("TRACE"));
        txtTrace.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("TRACE",txtTrace.getText());
                txtTrace.setFont(getFontForControl("TRACE"));
            }
        });
        if (!isDataConnectionDialog) {
            btnTrace = new Button(comp, SWT.PUSH);
            btnTrace.setText("...");
            btnTrace.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtTrace);
                        props.put("TYPE", lblTrace.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("TRACE", txtTrace.getText());
                        txtTrace.setFont(getFontForControl("TRACE"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // HashAlgorithm is the last field created, so it always lands in the final grid cells:
        // beside Trace with buttons, or after Pri Level and Trace without them.
        lblHashAlgorithm = new Label(comp, SWT.NONE);
        lblHashAlgorithm.setText("HashAlgorithm:");

        txtHashAlgorithm = new Text(comp, SWT.BORDER);
        txtHashAlgorithm.setText(attributeMap.get("HASHALGORITHM")!=null?(String)attributeMap.get("HASHALGORITHM"):"");
        txtHashAlgorithm.setFont(getFontForControl("HASHALGORITHM"));
        txtHashAlgorithm.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("HASHALGORITHM",txtHashAlgorithm.getText());
                txtHashAlgorithm.setFont(getFontForControl("HASHALGORITHM"));
            }
        });
        if (!isDataConnectionDialog) {
            btnHashAlgorithm = new Button(comp, SWT.PUSH);
            btnHashAlgorithm.setText("...");
            btnHashAlgorithm.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        HashMap props = new HashMap();
                        props.put("TXT_REMOTE", txtHashAlgorithm);
                        props.put("TYPE", lblHashAlgorithm.getText());
                        new WFSessionVarWizard2(props, true);
                        attributeMap.put("HASHALGORITHM", txtHashAlgorithm.getText());
                        txtHashAlgorithm.setFont(getFontForControl("HASHALGORITHM"));
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // The layout data for every widget is set only after all widgets exist; the same null
        // checks on the buttons are repeated here because the buttons may not exist.
        GridData data = new GridData();
        data.horizontalIndent = 0;
        data.verticalIndent = 0;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.horizontalSpan = 6;
        lblTitle.setLayoutData(data);

        data = new GridData();
        data.horizontalIndent = 0;
        data.verticalIndent = 0;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.horizontalSpan = 6;
        lblDescription.setLayoutData(data);

        data = new GridData();
        // A 2-pixel height hint keeps the line image as a thin separator across all six columns.
        data.heightHint = 2;
        data.horizontalIndent = 0;
        data.verticalIndent = 0;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.horizontalSpan = 6;
        lblBlackLine.setLayoutData(data);

        // Label, text and button each use alignment value 32 in this block, and every later field
        // repeats it.
        data = new GridData();
        data.horizontalAlignment = 32;
        lblAck.setLayoutData(data);

        data = new GridData();
        // A width hint of 100 gives every value box the same width, whatever text it starts with.
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtAck.setLayoutData(data);

        // Without this guard, a data-connection dialog would call setLayoutData on a null button.
        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnAck.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblAppSpecific.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtAppSpecific.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnAppSpecific.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblAuthLevel.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtAuthLevel.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnAuthLevel.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblDelivery.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtDelivery.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnDelivery.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblJournal.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtJournal.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnJournal.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblLabel.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtLabel.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnLabel.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblMaxTimeToReachQueue.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtMaxTimeToReachQueue.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnMaxTimeToReachQueue.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblMaxTimeToReceive.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtMaxTimeToReceive.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnMaxTimeToReceive.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblPriority.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtPriority.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnPriority.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblPriLevel.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtPriLevel.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnPriLevel.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblTrace.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtTrace.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnTrace.setLayoutData(data);
        }

        data = new GridData();
        data.horizontalAlignment = 32;
        lblHashAlgorithm.setLayoutData(data);

        data = new GridData();
        data.widthHint = 100;
        data.horizontalAlignment = 32;
        txtHashAlgorithm.setLayoutData(data);

        if (!isDataConnectionDialog) {
            data = new GridData();
            data.horizontalAlignment = 32;
            btnHashAlgorithm.setLayoutData(data);
        }
        // Utils.changeStyles is called only after every child of the composite has been created
        // and given its layout data.
        Utils.changeStyles(comp);
        // The composite becomes visible as the tab's content only once this call runs.
        tabItem.setControl(comp);

    }

    // Bold when the value differs from the predefined one
    private Font getFontForControl(String key) {
        // A missing value always gives the normal font. When values exist, the comparison ignores
        // case: "High" against "high" stays normal, "3" against "5" is bold, and "3" with no
        // predefined entry is also bold, because equalsIgnoreCase returns false for null.
        if (predefinedAttrMap!=null) {
            String myValue = (String)attributeMap.get(key);
            String preDefValue = (String)predefinedAttrMap.get(key);
            if (myValue == null) {
                return Session.getDefaultSystemFont();
            } else if (!myValue.equalsIgnoreCase(preDefValue)) {
                return Session.getDefaultSystemFontAsBold();
            } else {
                return Session.getDefaultSystemFont();
            }

        } else {
            return Session.getDefaultSystemFont();
        }
    }

    /**
     * Before building new editors this disposes the old ones and clears the row markers, so at
     * most one row is being edited at a time. If there is no selection, it stops after the
     * clearing, so no row is left editable.
     */
    private void setSelectedRow() {
        Control oldEditor = editorKey.getEditor();
        if (oldEditor != null)
            oldEditor.dispose();
        oldEditor = editorValue.getEditor();
        if (oldEditor != null)
            oldEditor.dispose();
        oldEditor = editorButton.getEditor();
        if (oldEditor != null)
            oldEditor.dispose();

        // Column 0 of each row holds only a marker image; every row is reset to the blank image
        // first, and then only the selected row gets the current marker.
        TableItem[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            item.setImage(0, ImageManager.imgTableRowBlank16);
        }

        int index = table.getSelectionIndex();
        if (index == -1)
            return;

        // A selection index of 2 marks the third row and opens its editors over columns 1 to 3.
        TableItem item = table.getItem(index);
        item.setImage(0, ImageManager.imgTableRowCurrent16);

        // The key box starts with the row's column-1 text fully selected, so typing replaces it;
        // on focus loss it writes back only if the row still exists.
        final Text txtKey = new Text(table, SWT.BORDER);
        txtKey.setText(item.getText(1));
        txtKey.selectAll();
        txtKey.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (!item.isDisposed())
                    item.setText(1, txtKey.getText());
            }
        });
        // Up and down arrow keys in either box move the selection, and each move rebuilds these
        // editors on the new row.
        txtKey.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                determineIfDirectionalTableMovement(e.keyCode);
            }
        });
        // The value box mirrors column 2; like the key box, it commits its text to the row only
        // when focus leaves it.
        final Text txtValue = new Text(table, SWT.BORDER);
        txtValue.setText(item.getText(2));
        txtValue.selectAll();
        txtValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (!item.isDisposed())
                    item.setText(2, txtValue.getText());
            }
        });
        txtValue.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                determineIfDirectionalTableMovement(e.keyCode);
            }
        });

        // The button takes its caption from column 3. Its wizard gets the value box as
        // "TXT_REMOTE" and the current key text as "TYPE", and afterwards the value box text is
        // copied into column 2.
        Button btnDialog = new Button(table, SWT.PUSH);
        btnDialog.setText(item.getText(3));
        btnDialog.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtValue);
                    props.put("TYPE", txtKey.getText());
                    new WFSessionVarWizard2(props, true);
                    if (!item.isDisposed())
                        item.setText(2, txtValue.getText());
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The key and value editors stretch to fill their cells but never shrink below 50 pixels;
        // the button keeps its own width with a 25-pixel minimum.
        editorKey.horizontalAlignment = SWT.LEFT;
        editorKey.grabHorizontal = true;
        editorKey.minimumWidth = 50;
        editorValue.horizontalAlignment = SWT.LEFT;
        editorValue.grabHorizontal = true;
        editorValue.minimumWidth = 50;

        editorButton.horizontalAlignment = SWT.LEFT;
        editorButton.grabHorizontal = false;
        editorButton.minimumWidth = 25;

        // The column indexes here must match those read in the item.getText calls above: 1 for
        // key, 2 for value, 3 for the button.
        editorKey.setEditor(txtKey, item, 1);
        editorValue.setEditor(txtValue, item, 2);
        editorButton.setEditor(btnDialog, item, 3);

        // Focus goes to the key box so editing can start at once; leaving it commits the key
        // before the value box is used.
        txtKey.setFocus();
    }

    // Arrow up / arrow down move the table selection
    private void determineIfDirectionalTableMovement(int keyCode) {
        // Up at index 0 does nothing, and with no selection (-1) it also does nothing.
        if (keyCode == SWT.ARROW_UP) {
            int idx = table.getSelectionIndex();
            if ( idx > 0 ) {
                table.setSelection(idx-1);
                setSelectedRow();
            }
        }
        else if (keyCode == SWT.ARROW_DOWN) {
            // With no selection and at least one row, -1 is below the last index, so Down selects
            // row 0; with three rows and index 2, 2 is not below 2, so nothing moves.
            int idx = table.getSelectionIndex();
            if (idx < table.getItemCount() - 1) {
                table.setSelection(idx+1);
                setSelectedRow();
            }
        }
    }

}
