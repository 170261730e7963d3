/*
 * Shows a modal SWT dialog where the user enters value/description pairs in an editable table, by
 * typing or by pasting clipboard text split on configured record and field delimiters. The pairs
 * are then added to the item selected on the current inbound or outbound field screen. The
 * constructor builds and lays out the widgets, then runs its own event loop, so it returns only
 * after Add succeeds or the shell is closed. Only the selected row has live editor controls:
 * showTableRow disposes the old editors and creates new ones over that row, one per columnMetaData
 * entry in map order. Each editor writes its text back into the row's cells. Column 0 holds only a
 * status icon, so editors[i] always covers table column i+1. createFields checks every non-empty
 * row (a value is required and values must be unique) before anything is added.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.FieldScreen;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.inbound.InboundScreenBase;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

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

public class QuickCodeSetAddDialog
{
    Shell shell;
    /**
     * Both the display and the parent shell are read from the Session when the dialog is
     * constructed, so they must already be stored under these keys.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    Shell masterShell = (Shell) Session.getAttribute("SHELL");
    /**
     * One clipboard is shared by the popup menus built for each Text editor and by
     * performPasteAction, which reads plain text from it.
     */
    Clipboard clipboard = new Clipboard(display);
    Button btnAdd, btnCancel, btnDelete, btnDeleteAll;
    Table table;
    /**
     * The array holds one editor per columnMetaData entry and is rebuilt by every showTableRow;
     * index i sits over table column i+1 because column 0 is the icon column.
     */
    TableEditor[] editors;
    /**
     * This is the row the editors currently sit on. Pasting starts here, arrow-key moves write to
     * it, and its icon is reset when another row is selected.
     */
    TableItem lastSelectedTableItem;
    /**
     * These are rows already on the target screen. createFields compares the text of their first
     * cell with each new value to flag duplicates.
     */
    TableItem[] existingItems;
    /**
     * Maps a localized column heading to the editor class used for that column. Iteration order
     * fixes the column order, so the n-th key is table column n; columns are later found again by
     * heading text.
     */
    LinkedHashMap columnMetaData = new LinkedHashMap();
    String templateType;
    /**
     * Both delimiters come from ClientController and are passed through
     * DataFormatUtil.getDecodedLineFeed on each paste before use.
     */
    String fieldDelimiter = ClientController.getQuickValueAddFieldDelimiter();
    String recordDelimiter = ClientController.getQuickValueAddRecordDelimiter();
    QuickCodeSetAddDialog quickCodeSetAddDialog;
    /**
     * Holds the table column index found under the last mouse press, or -1 for none; the selection
     * listener reads it and then resets it.
     */
    int cellToFocusOn = -1;


    public QuickCodeSetAddDialog(String type, TableItem[] existingItems)
    {
        quickCodeSetAddDialog = this;
        // Publishes the open dialog in the Session under this key, so code holding the Session can
        // reach it.
        Session.setAttribute("QUICK_CODESET_ADD_DIALOG", quickCodeSetAddDialog);
        templateType = type;
        this.existingItems = existingItems;
        this.loadJavaRegistry();

        // Only Text editors are registered here, giving a value column (1) and a description
        // column (2); the Combo and ElipseComposite branches in showTableRow apply only when those
        // classes are in the map.
        columnMetaData.put(LocalizedText.getLocalizedString("COL_VAL"), Text.class);
        columnMetaData.put(LocalizedText.getLocalizedString("LBL_DESC"), Text.class);

        shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX | SWT.MIN);
        // The product brand reported by ClientController selects which localized window title key
        // is used.
        if ("CLEARSENSE".equals(ClientController.getProductBrand()))
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        else
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        shell.setSize(700, 450);
        shell.setImage(ImageManager.imgApplicationIcon16);

        display.getBounds();
        // The size must be set first because the centring below is computed from the shell's
        // current bounds.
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
        lblTitle.setText(" " + LocalizedText.getLocalizedString(getTitle()));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString(getDescription()));

        Label lblCustomize = new Label(shell, SWT.NONE);
        lblCustomize.setText(LocalizedText.getLocalizedString("LBL_CUSTOMIZE_THIS_SCREEN"));
        lblCustomize.setForeground(Session.getBlue());
        // Clicking the customize label opens QuickCodeSetAddDialogCustomizer, which is handed this
        // dialog.
        lblCustomize.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent event)
            {
                new QuickCodeSetAddDialogCustomizer(quickCodeSetAddDialog);
            }
        });

        // SINGLE selection is required because showTableRow reads only the first selected item.
        table = new Table(shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        createTableColumns();

        // On a new row selection, the editors are rebuilt over that row, and then the editor of
        // the clicked column gets focus. For example, a click in column 2 focuses editors[1].
        table.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                showTableRow();

                // The check skips both -1 (no cell recorded) and 0 (the icon column, which has no
                // editor).
                if (cellToFocusOn > 0)
                {
                    TableEditor editor = editors[cellToFocusOn - 1];
                    Control editorControl = editor.getEditor();
                    // The value is cleared before focusing so that a later keyboard-driven
                    // selection does not reuse an old click position.
                    cellToFocusOn = -1;
                    if (editorControl instanceof Text)
                    {
                        Text text = (Text) editorControl;
                        text.setFocus();
                    }
                    else if (editorControl instanceof Combo)
                    {
                        Combo combo = (Combo) editorControl;
                        combo.setFocus();
                    }
                    else if (editorControl instanceof ElipseComposite)
                    {
                        ElipseComposite elipse = (ElipseComposite) editorControl;
                        elipse.setTextFocus();
                    }
                }
            }
        });

        // remembers the column that was clicked so its editor can get the focus once the row is selected
        table.addListener(SWT.MouseDown, new Listener()
        {
            public void handleEvent(Event event)
            {
                Rectangle clientArea = table.getClientArea();
                Point pt = new Point(event.x, event.y);
                // The scan starts at the first visible row and tests each cell's bounds against
                // the press point, keeping the last column that contains it.
                int index = table.getTopIndex();
                while (index < table.getItemCount())
                {
                    boolean visible = false;
                    final TableItem item = table.getItem(index);
                    for (int i = 0; i < table.getColumnCount(); i++)
                    {
                        Rectangle rect = item.getBounds(i);
                        if (rect.contains(pt))
                            cellToFocusOn = i;
                        if (!visible && rect.intersects(clientArea))
                            visible = true;
                    }
                    // The scan stops at the first row with no cell inside the client area, so rows
                    // scrolled below the view are never examined.
                    if (!visible)
                        return;
                    index++;
                }
            }
        });

        btnAdd = new Button(shell, SWT.PUSH);
        btnAdd.setText(LocalizedText.getLocalizedString("BTN_ADD"));
        btnAdd.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // createFields closes the dialog only when every row passes validation; otherwise
                // it shows an error and the dialog stays open.
                createFields();
            }
        });

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Cancel disposes the shell, which ends the event loop below without adding
                // anything.
                shell.dispose();
            }
        });

        btnDelete = new Button(shell, SWT.PUSH);
        btnDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_ITEM"));
        btnDelete.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                deleteItem();
            }
        });

        btnDeleteAll = new Button(shell, SWT.PUSH);
        btnDeleteAll.setText(LocalizedText.getLocalizedString("MNU_DEL_ALL_ITEMS"));
        btnDeleteAll.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                deleteAllItems();
            }
        });

        FormLayout form = new FormLayout();
        shell.setLayout(form);
        FormData data;

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        // The swoosh is pinned 47 pixels from the right edge, and the title's right side stops at
        // the same offset so the two do not overlap.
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
        data.height = 27;
        lblDescription.setLayoutData(data);

        data = new FormData();
        // The black line sits 7 pixels below the 40-pixel swoosh. The customize label and the
        // table are placed relative to this line.
        data.top = new FormAttachment(lblBlueSwoosh, 7);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlackLine, 10);
        data.right = new FormAttachment(100, -10);
        lblCustomize.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlackLine, 30);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The table fills the space between 30 pixels below the line and 35 pixels above the
        // bottom edge, leaving a 25-pixel strip for the buttons.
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
        // Add sits 4 pixels left of Cancel at the right edge, while Delete and Delete All run from
        // the left edge.
        data.right = new FormAttachment(btnCancel, -4);
        data.height = 22;
        data.width = 70;
        btnAdd.setLayoutData(data);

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

        // Enter in the shell activates Add.
        shell.setDefaultButton(btnAdd);

        shell.open();
        Utils.changeStyles(shell);
        // This modal loop keeps the constructor from returning until the shell is disposed by
        // Cancel, the close box or a successful Add.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

    /**
     * Returns a localization key, not display text; the constructor passes it through
     * LocalizedText. Being protected, it can be overridden to change the heading.
     */
    protected String getTitle()
    {
        return "DIAG_QUICK_CODESET_ADD_TIT";
    }

    protected String getDescription()
    {
        return "DIAG_QUICK_CODESET_ADD_DESC";
    }

    /**
     * Rebuilds every column from columnMetaData: it disposes the old columns and editor controls,
     * creates the icon column plus one column per map entry, then appends a blank row, selects row
     * 0 and creates editors over it.
     */
    public void createTableColumns()
    {
        // first, remove the table columns
        TableColumn[] tblColumns = table.getColumns();
        for (int i = 0; i < tblColumns.length; i++)
            tblColumns[i].dispose();

        if (editors != null)
        {
            for (int i = 0; i < editors.length; i++)
            {
                // Editor controls are children of the table, not of the columns, so they must be
                // disposed separately; showTableRow recreates them.
                editors[i].getEditor().dispose();
            }
        }
        table.layout(true);

        // create the 1st column
        TableColumn column0 = new TableColumn(table, SWT.NONE);
        // The 20-pixel icon column has no editor, which is why every editor index is offset by
        // one.
        column0.setText(""); //$NON-NLS-1$
        column0.setWidth(20);

        int i = 1;
        editors = new TableEditor[columnMetaData.size()];
        // idx picks the column that gets width 70; the next column gets 55, column idx+4 gets 60,
        // and every other column gets 100. With the two default columns, inbound uses idx 3, so
        // both get 100; outbound uses idx 2, so the description column gets 70.
        int idx = 3;
        if ("outbound_templates".equals(templateType))
            idx--;

        Set columns = columnMetaData.keySet();
        Iterator it = columns.iterator();
        while (it.hasNext())
        {
            String columnName = (String) it.next();
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(columnName);
            column.setData("TYPE", columnName);
            column.setMoveable(true);
            if (i == idx)
                column.setWidth(70);
            else if (i == idx + 1)
                column.setWidth(55);
            else if (i == idx + 4)
                column.setWidth(60);
            else
                column.setWidth(100);
            i++;
        }

        // A row must exist and be selected before showTableRow runs, because it reads the first
        // selected item.
        TableItem item = new TableItem(table, SWT.NONE);
        item.setImage(0, ImageManager.imgTableRowBlank16);
        table.select(0);

        showTableRow();

        table.layout(true);
    }

    /**
     * Requires a selected row. It marks that row with the current-row icon, resets the previous
     * row's icon and replaces all editor controls with new ones bound to the selected row. The
     * previous row's icon is computed before the old editors are disposed, because that check
     * reads their text.
     */
    private void showTableRow()
    {
        TableItem[] items = table.getSelection();
        TableItem item = items[0];
        item.setImage(0, ImageManager.imgTableRowCurrent16);
        if (lastSelectedTableItem != null && !lastSelectedTableItem.isDisposed())
            lastSelectedTableItem.setImage(0, determineIconToShowForLastSelectedRow());
        lastSelectedTableItem = item;
        if (editors != null)
        {
            for (int i = 0; i < columnMetaData.size(); i++)
            {
                // Any exception while disposing an old control is ignored, so one bad editor does
                // not stop the rebuild.
                try
                {
                    Control oldEditor = editors[i].getEditor();
                    if (oldEditor != null)
                        oldEditor.dispose();
                }
                catch (Exception e1) { }
            }
        }
        // counter is incremented before myIndex is captured, so myIndex is the table column of the
        // editor. For example, the first map entry goes into editors[0] and covers column 1.
        int counter = 0;
        Set columns = columnMetaData.keySet();
        Iterator it = columns.iterator();
        while (it.hasNext())
        {
            String columnName = (String) it.next();
            Class classType = (Class) columnMetaData.get(columnName);
            TableEditor editor = new TableEditor(table);
            editors[counter++] = editor;
            if (classType == Text.class)
            {
                final int myIndex = counter;
                final Text text = new Text(table, SWT.BORDER);
                text.setText(item.getText(myIndex));
                text.setMenu(MenubarManager.getQuickCodesetAddPopupMenu(text, clipboard, myIndex));

                // The editor for the first data column takes focus, so typing on a new row starts
                // in the value column.
                if (myIndex == 1)
                    text.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(text, item, myIndex);
                text.addFocusListener(new FocusAdapter()
                {
                    public void focusLost(FocusEvent event)
                    {
                        // The value-to-description fill-in runs before this editor's text is
                        // copied into its cell.
                        performTextFunctionalityFocusLost(myIndex);
                        item.setText(myIndex, text.getText());
                    }
                });
                text.addKeyListener(new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        char c = e.character;
                        // Character 22 is what Ctrl+V produces, so it triggers a multi-cell paste
                        // starting at this column instead of the normal copy to the cell.
                        if (c == 22)
                            performPasteAction(myIndex);
                        else
                        {
                            item.setText(myIndex, text.getText());
                            // After each keystroke the cell is refreshed, a trailing empty row may
                            // be appended, and an up or down arrow moves the editors to the
                            // neighbouring row.
                            determineIfNewRowIsToBeCreated();
                            // determine if the arrow keys were used to navigate
                            determineIfDirectionalTableMovement(e.keyCode, myIndex);
                        }
                    }
                });
                continue;
            }
            if (classType == Combo.class)
            {
                final int myIndex = counter;
                final Combo combo = new Combo(table, SWT.READ_ONLY);
                combo.setItems(FieldType.getLocalizedFieldTypes());
                try
                {
                    // For inbound templates the CONSTANT type is removed from the list; the
                    // exception thrown when that entry is absent is ignored.
                    if ("inbound_templates".equals(templateType))
                        combo.remove(LocalizedText.getLocalizedString("CONSTANT"));
                }
                catch (Exception e1) { }
                // The combo is read-only, so setText only changes the selection when the cell text
                // matches a listed type; an empty cell therefore shows the first type.
                combo.select(0);
                combo.setText(item.getText(myIndex));
                if (myIndex == 1)
                    combo.setFocus();
                editor.grabHorizontal = true;
                editor.setEditor(combo, item, myIndex);
                combo.addListener(SWT.Selection, new Listener()
                {
                    public void handleEvent(Event event)
                    {
                        String fieldType = combo.getText();
                        item.setText(myIndex, fieldType);
                        // DATE, INTEGER and FLOAT enable the pattern column's ellipsis button, and
                        // any other type disables it. The pattern editor is found by its localized
                        // heading and is skipped when there is no such column.
                        if (LocalizedText.getLocalizedString("DATE").equals(fieldType) ||
                            LocalizedText.getLocalizedString("INTEGER").equals(fieldType) ||
                            LocalizedText.getLocalizedString("FLOAT").equals(fieldType))
                        {
                            ElipseComposite elipse = (ElipseComposite) getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
                            if (elipse != null)
                            {
                                elipse.enableButton(true);
                                elipse.setFieldType(fieldType);
                            }
                        }
                        else
                        {
                            ElipseComposite elipse = (ElipseComposite) getControlForName(LocalizedText.getLocalizedString("LBL_PATTERN"));
                            if (elipse != null)
                            {
                                elipse.enableButton(false);
                                elipse.setFieldType(fieldType);
                            }
                        }
                    }
                });
                combo.addKeyListener(new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        char c = e.character;
                        if (c == 22) performPasteAction(myIndex);
                    }
                });
                continue;
            }
            if (classType == ElipseComposite.class)
            {
                final int myIndex = counter;
                // The current field type is read from the field-type column's editor. That editor
                // belongs to this pass only when its column comes before the pattern column in
                // columnMetaData order.
                Combo cmbFieldType = (Combo) getControlForName(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
                String fieldType = "";
                if (cmbFieldType != null)
                    fieldType = cmbFieldType.getText();

                final ElipseComposite elipse = new ElipseComposite(table, SWT.NONE);
                elipse.setText(item.getText(myIndex));
                elipse.setFieldType(fieldType);
                editor.grabHorizontal = true;
                editor.setEditor(elipse, item, myIndex);
                elipse.addFocusListener(new FocusAdapter()
                {
                    public void focusLost(FocusEvent event)
                    {
                        performTextFunctionalityFocusLost(myIndex);
                        item.setText(myIndex, elipse.getText());
                    }

                    public void focusGained(FocusEvent event)
                    {
                        // Focus given to the composite is passed on to its inner text field.
                        elipse.setTextFocus();
                    }
                });
                elipse.addKeyListener(new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        char c = e.character;
                        if (c == 22)
                        {
                            performPasteAction(myIndex);
                            determineIfNewRowIsToBeCreated();
                        }
                        else
                        {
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
     * Only up and down arrows act, and only when a neighbouring row exists. The description
     * fill-in is first written into the row being left, then the selection moves. Programmatic
     * setSelection does not fire SWT selection events, so showTableRow is called directly.
     */
    private void determineIfDirectionalTableMovement(int keyCode, int myIndex)
    {
        if (keyCode == SWT.ARROW_UP)
        {
            int idx = table.getSelectionIndex();
            if (idx > 0)
            {
                performTextFunctionalityTableMovement(myIndex);

                table.setSelection(idx - 1);
                showTableRow();
            }
        }
        else if (keyCode == SWT.ARROW_DOWN)
        {
            int idx = table.getSelectionIndex();
            if (idx < table.getItemCount() - 1)
            {
                performTextFunctionalityTableMovement(myIndex);

                table.setSelection(idx + 1);
                showTableRow();
            }
        }
    }

    /**
     * Keeps one spare row at the end. When the selected row is the last one and any Text editor
     * holds text (even spaces), a new row with the new-row icon is appended. For example, typing
     * "A" into the last row's value adds a row; later keystrokes add none because the row is no
     * longer last.
     */
    private void determineIfNewRowIsToBeCreated()
    {
        boolean showNextRow = false;
        int idx = table.getSelectionIndex();
        if (idx == table.getItemCount() - 1 && editors != null)
        {
            for (int i = 0; i < editors.length; i++)
            {
                TableEditor editor = editors[i];
                Control editorControl = editor.getEditor();
                if (editorControl instanceof Text)
                {
                    Text text = (Text) editorControl;
                    if (text.getText().length() > 0)
                    {
                        showNextRow = true;
                        break;
                    }
                }
            }
        }
        if (showNextRow)
        {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowNew16);
        }
    }

    /**
     * Picks the icon for the row being left. It is the new-row icon only if that row is the
     * table's last row and every Text editor over it is blank after trimming; otherwise it is the
     * blank icon. It reads the live editors, so it must run before they are disposed.
     */
    private Image determineIconToShowForLastSelectedRow()
    {
        boolean showAsterisk = false;
        TableItem item = table.getItem(table.getItemCount() - 1);
        if (item == lastSelectedTableItem)
        {
            showAsterisk = true;
            if (editors != null)
            {
                for (int i = 0; i < editors.length; i++)
                {
                    TableEditor editor = editors[i];
                    Control editorControl = editor.getEditor();
                    if (editorControl instanceof Text)
                    {
                        Text text = (Text) editorControl;
                        if (!text.isDisposed() && text.getText().trim().length() > 0)
                        {
                            showAsterisk = false;
                            break;
                        }
                    }
                }
            }
        }
        if (showAsterisk)
            return ImageManager.imgTableRowNew16;
        else
            return ImageManager.imgTableRowBlank16;
    }

    /**
     * When either the value or the description editor loses focus and the description editor is
     * blank after trimming, the description editor is set to the value. Only the description
     * editor's text changes here, not the row's cell. For example, value "NY" with an empty
     * description makes the description editor show "NY".
     */
    private void performTextFunctionalityFocusLost(int myIndex)
    {
        TableColumn column = table.getColumn(myIndex);
        String columnName = column.getText();

        if (LocalizedText.getLocalizedString("COL_VAL").equals(columnName))
        {
            Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_DESC"));
            Text txtValue = (Text) getControlForName(LocalizedText.getLocalizedString("COL_VAL"));
            if (txtValue != null && txtDescription != null)
            {
                if (txtDescription.getText().trim().length() == 0)
                    txtDescription.setText(txtValue.getText());
            }
        }
        else if (LocalizedText.getLocalizedString("LBL_DESC").equals(columnName))
        {
            Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_DESC"));
            Text txtValue = (Text) getControlForName(LocalizedText.getLocalizedString("COL_VAL"));
            if (txtValue != null && txtDescription != null)
            {
                if (txtDescription.getText().trim().length() == 0)
                    txtDescription.setText(txtValue.getText());
            }
        }
    }

    /**
     * Same fill-in as on focus loss, but the value goes straight into the description cell of
     * lastSelectedTableItem. This is because the editors are about to be rebuilt over another row.
     */
    private void performTextFunctionalityTableMovement(int myIndex)
    {
        TableColumn column = table.getColumn(myIndex);
        String columnName = column.getText();

        if (LocalizedText.getLocalizedString("COL_VAL").equals(columnName))
        {
            Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_DESC"));
            Text txtValue = (Text) getControlForName(LocalizedText.getLocalizedString("COL_VAL"));
            if (txtValue != null && txtDescription != null)
            {
                if (txtDescription.getText().trim().length() == 0)
                {
                    int descriptionIndex = getColummnIndexForName(LocalizedText.getLocalizedString("LBL_DESC"));
                    lastSelectedTableItem.setText(descriptionIndex, txtValue.getText());
                }
            }
        }
        else if (LocalizedText.getLocalizedString("LBL_DESC").equals(columnName))
        {
            Text txtDescription = (Text) getControlForName(LocalizedText.getLocalizedString("LBL_DESC"));
            Text txtValue = (Text) getControlForName(LocalizedText.getLocalizedString("COL_VAL"));
            if (txtValue != null && txtDescription != null)
            {
                if (txtDescription.getText().trim().length() == 0)
                {
                    int descriptionIndex = getColummnIndexForName(LocalizedText.getLocalizedString("LBL_DESC"));
                    lastSelectedTableItem.setText(descriptionIndex, txtValue.getText());
                }
            }
        }
    }

    // note that this method assumes the editors are already created
    private Control getControlForName(String name)
    {
        TableColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++)
        {
            TableColumn column = columns[i];
            String columnName = column.getText();
            if (name.equals(columnName))
            {
                try
                {
                    TableEditor editor = editors[i - 1];
                    if (editor == null)
                        continue;
                    return editor.getEditor();
                }
                catch (Exception e) { }
            }
        }
        return null;
    }

    /**
     * Returns the 1-based position of the heading in columnMetaData, which equals its table column
     * index; for example, LBL_DESC gives 2. An unknown name gives 0, the icon column.
     */
    private int getColummnIndexForName(String name)
    {
        int counter = 0;
        Set columns = columnMetaData.keySet();
        Iterator it = columns.iterator();
        while (it.hasNext())
        {
            String columnName = (String) it.next();
            if (columnName.equals(name))
                return counter + 1;
            counter++;
        }
        return 0;
    }

    /**
     * Splits the clipboard text into records and each record into fields, writing them from column
     * startIndex into lastSelectedTableItem and the rows below it. Existing rows are overwritten
     * and rows are appended when needed. Editors are disposed first and rebuilt by showTableRow at
     * the end, so they show the pasted text.
     */
    public void performPasteAction(int startIndex)
    {
        this.loadJavaRegistry();

        fieldDelimiter = DataFormatUtil.getDecodedLineFeed(fieldDelimiter);
        recordDelimiter = DataFormatUtil.getDecodedLineFeed(recordDelimiter);

        TextTransfer transfer = TextTransfer.getInstance();
        // The result is null when the clipboard holds no text, and then the loop below is skipped.
        String data = (String) clipboard.getContents(transfer);

        System.out.println("paste action. received:\n" + data);

        if (editors != null)
        {
            for (int i = 0; i < columnMetaData.size(); i++)
            {
                try
                {
                    Control oldEditor = editors[i].getEditor();
                    if (oldEditor != null)
                        oldEditor.dispose();
                }
                catch (Exception e) { }
            }
        }

        TableItem currentItem = lastSelectedTableItem;

        String record;
        while (data != null)
        {
            // With an empty record delimiter, or none left in the text, the whole remainder is
            // pasted as the final record.
            if (recordDelimiter.length() == 0 || data.indexOf(recordDelimiter) == -1)
            {
                System.out.println("record: " + data);
                pasteRecord(data, currentItem, startIndex);
                break;
            }
            else
            {
                record = data.substring(0, data.indexOf(recordDelimiter));
                data = data.substring(data.indexOf(recordDelimiter) + recordDelimiter.length());
            }
            System.out.println("record: " + record);
            pasteRecord(record, currentItem, startIndex);

            int rowIndex = table.indexOf(currentItem);
            int totalRows = table.getItemCount();
            // When the row just filled is the last one, a blank row is appended; otherwise the
            // next existing row is reused and overwritten.
            if (rowIndex == totalRows - 1)
            {
                currentItem = new TableItem(table, SWT.NONE);
                currentItem.setImage(0, ImageManager.imgTableRowBlank16);
            }
            else
                currentItem = table.getItem(++rowIndex);

            // Worked example, with tab as the field delimiter and newline as the record delimiter.
            // "A\tB\nC\tD\n" fills "A","B" and then "C","D" on two rows, appending a row after
            // each. The remainder becomes empty, so the loop ends with one blank row last.
            if (data.length() == 0 || data.equals(recordDelimiter))
                break;
        }
        showTableRow();
    }

    /**
     * Writes the record's fields into consecutive columns starting at startIndex. When the last
     * field is reached, single-field records starting at column 1 get defaults: inbound copies the
     * value to column 2 and "ALPHA" to column 3, while outbound writes "ALPHA" to column 2.
     */
    private void pasteRecord(String record, TableItem currentItem, int startIndex)
    {
        String field;
        int columnIndex = startIndex;
        do
        {
            if (record.indexOf(fieldDelimiter) == -1 || fieldDelimiter.length() == 0)
            {
                System.out.println("  field: " + record);
                pasteField(record, currentItem, columnIndex++);
                if ("inbound_templates".equals(templateType) && columnIndex == 2)
                {
                    pasteField(record, currentItem, columnIndex++); //description = value
                    pasteField("ALPHA", currentItem, columnIndex++); //type = alpha
                }
                else if ("outbound_templates".equals(templateType) && columnIndex == 2)
                {
                    pasteField("ALPHA", currentItem, columnIndex++); //type = alpha
                }
                break;
            }
            else
                field = record.substring(0, record.indexOf(fieldDelimiter));

            if (record.indexOf(fieldDelimiter) == -1)
                field = record;
            else
                record = record.substring(record.indexOf(fieldDelimiter) + fieldDelimiter.length());

            System.out.println("  field: " + field);
            pasteField(field, currentItem, columnIndex++);
        } while (record.length() != 0 && !record.equals(fieldDelimiter));

        // This runs after both the break and a normal loop exit. For inbound, a record that has
        // filled two columns from column 1 gets "ALPHA" in column 3.
        if ("inbound_templates".equals(templateType) && columnIndex == 3)
            pasteField("ALPHA", currentItem, columnIndex++); //type = alpha
    }

    private void pasteField(String field, TableItem currentItem, int columnIndex)
    {
        // Columns past the last data column are ignored; with the two default columns, anything
        // aimed at column 3 is dropped.
        if (columnIndex <= columnMetaData.size())
            currentItem.setText(columnIndex, field);
    }

    private void loadJavaRegistry()
    {
    }

    /**
     * Builds an ordinal from the number's last digit for the error message; for example, 1 gives
     * "1st", 2 gives "2nd" and 4 gives "4th".
     */
    private String getRowNumberForMessage(int i)
    {
        String retVal = String.valueOf(i);
        if (retVal.endsWith("1")) retVal += "st";
        else if (retVal.endsWith("2")) retVal += "nd";
        else if (retVal.endsWith("3")) retVal += "rd";
        else retVal += "th";
        return retVal;
    }

    /**
     * Runs in two passes over all rows. The first pass checks every row with a value or
     * description; the second adds those rows to the selected item on the current field screen and
     * then closes the dialog. Fully empty rows are skipped in both passes.
     */
    private void createFields()
    {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        TableItem[] tableItems = table.getItems();
        String value, description;
        TableItem tableItem;
        boolean okToAdd = true;
        for (int i = 0; i < tableItems.length; i++)
        {
            tableItem = tableItems[i];
            value = tableItem.getText(getColummnIndexForName(LocalizedText.getLocalizedString("COL_VAL")));
            description = tableItem.getText(getColummnIndexForName(LocalizedText.getLocalizedString("LBL_DESC")));

            if (value.length() != 0 || description.length() != 0)
            {
                // A description without a value stops validation at that row, with its ordinal row
                // number in the message; nothing is added.
                if (value.length() == 0)
                {
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_VALUE_IS_REQUIRED"));
                    dt.setNextPlaceHolder(getRowNumberForMessage(i + 1));
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                    box.setMessage(dt.getText());
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }

                if (description.length() == 0)
                    description = value;

                tableItem.setImage(0, ImageManager.imgTableRowBlank16);
                // A value equal, after trimming, to an existing item's text marks the row with a
                // red flag.
                for (TableItem itemX: existingItems)
                {
                    if (value.trim().equals(itemX.getText().trim()))
                    {
                        tableItem.setImage(0, ImageManager.imgStatusFlagRed16);
                        okToAdd = false;
                        break;
                    }
                }

                if (tableItem.getImage(0) != ImageManager.imgStatusFlagRed16)
                    tableItem.setImage(0, ImageManager.imgTableRowBlank16);

                // A value repeated on another row of this dialog marks the row with a yellow flag,
                // replacing any red flag. Both rows holding "A" get yellow.
                for (TableItem itemX: tableItems)
                {
                    if (itemX == tableItem)
                        continue;

                    if (value.trim().equals(itemX.getText(getColummnIndexForName(LocalizedText.getLocalizedString("COL_VAL"))).trim()))
                    {
                        tableItem.setImage(0, ImageManager.imgStatusFlagYellow16);
                        okToAdd = false;
                        break;
                    }
                }
            }
        }
        // Any flag blocks the whole add, so nothing reaches the target until every row is unique.
        if (!okToAdd)
        {
            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_CANNOT_ADD_DUPS"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }
        Field field;
        for (int i = 0; i < tableItems.length; i++)
        {
            tableItem = tableItems[i];
            value = tableItem.getText(getColummnIndexForName(LocalizedText.getLocalizedString("COL_VAL")));
            description = tableItem.getText(getColummnIndexForName(LocalizedText.getLocalizedString("LBL_DESC")));

            if (value.length() != 0 || description.length() != 0)
            {
                field = new Field();
                field.setMapName(value);

                if ("inbound_templates".equals(templateType))
                    field.setEncodingOverride(DataProvider.getDefaultEncoding());
                else if ("outbound_templates".equals(templateType))
                    field.setEncodingOverride(com.norsalor.bridgegate.gui.screen.outbound.DataProvider.getDefaultEncoding());

                if (description != null && description.length() > 0)
                    field.setDescr(description);
                else
                    field.setDescr(value);

                // On an inbound sash whose selected screen is a FieldScreen, the row is appended
                // to that screen's table and added to the item DataProvider reports as selected.
                // With any other sash or screen the row is not added, but the dialog still closes.
                if (currentSash instanceof InboundSash)
                {
                    InboundScreenBase isb = InboundController.selectedItemScreen;
                    if (isb instanceof FieldScreen)
                    {
                        FieldScreen fs = (FieldScreen) isb;
                        field = (Field) DataProvider.getSelectedItem();

                        Table table = getTable(fs);
                        TableItem item = new TableItem(table, SWT.NONE);
                        item.setText(0, value);
                        item.setText(1, description);
                        addDataToTable(field, value, description);
                    }
                }
                else if (currentSash instanceof OutboundSash)
                {
                    OutboundScreenBase osb = OutboundController.selectedItemScreen;
                    if (osb instanceof com.norsalor.bridgegate.gui.screen.outbound.FieldScreen)
                    {
                        com.norsalor.bridgegate.gui.screen.outbound.FieldScreen fs = (com.norsalor.bridgegate.gui.screen.outbound.FieldScreen) osb;
                        field = (Field) com.norsalor.bridgegate.gui.screen.outbound.DataProvider.getSelectedItem();

                        Table table = getTable(fs);
                        TableItem item = new TableItem(table, SWT.NONE);
                        item.setText(0, value);
                        item.setText(1, description);
                        addDataToTable(field, value, description);
                    }

                }
            }
        }
        shell.dispose();
    }

    /**
     * Being protected, it can be overridden to direct new rows into another table of the inbound
     * field screen.
     */
    protected Table getTable(FieldScreen fs)
    {
        return fs.tblRangeContains;
    }

    protected Table getTable(com.norsalor.bridgegate.gui.screen.outbound.FieldScreen fs)
    {
        return fs.tblRangeContains;
    }

    /**
     * A field with a non-empty code list data element ID receives the pair as a code list
     * addition; otherwise it is added as a range value.
     */
    protected void addDataToTable(Field field, String value, String description)
    {
        if (field.getCodeListDataElementID() != null && field.getCodeListDataElementID().length() > 0)
            field.addCodeListAddition(value, description);
        else
            field.addRangeValueToList(value, description);
    }

    /**
     * Removes the row the editors were on, then always selects the first row, or a new blank row
     * when the table became empty, and rebuilds the editors there.
     */
    private void deleteItem()
    {
        if (lastSelectedTableItem != null)
            lastSelectedTableItem.dispose();

        if (table.getItemCount() == 0)
        {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setImage(0, ImageManager.imgTableRowBlank16);

            table.select(0);
            lastSelectedTableItem = item;
            showTableRow();
        }
        else
        {
            table.select(0);
            lastSelectedTableItem = table.getItem(0);
            showTableRow();
        }
    }

    /**
     * Clears every row and leaves a single blank, selected row with editors over it.
     */
    public void deleteAllItems()
    {
        table.removeAll();

        TableItem item = new TableItem(table, SWT.NONE);
        item.setImage(0, ImageManager.imgTableRowBlank16);

        table.select(0);
        lastSelectedTableItem = item;
        showTableRow();
    }
}
