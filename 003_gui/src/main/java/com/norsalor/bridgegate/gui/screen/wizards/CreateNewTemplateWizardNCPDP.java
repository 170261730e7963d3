/*
 * Shows one modal page of the new-template wizard where the user picks an NCPDP template to copy
 * or, failing that, a root element from an NCPDP schema. The constructor builds the shell, table
 * and buttons, then calls populateTable. That method looks for XML template files under the
 * configured data-formats folder and, when there are none, hands off to populateTable2 to read
 * root names from an XSD. All choices are written into the shared props map that is passed from
 * page to page, under keys such as COPYFILEDIR, COPYFILE, TEMPLATETYPE, XSD, ROOT and TYPE. The
 * constructor runs its own event loop, so it does not return until the shell is disposed by Back,
 * Next, Cancel or Escape.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileFilter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class CreateNewTemplateWizardNCPDP implements TemplateWizardConstants {
	Shell shell;
	Tree workflowGroupNavigatorTree;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController		client 										= ClientController
	.getInstance();
	/**
	 * The display comes from the session attribute "DISPLAY" and is shared with the other screens;
	 * it drives the modal loop at the end of the constructor.
	 */
	Display                 display                                     = (Display) Session.getAttribute("DISPLAY");
	Table table;
	/**
	 * Set to 1 or 2 when the Template or Description header is clicked; it stays -1 until then,
	 * and the type-ahead search does nothing while it is not positive.
	 */
	int selectedColumnIdx = -1;
	Map<String, Object> props;
	boolean isInbound;
	/**
	 * Column index of the cell last hit by MouseDown; the Selection handler reads it and then
	 * resets it to -1.
	 */
	int cellToFocusOn = (-1);


	public CreateNewTemplateWizardNCPDP(Tree tr, final Map<String, Object> props) {
		this.workflowGroupNavigatorTree = tr;
		this.props = props;

		// isInbound is only used by populateTable2 to choose the inbound or outbound XSD
		// converter; the other places read SCREEN_TYPE again.
		if("INBOUND".equals(props.get("SCREEN_TYPE"))) {
			isInbound = true;
		} else {isInbound = false;}
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		if("INBOUND".equals(props.get("SCREEN_TYPE"))) {
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		} else {shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));}
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Reusing the bounds saved by the previous page keeps every wizard page at the same place
		// and size, which overrides the 495x495 set above; on first use the shell is centred on
		// the workbench instead.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		// Closing from the title bar goes through shellClosed, so the bounds are saved here; the
		// buttons save them themselves because dispose() does not raise a close event.
		shell.addShellListener(new ShellAdapter() {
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



		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE"))) {
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT"));
		} else {
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT"));
		}


		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE"))) {
			lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_DESC"));
		} else {lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_DESC"));}



		Label lblBlackLine = new Label(shell, SWT.NONE);

		lblBlackLine.setImage(ImageManager.imgBlackLine);



		Label lblBlueSwoosh = new Label(shell, SWT.NONE);

		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);





		// SWT.CHECK gives each row a check box in column 0; the Selection listener below makes the
		// checks behave as a single choice.
		table = new Table(shell, SWT.CHECK |
				SWT.FULL_SELECTION |  SWT.BORDER |
				SWT.V_SCROLL |SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// COPYFILE is rebuilt on every selection as COPYFILEDIR, a separator and the row's data,
		// which populateTable sets to the raw file name. Every other row is then unchecked, so at
		// most one stays checked. When MouseDown recorded a text column (index above 0), the check
		// box is toggled as well. A click on the box itself records column 0, so SWT's own toggle
		// is left alone.
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				String fileDir = "";
				if(props.get("COPYFILEDIR") != null) {
					fileDir = props.get("COPYFILEDIR")+File.separator;
				}
				props.put("COPYFILE", fileDir+item.getData());
				TableItem[] items = table.getItems();
				for(int i=0;i<items.length;i++) {
					TableItem thisItem = items[i];
					if (item != thisItem) {
						thisItem.setChecked(false);
					} else {
						table.setSelection(thisItem);

						// a click on a text cell toggles the check box as well
						if (cellToFocusOn > 0) {
							cellToFocusOn = -1;
							if (thisItem.getChecked()) {
								thisItem.setChecked(false);
							} else {
								thisItem.setChecked(true);
							}
						}
					}
				}
			}
		});
		// Type-ahead: the pressed character is upper-cased and the first row whose text in the
		// chosen column starts with it is selected, not checked. For example, after clicking the
		// Template header (index 1), pressing "b" selects the first row whose template name starts
		// with "B".
		table.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				TableItem[] items = table.getItems();

				String keyDownStr = String.valueOf(event.character).toUpperCase();
				for(int i=0;i<items.length;i++) {

					TableItem thisItem = items[i];

					if(selectedColumnIdx > 0) {
						if (thisItem.getText(selectedColumnIdx) != null &&
								thisItem
								.getText(selectedColumnIdx).toUpperCase().startsWith(keyDownStr)) {
							table.setSelection(thisItem);
							break;
						}
					}
				}
			}
		});
		// Scans rows from the top visible one and records the column whose cell bounds contain the
		// pointer. The scan stops at the first row with no cell inside the client area. If no cell
		// is hit, cellToFocusOn keeps its previous value.
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(event.x, event.y);
				int index = table.getTopIndex();
				while (index < table.getItemCount()) {
					boolean visible = false;
					TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) {

						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							cellToFocusOn = i;
						}
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible)return;
					index++;
				}
			}
		});




		// Column 0 has no title and only holds the check box. The header listeners on columns 1
		// and 2 do not sort anything; they only pick the column used by type-ahead.
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("");

		column.setWidth(40);


		column = new TableColumn(table, SWT.NONE);
		column.setText("Template");

		column.setWidth(130);
		column.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectedColumnIdx = 1;
			}
		});

		column = new TableColumn(table, SWT.NONE);
		column.setText("Description");

		column.setWidth(300);
		column.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectedColumnIdx = 2;
			}
		});


		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);



		// The same props map goes back to the main page, so values this page already stored there
		// are kept.
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);


			}
		});

		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// The first checked row's column 1 text becomes ROOT. For template files this is the part
		// before the first space, "Master", or the name without ".xml". If nothing is checked,
		// ROOT keeps whatever an earlier page put there.
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem[] items = table.getItems();
				for(int i=0;i<items.length;i++) {
					TableItem thisItem = items[i];
					if(thisItem.getChecked()) {
						props.put("ROOT", thisItem.getText(1));
						break;
					}
				}
				props.put("TYPE", "NCPDP");
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
			}
		});

		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish stays disabled because this page cannot complete the wizard; the user must go on
		// with Next.
		btnFinish.setEnabled(false);


		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});





		FormLayout form = new FormLayout();

		shell.setLayout(form);



		// The swoosh image sits in the 47 pixels at the right of the header band, and the title
		// and description end just before it. The table fills the space from 100 pixels below the
		// top to 60 above the bottom, with 30-pixel side margins.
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
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		data.bottom = new FormAttachment(100, -60);
		table.setLayoutData(data);




		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);



		// Buttons are chained from right to left: Cancel sits 75 pixels from the right edge,
		// Finish and Next sit 4 pixels to the left of their right-hand neighbour, and Back touches
		// Next.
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


		// The release selects the sub-folder to scan, the standard path gives the NCPDP folder,
		// and "root" is the root element to pre-check in schema mode.
		String type = (String)props.get("NCPDP_RELEASE");
		String parentDir = (String)props.get("NCPDP_STANDARD");
		String root  = (String)props.get("root");

		populateTable(type, parentDir, root);



		shell.setDefaultButton(btnNext);

		shell.open();
		Utils.changeStyles(shell);
		// The constructor blocks here. The next page is constructed inside a button handler, so
		// its loop runs nested inside this one until that page is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Builds the folder from the part of parentDir between the last "NCPDP" and the last
	 * separator. For example, ".../NCPDP/v1/std.xsd" gives "NCPDP/v1", and the folder is
	 * <root>/conf/data_formats/NCPDP/v1/<type>. parentDir must contain "NCPDP" before its last
	 * separator, or substring throws. If the folder is not a directory, no rows are added and no
	 * props are set.
	 */
	private void populateTable(String type, String parentDir, String selectedRoot) {
		String ncpdpDir = parentDir.substring(parentDir.lastIndexOf("NCPDP"), parentDir.lastIndexOf(File.separator));
		String fileLocation =
			bc.getBridgeGateRootDir()+File.separator+
			"conf"+File.separator+
			"data_formats"+File.separator+ncpdpDir+File.separator+type;

		File templateDir = new File(fileLocation);
		if(templateDir.isDirectory()) {
			// reqResp stays true only when XML files lie directly in the release folder. Otherwise
			// the inbound_templates or outbound_templates sub-folder is tried, and its file names
			// are shown whole.
			boolean reqResp = true;

			String[] files = templateDir.list(new FileFilter("*.xml"));
			File templateFldr = null;
			if(files == null || files.length == 0) {
				reqResp = false;
				if("INBOUND".equals(props.get("SCREEN_TYPE"))) {
					templateFldr = new File(templateDir.getAbsolutePath()+File.separator+"inbound_templates");
				} else {
					templateFldr = new File(templateDir.getAbsolutePath()+File.separator+"outbound_templates");
				}

				files = templateFldr.list(new FileFilter("*.xml"));
			}
			// COPYFILEDIR records the folder the listed files came from, so the Selection handler
			// can build a full COPYFILE path.
			if(files != null && files.length > 0) {
				if(templateFldr != null) {
					props.put("COPYFILEDIR", templateFldr.getAbsolutePath());
				} else {
					props.put("COPYFILEDIR", templateDir.getAbsolutePath());
				}
				Arrays.sort(files);

				for(int j = 0; j < files.length; j++) {
					String fileName = files[j];
					TableItem item = new TableItem(table, SWT.NONE);
					// With reqResp, a name is split at its first space: "B1 Billing Request.xml"
					// gives "B1" and "Billing Request". In the sub-folder case the name minus
					// ".xml" fills both columns. A name without a space shows "Master" only if it
					// contains "master"; otherwise the row is added with empty text.
					if(fileName.indexOf(" ") > -1 && reqResp) {
						item.setText(1, fileName.substring(0, fileName.indexOf(" ")));
						item.setText(2, fileName.substring(fileName.indexOf(" ")+1, fileName.lastIndexOf(".xml")));
					} else if(fileName.indexOf(" ") > -1 && !reqResp) {
						item.setText(1, fileName.substring(0, fileName.lastIndexOf(".xml")));
						item.setText(2, fileName.substring(0, fileName.lastIndexOf(".xml")));
					} else if(fileName.contains("master")) {
						item.setText(1, "Master");
						item.setText(2, fileName.substring(0, fileName.lastIndexOf(".xml")));
					}
					item.setData(fileName);
				}
				props.put("TEMPLATETYPE", "FROMCOPY");
			} else {
				// With no template files, the fallback schema name drops the first character of
				// type: "xAB" looks for "ncpdp_AB.xsd" in the release folder. If that file is
				// missing, the table stays empty and TEMPLATETYPE is not set.
				String xsdType = type.substring(1);
				fileLocation = templateDir.getAbsolutePath()+File.separator+"ncpdp_"+xsdType+".xsd";
				File file = new File(fileLocation);
				if(file.exists()) {
					populateTable2(file, type, selectedRoot);
					props.put("TEMPLATETYPE", "FROMXSD");
				}
			}
		}
	}

	/**
	 * The table is still empty when this runs, so the item count after the loop shows whether the
	 * schema offered any root. In that case a single "N/A" row with a message asking the user to
	 * retype the root is shown. Rows added here carry no data, only texts in columns 1 and 2. The
	 * converter is stored as XSD for later pages, and a root equal to selectedRoot is pre-checked.
	 */
	private void populateTable2(File file, String type, String selectedRoot) {
		try {
			if(isInbound) {
				XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(file.getAbsolutePath());
				Collection possibleRoots = xsdIn.getPossibleRootNames();
				if(possibleRoots != null) {
					Iterator itr = possibleRoots.iterator();
					while(itr.hasNext()) {
						String root = (String) itr.next();
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, root);
						item.setText(2, root+"Description");
						if(root.equals(selectedRoot)) {
							item.setChecked(true);
						}

					}
					if(table.getItemCount() == 0) {
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, "N/A");
						item.setText(2, LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					}
				}
				props.put("XSD", xsdIn);
			} else {
				XSDToOutboundTemplate xsdOut = new XSDToOutboundTemplate(file.getAbsolutePath());
				Collection possibleRoots = xsdOut.getPossibleRootNames();
				if(possibleRoots != null) {
					Iterator itr = possibleRoots.iterator();
					while(itr.hasNext()) {
						String root = (String) itr.next();
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, root);
						item.setText(2, root+"Description");
						if(root.equals(selectedRoot)) {
							item.setChecked(true);
						}
					}
					if(table.getItemCount() == 0) {
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, "N/A");
						item.setText(2, LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
					}
				}
				props.put("XSD", xsdOut);

			}
		} catch(Exception e) {
			new ExceptionScreen(e);
		}
	}

}
