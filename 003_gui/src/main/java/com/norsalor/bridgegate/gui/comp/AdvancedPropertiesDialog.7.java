package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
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
import org.eclipse.swt.widgets.Text;

public class AdvancedPropertiesDialog {

	/*
	 * Form Elements Starts Here
	 */

    TabFolder tabFolder;

    TabItem conversionTab;

    HashMap tempMap;

    Combo cmbConversion;
	/*
	 * Form Elements Ends Here
	 */

    Shell shell;

    int type;

    Object object;

    Button btnAdvancedProperties;

    // Conversions creation tab starts
	private void createConversionTab() {
		// The tab content is a ViewForm holding a FormLayout composite, and every widget below is
		// placed relative to that composite.
		ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);

		conversionTab.setControl(childForm); // Set item control

		Composite composite = new Composite(childForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		childForm.setContent(composite);

		final Label lblConversion = new Label(composite, SWT.NONE);
		lblConversion.setText(LocalizedText.getLocalizedString("LBL_CONVERSION"));

		this.cmbConversion = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// The first item must stay "SELECT", because both listeners treat it as "no conversion".
		// Every other item's key has to be one the test button and conversionFunction accept.
		this.cmbConversion.setItems(new String[] { LocalizedText.getLocalizedString("SELECT"),
				LocalizedText.getLocalizedString("ABS"),
				LocalizedText.getLocalizedString("ACOS"),
				LocalizedText.getLocalizedString("ACRE_TO_HECTARE"),
				LocalizedText.getLocalizedString("ACRE_TO_SQMETER"),
				LocalizedText.getLocalizedString("ASIN"),
				LocalizedText.getLocalizedString("BASE64_TO_STRING"),
				LocalizedText.getLocalizedString("BASE64URL_TO_STRING"),
				LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"),
				LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"),
				LocalizedText.getLocalizedString("CHAR"),
				LocalizedText.getLocalizedString("COS"),
				LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"),
				LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"),
				LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("DE_IDENTIFY"),
				LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"),
				LocalizedText.getLocalizedString("FEET_TO_METERS"),
				LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"),
				LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"),
				LocalizedText.getLocalizedString("HASH_SHA_1"),
				LocalizedText.getLocalizedString("HASH_SHA_224"),
				LocalizedText.getLocalizedString("HASH_SHA_256"),
				LocalizedText.getLocalizedString("HASH_SHA_384"),
				LocalizedText.getLocalizedString("HASH_SHA_512"),
				LocalizedText.getLocalizedString("HASH_MD5"),
				LocalizedText.getLocalizedString("HECTARE_TO_ACRE"),
				LocalizedText.getLocalizedString("HEXADECIMAL"),
				LocalizedText.getLocalizedString("HEX_TO_DECIMAL"),
				LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"),
				LocalizedText.getLocalizedString("INCHES_TO_MM"),
				LocalizedText.getLocalizedString("KG_TO_LBS"),
				LocalizedText.getLocalizedString("KM_TO_MILES"),
				LocalizedText.getLocalizedString("LBS_TO_KG"),
				LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"),
				LocalizedText.getLocalizedString("LITERS_TO_QUARTS"),
				LocalizedText.getLocalizedString("LOG"),
				LocalizedText.getLocalizedString("LOG_10"),
				LocalizedText.getLocalizedString("METERS_TO_FEET"),
				LocalizedText.getLocalizedString("METERS_TO_YARDS"),
				LocalizedText.getLocalizedString("MILES_TO_KM"),
				LocalizedText.getLocalizedString("MM_TO_INCHES"),
				LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"),
				LocalizedText.getLocalizedString("OCTAL"),
				LocalizedText.getLocalizedString("QUARTS_TO_LITERS"),
				LocalizedText.getLocalizedString("SIGN"),
				LocalizedText.getLocalizedString("SIN"),
				LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"),
				LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"),
				LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"),
				LocalizedText.getLocalizedString("SQMETER_TO_ACRE"),
				LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"),
				LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"),
				LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"),
				LocalizedText.getLocalizedString("SQRT"),
				LocalizedText.getLocalizedString("STRING_LENGTH"),
				LocalizedText.getLocalizedString("STRING_TO_BASE64"),
				LocalizedText.getLocalizedString("STRING_TO_BASE64URL"),
				LocalizedText.getLocalizedString("XML_TO_JSON"),
				LocalizedText.getLocalizedString("TAN"),
				LocalizedText.getLocalizedString("TANH"),
				LocalizedText.getLocalizedString("TO_DEGREE"),
				LocalizedText.getLocalizedString("TO_RADIAN"),
				LocalizedText.getLocalizedString("URLDECODE"),
				LocalizedText.getLocalizedString("URLENCODE"),
				LocalizedText.getLocalizedString("YARDS_TO_METERS"),
				LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"),
                LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"),
                LocalizedText.getLocalizedString("IS_VALID_XML"),
                LocalizedText.getLocalizedString("PRETTY_PRINT_XML")});

        // The stored FUNCTION key is localized before it is shown, so the combo text always
        // matches one of its localized items. With no stored key the combo shows the "SELECT"
        // item.
        this.cmbConversion.setText(tempMap.get("FUNCTION") != null ? LocalizedText
                .getLocalizedString((String) tempMap.get("FUNCTION")) : LocalizedText
                .getLocalizedString("SELECT"));

        // Ten rows are shown at once, which keeps the long list scrollable in the drop-down.
        this.cmbConversion.setVisibleItemCount(10);

        this.cmbConversion.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Only a real choice is written back to tempMap, stored as the key rather than the
                // localized text. Choosing "SELECT" or an empty entry removes FUNCTION, so no
                // conversion is kept.
                if (cmbConversion.getText() != null
                        && cmbConversion.getText().trim().length() != 0
                        && !"SELECT".equals(LocalizedText
                                .getGUIKey(cmbConversion.getText()))) {
                    // tempMap is shared with whoever opened the dialog, and this entry is how the
                    // chosen conversion gets out of the tab.
                    tempMap.put("FUNCTION", LocalizedText
                            .getGUIKey(cmbConversion.getText()));

                } else {
                    tempMap.remove("FUNCTION");
                }
            }
        });

        final Label lblTestData = new Label(composite, SWT.NONE);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        final Text txtTestData = new Text(composite, SWT.BORDER | SWT.V_SCROLL
                | SWT.WRAP);

        final Label lblTestResult = new Label(composite, SWT.NONE);
        lblTestResult
                .setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        final Text txtTestResult = new Text(composite, SWT.BORDER
                | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        // A read-only Text would otherwise get the disabled background, so it is set to white to
        // match the editable input.
        txtTestResult.setBackground(Session.getWhite());

        final Button btnTest = new Button(composite, SWT.PUSH);
        btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
        btnTest.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
                try {
                    // A fresh formatter is made for each test, so no state carries over between
                    // clicks.
                    DataFormatUtil formatter = new DataFormatUtil();
                    txtTestResult.setText("");
                    // The text is trimmed before the check, so input made only of blanks counts as
                    // empty. Empty input, or "SELECT" still chosen, clears the result box and runs
                    // nothing.
                    String data = txtTestData.getText().trim();
                    boolean abortConversionTest = false;
                    if (data == null || data.trim().length() == 0
                            || "SELECT".equals(LocalizedText.getGUIKey(cmbConversion.getText()))) {
                        abortConversionTest = true;
                    }
                    if (abortConversionTest) {
                        txtTestResult.setText("");
                    } else {
						BigDecimal result = new BigDecimal(0);
                        String action = cmbConversion.getText();

                        // The combo shows localized names, so the displayed text is mapped back to
                        // its action key before any comparison.
                        action = VariableList.getVariableActionFromLocalizedType(action);
                        // These actions produce text, or take text input, so their results go
                        // straight to the result box. Every other action is numeric and goes to
                        // conversionFunction as a BigDecimal. A new text action must be added both
                        // to this list and to the branch chain below, or it will be parsed as a
                        // number and fail.
                        if (action.equals("CHAR") || action.equals("STRING_LENGTH")
                                || action.equals("HEXADECIMAL") || action.equals("HEX_TO_DECIMAL")
                                || action.equals("OCTAL")
                                || action.equals("STRING_TO_BASE64")
                                || action.equals("STRING_TO_BASE64URL")
                                || action.equals("XML_TO_JSON")
                                || action.equals("BASE64_TO_STRING")
                                || action.equals("BASE64URL_TO_STRING")
                                || action.equals("ENCODE_HEX_TO_ASCII")
                                || action.equals("ASCII_TO_ENCODE_HEX")
                                || action.equals("URLDECODE")
                                || action.equals("URLENCODE")
                                || action.startsWith("HASH_")
                                || action.equals("IS_VALID_XML")
                                || action.equals("PRETTY_PRINT_XML")
                                || action.equals("DE_IDENTIFY")) {
							String text = "";
							if (action.equals("CHAR")) {
                                // CHAR, HEXADECIMAL and OCTAL need numeric input and parse it as a
                                // BigDecimal first. Non-numeric text throws here.
                                text = "" + new DataFormatter().charValue(new BigDecimal(data));
                            } else if(action.equals("STRING_LENGTH")) {
                                text = new DataFormatter().stringLengthValue(data).toString();
                            } else if(action.equals("HEXADECIMAL")) {
                                text = new DataFormatter().hexValue(new BigDecimal(data));
                            } else if(action.equals("HEX_TO_DECIMAL")) {
                                text = new DataFormatter().getDecimalFromHex(data);
                            } else if(action.equals("OCTAL")) {
                                text = new DataFormatter().octValue(new BigDecimal(data));
                            } else if(action.equals("STRING_TO_BASE64")) {
                                text = new DataFormatter().stringTobase64(data);
                            } else if(action.equals("BASE64_TO_STRING")) {
                                text = new DataFormatter().base64ToString(data);
                            } else if(action.equals("STRING_TO_BASE64URL")) {
                                text = new DataFormatter().stringTobase64URL(data);
                            } else if(action.equals("XML_TO_JSON")) {
                                text = new DataFormatter().xmlToJSON(data);
                            } else if(action.equals("BASE64URL_TO_STRING")) {
                                text = new DataFormatter().base64URLToString(data);
                            } else if(action.equals("URLDECODE")) {
                                text = new DataFormatter().urlDecode(data);
                            } else if(action.equals("URLENCODE")) {
                                text = new DataFormatter().urlEncode(data);
                            } else if(action.equals("ENCODE_HEX_TO_ASCII")) {
                                text = new DataFormatter().encodeHexToAsc(data);
                            } else if (action.equals("ASCII_TO_ENCODE_HEX")) {
                                text = new DataFormatter().ascToEncodeHex(data);
                            } else if (action.equals("HASH_SHA_1")) {
                                text = new DataFormatter().hash(data, "SHA-1");
                            } else if (action.equals("HASH_SHA_224")) {
                                text = new DataFormatter().hash(data, "SHA-224");
                            } else if (action.equals("HASH_SHA_256")) {
                                text = new DataFormatter().hash(data, "SHA-256");
                            } else if (action.equals("HASH_SHA_384")) {
                                text = new DataFormatter().hash(data, "SHA-384");
                            } else if (action.equals("HASH_SHA_512")) {
                                text = new DataFormatter().hash(data, "SHA-512");
                            } else if (action.equals("MD5") || action.equals("HASH_MD5")) {
                                text = new DataFormatter().hash(data, "MD5");
                            } else if (action.equals("IS_VALID_XML")) {
                                text = new DataFormatUtil().isValidXML(data);
                            } else if (action.equals("PRETTY_PRINT_XML")) {
                                // Pretty printing indents by 4.
                                text = new DataFormatUtil().prettyPrintXML(data, 4, true);
                            } else if (action.equals("DE_IDENTIFY") || action.equals(LocalizedText.getLocalizedString("DE_IDENTIFY"))) {
								String inboundPattern = null;
								String timeZone = null;
								String fieldType = "ALPHA";

                                // The type field says how to read object: 0 means a Field, 1 a
                                // HashMap of field properties, 2 a Variable. Any other value
                                // leaves the field type as "ALPHA" and the pattern and time zone
                                // as null unless the button data below supplies them.
                                if (type == 0) {
                                    fieldType = ((Field) object).getFieldType();
                                    inboundPattern = ((Field)object).getInboundPattern();
                                    // An empty inbound pattern falls back to the field's general
                                    // pattern.
                                    if(null == inboundPattern || inboundPattern.isEmpty()) {
                                        inboundPattern = ((Field) object).getPattern();
                                    }
                                    timeZone = ((Field) object).getTimeZone();
                                } else if (type == 1) {
                                    fieldType = String.valueOf(((HashMap) object).get("FIELDTYPE"));
                                    inboundPattern = String.valueOf(((HashMap) object).get("INBOUND_PATTERN"));
                                    // String.valueOf turns a missing value into "null"
                                    if(inboundPattern == null || inboundPattern.isEmpty() || "null".equals(inboundPattern)) {
                                        inboundPattern = String.valueOf(((HashMap) object).get("PATTERN"));
                                    }
                                    timeZone = String.valueOf(((HashMap) object).get("TIMEZONE"));
                                    // An INBOUND_TYPE entry replaces the FIELDTYPE read above, but
                                    // only when the key holds a non-null value.
                                    if (((HashMap)object).get("INBOUND_TYPE") != null) {
                                        fieldType = String.valueOf(((HashMap)object).get("INBOUND_TYPE"));
                                    }
                                } else if (type == 2) {
                                    fieldType = String.valueOf(((Variable) object).getFieldMap().get("FIELDTYPE"));
                                    inboundPattern = String.valueOf(((Variable) object).getFieldMap().get("INBOUND_PATTERN"));
                                    if(inboundPattern == null || inboundPattern.isEmpty() || "null".equals(inboundPattern)) {
                                        inboundPattern = String.valueOf(((Variable) object).getFieldMap().get("PATTERN"));
                                    }
                                    timeZone = String.valueOf(((Variable) object).getFieldMap().get("TIMEZONE"));
                                    // For a variable the field type finally comes from its
                                    // attached Field, replacing the FIELDTYPE read from the map.
                                    // It becomes null when the variable has no Field.
                                    fieldType = ((object != null ) && (((Variable)object).getField()!=null) ? ((Variable)object).getField().getFieldType(): null);
                                }
                                else if (type == 3) {
                                }

                                // Values stored on the advanced-properties button override
                                // whatever the field, map or variable supplied, each one
                                // separately, so the test runs with settings the user has edited
                                // in the dialog but not yet saved. Each override applies only when
                                // that key holds non-null data.
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("INBOUND_TYPE")) {
                                    fieldType = (String)btnAdvancedProperties.getData("INBOUND_TYPE");
                                }
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("INBOUND_PATTERN")) {
                                    inboundPattern =(String)btnAdvancedProperties.getData("INBOUND_PATTERN");
                                }
                                if(null != btnAdvancedProperties && null != btnAdvancedProperties.getData("TIMEZONE")) {
                                    timeZone =(String)btnAdvancedProperties.getData("TIMEZONE");
                                }

								text = new DataFormatUtil().deIdentify(data, fieldType, inboundPattern,timeZone,true);
                            }
                            // Text actions always write their result here, even when it is empty.
                            txtTestResult.setText(text);
                        } else {
                            // Numeric actions parse the input as a BigDecimal. Input that is not a
                            // number throws, which the catch below shows as an error box.
                            result = formatter.conversionFunction(action, DataFormatUtil.newBigD(data), 0, null);
                            txtTestResult.setText(result.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A number-format message holds the fixed phrase "For input string:", which is
                    // replaced with its localized form before being appended to the error text.
                    // When the exception has no message, only the generic localized text is shown.
                    String message = e.getMessage();
                    String msgString = LocalizedText
                            .getLocalizedString("BOX_ERR_OCCUR_WHILE_TEST_CONVERSION_FUNCTION");
                    if (message != null) {
                        if (message.indexOf("For input string:") != 1) {
                            message = GeneralUtil.replace(message, "For input string:",
                                    LocalizedText
                                            .getLocalizedString("FOR_INPUT_STRING"));
                        }
                        msgString += " " + message;
                    }
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
                            | SWT.OK);
                    box.setMessage(msgString);
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                }
            }
        });

        // Every widget is positioned against fixed offsets from the left edge: labels at 10 and
        // inputs at 120. Changing one offset means changing its partner in the same column.
        FormData data = new FormData();

        data = new FormData();
        data.top = new FormAttachment(0, 20);
        data.left = new FormAttachment(0, 10);
        lblConversion.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 20);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        this.cmbConversion.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConversion, 20);
        data.left = new FormAttachment(0, 10);
        lblTestData.setLayoutData(data);

        data = new FormData();
        // The test data box sits 8 below the conversion label, so its top lines up with the label
        // beside it, which is placed 20 below.
        data.top = new FormAttachment(lblConversion, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        // The two text boxes keep a fixed height of 80 while stretching in width with the dialog.
        data.height = 80;
        txtTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 8);
        data.left = new FormAttachment(0, 10);
        lblTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        data.height = 80;
        txtTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestResult, 15);
        // The button is inset 50 from each side and so stretches with the dialog width.
        data.left = new FormAttachment(0, 50);
        data.right = new FormAttachment(100, -50);
        btnTest.setLayoutData(data);

        // Shared styles are applied only after every child exists, so all the widgets on the tab
        // pick them up.
        Utils.changeStyles(composite);
    }
    // Conversions creation tab ends
}
