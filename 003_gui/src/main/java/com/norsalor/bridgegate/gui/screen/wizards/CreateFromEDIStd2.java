/*
 * Runs the second step of the EDI template wizard, which lists the available EDI releases and
 * stores the chosen release's UID, as a string, in props under "EDI_RELEASE". Releases are loaded
 * into the releases field, and the list widget is filled in the same order, so a list index also
 * indexes that field. Next or a double-click advances to the third step, Back reopens the
 * standard-selection step, and every exit first saves the shell bounds for the next window. The
 * constructor blocks in its own event loop until the shell is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class CreateFromEDIStd2 implements TemplateWizardConstants {
  Shell shell;
  Tree workflowGroupNavigatorTree;
  BridgeGateController bc = BridgeGateController.getInstance();
  ClientController client = ClientController.getInstance();
  Display display = (Display)Session.getAttribute("DISPLAY");
  /**
   * This starts as an empty list and is replaced by loadReleases. Its order must match the items
   * in the list widget, because selection indices are used directly to index it.
   */
  List<EDIRelease> releases = new ArrayList<EDIRelease>(0);

  public CreateFromEDIStd2(final Tree tr, final HashMap props, final boolean isOutbound) {
    workflowGroupNavigatorTree = tr;

    shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
    String shellTxt = (isOutbound) ? LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"): LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ");
    shell.setText(shellTxt); // Title
    shell.setSize(495, 495);
    shell.setImage(ImageManager.imgApplicationIcon16);


    if(ClientController.getWizardLocation() != null){
      Rectangle rect = ClientController.getWizardLocation();
      shell.setBounds(rect);
    } else {
      Rectangle rect = shell.getBounds();
      int x = XMLEditor.getCenterXofWorkbench(rect.width);
      int y = XMLEditor.getCenterYofWorkbench(rect.height);      
      shell.setLocation(x, y);
    }
    
    
    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);        
      }
    });
    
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
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_FROM_EDI_STD2_DESC"));

    Label lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);
    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

    // The widget class is written out in full because java.util.List is imported under the short
    // name.
    final org.eclipse.swt.widgets.List lstReleases = new org.eclipse.swt.widgets.List (shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    // The releases must be loaded before the loop below fills the widget.
    loadReleases(props);

    // Only the version text is shown, in the same order as releases, so item i of the widget
    // always describes releases.get(i).
    for(EDIRelease release: releases){
      lstReleases.add(release.getReleaseVersion());
    }
    // With no releases, no item is selected, no double-click handler is attached, and Next is
    // disabled further down.
    if(lstReleases.getItemCount() > 0){
      String releaseUIDStr = (String)props.get("EDI_RELEASE");
      // For example, if props holds "42" and the UIDs are 7 then 42, the index is 1. If the key is
      // missing or matches nothing, the index is -1.
      int idx = findReleaseIdx(releaseUIDStr);
      
      // SWT clears the current selection and ignores an out-of-range index, so -1 leaves nothing
      // selected.
      lstReleases.setSelection(idx);
      // If nothing matched, the first release is selected and its UID is written to props at once.
      // With the UIDs above and no stored value, "EDI_RELEASE" becomes "7".
      if(lstReleases.getSelection().length == 0){
        lstReleases.setSelection(0);
        props.put("EDI_RELEASE", ""+releases.get(0).getReleaseUID());
      }
      
      // A double-click stores the UID of the selected release and opens the third step directly.
      lstReleases.addMouseListener(new MouseAdapter() {
        public void mouseDoubleClick(final MouseEvent event) {
          Rectangle rect = shell.getBounds();
          ClientController.setWizardLocation(rect);        
          String releaseUIDStr = "" + releases.get(lstReleases.getSelectionIndex()).getReleaseUID();
          props.put("EDI_RELEASE", releaseUIDStr);
          shell.dispose();
          new CreateFromEDIStd3(workflowGroupNavigatorTree, props, isOutbound);
        }
      });
    }
    
    Label lblLine = new Label(shell, SWT.NONE);
    lblLine.setImage(ImageManager.imgLine);

    Button btnBack = new Button(shell, SWT.PUSH);
    btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
    btnBack.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        Rectangle rect = shell.getBounds();
        ClientController.setWizardLocation(rect);
        shell.dispose();
        // Going back keeps both "EDI_STD" and "EDI_RELEASE" in props, so the first step preselects
        // the standard chosen earlier.
        new CreateFromEDIStd1(workflowGroupNavigatorTree, props, isOutbound);
      }
    });

    Button btnNext = new Button(shell, SWT.PUSH);
    btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
    if(lstReleases.getItemCount() > 0){
      btnNext.addListener(SWT.Selection, new Listener() {
        public void handleEvent(final Event event) {
          Rectangle rect = shell.getBounds();
          ClientController.setWizardLocation(rect); 
          // The selection index doubles as an index into releases, which the fill order above
          // guarantees.
          String releaseUIDStr = "" + releases.get(lstReleases.getSelectionIndex()).getReleaseUID();
          props.put("EDI_RELEASE", releaseUIDStr);
          shell.dispose();
          new CreateFromEDIStd3(workflowGroupNavigatorTree, props, isOutbound);
        }
      });    
    } else {
      // When Next is disabled, the Enter key has no enabled default button to trigger, so the only
      // ways out are Back, Cancel and Escape.
      btnNext.setEnabled(false);
    }
    
    Button btnFinish = new Button(shell, SWT.PUSH);
    btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
    btnFinish.setEnabled(false);

    Button btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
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
    data.top = new FormAttachment(0, 100);
    data.left = new FormAttachment(30, 0);
    data.right = new FormAttachment(80, 0);
    data.bottom = new FormAttachment(100, -65);
    lstReleases.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100, -45);
    lblLine.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(100, -30);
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

    shell.setDefaultButton(btnNext);
    shell.open();
    
    Utils.changeStyles(shell);

    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * The release list comes from the EDI document repository factory. The props argument is not
   * read here.
   */
  private void loadReleases(HashMap props){
    IDocRepFactory df = DocRepFactory.getEdiFactory();    
    releases = (ArrayList) df.getReleases();
  }
  
  /**
   * This walks the releases in order and returns the position of the first one whose UID, written
   * as text, equals the given string.
   */
  private int findReleaseIdx(final String releaseUIDStr){
  
    int i = 0;
    for(EDIRelease release: releases){
      // compare as text, the stored value is the UID converted to a string
      if(String.valueOf(release.getReleaseUID()).equals(releaseUIDStr)){
        return i;
      }
      i++;
    }
    // The result is -1 when nothing matches, including when the given string is null.
    return -1;
  }
}
