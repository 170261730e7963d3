/*
 * Builds the SWT form for a command-prompt adapter and keeps a shared attribute map in step with
 * it. The form covers the executable, arguments, file name, compression, streaming flags, zip
 * password and script. init decodes a bit mask to learn the host (data connection dialog or
 * workflow screens) and the direction, then calls createInboundAdapter or createOutboundAdapter.
 * Each of those creates the widgets, seeds them from attributeMap, attaches listeners and finally
 * sets FormData layouts. Listeners write each control's value back into attributeMap under a fixed
 * key and raise the dialog's dirty flag when a dialog is present. enableDisablePassword needs the
 * widgets to exist; it runs at the end of init and again from the compression and password
 * listeners, so the password row follows the current compression state.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Extends AdapterBase, which supplies attributeMap, predefinedAttrMap, getFontForControl and the
 * shared zip, password and decompression widgets; each create method assigns the widget fields, so
 * an instance holds the controls of the form it last built.
 */
public class CommandPromptAdapter extends AdapterBase {

	/**
	 * Controls specific to this adapter; the file name trio, shell and dialog are declared at the
	 * end of the class, the zip and password controls are inherited.
	 */
	Text txtArguments, txtScript;
	Combo cmbExecutable;
	Button btnStreamArgs, btnStreamData, btnArguments;
	Label lblExecutable, lblArguments, lblScript;

	/**
	 * Host and direction flags, set once by init from the mask. isDataConnectionDialog removes the
	 * '...' wizard buttons and lets text fields run to the right margin; isSendDataScreen turns on
	 * the wildcard checks against the selected SendData item.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;

	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask) {
		attributeMap = hm;
		predefinedAttrMap = predDefMap;
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			// dialog is assigned only on this branch, which is why every listener tests it for
			// null before setting dirty.
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}else if((mask & 2)!=0) {
			isWorkFlowScreen=true;
		}

		// Fetched before any widget exists, because the file-name listeners use it as the parent
		// of their message boxes.
		shell = (Shell) Session.getAttribute("SHELL");

		if ((mask & 0x10) != 0) {
			isGetDataScreen = true;
			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			// Bit 4 is tested first, so a mask carrying both 4 and 2 marks only the error handler
			// screen and skips the send-data wildcard logic.
			if((mask & 4)!=0) {
				isErrorHandlerScreen=true;
			}else if((mask & 2)!=0) {
  			isSendDataScreen=true;
			}	
			createOutboundAdapter(adapterComposite);
		}

		// Runs after the form exists so the password controls start shown or hidden according to
		// the loaded ZIP and USE_ZIP_PASSWORD values instead of their construction defaults.
		enableDisablePassword();
		enableDisableDecryption();
		Utils.changeStyles(adapterComposite);
	}

	@Override
	public void createOutboundAdapter(Composite comp) {

		adapterComposite = comp;

		lblExecutable = new Label(adapterComposite, SWT.NONE);
		lblExecutable.setText(LocalizedText.getLocalizedString("LBL_EXECUTABLE"));

		lblArguments = new Label(adapterComposite, SWT.NONE);
		lblArguments.setText(LocalizedText.getLocalizedString("LBL_ARGUMENTS"));

		lblFileName = new Label(adapterComposite, SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME"));

		lblScript = new Label(adapterComposite, SWT.NONE);
		lblScript.setText(LocalizedText.getLocalizedString("LBL_SCRIPT"));

		// Editable combo without READ_ONLY, so a user can type an executable outside CMD/KSH. The
		// Selection listener covers picks from the list, and the focus listener stores typed text,
		// which Selection alone would miss.
		cmbExecutable = new Combo(adapterComposite, SWT.BORDER);
		cmbExecutable.setItems(new String[] { "CMD", "KSH" });
		String cmd = (String) attributeMap.get("CMD");
		cmbExecutable.setFont(getFontForControl("CMD"));
		// A missing CMD is defaulted in the widget and also in the map, so the attribute is
		// present after the form is built even if the user never touches the combo.
		if (cmd == null) {
			cmbExecutable.setText("CMD");
			attributeMap.put("CMD", "CMD");
		} else {
			cmbExecutable.setText(cmd);
		}
		cmbExecutable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				attributeMap.put("CMD", cmbExecutable.getText());
				cmbExecutable.setFont(getFontForControl("CMD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		cmbExecutable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("CMD", cmbExecutable.getText());
				cmbExecutable.setFont(getFontForControl("CMD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		txtArguments = new Text(adapterComposite, SWT.BORDER);
		// The null test keeps a null out of setText; an absent CMD_ARGS shows as empty and is only
		// written to the map when focus leaves the field.
		txtArguments.setText(attributeMap.get("CMD_ARGS") != null ? (String) attributeMap.get("CMD_ARGS") : "");
		txtArguments.setFont(getFontForControl("CMD_ARGS"));
		txtArguments.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("CMD_ARGS", txtArguments.getText());
				txtArguments.setFont(getFontForControl("CMD_ARGS"));
				if (dialog != null) {
					dialog.dirty = true;
				}

			}
		});
		// Wizard buttons are created only outside the data connection dialog; the layout block
		// repeats this test and ends the text field at -10 instead of -40 when no button sits
		// beside it.
		if (!isDataConnectionDialog) {
			btnArguments = new Button(adapterComposite, SWT.PUSH);
			btnArguments.setText("...");
			btnArguments.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						// The wizard receives the Text control itself under TXT_REMOTE and the
						// caption as TYPE. The field is read back right after the constructor
						// returns, so whatever the wizard has put into it by then is stored. No
						// dirty flag is set, but dialog is only assigned in the case where this
						// button is not created.
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtArguments);
						props.put("TYPE", lblArguments.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("CMD_ARGS", txtArguments.getText());
						txtArguments.setFont(getFontForControl("CMD_ARGS"));
					} catch (Throwable t) {
						// Any Throwable, Errors included, is shown in an ExceptionScreen rather
						// than propagating out of the SWT event handler.
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtFileName = new Text(adapterComposite, SWT.BORDER);
		txtFileName.setText(attributeMap.get("FILENAME") != null ? (String) attributeMap.get("FILENAME") : "");
		txtFileName.setFont(getFontForControl("FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// On focus loss an invalid name is replaced by Utils.fixFileName, written back
				// into the field and announced with an information box. A valid name is stored
				// unchanged, so the map always receives the text now in the field.
				String fileName = txtFileName.getText();
				if (!Utils.validateFileName(fileName)) {
					fileName = Utils.fixFileName(fileName);
					txtFileName.setText(fileName);
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put("FILENAME", fileName);
				txtFileName.setFont(getFontForControl("FILENAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileName = new Button(adapterComposite, SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileName);
						props.put("TYPE", lblFileName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("FILENAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		btnZip = new Button(adapterComposite, SWT.CHECK);
		btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
		btnZip.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checking stores the default type ZIP and shows the type and inner-name rows.
				// Unchecking stores ZIP as an empty string rather than removing it; the restore
				// checks treat that as off because they require length > 0. Unchecking also drops
				// FILE_NAME_WITHIN_ZIP from both map and field.
				if (btnZip.getSelection()) {
					attributeMap.put("ZIP", "ZIP");
					// These widgets are created further down in this method; the listener can only
					// fire after construction has finished, so they exist by then.
					lblZipType.setVisible(true);
					cmbZipType.setVisible(true);
					cmbZipType.setText("ZIP");
					lblZipFileName.setVisible(true);
					txtZipFileName.setVisible(true);
					if (!isDataConnectionDialog) {
						btnZipFileName.setVisible(true);
					}
				} else {

					lblZipFileName.setVisible(false);
					txtZipFileName.setVisible(false);
					attributeMap.put("ZIP", "");
					attributeMap.remove("FILE_NAME_WITHIN_ZIP");
					txtZipFileName.setText("");
					lblZipType.setVisible(false);
					cmbZipType.setVisible(false);
					if (!isDataConnectionDialog) {
						btnZipFileName.setVisible(false);
					}
				}
				// On the send screen the source type and file mask are read from the live
				// SendDataScreen, and the type is compared with the localized LOCAL_FILE_SYSTEM
				// text. A wildcarded mask without compression disables and clears the target file
				// name, also clearing it in the SendData model. With compression the file name
				// stays enabled and the name within the archive is disabled, cleared and removed
				// from the map.
				if (isSendDataScreen) {
					// No selected tree item leaves sd null; the widgets are still updated and only
					// the model update is skipped.
					TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
					SendData sd = null;
					if (treeItem != null) {
						sd = (SendData) treeItem.getData();
					}
					SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
					if (sds != null) {
						if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText())) {
							if ((Utils.containsWildcard(sds.txtSourceFileMask.getText())) && !btnZip.getSelection()) {
								lblFileName.setEnabled(false);
								txtFileName.setEnabled(false);
								txtFileName.setText("");
								if (sd != null) {
									sd.setFileName(null);
								}
								btnFileName.setEnabled(false);
							} else {
								lblFileName.setEnabled(true);
								txtFileName.setEnabled(true);
								btnFileName.setEnabled(true);
							}
							if ((Utils.containsWildcard(sds.txtSourceFileMask.getText())) && btnZip.getSelection()) {
								lblZipFileName.setEnabled(false);
								txtZipFileName.setEnabled(false);
								txtZipFileName.setText("");
								attributeMap.remove("FILE_NAME_WITHIN_ZIP");
								btnZipFileName.setEnabled(false);
							}
						}
					}
				}
				// Recomputed after every toggle so the password row disappears when compression is
				// switched off.
				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		lblZipType = new Label(adapterComposite, SWT.NONE);
		lblZipType.setText(LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
		lblZipType.setVisible(false);

		// Read-only, so the text can only be one of the entries from
		// WorkflowController.getCompressionTypes(). It starts hidden and is shown by the zip
		// checkbox or by the restore block below.
		cmbZipType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbZipType.setItems(WorkflowController.getCompressionTypes());
		cmbZipType.setVisible(false);
		cmbZipType.setFont(getFontForControl("ZIP"));
		cmbZipType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String zipType = cmbZipType.getText();
				// Placeholder entries, compared in their localized form, remove ZIP entirely, so
				// picking one reads as no compression on reload; any other entry is stored as the
				// type. The password state is then recomputed because GZ, TGZ and TAR hide it.
				if (LocalizedText.getLocalizedString("SELECT").equals(zipType) || LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType)) {
					attributeMap.remove("ZIP");
				} else {
					attributeMap.put("ZIP", zipType);
				}
				cmbZipType.setFont(getFontForControl("ZIP"));
				if (dialog != null) {
					dialog.dirty = true;
				}
				enableDisablePassword();
				enableDisableDecryption();
			}
		});

		lblZipFileName = new Label(adapterComposite, SWT.NONE);
		lblZipFileName.setText(LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
		lblZipFileName.setVisible(false);

		txtZipFileName = new Text(adapterComposite, SWT.BORDER);
		txtZipFileName.setText(attributeMap.get("FILE_NAME_WITHIN_ZIP") != null ? (String) attributeMap.get("FILE_NAME_WITHIN_ZIP") : "");
		txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
		txtZipFileName.setVisible(false);
		txtZipFileName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same validate, fix and notify sequence as the main file name, storing the result
				// under FILE_NAME_WITHIN_ZIP.
				String fileName = txtZipFileName.getText();
				if (!Utils.validateFileName(fileName)) {
					fileName = Utils.fixFileName(fileName);
					txtZipFileName.setText(fileName);
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put("FILE_NAME_WITHIN_ZIP", fileName);
				txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnZipFileName = new Button(adapterComposite, SWT.PUSH);
			btnZipFileName.setText("...");
			btnZipFileName.setVisible(false);
			btnZipFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtZipFileName);
						props.put("TYPE", lblZipFileName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILE_NAME_WITHIN_ZIP", txtZipFileName.getText());
						txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Restores a saved compression state. SWT does not raise Selection for a programmatic
		// setSelection, so the visibility the checkbox listener would apply is repeated here.
		// Example: ZIP="TGZ" checks the box and shows the combo on TGZ with the inner-name row;
		// ZIP="" leaves both rows hidden.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
			btnZip.setSelection(true);
			lblZipType.setVisible(true);
			cmbZipType.setVisible(true);
			cmbZipType.setText((String) attributeMap.get("ZIP"));

			lblZipFileName.setVisible(true);
			txtZipFileName.setVisible(true);
			if (!isDataConnectionDialog) {
				btnZipFileName.setVisible(true);
			}

		}

		btnStreamArgs = new Button(adapterComposite, SWT.CHECK);
		btnStreamArgs.setText(LocalizedText.getLocalizedString("BTN_STREAM_ARGS"));
		// Only the exact string TRUE restores a checked box; any other value, or none, starts
		// unchecked.
		btnStreamArgs.setSelection("TRUE".equals(attributeMap.get("STREAM_ARGS")));
		btnStreamArgs.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The two streaming checkboxes exclude each other. Checking one stores it TRUE and
				// forces the other to FALSE in both map and widget; unchecking stores only its own
				// FALSE. Example: ticking STREAM_ARGS and then STREAM_DATA leaves
				// STREAM_ARGS=FALSE and STREAM_DATA=TRUE.
				if (btnStreamArgs.getSelection()) {
					attributeMap.put("STREAM_ARGS", "TRUE");
					attributeMap.put("STREAM_DATA", "FALSE");
					// btnStreamData is created just below; the reference is resolved only when the
					// handler runs, by which time it exists.
					btnStreamData.setSelection(false);
				} else {
					attributeMap.put("STREAM_ARGS", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		btnStreamData = new Button(adapterComposite, SWT.CHECK);
		btnStreamData.setText(LocalizedText.getLocalizedString("BTN_STREAM_DATA"));
		btnStreamData.setSelection("TRUE".equals(attributeMap.get("STREAM_DATA")));
		btnStreamData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (btnStreamData.getSelection()) {
					attributeMap.put("STREAM_DATA", "TRUE");
					attributeMap.put("STREAM_ARGS", "FALSE");
					btnStreamArgs.setSelection(false);
				} else {
					attributeMap.put("STREAM_DATA", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		// Multi-line wrapping script area; its text reaches the map under SCRIPT only when focus
		// leaves it.
		txtScript = new Text(adapterComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
		txtScript.setText(attributeMap.get("SCRIPT") != null ? (String) attributeMap.get("SCRIPT") : "");
		txtScript.setFont(getFontForControl("SCRIPT"));
		txtScript.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("SCRIPT", txtScript.getText());
				txtScript.setFont(getFontForControl("SCRIPT"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		// Initial pass of the same wildcard rule as the compression listener. Here the source type
		// and mask come from the SendData model of the selected tree item, and the type is
		// compared with the unlocalized LOCAL_FILE_SYSTEM key.
		if (isSendDataScreen) {
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
			SendData sd = null;
			if (treeItem != null) {
				sd = (SendData) treeItem.getData();
			}
			if (sd != null) {
				if ("LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
					boolean useCompression = false;
					// Same non-empty test as the restore block, so ZIP="" counts as uncompressed
					// here too.
					if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
						useCompression = true;
					}

					if ((Utils.containsWildcard(sd.getSourceFileMask())) && !useCompression) {
						lblFileName.setEnabled(false);
						txtFileName.setText("");
						txtFileName.setEnabled(false);
						btnFileName.setEnabled(false);
					} else {
						lblFileName.setEnabled(true);
						txtFileName.setEnabled(true);
						btnFileName.setEnabled(true);
					}

					if ((Utils.containsWildcard(sd.getSourceFileMask())) && useCompression) {
						lblZipFileName.setEnabled(false);
						txtZipFileName.setEnabled(false);
						txtZipFileName.setText("");
						btnZipFileName.setEnabled(false);
					}

				}
			}
		}
		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		// The trailing spaces widen the checkbox, and txtZipPassword is attached to its right
		// edge, so they set the gap before the password field.
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
		btnUseZipPassword.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (btnUseZipPassword.getSelection()) {
					attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
				} else {
					attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
				}
				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		txtZipPassword = new Text(adapterComposite, SWT.BORDER);
		// The echo character masks typed input. The field starts hidden and disabled until
		// enableDisablePassword sets both from compression and USE_ZIP_PASSWORD.
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
		txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);
		txtZipPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Stored as typed on focus loss, without the file-name validation the other fields
				// apply.
				String fileName = txtZipPassword.getText();
				attributeMap.put("ZIP_PASSWORD", fileName);
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);
			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						// Same wizard round trip as the other '...' buttons, storing the field's
						// resulting text under ZIP_PASSWORD.
						props.put("TXT_REMOTE", txtZipPassword);
						props.put("TYPE", txtZipPassword.getText());

						new WFSessionVarWizard2(props, true);
						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		/* FORM LAYOUT MANAGER SETTINGS */
		FormData data = new FormData();
		// Two-column grid: captions start at x=10 and inputs run from x=150 to 10 px short of the
		// right edge. Each row's top is attached to the caption of the row above plus 8 px, so the
		// rows stack in a fixed order.
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblExecutable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbExecutable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblExecutable, 8);
		data.left = new FormAttachment(0, 10);
		lblArguments.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblExecutable, 8);
		data.left = new FormAttachment(0, 150);
		// With a button, -40 leaves a strip for the '...' button, which starts 1 px after the
		// field and ends at -10, about 29 px wide; without one the field takes the full width.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtArguments.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblExecutable, 8);
			data.left = new FormAttachment(txtArguments, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnArguments.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblArguments, 8);
		data.left = new FormAttachment(0, 10);
		lblFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblArguments, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtFileName.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblArguments, 8);
			data.left = new FormAttachment(txtFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFileName.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 12);
		data.left = new FormAttachment(0, 10);
		// Compression and streaming checkboxes share one row 12 px below the file name row, each
		// placed 6 px after the previous one.
		btnZip.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 12);
		data.left = new FormAttachment(btnZip, 6);
		btnStreamArgs.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 12);
		data.left = new FormAttachment(btnStreamArgs, 6);
		btnStreamData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnZip, 8);
		data.left = new FormAttachment(0, 10);
		lblZipType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnZip, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbZipType.setLayoutData(data);

		/** ZIP FILE SETTINGS */
		data = new FormData();
		data.top = new FormAttachment(lblZipType, 8);
		data.left = new FormAttachment(0, 10);
		lblZipFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblZipType, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtZipFileName.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblZipType, 8);
			data.left = new FormAttachment(txtZipFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnZipFileName.setLayoutData(data);
		}
		data = new FormData();
		// The 56 px offset below the compression checkbox skips the compression-type row and the
		// inner-name row. Those rows occupy that space even when hidden, because FormLayout still
		// positions invisible controls.
		data.top = new FormAttachment(btnZip, 56);
		data.left = new FormAttachment(0, 150);
		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnZip, 56);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtZipPassword.setLayoutData(data);
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(btnZip, 56);
			data.left = new FormAttachment(txtZipPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnZipPasswordEllipse.setLayoutData(data);
		}

		data = new FormData();
		// The script block hangs off the password field, so its position is the same whether or
		// not the password row is visible.
		data.top = new FormAttachment(txtZipPassword, 15);
		data.left = new FormAttachment(0, 10);
		lblScript.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblScript, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The script area has a fixed height of 75 px, while its width follows the composite.
		data.height = 75;

		txtScript.setLayoutData(data);

	}

	@Override
	public void createInboundAdapter(Composite comp) {

		adapterComposite = comp;

		lblExecutable = new Label(adapterComposite, SWT.NONE);
		lblExecutable.setText(LocalizedText.getLocalizedString("LBL_EXECUTABLE"));

		lblArguments = new Label(adapterComposite, SWT.NONE);
		lblArguments.setText(LocalizedText.getLocalizedString("LBL_ARGUMENTS"));

		lblFileName = new Label(adapterComposite, SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME"));

		lblScript = new Label(adapterComposite, SWT.NONE);
		lblScript.setText(LocalizedText.getLocalizedString("LBL_SCRIPT"));

		cmbExecutable = new Combo(adapterComposite, SWT.BORDER);
		cmbExecutable.setItems(new String[] { "CMD", "KSH" });
		String cmd = (String) attributeMap.get("CMD");
		cmbExecutable.setFont(getFontForControl("CMD"));
		// Same executable handling as the outbound form, including writing the CMD default into
		// the map when it is absent.
		if (cmd == null) {
			cmbExecutable.setText("CMD");
			attributeMap.put("CMD", "CMD");
		} else {
			cmbExecutable.setText(cmd);
		}
		cmbExecutable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				attributeMap.put("CMD", cmbExecutable.getText());
				cmbExecutable.setFont(getFontForControl("CMD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		cmbExecutable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("CMD", cmbExecutable.getText());
				cmbExecutable.setFont(getFontForControl("CMD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		txtArguments = new Text(adapterComposite, SWT.BORDER);
		txtArguments.setText(attributeMap.get("CMD_ARGS") != null ? (String) attributeMap.get("CMD_ARGS") : "");
		txtArguments.setFont(getFontForControl("CMD_ARGS"));
		txtArguments.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("CMD_ARGS", txtArguments.getText());
				txtArguments.setFont(getFontForControl("CMD_ARGS"));
				if (dialog != null) {
					dialog.dirty = true;
				}

			}
		});

		if (!isDataConnectionDialog) {
			btnArguments = new Button(adapterComposite, SWT.PUSH);
			btnArguments.setText("...");
			btnArguments.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtArguments);
						props.put("TYPE", lblArguments.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("CMD_ARGS", txtArguments.getText());
						txtArguments.setFont(getFontForControl("CMD_ARGS"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtFileName = new Text(adapterComposite, SWT.BORDER);
		txtFileName.setText(attributeMap.get("FILENAME") != null ? (String) attributeMap.get("FILENAME") : "");
		txtFileName.setFont(getFontForControl("FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String fileName = txtFileName.getText();
				// Same validate, fix and notify sequence as the outbound file name before storing
				// FILENAME.
				if (!Utils.validateFileName(fileName)) {
					fileName = Utils.fixFileName(fileName);
					txtFileName.setText(fileName);
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put("FILENAME", fileName);
				txtFileName.setFont(getFontForControl("FILENAME"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileName = new Button(adapterComposite, SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtFileName);
						props.put("TYPE", lblFileName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("FILENAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		btnZip = new Button(adapterComposite, SWT.CHECK);
		btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
		// Pre-selected before its listener is attached; the restore block further down selects it
		// again together with the visibility that depends on it.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
			btnZip.setSelection(true);
		}
		btnZip.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checking stores the default type ZIP and offers the directory option. Unchecking
				// stores an empty ZIP, then unchecks and hides the directory option and drops
				// DECOMPRESSION_DIRECTORY, so no directory stays saved once decompression is off.
				if (btnZip.getSelection()) {
					attributeMap.put("ZIP", "ZIP");
					btnSpecifyDecompressionDir.setVisible(true);
				} else {
					attributeMap.put("ZIP", "");
					btnSpecifyDecompressionDir.setVisible(false);
					btnSpecifyDecompressionDir.setSelection(false);
					lblDecompressToDir.setVisible(false);
					txtDecompressToDir.setVisible(false);
					txtDecompressToDir.setText("");
					attributeMap.remove("DECOMPRESSION_DIRECTORY");
					if (!isDataConnectionDialog) {
						btnDecompressToDir.setVisible(false);
					}
				}

				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
		btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
		btnSpecifyDecompressionDir.setVisible(false);
		btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Shows or hides the directory row; unchecking also clears the field and removes
				// DECOMPRESSION_DIRECTORY from the map.
				if (btnSpecifyDecompressionDir.getSelection()) {
					lblDecompressToDir.setVisible(true);
					txtDecompressToDir.setVisible(true);
					if (!isDataConnectionDialog) {
						btnDecompressToDir.setVisible(true);
					}
				} else {
					lblDecompressToDir.setVisible(false);
					txtDecompressToDir.setVisible(false);
					if (!isDataConnectionDialog) {
						btnDecompressToDir.setVisible(false);
					}
					txtDecompressToDir.setText("");
					attributeMap.remove("DECOMPRESSION_DIRECTORY");
				}
			}
		});

		lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
		lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
		lblDecompressToDir.setVisible(false);

		txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
		// String concatenation renders any stored value as text, and an absent value shows as an
		// empty field.
		txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? ("" + attributeMap.get("DECOMPRESSION_DIRECTORY")) : "");
		txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
		txtDecompressToDir.setVisible(false);
		txtDecompressToDir.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
				txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		if (!isDataConnectionDialog) {
			btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
			btnDecompressToDir.setText("...");
			btnDecompressToDir.setVisible(false);
			btnDecompressToDir.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtDecompressToDir);
						props.put("TYPE", lblDecompressToDir.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
						txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		// Restore pass: a non-empty ZIP shows the directory option, which is checked with its row
		// visible only when DECOMPRESSION_DIRECTORY is also non-empty. Example: ZIP="ZIP" with no
		// directory shows the option unchecked and the row hidden.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
			btnZip.setSelection(true);
			btnSpecifyDecompressionDir.setVisible(true);
			if (attributeMap.get("DECOMPRESSION_DIRECTORY") != null && ((String) attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0) {
				btnSpecifyDecompressionDir.setSelection(true);
				lblDecompressToDir.setVisible(true);
				txtDecompressToDir.setVisible(true);
				txtDecompressToDir.setText((String) attributeMap.get("DECOMPRESSION_DIRECTORY"));
				if (!isDataConnectionDialog) {
					btnDecompressToDir.setVisible(true);
				}
			}

		}

		btnStreamArgs = new Button(adapterComposite, SWT.CHECK);
		btnStreamArgs.setText(LocalizedText.getLocalizedString("BTN_STREAM_ARGS"));
		btnStreamArgs.setSelection("TRUE".equals(attributeMap.get("STREAM_ARGS")));
		btnStreamArgs.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The inbound form has no STREAM_DATA option, so this checkbox toggles STREAM_ARGS
				// alone.
				if (btnStreamArgs.getSelection()) {
					attributeMap.put("STREAM_ARGS", "TRUE");
				} else {
					attributeMap.put("STREAM_ARGS", "FALSE");
				}
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		txtScript = new Text(adapterComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
		txtScript.setText(attributeMap.get("SCRIPT") != null ? (String) attributeMap.get("SCRIPT") : "");
		txtScript.setFont(getFontForControl("SCRIPT"));
		txtScript.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("SCRIPT", txtScript.getText());
				txtScript.setFont(getFontForControl("SCRIPT"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
		btnUseZipPassword.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (btnUseZipPassword.getSelection()) {
					attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
				} else {
					attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
				}
				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		txtZipPassword = new Text(adapterComposite, SWT.BORDER);
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
		txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);
		txtZipPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String fileName = txtZipPassword.getText();
				attributeMap.put("ZIP_PASSWORD", fileName);
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);
			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtZipPassword);
						props.put("TYPE", txtZipPassword.getText());

						new WFSessionVarWizard2(props, true);
						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		/* FORM LAYOUT MANAGER SETTINGS */
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblExecutable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbExecutable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblExecutable, 8);
		data.left = new FormAttachment(0, 10);
		lblArguments.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblExecutable, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtArguments.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblExecutable, 8);
			data.left = new FormAttachment(txtArguments, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnArguments.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblArguments, 8);
		data.left = new FormAttachment(0, 10);
		lblFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblArguments, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtFileName.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblArguments, 8);
			data.left = new FormAttachment(txtFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFileName.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 12);
		// On this side the decompress checkbox sits in the input column at x=150, while the
		// outbound compress checkbox starts in the caption column.
		data.left = new FormAttachment(0, 150);
		btnZip.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 12);
		data.left = new FormAttachment(btnZip, 10);
		btnStreamArgs.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnZip, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		btnSpecifyDecompressionDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 10);
		lblDecompressToDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtDecompressToDir.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
			data.left = new FormAttachment(txtDecompressToDir, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnDecompressToDir.setLayoutData(data);
		}

		data = new FormData();
		// The password row sits 32 px below the directory caption. That caption keeps its space
		// when hidden, so the row does not move when the directory option toggles.
		data.top = new FormAttachment(lblDecompressToDir, 32);
		data.left = new FormAttachment(0, 150);
		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDecompressToDir, 32);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtZipPassword.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblDecompressToDir, 32);
			data.left = new FormAttachment(txtZipPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnZipPasswordEllipse.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(txtZipPassword, 15);

		data.left = new FormAttachment(0, 10);
		lblScript.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblScript, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 75;
		txtScript.setLayoutData(data);
	}

	/**
	 * Works out the visibility and enablement of the zip password controls. Compression counts as
	 * on when btnZip is checked and, if a type combo exists, its type is not GZ, TGZ or TAR in any
	 * case; the checkbox, ellipsis and field are shown only then. The checkbox ends up checked
	 * when USE_ZIP_PASSWORD parses as true or it was already checked, but is forced off while
	 * compression is off. The field and ellipsis are then enabled to match it.
	 */
	private void enableDisablePassword() {
		boolean isZip = btnZip != null ? btnZip.getSelection() : false;
		if (isZip && cmbZipType != null && !cmbZipType.isDisposed()) {
			// Example: zip checked with type "tgz" gives isZip false, so the whole password row
			// hides.
			if ("GZ".equalsIgnoreCase(cmbZipType.getText()) || "TGZ".equalsIgnoreCase(cmbZipType.getText()) || "TAR".equalsIgnoreCase(cmbZipType.getText())) {
				isZip = false;
			}
		}

		if (btnUseZipPassword != null) {
			btnUseZipPassword.setVisible(isZip);
		}

		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
			btnZipPasswordEllipse.setVisible(isZip);
		}
		if (txtZipPassword != null) {
			txtZipPassword.setVisible(isZip);
		}

		// Boolean.parseBoolean accepts TRUE in any letter case and yields false for null, so a
		// missing attribute means no password.
		boolean useZipPassword = Boolean.parseBoolean((String) attributeMap.get("USE_ZIP_PASSWORD"));

		if (!useZipPassword && btnUseZipPassword != null && btnUseZipPassword.getSelection()) {
			useZipPassword = btnUseZipPassword.getSelection();
		}
		// Only the widget is unchecked; attributeMap keeps USE_ZIP_PASSWORD. So with
		// USE_ZIP_PASSWORD=TRUE, switching the type from TGZ back to ZIP ticks the box again and
		// re-enables the field.
		if (!isZip) {
			useZipPassword = false;
		}
		if (btnUseZipPassword != null) {
			btnUseZipPassword.setSelection(useZipPassword);
		}

		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
			// Enablement reads the checkbox state just set, so the field and ellipsis stay
			// disabled whenever compression is off.
			btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());
		}
		if (txtZipPassword != null) {
			txtZipPassword.setEnabled(btnUseZipPassword.getSelection());
		}
	}

	/**
	 * Taken from Session in init and used as the parent of the file-name message boxes.
	 */
	Shell shell;
	/**
	 * File name caption, field and wizard button used by both forms; btnFileName stays unassigned
	 * inside the data connection dialog.
	 */
	public Label lblFileName;
	public Text txtFileName;
	public Button btnFileName;
	/**
	 * Assigned only in init when mask bit 8 is set; listeners raise its dirty flag after storing a
	 * change.
	 */
	DataConnectionDialog dialog;
}
