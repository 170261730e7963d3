/*
 * Builds the SWT form for an Azure adapter's settings and keeps it in step with the shared
 * attribute map. init reads the mask, notes whether the form sits inside the data connection
 * dialog, then calls one of the two builders and applies Utils.changeStyles to the composite. Each
 * builder fills text fields and checkboxes from attributeMap, seeds defaults for missing flag
 * keys, and adds listeners that write edits back to the same map and, when a dialog is held, set
 * its dirty flag. Outside the dialog each text field also gets a "..." button that opens
 * WFSessionVarWizard2 on that field. Layout data is set only after every control exists, and the
 * composite is laid out last.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are filled by whichever builder runs, and the listeners read them when an event
 * fires, not when they are added. So a second builder call on the same instance rebinds every
 * listener to the newest controls.
 */
public class AzureAdapter extends AdapterBase {
	/**
	 * Parent for every control made here; each builder stores its argument here before creating
	 * children.
	 */
	Composite adapterComposite;
	Button btnAccountName;
	Button btnAccountKey;
	Button btnFileSystem;
	Button btnDirectory;
	Button btnFileName;
	Button btnAppendFile;
	Button btnDoNotDelete;
	Button btnCreateFileSystem;
	Button btnCreateFileDirectory;
	
	Label lblAccountName;
	Label lblAccountKey;
	Label lblFileSystem;
	Label lblDirectory;
	Label lblFileName;
	Text txtAccountName;
	Text txtAccountKey;
	Text txtFileSystem;
	Text txtDirectory;
	Text txtFileName;
	
	/**
	 * True only when init saw mask bit 0x08. In that mode no "..." buttons are made and the text
	 * fields stretch to 10 pixels from the right edge instead of 40.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Set only in dialog mode, from the session attribute. Every listener checks it for null, so
	 * outside the dialog no dirty flag is ever set.
	 */
	DataConnectionDialog dialog;
	/**
	 * Stored copy of the flag bits passed to init; the builders use the derived
	 * isDataConnectionDialog, not this field.
	 */
	int mask;

	/**
	 * Stores the two attribute maps and the mask, then picks the form from the mask bits. For
	 * example, mask 0x18 (24) sets the dialog flag and builds the inbound form. Mask 0x30 builds
	 * only the inbound form, because the outbound test sits in an else branch. A mask with neither
	 * 0x10 nor 0x20 creates no controls, yet changeStyles still runs on the composite.
	 */
	public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predefinedAttributes;
		this.mask = mask;
		
		// bit 0x08: shown inside the data connection dialog
		if ((mask & 8) != 0) {
			// Must be set before a builder runs, since both builders test this flag while they
			// choose which controls to create.
			isDataConnectionDialog = true;
			// The cast fails with a ClassCastException if the session holds another type under
			// this key. A missing entry leaves dialog null, so edits then mark nothing dirty.
			dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		
		// bit 0x10: inbound, bit 0x20: outbound
		if ((mask & 0x10) != 0) {
			// 0x10 is tested first, so it wins when both direction bits are set.
			createInboundAdapter(adapterComposite);
		}
		else if ((mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}
		// Runs after the builder, so the styling reaches the controls just created as well as any
		// already in the composite.
		Utils.changeStyles(adapterComposite);
	}

	/**
	 * Inbound form: five text rows (account name, account key, file system, directory, file name)
	 * and a "do not delete" checkbox. Each row is a label, a text field and, outside the dialog, a
	 * "..." button. Controls are created first and positioned afterwards, because FormAttachment
	 * needs the controls it refers to.
	 */
	public void createInboundAdapter(Composite adapterComposite) {
	  	this.adapterComposite = adapterComposite;
	  	
		lblAccountName = new Label(this.adapterComposite,SWT.NONE);
		lblAccountName.setText(LocalizedText.getLocalizedString("LBL_AccountName"));
		txtAccountName = new Text(this.adapterComposite,SWT.BORDER);
		// A missing key shows as an empty field. The cast expects a String value, so any other
		// type stored under this key throws here.
		txtAccountName.setText(attributeMap.get("AZURE_ACCOUNT_NAME") != null? (String)attributeMap.get("AZURE_ACCOUNT_NAME"): "");
		txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
		// The map is written only when the field loses focus, so typed text is not in attributeMap
		// while the cursor is still in the field. Code reading the map must let focus leave first.
		txtAccountName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_ACCOUNT_NAME", txtAccountName.getText());
				txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		// The button exists only outside the dialog. In dialog mode btnAccountName stays null, so
		// the layout code below must skip it under the same test.
		if (!isDataConnectionDialog) {
			btnAccountName = new Button(this.adapterComposite,SWT.PUSH);
			btnAccountName.setText("...");
			btnAccountName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAccountName);
						props.put("TYPE", lblAccountName.getText());
						// The wizard gets the text control itself under TXT_REMOTE and the label
						// text under TYPE. Once its constructor returns, the field's current text
						// is copied into the map.
						new WFSessionVarWizard2(props, true);
						// Repeats the focus-lost write because the wizard may change the text
						// without the field ever losing focus. Unlike the focus listener, this
						// path sets no dirty flag.
						attributeMap.put("AZURE_ACCOUNT_NAME", txtAccountName.getText());
						txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
					} catch (Throwable e) {
						// Any Throwable from the wizard or the map write is shown in an
						// ExceptionScreen instead of reaching the SWT event loop. A failure before
						// this line leaves the map unchanged.
						new ExceptionScreen(e);
					}
				}
			});
		}
		lblAccountKey = new Label(this.adapterComposite,SWT.NONE);
		lblAccountKey.setText(LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_KEY"));
		txtAccountKey = new Text(this.adapterComposite,SWT.BORDER);
		txtAccountKey.setText(attributeMap.get("AZURE_ACCOUNT_KEY") != null? (String)attributeMap.get("AZURE_ACCOUNT_KEY"): "");
		txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
		txtAccountKey.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_ACCOUNT_KEY", txtAccountKey.getText());
				txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnAccountKey = new Button(this.adapterComposite,SWT.PUSH);
			btnAccountKey.setText("...");
			btnAccountKey.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAccountKey);
						props.put("TYPE", lblAccountKey.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_ACCOUNT_KEY", txtAccountKey.getText());
						txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}		
		lblFileSystem = new Label(this.adapterComposite,SWT.NONE);
		lblFileSystem.setText(LocalizedText.getLocalizedString("LBL_AZURE_FILESYSTEM"));
		txtFileSystem = new Text(this.adapterComposite,SWT.BORDER);
		txtFileSystem.setText(attributeMap.get("AZURE_FILESYSTEM") != null? (String)attributeMap.get("AZURE_FILESYSTEM"): "");
		txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
		txtFileSystem.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_FILESYSTEM", txtFileSystem.getText());
				txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileSystem = new Button(this.adapterComposite,SWT.PUSH);
			btnFileSystem.setText("...");
			btnFileSystem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileSystem);
						props.put("TYPE", lblFileSystem.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_FILESYSTEM", txtFileSystem.getText());
						txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		lblDirectory = new Label(this.adapterComposite,SWT.NONE);
		lblDirectory.setText(LocalizedText.getLocalizedString("LBL_AZURE_DIRECTORY"));
		txtDirectory = new Text(this.adapterComposite,SWT.BORDER);
		txtDirectory.setText(attributeMap.get("AZURE_DIRECTORY") != null? (String)attributeMap.get("AZURE_DIRECTORY"): "");
		txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
		txtDirectory.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_DIRECTORY", txtDirectory.getText());
				txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnDirectory = new Button(this.adapterComposite,SWT.PUSH);
			btnDirectory.setText("...");
			btnDirectory.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDirectory);
						props.put("TYPE", lblDirectory.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_DIRECTORY", txtDirectory.getText());
						txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		lblFileName = new Label(this.adapterComposite,SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_AZURE_FILENAME"));
		txtFileName = new Text(this.adapterComposite,SWT.BORDER);
		txtFileName.setText(attributeMap.get("AZURE_FILENAME") != null? (String)attributeMap.get("AZURE_FILENAME"): "");
		txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_FILENAME", txtFileName.getText());
				txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileName = new Button(this.adapterComposite,SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileName);
						props.put("TYPE", lblFileName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		// Seeds APPEND_FILE only when absent, so a saved value is never overwritten. A
		// getAppendFile result of "TRUE" gives TRUE; anything else, null included, gives FALSE.
		if(attributeMap.get("APPEND_FILE") == null) {
			if("TRUE".equals(ClientController.getAppendFile())) {
				attributeMap.put("APPEND_FILE","TRUE");
			}
			else {
				attributeMap.put("APPEND_FILE","FALSE");
			}
		}
		btnDoNotDelete = new Button(this.adapterComposite, SWT.CHECK);
		btnDoNotDelete.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"));
		// The checkbox shows the inverse of DELETE. It is checked only when DELETE is exactly
		// "FALSE"; a missing key or any other value leaves it unchecked. DELETE is not seeded
		// here, so it stays absent until the box is clicked.
		btnDoNotDelete.setSelection("FALSE".equals(attributeMap.get("DELETE")) ? true : false);
		// Editable only when no workflow is selected or the selected one has no service. With a
		// service attached, the box shows the stored value but cannot be changed.
		btnDoNotDelete.setEnabled((WorkflowController.getSelectedWorkflow() == null)
				|| (WorkflowController.getSelectedWorkflow().getService() == null));
		// Writes the inverse back: checked stores "FALSE", unchecked stores "TRUE".
		btnDoNotDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (btnDoNotDelete.getSelection()) {
					attributeMap.put("DELETE", "FALSE");
				} else {
					attributeMap.put("DELETE", "TRUE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		FormData data = new FormData();
		
		data = new FormData();
		// The first row is pinned 8 pixels below the top of the composite and 10 pixels from its
		// left edge.
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,10);
		lblAccountName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,150);
		// In dialog mode the field ends 10 pixels from the right edge. Otherwise it stops 40
		// pixels short to leave room for the "..." button.
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtAccountName.setLayoutData(data);
				
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0,8);
			// The button starts 1 pixel right of the text field and ends 10 pixels from the right
			// edge. For a composite of width W that is (W-10)-(W-40+1) = 29 pixels wide, with a
			// fixed height of 20.
			data.left = new FormAttachment(txtAccountName,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;			
			btnAccountName.setLayoutData(data);
		}
			
		data = new FormData();
		// Each row's top is tied to the label of the row above, not to its text field, so row
		// spacing follows label height plus 8 pixels.
		data.top = new FormAttachment(lblAccountName,8);
		data.left = new FormAttachment(0,10);
		lblAccountKey.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountName,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtAccountKey.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAccountName,8);
			data.left = new FormAttachment(txtAccountKey,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnAccountKey.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountKey,8);
		data.left = new FormAttachment(0,10);
		lblFileSystem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountKey,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtFileSystem.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAccountKey,8);
			data.left = new FormAttachment(txtFileSystem,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnFileSystem.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblFileSystem,8);
		data.left = new FormAttachment(0,10);
		lblDirectory.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFileSystem,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtDirectory.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblFileSystem,8);
			data.left = new FormAttachment(txtDirectory,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnDirectory.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblDirectory,8);
		data.left = new FormAttachment(0,10);
		lblFileName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDirectory,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtFileName.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblDirectory,8);
			data.left = new FormAttachment(txtFileName,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnFileName.setLayoutData(data);
		}

		// The checkbox lines up with the text fields at x=150 and has no right attachment, so it
		// keeps its preferred width.
		data = new FormData();
		data.top = new FormAttachment(lblFileName,8);
		data.left = new FormAttachment(0,150);
		btnDoNotDelete.setLayoutData(data);
		
		// Forces the composite to recompute positions now that every control has its FormData;
		// without it the new controls keep default bounds until the next layout pass.
		adapterComposite.layout(true);
	}

	/**
	 * Outbound form: the same five text rows as inbound, with two checkboxes between them. "Create
	 * file system" follows the file-system row, "create directory" follows the directory row, and
	 * an "append file" checkbox takes the place of "do not delete".
	 */
	public void createOutboundAdapter(Composite adapterComposite) {
	  	this.adapterComposite = adapterComposite;
	  	
		lblAccountName = new Label(this.adapterComposite,SWT.NONE);
		lblAccountName.setText(LocalizedText.getLocalizedString("LBL_AccountName"));
		txtAccountName = new Text(this.adapterComposite,SWT.BORDER);
		txtAccountName.setText(attributeMap.get("AZURE_ACCOUNT_NAME") != null? (String)attributeMap.get("AZURE_ACCOUNT_NAME"): "");
		txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
		txtAccountName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_ACCOUNT_NAME", txtAccountName.getText());
				txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnAccountName = new Button(this.adapterComposite,SWT.PUSH);
			btnAccountName.setText("...");
			btnAccountName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAccountName);
						props.put("TYPE", lblAccountName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_ACCOUNT_NAME", txtAccountName.getText());
						txtAccountName.setFont(getFontForControl("AZURE_ACCOUNT_NAME"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		lblAccountKey = new Label(this.adapterComposite,SWT.NONE);
		lblAccountKey.setText(LocalizedText.getLocalizedString("LBL_AZURE_ACCOUNT_KEY"));
		txtAccountKey = new Text(this.adapterComposite,SWT.BORDER);
		txtAccountKey.setText(attributeMap.get("AZURE_ACCOUNT_KEY") != null? (String)attributeMap.get("AZURE_ACCOUNT_KEY"): "");
		txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
		txtAccountKey.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_ACCOUNT_KEY", txtAccountKey.getText());
				txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnAccountKey = new Button(this.adapterComposite,SWT.PUSH);
			btnAccountKey.setText("...");
			btnAccountKey.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAccountKey);
						props.put("TYPE", lblAccountKey.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_ACCOUNT_KEY", txtAccountKey.getText());
						txtAccountKey.setFont(getFontForControl("AZURE_ACCOUNT_KEY"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}		
		lblFileSystem = new Label(this.adapterComposite,SWT.NONE);
		lblFileSystem.setText(LocalizedText.getLocalizedString("LBL_AZURE_FILESYSTEM"));
		txtFileSystem = new Text(this.adapterComposite,SWT.BORDER);
		txtFileSystem.setText(attributeMap.get("AZURE_FILESYSTEM") != null? (String)attributeMap.get("AZURE_FILESYSTEM"): "");
		txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
		txtFileSystem.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_FILESYSTEM", txtFileSystem.getText());
				txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileSystem = new Button(this.adapterComposite,SWT.PUSH);
			btnFileSystem.setText("...");
			btnFileSystem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileSystem);
						props.put("TYPE", lblFileSystem.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_FILESYSTEM", txtFileSystem.getText());
						txtFileSystem.setFont(getFontForControl("AZURE_FILESYSTEM"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		// The listener is added before the default is applied below. SWT sends no Selection event
		// for setSelection, so that programmatic set neither fires the listener nor sets the dirty
		// flag.
		btnCreateFileSystem = new Button(this.adapterComposite, SWT.CHECK);
		btnCreateFileSystem.setText(LocalizedText.getLocalizedString("BTN_CREATE_FILE_SYSTEM"));
		btnCreateFileSystem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				if (btnCreateFileSystem.getSelection()) {
					attributeMap.put("CREATE_FILESYS", "TRUE");
				} else {
					attributeMap.put("CREATE_FILESYS", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		// A missing CREATE_FILESYS defaults to "TRUE", so new outbound settings start with
		// file-system creation on and the key is always present afterwards.
		if (attributeMap.get("CREATE_FILESYS") == null) {
			attributeMap.put("CREATE_FILESYS", "TRUE");
		}
		// Checked only for the exact string "TRUE"; any other stored value shows unchecked.
		btnCreateFileSystem.setSelection("TRUE".equals(attributeMap.get("CREATE_FILESYS")) ? true : false);	
		
		lblDirectory = new Label(this.adapterComposite,SWT.NONE);
		lblDirectory.setText(LocalizedText.getLocalizedString("LBL_AZURE_DIRECTORY"));
		txtDirectory = new Text(this.adapterComposite,SWT.BORDER);
		txtDirectory.setText(attributeMap.get("AZURE_DIRECTORY") != null? (String)attributeMap.get("AZURE_DIRECTORY"): "");
		txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
		txtDirectory.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_DIRECTORY", txtDirectory.getText());
				txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnDirectory = new Button(this.adapterComposite,SWT.PUSH);
			btnDirectory.setText("...");
			btnDirectory.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDirectory);
						props.put("TYPE", lblDirectory.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_DIRECTORY", txtDirectory.getText());
						txtDirectory.setFont(getFontForControl("AZURE_DIRECTORY"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		// Works like the file-system checkbox, but for CREATE_DIRS.
		btnCreateFileDirectory = new Button(this.adapterComposite, SWT.CHECK);
		btnCreateFileDirectory.setText(LocalizedText.getLocalizedString("BTN_CREATE_FILE_DIRECTORY"));
		btnCreateFileDirectory.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				if (btnCreateFileDirectory.getSelection()) {
					attributeMap.put("CREATE_DIRS", "TRUE");
				} else {
					attributeMap.put("CREATE_DIRS", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		// A missing CREATE_DIRS also defaults to "TRUE" before the box is synced to it.
		if (attributeMap.get("CREATE_DIRS") == null) {
			attributeMap.put("CREATE_DIRS", "TRUE");
		}
		btnCreateFileDirectory.setSelection("TRUE".equals(attributeMap.get("CREATE_DIRS")) ? true : false);
		
		lblFileName = new Label(this.adapterComposite,SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_AZURE_FILENAME"));
		txtFileName = new Text(this.adapterComposite,SWT.BORDER);
		txtFileName.setText(attributeMap.get("AZURE_FILENAME") != null? (String)attributeMap.get("AZURE_FILENAME"): "");
		txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("AZURE_FILENAME", txtFileName.getText());
				txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileName = new Button(this.adapterComposite,SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileName);
						props.put("TYPE", lblFileName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AZURE_FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("AZURE_FILENAME"));
					} catch (Throwable e) {
						new ExceptionScreen(e);
					}
				}
			});
		}
		// Same seeding as in the inbound form, so APPEND_FILE is already set when the append
		// checkbox reads it two steps below.
		if(attributeMap.get("APPEND_FILE") == null) {
			if("TRUE".equals(ClientController.getAppendFile())) {
				attributeMap.put("APPEND_FILE","TRUE");
			}
			else {
				attributeMap.put("APPEND_FILE","FALSE");
			}
		}
		btnAppendFile = new Button(this.adapterComposite, SWT.CHECK);
		// The trailing spaces are part of the label text, so they add to the checkbox's preferred
		// width. That width decides its size, because its FormData has no right attachment.
		btnAppendFile.setText(LocalizedText.getLocalizedString("BTN_APPEND_FILE") + "                    ");
		// Relies on the APPEND_FILE seeding above. Without it a missing key would show unchecked
		// while getAppendFile might report "TRUE".
		btnAppendFile.setSelection("TRUE".equals(attributeMap.get("APPEND_FILE")) ? true : false);		
		btnAppendFile.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				// Checked stores "TRUE", unchecked "FALSE", so the map always holds one of the two
				// strings after a click.
				if (btnAppendFile.getSelection()) {
					attributeMap.put("APPEND_FILE", "TRUE");
				} else {
					attributeMap.put("APPEND_FILE", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		FormData data = new FormData();
		
		data = new FormData();
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,10);
		lblAccountName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtAccountName.setLayoutData(data);
				
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0,8);
			data.left = new FormAttachment(txtAccountName,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;			
			btnAccountName.setLayoutData(data);
		}
			
		data = new FormData();
		data.top = new FormAttachment(lblAccountName,8);
		data.left = new FormAttachment(0,10);
		lblAccountKey.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountName,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtAccountKey.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAccountName,8);
			data.left = new FormAttachment(txtAccountKey,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnAccountKey.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountKey,8);
		data.left = new FormAttachment(0,10);
		lblFileSystem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAccountKey,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtFileSystem.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAccountKey,8);
			data.left = new FormAttachment(txtFileSystem,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnFileSystem.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblFileSystem,8);
		// The checkbox is indented to x=130, 20 pixels left of the text fields at x=150. It shares
		// their right edge rule, so it narrows to match when the "..." column is present.
		data.left = new FormAttachment(0,130);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		btnCreateFileSystem.setLayoutData(data);
		
		data = new FormData();
		// The directory row hangs off the checkbox rather than the file-system label. Moving or
		// removing btnCreateFileSystem therefore means re-anchoring this row and its button.
		data.top = new FormAttachment(btnCreateFileSystem,8);
		data.left = new FormAttachment(0,10);
		lblDirectory.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCreateFileSystem,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtDirectory.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(btnCreateFileSystem,8);
			data.left = new FormAttachment(txtDirectory,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnDirectory.setLayoutData(data);
		}
		
		// Placed under the directory label with the same 130-pixel indent. The file-name row below
		// chains from this checkbox in turn.
		data = new FormData();
		data.top = new FormAttachment(lblDirectory,8);
		data.left = new FormAttachment(0,130);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		btnCreateFileDirectory.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCreateFileDirectory,8);
		data.left = new FormAttachment(0,10);
		lblFileName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCreateFileDirectory,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,isDataConnectionDialog ? -10 : -40);
		txtFileName.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(btnCreateFileDirectory,8);
			data.left = new FormAttachment(txtFileName,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnFileName.setLayoutData(data);
		}
		
		// The last control, placed below the file-name label at the text column.
		data = new FormData();
		data.top = new FormAttachment(lblFileName,8);
		data.left = new FormAttachment(0,150);
		btnAppendFile.setLayoutData(data);
		
		// As in the inbound form, this recomputes positions once all layout data is assigned.
		adapterComposite.layout(true);
	}

}
