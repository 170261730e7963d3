package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AdvancedPropertiesDialog
{
  Shell                    shell				= null;
  TabFolder                tabFolder      = null;
  TabItem                  alphaMaskTab	= null;

  HashMap <String, Object> tempMap         = null;
  TreeItem                 lastSelectedStripItem = null;

  // Stripping Components
  public Tree     strippingTree     = null;
  public Text     txtValueToStrip   = null;
  public Button   btnVerbatimStrip  = null;
  public Button   btnRegExStrip     = null;

  /**
   * Fills the edit controls from the first selected tree item. With nothing selected, the controls
   * and lastSelectedStripItem stay as they were. Only verbatim and regex labels refill the text
   * box; other labels leave it unchanged but still become the last selected item.
   */
  public void selectStrip()
  {
    TreeItem[] items = strippingTree.getSelection();
    if (items != null && items.length > 0)
    {
      // The edit controls are enabled only once an item has been chosen.
      txtValueToStrip.setEnabled(true);
      btnVerbatimStrip.setEnabled(true);
      btnRegExStrip.setEnabled(true);

      TreeItem item = items[0];
      String   data = item.getText();

      // Tags are matched in their localized form, so labels must be built with the same locale
      // that is active here.
      if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1)
      {
        // The label is the strip value, a space, then the localized tag. Cutting at " " + tag
        // keeps only the value. This relies on labels being built in that exact form; a label
        // holding the tag without a leading space makes indexOf return -1 and substring throw.
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
        txtValueToStrip.setText(strip);
        btnVerbatimStrip.setSelection(true);
        btnRegExStrip.setSelection(false);
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
        txtValueToStrip.setText(strip);
        btnRegExStrip.setSelection(true);
        btnVerbatimStrip.setSelection(false);
      }

      // Remembered so a later edit can be applied to this item.
      lastSelectedStripItem = item;
    }
  }

  /**
   * Rebuilds the strip list from the tree's item labels in tree order, so item order is the stored
   * order. With no items, "STRIPS" is set to the empty string. tempMap must be set before this is
   * called.
   */
  public String recreateStrips()
  {
    TreeItem[] items   = strippingTree.getItems();
    String     strips  = "";

    for (int i = 0; i < items.length; i ++)
    {
      TreeItem item = items[i];
      String   data = item.getText();

      if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
        // Each verbatim entry is the text before " [VERBATIM]" followed by char 31 and then char
        // 30, with no leading marker. For example, an item "abc [VERBATIM]" adds "abc" + (char) 31
        // + (char) 30.
        strips += strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
        // Regex entries are set apart from verbatim ones only by a leading char 29. The same 31/30
        // pair closes them.
        strips += (char) 29 + strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
        // XPath entries start with char 28. Every entry type shares the same 31/30 terminator.
        strips += (char) 28 + strip + (char) 31 + (char) 30;
      }
      else
      if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1)
      {
        String strip = data.substring(0, data.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
        // JSONPath entries start with char 27. An item whose text holds none of the four localized
        // tags adds nothing to the result.
        strips += (char) 27 + strip + (char) 31 + (char) 30;
      }
    }

    tempMap.put("STRIPS", strips);

    return strips;
  }

  private void createAlphaMaskTab()
  {
    ViewForm            childForm        = new ViewForm(tabFolder, SWT.NONE);
    FormData 		        data	     		 = null;

    alphaMaskTab.setControl(childForm);

    Composite           composite        = new Composite(childForm, SWT.NONE);

    composite.setLayout(new FormLayout());
    childForm.setContent(composite);

    Label               lblMessage1      = new Label(composite, SWT.NONE);
    lblMessage1.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_1"));

    Label               lblMessage2      = new Label(composite, SWT.NONE);
    lblMessage2.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_2"));

    Label               lblMessage3      = new Label(composite, SWT.NONE);
    lblMessage3.setText(LocalizedText.getLocalizedString("LBL_DATA_FORMAT_RESULT_3"));

    Label               lblMessage4      = new Label(composite, SWT.NONE);
    lblMessage4.setText(LocalizedText.getLocalizedString("LBL_MUST_USE_CAP_X_AS_MSK_CHAR"));

    Label               lblAlphaMask     = new Label(composite, SWT.NONE);
    lblAlphaMask.setText(LocalizedText.getLocalizedString("LBL_ALPHA_MSK."));

    Combo               cmbAlphaMask     = new Combo(composite, SWT.BORDER);
    cmbAlphaMask.setItems(new String[] {LocalizedText.getLocalizedString("MASK_PHONE"), LocalizedText.getLocalizedString("MASK_SSN"), LocalizedText.getLocalizedString("MASK_ZIP"), LocalizedText.getLocalizedString("MASK_ZIP_PLUS4")});
    // The stored value is a GUI key that is shown in the current locale. When "MASK" is absent,
    // the combo starts empty.
    cmbAlphaMask.setText(tempMap.get("MASK") != null ? LocalizedText.getLocalizedString((String) tempMap.get("MASK"), Locale.getDefault(), false) : "");
    cmbAlphaMask.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent event)
      {
        // The map stores the GUI key rather than the displayed text, so the stored mask does not
        // depend on the locale. Typed text that is not a known label goes through getGUIKey as it
        // is.
        tempMap.put("MASK", LocalizedText.getGUIKey(cmbAlphaMask.getText()));
      }
    });

    Label               lblTestHere      = new Label(composite, SWT.NONE);
    lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_ALPHA_MSK_HERE"));

    Label               lblTestData      = new Label(composite, SWT.NONE);
    lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

    Text                txtTestData      = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

    Label               lblTestResult    = new Label(composite, SWT.NONE);
    lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

    Text                txtTestResult    = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
    txtTestResult.setBackground(Session.getWhite());

    Button              btnTest          = new Button(composite, SWT.PUSH);
    btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
    btnTest.addListener(SWT.Selection, new Listener()
    {
        @Override
        public void handleEvent(Event event)
        {
          try
          {
            DataFormatUtil formatter = new DataFormatUtil();
            txtTestResult.setText("");

            String data   = txtTestData.getText();
            // The combo text is mapped back to its key, matching what focusLost stores. The test
            // therefore runs the same mask value that is saved.
            String mask   = LocalizedText.getGUIKey(cmbAlphaMask.getText());
            String result = formatter.mask(data, mask);

            txtTestResult.setText(result);
          }
          catch (Exception e)
          {
              String message = e.getMessage();
              if (message != null && message.indexOf("For input string:") != 1)
              {
                // The library's "For input string:" wording is replaced with the localized phrase
                // before it is shown.
                message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
              }

              // Any failure from masking is reported in a dialog instead of being thrown out of
              // the listener. The result box stays empty because it was cleared before the
              // attempt.
              MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
              box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TEST_ALPHA_MSK") + message);
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
          }
        }
      }
    );

    data = new FormData();

    data = new FormData();
    data.top	  = new FormAttachment(0, 10);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage1.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage1, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage2.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage2, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage3.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage3, 8);
    data.left		= new FormAttachment(0, 10);
    data.right	= new FormAttachment(100, -10);
    lblMessage4.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage4, 20);
    data.left		= new FormAttachment(0, 10);
    lblAlphaMask.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblMessage4, 20);
    // The controls on the right start 120 pixels from the left edge, leaving a label column on the
    // left. They line up with the test boxes below.
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    cmbAlphaMask.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblAlphaMask, 20);
    data.left		= new FormAttachment(0, 10);
    lblTestHere.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblTestHere, 8);
    data.left		= new FormAttachment(0, 10);
    lblTestData.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(lblTestHere, 8);
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    // A fixed height of 80 pixels lets the wrapped, scrolling text show several lines.
    data.height	= 80;
    txtTestData.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestData, 8);
    data.left		= new FormAttachment(0, 10);
    lblTestResult.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestData, 8);
    data.left		= new FormAttachment(0, 120);
    data.right	= new FormAttachment(100, -10);
    data.height	= 80;
    txtTestResult.setLayoutData(data);

    data = new FormData();
    data.top	  = new FormAttachment(txtTestResult, 15);
    data.left		= new FormAttachment(0, 50);
    data.right	= new FormAttachment(100, -50);
    btnTest.setLayoutData(data);

    // Called last, after all children exist, so that every control in the composite is covered.
    Utils.changeStyles(composite);
  }

}
