/*
 * Shows a modal SWT dialog in which the user edits a value and picks, with radio buttons, where a
 * workflow session variable's value comes from. The constructor reads its inputs from the shared
 * props map, builds and lays out every widget, and then runs its own event loop, so it returns
 * only once the dialog is disposed. Next writes the edited text and the chosen source back into
 * props, disposes this dialog and opens another wizard screen with the same map. Finish instead
 * copies the text into the caller's control. Every button stores the window bounds in
 * ClientController so the next screen opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard screen that lets the user choose where the value of a workflow
 * session variable comes from.
 *
 */
public class WFSessionVarWizard2 {  

    Shell shell;

    /**
     * Working copy of the value; the caller's control is changed only when Finish is pressed.
     */
    Text txtLocal;

    /**
     * The caller's field, which must be a Text or a Combo: any other type fails the Combo cast
     * when the value is read and when Finish writes it back.
     */
    Control txtRemote;

    Button btnFromWfSession;

    Button btnFromAccountData;

    Button btnDateStamp;

    Button btnFromCallingWorkflow;
    
	Button btnSystemData;

    /**
     * Preconditions are that props holds TXT_REMOTE and a non-null TYPE, or the constructor fails
     * before the dialog opens. The map is changed in place, so later screens and the caller see
     * the keys written here.
     */
    public WFSessionVarWizard2(final HashMap props, boolean reconstructWorkflow)
    {
        Display display = (Display) Session.getAttribute("DISPLAY");

        txtRemote = (Control) props.get("TXT_REMOTE");

        String type      = (String) props.get("TYPE");

        String modifiedValue = (String) props.get("MODIFIED_VALUE");
        
        // When SOURCE is absent the dialog behaves as for WORKFLOW; only INBOUND and OUTBOUND
        // change which options are offered.
        String wizardSourceLocation = (props.get("SOURCE") != null) ? (String) props.get("SOURCE") : "WORKFLOW" ;
        // The rebuild runs first so that the workflow fetched next and stored in props reflects
        // it.
        if ( reconstructWorkflow ) {
        	WorkflowController.reconstructWorkflowTemplateMaintenance();
        }
        Workflow thisWf = WorkflowController.getSelectedWorkflow();
        // Stored so that the following wizard screens can take the workflow from props.
        props.put("WORKFLOW", thisWf);
        
        // APPLICATION_MODAL blocks input to the application's other windows while the wizard is
        // open.
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(type + " " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD"));
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // Set the location
        if (ClientController.getWizardLocation() != null)
        {
            Rectangle rect = ClientController.getWizardLocation();
            // Saved bounds include the size, so they replace the 495x495 set above.
            shell.setBounds(rect);
        }
        else
        {
            Rectangle rect = shell.getBounds();
            // With no saved position, the current 495x495 size is used to centre the dialog over
            // the workbench.
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }

        // Update the location
        shell.addShellListener(new ShellAdapter()
        {
            @Override
			public void shellClosed(ShellEvent e)
            {
                // Covers closing through the window frame, which no button listener sees.
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });

        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    // Escape discards the edit and writes nothing to props or to the caller's
                    // control.
                    shell.dispose();
                }
            }
        });

        // Create the title
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD2_TIT"));

        // Create the description
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD2_DESC"));

        // Create the lines
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        // Create the text message
        Label lblMessage = new Label(shell, SWT.LEFT | SWT.WRAP);
        // MSG2 is chosen only when DATE_TIME_FLAG is present and false; a missing flag counts as
        // true. The date/time radio below uses the same test.
        if((props.get("DATE_TIME_FLAG") != null) && !(Boolean)props.get("DATE_TIME_FLAG"))
        	lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD2_MSG2"));
        else
        	lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD2_MSG"));

        // Add the brief name of the field being worked on
        Label lblType = new Label(shell, SWT.NONE);
        lblType.setText(type);

        // Create the text field
        txtLocal = new Text(shell, SWT.BORDER);
        // The value is masked only when TYPE equals the localized password label exactly.
        if (type.equals(LocalizedText.getLocalizedString("LBL_PASSWORD")))
        {
            txtLocal.setEchoChar('*');
        }
        String parameter = "";
        // Starts from whatever the caller's field currently shows.
        if (txtRemote instanceof Text)
        {
            Text txt = (Text) txtRemote;
            parameter = txt.getText();
            
        }
        else
        {
            Combo txt = (Combo) txtRemote;
            parameter = txt.getText();
        }
        // replaceAll treats the localized SELECT text as a regular expression and strips every
        // match, so regex metacharacters in a translation would change what is removed.
        parameter = parameter.replaceAll(LocalizedText.getLocalizedString("SELECT"), "");
        txtLocal.setText(parameter);
        // A value carried over from an earlier pass through the wizard takes precedence over the
        // field's current text.
        if (modifiedValue != null)
        {
            txtLocal.setText(modifiedValue);
        }
        // The empty-combo placeholder is turned into a real empty value so it is never edited or
        // written back as data.
        if (txtLocal.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
        {
            txtLocal.setText("");
        }

        // Setup the radios

        // Create from workflow session
        btnFromWfSession = new Button(shell, SWT.RADIO);
        btnFromWfSession.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE_FROM_WFSESSION"));
        // Selected by default; the selection is cleared below when the option is hidden for
        // INBOUND/OUTBOUND.
        btnFromWfSession.setSelection(true);
        
        // Hide the workflow session option for inbound and outbound sources
        if ("OUTBOUND".equals(wizardSourceLocation) ||  "INBOUND".equals(wizardSourceLocation)){
        	// For INBOUND and OUTBOUND no radio starts selected, so Next does nothing until the
        	// user picks one of the remaining options.
        	btnFromWfSession.setSelection(false);
        	btnFromWfSession.setEnabled(false);
        	btnFromWfSession.setVisible(false);
        }
        
        // Create from calling workflow
        btnFromCallingWorkflow = new Button(shell, SWT.RADIO);
        btnFromCallingWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE_FROM_CALLINGWORKFLOW"));
        // Create from account data
        btnFromAccountData = new Button(shell, SWT.RADIO);
        btnFromAccountData.setText(LocalizedText.getLocalizedString("BTN_ADD_VALUE_FROM_ACCOUNT_DATA"));

        // Create date/time stamp, hidden when the date/time flag is off
        btnDateStamp = new Button(shell, SWT.RADIO);
        btnDateStamp.setText(LocalizedText.getLocalizedString("BTN_ADD_DATE_TIME_STAMP"));
        // A hidden date/time radio is also left out of the layout chain further down.
        if((props.get("DATE_TIME_FLAG") != null) && !(Boolean)props.get("DATE_TIME_FLAG")){
        	btnDateStamp.setEnabled(false);
        	btnDateStamp.setVisible(false);
        }
        
      //Create from System data
        btnSystemData = new Button(shell, SWT.RADIO);
        btnSystemData.setText(LocalizedText.getLocalizedString("BTN_SYSTEM_DATA"));

        //Button Back
        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK")); 
        // Back stays disabled, so its listener never runs in practice; it would only save the
        // window bounds.
        btnBack.setEnabled(false);
        btnBack.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Update the location
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });

        
        // Next button
        Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Update the location
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);                                
                // SWT lets only one radio among these siblings be selected, so at most one branch
                // runs. With none selected, nothing happens and the dialog stays open.
                if (btnFromWfSession.getSelection())
                {
                	props.put("MODIFIED_VALUE", txtLocal.getText());
                    props.put("SESSION_VAR_SOURCE", "WF_SESSION");
                    // The caret position is passed on for the session, date-stamp and
                    // calling-workflow choices, but not for account or system data.
                    props.put("Cursor_Position", txtLocal.getCaretPosition());
                    // Disposing first ends this dialog's event loop and closes it before the next
                    // screen is built from the same props.
                    shell.dispose();
                    new WFSessionVarWizard3(props);
                }
                
                else if (btnFromAccountData.getSelection())
                {
                	props.put("MODIFIED_VALUE", txtLocal.getText());
                	props.put("SESSION_VAR_SOURCE", "ACCOUNT_DATA");
                	shell.dispose();
                	new WFSessionVarWizard3(props);
                }
                
                else if (btnDateStamp.getSelection())
                {
                	// This branch sets no SESSION_VAR_SOURCE, so any value already in props from
                	// an earlier pass is kept. It opens WFSessionVarWizard4 rather than
                	// WFSessionVarWizard3.
                	props.put("MODIFIED_VALUE", txtLocal.getText());
                   props.put("Cursor_Position", txtLocal.getCaretPosition());
                	shell.dispose();
                	new WFSessionVarWizard4(props);
                }
                
                else if (btnSystemData.getSelection())
                {
                	props.put("MODIFIED_VALUE", txtLocal.getText());
                	props.put("SESSION_VAR_SOURCE", "SYSTEM_DATA");
                	shell.dispose();
                	new WFSessionVarWizard3(props);
                }
                
                else if (btnFromCallingWorkflow.getSelection())
                {
                	props.put("MODIFIED_VALUE", txtLocal.getText());
                	// Only an explicit false CALL_WORKFLOW_FLAG maps this choice to WF_SESSION; an
                	// absent or true flag gives CALL_WORKFLOW_DATA. This choice then leads to
                	// WFSessionVarWizard1.
                	if((props.get("CALL_WORKFLOW_FLAG") != null) && !(Boolean)props.get("CALL_WORKFLOW_FLAG")){
                		props.put("SESSION_VAR_SOURCE", "WF_SESSION");
                	} else {
                		props.put("SESSION_VAR_SOURCE", "CALL_WORKFLOW_DATA");
                	}
                    props.put("Cursor_Position", txtLocal.getCaretPosition());
                    shell.dispose();
                    new WFSessionVarWizard1(props);
                }
                
            }
        });
	    
        // Finish button
        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        btnFinish.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                // Update the location
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);

                try
                {
                    // Finish copies the edited text straight into the caller's field and skips the
                    // remaining screens; props are not updated.
                    if (txtRemote instanceof Text)
                    {
                        Text txt = (Text) txtRemote;
                        txt.setText(txtLocal.getText());
                    }
                    else
                    {
                        Combo txt = (Combo) txtRemote;
                        txt.setText(txtLocal.getText());
                    }
                    // If writing to the field throws, dispose is skipped, so the dialog stays open
                    // behind the exception screen.
                    shell.dispose();
                }
                catch (Throwable t)
                {
                    new ExceptionScreen(t);
                }
            }
        });

        // Cancel button
        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Update the location
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                // Cancel leaves both props and the caller's field unchanged.
                shell.dispose();
            }
        });
       

        // Layout the window
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();

        data.top = new FormAttachment(0, 0);
        // The swoosh image occupies the rightmost 47 pixels of the header; the title and
        // description stop at that same edge.
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        // The black line hangs from the swoosh, so the header height comes from the swoosh's 40
        // pixels and not from the two 20-pixel labels.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlackLine, 20);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        lblMessage.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblMessage, 20);
        data.left = new FormAttachment(0, 60);
        data.right = new FormAttachment(100, -25);
        data.height = 25;
        // A hidden session radio keeps this attachment, so the other radios still leave room for
        // it and start at the same height.
        btnFromWfSession.setLayoutData(data); 

   		data = new FormData();
        // Each radio sits 8 pixels below the one before it, indented 60 pixels from the left.
        data.top = new FormAttachment(btnFromWfSession, 8);
        data.left = new FormAttachment(0, 60);
        data.right = new FormAttachment(100, -25);
        data.height = 25;
        btnFromCallingWorkflow.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnFromCallingWorkflow, 8);
        data.left = new FormAttachment(0, 60);
        data.right = new FormAttachment(100, -25);
        data.height = 25;
        btnFromAccountData.setLayoutData(data);

        // nextControl tracks the last radio placed, so the system-data radio attaches under the
        // date/time radio only when that one is shown. Otherwise it attaches directly under
        // account data, with no gap.
        Control nextControl = btnFromAccountData;
        
        if ( btnDateStamp.getEnabled() && btnDateStamp.getVisible() ){
            data = new FormData();
            data.top = new FormAttachment(nextControl, 8);
            data.left = new FormAttachment(0, 60);
            data.right = new FormAttachment(100, -25);
            data.height = 25;
            btnDateStamp.setLayoutData(data);
            
            nextControl = btnDateStamp;
        }
        
       data = new FormData();
       data.top = new FormAttachment(nextControl, 8);
       data.left = new FormAttachment(0, 60);
       data.right = new FormAttachment(100, -25);
       data.height = 25;
       btnSystemData.setLayoutData(data);
       
       data = new FormData();
       // The type label and the text field are anchored to the bottom edge (90 and 70 pixels up),
       // not to the radios, so a short radio list leaves empty space above them.
       data.top = new FormAttachment(100, -90);
       data.left = new FormAttachment(0, 10);
       lblType.setLayoutData(data);
       
        data = new FormData();
        data.top = new FormAttachment(100, -70);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -25);
        txtLocal.setLayoutData(data);

        
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // The buttons are chained from right to left: Cancel starts 75 pixels from the right edge,
        // and Finish and Next each sit 4 pixels to the left of their neighbour. Back touches Next
        // with no gap.
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnCancel, -4);
        data.width = 70;
        data.height = 22;
        btnFinish.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnFinish, -4);
        data.width = 70;
        data.height = 22;
        btnNext.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnNext, 0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);
        
        // Finish the window
        shell.setDefaultButton(btnNext);
        shell.open();
        Utils.changeStyles(shell); 
        // This local loop blocks the constructor until any path disposes the shell: a button,
        // Escape or the window frame. The caller resumes only then.
        while (shell.isDisposed() == false)
        {
            if (display.readAndDispatch() == false)
            {
                display.sleep();
            }
        }
    }
}
