/*
 * Runs the first step of a modal wizard, where the user picks the EDI standard, X12 or EDIFACT,
 * and records it in the shared props map under "EDI_STD". The same map and navigator tree pass to
 * each step. Back, Next, Cancel and a double-click on a radio button save the shell bounds through
 * ClientController before disposing, so the next step can reopen at the same spot. The constructor
 * does not return until the shell is disposed, because it runs its own event loop.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class CreateFromEDIStd1 implements TemplateWizardConstants {
  Shell shell;
  Tree workflowGroupNavigatorTree;
  BridgeGateController bc = BridgeGateController.getInstance();
  ClientController client = ClientController.getInstance();
  /**
   * Every shell of this step is created on the display stored in the session under "DISPLAY".
   */
  Display display = (Display)Session.getAttribute("DISPLAY");

  public CreateFromEDIStd1(final Tree tr, final HashMap props, final boolean isOutbound) {
    workflowGroupNavigatorTree = tr;
    shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
    String shellTxt = (isOutbound) ? LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"): LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ");
    shell.setText(shellTxt); // Title
    // The size must be set before the centering branch below, because that branch reads width and
    // height back from getBounds to work out the centered origin.
    shell.setSize(495, 495);
    shell.setImage(ImageManager.imgApplicationIcon16);


    // When a previous wizard step left its bounds behind, this step reuses them whole, size
    // included, so moving or resizing one step carries over to the next.
    if(ClientController.getWizardLocation() != null){
      Rectangle rect = ClientController.getWizardLocation();
      shell.setBounds(rect);
    } else {
      Rectangle rect = shell.getBounds();
      int x = XMLEditor.getCenterXofWorkbench(rect.width);
      int y = XMLEditor.getCenterYofWorkbench(rect.height);      
      shell.setLocation(x, y);
    }
    
    
    // This records the bounds only when the window is closed through its own close control.
    // Calling dispose() does not raise this event, so the buttons save the bounds themselves.
    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);        
      }
    });
    
    // Escape disposes the shell directly, so the stored wizard location keeps whatever value it
    // had before.
    shell.addListener(SWT.Traverse, new Listener () {
      public void handleEvent (final Event e) {
        switch (e.detail) {
          case SWT.TRAVERSE_ESCAPE:
            shell.dispose ();
      }
      }
    });

    Label lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    String titleTxt = (isOutbound) ? LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT") : LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT");
    lblTitle.setText(" " + titleTxt);
    Label lblDescription = new Label(shell, SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_FROM_EDI_STD1_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);
    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
    
    
    // If no standard was chosen earlier, X12 becomes the default and is written into props at
    // once, so even Cancel leaves "EDI_STD" set.
    String standard = (String)props.get("EDI_STD");
    if(standard == null){
      standard = "X12";
      props.put("EDI_STD", standard);
    }
    
    final Button btnX12 = new Button(shell, SWT.RADIO);
    btnX12.setText(LocalizedText.getLocalizedString("BTN_FROM_EDI_STD1_X12"));
    
    // A stored value other than "X12" or "EDIFACT" leaves both radios unselected.
    if("X12".equals(standard)){btnX12.setSelection(true);}
    
    // A double-click on the X12 radio commits that choice and moves straight to the release step
    // without pressing Next.
    btnX12.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(final MouseEvent event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);        
        props.put("EDI_STD", "X12");
        shell.dispose();
        new CreateFromEDIStd2(workflowGroupNavigatorTree, props, isOutbound);
      }
    });
    
    final Button btnUN = new Button(shell, SWT.RADIO);
    btnUN.setText(LocalizedText.getLocalizedString("BTN_FROM_EDI_STD1_UN"));
    
    if("EDIFACT".equals(standard)){btnUN.setSelection(true);}
    
    btnUN.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(final MouseEvent event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect); 
        props.put("EDI_STD", "EDIFACT");
        shell.dispose();
        new CreateFromEDIStd2(workflowGroupNavigatorTree, props, isOutbound);
      }
    });
    
    Label lblLine = new Label(shell, SWT.NONE);
    lblLine.setImage(ImageManager.imgLine);

    // Back returns to the matching first page of the outbound or inbound wizard, passing props
    // along so earlier answers stay in the map.
    Button btnBack = new Button(shell, SWT.PUSH);
    btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
    btnBack.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);
        shell.dispose();
        if(isOutbound){
          new CreateNewOutboundWizard1(workflowGroupNavigatorTree, props);
        } else {
          new CreateNewInboundWizard1(workflowGroupNavigatorTree, props);
        }
        
      }
    });

    Button btnNext = new Button(shell, SWT.PUSH);
    btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
    // Next copies the selected radio into props. If neither radio is selected, "EDI_STD" keeps its
    // earlier value. For example, a stored "X12" stays "X12" until EDIFACT is picked.
    btnNext.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);
        if(btnX12.getSelection()){
          props.put("EDI_STD", "X12");
        } else if(btnUN.getSelection()){
          props.put("EDI_STD", "EDIFACT");
        }
        // The next step's constructor runs its own event loop, so disposing first closes this step
        // before that loop blocks this handler until the next step closes.
        shell.dispose();
        new CreateFromEDIStd2(workflowGroupNavigatorTree, props, isOutbound);
      }
    });

    Button btnFinish = new Button(shell, SWT.PUSH);
    btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
    // Finish stays disabled on this step; only Back, Next and Cancel move the wizard.
    btnFinish.setEnabled(false);

    Button btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
    // Cancel saves the bounds and closes the step without changing props.
    btnCancel.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);
        shell.dispose();
      }
    });

    FormLayout form = new FormLayout();
    shell.setLayout(form);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    // An attachment of (100, -47) sits 47 pixels left of the right edge, which leaves a 47-pixel
    // strip for the swoosh image. The title and description stop at that strip.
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
    data.top = new FormAttachment(lblBlueSwoosh, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);
    
    data = new FormData();
    // The radios start 100 pixels below the top edge at 30% of the client width. The EDIFACT radio
    // hangs directly under the X12 one.
    data.top = new FormAttachment(0, 100);
    data.left = new FormAttachment(30, 0);
    btnX12.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnX12, 0);
    data.left = new FormAttachment(30, 0);
    btnUN.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(100, -45);
    lblLine.setLayoutData(data);
    data = new FormData();
    // Cancel is 70 pixels wide and sits 30 pixels above the bottom and 75 pixels from the right
    // edge. Each of the other buttons is anchored to the left of its neighbour.
    data.top = new FormAttachment(100, -30);
    data.left = new FormAttachment(100, -75);
    data.height = 22;
    data.width = 70;
    btnCancel.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(100, -30);
    // Finish keeps a 4-pixel gap to Cancel, and Next keeps the same gap to Finish. Back touches
    // Next with no gap.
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

    // With Next as the default button, pressing Enter advances the wizard the same way a Next
    // click does.
    shell.setDefaultButton(btnNext);
    shell.open();
    
    Utils.changeStyles(shell);

    // The constructor blocks here and pumps events until the shell is disposed, so whoever created
    // this step resumes only after the step closes.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }    
  }
}
