/*
 * Builds a JMS connection form on an SWT composite and keeps a shared attribute map in step with
 * it. The form has rows for connection factory, context factory, provider URL, destination type,
 * destination name, durable subscription client id, user name and password. init stores the maps
 * and mask, picks data-connection mode from the mask, and then builds the form. Each text field is
 * seeded from the map and writes back to it when it loses focus. Outside data-connection mode,
 * each text row also gets a "..." button that opens WFSessionVarWizard2 on that field and stores
 * the field's text when the wizard returns.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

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
import org.eclipse.swt.widgets.Text;

/**
 * Adapter whose only working builder is createOutboundAdapter. attributeMap must be set before
 * building, because every control reads its first value from it, which is why init assigns the
 * maps first.
 */
public class JMSAdapter extends AdapterBase
{
	/**
	 * Parent of all controls, assigned at the start of createOutboundAdapter and laid out again at
	 * its end.
	 */
	Composite adapterComposite;

	Button btnDestinationName;
	Button btnDestinationType;
	Button btnQueueManager;
	Button btnDurableSubscriptionClientId;
	Button btnConnectionFactory;
	Button btnContextFactory;
	Button btnContextURL;
	Button btnUserName;
	Button btnPassword;
	
	Label lblDurableSubscriptionClientId;
	Label lblDestinationType;
	Label lblDestinationName;
	Label lblQueueManager;
	Label lblConnectionFactory;
	Label lblContextFactory;
	Label lblContextURL;
	Label lblUserName;
	Label lblPassword;

	Text txtDurableSubscriptionClientId;
	Text txtDestinationName;
	Text txtQueueManager;
	Text txtConnectionFactory;
	Text txtContextFactory;
	Text txtContextURL;
	Text txtUserName;
	Text txtPassword;

	Combo cmbDestinationType;
	
	int leftOffset;
	
	/**
	 * Set only when bit 8 of the mask is on. When true, no "..." buttons are created, so every
	 * btn* field stays null and each use of one is guarded by this flag.
	 */
	boolean isDataConnectionDialog=false;
	/**
	 * Taken from the Session under "DATA_CONNECTION_DIALOG" only in data-connection mode,
	 * otherwise null. Edits set its dirty flag, and each such write checks for null.
	 */
	DataConnectionDialog dialog;
	
	/**
	 * Bit flags passed to init. Bit 8 selects data-connection mode, and bits 0x10 and 0x20 each
	 * lead to the outbound form.
	 */
	int mask;
	
	/**
	 * The maps and mask must be stored before any controls are built, since createOutboundAdapter
	 * reads attributeMap and the isDataConnectionDialog flag set here.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap,int mask)
	{
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;
		
		if((mask & 8)!=0)
		{
			isDataConnectionDialog = true;
			// The cast assumes the session value is a DataConnectionDialog or null. Any other type
			// throws ClassCastException here, before any control exists.
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}			
		
		// Bits 0x10 and 0x20 both build the same outbound form. With neither bit set, no controls
		// are created, but changeStyles still runs on the empty composite.
		if((mask & 0x10)!=0)
			createOutboundAdapter(adapterComposite);
		else if((mask & 0x20)!=0) 
		{
			createOutboundAdapter(adapterComposite);
		}
		
		// Runs after the controls exist so that it reaches them. A mask of 0x18, for example,
		// builds the form in data-connection mode and then restyles it.
		Utils.changeStyles(adapterComposite);
	}

	@Override
	public void createInboundAdapter(Composite outAdapterComposite)
	{
	}	

	/**
	 * Creates the eight rows top to bottom, then attaches FormData to each control. FormData only
	 * takes effect under a FormLayout, so the composite passed in is expected to use one. Map
	 * values are cast to String, so any non-String value under these keys throws
	 * ClassCastException while building.
	 */
	@Override
	public void createOutboundAdapter(Composite outAdapterComposite)
	{
		/*
		 * 					NAME					PREDEFINED NAME
		 * Connection Factory Lookup Name --> CONNECTION_FACTORY_LOOKUP
		   Context Factory --> CTX_FACTORY ,
		   Provider URL --> INIT_URL,
		   Username --> USERNAME,
		   Password --> PASSWORD,
		   
		   Destination Name --> QUEUE_OR_TOPIC_NAME,
		   Destination Type --> DESTINATION_TYPE,
		   Durable Subscription Client Id --> DURABLE_SUBSCRIPTION_CLIENT_ID		 
		 *
		 */
		
		this.adapterComposite = outAdapterComposite;

		// Row 1. Each text row follows the same pattern: a label, a text seeded from the map, a
		// focus listener that writes back, and an optional "..." button.
		lblConnectionFactory = new Label(adapterComposite, SWT.NONE);
		lblConnectionFactory.setText(LocalizedText.getLocalizedString("LBL_CONN_FACTORY"));

		
		txtConnectionFactory = new Text(adapterComposite, SWT.BORDER);	
		// A missing key shows as an empty field. The map is not written until focus is lost, so an
		// untouched field leaves the key absent.
		txtConnectionFactory.setText(attributeMap.get("CONNECTION_FACTORY_LOOKUP")!=null ? (String)attributeMap.get("CONNECTION_FACTORY_LOOKUP") : "");
		txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
		// Writing on focus loss, not on every keystroke, means a value typed into a field that
		// never loses focus is not yet in the map.
		txtConnectionFactory.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
						// The font is refreshed only after the new value has been put, so this
						// call sees the updated map.
						txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
						// Marks the owning dialog as changed. In plain adapter mode dialog is null
						// and nothing is marked.
						if(dialog!=null) dialog.dirty = true;
					}
				});

		// Buttons exist only outside data-connection mode. The layout code further down checks the
		// same flag before touching them.
		if(!isDataConnectionDialog)
		{		
			btnConnectionFactory = new Button(adapterComposite, SWT.PUSH);
			btnConnectionFactory.setText("...");

			btnConnectionFactory.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						// The wizard receives the text widget itself under "TXT_REMOTE" and the
						// label's localized text under "TYPE".
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtConnectionFactory);
						props.put("TYPE", lblConnectionFactory.getText());
		
						// Only the constructor is called. Its result is discarded, and the field
						// is read right after it returns.
						new WFSessionVarWizard2(props, true);

						// Stores whatever the text widget holds once the wizard constructor has
						// returned. The focus listener is not relied on here.
						attributeMap.put("CONNECTION_FACTORY_LOOKUP", txtConnectionFactory.getText());
						txtConnectionFactory.setFont(getFontForControl("CONNECTION_FACTORY_LOOKUP"));
					}
					catch (Throwable t)
					{
						// Any Throwable, including errors from the wizard, is shown in an
						// ExceptionScreen instead of reaching the SWT event loop. In that case the
						// map is not updated.
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblContextFactory = new Label(adapterComposite, SWT.NONE);
		lblContextFactory.setText(LocalizedText.getLocalizedString("LBL_CONTEXT_FACTORY"));

		
		txtContextFactory = new Text(adapterComposite, SWT.BORDER);	
		// Row 2 follows the same pattern under key CTX_FACTORY.
		txtContextFactory.setText(attributeMap.get("CTX_FACTORY")!=null ? (String)attributeMap.get("CTX_FACTORY") : "");
		txtContextFactory.setFont(getFontForControl("CTX_FACTORY"));
		txtContextFactory.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("CTX_FACTORY", txtContextFactory.getText());
						txtContextFactory.setFont(getFontForControl("CTX_FACTORY"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnContextFactory = new Button(adapterComposite, SWT.PUSH);
			btnContextFactory.setText("...");

			btnContextFactory.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtContextFactory);
						props.put("TYPE", lblContextFactory.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("CTX_FACTORY", txtContextFactory.getText());
						txtContextFactory.setFont(getFontForControl("CTX_FACTORY"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblContextURL = new Label(adapterComposite, SWT.NONE);
		lblContextURL.setText(LocalizedText.getLocalizedString("LBL_CONTEXT_URL"));

		
		txtContextURL = new Text(adapterComposite, SWT.BORDER);	
		// Row 3 stores the provider URL under INIT_URL.
		txtContextURL.setText(attributeMap.get("INIT_URL")!=null ? (String)attributeMap.get("INIT_URL") : "");
		txtContextURL.setFont(getFontForControl("INIT_URL"));
		txtContextURL.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("INIT_URL", txtContextURL.getText());
						txtContextURL.setFont(getFontForControl("INIT_URL"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnContextURL = new Button(adapterComposite, SWT.PUSH);
			btnContextURL.setText("...");

			btnContextURL.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtContextURL);
						props.put("TYPE", lblContextURL.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("INIT_URL", txtContextURL.getText());
						txtContextURL.setFont(getFontForControl("INIT_URL"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblDestinationType = new Label(adapterComposite, SWT.NONE);
		lblDestinationType.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_TYPE"));
		
		// READ_ONLY restricts the user to the two items. The combo has no "..." button, so its
		// layout always reaches the right edge.
		cmbDestinationType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbDestinationType.setItems(new String[] {"QUEUE", "TOPIC"});
		// With no DESTINATION_TYPE key, the combo shows "QUEUE", but the map stays without the key
		// until the user makes a selection.
		cmbDestinationType.setText(attributeMap.get("DESTINATION_TYPE")!=null ? (String)attributeMap.get("DESTINATION_TYPE") : "QUEUE");
		cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));

		// This listener touches the durable-id controls, which are created further down. That
		// works only because selection events arrive after this method has finished, so those
		// controls must stay created within the same call.
		cmbDestinationType.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				attributeMap.put("DESTINATION_TYPE", cmbDestinationType.getText());
				cmbDestinationType.setFont(getFontForControl("DESTINATION_TYPE"));
				
				// Anything other than exactly "TOPIC", including a missing value, disables the
				// durable client id row. Choosing TOPIC enables it, and choosing QUEUE disables it
				// again.
				if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE")))
				{
					lblDurableSubscriptionClientId.setEnabled(false);
					txtDurableSubscriptionClientId.setEnabled(false);
					// The button is null in data-connection mode, so this guard prevents a
					// NullPointerException.
					if(!isDataConnectionDialog)
					btnDurableSubscriptionClientId.setEnabled(false);
				}
				else
				{
					lblDurableSubscriptionClientId.setEnabled(true);
					txtDurableSubscriptionClientId.setEnabled(true);
					if(!isDataConnectionDialog)
					btnDurableSubscriptionClientId.setEnabled(true);
				}
				
				// A type change marks the dialog dirty at once, since a combo selection has no
				// focus-loss step.
				if(dialog!=null) dialog.dirty = true;
			}
		});

		lblDestinationName = new Label(adapterComposite, SWT.NONE);
		lblDestinationName.setText(LocalizedText.getLocalizedString("LBL_DESTINATION_NAME"));

		
		txtDestinationName = new Text(adapterComposite, SWT.BORDER);	
		// Row 5 holds the queue or topic name under QUEUE_OR_TOPIC_NAME, and its one text field is
		// used for either destination type.
		txtDestinationName.setText(attributeMap.get("QUEUE_OR_TOPIC_NAME")!=null ? (String)attributeMap.get("QUEUE_OR_TOPIC_NAME") : "");
		txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
		txtDestinationName.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
						txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnDestinationName = new Button(adapterComposite, SWT.PUSH);
			btnDestinationName.setText("...");

			btnDestinationName.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtDestinationName);
						props.put("TYPE", lblDestinationName.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("QUEUE_OR_TOPIC_NAME", txtDestinationName.getText());
						txtDestinationName.setFont(getFontForControl("QUEUE_OR_TOPIC_NAME"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblDurableSubscriptionClientId = new Label(adapterComposite, SWT.NONE);
		lblDurableSubscriptionClientId.setText(LocalizedText.getLocalizedString("LBL_DURABLE_CLIENT_ID"));

		// The initial enabled state uses the same "TOPIC" test as the combo listener. A map
		// holding "QUEUE" or no type starts this row disabled.
		if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE")))
		{
			lblDurableSubscriptionClientId.setEnabled(false);
		}
		
		txtDurableSubscriptionClientId = new Text(adapterComposite, SWT.BORDER);	
		// A stored client id is shown even when the row starts disabled. Disabling it does not
		// clear the value in the map.
		txtDurableSubscriptionClientId.setText(attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID")!=null ? (String)attributeMap.get("DURABLE_SUBSCRIPTION_CLIENT_ID") : "");
		txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
		if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE")))
		{
			txtDurableSubscriptionClientId.setEnabled(false);
		}
		txtDurableSubscriptionClientId.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
						txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnDurableSubscriptionClientId = new Button(adapterComposite, SWT.PUSH);
			btnDurableSubscriptionClientId.setText("...");
			// The button starts in the same enabled state as its label and text, so all three stay
			// in step from the start.
			if(!"TOPIC".equals(attributeMap.get("DESTINATION_TYPE")))
			{
				btnDurableSubscriptionClientId.setEnabled(false);
			}
			btnDurableSubscriptionClientId.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtDurableSubscriptionClientId);
						props.put("TYPE", lblDurableSubscriptionClientId.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("DURABLE_SUBSCRIPTION_CLIENT_ID", txtDurableSubscriptionClientId.getText());
						txtDurableSubscriptionClientId.setFont(getFontForControl("DURABLE_SUBSCRIPTION_CLIENT_ID"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));
		
		txtUserName = new Text(adapterComposite, SWT.BORDER);	
		// Row 7 holds the user name under USERNAME.
		txtUserName.setText(attributeMap.get("USERNAME")!=null ? (String)attributeMap.get("USERNAME") : "");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");

			btnUserName.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
		
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		// The echo char masks the display only. getText still returns the plain value, and that
		// value is what goes into the map under PASSWORD.
		txtPassword.setEchoChar('*');
		txtPassword.setText(attributeMap.get("PASSWORD")!=null ? (String)attributeMap.get("PASSWORD") : "");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));
						if(dialog!=null) dialog.dirty = true;
					}
				});

		if(!isDataConnectionDialog)
		{
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");

			btnPassword.addListener(SWT.Selection, new Listener() 
			{
				public void handleEvent(Event event) 
				{
					try
					{				
						HashMap<String, Object> props = new HashMap<String, Object>();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
		
						new WFSessionVarWizard2(props, true);

						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		// Labels are pinned 10 px from the left edge, and each row's top is 8 px below the
		// previous row's label.
		FormData data = new FormData();
	    data.top = new FormAttachment(0, 8);
	    data.left = new FormAttachment(0, 10);
	    lblConnectionFactory.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(0, 8);
	    data.left = new FormAttachment(0, 150);
	    // The text stops 40 px from the right edge when a button follows, and 10 px from it
	    // otherwise. At a composite width of 500, the text spans x=150 to 460, and the button from
	    // 461 to 490.
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtConnectionFactory.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(0, 8);
	    // The button is attached 1 px right of its text and stretches to 10 px from the edge,
	    // which gives a button about 29 px wide. Its height is fixed at 20.
	    data.left = new FormAttachment(txtConnectionFactory, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnConnectionFactory.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    // Rows are chained to the previous label, not to the text or button, so changing a label's
	    // height shifts every row below it.
	    data.top = new FormAttachment(lblConnectionFactory, 8);
	    data.left = new FormAttachment(0, 10);
	    lblContextFactory.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblConnectionFactory, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtContextFactory.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblConnectionFactory, 8);
	    data.left = new FormAttachment(txtContextFactory, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnContextFactory.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblContextFactory, 8);
	    data.left = new FormAttachment(0, 10);
	    lblContextURL.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblContextFactory, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtContextURL.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblContextFactory, 8);
	    data.left = new FormAttachment(txtContextURL, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnContextURL.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblContextURL, 8);
	    data.left = new FormAttachment(0, 10);
	    lblDestinationType.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblContextURL, 8);
	    data.left = new FormAttachment(0, 150);
	    // Always -10, because the destination type row has no button in either mode.
	    data.right = new FormAttachment(100, -10);
	    cmbDestinationType.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDestinationType, 8);
	    data.left = new FormAttachment(0, 10);
	    lblDestinationName.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDestinationType, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtDestinationName.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblDestinationType, 8);
	    data.left = new FormAttachment(txtDestinationName, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnDestinationName.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    // The durable client id row is laid out even when disabled, so disabling it never changes
	    // the position of the rows below.
	    data.top = new FormAttachment(lblDestinationName, 8);
	    data.left = new FormAttachment(0, 10);
	    lblDurableSubscriptionClientId.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDestinationName, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtDurableSubscriptionClientId.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblDestinationName, 8);
	    data.left = new FormAttachment(txtDurableSubscriptionClientId, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnDurableSubscriptionClientId.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDurableSubscriptionClientId, 8);
	    data.left = new FormAttachment(0, 10);
	    lblUserName.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblDurableSubscriptionClientId, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtUserName.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblDurableSubscriptionClientId, 8);
	    data.left = new FormAttachment(txtUserName, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnUserName.setLayoutData(data);
	    }
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblUserName, 8);
	    data.left = new FormAttachment(0, 10);
	    lblPassword.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(lblUserName, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
	    txtPassword.setLayoutData(data);
	    
	    if(!isDataConnectionDialog)
	    {
	    data = new FormData();
	    data.top = new FormAttachment(lblUserName, 8);
	    data.left = new FormAttachment(txtPassword, 1);
	    data.right = new FormAttachment(100, -10);
	    data.height = 20;
	    btnPassword.setLayoutData(data);
	    }
	    
	    // Lays out the composite and its children again so that the new FormData take effect.
	    // changeStyles in init runs only after this.
	    adapterComposite.layout(true);
	}
}
