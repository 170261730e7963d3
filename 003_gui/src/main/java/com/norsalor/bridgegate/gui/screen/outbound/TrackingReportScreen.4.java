package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TrackingReportScreen extends OutboundScreenBase
{
  private TrackingReportField lastSelectedTrackingReportField;

  private Text txtPattern;
  private Text txtLength;

  private Button btnPattern;
  private Button btnTrimData;
  private Button btnURLEncodeData;
  private Button btnAdvancedProperties;
  private Button btnReportTruncation;
  private Button btnUseRoundingForFloats;
  private Button btnIgnoreGlobalSub;
  private Button btnEscapeXML;

  private Combo cmbConvertCase;
  private Combo cmbPadDir;
  private Combo cmbFillChar;

  private Label lblPattern;
  private Label lblPadDir;
  private Label lblFillChar;
  private Label lblLength;
  private Label lblDataSource;
  private Label lblDataSourceSeparator;
  private Label lblFormatOptions;
  private Label lblFormatOptionsSeparator;

  private ViewForm fieldTypeViewForm;
  private Composite fieldTypeComposite;

  /*
   * Builds the field-type panel for tracking report fields: the data source
   * area, the format options (pattern, case, padding, fill character, length)
   * and the trim, encoding, truncation and XML escaping buttons, then restores
   * the saved selections.
   */
  private void createFieldTypeAlphaComposite()
  {
    // Any panel built earlier is disposed first, so calling this method again replaces the content
    // of the view form instead of stacking a second set of widgets inside it.
    Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
    oldComposite.dispose();
    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());
    //Data Source
    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);
    final DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite,lblDataSource);
    //Format Options
    lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveOutboundPatternSelection();
      }
    });
    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    btnPattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        if (lastSelectedTrackingReportField != null) {
          Field fld = lastSelectedTrackingReportField.getField();
          HashMap fieldMap = fld.getTemplateAttribs();
          // The pattern builder writes its result into txtPattern. The focus-lost listener on that
          // text box is what saves the edited pattern.
          new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
        }
      }
    });
    Label lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
    lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
    cmbConvertCase = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbConvertCase.setItems(new String[] {LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
    cmbConvertCase.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveConvertCaseSelection();
      }
    });
    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
    cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
    // Padding direction defaults to the first item, Right, until the saved selection is loaded at
    // the end of this method.
    cmbPadDir.setText(cmbPadDir.getItem(0));
    cmbPadDir.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        savePadDirSelection();
      }
    });
    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
    // Unlike the other combos, the fill character combo is editable, so a user can type a
    // character that is not in the list. It saves on focus loss as well as on selection, so typed
    // values are kept too.
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    cmbFillChar.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveFillCharSelection();
      }
    });
    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // The limit of 9 characters keeps any typed length within int range: 999,999,999 is below
    // 2,147,483,647. Key presses are checked separately so that only integer input gets through.
    txtLength.setTextLimit(9);
    txtLength.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });
    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    btnTrimData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveTrimDataSelection();
      }
    });
    btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
    btnURLEncodeData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveURLEncodeDataSelection();
      }
    });
    btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
    btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
    btnReportTruncation.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveReportFieldTruncation();
      }

    });
    btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
    btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        // Rounding shares the truncation save routine, so both checkbox states are saved through
        // one call.
        saveReportFieldTruncation();
      }

    });
    // The rounding checkbox starts disabled.
    btnUseRoundingForFloats.setEnabled(false);
    btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
    btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
    btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveIgnoreGlobalSub();
      }

    });
    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    // The button text depends on the selected field's template attributes, so it reflects that
    // field's advanced settings. With no field selected it falls back to the generic localized
    // label.
    if (lastSelectedTrackingReportField != null) {
      Field fld = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = fld.getTemplateAttribs();
      btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
    }
    else
    {
      btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    }
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Both this button and the "..." pattern button do nothing when no tracking report field
        // is selected, because their dialogs need the field and its template attributes.
        if (lastSelectedTrackingReportField != null) {
          Field fld = lastSelectedTrackingReportField.getField();
          // The inbound type is attached to the button as data under the "INBOUND_TYPE" key just
          // before the dialog opens, so the dialog can read it from the button it is given.
          btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
          new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
        }
      }
    });

    // The Escape XML checkbox exists only when the outbound controller reports XML output; every
    // later use of btnEscapeXML is guarded by the same check, because outside XML mode the field
    // is not created by this method.
    if (OutboundController.isXML()) {
      btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
      btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
      btnEscapeXML.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          // Any failure while saving the Escape XML flag is shown in an exception screen, so an
          // error does not escape the SWT event handler.
          try {
            saveEscapeXML();
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    // Each row puts its label at x=10 and its control from x=145 to 10 pixels short of the right
    // edge. Each row is stacked under the label of the row above it.
    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 7);
    // The separator's left edge is set with a percentage of -17 plus a 145-pixel offset, so its
    // position changes with the panel width. The Format Options separator is instead attached to
    // its label.
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(inboundDataComposite, 1);
    data.left = new FormAttachment(0, 10);
    lblFormatOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(inboundDataComposite, 7);
    data.left = new FormAttachment(lblFormatOptions, 1);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 145);
    // The pattern text stops 40 pixels from the right edge, which leaves room for the
    // 20-pixel-high "..." button placed between it and the 10-pixel margin.
    data.right = new FormAttachment(100, -40);
    txtPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 7);
    data.left = new FormAttachment(0, 10);
    lblConvertCase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 7);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbConvertCase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 10);
    lblFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 14);
    data.left = new FormAttachment(0, 10);
    btnTrimData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnTrimData, 2);
    data.left = new FormAttachment(0, 10);
    btnURLEncodeData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnURLEncodeData, 2);
    data.left = new FormAttachment(0, 10);
    btnReportTruncation.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnReportTruncation, 2);
    data.left = new FormAttachment(0, 10);
    btnUseRoundingForFloats.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnUseRoundingForFloats, 2);
    data.left = new FormAttachment(0, 10);
    btnIgnoreGlobalSub.setLayoutData(data);

    // The Advanced Properties button is anchored below whichever checkbox is last in the column:
    // Ignore Global Substitution normally, or Escape XML when that box was created.
    Button btn = btnIgnoreGlobalSub;
    if (OutboundController.isXML()) {
      data = new FormData();
      data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
      data.left = new FormAttachment(0, 10);
      btnEscapeXML.setLayoutData(data);
      // The Escape XML state is loaded here rather than with the other selections at the end,
      // because this is the only place inside the same XML check that created the button.
      loadEscapeXML();
      btn = btnEscapeXML;
    }

    data = new FormData();
    data.top = new FormAttachment(btn, 8);
    data.left = new FormAttachment(0, 30);
    data.right = new FormAttachment(100, -30);
    btnAdvancedProperties.setLayoutData(data);
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);

    //Load the selections
    loadOutboundPatternSelection();
    loadTimeZoneSelection();
    loadConvertCaseSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    loadTrimDataSelection();
    loadURLEncodeDataSelection();
    loadReportFieldTruncation();
    loadIgnoreGlobalSub();
  }
}
