/*
 * Second page of the new outbound template wizard: a modal SWT window that asks for the path to a
 * DTD, XSD or XML description file and, for DTD and XSD, a root element name. The `props` map
 * shared with the other wizard pages carries the state. "TYPE" selects the branch, "PATH" and
 * "ROOT" hold the user's choices, and the parsed template object is cached under the type's own
 * key. populateRoots parses the file when the path loses focus or a file is chosen, and a path
 * edit drops that cache. Next parses again only when nothing is cached, stores PATH and opens
 * CreateNewOutboundWizard4, while Back stores ROOT and reopens CreateNewOutboundWizard1. The
 * constructor runs its own event loop, so it returns only once this shell is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

/**
 * All work happens in the constructor; populateRoots also reads the shell field, as the parent of
 * its error boxes, and the lblStatus field.
 */
public class CreateNewOutboundWizard2 {

	Shell shell;
	Tree workflowGroupNavigatorTree;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * The window is built on this session display, and it is the display whose events the
	 * constructor's loop reads and dispatches.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	/**
	 * Kept as a field so populateRoots can show a warning here when no root element could be
	 * chosen.
	 */
	Label lblStatus; 
	
	/**
	 * props must contain "TYPE", because several places call props.get("TYPE").toString() and
	 * would throw a NullPointerException without it.
	 */
	public CreateNewOutboundWizard2(Tree tr, final HashMap props) {
		
		this.workflowGroupNavigatorTree = tr;
		this.shell = new Shell(display, SWT.BORDER
                        | SWT.TITLE
                        | SWT.APPLICATION_MODAL);
	
		this.shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		this.shell.setSize(495, 495);
		this.shell.setImage(ImageManager.imgApplicationIcon16);
			  
		// Bounds saved by an earlier wizard page override the 495x495 default, so moving between
		// pages keeps the window where the user left it.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			this.shell.setBounds(rect);
		} else {
			display.getBounds();
			Rectangle r2 = shell.getBounds();
			
			// Only on the first page shown is the window centred on the workbench, using its own
			// width and height.
			int x = XMLEditor.getCenterXofWorkbench(r2.width);
			int y = XMLEditor.getCenterYofWorkbench(r2.height);
			this.shell.setLocation(x, y);
		}
		
		// Saves the bounds when the user closes the window, so the next wizard window opens at the
		// same place and size.
		this.shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();				
				ClientController.setWizardLocation(rect);
			}
		});
		
		// closes this window when the ESC key is pressed
		this.shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if(e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		// The leading spaces indent the title, and the description below it is indented further.
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD2_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD2_DESC"));
			
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label label = new Label(shell, SWT.NONE);
		// The prompt ends with the type, for example "DTD:", so the same page serves every
		// description type.
		label.setText(LocalizedText.getLocalizedString("FRG_ENTER_FULL_PATH_TO_") + props.get("TYPE")+":");
		
		final Text txtPath = new Text(shell, SWT.BORDER);
		// Restores the path when the user comes back to this page from page 4.
		txtPath.setText(props.get("PATH") != null ? (String) props.get("PATH") : "");
		
		// The combo is created without SWT.READ_ONLY, so a root name that was not offered can
		// still be typed.
		final Combo cmbRoots = new Combo(shell, SWT.BORDER);
		
		// A template parsed earlier, kept under its TYPE key (DTD, XSD or XML), belongs to the
		// old path, so it is dropped as soon as the path changes and Next parses the new file.
		txtPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				props.remove(props.get("TYPE"));
			}
		});
		
		// Parses as soon as the user leaves the path field, which fills the root choices before
		// Next is pressed. Empty text is skipped, and any throwable is shown in an ExceptionScreen
		// instead of escaping the listener.
		txtPath.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				try {
					if (txtPath.getText() == null || txtPath.getText().length() == 0) {
						return;						
					}
						
					populateRoots(txtPath.getText(), cmbRoots, props);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		Label lblRoot = new Label(shell, SWT.NONE);
		lblRoot.setText(LocalizedText.getLocalizedString("LBL_ROOT_ELEM_NM")); 
		
		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setText("");
		
		final Text txtRoot = new Text(shell, SWT.BORDER);
		
		Button btnFileChooser = new Button(shell, SWT.PUSH);
		btnFileChooser.setText("...");
		btnFileChooser.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				
				// Picks a filter pair for the type. "All Files" comes first, so the dialog opens
				// showing every file.
				if (props.get("TYPE").toString().equals("DTD")) {
					dialog.setFilterNames(new String[] {"All Files (*.*)", "Data Type Definition Files (*.dtd)"});
					dialog.setFilterExtensions(new String[] {"*.*", "*.dtd"});
					
				} else if (props.get("TYPE").toString().equals("XSD")) {
					dialog.setFilterNames(new String[] {"All Files (*.*)", "XSD Files (*.xsd)"});
					dialog.setFilterExtensions(new String[] {"*.*", "*.xsd"});
					
				} else if (props.get("TYPE").toString().equals("XML")) {
					dialog.setFilterNames(new String[] {"All Files (*.*)", "XML Files (*.xml)"});
					dialog.setFilterExtensions(new String[] {"*.*", "*.xml"});
					
				} else if (props.get("TYPE").toString().equals("SEF")) {
					dialog.setFilterNames(new String[] {"All Files (*.*)", "SEF Files (*.sef)"});
					dialog.setFilterExtensions(new String[] {"*.*", "*.sef"});
				}
				String lastPath = ClientController.getFileChooserLastLocation();
				// Starts the dialog in the folder used by the last file choice.
				dialog.setFilterPath(lastPath);
				String file = dialog.open();
				if (file != null) {
					// Everything before the last slash or backslash is remembered as the starting
					// folder for the next file dialog, for example "C:\\schemas\\a.dtd" gives
					// "C:\\schemas".
					lastPath = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));
					ClientController.setFileChooserLastLocation(lastPath);
					
					// The path is set before parsing. Setting it fires the modify listener, which
					// drops any cached template, and populateRoots then stores the new one. In the
					// other order, the fresh template would be removed again.
					txtPath.setText(file);
					populateRoots(file, cmbRoots, props);
				}
			}
		});
		
		// For DTD and XSD the combo sits 10 pixels below the path row, starting 175 pixels from
		// the left like the path field, with its label right-aligned against it. The free-text
		// root field is hidden in every branch here. For XML the combo is hidden too, because the
		// root comes from the file itself.
		if (props.get("TYPE").toString().equals("DTD")) {
			txtRoot.setVisible(false);
			// Restores a root chosen earlier, when returning to this page.
			cmbRoots.setText(props.get("ROOT") != null ? (String) props.get("ROOT") : "");
			
			FormData data = new FormData();
			data.top = new FormAttachment(label, 10);				
			data.left = new FormAttachment(0, 175);
			data.right = new FormAttachment(100, -4);
			cmbRoots.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(label, 10);				
			data.right = new FormAttachment(cmbRoots, -4);
			lblRoot.setLayoutData(data);	
			
		} else if ("XSD".equals(props.get("TYPE"))) {
			txtRoot.setVisible(false);
			cmbRoots.setText(props.get("ROOT") != null ? (String) props.get("ROOT") : "");
			
			FormData data = new FormData();
			data.top = new FormAttachment(label, 10);				
			data.left = new FormAttachment(0, 175);
			data.right = new FormAttachment(100, -4);
			cmbRoots.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(label, 10);				
			data.right = new FormAttachment(cmbRoots, -4);
			lblRoot.setLayoutData(data);		
			
		} else if ("XML".equals(props.get("TYPE"))) {
			txtRoot.setVisible(false);
			cmbRoots.setVisible(false);
		}
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Stores the current root choice for DTD and XSD before going back, so reopening this page
		// restores it. The window is disposed before page 1 is created.
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();				
				ClientController.setWizardLocation(rect);
				
				if (props.get("TYPE").toString().equals("DTD")) {				
					props.put("ROOT", cmbRoots.getText());			
				} else if ("XSD".equals(props.get("TYPE"))) {
					props.put("ROOT", cmbRoots.getText());
				} else if ("XML".equals(props.get("TYPE"))) {
				}
								
				shell.dispose();			
				new CreateNewOutboundWizard1(workflowGroupNavigatorTree, props);			
			}
		});
		
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();				
				ClientController.setWizardLocation(rect);
				
				// Only blank paths are rejected here. Whether the file exists is found out by the
				// parse below.
				if (txtPath.getText().trim().length() == 0) {
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_FULL_PATH_TO_DESC_FILE")); 
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}

				if (props.get("TYPE").toString().equals("DTD")) {
				
					if (cmbRoots.getText().trim().length() == 0) {
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM")); 
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					
					// populateRoots stores its parsed DTD under "DTD" when the path loses focus or
					// a file is chosen, so the file is parsed here only when that has not happened
					// since the path was last changed. A parse failure keeps the user on this page.
					if (props.get("DTD") == null) {
						try {
							DTDToOutboundTemplate dtdOut = new DTDToOutboundTemplate(txtPath.getText());
							props.put("DTD", dtdOut);
						} catch (Exception e) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_") +  e.getMessage());
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
					}
					props.put("ROOT", cmbRoots.getText());
				} else if (props.get("TYPE").toString().equals("XSD")) {
				
					if (cmbRoots.getText().trim().length() == 0) {
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}	

					// The XSD path follows the DTD rule. In both branches ROOT is taken from the
					// combo text, so a typed name that was not among the parsed choices is stored
					// unchanged.
					if (props.get("XSD") == null) {
						try {
							XSDToOutboundTemplate xsdOut = new XSDToOutboundTemplate(txtPath.getText());
							props.put("XSD", xsdOut);
						} catch (Exception e) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_") +  e.getMessage());
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
					}
					props.put("ROOT", cmbRoots.getText());
				} else if (props.get("TYPE").toString().equals("XML")) {
					// Same rule as the DTD branch, applied to XML.
					if (props.get("XML") == null) {
						try {
							XMLToOutboundTemplate xmlOut = new XMLToOutboundTemplate(txtPath.getText());
							// For XML the root name is read from the document, not chosen by the
							// user.
							props.put("ROOT", xmlOut.getRootName());
							props.put("XML", xmlOut);
						} catch (Exception e) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
							box.setMessage("Error parsing XML file" + e.getMessage());
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
					}
				}
				
				// PATH is stored only after every check and parse above has passed. It holds the
				// raw text, because trimming was used only for the blank check.
				props.put("PATH",txtPath.getText());				
				shell.dispose();			
				new CreateNewOutboundWizard4(workflowGroupNavigatorTree, props);
			}
		});
		
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish is never enabled on this page, so the wizard can only go on through Next.
		btnFinish.setEnabled(false);
		
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		// Cancel saves the window bounds but leaves props untouched before closing.
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();				
				ClientController.setWizardLocation(rect);
				
				shell.dispose(); 
			}
		});		
		
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		// The swoosh image is pinned 47 pixels from the right edge, and the title and description
		// stop at that same offset.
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
		
		data = new FormData();
		// The path row sits 100 pixels from the top. Its label is right-aligned to the field, and
		// the "..." button fills from 4 pixels after the field to 10 pixels from the right edge.
		data.top = new FormAttachment(0, 100);				
		data.left = new FormAttachment(0, 175);
		data.right = new FormAttachment(100, -50);
		txtPath.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(txtPath, 4); 
		data.right = new FormAttachment(100, -10); 
		btnFileChooser.setLayoutData(data);				

		data = new FormData();
		data.top = new FormAttachment(0, 100);				
		data.right = new FormAttachment(txtPath, -4);
		label.setLayoutData(data);
		
		data = new FormData();
		// Measured from the bottom: the separator is 45 pixels up, the status label 70, and the
		// buttons 30.
		data.top = new FormAttachment(100, -45);		
		lblLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -70);
		data.left = new FormAttachment(2, 0); 
		data.width = 400; 
		lblStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// The buttons are chained right to left: Cancel is 75 pixels from the right edge, then
		// Finish and Next with 4-pixel gaps, then Back touching Next.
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
		
		// Enter triggers Next.
		shell.setDefaultButton(btnNext);
		
		shell.open();
		
		Utils.changeStyles(shell);
		
		// Blocks until the window is disposed by Escape, Back, Next, Cancel or closing, sleeping
		// whenever no event is waiting.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	// Parses the description file and fills the root element choices for it
	private void populateRoots(String file, Combo cmbRoots, HashMap props) {
		// Null arguments do nothing. The combo is cleared first, which also empties its text, so a
		// failed or empty parse leaves no stale root behind.
		if (file == null || cmbRoots == null || props == null) return;
		
		cmbRoots.removeAll();
		
		// Each possible root is added, and on every pass the text is set to the guessed root if
		// there is one, or else to the first item. For example, roots [order, item] with an empty
		// guess leave "order" selected. An empty collection leaves the text blank and shows the
		// status warning.
		if ("DTD".equals(props.get("TYPE"))) {
			try {
				DTDToOutboundTemplate dtdOut = new DTDToOutboundTemplate(file);
				Collection possibleRoots = dtdOut.getPossibleRootNames();
				if (possibleRoots != null) {
					Iterator itr = possibleRoots.iterator();
					while (itr.hasNext()) {
						String root = (String) itr.next();
						cmbRoots.add(root);
						if (dtdOut.getRootGuess() != null && dtdOut.getRootGuess().length() > 0) {
							cmbRoots.setText(dtdOut.getRootGuess());
						} else {
							cmbRoots.setText(cmbRoots.getItem(0));
						}
					}
					if (cmbRoots == null || cmbRoots.getText().length() == 0) {
						lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					} else {
						lblStatus.setText("");
					}
				}
				// Caching the parsed DTD lets Next skip parsing it again. On failure the cache is
				// removed, so Next will parse the file itself and keep the user here if that also
				// fails.
				props.put("DTD", dtdOut);
			} catch (Exception e) {
				props.remove("DTD");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_") + e.getMessage());
				box.open();
			}
		} else if ("XSD".equals(props.get("TYPE"))) {
		
			try {
				// Same steps as the DTD branch, using the XSD parser and the "XSD" cache key.
				XSDToOutboundTemplate xsdOut = new XSDToOutboundTemplate(file);
				Collection possibleRoots = xsdOut.getPossibleRootNames();
			
				if (possibleRoots != null) {
					Iterator itr = possibleRoots.iterator();
					while (itr.hasNext()) {
						String root = (String) itr.next();
						cmbRoots.add(root);
						if (xsdOut.getRootGuess() != null && xsdOut.getRootGuess().length() > 0) {
							cmbRoots.setText(xsdOut.getRootGuess());
						} else {
							cmbRoots.setText(cmbRoots.getItem(0));
						}
					}
					if (cmbRoots == null || cmbRoots.getText().length() == 0) {
						lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					} else {
						lblStatus.setText("");
					}
				}
				// Caches the parsed XSD for Next. It is stored even when no root list came back,
				// in which case the status label is left as it was.
				props.put("XSD", xsdOut);
			} catch (Exception e) {
				props.remove("XSD");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_") + e.getMessage());
				box.open();
			}
		} else if (props.get("TYPE").toString().equals("XML")) {
			try {
				// XML offers no root choices: the document's root name goes straight into ROOT,
				// and the parsed object goes into the "XML" cache for Next.
				XMLToOutboundTemplate xmlOut = new XMLToOutboundTemplate(file);
				props.put("ROOT", xmlOut.getRootName());
				props.put("XML", xmlOut);
			} catch (Exception e) {
				// A failed parse drops any cached XML object, so Next will try the file again and
				// report the error there too.
				props.remove("XML");
				e.printStackTrace();
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setMessage( "Error parsing XML file" + e.getMessage());
				box.open();
			}
		}
	}
}
