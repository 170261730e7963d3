package com.norsalor.bridgegate.gui.screen.outbound;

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

/***
 * 
 * Outbound Description Screen, It allows to edit the notes of the DataProvider
 */
public class OutboundDescriptionScreen extends OutboundScreenBase {

    Shell shell;

    Composite tempPropertiesComposite;

    Text txtComments;
    
    final TabItem tabItem;

    /** constructor ***/
    public OutboundDescriptionScreen(final TabFolder tabFolder, final TabItem tabItem) {
        System.out.println("<OutboundDescriptionScreen> loading..."); //$NON-NLS-1$

        shell = (Shell) Session.getAttribute("SHELL"); //$NON-NLS-1$
        this.tabItem = tabItem;
        // temp properties screen scroller
        final ScrolledComposite templatePropertiesScroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        templatePropertiesScroller.setExpandHorizontal(true);
        templatePropertiesScroller.setExpandVertical(true);
        // Scrollbars appear below 290 by 245 pixels.
        templatePropertiesScroller.setMinWidth(290);
        templatePropertiesScroller.setMinHeight(245);

        // holds the notes text
        tempPropertiesComposite = new Composite(templatePropertiesScroller, SWT.BORDER);
        tempPropertiesComposite.setLayout(new FormLayout());

        // Multi-line wrapping text with its own vertical scrollbar for the notes.
        txtComments = new CustomText1(tempPropertiesComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        txtComments.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // Notes are saved trimmed each time the field loses focus.
                    DataProvider.setNotesContent(txtComments.getText().trim());
                    // The tab icon shows whether notes exist, so an all-whitespace note counts as
                    // empty.
                    if (txtComments.getText().trim() != null && !txtComments.getText().trim().isEmpty())
                        tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
                    else
                        tabItem.setImage(ImageManager.imgViewerIcon24x16);
                } catch (final Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        final FormData data = new FormData();
        data.top = new FormAttachment(0, 13);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        // The bottom attachment stretches the field; the height of 100 is its preferred size.
        data.height = 100;
        txtComments.setLayoutData(data);

        templatePropertiesScroller.setContent(tempPropertiesComposite);
        templatePropertiesScroller.getVerticalBar().setPageIncrement(200);

        tabItem.setControl(templatePropertiesScroller);
        // Applies styling through the whole shell, not just this tab.
        Utils.changeStyles(shell);
    }

    /**
     * Loads stored notes into the field and sets the tab icon the same way as focus loss; null or
     * empty notes clear the field.
     */
    public void populateTemplateProperties() {
        final String notes = DataProvider.getNotesContent();
        if (notes != null && !notes.isEmpty()) {
            txtComments.setText(notes);
            tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
        } else {
            txtComments.setText("");
            tabItem.setImage(ImageManager.imgViewerIcon24x16);
        }
        
    }

}
