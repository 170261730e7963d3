/*
 * Builds a tab page with a scrollable, multi-line notes box for the inbound template description
 * and keeps it in step with DataProvider's notes content. The constructor lays out the widgets and
 * adds a focus-lost handler that saves the trimmed text and picks the tab icon.
 * populateTemplateProperties works the other way: it loads the stored notes into the box and sets
 * the same icon. Both paths use the tab item passed to the constructor, so its image shows whether
 * notes are present.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class InboundDescriptionScreen extends InboundScreenBase
{
	Shell shell;
	Composite tempPropertiesComposite; //This is a containter object for the entire Client Area
	Text txtComments;	
	final TabItem tabItem;
	
	//Constructor
	public InboundDescriptionScreen(TabFolder tabFolder, TabItem _tabItem)
	{		
		System.out.println("<InboundDescriptionScreen> loading...");
		shell = (Shell)Session.getAttribute("SHELL");
		this.tabItem = _tabItem;
		
		//create a parent scrollable composite which contains entire Client Area
	    ScrolledComposite templatePropertiesScroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		templatePropertiesScroller.setExpandHorizontal(true);
		templatePropertiesScroller.setExpandVertical(true);
		templatePropertiesScroller.setMinWidth(290);
		// Scroll bars appear only when the client area is smaller than 290 by 245 pixels; above
		// that size, the expand flags let the content fill the page.
		templatePropertiesScroller.setMinHeight(245);
		
		//create a composite as a client area container
		tempPropertiesComposite = new Composite(templatePropertiesScroller, SWT.BORDER);
		tempPropertiesComposite.setLayout(new FormLayout());		 
		
        //******************************************************
        // Notes Content
        //******************************************************			
		this.txtComments = new CustomText1(tempPropertiesComposite, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
				
		//field gets the focus lost event
		txtComments.addFocusListener(
			new FocusAdapter() 
			{
				  // Any Throwable raised here is shown in an ExceptionScreen instead of escaping
				  // the SWT focus event.
				  public void focusLost(FocusEvent e) 
				  {
					try
					{
						// Only the saved value is trimmed; the box still shows any leading or
						// trailing blanks.
						DataProvider.setNotesContent(txtComments.getText().trim());
						
						// trim() never returns null, so only emptiness decides the icon: text of
						// three spaces gets the plain icon.
						if (txtComments.getText().trim() != null &&
							!txtComments.getText().trim().isEmpty())
							tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
						else
							tabItem.setImage(ImageManager.imgViewerIcon24x16);							
					}
					catch (Throwable t)
					{new ExceptionScreen(t);}
				  }
			} 
		);			

        FormData data = new FormData ();
        data.top 	= new FormAttachment (0, 13);
        data.left 	= new FormAttachment (0, 10);
        data.right 	= new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        // Because both top and bottom are attached, the box stretches to fill the composite; the
        // height of 100 only sets its preferred size.
        data.height = 100;
        txtComments.setLayoutData(data);										            	   					
		
		//Enable the scroller --continued--
		templatePropertiesScroller.setContent(tempPropertiesComposite);			
	    Utils.changeStyles(tempPropertiesComposite);			
		tabItem.setControl(templatePropertiesScroller);	
	}		
		
	//populate the Template description
	public void populateTemplateProperties() 
	{	
		String notes = DataProvider.getNotesContent();
		// Null or empty notes clear the box, so no earlier text stays in it.
		if (notes != null && !notes.isEmpty())
		{
			txtComments.setText(notes);
			tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
		}
		else
		{
			txtComments.setText("");
			tabItem.setImage(ImageManager.imgViewerIcon24x16);							
		}
	}
}
