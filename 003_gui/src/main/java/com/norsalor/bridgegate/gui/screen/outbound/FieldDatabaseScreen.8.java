package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;

public class FieldDatabaseScreen extends OutboundFieldScreenBase {
  Shell shell;
  Composite fieldTypeComposite;
  Composite variableCollectionComposite;
  Label lblVariableCollectionActions;
  Combo cmbVariableCollectionAction;
  Label lblVariableCollectionIndex;
  Combo cmbVariableCollectionIndex;
  Combo cmbSourceType;

  /**
   * Shows the variable collection action label and combo. When the selected action is INDEX,
   * the variable collection index widgets are shown as well.
   */
  private void showVarCollectionActionWidgets() {
    // The null label is the marker that the action widgets are absent, so repeated calls create
    // nothing twice; removeVarCollectionActionWidgets resets it to null.
    if (lblVariableCollectionActions == null) {

      // Variable Collection Actions
      lblVariableCollectionActions = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionActions.setText(LocalizedText.getLocalizedString("LBL_ACTIONS"));

      cmbVariableCollectionAction = new Combo(variableCollectionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbVariableCollectionAction.setItems(VariableCollection.getLocalizedVariableCollectionActions());
      cmbVariableCollectionAction.select(0);
      cmbVariableCollectionAction.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          String action = cmbVariableCollectionAction.getText();          
          action = VariableCollection.getVariableCollectionActionFromLocalizedType(action);                      
          field.setVariableCollectionAction(action);

          // Both setters write the mapped action value; for INDEX the stored index is cleared so a
          // real index can be picked, for any other action the action value itself is stored as
          // the index.
          if ("INDEX".equals(action)) {
            field.setVariableCollectionIndex(null);
          } else {
            field.setVariableCollectionIndex(action);
          }
          
          // The index widgets follow the action choice: a new INDEX choice creates them, and any
          // other choice disposes them and shrinks the composite back to the single-row height of
          // 25.
          if ("INDEX".equals(action)) {
            showVarCollectionIndexWidgets();
          } else {
            removeVarCollectionIndexWidgets();
          }
        }
      });

      // Variable Collection Actions Label Position
      FormData data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionActions.setLayoutData(data);

      // Variable Collection Actions Combo Position
      data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionAction.setLayoutData(data);

      // Variable Collection Composite Position
      data = (FormData)variableCollectionComposite.getLayoutData();
      // A height of 25 fits one row; parent layouts are redone so fieldTypeComposite moves its
      // other children to match the new size.
      data.height = 25;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // Apply saved Variable Collection Action
      String action = this.field.getVariableCollectionAction();
      // The saved action is written into the combo as stored, unmapped; with no saved action the
      // combo shows the localized SELECT text instead of the item chosen by select(0).
      cmbVariableCollectionAction.setText(action != null ? action : LocalizedText.getLocalizedString("SELECT"));

      // Initially show the Variable Collection Index Widgets if neccessary
      action = this.field.getVariableCollectionAction();
      // The saved action is passed through the localizing lookup before the comparison, so the
      // index widgets appear on load only when that lookup yields the literal "INDEX".
      action = VariableCollection.getLocalizedTypeFromVariableCollectionAction(action);
      if ("INDEX".equals(action)) {
        showVarCollectionIndexWidgets();
      } else {
        removeVarCollectionIndexWidgets();
      }
    }
  }

  /**
   * Shows the variable collection index label and combo below the variable collection action
   * widgets. Used when the action for the variable collection is INDEX.
   */
  private void showVarCollectionIndexWidgets() {
    // The null label marks the index widgets as absent; the creation code below runs once until
    // removeVarCollectionIndexWidgets disposes them.
    if (lblVariableCollectionIndex == null) {

      // Variable Collection Index
      lblVariableCollectionIndex = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));

      // This combo lacks READ_ONLY, so a typed index can be entered; the focus-lost listener saves
      // it because typing alone fires no Selection event.
      cmbVariableCollectionIndex = new Combo(variableCollectionComposite, SWT.BORDER);
      cmbVariableCollectionIndex.setItems(VariableCollection.getLocalizedVariableCollectionIndexes());
      cmbVariableCollectionIndex.select(0);

      cmbVariableCollectionIndex.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });
      cmbVariableCollectionIndex.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });

      // Variable Collection Index Label Position
      FormData data = new FormData();
      // Both index widgets sit 8 pixels below the action label, and the combo keeps the same
      // 135-pixel left column as the action combo.
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionIndex.setLayoutData(data);

      // Variable Collection Index Combo Position
      data = new FormData();
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionIndex.setLayoutData(data);

      // Variable Collection Composite Position
      data = (FormData)variableCollectionComposite.getLayoutData();
      // A height of 45 fits two rows, action plus index; the remove methods shrink it back to 25
      // or 1.
      data.height = 45;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // Apply saved Variable Collection Index
      String index = this.field.getVariableCollectionIndex();
      index = VariableCollection.getLocalizedTypeFromVariableCollectionIndex(index);
      // The combo text is set only when the saved index maps to a localized value; otherwise the
      // first item from select(0) stays shown.
      if (index != null) {
        cmbVariableCollectionIndex.setText(index);
      }
    }
  }

  /**
   * The variable collection index combo is removed.
   */
  private void removeVarCollectionIndexWidgets() {
    if (lblVariableCollectionIndex != null) {
      lblVariableCollectionIndex.dispose();
      cmbVariableCollectionIndex.dispose();
      lblVariableCollectionIndex = null;
      cmbVariableCollectionIndex = null;

      // Reset Variable Collection Composite Size
      if (!variableCollectionComposite.isDisposed()) {
        FormData data = (FormData)variableCollectionComposite.getLayoutData();
        data.height = 25;
        variableCollectionComposite.layout(true);
        fieldTypeComposite.layout(true);
      }

      // A CONSTANT field keeps no collection index, so the stale value is cleared once the widgets
      // go.
      if (this.field != null && "CONSTANT".equals(this.field.getFieldType())) {
        this.field.setVariableCollectionIndex(null);
      }
    }
  }

  /**
   * The variable collection actions combo is removed.
   */
  private void removeVarCollectionActionWidgets() {
    if (lblVariableCollectionActions != null) {
      lblVariableCollectionActions.dispose();
      cmbVariableCollectionAction.dispose();
      lblVariableCollectionActions = null;
      cmbVariableCollectionAction = null;

      // Reset Variable Collection Composite Size
      if (!variableCollectionComposite.isDisposed()) {
        FormData data = (FormData)variableCollectionComposite.getLayoutData();
        // A height of 1 hides the composite while keeping it in the form layout for the widgets
        // attached to it.
        data.height = 1;
        variableCollectionComposite.layout(true);
        fieldTypeComposite.layout(true);
      }

      if (this.field != null && "CONSTANT".equals(this.field.getFieldType())) {
        this.field.setVariableCollectionIndex(null);
      }
    }
  }

  /**
   * Set up cmbRecordType items according to the selected source type. For Inbound Data the
   * record types depend on whether we are at the header, body or trailer; for system and
   * outbound items the localized item lists are used.
   */
  protected void setCmbRecordTypeItems() {
    ArrayList<String> recList = null;
    String[] strList = null;

    try {
      // BODY is the default; when isHeader and isTrailer are both true the later check wins and
      // TRAILER is used.
      String type = "BODY";
      if (OutboundController.isHeader()) {
        type = "HEADER";
      }
      if (OutboundController.isTrailer()) {
        type = "TRAILER";
      }
      cmbRecordType.removeAll();

      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        // The flag is set only for the duration of the call, so getRecordTypeComboValues can read
        // it; it must be cleared afterwards or later callers would see inbound-only values.
        OutboundController.inboundDataOnly = true;
        cmbRecordType.setItems(DataProvider.getRecordTypeComboValues(type));
        OutboundController.inboundDataOnly = false;
      } else if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SYSTEM_ITEM"))) {
        recList = DataProvider.getLocalizedSystemItemList();
        // An empty list gets one EMPTY_COMBO placeholder, and a non-empty one gets SELECT in
        // front, so getItem(0) below always has an item for these two source types.
        if (recList.isEmpty()) {
          recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
          recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        strList = recList.toArray(new String[0]);
        cmbRecordType.setItems(strList);
      } else if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("OUTBOUND_ITEM"))) {
        recList = DataProvider.getLocalizedOutboundItemList();
        if (recList.isEmpty()) {
          recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
          recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        strList = recList.toArray(new String[0]);
        cmbRecordType.setItems(strList);
      }
      // For a source type that matches none of the branches the combo was just emptied, and
      // getItem(0) throws; the catch below passes that to ExceptionScreen.
      cmbRecordType.setText(cmbRecordType.getItem(0));

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * Selects the source type that matches the field's saved record type and shows or hides the
   * inbound data widgets accordingly.
   */
  protected void loadSourceTypeSelection() {
    try {
      // With no saved record type, "SELECT" is localized and matches neither item list, so the
      // source type falls through to INBOUND_DATA or, for XML header or trailer, to SYSTEM_ITEM.
      String recType = field.getRecordType() != null ? field.getRecordType() : "SELECT";
      String localizedRecType = LocalizedText.getLocalizedString(recType);

      // Get a list of the items associated with each record type.
      ArrayList<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
      ArrayList<String> systemItemList = DataProvider.getLocalizedSystemItemList();
      if (outboundItemList.contains(localizedRecType)) { 
        cmbSourceType.setText(LocalizedText.getLocalizedString("OUTBOUND_ITEM"));
      } else if (systemItemList.contains(localizedRecType)) { 
        cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
      } else {
        cmbSourceType.setText(LocalizedText.getLocalizedString("INBOUND_DATA")); 

        // For XML messages, a header or trailer defaults to system item instead.
        if (OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
          cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
        }
      }
      // Recording the loaded value lets saveSourceTypeSelection skip its work until the user
      // actually picks a different source type.
      savedSourceType = cmbSourceType.getText();

      // Set record type combo items.
      setCmbRecordTypeItems();

      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        showInboundDataCompositeWidgets();
        // With inbound data the record type and map come from the tree selection, so their combos
        // are locked.
        cmbRecordType.setEnabled(false);
        cmbMapName.setEnabled(false);
      } else {
        removeInboundDataCompositeWidgets();
        cmbRecordType.setEnabled(true);
        cmbMapName.setEnabled(true);
      }
    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * Save the source type selection, repopulate the record type combo and show/hide the inbound
   * data composite based on the source type selection.
   */
  protected void saveSourceTypeSelection() {
    try {
      // If there is no change in selection, just return
      if (cmbSourceType.getText().equals(savedSourceType)) {
        return;
      }
      savedSourceType = cmbSourceType.getText();

      // Set record type combo items.
      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
        cmbRecordType.removeAll();
        cmbRecordType.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbRecordType.setText(cmbRecordType.getItem(0));
      } else { 
        setCmbRecordTypeItems();
      }
      // The record type is saved after the combo is repopulated, so the field takes the new first
      // item rather than the previous source type's choice.
      saveRecordTypeSelection();

      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
        showInboundDataCompositeWidgets();
        // Don't allow selection of anything else when Inbound Data is selected.
        cmbRecordType.setEnabled(false);
        cmbMapName.setEnabled(false);
        // The repetition index combo exists here because showInboundDataCompositeWidgets ran just
        // above.
        cmbMapRepetitionIndex.setEnabled(false);
      } else {
        removeInboundDataCompositeWidgets();
        cmbRecordType.setEnabled(true);
        cmbMapName.setEnabled(true);
      }

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * When Inbound Data is selected as the source type, add a repetition index combo, a tab folder
   * for the header, body and trailer input data trees and buttons to expand and collapse the trees.
   */
  protected void showInboundDataCompositeWidgets() {
    // The tab folder is the marker for this group; removeInboundDataCompositeWidgets disposes it
    // together with the repetition index widgets and sets them to null.
    if (inboundDataTabFolder == null) {

      // Inbound Data Tab folder
      inboundDataTabFolder = new TabFolder(inboundDataComposite, SWT.BORDER);

      // Repetition Index Label and Combo
      lblMapRepetitionIndex = new Label(inboundDataComposite, SWT.NONE);
      lblMapRepetitionIndex.setText(LocalizedText.getLocalizedString("LBL_REPETITION_INDEX") + ":");
      cmbMapRepetitionIndex = new Combo(inboundDataComposite, SWT.BORDER);          
      cmbMapRepetitionIndex.addListener(SWT.Selection, new Listener() {
        @Override
        public void handleEvent(Event event) {
          saveMapRepetitionIndexSelection();
        } 
      });
      cmbMapRepetitionIndex.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          saveMapRepetitionIndexSelection();
        } 
      });
      cmbMapRepetitionIndex.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          // Utils.checkInteger is called on each key press to screen what is typed into the
          // repetition index.
          Utils.checkInteger(evt);
        }
      });

      // Expand Map Tree Button
      btnExpandMapUI = new Button(inboundDataComposite, SWT.PUSH);
      btnExpandMapUI.setImage(ImageManager.imgExpandAll16);
      btnExpandMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
      btnExpandMapUI.addMouseListener(new MouseAdapter() {
        public void mouseDown(MouseEvent event) {
          // The flag is set around the tree changes so the tree Selection listeners skip them; it
          // is cleared afterwards so user clicks are handled again.
          isCollapseMapUI = true;
          Utils.expandTree(inboundDataHeaderTree);
          Utils.expandTree(inboundDataBodyTree);
          Utils.expandTree(inboundDataTrailerTree);
          // After full expansion the saved record type selection is reloaded, so the matching tree
          // item becomes reachable.
          loadRecordTypeSelection();
          isCollapseMapUI = false;
        }
      });

      // Collapse Map Tree Button
      btnCollapseMapUI = new Button(inboundDataComposite, SWT.PUSH);
      btnCollapseMapUI.setImage(ImageManager.imgCollapseAll16);
      btnCollapseMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
      btnCollapseMapUI.addMouseListener(new MouseAdapter() {
        public void mouseDown(MouseEvent event) {
          isCollapseMapUI = true;
          Utils.collapseTree(inboundDataHeaderTree);
          Utils.collapseTree(inboundDataBodyTree);
          Utils.collapseTree(inboundDataTrailerTree);
          isCollapseMapUI = false;
        }
      });

      // Repetition Index Label Position
      FormData data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      lblMapRepetitionIndex.setLayoutData(data);
      // Repetition Index combo Position
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, -1);
      cmbMapRepetitionIndex.setLayoutData(data);

      // Collapse and Expand Map Tree buttons Position
      data = new FormData();
      // The 16x16 buttons sit just above the tab folder's top edge, collapse at the folder's right
      // edge and expand directly left of it.
      data.bottom = new FormAttachment(inboundDataTabFolder, -1);
      data.right = new FormAttachment(btnCollapseMapUI, -1);
      data.height = 16;
      data.width = 16;
      btnExpandMapUI.setLayoutData(data); 
      data = new FormData();
      data.bottom = new FormAttachment(inboundDataTabFolder, -1);
      data.right = new FormAttachment(inboundDataTabFolder, 0, SWT.RIGHT);
      data.height = 16;
      data.width = 16;
      btnCollapseMapUI.setLayoutData(data); 

      // Tab Folder Position
      data = new FormData();
      // The 26-pixel gap below the repetition label leaves room for the expand and collapse
      // buttons placed above the folder.
      data.top = new FormAttachment(lblMapRepetitionIndex, 26);
      data.left = new FormAttachment(0, 1);
      data.right = new FormAttachment(100, -1);
      inboundDataTabFolder.setLayoutData(data);

      // Create tabs for the individual trees with the input data
      createInboundDataHeaderTab(inboundDataTabFolder);
      createInboundDataBodyTab(inboundDataTabFolder);
      createInboundDataTrailerTab(inboundDataTabFolder);

      // If several of these flags are true, the last matching tab selected wins.
      if (OutboundController.isHeader()) {
        inboundDataTabFolder.setSelection(inboundDataHeaderTab);
      }
      if (OutboundController.isBody()) {      
        inboundDataTabFolder.setSelection(inboundDataBodyTab);
      }
      if (OutboundController.isTrailer()) {
        inboundDataTabFolder.setSelection(inboundDataTrailerTab);
      }
      populateInboundDataTrees();

      // Inbound Data Composite Size
      data = (FormData)inboundDataComposite.getLayoutData();
      // A height of 365 holds the repetition row, the button row and a tab folder whose trees are
      // 275 high.
      data.height = 365;
      inboundDataComposite.layout(true);
      fieldTypeComposite.layout(true);
    }
  }

  /**
   * Removes the inbound data tab folder and repetition index widgets and shrinks the inbound
   * data composite.
   */
  protected void removeInboundDataCompositeWidgets() {
    if (inboundDataTabFolder != null) {
      inboundDataTabFolder.dispose();
      inboundDataTabFolder = null;

      lblMapRepetitionIndex.dispose();
      lblMapRepetitionIndex = null;
      cmbMapRepetitionIndex.dispose();
      cmbMapRepetitionIndex = null;

      // The cached tree item belongs to the disposed trees, so it is dropped to keep it from being
      // compared against or reused.
      selectedInboundDataTreeItem = null;

      // Reset Inbound Data Composite Size
      if (!inboundDataComposite.isDisposed()) {          
        FormData data = (FormData)inboundDataComposite.getLayoutData();
        data.height = 1;
        inboundDataComposite.layout(true);
        fieldTypeComposite.layout(true);
      }
    }
  }

  /**
   * Header tab for Inbound Data.
   */
  protected void createInboundDataHeaderTab(TabFolder tabFolder) {
    inboundDataHeaderTab = new TabItem(tabFolder, SWT.PUSH);
    inboundDataHeaderTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));;

    inboundDataHeaderScroller = new Composite(tabFolder, SWT.NONE);
    inboundDataHeaderScroller.setLayout(new FormLayout());
    inboundDataHeaderTab.setControl(inboundDataHeaderScroller);

    inboundDataHeaderTree = new Tree(inboundDataHeaderScroller, SWT.SINGLE);

    inboundDataHeaderTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (isCollapseMapUI == false) {
          try {
            // Reselecting the same item does nothing; a new item updates the mapping combos and
            // clears the other two trees so only one tree shows a selection.
            if (selectedInboundDataTreeItem != inboundDataHeaderTree.getSelection()[0]) {
              selectedInboundDataTreeItem = inboundDataHeaderTree.getSelection()[0];              
              updateMappingCombosWithInboundDataSelection();
              inboundDataBodyTree.deselectAll();
              inboundDataTrailerTree.deselectAll();
            }

          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      }
    });

    // Header Tree Position
    FormData data = new FormData();
    data.top = new FormAttachment(0, 1);
    data.left = new FormAttachment(0, 1);
    data.right = new FormAttachment(100, -1);
    data.height = 275;
    inboundDataHeaderTree.setLayoutData(data);

    inboundDataHeaderScroller.layout(true);
  }

  /**
   * Body tab for Inbound Data.
   */
  protected void createInboundDataBodyTab(TabFolder tabFolder) {
    inboundDataBodyTab = new TabItem(tabFolder, SWT.PUSH);
    inboundDataBodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));

    inboundDataBodyScroller = new Composite(tabFolder, SWT.NONE);
    inboundDataBodyScroller.setLayout(new FormLayout());
    inboundDataBodyTab.setControl(inboundDataBodyScroller);

    inboundDataBodyTree = new Tree(inboundDataBodyScroller, SWT.SINGLE);

    inboundDataBodyTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (isCollapseMapUI == false) {
          try {
            // Body data can't be mapped while a header or trailer is being edited, so the choice
            // is undone and an error box is shown.
            if ((OutboundController.isHeader() == true) || (OutboundController.isTrailer() == true)) {
              inboundDataBodyTree.deselectAll();

              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_1"));
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
            } else {
              if (selectedInboundDataTreeItem != inboundDataBodyTree.getSelection()[0]) {
                selectedInboundDataTreeItem = inboundDataBodyTree.getSelection()[0];  
                updateMappingCombosWithInboundDataSelection();
                inboundDataHeaderTree.deselectAll();
                inboundDataTrailerTree.deselectAll();
              }
            }
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      }
    });

    // Body Tree Position
    FormData data = new FormData();
    data.top = new FormAttachment(0, 1);
    data.left = new FormAttachment(0, 1);
    data.right = new FormAttachment(100, -1);
    data.height = 275;
    inboundDataBodyTree.setLayoutData(data);

    inboundDataBodyScroller.layout(true);
  }

}
