package com.norsalor.bridgegate.gui.comp;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.EncodingUtil;
import com.norsalor.util.GeneralUtil;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AdvancedPropertiesDialog
{
   Shell shell;
   TabFolder tabFolder;
   TabItem fieldPortioningTab;
   HashMap tempMap;
   Button btnRelativeLeniant;
   Button btnRegExHelp2;

   Text txtStartingPosition;
   Text txtEndingPosition;
   Text txtStartValue;
   Text txtEndValue;
   Text txtStartOccurence;
   Text txtEndOccurence;
   Text txtJsonPath;
   Text txtXPath;
   Text txtRegex;

   Combo cmbExactFrom;
   Combo cmbRelativeFrom;
   Combo cmbFeature;
   Combo cmbNameSpace;

   Label lblPortioningEncoding = null;
   Combo cmbPortioningEncoding = null;
   Label lblWarning = null;

   public Button btnSessionVar3;
   public Button btnSessionVar4;

   /**
    * ASCII unit separator character. It is used as the field delimiter inside the SUBSTRING value,
    * so typed values can contain ordinary punctuation without splitting the record.
    */
   protected String fieldSep = "\u001F";
   Button btnDone;

   /**
    * Builds the portioning tab. Only one feature's controls are visible at a time, and the chosen
    * portion is kept in tempMap under "SUBSTRING" as fields joined by fieldSep. Exact portioning
    * is stored as "LEFT|RIGHT, start, length". Relative portioning is stored as
    * "PARSELEFT|PARSERIGHT, start occurrence, start value, end occurrence, end value", plus an
    * optional "true" field for lenient. When tempMap already holds a SUBSTRING, the tab reopens
    * with that feature selected and its fields filled in.
    */
   private void createFieldPortioningTab()
   {
      ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
      fieldPortioningTab.setControl(childForm);
      Composite rightComposite = new Composite(childForm, SWT.NONE);
      rightComposite.setLayout(new FormLayout());
      childForm.setContent(rightComposite);

      lblWarning = new Label(rightComposite, SWT.NONE);
      // Red foreground, so validation messages written to lblWarning stand out.
      Color color = new Color(Display.getDefault(), 255, 0, 0);
      lblWarning.setForeground(color);
      Label lblSpecify = new Label(rightComposite, SWT.LEFT);
      lblSpecify.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_PORTION_TO_USE"));
      cmbFeature = new Combo(rightComposite, SWT.BORDER);
      cmbFeature.setItems(new String[]
      {
         LocalizedText.getLocalizedString("BTN_NONE"),
         LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"),
         LocalizedText.getLocalizedString("BTN_REL_PORTIONING"),
         LocalizedText.getLocalizedString("BTN_XPATH"),
         LocalizedText.getLocalizedString("BTN_JSON_PATH"),
         LocalizedText.getLocalizedString("BTN_REGEX")
      });
      final Label lblStartingPosition = new Label(rightComposite, SWT.LEFT);
      lblStartingPosition.setText(LocalizedText.getLocalizedString("LBL_START_POSITION"));
      txtStartingPosition = new Text(rightComposite, SWT.BORDER);
      // Nine digits keep any typed value below Integer.MAX_VALUE. The largest possible entry,
      // 999999999, is below 2147483647, so a whole-number parse of this field cannot overflow.
      txtStartingPosition.setTextLimit(9);
      txtStartingPosition.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            // Runs on every key press. The check on typed digits is done here; the range check
            // waits for focusLost.
            Utils.checkInteger(evt);
         }
      });
      txtStartingPosition.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            verifyStartingPosition();
         }
      });
      final Label lblEndingPosition = new Label(rightComposite, SWT.LEFT);
      lblEndingPosition.setText(LocalizedText.getLocalizedString("LBL_NUM_OF_CHARS"));
      txtEndingPosition = new Text(rightComposite, SWT.BORDER);
      txtEndingPosition.setTextLimit(9);
      txtEndingPosition.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      // The length is checked only against a valid start. An empty lblWarning after
      // verifyStartingPosition is what signals the start passed.
      txtEndingPosition.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // verify that starting position is valid
            verifyStartingPosition();
            // lblWarning doubles as the error flag. Any code that writes a non-empty message there
            // without an error will suppress the length check.
            if (lblWarning.getText().length()==0)
            {
               // start position was valid, verify length
               verifyEndingPosition();
            }
         }
      });
      final Label lblExactFrom = new Label(rightComposite, SWT.LEFT);
      lblExactFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
      cmbExactFrom = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbExactFrom.setItems(new String[]
      {
         LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")
      });
      cmbExactFrom.select(0);
      // Writes the exact-portioning record, for example "LEFT␟5␟10" for start 5 and 10 characters.
      // Only the From choice triggers this write, so edits to the position fields alone do not
      // update tempMap here.
      cmbExactFrom.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "LEFT" : "RIGHT";
            result = result + fieldSep;
            result = result + txtStartingPosition.getText() + fieldSep + txtEndingPosition.getText();
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblStartValue = new Label(rightComposite, SWT.LEFT);
      lblStartValue.setText(LocalizedText.getLocalizedString("LBL_START_VAL"));
      lblStartValue.setVisible(false);
      txtStartValue = new Text(rightComposite, SWT.BORDER);
      txtStartValue.setVisible(false);
      // Every relative-portioning control rebuilds the whole record from all five fields, so the
      // last one edited always leaves a complete, current value in tempMap.
      txtStartValue.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            // The lenient flag is a sixth field that is present only when checked. The restore
            // code detects it by finding an extra fieldSep after the end value.
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblEndValue = new Label(rightComposite, SWT.LEFT);
      lblEndValue.setText(LocalizedText.getLocalizedString("LBL_END_VAL"));
      lblEndValue.setVisible(false);
      txtEndValue = new Text(rightComposite, SWT.BORDER);
      txtEndValue.setVisible(false);
      txtEndValue.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      final Label lblStartOccurence = new Label(rightComposite, SWT.LEFT);
      lblStartOccurence.setText(LocalizedText.getLocalizedString("LBL_START_OCCUR"));
      lblStartOccurence.setVisible(false);
      txtStartOccurence = new Text(rightComposite, SWT.BORDER);
      txtStartOccurence.setTextLimit(9);
      txtStartOccurence.setVisible(false);
      txtStartOccurence.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      txtStartOccurence.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            verifyStartOccurence();
         }
      });
      final Label lblEndOccurence = new Label(rightComposite, SWT.LEFT);
      lblEndOccurence.setText(LocalizedText.getLocalizedString("LBL_END_OCCUR"));
      lblEndOccurence.setVisible(false);
      txtEndOccurence = new Text(rightComposite, SWT.BORDER);
      txtEndOccurence.setTextLimit(9);
      txtEndOccurence.setVisible(false);
      txtEndOccurence.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            Utils.checkInteger(evt);
         }
      });
      txtEndOccurence.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // verify that starting occurrence is a valid int
            verifyStartOccurence();
            // The end occurrence is checked only when the start occurrence left no warning, the
            // same rule used for the position pair.
            if (lblWarning.getText().length()==0)
            {
               // verify ending occurrence
               verifyEndOccurence();
            }
         }
      });
      final Label lblRelativeFrom = new Label(rightComposite, SWT.LEFT);
      lblRelativeFrom.setText(LocalizedText.getLocalizedString("LBL_FROM"));
      lblRelativeFrom.setVisible(false);
      cmbRelativeFrom = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbRelativeFrom.setItems(new String[]
      {
         LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")
      });
      cmbRelativeFrom.setVisible(false);
      cmbRelativeFrom.select(0);
      cmbRelativeFrom.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      btnRelativeLeniant = new Button(rightComposite, SWT.CHECK);
      btnRelativeLeniant.setText(LocalizedText.getLocalizedString("LBL_LENIENT"));
      btnRelativeLeniant.setVisible(false);
      btnRelativeLeniant.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // save to the temporary map so the setting is kept before the user clicks Done
            String result = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))) ? "PARSELEFT" : "PARSERIGHT";
            result = result + fieldSep + txtStartOccurence.getText();
            result = result + fieldSep + txtStartValue.getText();
            result = result + fieldSep + txtEndOccurence.getText();
            result = result + fieldSep + txtEndValue.getText();
            if (btnRelativeLeniant.getSelection())
            {
               result = result + fieldSep + "true";
            }
            tempMap.put("SUBSTRING", result);
         }
      });
      Label lblTestHere = new Label(rightComposite, SWT.LEFT);
      lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_YOUR_PORTION_LOGIC_HERE"));
      // The encoding row exists only when this returns true. Later code calls it again rather than
      // testing for null, so both calls must keep agreeing.
      if (Utils.useEncodingForTestScreens())
      {
         lblPortioningEncoding = new Label(rightComposite, SWT.NONE);
         lblPortioningEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
         cmbPortioningEncoding = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
         cmbPortioningEncoding.setItems(EncodingUtil.getOutEncodings());

         // Remove JIS auto detect
         try
         {
            // Combo.remove(String) throws when the item is absent. The empty catch lets lists that
            // lack this entry pass through unchanged.
            cmbPortioningEncoding.remove(LocalizedText.getLocalizedString("JISAutoDetect"));
         }
         catch(Exception ex)
         {

         }

         // Selects the first encoding, so the test always has some encoding chosen.
         cmbPortioningEncoding.select(0);
      }

      Label lblTestData = new Label(rightComposite, SWT.LEFT);
      lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
      final Text txtTestData = new Text(rightComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
      Button btnTestData = new Button(rightComposite, SWT.PUSH);
      btnTestData.setText(LocalizedText.getLocalizedString("BTN_TEST_IT"));
      Label lblTestResult = new Label(rightComposite, SWT.LEFT);
      lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
      final Text txtTestResult = new Text(rightComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
      txtTestResult.setBackground(Session.getWhite());
      txtTestResult.setBackground(Session.getWhite());
      btnTestData.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            DataFormatUtil formatter = new DataFormatUtil();
            txtTestResult.setText("");
            String data = txtTestData.getText();
            // A null instruction string means there is nothing to test, and the button then does
            // nothing.
            String subInstr = getSubInstructions();
            if (subInstr != null)
            {
               try
               {
                  String encoding = null;
                  if (Utils.useEncodingForTestScreens())
                  {
                     // Maps the displayed name back to its key. The "DEFAULT_ENCODING" key is
                     // turned into null so the formatter uses its own default.
                     encoding = LocalizedText.getGUIKey(cmbPortioningEncoding.getText());
                     if ("DEFAULT_ENCODING".equals(encoding))
                     {
                        encoding = null;
                     }
                  }
                  System.out.println("<AdvancedPropertiesDialog> Attempting test using encoding: "+encoding);
                  String result = formatter.getSubString(data, subInstr,encoding);
                  txtTestResult.setText(result);
               }
               catch (Exception e)
               {
                  String message = e.getMessage();
                  // Number parsing failures get a generic localized message instead of the raw
                  // exception text. Other exceptions are printed to the console as well.
                  if (e instanceof NumberFormatException)
                  {
                     message = LocalizedText.getLocalizedString("ERR_WITH_VALUES");
                  }
                  else
                  {
                     e.printStackTrace();
                  }
                  if (message != null && message.indexOf("For input string:") != 1)
                  {
                     message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                  }
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + message);
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
               }
            }
         }
      });

      final Label lblJsonPath = new Label(rightComposite, SWT.LEFT);
      lblJsonPath.setText(LocalizedText.getLocalizedString("LBL_JSONPATH"));
      txtJsonPath = new Text(rightComposite, SWT.BORDER);
      txtJsonPath.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            // The help button is shared by XPath, JsonPath and regex. Its caption follows
            // whichever path field last lost focus.
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
            verifyJsonPath();
         }
      });

      btnSessionVar3 = new Button(rightComposite, SWT.PUSH);
      btnSessionVar3.setText("...");
      btnSessionVar3.setVisible(true);
      btnSessionVar3.setEnabled(true);
      btnSessionVar3.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            try
            {
               // Inside a workflow sash the second wizard is opened with just the target field.
               // Elsewhere the first wizard is opened with a fresh Variable and OUTBOUND as the
               // source. In both cases the selected variable is expected to be written into the
               // text widget passed under TXT_REMOTE.
               ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

               if (currentSash instanceof WorkflowSash)
               {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE",txtJsonPath);
                  props.put("TYPE","JSONPATH");
                  new WFSessionVarWizard2(props,true);
               }
               else
               {
                  HashMap map = new HashMap();
                  Variable v = new Variable();
                  map.put("SOURCE", "OUTBOUND");
                  map.put("OBJECT", v);
                  map.put("CALL_WORKFLOW_FLAG", false);
                  map.put("TYPE","JSONPATH");
                  map.put("TXT_REMOTE",txtJsonPath);
                  new WFSessionVarWizard1(map);
               }
            }
            catch (Throwable t)
            {
               new ExceptionScreen(t);
            }

         }
      });

      final Label lblXPath = new Label(rightComposite, SWT.LEFT);
      lblXPath.setText(LocalizedText.getLocalizedString("LBL_XPATH"));
      txtXPath = new Text(rightComposite, SWT.BORDER);
      txtXPath.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
            verifyXPath();
         }
      });

      btnSessionVar4 = new Button(rightComposite, SWT.PUSH);
      btnSessionVar4.setText("...");
      btnSessionVar4.setVisible(true);
      btnSessionVar4.setEnabled(true);
      btnSessionVar4.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            try
            {
               ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

               if (currentSash instanceof WorkflowSash)
               {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE",txtXPath);
                  props.put("TYPE","XPATH");
                  new WFSessionVarWizard2(props,true);
               }
               else
               {
                  HashMap map = new HashMap();
                  Variable v = new Variable();
                  map.put("SOURCE", "OUTBOUND");
                  map.put("OBJECT", v);
                  map.put("CALL_WORKFLOW_FLAG", false);
                  map.put("TYPE","XPATH");
                  map.put("TXT_REMOTE",txtXPath);
                  new WFSessionVarWizard1(map);
               }
            }
            catch (Throwable t)
            {
               new ExceptionScreen(t);
            }

         }
      });

      final Label lblXNS = new Label(rightComposite, SWT.LEFT);
      lblXNS.setText(LocalizedText.getLocalizedString("LBL_NAME_SPACE"));
      cmbNameSpace = new Combo(rightComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbNameSpace.setItems(new String[]
      {
         LocalizedText.getLocalizedString("FALSE"), LocalizedText.getLocalizedString("TRUE")
      });
      cmbNameSpace.select(0);
      // Changing the namespace flag re-runs XPath validation, because the same expression can be
      // valid or not depending on namespace handling.
      cmbNameSpace.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            verifyXPath();
         }
      });

      final Label lblRegex = new Label(rightComposite, SWT.LEFT);
      lblRegex.setText(LocalizedText.getLocalizedString("LBL_REGEX"));
      txtRegex = new Text(rightComposite, SWT.BORDER);
      txtRegex.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent event)
         {
            btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
            verifyRegex();
         }
      });
      btnRegExHelp2 = new Button(rightComposite, SWT.PUSH);
      btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
      btnRegExHelp2.addListener(SWT.Selection, new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            // The displayed feature name is mapped back to its key, so the help page chosen does
            // not depend on the UI language.
            String curFeature = LocalizedText.getGUIKey(cmbFeature.getText());
            if ("BTN_JSON_PATH".equals(curFeature))
            {
               new RegExHelpDialog("/Workbench/dialogs/jsonpathHelp.html");
            }
            else if ("BTN_XPATH".equals(curFeature))
            {
               new RegExHelpDialog("/Workbench/dialogs/xpathHelp.html");
            }
            else
            {
               new RegExHelpDialog();
            }
         }
      });


      // Do Layout Stuff for Field Portioning Tab
      FormData data = new FormData();
      // Relative-portioning widgets sit on the same rows as the exact-portioning ones. The layout
      // relies on only one group being visible at a time; showing both would make them overlap.
      data = new FormData();
      data.top = new FormAttachment(0, 10);
      data.left = new FormAttachment(0, 10);
      lblSpecify.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 7);
      data.left = new FormAttachment(lblSpecify, 10);
      cmbFeature.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 7);
      data.right = new FormAttachment(100, -10);
      data.width = 150;
      btnRegExHelp2.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblStartingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblStartingPosition, 4);
      data.width = 60;
      txtStartingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtStartingPosition, 10);
      lblEndingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblEndingPosition, 4);
      data.width = 60;
      txtEndingPosition.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtEndingPosition, 4);
      lblExactFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblExactFrom, 4);
      cmbExactFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblStartValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(0, 10);
      lblStartOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblStartOccurence, 4);
      data.width = 60;
      txtStartOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblStartOccurence, 4);
      data.width = 60;
      txtStartValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtStartValue, 10);
      lblEndValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(txtStartOccurence, 10);
      lblEndOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblEndOccurence, 4);
      data.width = 60;
      txtEndOccurence.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblEndOccurence, 4);
      data.width = 60;
      txtEndValue.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(txtEndValue, 4);
      lblRelativeFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblRelativeFrom, 4);
      cmbRelativeFrom.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblStartValue, 8);
      data.left = new FormAttachment(lblRelativeFrom, 4);
      btnRelativeLeniant.setLayoutData(data);
      data = new FormData();
      // The gap of 80 below lblSpecify leaves room for the two input rows used by relative
      // portioning.
      data.top = new FormAttachment(lblSpecify, 80);
      data.left = new FormAttachment(0, 10);
      lblTestHere.setLayoutData(data);
      if (Utils.useEncodingForTestScreens())
      {
         data = new FormData();
         data.top = new FormAttachment(lblTestHere, 8);
         data.left = new FormAttachment(0, 10);
         lblPortioningEncoding.setLayoutData(data);
         data = new FormData();
         data.top = new FormAttachment(lblTestHere, 8);
         data.left = new FormAttachment(0, 120);
         data.right = new FormAttachment(100, -10);
         cmbPortioningEncoding.setLayoutData(data);
      }
      data = new FormData();
      // Anchors to the encoding row only when it was created. Otherwise it anchors to lblTestHere,
      // so the attachment is never made to a null control.
      data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblPortioningEncoding : lblTestHere, 8);
      data.left = new FormAttachment(0, 10);
      lblTestData.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(Utils.useEncodingForTestScreens() ? lblPortioningEncoding : lblTestHere, 8);
      data.left = new FormAttachment(0, 120);
      data.right = new FormAttachment(100, -10);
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
      data.left = new FormAttachment(0, 50);
      data.right = new FormAttachment(100, -50);
      btnTestData.setLayoutData(data);
      data = new FormData();
      // Pinned 20 pixels above the bottom edge, so warnings stay visible no matter which feature's
      // controls are shown.
      data.top = new FormAttachment(100, -20);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      lblWarning.setLayoutData(data);
      // end layout stuff for field portioning

      // Start layout stuff for JsonPath
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblJsonPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblJsonPath, 4);
      data.width = 480;
      txtJsonPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 8);
      data.left = new FormAttachment(txtJsonPath, 4);
      btnSessionVar3.setLayoutData(data);
      // end layout stuff for JsonPath

      // Start layout stuff for XPath
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblXPath.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblXPath, 10);
      data.width = 480;
      txtXPath.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 8);
      data.left = new FormAttachment(txtXPath, 4);
      btnSessionVar4.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblXPath, 10);
      data.left = new FormAttachment(0, 10);
      lblXNS.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblXPath, 10);
      data.left = new FormAttachment(lblXNS, 10);
      data.width = 100;
      cmbNameSpace.setLayoutData(data);
      // end layout stuff for XPath

      // start layout stuff for regex
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(0, 10);
      lblRegex.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblSpecify, 10);
      data.left = new FormAttachment(lblRegex, 4);
      data.right = new FormAttachment(100, -10);
      txtRegex.setLayoutData(data);
      // end layout stuff for regex
      Utils.changeStyles(rightComposite);
      // Restores the saved portion. The first field of the record selects the feature; a null
      // first field is treated as an empty record and all inputs are hidden.
      if (tempMap.get("SUBSTRING") != null)
      {
         DataFormatUtil util = new DataFormatUtil();
         String subString = (String) tempMap.get("SUBSTRING");
         String method = util.parseLeft(subString, 0, "", 1, fieldSep, false);
         if (method != null)
         {
            if (method.equals("LEFT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
               // exact from left
               try
               {
                  String startPosition = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  // Reads the last field as the length. For "LEFT␟5␟10" this gives start "5" and
                  // length "10".
                  String endPosition = util.parseLeft(subString, -1, fieldSep, 0, "", false);
                  txtStartingPosition.setText(startPosition);
                  txtEndingPosition.setText(endPosition);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbExactFrom.setText(LocalizedText.getLocalizedString("LEFT"));
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               lblRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("RIGHT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_EXACT_PORTIONING"));
               // exact from right
               try
               {
                  String startPosition = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String endPosition = util.parseLeft(subString, -1, fieldSep, 0, "", false);
                  txtStartingPosition.setText(startPosition);
                  txtEndingPosition.setText(endPosition);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbExactFrom.setText(LocalizedText.getLocalizedString("RIGHT"));
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("PARSERIGHT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
               // parse right
               try
               {
                  String startOccurance = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String startValue = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, false);
                  String endOccurance = util.parseLeft(subString, 3, fieldSep, 4, fieldSep, false);
                  // The end value is read to the end of the string, so a lenient record such as
                  // "PARSELEFT␟1␟<␟1␟>␟true" yields ">␟true" here. The check below splits that
                  // back into ">" plus the lenient flag.
                  String endValue = util.parseLeft(subString, 4, fieldSep, 0, "", false);
                  boolean useLenient = false;
                  // An end value that itself contained fieldSep would be misread as lenient.
                  // Values therefore must never contain fieldSep.
                  if (endValue.indexOf(fieldSep) != -1)
                  {
                     endValue = endValue.substring(0, endValue.indexOf(fieldSep));
                     useLenient = true;
                  }
                  txtStartValue.setText(startValue);
                  txtStartOccurence.setText(startOccurance);
                  txtEndValue.setText(endValue);
                  txtEndOccurence.setText(endOccurance);
                  btnRelativeLeniant.setSelection(useLenient);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbRelativeFrom.setText(LocalizedText.getLocalizedString("RIGHT"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("PARSELEFT"))
            {
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REL_PORTIONING"));
               // parse left
               try
               {
                  String startOccurance = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  String startValue = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, false);
                  String endOccurance = util.parseLeft(subString, 3, fieldSep, 4, fieldSep, false);
                  String endValue = util.parseLeft(subString, 4, fieldSep, 0, "", false);
                  boolean useLenient = false;
                  if (endValue.indexOf(fieldSep) != -1)
                  {
                     endValue = endValue.substring(0, endValue.indexOf(fieldSep));
                     useLenient = true;
                  }
                  txtStartValue.setText(startValue);
                  txtStartOccurence.setText(startOccurance);
                  txtEndValue.setText(endValue);
                  txtEndOccurence.setText(endOccurance);
                  btnRelativeLeniant.setSelection(useLenient);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               cmbRelativeFrom.setText(LocalizedText.getLocalizedString("LEFT"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if (method.equals("JSON_PATH"))
            {
               // JsonPath
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_JSON_PATH"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(true);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(true);
               txtJsonPath.setVisible(true);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               try
               {
                  String xpath = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, true);
                  txtJsonPath.setText(xpath);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if (method.equals("XPATH"))
            {
               // XPath
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_XPATH"));
               try
               {
                  String xpath = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, false);
                  // Namespace awareness is stored as the text "TRUE" or "FALSE". Index 1 of
                  // cmbNameSpace is the TRUE entry, matching the order of its items.
                  String ns = util.parseLeft(subString, 2, fieldSep, 3, fieldSep, true);
                  txtXPath.setText(xpath);
                  if ("TRUE".equalsIgnoreCase(ns))
                  {
                     cmbNameSpace.select(1);
                  }
                  else
                  {
                     cmbNameSpace.select(0);
                  }
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(true);
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(true);
               lblXNS.setVisible(true);
               txtXPath.setVisible(true);
               cmbNameSpace.setVisible(true);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if (method.equals("REGEX"))
            {
               // Regular Expression
               cmbFeature.setText(LocalizedText.getLocalizedString("BTN_REGEX"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(true);
               txtRegex.setVisible(true);
               try
               {
                  String regex = util.parseLeft(subString, 1, fieldSep, 2, fieldSep, true);
                  txtRegex.setText(regex);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               btnRegExHelp2.setVisible(true);
            }
         }
         else
         {
            // empty
            lblStartingPosition.setVisible(false);
            txtStartingPosition.setVisible(false);
            lblEndingPosition.setVisible(false);
            txtEndingPosition.setVisible(false);
            btnSessionVar3.setVisible(false);
            btnSessionVar4.setVisible(false);
            lblExactFrom.setVisible(false);
            cmbExactFrom.setVisible(false);
            lblStartValue.setVisible(false);
            txtStartValue.setVisible(false);
            lblEndValue.setVisible(false);
            txtEndValue.setVisible(false);
            lblStartOccurence.setVisible(false);
            txtStartOccurence.setVisible(false);
            lblEndOccurence.setVisible(false);
            txtEndOccurence.setVisible(false);
            lblRelativeFrom.setVisible(false);
            cmbRelativeFrom.setVisible(false);
            btnRelativeLeniant.setVisible(false);
            lblJsonPath.setVisible(false);
            txtJsonPath.setVisible(false);
            lblXPath.setVisible(false);
            lblXNS.setVisible(false);
            txtXPath.setVisible(false);
            cmbNameSpace.setVisible(false);
            lblRegex.setVisible(false);
            txtRegex.setVisible(false);
            btnRegExHelp2.setVisible(false);
         }
      }
      else
      {
         // nothing
         lblStartingPosition.setVisible(false);
         txtStartingPosition.setVisible(false);
         lblEndingPosition.setVisible(false);
         txtEndingPosition.setVisible(false);
         lblExactFrom.setVisible(false);
         btnSessionVar3.setVisible(false);
         btnSessionVar4.setVisible(false);
         cmbExactFrom.setVisible(false);
         lblStartValue.setVisible(false);
         txtStartValue.setVisible(false);
         lblEndValue.setVisible(false);
         txtEndValue.setVisible(false);
         lblStartOccurence.setVisible(false);
         txtStartOccurence.setVisible(false);
         lblEndOccurence.setVisible(false);
         txtEndOccurence.setVisible(false);
         lblRelativeFrom.setVisible(false);
         cmbRelativeFrom.setVisible(false);
         btnRelativeLeniant.setVisible(false);
         lblJsonPath.setVisible(false);
         txtJsonPath.setVisible(false);
         lblXPath.setVisible(false);
         lblXNS.setVisible(false);
         txtXPath.setVisible(false);
         cmbNameSpace.setVisible(false);
         lblRegex.setVisible(false);
         txtRegex.setVisible(false);
         btnRegExHelp2.setVisible(false);
         // No saved portion: "None" is shown, which is item 0 of cmbFeature.
         cmbFeature.select(0);
      }
      // Registered after the restore above, so setting cmbFeature's text during restore cannot
      // trigger this handler.
      cmbFeature.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            String feature = LocalizedText.getGUIKey(cmbFeature.getText());
            if ("BTN_EXACT_PORTIONING".equals(feature))
            {
               lblStartingPosition.setVisible(true);
               txtStartingPosition.setVisible(true);
               lblEndingPosition.setVisible(true);
               txtEndingPosition.setVisible(true);
               cmbExactFrom.setVisible(true);
               lblExactFrom.setVisible(true);
               lblStartValue.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               lblRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               // Switching feature clears the warning and the fields of the other portioning kind,
               // so a stale message or stale value from the previous feature does not carry over.
               lblWarning.setText("");
               txtStartValue.setText("");
               txtEndValue.setText("");
               txtStartOccurence.setText("");
               txtEndOccurence.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if ("BTN_REL_PORTIONING".equals(feature))
            {
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(true);
               txtStartValue.setVisible(true);
               lblEndValue.setVisible(true);
               txtEndValue.setVisible(true);
               lblStartOccurence.setVisible(true);
               txtStartOccurence.setVisible(true);
               lblEndOccurence.setVisible(true);
               txtEndOccurence.setVisible(true);
               lblRelativeFrom.setVisible(true);
               cmbRelativeFrom.setVisible(true);
               btnRelativeLeniant.setVisible(true);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
            else if ("BTN_XPATH".equals(feature))
            {
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(true);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(true);
               lblXNS.setVisible(true);
               txtXPath.setVisible(true);
               cmbNameSpace.setVisible(true);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_JSON_PATH".equals(feature))
            {
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(true);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(true);
               txtJsonPath.setVisible(true);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_REGEX".equals(feature))
            {
               btnRegExHelp2.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblRegex.setVisible(true);
               txtRegex.setVisible(true);
               btnRegExHelp2.setVisible(true);
            }
            else if ("BTN_NONE".equals(feature))
            {
               // "None" is the only choice that deletes the stored portion and re-enables Done.
               // The other choices rely on their field listeners to write a new SUBSTRING value.
               tempMap.remove("SUBSTRING");
               lblWarning.setText("");
               txtStartingPosition.setText("");
               txtEndingPosition.setText("");
               txtStartValue.setText("");
               txtEndValue.setText("");
               btnSessionVar3.setVisible(false);
               btnSessionVar4.setVisible(false);
               txtStartOccurence.setText("");
               txtEndOccurence.setText("");
               btnDone.setEnabled(true);
               lblJsonPath.setVisible(false);
               txtJsonPath.setVisible(false);
               lblXPath.setVisible(false);
               lblXNS.setVisible(false);
               txtXPath.setVisible(false);
               cmbNameSpace.setVisible(false);
               lblStartingPosition.setVisible(false);
               txtStartingPosition.setVisible(false);
               lblEndingPosition.setVisible(false);
               txtEndingPosition.setVisible(false);
               lblExactFrom.setVisible(false);
               cmbExactFrom.setVisible(false);
               lblStartValue.setVisible(false);
               txtStartValue.setVisible(false);
               lblEndValue.setVisible(false);
               txtEndValue.setVisible(false);
               lblStartOccurence.setVisible(false);
               txtStartOccurence.setVisible(false);
               lblEndOccurence.setVisible(false);
               txtEndOccurence.setVisible(false);
               lblRelativeFrom.setVisible(false);
               cmbRelativeFrom.setVisible(false);
               btnRelativeLeniant.setVisible(false);
               lblRegex.setVisible(false);
               txtRegex.setVisible(false);
               btnRegExHelp2.setVisible(false);
            }
         }
      });
   }
}
