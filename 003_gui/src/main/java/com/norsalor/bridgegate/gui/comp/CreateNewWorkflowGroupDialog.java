/*
 * Shows a small modal dialog that asks for a new workflow group name and checks it. On success it
 * records the group in the controller's workflow group map and creates its directory, with
 * inbound_templates, outbound_templates and schedules subdirectories, under the account root. It
 * then adds a node for the group to the caller's navigator tree. The constructor builds and lays
 * out the widgets and then runs its own event loop, so it does not return until the shell is
 * disposed. The OK button calls create(), which returns false to keep the dialog open after an
 * error box and true to close it.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewWorkflowGroupDialog {

    Shell shell;
    Text txtName;
    List list;
    /**
     * Navigator tree supplied by the caller; create() appends the new group's top-level item to it
     * and selects it.
     */
    Tree tree ;
    /**
     * Controller singleton, used here for the account root directory and the workflow group map.
     */
    BridgeGateController bc = BridgeGateController.getInstance();
    /**
     * Blocks the caller until the dialog closes, because the event loop at the end keeps running
     * while the shell is alive.
     */
    public CreateNewWorkflowGroupDialog( Tree tree ){

        this.tree = tree;

        // The display comes from the session attribute DISPLAY rather than from the tree, so it
        // has to be stored there before this dialog is opened; display.getBounds() below would
        // fail on null.
        Display display = (Display)Session.getAttribute("DISPLAY");
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open.
        shell = new Shell(display,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
        // The window title key depends on the product brand reported by the client controller.
        if("CLEARSENSE".equals(ClientController.getProductBrand())){
        	shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        }else{
        	shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        shell.setSize(320,150);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Pressing Escape closes the dialog without creating anything, the same as Cancel.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if(e.detail == SWT.TRAVERSE_ESCAPE)
                    shell.dispose();
            }
        });

        display.getBounds();
        // The size set above has to be applied before this point, since the centring helpers take
        // the shell's width and height; for this dialog they receive 320 and 150.
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        //================== label TITLE =================
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_NEW_WORKFLOW_GROUP_TIT"));

        //================== label DESCRIPTION =================
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_NEW_WORKFLOW_GROUP_DESC"));

        //================== blackline =================
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine );

        //================== blueSwoosh =================
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        //================== Label Name =================
        Label lblName = new Label(shell,SWT.NONE );
        lblName.setText(LocalizedText.getLocalizedString("LBL_NEW_WF_GROUP_NAME"));

        //================== Text Name =================
        txtName = new Text(shell, SWT.BORDER);
        // Typing is capped at 50 characters, the same limit that create() checks again.
        txtName.setTextLimit(50);



        //=======================================
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText(LocalizedText.getLocalizedString("BTN_OK" ));
        // When create() returns false the dialog stays open so the user can correct the name; any
        // throwable from it goes to the exception screen and also leaves the dialog open.
        okButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try{
                    if(create())
                        shell.dispose();
                }catch(Throwable t ){
                    new ExceptionScreen(t);
                }
            }
        });
        //=======================
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        cancelButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        //==============  LAYOUT FOR HEADER & BODY  ============
        FormLayout form = new FormLayout();
        shell.setLayout(form);
        FormData data;



        //================== POSITION =================
        data = new FormData();
        // The swoosh image is pinned to the top-right corner, with its left edge 47 pixels in from
        // the right border.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        // Title and description stop 47 pixels from the right so they do not run under the swoosh
        // image.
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
        // The black line sits directly under the swoosh and spans the full width, separating the
        // header from the body.
        data.top = new FormAttachment(lblBlueSwoosh,0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // The name label and the text field both start at half the client height, so they share
        // one row; the field follows the label with a 5 pixel gap.
        data.top = new FormAttachment(50,0);
        data.left = new FormAttachment(2, 0);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(50,0);
        data.left = new FormAttachment(lblName,5);
        data.width = 120;
        txtName.setLayoutData(data);



        data = new FormData();
        // Cancel is anchored 75 pixels from the right and 25 from the bottom; OK is placed 4
        // pixels to its left with the same 70 by 22 size.
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        cancelButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(cancelButton,-4);
        data.height = 22;
        data.width = 70;
        okButton.setLayoutData(data);

        // Pressing Enter in the name field triggers OK.
        shell.setDefaultButton(okButton);
        
        shell.open();
        // Styles are applied after open, once every child widget exists.
        Utils.changeStyles(shell);
        while (!shell.isDisposed()) {
            if(!display.readAndDispatch()){
                display.sleep();
            }
        }
    }

    /**
     * Checks the name in a fixed order: blank, longer than 50, rejected by Utils.validateFileName,
     * then containing an apostrophe. At the first failure it shows an error box and returns false.
     * A valid name is lower-cased and looked up in the group map under account/name. If it is new,
     * it is registered, given its directories and shown in the tree, and true is returned.
     */
    private boolean create(){
        String name = txtName.getText();;
        // Whitespace-only input counts as blank, but a name that passes is not trimmed afterwards.
        if(name==null || name.trim().length()==0){
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK );
            box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_NEW_WF_GROUP"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return false;
        }

       if(name.length() > 50){
        	// The limit is put into the localized message through its placeholder, so the box
        	// shows 50 in that position.
        	DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
        	dt.setNextPlaceHolder("50");
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK );
            box.setMessage(dt.getText());
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return false;
        }
        
        if(!Utils.validateFileName(name)){
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK );
            box.setMessage(LocalizedText.getLocalizedString("BOX_WF_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return false;
        }
        
        // An apostrophe gets the same message as a name rejected by the file name check.
        if(name.indexOf("'")>-1){
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK );
            box.setMessage(LocalizedText.getLocalizedString("BOX_WF_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES")); 
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return false;
        }

        // Lower-casing happens before the duplicate check, so entering Orders when orders already
        // exists is reported as already existing.
        name = name.toLowerCase();

        WorkflowGroup wfGroup = new WorkflowGroup();
        wfGroup.setName(name);
        wfGroup.setRoot(bc.getAccountRootDir());
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        wfGroup.setAccountName(accountName);

        // The map returned here is used for both the duplicate lookup and the insert below.
        Map<String, WorkflowGroup> wfGroupMap = bc.refreshWfGroupMap();

        // Keys join account and group name with a slash; for example, account a1 and name orders
        // give the key a1/orders.
        if(wfGroupMap.containsKey(accountName+"/"+name)){
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK );
            box.setMessage(LocalizedText.getLocalizedString("BOX_NAME_ALREADY_EXISTS"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return false;
        }

        wfGroupMap.put(accountName+"/"+name, wfGroup);

        File file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+name);
        // mkdirs also creates any missing parents, so the account folder appears too if it is
        // absent; the group folder path is root/account/name.
        file.mkdirs();
		
        //create inbound_templates directory without messaging to the server.
        file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+name+"/inbound_templates");
        file.mkdirs();
        //create outbound_templates directory without messaging to the server.
        file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+name+"/outbound_templates");
        file.mkdirs();
        //create schedules directory without messaging to the server.
        file = new File(bc.getAccountRootDir()+"/"+accountName+"/"+name+"/schedules");
        file.mkdirs();		

        // The active screen decides the tree item. The workflow screen stores the WorkflowGroup
        // object as item data, while the inbound, outbound and schedule screens store the name of
        // their matching subdirectory. With any other sash no item is added, yet the group is
        // still created and true is returned.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if(currentSash instanceof WorkflowSash){


            TreeItem item = new TreeItem(tree,SWT.NONE );
            item.setText(name);
            item.setData(wfGroup);
            item.setImage(ImageManager.imgRecord16);

            //Select group.
            tree.setSelection(item);
            WorkflowController.setWorkflowGroupNavigatorSelection();

        }else if(currentSash instanceof InboundSash){
        	
        	
            TreeItem topLevelItem = new TreeItem(tree,SWT.NONE );
            topLevelItem.setText(name);
            // The data string names the subdirectory created above for this screen; outbound and
            // schedule follow the same pattern.
            topLevelItem.setData("inbound_templates");
            topLevelItem.setImage(ImageManager.imgRecord16);

            //Select group.
            tree.setSelection(topLevelItem);

            InboundController.setWorkflowGroupNavigatorSelection();
        }else if(currentSash instanceof OutboundSash){

            TreeItem topLevelItem = new TreeItem(tree,SWT.NONE );
            topLevelItem.setText(name);
            topLevelItem.setData("outbound_templates");
            topLevelItem.setImage(ImageManager.imgRecord16);

            //Select group.
            tree.setSelection(topLevelItem);

            OutboundController.setWorkflowGroupNavigatorSelection();
        }else if(currentSash instanceof ScheduleSash){

            TreeItem topLevelItem = new TreeItem(tree,SWT.NONE );
            topLevelItem.setText(name);
            topLevelItem.setData("schedules");
            topLevelItem.setImage(ImageManager.imgRecord16);

            //Select group.
            tree.setSelection(topLevelItem);

            ScheduleController.setWorkflowGroupNavigatorSelection();
        }

        return true;
    }

}
