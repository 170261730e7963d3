/*
 * Edits a constant text value in a modal window and writes the result back to the widget and
 * object that opened it. The dialogType code decides how the constructor reads the starting value
 * from remoteWidget and how the Done button stores the result. FIELD and VARIABLE read a Combo and
 * update a Field or a HashMap with the value and a computed length. WORKFLOW_BGSOCKET and
 * ADV_PROPS read a Text, and ACCOUNT_KEYS_DIALOG reads an ElipseComposite. The session key
 * CONSTANT_DIALOG holds the open instance, and close() is the one exit that clears it. The
 * constructor blocks in its own event loop until the shell is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class ConstantValueDialog
{
	Shell shell;
	/**
	 * Modes passed as dialogType. Each mode fixes the class expected for remoteWidget and, for
	 * FIELD, VARIABLE and WORKFLOW_BGSOCKET, for businessObject. A mismatch ends in a
	 * ClassCastException at the cast.
	 */
	public static final int FIELD	 			= 0;
	public static final int VARIABLE 			= 1;
	public static final int WORKFLOW_BGSOCKET 	= 2;
	public static final int ACCOUNT_KEYS_DIALOG = 3;
	public static final int ADV_PROPS	 		= 4;
	
	private int type;
	/**
	 * Holds a Field in FIELD mode and a HashMap in VARIABLE and WORKFLOW_BGSOCKET modes; the other
	 * modes never read it.
	 */
	private Object businessObject;
	private Control remoteWidget;
	private Text textArea;
	/**
	 * close() sets this once. After that, further Escape or Close events are cancelled and close()
	 * does nothing, so teardown runs at most once.
	 */
	private boolean isClosed = false;

	public ConstantValueDialog(final TreeItem selectedTreeItem, Object bizObject,final Control remoteControl,
			final Text txtConstantRepeat,final Text txtLength, int dialogType)
	{
		type = dialogType;
		businessObject = bizObject;
		remoteWidget = remoteControl;
		
		// If a dialog is already open, it is refocused and this instance builds nothing, so its
		// shell stays null.
		if (Session.getAttribute("CONSTANT_DIALOG") != null)
		{
			try
			{
				ConstantValueDialog cvd = (ConstantValueDialog) Session.getAttribute("CONSTANT_DIALOG");
				cvd.requestFocus();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		final Display display = (Display) Session.getAttribute("DISPLAY");
		Session.setAttribute("CONSTANT_DIALOG", this);

		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);

		if("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		shell.setSize(600, 350);

	    shell.setImage(ImageManager.imgApplicationIcon16);
	    
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
	    
	    addShellListeners();
	    
		textArea = new CustomText1(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// FIELD and VARIABLE start from the combo's current text.
		if(type == FIELD || type == VARIABLE )
		{
			String value = ((Combo)remoteWidget).getText();
			try
			{
				if(businessObject != null && businessObject instanceof HashMap)
				{
					HashMap fieldMap = (HashMap)businessObject;
					
					// When the business object is a map, a non-empty VALUE entry replaces the
					// combo text. For example, combo "X" with VALUE "Y" gives "Y", while a missing
					// or empty VALUE keeps "X". A non-String VALUE throws a ClassCastException; it
					// is caught and the combo text stays.
					String fmValue = fieldMap.get("VALUE") != null ? (String)fieldMap.get("VALUE") : value;
					//If the field map come with a value use that one.
					if(fmValue != null && !fmValue.isEmpty())
						value = fmValue;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			textArea.setText(value);
		}
		else if(type == WORKFLOW_BGSOCKET)
		{
			textArea.setText(((Text)remoteWidget).getText());
		}
		else if(type == ACCOUNT_KEYS_DIALOG)
		{
			textArea.setText(((ElipseComposite)remoteWidget).getText());
		}
		else if(type == ADV_PROPS)
		{
			textArea.setText(((Text)remoteWidget).getText());
		}
		
		Button btnOpenDelimiterDialog = new Button(shell, SWT.PUSH);
		btnOpenDelimiterDialog.setText(LocalizedText.getLocalizedString("BTN_CHARACTER_TABLE"));

		btnOpenDelimiterDialog.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Each click creates another button on this shell and passes it, the
				// CONSTANT_DIALOG mode and the text area to DelimiterDialog.
				new DelimiterDialog(new Button(shell, SWT.NONE), DelimiterDialog.CONSTANT_DIALOG, textArea);
			}
		});

		Button btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));

		btnDone.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				//Update the object and the remote widget
				if(type == ConstantValueDialog.FIELD)
				{
					//Load the value in the combo widget
					loadConstantValueSelection((Combo)remoteWidget, textArea.getText());
					
					//Store the value in the field
					Field field = (Field) businessObject;
					// Besides storing the value, the field's record type and map name are set to
					// null.
					field.setValue(textArea.getText());
					field.setRecordType(null);
					field.setMapName(null);
					//Update the length with constant value * repetitions
					try
					{
						// The length is the text length times the repeat count; for example, "AB"
						// with a repeat of "3" gives "6". A null repeat widget counts as 1. Empty
						// or non-numeric repeat text makes parseInt throw, and the catch then
						// skips both length updates, while the value stored above is kept.
						int length = (textArea != null && textArea.getText() != null) ? textArea.getText().length() : 0;
						int repeats = (txtConstantRepeat != null && txtConstantRepeat.getText() != null) ? Integer.parseInt(txtConstantRepeat.getText()) : 1;
						String lengthStr = "" + (length * repeats);
						
						// Calling setText on a disposed SWT widget throws, so the length field is
						// written only while it is still alive.
						if(txtLength != null && !txtLength.isDisposed()){ txtLength.setText(lengthStr);}
						field.setLength(lengthStr);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					//Also update the tree item text value entered by the user
					selectedTreeItem.setText(field.toString());
				}
				else if(type == ConstantValueDialog.VARIABLE)
				{
					//Load the value in the combo widget
					loadConstantValueSelection((Combo)remoteWidget, textArea.getText());
					
					//Store the value in the field map
					HashMap fieldMap = (HashMap) businessObject;
					// VARIABLE mode writes the same value and length into the map's VALUE and
					// LENGTH entries, but refreshes no tree item.
					fieldMap.put("VALUE", textArea.getText());
					//Update the length with constant value * repetitions
					try
					{
						int length = (textArea != null && textArea.getText() != null) ? textArea.getText().length() : 0;
						int repeats = (txtConstantRepeat != null && txtConstantRepeat.getText() != null) ? Integer.parseInt(txtConstantRepeat.getText()) : 1;
						String lengthStr = "" + (length * repeats);
						
						if(txtLength != null && !txtLength.isDisposed()){ txtLength.setText(lengthStr);}
						fieldMap.put("LENGTH", lengthStr);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else if(type == ConstantValueDialog.WORKFLOW_BGSOCKET)
				{
					((Text)remoteWidget).setText(textArea.getText());
					
					HashMap attrMap = (HashMap) businessObject;
					// The value goes both into the remote Text and into the map's EOD_TERMINATOR
					// entry.
					attrMap.put("EOD_TERMINATOR", textArea.getText());
					
					((Text)remoteWidget).setFocus();
				}
				else if(type == ConstantValueDialog.ACCOUNT_KEYS_DIALOG)
				{
					((ElipseComposite)remoteWidget).setText(textArea.getText());
					((ElipseComposite)remoteWidget).setFocus();
				}
				else if(type == ConstantValueDialog.ADV_PROPS)
				{
					((Text)remoteWidget).setText(textArea.getText());
					((Text)remoteWidget).setFocus();
				}
				
				// All modes finish through close(), after the remote widget has been updated and,
				// for the text-based modes, focused.
				close();
			}
		});
			
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The text area fills the shell with 10 px margins and stops 35 px above the bottom, which
		// leaves a row for the buttons.
		data.bottom = new FormAttachment(100, -35);
		textArea.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		// Done is 120 px wide and flush with the right edge, 25 px above the bottom. The character
		// table button ends 10 px to its left.
		data.left = new FormAttachment(100, -120);
		data.height = 22;
		data.width = 120;
		btnDone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnDone, -10);
		data.height = 22;
		data.width = 140;
		btnOpenDelimiterDialog.setLayoutData(data);

		shell.setDefaultButton(btnDone);
		
		shell.open();
		Utils.changeStyles(shell);

		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())display.sleep();
		}
	}

	/**
	 * Registers one listener for many shell event types, but the switch acts only on Traverse and
	 * Close. Escape and the close box both go through close(), and once the dialog is closed both
	 * events are cancelled with doit = false.
	 */
	private void addShellListeners() 
	{
		try
		{
			Listener listener = new Listener()
	        {	
	            public void handleEvent(Event e) 
	            {
	                try
	                {
	                    switch (e.type)
	                    {
	                        case SWT.Traverse:
	                        {
	                        	if(e.detail == SWT.TRAVERSE_ESCAPE)
	                        	{
	                        		if(isClosed)
	                        		{
	                        			// Clearing doit stops the Escape traversal from being
	                        			// processed again after teardown.
	                        			e.doit = false;
	                        			return;
	                        		}
	                        		close();
	                        	}
	                            
	                            break;
	                        }
	                        case SWT.Close:
	                        {
	                            // Once closed, doit = false cancels the default close handling for
	                            // any late Close event.
	                            if(isClosed)
                        		{
                        			e.doit = false;
                        			return;
                        		}
	                            close();
	                            break;
	                        }
	                        
	                        default:
	                            // Other events are ignored
	                    }
	                }
	                catch(Throwable t)
	                {
	                    t.printStackTrace();
	                }
	            }
	        };
	            
	        shell.addListener(SWT.Activate, listener);
	        shell.addListener(SWT.Arm, listener);
	        shell.addListener(SWT.Close, listener);
	        shell.addListener(SWT.Collapse, listener);
	        shell.addListener(SWT.Deactivate, listener);
	        shell.addListener(SWT.DefaultSelection, listener);
	        shell.addListener(SWT.Deiconify, listener);
	        shell.addListener(SWT.Dispose, listener);
	        shell.addListener(SWT.DragDetect, listener);
	        shell.addListener(SWT.Expand, listener);
	        shell.addListener(SWT.FocusIn, listener);
	        shell.addListener(SWT.FocusOut, listener);
	        shell.addListener(SWT.HardKeyDown, listener); 
	        shell.addListener(SWT.HardKeyUp, listener);
	        shell.addListener(SWT.Help, listener);
	        shell.addListener(SWT.Hide, listener);
	        shell.addListener(SWT.Iconify, listener);
	        shell.addListener(SWT.KeyDown, listener);
	        shell.addListener(SWT.KeyUp, listener);
	        shell.addListener(SWT.MenuDetect, listener);
	        shell.addListener(SWT.Modify, listener);
	        shell.addListener(SWT.MouseDoubleClick, listener);
	        shell.addListener(SWT.MouseDown, listener);
	        shell.addListener(SWT.MouseEnter, listener);
	        shell.addListener(SWT.MouseExit, listener);
	        shell.addListener(SWT.MouseHover, listener);
	        shell.addListener(SWT.MouseMove, listener);
	        shell.addListener(SWT.MouseUp, listener);
	        shell.addListener(SWT.Move, listener);
	        shell.addListener(SWT.None, listener);
	        shell.addListener(SWT.Paint, listener);
	        shell.addListener(SWT.Resize, listener);
	        shell.addListener(SWT.Selection, listener);
	        shell.addListener(SWT.Show, listener);
	        shell.addListener(SWT.Traverse, listener);
	        shell.addListener(SWT.Verify, listener);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void close() 
	{
		try
		{
			// Skips the work when the shell was never built, is already disposed, or close() has
			// already run.
			if(shell != null && !shell.isDisposed() && !isClosed)
			{
				// The session key is cleared before disposal so that the next construction opens a
				// new dialog instead of refocusing this one.
				Session.setAttribute("CONSTANT_DIALOG", null);
	        	isClosed = true;
	        	shell.setVisible(false);
	            shell.dispose();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	// Adds the value to the combo items if missing and selects it
	public static void loadConstantValueSelection(Combo aCombo, String aValue)
	{
		String[] items = aCombo.getItems();
		List<String> list = new ArrayList<String>(items != null ? items.length : 1);
		boolean found = false;

		// Matching ignores case. Items ["abc"] with value "ABC" add nothing, but the combo text
		// still becomes "ABC". Value "xyz" gives ["abc", "xyz"], with existing items kept in order
		// and the new value last.
		for(int i=0; i < items.length; i++)
		{
			String item = items[i];
			if(item.equalsIgnoreCase(aValue))
			{
				found = true;
			}
			list.add(item);
		}

		if(!found)
		{
			list.add(aValue);
		}

		String[] strList = list.toArray(new String[list.size()]);
		aCombo.setItems (strList);
		aCombo.setText (aValue);
	}

	/**
	 * Called on the already-open instance when another construction finds CONSTANT_DIALOG set.
	 */
	public void requestFocus()
	{
		shell.setFocus();
	}

}
