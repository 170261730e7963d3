package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.screen.inbound.CreateNewDataValidationContainsValueDialog;
import com.norsalor.bridgegate.gui.screen.inbound.RenameDataValidationContainsValueDialog;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FieldScreen extends OutboundFieldScreenBase {

	// byPass controls //
	public Table tblByPassValidation;
	Shell shell;
	Display display;
	Button btnByPassValidationAdd;
    Button btnByPassValidationAddMulti;
	Button btnByPassValidationModify;
	Button btnByPassValidationDelete;
	Label lblByPassFieldValidation;
	
    /**
     * This method builds the bypass-validation table and its Add, Quick Add, Modify and Delete
     * buttons. Every control starts hidden, and showByPassFieldValidation reveals them.
     */
    private void addByPassValidationFields(Composite centerComposite) {
		
 		// Table //
       	tblByPassValidation = new Table(centerComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        tblByPassValidation.setLinesVisible(true);
        tblByPassValidation.setHeaderVisible(true);
        // The table stays hidden until showByPassFieldValidation(true) is called.
        tblByPassValidation.setVisible(false);
		tblByPassValidation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both buttons start disabled and are enabled again only when at least one row is
				// selected.
				btnByPassValidationDelete.setEnabled(false);
				btnByPassValidationModify.setEnabled(false);
				
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}				
			}
		});
                
        final TableColumn column1 = new TableColumn(tblByPassValidation, SWT.NONE);
        column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_VALUE"));
        column1.setWidth(100);
        
        final TableColumn column2 = new TableColumn(tblByPassValidation, SWT.NONE);
        column2.setText(LocalizedText.getLocalizedString("DESCRIPTION"));
        column2.setWidth(350);
        
		Listener tblSortListener = new Listener() {
			public void handleEvent(Event e) {
				btnByPassValidationDelete.setEnabled(false);
				btnByPassValidationModify.setEnabled(false);

				TableColumn sortColumn = tblByPassValidation.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = tblByPassValidation.getSortDirection();

				// Clicking the column that is already sorted flips its direction. Clicking a new
				// column always starts ascending.
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tblByPassValidation.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_WAIT));
				TableItem[] items = tblByPassValidation.getItems();
				// The map lets each sorted key find its partner cell again after the table is
				// cleared. Because the key is cell text, rows with equal text in the sorted column
				// share one map entry.
				HashMap itemMap = new HashMap();
				ArrayList<String> sortVals = new ArrayList<String>();

				// Column 1 sorts on the value text and column 2 on the description. The text of
				// the sorted column becomes the map key, and the other cell becomes its paired
				// entry.
				int index = currentColumn == column1 ? 0 : 1;

				for (int i = 0; i < items.length; i++) {
					// A row takes part in the sort only when both its value and its description
					// are non-empty.
					if (items[i].getText(0).length()>0 && items[i].getText(1).length()>0) {
						
						if (index == 0) {
							itemMap.put(items[i].getText(0), items[i]
									.getText(1));
							sortVals.add(items[i].getText(0));
						} else {
							itemMap.put(items[i].getText(1), items[i]
									.getText(0));
							sortVals.add(items[i].getText(1));
						}
						
					}
				}

				if (dir == SWT.UP) {
					Collections.sort(sortVals);
				} else {
					Collections.sort(sortVals, Collections.reverseOrder());
				}
				// The rows are rebuilt from the sorted list. Any selection is lost, which is why
				// Delete and Modify are disabled at the start of this handler.
				tblByPassValidation.removeAll();

				for (int i = 0; i < sortVals.size(); i++) {
					// The insert index i places each new row in sorted order. The second cell is
					// taken from the map, so it comes from the last row that had this key.
					TableItem item = new TableItem(tblByPassValidation, SWT.NONE, i);
					if (index == 0) {
						item.setText(new String[] { sortVals.get(i),
								(String) itemMap.get((sortVals.get(i))) });
					} else {
						item
								.setText(new String[] {
										(String) itemMap
												.get((sortVals.get(i))),
										sortVals.get(i) });
					}
				}

				// The sort column and direction are stored only after the rows are rebuilt, so the
				// header arrow matches the table's order.
				tblByPassValidation.setSortColumn(currentColumn);
				tblByPassValidation.setSortDirection(dir);
				tblByPassValidation.setCursor(new Cursor(display, SWT.CURSOR_ARROW));
			}
		};
        
        column1.addListener(SWT.Selection, tblSortListener);
        column2.addListener(SWT.Selection, tblSortListener);
        
        // The initial sort indicator is column 1 ascending. The first click on column 1 therefore
        // sorts descending.
        tblByPassValidation.setSortColumn(column1);
        tblByPassValidation.setSortDirection(SWT.UP);
        
        // Button - Add
        btnByPassValidationAdd = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationAdd.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUE"));
        btnByPassValidationAdd.setVisible(false);
        
        btnByPassValidationAdd.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		     		   		
        		new CreateNewDataValidationContainsValueDialog(tblByPassValidation,field) {
    				@Override
    				public void addToField(String value, String desc) {
    					FieldScreen.this.field.addByPassValidationList(value, desc);
    				}
    				@Override
    				protected String getTitle() {
    	        		return "DIAG_NEW_BY_PASS_VALIDATION_TIT"; 
    				}
    				@Override
    				protected String getDescription() {
    	        		return "DIAG_NEW_BY_PASS_VALIDATION_DESC"; 
    				}
    			};

				
				// The dialog may change the table or its selection, so the button state is checked
				// again after it returns.
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}				
				
        	}
        });
        
 		// Button - Add Multiple ( QuickAdd )        
 		btnByPassValidationAddMulti = new Button(centerComposite, SWT.PUSH);
 		btnByPassValidationAddMulti.setText(LocalizedText.getLocalizedString("BTN_NEW_VALUES_QUICK_ADD"));
 		btnByPassValidationAddMulti.setVisible(false);
 		
 		btnByPassValidationAddMulti.addListener(SWT.Selection, new Listener() {
 			public void handleEvent(Event event) {
 				// The quick-add dialog receives the current rows. Its addDataToTable override
 				// writes each new pair into the field's bypass list.
 				new QuickCodeSetAddDialog("outbound_templates", tblByPassValidation.getItems()) {
    				@Override
    				protected Table getTable(FieldScreen fs) {
    					return fs.tblByPassValidation;
    				}
    				@Override
    				protected void addDataToTable(Field field, String fieldValue, String fieldDescription) {
    					field.addByPassValidationList(fieldValue, fieldDescription);
    		        }
    				@Override
    				protected String getTitle() {
    	        		return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_TIT"; //$NON-NLS-1$
    				}
    				@Override
    				protected String getDescription() {
    	        		return "DIAG_QUICK_BY_PASS_VALIDATION_ADD_DESC"; //$NON-NLS-1$
    				}
    			};
				if (tblByPassValidation.getSelectionCount() != 0) {
					btnByPassValidationDelete.setEnabled(true);	
					btnByPassValidationModify.setEnabled(true);						
				}
 			}
 		});
       
        // Button - Modify
        btnByPassValidationModify = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationModify.setText(LocalizedText.getLocalizedString("BTN_MODIFY_VALUE"));
        btnByPassValidationModify.setVisible(false);
        
        btnByPassValidationModify.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		
        		TableItem[] items = tblByPassValidation.getSelection();
    			// The same guard appears in Delete. The buttons can stay enabled while the table
    			// has no selection, so the handler checks again itself.
    			if (items.length == 0) {
    				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    				box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_MODIFY"));
    				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    				box.open();		        				
    			} else {
        		
    				new RenameDataValidationContainsValueDialog(tblByPassValidation,field) {
    					@Override
    					public void updateField(String newValue, String newDesc, String oldValue) {
    						FieldScreen.this.field.updateValueInByPassValidationList(oldValue,newValue,newDesc);
    					}
    					
    					@Override
        				protected String getTitle() {
        	        		return "DIAG_NEW_BY_PASS_VALIDATION_TIT"; 
        				}
        				@Override
        				protected String getDescription() {
        	        		return "DIAG_NEW_BY_PASS_VALIDATION_DESC";
        				}
    					
    				};
        			
    			}
    						        		
        	}
        });
                
        // Button - Delete
        btnByPassValidationDelete = new Button(centerComposite, SWT.PUSH);
        btnByPassValidationDelete.setText(LocalizedText.getLocalizedString("BTN_DELETE_VALUE"));
        btnByPassValidationDelete.setVisible(false);
               
        btnByPassValidationDelete.addListener (SWT.Selection, new Listener () {
        	public void handleEvent (Event event) {
        		
        		TableItem[] items = tblByPassValidation.getSelection();
    		
        		if (items.length==0) {        			
    				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    				box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
    				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    				box.open();						        			       		
        		} else {    
 
    				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
    				// The number of selected rows fills the placeholder in the confirmation text,
    				// so a two-row selection shows 2.
    				dt.setNextPlaceHolder(items.length + "");

    				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    				box.setMessage(dt.getText());
    				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
    				int result = box.open();    		    			
    				
    				if (result == SWT.YES) {
		        		for (int i = 0; i < items.length; i++) {
				        	TableItem item = items[i];
				        	// getText() returns column 0, the value, which is the key used to
				        	// remove the entry from the field's bypass list.
				        	String thisValue = item.getText();			        
				        	field.deleteByPassValidationFromList(thisValue);
				        	// The entry is removed from the field before the row is disposed,
				        	// while the row's text can still be read.
				        	item.dispose();
				    	}
    				}

		        	// This runs whether or not the user confirmed. After a confirmed delete the
		        	// disposed rows leave no selection, so both buttons are disabled.
		        	if (tblByPassValidation.getSelectionCount() == 0) {
                   		btnByPassValidationDelete.setEnabled(false);
                   		btnByPassValidationModify.setEnabled(false);
                   	}				        				        
        		
        		}						        		
        	}
        });              
        
	}    
	
	/**
	 * This shows or hides all bypass controls together, including the label. It must run only
	 * after addByPassValidationFields has created the controls and lblByPassFieldValidation has
	 * been assigned.
	 */
	private void showByPassFieldValidation (boolean show) {
		
		btnByPassValidationAdd.setVisible(show);		
		btnByPassValidationAddMulti.setVisible(show);		
		btnByPassValidationDelete.setVisible(show);		
		btnByPassValidationModify.setVisible(show);
		tblByPassValidation.setVisible(show);
		
		lblByPassFieldValidation.setVisible(show);
			
	}

}
