package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.plugin.PluginInboundArg;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase
{
  /**
   * The shell is read from the session once, when the class is loaded, and every instance of the
   * screen uses it as the parent for its message boxes.
   */
  static Shell shell = (Shell)Session.getAttribute("SHELL");
  TreeItem selectedTreeItem;

  public TabFolder tabFolder;
  public Tree inboundTree;
  public Tree outboundTree;

  TreeItem lastSelectedInboundItem;
  String lastSelectedItemText;

  Combo cmbJavaClass;
  Text txtName;
  Button btnRunConcurrent;
  Button btnDisableWorkflowItem;

  Button btnSessionWizard;
  
  Combo cmbFieldType;
  ViewForm fieldTypeViewForm;
  Composite fieldTypeComposite;
 
  CallPlugin callPlugin;

  Plugin plugin;
  Iplugin instance = null;
  WorkflowItem selectedWfItem;

  ArrayList inboundFieldList;
  ArrayList outboundFieldList;
    
  private void displayPluginDescription(final FileProperties fileProps)
  {
    try
    {
      if (fileProps != null)
      {
        Display display = (Display)Session.getAttribute("DISPLAY");
        final Shell descShell = new Shell(display);

        descShell.setText(fileProps.getFileName());
        descShell.setSize(750, 350);
        descShell.setImage(ImageManager.imgApplicationIcon16);

        Rectangle rect = descShell.getBounds ();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        descShell.setLocation (x, y);

        //Lets add listener so when user hits Escape key it closes dialog box
        descShell.addListener(31, new Listener() {
          public void handleEvent (Event e) {
              if (e.detail == SWT.TRAVERSE_ESCAPE) {
                descShell.dispose();
              }
          }
        });
 
        Browser browser = new Browser(descShell, SWT.NONE);

        Button okButton = new Button(descShell, SWT.PUSH);
        okButton.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
        okButton.addListener(SWT.Selection, new Listener() {
          public void handleEvent(Event event) { 
            descShell.dispose(); 
          }
        });        

        FormLayout form = new FormLayout();
        descShell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The browser stops 35 pixels above the bottom edge to leave room for the 22 pixel Close
        // button, which is placed 25 pixels up from the bottom.
        data.bottom = new FormAttachment(100, -35);

        browser.setLayoutData(data);

        // A description that already starts with a DOCTYPE is passed to the browser as is. Any
        // other text is wrapped in a basic HTML page and formatted to the shell width minus 50
        // pixels, which is 700 for the 750 pixel shell.
        String html = fileProps.getDescription();
        if (html.toUpperCase().startsWith("<!DOCTYPE") == false)
        {
          html = "<!DOCTYPE html><head><style>html{font-family:Arial,helvetica,sans-serif;font-size:100%;}body{font-size:1em;font-family:inherit;}</style></head.<html><body><p>";
          html += TextUtil.formatStringForHtml(fileProps.getDescription(), (descShell.getSize().x - 50), false);
          html += "</p></body></html>";
        }

        browser.setText(html);

        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(100, -80);
        data.height = 22;
        data.width = 80;
        okButton.setLayoutData(data);
        descShell.setDefaultButton(okButton);     
        descShell.open ();

        Utils.changeStyles(descShell);

        // This runs a local event loop, so the call does not return until the description window
        // is closed with Escape, the Close button or the window frame.
        while (descShell.isDisposed() == false) {
          if (display.readAndDispatch () == false) display.sleep();
        }
      }
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
    
  private void loadJavaClassSelection()
  {
        // A plugin with no class name shows an empty combo rather than null.
        cmbJavaClass.setText(plugin.getClassName() != null ? plugin.getClassName() : ""); 
  }
  
  private void saveJavaClassSelection()
  {
    try
    {
        plugin.setClassName(cmbJavaClass.getText());
        // The tree label is refreshed from the plugin after the class name changes, and the
        // plugin's arguments are then loaded again for that class.
        selectedTreeItem.setText(plugin.toString());
        loadPlugin();
        
      }
      catch(Throwable t)
      { 
        new ExceptionScreen(t);    
      }
    }
    
    private void loadFieldTypeSelection()
    {
      try {
      Field field = (Field)lastSelectedInboundItem.getData();
      
      String fieldType = field.getFieldType() != null ? field.getFieldType() : "CONSTANT"; 

      // a property is shown as a constant
      if (fieldType.equals("PROPERTY"))
      {
        fieldType = "CONSTANT"; 
      }
      
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      cmbFieldType.setEnabled(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    private void saveFieldTypeSelection()
    {
      try { 
        Field field = (Field)lastSelectedInboundItem.getData();
        if (field == null)
        {
          return;
        }
        
        String fieldType = cmbFieldType.getText();

        // Leaving a PROPERTY or CONSTANT type for another type resets the length to "0", so no
        // length is carried over from the constant editor.
        if (("PROPERTY".equals(field.getFieldType()) || "CONSTANT".equals(field.getFieldType())) && !"CONSTANT".equals(fieldType))
        {
          field.setLength("0");
        }
        
        // The CONSTANT choice is stored as PROPERTY before it goes through localized-to-core type
        // conversion.
        if (fieldType.equals("CONSTANT"))
        {
          fieldType = "PROPERTY";
        }        

        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        
        field.setFieldType(fieldType);
        // Any type other than CONSTANT has its repeat count reset to 1.
        if (!"CONSTANT".equals(fieldType))
        {
          field.setRepeat(1);
        }
        
        if ("ALPHA".equals(fieldType))
        {
          createFieldTypeAlphaComposite();
        } 
        else if ("DATE".equals(fieldType))
        {
          createFieldTypeDateComposite();   
        }   
        else if ("INTEGER".equals(fieldType))
        {
          createFieldTypeIntegerComposite();    
        } 
        else if ("FLOAT".equals(fieldType))
        {
          createFieldTypeFloatComposite();      
        }         
        else if ("CONSTANT".equals(fieldType) || "PROPERTY".equals(fieldType))
        {
          createFieldTypeConstantComposite();    
        }  
        else if ("BIT_FLAG".equals(fieldType))
        {
          createFieldTypeBitFlagComposite();      
        }         
        else
        {
          // For types that have no editor of their own, the current editor is disposed and
          // replaced by an empty composite, and the field's default value, length, pattern and
          // error handling settings are reset.
          Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
          if ((oldComposite != null) && (oldComposite.isDisposed() == false))
          {
            oldComposite.dispose();
          }

          fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
          fieldTypeComposite.setLayout(new FormLayout());

          field.setDefaultValue(null);
          field.setLength("0");
          field.setKeepOrigDataOnError(true);
          field.setPattern("");
        }

      }
      catch(Throwable t)
      { 
        new ExceptionScreen(t);    
      }      
    }         
    
    private void createOutboundArgsTab()
    {
  
      TabItem outboundTab = new TabItem(tabFolder, 8);
      outboundTab.setText(LocalizedText.getLocalizedString("TAB_OUT_VALUES")); 
      Composite outboundComposite = new Composite(tabFolder, SWT.NONE);
      outboundComposite.setLayout(new FormLayout());
      outboundTab.setControl(outboundComposite);

      outboundTree = new Tree(outboundComposite, SWT.BORDER);
      outboundTree.addListener(SWT.Selection, new Listener() { 
        public void handleEvent(Event event) { 
        }
      });
      
      FormData data = new FormData();
      data.top = new FormAttachment(0, 10);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      data.height = 100;
      outboundTree.setLayoutData(data);
  
      Utils.changeStyles(outboundComposite);
    }
    
    private void loadPlugin()
    {
      try
      {
        TreeItem[] items;
        TreeItem item;    
        Field field;
        PluginInboundArg pluginArg;
        
        txtName.setText(callPlugin.getName() != null ? callPlugin.getName() : "");
        btnRunConcurrent.setSelection(callPlugin.isConcurrent());
        btnDisableWorkflowItem.setSelection(!callPlugin.isEnabled());
  
        ArrayList argNames = new ArrayList();
        String className = cmbJavaClass.getText();

        // A class name typed or picked with a trailing ".class" suffix, in any case, is cut back
        // to the bare class name and written back into the combo, so the class loader is given
        // "pkg.Name" rather than "pkg.Name.class".
        if (className.toLowerCase().endsWith(".class"))
        {
          className = className.substring(0, className.toLowerCase().indexOf(".class"));
          cmbJavaClass.setText(className);
        }
        
        if (className.length() > 0)
        {
          try
          {
            // A new plugin instance is created each time this runs. If it fails, both catch blocks
            // return before the lists are touched, so the trees and the previous instance stay as
            // they were.
            instance = (Iplugin)getClass().getClassLoader().loadClass(className).newInstance();
            instance.setWfSession(plugin.getWfSession());
          }  
          catch(ClassNotFoundException cnfe)
          {
            MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
            box.setMessage(LocalizedText.getLocalizedString("BOX_JAVA_CLASS_ENTERED_WASNT_FOUND_IN_CLASSPATH__PACKAGE_NM_USED_MAKE_SURE_SPELLED_CORRECTLY")); 
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();   
            return;
          }  
          catch(Throwable t)
          { 
            t.printStackTrace();
            MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
            box.setMessage(LocalizedText.getLocalizedString("BOX_UNKNOWN_ERR_WHILE_ATTEMPT_TO_LOAD_JAVA_CLASS") + t.getMessage());
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();  
            return;
          }
        }   
          
        if (instance != null)
        {
          argNames = instance.getInboundArgumentNames(plugin);
          
          // keep only the fields whose argument the plugin still declares
          ArrayList newList = new ArrayList();
          
          // Rebuild the inbound field list so it holds only fields whose argument name the plugin
          // still reports; fields for arguments the plugin no longer declares are dropped here and
          // are not saved back to the plugin.
          for(int j = 0; j < inboundFieldList.size(); j++) 
          {
            field = (Field)inboundFieldList.get(j);
            String fieldArgName = field.getArgName();
            
            boolean doesArgExistForPlugin = false;
            
            // The plugin may return plain strings or PluginInboundArg objects in the same list, so
            // each entry is checked before its name is read.
            for (int i = 0; i < argNames.size(); i++)
            {
              String thisArgName = "";
              pluginArg = null;
              
              if (argNames.get(i) instanceof PluginInboundArg)
              {
                pluginArg = (PluginInboundArg)argNames.get(i);
                thisArgName = pluginArg.getName();
              }
              else
              {
                thisArgName = (String)argNames.get(i);
              }
              
              if (thisArgName.equals(fieldArgName))
              {
                doesArgExistForPlugin = true;
                break;
              }
            }
            
            if (doesArgExistForPlugin)
            {
              newList.add(field);
            }
          }

          // The filtered list replaces the old one on both the screen and the plugin, so both keep
          // referring to the same list object.
          inboundFieldList = newList;
          plugin.setInboundFieldList(inboundFieldList);
          // Tree items are recreated in the order the plugin returns its arguments, not in the
          // order of the saved fields.
          inboundTree.removeAll();
 
          for (int i = 0; i < argNames.size(); i++)
          {
            String thisArgName = "";
            pluginArg = null;
            
            if (argNames.get(i) instanceof PluginInboundArg)
            {
              pluginArg = (PluginInboundArg)argNames.get(i);
              thisArgName = pluginArg.getName();
            }
            else
            {
              thisArgName = (String)argNames.get(i);
            }
            
            item = new TreeItem(inboundTree, SWT.NONE);
            item.setText(thisArgName);
            item.setImage(ImageManager.imgPlugin16);
          
            for(int j = 0; j < inboundFieldList.size(); j++) 
            {
              field = (Field)inboundFieldList.get(j);
              
              if (thisArgName.equals(field.getArgName()))
              {
                item.setData(field);
                
                if (pluginArg != null)
                {
                  field.setSelectionList(pluginArg.getSelectionList());
                }
                
                // Seeds the plugin's inbound argument map with the value saved for this argument,
                // so the plugin sees it before any new edits are made.
                plugin.getInboundArgMap().put(field.getArgName(), field.getValue());
                
                break;
              }
            }
           
            // No saved field matched this argument name, so a new inbound field is created as an
            // empty PROPERTY value and added to the list that the plugin already references.
            if (item.getData() == null)
            {
              field = new Field();
              field.setArgType("IN");
              field.setArgName(thisArgName);
              field.setValue("");
              field.setFieldType("PROPERTY");
              
              if (pluginArg != null)
              {
                field.setSelectionList(pluginArg.getSelectionList());
              }
              
              inboundFieldList.add(field);
              item.setData(field);
            }
  
          }
        }
        
        // When the list is not empty, the first inbound argument is selected so its field type
        // editor is filled in. With no arguments, the selection and the last selected item are
        // left unchanged.
        if (argNames.size() > 0)
        {
          items = inboundTree.getItems();
          inboundTree.setSelection(new TreeItem[] { items[0] });
          selectInboundField();
        }
          
        if (instance != null)
        {

          outboundTree.removeAll();

          // Outbound names are asked for only after the inbound list is rebuilt, because the
          // plugin is given the current inbound fields when it works out these names.
          argNames = getPluginOutboundMapNames(inboundFieldList, instance, plugin);
          
          for (int i = 0; i < argNames.size(); i++)
          {
            String thisArgName = (String)argNames.get(i);
            
            item = new TreeItem(outboundTree, SWT.NONE);
            item.setText(thisArgName);
            item.setImage(ImageManager.imgPlugin16);
          
            for(int j = 0; j < outboundFieldList.size(); j++) 
            {
              field = (Field)outboundFieldList.get(j);
              
              // Outbound fields are matched by map name, unlike inbound fields, which are matched
              // by argument name.
              if (thisArgName.equals(field.getMapName()))
              {
                item.setData(field);
                break;
              }
            }
            
            // A missing outbound mapping gets a new field with record type PLUGIN and parent NONE,
            // so every name the plugin reports has a field backing its tree item.
            if (item.getData() == null)
            {
              field = new Field();
              field.setArgType("OUT");
              field.setParent("NONE");
              field.setRecordType("PLUGIN");
              field.setMapName(thisArgName);
              outboundFieldList.add(field);
              item.setData(field);
            }
          }
          
          if (argNames.size() > 0)
          {
            items = outboundTree.getItems();
            outboundTree.setSelection(new TreeItem[] { items[0] });
          }
        }
        
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

    }

    
    private void selectInboundField()
    {
      TreeItem[] items = inboundTree.getSelection();
      
      // Callers must make sure the tree has a selection, because the first selected item is read
      // without a check.
      TreeItem item = items[0];
      
      lastSelectedInboundItem = item;
      lastSelectedItemText = item.getText();
      
      // Loading and then saving again puts the type combo in step with the field and rebuilds the
      // type editor composite for the selected argument.
      loadFieldTypeSelection();
      saveFieldTypeSelection();

    }
 
    
    @Override
    public void setSourceFieldNameSelection1(String mapName)
    {
      try
      {

        Field field = (Field)lastSelectedInboundItem.getData();
        // Picking a map name clears any constant value, so a field holds either a value or a
        // mapping.
        field.setValue(null);
        
        // The placeholder entries "SELECT" and "EMPTY_COMBO" store the literal map name "MAPNAME"
        // instead of a real source field.
        if (mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
        {
          field.setMapName("MAPNAME");
        }
        else
        {
          lblSourceFieldName1.setEnabled(true);
          cmbSourceFieldName1.setEnabled(true);
    
          // Session and called-workflow map names are converted to core names relative to the
          // chosen workflow item, while other record types are converted without one.
          if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText()))
          {
            String wfItemName = cmbWorkflowItem1.getText();
            selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
            mapName = Utils.getCoreMapName(mapName, selectedWfItem);
          }
          else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText()))
          {
            String wfItemId = field.getWfItemId();
            String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
            String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
            String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";

            selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
            mapName = Utils.getCoreMapName(mapName, selectedWfItem);
          }  
          else
          {
            mapName = Utils.getCoreMapName(mapName);
          }
          
          field.setMapName(mapName);
        }

      }
      catch(Throwable t)
      { 
        t.printStackTrace();
      }
    }
    
    
    private void loadRecordTypeSelection()
    {
      Field field = (Field)lastSelectedInboundItem.getData();
      
      String recType = field.getRecordType() != null ? field.getRecordType() : "";     
      recType = Utils.getLocalizedRecordType(recType);
      
      // When the stored record type is not one of the combo entries, all three combos go back to
      // their first entry and the field's record type, map name and workflow item id are cleared.
      if (cmbSourceRecordName1.indexOf(recType) == -1)
      {
        cmbSourceRecordName1.select(0);
        cmbSourceFieldName1.select(0);
        cmbWorkflowItem1.select(0);
        
        field.setRecordType(null);
        field.setMapName(null);
        field.setWfItemId(null);
      }
      else
      {
        cmbSourceRecordName1.setText(recType);
        
        recType = Utils.getCoreRecordType(recType);
        
        String wfItemID = field.getWfItemId() != null ? field.getWfItemId() : "";
        String mapName = field.getMapName() != null ? field.getMapName() : "";
  
        if (recType.equals("SESSION_DATA"))
        {
          cmbWorkflowItem1.setEnabled(true);
          lblWorkflowItem1.setEnabled(true);
          
          btnSessionWizard.setEnabled(false);
          
          String[] wfItems = WorkflowController.getAvailableWfItemNames();
            
          cmbWorkflowItem1.setItems(sort(wfItems));
    
          WorkflowItem wfItem = WorkflowController.getWfItemById(wfItemID);
          
          if (wfItem != null)
          {
            String wfItemName = wfItem.getName();
            
            cmbWorkflowItem1.setText(wfItemName);
            
            if ((wfItemName != null) && wfItemName.trim().length() > 0)
            {
              onWorkflowItemSelection1(wfItemName);
            }
  
            String localMapName = Utils.getLocalizedMapName(mapName, wfItem);
            
            cmbSourceFieldName1.setText(localMapName);
          }
        }
        else if (recType.equals("CALL_WORKFLOW_DATA"))
        {
          cmbWorkflowItem1.removeAll();
          cmbWorkflowItem1.setEnabled(true);
          lblWorkflowItem1.setEnabled(true);
          
          btnSessionWizard.setEnabled(true);
          
          String wfItemId = field.getWfItemId();
          String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
          String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
          String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";
    
          WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
          
          if (calledWfItem != null)
          {
            String wfItemName = calledWfItem.getName();
            
            // A called-workflow item is shown as "workflowName\itemName", for example
            // "Orders\Lookup".
            cmbWorkflowItem1.setText(calledWfName + "\\" + wfItemName);
            
            if ((wfItemName != null) && wfItemName.trim().length() > 0)
            {
              onWorkflowItemSelection1(wfItemName);
            }
  
            mapName = Utils.getLocalizedMapName(mapName, calledWfItem);
            
            cmbSourceFieldName1.setText(mapName);
          }  
        }     
        else
        {
          cmbWorkflowItem1.setEnabled(false);
          lblWorkflowItem1.setEnabled(false);
          
          lblSourceFieldName1.setEnabled(true);
          cmbSourceFieldName1.setEnabled(true);
  
          mapName = Utils.getLocalizedMapName(mapName);
          
          cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
          
          // ACCOUNT_KEYS map names are always kept. For other types, the map name is kept only if
          // it is one of the combo entries; otherwise the first entry is selected and the mapping
          // is cleared.
          if ("ACCOUNT_KEYS".equals(recType) || (cmbSourceFieldName1.indexOf(mapName) != -1))
          {
            cmbSourceFieldName1.setText(mapName);
          }
          else
          {
            cmbSourceFieldName1.select(0);
            field.setMapName(null);
          }
        }    
      }
    }
 
	
}
