/*
 * Runs the second page of a modal wizard that asks for the path to a description file, whose kind
 * comes from props "TYPE", and for DTD and XSD also asks for a root element. The props map is the
 * state shared between wizard pages: this page reads TYPE, PATH, ROOT and GENERATE_997, and writes
 * STATUS, PATH, ROOT and parsed templates under the keys "DTD", "XSD" or "XML". Leaving the path
 * field or picking a file calls populateRoots, which parses the file, fills the root combo and
 * caches the template. Next checks the input, parses only if no template is cached, and opens
 * CreateNewInboundWizard4. Back stores the entries and opens CreateNewInboundWizard1. The
 * constructor returns only after the shell is disposed, because it runs its own event loop.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.xml.DTDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class CreateNewInboundWizard2 {

	/**
	 * Disposed by Escape, Back, Next and Cancel, which ends the event loop at the end of the
	 * constructor.
	 */
	Shell shell;
	Tree workflowGroupNavigatorTree;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * Read from Session when the instance is created, before the constructor body runs, so
	 * "DISPLAY" must already be stored; the event loop sleeps and dispatches on it.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");	
	
	/**
	 * Also stored in props under "STATUS", so code that holds props can reach this label.
	 */
	public Label lblStatus;
	Label lblRoot;
	
	Text txtPath;
	Combo cmbRoot;
	Button btnGenerate997;
	Button btnPath;
	Button btnGenerateAck;
	
	/**
	 * props must hold "TYPE", because several handlers call props.get("TYPE").toString(), which
	 * throws a NullPointerException if it is absent.
	 */
	public CreateNewInboundWizard2(Tree tr, HashMap props) {
		workflowGroupNavigatorTree = tr;
		// Start Building GUI
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		shell.setSize(495, 495);	
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// A saved wizard rectangle keeps every page at the place and size the last page had; with
		// none saved, the shell is centred on the workbench using its own size.
		if(ClientController.getWizardLocation()!=null){
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();			
	        int x = XMLEditor.getCenterXofWorkbench(rect.width);
	        int y = XMLEditor.getCenterYofWorkbench(rect.height);;					        
	        shell.setLocation(x,y);
		}
		
		// Runs when the user closes the window from the title bar. Calling dispose() does not send
		// the Close event, so the Escape handler below disposes the shell without saving its
		// bounds.
		shell.addShellListener(new ShellAdapter(){
			@Override
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		Label lblTitle = new Label (shell,SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD2_TIT"));

		Label lblDescription = new Label (shell,SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD2_DESC"));
		
		Label lblBlackLine = new Label (shell,SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label (shell,SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		lblStatus = new Label (shell, SWT.NONE);
		lblStatus.setText("");
		props.put("STATUS", lblStatus);
		
		final Label lblPath = new Label (shell, SWT.NONE);
		// The raw TYPE value is appended to the prompt, so TYPE "XSD" ends the label with "XSD:".
		lblPath.setText(LocalizedText.getLocalizedString("FRG_ENTER_FULL_PATH_TO_") + props.get("TYPE") + ":");

		txtPath = new Text(shell, SWT.BORDER);
		// A PATH left by an earlier visit, for example after Back from a later page, is shown
		// again.
		txtPath.setText(props.get("PATH") != null ? ((String) props.get("PATH")) : "");
		// Every focus loss with a non-empty path parses the file again and rebuilds the combo,
		// even if the text has not changed. Errors thrown here are shown in an ExceptionScreen.
		txtPath.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				try {
					if (txtPath.getText() == null || txtPath.getText().length() == 0) return;
					populateRoots(txtPath.getText(), cmbRoot, props);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnPath = new Button(shell, SWT.PUSH);
		btnPath.setText("..."); 
		btnPath.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try{
						FileDialog dialog = new FileDialog(shell, SWT.OPEN);
						// "All Files" is listed first, so it is the filter the dialog starts with;
						// a TYPE not listed here leaves the dialog's default filters.
						if (props.get("TYPE").toString().equals("DTD")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "Data Type Definition Files (*.dtd)"});
							dialog.setFilterExtensions(new String [] {"*.*", "*.dtd"});
						} else if (props.get("TYPE").toString().equals("XSD")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "XSD Files (*.xsd)"});
							dialog.setFilterExtensions(new String [] {"*.*", "*.xsd"});
						} else if (props.get("TYPE").toString().equals("XML")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "XML Files (*.xml)"});
							dialog.setFilterExtensions(new String [] {"*.*", "*.xml"});
						} else if (props.get("TYPE").toString().equals("SEF")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "SEF Files (*.sef)"});
							dialog.setFilterExtensions(new String [] {"*.*","*.sef"});
						} else if (props.get("TYPE").toString().equals("SQL")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "SQL Files (*.sql)"});
							dialog.setFilterExtensions(new String [] {"*.*", "*.sql"});
						} else if (props.get("TYPE").toString().equals("CSV")) {
							dialog.setFilterNames(new String [] {"All Files (*.*)", "CSV Files (*.csv)"});
							dialog.setFilterExtensions(new String [] {"*.*", "*.csv"});
						}
						// The starting folder is the one remembered from the last file chosen in
						// any file dialog that uses ClientController.
						String lastPath = ClientController.getFileChooserLastLocation();
						dialog.setFilterPath(lastPath);
						String file = dialog.open();
						if (file != null) {
							// The last folder is split at the final slash or backslash, so it
							// works whatever separator the dialog returned. If the result has
							// neither, lastIndexOf gives -1 and substring throws, which the
							// catch turns into an ExceptionScreen.
							lastPath = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));
							ClientController.setFileChooserLastLocation(lastPath);
							txtPath.setText(file);
							// populateRoots is called directly, because setting the text from code
							// does not move focus and would not trigger the focus handler.
							populateRoots(file, cmbRoot, props);
						}
					}catch (Throwable t) {
			            new ExceptionScreen(t);
			        }
				}
		});
		
		// Created hidden; only the SEF branch below shows it and gives it a position.
		btnGenerate997 = new Button(shell, SWT.CHECK);
		btnGenerate997.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
		btnGenerate997.setVisible(false);

		btnGenerateAck = new Button(shell, SWT.CHECK);
		btnGenerateAck.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
		btnGenerateAck.setVisible(false);
		
		lblRoot = new Label(shell, SWT.NONE);
		lblRoot.setText(LocalizedText.getLocalizedString("LBL_ROOT_ELEM_NM"));

		cmbRoot = new Combo(shell, SWT.BORDER);

		// The DTD and XSD branches are the same: they restore ROOT and place the combo one row
		// below the path, from x 175 to 10 px before the right edge, with its label right-aligned
		// 10 px to its left. XML hides the root controls because the root name comes from parsing
		// the file.
		if ("DTD".equals(props.get("TYPE"))) {
			cmbRoot.setText(props.get("ROOT") != null ? ((String) props.get("ROOT")) : "");
			FormData data = new FormData();
			data.top = new FormAttachment(lblPath, 10);
			data.left = new FormAttachment(0, 175);
			data.right = new FormAttachment(100, -10);
			
			cmbRoot.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPath, 10);
			data.right = new FormAttachment(cmbRoot, -10);
			lblRoot.setLayoutData(data);
			
		} else if ("XSD".equals(props.get("TYPE"))) {
			cmbRoot.setText(props.get("ROOT") != null ? ((String) props.get("ROOT")) : "");
			FormData data = new FormData();
			data.top = new FormAttachment(lblPath, 10);
			data.left = new FormAttachment(0, 175);
			data.right = new FormAttachment(100, -10);

			cmbRoot.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPath, 10);
			data.right = new FormAttachment(cmbRoot, -10);
			
			lblRoot.setLayoutData(data);
		} else if ("XML".equals(props.get("TYPE"))) {
			cmbRoot.setVisible(false);
			lblRoot.setVisible(false);
		} else if ("SEF".equals(props.get("TYPE"))) {
			cmbRoot.setVisible(false);
			lblRoot.setVisible(false);
			btnGenerate997.setVisible(true);
			// Checked only when GENERATE_997 is the exact string "TRUE"; a missing key or any
			// other value leaves it unchecked.
			btnGenerate997.setSelection("TRUE".equals(props.get("GENERATE_997")));
			FormData data = new FormData();
			data.top = new FormAttachment(lblPath, 10);
			data.left = new FormAttachment(0, 175);
			data.right = new FormAttachment(100, -10);
			btnGenerate997.setLayoutData(data);
		}
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		Button btnBack = new Button(shell,SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back saves PATH without checking it, and ROOT for DTD and XSD, so both come back if the
		// user returns here. Any parsed templates already in props are left in place.
		btnBack.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("PATH", txtPath.getText());
				if (props.get("TYPE").toString().equals("DTD")) {
					props.put("ROOT", cmbRoot.getText());
				} else if ("XSD".equals(props.get("TYPE"))) {
					props.put("ROOT", cmbRoot.getText());
				} else if ("XML".equals(props.get("TYPE"))) {
					//no values required
				}
				// This shell is disposed before the previous page is built, so only one wizard
				// shell is open.
				shell.dispose();
				new CreateNewInboundWizard1(workflowGroupNavigatorTree, props);
			}
		});
			
		Button btnNext = new Button(shell,SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// Next checks in this order: a non-blank path; for DTD and XSD a non-blank root; then a
		// parsed template, made here if none is cached. Each failure shows a box and returns, so
		// the page stays open and props is not moved forward.
		btnNext.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				if (txtPath.getText().trim().length() == 0){
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_FULL_PATH_TO_DESC_FILE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				} else {
					if (props.get("TYPE").toString().equals("DTD")) {
						if (cmbRoot.getText().trim().length() == 0) {
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						} else {
							// A parsed template may already be in props from populateRoots. It is
							// parsed here only if it is absent, so a file that fails to parse
							// blocks the move forward. A failed parse in populateRoots drops the
							// template cached from an earlier path.
							if (props.get("DTD") == null) {
								try {
									DTDToInboundTemplate dtdIn = new DTDToInboundTemplate(txtPath.getText());
									props.put("DTD", dtdIn);
								} catch (Exception e) {
									MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
									box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_") + e.getMessage());
									box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
									box.open();
									return;
								}
							}
							props.put("ROOT", cmbRoot.getText());
						}
					} else if (props.get("TYPE").toString().equals("XSD")) {
						if (cmbRoot.getText().trim().length() == 0) {
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						} else {
							// Same cache-or-parse rule as the DTD branch, with the schema parser
							// and its own error text.
							if (props.get("XSD") == null) {
								try {
									XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(txtPath.getText());
									props.put("XSD", xsdIn);
								} catch (Exception e){
									MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
									box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_") + e.getMessage());
									box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
									box.open();
									return;
								}
							}
								props.put("ROOT", cmbRoot.getText());
						}
					} else if (props.get("TYPE").toString().equals("XML")) {
						// Same cache-or-parse rule as the DTD branch, applied to XML.
						if (props.get("XML") == null) {
							try {
								XMLToInboundTemplate xmlIn = new XMLToInboundTemplate(txtPath.getText());
								// ROOT comes from the document's own root name, since this page
								// has no root input for XML.
								props.put("ROOT", xmlIn.getRootName());
								props.put("XML", xmlIn);
							} catch (Exception e) {
								MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
								box.setMessage("Error parsing XML file" + e.getMessage());
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
								return;
							}
						}
					} else if (props.get("TYPE").toString().equals("SEF")) {
						// Stored as the strings "TRUE" or "FALSE", the same form the constructor
						// reads back.
						props.put("GENERATE_997", (btnGenerate997.getSelection() ? "TRUE" : "FALSE"));
					}
				}	
				
				// PATH is written only once validation has passed. The XML type uses "XML" and
				// "ROOT" from populateRoots, or parses the file above if they are absent.
				props.put("PATH", txtPath.getText());
				
				shell.dispose();
				// Goes to CreateNewInboundWizard4 directly, with props carrying PATH, ROOT and any
				// cached template.
				new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);
			}
		});
		
		Button btnFinish = new Button(shell,SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Created disabled and never enabled on this page.
		btnFinish.setEnabled(false);
		
		Button btnCancel = new Button(shell,SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		// Cancel saves the bounds and closes without opening another page; props keeps only what
		// earlier steps wrote, and PATH is not updated.
		btnCancel.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		// FormAttachment(n, offset) measures n percent of the client area plus the offset, so
		// (100, -47) is 47 px from the right or bottom edge. The swoosh takes the top-right
		// corner, 40 px high; title and description stack to its left at 20 px each, and the black
		// line sits under the swoosh.
		FormLayout form = new FormLayout ();
		shell.setLayout (form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		// The path row sits 100 px from the top: the text runs from x 175 to 50 px before the
		// right edge, the "..." button fills the gap up to 10 px before the edge, and the label is
		// right-aligned 4 px before the text.
		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(0, 175);
		data.right = new FormAttachment(100, -50);		
		txtPath.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(txtPath, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPath.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.right = new FormAttachment(txtPath, -4);		
		lblPath.setLayoutData(data);
		
		//button layout
		data = new FormData();
		// The buttons at the bottom are chained from right to left. For a client area 480 px wide,
		// Cancel spans 405 to 475, Finish 331 to 401, Next 257 to 327, and Back 187 to 257,
		// touching Next with no gap.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -70);
		data.left = new FormAttachment(2, 0);			
		data.width = 400;
		lblStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnCancel, -4);		
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnFinish, -4);		
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnNext, 0);		
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		//add default button
		shell.setDefaultButton(btnNext);
		
        //open shell and listen for events
		shell.open();
		
		//set styles
		Utils.changeStyles(shell);
        
		// Blocks until one of the handlers disposes the shell, then returns.
		while (!shell.isDisposed()) {
		  if (!display.readAndDispatch())
		  display.sleep();
		}
		
	}

	/**
	 * Parses file according to TYPE and caches the parsed template in props under "DTD", "XSD" or
	 * "XML". For DTD and XSD it also fills the root combo and ROOT. A parse failure is shown in a
	 * box and leaves the combo emptied, and removes any earlier template of that type from props.
	 */
	private void populateRoots(String file, Combo cmbRoots, HashMap props) {
		// Returns without parsing if any argument is null.
		if (file == null || cmbRoots == null || props == null) return;

		// The old entries are cleared before every parse, so the combo never mixes roots from two
		// files.
		cmbRoots.removeAll();
		if (props.get("TYPE").toString().equals("DTD")){	
			try {
				DTDToInboundTemplate dtdIn = new DTDToInboundTemplate(file);
				Collection possibleRoots = dtdIn.getPossibleRootNames();
				if(possibleRoots!= null){
					// setText runs on each pass, but every pass chooses the same value: the
					// parser's guess if it is non-empty, otherwise the first item. For roots [A,
					// B] and an empty guess, the combo ends at "A".
					Iterator itr = possibleRoots.iterator();
					while(itr.hasNext()){
						String root = (String) itr.next();
						cmbRoots.add(root);
						if (dtdIn.getRootGuess() != null && dtdIn.getRootGuess().length() > 0){
							cmbRoots.setText(dtdIn.getRootGuess());
						} else {
							cmbRoots.setText(cmbRoots.getItem(0));
						}
					}
					// If no root text was chosen, the status line asks the user to type the root.
					// ROOT is then written from the combo even when it is empty.
					if (cmbRoots != null && cmbRoots.getText().length() != 0){
						lblStatus.setText("");
					} else {
						lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					}
					// When getPossibleRootNames returns null, the combo, ROOT and status are left
					// as they are, but the template is still cached below.
					props.put("ROOT", cmbRoots.getText());
				}
				// Cached only after the parse and the combo updates succeed; the Next handler then
				// reuses it instead of parsing again.
				props.put("DTD", dtdIn);
			} catch (Exception e){
				props.remove("DTD");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_")+e.getMessage());
				box.open();
			}
		} else if (props.get("TYPE").toString().equals("XSD")){	
			try {
				XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(file);
				Collection possibleRoots = xsdIn.getPossibleRootNames();
				if(possibleRoots!= null){
					Iterator itr = possibleRoots.iterator();
					while(itr.hasNext()){
						String root = (String) itr.next();
						cmbRoots.add(root);
						if (xsdIn.getRootGuess() != null && xsdIn.getRootGuess().length() > 0){
							cmbRoots.setText(xsdIn.getRootGuess());
						} else {
							cmbRoots.setText(cmbRoots.getItem(0));
						}
					}
					if (cmbRoots != null && cmbRoots.getText().length() != 0) {
						lblStatus.setText("");
					} else {
						lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					}
					props.put("ROOT", cmbRoots.getText());
				}
				props.put("XSD", xsdIn);
			} catch (Exception e) {
				// Same rules as the DTD branch: the stale XSD template is dropped and the combo
				// stays empty.
				props.remove("XSD");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_")+e.getMessage());
				box.open();
			}
		} else if (props.get("TYPE").toString().equals("XML")){
			try {
				XMLToInboundTemplate xmlIn = new XMLToInboundTemplate(file);
				props.put("ROOT", xmlIn.getRootName());
				props.put("XML", xmlIn);
			} catch (Exception e) {
				props.remove("XML");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage("Error parsing XML file"+e.getMessage());
				box.open();
			}
		}
	}

}
