/*
 * Lets the user edit custom character mappings, which are byte-for-byte substitutions between the
 * EBCDIC, kanji and OI-Shift_JIS encodings listed here, then validates them and hands them to the
 * controller and the server. Mappings loaded from the session are kept in one set. The tree lists
 * those that match the chosen manufacturer, and the selected one is shown as a two-column table of
 * hex byte strings, with one cell editor per column rebuilt whenever the current row changes.
 * Table text is parsed back into the selected mapping only by
 * saveByteMappingsForSelectedCharMapping, so that must run before the tree selection or
 * manufacturer changes and before saving. Saving validates every mapping against its charsets and
 * then serializes all of them into one request, while a separate path decodes byte ranges through
 * the selected mapping to feed a conversion table viewer.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.CustomizableCoder;
import com.norsalor.charset.IBMJapanEncoder;
import com.norsalor.charset.MappingDetail;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.TableEditor;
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

public class EncodingConversionDialog {
  Shell shell;
  /**
   * The display and the parent shell are read from Session attributes once, when the instance is
   * created and before the constructor body runs.
   */
  Display display = (Display) Session.getAttribute("DISPLAY");

  Shell masterShell = (Shell) Session.getAttribute("SHELL");
  /**
   * The help window is created on the first click of the help label and reused until the user
   * closes it.
   */
  Shell helpShell;

  Tree mappingTree;
  /**
   * The tree item whose mapping is currently loaded into the table. It is null when the tree is
   * empty or after the last mapping is deleted, and then saves, renames and encoding changes are
   * all skipped.
   */
  TreeItem selectedMappingTreeItem;

  Button btnNewCharacterMapping;
  Button btnDeleteCharacterMapping;
  Button btnDone;
  Button btnCancel;
  Button btnDumpTable;

  Label lblMappingName;
  Label lblSourceEncoding;
  Label lblDestinationEncoding;
  Label lblManufacturer;

  Text txtMappingName;

  Combo cmbSourceEncoding;
  Combo cmbDestinationEncoding;
  Combo cmbManufacturer;

  Button btnDelete;
  Button btnDeleteAll;

  Table table;
  /**
   * Holds one TableEditor per entry in columns. Slot i edits table column i+1, because column 0
   * only holds the row marker icon. showTableRow rebuilds these every time the current row
   * changes.
   */
  TableEditor[] editors;
  /**
   * The row that carries the current-row icon. showTableRow uses it to give the previous row its
   * proper icon before moving the marker.
   */
  TableItem lastSelectedTableItem;

  // Column name -> class of the editor control used for that column.
  LinkedHashMap columns = new LinkedHashMap();

  /**
   * The mapping last shown by displaySelectedCharMapping. mungified applies it when decoding bytes
   * for the table dump.
   */
  CustomCharMapping ccm;

  /**
   * The table column index under the last mouse-down, or -1. The selection listener consumes it
   * and resets it to -1 after moving focus into that cell's editor.
   */
  int cellToFocusOn = -1;

  /**
   * Set by any name, encoding or cell edit, and also by displaying a mapping, because that
   * re-applies both encodings. saveCustomCharMappings shows its confirmation box only when this is
   * true.
   */
  public boolean dirty = false;

  int SOURCE = 1;
  int DESTINATION = 2;

  /**
   * The index of the manufacturer entry last accepted. It is restored when the current mapping's
   * table rows fail to parse, and it starts at 0 to match the constructor's initial select(0).
   */
  private int lastMfgIdx;

  /**
   * Every mapping loaded from the session, kept in load order. The tree shows only the subset that
   * matches the manufacturer, while saving validates and sends this whole set.
   */
  private Set mappings = new LinkedHashSet();
  
  /**
   * Maps a manufacturer key to the charset names that belong to it. populateCharMappingTree lists
   * a mapping when its source or destination charset is in the set for the chosen manufacturer.
   */
  private static HashMap encodingsForMfg = new HashMap();
  static {
    Set IBM_ENCS = new HashSet();
    IBM_ENCS.add("EBCDIC-JP");
    IBM_ENCS.add("EBCDIK-JP");
    IBM_ENCS.add("IBM-KANJI_NO-MIX");
    encodingsForMfg.put("JP_MFG_IBM", IBM_ENCS);
    Set FUJITSU_ENCS = new HashSet();
    FUJITSU_ENCS.add("EBCDIC-JEF");
    FUJITSU_ENCS.add("EBCDIK-JEF");
    FUJITSU_ENCS.add("JEF-KANJI");
    encodingsForMfg.put("JP_MFG_FUJITSU", FUJITSU_ENCS);
  }

  /**
   * Display texts for both encoding combos. Entry 0 is the placeholder that
   * disableCharMappingWidgets and the not-found fallbacks select. The localized strings are
   * fetched once, when the class loads.
   */
  private static final String[] OUT_ENCODINGS = new String[] {
    LocalizedText.getLocalizedString("SELECT"), 
    LocalizedText.getLocalizedString("EBCDIC-JP"),
    LocalizedText.getLocalizedString("EBCDIK-JP"),
    LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"),
    LocalizedText.getLocalizedString("EBCDIC-JEF"),
    LocalizedText.getLocalizedString("EBCDIK-JEF"),
    LocalizedText.getLocalizedString("JEF-KANJI"),
    LocalizedText.getLocalizedString("OI-Shift_JIS")
  };

  /**
   * Builds the whole dialog and then runs its own event loop, so the constructor returns only
   * after the shell is disposed or the first load fails. It registers itself under the session key
   * at once, and every close path clears that key again.
   */
  public EncodingConversionDialog() {
    Session.setAttribute("ENCODING_DIALOG_VISIBLE", this);

    // now the actual gui 
    columns.put(LocalizedText.getLocalizedString("COL_ENCODING_CONVERSION_IF"), Text.class);
    // Insertion order fixes the table layout: the IF text sits in table column 1 and the THEN text
    // in column 2, which saveByteMappingsForSelectedCharMapping reads as source and destination.
    columns.put(LocalizedText.getLocalizedString("COL_ENCODING_CONVERSION_THEN"), Text.class);

    shell = new Shell(display, SWT.SHELL_TRIM);
    // The window title follows the product brand reported by ClientController.
    if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    } else {
      shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
    }
    shell.setSize(555, 450);
    shell.setImage(ImageManager.imgApplicationIcon16);
    // Closing through the title bar only clears the session key; nothing is validated or saved.
    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        Session.setAttribute("ENCODING_DIALOG_VISIBLE", null);
      };
    });
    // Escape closes the dialog without saving, the same as Cancel.
    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          Session.setAttribute("ENCODING_DIALOG_VISIBLE", null);
          shell.dispose();
        }
      }
    });

    // Centres the dialog using the size set above, so setSize must come before this.
    Rectangle rect = shell.getBounds();
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);

    shell.setLocation(x, y);

    Label lblBlackLine = new Label(shell, SWT.None);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.None);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

    Label lblTitle = new Label(shell, SWT.None);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_ENCODING_CONVERSION_TIT"));

    Label lblDescription = new Label(shell, SWT.None);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_ENCODING_CONVERSION_DESC"));

    mappingTree = new Tree(shell, SWT.SINGLE | SWT.BORDER);
    // Before switching mapping, the table rows are written back into the mapping being left. If
    // any row fails to parse, the previous item is re-selected, so the table and
    // selectedMappingTreeItem stay on the mapping whose rows are still shown.
    mappingTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        boolean success = saveByteMappingsForSelectedCharMapping();
        if (!success) {
          event.doit = false;
          mappingTree.setSelection(new TreeItem[] { selectedMappingTreeItem });
        } else {
          displaySelectedCharMapping();
        }
      }
    });

    // Like the encoding combos and the new/delete mapping buttons below, the name controls start
    // hidden. enableCharMappingWidgets and disableCharMappingWidgets change only the enabled
    // state, never visibility.
    lblMappingName = new Label(shell, SWT.None);
    lblMappingName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
    lblMappingName.setVisible(false);

    txtMappingName = new Text(shell, SWT.BORDER);
    txtMappingName.setVisible(false);
    // Commits a rename when the name field loses focus. Duplicates are checked only against the
    // other items in the tree, which holds just the current manufacturer's mappings. On a
    // duplicate an error is shown and the mapping keeps its old name.
    txtMappingName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (selectedMappingTreeItem != null) {
          // need to ensure uniqueness
          TreeItem[] items = mappingTree.getItems();
          if (items != null) {
            for (int i = 0; i < items.length; i++) {
              TreeItem item = items[i];
              if (item != selectedMappingTreeItem) {
                String thisName = item.getText();
                if (thisName.equals(txtMappingName.getText())) {
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                  return;
                }
              }
            }
          }
          CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();
          ccm.setName(txtMappingName.getText());
          selectedMappingTreeItem.setText(txtMappingName.getText());
          dirty = true;
        }
      }
    });

    lblManufacturer = new Label(shell, SWT.None);
    lblManufacturer.setText(LocalizedText.getLocalizedString("LBL_MANUFACTURER"));

    cmbManufacturer = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
    cmbManufacturer.setItems(Utils.getLocalizedLegacyTypes());
    // Changing manufacturer first saves the table into the current mapping, and re-selects the old
    // manufacturer if that fails. Otherwise the localized entry is turned back into its core key
    // and the tree is refilled, which selects and shows the first matching mapping.
    cmbManufacturer.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        boolean success = saveByteMappingsForSelectedCharMapping();
        if (!success) {
          event.doit = false;
          cmbManufacturer.select(lastMfgIdx);
        } else {
          lastMfgIdx = cmbManufacturer.getSelectionIndex();

          String item = cmbManufacturer.getItem(cmbManufacturer.getSelectionIndex());
          item = Utils.getCoreLegacyTypeForLocalizedType(item);
          populateCharMappingTree(item);
        }
      }
    });

    lblSourceEncoding = new Label(shell, SWT.None);
    lblSourceEncoding.setText(LocalizedText.getLocalizedString("LBL_SOURCE_ENCODING"));
    lblSourceEncoding.setVisible(false);

    cmbSourceEncoding = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
    cmbSourceEncoding.setItems(OUT_ENCODINGS);
    cmbSourceEncoding.setVisible(false);
    // A new source encoding rebuilds the destination list, so it has to be handled before any
    // destination choice.
    cmbSourceEncoding.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        setSelectedSourceEncoding();
      }
    });

    lblDestinationEncoding = new Label(shell, SWT.None);
    lblDestinationEncoding.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_ENCODING"));
    lblDestinationEncoding.setVisible(false);

    cmbDestinationEncoding = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
    cmbDestinationEncoding.setItems(OUT_ENCODINGS);
    cmbDestinationEncoding.setVisible(false);
    cmbDestinationEncoding.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        setSelectedDestinationEncoding();
      }
    });

    table = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Column 0 is a narrow marker column that shows each row's state icon (current, new or blank)
    // and has no editor.
    TableColumn column0 = new TableColumn(table, SWT.NONE);
    column0.setText("");
    column0.setWidth(20);

    editors = new TableEditor[columns.size()];

    // One table column per entry in columns; the editors themselves are created in showTableRow()
    Iterator it = columns.keySet().iterator();
    while (it.hasNext()) {
      String columnName = (String) it.next();
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(columnName);
      column.setWidth(150);
    }

    // The table starts with one blank row selected, because showTableRow reads getSelection()[0]
    // and fails when nothing is selected.
    TableItem item = new TableItem(table, SWT.NONE);
    item.setImage(0, ImageManager.imgTableRowBlank16);

    table.select(0);
    showTableRow();

    // A mouse-down is handled before the selection event it causes, so cellToFocusOn already names
    // the clicked column here. A value above 0 maps to editors[value-1]; a click in the marker
    // column (0) moves no focus.
    table.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        showTableRow();
        
        if (cellToFocusOn > 0) {
          TableEditor editor = editors[cellToFocusOn-1];
          Control editorControl = editor.getEditor();
          cellToFocusOn = -1;
          if (editorControl instanceof Text) {
            Text text = (Text) editorControl;
            text.setFocus();
          }
        }
      }
    });
    // Finds the clicked column by testing each cell's bounds, starting from the first visible row.
    // It stops at the first row that lies wholly outside the client area, since no later row can
    // be visible. Only the column is recorded, not the row.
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
          if (!visible)
            return;
          index++;
        }
      }
    });

    Label lblSeparator = new Label(shell, SWT.None);
    lblSeparator.setImage(ImageManager.imgLine);

    Label lblViewHelp = new Label(shell, SWT.None);
    lblViewHelp.setText(LocalizedText.getLocalizedString("MNU_VIEW") + " " + LocalizedText.getLocalizedString("MNU_HELP"));
    lblViewHelp.setForeground(Session.getBlue());
    // Opens the help page in a browser window on the first click, or again after that window was
    // closed; while it is open, further clicks do nothing. The URL is built from the working
    // directory, the docs folder and the session's resource path.
    lblViewHelp.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent event) {
        try {
          if (helpShell == null || helpShell.isDisposed()) {
            File file = new File(".");
            System.out.println("Executing " + file.getAbsolutePath());
            helpShell = new Shell(display);
            helpShell.setText(LocalizedText.getLocalizedString("MNU_HELP"));
            helpShell.setSize(600, 400);

            helpShell.setLayout(new FormLayout());
            Browser browser = new Browser(helpShell, SWT.NONE);
            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            data.bottom = new FormAttachment(100, 0);
            browser.setLayoutData(data);

            String helpFile = "/Workbench/dialogs/validbyteranges.html";
            String url = file.getAbsolutePath() + "/../docs/" +Session.getAttribute("RESOURCE_PATH") + helpFile;
            System.out.println(url);
            browser.setUrl(url);
            helpShell.open();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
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

    btnNewCharacterMapping = new Button(shell, SWT.PUSH);
    btnNewCharacterMapping.setText(LocalizedText.getLocalizedString("BTN_NEW_CHARACTER_MAPPING")); //$NON-NLS-1$
    btnNewCharacterMapping.setVisible(false);
    btnNewCharacterMapping.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        createNewCharacterMapping();
      }
    });

    btnDeleteCharacterMapping = new Button(shell, SWT.PUSH);
    btnDeleteCharacterMapping.setText(LocalizedText.getLocalizedString("BTN_DELETE_CHARACTER_MAPPING")); //$NON-NLS-1$
    btnDeleteCharacterMapping.setVisible(false);
    btnDeleteCharacterMapping.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        deleteCharacterMapping();
      }
    });

    btnDumpTable = new Button(shell, SWT.PUSH);
    btnDumpTable.setText(LocalizedText.getLocalizedString("BTN_CONVERSION_TABLE_DUMP"));
    btnDumpTable.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        displayConversionTableDump();
      }
    });

    btnDone = new Button(shell, SWT.PUSH);
    btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE")); 
    // Done first writes the visible table into the current mapping. On a parse error it stops and
    // the dialog stays open; otherwise every mapping is validated and saved.
    btnDone.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        boolean success = saveByteMappingsForSelectedCharMapping();
        if (!success) {
          return;
        } 

        saveCustomCharMappings();
      }
    });

    btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL")); 
    // Cancel closes the dialog without validating anything or sending anything to the controller
    // or the server.
    btnCancel.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        Session.setAttribute("ENCODING_DIALOG_VISIBLE", null);
        shell.dispose();
      }
    });

    // Controls in the right pane (name, source encoding and table) all attach at the same offset
    // below the black line, so the hidden name and encoding rows share the table's space.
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
    data.right = new FormAttachment(100, 0);
    data.height = 27;
    lblDescription.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlueSwoosh, 7);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(0, 10);
    data.width = 150;
    data.bottom = new FormAttachment(100, -60);
    mappingTree.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 10);
    data.left = new FormAttachment(0, 10);
    lblManufacturer.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 5);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(50, 0);
    cmbManufacturer.setLayoutData(data);
    // The first manufacturer entry is selected; lastMfgIdx starts at 0 to match it.
    cmbManufacturer.select(0);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(mappingTree, 10);
    lblMappingName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(mappingTree, 130);
    data.right = new FormAttachment(100, -10);
    txtMappingName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(mappingTree, 10);
    lblSourceEncoding.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(mappingTree, 130);
    data.right = new FormAttachment(100, -10);
    cmbSourceEncoding.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSourceEncoding, 8);
    data.left = new FormAttachment(mappingTree, 10);
    lblDestinationEncoding.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSourceEncoding, 8);
    data.left = new FormAttachment(mappingTree, 130);
    data.right = new FormAttachment(100, -10);
    cmbDestinationEncoding.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 30);
    data.left = new FormAttachment(mappingTree, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -85);
    table.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(table, 5);
    data.right = new FormAttachment(100, -10);
    data.height = 22;
    btnDeleteAll.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(table, 5);
    data.right = new FormAttachment(btnDeleteAll, -4);
    data.height = 22;
    btnDelete.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(table, 10);
    data.left = new FormAttachment(mappingTree, 10);
    lblViewHelp.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -30);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    lblSeparator.setLayoutData(data);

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
    btnDone.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -25);
    data.right = new FormAttachment(btnDone, -4);
    data.height = 22;
    btnDeleteCharacterMapping.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -25);
    data.right = new FormAttachment(btnDeleteCharacterMapping, -4);
    data.height = 22;
    btnNewCharacterMapping.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -25);
    data.left = new FormAttachment(0, 10);
    data.height = 22;
    btnDumpTable.setLayoutData(data);

    // Reloads the saved conversions into the session before they are copied. The list under this
    // key must be present, since addAll throws on null.
    Session.refreshEncodingConversions();

    ArrayList savedMappings = (ArrayList) Session.getAttribute("ENCODING_CONVERSIONS");
    mappings.addAll(savedMappings);
    
    // The tree is first filled for the IBM manufacturer key. If that load fails, the shell has
    // already been disposed and the constructor returns without opening it.
    boolean good = populateCharMappingTree("JP_MFG_IBM");
    if (!good) return;

    shell.setDefaultButton(btnDone);
    shell.open();
    Utils.changeStyles(shell);

    // Dispatches events until this shell is disposed, sleeping whenever the queue is empty.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }
  
  /**
   * Routes one side of a mapping detail to the checker for its charset and returns errorCount plus
   * one if that check failed. Charsets not named here are not checked and add nothing. Only the
   * Shift_JIS check also looks at the opposite side's charset.
   */
  private int validateChar(CustomCharMapping ccm, byte[] testBytes, String testEnc, String columnName, String oppositeEnc, int errorCount) {
    if ("EBCDIC-JP".equals(testEnc) || "EBCDIK-JP".equals(testEnc) || "EBCDIC-JEF".equals(testEnc) || "EBCDIK-JEF".equals(testEnc)) {
      if (!validateEBCDICs(testBytes, ccm, columnName, testEnc)) errorCount++;
    } else if ("IBM-KANJI_NO-MIX".equals(testEnc)) {
      if (!validateIBMKanji(testBytes, ccm, columnName, testEnc)) errorCount++;
    } else if ("IBM-KANJI_EBCDIC-JP".equals(testEnc) || "IBM-KANJI_EBCDIK-JP".equals(testEnc)) {
      if (!validateEBCDICKanji(testBytes, ccm, columnName, testEnc)) errorCount++;
    } else if ("JEF-KANJI".equals(testEnc)) {
      if (!validateJEFKanji(testBytes, ccm, columnName, testEnc)) errorCount++;
    } else if ("JEF-KANJI_EBCDIC".equals(testEnc) || "JEF-KANJI_EBCDIK".equals(testEnc)) {
      if (!validateEBCDIC_JEFKanji(testBytes, ccm, columnName, testEnc)) errorCount++;
    } else if ("OI-Shift_JIS".equals(testEnc)) {
      if (!validateSJIS(testBytes, ccm, columnName, LocalizedText.getLocalizedString("OI-Shift_JIS"), oppositeEnc)) errorCount++;
    }
    
    return errorCount;
  }
  
  /**
   * Checks both sides of every non-null detail, so one mapping can raise several warning boxes
   * before the count returns. Example: with source EBCDIC-JP and destination OI-Shift_JIS, a
   * detail with source byte 0E and destination byte 41 fails the source check and passes the
   * destination check, so the count is 1.
   */
  private int validate(CustomCharMapping ccm) {
    int errorCount = 0;
    
    String srcEnc = ccm.getSrcCharset();
    String destEnc = ccm.getDestCharset();
    
    MappingDetail[] details = ccm.getDetails();
    for (int j = 0; j < details.length; j++) {
      if (details[j] != null) {
        MappingDetail detail = details[j];
        
        byte[] srcBytes = detail.srcBytes;
        byte[] destBytes = detail.destBytes;
        
        errorCount = validateChar(ccm, srcBytes, srcEnc, LocalizedText.getLocalizedString("COL_ENCODING_CONVERSION_IF"), destEnc, errorCount);
        errorCount = validateChar(ccm, destBytes, destEnc, LocalizedText.getLocalizedString("COL_ENCODING_CONVERSION_THEN"), srcEnc, errorCount);
      }
    }

    return errorCount;
  }
  
  /**
   * Single-byte EBCDIC sides must be exactly one byte. The non-JEF charsets reject 0x0E and 0x0F,
   * the two JEF charsets reject 0x28 and 0x29 instead, and any other single byte passes. The mixed
   * checkers also call this for one-byte values.
   */
  private boolean validateEBCDICs(byte[] bytes, CustomCharMapping ccm, String columnName, String encoding) {
    boolean retVal = true;
    
    String encodingDisplay = LocalizedText.getLocalizedString(encoding);
    boolean isJEF = encoding.equals("EBCDIC-JEF") || encoding.equals("EBCDIK-JEF");
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingDisplay);
      return false;
    } 
    
    if (bytes.length == 1) {
      byte b = bytes[0];
      int i = (0xFF & b);
      
      // Cannot hold SI/SO characters
      if (!isJEF) {
        if (i == 14 || i == 15) {
          generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_0E_0F_NOT_ALLOWED"), encodingDisplay);
          return false;
        }
      }
      
      // Cannot hold SO/SI characters
      if (isJEF) 
      if (i == 40 || i == 41) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_28_29_NOT_ALLOWED"), encodingDisplay);
        return false;
      }
    } else if (bytes.length > 1) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_ONE_BYTE_ALLOWED"), encodingDisplay);
      return false;
    }

    return retVal;
  }

  /**
   * IBM kanji sides need exactly two bytes: the first in 0x41–0x7F and the second in 0x41–0xFE.
   * Example: 45 A1 passes, 80 41 fails on the first byte, and 45 FF fails on the second.
   */
  private boolean validateIBMKanji(byte[] bytes, CustomCharMapping ccm, String columnName, String encoding) {
    boolean retVal = true;
    
    String encodingDisplay = LocalizedText.getLocalizedString(encoding);
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingDisplay);
      return false;
    } 
    
    if (bytes.length == 1) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    } else if (bytes.length == 2) {
      byte b1 = bytes[0];
      byte b2 = bytes[1];
     
      int i1 = (0xFF & b1);
      int i2 = (0xFF & b2);
      
      if (i1 < 65 || i1 > 127) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_41_7F_ALLOWED"), encodingDisplay);
        return false;
      }
      
      if (i2 < 65 || i2 > 254) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_41_FE_ALLOWED"), encodingDisplay);
        return false;
      }
    } else if (bytes.length > 2) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    }

    return retVal;
  }

  /**
   * Mixed JEF values are checked by length: one byte goes to the EBCDIC rules, two bytes to the
   * JEF kanji ranges, and anything longer is rejected.
   */
  private boolean validateEBCDIC_JEFKanji(byte[] bytes, CustomCharMapping ccm, String columnName, String encoding) {
    boolean retVal = true;

    String encodingDisplay = LocalizedText.getLocalizedString(encoding);
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingDisplay);
      return false;
    } 
    
    if (bytes.length == 1) {
      return validateEBCDICs(bytes, ccm, columnName, encoding);
    } else if (bytes.length == 2) {
      return validateJEFKanji(bytes, ccm, columnName, encoding);
    } else if (bytes.length > 2) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    }

    return retVal;
  }

  /**
   * JEF kanji needs exactly two bytes, the first in 0x41–0xFE and the second in 0xA1–0xFE.
   * Example: 41 A1 passes, and 41 A0 fails on the second byte.
   */
  private boolean validateJEFKanji(byte[] bytes, CustomCharMapping ccm, String columnName, String encoding) {
    boolean retVal = true;

    String encodingDisplay = LocalizedText.getLocalizedString(encoding);
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingDisplay);
      return false;
    } 
    
    if (bytes.length == 1) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    } else if (bytes.length == 2) {
      byte b1 = bytes[0];
      byte b2 = bytes[1];

      int i1 = (0xFF & b1);
      int i2 = (0xFF & b2);
      
      if (i1 < 65 || i1 > 254) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_41_FE_ALLOWED"), encodingDisplay);
        return false;
      }

      if (i2 < 161 || i2 > 254) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_A1_FE_ALLOWED"), encodingDisplay);
        return false;
      }
    } else if (bytes.length > 2) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    }

    return retVal;
  }
  
  /**
   * The mixed IBM charsets use the same dispatch: one byte goes to the EBCDIC rules and two bytes
   * to the IBM kanji ranges.
   */
  private boolean validateEBCDICKanji(byte[] bytes, CustomCharMapping ccm, String columnName, String encoding) {
    boolean retVal = true;

    String encodingDisplay = LocalizedText.getLocalizedString(encoding);
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingDisplay);
      return false;
    } 
    
    if (bytes.length == 1) {
      return validateEBCDICs(bytes, ccm, columnName, encoding);
    } else if (bytes.length == 2) {
      return validateIBMKanji(bytes, ccm, columnName, encoding);
    } else if (bytes.length > 2) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED"), encodingDisplay);
      return false;
    }

    return retVal;
  }
  
  /**
   * For Shift_JIS sides, the allowed length depends on the opposite charset. One byte is refused
   * opposite the pure kanji charsets, two bytes are refused opposite single-byte EBCDIC, and other
   * single bytes pass without a range check. Two bytes need a lead in 0x81–0x9F or 0xE0–0xFC and a
   * trail in 0x40–0xFC other than 0x7F. Example: 82 A0 passes, A0 40 fails on the lead, and 81 7F
   * fails on the trail.
   */
  private boolean validateSJIS(byte[] bytes, CustomCharMapping ccm, String columnName, String encodingType, String oppositeEncType) {
    boolean retVal = true;
    
    if (bytes.length == 0) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_NO_BYTES_FOUND"), encodingType);
      return false;
    } 
    
    if (bytes.length == 1) {
      
      if ("IBM-KANJI_NO-MIX".equals(oppositeEncType) || "JEF-KANJI".equals(oppositeEncType)) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_TWO_BYTES_ALLOWED") + " " + ccm.getName(), encodingType);
        return false;
      }
      
      // probably ok
    } else if (bytes.length == 2) {
      if ("EBCDIC-JP".equals(oppositeEncType) || "EBCDIK-JP".equals(oppositeEncType) || 
          "EBCDIC-JEF".equals(oppositeEncType) || "EBCDIK-JEF".equals(oppositeEncType)) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_ONE_BYTE_ALLOWED") + " " + ccm.getName(), encodingType);
        return false;
      }
      
      byte b1 = bytes[0];
      byte b2 = bytes[1];
     
      int i1 = (0xFF & b1);
      int i2 = (0xFF & b2);
      
      if (i1 < 0x81 || i1 > 0xfc) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_81-9f_e0-fc_ALLOWED"), encodingType);
        return false;
      }
      
      // Leads from 0xA0 to 0xDF fall in the gap between the two lead ranges and are rejected.
      if (i1 > 0x9f && i1 < 0xe0) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_81-9f_e0-fc_ALLOWED"), encodingType);
        return false;
      }

      if (i2 < 0x40 || i2 > 0xfc) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_40-7e_80-fc_ALLOWED"), encodingType);
        return false;
      }
      
      // 80-fc
      if (i2 > 0x7e && i2 < 0x80) {
        generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_RANGE_40-7e_80-fc_ALLOWED"), encodingType);
        return false;
      }
    } else if (bytes.length > 2) {
      generateWarning(ccm.getName(), columnName, LocalizedText.getLocalizedString("WRN_ONLY_ONE_OR_TWO_BYTES_ALLOWED"), encodingType);
      return false;
    }

    return retVal;
  }
  
  /**
   * Builds the message from blank-line-separated blocks: the general error text, the mapping name,
   * the column with its charset, and then the specific warning followed by the column name. Each
   * call opens its own box and waits for OK.
   */
  private void generateWarning(String ccmName, String columnName, String warning, String encodingType) {
    MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
    String text = LocalizedText.getLocalizedString("WRN_ENCODING_VALIDATION_ERROR_OCCURED");
    text += "\r\n\r\n";
    text += LocalizedText.getLocalizedString("LBL_ENCODING_CONVERSION") + " " + ccmName;
    text += "\r\n\r\n";
    text += columnName + ":  " + encodingType;
    text += "\r\n\r\n";
    
    text += warning + " " + columnName;
    
    box.setMessage(text);
    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    box.open();
  }
  
  /**
   * Every mapping is validated first. If one fails, the controller is left as it was, nothing is
   * sent to the server, and the dialog stays open. Otherwise the controller copies are cleared and
   * re-added one mapping at a time.
   */
  private void saveCustomCharMappings() {
    StringBuffer buf = new StringBuffer();
    
    Iterator iter = mappings.iterator();
    while (iter.hasNext()) {
      int errorCount = validate((CustomCharMapping) iter.next());
      if (errorCount > 0) {
        return; 
      }
    }

    // The controller's copies are rebuilt only after every mapping has passed validation. If the
    // server request after this fails, the controller has already been updated while the dialog
    // stays open.
    String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
    BridgeGateController.getInstance().clearCustomCharMappings(accountName);

    iter = mappings.iterator();
    while (iter.hasNext()) {
      CustomCharMapping ccm = (CustomCharMapping) iter.next();

      BridgeGateController.getInstance().setCustomCharMapping(accountName, ccm);
      
      String name = ccm.getName();
      String srcEnc = ccm.getSrcCharset();
      String destEnc = ccm.getDestCharset();
      
      // Each mapping becomes a header record of name, source charset and destination charset,
      // separated by the ASCII unit separator (U+001F) and ended by the record separator (U+001E).
      // After it comes one such record per non-null detail with the source and destination hex,
      // then a group separator (U+001D). Example: mapping M with one detail gives M US src US dest
      // RS, then hexA US hexB RS, then GS.
      buf.append(name + '\u001f' + srcEnc + '\u001f' + destEnc + '\u001e');
      
      MappingDetail[] details = ccm.getDetails();
      for (int j = 0; j < details.length; j++) {
        if (details[j] != null) {
          MappingDetail detail = details[j];
          
          String srcBytes = GeneralUtil.getBytesInHex(detail.srcBytes);
          String destBytes = GeneralUtil.getBytesInHex(detail.destBytes);
          buf.append(srcBytes + '\u001f' + destBytes + '\u001e');
        }
      }
      
      buf.append('\u001d');
    }
    
    ArrayList params = new ArrayList();
    String license = (String) Session.getAttribute("ACCOUNT_NAME");
    params.add(license);
    params.add(buf.toString());
    try {
      // The first returned value is the status. Only "_X1" counts as success and closes the
      // dialog; any other value shows an error and keeps it open. An exception from the request is
      // only printed, and the dialog also stays open.
      ArrayList portalReturnValues = GUIServletConnection.sendRequest("_SAVE_CUSTOM_CHAR_MAPPINGS", params);
      String status = (String) portalReturnValues.get(0);

      if (status != null && status.equals("_X1")) {
        // The confirmation box appears only when something was edited; an unchanged save closes
        // silently.
        if (dirty) {
          MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_ENCODING_CONVERSIONS_HAVE_BEEN_SAVED")); 
          if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS")); 
          } else {
            box.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT")); 
          }
          box.open();
        }

        Session.setAttribute("ENCODING_DIALOG_VISIBLE", null);
        shell.dispose();
      } else {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_SAVING_ENCODING_CONVERSIONS")); 
        box.setText(LocalizedText.getLocalizedString("BOX_ERR")); 
        box.open();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Moves the row marker to the selected row and rebuilds the cell editors on it, so a row must be
   * selected. The previous row's icon is worked out before its editors are disposed, because
   * determineIconToShowForLastSelectedRow reads their text.
   */
  private void showTableRow() {
    TableItem[] items = table.getSelection();
    TableItem item = items[0];
 
    item.setImage(0, ImageManager.imgTableRowCurrent16);
    
    if (lastSelectedTableItem != null && !lastSelectedTableItem.isDisposed()) {
      lastSelectedTableItem.setImage(0, determineIconToShowForLastSelectedRow());
    }
    
    lastSelectedTableItem = item;
    
    // On the first call the editor slots are still null, and the resulting exception is swallowed
    // by the empty catch.
    if (editors != null) {
      for (int i = 0; i < columns.size(); i++) {
        try {
          Control oldEditor = editors[i].getEditor();
          if (oldEditor != null) {
            oldEditor.dispose();
          }
        } catch (Exception e) {
        }
      }
    }

    int counter = 0;
    Iterator it = columns.keySet().iterator();
    while (it.hasNext()) {
      String columnName = (String) it.next();

      Class classType = (Class) columns.get(columnName);

      TableEditor editor = new TableEditor(table);
      editors[counter++] = editor;

      if (classType == Text.class) {
        // counter has already been incremented, so the first Text edits table column 1 and the
        // second edits column 2, matching editors[0] and editors[1].
        final int myIndex = counter;
        final Text text = new Text(table, SWT.BORDER);
        text.setText(item.getText(myIndex));
        
        // The IF cell takes focus whenever a row becomes current.
        if (myIndex == 1) {
          text.setFocus();
        }
        editor.grabHorizontal = true;
        editor.setEditor(text, item, myIndex);
        // Leaving a cell copies its text into the row item, which is where
        // saveByteMappingsForSelectedCharMapping reads it.
        text.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            item.setText(myIndex, text.getText());
            dirty = true;
          }
        });
        
        // Each key press also syncs the row, may append a new row, and handles the up and down
        // arrows.
        text.addKeyListener(new KeyAdapter() {
          public void keyPressed(KeyEvent e) {
            item.setText(myIndex, text.getText());
            determineIfNewRowIsToBeCreated();
            determineIfDirectionalTableMovement(e.keyCode);
            
            dirty = true;
          }
        });
      }
    }
  }
  
  /**
   * Arrow keys move the current row by one within bounds. setSelection raises no Selection event,
   * so showTableRow is called directly. Example: with 3 rows and index 2 current, ARROW_DOWN does
   * nothing and ARROW_UP moves to index 1.
   */
  private void determineIfDirectionalTableMovement(int keyCode) {
    if (keyCode == SWT.ARROW_UP) {
      int idx = table.getSelectionIndex();
      if (idx > 0) {
        table.setSelection(idx-1);
        showTableRow();
      }
    } else if (keyCode == SWT.ARROW_DOWN) {
      int idx = table.getSelectionIndex();
      if (idx < table.getItemCount()-1) {
        table.setSelection(idx+1);
        showTableRow();
      }
    }
  }
  
  /**
   * Appends one empty row marked new when the current row is the last one and any of its editors
   * holds text. The appended row then becomes last, so further keys on the same row add nothing
   * more. Example: with 2 rows and index 1 current, typing adds a third row, and index 1 is no
   * longer last.
   */
  private void determineIfNewRowIsToBeCreated() {
    boolean showNextRow = false;
    
    int idx = table.getSelectionIndex();
    if (idx == table.getItemCount()-1) {
      if (editors != null) {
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
    }
    
    if (showNextRow) {
      TableItem item = new TableItem(table, SWT.NONE);
      item.setImage(0, ImageManager.imgTableRowNew16);
    }
  }
  
  /**
   * Decides the icon for the row being left. Only when that row is the table's last row and all
   * its editors are empty or whitespace does it get the new marker; every other row gets the blank
   * icon.
   */
  private Image determineIconToShowForLastSelectedRow() {
    boolean showAsterisk = false;
  
    TableItem item = table.getItem(table.getItemCount()-1);
    if (item == lastSelectedTableItem) {
      showAsterisk = true;
      if (editors != null) {
        for (int i = 0; i < editors.length; i++) {
          TableEditor editor = editors[i];
          Control editorControl = editor.getEditor();
          if (editorControl instanceof Text) {
            Text text = (Text) editorControl;
            if (!text.isDisposed() && text.getText().trim().length() > 0) {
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
   * Copies the table back into the selected mapping: its details are cleared, then each row with
   * text in either column is parsed from hex and added in table order. On the first parse failure
   * it shows an error and returns false, leaving the mapping with only the rows before the bad
   * one. With no mapping selected it does nothing and returns true.
   */
  private boolean saveByteMappingsForSelectedCharMapping() {
    if (selectedMappingTreeItem != null) {
      CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();
      
      ccm.clearMappings();
      
      TableItem[] items = table.getItems();
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          TableItem item = items[i];
          String src = item.getText(1);
          String dest = item.getText(2);
          if (src.trim().length() != 0 || dest.trim().length() != 0) {
            try {
              byte[] srcBytes = GeneralUtil.getBytesFromHex(src);
              byte[] destBytes = GeneralUtil.getBytesFromHex(dest);
              ccm.addDetail(srcBytes, destBytes);
            } catch (Exception e) {
              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              // A NumberFormatException's message is appended as detail; other failures get only
              // the generic text.
              if (e instanceof NumberFormatException) {
                box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_BYTE_SEQUENCE") + "\n\n" + e.getMessage());
              } else {
                box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_BYTE_SEQUENCE"));
              }
              box.setText(LocalizedText.getLocalizedString("BOX_ERR")); 
              box.open();
              
              return false;
            }
          }
        }
      }
    }
    
    return true;
  }
  
  /**
   * Removes the current row and makes the first row current. A blank row is added if the table
   * became empty, because showTableRow needs a selected row.
   */
  private void deleteItem() {
    if (lastSelectedTableItem != null) {
      lastSelectedTableItem.dispose();
    }
    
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
   * Clears every row, including the trailing row marked new, and leaves a single blank current
   * row.
   */
  private void deleteAllItems() {
    table.removeAll();
    
    TableItem item = new TableItem(table, SWT.NONE);
    item.setImage(0, ImageManager.imgTableRowBlank16);
    
    table.select(0);
    lastSelectedTableItem = item;
    
    showTableRow();
  }
  
  /**
   * Names the new mapping with the localized UNNAMED text plus one more than the largest numeric
   * suffix in use. Example: if that text is P and the tree holds P1, P3 and Px, then Px is
   * skipped, count becomes 3 and the name is P4. With no numbered names the result is P1.
   */
  private void createNewCharacterMapping() {
    CustomCharMapping ccm = new CustomCharMapping();
    
    int count = 0;
    String name = LocalizedText.getLocalizedString("UNNAMED");  
    TreeItem[] items = mappingTree.getItems();
    if (items != null && items.length > 0) {
      for (int i = 0; i < items.length; i++) {
        TreeItem item = items[i];
        String thisName = item.getText();
        if (thisName.startsWith(name)) {
          String s = thisName.substring(name.length());
          try {
            int idx = Integer.parseInt(s);
            count = Math.max(idx, count);
          } catch (NumberFormatException e) {
            // suffix is not a number, so this name does not affect the count
          }
        }
      }
    }
    count++;
    
    ccm.setName(name + count);
    
    TreeItem newItem = new TreeItem(mappingTree, SWT.NONE);
    newItem.setText(ccm.getName());
    newItem.setData(ccm);
    newItem.setImage(ImageManager.imgGlobalSubstitution16);
    
    // setSelection raises no Selection event, so the display is refreshed directly.
    mappingTree.setSelection(new TreeItem[] { newItem });
    
    displaySelectedCharMapping();
  }

  /**
   * Deletes the selected tree item after a yes/no confirmation, then shows the first remaining
   * mapping. With none left, it clears selectedMappingTreeItem and disables the editing widgets.
   * Without a selection it only shows an error.
   */
  private void deleteCharacterMapping() {
    TreeItem[] items = mappingTree.getSelection();
    if (items != null && items.length > 0) {
      TreeItem item = items[0];
      CustomCharMapping ccm = (CustomCharMapping) item.getData();
    
      DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL")); 
      dt.setNextPlaceHolder("\n\n" + ccm.getName());
      MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
      box.setMessage(dt.getText());
      box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM")); 
      int result = box.open();
      if (result == SWT.YES) {
        item.dispose();
        if (mappingTree.getItemCount() > 0) {
          items = mappingTree.getItems();
          mappingTree.setSelection(new TreeItem[] { items[0] });
          displaySelectedCharMapping();
        } else {
          selectedMappingTreeItem = null;
          disableCharMappingWidgets();
        }
      }
    } else {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));  
      box.setText(LocalizedText.getLocalizedString("BOX_ERR")); 
      box.open();
    }
  }

  /**
   * Besides disabling, resets the name and both encoding combos to their first entries, so no
   * values from the last mapping stay visible.
   */
  private void disableCharMappingWidgets() {
    lblMappingName.setEnabled(false);
    txtMappingName.setText("");
    txtMappingName.setEnabled(false);
    lblSourceEncoding.setEnabled(false);
    cmbSourceEncoding.select(0);
    cmbSourceEncoding.setEnabled(false);
    lblDestinationEncoding.setEnabled(false);
    cmbDestinationEncoding.select(0);
    cmbDestinationEncoding.setEnabled(false);
    table.setEnabled(false);
  }

  private void enableCharMappingWidgets() {
    lblMappingName.setEnabled(true);
    txtMappingName.setEnabled(true);
    lblSourceEncoding.setEnabled(true);
    cmbSourceEncoding.setEnabled(true);
    lblDestinationEncoding.setEnabled(true);
    cmbDestinationEncoding.setEnabled(true);
    table.setEnabled(true);
  }

  /**
   * Loads the selected tree item into the editors and makes it the current mapping in both
   * selectedMappingTreeItem and ccm. The source combo is set first because its handler rebuilds
   * the destination list. A charset missing from a combo falls back to index 0, and the handlers
   * then write the combo text back into the mapping through getGUIKey and mark the dialog dirty.
   */
  private void displaySelectedCharMapping() {
    TreeItem[] items = mappingTree.getSelection();
    if (items != null && items.length > 0) {
      enableCharMappingWidgets();
      
      TreeItem item = items[0];
      selectedMappingTreeItem = item;
      
      ccm = (CustomCharMapping) item.getData();
      
      txtMappingName.setText(ccm.getName());
      
      if (cmbSourceEncoding.indexOf(LocalizedText.getLocalizedString(ccm.getSrcCharset())) == -1) {
        cmbSourceEncoding.select(0);
      } else {
        cmbSourceEncoding.setText(LocalizedText.getLocalizedString(ccm.getSrcCharset()));
      }
      setSelectedSourceEncoding(); 
      
      if (cmbDestinationEncoding.indexOf(LocalizedText.getLocalizedString(ccm.getDestCharset())) == -1) {
        cmbDestinationEncoding.select(0);
      } else {
        cmbDestinationEncoding.setText(LocalizedText.getLocalizedString(ccm.getDestCharset()));
      }
      setSelectedDestinationEncoding();
      
      // Rebuilds the rows from the details, skipping null slots. Each row holds the source hex in
      // column 1 and the destination hex in column 2.
      table.removeAll();
      MappingDetail[] details = ccm.getDetails();
      for (int i = 0; i < details.length; i++) {
        if (details[i] != null) {
          MappingDetail detail = details[i];
        
          String src = GeneralUtil.getBytesInHex(detail.srcBytes);
          String dest = GeneralUtil.getBytesInHex(detail.destBytes);

          // force new line for each item
          TableItem tableItem = new TableItem(table, SWT.NONE); 
          tableItem.setImage(0, ImageManager.imgTableRowBlank16);
          tableItem.setText(1, src);  
          tableItem.setText(2, dest);
        }
      }
      
      // make sure the table has at least one row
      if (table.getItemCount() == 0) {
        TableItem tableItem = new TableItem(table, SWT.NONE);
        tableItem.setImage(0, ImageManager.imgTableRowBlank16);
        table.select(0);
        lastSelectedTableItem = tableItem;
      }
      
      // force 1st row as current
      TableItem[] tableItems = table.getItems();
      TableItem tableItem = tableItems[0];
      table.setSelection(new TableItem[] { tableItem } );
      showTableRow();

      // if existing items, add asterisked row for adding others
      if (table.getItemCount() > 0) {
        // The table holds at least one row by this point, so a trailing row marked new is always
        // appended after the current row has been set.
        tableItem = new TableItem(table, SWT.NONE);
        tableItem.setImage(0, ImageManager.imgTableRowNew16);
      }
    } else {
      disableCharMappingWidgets();
    }
  }
  
  /**
   * Refills the tree with mappings whose source or destination charset belongs to the
   * manufacturer; an unknown key gives an empty set and an empty tree. Example: a mapping from
   * OI-Shift_JIS to JEF-KANJI is listed under JP_MFG_FUJITSU but not under JP_MFG_IBM. Returns
   * false, after disposing the shell, when loading fails.
   */
  private boolean populateCharMappingTree(String manufacturer) {
    Set allowedEncs = (Set) encodingsForMfg.get(manufacturer);
    if (allowedEncs == null) allowedEncs = new HashSet(0);
    mappingTree.removeAll();
    try {
      Iterator iter = mappings.iterator();
      while (iter.hasNext()) {
        CustomCharMapping ccm = (CustomCharMapping) iter.next();
        // A mapping named "_X0" is treated as a load failure: an exception with a fixed message is
        // thrown, shown to the user, and the shell is disposed.
        if ("_X0".equals(ccm.getName())) {
          throw new Exception("java.sql.SQLException: Table 'bridgegate.bg_custom_char_mapping' doesn't exist");
        }

        if (allowedEncs.contains(ccm.getSrcCharset()) || allowedEncs.contains(ccm.getDestCharset())) {
          TreeItem item = new TreeItem(mappingTree, SWT.NONE);
          item.setText(LocalizedText.getLocalizedString(ccm.getName()));
          item.setData(ccm);
          item.setImage(ImageManager.imgGlobalSubstitution16);
        }
      }
    } catch (Exception e) {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_LOADING_ENCODING_CONVERSIONS") + "\n" + e.getMessage()); 
      box.setText(LocalizedText.getLocalizedString("BOX_ERR")); 
      box.open();
      
      shell.dispose();
      return false;
    }
    
    // Shows the first listed mapping, or disables editing when no mapping matches.
    if (mappingTree.getItemCount() > 0) {
      TreeItem[] items = mappingTree.getItems();
      mappingTree.setSelection(new TreeItem[] { items[0] });
      displaySelectedCharMapping();
    } else {
      selectedMappingTreeItem = null;
      disableCharMappingWidgets();
    }
    
    StatusbarManager.setPanel1("");
    
    return true;
  }
  
  public void setFocus() {
    shell.setFocus();
  }
  
  /**
   * Applies the source combo to the selected mapping. EBCDIC-JP and EBCDIK-JP force the
   * destination list down to OI-Shift_JIS alone and store it. Any other source restores the full
   * list minus the chosen entry and selects the first entry, leaving the destination to
   * setSelectedDestinationEncoding. Example: choosing JEF-KANJI leaves seven destination entries.
   */
  private void setSelectedSourceEncoding() {
    if (selectedMappingTreeItem != null) {
      
      String sourceEnc = cmbSourceEncoding.getText();

      try {
        if (sourceEnc.equals(LocalizedText.getLocalizedString("EBCDIC-JP")) || 
            sourceEnc.equals(LocalizedText.getLocalizedString("EBCDIK-JP"))) {
          
          cmbDestinationEncoding.setItems(new String[] { LocalizedText.getLocalizedString("OI-Shift_JIS") }); 
          cmbDestinationEncoding.select(0);
            
          String destEnc = cmbDestinationEncoding.getText();
          CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();
          ccm.setDestCharset(LocalizedText.getGUIKey(destEnc));    
        } else {
          cmbDestinationEncoding.setItems(OUT_ENCODINGS);

          // Combo.remove(String) throws IllegalArgumentException when the text is not an item. The
          // empty catch absorbs that, and the source is still stored below.
          cmbDestinationEncoding.remove(sourceEnc);
          cmbDestinationEncoding.select(0);
        }
      } catch (Exception x) {
        ;
      }

      CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();
      ccm.setSrcCharset(LocalizedText.getGUIKey(sourceEnc));
      
      dirty = true;
    }
  }
  
  /**
   * Stores the destination combo text, turned back into its key by getGUIKey, and marks the dialog
   * dirty; nothing happens without a selected mapping.
   */
  private void setSelectedDestinationEncoding() {
    if (selectedMappingTreeItem != null) { 
      String destEnc = cmbDestinationEncoding.getText();
      CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();
      ccm.setDestCharset(LocalizedText.getGUIKey(destEnc));
      dirty = true;
    }
  }
  
  /**
   * Decodes byte ranges for the selected mapping and opens the dump viewer with the result,
   * choosing the range by the mapping's name. The single-byte names decode all 256 bytes, the
   * SJIS-to-kanji names decode both Shift_JIS lead blocks as two views, and the kanji-to-SJIS
   * names decode that kanji's byte grid. For any other name data[0] stays null, the length check
   * throws, and the catch prints it, so no viewer opens.
   */
  void displayConversionTableDump() {
    
    StringBuffer dump = new StringBuffer();
    
    dump.append(LocalizedText.getLocalizedString("LBL_MANUFACTURER") + " " + cmbManufacturer.getText() + '\n');
    
    if (selectedMappingTreeItem != null) {
      CustomCharMapping ccm = (CustomCharMapping) selectedMappingTreeItem.getData();        
      dump.append("*** " + ccm.getName() + " CODE TRANS TABLE ***\n");
    
      TableItem[] items = table.getItems();
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          TableItem item = items[i];
          String src = item.getText(1);
          String dest = item.getText(2);
          if (src.trim().length() != 0 || dest.trim().length() != 0) {
            dump.append(src + " = " + dest + '\n');
          }
        }
      }
    
      String[] data = new String[1];
      
      String fromEncoding = ccm.getSrcCharset();
      String toEncoding = ccm.getDestCharset();
     
      // Defaults for a single view (width 16, start 0), used by the single-byte names; the
      // two-byte names replace them below.
      int[] hexViewerWidth = new int[] {16};
      int[] startAddress = new int[] {0x0000};
      
      try {
        if (ccm.getName().equals("SJIS_TO_EBCDIC")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("SJIS_TO_EBCDIK")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("EBCDIC_TO_SJIS")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("EBCDIK_TO_SJIS")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("SJIS_TO_IBM-KANJI")) { 
          // Two views: 31 lead bytes in 0x81–0x9F and 29 in 0xE0–0xFC, each paired with 189 trail
          // bytes in 0x40–0xFC, starting at 0x8140 and 0xE040.
          data = new String[2];
          hexViewerWidth = new int[2];
          startAddress = new int[2];
          
          data[0] = getDoubleByteSJIS_FirstSet(fromEncoding);
          hexViewerWidth[0] = 8;
          startAddress[0] = 0x8140;

          data[1] = getDoubleByteSJIS_SecondSet(fromEncoding);
          hexViewerWidth[1] = 8;
          startAddress[1] = 0xE040;
        } else if (ccm.getName().equals("IBM-KANJI_TO_SJIS")) { 
          data[0] = getDoubleByteIBMKanji(ccm.getSrcCharset());
          hexViewerWidth[0] = 8;
          startAddress[0] = 0x4040;
        }

        // The JEF names are checked in a second, independent chain; a given name matches at most
        // one branch across both chains.
        if (ccm.getName().equals("SJIS_TO_EBCDIC-JEF")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("SJIS_TO_EBCDIK-JEF")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("EBCDIC-JEF_TO_SJIS")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("EBCDIK-JEF_TO_SJIS")) { 
          data[0] = getSingleByteRange(fromEncoding);
        } else if (ccm.getName().equals("SJIS_TO_JEF-KANJI")) { 
          data = new String[2];
          hexViewerWidth = new int[2];
          startAddress = new int[2];
          
          data[0] = getDoubleByteSJIS_FirstSet(fromEncoding);
          hexViewerWidth[0] = 8;
          startAddress[0] = 0x8140;

          data[1] = getDoubleByteSJIS_SecondSet(fromEncoding);
          hexViewerWidth[1] = 8;
          startAddress[1] = 0xE040;
        } else if (ccm.getName().equals("JEF-KANJI_TO_SJIS")) { 
          data[0] = getDoubleByteJEF(fromEncoding);
          hexViewerWidth[0] = 8;
          startAddress[0] = 0x41A0;
        }
        
        // An empty decoded string opens no viewer.
        if (data[0].length() > 0) {
          new EncodingConversionTableDumpDialog(LocalizedText.getLocalizedString("BTN_CONVERSION_TABLE_DUMP"),
                                                data, toEncoding, hexViewerWidth, startAddress);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Encodes text into the mapping's destination charset with the custom mapping applied, then
   * returns the encoded bytes read back as a String in that charset. On any exception it logs and
   * returns the input unchanged.
   */
  private String encode(String inStr, CustomCharMapping ccMapping) { 
    String retVal = inStr;
    String encoding = ccMapping.getDestCharset();
    try {
      String inCSName = ccMapping.getSrcCharset();
      
      Charset cs = OI_CharsetProvider.forName(encoding);
      encoding = cs.name();

      CharsetEncoder encoder = cs.newEncoder();
      
      boolean notConst = true;
      boolean sjisIn = "OI-Shift_JIS".equals(inCSName) || "OI-Shift_JIS-Sgl".equals(inCSName) || "OI-Shift_JIS-Dbl".equals(inCSName);
      boolean ibmOut = encoder instanceof IBMJapanEncoder;
      
      // If the input is Shift-JIS AND the output is IBMJapanEncoder (Kanji) then ...
      if (notConst && sjisIn && ibmOut) {
        int shiftOut = 0x0e;
        int shiftIn = 0x0f;
        
        // The two JEF charsets use 0x28 and 0x29 as the shift pair instead of 0x0E and 0x0F.
        if (encoding.equals("EBCDIC-JEF") || encoding.equals("EBCDIK-JEF")) {
          shiftOut = 0x28;
          shiftIn = 0x29;
        }
        
        // replace any SO/SI characters in the input
        inStr = inStr.replace((char) shiftOut, '\ufffd');
        inStr = inStr.replace((char) shiftIn, '\ufffd');  
      }
      
      // With REPLACE, malformed or unmappable input produces the encoder's replacement bytes
      // instead of throwing.
      encoder.onMalformedInput(CodingErrorAction.REPLACE);
      encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      
      if (ccMapping != null && encoder instanceof CustomizableCoder) {
        ((CustomizableCoder) encoder).setCustomCharMapping(ccMapping);
      }
      ByteBuffer encoded = encoder.encode(CharBuffer.wrap(inStr));
      // Only the first limit() bytes of the backing array hold encoded data; the array itself can
      // be longer.
      retVal = new String(encoded.array(), 0, encoded.limit(), encoding);
    } catch (Exception ex) {
       Log.error(this.getClass(), ex);
       ex.printStackTrace();
    }
    
    return retVal;
  }
  
  /**
   * Decodes each pair with a lead in 0x41–0xFE and a trail in 0xA1–0xFE separately, in lead-major
   * order, and concatenates the results: 190 × 94 = 17,860 pairs. new String(bytes, name) throws
   * UnsupportedEncodingException when the charset name cannot be found.
   */
  private String getDoubleByteJEF(String encType) throws Exception {
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0x41; i <= 0xFE; i++) {
      for (int j = 0xA1; j <= 0xFE; j++) {
        byte[] thisBites = new byte[2];
        
        thisBites[0] = (byte) i;
        thisBites[1] = (byte) j;

        String s1 = new String(thisBites, encType);
        
        buf.append(s1);
      }
    }
    
    return buf.toString();
  }
  
  /**
   * Does the same for IBM kanji, with a lead in 0x41–0x7F and a trail in 0x41–0xFE: 63 × 190 =
   * 11,970 pairs.
   */
  private String getDoubleByteIBMKanji(String encType) throws Exception {
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0x41; i <= 0x7F; i++) {
      for (int j = 0x41; j <= 0xFE; j++) {
        byte[] thisBites = new byte[2];
        
        thisBites[0] = (byte) i;
        thisBites[1] = (byte) j;

        String s1 = new String(thisBites, encType);
        
        buf.append(s1);
      }
    }
    
    return buf.toString();
  }

  /**
   * First Shift_JIS block: leads 0x81–0x9F and trails 0x40–0xFC, 0x7F included, giving 31 × 189 =
   * 5,859 pairs.
   */
  private String getDoubleByteSJIS_FirstSet(String encType) throws Exception {
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0x81; i <= 0x9F; i++) {
      for (int j = 0x40; j <= 0xFC; j++) {
        byte[] thisBites = new byte[2];
        
        thisBites[0] = (byte) i;
        thisBites[1] = (byte) j;

        String s1 = new String(thisBites, encType);
        
        buf.append(s1);
      }
    }
    
    return buf.toString();
  }

  /**
   * Second Shift_JIS block: leads 0xE0–0xFC with the same trails, giving 29 × 189 = 5,481 pairs.
   */
  private String getDoubleByteSJIS_SecondSet(String encType) throws Exception {
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0xE0; i <= 0xFC; i++) {
      for (int j = 0x40; j <= 0xFC; j++) {
        byte[] thisBites = new byte[2];
        
        thisBites[0] = (byte) i;
        thisBites[1] = (byte) j;

        String s1 = new String(thisBites, encType);
        
        buf.append(s1);
      }
    }
    
    return buf.toString();
  }
  
    /**
     * Fills a 256-byte record with 0x00 to 0xFF in order and decodes it. The argument is
     * overwritten, so OI-Shift_JIS-Sgl is the decoding charset whatever value is passed in.
     */
    private String getSingleByteRange(String encType) throws Exception {

      encType = "OI-Shift_JIS-Sgl";
      
      byte[] bRecord = new byte[256];
      
      int counter = 0;
      for (int i = 0; i <= 255; i++) {
        byte b = (byte) (i);
        bRecord[counter++] = b;
      }
      
      return mungified( bRecord,  encType);
    }

    /**
     * Decodes the record with a charset from OI_CharsetProvider. A decoder that is a
     * CustomizableCoder gets the ccm field, the mapping last shown, with its details as last
     * stored, so table edits not yet written back do not affect the output. Bad bytes are replaced
     * rather than causing a throw.
     */
    String mungified( byte[] bRecord, String  encType) throws Exception{
      
      // decode the bytes with the given charset, applying the current custom mapping where supported
      CharsetDecoder decoder = OI_CharsetProvider.forName(encType).newDecoder();
      
      decoder.onMalformedInput(CodingErrorAction.REPLACE);
      decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      
      if (decoder instanceof CustomizableCoder) {
        ((CustomizableCoder) decoder).setCustomCharMapping(ccm);
      }
      
      ByteBuffer fieldBytes = ByteBuffer.wrap(bRecord);
      return decoder.decode(fieldBytes).toString();  
    }

    /**
     * Copies bRecord[begin, end) into a new buffer. A one-byte span is widened to a two-byte array
     * whose second byte stays 0, and an end below begin gives a negative size, which throws
     * NegativeArraySizeException.
     */
    private ByteBuffer wrapBytes(int begin, int end, byte[] bRecord) throws Exception {
      int tempBytesLen = (end - begin);
      
      int count = 0;

      if (tempBytesLen == 1) {
        tempBytesLen++;   
      }
      
      byte[] tempBytes = new byte[tempBytesLen];
      
      if (tempBytesLen == 1) {
        tempBytes[1] = 0x29;   
      }
      
      for (int bPos = begin; bPos < end; bPos++) {
        tempBytes[count++] = bRecord[bPos]; 
      }
      
      return ByteBuffer.wrap(tempBytes);
    }
  }
