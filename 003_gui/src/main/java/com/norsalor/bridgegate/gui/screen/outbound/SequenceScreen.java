/*
 * Builds the SWT property tab for a sequence node in the outbound tree, editing the CustomDBField
 * that DataProvider reports as selected. The constructor makes sure the sequence has an inbound
 * Field, an outbound Field and an attribute map, creating and attaching defaults where they are
 * missing, then places the tab beside a help pane in the centre sash. The tab holds name, group
 * and field-type controls above a ViewForm whose content saveFieldTypeSelection swaps between a
 * constant-value panel and a data-source panel. Widget listeners write edits back into the shared
 * field, OUTfield and sequenceAttribs objects as focus leaves a control or a selection changes, so
 * nothing needs an explicit save step.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen to display the properties of a sequence node.
 */
public class SequenceScreen extends OutboundScreenBase {

    Shell shell;
    Display display;
    ScrolledComposite scroller;
    ViewForm fieldTypeViewForm;
    Composite centerComposite;
    Composite fieldTypeComposite;
    TreeItem selectedTreeItem;
    Label lblRecordType;
    Label lblMapName;
    Label lblSourceType;
    Label lblFieldType;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblConstantValue;
    Label lblName;
    Label lblGroup;
    Label lblIncrementBy;
    Label lblMaxValue;
    Label lblFormateOptions;
    Label lblFormatOptionsSeparator;
    Combo cmbFieldType;
    Combo cmbRecordType;
    Combo cmbMapName;
    Combo cmbSourceType;
    Text txtName;
    Text txtGroup;
    Text txtConstantValue;
    Text txtIncrementBy;
    Text txtMaxValue;
    Button btnIncrementOnlyOnce;
    Button btnSessionMapName;
    /**
     * The node being edited, read from DataProvider in the constructor; when it is null the
     * constructor returns before any widget or list is set up.
     */
    CustomDBField sequence;
    /**
     * Only the first element is used, and it becomes field; an empty or missing list is replaced
     * with a one-element list.
     */
    ArrayList inboundFieldList;
    ArrayList outboundFieldList;
    /**
     * Attribute map edited by the widgets under the keys NAME (group), INCREMENT_BY, MAX_VALUE and
     * TYPE.
     */
    Map<String, String> sequenceAttribs;
    ArrayList inboundRecordModel;
    TabFolder tabFolder;
    /**
     * Inbound field whose field type, constant value and mapping the lower panels edit.
     */
    Field field;
    /**
     * Outbound field whose map name and argument name hold the sequence name typed in txtName.
     */
    Field OUTfield;

    /**
     * Reads the shell, display, selected tree item and selected sequence from Session and
     * DataProvider, fills in missing fields and attributes, then builds the property tab and the
     * help pane in centerSash.
     */
    public SequenceScreen(Tree tree, TreeItem selectedItem, SashForm centerSash) {
        System.out.println("<SequenceScreen> loading...");
        this.shell = (Shell) Session.getAttribute("SHELL");
        this.display = (Display) Session.getAttribute("DISPLAY");
        this.selectedTreeItem = DataProvider.getSelectedTreeItem();
        this.sequence = (CustomDBField) DataProvider.getSelectedItem();
        // Returning here leaves centerSash without a tab folder or help pane, and leaves all list
        // and field members null.
        if (this.sequence == null) {
            return;
        }

        // Load the inbound and outbound fields.
        this.inboundFieldList = this.sequence.getInboundFieldList();
        this.outboundFieldList = this.sequence.getOutboundFieldList();

        // Get the field used for this inbound process; this creates it if not already present.
        if (this.inboundFieldList != null && !inboundFieldList.isEmpty()) {
            this.field = (Field) this.inboundFieldList.get(0);
        } else {
            this.inboundFieldList = new java.util.ArrayList<>();
            this.field = new Field();
            this.field.setArgType("IN");
            this.field.setArgName("ID");

            inboundFieldList.add(this.field);
            this.sequence.setInboundFieldList(this.inboundFieldList);
        }

        // Get the field used for the outbound process; this creates it if not already present.
        if (this.outboundFieldList != null && !outboundFieldList.isEmpty()) {
            // The default outbound field is created with type OUT and record type SEQUENCE; its
            // map name is filled in later by showSequenceProperties.
            this.OUTfield = (Field) this.outboundFieldList.get(0);
        } else {
            outboundFieldList = new java.util.ArrayList<>();
            this.OUTfield = new Field();
            this.OUTfield.setArgType("OUT");
            this.OUTfield.setRecordType("SEQUENCE");

            outboundFieldList.add(this.OUTfield);
            sequence.setOutboundFieldList(outboundFieldList);
        }

        // Get this sequence's attributes.
        sequenceAttribs = this.sequence.getSequenceAttribs();
        // A new empty map is attached when the sequence has none, so the get and put calls in the
        // panels never run against null.
        if (sequenceAttribs == null) {
            sequenceAttribs = new HashMap<>();
            this.sequence.setSequenceAttribs(sequenceAttribs);
        }

        tabFolder = new TabFolder(centerSash, SWT.TOP);
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        // The tab content is built before the help pane is created, so the tab folder is the first
        // child of the sash.
        showSequenceProperties(tabItem);

        String contextKey = "/bridgegate/client/4.0/outbound/SequenceScreen";

        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/sequence.html", contextKey, true);

        // The stored split is a percentage for the help pane, with 50 as the default; for example
        // a stored 30 gives weights {70, 30}, the first going to the tab folder and the second to
        // the help pane.
        int helpPercent = Utils.getHelpScreenPosition(contextKey, "50");
        int treePercent = 100 - helpPercent;
        centerSash.setWeights(new int[]{treePercent, helpPercent});

        Utils.changeStyles(centerSash);
    }

    /**
     * Displays the properties that should be displayed for sequences.
     *
     * @param tabItem The {@link TabItem} to render this screen.
     */
    private void showSequenceProperties(TabItem tabItem) {
        // Any earlier control on the tab item is disposed first so that rebuilding the tab does
        // not leave an orphaned widget behind.
        Control ctrl = tabItem.getControl();
        if (ctrl != null && !ctrl.isDisposed()) {
            ctrl.dispose();
        }
        tabItem.setText(LocalizedText.getLocalizedString("LBL_SEQ_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // Create a scroller in case the layout is too big.
        scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(395);
        scroller.setMinHeight(625);
        scroller.getVerticalBar().setPageIncrement(200);

        // Format the Map Name Field
        lblName = new Label(centerComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_SEQ_NAME"));
        txtName = new Text(centerComposite, SWT.BORDER);
        // A missing map name is replaced with the localized UNNAMED text, because SWT rejects a
        // null argument to Text.setText.
        if (this.OUTfield.getMapName() == null) {
            this.OUTfield.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
        }
        txtName.setText(this.OUTfield.getMapName());

        // Keeps the sequence name equal to the displayed name as soon as the screen loads, before
        // any edit.
        this.sequence.setName(txtName.getText());

        // On focus loss the typed name goes into both the map name and argument name of OUTfield,
        // the tree item label is refreshed from sequence.toString(), and then the sequence name is
        // updated; any failure is shown in an ExceptionScreen instead of escaping the SWT event
        // loop.
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                try {
                    String name = txtName.getText();
                    SequenceScreen.this.OUTfield.setMapName(name);
                    SequenceScreen.this.OUTfield.setArgName(name);
                    SequenceScreen.this.selectedTreeItem.setText(SequenceScreen.this.sequence.toString());
                    SequenceScreen.this.sequence.setName(name);
                } catch (Throwable e) {
                    new ExceptionScreen(e);
                }

            }

        });

        // Format the Group field
        lblGroup = new Label(centerComposite, SWT.NONE);
        lblGroup.setText(LocalizedText.getLocalizedString("LBL_SEQ_GROUP"));
        txtGroup = new Text(centerComposite, SWT.BORDER);
        // The group is limited to 30 characters and is stored under the NAME attribute key, shown
        // as empty text when that key is absent.
        txtGroup.setTextLimit(30);
        txtGroup.setText(sequenceAttribs.get("NAME") != null ? sequenceAttribs.get("NAME") : "");
        txtGroup.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                sequenceAttribs.put("NAME", txtGroup.getText());
            }

        });

        // Display the Field Type Selection
        lblFieldType = new Label(centerComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        // Each new selection stores the type on field and rebuilds the lower panel; errors are
        // reported through ExceptionScreen.
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    saveFieldTypeSelection();
                } catch (Throwable e) {
                    new ExceptionScreen(e);
                }
            }
        });

        // Container whose content is replaced whole by createFieldTypeComposite or
        // createFieldTypeConstantComposite.
        fieldTypeViewForm = new ViewForm(centerComposite, SWT.NONE);

        // Apply the layout to each field
        FormData data = new FormData();
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 10);
        lblGroup.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtGroup.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblGroup, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblGroup, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        cmbFieldType.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        fieldTypeViewForm.setLayoutData(data);

        // The combo must be set from the stored type first, because saveFieldTypeSelection reads
        // the combo text to decide what to store and which panel to build.
        loadFieldTypeSelection();
        saveFieldTypeSelection();

        // The scroller becomes the tab's control only after its content is complete, and
        // layout(true) then sizes the new children.
        tabItem.setControl(scroller);
        centerComposite.layout(true);

        Utils.changeStyles(centerComposite);
    }


    /**
     * This saves the field type selection and displays the new screens based
     * on the selection.
     */
    private void saveFieldTypeSelection() {
        // A constant choice is stored as field type PROPERTY with argument name ID and no record
        // type or map name, which is why loadFieldTypeSelection maps PROPERTY back to the constant
        // entry; any other type is stored unchanged.
        String type = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
        if (type.equals("CONSTANT")) {
            this.field.setArgName("ID");
            this.field.setFieldType("PROPERTY");
            this.field.setRecordType(null);
            this.field.setMapName(null);
        } else {
            field.setFieldType(type);
        }

        // Show the layout matching the selected field type.
        if ("CONSTANT".equals(type)) {
            createFieldTypeConstantComposite();
        } else {
            createFieldTypeComposite();
        }
    }


    /**
     * Saves the value from the Constant text field into the
     * field.
     */
    private void saveConstantValueSelection() {
        // Marks the field as mapped, clears its record type and map name, stores the value and
        // recalculates the mapped percentage; errors go to ExceptionScreen.
        try {
            this.field.setHasMapping(true);
            this.field.setRecordType(null);
            this.field.setMapName(null);
            String fieldValue = txtConstantValue.getText();
            // Text equal to the localized NONE entry is stored as an empty value; any other text
            // is passed through Constant.getConstantTypeFromLocalizedType before it is stored.
            if (fieldValue.equals(LocalizedText.getLocalizedString("NONE"))) {
                fieldValue = "";
            } else {
                fieldValue = Constant.getConstantTypeFromLocalizedType(fieldValue);

            }
            this.field.setValue(fieldValue);
            OutboundController.calcPercentMapped();
        } catch (Throwable e) {
            new ExceptionScreen(e);
        }
    }


    /**
     * Displays the current selection for the field type from the properties.
     */
    private void loadFieldTypeSelection() {

        // A null, empty or PROPERTY type is shown as the localized constant entry, so such a field
        // opens on the constant panel; any other stored type is shown through its own localized
        // name.
        String type = field.getFieldType() != null ? field.getFieldType() : "";
        if (type.equals("") || type.equals("PROPERTY")) {
            type = "CONSTANT";
            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(type));
        } else {
            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(type));
        }
    }


    /**
     * Builds the layout for the Field Type Composite.
     */
    private void createFieldTypeComposite() {

        // The previous panel is disposed before the new one is built, so switching types
        // repeatedly does not pile up hidden composites in the ViewForm.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Build the composite holding the data source and format options
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        getType();

        // Display the Data Source Group
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);


        // Display the Format Options Group
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
        lblIncrementBy = new Label(fieldTypeComposite, SWT.NONE);
        lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
        this.txtIncrementBy = new Text(fieldTypeComposite, SWT.BORDER);
        // When INCREMENT_BY is absent the box shows 1, and that text is written back straight
        // away, so after this panel is built the key always holds a value; for example a new
        // sequence ends up with INCREMENT_BY set to 1.
        txtIncrementBy.setText(this.sequenceAttribs.get("INCREMENT_BY") != null ? this.sequenceAttribs.get("INCREMENT_BY") : "1");
        sequenceAttribs.put("INCREMENT_BY", txtIncrementBy.getText());
        txtIncrementBy.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

                sequenceAttribs.put("INCREMENT_BY", txtIncrementBy.getText());
            }
        });
        lblMaxValue = new Label(fieldTypeComposite, SWT.NONE);
        lblMaxValue.setText(LocalizedText.getLocalizedString("LBL_MAX_VAL"));
        this.txtMaxValue = new Text(fieldTypeComposite, SWT.BORDER);
        this.txtMaxValue.setText(this.sequenceAttribs.get("MAX_VALUE") != null ? this.sequenceAttribs.get("MAX_VALUE") : "");
        // On focus loss a maximum of exactly 0 removes the MAX_VALUE key, while any other text,
        // including an empty string, is stored as typed.
        this.txtMaxValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                String sMaxValue = txtMaxValue.getText();
                if (sMaxValue.equals("0")) {
                    sequenceAttribs.remove("MAX_VALUE");
                } else {
                    sequenceAttribs.put("MAX_VALUE", sMaxValue);
                }
            }
        });
        btnIncrementOnlyOnce = new Button(fieldTypeComposite, SWT.CHECK);
        btnIncrementOnlyOnce.setText(LocalizedText.getLocalizedString("BTN_INC_ONLY_ONCE"));
        // The box is checked only when TYPE is SINGLE; toggling it writes SINGLE or MULTI, and
        // TYPE stays unset until the box is first toggled.
        btnIncrementOnlyOnce.setSelection("SINGLE".equals(sequenceAttribs.get("TYPE")));
        btnIncrementOnlyOnce.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                sequenceAttribs.put("TYPE", btnIncrementOnlyOnce.getSelection() ?
                        "SINGLE" :
                        "MULTI");
            }
        });

        // The data-source composite is placed 6 pixels below the Data Source label and spans the
        // full width of the panel.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);


        //****LAYOUT****
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblIncrementBy.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtIncrementBy.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblIncrementBy, 8);
        data.left = new FormAttachment(0, 10);
        lblMaxValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblIncrementBy, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtMaxValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblMaxValue, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        btnIncrementOnlyOnce.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);


        Utils.changeStyles(fieldTypeComposite);
    }


    /**
     * Creates the layout for the constant field type.
     */
    private void createFieldTypeConstantComposite() {
        // Disposes the panel shown before, just as the data-source panel does, before building the
        // constant controls.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Build the default screen and provide the base controls for the constant value
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
        txtConstantValue = new Text(fieldTypeComposite, SWT.BORDER);
        txtConstantValue.setTextLimit(30);
        // Shows the value stored on the field, which is the converted constant type rather than
        // the localized text, or an empty box when none is set.
        txtConstantValue.setText(this.field.getValue() != null ? this.field.getValue() : "");
        // Each focus loss saves through saveConstantValueSelection, which also marks the field as
        // mapped and recalculates the mapped percentage.
        txtConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveConstantValueSelection();
            }
        });


        // Display the Format Options Group
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
        lblIncrementBy = new Label(fieldTypeComposite, SWT.NONE);
        lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
        txtIncrementBy = new Text(fieldTypeComposite, SWT.BORDER);
        // The increment, maximum and only-once controls follow the same defaults and storage rules
        // as in the data-source panel, writing to the same attribute keys.
        txtIncrementBy.setText(this.sequenceAttribs.get("INCREMENT_BY") != null ? this.sequenceAttribs.get("INCREMENT_BY") : "1");
        sequenceAttribs.put("INCREMENT_BY", txtIncrementBy.getText());
        txtIncrementBy.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                sequenceAttribs.put("INCREMENT_BY", txtIncrementBy.getText());
            }
        });
        lblMaxValue = new Label(fieldTypeComposite, SWT.NONE);
        lblMaxValue.setText(LocalizedText.getLocalizedString("LBL_MAX_VAL"));
        txtMaxValue = new Text(fieldTypeComposite, SWT.BORDER);
        txtMaxValue.setText(sequenceAttribs.get("MAX_VALUE") != null ? sequenceAttribs.get("MAX_VALUE") : "");
        txtMaxValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                String sMaxValue = txtMaxValue.getText();
                if (sMaxValue.equals("0")) {
                    sequenceAttribs.remove("MAX_VALUE");
                } else {
                    sequenceAttribs.put("MAX_VALUE", sMaxValue);
                }
            }
        });
        btnIncrementOnlyOnce = new Button(fieldTypeComposite, SWT.CHECK);
        btnIncrementOnlyOnce.setText(LocalizedText.getLocalizedString("BTN_INC_ONLY_ONCE"));
        btnIncrementOnlyOnce.setSelection("SINGLE".equals(sequenceAttribs.get("TYPE")));
        btnIncrementOnlyOnce.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                sequenceAttribs.put("TYPE", btnIncrementOnlyOnce.getSelection() ?
                        "SINGLE" :
                        "MULTI");
            }
        });


        //****LAYOUT****
        FormData data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtConstantValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConstantValue, 5);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConstantValue, 11);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblIncrementBy.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtIncrementBy.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblIncrementBy, 8);
        data.left = new FormAttachment(0, 10);
        lblMaxValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblIncrementBy, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtMaxValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblMaxValue, 8);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        btnIncrementOnlyOnce.setLayoutData(data);


        fieldTypeViewForm.setContent(fieldTypeComposite);


        Utils.changeStyles(fieldTypeComposite);
    }


    /**
     * Sets up and returns a data source composite for binding the field to one or more
     * mappings.
     *
     * @param parent The parent composite.
     * @param top    The control used to position the composite to below in layout.
     * @return The composite responsible for mapping the field.
     */
    private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
        // Derives the current mapping from the field; when that mapping was filled in
        // automatically it is saved at once so that the field carries it even if the user changes
        // nothing.
        Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
        //If the field should be auto-corrected, save the mapping now that is was
        // loaded so that the automatically assigned mapping gets set.
        if(field != null && field.isAutoCorrectedMapping()) {
            saveMapping(mapping);
        }

        DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
        // A change made by the user clears the auto-corrected flag before saving, so the new
        // mapping is no longer treated as an automatic choice the next time the panel is built.
        compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
            @Override
            public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
                field.setAutoCorrectedMapping(false);
                saveMapping(newValue);
            }
        });
        // The composite hangs 6 pixels below the given control and stretches from edge to edge of
        // its parent.
        FormData data = new FormData();
        data.top = new FormAttachment(top, 6);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        compositeDataSource.setLayoutData(data);
        Utils.changeStyles(compositeDataSource);

        return compositeDataSource;
    }

    /**
     * Saves the current mapping configuration to the field. This clears the
     * existing mapping, applies each given mapping to the field and updates
     * the tree item icon accordingly.
     */
    private void saveMapping(Option<MappingData> newValue) {
        // Clears the old mapping and shows the question icon first, so an empty option leaves the
        // field unmapped and the tree item marked as such.
        Log.debug(getClass(), "Received mapping: " + newValue.toString());
        field.removeMapping();
        selectedTreeItem.setImage(ImageManager.imgQuestion24x16);

        // Each mapping in the option applies itself to the field, and the tree item then switches
        // to the sequence icon.
        for(MappingData mapping : newValue) {
            mapping.map(field);
            this.selectedTreeItem.setImage(ImageManager.imgSequence24x16);

            for(InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
                for(Field sourceField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
                }
            }
        }




    }

    /**
     * Returns BODY unless the controller reports a header or trailer; the trailer check runs last,
     * so it wins when both are reported.
     */
    private String getType() {
        String type = "BODY";
        if (OutboundController.isHeader()) {
            type = "HEADER";
        }
        if (OutboundController.isTrailer()) {
            type = "TRAILER";


        }
        return type;
    }


}
