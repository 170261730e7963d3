package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdvancedPropertiesDialog
{
  /**
   * Builds the instruction string for the feature picked in cmbFeature, or returns null when it
   * matches none of the five known keys. The output has the same layout the verify methods store
   * under "SUBSTRING".
   */
  private String getSubInstructions()
  {
    String retVal = null;
    // The combo shows localized text, so it is mapped back to its GUI key before comparing;
    // comparing the raw text would fail in any non-English locale.
    String feature = LocalizedText.getGUIKey(cmbFeature.getText());
    if ("BTN_EXACT_PORTIONING".equals(feature))
    {
      // The side is stored as the fixed token "LEFT" or "RIGHT", never the localized label, so
      // saved values do not depend on language. A left cut from 3 to 7 gives "LEFT", 3 and 7
      // joined by fieldSep.
      retVal = (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT")) ?
          "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
          fieldSep + txtEndingPosition.getText();
    }
    else if ("BTN_REL_PORTIONING".equals(feature))
    {
      // Field order is side, start occurrence, start value, end occurrence, end value. A sixth
      // "true" field is added only when the lenient box is ticked; otherwise there are five
      // fields.
      retVal = (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT")) ?
          "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() +
          fieldSep + txtStartValue.getText() + fieldSep + txtEndOccurence.getText() +
          fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" :
          "");
    }
    else if ("BTN_XPATH".equals(feature))
    {
      // The namespace is always appended, even when empty, so an XPath instruction always has
      // three fields.
      retVal = "XPATH" + fieldSep + txtXPath.getText() + fieldSep + cmbNameSpace.getText();
    }
    else if ("BTN_JSON_PATH".equals(feature))
    {
      retVal = "JSON_PATH" + fieldSep + txtJsonPath.getText();
    }
    else if ("BTN_REGEX".equals(feature))
    {
      retVal = "REGEX" + fieldSep + txtRegex.getText();
    }
    return retVal;
  }

  /**
   * Checks the start occurrence and refreshes the "SUBSTRING" entry in tempMap. Zero is accepted
   * here, unlike the start and end positions.
   */
  public void verifyStartOccurence()
  {
    try
    {
      int iValue = Integer.parseInt(txtStartOccurence.getText());
      if (iValue < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_LESS_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      btnDone.setEnabled(false);
      lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_OCCUR"));
    }

    // Set the temporary map
    tempMap.put("SUBSTRING", (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
        ? "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() + fieldSep + txtStartValue.getText() + fieldSep
        + txtEndOccurence.getText() + fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" : ""));
  }

  /**
   * Same checks as verifyStartOccurence, applied to the end occurrence, with its own message.
   */
  public void verifyEndOccurence()
  {
    try
    {
      int iValue = Integer.parseInt(txtEndOccurence.getText());
      if (iValue < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_LESS_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      btnDone.setEnabled(false);
      lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_OCCUR"));
    }

    // Set the temporary map
    tempMap.put("SUBSTRING", (cmbRelativeFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
        ? "PARSELEFT" : "PARSERIGHT") + fieldSep + txtStartOccurence.getText() + fieldSep + txtStartValue.getText() + fieldSep
        + txtEndOccurence.getText() + fieldSep + txtEndValue.getText() + (btnRelativeLeniant.getSelection() ? fieldSep + "true" : ""));
  }

  /**
   * Positions must be at least 1, so zero is rejected along with negatives.
   */
  public void verifyEndingPosition()
  {
    try
    {
      int iValue = Integer.parseInt(txtEndingPosition.getText());
      if (iValue <= 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      // When the feature is BTN_NONE, a bad number leaves Done and the warning as they are.
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        if ("BTN_EXACT_PORTIONING".equals(feature))
        {
          lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_NO_CHAR") + ". " +
              LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
        }
        else
        {
          lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_END_POSITION") +
              ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
        }
      }
    }
    // Rebuilds the exact-portioning entry in the same layout getSubInstructions uses for
    // BTN_EXACT_PORTIONING.
    tempMap.put("SUBSTRING",
        (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
            ? "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
            fieldSep + txtEndingPosition.getText());
  }

  public void verifyJsonPath()
  {
    try
    {
      if (txtJsonPath.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_PATH"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "JSON_PATH" + fieldSep + txtJsonPath.getText());
  }

  public void verifyXPath()
  {
    try
    {
      if (txtXPath.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_PATH"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "XPATH" + fieldSep + txtXPath.getText() + fieldSep
        + cmbNameSpace.getText());
  }

  public void verifyRegex()
  {
    try
    {
      if (txtRegex.getText().length() < 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_REGEX"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING", "REGEX" + fieldSep + txtRegex.getText());
  }

  /**
   * Mirror of verifyEndingPosition for the starting position, writing the same combined entry.
   */
  public void verifyStartingPosition()
  {
    try
    {
      int iValue = Integer.parseInt(txtStartingPosition.getText());
      if (iValue <= 0)
      {
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
      else
      {
        btnDone.setEnabled(true);
        lblWarning.setText("");
      }
    }
    catch (Exception e)
    {
      String feature = cmbFeature.getText();
      if (!feature.equals("BTN_NONE"))
      {
        btnDone.setEnabled(false);
        lblWarning.setText(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_START_POSITION") +
            ". " + LocalizedText.getLocalizedString("BOX_ZERO_NOT_VALID"));
      }
    }
    tempMap.put("SUBSTRING",
        (cmbExactFrom.getText().equals(LocalizedText.getLocalizedString("LEFT"))
            ? "LEFT" : "RIGHT") + fieldSep + txtStartingPosition.getText() +
            fieldSep + txtEndingPosition.getText());
  }

  /**
   * Holds the latest instruction under the single key "SUBSTRING"; each verify method replaces it.
   */
  HashMap tempMap;
  Button btnRelativeLeniant;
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
  Label lblWarning = null;
  /**
   * The ASCII unit separator joins the fields of every instruction string, so typed text is
   * unlikely to contain it; parsers must split on this same character.
   */
  protected String fieldSep = "\u001f";
  Button btnDone;
}
