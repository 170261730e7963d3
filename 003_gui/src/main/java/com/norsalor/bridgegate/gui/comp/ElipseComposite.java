/*
 * Provides a text field with a narrow ... button that opens a helper dialog suited to the value's
 * type. The owner sets a field type, which is compared with the localized names for the date,
 * integer, float and account-key types. Only those four enable the button, and a click opens the
 * date pattern, number pattern or constant value dialog. Focus and key listeners added to the
 * composite are also attached to the inner text, so callers can treat the composite like a single
 * Text.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ElipseComposite extends Composite {

	Text text;
	/**
	 * Stays disabled until setFieldType receives one of the four supported localized type names.
	 */
	Button button;
	String fieldType;

	public ElipseComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		text = new Text(this, SWT.BORDER);
		button = new Button(this, SWT.PUSH);
		button.setText("...");
		button.setEnabled(false);
		final ElipseComposite self = this;
		button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
           	 // The number pattern dialog takes an array of controls; only the first slot, the text
           	 // field, is filled here, and the other two are passed as null.
           	 Control[] controls = new Control[3];
           	 controls[0] = text;
           	 if(LocalizedText.getLocalizedString("DATE")
           			 .equals(fieldType)){
   			    // With QUICK_ADD_DIALOG an accepted date pattern replaces this field's text and
   			    // nothing else is updated.
   			    new DatePatternBuilderDialog(text, DatePatternBuilderDialog.QUICK_ADD_DIALOG, null);
   		   } else if(LocalizedText.getLocalizedString("INTEGER")
   			   		.equals(fieldType)){
   			    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.QUICK_ADD_DIALOG, null);
   		   } else if(LocalizedText.getLocalizedString("FLOAT")
   			   		.equals(fieldType)){
   			    new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.QUICK_ADD_DIALOG, null);
   		   } else if(LocalizedText.getLocalizedString("ACCOUNT_KEYS")
   			   		.equals(fieldType)){
   			    // The account-key dialog receives the composite itself rather than its inner text.
   			    new ConstantValueDialog(null, null, self, null, null, ConstantValueDialog.ACCOUNT_KEYS_DIALOG);
		   }
            }
         });
		  if(LocalizedText.getLocalizedString("ACCOUNT_KEYS")
				  .equals(fieldType) || 
			  LocalizedText.getLocalizedString("DATE")
				  .equals(fieldType) ||
			  LocalizedText.getLocalizedString("INTEGER")
			  	  .equals(fieldType) || 
			  LocalizedText.getLocalizedString("FLOAT")
			  	  .equals(fieldType) ){
				button.setEnabled(true);
		  }
		
	    FormData data = new FormData();
	    data.top = new FormAttachment(0, 0);
	    data.left = new FormAttachment(0, 0);
	    // The text takes all but the right-most 20 pixels, and the button fills that strip.
	    data.right = new FormAttachment(100, -20);
	    data.bottom = new FormAttachment(100, 0);
	    text.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(0, 0);
	    data.left = new FormAttachment(text, 0);
	    data.right = new FormAttachment(100, 0);
	    data.bottom = new FormAttachment(100,0);
	    button.setLayoutData(data);
	    
	    Utils.changeStyles(parent);
	}

	public void enableButton(boolean enabled) {
		button.setEnabled(enabled);
	}
	
	public void setText(String value) {
		text.setText(value);
	}

	public String getText() {
		return text.getText();
	}
	
	public void addFocusListener(FocusListener listener) {
		// The listener is registered on both, so it fires whether the event reaches the composite
		// or its inner text.
		super.addFocusListener(listener);
		text.addFocusListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		text.addKeyListener(listener);
	}

	public void setTextFocus() {
		text.setFocus();
	}
	
	public String getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(String fieldType) {
		// fieldType must equal one of the localized strings exactly; any other value, including
		// null, disables the button.
		this.fieldType = fieldType;
		if(LocalizedText.getLocalizedString("ACCOUNT_KEYS").equals(fieldType) 
				|| LocalizedText.getLocalizedString("DATE").equals(fieldType) 
				|| LocalizedText.getLocalizedString("INTEGER").equals(fieldType) 
				|| LocalizedText.getLocalizedString("FLOAT").equals(fieldType)) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}
}
