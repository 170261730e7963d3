/*
 * A modal SWT dialog that edits a list of key/value custom header fields kept as one delimited
 * string in an attribute map. The constructor builds the shell, fills a one-tab table from the map
 * (falling back to the predefined map), then runs its own event loop, so it does not return until
 * the shell is disposed. Only the selected row carries live editors: setSelectedRow disposes the
 * previous Text and Button editors and attaches new ones, which copy edits back into the row when
 * they lose focus. Done serializes the rows into the map and hands it to WorkflowController;
 * Escape disposes the shell without saving.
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

public class HTTP_CustomHeaderFieldDialog {

	Shell shell;
	/**
	 * Map edited in place: read when the dialog opens and, on Done, written under
	 * HTTP_CUSTOM_HEADER_FIELDS.
	 */
	HashMap attributeMap;
	/**
	 * Read only when attributeMap holds no value or an empty string for HTTP_CUSTOM_HEADER_FIELDS.
	 */
	HashMap predefinedAttrMap;
	boolean isDataConnectionDialog;
	Table table;
	/**
	 * The three editors share the table; each holds at most one control, and setSelectedRow always
	 * attaches that control to the selected row.
	 */
	TableEditor editorValue;
	TableEditor editorKey;
	TableEditor editorButton;

	TabFolder tabFolder;

	public HTTP_CustomHeaderFieldDialog(HashMap attributes, HashMap predefinedAttributes, boolean isDataConnection) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predefinedAttributes;
		this.isDataConnectionDialog = isDataConnection;
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(550, 550);
		shell.setMinimumSize(550, 550);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Escape disposes the shell directly, so unsaved table edits are dropped and attributeMap
		// is left unchanged.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// Bounds are read after setSize, so centering on the workbench uses the 550 by 550 size.
		Rectangle rect = shell.getBounds();

		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);

		shell.setLocation(x, y);

		tabFolder = new TabFolder(shell, SWT.NONE);

		TabItem tabItem1 = new TabItem(tabFolder, SWT.TOP);
		tabItem1.setText("Custom Header Fields");
		createCustomHeaderFieldsTab(tabItem1);
		// Population must follow tab creation because it fills the table and editors built there.
		populateCustomHeaderFields();

		Button btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// Saving must come before the map is passed on and before dispose, since
				// saveCustomFields reads the table items, which go away with the shell.
				saveCustomFields();
				WorkflowController.updateAdapterAtributeMap(attributeMap);
				shell.dispose();
			}
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		// The tab folder stops 35 pixels above the bottom, leaving the strip where Done is placed
		// 30 pixels up.
		data.bottom = new FormAttachment(100, -35);
		tabFolder.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(100, -5);
		data.width = 100;
		btnDone.setLayoutData(data);

		shell.open();
		Utils.changeStyles(shell);
		// Local event loop: this is what makes the constructor block until the dialog is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	private void createCustomHeaderFieldsTab(TabItem tabItem) {
		Composite comp = new Composite(tabFolder, SWT.NONE);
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

		// SWT.SINGLE keeps the selection to at most one row, which the Delete handler relies on
		// when it takes items[0].
		table = new Table(comp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		editorKey = new TableEditor(table);
		editorValue = new TableEditor(table);
		editorButton = new TableEditor(table);

		table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setSelectedRow();
			}
		});

		// Column 0 shows the current-row marker image, columns 1 and 2 hold key and value, column
		// 3 hosts the "..." button editor.
		TableColumn column0 = new TableColumn(table, SWT.NONE);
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

		Button btnAdd = new Button(comp, SWT.PUSH);
		btnAdd.setText(LocalizedText.getLocalizedString("BTN_ADD"));
		btnAdd.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// New rows get the localized key column header as placeholder key;
				// saveCustomFields skips any row whose key still equals it.
				TableItem item = new TableItem(table, SWT.NONE);
				item.setImage(0, ImageManager.imgTableRowCurrent16);
				item.setText(1, LocalizedText.getLocalizedString("COL_KEY_NAME"));
				item.setText(2, "");
				item.setText(3, "...");
				table.setSelection(new TableItem[] { item });
				setSelectedRow();
			}
		});

		Button btnDelete = new Button(comp, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("MNU_DEL"));
		btnDelete.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// After the selected row is disposed, selection returns to row 0 and its editors
				// are rebuilt; with no rows left, the editors are disposed by hand so no control
				// stays on the empty table.
				TableItem[] items = table.getSelection();
				if (items.length > 0) {
					TableItem item = items[0];
					item.dispose();
					items = table.getItems();
					if (items.length > 0) {
						table.setSelection(0);
						setSelectedRow();
					} else {

						Control oldEditor = editorKey.getEditor();
						if (oldEditor != null) oldEditor.dispose();

						oldEditor = editorValue.getEditor();
						if (oldEditor != null) oldEditor.dispose();

						oldEditor = editorButton.getEditor();
						if (oldEditor != null) oldEditor.dispose();

					}
					return;
				}

				// Reached only when no row is selected.
				MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image is pinned 47 pixels from the right edge; title and description end at
		// the same offset so they do not overlap it.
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
		// The black line sits under the swoosh, whose height is 40, rather than under the two
		// 20-pixel labels.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlackLine, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The table leaves 35 pixels at the bottom for the Add and Delete buttons, which attach 5
		// pixels below it.
		data.bottom = new FormAttachment(100, -35);
		table.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(table, 5);
		data.left = new FormAttachment(0, 10);
		data.width = 100;
		btnAdd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(table, 5);
		data.left = new FormAttachment(btnAdd, 10);
		data.width = 100;
		btnDelete.setLayoutData(data);

		Utils.changeStyles(comp);

		tabItem.setControl(comp);	
	}

	/**
	 * Rebuilds the per-row editors for the current selection; old editors are disposed first so
	 * each call leaves at most one set on the table.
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

		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			// Every row's marker is reset so only the selected row shows the current-row image.
			item.setImage(0, ImageManager.imgTableRowBlank16);
		}

		int index = table.getSelectionIndex();

		// With no selection the method ends after clearing editors and markers, leaving the table
		// without editors.
		if (index == -1)
			return;

		final TableItem item = table.getItem(index);

		item.setImage(0, ImageManager.imgTableRowCurrent16);

		// The Text is parented to the table and positioned over cell 1 by editorKey below.
		final Text txtKey = new Text(table, SWT.BORDER);
		txtKey.setText(item.getText(1));
		txtKey.selectAll();
		txtKey.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				// The row may already be disposed by Delete when focus leaves the editor, so the
				// write-back is guarded.
				if (!item.isDisposed())
					item.setText(1, txtKey.getText());
			}
		});
		txtKey.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				determineIfDirectionalTableMovement(e.keyCode);
			}
		});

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

		final Button btnDialog = new Button(table, SWT.PUSH);
		btnDialog.setText(item.getText(3));
		// Opens WFSessionVarWizard2 with the value Text and the current key, then copies whatever
		// txtValue holds into the row once the wizard call returns, without waiting for focus
		// loss.
		btnDialog.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("TXT_REMOTE", txtValue);
					props.put("TYPE", txtKey.getText());
					new WFSessionVarWizard2(props, true);
					if (!item.isDisposed())
						item.setText(2, txtValue.getText());
				} catch (Throwable t) {
					// Any Throwable from the wizard is shown in an ExceptionScreen instead of
					// escaping into the event loop.
					new ExceptionScreen(t);
				}
			}
		});

		editorKey.horizontalAlignment = SWT.LEFT;
		editorKey.grabHorizontal = true;
		editorKey.minimumWidth = 50;

		editorValue.horizontalAlignment = SWT.LEFT;
		editorValue.grabHorizontal = true;
		editorValue.minimumWidth = 50;

		// The button does not stretch; 25 pixels minimum fits inside the 28-pixel column.
		editorButton.horizontalAlignment = SWT.LEFT;
		editorButton.grabHorizontal = false;
		editorButton.minimumWidth = 25;

		editorKey.setEditor(txtKey, item, 1);
		editorValue.setEditor(txtValue, item, 2);
		editorButton.setEditor(btnDialog, item, 3);

		txtKey.setFocus();
	}

	/**
	 * Arrow keys in either editor move the selection by one row and rebuild the editors; at the
	 * edges nothing changes, e.g. with 3 rows and index 2, ARROW_DOWN tests 2 < 2 and stops.
	 */
	private void determineIfDirectionalTableMovement(int keyCode) {
		if (keyCode == SWT.ARROW_UP) {
			int idx = table.getSelectionIndex();
			if (idx > 0) {
				table.setSelection(idx - 1);
				setSelectedRow();
			}
		} else if (keyCode == SWT.ARROW_DOWN) {
			int idx = table.getSelectionIndex();
			if (idx < table.getItemCount() - 1) {
				table.setSelection(idx + 1);
				setSelectedRow();
			}
		}
	}

	/**
	 * Parses the stored string into rows; each row is selected as it is added, so the last row
	 * ends up holding the editors.
	 */
	private void populateCustomHeaderFields() {
		String values = (String) attributeMap.get("HTTP_CUSTOM_HEADER_FIELDS");
		if ((values == null || values.length() == 0) && predefinedAttrMap.containsKey("HTTP_CUSTOM_HEADER_FIELDS")) {
			values = (String) predefinedAttrMap.get("HTTP_CUSTOM_HEADER_FIELDS");
		}
		if (values != null && values.length() != 0) {
			// pairs are separated by \u001e, key and value by \u001f
			String[] pairs = values.split("\u001e");
			for (int i = 0; i < pairs.length; i++) {
				String pair = pairs[i];
				String[] thisPair = pair.split("\u001f");
				if (thisPair.length == 0) continue; // corrupted pair
				String key = thisPair[0];
				String value = "";
				if (thisPair.length > 1) value = thisPair[1];
				TableItem item = new TableItem(table, SWT.NONE);
				item.setImage(0, ImageManager.imgTableRowCurrent16);
				item.setText(1, key);
				item.setText(2, value);
				item.setText(3, "...");
				table.setSelection(new TableItem[] { item });
				setSelectedRow();
			}
		} else {
			// With nothing stored, a single placeholder row is shown so the user has a row to
			// edit.
			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(0, ImageManager.imgTableRowCurrent16);
			item.setText(1, LocalizedText.getLocalizedString("COL_KEY_NAME"));
			item.setText(2, "");
			item.setText(3, "...");
			table.setSelection(new TableItem[] { item });
			setSelectedRow();
		}
	}

	private void saveCustomFields() {
		String appValues = "";
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			String key = item.getText(1);
			String value = item.getText(2);
			// Rows whose key equals the key column header or whose value equals the value column
			// header are treated as untouched placeholders and left out.
			if (key.equals(LocalizedText.getLocalizedString("COL_KEY_NAME")) || value.equals(LocalizedText.getLocalizedString("COL_KEY_VAL"))) {
				continue; // ignore default values
			} else {
				appValues = appValues + key + "\u001f" + value + "\u001e";
			}
		}

		attributeMap.put("HTTP_CUSTOM_HEADER_FIELDS", appValues);
	}
}
