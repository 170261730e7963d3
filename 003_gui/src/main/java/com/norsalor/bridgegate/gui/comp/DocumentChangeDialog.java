/*
 * Shows a modal dialog that renames, deletes, moves or copies the document file behind the
 * selected tree item, then refreshes the current screen. The constructor reads the tree selection,
 * builds controls and layout for the requested action, and runs its own event loop, so it returns
 * only after the shell is disposed. The OK handler calls one of four file methods. Each one
 * rebuilds the document's directory from the account root, the session account name, the parent
 * item's text as the group, and a subfolder picked by the current sash type. After a change,
 * resetScreenAfterChange stores the document to select in that screen's preferences and rebuilds
 * the screen, with the methods sharing the selected item, the text field and the shell through
 * fields.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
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
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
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

public class DocumentChangeDialog
{ 
   /**
    * Owns every control; disposing it, by any route, ends the event loop at the end of the
    * constructor.
    */
   Shell       shell;
   /**
    * User input: the new file name for RENAME, or the destination directory path for MOVE and
    * COPY, either typed or filled in by the folder browser. Hidden for DELETE.
    */
   Text        txtName;
   Text        txtLocation;
   List        list;
   Tree        tree;
   /**
    * Expected to be RENAME, DELETE, MOVE or COPY; it picks the labels, the layout and the OK
    * branch. Any other value gets the copy texts, and OK then just closes.
    */
   String      action;
   /**
    * First selected tree item at construction, or null when nothing is selected. Every file method
    * takes the file name from its text and the group from its parent's text.
    */
   TreeItem    item;
   /**
    * When this equals "REMOTE", OK closes the dialog without touching any file, whatever the
    * action.
    */
   String      location;
   Button      btnFolderBrowser;
   /**
    * Created on the first browse click and kept for later clicks.
    */
   DirectoryDialog dirDialog;
   BridgeGateController bc = BridgeGateController.getInstance();
   
   /**
    * Builds the dialog, shows it and blocks in a nested event loop until it closes, so code after
    * the constructor call runs only once the action has finished or been cancelled.
    */
   public DocumentChangeDialog(Tree _tree, String _action, String _location)
   {
      //constructor 
      tree     = _tree;
      action   = _action;
      location = _location;
      
      try
      {
         // With a multi-selection only the first item is used.
         TreeItem[] items = _tree.getSelection();
         if (items.length>0)
         {
            item = items[0];
         }
         else 
         {
            item  = null;
         }
      }
      catch (Exception e1)
      {
      }
                  
      // The Display stored in the session under "DISPLAY" is also the one pumped by the event loop
      // below.
      Display display = (Display)Session.getAttribute("DISPLAY");
      // APPLICATION_MODAL keeps input away from the other windows while the dialog is open.
      shell    = new Shell(display, SWT.BORDER | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
                  
      if ("CLEARSENSE".equals(ClientController.getProductBrand()))
         shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
      else
         shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
      shell.setSize(320,150);
      shell.setImage(ImageManager.imgApplicationIcon16);
   
      shell.addListener(SWT.Traverse, new Listener()
      {

         public void handleEvent(Event e)
         {
            // Escape closes the dialog without any file change, the same as Cancel.
            if (e.detail == SWT.TRAVERSE_ESCAPE) 
            {
               shell.dispose();
            }
         }});
           
      display.getBounds();
      // The size is set above, so these bounds already hold 320x150, which the workbench centering
      // helpers need.
      Rectangle shellBounds   = shell.getBounds();
      int x = XMLEditor.getCenterXofWorkbench(shellBounds.width);
      int y = XMLEditor.getCenterYofWorkbench(shellBounds.height);
      shell.setLocation(x, y);
              
            
      /*=========================== create controls  =========================*/
      Label lblTitle = new Label(shell, SWT.NONE);
      lblTitle.setBackground(Session.getWhite());
      lblTitle.setFont(Session.getDialogTitleFont());
      // Nested conditional: RENAME, DELETE and MOVE have their own keys, and every other action
      // falls through to the copy title. The leading space pads the text from the left edge.
      lblTitle.setText(" "+(
         "RENAME".equals(action) ? LocalizedText.getLocalizedString("DIAG_RENAME_DOC_TIT") : 
            "DELETE".equals(action) ? LocalizedText.getLocalizedString("DIAG_DELETE_DOC_TIT") :
                  "MOVE".equals(action) ? LocalizedText.getLocalizedString("DIAG_MOVE_DOC_TIT") :
                     LocalizedText.getLocalizedString("DIAG_COPY_DOC_TIT"))
      );
      
      Label lblDescription = new Label(shell, SWT.NONE);
      lblDescription.setBackground(Session.getWhite());
      lblDescription.setFont(Session.getDialogDescriptionFont());
      lblDescription.setText(" "+(
            "RENAME".equals(action) ? LocalizedText.getLocalizedString("DIAG_RENAME_DOC_DESC") : 
               "DELETE".equals(action) ? LocalizedText.getLocalizedString("DIAG_DELETE_DOC_DESC") :
                     "MOVE".equals(action) ? LocalizedText.getLocalizedString("DIAG_MOVE_DOC_DESC") :
                        LocalizedText.getLocalizedString("DIAG_COPY_DOC_DESC"))
                  );
      
      Label lblBlackLine = new Label(shell, SWT.NONE);
      lblBlackLine.setImage(ImageManager.imgBlackLine);
      
      Label lblBlueSwoosh = new Label(shell, SWT.NONE);
      lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
      
      Label lblName = new Label(shell, SWT.NONE);
      // For DELETE the label becomes the confirmation question and includes the selected item's
      // name, so this branch reads item's text.
      lblName.setText(" "+( 
            "RENAME".equals(action) ? LocalizedText.getLocalizedString("LBL_RENAME_DOC_NAME") : 
               "DELETE".equals(action) ? LocalizedText.getLocalizedString("LBL_DELETE_DOC_NAME")+item.getText()+" ?" :  
                  "MOVE".equals(action) ? LocalizedText.getLocalizedString("LBL_MOVE_DOC_NAME") :
                     LocalizedText.getLocalizedString("LBL_COPY_DOC_NAME"))
                  );
      // Created for every action so the layout and handlers can refer to it. DELETE only asks for
      // confirmation, so the field is hidden there.
      txtName = new Text(shell, SWT.BORDER);
      if ("DELETE".equals(action))
         txtName.setVisible(false);
      else 
         txtName.setVisible(true);
               
      if ("MOVE".equals(action) || "COPY".equals(action))
      {
         // The browse button exists only for MOVE and COPY, and the layout below attaches it only
         // in that branch. For other actions btnFolderBrowser stays null.
         btnFolderBrowser = new Button(shell, SWT.PUSH);
         btnFolderBrowser.setImage(ImageManager.imgFolder16);
         btnFolderBrowser.setVisible(true);
         btnFolderBrowser.addListener(SWT.Selection, new Listener()
         {
            public void handleEvent(Event event)
            {
               try
               {                  
                  if (dirDialog==null)
                     dirDialog= new DirectoryDialog(shell,SWT.OPEN);                 
                  dirDialog.setText("Select Folder");
                  // open returns null when the user cancels. The field is then cleared to empty,
                  // which copy and move reject as missing input.
                  String selectedDirectory = dirDialog.open();
                  txtName.setText((selectedDirectory != null) ? selectedDirectory : "");                  
               }
               catch (Throwable t)
               {
                  // Errors are shown in an ExceptionScreen instead of escaping into the event
                  // loop.
                  new ExceptionScreen(t);
               }
            }
         });
         
      }
      
      Button okButton = new Button(shell, SWT.PUSH);
      // DELETE shows a Yes button because its label asks a question; every other action shows OK.
      okButton.setText(" "+(
            "RENAME".equals(action) ? LocalizedText.getLocalizedString("BTN_OK") : 
               "DELETE".equals(action) ? LocalizedText.getLocalizedString("BTN_YES") :
                  LocalizedText.getLocalizedString("BTN_OK"))
                  );
      okButton.addListener(SWT.Selection, new Listener()
      {
         public void handleEvent(Event event)
         {
            try
            {
            	// The REMOTE test comes before the action test, so a remote location never reaches
            	// a file method.
            	if ("REMOTE".equals(location))
            	{
            		shell.dispose();
            	} 
            	else if ("DELETE".equals(action)) 
               {
                  // A failed delete still closes the dialog after the error box. For copy, rename
                  // and move a false result keeps the dialog open so the user can correct the
                  // input.
                  if (delete())
                  {
                        shell.dispose();
                  }
                  else
                  {             
                     MessageBox errorBox = null;
                     errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                     errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_DELETE_FILE"));
                     errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                     errorBox.open();
                     shell.dispose();                     
                  }
               }
               else if ("COPY".equals(action)) 
               {
                  // copy, rename and move return false only after they have shown their own
                  // message box.
                  if(copy())
                  {
                     shell.dispose();
                  }
               }
               else if ("RENAME".equals(action))       
               {
                  if(rename())
                     shell.dispose();
               }
               else if ("MOVE".equals(action))       
               {
                  if(move())
                     shell.dispose();
               }
               else 
               {
                  shell.dispose();
               }                  
            }
            catch (Throwable t)
            {
               new ExceptionScreen(t);
            }
         }
      });
            
      Button cancelButton = new Button(shell, SWT.PUSH);
      cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
      cancelButton.addListener(SWT.Selection, new Listener()
      {
         public void handleEvent(Event event)
         {
            shell.dispose();
         }
      });
            
      /*================================ layout  ==========================*/
   
      FormLayout form = new FormLayout();
      shell.setLayout(form);
   
      FormData data = null;
      // The blue swoosh image sits at the top, 47 px in from the right edge. The title and
      // description fill the strip to its left, and the black line under the swoosh spans the full
      // width.
      data = new FormData(); data.top = new FormAttachment(0,0); data.left = new FormAttachment(100, -47); data.height = 40; lblBlueSwoosh.setLayoutData(data);
      data = new FormData(); data.top = new FormAttachment(0,0); data.left = new FormAttachment(0,0); data.right = new FormAttachment(100, -47); data.height = 20; lblTitle.setLayoutData(data);
      data = new FormData(); data.top = new FormAttachment(lblTitle,0); data.left = new FormAttachment(0,0); data.right = new FormAttachment(100, -47); data.height = 20; lblDescription.setLayoutData(data);   
      data = new FormData(); data.top = new FormAttachment(lblBlueSwoosh,0); data.left = new FormAttachment(0,0); data.right = new FormAttachment(100, 0); data.height = 5; lblBlackLine.setLayoutData(data);    
      if ("MOVE".equals(action) || "COPY".equals(action))
      {
         // MOVE and COPY put the label at 43% of the height and the 258 px field at 57%, with the
         // browse button attached to the field's right. The other actions place label and field on
         // one row at 50%.
         data = new FormData(); data.top = new FormAttachment(43,0); data.left = new FormAttachment(2,0); lblName.setLayoutData(data);
         data = new FormData(); data.top = new FormAttachment(57,0); data.left = new FormAttachment(1,5); data.width = 258; txtName.setLayoutData(data);
         data = new FormData(); data.top = new FormAttachment(57,0); data.left = new FormAttachment(txtName,1); data.height = 20; data.width = 30; btnFolderBrowser.setLayoutData(data);
      }
      else
      {
         data = new FormData(); data.top = new FormAttachment(50,0); data.left = new FormAttachment(2,0); lblName.setLayoutData(data);
         data = new FormData(); data.top = new FormAttachment(50,0); data.left = new FormAttachment(lblName,5); data.width = 200; txtName.setLayoutData(data);
      }
      // Cancel sits 75 px from the right and 25 px from the bottom; OK is attached 4 px to the
      // left of Cancel with the same size.
      data = new FormData(); data.top = new FormAttachment(100,-25); data.left = new FormAttachment(100, -75); data.height = 22; data.width = 70; cancelButton.setLayoutData(data); 
      data = new FormData(); data.top = new FormAttachment(100,-25); data.right = new FormAttachment(cancelButton,-4); data.height = 22; data.width = 70; okButton.setLayoutData(data);
      // Pressing Enter triggers the OK handler.
      shell.setDefaultButton(okButton);
      /* =============================== open shell ========================= */
      shell.open();    
      
      Utils.changeStyles(shell);
               
      // Nested loop: it keeps dispatching events until OK, Cancel, Escape or the close box
      // disposes the shell.
      while (!shell.isDisposed())
      {
         if (!display.readAndDispatch())
            display.sleep();
      }
   }

   /**
    * Copies the selected document into the directory typed in txtName, keeping its file name and
    * overwriting a file of that name already there. Returns false only for blank input, a
    * destination that cannot be made a directory, or a null or missing copy result. In every other
    * case, including a top-level item, a missing source directory or an exception, it reloads the
    * screen and returns true, so the dialog closes.
    */
   private boolean copy()
   {
      String newLocationName = txtName.getText();
      String accountName = null;
      String wfGroupName = null;
      TreeItem parentItem = null;
      
      // Input made only of whitespace counts as empty.
      if (newLocationName==null || newLocationName.trim().length()==0)
      {
         MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
         box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_LOC_FOR_COPY_SEL_DOC"));
         box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         box.open();
         return false;
      }
      
      ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
      try
      {
         // Top-level items have no parent and so no group. For them the file steps are skipped and
         // the method falls through to the reload.
         parentItem = item.getParentItem();          
         if (parentItem!=null)
         {
            accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            wfGroupName = parentItem.getText();
            // Example: root "/r", account "acct", group "grp" on the inbound screen gives
            // "/r/acct/grp/inbound_templates". Workflow documents sit directly in the group
            // directory.
            String inDirPathStr = BridgeGateController.getInstance().getAccountRootDir()+"/"+accountName+ "/" +wfGroupName;
            
            //figure out the directory of the selected document
            if (currentSash instanceof WorkflowSash)
               inDirPathStr       = ""+inDirPathStr;
            else if (currentSash instanceof InboundSash)
               inDirPathStr     += "/inbound_templates";
            else if (currentSash instanceof OutboundSash)
               inDirPathStr     += "/outbound_templates";
            else if (currentSash instanceof ScheduleSash)
               inDirPathStr     += "/schedules";
                     
            File inDir = new File(FileUtil.makePathConsistant(inDirPathStr));
            if (inDir.exists())
            {               
               File newDir =  new File(FileUtil.makePathConsistant(newLocationName));
               // mkdirs creates any missing parent directories. Its result is not checked; the
               // exists and isDirectory test decides instead, and that test also fails when the
               // path names an existing file.
               newDir.mkdirs();
               if (!newDir.exists() || !newDir.isDirectory())
               {
                  MessageBox errorBox = null;
                  errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                  errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_MOVE_FILE_DEST"));
                  errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  errorBox.open();
                  return false;
               }

               // The file name is the tree item's text, so the label shown in the tree must match
               // the file name on disk.
               File inFile  = new File(FileUtil.makePathConsistant(inDir.getAbsolutePath()+"/"+item.getText()));
               File toFile  = new File(FileUtil.makePathConsistant(newDir.getAbsolutePath()+"/"+item.getText()));
                              
               Path resultPath         = Files.copy(Paths.get(inFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
               // The empty branch is the success case; only a null or missing result path reports
               // an error.
               if (resultPath!=null 
                     && Files.exists(resultPath))
               {  
               }
               else
               {
                  MessageBox errorBox = null;
                  errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                  errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_RENAME_FILE"));
                  errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  errorBox.open();
                  return false;
               }
               
            }
         }
      }      
      catch (Exception e)
      {
         // After the error box the method still reloads the screen and returns true.
         e.printStackTrace();
         MessageBox errorBox = null;
         errorBox = new MessageBox(shell, SWT.ICON_ERROR);
         errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_DELETE_FILE"));
         errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         errorBox.open();
      }
           
      // A copy leaves the selected item and its file in place; only the screen is reloaded.
      SashManager.reloadCurrentScreen();
      return true;
   }

   /**
    * Deletes the file named by the selected item from its group directory. Returns false only when
    * no item is selected or the item's data is not "DOCUMENT". Otherwise it returns true after
    * reloading, even when the directory was missing or an exception was reported.
    */
   private boolean delete()
   {
      File inFile = null;
      String name = item.getText();
      
      
      String accountName = null;
      String wfGroupName = null;
      TreeItem parentItem = null;
      
      // Only rows tagged "DOCUMENT" through their item data can be deleted; group rows and other
      // items are refused.
      if (item==null || !"DOCUMENT".equals(item.getData()))
      {
         MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
         box.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_DOC"));
         box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         box.open();
         return false;
      }
      
      ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
      try
      {
         parentItem = item.getParentItem();          
         if (parentItem!=null)
         {
            accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            wfGroupName = parentItem.getText();
            String inDirPathStr = BridgeGateController.getInstance().getAccountRootDir()+"/"+accountName+ "/" +wfGroupName;
            
            //figure out the CWD for what we're deleting 
            if (currentSash instanceof WorkflowSash)
               inDirPathStr       = ""+inDirPathStr;
            else if (currentSash instanceof InboundSash)
               inDirPathStr     += "/inbound_templates";
            else if (currentSash instanceof OutboundSash)
               inDirPathStr     += "/outbound_templates";
            else if (currentSash instanceof ScheduleSash)
               inDirPathStr     += "/schedules";
                     
            File inDir = new File(FileUtil.makePathConsistant(inDirPathStr));
            if (inDir.exists())
            {                       
               // Unlike the other operations, this path is not passed through makePathConsistant.
               inFile  = new File(inDir.getAbsolutePath()+"/"+name);
               
               // When the first delete succeeds this block is skipped, and only the item dispose
               // below runs; the sibling reselection happens only when the first delete fails.
               if (!inFile.delete())
               {
                  try
                  {
                     // Picks the first child whose text differs from the deleted one. Example:
                     // children "a", "b", "c" — deleting "a" selects "b", deleting "b" selects
                     // "a", and a lone child leaves the name empty.
                     name = "";
                     TreeItem[] items = parentItem.getItems();
                     for (TreeItem itm : items)
                     {
                        if (!itm.getText().equals(item.getText()))
                        {
                           name = itm.getText();                     
                           break;
                        }
                     }
                     
                     // Exceptions from the screen reset are swallowed, so the finally block always
                     // runs.
                     resetScreenAfterChange(currentSash, name, parentItem);
                  }
                  catch (Exception e)
                  {
                     
                  }
                  finally
                  {
                     item.dispose();
                     if (inFile != null && inFile.exists())
                     {
                        boolean isDeleted = inFile.delete();
                        if (!isDeleted)
                        {
                           // When the second delete also fails, deleteOnExit asks the JVM to
                           // remove the file when it exits.
                           inFile.deleteOnExit();
                        }
                     }   
                  } 
               }             
            }
            
            // Runs on both paths; on the failure path the item was already disposed in the finally
            // block.
            item.dispose();
         }
      }      
      catch (Exception e)
      {
         e.printStackTrace();
         MessageBox errorBox = null;
         errorBox = new MessageBox(shell, SWT.ICON_ERROR);
         errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_DELETE_FILE"));
         errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         errorBox.open();
      }
            
      // Both reloads run after a successful delete and after a reported exception alike.
      SashManager.reloadCurrentScreen();
      SashManager.readloadWebUIs();
      return true;
   }
   
   /**
    * Moves the selected document into the directory typed in txtName, replacing a file of the same
    * name there. Files.move is tried first; if it fails, the file is copied and the source deleted
    * afterwards. Returns false for blank input, a destination that cannot be made a directory, or
    * failure of both move and copy; otherwise it reloads and returns true.
    */
   private boolean move()
   {
      String newLocationName = txtName.getText();
      String accountName = null;
      String wfGroupName = null;
      TreeItem parentItem = null;
      
      if (newLocationName==null || newLocationName.trim().length()==0)
      {
         MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
         box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_LOC_FOR_SEL_DOC"));
         box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         box.open();
         return false;
      }
      
      ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
      try
      {
         parentItem = item.getParentItem();          
         if (parentItem!=null)
         {
            accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            wfGroupName = parentItem.getText();
            String inDirPathStr = BridgeGateController.getInstance().getAccountRootDir()+"/"+accountName+ "/" +wfGroupName;
            
            //figure out the directory of the selected document
            if (currentSash instanceof WorkflowSash)
               inDirPathStr       = ""+inDirPathStr;
            else if (currentSash instanceof InboundSash)
               inDirPathStr     += "/inbound_templates";
            else if (currentSash instanceof OutboundSash)
               inDirPathStr     += "/outbound_templates";
            else if (currentSash instanceof ScheduleSash)
               inDirPathStr     += "/schedules";
                     
            File inDir = new File(FileUtil.makePathConsistant(inDirPathStr));
            if (inDir.exists())
            {               
               File newDir =  new File(FileUtil.makePathConsistant(newLocationName));
               newDir.mkdirs();
               if (!newDir.exists() || !newDir.isDirectory())
               {
                  MessageBox errorBox = null;
                  errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                  errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_MOVE_FILE_DEST"));
                  errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  errorBox.open();
                  return false;
               }

               File inFile  = new File(FileUtil.makePathConsistant(inDir.getAbsolutePath()+"/"+item.getText()));
               File toFile  = new File(FileUtil.makePathConsistant(newDir.getAbsolutePath()+"/"+item.getText()));
                              
               // Starts as true and is cleared by a null or missing result or by any exception, so
               // a failed move leads to the copy fallback instead of aborting.
               boolean success = true;
               
               try
               {
                  Path resultPath         = Files.move(Paths.get(inFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                  if (resultPath==null 
                        || !Files.exists(resultPath))
                  {                  
                     success = false;
                  }
               }
               catch (Exception e)
               {
                  success = false;
               }
               
               // fall back to copying when the move fails
               if (!success)
               {
                  try
                  {
                     // The copy leaves the source file in place; the finally block further down
                     // removes it.
                     Path resultPath         = Files.copy(Paths.get(inFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                     if (resultPath!=null 
                           && Files.exists(resultPath))
                     {  
                        success = true;
                     }  
                     else
                        success = false;
                  }
                  catch (Exception e)
                  {
                     success = false;
                  }
                  
                  if (!success)
                  {
                     MessageBox errorBox = null;
                     errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                     errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_MOVE_FILE"));
                     errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                     errorBox.open();
                     return false;
                  }
               }
               
               if (success)
               {
                  try
                  {
                     // Same sibling choice as in delete, because the moved document no longer
                     // belongs to this group.
                     String name = "";
                     TreeItem[] items = parentItem.getItems();
                     for (TreeItem itm : items)
                     {
                        if (!itm.getText().equals(item.getText()))
                        {
                           name = itm.getText();                     
                           break;
                        }
                     }
                     
                     resetScreenAfterChange(currentSash, name, parentItem);
                  }
                  catch (Exception e)
                  {
                     
                  }
                  finally
                  {
                     item.dispose();
                     // When the destination is the source directory, both paths name one file, and
                     // without the isSameFile test the only copy would be deleted. After a
                     // successful Files.move the source no longer exists, so nothing is deleted.
                     // An IOException from isSameFile reaches the outer catch and shows the move
                     // error.
                     if (inFile != null && inFile.exists() && !Files.isSameFile(inFile.toPath(), toFile.toPath()))
                     {
                        boolean isDeleted = inFile.delete();
                        if (!isDeleted)
                        {
                           inFile.deleteOnExit();
                        }
                     }   
                  }
               }
                  
            }
         }
      }      
      catch (Exception e)
      {
         // After the error box, execution still reaches the reload and returns true.
         e.printStackTrace();
         MessageBox errorBox = null;
         errorBox = new MessageBox(shell, SWT.ICON_ERROR);
         errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_MOVE_FILE"));
         errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         errorBox.open();
      }
            
      SashManager.reloadCurrentScreen();
      SashManager.readloadWebUIs();
      return true;
   }
   
   /**
    * Renames the selected document to the text of txtName inside the same directory. File.renameTo
    * is tried first; if it returns false, the file is copied to the new name and the old one
    * deleted. Returns false for a blank name or a failed copy fallback, and true otherwise.
    */
   private boolean rename()
   {
      String name = txtName.getText();
      String accountName = null;
      String wfGroupName = null;
      TreeItem parentItem = null;
      
      if (name==null || name.trim().length()==0)
      {
         MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
         box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_SEL_DOC"));
         box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         box.open();
         return false;
      }
      
      ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
      try
      {
         parentItem = item.getParentItem();          
         if (parentItem!=null)
         {
            accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            wfGroupName = parentItem.getText();
            String inDirPathStr = BridgeGateController.getInstance().getAccountRootDir()+"/"+accountName+ "/" +wfGroupName;
            
            //figure out the directory of the selected document
            if (currentSash instanceof WorkflowSash)
               inDirPathStr       = ""+inDirPathStr;
            else if (currentSash instanceof InboundSash)
               inDirPathStr     += "/inbound_templates";
            else if (currentSash instanceof OutboundSash)
               inDirPathStr     += "/outbound_templates";
            else if (currentSash instanceof ScheduleSash)
               inDirPathStr     += "/schedules";
                     
            File inDir = new File(FileUtil.makePathConsistant(inDirPathStr));
            if (inDir.exists())
            {               
               File inFile  = new File(FileUtil.makePathConsistant(inDir.getAbsolutePath()+"/"+item.getText()));
               // The typed text is used as the full file name, extension included; nothing is
               // added to it.
               File toFile  = new File(FileUtil.makePathConsistant(inDir.getAbsolutePath()+"/"+name));
               
               // Stays true only when renameTo succeeded or the copy fallback produced the target
               // file.
               boolean success = true;
               if (!inFile.renameTo(toFile))
               {
                  success = false;
                  try
                  {
                     Path resultPath         = Files.copy(Paths.get(inFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                     if (resultPath!=null
                         && Files.exists(resultPath))
                     {
                        success = true;
                     }
                     else
                        success = false;
                  }
                  catch (Exception e)
                  {
                     success = false;
                  }
                  
                  if (!success)
                  {
                     MessageBox errorBox = null;
                     errorBox = new MessageBox(shell, SWT.ICON_ERROR);
                     errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_RENAME_FILE"));
                     errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                     errorBox.open();
                     return false;
                  }
               }
               
               if (success)
               {
                  try
                  {
                     // Passes the new name so the screen reselects the renamed document; move and
                     // delete pass a sibling instead.
                     resetScreenAfterChange(currentSash, name, parentItem);
                  }
                  catch (Exception e)
                  {
                     
                  }
                  finally
                  {
                     item.dispose();
                     // The same isSameFile test as in move keeps the file when the new name
                     // resolves to the same file as the old one.
                     if (inFile != null && inFile.exists() && !Files.isSameFile(inFile.toPath(), toFile.toPath()))
                     {
                        boolean isDeleted = inFile.delete();
                        if (!isDeleted)
                        {
                           inFile.deleteOnExit();
                        }
                     }  
                     // Here the reloads run only inside this finally block, so after a reported
                     // exception rename returns without reloading, unlike the other operations.
                     SashManager.reloadCurrentScreen();
                     SashManager.readloadWebUIs();
                  }
               }                     
            }
         }
      }      
      catch (Exception e)
      {
         e.printStackTrace();
         MessageBox errorBox = null;
         errorBox = new MessageBox(shell, SWT.ICON_ERROR);
         errorBox.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_DELETE_FILE"));
         errorBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
         errorBox.open();
      }      
      // Also reached after an exception, or when there is no group or no directory, so the dialog
      // closes in those cases too.
      return true;
      
   }

   /**
    * Writes the document name, the group (the parent item's text) and the session account into the
    * preference node of the current screen type, then rebuilds that screen and its group navigator
    * selection. For any other sash type it only disposes the item and reloads. All exceptions are
    * swallowed, so callers continue with their cleanup.
    */
   private void resetScreenAfterChange(ClientSashForm currentSash, String name, TreeItem parentItem) 
   {
      try
      {
         if (currentSash instanceof WorkflowSash)
         {
            String selectedWorkflowDocument = name;
    
            // Each screen has its own preference node. The workflow node uses the keys
            // SELECTED_WORKFLOW, SELECTED_WORKFLOW_GROUP and ACCOUNT_NAME; the others use their
            // document key plus WORKFLOW_GROUP and ACCOUNT.
            Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
            prefs.put("SELECTED_WORKFLOW", selectedWorkflowDocument);
            prefs.put("SELECTED_WORKFLOW_GROUP", parentItem.getText());
            prefs.put("ACCOUNT_NAME", (String)Session.getAttribute("ACCOUNT_NAME"));
          
            // The preferences are written before the screen data is rebuilt and before the
            // navigator selection is set.
            WorkflowController.initWorkflowData();
            
            WorkflowController.setWorkflowGroupNavigatorSelection();
         }
         else if (currentSash instanceof InboundSash)
         {
            String inboundTemplate = name;
  
            Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
            prefs.put("INBOUND_TEMPLATE", inboundTemplate);
            prefs.put("WORKFLOW_GROUP", parentItem.getText());
            prefs.put("ACCOUNT", (String)Session.getAttribute("ACCOUNT_NAME"));
            
            InboundController.initInboundSashData();
            
            InboundController.setWorkflowGroupNavigatorSelection();
         }
         else if (currentSash instanceof OutboundSash)
         {
            String outboundTemplate = name;
  
            // The outbound screen is rebuilt through the sash instance itself — navigator first,
            // then its stored preferences — rather than through a controller init call.
            Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
            prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);
            prefs.put("WORKFLOW_GROUP", parentItem.getText());
            prefs.put("ACCOUNT", (String)Session.getAttribute("ACCOUNT_NAME"));
           
            ((OutboundSash)currentSash).populateWorkflowGroupNavigator();
            ((OutboundSash)currentSash).restorePreferences();
            
            OutboundController.setWorkflowGroupNavigatorSelection();
         }
         else if (currentSash instanceof ScheduleSash)
         {
            String selectedDocument = name;
            
            Preferences prefs = Preferences.of("/bridgegate/client/4.0/ScheduleSash");
            prefs.put("SCHEDULE", selectedDocument);
            prefs.put("WORKFLOW_GROUP", parentItem.getText());
            prefs.put("ACCOUNT", (String)Session.getAttribute("ACCOUNT_NAME"));
                        
            ScheduleController.initScheduleScreen();
            
            ScheduleController.setWorkflowGroupNavigatorSelection();
         }
         // Disposes the selected item; move, rename and delete dispose it again in their finally
         // blocks.
         item.dispose();
         SashManager.reloadCurrentScreen();
      }
      catch (Exception e)
      {
      }
      

   }
   
}
