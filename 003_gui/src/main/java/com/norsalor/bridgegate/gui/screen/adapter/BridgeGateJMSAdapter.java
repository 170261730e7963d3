/*
 * Builds the SWT form for a JMS outbound adapter. The form has a read-only combo that picks queue
 * or topic and an editable combo that names the destination, and both are stored in the shared
 * attribute map under DESTINATION_TYPE and QUEUE_OR_TOPIC_NAME. init must run first, because it
 * sets the maps and the mask that createOutboundAdapter reads. The name list is filled from the
 * session's MESSAGE_QUEUES, filtered by the current type, and is refilled when the type changes.
 * When a dialog was found in the session, the edit handlers set its dirty flag.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class BridgeGateJMSAdapter extends AdapterBase

{
	
	
	Composite adapterComposite;
	Button btnDestinationName;
	Button btnUserName;
	Button btnPassword;
	Label lblDestinationName;
	Label lblDestinationType;
	Combo cmbDestinationName;
	Combo cmbDestinationType;
	int leftOffset;
	/**
	 * True when mask bit 8 is set; it hides the browse button and lets the name combo stretch to
	 * the right edge.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Stays null outside dialog mode, so every handler checks it before marking the dialog dirty.
	 */
	DataConnectionDialog dialog;
	int mask;

	@Override
	public void init(Composite adapterComposite, HashMap attributes, HashMap predDefMap, int mask)
	{
		
		attributeMap = attributes;
		predefinedAttrMap = predDefMap;
		this.mask = mask;
		// This is checked before the form is built, because button creation and layout both read
		// isDataConnectionDialog.
		if( (mask & 8) != 0 )
		{
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		// Bits 0x10 and 0x20 both build the outbound form; with neither bit set, no controls are
		// created.
		if( (mask & 0x10) != 0)
		{	
			createOutboundAdapter(adapterComposite);
		}	
		else if( (mask & 0x20) != 0 )
		{
			createOutboundAdapter(adapterComposite);
		}
		
		Utils.changeStyles(adapterComposite);
		
		
	}
	
	@Override
	public void createInboundAdapter(Composite adapterComposite)
	{
		
	}

	@Override
	public void createOutboundAdapter(Composite comp)
	{
		adapterComposite = comp;
		lblDestinationType = new Label(adapterComposite, SWT.NONE);
		lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"));
		cmbDestinationType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
		// Item order matters: index 0 is the queue entry, which the empty-type default picks with
		// select(0).
		cmbDestinationType.setItems(new String[]{LocalizedText.getLocalizedString("BTN_QUEUE"), LocalizedText.getLocalizedString("BTN_TOPIC")});
		cmbDestinationType.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{		
				saveDestinationType();
			}
		});
		cmbDestinationType.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e)
        	{
				saveDestinationType();
        	}
		});
		lblDestinationName = new Label(adapterComposite, SWT.NONE);
		lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_QUEUE_OR_TOPIC_NAME"));		
		cmbDestinationName = new Combo(adapterComposite, SWT.BORDER);
		cmbDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
		cmbDestinationName.addFocusListener(new FocusAdapter()
        { 
        	public void focusLost(FocusEvent e) 
        	{
        		String qName = cmbDestinationName.getText();
        		// The placeholder at index 0 is not a real name, so choosing it removes the stored
        		// name instead of saving the label text.
        		if( LocalizedText.getLocalizedString("SELECT").equals(qName) || LocalizedText.getLocalizedString("EMPTY_COMBO").equals(qName) )
        		{
        			attributeMap.remove("QUEUE_OR_TOPIC_NAME");
        		}
        		else
        		{
        			attributeMap.put("QUEUE_OR_TOPIC_NAME", qName);
        			cmbDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
        		}
        		if( dialog != null )
        			dialog.dirty = true;   			
        	}
        });
		
		
		if( !isDataConnectionDialog )
		{
			btnDestinationName = new Button(adapterComposite, SWT.PUSH);
			btnDestinationName.setText("...");
	    	btnDestinationName.addListener(SWT.Selection, new Listener(){
	        	public void handleEvent(Event event)
	        	{
	        		try
	        		{
	        			HashMap props = new HashMap();
	        			// The combo widget itself is passed, not its text, and the label text
	        			// tells the wizard whether a queue or a topic is being named.
	        			props.put("TXT_REMOTE", cmbDestinationName);
	        			props.put("TYPE", lblDestinationName.getText());
	        			new WFSessionVarWizard2(props, true);
	        			// Stores the text the combo holds once the wizard constructor
	        			// returns, skipping the placeholders like the focus handler.
	        			String qName = cmbDestinationName.getText();
	        			if( !LocalizedText.getLocalizedString("SELECT").equals(qName) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(qName) )
	        			{
	        				attributeMap.put("QUEUE_OR_TOPIC_NAME", qName);
	        				cmbDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
	        			}
	        		}
	        		catch(Throwable t)
	        		{
	        			// Any Throwable from the wizard or from storing the name is shown on an
	        			// error screen, so it does not escape the SWT listener.
	        			new ExceptionScreen(t);
	        		}
	        	}
	        });
		}
    	
    	FormData data = new FormData();
    	data.top = new FormAttachment(0,8);
    	data.left = new FormAttachment(0, 10);
    	lblDestinationType.setLayoutData(data);
    	
    	data = new FormData();
    	data.top = new FormAttachment(0,8);
    	// Labels at x=10 and combos at x=150 form two columns, and the second row sits 8 px below
    	// the type label.
    	data.left = new FormAttachment(0, 150);
    	data.right = new FormAttachment(100, -10);
    	cmbDestinationType.setLayoutData(data);
    	
    	data = new FormData();
    	data.top = new FormAttachment(lblDestinationType, 8);
    	data.left = new FormAttachment(0, 10);
    	lblDestinationName.setLayoutData(data);
    	
    	data = new FormData();
    	data.top = new FormAttachment(lblDestinationType, 8);
    	data.left = new FormAttachment(0, 150);
    	// Outside dialog mode the combo stops 40 px from the right edge, and the button spans from
    	// 1 px after it to 10 px from the edge, about 29 px wide.
    	int offset = (isDataConnectionDialog)?-10:-40;
    	data.right = new FormAttachment(100, offset);
    	cmbDestinationName.setLayoutData(data);
    	
    	if( !isDataConnectionDialog )
    	{
    		data = new FormData();
    		data.top = new FormAttachment(lblDestinationType, 8);
    		data.left = new FormAttachment(cmbDestinationName, 1);
    		data.right = new FormAttachment(100, -10);
    		data.height = 20;
    		btnDestinationName.setLayoutData(data);
    	}
    	
    	String destinationType = (String) attributeMap.get("DESTINATION_TYPE");
    	// An unset type shows the first entry, Queue, and is loaded as QUEUE, which is the same
    	// default saveDestinationType assumes.
    	if( destinationType == null || destinationType.length() == 0)
    	{
    		cmbDestinationType.select(0);
    		destinationType = "QUEUE";
    	}
    	else
    	{
    		// A stored value other than TOPIC or QUEUE leaves the combo's text as it is, but it is
    		// still passed on, so only plain-string names get listed.
    		if( destinationType.equals("TOPIC") )
    			cmbDestinationType.setText(LocalizedText.getLocalizedString("BTN_TOPIC"));
    		else if( destinationType.equals("QUEUE") )
    			cmbDestinationType.setText(LocalizedText.getLocalizedString("BTN_QUEUE"));
    	}
    	// An unset type is passed as "QUEUE", matching the "Queue" entry shown as selected.
    	populateMessageQueues(destinationType);
    	
    	
    	
    	String queue = (String) attributeMap.get("QUEUE_OR_TOPIC_NAME");
    	// select(0) picks the placeholder that populateMessageQueues puts first, while a stored
    	// name is set as text even if it is not in the list.
    	if( queue == null )
    	{
    		cmbDestinationName.select(0);
    	}
    	else
    		cmbDestinationName.setText(queue);
		
    	// Applies the FormData set above to the newly created children.
    	adapterComposite.layout(true);
	}
	
	/**
	 * Runs on both focus loss and selection, so one change can run twice. Only a run that changes
	 * the type refills the name list and drops any chosen name. Text matching neither localized
	 * label is stored as it stands.
	 */
	private void saveDestinationType()
	{   
		String type = cmbDestinationType.getText();
		// Maps the localized labels back to the stored constants QUEUE and TOPIC.
		if( type.equals(LocalizedText.getLocalizedString("BTN_QUEUE")) )
			type = "QUEUE";
		else if( type.equals(LocalizedText.getLocalizedString("BTN_TOPIC")) )
			type = "TOPIC";
		
		String oldType = (String) attributeMap.get("DESTINATION_TYPE");
		// Defaulting to QUEUE, as the form does on load, means confirming Queue on an unset map
		// does not count as a type change.
		if( oldType == null || oldType.length() == 0 )
			oldType = "QUEUE";
		//clear message queue if type changes
		if( !type.equals(oldType) )
		{
			populateMessageQueues(type);
			attributeMap.remove("QUEUE_OR_TOPIC_NAME");
		}
		attributeMap.put("DESTINATION_TYPE", type);
		cmbDestinationName.setFont(getFontForControl("DESTINATION_TYPE"));
		if( dialog != null )
			dialog.dirty = true;
	
	}

	private void populateMessageQueues(String destinationType)
	{
		// Clears the entries first, so names from the previous type do not remain.
		cmbDestinationName.removeAll();
		
		ArrayList list = (ArrayList) Session.getAttribute("MESSAGE_QUEUES");
		if( list == null )
			list = new ArrayList();
		
		// Either way index 0 holds a placeholder, EMPTY_COMBO when there are no names and SELECT
		// otherwise, and it starts selected.
		if( list.size() == 0)		
		{
			cmbDestinationName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbDestinationName.select(0);
		}
		else
		{
			cmbDestinationName.add(LocalizedText.getLocalizedString("SELECT"));
			cmbDestinationName.select(0);
			// For example, with entries "A", {"B","QUEUE"} and {"C","TOPIC"} and type QUEUE, the
			// combo holds SELECT, A, B.
			for(int i=0; i<list.size(); i++)
			{
				if( list.get(i) instanceof String )
				{
					//plain names carry no type and are always listed
					String q = (String) list.get(i);
					cmbDestinationName.add(q);
				}
				else		
				{
					// Other entries are read as arrays holding the name at index 0 and its type at
					// index 1, and are listed only when that type equals the requested one.
					String[] qInfo = (String[]) list.get(i);
					String q = qInfo[0];
					String type = qInfo[1];
					if("QUEUE".equals(destinationType))
					{
						if("QUEUE".equals(type) )
						cmbDestinationName.add(q);
					}
					else if ("TOPIC".equals(destinationType))
					{
						if( "TOPIC".equals(type) )
							cmbDestinationName.add(q);
					}
				}
			}
		}
	}
	
}
