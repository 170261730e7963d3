/*
 * Builds a modal SWT dialog where the user types, pastes or imports rows of field settings into a
 * table, then turns each filled row into a Field, FieldGroup or FieldGroupLoop in the tree of the
 * current inbound or outbound screen. loadJavaRegistry fills columnMetaData with the column set
 * and order from preferences, and also fills the alias maps that pasting and focus changes use to
 * normalize date patterns, constants, field types, padding and casing. Only the selected row has
 * live editor controls: showTableRow disposes the previous editors and builds one per column. Each
 * editor writes its text back into the TableItem, the only store that validateFields, createFields
 * and createFieldsAddNew read. The constructor runs its own event loop and returns only when the
 * shell is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataStructureComponents;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A dialog for creating {@link Field}s for either inbound or outbound
 * templates. It is a mini "spreadsheet" which opens up a new dialog to allow
 * low load data entry <br/>
 * <br/>
 * 
 * It is very customizable and fields can be added and removed and their order
 * can also be customized.
 * 
 * 
 */
public class QuickFieldAddDialog {

	/**
	 * Value of templateType that selects inbound behaviour. It is compared with equals everywhere,
	 * so any other string takes no inbound branch, and saveColumnOrderToJavaRegistry stores such a
	 * template's order under the outbound key.
	 */
	private static final String INBOUND_TEMPLATES = "inbound_templates";

	/**
	 * Value of templateType that selects outbound behaviour, such as the template-wide quote, trim
	 * and URL-encode defaults, the mask rule for ALPHA fields and the outbound tree insertion
	 * rules in createFields.
	 */
	private static final String OUTBOUND_TEMPLATES = "outbound_templates";

	/**
	 * The dialog's own modal shell; disposing it ends the event loop at the end of the
	 * constructor, so the constructor returns only then.
	 */
	Shell shell;

	Display display;

	/**
	 * Main application shell read from the Session; the dialog shell below is created on the
	 * display, not as a child of this shell.
	 */
	Shell masterShell;

	/**
	 * Clipboard read by performPasteAction when no data is passed in; it is also handed to the
	 * popup menu of each Text editor.
	 */
	Clipboard cb;

	Button btnAdd;

	Button btnCancel;

	Button btnDelete;

	Button btnDeleteAll;
	
	Button btnAddFromFile;
	
	Button btnAddNew;

	Table table;

	/**
	 * One TableEditor per entry of columnMetaData: editors[i] edits table column i + 1, because
	 * column 0 only shows the row icon. Its length must equal columnMetaData.size(), since
	 * showTableRow and performPasteAction index it by position in that map.
	 */
	TableEditor[] editors;

	/**
	 * Row that currently owns the editor controls. The normalizing methods write their results
	 * into it, and showTableRow resets its icon when another row is selected.
	 */
	TableItem lastSelectedTableItem;

    /**
     * Ordered map from column header text to the SWT control class that edits it (Text, Combo,
     * Button or ElipseComposite). Insertion order is the model column order, so the n-th key
     * (counting from 1) is TableItem text index n, whatever order the user drags the columns into.
     */
    LinkedHashMap columnMetaData = new LinkedHashMap();

	/**
	 * Date aliases parsed from the DATE_FORMATS preference: lowercase alias to the pattern it
	 * stands for. A non-null lookup also marks pasted or typed text as a date, which switches the
	 * row type to DATE.
	 */
	HashMap dateFormats;

	/**
	 * Lowercase alias to replacement text for constant values, parsed from CONSTANT_VALUES and
	 * applied by convertConstantValue; text that is not an alias is kept as is.
	 */
	HashMap constantValues;

	/**
	 * Lowercase prefix to localized field type, parsed from FIELD_TYPES; convertFieldType takes
	 * the first key, in the map's iteration order, that begins the pasted text.
	 */
	HashMap fieldTypes;

    /**
     * Words that count as a set checkbox. requiredFormats, quoteFormats, trimFormats,
     * urlEncodeFormats and supressDelimFormats are all parsed from the one REQUIRED_FORMATS string
     * in loadJavaRegistry, so they always hold the same entries.
     */
    HashMap requiredFormats;
    
    HashMap quoteFormats;
    
    HashMap trimFormats;
    
    HashMap urlEncodeFormats;

    HashMap supressDelimFormats;

    /**
     * Lowercase prefix to localized padding direction; convertPadDir uses it when pasting, and
     * createFields applies a row's padding only when its lowercase text is a key here.
     */
    HashMap padDirFormats;

    /**
     * Lowercase prefix to localized casing choice, parsed from the CASING preference and used by
     * convertCasing when pasting.
     */
    HashMap casingFormats;
    
    /**
     * Map built from the HL7 data type codes of the template's file-type version; it is empty when
     * neither the preference nor a version is available.
     */
    HashMap hl7DataTypes;

	/**
	 * Either INBOUND_TEMPLATES or OUTBOUND_TEMPLATES, as passed to the constructor. It decides the
	 * default columns, validation, which DataProvider supplies defaults and which preference key
	 * stores the column order.
	 */
	String templateType;

	/**
	 * Data type passed to the constructor; loadJavaRegistry adds the length column to the default
	 * inbound columns only when it equals FIXED_LENGTH.
	 */
	String dataType;

	/**
	 * Separator between fields of a pasted record. performPasteAction replaces it with its decoded
	 * form from DataFormatUtil on every paste; an empty value makes each record one field.
	 */
	String fieldDelimiter = ClientController.getQuickFieldAddFieldDelimiter();

	/**
	 * Separator between pasted records, each record filling one row; an empty value makes the
	 * whole paste a single record.
	 */
	String recordDelimiter = ClientController.getQuickFieldAddRecordDelimiter();
	
	/**
	 * Self reference so anonymous listeners and the Session can reach the dialog, for example to
	 * open the customizer and the add-from-file dialog with it.
	 */
	QuickFieldAddDialog quickFieldAddDialog;

	/**
	 * Table column index of the cell last hit by a mouse press. The MouseDown listener sets it and
	 * the selection listener consumes it; -1 means none, and 0, the icon column, is ignored.
	 */
	int cellToFocusOn = -1;

	/**
	 * Outbound template-wide defaults read from DataProvider in the constructor; createFields uses
	 * them for any row whose quote, trim or URL-encode cell is blank, and for inbound they stay
	 * false.
	 */
	boolean globalOBT_QuoteAll = false;

	boolean globalOBT_TrimAll = false;

	boolean globalOBT_URLEncodeAll = false;
	
	/**
	 * HL7 repository handles. The accessor is fetched only in the constructor and only for one dt
	 * value; the HL7 branches of createFields use it inside try blocks, so a null accessor there
	 * only prints an exception.
	 */
	private IDocRepFactory hl7DRFactory = null;
	private HL7DocRepAccessor hl7DRAccessor = null;

	public QuickFieldAddDialog(String tt, String dt) {
		// Display and main shell are shared through the Session, so the Session must be set up
		// before the dialog is built.
		display = (Display) Session.getAttribute("DISPLAY");
		masterShell = (Shell) Session.getAttribute("SHELL");
		cb = new Clipboard(display);
		hl7DRFactory = DocRepFactory.getHl7Factory();
		
		// The accessor is loaded only when dt matches the literal compared here. A failure prints
		// a stack trace and leaves the accessor null.
		if ("".equalsIgnoreCase(dt)) {
			if (hl7DRAccessor == null) {
				try {
					hl7DRAccessor = (HL7DocRepAccessor)hl7DRFactory.getDocRepository("25");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		quickFieldAddDialog = this;
		// Registering under QUICK_FIELD_ADD_DIALOG lets other code find the open dialog through
		// the Session while it runs.
		Session.setAttribute("QUICK_FIELD_ADD_DIALOG", quickFieldAddDialog);

		templateType = tt;
		dataType = dt;
		
		// Only outbound templates take the global quote, trim and URL-encode flags from
		// DataProvider; inbound templates keep all three false.
		if (!INBOUND_TEMPLATES.equals(templateType)) {
			if (OUTBOUND_TEMPLATES.equals(templateType)) {
				globalOBT_QuoteAll = DataProvider.getQuoteAll();
				globalOBT_TrimAll = DataProvider.getTrimAll();
				globalOBT_URLEncodeAll = DataProvider.getURLEncodeAll();
			}
		}

		// Must run before createTableColumns, because it fills columnMetaData and the alias maps
		// that the columns and editors are built from.
		loadJavaRegistry();

		// APPLICATION_MODAL blocks input to the application's other windows until this shell is
		// disposed.
		shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) shell.setText(LocalizedText.getLocalizedString("")); else shell.setText(LocalizedText.getLocalizedString(""));
		shell.setSize(700, 450);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Centres the fixed 700 by 450 shell on the workbench; XMLEditor returns the top-left
		// corner that centres a shell of the given width and height.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_DESC"));

		Label lblNote1 = new Label(shell, SWT.NONE);
		lblNote1.setText(LocalizedText.getLocalizedString("LBL_QUICK_FIELD_ADD_NOTE"));

		Label lblCustomize = new Label(shell, SWT.NONE);
		lblCustomize.setText(LocalizedText.getLocalizedString("LBL_CUSTOMIZE_THIS_SCREEN"));
		lblCustomize.setForeground(Session.getBlue());
		// Clicking the label opens the customizer with this dialog; that is the route by which the
		// column set can change while the dialog is open.
		lblCustomize.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				new QuickFieldAddDialogCustomizer(quickFieldAddDialog);
			}
		});

		// SINGLE selection matters: showTableRow reads only the first selected row and builds
		// editors for it.
		table = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		createTableColumns();

		// Runs after a click changes the row. showTableRow rebuilds the editors on the new row,
		// then the editor of the cell that the MouseDown listener recorded gets focus, taken from
		// editors[cellToFocusOn - 1] because editor i serves column i + 1.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showTableRow();
				if (cellToFocusOn > 0) {
					TableEditor editor = editors[cellToFocusOn - 1];
					Control editorControl = editor.getEditor();
					// Reset before focusing so a later selection made another way does not reuse
					// the old click position.
					cellToFocusOn = -1;
					if (editorControl instanceof Text) {
						Text text = (Text) editorControl;
						text.setFocus();
					} else if (editorControl instanceof Combo) {
						Combo combo = (Combo) editorControl;
						combo.setFocus();
					} else if (editorControl instanceof ElipseComposite) {
						ElipseComposite elipse = (ElipseComposite) editorControl;
						elipse.setTextFocus();
					}
				}
			}
		});

		// Finds the column the press landed in by testing each cell of the rows from the top
		// visible row down. The scan returns at the first row with no cell inside the client area,
		// since no row below it can be visible either.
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
					if (!visible) {
						return;
					}
					index++;
				}
			}
		});

		btnAddFromFile = new Button(shell, SWT.PUSH);
		btnAddFromFile.setText(LocalizedText.getLocalizedString("BTN_ADD_FROM_FILE"));
		// Opens the add-from-file dialog with this dialog.
		btnAddFromFile.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new QuickFieldAddFromFileDialog(quickFieldAddDialog);
			}
		});
		
		btnAdd = new Button(shell, SWT.PUSH);
		btnAdd.setText(LocalizedText.getLocalizedString("BTN_ADD"));
		// The column order is saved before createFields, because createFields disposes the shell
		// on success and dispose does not send the shellClosed event that would otherwise save it.
		// If validation fails, the order is still saved and the dialog stays open.
		btnAdd.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveColumnOrderToJavaRegistry();
				createFields();
			}
		});
		
		btnAddNew = new Button(shell, SWT.PUSH);
		btnAddNew.setText(LocalizedText.getLocalizedString("BTN_ADD_NEW"));
		// Shown only when the quick-add features are enabled and the current sash is an
		// InboundSash.
		btnAddNew.setVisible(BridgeGateController.enableQuickAddFeatures && ((ClientSashForm)Session.getAttribute("CURRENT_SASH") instanceof InboundSash));
		btnAddNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveColumnOrderToJavaRegistry();
				// Same validation and conversion as Add, but new tree items are placed by
				// findTargetTreeItem.
				createFieldsAddNew();
			}
		});		

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Cancel saves the column order, then disposes the shell without creating
				// anything.
				saveColumnOrderToJavaRegistry();
				shell.dispose();
			}
		});

		btnDelete = new Button(shell, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_ITEM"));
		btnDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteItem();
			}
		});

		btnDeleteAll = new Button(shell, SWT.PUSH);
		btnDeleteAll.setText(LocalizedText.getLocalizedString("MNU_DEL_ALL_ITEMS"));
		btnDeleteAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteAllItems();
			}
		});

		// FormLayout: title and swoosh at the top, a black rule under the swoosh, the note and
		// customize link under that. The table fills the middle down to 35 pixels above the
		// bottom. The bottom bar holds Delete, Delete All and Add From File from the left, and
		// Cancel, Add and Add New from the right.
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh starts 47 pixels in from the right edge, the same inset that ends the title,
		// so the title stops where the swoosh image begins.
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
		data.right = new FormAttachment(100, 0);
		data.height = 32;
		lblDescription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 7);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlackLine, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblNote1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNote1, 15);
		data.right = new FormAttachment(100, -10);
		lblCustomize.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNote1, 30);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -35);
		table.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnCancel, -4);
		data.height = 22;
		data.width = 70;
		btnAdd.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnAdd, -4);
		data.height = 22;
		btnAddNew.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		data.height = 22;
		btnDelete.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(btnDelete, 4);
		data.height = 22;
		btnDeleteAll.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(btnDeleteAll, 4);
		data.height = 22;
		btnAddFromFile.setLayoutData(data);
		
		// Enter anywhere in the dialog triggers Add.
		shell.setDefaultButton(btnAdd);

		// Saves the column order when the user closes the window; the Add and Cancel paths save it
		// themselves, because disposing does not send this event.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				saveColumnOrderToJavaRegistry();
			}
		});
		
		shell.open();
		Utils.changeStyles(shell);

		// Local event loop: the constructor does not return until the shell is disposed, so
		// callers that construct the dialog block until it is done.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Rebuilds every column from columnMetaData. Old columns and editor controls are disposed
	 * first, so the method can run again after the column set changes. It ends with a single blank
	 * selected row.
	 */
	public void createTableColumns() {
		TableColumn[] tblColumns = table.getColumns();
		for (int i = 0; i < tblColumns.length; i++) {
			tblColumns[i].dispose();
		}

		// editors is null on the first call, from the constructor.
		if (editors != null) {
			for (int i = 0; i < editors.length; i++) {
				editors[i].getEditor().dispose();
			}
		}

		table.layout(true);

		// Column 0 is a narrow fixed column that only shows the row icon; every model index starts
		// at 1 because of it.
		TableColumn column0 = new TableColumn(table, SWT.NONE);
		column0.setText("");
		column0.setWidth(20);

		editors = new TableEditor[columnMetaData.size()];
		int i = 1;
		
		// Widths go by position in columnMetaData. idx is 3 for inbound and 2 for outbound, and
		// columns idx, idx + 1 and idx + 4 get 70, 55 and 60 pixels, all others 100. For an
		// inbound template the third key gets 70, the fourth 55 and the seventh 60.
		int idx = 3;
		if (OUTBOUND_TEMPLATES.equals(templateType)) {
			idx--;
		}
		
		for (Iterator it = columnMetaData.keySet().iterator(); it.hasNext();) {
			String columnName = (String) it.next();
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnName);
			// Moveable columns can be dragged. Pasting and saveColumnOrderToJavaRegistry read the
			// new screen order back with getColumnOrder, while TableItem text stays indexed in
			// creation order.
			column.setData("TYPE", columnName);
			column.setMoveable(true);
			
			if (i == idx) {
				column.setWidth(70);
			} else if (i == idx + 1) {
				column.setWidth(55);
            } else if (i == idx + 4) {
                column.setWidth(60);
			} else {
				column.setWidth(100);
			}

			i++;
		}

		// The table always starts with one blank row so the editors have a row to sit on.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setImage(0, ImageManager.imgTableRowBlank16);

		// showTableRow reads table.getSelection()[0], so a row must be selected before it is
		// called.
		table.select(0);
		showTableRow();
		table.layout(true);
	}

	private void showTableRow() {
		// Precondition: a row is selected; with no selection items[0] would be out of range.
		TableItem[] items = table.getSelection();
		TableItem item = items[0];
		item.setImage(0, ImageManager.imgTableRowCurrent16);

		// The previous row's icon is reset before lastSelectedTableItem is replaced; the dispose
		// check covers a row removed by deleteItem. determineIconToShowForLastSelectedRow still
		// reads the old editors here, because they are disposed only below.
		if (lastSelectedTableItem != null && lastSelectedTableItem.isDisposed() == false) {
			lastSelectedTableItem.setImage(0, determineIconToShowForLastSelectedRow());
		}

		lastSelectedTableItem = item;

		// The previous row's editors are disposed before new ones are made. Only the selected row
		// ever has live controls; the other rows show plain TableItem text.
		if (editors != null) {
			for (int i = 0; i < columnMetaData.size(); i++) {
				try {
					Control oldEditor = editors[i].getEditor();
					if (oldEditor != null)
						oldEditor.dispose();
				} catch (Exception e1) {
					;
				}
			}
		}

		// counter is incremented as the editor is stored, so myIndex equals the table column
		// index: the first key gets editors[0] and column 1, the second editors[1] and column 2.
		int counter = 0;
		for (Iterator it = columnMetaData.keySet().iterator(); it.hasNext();) {
			final String columnName = (String) it.next();
			Class classType = (Class) columnMetaData.get(columnName);
			TableEditor editor = new TableEditor(table);
			editors[counter++] = editor;
			
			// Checkbox cell. Its state comes from the row text when the editor is built, and is
			// written back to the row text on focus loss and on each key press.
			if (classType == Button.class) {
				final int myIndex = counter;
				final Button checkbox = new Button(table, SWT.CHECK);
				checkbox.setBackground(Session.getWhite());
				
				if ("".equalsIgnoreCase(item.getText(myIndex))) {
					checkbox.setSelection(true);
				} else if ("".equalsIgnoreCase(item.getText(myIndex))) {
					checkbox.setSelection(false);
				}

				// The editor in column 1 gets focus, so typing in a freshly shown row starts in
				// the first column.
				if (myIndex == 1) {
					checkbox.setFocus();
				}

				// grabHorizontal makes the editor fill the cell width, and the checkbox is centred
				// within it.
				editor.grabHorizontal = true;
				editor.horizontalAlignment = SWT.CENTER;
				editor.setEditor(checkbox, item, myIndex);

				checkbox.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						performTextFunctionalityFocusLost(myIndex);
						if (checkbox.getSelection()) {
							item.setText(myIndex, "");
						} else {
							item.setText(myIndex, "");
						}
					}
				});

				// Any key other than Ctrl+V stores the checkbox state, may append a new row and
				// handles arrow-key row moves.
				checkbox.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						char c = e.character;
						// Ctrl+V
						if (c == '\u0016') {
							performPasteAction(columnName);
						} else {
							if (checkbox.getSelection()) {
								item.setText(myIndex, "");
							} else {
								item.setText(myIndex, "");
							}
							determineIfNewRowIsToBeCreated();
							determineIfDirectionalTableMovement(e.keyCode, myIndex);
						}
					}
				});
			} else if (classType == Text.class) {
				// Text cell, initialized from the row's stored text. Its popup menu from
				// MenubarManager is bound to this column name and the shared clipboard.
				final int myIndex = counter;
				final Text text = new Text(table, SWT.BORDER);

				text.setText(item.getText(myIndex));
				text.setMenu(MenubarManager.getQuickFieldAddPopupMenu(text, cb, columnName));

				if (myIndex == 1) {
					text.setFocus();
				}

				editor.grabHorizontal = true;
				editor.setEditor(text, item, myIndex);

				// Focus loss first runs the column's normalization, which may rewrite this or
				// other editors, then copies this control's text to the row.
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						performTextFunctionalityFocusLost(myIndex);
						item.setText(myIndex, text.getText());
					}
				});

				// Each key press copies the text to the row at once, so the row data is current
				// even if focus never leaves the cell; then the new-row check and arrow movement
				// run.
				text.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						char c = e.character;
						// Ctrl+V
						if (c == '\u0016') {
							performPasteAction(columnName);
						} else {
							item.setText(myIndex, text.getText());
							determineIfNewRowIsToBeCreated();
							determineIfDirectionalTableMovement(e.keyCode, myIndex);
						}
					}
				});
			} else if (classType == Combo.class) {
				// Combo cell whose items depend on the column header; every combo is read-only
				// except the fill-character one.
				final int myIndex = counter;
				Combo combo = new Combo(table, SWT.READ_ONLY);

				if (columnName.equals(LocalizedText.getLocalizedString(""))) {
					combo.setItems(FieldType.getLocalizedFieldTypes());

					try {
						// Inbound templates drop CONSTANT from the type list; the catch covers a
						// list in which that entry is absent.
						if (INBOUND_TEMPLATES.equals(templateType)) {
							combo.remove(LocalizedText.getLocalizedString("CONSTANT"));
						}
					} catch (Exception e) {
						;
					}
				} else if (columnName.equals(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"))) {
					combo.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
				} else if (columnName.equals(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"))) {
					combo.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
				} else if (columnName.equals(LocalizedText.getLocalizedString("LBL_FILL_CHAR"))) {
					// The fill-character combo is recreated without READ_ONLY so any character can
					// be typed, with SPACE offered as a choice.
					combo.dispose();
					combo = new Combo(table, SWT.NONE);
					combo.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
				} else if (columnName.equals(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE"))) {
					// HL7 data type choices come from the inbound or the outbound DataProvider
					// according to templateType; on failure the combo stays empty.
					try {
						if (INBOUND_TEMPLATES.equals(templateType)) {
							combo.setItems(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getHL7DataTypeComboValues());
						} else {
							combo.setItems(DataProvider.getHL7DataTypeComboValues());
						}
						
					} catch (Exception e) {
						;
					}
				}

				// Selecting item 0 gives a visible default. The row text is written only in the
				// selection listener, so an untouched combo leaves the row cell as it was, and an
				// empty type is later read as ALPHA.
				combo.select(0);
				combo.setText(item.getText(myIndex));
				if (myIndex == 1) {
					combo.setFocus();
				}

				editor.grabHorizontal = true;
				editor.setEditor(combo, item, myIndex);

				final Combo thisCombo = combo;
	            // Selection writes the chosen text to the row and enables the pattern button only
	            // for DATE, INTEGER and FLOAT. The ElipseComposite is told the type either way.
	            combo.addListener(SWT.Selection, new Listener() {
	                public void handleEvent(Event event) {
	                	String fieldType = thisCombo.getText();
	                	item.setText(myIndex, fieldType);
	                	
	                	// the following ensures that the correct mask capabilities are installed 
	                	// depending on the fieldType selected
						if (LocalizedText.getLocalizedString("DATE").equals(fieldType)
								|| LocalizedText.getLocalizedString("INTEGER").equals(fieldType)
								|| LocalizedText.getLocalizedString("FLOAT").equals(fieldType)) {
							ElipseComposite elipse = (ElipseComposite)getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
							if (elipse != null) {
								elipse.enableButton(true);
								elipse.setFieldType(fieldType);
							}
						} else {
							ElipseComposite elipse = (ElipseComposite)getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
							if (elipse != null) {
								elipse.enableButton(false);
								elipse.setFieldType(fieldType);
							}
						}					                	
	                }
	            });

				// Combos react only to Ctrl+V here; they neither append rows nor handle arrow
				// keys.
				combo.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						char c = e.character;
						// Ctrl+V
						if (c == '\u0016') {
							performPasteAction(columnName);
						}
					}
				});
			} else if (classType == ElipseComposite.class) {
				// Pattern cell. Its field type comes from the combo found by getControlForName.
				// That combo is live only if its column was built earlier in this loop; otherwise
				// the lookup finds the previous row's disposed control, the isDisposed check skips
				// it, and fieldType stays empty.
				final int myIndex = counter;				
				
				Combo cmbFieldType = (Combo)getControlForName(LocalizedText.getLocalizedString(""));
				String fieldType = "";
				
				if (cmbFieldType != null && cmbFieldType.isDisposed() == false) {
					fieldType = cmbFieldType.getText();
				}
				 
				final ElipseComposite elipse = new ElipseComposite(table, SWT.NONE);
				elipse.setText(item.getText(myIndex));
				elipse.setFieldType(fieldType);
				
				editor.grabHorizontal = true;
				editor.setEditor(elipse, item, myIndex);

				elipse.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						performTextFunctionalityFocusLost(myIndex);
						item.setText(myIndex, elipse.getText());
					}
					// focusGained forwards focus to the inner text of the composite.
					public void focusGained(FocusEvent event) {
						elipse.setTextFocus();
					}
				});

				elipse.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						char c = e.character;
						// Ctrl+V
						if (c == '\u0016') {
							// After a paste the new-row check runs here too, unlike the Text
							// editor, so pasting into this cell of the last row can add a row.
							performPasteAction(columnName);
							determineIfNewRowIsToBeCreated();
						} else {
							item.setText(myIndex, elipse.getText());
							determineIfNewRowIsToBeCreated();
							determineIfDirectionalTableMovement(e.keyCode, myIndex);
						}
					}
				});
			}
		}
	}

	/**
	 * Moves the selection one row up or down on the arrow keys. The current column's normalization
	 * first runs on the row being left. The bounds checks stop at the first and last rows, and
	 * other keys do nothing.
	 */
	private void determineIfDirectionalTableMovement(int keyCode, int myIndex) {
		if (keyCode == SWT.ARROW_UP) {
			int idx = table.getSelectionIndex();
			if (idx > 0) {
				performTextFunctionalityTableMovement(myIndex);
				table.setSelection(idx - 1);
				// showTableRow must follow setSelection, since a selection made in code does not
				// fire the selection listener, and the editors would otherwise stay on the old
				// row.
				showTableRow();
			}
		} else if (keyCode == SWT.ARROW_DOWN) {
			int idx = table.getSelectionIndex();
			if (idx < (table.getItemCount() - 1)) {
				performTextFunctionalityTableMovement(myIndex);
				table.setSelection(idx + 1);
				showTableRow();
			}
		}
	}

	/**
	 * Appends one row with the new-row icon when the selected row is the last row and any of its
	 * Text editors holds text. Once a row is appended the selected row is no longer last, so more
	 * typing in it adds no more rows. Only controls that are Text instances count.
	 */
	private void determineIfNewRowIsToBeCreated() {
		boolean showNextRow = false;
		int idx = table.getSelectionIndex();
		if (idx == (table.getItemCount() - 1) && editors != null) {
			for (int i = 0; i < editors.length; i++) {
				TableEditor editor = editors[i];
				Control editorControl = editor.getEditor();
				if (editorControl instanceof Text) {
					Text text = (Text) editorControl;
					if (text.getText().length() > 0) {
						showNextRow = true;
						break;
					}
				}
			}
		}

		if (showNextRow) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(0, ImageManager.imgTableRowNew16);
		}
	}

	/**
	 * Chooses the icon for the row being left: the new-row icon when it is the table's last row
	 * and none of its Text editors holds non-blank text, otherwise the blank icon. Leaving an
	 * empty trailing row keeps it marked as new; a filled one becomes a plain row.
	 */
	private Image determineIconToShowForLastSelectedRow() {
		boolean showAsterisk = false;
		TableItem item = table.getItem(table.getItemCount() - 1);

		if (item == lastSelectedTableItem) {
			showAsterisk = true;

			if (editors != null) {
				for (int i = 0; i < editors.length; i++) {
					TableEditor editor = editors[i];
					Control editorControl = editor.getEditor();
					if (editorControl instanceof Text) {
						Text text = (Text) editorControl;
						if (text.isDisposed() == false && text.getText().trim().length() > 0) {
							showAsterisk = false;
							break;
						}
					}
				}
			}
		}

		if (showAsterisk) {
			return ImageManager.imgTableRowNew16;
		} else {
			return ImageManager.imgTableRowBlank16;
		}
	}

	/**
	 * Normalizes values after a cell loses focus, the work chosen by the header of the column at
	 * myIndex. Each result goes both to the editor control and to lastSelectedTableItem. A column
	 * without an editor makes getControlForName return null, and that step is skipped.
	 */
	private void performTextFunctionalityFocusLost(int myIndex) {
		TableColumn column = table.getColumn(myIndex);
		String columnName = column.getText();

		if (!LocalizedText.getLocalizedString("").equals(columnName)) {
			if (LocalizedText.getLocalizedString("").equals(columnName)) {
				Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString(""));
				Text txtFieldName = (Text) getControlForName(LocalizedText.getLocalizedString(""));
				if (txtFieldName != null && txtDescription != null) {
					if (txtDescription.getText().trim().length() == 0) {
						txtDescription.setText(txtFieldName.getText());
					}
				}
			} else if (LocalizedText.getLocalizedString("LBL_LENGTH").equals(columnName)) {
				// A length that does not parse becomes 0, so 12a is shown and stored as 0. A
				// length of 12 with a CONSTANT value AB pads the constant to AB followed by ten
				// spaces.
				Text txtConstantValue = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
				Text txtLength = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
				Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));
				
				if (txtLength != null && txtLength.getText().length() > 0) {
					String strLength = txtLength.getText();
					int length = 0;
					try {
						length = Integer.parseInt(strLength);
					} catch (Exception e) {
						;
					}

					txtLength.setText("" + length);
					int lengthIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
					lastSelectedTableItem.setText(lengthIndex, "" + length);

					if (cmbFieldType != null && txtConstantValue != null) {
						if (LocalizedText.getLocalizedString("CONSTANT").equals(cmbFieldType.getText()) && txtConstantValue.getText().length() > 0) {
							String constantValue = padConstantValue(txtConstantValue.getText(), length);
							txtConstantValue.setText(constantValue);
							int constantValueIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
							lastSelectedTableItem.setText(constantValueIndex, constantValue);
						}
					}
				}
			} else if (LocalizedText.getLocalizedString("LBL_PATTERN").equals(columnName)) {
				// A pattern that is a date alias first switches the type to DATE. Then DATE
				// patterns go through convertDateFormat and ALPHA patterns through
				// convertAlphaMask; other types keep the text.
				ElipseComposite elipse = (ElipseComposite) getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
				Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));
				if (elipse != null && cmbFieldType != null) {
					if (dateFormats.get(elipse.getText().toLowerCase()) != null) {
						cmbFieldType.setText(LocalizedText.getLocalizedString("DATE"));
						int fieldTypeIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
						lastSelectedTableItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("DATE"));
					}

					if (LocalizedText.getLocalizedString("DATE").equals(cmbFieldType.getText())) {
						String pattern = elipse.getText();
						if (pattern.length() > 0) {
							pattern = convertDateFormat(pattern);
							elipse.setText(pattern);
							int patternIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
							lastSelectedTableItem.setText(patternIndex, pattern);
						}
					} else if (LocalizedText.getLocalizedString("ALPHA").equals(cmbFieldType.getText())) {
						String pattern = elipse.getText();
						if (pattern.length() > 0) {
							pattern = convertAlphaMask(pattern);
							elipse.setText(pattern);
							int patternIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
							lastSelectedTableItem.setText(patternIndex, pattern);
						}
					}
				}
			} else if (LocalizedText.getLocalizedString("LBL_CONST_VAL").equals(columnName)) {
				// A non-empty constant, after alias replacement, always forces the type to
				// CONSTANT. With a numeric length it is padded or cut to that length; a
				// non-numeric length leaves it unpadded.
				Text txtConstantValue = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
				Text txtLength = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
				Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));

				if (txtConstantValue != null && cmbFieldType != null) {
					String constantValue = convertConstantValue(txtConstantValue.getText());
					if (constantValue.length() > 0) {
						cmbFieldType.setText(LocalizedText.getLocalizedString("CONSTANT"));
						int fieldTypeIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
						lastSelectedTableItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("CONSTANT"));
						txtConstantValue.setText(constantValue);
						int constantValueIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
						lastSelectedTableItem.setText(constantValueIndex, constantValue);

						if (txtLength != null && txtLength.getText().trim().length() > 0) {
							String strLength = txtLength.getText();
							try {
								int length = Integer.parseInt(strLength);
								constantValue = padConstantValue(constantValue, length);
								txtConstantValue.setText(constantValue);
								lastSelectedTableItem.setText(constantValueIndex, constantValue);
							} catch (Exception e) {
								;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same normalization as on focus loss, run before an arrow-key move. It differs in three ways:
	 * a copied name goes only to the row text, the required checkbox is handled, and a final pass
	 * clears the row text of every unchecked checkbox column.
	 */
	private void performTextFunctionalityTableMovement(int myIndex) {
		TableColumn column = table.getColumn(myIndex);
		String columnName = column.getText();

		// If the row's txtDescription is blank, its description cell gets the text of
		// txtFieldName; both controls are found by getControlForName.
		if (LocalizedText.getLocalizedString("").equals(columnName)) {
			Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString(""));
			Text txtFieldName = (Text) getControlForName(LocalizedText.getLocalizedString(""));
			if (txtFieldName != null && txtDescription != null) {
				if (txtDescription.getText().trim().length() == 0) {
					int descriptionIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
					lastSelectedTableItem.setText(descriptionIndex, txtFieldName.getText());
				}
			}
		} else if (LocalizedText.getLocalizedString("").equals(columnName)) {
			Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString(""));
			Text txtFieldName = (Text) getControlForName(LocalizedText.getLocalizedString(""));
			if (txtFieldName != null && txtDescription != null) {
				if (txtDescription.getText().trim().length() == 0) {
					int descriptionIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
					lastSelectedTableItem.setText(descriptionIndex, txtFieldName.getText());
				}
			}
		} else if (LocalizedText.getLocalizedString("LBL_LENGTH").equals(columnName)) {
			Text txtConstantValue = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
			Text txtLength = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
			Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));
			if (txtLength != null && txtLength.getText().length() > 0) {
				String strLength = txtLength.getText();
				int length = 0;
				try {
					length = Integer.parseInt(strLength);
				} catch (Exception e) {
					;
				}

				txtLength.setText("" + length);
				int lengthIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
				lastSelectedTableItem.setText(lengthIndex, "" + length);

				if (cmbFieldType != null && txtConstantValue != null) {
					if (LocalizedText.getLocalizedString("CONSTANT").equals(cmbFieldType.getText()) && txtConstantValue.getText().length() > 0) {
						String constantValue = padConstantValue(txtConstantValue.getText(), length);
						txtConstantValue.setText(constantValue);
						int constantValueIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
						lastSelectedTableItem.setText(constantValueIndex, constantValue);
					}
				}
			}
		} else if (LocalizedText.getLocalizedString("LBL_PATTERN").equals(columnName)) {
			ElipseComposite elipse = (ElipseComposite) getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
			Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));
			if (elipse != null && cmbFieldType != null) {
				if (dateFormats.get(elipse.getText().toLowerCase()) != null) {
					cmbFieldType.setText(LocalizedText.getLocalizedString("DATE"));
					int fieldTypeIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
					lastSelectedTableItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("DATE"));
				}

				if (LocalizedText.getLocalizedString("DATE").equals(cmbFieldType.getText())) {
					String pattern = elipse.getText();
					if (pattern.length() > 0) {
						pattern = convertDateFormat(pattern);
						elipse.setText(pattern);
						int patternIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
						lastSelectedTableItem.setText(patternIndex, pattern);
					}
				} else if (LocalizedText.getLocalizedString("ALPHA").equals(cmbFieldType.getText())) {
					String pattern = elipse.getText();
					if (pattern.length() > 0) {
						pattern = convertAlphaMask(pattern);
						elipse.setText(pattern);
						int patternIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
						lastSelectedTableItem.setText(patternIndex, pattern);
					}
				}
			}
		} else if (LocalizedText.getLocalizedString("LBL_CONST_VAL").equals(columnName)) {
			Text txtConstantValue = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
			Text txtLength = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_LENGTH"));
			Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString(""));

			if (txtConstantValue != null && cmbFieldType != null) {
				String constantValue = convertConstantValue(txtConstantValue.getText());
				if (constantValue.length() > 0) {
					cmbFieldType.setText(LocalizedText.getLocalizedString("CONSTANT"));
					int fieldTypeIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
					lastSelectedTableItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("CONSTANT"));
					txtConstantValue.setText(constantValue);
					int constantValueIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
					lastSelectedTableItem.setText(constantValueIndex, constantValue);

					if (txtLength != null && txtLength.getText().trim().length() > 0) {
						String strLength = txtLength.getText();
						try {
							int length = Integer.parseInt(strLength);
							constantValue = padConstantValue(constantValue, length);
							txtConstantValue.setText(constantValue);
							lastSelectedTableItem.setText(constantValueIndex, constantValue);
						} catch (Exception e) {
							;
						}
					}
				}
			}
		} else if (LocalizedText.getLocalizedString("LBL_REQUIRED").equals(columnName)) {
			Button btn = (Button) getControlForName(LocalizedText.getLocalizedString("LBL_REQUIRED"));
			if (btn != null) {
				if (btn.getSelection()) {
					btn.setText("");
				} else {
					btn.setText("");
				}
			}
		}

		// Every unchecked checkbox editor clears its cell, so the stored row text reflects only
		// boxes that are checked.
		for (int i = 0; i < editors.length; i++) {
			TableEditor editor = editors[i];
			if (editor.getEditor() instanceof Button) {
				Button button = (Button) editor.getEditor();
				if (button != null && button.isDisposed() == false) {
					if (button.getSelection() == false) {
						TableItem item = editor.getItem();
						item.setText(editor.getColumn(), "");
					}
				}
			}
		}
	}

	/**
	 * Returns the live editor for a column header, or null. getColumns lists columns in creation
	 * order, which matches the editors array whatever order the user dragged them into. Column 0
	 * would index editors[-1]; that exception is swallowed and the scan goes on.
	 */
	private Control getControlForName(String name) {
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = columns[i];
			String columnName = column.getText();
			if (name.equals(columnName)) {
				try {
					TableEditor editor = editors[i - 1];
					if (editor == null) {
						continue;
					}
					return editor.getEditor();
				} catch (Exception e) {
					;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the on-screen position of a column by finding its creation index in getColumnOrder.
	 * For columns created as icon, A, B, C and dragged to the order 0, 3, 1, 2, the name C has
	 * creation index 3 and returns position 1. An unknown name returns 0, the icon position.
	 */
	private int getVirtualColummnIndexForName(String name) {
		TableColumn[] cols = table.getColumns();
		for (int i = 0; i < cols.length; i++) {
			TableColumn column = cols[i];
			if (name.equals(column.getText())) {
				int[] order = table.getColumnOrder();
				for (int j = 0; j < order.length; j++) {
					if (order[j] == i) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the TableItem text index for a header: its position in columnMetaData plus one. A
	 * header absent from the map returns 0, so a caller reading an absent column gets the icon
	 * column's text, which holds no text as rows are created.
	 */
	private int getModelColumnIndexForName(String name) {
		int counter = 0;
		for (Iterator it = columnMetaData.keySet().iterator(); it.hasNext();) {
			String columnName = (String) it.next();
			if (columnName.equals(name)) {
				return counter + 1;
			}
			counter++;
		}
		return 0;
	}

	/**
	 * Pads with trailing spaces or cuts to exactly length characters: AB with 5 gives AB and three
	 * spaces, ABCDEF with 3 gives ABC, an equal length returns the value as is, and null gives an
	 * empty string.
	 */
	private String padConstantValue(String originalValue, int length) {
		String retVal = "";
		if (originalValue == null) {
			retVal = "";
		} else if (originalValue.length() == length) {
			retVal = originalValue;
		} else if (originalValue.length() < length) {
			retVal = originalValue;
			int neededSpaces = length - originalValue.length();
			for (int i = 0; i < neededSpaces; i++) {
				retVal += " ";
			}
		} else if (originalValue.length() > length) {
			retVal = originalValue.substring(0, length);
		}
		return retVal;
	}

	/**
	 * Trims the pattern and replaces it with the mapped pattern when its lowercase form is a date
	 * alias; otherwise the trimmed text is returned. The registry is reloaded first, so preference
	 * changes take effect.
	 */
	private String convertDateFormat(String format) {
		loadJavaRegistry();

		format = format.trim();
		String test = (String) dateFormats.get(format.toLowerCase());

		if (test != null) {
			format = test;
		}

		return format;
	}

	/**
	 * Trims the mask and copies it one character at a time, replacing each lowercase x with a
	 * fixed string and keeping every other character; an uppercase X is not touched.
	 */
	private String convertAlphaMask(String format) {
	    StringBuffer buf = new StringBuffer();
		format = format.trim();
		
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == 'x') {
				buf.append("");
			} else {
				buf.append(c);
			}
		}
		
		return buf.toString();
	}

	/**
	 * Pastes the clipboard's text, starting at the named column of the selected row.
	 */
	public void performPasteAction(String startingColumnName) {
		performPasteAction(startingColumnName, null);
	}	
	/**
	 * @param _data you can directly supply the data to paste. Normally for
	 *        internal use only. Can be null and will be ignored for paste from
	 *        clipboard
	 */
	public void performPasteAction(String startingColumnName, String _data) {
		// Reloaded so the alias maps reflect the latest preferences before pasted values are
		// converted.
		loadJavaRegistry();

		// Delimiters are decoded here on each paste, from their stored form into the characters
		// searched for in the data.
		fieldDelimiter = DataFormatUtil.getDecodedLineFeed(fieldDelimiter);
		recordDelimiter = DataFormatUtil.getDecodedLineFeed(recordDelimiter);

		String data = _data;

		// With no data passed, the clipboard's text is used; if the clipboard holds no text, data
		// stays null and the loop below does nothing.
		if (data == null) {
			TextTransfer transfer = TextTransfer.getInstance();
			data = (String) cb.getContents(transfer);
		}

		// Debug output of the raw paste and, below, of each record and field.
		System.out.println("paste action. received:\n" + data);

		// The current editors are disposed before rows are rewritten, so no control writes stale
		// text back over pasted values; showTableRow at the end builds fresh ones.
		if (editors != null) {
			for (int i = 0; i < columnMetaData.size(); i++) {
				try {
					Control oldEditor = editors[i].getEditor();
					if (oldEditor != null) {
						oldEditor.dispose();
					}
				} catch (Exception e1) {
					;
				}
			}
		}

		// Pasting starts in the selected row and moves down, reusing rows that exist and appending
		// rows past the end.
		TableItem currentItem = lastSelectedTableItem;

		// Each pass takes one record up to the next record delimiter. For data a,b then line feed
		// then c,d, with comma and line feed delimiters, a,b fills the current row and the next
		// row is taken or appended. c,d has no delimiter left, so the first branch pastes it and
		// ends the loop.
		while (data != null) {
			String record;
			if (recordDelimiter.length() == 0 || data.indexOf(recordDelimiter) == -1) {
				System.out.println("record: " + data);
				pasteRecord(data, currentItem, startingColumnName);
				break;
			}

			record = data.substring(0, data.indexOf(recordDelimiter));
			data = data.substring(data.indexOf(recordDelimiter) + recordDelimiter.length());
			System.out.println("record: " + record);

			pasteRecord(record, currentItem, startingColumnName);

			int rowIndex = table.indexOf(currentItem);
			int totalRows = table.getItemCount();

			if (rowIndex == (totalRows - 1)) {
				currentItem = new TableItem(table, SWT.NONE);
				currentItem.setImage(0, ImageManager.imgTableRowBlank16);
			} else {
				currentItem = table.getItem(++rowIndex);
			}

			// A trailing record delimiter, or data used up exactly, stops the loop without an
			// extra empty record.
			if (data.length() == 0 || data.equals(recordDelimiter)) {
				break;
			}
		}

		// Rebuilds the editors on the selected row from the pasted row text.
		showTableRow();
	}

	/**
	 * Splits one record on fieldDelimiter and writes each field into the next column in on-screen
	 * order, starting at the column named columnName. With four columns including the icon column
	 * and a start at screen position 2, the record x,y,z puts x at position 2 and y at 3, and
	 * drops z because no column is left.
	 */
	private void pasteRecord(String record, TableItem currentItem, String columnName) {
		int lastVirtualColumnIndex = getVirtualColummnIndexForName(columnName);
		int lastModelIndex = getModelColumnIndexForName(columnName);
		while (true) {
			int[] order = table.getColumnOrder();
			TableColumn[] cols = table.getColumns();

			// Stops when the screen positions run out; the rest of the record is dropped.
			if (order.length <= lastVirtualColumnIndex) {
				return;
			}

			int modelIndex = order[lastVirtualColumnIndex];
			TableColumn col = cols[modelIndex];
			columnName = col.getText();

			String field;

			// No delimiter left, or an empty delimiter: the rest of the record is the last field.
			if (record.indexOf(fieldDelimiter) == -1 || fieldDelimiter.length() == 0) {
				System.out.println("  field: " + record);
				pasteField(record, currentItem, columnName);
				return;
			}

			field = record.substring(0, record.indexOf(fieldDelimiter));

			if (record.indexOf(fieldDelimiter) == -1) {
				field = record;
			} else {
				record = record.substring(record.indexOf(fieldDelimiter) + fieldDelimiter.length());
			}

			System.out.println("  field: " + field);
			pasteField(field, currentItem, col.getText());
			lastVirtualColumnIndex++;

			// A trailing delimiter ends the record, so x followed by one delimiter pastes x and no
			// empty field after it.
			if (record.length() == 0 || record.equals(fieldDelimiter)) {
				break;
			}
		}
	}

	/**
	 * Writes one pasted value into a row, converted by target column. Padding direction and casing
	 * go through their alias converters, constants and patterns may also set the field type,
	 * checkbox columns are looked up in requiredFormats, and any other column takes the text as
	 * pasted.
	 */
	private void pasteField(String field, TableItem currentItem, String columnName) {
		int modelIndex = getModelColumnIndexForName(columnName);
		if (modelIndex <= columnMetaData.size()) {
			int fieldTypeIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString(""));
			int patternIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
			int lengthIndex = getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH"));

			// The branch that calls convertFieldType stores the converted type. When that type is
			// DATE and the raw text is itself a date alias, the pattern cell also gets the
			// converted pattern.
			if (LocalizedText.getLocalizedString("").equals(columnName)) {
				String fieldType = convertFieldType(field);
				currentItem.setText(modelIndex, fieldType);
				if (fieldType.equals(LocalizedText.getLocalizedString("DATE"))) {
					if (field != null) {
						if (dateFormats.get(field.toLowerCase()) != null) {
							currentItem.setText(patternIndex, convertDateFormat(field));
						}
					}
				}
			} else if (LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION").equals(columnName)) {
				String padDir = convertPadDir(field);
				currentItem.setText(modelIndex, padDir);
			} else if (LocalizedText.getLocalizedString("LBL_CONVERT_CASE").equals(columnName)) {
				String casing = convertCasing(field);
				currentItem.setText(modelIndex, casing);
			} else if (LocalizedText.getLocalizedString("LBL_CONST_VAL").equals(columnName)) {
				// A constant that is empty after conversion is skipped unless the row is already
				// CONSTANT. Otherwise the value is stored and the type set to CONSTANT, and if the
				// length column exists and holds a number, the value is padded to it.
				String constantValue = convertConstantValue(field);
				if (constantValue.length() == 0) {
					if (!LocalizedText.getLocalizedString("CONSTANT").equals(currentItem.getText(fieldTypeIndex))) {
						return;
					}
				}
				currentItem.setText(modelIndex, constantValue);
				currentItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("CONSTANT"));
				if (lengthIndex > 0) {
					String strLength = currentItem.getText(lengthIndex);
					try {
						int length = Integer.parseInt(strLength);
						constantValue = padConstantValue(constantValue, length);
						currentItem.setText(modelIndex, constantValue);
					} catch (Exception e) {
						;
					}
				}
			} else if (LocalizedText.getLocalizedString("LBL_PATTERN").equals(columnName)) {
				// Empty patterns are ignored, so they never clear a pattern already in the row. A
				// date-alias pattern also sets the row type to DATE, and the pattern is stored as
				// pasted, without conversion.
				if (field.length() == 0) {
					return;
				}

				if (((String) dateFormats.get(field.toLowerCase())) != null) {
					currentItem.setText(fieldTypeIndex, LocalizedText.getLocalizedString("DATE"));
					currentItem.setText(modelIndex, field);
				} else {
					currentItem.setText(modelIndex, field);
				}
            } else if (LocalizedText.getLocalizedString("LBL_REQUIRED").equals(columnName) ||
                       LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD").equals(columnName) ||
                       LocalizedText.getLocalizedString("BTN_QUOTE_DATA").equals(columnName) ||
                       LocalizedText.getLocalizedString("BTN_TRIM_DATA").equals(columnName) ||
                       LocalizedText.getLocalizedString("BTN_URLENCODE_DATA").equals(columnName)) {
                // All five checkbox columns are decided by requiredFormats, using the pasted text
                // after constant-alias conversion and lowercasing.
                String constantValue = convertConstantValue(field);
				if (requiredFormats.get(constantValue.toLowerCase()) != null) {
					currentItem.setText(modelIndex, "");
				} else {
					currentItem.setText(modelIndex, "");
				}
			} else {
				currentItem.setText(modelIndex, field);
			}
		}
	}

	/**
	 * Returns the mapped text when the lowercase value is a constant alias, otherwise the value
	 * unchanged; field must not be null, since it is lowercased first.
	 */
	private String convertConstantValue(String field) {
		loadJavaRegistry();
		String test = (String) constantValues.get(field.toLowerCase());
		if (test != null) {
			field = test;
		}
		return field;
	}

	/**
	 * Maps pasted text to a localized field type. The first non-blank fieldTypes key that begins
	 * the lowercase text gives the type; a date alias yields DATE as soon as a non-matching key is
	 * met first; with neither the result is ALPHA. HashMap iteration order decides which key wins
	 * when several match.
	 */
	private String convertFieldType(String field) {
		loadJavaRegistry();

		String retVal = LocalizedText.getLocalizedString("ALPHA");
		for (Iterator it = fieldTypes.keySet().iterator(); it.hasNext();) {
			String test = (String) it.next();
			if (test != null && test.trim().length() > 0) {
				if (field.toLowerCase().startsWith(test)) {
					retVal = (String) fieldTypes.get(test);
					break;
				} else {
					if (dateFormats.get(field.toLowerCase()) != null) {
						retVal = LocalizedText.getLocalizedString("DATE");
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Maps pasted text to a padding direction by the first padDirFormats key that begins the
	 * lowercase text, defaulting to RIGHT. It does not reload the maps, so loadJavaRegistry must
	 * have run.
	 */
	private String convertPadDir(String padDir) {
		String retVal = LocalizedText.getLocalizedString("RIGHT");

		for (Iterator it = padDirFormats.keySet().iterator(); it.hasNext();) {
			String test = (String) it.next();

			if (test != null && test.trim().length() > 0) {
				if (padDir.toLowerCase().startsWith(test)) {
					retVal = (String) padDirFormats.get(test);
					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Maps pasted text to a casing choice by the first casingFormats key that begins the lowercase
	 * text, defaulting to DO_NOT_CONVERT; like convertPadDir it relies on maps already loaded.
	 */
	private String convertCasing(String casing) {
		String retVal = LocalizedText.getLocalizedString("DO_NOT_CONVERT");

		for (Iterator it = casingFormats.keySet().iterator(); it.hasNext();) {
			String test = (String) it.next();

			if (test != null && test.trim().length() > 0) {
				if (casing.toLowerCase().startsWith(test)) {
					retVal = (String) casingFormats.get(test);
					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Formats a row number for error messages, choosing a suffix by the last digit, so 1, 11 and
	 * 21 all take the branch for 1.
	 */
	private String getRowNumberForMessage(int i) {
		String retVal = i + "";
		if (retVal.endsWith("1")) {
			retVal += "";
		} else if (retVal.endsWith("2")) {
			retVal += "";
		} else if (retVal.endsWith("3")) {
			retVal += "";
		} else {
			retVal += "";
		}
		return retVal;
	}

	/**
	 * Checks every row before anything is created. It returns false on the first problem after
	 * showing a message box, and the dialog then stays open for correction.
	 */
	private boolean validateFields() {
		TableItem[] tableItems = table.getItems();
		HashMap checkForDups = new HashMap();
		ArrayList controlList = new ArrayList();

		// Collects every non-blank name from the rows. The map drops repeats while the list keeps
		// them, so differing sizes mean a duplicate. Names are compared exactly as stored, so a
		// difference in case or trailing spaces makes two names distinct. Other template types
		// collect nothing and pass.
		if (INBOUND_TEMPLATES.equals(templateType)) {
			for (int i = 0; i < tableItems.length; i++) {
				TableItem tableItem = tableItems[i];

				String fieldName = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));

				if (fieldName.trim().length() > 0) {
					checkForDups.put(fieldName, fieldName);
					controlList.add(fieldName);
				}
			}
		} else if (OUTBOUND_TEMPLATES.equals(templateType)) {
			for (int i = 0; i < tableItems.length; i++) {
				TableItem tableItem = tableItems[i];

				String fieldName = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));

				if (fieldName.trim().length() > 0) {
					checkForDups.put(fieldName, fieldName);
					controlList.add(fieldName);
				}
			}
		}

		if (checkForDups.size() != controlList.size()) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_NAME_MUST_BE_UNIQUE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return false;
		}

		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];

			String fieldName = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String description = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String fieldType = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			// Columns that are not shown read as empty through getModelColumnIndexForName, so
			// their checks below are skipped.
			String length = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH")));
			String pattern = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN")));
			String constantValue = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL")));
			String required = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_REQUIRED")));
			String minLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MIN_LENGTH")));
			String maxLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MAX_LENGTH")));
            String precision = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PRECISION")));
            String convertCase = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONVERT_CASE")));
			String padDir = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION")));
			String fillChar = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_FILL_CHAR")));
			String quoteData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_QUOTE_DATA")));
			String trimData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_TRIM_DATA")));
			String supressDelim = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD")));
			String addToWorkflow = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION")));

			// Only rows with some name or description are checked; fully blank rows, such as the
			// trailing new row, are skipped.
			if (fieldName.length() != 0 || description.length() != 0) {
				fieldName = fieldName.trim();
				description = description.trim();
				fieldType = fieldType.trim();
				length = length.trim();
				pattern = pattern.trim();
				constantValue = constantValue.trim();
				required = required.trim();
				minLength = minLength.trim();
				maxLength = maxLength.trim();
	            precision = precision.trim();
				convertCase = convertCase.trim();
				padDir = padDir.trim();
				fillChar = fillChar.trim();
				quoteData = quoteData.trim();
				trimData = trimData.trim();
				supressDelim = supressDelim.trim();
				addToWorkflow = addToWorkflow.trim();

				// Only inbound rows must have a name; outbound rows may have just a description.
				if (INBOUND_TEMPLATES.equals(templateType)) {
					if (fieldName.length() == 0) {
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_FIELD_NAME_IS_REQUIRED"));
						dt.setNextPlaceHolder(getRowNumberForMessage((i + 1)));
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();

						return false;
					}
				}

				if (description.length() == 0) {
					description = fieldName;
				}

				if (fieldType.length() == 0) {
					fieldType = "ALPHA";
				}

				// Numeric columns are checked with Integer.parseInt after trimming. A value with
				// spaces around 12 passes, while 12.5 or a value beyond the int range fails with a
				// message naming the 1-based row.
				if (length.length() > 0) {
					try {
						Integer.parseInt(length);
					} catch (Exception e) {
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_LENGTH_MUST_BE_VALID_NUMBER"));
						dt.setNextPlaceHolder(getRowNumberForMessage((i + 1)));
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();

						return false;
					}
				}

				if (minLength.length() > 0) {
					try {
						Integer.parseInt(minLength);
					} catch (Exception e) {
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MIN_LENGTH_MUST_BE_VALID_NUMBER"));
						dt.setNextPlaceHolder(getRowNumberForMessage((i + 1)));
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();

						return false;
					}
				}

				if (maxLength.length() > 0) {
					try {
						Integer.parseInt(maxLength);
					} catch (Exception e) {
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_MUST_BE_VALID_NUMBER"));
						dt.setNextPlaceHolder(getRowNumberForMessage((i + 1)));
						MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();

						return false;
					}
				}

                if (precision.length() > 0) {
                    try {
                        Integer.parseInt(precision);
                    } catch (Exception e) {
                        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_PRECISION_MUST_BE_VALID_NUMBER"));
                        dt.setNextPlaceHolder(getRowNumberForMessage((i + 1)));
                        MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                        box.setMessage(dt.getText());
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();

                        return false;
                    }
                }
			}
		}
		return true;
	}

	/**
	 * Turns each filled row into a tree item under the current selection of the inbound or
	 * outbound screen, then refreshes that screen and closes the dialog. Rows are handled in table
	 * order and each new item becomes the selection, so the next row is placed relative to it.
	 */
	private void createFields() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		
		// Nothing is created unless every row passes; on failure the dialog stays open.
		boolean valid = validateFields();
		if(!valid)
			return;
		
		TableItem[] tableItems = table.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];

			String fieldName = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String description = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String fieldType = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String length = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH")));
			String pattern = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN")));
			String constantValue = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL")));
			String required = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_REQUIRED")));
			String minLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MIN_LENGTH")));
			String maxLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MAX_LENGTH")));
			String precision = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PRECISION")));
			String convertCase = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONVERT_CASE")));
			String padDir = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION")));
			String fillChar = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_FILL_CHAR")));
			String quoteData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_QUOTE_DATA")));
			String trimData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_TRIM_DATA")));
			String urlEncodeData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA")));
			String supressDelim = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD")));
			String addToWorkflow = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION")));
			String hl7DataType = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE")));

			// Blank rows are skipped; the rest are trimmed before use.
			if (fieldName.length() != 0 || description.length() != 0) {
				fieldName = fieldName.trim();
				description = description.trim();
				fieldType = fieldType.trim();
				length = length.trim();
				pattern = pattern.trim();
				constantValue = constantValue.trim();
				required = required.trim();
				constantValue = constantValue.trim();
				minLength = minLength.trim();
				maxLength = maxLength.trim();
				precision = precision.trim();
				convertCase = convertCase.trim();
				padDir = padDir.trim();
				fillChar = fillChar.trim();
				quoteData = quoteData.trim();
				trimData = trimData.trim();
				urlEncodeData = urlEncodeData.trim();
				supressDelim = supressDelim.trim();
				addToWorkflow = addToWorkflow.trim();
				hl7DataType = hl7DataType.trim();
				
				// A row whose identifier already exists next to the current selection, compared
				// ignoring case by fieldExists, is not added again.
				if(fieldExists(description, fieldName, currentSash))
					continue;
				
				Field field = new Field();

				field.setMapName(fieldName);
				// The encoding override is the default encoding of the DataProvider that matches
				// the template type.
				if (INBOUND_TEMPLATES.equals(templateType)) {
					field.setEncodingOverride(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDefaultEncoding());
				} else if (OUTBOUND_TEMPLATES.equals(templateType)) {
					field.setEncodingOverride(DataProvider.getDefaultEncoding());
				}

				if (description != null && description.length() > 0) {
					field.setDescr(description);
				} else {
					field.setDescr(fieldName);
				}

				if (fieldType == null || fieldType.length() == 0) {
					fieldType = "ALPHA";
				}

				// An empty type means ALPHA; the localized type shown in the table is mapped back
				// to its internal name.
				field.setFieldType(FieldType.getFieldTypeFromLocalizedType(fieldType));

				if (length != null && length.length() > 0) {
					field.setLength(length);
				}

				// Where the pattern goes depends on the type: ALPHA uses it as a mask only for
				// outbound, DATE always uses it as a pattern, and any other type uses it as a
				// pattern only for outbound.
				if ("ALPHA".equals(field.getFieldType())) {
					if (OUTBOUND_TEMPLATES.equals(templateType)) {
						field.setMask(pattern);
					}
				} else if ("DATE".equals(field.getFieldType())) {
					field.setPattern(pattern);
				} else {
					if (OUTBOUND_TEMPLATES.equals(templateType)) {
						field.setPattern(pattern);
					}
				}

				// A constant value overrides the chosen type: the field becomes CONSTANT with a
				// repeat of 1.
				if (constantValue != null && constantValue.length() > 0) {
					field.setValue(constantValue);
					field.setRepeat(1);
					field.setFieldType("CONSTANT");
				}

				// The required flag is only ever set to true here, from the cell text checked
				// against requiredFormats; otherwise the Field keeps its own default.
				if (required != null) {
					if(required.equalsIgnoreCase("") || requiredFormats.get(required.toLowerCase()) != null) {
						field.setRequired(true);
					}
				}

				if (minLength != null && minLength.length() > 0) {
					field.setMinimumLength(minLength);
				}

				if (maxLength != null && maxLength.length() > 0) {
					field.setMaximumLength(maxLength);
				}

	            if (precision != null && precision.length() > 0) {
	                // Shown precision cells were already checked by validateFields, so this parse
	                // sees a valid number.
	                field.setPrecision(Integer.parseInt(precision));
	            }
				
				if (convertCase != null && convertCase.length() > 0) {
					field.setConvertCase(convertCase);
				}

				// Padding is applied only when its lowercase text is a key of padDirFormats.
				if (padDir != null && padDirFormats.get(padDir.toLowerCase()) != null) {
					field.setPaddir(padDir);
				}
				
				// For outbound fields, a blank quote, trim or URL-encode cell falls back to the
				// template-wide flag, and for JSON output a blank quote cell also forces quoting
				// of ALPHA and DATE fields. A filled cell can only set the option to true.
				if (OUTBOUND_TEMPLATES.equals(templateType)) {
					if (quoteData == null || quoteData.trim().length() == 0) {
						field.setQuoteData(globalOBT_QuoteAll);
						if (OutboundController.isJSON()) {
							if ("ALPHA".equals(field.getFieldType()) || "DATE".equals(field.getFieldType())) {
								field.setQuoteData(true);
							}
						}
					} else {
						if (quoteData != null) {
							if(quoteData.equalsIgnoreCase("") || quoteFormats.get(quoteData.toLowerCase()) != null) {
								field.setQuoteData(true);
							}
						}
					}
					
					if (trimData == null || trimData.trim().length() == 0) {
						field.setTrimData(globalOBT_TrimAll);
					} else {
						if (trimData != null) {
							if (trimData.equalsIgnoreCase("") || trimFormats.get(trimData.toLowerCase()) != null) {
								field.setTrimData(true);
							}
						}
					}
					
					if (urlEncodeData == null || urlEncodeData.trim().length() == 0) {
						field.setURLEncodeData(globalOBT_URLEncodeAll);
					} else {
						if (urlEncodeData != null) {
                            if(urlEncodeData.equalsIgnoreCase("") || urlEncodeFormats.get(urlEncodeData.toLowerCase()) != null) {
                                field.setURLEncodeData(true);
                            }
						}
					}
				}

				// Suppressing the delimiter is only ever set to true, from the cell text checked
				// against supressDelimFormats, for both template types.
				if (supressDelim != null) {
					if(supressDelim.equalsIgnoreCase("") || supressDelimFormats.get(supressDelim.toLowerCase()) != null) {
						field.setSuppressDelimiter(true);
					}
				}

				// A non-empty cell names the workflow session data the field is added to.
				if (addToWorkflow != null && addToWorkflow.length() > 0) {
					field.setWfSessionDataName(addToWorkflow);
				}

				List<HL7DataStructureComponents> fields = null;
				FieldGroup fg = null;
				FieldGroupLoop fgl = null;
				
				// For the matching inbound data type, the HL7 type is looked up in the repository,
				// an empty cell first taking a fixed default. A type with components becomes a
				// FieldGroup named after the description, with a RECORD_RULE edit rule from the
				// element's length and required flag; a type without components only tags the
				// field. Any exception prints and the row stays a plain field.
				if (INBOUND_TEMPLATES.equals(templateType)) {
					if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType())) {
						if (hl7DataType == null || hl7DataType.length() == 0) {
							hl7DataType = "";
						}
						
						try {
							fields = hl7DRAccessor.getFieldComponents(hl7DataType);
							HL7DataStructureComponents element = hl7DRAccessor.getDataElement(hl7DataType);
							if (fields != null && fields.size() > 0) {
								fg = new FieldGroup();
								fg.setName(field.getDescr());
								fg.setHl7DataType(hl7DataType);
								fg.setRepeatingField(false);
								fg.setComponentType("COMPONENT");
								EditRule er = new EditRule();
								er.setRuleType("RECORD_RULE");
								er.setMaxLength(element.getLength());
								er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
								fg.addRule(er);
							} else {
								field.setHl7DataType(hl7DataType);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				
				// The outbound version builds a FieldGroupLoop instead, taking its parent loop and
				// parent string from the selected target tree item. With no selection the loop
				// gets no parent, type or rule.
				if (OUTBOUND_TEMPLATES.equals(templateType)) {
					if ("".equalsIgnoreCase(DataProvider.getDataType())) {
						
						if (hl7DataType == null || hl7DataType.length() == 0) {
							hl7DataType = "";
						}
						try {
							fields = hl7DRAccessor.getFieldComponents(hl7DataType);
							HL7DataStructureComponents element = hl7DRAccessor.getDataElement(hl7DataType);
							if (fields != null && fields.size() > 0) {
								fgl = new FieldGroupLoop();
								fgl.setDescription(field.getDescr());
								fgl.setName(field.getDescr());
								Tree selectedTree = OutboundController.getCurrentTargetTree();
								TreeItem[] items = selectedTree.getSelection();
								if (items != null && items.length > 0) {
									TreeItem item = items[0];
									if (item.getData() instanceof Loop) {
										fgl.setParentLoop((Loop) item.getData());
									} else if (item.getData() instanceof FieldGroupLoop) {
										fgl.setParentLoop((FieldGroupLoop) item.getData());
									}
									String parentStr = "";
									TreeItem parentItem = item.getParentItem();
									if (parentItem != null && parentItem.getData() instanceof Loop) {
										parentStr = ((Loop) parentItem.getData()).getParentString();
									} else if (parentItem != null && parentItem.getData() instanceof FieldGroupLoop) {
										parentStr = ((FieldGroupLoop) parentItem.getData()).getParentString();
									}
									fgl.setParentString(parentStr);
									
									fgl.setHl7DataType(hl7DataType);
									fgl.setRepresentingRepeatingField(false);
									fgl.setComponentType("COMPONENT");
									EditRule er = new EditRule();
									er.setRuleType("RECORD_RULE");
									er.setMaxLength(element.getLength());
									er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
									fgl.addRule(er);
								}
								
							} else {
								field.setHl7DataType(hl7DataType);
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Placement follows the selected item. After a selected FieldGroup (matching data
				// type only), CommentItem or Field the new item becomes the next sibling; under a
				// Record it becomes the first child; other selections add nothing. The first row
				// under a Record goes to index 0, and later rows follow as siblings of it.
				if (currentSash instanceof InboundSash) {
					Tree selectedTree = InboundController.getCurrentTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						TreeItem item = items[0];
						if (item.getData() instanceof FieldGroup && ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()))) {
							TreeItem parentItem = item.getParentItem();
							TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
							newItem.setText(fg != null ? fg.toString() : field.toString());
							newItem.setData(fg != null ? fg : field);
							newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
							if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
								// For a group, addElementsToField adds the child components to the
								// model, then processFieldList shows them under the new tree item.
								addElementsToField(fg, fields, fg.getName());
								processFieldList(fg, newItem);
							}
							selectedTree.setSelection(new TreeItem[] { newItem });
						} else {
							if (item.getData() instanceof com.norsalor.bridgegate.Record) {
								TreeItem newItem = new TreeItem(item, SWT.NONE, 0);
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else if (item.getData() instanceof CommentItem) {
								TreeItem parentItem = item.getParentItem();
								TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else if (item.getData() instanceof Field) {
								TreeItem parentItem = item.getParentItem();
								TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							}
						}
					}

				} else if (currentSash instanceof OutboundSash) {
					// Outbound fields get no map name and take their XML, header and trailer flags
					// from the controller.
					Tree selectedTree = OutboundController.getCurrentTargetTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						TreeItem item = items[0];
						field.setMapName(null);
						if (OutboundController.isXML() & !OutboundController.isHeader() && !OutboundController.isTrailer()) {
							field.isXML = true;
						}
						if (OutboundController.isHeader()) {
							field.isHeader = true;
						}
						if (OutboundController.isTrailer()) {
							field.isTrailer = true;
						}						
						// A root item, Loop, ConditionalFields or, for the matching data type,
						// FieldGroupLoop gets the new item as its first child. An item whose
						// parent is a Field places the new item after that parent; any other item
						// gets the new item as its next sibling.
						if (item.getParentItem() == null || (item.getData() instanceof Loop) || (item.getData() instanceof ConditionalFields) || ((item.getData() instanceof FieldGroupLoop) && ("".equalsIgnoreCase(DataProvider.getDataType())))) {
							TreeItem newItem = new TreeItem(item, SWT.NONE, 0);
							newItem.setText(fgl != null ? fgl.toString() : field.toString());
							newItem.setData(fgl != null ? fgl : field);
							newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
							if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
								addElementsToField(fgl, fields, fgl.getName());
								processFieldList(fgl, newItem);
							}
							selectedTree.setSelection(new TreeItem[] { newItem });
						} else if (item.getParentItem() != null) {
							if (item.getParentItem().getData() instanceof Field) {
								TreeItem grandParent = item.getParentItem();
								TreeItem newItem = new TreeItem(grandParent.getParentItem(), SWT.NONE, OutboundController.getNextIndex(grandParent, grandParent.getParentItem()));
								newItem.setText(fgl != null ? fgl.toString() : field.toString());
								newItem.setData(fgl != null ? fgl : field);
								newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
								if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
									addElementsToField(fgl, fields, fgl.getName());
									processFieldList(fgl, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else {
								TreeItem newItem = new TreeItem(item.getParentItem(), SWT.NONE, OutboundController.getNextIndex(item, item.getParentItem()));
								newItem.setText(fgl != null ? fgl.toString() : field.toString());
								newItem.setData(fgl != null ? fgl : field);
								newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
								if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
									addElementsToField(fgl, fields, fgl.getName());
									processFieldList(fgl, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							}
						}
					}
				}
				
				fields = null;
				
			}
		}

		// The screen refreshes its view of the new selection, then the shell is disposed, which
		// ends the constructor's event loop.
		if (currentSash instanceof InboundSash) {
			InboundController.showTreeItem(false);
		} else if (currentSash instanceof OutboundSash) {
			OutboundController.setTargetTreeItemSelection();
		}

		shell.dispose();
	}	
	
	
	/**
	 * Same row-to-field conversion as createFields. Each new item is placed after the tree field
	 * that matches the previous table row, found by findTargetTreeItem, or after the container's
	 * last child when nothing matches. So a pasted list in which some fields already exist fills
	 * the gaps in table order.
	 */
	private void createFieldsAddNew() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		
		boolean valid = validateFields();
		if (!valid) {
			return;			
		}
		
		// prevTableItem is the last row handled, including rows skipped as already existing, so a
		// new row that follows an existing field is anchored on that field.
		TableItem prevTableItem = null;
		
		TableItem[] tableItems = table.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];

			String fieldName = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String description = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String fieldType = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
			String length = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_LENGTH")));
			String pattern = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PATTERN")));
			String constantValue = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONST_VAL")));
			String required = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_REQUIRED")));
			String minLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MIN_LENGTH")));
			String maxLength = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_MAX_LENGTH")));
			String precision = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PRECISION")));
			String convertCase = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_CONVERT_CASE")));
			String padDir = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION")));
			String fillChar = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_FILL_CHAR")));
			String quoteData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_QUOTE_DATA")));
			String trimData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_TRIM_DATA")));
			String urlEncodeData = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA")));
			String supressDelim = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD")));
			String addToWorkflow = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION")));
			String hl7DataType = tableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE")));

			if (fieldName.length() != 0 || description.length() != 0) {
				fieldName = fieldName.trim();
				description = description.trim();
				fieldType = fieldType.trim();
				length = length.trim();
				pattern = pattern.trim();
				constantValue = constantValue.trim();
				required = required.trim();
				constantValue = constantValue.trim();
				minLength = minLength.trim();
				maxLength = maxLength.trim();
				precision = precision.trim();
				convertCase = convertCase.trim();
				padDir = padDir.trim();
				fillChar = fillChar.trim();
				quoteData = quoteData.trim();
				trimData = trimData.trim();
				urlEncodeData = urlEncodeData.trim();
				supressDelim = supressDelim.trim();
				addToWorkflow = addToWorkflow.trim();
				hl7DataType = hl7DataType.trim();
				
				if (fieldExists(description, fieldName, currentSash)) {
					prevTableItem = tableItem;
					continue;
				}
				
				Field field = new Field();

				field.setMapName(fieldName);
				if (INBOUND_TEMPLATES.equals(templateType)) {
					field.setEncodingOverride(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDefaultEncoding());
				} else if (OUTBOUND_TEMPLATES.equals(templateType)) {
					field.setEncodingOverride(DataProvider.getDefaultEncoding());
				}

				if (description != null && description.length() > 0) {
					field.setDescr(description);
				} else {
					field.setDescr(fieldName);
				}

				if (fieldType == null || fieldType.length() == 0) {
					fieldType = "ALPHA";
				}

				field.setFieldType(FieldType.getFieldTypeFromLocalizedType(fieldType));

				if (length != null && length.length() > 0) {
					field.setLength(length);
				}

				if ("ALPHA".equals(field.getFieldType())) {
					if (OUTBOUND_TEMPLATES.equals(templateType)) {
						field.setMask(pattern);
					}
				} else if ("DATE".equals(field.getFieldType())) {
					field.setPattern(pattern);
				} else {
					if (OUTBOUND_TEMPLATES.equals(templateType)) {
						field.setPattern(pattern);
					}
				}

				if (constantValue != null && constantValue.length() > 0) {
					field.setValue(constantValue);
					field.setRepeat(1);
					field.setFieldType("CONSTANT");
				}

				if (required != null) {
					if(required.equalsIgnoreCase("") || requiredFormats.get(required.toLowerCase()) != null) {
						field.setRequired(true);
					}
				}

				if (minLength != null && minLength.length() > 0) {
					field.setMinimumLength(minLength);
				}

				if (maxLength != null && maxLength.length() > 0) {
					field.setMaximumLength(maxLength);
				}

	            if (precision != null && precision.length() > 0) {
	                field.setPrecision(Integer.parseInt(precision));
	            }
				
				if (convertCase != null && convertCase.length() > 0) {
					field.setConvertCase(convertCase);
				}

				if (padDir != null && padDirFormats.get(padDir.toLowerCase()) != null) {
					field.setPaddir(padDir);
				}
				
				if (OUTBOUND_TEMPLATES.equals(templateType)) {
					if (quoteData == null || quoteData.trim().length() == 0) {
						field.setQuoteData(globalOBT_QuoteAll);
						if (OutboundController.isJSON()) {
							if ("ALPHA".equals(field.getFieldType()) || "DATE".equals(field.getFieldType())) {
								field.setQuoteData(true);
							}
						}
					} else {
						if (quoteData != null) {
							if(quoteData.equalsIgnoreCase("") || quoteFormats.get(quoteData.toLowerCase()) != null) {
								field.setQuoteData(true);
							}
						}
					}
					
					if (trimData == null || trimData.trim().length() == 0) {
						field.setTrimData(globalOBT_TrimAll);
					} else {
						if (trimData != null) {
							if (trimData.equalsIgnoreCase("") || trimFormats.get(trimData.toLowerCase()) != null) {
								field.setTrimData(true);
							}
						}
					}
					
					if (urlEncodeData == null || urlEncodeData.trim().length() == 0) {
						field.setURLEncodeData(globalOBT_URLEncodeAll);
					} else {
						if (urlEncodeData != null) {
                            if(urlEncodeData.equalsIgnoreCase("") || urlEncodeFormats.get(urlEncodeData.toLowerCase()) != null) {
                                field.setURLEncodeData(true);
                            }
						}
					}
				}

				if (supressDelim != null) {
					if(supressDelim.equalsIgnoreCase("") || supressDelimFormats.get(supressDelim.toLowerCase()) != null) {
						field.setSuppressDelimiter(true);
					}
				}

				if (addToWorkflow != null && addToWorkflow.length() > 0) {
					field.setWfSessionDataName(addToWorkflow);
				}

				List<HL7DataStructureComponents> fields = null;
				FieldGroup fg = null;
				FieldGroupLoop fgl = null;
				
				if (INBOUND_TEMPLATES.equals(templateType)) {
					if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType())) {
						if (hl7DataType == null || hl7DataType.length() == 0) {
							hl7DataType = "";
						}
						
						try {
							fields = hl7DRAccessor.getFieldComponents(hl7DataType);
							HL7DataStructureComponents element = hl7DRAccessor.getDataElement(hl7DataType);
							if (fields != null && fields.size() > 0) {
								fg = new FieldGroup();
								fg.setName(field.getDescr());
								fg.setHl7DataType(hl7DataType);
								fg.setRepeatingField(false);
								fg.setComponentType("COMPONENT");
								EditRule er = new EditRule();
								er.setRuleType("RECORD_RULE");
								er.setMaxLength(element.getLength());
								er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
								fg.addRule(er);
							} else {
								field.setHl7DataType(hl7DataType);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				
				if (OUTBOUND_TEMPLATES.equals(templateType)) {
					if ("".equalsIgnoreCase(DataProvider.getDataType())) {
						
						if (hl7DataType == null || hl7DataType.length() == 0) {
							hl7DataType = "";
						}
						try {
							fields = hl7DRAccessor.getFieldComponents(hl7DataType);
							HL7DataStructureComponents element = hl7DRAccessor.getDataElement(hl7DataType);
							if (fields != null && fields.size() > 0) {
								fgl = new FieldGroupLoop();
								fgl.setDescription(field.getDescr());
								fgl.setName(field.getDescr());
								Tree selectedTree = OutboundController.getCurrentTargetTree();
								TreeItem[] items = selectedTree.getSelection();
								if (items != null && items.length > 0) {
									TreeItem item = items[0];
									if (item.getData() instanceof Loop) {
										fgl.setParentLoop((Loop) item.getData());
									} else if (item.getData() instanceof FieldGroupLoop) {
										fgl.setParentLoop((FieldGroupLoop) item.getData());
									}
									String parentStr = "";
									TreeItem parentItem = item.getParentItem();
									if (parentItem != null && parentItem.getData() instanceof Loop) {
										parentStr = ((Loop) parentItem.getData()).getParentString();
									} else if (parentItem != null && parentItem.getData() instanceof FieldGroupLoop) {
										parentStr = ((FieldGroupLoop) parentItem.getData()).getParentString();
									}
									fgl.setParentString(parentStr);
									
									fgl.setHl7DataType(hl7DataType);
									fgl.setRepresentingRepeatingField(false);
									fgl.setComponentType("COMPONENT");
									EditRule er = new EditRule();
									er.setRuleType("RECORD_RULE");
									er.setMaxLength(element.getLength());
									er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
									fgl.addRule(er);
								}
								
							} else {
								field.setHl7DataType(hl7DataType);
							}							
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if (currentSash instanceof InboundSash) {
					Tree selectedTree = InboundController.getCurrentTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						TreeItem item = items[0];
						// findTargetTreeItem returns null on failure, in which case the current
						// selection is used, as in createFields.
						TreeItem targetItem = findTargetTreeItem(items, prevTableItem, true);
						if (targetItem != null) {
							item = targetItem;
						}
						
						if (item.getData() instanceof FieldGroup && ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()))) {
							TreeItem parentItem = item.getParentItem();
							TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
							newItem.setText(fg != null ? fg.toString() : field.toString());
							newItem.setData(fg != null ? fg : field);
							newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
							if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
								addElementsToField(fg, fields, fg.getName());
								processFieldList(fg, newItem);
							}
							selectedTree.setSelection(new TreeItem[] { newItem });
						} else {
							if (item.getData() instanceof com.norsalor.bridgegate.Record) {
								TreeItem newItem = new TreeItem(item, SWT.NONE, 0);
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else if (item.getData() instanceof CommentItem) {
								TreeItem parentItem = item.getParentItem();
								TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else if (item.getData() instanceof Field) {
								TreeItem parentItem = item.getParentItem();
								TreeItem newItem = new TreeItem(parentItem, SWT.NONE, InboundController.getNextIndex(item, parentItem));
								newItem.setText(fg != null ? fg.toString() : field.toString());
								newItem.setData(fg != null ? fg : field);
								newItem.setImage(fg != null ? ImageManager.imgFieldGroup16 : ImageManager.imgField16);
								if ("".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType()) && fg != null) {
									addElementsToField(fg, fields, fg.getName());
									processFieldList(fg, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							}
						}
					}

				} else if (currentSash instanceof OutboundSash) {
					Tree selectedTree = OutboundController.getCurrentTargetTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						TreeItem item = items[0];
						// The outbound anchor is found the same way, with outbound container
						// types.
						TreeItem targetItem = findTargetTreeItem(items, prevTableItem, false);
						if (targetItem != null) {
							item = targetItem;
						}
						
						field.setMapName(null);
						if (OutboundController.isXML() & !OutboundController.isHeader() && !OutboundController.isTrailer()) {
							field.isXML = true;
						}
						if (OutboundController.isHeader()) {
							field.isHeader = true;
						}
						if (OutboundController.isTrailer()) {
							field.isTrailer = true;
						}						
						if (item.getParentItem() == null || (item.getData() instanceof Loop) || (item.getData() instanceof ConditionalFields) || ((item.getData() instanceof FieldGroupLoop) && ("".equalsIgnoreCase(DataProvider.getDataType())))) {
							TreeItem newItem = new TreeItem(item, SWT.NONE, 0);
							newItem.setText(fgl != null ? fgl.toString() : field.toString());
							newItem.setData(fgl != null ? fgl : field);
							newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
							if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
								addElementsToField(fgl, fields, fgl.getName());
								processFieldList(fgl, newItem);
							}
							selectedTree.setSelection(new TreeItem[] { newItem });
						} else if (item.getParentItem() != null) {
							if (item.getParentItem().getData() instanceof Field) {
								TreeItem grandParent = item.getParentItem();
								TreeItem newItem = new TreeItem(grandParent.getParentItem(), SWT.NONE, OutboundController.getNextIndex(grandParent, grandParent.getParentItem()));
								newItem.setText(fgl != null ? fgl.toString() : field.toString());
								newItem.setData(fgl != null ? fgl : field);
								newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
								if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
									addElementsToField(fgl, fields, fgl.getName());
									processFieldList(fgl, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							} else {
								TreeItem newItem = new TreeItem(item.getParentItem(), SWT.NONE, OutboundController.getNextIndex(item, item.getParentItem()));
								newItem.setText(fgl != null ? fgl.toString() : field.toString());
								newItem.setData(fgl != null ? fgl : field);
								newItem.setImage(fgl != null ? ImageManager.imgFieldGroup24x16 : ImageManager.imgQuestion24x16);
								if ("".equalsIgnoreCase(DataProvider.getDataType()) && fgl != null) {
									addElementsToField(fgl, fields, fgl.getName());
									processFieldList(fgl, newItem);
								}
								selectedTree.setSelection(new TreeItem[] { newItem });
							}
						}
					}
				}
				
				fields = null;

				// This row becomes the anchor for the next new row.
				prevTableItem = tableItem;
			}
		}

		if (currentSash instanceof InboundSash) {
			InboundController.showTreeItem(false);
		} else if (currentSash instanceof OutboundSash) {
			OutboundController.setTargetTreeItemSelection();
		}

		shell.dispose();
	}
	
	
	/**
	 * Removes the selected row and selects the first row, adding a blank row if the table became
	 * empty, so there is always a row for the editors.
	 */
	private void deleteItem() {
		if (lastSelectedTableItem != null)
			lastSelectedTableItem.dispose();

		if (table.getItemCount() == 0) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(0, ImageManager.imgTableRowBlank16);
			table.select(0);
			lastSelectedTableItem = item;
			showTableRow();
		} else {
			table.select(0);
			lastSelectedTableItem = table.getItem(0);
			showTableRow();
		}
	}

	/**
	 * Clears the table and leaves one blank selected row with fresh editors.
	 */
	public void deleteAllItems() {
		table.removeAll();

		TableItem item = new TableItem(table, SWT.NONE);
		item.setImage(0, ImageManager.imgTableRowBlank16);

		table.select(0);
		lastSelectedTableItem = item;
		showTableRow();
	}

	/**
	 * Note param 's' must be a list of key/value pairs: pairs are separated by
	 * char 31, key and value within a pair by char 30.
	 * */
	private static HashMap prefsStringToHashMap(String s) {
		// Each pass takes the text up to the next char 31 as a pair and splits it at its first
		// char 30 into key and value. For a, 30, b, 31, c, 30, d the loop stores a to b, and the
		// try block below stores the remainder as c to d. A later duplicate key replaces an
		// earlier one; null input gives an empty map.
		HashMap retVal = new HashMap();
		if (s != null) {
			while (s.indexOf(31) != -1) {
				String pair = s.substring(0, s.indexOf(31));
				s = s.substring(s.indexOf(31) + 1);

				String key = pair.substring(0, pair.indexOf(30));
				String value = pair.substring(pair.indexOf(30) + 1);

				retVal.put(key, value);

				if (s.length() == 0 || s.equals("")) {
					return retVal;
				}
			}
			// The final pair has no trailing char 31; if it has no char 30 either, substring fails
			// and that pair is dropped.
			try {
				String pair = s;
				String key = pair.substring(0, pair.indexOf(30));
				String value = pair.substring(pair.indexOf(30) + 1);
				retVal.put(key, value);
			} catch (Exception e) {
				;
			}
		}

		return retVal;
	}

	/**
	 * Reads the quick_add preference node: the saved column list for the template type and the
	 * alias tables used for conversion, writing a default back for each missing table. It runs in
	 * the constructor and again before each paste and several conversions, so preference changes
	 * take effect while the dialog is open.
	 */
	private void loadJavaRegistry() {
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/quick_add");

		// Master list of every column header the dialog knows, with the control class that edits
		// it; saved column lists are resolved against it.
		HashMap masterColumnMetaData = new HashMap();
		masterColumnMetaData.put(LocalizedText.getLocalizedString(""), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString(""), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString(""), Combo.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_LENGTH"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_PATTERN"), ElipseComposite.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_CONST_VAL"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_REQUIRED"), Button.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString(""), Combo.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_MIN_LENGTH"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"), Combo.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"), Combo.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_FILL_CHAR"), Combo.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"), Button.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("BTN_TRIM_DATA"), Button.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"), Button.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("BTN_SUPP_FLD_DELIM_THAT_IMMED_FOLLOWS_FLD"), Button.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_PRECISION"), Text.class);
		masterColumnMetaData.put(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE"), Combo.class);

		String availableColumnsInbound = prefs.get("AVAILABLE_COLUMNS_INBOUND", null);
		String availableColumnsOutbound = prefs.get("AVAILABLE_COLUMNS_OUTBOUND", null);

		// A saved list restores columns in saved order, but for inbound the constant value column
		// is never restored and the HL7 column only for the matching data type. columnMetaData
		// persists across calls as a LinkedHashMap, so a reload keeps existing columns in place
		// and only appends new ones.
		if (INBOUND_TEMPLATES.equals(templateType)) {
			if (availableColumnsInbound != null && availableColumnsInbound.length() != 0) {
				boolean includeHL7 = "".equalsIgnoreCase(com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType());
				String[] splits = availableColumnsInbound.split("");
				for (int i = 0; i < splits.length; i++) {
					if (LocalizedText.getLocalizedString("LBL_CONST_VAL").equals(splits[i]) || LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE").equals(splits[i])) {
						if (!includeHL7 || !LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE").equals(splits[i])) {
							continue;
						}
					}
					
					columnMetaData.put(splits[i], masterColumnMetaData.get(splits[i]));
				}
			} else {
				// Without a saved list a default set is used; the inbound default includes the
				// length column only for FIXED_LENGTH data.
				columnMetaData.put(LocalizedText.getLocalizedString(""), Text.class);
				columnMetaData.put(LocalizedText.getLocalizedString(""), Text.class);
				columnMetaData.put(LocalizedText.getLocalizedString(""), Combo.class);
				if ("FIXED_LENGTH".equals(dataType)) {
					columnMetaData.put(LocalizedText.getLocalizedString("LBL_LENGTH"), Text.class);
				}
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_PATTERN"), ElipseComposite.class);
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_REQUIRED"), Button.class);
			}
		} else if (OUTBOUND_TEMPLATES.equals(templateType)) {
			if (availableColumnsOutbound != null && availableColumnsOutbound.length() != 0) {
				boolean includeHL7 = "".equalsIgnoreCase(DataProvider.getDataType());
				String[] splits = availableColumnsOutbound.split("");
				for (int i = 0; i < splits.length; i++) {
					if (LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE").equals(splits[i])) {
						if (!includeHL7 || !LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE").equals(splits[i])) {
							continue;
						} 						
					}
					columnMetaData.put(splits[i], masterColumnMetaData.get(splits[i]));
				}
			} else {
				columnMetaData.put(LocalizedText.getLocalizedString(""), Text.class);
				columnMetaData.put(LocalizedText.getLocalizedString(""), Combo.class);
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_LENGTH"), Text.class);
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_PATTERN"), ElipseComposite.class);
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_CONST_VAL"), Text.class);
				columnMetaData.put(LocalizedText.getLocalizedString("LBL_REQUIRED"), Button.class);
			}
		}

		// DATE_FORMATS gets its default written on first use, so later reads find the stored
		// value.
		String dates = prefs.get("DATE_FORMATS", null);
		if (dates == null) {
			dates = "";
			dates += "";
			dates += "";
			dates += "";
			dates += "";
			dates += "";
			dates += "";
			dates += "";
			dates += "";
			prefs.put("DATE_FORMATS", dates);
		}
		dateFormats = prefsStringToHashMap(dates);

		String constants = prefs.get("CONSTANT_VALUES", null);
		if (constants == null) {
			constants = "";
			prefs.put("CONSTANT_VALUES", constants);
		}
		constantValues = prefsStringToHashMap(constants);

		// Unlike the other tables, FIELD_TYPES is written back on every call. Entries appended
		// below for missing keys are saved, but fieldTypes was parsed before them, so they take
		// effect only from the next call.
		String fTypes = prefs.get("FIELD_TYPES", null);
		if (fTypes == null) {
			fTypes = "" + LocalizedText.getLocalizedString("DATE") + "";
			fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
			fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
			fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
			fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
			fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
			fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
			fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
		prefs.put("FIELD_TYPES", fTypes);
		fieldTypes = prefsStringToHashMap(fTypes);

		if (fieldTypes.get("") == null) {
			fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
		}

        if (fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
        }
        
        if (fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        
        if (fieldTypes.get("9") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
		prefs.put("FIELD_TYPES", fTypes);

		// One REQUIRED_FORMATS string supplies all five checkbox alias maps, so the same words
		// count for required, quote, trim, URL-encode and suppress-delimiter.
		String required = prefs.get("REQUIRED_FORMATS", null);
		if (required == null) {
			required = "";
			required += "";
			required += "";
			required += "";
			prefs.put("REQUIRED_FORMATS", required);
		}
		requiredFormats = prefsStringToHashMap(required);
		quoteFormats = prefsStringToHashMap(required);
		trimFormats = prefsStringToHashMap(required);
		urlEncodeFormats = prefsStringToHashMap(required);
		supressDelimFormats = prefsStringToHashMap(required);

		String padDir = prefs.get("PAD_DIRECTIONS", null);
		if (padDir == null) {
			padDir = "" + LocalizedText.getLocalizedString("LEFT") + "";
			padDir += "" + LocalizedText.getLocalizedString("LEFT") + "";
			padDir += "" + LocalizedText.getLocalizedString("RIGHT") + "";
			padDir += "" + LocalizedText.getLocalizedString("RIGHT") + "";
			prefs.put("PAD_DIRECTIONS", padDir);
		}
		padDirFormats = prefsStringToHashMap(padDir);

		String casing = prefs.get("CASING", null);
		if (casing == null) {
			casing = "" + LocalizedText.getLocalizedString("LOWER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("LOWER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("UPPER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("UPPER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("PROPER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("PROPER_CASE") + "";
			casing += "" + LocalizedText.getLocalizedString("DO_NOT_CONVERT") + "";
			casing += "" + LocalizedText.getLocalizedString("DO_NOT_CONVERT") + "";
			prefs.put("CASING", casing);
		}
		casingFormats = prefsStringToHashMap(casing);
		
		// Without the preference, HL7 codes come from Utils.retrieveHL7DataTypes for the file-type
		// version of the inbound or outbound template held in the Session, each code added in
		// lowercase and uppercase. This list is not written back, and with no version the map is
		// empty.
		String hl7Types = prefs.get("HL7_DATA_TYPES", null);
		if (hl7Types == null) {
			String dataTypeVersion = null;
			if (INBOUND_TEMPLATES.equals(templateType)) {
				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
				if (itMaint != null) {
					dataTypeVersion = itMaint.getFileTypeVersion();
				}
			} else {
				OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
				if (otMaint != null) {
					dataTypeVersion = otMaint.getFileTypeVersion();
				}
			}
			
			if (dataTypeVersion != null) {
				try {
					List<HL7DataTypes> dts = Utils.retrieveHL7DataTypes(dataTypeVersion);
					for (int i=0; i<dts.size(); i++){
						HL7DataTypes dt = dts.get(i);
						if (hl7Types == null) {
							hl7Types = dt.getDataTypeCode().toLowerCase() + "" + dt.getDataTypeCode().toUpperCase() + "";
						} else {
							hl7Types = hl7Types + dt.getDataTypeCode().toLowerCase() + "" + dt.getDataTypeCode().toUpperCase() + "";
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		hl7DataTypes = prefsStringToHashMap(hl7Types);
        
	}

	/**
	 * Stores the headers in on-screen order, skipping position 0, the icon column, under the
	 * inbound key for inbound templates and the outbound key for all others; loadJavaRegistry
	 * reads the list back.
	 */
	private void saveColumnOrderToJavaRegistry() {
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/quick_add");
		TableColumn[] cols = table.getColumns();

		String columns = "";

		int[] order = table.getColumnOrder();
		for (int i = 1; i < cols.length; i++) {
			TableColumn thiscolumn = cols[order[i]];
			columns += thiscolumn.getText() + "";
		}

		if (INBOUND_TEMPLATES.equals(templateType)) {
			prefs.put("AVAILABLE_COLUMNS_INBOUND", columns);
		} else {
			prefs.put("AVAILABLE_COLUMNS_OUTBOUND", columns);
		}
	}

	/**
	 * Builds the model children of an HL7 FieldGroup. An element with sub-components becomes a
	 * SUBCOMPONENT FieldGroup filled by recursion; any other element becomes an ALPHA Field whose
	 * maximum length is the element's length. Names come from the component description with
	 * directory characters replaced, or UNNAMED.
	 */
	public void addElementsToField(FieldGroup record, List<HL7DataStructureComponents> elements, String parent) throws RepositoryException {
		
		if(elements == null)
			elements = new ArrayList<HL7DataStructureComponents>();
		
		// Reversed in place, which also changes the caller's list, because processFieldList
		// inserts each child at tree index 0. A, B, C becomes the model list C, B, A, and
		// inserting C, then B, then A at the top shows A, B, C in the tree.
		Collections.reverse(elements);

		for (HL7DataStructureComponents element : elements) {
			String elementComponentDescription = "UNNAMED";
			
			if (element != null && element.getComponent() != null && element.getComponent().getDescription() != null)
				elementComponentDescription = GeneralUtil.replaceDirChar(element.getComponent().getDescription());

			if (element.hasChildren() == true) {
				FieldGroup fg = new FieldGroup();
				fg.setName(elementComponentDescription);
				fg.setParentRecord(record);
				fg.setHl7DataType(element.getComponent().getDataTypeCode());
				fg.setRepeatingField(false);
				fg.setComponentType("SUBCOMPONENT");
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setMaxLength(element.getLength());
				er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				fg.addRule(er);
				record.getFieldList().add(fg);
				
				addElementsToField(fg, element.getSubComponents(), elementComponentDescription);
			} else {
				Field f = new Field();
				f.setDescr(elementComponentDescription);
	    		f.setMapName(elementComponentDescription);
	            f.setFieldName(elementComponentDescription);
	    		f.setFieldType("ALPHA");
	    		f.setParentRecord(record);
	    		f.setRecordType(parent);

				f.setHl7DataType(element.getComponent().getDataTypeCode());
				f.setRepeatingField(false);
				f.setMaximumLength(String.valueOf(element.getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				record.getFieldList().add(f);
			}
		}
	}
	
	/**
	 * Mirrors a group's model list into the tree under treeItem, inserting each entry at index 0
	 * and recursing into nested groups, so the tree shows the list in reverse order.
	 */
	public void processFieldList(FieldGroup fg, TreeItem treeItem) throws RepositoryException {
		
		List<TemplateItem> fgFieldList = fg.getFieldList();
		FieldGroup fldGrp;
		Field f;
		for (int x = 0; x < fgFieldList.size(); x++) {
			TreeItem newItem = new TreeItem(treeItem, SWT.NONE, 0);
			Object obj = fgFieldList.get(x);
			
			if (obj instanceof Field) {
				f = (Field) fgFieldList.get(x);
				newItem.setText(f.toString());
				newItem.setData(f);
				newItem.setImage(ImageManager.imgField16);
			}
			else if (obj instanceof FieldGroup) {
				fldGrp = (FieldGroup) fgFieldList.get(x);
				newItem.setText(fldGrp.toString());
				newItem.setData(fldGrp);
				newItem.setImage(ImageManager.imgFieldGroup16);				
				
				processFieldList(fldGrp, newItem);
			}
		}
	}	
	
	
	/**
	 * Outbound counterpart of addElementsToField, building FieldGroupLoop and Field children bound
	 * to the selected outbound template, so one must be selected. Parent loop and parent string
	 * link each child to its group.
	 */
	public void addElementsToField(FieldGroupLoop record, List<HL7DataStructureComponents> elements, String parent) throws RepositoryException {
		if (elements == null)
			elements = new ArrayList<HL7DataStructureComponents>();
				
		// Reversed for the same reason as in the inbound version: processFieldList inserts at
		// index 0.
		Collections.reverse(elements);

		for (HL7DataStructureComponents element : elements) {
            String elementComponentDescription = "UNNAMED";
            
            if (element != null && element.getComponent() != null && element.getComponent().getDescription() != null) {
                elementComponentDescription = GeneralUtil.replaceDirChar(element.getComponent().getDescription());                
            }
            
			if (element.hasChildren() == true) {
				FieldGroupLoop fg = new FieldGroupLoop(OutboundController.getSelectedOutboundTemplate().getTemplate());
				fg.setDescription(elementComponentDescription);
				fg.setName(elementComponentDescription);
				fg.setParentLoop(record);
				fg.setParentString(parent);
				fg.setHl7DataType(element.getComponent().getDataTypeCode());
				fg.setRepresentingRepeatingField(false);
				fg.setComponentType("SUBCOMPONENT");
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setMaxLength(element.getLength());
				er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				fg.addRule(er);
				record.getFieldList().add(fg);
				
				addElementsToField(fg, element.getSubComponents(), elementComponentDescription);				
			} else {
				Field f = new Field(OutboundController.getSelectedOutboundTemplate().getTemplate());

				f.setDescr(elementComponentDescription);
	    		f.setMapName(elementComponentDescription);
	            f.setFieldName(elementComponentDescription);
	    		f.setFieldType("ALPHA");
	    		f.setParentLoop(record);
	    		f.setRecordType(parent);

				f.setHl7DataType(element.getComponent().getDataTypeCode());
				f.setRepeatingField(false);
				f.setMaximumLength(String.valueOf(element.getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				record.getFieldList().add(f);
			}
		}
	}	
	
	/**
	 * Outbound counterpart of processFieldList; every entry, group or field, gets the question
	 * icon.
	 */
	public void processFieldList(FieldGroupLoop fgl, TreeItem treeItem) throws RepositoryException {
		
		List<TemplateItem> fgFieldList = fgl.getFieldList();
		FieldGroupLoop fldGrp;
		Field f;
		for (int x = 0; x < fgFieldList.size(); x++) {
			TreeItem newItem = new TreeItem(treeItem, SWT.NONE, 0);
			Object obj = fgFieldList.get(x);
			
			if (obj instanceof Field) {
				f = (Field) fgFieldList.get(x);
				newItem.setText(f.toString());
				newItem.setData(f);
				newItem.setImage(ImageManager.imgQuestion24x16);
			}
			else if (obj instanceof FieldGroupLoop) {
				fldGrp = (FieldGroupLoop) fgFieldList.get(x);
				newItem.setText(fldGrp.toString());
				newItem.setData(fldGrp);
				newItem.setImage(ImageManager.imgQuestion24x16);				
				
				processFieldList(fldGrp, newItem);
			}
		}
	}
	
	/**
	 * Reports whether a field with the row's identifier already sits next to the current tree
	 * selection. The identifier is the trimmed description if there is one, else the trimmed name.
	 * Any exception prints and counts as not existing, so the field is then added.
	 */
	private boolean fieldExists(String description, String fieldName, ClientSashForm currentSash) {
		boolean fieldExists = false;
		
		try {
			
			String fieldIdent = null;
			
			if (description !=null && !description.isEmpty() || fieldName != null && !fieldName.isEmpty()) {
				
				// determine field ident to use for ensuring uniqueness
				if (description != null && !description.isEmpty())
					fieldIdent = description.trim();
				else if (fieldName != null && !fieldName.isEmpty())
					fieldIdent = fieldName.trim();
				
				// determine current selected tree item
				TreeItem item = null;
				if (currentSash instanceof InboundSash) {
					Tree selectedTree = InboundController.getCurrentTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						item = items[0];
					}
				} else if (currentSash instanceof OutboundSash) {
					Tree selectedTree = OutboundController.getCurrentTargetTree();
					TreeItem[] items = selectedTree.getSelection();
					if (items != null && items.length > 0) {
						item = items[0];
					}
				}
				
				try {
					if (currentSash instanceof InboundSash) {
						
						List<TemplateItem> fieldList = null;
						
						// get list of fields for this record from the tree item
						if (item != null) {
							Object obj = item.getData();
	
							// Inbound: compare against the fields of a selected Record or
							// FieldGroup, else those of the selected Field's parent record, else
							// those of the parent item's Record or FieldGroup.
							if (obj instanceof com.norsalor.bridgegate.Record || obj instanceof FieldGroup) {
								fieldList = ((com.norsalor.bridgegate.Record)obj).getFieldList();
							} else {
		
								com.norsalor.bridgegate.Record rec = null;
								// if obj is a field get it's parent
		
								if (obj instanceof Field) {
									rec = ((Field)obj).getParentRecord();
								}
		
								if (rec == null) {
									TreeItem parentItem = item.getParentItem();
									obj = parentItem.getData();
		
									if (obj instanceof com.norsalor.bridgegate.Record || obj instanceof FieldGroup) {
										fieldList = ((com.norsalor.bridgegate.Record)obj).getFieldList();
									}
								} else { // its a field
									fieldList = rec.getFieldList();
								}
							}
						}
						
						if (fieldList != null && !fieldList.isEmpty() && fieldIdent != null)
							fieldExists = checkForExistingField(fieldList, fieldIdent.trim());
						
					} else if (currentSash instanceof OutboundSash) {
						
						TreeItem[] outItems = null;
						
						// get list of fields for this record from the tree item
						if (item != null) {
							Object obj = item.getData();
							
							// Outbound: a selected Loop, FieldGroupLoop or ConditionalFields gives
							// its own child tree items; any other item gives its parent's children
							// when that parent is one of those three types.
							if (!(obj instanceof Loop) && !(obj instanceof FieldGroupLoop)) {
								if (obj instanceof ConditionalFields) {									
									outItems = item.getItems();
								} else {
		
									TreeItem parentItem = item.getParentItem();
									obj = parentItem.getData();
		
									if (obj instanceof Loop || obj instanceof FieldGroupLoop) {
										outItems = parentItem.getItems();
									} else if (obj instanceof ConditionalFields) {
										outItems = parentItem.getItems();
									}
								}
							} else {
								outItems = item.getItems();
							}
							
							if (outItems != null && outItems.length > 0 && fieldIdent != null)
								fieldExists = checkForExistingField(outItems, fieldIdent.trim());
						}
					}					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return fieldExists;
	}
	
	/**
	 * Picks the tree item after which createFieldsAddNew places a new field. The container is the
	 * selection, or its parent when the selection is not a Record (inbound) or a Loop,
	 * FieldGroupLoop, ItemList or ElseItemList (outbound). The result is the container's first
	 * child Field whose name matches the previous row's identifier ignoring case, else the
	 * container's last child.
	 */
	private TreeItem findTargetTreeItem(TreeItem[] items, TableItem prevTableItem, boolean isInbound) {
		TreeItem targetItem = null;
		try {
			// determine current selected tree item
			if (items != null && items.length > 0) {
				
				TreeItem parentItem = items[0];
				TreeItem selectedItem = items[0];
				
				String fieldName = null;
				String description = null;
				
				// With no previous row, as for the first row, there is no identifier and the last
				// child is used.
				if (prevTableItem != null) {
					fieldName = prevTableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
					description = prevTableItem.getText(getModelColumnIndexForName(LocalizedText.getLocalizedString("")));
				}
				
				String bestFieldIdent = null;
				
				// determine field ident to use for ensuring uniqueness
				if (description != null && !description.isEmpty())
					bestFieldIdent = description.trim();
				else if (fieldName != null && !fieldName.isEmpty())
					bestFieldIdent = fieldName.trim();
				
				String fieldIdent = bestFieldIdent;
				
				List<TreeItem> matchedItems = null;
				
				if (isInbound && !(selectedItem.getData() instanceof com.norsalor.bridgegate.Record) || !isInbound && !(selectedItem.getData() instanceof Loop) && !(selectedItem.getData() instanceof FieldGroupLoop) && !(selectedItem.getData() instanceof ItemList) && !(selectedItem.getData() instanceof ElseItemList)) {
					parentItem = selectedItem.getParentItem();
				}
				
				if (fieldIdent != null && !fieldIdent.isEmpty()) {
					
					final String fieldIdentFinal = fieldIdent;
					
					TreeItem[] children = parentItem.getItems();
					
					matchedItems = Stream.of(children).filter(ti -> {
						boolean retVal = false;
						
						try {
							if (ti != null && ti.getData() != null) {
								Object obj = ti.getData();
								String fieldNameToCompare = getFieldNameToCompare((Field)obj);
								if (obj instanceof Field && (fieldIdentFinal.equalsIgnoreCase(fieldNameToCompare))) {
									retVal = true;
								}
							}
						} catch (Exception e) {
								e.printStackTrace();
						}					
						
						return retVal;						
					}).collect(Collectors.toList());				
				}
				
				if (matchedItems != null && !matchedItems.isEmpty()) {
					targetItem = matchedItems.get(0);
				} else {
					// A container with no children makes getItem(-1) fail; the catch then returns
					// null and the caller keeps the selection.
					targetItem = parentItem.getItem(parentItem.getItemCount() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetItem;
	}
	
	/**
	 * True when any item's data is a Field whose compared name equals the identifier, ignoring
	 * case; an item that fails is printed and counts as no match.
	 */
	private boolean checkForExistingField(TreeItem[] outItems, String fieldIdentToCompare) {
		boolean fieldExists = false;
		
		try {
			
			if (outItems != null && outItems.length > 0) {
			
				List<TreeItem> matchedItems = Stream.of(outItems).filter(ti -> {
						boolean retVal = false;
						
						try {
							if (ti != null && ti.getData() != null) {
								Object obj = ti.getData();
								
								if (obj instanceof Field && (fieldIdentToCompare.equalsIgnoreCase(getFieldNameToCompare((Field) obj)))) {
									retVal = true;
								}
							}						
						} catch(Exception e1) {
							e1.printStackTrace();
						}
						
						return retVal;
					}).collect(Collectors.toList());				

					if (matchedItems != null && !matchedItems.isEmpty()) {
						fieldExists = true;
					}				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fieldExists;
	}
	
	/**
	 * Same test over a model list: true when any Field in it has a compared name equal to the
	 * identifier, ignoring case.
	 */
	private boolean checkForExistingField(List<TemplateItem> fieldList, String fieldIdentToCompare) {
		boolean fieldExists = false;
		
		try {
			
			if (fieldList != null && !fieldList.isEmpty()) {
			
				List<TemplateItem> matchedItems = fieldList.stream()
								.filter(ti -> {
										boolean retVal = false;
									
										try {
											if (ti instanceof Field) {
												Field f = (Field)ti;
												
												if (f != null && (fieldIdentToCompare.equalsIgnoreCase(getFieldNameToCompare(f)))) {
													retVal = true;
												}
											}						
										} catch(Exception e1) {
											e1.printStackTrace();
										}
									
										return retVal;
								}).collect(Collectors.toList());				

					if (matchedItems != null && !matchedItems.isEmpty()) {
						fieldExists = true;
					}				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fieldExists;
	}	

	/**
	 * Returns the name a field is compared by. Argument fields give their arg or map name. XML
	 * element fields give the element name in angle brackets or, lacking one, description, map
	 * name or column name. XML attributes give the attribute name, fields with a column name their
	 * description or that column, CONSTANT fields their description. Others give description, map
	 * name or column name. A named XML element compares as its bracketed name.
	 */
	private String getFieldNameToCompare(Field field)
	  {
	    ArrayList attributeList = field.getAttributeList();
	    if (attributeList == null) {
	      attributeList = new ArrayList();
	    }
	    
		LocalizedText.getLocalizedString("FIELD_TO_STRING");
	    String argType = field.getArgType();
	    if (argType != null) {
	      String argName = field.getArgName();
	      if (argType.equals("")) {
	        if (argName != null) {
	          return argName;
	        }
	        return LocalizedText.getLocalizedString("UNKNOWN_RULE_TYPE");
	      }
	      String mapName = field.getMapName();
	      if (mapName != null) {
	        return mapName;
	      }
	      return LocalizedText.getLocalizedString("NO_MAP_NAME_SPECIFIED");
	    }
	    String elementName = field.getElementName();
	    if ((field.isXML) && (!field.isHeader) && (!field.isTrailer))
	    {
	      if (!field.isAttribute()) {
	        if ((elementName == null) || (elementName.length() <= 0)) {
	          elementName = field.getDescr();
	          if ((elementName == null) || (elementName.length() == 0)) {
	            elementName = field.getMapName();
	          }
	          if ((elementName == null) || (elementName.length() == 0)) {
	            elementName = field.getColumnName();
	          }
	          if ((elementName == null) || (elementName.length() == 0)) {
				elementName = LocalizedText.getLocalizedString("<UNNAMED_ELEMENT>");
	          }
	          return elementName;
	        }
	        return "<" + elementName + ">";
	      }
	      String attribName = field.getAttribName();
	      if ((attribName != null) && (attribName.length() > 0)) {
	        return attribName;
	      }
	      return LocalizedText.getLocalizedString("UNNAMED");
	    }
	    String columnName = field.getColumnName();
	    if ((columnName != null) && (columnName.toString().length() > 0))
	    {
	      if ((field.getDescr() == null) || (field.getDescr().length() == 0)) {
	        return columnName;
	      }
	      return field.getDescr();
	    }
	    String fieldType = field.getFieldType();
	    String description;
	    if (fieldType != null)
	    {
	      if (fieldType.equals("CONSTANT"))
	      {
	        return field.getDescr() != null ? field.getDescr() : "";
	      }
	      description = field.getDescr();
	      if ((description == null) || (description.length() == 0)) {
	        description = field.getMapName();
	      }
	      if ((description == null) || (description.length() == 0)) {
	        description = field.getColumnName();
	      }
	      if ((description == null) || (description.length() == 0)) {
	        description = LocalizedText.getLocalizedString("UNNAMED");
	      }
	      return description;
	    }
	    if (field.getDescr() != null) {
	      return field.getDescr();
	    }
	    return "UNKNOWN";
	  }
	
}
