package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for one outbound element field; each loadXxx fills a widget from the field model and each
 * saveXxx writes the widget back.
 */
public class ElementScreen extends OutboundFieldScreenBase
{
	Shell shell = (Shell)Session.getAttribute("SHELL");
	
	Object object;
	Loop loop;
	
	ArrayList inboundRecordModelForElement;
	
	Label lblDefVal;
	
	Text txtDefVal;
	Text txtPattern;
	Text txtLength;
	Text txtConstantRepeat;
	Text txtPrecision;
	
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbOnError;
	Combo cmbSourceType;
	CustomCombo1 cmbConstantValue;

		
      private void loadPadDirSelection() {
              // A missing pad direction is stored as RIGHT, so loading also changes the model.
              if (field.getPaddir() == null) field.setPaddir("RIGHT");
              cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
	  }
      private void savePadDirSelection() {
              try {
	              String dir = cmbPadDir.getText();
	              // Only the localized LEFT label maps to LEFT; any other text, including empty,
	              // saves RIGHT.
	              if (dir.equals(LocalizedText.getLocalizedString("LEFT"))) field.setPaddir("LEFT");
	              else field.setPaddir("RIGHT");
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
	  }

      private void loadFillCharSelection() {
              String fillChar = field.getFillChar();
              // A missing fill character becomes a space in the model; a space is shown as its
              // localized name because a bare blank would read as empty.
              if (fillChar == null) {
                      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
                      field.setFillChar(" ");
              } 
              else if (fillChar.equals(" ")) {
                      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
              }
              else 	cmbFillChar.setText(fillChar);	
	  }
  
      private void saveFillCharSelection() {
              try {
	              String fillChar = cmbFillChar.getText();
	              // Empty combo text clears the fill character to null, while the localized space
	              // label saves a real space.
	              if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) field.setFillChar(" ");
	              else if(fillChar.length()==0) field.setFillChar(null);
	              else field.setFillChar(fillChar);
              }	
              catch (Throwable t) {
                      new ExceptionScreen(t);
              }
	  }
  
      private void loadLengthSelection() {
              txtLength.setText((field.getLength() != null) ? field.getLength() : "");
	  }

      private void saveLengthSelection() {
              try {
	              txtLength.setText(txtLength.getText().trim());
	              // A blank or non-numeric length throws here; for fixed-length-like layouts the
	              // user is warned, the box is reset to "0" and the method returns without saving,
	              // otherwise "0" is saved silently.
	              int intLength = Integer.parseInt(txtLength.getText());
	              String fieldType = cmbFieldType.getText();
				  // Packed integers allow lengths 0 to 7; a larger or negative value is shown as
				  // an error and replaced by 7 before saving.
				  if ((LocalizedText.getLocalizedString("PACKED_INT")).equals(fieldType) && (intLength < 0 || intLength > 7)) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("7");
				  }
				  // Zoned integers allow lengths 0 to 19; out-of-range values are replaced by 19.
				  if ((LocalizedText.getLocalizedString("ZONED_INT")).equals(fieldType) && (intLength < 0 || intLength > 19)) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("19");
				  }
              } catch(Exception e) {
				  if (OutboundController.isFixedLengthLike()) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("0");
					  return;
				  }
				  txtLength.setText("0");
              } 
              field.setLength(txtLength.getText());
	  }
      
      private void loadInboundDatePatternSelection() {
              txtInboundDatePattern.setText((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
	  }

      private void saveInboundDatePatternSelection() {
              field.setInboundPattern(txtInboundDatePattern.getText());
	  }
      
      private void loadPatternSelection() {
      		txtPattern.setText((field.getPattern() != null) ? field.getPattern() : "");
      }

      private void savePatternSelection() {
              field.setPattern(txtPattern.getText());
              // An empty, editable length defaults to the pattern length, for example "yyyyMMdd"
              // gives 8.
              if (txtLength.isEnabled() && txtLength.getText().length() == 0) {
                      txtLength.setText("" + txtPattern.getText().length());
              }
	  }
      	
      private void loadPrecisionSelection() {
              txtPrecision.setText(""+field.getPrecision());
	  }

      private void savePrecisionSelection() {
              field.setPrecision(txtPrecision.getText());
	  }
      
      private void loadRecordTypeSelection() {
              loadSourceTypeSelection();
              String fieldType = (field.getFieldType() != null) ? field.getFieldType() : "";
              String recType = (field.getRecordType() != null) ? field.getRecordType() : "";
              String locRecType = Utils.getLocalizedRecordType(recType);
              String mapName = (field.getMapName() != null) ? field.getMapName() : "";
              String locMapName = this.getLocalizedMapName(recType, mapName);
              if ("VARIABLE_COLLECTION".equals(recType)) {
                      this.showVarCollectionActionWidgets();
              } else {
                      this.removeVarCollectionActionWidgets();
              }

              // The combo shows record types combined with their parent, so the stored type is
              // translated into that combined label before it is looked up.
              String parentAndRecType = DataProvider.getRecordTypeForCombo(getParent(object, field), locRecType, isChildDupeOfParent(object, field, recType));
              // A stored record type that is no longer offered is cleared from the field together
              // with its map name, rather than being kept as a value the combo cannot show.
              if (cmbRecordType.indexOf(parentAndRecType) == -1) {
                      cmbRecordType.select(0);
                      cmbMapName.select(0);
                      field.setRecordType(null);
                      field.setMapName(null);
              } else {
                      cmbRecordType.setText(parentAndRecType);
                      cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(parentAndRecType, true)));
                      // Session data map names can be free text, so a stored name becomes the only
                      // combo item instead of being matched against the list.
                      if (Utils.getCoreRecordType(recType).equals("SESSION_DATA")) {
                              if (btnSessionMapName != null) {
                                      btnSessionMapName.setEnabled(true);
                              }

                              if (mapName.length() > 0) {
                                      cmbMapName.removeAll();
                                      cmbMapName.setItems(new String[]{locMapName});
                                      cmbMapName.select(0);
                              }
                      }
                      else if (!"ACCOUNT_KEYS".equals(recType) && !"TRADING_PARTNER_KEYS".equals(recType)) {
                              if (cmbMapName.indexOf(mapName) == -1) {
                                      if (cmbMapName.indexOf(locMapName) == -1) {
                                              cmbMapName.select(0);
                                              field.setMapName(null);
                                      } else {
                                              cmbMapName.select(cmbMapName.indexOf(locMapName));
                                      }
                              } else {
                                      cmbMapName.select(cmbMapName.indexOf(mapName));
                              }
                      } else {
                              if (btnSessionMapName != null) {
                                      btnSessionMapName.setEnabled(false);
                              }

                              // For account and trading-partner keys a name missing from the list
                              // is still shown as typed text.
                              if (cmbMapName.indexOf(locMapName) == -1) {
                                      cmbMapName.setText(locMapName);
                              } else {
                                      cmbMapName.select(cmbMapName.indexOf(locMapName));
                              }
                      }
              }

              String curLocRecType = cmbRecordType.getText();
              String curLocMapName = cmbMapName.getText();
              String curLocFieldType = cmbFieldType.getText();
              // The field counts as mapped only when record type, map name and field type all hold
              // real choices rather than the placeholder entries.
              if (!curLocRecType.equals(LocalizedText.getLocalizedString("SELECT")) && !curLocRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !curLocMapName.equals(LocalizedText.getLocalizedString("SELECT")) && !curLocMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !curLocFieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
                      field.setHasMapping(true);
              } else {
                      field.setHasMapping(false);
              }

              OutboundController.calcPercentMapped();
              // With inbound data as source, the inbound trees follow the record choice: the
              // placeholder clears every selection, anything else reselects the matching tree
              // item.
              if (this.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
                      if (cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
                              inboundDataHeaderTree.deselectAll();
                              inboundDataBodyTree.deselectAll();
                              inboundDataTrailerTree.deselectAll();
                              selectedInboundDataTreeItem = null;
                      } 
                      else {
                              this.setSelectedInboundDataTreeItem();
                              if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
                                      this.checkForRepeatingFG();
                              }
                      }

                      this.loadMapRepetitionIndex();
              } else {
                      selectedInboundDataTreeItem = null;
              }

      }

      private void saveRecordTypeSelection() {
              try {
	              String locRecType = cmbRecordType.getText();
                  String recType = Utils.getCoreRecordType(locRecType);
                  // A null field type is treated as a constant, so its value is kept; only
                  // non-property, non-constant types drop their value when the record type
                  // changes.
                  String fieldTypeTest = (field.getFieldType() != null) ? field.getFieldType() : "CONSTANT";
                  if (fieldTypeTest != null && !fieldTypeTest.equals("PROPERTY") && !fieldTypeTest.equals("CONSTANT")) {
                      field.setValue(null);
                  }
              
	              if ("VARIABLE_COLLECTION".equals(recType)) {
	                      this.showVarCollectionActionWidgets();
	              } 
	              else {
	                      this.removeVarCollectionActionWidgets();
	              }
              
	              if ("SESSION_DATA".equals(recType)) {
                      // Unlike the load path, this assumes the session map-name button exists.
                      btnSessionMapName.setEnabled(true);
                      
	              } 
	              else {
	                      btnSessionMapName.setEnabled(false);
	              }
              
	              if (!locRecType.equals(LocalizedText.getLocalizedString("SELECT")) && !locRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                      field.setRecordType(recType);
                      field.setMapName(null);
                      // The map-name list is rebuilt for the new record type and, for inbound-data
                      // sources, replaced by the field-group items; the map name is reset to the
                      // first entry.
                      cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(cmbRecordType.getText(), true)));
                      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
                              cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
                              cmbMapName.setEnabled(true);
                      }
                      cmbMapName.select(0);
	              
	             
		                  com.norsalor.bridgegate.Record record = null;
		                  int idx = cmbRecordType.getSelectionIndex();
		                  if (idx != -1) {
			                  try {
						          // Relies on the record-type combo items being in the same order
						          // as inboundRecordModelForElement, so the combo index picks the
						          // matching record.
						          record = (com.norsalor.bridgegate.Record)this.inboundRecordModelForElement.get(idx);
						          // When the indexed record's type differs from the chosen core
						          // type, the record is taken from the selected inbound tree item
						          // instead; any exception here leaves record as found so far, and
						          // a null falls back to a lookup by type.
						          if (!record.getRecordType().equals(recType)) {
						        	  if (selectedInboundDataTreeItem.getData() instanceof Field) {
						        		  record = ((Field)selectedInboundDataTreeItem.getData()).getParentRecord();
						        	  } 
						        	  else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
						        		  record = (FieldGroup)selectedInboundDataTreeItem.getData();
						        	  } 
						        	  else {
						        		  record = null;
						        	  }
						          }
			                  } 
			                  catch (Exception e) {
			                	  
			                  }
		                  }
		                
		                  if (record == null) {
			                  record = DataProvider.getRecordByType(recType);
		                  }
		
		                  if (record != null) {
		                	  field.setParent(record.getParentStringSimple());
		                  }
	              } 
	              else {
	                      field.setHasMapping(false);
	                      field.setRecordType(null);
	                      cmbMapName.removeAll();
	                      cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	                      cmbMapName.setText(cmbMapName.getItem(0));
	                      field.setMapName(null);
	              }
              
                  // Tree labels come from toString, so the loop's text is used when the element
                  // belongs to a loop.
                  if (loop != null) selectedTreeItem.setText(loop.toString());
                  else selectedTreeItem.setText(field.toString());
                  resetIconImage();
                  OutboundController.calcPercentMapped();
              } catch(Exception e) {
            	  new ExceptionScreen(e);
              }
      }
      
	  @Override
	  protected void saveMapNameSelection() {
		  super.saveMapNameSelection();
		  // Only a named map within a typed loop switches the tree item to the loop icon.
		  if (field.getMapName() != null && loop != null && loop.getType() != null && loop.getType().length() > 0) {
           	  selectedTreeItem.setText(loop.toString());
           	  selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
		  }
      }

	  private void loadOnErrorSelection() {
              cmbOnError.setText((field.isKeepOrigDataOnError()) ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText.getLocalizedString("LEAVE_BLANK"));
	  }
	  
	  private void saveOnErrorSelection() {
		      String onError = cmbOnError.getText();
		      // Keeping original data on error discards any default value and disables its input,
		      // since the default would never be used.
		      if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
		              field.setKeepOrigDataOnError(true);
		              field.setDefaultValue(null);
		              lblDefVal.setEnabled(false);
		              txtDefVal.setEnabled(false);
		      } 
		      else {
		              lblDefVal.setEnabled(true);
		              txtDefVal.setEnabled(true);
		              field.setKeepOrigDataOnError(false);
		      }
	  }

	  // default value
      private void loadDefaultValueSelection() {
              // The default value text is only loaded while it is editable; with original data
              // kept, the box keeps its previous text.
              String onError = cmbOnError.getText();
              if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
                      lblDefVal.setEnabled(false);
                      txtDefVal.setEnabled(false);
              }
              else {
                      lblDefVal.setEnabled(true);
                      txtDefVal.setEnabled(true);
                      txtDefVal.setText((field.getDefaultValue() != null) ? field.getDefaultValue() : "");
              }
	  }

	  private void saveDefaultValueSelection() {
              try {
	              String val = txtDefVal.getText();
	              // An empty default value is stored as null.
	              if (val.equals("")) val = null;
	              field.setDefaultValue(val);
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
	  }
	  // end default value    
      
      private void loadConstantValueSelection() {
              // A constant counts as mapped on its own, so record type and map name are cleared
              // and the mapping flag is set before the percentage is recalculated.
              field.setHasMapping(true);
              field.setRecordType(null);
              field.setMapName(null);
              String value = (field.getValue() != null) ? field.getValue() : "";
              value = Constant.getLocalizedTypeFromConstantType(value);
              DataProvider.loadConstantValueSelection(cmbConstantValue, value);

              try {
                      // Length is the constant's localized text length times the repeat count, for
                      // example a 2-character value repeated 3 times gives 6.
                      txtLength.setText("" + value.length() * field.getRepeat());
                      field.setLength(txtLength.getText());
              } 
              catch (Exception ex) {
                      ex.printStackTrace();
              }

              OutboundController.calcPercentMapped();
      }

      private void saveConstantValueSelection() {
              try {
                      field.setRecordType(null);
                      field.setMapName(null);
                      txtLength.setText("");
                      String value = cmbConstantValue.getText();
                      if (value.equals(LocalizedText.getLocalizedString("NONE"))) value = "";
                      else value = Constant.getConstantTypeFromLocalizedType(value);
                      field.setValue(value);
                      // Length comes from the displayed localized text, not from the stored
                      // constant type, so it can differ from the length computed in
                      // saveConstantRepeatSelection.
                      int length = cmbConstantValue.getText().length();
                      // A non-numeric repeat throws here and is reported through ExceptionScreen;
                      // by then the value is already saved and the length box left empty.
                      int repeats = Integer.parseInt(txtConstantRepeat.getText());
                      txtLength.setText("" + length * repeats);
                      field.setLength(txtLength.getText());
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
      }

      private void saveConstantRepeatSelection() {
              try {
	              // Constant length here is the length of the stored token: "CRLF" counts 4 and
	              // "%RECORD_DELIMITER%" counts 18, so the length becomes 4 × repeats for a CRLF,
	              // whatever its localized label.
	              String value = cmbConstantValue.getText();
	              if (value.equals(LocalizedText.getLocalizedString("NONE"))) value = null;
	              else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) value = "CRLF";
	              else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) value = "%RECORD_DELIMITER%"; 
	              if (value == null) value = "";
	              int length = value.length();
	              int repeats = Integer.parseInt(txtConstantRepeat.getText());
	              txtLength.setText("" + length*repeats);
	              field.setLength(txtLength.getText());
	              field.setRepeat(txtConstantRepeat.getText());
	              
	              // Assumes the selected tree item has a parent whose data is a Loop; any other
	              // parent ends in the catch, which resets the repeat text and shows a format
	              // error.
	              Loop parentItem = (Loop)selectedTreeItem.getParentItem().getData();
	              Field e = parentItem.getField();
	              
	              // After the element's repeat is saved, the parent loop's field repeat is set to
	              // 0.
	              e.setRepeat(0); 
	              
	              System.out.println(selectedTreeItem.getParentItem().getItems());
	              
              } catch (Throwable t) {
                  txtConstantRepeat.setText("" + field.getRepeat());
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));	
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));

                  box.open();
              }
      }
      
      private void loadConstantRepeatSelection() {
              int repeat = field.getRepeat();
              // A repeat of 0 is treated as 1 and written back to the field.
              if (repeat == 0) {
                      repeat = 1;
                      field.setRepeat(1);
              }
              txtConstantRepeat.setText("" + field.getRepeat());
      }



}
