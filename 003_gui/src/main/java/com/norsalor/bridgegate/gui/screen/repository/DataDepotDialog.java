package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataDepotDialog {

    private Shell shell;
    private Display display = (Display) Session.getAttribute("DISPLAY");
    private Group topLevel;
    private Tree ddTree;
    private Table dataFieldsTable;
    private Combo cmbDataType;
    private Text txtDepotName, txtDepotFieldName;
    private Button btnAddDataField, btnDeleteDataField, btnUndoChanges;
    private ArrayList<DataDepotEditor> dataSets = new ArrayList<DataDepotEditor>();
    private ArrayList<DataDepot> deletedDataSets = new ArrayList<DataDepot>();
    // List of depots that have been created by the user during the life of this
    // dialog.
    // Used for case when user deletes a depot that they've just added. In this
    // case we don't
    // want to place it in the dropped collection since the server would not
    // know about it
    private HashSet<DataDepot> createdDepots = new HashSet<DataDepot>();
    private Composite dataDepotComposite;
    private Button btnNew, btnHelp, btnDelete;
    private Button btnCancel;
    private static final int FIELD_NAME_IDX = 1;
    private static final int DATA_TYPE_IDX = 2;
    public static final String[] modifyDataTypes = {"ALPHA"};
    KeyListener textBoxListener = new KeyListener() {

        public void keyPressed(KeyEvent e) {

            // ctrl+a selects all text
            if (e.character == '\u0001') {
                ((Text) e.widget).selectAll();
            }
        }

        public void keyReleased(KeyEvent arg0) {
        }
    };

    private class DataDepotEditor { // inner class - tied to an instantiation of
        // an outer class
        private DataDepot originalDataDepot, newDataDepot;

        public DataDepotEditor() {
        }

        public DataDepotEditor(DataDepotEditor dde) {
            // copy both the original and the new data depot
            originalDataDepot = new DataDepot(dde.getOriginalDataDepot());
            newDataDepot = new DataDepot(dde.getNewDataDepot());
        }

        public DataDepot getNewDataDepot() {
            return newDataDepot;
        }

        public void setNewDataDepot(DataDepot newDataDepot) {
            this.newDataDepot = newDataDepot;
        }

        public DataDepot getOriginalDataDepot() {
            return originalDataDepot;
        }

        public void setOriginalDataDepot(DataDepot originalDataDepot) {
            this.originalDataDepot = originalDataDepot;
        }
    }

    public DataDepotDialog() {
        Log.debug(this.getClass(), "Creating data depot dialog");
        Display display = (Display) Session.getAttribute("DISPLAY");

        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        shell.setSize(650, 610);
        shell.setImage(ImageManager.imgApplicationIcon16);
        Session.refreshDataDepots();

        Session.setAttribute("DATA_DEPOT_DIALOG", this);

        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        createDataDepotDialog();
        Utils.changeStyles(shell);

    }

    private void createDataDepotDialog() {
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_DATA_DEPOT_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_DATA_DEPOT_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        topLevel = new Group(shell, SWT.NONE);
        topLevel.setText(LocalizedText.getLocalizedString("DIAG_DATA_DEPOT_TIT"));
        FormLayout layout = new FormLayout();
        topLevel.setLayout(layout);


        btnNew = new Button(shell, SWT.PUSH);
        btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_DEPOT"));
        btnNew.setEnabled(!ClientController.isOffLineMode());
        btnNew.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                createNewDataDepot();
            }
        });

        btnDelete = new Button(shell, SWT.PUSH);
        btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_DEPOT"));
        btnDelete.setEnabled(!ClientController.isOffLineMode());
        btnDelete.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                deleteDataDepot();
            }
        });

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        btnHelp = new Button(shell, SWT.PUSH);
        btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
        btnHelp.setImage(ImageManager.imgHelp16);
        btnHelp.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {

                new HelpDialog("data_depots.html");
            }
        });


        Button btnOk = new Button(shell, SWT.PUSH);
        btnOk.setText(LocalizedText.getLocalizedString("SAVE"));
        btnOk.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                Log.debug(this.getClass(), "<DataDepotDialog> Save changes");
                Iterator<DataDepot> deleteIterator = deletedDataSets.iterator();
                boolean success = true;
                StringBuffer msg = new StringBuffer();

                while (deleteIterator.hasNext() && success) {
                    try {
                        DataDepot dd = deleteIterator.next();
                        ArrayList<String> params = new ArrayList<String>();

                        params.add(dd.toString());
                        params.add("DONE");

                        ArrayList<String> retVals = GUIServletConnection.sendRequest(
                            "_DDD", params);

                        if (retVals != null && retVals.size() > 0) {
                            if (!retVals.get(0).equals("_X0") && !retVals.get(0).equals("_X1")) {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        Log.error(this.getClass(),
                            "<DataDepotDialog> Could not save data depot");
                        success = false;
                    }
                }

                if (!success) {
                    showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_DELETING_DATA_DEPOT"));
                }

                Iterator<DataDepotEditor> saveIterator = dataSets.iterator();
                while (saveIterator.hasNext() && success) {
                    try {
                        DataDepotEditor dde = saveIterator.next();
                        ArrayList<String> params = new ArrayList<String>();

                        DataDepot newDepot = dde.getNewDataDepot();
                        if ((newDepot.getFields() == null)
                            || (newDepot.getFields().size() == 0)) {
                            success = false;
                            Log.error(
                                DataDepotDialog.class,
                                "<DataDepotDialog> Could not save data depot with no fields defined");
                            msg.append(
                                LocalizedText.getLocalizedString("MSG_NO_DATA_DEPOT_FIELDS_FOR_DEPOT")).append(
                                ": ").append(newDepot.getName()).append("\n");
                        } else {
                            params.add(newDepot.toString());
                            params.add("DONE");

                            ArrayList<String> retVals = GUIServletConnection.sendRequest(
                                "_SDD", params);

                            if (retVals != null && retVals.size() > 0) {
                                if (retVals.get(0).equals("_X1")) {
                                    success = true;
                                } else {
                                    Log.error(DataDepotDialog.class,
                                        "<DataDepotDialog> Could not save data depot");
                                    msg.append(
                                        LocalizedText.getLocalizedString("BOX_ERR_SAVING_DATA_DEPOT")).append(
                                        ": ").append(newDepot.getName()).append("\n");
                                    success = false;
                                }
                            } else {
                                Log.error(DataDepotDialog.class,
                                    "<DataDepotDialog> Could not save data depot");
                                msg.append(
                                    LocalizedText.getLocalizedString("BOX_ERR_SAVING_DATA_DEPOT")).append(
                                    ": ").append(newDepot.getName()).append("\n");
                                success = false;
                            }
                        }

                    } catch (Exception e) {
                        Log.error(DataDepotDialog.class,
                            "<DataDepotDialog> Could not save data depot");
                        msg.append(
                            LocalizedText.getLocalizedString("BOX_ERR_SAVING_DATA_DEPOT")).append(
                            "\n");
                        success = false;
                    }
                }

                if (!success) {
                    showErrorBox(msg.toString());
                } else {
                    shell.dispose();
                }
                //Refresh the data depot data and the workbench since the depot data might have been modified
                Session.refreshDataDepots();
                SashManager.reloadCurrentScreen();
            }
        });


        FormLayout form = new FormLayout();
        shell.setLayout(form);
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
        data.top = new FormAttachment(0, 65);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -32);
        topLevel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(100, -10);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(btnCancel, -10);
        data.height = 22;
        data.width = 70;
        btnOk.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(btnOk, -10);
        data.height = 22;
        data.width = 175;
        btnDelete.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(btnDelete, -10);
        data.height = 22;
        data.width = 175;
        btnNew.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(0, 10);
        data.width = 70;
        data.height = 22;
        btnHelp.setLayoutData(data);
        createDataTrackingTab(topLevel);
        enableDisableDataDepotDeleteButton();
        try {
            StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_DD_DATA_LOADED"));
        } catch (NullPointerException npe) {
            Log.debug(getClass(), "Running standalone");

        }

        shell.open();
        Utils.changeStyles(shell);
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void populateDataDepotTree(List<DataDepot> depotList) {
        dataSets = new ArrayList<DataDepotEditor>();
        deletedDataSets = new ArrayList<DataDepot>();
        if (depotList != null) {
            Iterator<DataDepot> depotIterator = depotList.iterator();
            while (depotIterator.hasNext()) {
                DataDepot depot = depotIterator.next();
                DataDepotEditor dde = new DataDepotEditor();

                // set the values of the original data depot
                dde.setOriginalDataDepot(depot);
                dde.setNewDataDepot(new DataDepot(depot));

                TreeItem ti = new TreeItem(ddTree, SWT.None);
                ti.setText(dde.getNewDataDepot().getName());
                ti.setImage(ImageManager.imgCustomDBField16);
                ti.setData(dde);
            }
        }
    }

    private void createDataTrackingTab(Composite comp) {
        Log.debug(getClass(), "Creating data tracking group");

        ddTree = new Tree(comp, SWT.BORDER | SWT.MULTI);
        ddTree.setMenu(MenubarManager.getDataDepotPopupMenu(ddTree, ddTree));

        ddTree.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                selectDataDepot();
            }
        });
        ddTree.addMouseListener(new MouseAdapter() {

            public void mouseDown(MouseEvent e) {
                int i = e.button;
                if (i == 3) {
                    Menu m1 = MenubarManager.getDataDepotPopupMenu(ddTree, ddTree);
                    ddTree.setMenu(m1);
                }
            }
        });

        setTreeListeners();
        populateDataDepotTree((List) Session.getAttribute("DATA_DEPOT"));

        Label label = new Label(comp, SWT.None);
        label.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_DEPOT_HERE"));
        Label label2 = new Label(comp, SWT.None);
        label2.setText(LocalizedText.getLocalizedString("LBL_CREATE_DATA_DEPOT_COPY_PASTE"));
        dataDepotComposite = new Composite(comp, SWT.NONE);
        FormLayout ddcLayout = new FormLayout();
        dataDepotComposite.setLayout(ddcLayout);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(label, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label2.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(label2, 10);
        data.left = new FormAttachment(0, 5);
        data.width = 150;
        data.bottom = new FormAttachment(100, -10);
        ddTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(label2, 10);
        data.left = new FormAttachment(ddTree, 10);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(100, -10);
        dataDepotComposite.setLayoutData(data);

        createDataDepotComposite(dataDepotComposite);
        Utils.changeStyles(dataDepotComposite);
    }

    private void setTreeListeners() {
        ddTree.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                char c = e.character;
                if (c == SWT.DEL) {
                    deleteDataDepot();
                }
                if (c == 'c' - 'a' + 1) {
                    // ctrl+c has been pressed
                    copyDataDepot();
                }
                if (c == 'v' - 'a' + 1) {
                    // ctrl+v has been pressed
                    pasteDataDepot();
                }
            }
        });
    }

    public void createTable(Composite parent) {
        dataFieldsTable = new Table(parent, SWT.BORDER | SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.FULL_SELECTION);
        dataFieldsTable.setLinesVisible(true);
        dataFieldsTable.setHeaderVisible(true);
        dataFieldsTable.setEnabled(false);

        // create the columns
        TableColumn column = new TableColumn(dataFieldsTable, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString(""));
        column.setWidth(10);
        column.setResizable(false);

        column = new TableColumn(dataFieldsTable, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
        column.setResizable(true);
        column.setWidth(130);

        column = new TableColumn(dataFieldsTable, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("LBL_DATA_TYPE"));
        column.setResizable(true);
        column.setWidth(130);

        final TableEditor edtDataType = new TableEditor(dataFieldsTable);
        final TableEditor edtDataField = new TableEditor(dataFieldsTable);
        edtDataType.horizontalAlignment = SWT.LEFT;
        edtDataType.grabHorizontal = true;
        edtDataType.minimumWidth = 50;

        edtDataField.horizontalAlignment = SWT.LEFT;
        edtDataField.grabHorizontal = true;
        edtDataField.minimumWidth = 50;

        // Listener for data field data grid
        dataFieldsTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Control oldEditor = edtDataType.getEditor();
                Control oldDataFieldEditor = edtDataField.getEditor();
                if (oldEditor != null)
                    oldEditor.dispose();
                if (oldDataFieldEditor != null)
                    oldDataFieldEditor.dispose();

                final TableItem item = (TableItem) e.item;
                if (item == null) {
                    btnDeleteDataField.setEnabled(false);
                    return;
                } else {
                    btnDeleteDataField.setEnabled(true);
                }

                cmbDataType = new Combo(dataFieldsTable, SWT.READ_ONLY);
                txtDepotFieldName = new Text(dataFieldsTable, SWT.BORDER);
                String[] dataTypes = new String[(modifyDataTypes.length + 1)];
                String currentDataType = item.getText(DATA_TYPE_IDX);
                final String currentFieldName = item.getText(FIELD_NAME_IDX);
                txtDepotFieldName.setText(currentFieldName);
                boolean alreadyAdded = false;
                dataTypes[0] = null;
                for (int i = 0; i < modifyDataTypes.length; i++) {
                    // if the current datatype is not one of the modifiable
                    // datatypes it is added at position[0] below
                    if (modifyDataTypes[i].equals(currentDataType)) {
                        alreadyAdded = true;
                    }
                    dataTypes[i + 1] = modifyDataTypes[i];

                }
                if (!alreadyAdded) {
                    dataTypes[0] = currentDataType;
                }
                for (int i = 0; i < dataTypes.length; i++) {
                    if (dataTypes[i] != null) {
                        cmbDataType.add(LocalizedText.getLocalizedString(dataTypes[i]));
                    }
                }
                cmbDataType.setText(currentDataType);

                cmbDataType.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent e) {
                        TableItem item = getSelectedTableItem(dataFieldsTable);
                        item.setText(DATA_TYPE_IDX, cmbDataType.getText());
                        DataDepotField field = (DataDepotField) item.getData();
                        field.setDataType(FieldType.getFieldTypeFromLocalizedType(cmbDataType.getText()));
                        field.setFieldName(txtDepotFieldName.getText());

                        TreeItem treeItem = getSelectedTreeItem(ddTree);
                        DataDepotEditor dde = (DataDepotEditor) treeItem.getData();

                        if (!dataSets.contains(dde)) {
                            dataSets.add(dde);
                        }
                        cmbDataType.dispose();
                        txtDepotFieldName.dispose();

                    }
                });

                txtDepotFieldName.addFocusListener(new FocusListener() {

                    public void focusGained(FocusEvent fe) {
                        txtDepotFieldName.setText(currentFieldName);

                    }

                    public void focusLost(FocusEvent fe) {
                        TableItem item = getSelectedTableItem(dataFieldsTable);
                        item.setText(FIELD_NAME_IDX, txtDepotFieldName.getText());
                        DataDepotField field = (DataDepotField) item.getData();
                        field.setDataType(FieldType.getFieldTypeFromLocalizedType(cmbDataType.getText()));
                        field.setFieldName(txtDepotFieldName.getText());

                        TreeItem treeItem = getSelectedTreeItem(ddTree);
                        DataDepotEditor dde = (DataDepotEditor) treeItem.getData();

                        if (!dataSets.contains(dde)) {
                            dataSets.add(dde);
                        }
                        txtDepotFieldName.dispose();
                        cmbDataType.dispose();

                    }
                });

                edtDataType.setEditor(cmbDataType, item, DATA_TYPE_IDX);
                edtDataField.setEditor(txtDepotFieldName, item, FIELD_NAME_IDX);
            }
        });
    }

    public void createDataDepotComposite(Composite dataDepotComposite) {
        Label label = new Label(dataDepotComposite, SWT.NONE);
        label.setText(LocalizedText.getLocalizedString("LBL_DATA_DEPOT_NAME"));
        txtDepotName = new Text(dataDepotComposite, SWT.BORDER);
        txtDepotName.setEditable(false);
        txtDepotName.setEnabled(false);
        txtDepotName.addKeyListener(textBoxListener);

        txtDepotName.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                TreeItem item = getSelectedTreeItem(ddTree);
                item.setText(txtDepotName.getText());
            }
        });

        txtDepotName.addListener(SWT.FocusOut, new Listener() {


            public void handleEvent(Event event) {
                setDepotName();
            }
        });

        createTable(dataDepotComposite);

        btnAddDataField = new Button(dataDepotComposite, SWT.PUSH);
        btnAddDataField.setText(LocalizedText.getLocalizedString("LBL_ADD_DATA_FIELD"));
        btnAddDataField.setEnabled(false);
        btnAddDataField.addListener(SWT.Selection, new Listener() {


            public void handleEvent(Event event) {

                addNewDataField();

            }
        });
        btnDeleteDataField = new Button(dataDepotComposite, SWT.PUSH);
        btnDeleteDataField.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_FIELD"));
        btnDeleteDataField.setEnabled(false);
        btnDeleteDataField.addListener(SWT.Selection, new Listener() {


            public void handleEvent(Event event) {
                deleteDataField();

            }
        });

        btnUndoChanges = new Button(dataDepotComposite, SWT.PUSH);
        btnUndoChanges.setText(LocalizedText.getLocalizedString("BTN_UNDO_ALL_CHANGES"));
        btnUndoChanges.setEnabled(false);
        btnUndoChanges.addListener(SWT.Selection, new Listener() {


            public void handleEvent(Event event) {

                undoDataDepotChanges();

            }
        });

        // initially disable the delete button
        enableDisableDataFieldDeleteButton();

        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        label.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(label, 5);
        data.right = new FormAttachment(100, -10);
        txtDepotName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtDepotName, 10);
        data.left = new FormAttachment(0, 5);
        data.bottom = new FormAttachment(100, -5);
        dataFieldsTable.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(txtDepotName, 10);
        data.left = new FormAttachment(dataFieldsTable, 5);
        data.right = new FormAttachment(100, -10);
        btnAddDataField.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnAddDataField, 5);
        data.left = new FormAttachment(dataFieldsTable, 5);
        data.right = new FormAttachment(100, -10);
        btnDeleteDataField.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnDeleteDataField, 5);
        data.left = new FormAttachment(dataFieldsTable, 5);
        data.right = new FormAttachment(100, -10);
        btnUndoChanges.setLayoutData(data);

    }

    private void showErrorBox(String msg) {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(msg);
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
    }

    private boolean isDuplicateName(String name, Tree tree) {
        boolean duplicate = false;
        TreeItem[] items = tree.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getText().equalsIgnoreCase(name)) {
                duplicate = true;
            }
        }
        return duplicate;
    }

    private boolean isValidName(String name) {
        boolean valid = true;
        if ((name == null) || name.trim().length() <= 0) {
            valid = false;
        } else {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    valid = false;
                }
            }
        }
        return valid;
    }

    private String getNewDataDepotName() {
        boolean done = false;
        String proposedName = null;
        do {
            TextDialog dlgNewDepotName = new TextDialog();
            dlgNewDepotName.setTitle(LocalizedText.getLocalizedString("LBL_DATA_DEPOT_NAME"));
            dlgNewDepotName.setDescription(LocalizedText.getLocalizedString("LBL_NEW_DATA_DEPOT_NAME_DESCRIPTION"));
            dlgNewDepotName.setPrompt(LocalizedText.getLocalizedString("LBL_NEW_DATA_DEPOT_NAME"));
            dlgNewDepotName.displayCancelButton(true);
            proposedName = dlgNewDepotName.getString();
            if (proposedName == null) {
                return proposedName;
            }

            if (isValidName(proposedName)) {
                if (!isDuplicateName(proposedName, ddTree)) {
                    done = true;
                } else {
                    showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_DUPLICATE_DD_NAME"));
                }
            } else {
                showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_INVALID_DD_NAME"));
            }
            if (proposedName.trim().length() > 45) {
                done = false;
                showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_DD_NAME_EXCEED_LIMIT"));
            }
        } while (!done);

        return proposedName;
    }

    public void createNewDataDepot() {
        Log.debug(getClass(), "Creating new data depot");
        DataDepotEditor dde = new DataDepotEditor();
        String proposedName = getNewDataDepotName();
        if (proposedName == null) {
            return; // then we pressed the Cancel button
        }

        DataDepot originalDataDepot = new DataDepot(proposedName);
        originalDataDepot.setAccountName(((String) Session.getAttribute("ACCOUNT_NAME")));
        dde.setOriginalDataDepot(originalDataDepot);
        createdDepots.add(originalDataDepot);
        DataDepot newDataDepot = new DataDepot(originalDataDepot);
        newDataDepot.setAccountName(((String) Session.getAttribute("ACCOUNT_NAME")));
        dde.setNewDataDepot(newDataDepot);

        dataSets.add(dde);
        TreeItem item = new TreeItem(ddTree, SWT.None);
        item.setText(dde.getNewDataDepot().getName());
        item.setImage(ImageManager.imgCustomDBField16);
        item.setData(dde);
        ddTree.setSelection(new TreeItem[]{item});
        selectDataDepot();
        enableDisableDataDepotDeleteButton();
    }

    public void copyDataDepot() {

        TreeItem[] items = ddTree.getSelection();
        if (items.length > 0) {

            ArrayList<DataDepotEditor> ddeItems = new ArrayList<DataDepotEditor>();
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                ddeItems.add((DataDepotEditor) item.getData());
            }

            Session.setAttribute("DATA_DEPOT_CLIPBOARD", ddeItems);
            Session.setAttribute("DATA_DEPOT_CLIPBOARD_SOURCE", "COPY");

        } else {
            Session.setAttribute("DATA_DEPOT_CLIPBOARD", null);
            Session.setAttribute("DATA_DEPOT_CLIPBOARD_SOURCE", null);
            showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_COPY"));
        }
    }

    @SuppressWarnings("unchecked")
    public void pasteDataDepot() {

        String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("DATA_DEPOT_CLIPBOARD_SOURCE");

        if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
            showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_PASTE"));
            return;
        }

        ArrayList<DataDepotEditor> ddeItems = (ArrayList<DataDepotEditor>) Session.getAttribute("DATA_DEPOT_CLIPBOARD");

        if (ddeItems == null) {
            return;
        }

        ListIterator<DataDepotEditor> itr = ddeItems.listIterator();

        while (itr.hasNext()) {
            DataDepotEditor dd = itr.next();

            try {
                if (SOURCE_TO_PASTE_FROM.equals("CUT")) {
                    TreeItem item = new TreeItem(ddTree, SWT.None);
                    item.setText(dd.getNewDataDepot().getName());
                    item.setData(dd);
                    item.setImage(ImageManager.imgCustomDBField16);

                    ddTree.setSelection(new TreeItem[]{item});
                    dataSets.add(dd);
                }

                if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                    DataDepotEditor testDD = dd;

                    DataDepotEditor newDD = new DataDepotEditor();
                    String proposedName = createNewItemName(dd.getNewDataDepot().getName(), ddTree.getItems());

                    DataDepot originalDataDepot = new DataDepot(proposedName);
                    originalDataDepot.setAccountName(((String) Session.getAttribute("ACCOUNT_NAME")));
                    newDD.setOriginalDataDepot(originalDataDepot);
                    createdDepots.add(originalDataDepot);
                    DataDepot newDataDepot = new DataDepot(originalDataDepot);
                    newDataDepot.setAccountName(((String) Session.getAttribute("ACCOUNT_NAME")));
                    newDD.setNewDataDepot(newDataDepot);

                    dataSets.add(newDD);
                    TreeItem item = new TreeItem(ddTree, SWT.None);
                    item.setText(newDD.getNewDataDepot().getName());
                    item.setImage(ImageManager.imgCustomDBField16);
                    item.setData(newDD);

                    ddTree.setSelection(new TreeItem[]{item});
                    selectDataDepot();

                    enableDisableDataDepotDeleteButton();
                    ArrayList fields = testDD.getNewDataDepot().getFields();
                    Iterator itr2 = fields.iterator();
                    System.out.println("before while loop");
                    while (itr2.hasNext()) {
                        DataDepotField itrField = (DataDepotField) itr2.next();

                        DataDepotField newField = new DataDepotField();
                        newField.setDataType(itrField.getDataType());
                        newField.setFieldName(itrField.getFieldName());

                        newDD.getNewDataDepot().getFields().add(newField);

                        // Check if the field is present
                        if (!containsField(dataSets, newDD, newField)) {
                            System.out.println("add the data depot");
                            dataSets.add(newDD);
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
        selectDataDepot();

    }

    private String createNewItemName(String proposedName, TreeItem[] siblings) {
        if (siblings == null || siblings.length == 0) {
            return proposedName;
        }

        for (int i = 0; i < siblings.length; i++) {
            TreeItem sibling = siblings[i];

            if (sibling.getText().equals(proposedName)) {
                if (proposedName.indexOf(LocalizedText.getLocalizedString("FRG_COPY_OF_")) == -1) {
                    String s = LocalizedText.getLocalizedString("FRG_COPY_OF_") + proposedName;
                    return createNewItemName(s, siblings);
                } else {
                    String suffix = proposedName.substring(proposedName.length() - 1);

                    try {
                        int index = Integer.parseInt(suffix);

                        String s = proposedName.substring(0, proposedName.length() - 1);

                        index++;
                        String s1 = s + index;

                        return createNewItemName(s1, siblings);

                    } catch (NumberFormatException e) {

                        String s = proposedName + "1";
                        return createNewItemName(s, siblings);

                    }
                }
            }
        }
        return proposedName;

    }

    public void deleteDataDepot() {
        Log.debug(this.getClass(), "Deleting data depot");
        TreeItem[] items = ddTree.getSelection();

        if (items != null && items.length > 0) {
            StringBuffer sb = new StringBuffer(
                LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));

            if (items.length > 1) {
                for (int i = 0; i < items.length; i++) {
                    TreeItem item = items[i];
                    DataDepotEditor dd = (DataDepotEditor) item.getData();
                    sb.append("[Data depot:" + dd.getNewDataDepot().getName() + "]");
                }
            } else {
                TreeItem item = items[0];
                DataDepotEditor dd = (DataDepotEditor) item.getData();
                sb.append("[Data Depot:" + dd.getNewDataDepot().getName() + "]");
            }

            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES
                | SWT.NO);
            box.setMessage(sb.toString());
            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = box.open();

            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                DataDepotEditor dd = (DataDepotEditor) item.getData();
                if (result == SWT.YES) {
                    if (!this.createdDepots.contains(dd.getOriginalDataDepot())) {
                        // Add to the list of depots to be deleted if they are not created during the life of this
                        // dialog
                        deletedDataSets.add(dd.getOriginalDataDepot());
                    }
                    dataSets.remove(dd);
                    item.dispose();
                }

            }

            if (dataSets.size() == 0) {
                TableItem[] tableItems = dataFieldsTable.getItems();
                for (int i = 0; i < tableItems.length; i++) {
                    tableItems[i].dispose();
                }
                disableAll(dataDepotComposite);
            } else {

                items = ddTree.getItems();
                ddTree.setSelection(new TreeItem[]{items[0]});
                selectDataDepot();
            }
            enableDisableDataDepotDeleteButton();

        } else {
            showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
        }
    }

    private TreeItem getSelectedTreeItem(Tree tree) {
        TreeItem[] items = tree.getSelection();
        TreeItem item = null;
        if (items != null && items.length > 0) {
            item = items[0];
        }
        return item;
    }

    private TableItem getSelectedTableItem(Table table) {
        TableItem[] items = table.getSelection();
        TableItem item = null;
        if (items != null && items.length > 0) {
            item = items[0];
        }
        return item;
    }

    private void enableAll(Composite c) {
        c.setEnabled(true);
        Control[] co = c.getChildren();
        for (int i = 0; i < co.length; i++) {
            if (co[i] instanceof Composite) {
                enableAll((Composite) co[i]);
            } else {
                co[i].setEnabled(true);
            }
        }
    }

    private void disableAll(Composite c) {
        c.setEnabled(true);
        Control[] co = c.getChildren();
        for (int i = 0; i < co.length; i++) {
            if (co[i] instanceof Composite) {
                disableAll((Composite) co[i]);
            } else {
                co[i].setEnabled(false);
            }
        }
    }


    public void selectDataDepot() {
        Log.debug(this.getClass(), "Data depot selected");
        TreeItem item = getSelectedTreeItem(ddTree);
        if (item != null) {

            enableAll(dataDepotComposite);
            DataDepotEditor dd = (DataDepotEditor) item.getData();

            Log.debug(this.getClass(), "Setting selected depot to "
                + dd.getNewDataDepot().getName());

            setDataDepotPanel(dd.getNewDataDepot());
            enableDisableDataFieldDeleteButton();

        } else {
            disableAll(dataDepotComposite);
        }
    }

    private void setDepotName() {
        TreeItem t = getSelectedTreeItem(ddTree);
        setDepotName(t);
    }

    private void setDepotName(TreeItem t) {
        String name = txtDepotName.getText();
        if (name == null || name.trim().length() <= 0) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_DD"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtDepotName.forceFocus();
        } else {
            t.setText(name);
            DataDepotEditor dd = (DataDepotEditor) t.getData();
            dd.getNewDataDepot().setName(name);
        }
    }

    public void setDataDepotPanel(DataDepot dd) {
        Log.debug(this.getClass(), "Setting data depot panel");
        txtDepotName.setText(dd.getName());
        TableItem[] items = dataFieldsTable.getItems();

        for (int i = 0; i < items.length; i++) {
            items[i].dispose();
        }
        if (cmbDataType != null) {
            cmbDataType.dispose();
            txtDepotFieldName.dispose();
        }
        Iterator<DataDepotField> i = dd.getFields().iterator();
        while (i.hasNext()) {
            TableItem ti = new TableItem(dataFieldsTable, SWT.None);
            DataDepotField field = i.next();
            ti.setImage(0, ImageManager.imgTableRowBlank16);
            ti.setText(FIELD_NAME_IDX, field.getFieldName());
            ti.setText(DATA_TYPE_IDX, LocalizedText.getLocalizedString(field.getDataType()));
            ti.setData(field);
        }
    }

    private void addNewDataField() {
        TreeItem item = getSelectedTreeItem(ddTree);
        DataDepotFieldDialog dialog = new DataDepotFieldDialog(shell, SWT.DIALOG_TRIM
            | SWT.APPLICATION_MODAL);
        dialog.setFieldTable(dataFieldsTable);
        DataDepotField newField = dialog.getField();
        if (newField != null && newField.getFieldName() != null) {
            TableItem newFieldItem = new TableItem(dataFieldsTable, SWT.None);
            newFieldItem.setImage(0, ImageManager.imgTableRowBlank16);
            newFieldItem.setText(FIELD_NAME_IDX, newField.getFieldName());
            newFieldItem.setText(DATA_TYPE_IDX, LocalizedText.getLocalizedString(newField.getDataType()));
            newFieldItem.setData(newField);

            DataDepotEditor dde = (DataDepotEditor) item.getData();

            dde.getNewDataDepot().getFields().add(newField);
            if (!dataSets.contains(dde)) {
                dataSets.add(dde);
            }
        }
        enableDisableDataFieldDeleteButton();
    }

    private boolean containsField(ArrayList<DataDepotEditor> dataSets,
        DataDepotEditor dde, DataDepotField newField) {
        Iterator<DataDepotEditor> dataSetsIterator = dataSets.iterator();
        boolean found = false;
        if (dataSets.contains(dde)) {
            found = true;
        } else {
            while (dataSetsIterator.hasNext() && (!found)) {
                DataDepotEditor dsdde = dataSetsIterator.next();
                Iterator<DataDepotField> ddIterator = dsdde.getNewDataDepot().getFields().iterator();

                while ((ddIterator.hasNext()) && (!found)) {
                    DataDepotField ddf = ddIterator.next();
                    if (ddf.getFieldName().equalsIgnoreCase(newField.getFieldName())) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found;

    }

    private void deleteDataField() {
        TreeItem treeItem = getSelectedTreeItem(ddTree);
        TableItem tableItem = getSelectedTableItem(dataFieldsTable);
        if (tableItem != null) {
            StringBuffer confirm = new StringBuffer(
                LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
            confirm.append(tableItem.getText(FIELD_NAME_IDX));

            MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES
                | SWT.NO);
            mb.setMessage(confirm.toString());
            mb.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
            int result = mb.open();
            if (result == SWT.YES) {
                DataDepotField field = (DataDepotField) tableItem.getData();
                DataDepotEditor dde = (DataDepotEditor) treeItem.getData();
                dde.getNewDataDepot().getFields().remove(field);
                tableItem.dispose();
                if (!dataSets.contains(dde)) {
                    dataSets.add(dde);
                }
            }
            if (cmbDataType != null) {
                cmbDataType.dispose();
                txtDepotFieldName.dispose();
            }
        } else {
            showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_NOTHING_SELECTED_FOR_DELETE"));
        }
        enableDisableDataFieldDeleteButton();
    }

    public void undoDataDepotChanges() {
        TreeItem treeItem = getSelectedTreeItem(ddTree);

        DataDepotEditor dde = (DataDepotEditor) treeItem.getData();
        dde.getNewDataDepot().getFields().clear();

        Iterator<DataDepotField> ddIterator = dde.getOriginalDataDepot().getFields().iterator();
        while (ddIterator.hasNext()) {
            DataDepotField ddf = ddIterator.next();
            DataDepotField newdf = new DataDepotField(ddf);
            dde.getNewDataDepot().getFields().add(newdf);
        }
        if (!createdDepots.contains(dde.getOriginalDataDepot())) {
            dataSets.remove(dde);
        }
        if (cmbDataType != null) {
            cmbDataType.dispose();
            txtDepotFieldName.dispose();
        }

        setDataDepotPanel(dde.getNewDataDepot());
        enableDisableDataFieldDeleteButton();

    }


    private void enableDisableDataFieldDeleteButton() {
        // check if the data field data grid is populated if not disable the
        // delete button
        if (dataFieldsTable.getItems().length <= 0) {
            btnDeleteDataField.setEnabled(false);
        } else {
            btnDeleteDataField.setEnabled(true);
        }
    }

    private void enableDisableDataDepotDeleteButton() {
        // check if there are entries in the datadepot tree
        if (ddTree.getItems().length <= 0) {
            btnDelete.setEnabled(false);
        } else {
            btnDelete.setEnabled(true);
        }
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        Session.setAttribute("DISPLAY", display);
        Session.setAttribute("SHELL", shell);

        Session.setAttribute("RESOURCE_PATH", "en");
        DataDepotDialog ddd = new DataDepotDialog();
        System.out.println(ddd);
        Utils.changeStyles(shell);
    }
}
