package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Options panel for one outbound field: builds the check boxes, the workflow-session controls and
 * the advanced-properties button, each writing its change straight back to the field model.
 */
public class FieldScreen extends OutboundFieldScreenBase {

    Text txtAddToWorkflow;

    Button btnAddToWorkflowApplyPropsFirst;

    Button btnAdvancedProperties;

    Button btnQuoteData;
    Button btnTrimData;
    Button btnURLEncodeData;
    Button btnEscapeData;
    Button btnReportTruncation;
    Button btnUseRoundingForFloats;
    Button btnSuppress;
    Button btnAddToWorkflow;
    Button btnRepeatableField;
    Button btnIgnoreGlobalSub;
    Button btnSuppressEmptyRepetitionSeparators;
    Button btnConvertEmpty;
    Button btnIncludeNull;
    Button btnConvertNull;

    Composite fieldTypeComposite;

    /**
     * Builds every option control inside fieldTypeComposite below nextTop, lays them out in two
     * columns at x=10 and x=300, then sets repeat-related state from the output format. The
     * JSON-only buttons exist only when OutboundController.isJSON() is true, so they stay null
     * otherwise and every use of them sits behind the same check.
     */
    private void createCheckBoxesComposite(Label nextTop){
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        // A CONSTANT field always shows trim as unchecked and disabled, whatever the stored flag
        // says. The box is also disabled for fixed-length output.
        btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
        btnTrimData.setEnabled(!OutboundController.isFixedLength() && !"CONSTANT".equals(field.getFieldType()));
        btnTrimData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setTrimData(btnTrimData.getSelection());
            }
        });

        btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK);
        btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
        btnQuoteData.setSelection(field.isQuoteData());
        btnQuoteData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event){
                try{
                    field.setQuoteData(btnQuoteData.getSelection());
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.setSelection(field.isURLEncodeData());
        btnURLEncodeData.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setURLEncodeData(btnURLEncodeData.getSelection());
            }

        });

        // Escape, convert-empty, convert-null and include-null are created only for JSON. Their
        // layout further down repeats this check, because they would be null for other formats.
        if(OutboundController.isJSON()) {
            btnEscapeData = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeData.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_DATA"));
            btnEscapeData.setSelection(field.isEscapeData());
            btnEscapeData.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    field.setEscapeData(btnEscapeData.getSelection());
                }

            });
            btnConvertEmpty = new Button(fieldTypeComposite, SWT.CHECK);
            btnConvertEmpty.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_NULL"));
            btnConvertEmpty.setSelection(field.getConvertEmpty());
            btnConvertEmpty.setEnabled(OutboundController.isJSON());
            btnConvertEmpty.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        field.setConvertEmpty(btnConvertEmpty.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            btnConvertNull = new Button(fieldTypeComposite, SWT.CHECK);
            btnConvertNull.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_EMPTY"));
            btnConvertNull.setSelection(field.getConvertNull());
            btnConvertNull.setEnabled(OutboundController.isJSON());
            btnConvertNull.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        field.setConvertNull(btnConvertNull.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
            btnIncludeNull = new Button(fieldTypeComposite, SWT.CHECK);
            btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_IF_NULL"));
            btnIncludeNull.setSelection(field.getIncludeNull());
            btnIncludeNull.setEnabled(OutboundController.isJSON());
            btnIncludeNull.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        field.setIncludeNull(btnIncludeNull.getSelection());
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        btnSuppress = new Button(fieldTypeComposite, SWT.CHECK);
        btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
        btnSuppress.setSelection(field.getSuppressDelimiter());
        btnSuppress.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setSuppressDelimiter(btnSuppress.getSelection());
            }
        });
        // Suppressing the trailing field delimiter is disabled for JSON, where this delimiter
        // option does not apply.
        btnSuppress.setEnabled(!OutboundController.isJSON());

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.setSelection(field.reportTruncationError());
        btnReportTruncation.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setReportTruncationError(btnReportTruncation.getSelection());
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
            }
        });
        btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.setSelection(field.getRound());
        // Rounding can only be changed for FLOAT fields, but the stored flag is still shown for
        // other types.
        btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setRound(btnUseRoundingForFloats.getSelection());
            }
        });

        btnRepeatableField = new Button(fieldTypeComposite, SWT.CHECK);
        btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_FLD_REPEATABLE"));
        // Starts disabled and unchecked. The format-specific block at the end of this method sets
        // the real state once the layout is done.
        btnRepeatableField.setEnabled(false);
        btnRepeatableField.setSelection(false);
        btnRepeatableField.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                try{
                    field.setRepeatingField(btnRepeatableField.getSelection());
                    // Any toggle clears the stored suppress-separators flag. The box is enabled
                    // again only for a repeating field in a 5010-related EDI document, and it
                    // always comes back unchecked.
                    field.setSuppressEmptyRepetitionSeparators(false);
                    if(btnRepeatableField.getSelection() && DataProvider.is5010related()){
                        btnSuppressEmptyRepetitionSeparators.setEnabled(true);
                        btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    }else{
                        btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                        btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    }

                    // Only mapped fields get their tree icon changed: the loop icon while
                    // repeating, the plain field icon otherwise.
                    if(btnRepeatableField.getSelection() && field.hasMapping){
                        selectedTreeItem.setImage(ImageManager.imgFieldLoop24x16);
                    }else if(field.hasMapping){
                        selectedTreeItem.setImage(ImageManager.imgField24x16);
                    }
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        btnSuppressEmptyRepetitionSeparators =  new Button(fieldTypeComposite, SWT.CHECK);
        btnSuppressEmptyRepetitionSeparators.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_REP_SEPS"));
        btnSuppressEmptyRepetitionSeparators.setEnabled(false);
        btnSuppressEmptyRepetitionSeparators.setSelection(false);
        btnSuppressEmptyRepetitionSeparators.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                try{
                    field.setSuppressEmptyRepetitionSeparators(btnSuppressEmptyRepetitionSeparators.getSelection());
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });

        // The data-depot panel sits between the workflow row and the advanced-properties button.
        // It has to exist before the layout code attaches to it.
        dds = DataDepotScreen.getInstance(fieldTypeComposite, SWT.NONE, field);

        btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK);
        btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
        btnAddToWorkflow.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // Turning the session option on clears "apply properties first" and fills in a
                // default session name. That name is the map name, or the localized UNNAMED text
                // plus the current millis when the map has none, for example UNNAMED1700000000000.
                // Turning it off sets the name to null, and a null name is what marks the field as
                // not added.
                if(btnAddToWorkflow.getSelection()){
                    btnAddToWorkflowApplyPropsFirst.setEnabled(true);
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    field.setFormatWFSessionData(false);
                    txtAddToWorkflow.setEnabled(true);
                    txtAddToWorkflow.setText(field.getMapName() != null ? field.getMapName() : LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis());
                    field.setWfSessionDataName(txtAddToWorkflow.getText());
                }else{
                    btnAddToWorkflowApplyPropsFirst.setEnabled(false);
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    txtAddToWorkflow.setEnabled(false);
                    txtAddToWorkflow.setText("");
                    field.setWfSessionDataName(null);
                }
            }
        });

        txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER);
        txtAddToWorkflow.setEnabled(false);
        // The name typed in is stored only when the text box loses focus, not on each keystroke.
        txtAddToWorkflow.addFocusListener(new FocusAdapter(){
            @Override
            public void focusLost(FocusEvent event) {
                field.setWfSessionDataName(txtAddToWorkflow.getText());
            }
        });

        btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK);
        btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
        btnAddToWorkflowApplyPropsFirst.setEnabled(false);
        btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
        btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());
            }
        });

        // Brings back the saved workflow state: a non-null session name means the option was on.
        // This runs after the listener is attached, and setSelection does not fire Selection, so
        // the name is not regenerated.
        if(field.getWfSessionDataName() != null){
            btnAddToWorkflow.setSelection(true);
            txtAddToWorkflow.setEnabled(true);
            txtAddToWorkflow.setText(field.getWfSessionDataName());
            btnAddToWorkflowApplyPropsFirst.setEnabled(true);
        }

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText( field.getTemplateAttribs()));

        btnAdvancedProperties.addListener(SWT.Selection, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // The inbound type goes on the button's data under "INBOUND_TYPE" just before the
                // dialog opens, so the dialog can read it through the button it is passed.
                btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
                new AdvancedPropertiesDialog(
                    SWT.NONE,
                    field,
                    btnAdvancedProperties
                );
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(nextTop, 14);
        data.left = new FormAttachment(0, 10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 14);
        data.left = new FormAttachment(0, 300);
        btnQuoteData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 2);
        data.left = new FormAttachment(0, 10);
        btnURLEncodeData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnQuoteData, 2);
        data.left = new FormAttachment(0, 300);
        btnSuppress.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData, 2);
        data.left = new FormAttachment(0, 10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnSuppress, 2);
        data.left = new FormAttachment(0, 300);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation, 2);
        data.left = new FormAttachment(0, 10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
        data.left = new FormAttachment(0, 300);
        btnRepeatableField.setLayoutData(data);

        if(OutboundController.isJSON()) {
            data = new FormData();
            // Convert-empty and suppress-empty-separators both attach under the rounding row. This
            // forms a third row pair when the output is JSON.
            data.top = new FormAttachment(btnUseRoundingForFloats, 2);
            data.left = new FormAttachment(0, 10);
            btnConvertEmpty.setLayoutData(data);
        }

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 2);
        data.left = new FormAttachment(0, 300);
        btnSuppressEmptyRepetitionSeparators.setLayoutData(data);

        // The workflow row goes under btnEscapeData for JSON, which is the lowest left-column
        // button there. For other formats it goes under the suppress-separators button.
        Button aboveWidget = null;
        Button aboveProgParamsWidget = btnSuppressEmptyRepetitionSeparators;
        if(OutboundController.isJSON()) {
            data = new FormData();
            data.top = new FormAttachment(btnConvertEmpty, 2);
            data.left = new FormAttachment(0, 10);
            btnConvertNull.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnConvertEmpty, 2);
            data.left = new FormAttachment(0, 300);
            btnIncludeNull.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(btnConvertNull, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeData.setLayoutData(data);

            aboveWidget = btnEscapeData;
        }

        data = new FormData();
        data.top = new FormAttachment(aboveWidget == null ? aboveProgParamsWidget : aboveWidget, 2);
        data.left = new FormAttachment(0, 10);
        btnAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflow, 2);
        data.left = new FormAttachment(0, 35);
        // Fixed width so the apply-properties box, attached to its right edge, stays on the same
        // row.
        data.width = 300;
        txtAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflow, 4);
        data.left = new FormAttachment(txtAddToWorkflow, 10);
        btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtAddToWorkflow, 4);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        dds.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(dds, 12);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Styles are applied only after every child has been created, so all of them pick up the
        // shared look.
        Utils.changeStyles(fieldTypeComposite);

        // Repeating is decided per format. NCPDP, multi-delimiter and 5010-related EDI have
        // element repetition. JSON maps repeating to an array. Every other format forces repeating
        // and suppress-separators off in both the UI and the model.
        if(OutboundController.isNCPDP() || OutboundController.isMultiDelimiter() || (OutboundController.isEDI()  && DataProvider.is5010related())){
            if(OutboundController.isEDI()){
                btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_ELE_REPEATABLE"));
            }

            // Outside EDI, a field that has field groups in its lineage cannot repeat. EDI skips
            // this check here and handles its own field-group-loop case at the end of the method.
            if(Utils.getFieldGroupCountForLineage(selectedTreeItem) != 0 && !OutboundController.isEDI()){
                field.setRepeatingField(false);
                btnRepeatableField.setEnabled(false);
            }else{
                // An NCPDP header field hides and disables the repeat box. Every other case in
                // this branch shows and enables it.
                btnRepeatableField.setVisible(
                        !OutboundController.isNCPDP() || !OutboundController.isHeader()
                );
                btnRepeatableField.setEnabled(
                        !OutboundController.isNCPDP() || !OutboundController.isHeader()
                );
            }

            // The stored repeat flag is shown checked only for these data types. For any other
            // type in this branch the box shows unchecked and the plain field icon is set, but the
            // model flag is left as it is. "MULIT_DELIMITED" must match the exact string that
            // DataProvider.getDataType() returns.
            if(
                field.isRepeatingField() &&
                (
                    "DELIM_FLD_ID".equals(DataProvider.getDataType()) ||
                    "HL7".equals(DataProvider.getDataType()) ||
                    "MULIT_DELIMITED".equals(DataProvider.getDataType()) ||
                    "EDI".equals(DataProvider.getDataType())
                )
            ){
                btnRepeatableField.setSelection(true);
                selectedTreeItem.setImage(ImageManager.imgFieldLoop24x16);
            }else{
                btnRepeatableField.setSelection(false);
                selectedTreeItem.setImage(ImageManager.imgField24x16);
            }

            // Suppressing empty repetition separators is only meaningful for a repeating element
            // in 5010-related EDI. In every other case it is cleared in the model too, so a stale
            // flag does not survive.
            if(OutboundController.isEDI() && DataProvider.is5010related()){
                if(btnRepeatableField.getSelection()){
                    btnSuppressEmptyRepetitionSeparators.setEnabled(true);
                    btnSuppressEmptyRepetitionSeparators.setSelection(field.isSuppressEmptyRepetitionSeparators());
                }else{
                    btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                    btnSuppressEmptyRepetitionSeparators.setSelection(false);
                    field.setSuppressEmptyRepetitionSeparators(false);
                }
            }else{
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }
        }else{
            if(OutboundController.isJSON()){
                btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_JSON_ARRAY") );
                btnRepeatableField.setEnabled(true);
                // For JSON the stored repeat flag is shown without the data-type check applied to
                // delimited formats.
                btnRepeatableField.setSelection(field.isRepeatingField());
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }else{
                btnRepeatableField.setEnabled(false);
                btnRepeatableField.setSelection(false);
                field.setRepeatingField(false);
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
            }
        }

        // under a field group loop node, repeating is disabled
        if(OutboundController.isEDI()){
            // Assumes the selected item always has a parent in EDI. The parent is dereferenced
            // without a null check, so a top-level item would throw here. A field under a
            // FieldGroupLoop overrides every earlier repeat decision and is reset to the plain
            // icon.
            TreeItem parentItem = selectedTreeItem.getParentItem();
            if(parentItem.getData() instanceof FieldGroupLoop){
                btnRepeatableField.setEnabled(false);
                btnRepeatableField.setSelection(false);
                field.setRepeatingField(false);
                btnSuppressEmptyRepetitionSeparators.setEnabled(false);
                btnSuppressEmptyRepetitionSeparators.setSelection(false);
                field.setSuppressEmptyRepetitionSeparators(false);
                selectedTreeItem.setImage(ImageManager.imgField24x16);
            }
        }
    }
}
