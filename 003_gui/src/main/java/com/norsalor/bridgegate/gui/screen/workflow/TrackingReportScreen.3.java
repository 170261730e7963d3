package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportScreen extends WorkflowScreenBase {

  TrackingReportItem workflowTrackingReportItem;
  private TreeItem selectedTreeItem;

  private Combo cmbStatementType;

  private Combo cmbTrackingReport;

  public Table table;

  public TableColumn column2;

  private TrackingReport selectedTrackingReport = null;

  private TrackingReportField lastSelectedTrackingReportField;

  TabFolder tabFolder;
  TabItem descriptionTab;

  Label lblFieldType;
  Label lblDesc;

  public Button btnPerformInsertIfUpdtFailed;
  public Button btnIgnoreIfAck;

  public Combo cmbFieldType;

  ScrolledComposite scroller;

  ViewForm variableActionViewForm;
  ViewForm fieldTypeViewForm;

  Composite centerComposite;

  /**
   * Sizes the two field columns to fill the center area: 225 px are reserved, and the rest is
   * split four fifths to the name column and the remainder to the second column. Example: usable
   * width 1225 gives 1000, so column1 is 800 and column2 is 200.
   */
  private void resizeTable(final TableColumn column1, final TableColumn column2) {
    Rectangle area = centerComposite.getClientArea();
    Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    int width = area.width - 2 * table.getBorderWidth();
    // A vertical scrollbar appears only when the rows are taller than the visible area plus the
    // header, so only then is its width taken off.
    if (preferredSize.y > area.height + table.getHeaderHeight()) {
      // Subtract the scrollbar width from the total column width
      // if a vertical scrollbar will be required
      Point vBarSize = table.getVerticalBar().getSize();
      width -= vBarSize.x;
    }

    width = width - 225;
    String selectedStatementType = cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
    Point oldSize = table.getSize();
    // When the table is shrinking, the columns are narrowed before the table so a horizontal
    // scrollbar does not flash. When it is growing, the table is widened first.
    if (oldSize.x > area.width) {
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      } else {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      }

      table.setSize(area.width - 195, area.height);
    } else {

      table.setSize(area.width - 195, area.height);
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      } else {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      }
    }
  }

  /**
   * Resizes the scrollbars when the screen is resized.
   */
  @Override
  public void resizeScrollBars() {

    try {
      // Resize events can arrive while the screen is being torn down, so every widget is checked
      // for disposal before use.
      if (scroller != null && !scroller.isDisposed() && tabFolder != null && !tabFolder.isDisposed() && centerComposite != null && !centerComposite.isDisposed()) {
        Rectangle r = scroller.getClientArea();
        tabFolder.layout(true);
        // The width is fixed to the client width, so only the height can exceed the view and only
        // vertical scrolling is needed.
        Point newSize = centerComposite.computeSize(r.width, SWT.DEFAULT, true);
        scroller.setMinSize(newSize);
      }

    } catch (Exception ex) {
      // Do nothing. This is just to resize scrollbars when screen is resized
    }
  }

  /**
   * Creates the description tab.
   */
  protected void createTrackingReportDescription() {

    ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
    descriptionComposite.setLayout(new FormLayout());

    scroller2.setContent(descriptionComposite);
    scroller2.setExpandHorizontal(true);
    scroller2.setExpandVertical(true);
    scroller2.setMinWidth(300);
    scroller2.setMinHeight(50);

    FormData data;

    lblDesc = new Label(descriptionComposite, SWT.NONE);
    lblDesc.setText(OutboundController.getDescriptionTabName(workflowTrackingReportItem.getName(), 50));

    final Text txtDescription = new CustomText1(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    // The comment text is written back to the item on focus loss, not on each keystroke.
    txtDescription.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        try {
          workflowTrackingReportItem.setComments(txtDescription.getText());
          // An empty description switches the tab and tree icons back to the plain image; any text
          // selects the "with description" image.
          if (txtDescription.getText() == null || txtDescription.getText().isEmpty()) {
            descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
            WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getImagePath24x16()));
          } else {
            descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
            WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getWithDescrImagePath16()));
          }

        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    txtDescription.setText(workflowTrackingReportItem.getComments() != null ? workflowTrackingReportItem.getComments() : "");

    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.width = 500;
    lblDesc.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDesc, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -10);
    data.height = 100;
    txtDescription.setLayoutData(data);
    descriptionComposite.layout(true);

    descriptionTab.setControl(scroller2);
    Utils.changeStyles(descriptionComposite);

  }

  /**
   * Rebuilds the field table for the selected report and statement type. It carries over field
   * settings already entered for fields of the same name. A combo with no selection makes getItem
   * fail, and the outer catch absorbs that, so nothing is rebuilt.
   */
  public void populateTrackingReportList() {
    try {
      String selectedStatementType = cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
      String selectedTrackingReportName = cmbTrackingReport.getItem(cmbTrackingReport.getSelectionIndex());

      if (workflowTrackingReportItem.getTrackingReportFieldList().isEmpty()) {
      }

      List<TrackingReport> trackingReportList = (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT");
      // If no report matches the name, selectedTrackingReport keeps whatever value it had before.
      for (TrackingReport tr : trackingReportList) {
        if (selectedTrackingReportName.equalsIgnoreCase(tr.getName())) {
          selectedTrackingReport = tr;
          break;
        }
      }

      table.removeAll();
      // An INSERT has no key concept, so the key column header is blanked and the update-only
      // options are hidden.
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        column2.setText("");
        btnIgnoreIfAck.setVisible(false);
        btnPerformInsertIfUpdtFailed.setVisible(false);

      } else if (selectedStatementType.equalsIgnoreCase("UPDATE")) {
        column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY"));
        btnIgnoreIfAck.setVisible(true);
        btnPerformInsertIfUpdtFailed.setVisible(true);

      }

      // Collect the fields of the selected report that fit the statement type
      TrackingReportFieldList newTrackingReportFieldList = new TrackingReportFieldList();
      for (TrackingReportField trf : selectedTrackingReport.getFields()) {
        // ID and BG_TIMESTAMP are never offered for mapping in either statement type.
        if ("ID".equalsIgnoreCase(trf.getFieldName()) || "BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
          // Do NOT include this field
        } else if (selectedStatementType.equalsIgnoreCase("INSERT") && trf.isInsert()) {
          TableItem item = new TableItem(table, SWT.NONE);
          item.setText(0, trf.getFieldName());
          item.setText(1, "");
          newTrackingReportFieldList.add(trf);
        } else if (selectedStatementType.equalsIgnoreCase("UPDATE") && (trf.isUpdate() || trf.isKey())) {
          TableItem item = new TableItem(table, SWT.NONE);
          item.setText(0, trf.getFieldName());
          item.setText(1, trf.isKey() ? "Y" : "N");
          newTrackingReportFieldList.add(trf);
        }
      }

      // Copy the field data from the previous field list, if the field exists there
      try {
        TrackingReportFieldList oldTrackingReportFieldList = workflowTrackingReportItem.getTrackingReportFieldList();
        for (TrackingReportField trf : newTrackingReportFieldList) {
          // Fields are matched by name, so settings survive switching between reports or statement
          // types that share field names. The old attributes are copied into a new Field instead
          // of reusing the old object.
          TrackingReportField oldField = oldTrackingReportFieldList.getField(trf.getFieldName());
          if (oldField != null && oldField.getField() != null) {
            trf.setField(new Field(oldField.getField().getTemplateAttribs()));
            trf.fillFieldMap();
          } else if (trf != null && trf.getField() == null) {
            trf.setField(new Field());
            trf.fillFieldMap();
            // Try to populate the field default values by auto-mapping
            trf.autoMapTrackingReportField(trf, "", "", true, null);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // The previous list is replaced entirely, so settings for fields not shown in the new table
      // are dropped.
      workflowTrackingReportItem.setTrackingReportFieldList(newTrackingReportFieldList);

      workflowTrackingReportItem.setReportName(selectedTrackingReport.getName());
      // The statement type is stored upper-cased whatever case the combo item uses.
      workflowTrackingReportItem.setStatementType(selectedStatementType.toUpperCase());
      selectedTreeItem.setData(workflowTrackingReportItem);

      try {
        int index = table.getSelectionIndex();
        // With no row selected, the first row is selected. On an empty table, getItem(0) throws,
        // the catch absorbs it, and lastSelectedTrackingReportField stays unchanged.
        if (index == -1) {
          index = 0;
        }
        table.setSelection(index);
        TableItem item = table.getItem(index);

        String selectedTrackingReportFieldName = item.getText();
        // reload the selected Field Attribute
        TrackingReportField trf = null;
        // The field is found by a case-insensitive name match against the list just stored, so the
        // editor works on the same object that is saved.
        for (Iterator iterator = workflowTrackingReportItem.getTrackingReportFieldList().iterator(); iterator.hasNext();) {
          TrackingReportField candidate = (TrackingReportField) iterator.next();
          if (candidate.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)) {
            trf = candidate;
            break;
          }
        }
        if (trf != null) {
          if (trf.getField() == null) {
            trf.setField(new Field());
          }
          lastSelectedTrackingReportField = trf;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      if (table.getItems().length <= 0) {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
          oldComposite.dispose();
        }
        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        // Set the layout for the empty composite.
        variableActionComposite.setLayout(new FormLayout());
        variableActionViewForm.setContent(variableActionComposite);
      }
      createTrackingReportFieldComposite();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void saveTrackingReportSelection() {
    populateTrackingReportList();
  }

  /**
   * Applies the chosen field type to the last selected field and rebuilds the type-specific
   * editor. It does nothing when no field has been selected yet.
   */
  private void saveFieldTypeSelection() {
    try {
      if (lastSelectedTrackingReportField == null) {
        return;
      }

      Field trfField = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = trfField.getTemplateAttribs();
      String fieldType = cmbFieldType.getText();
      // The localized "select" placeholder means no type: the type and its mapping flag are
      // cleared.
      if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
        fieldMap.remove("FIELDTYPE");
        trfField.setFieldType(null);
        trfField.setHasMapping(false);
      } else {
        // The combo shows localized names, but the attribute map stores the internal type name.
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        fieldMap.put("FIELDTYPE", fieldType);
        trfField.setFieldType(fieldType);
      }

      // Any type change discards the bit position, which only applies to BIT_FLAG and is
      // re-entered in its editor.
      fieldMap.remove("BIT_POSITION");

      // Create the composite based on which field type was selected
      if ("ALPHA".equals(fieldType)) {
        createFieldTypeAlphaComposite();
      } else if ("DATE".equals(fieldType)) {
        createFieldTypeDateComposite();
      } else if ("INTEGER".equals(fieldType)) {
        createFieldTypeIntegerComposite();
      } else if ("FLOAT".equals(fieldType)) {
        createFieldTypeFloatComposite();
      } else if ("CONSTANT".equals(fieldType)) {
        createFieldTypeConstantComposite();
      } else if ("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType)) {
        createFieldTypePackedIntComposite();
      } else if ("BIT_FLAG".equals(fieldType)) {
        createFieldTypeBitFlagComposite();
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Rebuilds the field-type area for lastSelectedTrackingReportField. That field must be non-null
   * when this runs.
   */
  private void createTrackingReportFieldComposite() {
    // Clear out the current composite (if it exists)
    Composite oldComposite = (Composite) variableActionViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }

    Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
    // Set the layout for the field type composite.
    FormData data;
    FormLayout layout = new FormLayout();
    variableActionComposite.setLayout(layout);

    // Create the field type label and combo
    lblFieldType = new Label(variableActionComposite, SWT.NONE);
    lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

    cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    cmbFieldType.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        saveFieldTypeSelection();
      }
    });

    fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

    // Set the layout data
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblFieldType.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFieldType.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.bottom = new FormAttachment(100, 0);
    fieldTypeViewForm.setLayoutData(data);

    variableActionViewForm.setContent(variableActionComposite);

    Field trfField = lastSelectedTrackingReportField.getField();
    HashMap fieldMap = trfField.getTemplateAttribs();
    String fieldType = (String) fieldMap.get("FIELDTYPE");
    // A field with no type yet defaults to the first combo entry. That entry is stored right away,
    // so the map always holds a FIELDTYPE after this.
    if (fieldType == null) {
      cmbFieldType.select(0);
      fieldType = cmbFieldType.getText();
      fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    }

    cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

    // Builds the sub-editor for the current type, as if the user had picked it in the combo.
    saveFieldTypeSelection();

    Utils.changeStyles(variableActionComposite);
  }
}
