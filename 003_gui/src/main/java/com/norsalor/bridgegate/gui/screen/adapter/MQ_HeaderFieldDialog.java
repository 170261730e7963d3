/*
 * Modal SWT dialog that edits message header settings kept in a caller-supplied string map. One
 * tab binds a fixed set of header keys to text fields, and the other edits free-form key/value
 * rows that are packed into the single APP_DEFINED_HEADER_FIELDS entry. Each fixed field writes
 * its text into attributeMap as soon as it loses focus or its value picker returns, and
 * getFontForControl shows it in bold when it differs from predefinedAttrMap. Custom rows live only
 * in the table until Done, when saveCustomFields serialises them and
 * WorkflowController.updateAdapterAtributeMap receives the whole map. The constructor builds both
 * tabs, loads the table, opens the shell and runs its own event loop, so it returns only after the
 * dialog has closed.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * All widget fields are assigned while the constructor runs. The per-field "..." picker buttons
 * stay null when isDataConnectionDialog is true, and every later use of them, in layout or
 * listeners, sits behind a test of that flag.
 */
public class MQ_HeaderFieldDialog {
	//swt related objects
	Shell shell;
	/**
	 * Header values keyed by names such as CCSID or MQ_ENCODING. The constructor stores the
	 * caller's map itself, not a copy, so every put made by this dialog changes the caller's map
	 * directly, even before Done.
	 */
	HashMap attributeMap;
	/**
	 * Baseline values used only to choose fonts. When it is null, bolding is off and every fixed
	 * field gets the normal system font.
	 */
	HashMap predefinedAttrMap;
	/**
	 * When true, no picker buttons are created, and the right column and hex check boxes attach to
	 * the text fields instead of the buttons.
	 */
	boolean isDataConnectionDialog;
	//widget objects
	Table table;
	/**
	 * The three editors overlay the value (column 2), key (column 1) and picker button (column 3)
	 * of whichever row is selected. setSelectedRow disposes their old controls and binds new ones,
	 * so only one row is editable at any time.
	 */
	TableEditor editorValue;
	TableEditor editorKey;
	TableEditor editorButton;
	/**
	 * Parent of both tab pages. It must exist before createDefinedHeaderFieldsTab and
	 * createCustomHeaderFieldsTab run, because both create their composites inside it.
	 */
	TabFolder tabFolder;
	//defined fields
	Label lblVersion;
	Label lblReport;
	Label lblMessageType;
	Label lblFeedback;
	Label lblFormat;
	Label lblBackoutCount;
	Label lblReplyToQueueName;
	Label lblReplyToQueueManagerName;
	Label lblUserId;
	Label lblAccountingToken;
	Label lblApplicationIdData;
	Label lblPutApplicationName;
	Label lblPutDateTime;
	Label lblApplicationOriginData;
	Label lblGroupId;
	Label lblMessageSequenceNumber;
	Label lblOffset;
	Label lblMessageFlags;
	Label lblOriginalLength;
	
	/**
	 * Each text field shows the value of one fixed key. Its focus listener copies the text back
	 * into attributeMap, so the map, not the widget, is where the Done path finds the value.
	 */
	Text txtVersion;
	Text txtReport;
	Text txtMessageType;
	Text txtFeedback;
	Text txtFormat;
	Text txtBackoutCount;
	Text txtReplyToQueueName;
	Text txtReplyToQueueManagerName;
	Text txtUserId;
	Text txtAccountingToken;
	Text txtApplicationIdData;
	Text txtPutApplicationName;
	Text txtPutDateTime;
	Text txtApplicationOriginData;
	Text txtGroupId;
	Text txtMessageSequenceNumber;
	Text txtOffset;
	Text txtMessageFlags;
	Text txtOriginalLength;
	
	/**
	 * Picker buttons, one per text field, created only outside data connection mode. Each button
	 * opens WFSessionVarWizard2 targeted at its text field.
	 */
	Button btnVersion;
	Button btnReport;
	Button btnMessageType;
	Button btnFeedback;
	Button btnFormat;
	Button btnBackoutCount;
	Button btnReplyToQueueName;
	Button btnReplyToQueueManagerName;
	Button btnUserId;
	Button btnAccountingToken;
	Button btnApplicationIdData;
	Button btnPutApplicationName;
	Button btnPutDateTime;
	Button btnApplicationOriginData;
	Button btnGroupId;
	Button btnMessageSequenceNumber;
	Button btnOffset;
	Button btnMessageFlags;
	Button btnOriginalLength;
	/**
	 * Second declared group of fixed fields. The layout places most of them at the top of the left
	 * column, ahead of the fields declared above.
	 */
	Label lblCCSID;
	Label lblEncoding;
	Label lblExpiry;
	Label lblPersistence;
	Label lblPriority;
	Label lblTargetClient;
	Label lblCorrelationID;
	Label lblMessageID;
	Text txtCCSID;
	Text txtEncoding;
	Text txtExpiry;
	Text txtPersistence;
	Text txtPriority;
	Text txtTargetClient;
	Text txtCorrelationID;
	Text txtMessageID;
	Button btnCCSID;
	Button btnEncoding;
	Button btnExpiry;
	Button btnPersistence;
	Button btnPriority;
	Button btnTargetClient;
	Button btnCorrelationID;
	Button btnMessageID;
	/**
	 * Check boxes that store the strings "true" or "false" under CORRELATION_ID_HEX and
	 * MESSAGE_ID_HEX, next to the matching ID text fields.
	 */
	Button chkHexCorrelationID;
	Button chkHexMessageID;
	
	/**
	 * Builds, shows and blocks on the dialog. attributes is edited in place, predefinedAttributes
	 * may be null, and dataConnectionDialog suppresses the picker buttons.
	 */
	public MQ_HeaderFieldDialog(HashMap attributes, HashMap predefinedAttributes, boolean dataConnectionDialog){
		//init global map
		attributeMap = attributes;
		predefinedAttrMap = predefinedAttributes;
		isDataConnectionDialog = dataConnectionDialog;
		//connect to display
		Display display = (Display) Session.getAttribute("DISPLAY");
		//create shell
		shell = new Shell(display,  SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// One brand string selects the LBL_BG_CLIENT_CS title. Every other brand, including a null
		// one (equals on the literal handles null), gets TIT_BG_CLIENT.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		// The size is set before the bounds are read, so the centring below works with 550 by 550.
		// The same minimum stops the user from shrinking the window below the fixed-width
		// two-column grid.
		shell.setSize(550,550);
		shell.setMinimumSize(550,550);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Escape disposes the shell without calling saveCustomFields or the workflow update, so
		// custom table edits are dropped. Fixed-field values already copied into attributeMap on
		// focus loss stay in the caller's map.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE){
					shell.dispose();
				} 
			}
		});
		//setup coordinates
		Rectangle rect;
		display.getBounds();
		// The XMLEditor helpers take the shell's width and height and return the coordinates that
		// centre it over the workbench.
		rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x,y);		
		
		//add tabfolder
		tabFolder = new TabFolder(shell, SWT.NONE);
			//add the first tab
			TabItem tabItem1 = new TabItem(tabFolder, SWT.TOP);
			tabItem1.setText("Defined Header Fields");
			
			//add second tab
			TabItem tabItem2 = new TabItem(tabFolder, SWT.TOP);
			tabItem2.setText("Custom Header Fields");
		
		//create tab1 contents
		createDefinedHeaderFieldsTab(tabItem1);
							
		//create tab2 contents
		createCustomHeaderFieldsTab(tabItem2);
			//custom attributes
			populateCustomHeaderFields();
		
		//add the done button
		final Button btnDone = new Button(shell, SWT.PUSH);
		// By this point createCustomHeaderFieldsTab has created table and the three editors.
		// populateCustomHeaderFields and setSelectedRow both use them, so that call order has to
		// stay.
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		// The order in this handler matters. saveCustomFields must read the table rows before
		// shell.dispose destroys them, and it must run before the workflow update so that
		// APP_DEFINED_HEADER_FIELDS is current when the map is handed on.
		btnDone.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				//save custom fields
				saveCustomFields();
				//update workflow control map
				WorkflowController.updateAdapterAtributeMap(attributeMap);
				//dispose
				shell.dispose();	
			}
		});
		
		//add layout managers
		FormLayout form;
		FormData data;				
		form = new FormLayout();
		shell.setLayout(form);
		// The tab folder fills the shell with a 5-pixel margin and stops 35 pixels above the
		// bottom edge, leaving a strip for the Done button.
		data = new FormData();
		data.top = new FormAttachment(0,5);
		data.left = new FormAttachment(0,5);
		data.right = new FormAttachment(100,-5);
		data.bottom = new FormAttachment(100,-35);
		tabFolder.setLayoutData(data);
		
		// Done sits 30 pixels above the bottom, 100 pixels wide, with its right edge 5 pixels from
		// the shell's right edge, inside the strip left free below the tab folder.
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(100, -5);
		data.width = 100;
		btnDone.setLayoutData(data);		
		
		//open
		shell.open();
		Utils.changeStyles(shell);
		//loop
		while(!shell.isDisposed()){
			// Local event loop. The constructor does not return until the shell is disposed by
			// Done, by Escape or by closing the window, so a caller can read attributeMap right
			// after construction.
			if(!display.readAndDispatch()) display.sleep();
		}		
	}
	//-----------------------------------------------------------------------------------------------------------------------
	private void createDefinedHeaderFieldsTab(TabItem tabItem){
		//attach main composite
		Composite comp = new Composite(tabFolder, SWT.NONE);
		// Builds the fixed-field page: a white title band, then two columns of label, text and
		// optional button rows. Each text row loads from attributeMap, picks its font, and writes
		// back on focus loss or after its picker. The layout data for all rows is set at the end,
		// after every widget exists, because rows attach to each other.
		comp.setLayout(new FormLayout());
		Label lblTitle = new Label(comp, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		// The leading spaces indent the title and description inside their white band. The
		// description gets three spaces so it sits further in than the title.
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_MQ_DEFINED_HEADER_FIELDS_TIT"));
		Label lblDescription = new Label(comp, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_MQ_DEFINED_HEADER_FIELDS_DESC"));
		Label lblBlackLine = new Label(comp, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(comp, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		//
		//ccsid
		lblCCSID = new Label(comp, SWT.NONE);
		// Unlike the localized labels below, this label is a literal. Its text is also what the
		// picker receives as TYPE, so the CCSID picker gets the string including the colon.
		lblCCSID.setText("CCSID:");
		txtCCSID = new Text(comp, SWT.BORDER);
		// A missing key shows as an empty field, but nothing is written to the map until the field
		// first loses focus. At that point the empty string is stored under the key.
		txtCCSID.setText(attributeMap.get("CCSID") != null ? (String)attributeMap.get("CCSID") : "");
		// The font marks a value that differs from its baseline; getFontForControl decides, and it
		// is re-evaluated each time the value changes.
		txtCCSID.setFont(getFontForControl("CCSID"));
		txtCCSID.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				// Writing on focus loss keeps the map in step with the field, so the Done handler
				// never reads these widgets. The font is recomputed right after the put so it
				// reflects the new value.
				attributeMap.put("CCSID", txtCCSID.getText());
				txtCCSID.setFont(getFontForControl("CCSID"));
			}
		});
		// btnCCSID exists only outside data connection mode. The layout code later checks the same
		// flag before setting its layout data, and it picks txtCCSID as the right-column anchor
		// when the button is absent.
		if(!isDataConnectionDialog){
			btnCCSID = new Button(comp, SWT.PUSH);
			btnCCSID.setText("...");
			btnCCSID.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						// The picker gets the text widget itself under TXT_REMOTE and this row's
						// label text under TYPE. Each row builds a fresh map on every click.
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtCCSID);
						props.put("TYPE", lblCCSID.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						// Runs once the picker constructor has returned. It copies whatever the
						// text field now holds into the map and refreshes the font, the same two
						// steps as on focus loss.
						attributeMap.put("CCSID", txtCCSID.getText());
						txtCCSID.setFont(getFontForControl("CCSID"));
					} catch (Throwable t) {
						// Any Throwable from the picker or the put is shown in an ExceptionScreen
						// instead of escaping the SWT listener. The put is skipped when the picker
						// fails, so the map keeps its previous value.
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//encoding
		lblEncoding = new Label(comp, SWT.NONE);
		// The map key is MQ_ENCODING, used consistently for loading, writing back and the font
		// check. This second left row also gives the Reply-To Queue Manager Name row its x
		// position.
		lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
		txtEncoding = new Text(comp, SWT.BORDER);
		txtEncoding.setText(attributeMap.get("MQ_ENCODING") != null ? (String)attributeMap.get("MQ_ENCODING") : "");
		txtEncoding.setFont(getFontForControl("MQ_ENCODING"));
		txtEncoding.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("MQ_ENCODING", txtEncoding.getText());
				txtEncoding.setFont(getFontForControl("MQ_ENCODING"));
			}
		});
		if(!isDataConnectionDialog){
			btnEncoding = new Button(comp, SWT.PUSH);
			btnEncoding.setText("...");
			btnEncoding.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtEncoding);
						props.put("TYPE", lblEncoding.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("MQ_ENCODING", txtEncoding.getText());
						txtEncoding.setFont(getFontForControl("MQ_ENCODING"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//expiry
		lblExpiry = new Label(comp, SWT.NONE);
		// Key EXPIRY, third left row. It also fixes the x position of the User Id row. Like every
		// fixed field, the value is stored as the typed string, with no parsing or range check in
		// this dialog.
		lblExpiry.setText(LocalizedText.getLocalizedString("LBL_EXPIRY"));
		txtExpiry = new Text(comp, SWT.BORDER);
		txtExpiry.setText(attributeMap.get("EXPIRY") != null ? (String)attributeMap.get("EXPIRY") : "");
		txtExpiry.setFont(getFontForControl("EXPIRY"));
		txtExpiry.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("EXPIRY", txtExpiry.getText());
				txtExpiry.setFont(getFontForControl("EXPIRY"));
			}
		});
		if(!isDataConnectionDialog){
			btnExpiry = new Button(comp, SWT.PUSH);
			btnExpiry.setText("...");
			btnExpiry.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtExpiry);
						props.put("TYPE", lblExpiry.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("EXPIRY", txtExpiry.getText());
						txtExpiry.setFont(getFontForControl("EXPIRY"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//persistence
		lblPersistence = new Label(comp, SWT.NONE);
		// Key PERSISTENCE, fourth left row. Its button, or its text field in data connection mode,
		// sets the x position of the Accounting Token row.
		lblPersistence.setText(LocalizedText.getLocalizedString("LBL_PERSISTENCE"));
		txtPersistence = new Text(comp, SWT.BORDER);
		txtPersistence.setText(attributeMap.get("PERSISTENCE") != null ? (String)attributeMap.get("PERSISTENCE") : "");
		txtPersistence.setFont(getFontForControl("PERSISTENCE"));
		txtPersistence.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("PERSISTENCE", txtPersistence.getText());
				txtPersistence.setFont(getFontForControl("PERSISTENCE"));
			}
		});
		if(!isDataConnectionDialog){
			btnPersistence = new Button(comp, SWT.PUSH);
			btnPersistence.setText("...");
			btnPersistence.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPersistence);
						props.put("TYPE", lblPersistence.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("PERSISTENCE", txtPersistence.getText());
						txtPersistence.setFont(getFontForControl("PERSISTENCE"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//priority
		lblPriority = new Label(comp, SWT.NONE);
		// Key PRIORITY, fifth left row. It anchors the Application Id Data row horizontally.
		lblPriority.setText(LocalizedText.getLocalizedString("LBL_PRIORITY"));
		txtPriority = new Text(comp, SWT.BORDER);
		txtPriority.setText(attributeMap.get("PRIORITY") != null ? (String)attributeMap.get("PRIORITY") : "");
		txtPriority.setFont(getFontForControl("PRIORITY"));
		txtPriority.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("PRIORITY", txtPriority.getText());
				txtPriority.setFont(getFontForControl("PRIORITY"));
			}
		});
		if(!isDataConnectionDialog){
			btnPriority = new Button(comp, SWT.PUSH);
			btnPriority.setText("...");
			btnPriority.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPriority);
						props.put("TYPE", lblPriority.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("PRIORITY", txtPriority.getText());
						txtPriority.setFont(getFontForControl("PRIORITY"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//targetClient
		lblTargetClient = new Label(comp, SWT.NONE);
		// Key TARGET_CLIENT, sixth left row. It anchors the Put Application Name row horizontally.
		lblTargetClient.setText(LocalizedText.getLocalizedString("LBL_TARGET_CLIENT"));
		txtTargetClient = new Text(comp, SWT.BORDER);
		txtTargetClient.setText(attributeMap.get("TARGET_CLIENT") != null ? (String)attributeMap.get("TARGET_CLIENT") : "");
		txtTargetClient.setFont(getFontForControl("TARGET_CLIENT"));
		txtTargetClient.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("TARGET_CLIENT", txtTargetClient.getText());
				txtTargetClient.setFont(getFontForControl("TARGET_CLIENT"));
			}
		});
		if(!isDataConnectionDialog){
			btnTargetClient = new Button(comp, SWT.PUSH);
			btnTargetClient.setText("...");
			btnTargetClient.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTargetClient);
						props.put("TYPE", lblTargetClient.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("TARGET_CLIENT", txtTargetClient.getText());
						txtTargetClient.setFont(getFontForControl("TARGET_CLIENT"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//version
		lblVersion = new Label(comp, SWT.NONE);
		// Key VERSION, seventh left row. From here on the localization key for each label matches
		// the map key. This row anchors the Group Id row horizontally.
		lblVersion.setText(LocalizedText.getLocalizedString("VERSION"));
		txtVersion = new Text(comp, SWT.BORDER);
		txtVersion.setText(attributeMap.get("VERSION") != null ? (String)attributeMap.get("VERSION") : "");
		txtVersion.setFont(getFontForControl("VERSION"));
		txtVersion.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("VERSION", txtVersion.getText());
				txtVersion.setFont(getFontForControl("VERSION"));
			}
		});
		if(!isDataConnectionDialog){
			btnVersion = new Button(comp, SWT.PUSH);
			btnVersion.setText("...");
			btnVersion.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtVersion);
						props.put("TYPE", lblVersion.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("VERSION", txtVersion.getText());
						txtVersion.setFont(getFontForControl("VERSION"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//report
		lblReport = new Label(comp, SWT.NONE);
		// Key REPORT, eighth left row. It anchors the Message Sequence Number row horizontally.
		lblReport.setText(LocalizedText.getLocalizedString("REPORT"));
		txtReport = new Text(comp, SWT.BORDER);
		txtReport.setText(attributeMap.get("REPORT") != null ? (String)attributeMap.get("REPORT") : "");
		txtReport.setFont(getFontForControl("REPORT"));
		txtReport.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("REPORT", txtReport.getText());
				txtReport.setFont(getFontForControl("REPORT"));
			}
		});
		if(!isDataConnectionDialog){
			btnReport = new Button(comp, SWT.PUSH);
			btnReport.setText("...");
			btnReport.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtReport);
						props.put("TYPE", lblReport.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("REPORT", txtReport.getText());
						txtReport.setFont(getFontForControl("REPORT"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//message_type
		lblMessageType = new Label(comp, SWT.NONE);
		// Key MESSAGE_TYPE, ninth left row. It anchors the Offset row horizontally.
		lblMessageType.setText(LocalizedText.getLocalizedString("MESSAGE_TYPE"));
		txtMessageType = new Text(comp, SWT.BORDER);
		txtMessageType.setText(attributeMap.get("MESSAGE_TYPE") != null ? (String)attributeMap.get("MESSAGE_TYPE") : "");
		txtMessageType.setFont(getFontForControl("MESSAGE_TYPE"));
		txtMessageType.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("MESSAGE_TYPE", txtMessageType.getText());
				txtMessageType.setFont(getFontForControl("MESSAGE_TYPE"));
			}
		});
		if(!isDataConnectionDialog){
			btnMessageType = new Button(comp, SWT.PUSH);
			btnMessageType.setText("...");
			btnMessageType.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMessageType);
						props.put("TYPE", lblMessageType.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("MESSAGE_TYPE", txtMessageType.getText());
						txtMessageType.setFont(getFontForControl("MESSAGE_TYPE"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//feedback
		lblFeedback = new Label(comp, SWT.NONE);
		// Key FEEDBACK, tenth left row. It anchors the Message Flags row, the last row of the
		// right column.
		lblFeedback.setText(LocalizedText.getLocalizedString("FEEDBACK"));
		txtFeedback = new Text(comp, SWT.BORDER);
		txtFeedback.setText(attributeMap.get("FEEDBACK") != null ? (String)attributeMap.get("FEEDBACK") : "");
		txtFeedback.setFont(getFontForControl("FEEDBACK"));
		txtFeedback.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("FEEDBACK", txtFeedback.getText());
				txtFeedback.setFont(getFontForControl("FEEDBACK"));
			}
		});
		if(!isDataConnectionDialog){
			btnFeedback = new Button(comp, SWT.PUSH);
			btnFeedback.setText("...");
			btnFeedback.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFeedback);
						props.put("TYPE", lblFeedback.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("FEEDBACK", txtFeedback.getText());
						txtFeedback.setFont(getFontForControl("FEEDBACK"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//format
		lblFormat = new Label(comp, SWT.NONE);
		// Key FORMAT, eleventh left row. No right-column row uses it as an anchor, so the layout
		// of the right column does not depend on it.
		lblFormat.setText(LocalizedText.getLocalizedString("FORMAT"));
		txtFormat = new Text(comp, SWT.BORDER);
		txtFormat.setText(attributeMap.get("FORMAT") != null ? (String)attributeMap.get("FORMAT") : "");
		txtFormat.setFont(getFontForControl("FORMAT"));
		txtFormat.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("FORMAT", txtFormat.getText());
				txtFormat.setFont(getFontForControl("FORMAT"));
			}
		});
		if(!isDataConnectionDialog){
			btnFormat = new Button(comp, SWT.PUSH);
			btnFormat.setText("...");
			btnFormat.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFormat);
						props.put("TYPE", lblFormat.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("FORMAT", txtFormat.getText());
						txtFormat.setFont(getFontForControl("FORMAT"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//backout_count
		lblBackoutCount = new Label(comp, SWT.NONE);
		// Key BACKOUT_COUNT, twelfth left row. The Original Length row attaches directly below its
		// label.
		lblBackoutCount.setText(LocalizedText.getLocalizedString("BACKOUT_COUNT"));
		txtBackoutCount = new Text(comp, SWT.BORDER);
		txtBackoutCount.setText(attributeMap.get("BACKOUT_COUNT") != null ? (String)attributeMap.get("BACKOUT_COUNT") : "");
		txtBackoutCount.setFont(getFontForControl("BACKOUT_COUNT"));
		txtBackoutCount.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("BACKOUT_COUNT", txtBackoutCount.getText());
				txtBackoutCount.setFont(getFontForControl("BACKOUT_COUNT"));
			}
		});
		if(!isDataConnectionDialog){
			btnBackoutCount = new Button(comp, SWT.PUSH);
			btnBackoutCount.setText("...");
			btnBackoutCount.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtBackoutCount);
						props.put("TYPE", lblBackoutCount.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("BACKOUT_COUNT", txtBackoutCount.getText());
						txtBackoutCount.setFont(getFontForControl("BACKOUT_COUNT"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//original_length
		lblOriginalLength = new Label(comp, SWT.NONE);
		// Key ORIGINAL_LENGTH. The layout places it as the thirteenth left row, under Backout
		// Count, even though its layout code comes after the right column.
		lblOriginalLength.setText(LocalizedText.getLocalizedString("ORIGINAL_LENGTH"));
		txtOriginalLength = new Text(comp, SWT.BORDER);
		txtOriginalLength.setText(attributeMap.get("ORIGINAL_LENGTH") != null ? (String)attributeMap.get("ORIGINAL_LENGTH") : "");
		txtOriginalLength.setFont(getFontForControl("ORIGINAL_LENGTH"));
		txtOriginalLength.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("ORIGINAL_LENGTH", txtOriginalLength.getText());
				txtOriginalLength.setFont(getFontForControl("ORIGINAL_LENGTH"));
			}
		});
		if(!isDataConnectionDialog){
			btnOriginalLength = new Button(comp, SWT.PUSH);
			btnOriginalLength.setText("...");
			btnOriginalLength.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtOriginalLength);
						props.put("TYPE", lblOriginalLength.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("ORIGINAL_LENGTH", txtOriginalLength.getText());
						txtOriginalLength.setFont(getFontForControl("ORIGINAL_LENGTH"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//correlation id
		lblCorrelationID = new Label(comp, SWT.NONE);
		// Key CORRELATION_ID, fourteenth left row. It anchors the Put Date Time row horizontally
		// and shares its line with the hex check box created next.
		lblCorrelationID.setText(LocalizedText.getLocalizedString("CORRELATION_ID"));
		txtCorrelationID = new Text(comp, SWT.BORDER);
		txtCorrelationID.setText(attributeMap.get("CORRELATION_ID") != null ? (String)attributeMap.get("CORRELATION_ID") : "");
		txtCorrelationID.setFont(getFontForControl("CORRELATION_ID"));
		txtCorrelationID.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("CORRELATION_ID", txtCorrelationID.getText());
				txtCorrelationID.setFont(getFontForControl("CORRELATION_ID"));
			}
		});
		if(!isDataConnectionDialog){
			btnCorrelationID = new Button(comp, SWT.PUSH);
			btnCorrelationID.setText("...");
			btnCorrelationID.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtCorrelationID);
						props.put("TYPE", lblCorrelationID.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("CORRELATION_ID", txtCorrelationID.getText());
						txtCorrelationID.setFont(getFontForControl("CORRELATION_ID"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		chkHexCorrelationID = new Button(comp, SWT.CHECK);
		chkHexCorrelationID.setText(LocalizedText.getLocalizedString("BTN_IS_HEX"));
		// Boolean.valueOf is true only for a case-insensitive "true". A missing key gives null and
		// so an unchecked box, as does any other text such as "yes" or "1".
		String isHex = (String) attributeMap.get("CORRELATION_ID_HEX");
		boolean bHex = Boolean.valueOf(isHex).booleanValue();
		chkHexCorrelationID.setSelection(bHex);
		chkHexCorrelationID.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				try {
					// Stored on every click as Boolean.toString, so the key always ends up holding
					// exactly "true" or "false". This does not depend on the text field or on
					// focus.
					attributeMap.put("CORRELATION_ID_HEX", Boolean.toString(chkHexCorrelationID.getSelection()));
				} catch (Throwable t) {
					@SuppressWarnings("unused")
					ExceptionScreen screen = new ExceptionScreen(t);
				}
			}
		});
		//message id
		lblMessageID = new Label(comp, SWT.NONE);
		// Key MESSAGE_ID, last left row. It anchors the Application Origin Data row and has its
		// own hex check box on the same line.
		lblMessageID.setText(LocalizedText.getLocalizedString("MESSAGE_ID"));
		txtMessageID = new Text(comp, SWT.BORDER);
		txtMessageID.setText(attributeMap.get("MESSAGE_ID") != null ? (String)attributeMap.get("MESSAGE_ID") : "");
		txtMessageID.setFont(getFontForControl("MESSAGE_ID"));
		txtMessageID.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("MESSAGE_ID", txtMessageID.getText());
				txtMessageID.setFont(getFontForControl("MESSAGE_ID"));
			}
		});
		if(!isDataConnectionDialog){
			btnMessageID = new Button(comp, SWT.PUSH);
			btnMessageID.setText("...");
			btnMessageID.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMessageID);
						props.put("TYPE", lblMessageID.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("MESSAGE_ID", txtMessageID.getText());
						txtMessageID.setFont(getFontForControl("MESSAGE_ID"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		chkHexMessageID = new Button(comp, SWT.CHECK);
		chkHexMessageID.setText(LocalizedText.getLocalizedString("BTN_IS_HEX"));
		// Same parsing as the correlation box, written inline. For example "TRUE" checks it, while
		// "false", "yes" or a missing key leaves it clear.
		chkHexMessageID.setSelection(Boolean.valueOf((String)attributeMap.get("MESSAGE_ID_HEX")).booleanValue());
		chkHexMessageID.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				try {
					attributeMap.put("MESSAGE_ID_HEX", Boolean.toString(chkHexMessageID.getSelection()));
				} catch (Throwable t) {
					@SuppressWarnings("unused")
					ExceptionScreen screen = new ExceptionScreen(t);
				}
			}
		});
		//replyto queue name
		lblReplyToQueueName = new Label(comp, SWT.NONE);
		// Key REPLYTO_QUEUENAME, first row of the right column. Its vertical position comes from
		// the black rule, the same as the CCSID row.
		lblReplyToQueueName.setText(LocalizedText.getLocalizedString("REPLYTO_QUEUENAME"));
		txtReplyToQueueName = new Text(comp, SWT.BORDER);
		txtReplyToQueueName.setText(attributeMap.get("REPLYTO_QUEUENAME") != null ? (String)attributeMap.get("REPLYTO_QUEUENAME") : "");
		txtReplyToQueueName.setFont(getFontForControl("REPLYTO_QUEUENAME"));
		txtReplyToQueueName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("REPLYTO_QUEUENAME", txtReplyToQueueName.getText());
				txtReplyToQueueName.setFont(getFontForControl("REPLYTO_QUEUENAME"));
			}
		});
		if(!isDataConnectionDialog){
			btnReplyToQueueName = new Button(comp, SWT.PUSH);
			btnReplyToQueueName.setText("...");
			btnReplyToQueueName.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtReplyToQueueName);
						props.put("TYPE", lblReplyToQueueName.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("REPLYTO_QUEUENAME", txtReplyToQueueName.getText());
						txtReplyToQueueName.setFont(getFontForControl("REPLYTO_QUEUENAME"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//replyto queue manager name
		lblReplyToQueueManagerName = new Label(comp, SWT.NONE);
		// Key REPLYTO_QUEUEMANAGERNAME, second right row, stacked under the Reply-To Queue Name
		// label.
		lblReplyToQueueManagerName.setText(LocalizedText.getLocalizedString("REPLYTO_QUEUEMANAGERNAME"));
		txtReplyToQueueManagerName = new Text(comp, SWT.BORDER);
		txtReplyToQueueManagerName.setText(attributeMap.get("REPLYTO_QUEUEMANAGERNAME") != null ? (String)attributeMap.get("REPLYTO_QUEUEMANAGERNAME") : "");
		txtReplyToQueueManagerName.setFont(getFontForControl("REPLYTO_QUEUEMANAGERNAME"));
		txtReplyToQueueManagerName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("REPLYTO_QUEUEMANAGERNAME", txtReplyToQueueManagerName.getText());
				txtReplyToQueueManagerName.setFont(getFontForControl("REPLYTO_QUEUEMANAGERNAME"));
			}
		});
		if(!isDataConnectionDialog){
			btnReplyToQueueManagerName = new Button(comp, SWT.PUSH);
			btnReplyToQueueManagerName.setText("...");
			btnReplyToQueueManagerName.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtReplyToQueueManagerName);
						props.put("TYPE", lblReplyToQueueManagerName.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("REPLYTO_QUEUEMANAGERNAME", txtReplyToQueueManagerName.getText());
						txtReplyToQueueManagerName.setFont(getFontForControl("REPLYTO_QUEUEMANAGERNAME"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//user id
		lblUserId = new Label(comp, SWT.NONE);
		// Key USER_ID, third right row.
		lblUserId.setText(LocalizedText.getLocalizedString("USER_ID"));
		txtUserId = new Text(comp, SWT.BORDER);
		txtUserId.setText(attributeMap.get("USER_ID") != null ? (String)attributeMap.get("USER_ID") : "");
		txtUserId.setFont(getFontForControl("USER_ID"));
		txtUserId.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("USER_ID", txtUserId.getText());
				txtUserId.setFont(getFontForControl("USER_ID"));
			}
		});
		if(!isDataConnectionDialog){
			btnUserId = new Button(comp, SWT.PUSH);
			btnUserId.setText("...");
			btnUserId.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserId);
						props.put("TYPE", lblUserId.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("USER_ID", txtUserId.getText());
						txtUserId.setFont(getFontForControl("USER_ID"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//accounting_token
		lblAccountingToken = new Label(comp, SWT.NONE);
		// Key ACCOUNTING_TOKEN, fourth right row.
		lblAccountingToken.setText(LocalizedText.getLocalizedString("ACCOUNTING_TOKEN"));
		txtAccountingToken = new Text(comp, SWT.BORDER);
		txtAccountingToken.setText(attributeMap.get("ACCOUNTING_TOKEN") != null ? (String)attributeMap.get("ACCOUNTING_TOKEN") : "");
		txtAccountingToken.setFont(getFontForControl("ACCOUNTING_TOKEN"));
		txtAccountingToken.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("ACCOUNTING_TOKEN", txtAccountingToken.getText());
				txtAccountingToken.setFont(getFontForControl("ACCOUNTING_TOKEN"));
			}
		});
		if(!isDataConnectionDialog){
			btnAccountingToken = new Button(comp, SWT.PUSH);
			btnAccountingToken.setText("...");
			btnAccountingToken.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAccountingToken);
						props.put("TYPE", lblAccountingToken.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("ACCOUNTING_TOKEN", txtAccountingToken.getText());
						txtAccountingToken.setFont(getFontForControl("ACCOUNTING_TOKEN"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//application_id_data
		lblApplicationIdData = new Label(comp, SWT.NONE);
		// Key APPLICATION_ID_DATA, fifth right row.
		lblApplicationIdData.setText(LocalizedText.getLocalizedString("APPLICATION_ID_DATA"));
		txtApplicationIdData = new Text(comp, SWT.BORDER);
		txtApplicationIdData.setText(attributeMap.get("APPLICATION_ID_DATA") != null ? (String)attributeMap.get("APPLICATION_ID_DATA") : "");
		txtApplicationIdData.setFont(getFontForControl("APPLICATION_ID_DATA"));
		txtApplicationIdData.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("APPLICATION_ID_DATA", txtApplicationIdData.getText());
				txtApplicationIdData.setFont(getFontForControl("APPLICATION_ID_DATA"));
			}
		});
		if(!isDataConnectionDialog){
			btnApplicationIdData = new Button(comp, SWT.PUSH);
			btnApplicationIdData.setText("...");
			btnApplicationIdData.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtApplicationIdData);
						props.put("TYPE", lblApplicationIdData.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("APPLICATION_ID_DATA", txtApplicationIdData.getText());
						txtApplicationIdData.setFont(getFontForControl("APPLICATION_ID_DATA"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//put_application_name
		lblPutApplicationName = new Label(comp, SWT.NONE);
		// Key PUT_APPLICATION_NAME, sixth right row.
		lblPutApplicationName.setText(LocalizedText.getLocalizedString("PUT_APPLICATION_NAME"));
		txtPutApplicationName = new Text(comp, SWT.BORDER);
		txtPutApplicationName.setText(attributeMap.get("PUT_APPLICATION_NAME") != null ? (String)attributeMap.get("PUT_APPLICATION_NAME") : "");
		txtPutApplicationName.setFont(getFontForControl("PUT_APPLICATION_NAME"));
		txtPutApplicationName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("PUT_APPLICATION_NAME", txtPutApplicationName.getText());
				txtPutApplicationName.setFont(getFontForControl("PUT_APPLICATION_NAME"));
			}
		});
		if(!isDataConnectionDialog){
			btnPutApplicationName = new Button(comp, SWT.PUSH);
			btnPutApplicationName.setText("...");
			btnPutApplicationName.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPutApplicationName);
						props.put("TYPE", lblPutApplicationName.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("PUT_APPLICATION_NAME", txtPutApplicationName.getText());
						txtPutApplicationName.setFont(getFontForControl("PUT_APPLICATION_NAME"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//put_date_time
		lblPutDateTime = new Label(comp, SWT.NONE);
		// Key PUT_DATE_TIME, seventh right row. The text is stored as typed, with no date format
		// applied or checked here.
		lblPutDateTime.setText(LocalizedText.getLocalizedString("PUT_DATE_TIME"));
		txtPutDateTime = new Text(comp, SWT.BORDER);
		txtPutDateTime.setText(attributeMap.get("PUT_DATE_TIME") != null ? (String)attributeMap.get("PUT_DATE_TIME") : "");
		txtPutDateTime.setFont(getFontForControl("PUT_DATE_TIME"));
		txtPutDateTime.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("PUT_DATE_TIME", txtPutDateTime.getText());
				txtPutDateTime.setFont(getFontForControl("PUT_DATE_TIME"));
			}
		});
		if(!isDataConnectionDialog){
			btnPutDateTime = new Button(comp, SWT.PUSH);
			btnPutDateTime.setText("...");
			btnPutDateTime.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPutDateTime);
						props.put("TYPE", lblPutDateTime.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("PUT_DATE_TIME", txtPutDateTime.getText());
						txtPutDateTime.setFont(getFontForControl("PUT_DATE_TIME"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//application_origin data
		lblApplicationOriginData = new Label(comp, SWT.NONE);
		// Key APPLICATION_ORIGIN_DATA, eighth right row.
		lblApplicationOriginData.setText(LocalizedText.getLocalizedString("APPLICATION_ORIGIN_DATA"));
		txtApplicationOriginData = new Text(comp, SWT.BORDER);
		txtApplicationOriginData.setText(attributeMap.get("APPLICATION_ORIGIN_DATA") != null ? (String)attributeMap.get("APPLICATION_ORIGIN_DATA") : "");
		txtApplicationOriginData.setFont(getFontForControl("APPLICATION_ORIGIN_DATA"));
		txtApplicationOriginData.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("APPLICATION_ORIGIN_DATA", txtApplicationOriginData.getText());
				txtApplicationOriginData.setFont(getFontForControl("APPLICATION_ORIGIN_DATA"));
			}
		});
		if(!isDataConnectionDialog){
			btnApplicationOriginData = new Button(comp, SWT.PUSH);
			btnApplicationOriginData.setText("...");
			btnApplicationOriginData.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtApplicationOriginData);
						props.put("TYPE", lblApplicationOriginData.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("APPLICATION_ORIGIN_DATA", txtApplicationOriginData.getText());
						txtApplicationOriginData.setFont(getFontForControl("APPLICATION_ORIGIN_DATA"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//group_id
		lblGroupId = new Label(comp, SWT.NONE);
		// Key GROUP_ID, ninth right row.
		lblGroupId.setText(LocalizedText.getLocalizedString("GROUP_ID"));
		txtGroupId = new Text(comp, SWT.BORDER);
		txtGroupId.setText(attributeMap.get("GROUP_ID") != null ? (String)attributeMap.get("GROUP_ID") : "");
		txtGroupId.setFont(getFontForControl("GROUP_ID"));
		txtGroupId.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("GROUP_ID", txtGroupId.getText());
				txtGroupId.setFont(getFontForControl("GROUP_ID"));
			}
		});
		if(!isDataConnectionDialog){
			btnGroupId = new Button(comp, SWT.PUSH);
			btnGroupId.setText("...");
			btnGroupId.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtGroupId);
						props.put("TYPE", lblGroupId.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("GROUP_ID", txtGroupId.getText());
						txtGroupId.setFont(getFontForControl("GROUP_ID"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//message_seq_num
		lblMessageSequenceNumber = new Label(comp, SWT.NONE);
		// The map key is MESSAGE_SEQ_NUM, shorter than the field names. This is the tenth right
		// row, and the same shortened key is used for load, save and font.
		lblMessageSequenceNumber.setText(LocalizedText.getLocalizedString("MESSAGE_SEQ_NUM"));
		txtMessageSequenceNumber = new Text(comp, SWT.BORDER);
		txtMessageSequenceNumber.setText(attributeMap.get("MESSAGE_SEQ_NUM") != null ? (String)attributeMap.get("MESSAGE_SEQ_NUM") : "");
		txtMessageSequenceNumber.setFont(getFontForControl("MESSAGE_SEQ_NUM"));
		txtMessageSequenceNumber.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("MESSAGE_SEQ_NUM", txtMessageSequenceNumber.getText());
				txtMessageSequenceNumber.setFont(getFontForControl("MESSAGE_SEQ_NUM"));
			}
		});
		if(!isDataConnectionDialog){
			btnMessageSequenceNumber = new Button(comp, SWT.PUSH);
			btnMessageSequenceNumber.setText("...");
			btnMessageSequenceNumber.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMessageSequenceNumber);
						props.put("TYPE", lblMessageSequenceNumber.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("MESSAGE_SEQ_NUM", txtMessageSequenceNumber.getText());
						txtMessageSequenceNumber.setFont(getFontForControl("MESSAGE_SEQ_NUM"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//offset
		lblOffset = new Label(comp, SWT.NONE);
		// Key OFFSET, eleventh right row.
		lblOffset.setText(LocalizedText.getLocalizedString("OFFSET"));
		txtOffset = new Text(comp, SWT.BORDER);
		txtOffset.setText(attributeMap.get("OFFSET") != null ? (String)attributeMap.get("OFFSET") : "");
		txtOffset.setFont(getFontForControl("OFFSET"));
		txtOffset.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("OFFSET", txtOffset.getText());
				txtOffset.setFont(getFontForControl("OFFSET"));
			}
		});
		if(!isDataConnectionDialog){
			btnOffset = new Button(comp, SWT.PUSH);
			btnOffset.setText("...");
			btnOffset.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtOffset);
						props.put("TYPE", lblOffset.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("OFFSET", txtOffset.getText());
						txtOffset.setFont(getFontForControl("OFFSET"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		//message flags
		lblMessageFlags = new Label(comp, SWT.NONE);
		// Key MESSAGE_FLAGS, twelfth and last right row. It is the last row built before the
		// layout code.
		lblMessageFlags.setText(LocalizedText.getLocalizedString("MESSAGE_FLAGS"));
		txtMessageFlags = new Text(comp, SWT.BORDER);
		txtMessageFlags.setText(attributeMap.get("MESSAGE_FLAGS") != null ? (String)attributeMap.get("MESSAGE_FLAGS") : "");
		txtMessageFlags.setFont(getFontForControl("MESSAGE_FLAGS"));
		txtMessageFlags.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				attributeMap.put("MESSAGE_FLAGS", txtMessageFlags.getText());
				txtMessageFlags.setFont(getFontForControl("MESSAGE_FLAGS"));
			}
		});
		if(!isDataConnectionDialog){
			btnMessageFlags = new Button(comp, SWT.PUSH);
			btnMessageFlags.setText("...");
			btnMessageFlags.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event) {
					try{
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMessageFlags);
						props.put("TYPE", lblMessageFlags.getText());
						@SuppressWarnings("unused")
						WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
						attributeMap.put("MESSAGE_FLAGS", txtMessageFlags.getText());
						txtMessageFlags.setFont(getFontForControl("MESSAGE_FLAGS"));
					} catch (Throwable t) {
						@SuppressWarnings("unused")
						ExceptionScreen screen = new ExceptionScreen(t);
					}
				}
			});
		}
		
		//add layout managers
		FormData data = new FormData();
		// The swoosh image is pinned to the top right with its left edge 47 pixels from the right.
		// The title and description stop at that same offset so they do not overlap it.
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
				
		data = new FormData();
		// The description sits directly under the title. The two 20-pixel labels make a 40-pixel
		// band that matches the swoosh height.
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		// The black rule hangs below the swoosh, 5 pixels tall and full width. The first row of
		// each column attaches to it, so the whole grid moves if the header band changes height.
		data.top = new FormAttachment(lblBlueSwoosh, 0);		
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		//ccsid
		data = new FormData();
		// Left-column rows: an 80-wide label at x = 5, a 110-wide text field one pixel to its
		// right, and the button one pixel further. For example, the text spans x = 86 to 196 and
		// the button starts at 197.
		data.top = new FormAttachment(lblBlackLine, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblCCSID.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblBlackLine, 8);
		data.left = new FormAttachment(lblCCSID, 1);
		data.width = 110;
		txtCCSID.setLayoutData(data);
		// btnCCSID is null in data connection mode, so its layout data is set only under the same
		// flag that created it. Every button row below follows this pattern.
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblBlackLine, 8);
			data.left = new FormAttachment(txtCCSID, 1);		
			data.height = 20;
			btnCCSID.setLayoutData(data);
		}
		//encoding
		data = new FormData();
		// Each next row attaches to the label above, not to its text or button. The 8-pixel gap is
		// therefore measured from label bottoms, and row spacing follows label height.
		data.top = new FormAttachment(lblCCSID, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblEncoding.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblCCSID, 8);
		data.left = new FormAttachment(lblEncoding, 1);
		data.width = 110;
		txtEncoding.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblCCSID, 8);
			data.left = new FormAttachment(txtEncoding, 1);		
			data.height = 20;
			btnEncoding.setLayoutData(data);
		}
		//expiry
		data = new FormData();
		data.top = new FormAttachment(lblEncoding, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblExpiry.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblEncoding, 8);
		data.left = new FormAttachment(lblExpiry, 1);
		data.width = 110;
		txtExpiry.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblEncoding, 8);
			data.left = new FormAttachment(txtExpiry, 1);		
			data.height = 20;
			btnExpiry.setLayoutData(data);
		}
		//persistence
		data = new FormData();
		data.top = new FormAttachment(lblExpiry, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblPersistence.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblExpiry, 8);
		data.left = new FormAttachment(lblPersistence, 1);
		data.width = 110;
		txtPersistence.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblExpiry, 8);
			data.left = new FormAttachment(txtPersistence, 1);		
			data.height = 20;		
			btnPersistence.setLayoutData(data);
		}
		//priority
		data = new FormData();
		data.top = new FormAttachment(lblPersistence, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblPriority.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPersistence, 8);
		data.left = new FormAttachment(lblPriority, 1);
		data.width = 110;
		txtPriority.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblPersistence, 8);
			data.left = new FormAttachment(txtPriority, 1);		
			data.height = 20;		
			btnPriority.setLayoutData(data);
		}
		//targetClient
		data = new FormData();
		data.top = new FormAttachment(lblPriority, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblTargetClient.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPriority, 8);
		data.left = new FormAttachment(lblTargetClient, 1);
		data.width = 110;
		txtTargetClient.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblPriority, 8);
			data.left = new FormAttachment(txtTargetClient, 1);		
			data.height = 20;		
			btnTargetClient.setLayoutData(data);
		}
		//version
		data = new FormData();
		data.top = new FormAttachment(lblTargetClient, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblVersion.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblTargetClient, 8);
		data.left = new FormAttachment(lblVersion, 1);
		data.width = 110;
		txtVersion.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblTargetClient, 8);
			data.left = new FormAttachment(txtVersion, 1);		
			data.height = 20;		
			btnVersion.setLayoutData(data);
		}
		//report
		data = new FormData();
		data.top = new FormAttachment(lblVersion, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblReport.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblVersion, 8);
		data.left = new FormAttachment(lblReport, 1);
		data.width = 110;
		txtReport.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblVersion, 8);
			data.left = new FormAttachment(txtReport, 1);		
			data.height = 20;		
			btnReport.setLayoutData(data);
		}
		//message_type
		data = new FormData();
		data.top = new FormAttachment(lblReport, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblMessageType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblReport, 8);
		data.left = new FormAttachment(lblMessageType, 1);
		data.width = 110;
		txtMessageType.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblReport, 8);
			data.left = new FormAttachment(txtMessageType, 1);		
			data.height = 20;		
			btnMessageType.setLayoutData(data);
		}
		//feedback
		data = new FormData();
		data.top = new FormAttachment(lblMessageType, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblFeedback.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblMessageType, 8);
		data.left = new FormAttachment(lblFeedback, 1);
		data.width = 110;
		txtFeedback.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblMessageType, 8);
			data.left = new FormAttachment(txtFeedback, 1);		
			data.height = 20;		
			btnFeedback.setLayoutData(data);
		}
		//format
		data = new FormData();
		data.top = new FormAttachment(lblFeedback, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblFormat.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFeedback, 8);
		data.left = new FormAttachment(lblFormat, 1);
		data.width = 110;
		txtFormat.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblFeedback, 8);
			data.left = new FormAttachment(txtFormat, 1);		
			data.height = 20;		
			btnFormat.setLayoutData(data);
		}
		//backout_count
		data = new FormData();
		data.top = new FormAttachment(lblFormat, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblBackoutCount.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormat, 8);
		data.left = new FormAttachment(lblBackoutCount, 1);
		data.width = 110;
		txtBackoutCount.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblFormat, 8);
			data.left = new FormAttachment(txtBackoutCount, 1);		
			data.height = 20;		
			btnBackoutCount.setLayoutData(data);
		}
		//replyto queue name
		data = new FormData();
		data.top = new FormAttachment(lblBlackLine, 8);
		// The second column starts 35 pixels right of a first-column button, or of the text field
		// when there are no buttons. Each right-hand row attaches to a different first-column
		// control, but all those controls share one x position, so the column lines up. Its rows
		// stack on each other, starting below lblBlackLine.
		data.left = new FormAttachment(isDataConnectionDialog ? txtCCSID : btnCCSID, 35);
		// Right-column labels are 100 wide, 20 more than the left column's 80, and use the same
		// 110-wide text and 1-pixel spacing.
		data.width = 100;
		lblReplyToQueueName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblBlackLine, 8);
		data.left = new FormAttachment(lblReplyToQueueName, 1);
		data.width = 110;
		txtReplyToQueueName.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblBlackLine, 8);
			data.left = new FormAttachment(txtReplyToQueueName, 1);		
			data.height = 20;		
			btnReplyToQueueName.setLayoutData(data);
		}
		//replyto queue manager name
		data = new FormData();
		data.top = new FormAttachment(lblReplyToQueueName, 8);
		// The vertical position comes from the right column's own previous label and the
		// horizontal one from the Encoding row; the two attachments are independent of each other.
		data.left = new FormAttachment(isDataConnectionDialog ? txtEncoding : btnEncoding, 35);
		data.width = 100;
		lblReplyToQueueManagerName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblReplyToQueueName, 8);
		data.left = new FormAttachment(lblReplyToQueueManagerName, 1);
		data.width = 110;
		txtReplyToQueueManagerName.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblReplyToQueueName, 8);
			data.left = new FormAttachment(txtReplyToQueueManagerName, 1);		
			data.height = 20;		
			btnReplyToQueueManagerName.setLayoutData(data);
		}
		//user id
		data = new FormData();
		data.top = new FormAttachment(lblReplyToQueueManagerName, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtExpiry : btnExpiry, 35);
		data.width = 100;
		lblUserId.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblReplyToQueueManagerName, 8);
		data.left = new FormAttachment(lblUserId, 1);
		data.width = 110;
		txtUserId.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblReplyToQueueManagerName, 8);
			data.left = new FormAttachment(txtUserId, 1);		
			data.height = 20;		
			btnUserId.setLayoutData(data);
		}
		//accounting_token
		data = new FormData();
		data.top = new FormAttachment(lblUserId, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtPersistence : btnPersistence, 35);
		data.width = 100;
		lblAccountingToken.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblUserId, 8);
		data.left = new FormAttachment(lblAccountingToken, 1);
		data.width = 110;
		txtAccountingToken.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblUserId, 8);
			data.left = new FormAttachment(txtAccountingToken, 1);		
			data.height = 20;		
			btnAccountingToken.setLayoutData(data);
		}
		//application_id_data
		data = new FormData();
		data.top = new FormAttachment(lblAccountingToken, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtPriority : btnPriority, 35);
		data.width = 100;
		lblApplicationIdData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAccountingToken, 8);
		data.left = new FormAttachment(lblApplicationIdData, 1);
		data.width = 110;
		txtApplicationIdData.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblAccountingToken, 8);
			data.left = new FormAttachment(txtApplicationIdData, 1);		
			data.height = 20;		
			btnApplicationIdData.setLayoutData(data);
		}
		//put_application_name
		data = new FormData();
		data.top = new FormAttachment(lblApplicationIdData, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtTargetClient : btnTargetClient, 35);
		data.width = 100;
		lblPutApplicationName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblApplicationIdData, 8);
		data.left = new FormAttachment(lblPutApplicationName, 1);
		data.width = 110;
		txtPutApplicationName.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblApplicationIdData, 8);
			data.left = new FormAttachment(txtPutApplicationName, 1);		
			data.height = 20;		
			btnPutApplicationName.setLayoutData(data);
		}
		//put_date_time
		data = new FormData();
		data.top = new FormAttachment(lblPutApplicationName, 8);
		// Here the anchor jumps to the Correlation ID row, and the next row uses Message ID. Only
		// the x position is taken, so the pairing does not have to follow row order, but the
		// anchor control must exist.
		data.left = new FormAttachment(isDataConnectionDialog ? txtCorrelationID : btnCorrelationID, 35);
		data.width = 100;
		lblPutDateTime.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPutApplicationName, 8);
		data.left = new FormAttachment(lblPutDateTime, 1);
		data.width = 110;
		txtPutDateTime.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblPutApplicationName, 8);
			data.left = new FormAttachment(txtPutDateTime, 1);		
			data.height = 20;		
			btnPutDateTime.setLayoutData(data);
		}
		//application_origin data
		data = new FormData();
		data.top = new FormAttachment(lblPutDateTime, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtMessageID : btnMessageID, 35);
		data.width = 100;
		lblApplicationOriginData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPutDateTime, 8);
		data.left = new FormAttachment(lblApplicationOriginData, 1);
		data.width = 110;
		txtApplicationOriginData.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblPutDateTime, 8);
			data.left = new FormAttachment(txtApplicationOriginData, 1);		
			data.height = 20;		
			btnApplicationOriginData.setLayoutData(data);
		}
		//group_id
		data = new FormData();
		data.top = new FormAttachment(lblApplicationOriginData, 8);
		// Group Id takes its x position from the Version row. Its vertical position still follows
		// Application Origin Data.
		data.left = new FormAttachment(isDataConnectionDialog ? txtVersion : btnVersion, 35);
		data.width = 100;
		lblGroupId.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblApplicationOriginData, 8);
		data.left = new FormAttachment(lblGroupId, 1);
		data.width = 110;
		txtGroupId.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblApplicationOriginData, 8);
			data.left = new FormAttachment(txtGroupId, 1);		
			data.height = 20;		
			btnGroupId.setLayoutData(data);
		}
		//message_seq_num
		data = new FormData();
		data.top = new FormAttachment(lblGroupId, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtReport : btnReport, 35);
		data.width = 100;
		lblMessageSequenceNumber.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblGroupId, 8);
		data.left = new FormAttachment(lblMessageSequenceNumber, 1);
		data.width = 110;
		txtMessageSequenceNumber.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblGroupId, 8);
			data.left = new FormAttachment(txtMessageSequenceNumber, 1);		
			data.height = 20;		
			btnMessageSequenceNumber.setLayoutData(data);
		}
		//offset
		data = new FormData();
		data.top = new FormAttachment(lblMessageSequenceNumber, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtMessageType : btnMessageType, 35);
		data.width = 100;
		lblOffset.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblMessageSequenceNumber, 8);
		data.left = new FormAttachment(lblOffset, 1);
		data.width = 110;
		txtOffset.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblMessageSequenceNumber, 8);
			data.left = new FormAttachment(txtOffset, 1);		
			data.height = 20;		
			btnOffset.setLayoutData(data);
		}
		//message flags
		data = new FormData();
		data.top = new FormAttachment(lblOffset, 8);
		data.left = new FormAttachment(isDataConnectionDialog ? txtFeedback : btnFeedback, 35);
		data.width = 100;
		lblMessageFlags.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOffset, 8);
		data.left = new FormAttachment(lblMessageFlags, 1);
		data.width = 110;
		txtMessageFlags.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblOffset, 8);
			data.left = new FormAttachment(txtMessageFlags, 1);		
			data.height = 20;		
			btnMessageFlags.setLayoutData(data);
		}
		//original_length
		data = new FormData();
		// Original Length continues the left column directly under Backout Count, at the same
		// 80/110 widths.
		data.top = new FormAttachment(lblBackoutCount, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblOriginalLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblBackoutCount, 8);
		data.left = new FormAttachment(lblOriginalLength, 1);
		data.width = 110;
		txtOriginalLength.setLayoutData(data);
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblBackoutCount, 8);
			data.left = new FormAttachment(txtOriginalLength, 1);		
			data.height = 20;		
			btnOriginalLength.setLayoutData(data);
		}
		//correlation id
		data = new FormData();
		data.top = new FormAttachment(lblOriginalLength, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblCorrelationID.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOriginalLength, 8);
		data.left = new FormAttachment(lblCorrelationID, 1);
		data.width = 110;
		txtCorrelationID.setLayoutData(data);
		// left tracks the rightmost control of the row, so the hex box sits one pixel after the
		// button, or after the text field when there is no button.
		Control left = txtCorrelationID;
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblOriginalLength, 8);
			data.left = new FormAttachment(txtCorrelationID, 1);		
			data.height = 20;		
			btnCorrelationID.setLayoutData(data);
			left = btnCorrelationID;
		}
		data = new FormData();
		data.top = new FormAttachment(lblOriginalLength, 8);
		data.left = new FormAttachment(left, 1);		
		data.height = 20;		
		chkHexCorrelationID.setLayoutData(data);
		//message id
		data = new FormData();
		data.top = new FormAttachment(lblCorrelationID, 8);
		data.left = new FormAttachment(0, 5);
		data.width = 80;
		lblMessageID.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblCorrelationID, 8);
		data.left = new FormAttachment(lblMessageID, 1);
		data.width = 110;
		txtMessageID.setLayoutData(data);
		// Reset for the Message ID row, using the same rule as the correlation row.
		left = txtMessageID;
		if(!isDataConnectionDialog){
			data = new FormData();
			data.top = new FormAttachment(lblCorrelationID, 8);
			data.left = new FormAttachment(txtMessageID, 1);		
			data.height = 20;		
			btnMessageID.setLayoutData(data);
			left = btnMessageID;
		}
		data = new FormData();
		data.top = new FormAttachment(lblCorrelationID, 8);
		data.left = new FormAttachment(left, 1);		
		data.height = 20;		
		chkHexMessageID.setLayoutData(data);
		Utils.changeStyles(comp);
		// The composite becomes the tab's page only after all children and their layout data are
		// set.
		tabItem.setControl(comp);		
	}
	
	//-----------------------------------------------------------------------------------------------------------------------
	private void createCustomHeaderFieldsTab(TabItem tabItem){
		//attach main composite
		Composite comp = new Composite(tabFolder, SWT.NONE);
		// Builds the custom page: the same title band as the other tab, then a full-width table
		// that stops 35 pixels above the bottom to leave room for Add and Delete. The rows are
		// filled later by populateCustomHeaderFields.
		comp.setLayout(new FormLayout());
		Label lblTitle = new Label(comp, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_MQ_CUSTOM_HEADER_FIELDS_TIT"));
		Label lblDescription = new Label(comp, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_MQ_CUSTOM_HEADER_FIELDS_DESC"));
		Label lblBlackLine = new Label(comp, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(comp, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		//
		//insert table and buttons
		table = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The three editors are created once here and reused for every row. setSelectedRow only
		// swaps the controls they hold.
		editorKey = new TableEditor(table);
		editorValue = new TableEditor(table);
		editorButton = new TableEditor(table);
		// Any user selection change on the table moves the editors to the newly selected row.
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setSelectedRow();
			}
		});
		//columns
		TableColumn column0 = new TableColumn(table, SWT.NONE);
		// Column 0 holds only the current-row marker image, and column 3 holds the "..." text that
		// becomes the picker button's caption. With two 205-wide text columns, the fixed widths
		// add up to 458 pixels, and none of the columns can be resized.
		column0.setText("");
		column0.setWidth(20);
		column0.setResizable(false);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("COL_KEY_NAME"));
		column1.setWidth(205);
		column1.setResizable(false);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(LocalizedText.getLocalizedString("COL_KEY_VAL"));
		column2.setWidth(205);
		column2.setResizable(false);
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setText("");
		column3.setWidth(28);
		column3.setResizable(false);
		//add add and del buttons
		Button btnAdd = new Button(comp, SWT.PUSH);
		//add click
		btnAdd.setText(LocalizedText.getLocalizedString("BTN_ADD"));
		btnAdd.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				//add new row
				TableItem item = new TableItem(table, SWT.NONE);
				item.setImage(0, ImageManager.imgTableRowCurrent16);
				// A new row starts with the localized key-column header as a placeholder key and
				// an empty value. saveCustomFields leaves the row out while its key still equals
				// that placeholder. table.setSelection sends no selection event, so setSelectedRow
				// is called directly afterwards.
				item.setText(1, LocalizedText.getLocalizedString("COL_KEY_NAME"));
				item.setText(2, "");
				item.setText(3, "...");
				//select the item just added
				table.setSelection(new TableItem[]{item});
				//select currently selected row (refresh)
				setSelectedRow();
			}
		});
		Button btnDelete = new Button(comp, SWT.PUSH);
		//add click		
		btnDelete.setText(LocalizedText.getLocalizedString("MNU_DEL"));
		// The table is single-select, so items[0] is the only selected row.
		btnDelete.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				//insure that an item is selected for delete
				TableItem[] items = table.getSelection();
				if(items.length > 0){
					//get first selected item
					TableItem item = items[0];
					// Disposing the item removes the row. The editors still hold controls for it,
					// which the branches below either replace or dispose.
					item.dispose();
					//refresh if items still exist
					items = table.getItems();
					if(items.length > 0){
						// After a delete the first row is selected, not the neighbour of the
						// removed row, and the editors move there.
						table.setSelection(0);
						setSelectedRow();
					} else {
						//clear editors
						Control oldEditor = editorKey.getEditor();
						if(oldEditor != null) oldEditor.dispose();
						oldEditor = editorValue.getEditor();
						if(oldEditor != null) oldEditor.dispose();
						oldEditor = editorButton.getEditor();
						if(oldEditor != null) oldEditor.dispose();
					}
				} else {
					// Pressing Delete with no row selected shows an error box and changes nothing.
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
			}
		});
		
		//add layout managers
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		
		data = new FormData();
		// The table runs from the black rule to 35 pixels above the bottom. Add and Delete sit 5
		// pixels below it, each 100 wide, with Delete 10 pixels right of Add.
		data.top = new FormAttachment(lblBlackLine, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -35);
		table.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(table, 5);
		data.left = new FormAttachment(0, 10);
		data.width = 100;
		btnAdd.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(table, 5);
		data.left = new FormAttachment(btnAdd,10);
		data.width = 100;
		btnDelete.setLayoutData(data);
		
		Utils.changeStyles(comp);
		tabItem.setControl(comp);
	}	
	//-----------------------------------------------------------------------------------------------------------------------
	private Font getFontForControl(String key){
		// Bold marks a value that differs from its baseline. For example, "1208" against "1208" is
		// normal, "abc" against "ABC" is also normal because case is ignored, and "1209" is bold.
		// A null value is never bold. A present value with no baseline entry is bold, since
		// equalsIgnoreCase(null) is false, so even an empty string written on focus loss turns
		// bold when the baseline lacks the key.
		if(predefinedAttrMap != null){
			String myValue = (String)attributeMap.get(key);
			String preDefValue = (String)predefinedAttrMap.get(key);
			if(myValue != null && !myValue.equalsIgnoreCase(preDefValue)){
				return Session.getDefaultSystemFontAsBold();
			}
		}
		// Also reached for every key whenever predefinedAttrMap is null.
		return Session.getDefaultSystemFont();
	}
	//-----------------------------------------------------------------------------------------------------------------------	
	private void setSelectedRow(){
		//clear editors
		Control oldEditor = editorKey.getEditor();
		// Moves editing to the selected row. The previous editor controls are disposed first,
		// because each call builds fresh widgets and the editors keep only the last ones bound.
		if(oldEditor != null) oldEditor.dispose();
		oldEditor = editorValue.getEditor();
		if(oldEditor != null) oldEditor.dispose();
		oldEditor = editorButton.getEditor();
		if(oldEditor != null) oldEditor.dispose();
		//iterate through all the rows removing the current selected icon
		TableItem[] items = table.getItems();
		// All markers are reset to blank and only the selected row gets the current-row image, so
		// at most one row shows it.
		for(int i = 0; i<items.length; i++){
			TableItem item = items[i];
			item.setImage(0, ImageManager.imgTableRowBlank16);
		}
		//insure that there is a selection
		final int index = table.getSelectionIndex();
		// With no selection, for example after the last row is deleted, the editors stay cleared
		// and every marker stays blank.
		if(index == -1) return;
		final TableItem item = table.getItem(index);
		item.setImage(0, ImageManager.imgTableRowCurrent16);
		//compose editors
		//add field 1 to the tableeditor		
		final Text txtKey = new Text(table, SWT.BORDER);
		// The editors start from the row's cell text and select all of it, so typing replaces the
		// old text.
		txtKey.setText(item.getText(1));
		txtKey.selectAll();
		txtKey.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event) {
				// The cell text changes only when the editor loses focus. The disposed check skips
				// the write when the row was deleted while its editor still had focus.
				if(!item.isDisposed()){
					item.setText(1, txtKey.getText());
				}
			}
		});
		txtKey.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Arrow keys in either text editor move the selection up or down a row;
				// determineIfDirectionalTableMovement does the bounds check.
				determineIfDirectionalTableMovement(e.keyCode);
			}
		});
		//add field 2 to the tableeditor
		final Text txtValue = new Text(table, SWT.BORDER);
		txtValue.setText(item.getText(2));
		txtValue.selectAll();
		txtValue.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event) {
				if(!item.isDisposed()){
					item.setText(2, txtValue.getText());
				}
			}
		});
		txtValue.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				determineIfDirectionalTableMovement(e.keyCode);
			}
		});
		//add field 3 to the tableeditor
		Button btnDialog = new Button(table, SWT.PUSH);
		// The caption comes from column 3, which Add and populateCustomHeaderFields both set to
		// "...".
		btnDialog.setText(item.getText(3));
		//add click
		btnDialog.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				try{
					HashMap props = new HashMap();
					// The picker gets the value editor as its target and the key editor's current
					// text as TYPE, so a key that has been typed but not yet committed to the cell
					// is what it sees.
					props.put("TXT_REMOTE", txtValue);
					props.put("TYPE", txtKey.getText());
					@SuppressWarnings("unused")
					WFSessionVarWizard2 wizard = new WFSessionVarWizard2(props, true);
					// The value cell is refreshed as soon as the picker returns, instead of
					// waiting for the value editor to lose focus.
					if(!item.isDisposed()){
						item.setText(2, txtValue.getText());
					}
				} catch (Throwable t) {
					@SuppressWarnings("unused")
					ExceptionScreen screen = new ExceptionScreen(t);
				}
			}
		});
		//wire these up to the current row
		editorKey.horizontalAlignment = SWT.LEFT;
		// The key and value editors stretch to fill their cells, with at least 50 pixels each. The
		// button keeps its own width, at least 25, left-aligned in the 28-pixel column.
		editorKey.grabHorizontal = true;
		editorKey.minimumWidth = 50;
		editorValue.horizontalAlignment = SWT.LEFT;
		editorValue.grabHorizontal = true;
		editorValue.minimumWidth = 50;
		editorButton.horizontalAlignment = SWT.LEFT;
		editorButton.grabHorizontal = false;
		editorButton.minimumWidth = 25;
		//add to editors
		editorKey.setEditor(txtKey, item, 1);
		editorValue.setEditor(txtValue, item, 2);
		// After binding, focus goes to the key editor, so a row just added or selected is ready
		// for typing its key.
		editorButton.setEditor(btnDialog, item, 3);
		//set focus
		txtKey.setFocus();
	}
	//-----------------------------------------------------------------------------------------------------------------------
	private void determineIfDirectionalTableMovement(int keyCode){
		// Up moves only when the index is above 0, and Down only when it is below the last index.
		// For example, with 3 rows at index 2, Down does nothing. With no selection (index -1), Up
		// is ignored and Down selects row 0.
		if(keyCode == SWT.ARROW_UP){
			int idx = table.getSelectionIndex();
			if(idx > 0){
				// table.setSelection sends no selection event, so setSelectedRow is called
				// directly to move the editors and the marker.
				table.setSelection(idx-1);
				setSelectedRow();
			}
		} else if(keyCode == SWT.ARROW_DOWN){
			int idx = table.getSelectionIndex();
			if(idx < table.getItemCount()-1){
				table.setSelection(idx+1);
				setSelectedRow();
			}
		}
	}	
	//-----------------------------------------------------------------------------------------------------------------------		
	private void populateCustomHeaderFields(){
		// Rebuilds the table rows from APP_DEFINED_HEADER_FIELDS. A missing or empty string yields
		// one placeholder row, the same as pressing Add once.
		String values = (String)attributeMap.get("APP_DEFINED_HEADER_FIELDS");
		if(values == null || values.length() == 0){
			//if there are no values then make one blank example row
			//add new row
			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(0, ImageManager.imgTableRowCurrent16);
			item.setText(1, LocalizedText.getLocalizedString("COL_KEY_NAME"));
			item.setText(2, "");
			item.setText(3, "...");
			//select the item just added
			table.setSelection(new TableItem[]{item});
			//select currently selected row (refresh)
			setSelectedRow();
		} else {
			//format: export.key-foo1[0x001F]export.value-value1[0x001E]export.key-foo2[0x001F]export.value-value2[0x001E]export.key-foo3[0x001F]export.value-value3[0x001E]
			String[] pairs = values.split("\u001E");
			// Trace: foo1, 0x1F, bar, 0x1E, foo2, 0x1F, 0x1E splits on 0x1E into "foo1 0x1F bar"
			// and "foo2 0x1F". String.split drops trailing empty strings, so no empty third record
			// appears and the second record splits to just "foo2".
			for(int i = 0; i<pairs.length;i++){
				//key-foo1[0x001F]export.value-value1
				String pair = pairs[i];
				String[] thisPair = pair.split("\u001F");
				// Length 0 happens only for a record made up entirely of 0x1F characters, which is
				// skipped. A record with one part becomes a key with an empty value.
				if(thisPair.length != 0){
					String key = thisPair[0];
					String value = "";
					if(thisPair.length > 1){
						// Only the first two parts are used. Anything after a second 0x1F in the
						// same record is ignored.
						value = thisPair[1];
					}
					//add this pair to the rows
					//add new row
					TableItem item = new TableItem(table, SWT.NONE);
					// Each added row is selected and setSelectedRow is called, because
					// table.setSelection sends no event. After the loop, the last row is the one
					// holding the live editors.
					item.setImage(0, ImageManager.imgTableRowCurrent16);
					item.setText(1, key);
					item.setText(2, value);
					item.setText(3, "...");
					//select the item just added
					table.setSelection(new TableItem[]{item});
					//select currently selected row (refresh)
					setSelectedRow();
				}
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------	
	private void saveCustomFields(){
		//format: export.key-foo1[0x001F]export.value-value1[0x001E]export.key-foo2[0x001F]export.value-value2[0x001E]export.key-foo3[0x001F]export.value-value3[0x001E]
		String appValues = "";
		//iterate thru the rows and save
		TableItem[] items = table.getItems();
		// Serialises every row in table order as key, 0x1F, value, 0x1E. For example, rows (foo1,
		// bar) and (foo2, empty) give foo1, 0x1F, bar, 0x1E, foo2, 0x1F, 0x1E, which
		// populateCustomHeaderFields reads back as the same two rows.
		for(int i = 0; i<items.length; i++){
			TableItem item = items[i];
			// The cell text is read, not the editor widgets. A key or value that is still only in
			// an open editor reaches the saved string only once that editor's focus loss has
			// copied it into the row.
			String key = item.getText(1);
			String value = item.getText(2);
			// A row is left out while its key still equals the localized key-column header, the
			// placeholder that Add sets, or while its value equals the value-column header text.
			// An empty table stores an empty string, which reloads as one placeholder row.
			if(!key.equals(LocalizedText.getLocalizedString("COL_KEY_NAME")) && !value.equals(LocalizedText.getLocalizedString("COL_KEY_VAL"))){
				appValues += key + "\u001F" + value + "\u001E";
			}
		}
		//put back in attributemap
		attributeMap.put("APP_DEFINED_HEADER_FIELDS", appValues);		
	}
}
