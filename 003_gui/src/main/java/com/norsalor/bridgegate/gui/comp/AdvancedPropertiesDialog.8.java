package com.norsalor.bridgegate.gui.comp;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the "Get Data" tab of the advanced options; every widget reads its initial value from
 * tempMap and writes edits back to it, so tempMap must be filled before createGetDataTab runs.
 */
public class AdvancedPropertiesDialog {

	/**
	 * Raw map keyed by option name; values are cast to String when read, so anything stored under
	 * these keys must be a String.
	 */
	HashMap tempMap;

	// Tab Objects (Advanced Global Options)
	TabFolder tabFolder;
	TabItem getDataTab;

	// Tab Get Data Objects (Advanced Global Options)
	Label lblTimeGRT;
	Label lblTimeGRTSEC;
	Label lblTimeMax;
	Label lblTimeMaxSEC;
	Label lblAdvancedGetDataPlugin;
	Text txtTimeGRT;
	Text txtTimeMax;
	Text txtAdvancedGetDataPlugin;





	// General
	public Combo cmbSortBy;
	public Combo cmbSortOrder;
	Label lblSortBy;




	/**
	 * Creation Tab "Get Data".
	 */
	private void createGetDataTab(){


		ViewForm childForm = new ViewForm (tabFolder, SWT.NONE);
		getDataTab.setControl(childForm);

		Composite cp = new Composite (childForm, SWT.NONE);
		cp.setLayout(new FormLayout()); 
		childForm.setContent(cp);


		lblTimeGRT = new Label (cp, SWT.NONE);
		lblTimeGRT.setText (LocalizedText.getLocalizedString("LBL_TIME_GRT") + ":");

		lblTimeGRTSEC =  new Label (cp, SWT.NONE);
		lblTimeGRTSEC.setText (LocalizedText.getLocalizedString("LBL_TIME_GRT2"));

		txtTimeGRT = new Text (cp, SWT.BORDER);		
		// A missing key shows "0" in the field without writing "0" into tempMap.
		txtTimeGRT.setText (tempMap.get("FILETIME_FILTER") != null ? (String) tempMap.get("FILETIME_FILTER") : "0");
		txtTimeGRT.addFocusListener (new FocusAdapter(){
			public void focusLost(FocusEvent e){
				// Text fields are saved only on focus loss; a value typed without leaving the
				// field is not in tempMap.
				tempMap.put ("FILETIME_FILTER", txtTimeGRT.getText ());
			}
		});

		lblTimeMax = new Label (cp, SWT.NONE);
		lblTimeMax.setText (LocalizedText.getLocalizedString("LBL_TIME_MAX") + ":");

		lblTimeMaxSEC =  new Label (cp, SWT.NONE);
		lblTimeMaxSEC.setText (LocalizedText.getLocalizedString("LBL_TIME_MAX2"));

		txtTimeMax = new Text (cp, SWT.BORDER);		
		txtTimeMax.setText (tempMap.get ("FILETIME_FILTER_MAX") != null ? (String) tempMap.get ("FILETIME_FILTER_MAX") : "0");
		txtTimeMax.addFocusListener (new FocusAdapter (){
			public void focusLost (FocusEvent e){
				tempMap.put ("FILETIME_FILTER_MAX", txtTimeMax.getText ());
			}
		});



		cmbSortBy = new Combo (cp, SWT.BORDER|SWT.READ_ONLY);
		cmbSortBy.setItems (new String[] { "File Name", "File Date", "File Size" });
		// Defaults to the first item, but tempMap stays without SORT_BY until the user picks one.
		if (tempMap.get ("SORT_BY") == null) {
			cmbSortBy.select (0);
		} else {
			// On a read-only Combo, setText only selects a matching item; a stored value not in
			// the list leaves the selection unchanged.
			cmbSortBy.setText ((String) tempMap.get ("SORT_BY"));
		}
		lblSortBy = new Label (cp, SWT.NONE);
		lblSortBy.setText(LocalizedText.getLocalizedString("LBL_SORTBY"));					
		cmbSortBy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Stores the displayed item text, so the saved value is the English label itself.
				tempMap.put ("SORT_BY",cmbSortBy.getText());

			}					
		});

		cmbSortOrder = new Combo (cp, SWT.BORDER|SWT.READ_ONLY);
		cmbSortOrder.setItems (new String[] { "ASC", "DESC" });
		if (tempMap.get ("SORT_ORDER") == null)
			cmbSortOrder.select (0);			
		else
			cmbSortOrder.setText ((String) tempMap.get ("SORT_ORDER"));
		cmbSortOrder.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				tempMap.put ("SORT_ORDER", cmbSortOrder.getText ());
			}					
		});



		lblAdvancedGetDataPlugin = new Label (cp, SWT.NONE);
		lblAdvancedGetDataPlugin.setText (LocalizedText.getLocalizedString ("LBL_FILE_FILTER_PLUGIN") + ":");

		txtAdvancedGetDataPlugin = new Text (cp, SWT.BORDER);		
		// A missing plugin name shows an empty field.
		txtAdvancedGetDataPlugin.setText (tempMap.get ("FILE_FILTER_PLUGIN") != null ? (String) tempMap.get ("FILE_FILTER_PLUGIN") : "");
		txtAdvancedGetDataPlugin.addFocusListener (new FocusAdapter () {
			public void focusLost (FocusEvent e) {
				String pluginName = txtAdvancedGetDataPlugin.getText ();
				// An emptied plugin field is never written back, so clearing the text leaves the
				// earlier plugin name in tempMap.
				if (pluginName != null && !pluginName.isEmpty ()) {
					tempMap.put ("FILE_FILTER_PLUGIN", txtAdvancedGetDataPlugin.getText ());
				}
			}
		});




		// ********************************************************************************************
		// POSITIONING
		// ********************************************************************************************	
		FormData data;
		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (0, 10);
		lblTimeGRT.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (lblTimeGRT, 40);
		// Leaves 70 pixels on the right for the seconds label placed after the field.
		data.right = new FormAttachment(100, -70);
		txtTimeGRT.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (0, 20);
		data.left = new FormAttachment (txtTimeGRT, 5);
		lblTimeGRTSEC.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		data.left = new FormAttachment (0, 10);
		lblTimeMax.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		// Aligned to lblTimeGRT rather than lblTimeMax so both time fields start at the same x
		// position.
		data.left = new FormAttachment (lblTimeGRT, 40);
		data.right = new FormAttachment (100, -70);
		txtTimeMax.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblTimeGRT, 10);
		data.left = new FormAttachment (txtTimeMax, 5);
		lblTimeMaxSEC.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		data.left = new FormAttachment (0, 10);
		lblSortBy.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		data.left = new FormAttachment (lblTimeMax, 40);
		// Ends the combo 90 pixels to the right of txtTimeMax's right edge.
		data.right = new FormAttachment (txtTimeMax, 90);
		cmbSortBy.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblTimeMax, 10);
		data.left = new FormAttachment (cmbSortBy, 8);
		// Right edge at 90% of the width minus 100 pixels.
		data.right = new FormAttachment (90, -100);
		cmbSortOrder.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblSortBy, 12);
		data.left = new FormAttachment (0, 10);
		lblAdvancedGetDataPlugin.setLayoutData (data); 

		data = new FormData ();
		data.top = new FormAttachment (lblSortBy, 12);
		// Uses the same left anchor as the fields above so the plugin field lines up with them.
		data.left = new FormAttachment (lblTimeMax, 40);
		data.right = new FormAttachment (100, -10);
		txtAdvancedGetDataPlugin.setLayoutData (data);

		// Called after all children exist so the shared styling reaches every widget in cp.
		Utils.changeStyles (cp);
	}






}
