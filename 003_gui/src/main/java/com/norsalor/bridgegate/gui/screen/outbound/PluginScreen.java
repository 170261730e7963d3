/*
 * Builds and runs the SWT editor for one plugin step of an outbound template. It has an outer tab
 * folder with a properties tab and a description tab; the properties tab holds a Java class combo
 * and a nested folder that lists the plugin's inbound argument names and outbound map names. Each
 * tree item carries a Field as its data, and choosing an inbound item rebuilds a per-type panel in
 * fieldTypeViewForm whose controls read from and write back into that Field through paired load
 * and save methods. Those methods reassign the inherited field member from lastSelectedInboundItem
 * on almost every call, so an inbound item must be selected before any of them runs. The plugin
 * class is created by reflection and asked for its argument and map names; loadPlugin and
 * refreshValuesTabs rebuild both trees from the answers, dropping inbound fields whose argument is
 * no longer reported and adding PROPERTY fields for new ones.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.plugin.PluginClassLoader;
import com.norsalor.bridgegate.plugin.PluginInboundArg;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Outbound screen for a plugin: its Java class, the values of its inbound
 * arguments and its outbound map names.
 */
@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class PluginScreen extends com.norsalor.bridgegate.gui.screen.outbound.OutboundFieldScreenBase {
	// Read once when the class is initialised, so every screen uses the shell held in the session
	// at that moment; it parents the error message boxes and supplies the bounds for centring the
	// calendar dialog.
	static Shell shell = (Shell)Session.getAttribute("SHELL");

    //Create the Widgets
    public TabFolder tabFolder;
    // One item per inbound argument name reported by the plugin instance; each item's data is the
    // Field that holds that argument's value and formatting settings.
    public Tree inboundTree;
    // One item per outbound map name reported by the plugin instance; each item's data is the
    // matching OUT Field taken from outboundFieldList.
    public Tree outboundTree;
    // The item in the main template tree that stands for this plugin; its text follows the class
    // name and its icon shows whether a description or a mapping is set.
    TreeItem selectedTreeItem;
    // The inbound tree item whose Field the type panel is editing. Set only by selectInboundField;
    // the load and save methods read its data, so they throw if it is null, and after
    // refreshValuesTabs clears the tree it points at a disposed item until selectInboundField runs
    // again.
    TreeItem lastSelectedInboundItem;
    // Kept so that refreshValuesTabs can select the same argument again after it has cleared and
    // refilled the tree; the match there ignores case.
    String lastSelectedItemText;
    Label lblInboundDatePattern;
    Label lblFieldType;
    Label lblInConvertCase;
    Label lblInPattern;
    Label lblInConstantValue;
    Label lblInPadDir;
    Label lblInConstantRepeat;
    Label lblInDefVal;
    Label lblInFillChar;
    Label lblInLength;
    Label lblInOnError;
    Label lblInPrecision;
    Label lblPrecisionOut;
    Label lblPluginDescription;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormateOptions;
    Label lblFormatOptionsSeparator;

    // The Combos==================
    Combo cmbJavaClass;;
    Combo cmbSourceType;
    Combo cmbRecordType;
    Combo cmbMapName;
    Combo cmbInConvertCase;
    Combo cmbInPadDir;
    Combo cmbInFillChar;
    Combo cmbInOnError;
    // Editable value combo of the CONSTANT panel, created only when the field's widget type is not
    // DATE; callers check for null and disposal because the panel that owns it may already have
    // been replaced.
    CustomCombo1 cmbInConstantValue;
    // =============================

    // The Text Fields========================================
    Text txtInPattern;
    Text txtInConstantRepeat;
    Text txtInDefVal;
    Text txtInboundDatePattern;
    Text txtInLength;
    Text txtInPrecision;
    Text txtPrecisionOut;
    // Date entry of the CONSTANT panel, created only when the field's widget type is DATE; its
    // text uses constantValueDateFormat.
    Text txtStartDate;
    // =======================================================

    // The Push Buttons=========================================
    Button btnInPattern;
    Button btnInConstantValue;
    Button btnInboundDatePattern;
    Button btnUseRoundingForFloats;
    Button btnIgnoreGlobalSub;
    Button btnStartCalendar;

    // Date pattern for the default locale, taken from DateUtil once per class load; it drives
    // formatDate, the check in handleConstantValueDateSelection and the hint in that method's
    // error message.
    static String constantValueDateFormat = DateUtil.getDataFormat(
            Locale.getDefault());
    // Formats dates picked in the calendar and parses the date text back, both with
    // constantValueDateFormat.
    SimpleDateFormat formatDate = new SimpleDateFormat(
            constantValueDateFormat);
    SimpleDateFormat formatTime = new SimpleDateFormat(
            "HH:mm");

    // The Panels=========================================
    ViewForm fieldTypeViewForm;
    Composite centerComposite;
    Composite inboundComposite;
    // The panel currently shown in fieldTypeViewForm; every createFieldType method disposes the
    // previous content and assigns a new composite here, and createCheckBoxesComposite adds its
    // checkbox to whichever composite this holds.
    Composite fieldTypeComposite;
    //============================================

    // Other Class Wide Attributes===========================
    Plugin plugin;  
    // Instance of the selected plugin class, created by reflection in showPluginProperties and
    // loadPlugin. While it is null, neither tree is refilled and argNamesChanged reports no
    // change.
    Iplugin instance=null;
    // Starts as the plugin's own inbound list; loadPlugin and refreshValuesTabs replace it with a
    // filtered copy and hand that copy to the plugin, so both keep referring to one list.
    ArrayList inboundFieldList;
    // The plugin's outbound list; new OUT fields for unseen map names are appended straight to it,
    // so they become part of the plugin.
    ArrayList outboundFieldList;
    // Class file entries found in the plugin zip, sorted by file name; it stays empty when reading
    // the zip fails.
    List<FileProperties> pluginsFound = new ArrayList<FileProperties>();;
    //============================================

    /**
     * Constructor that creates the GUI for the plugin
     *
     * @param tree    <code>Tree</code> that the newly created GUI should be
     *                added as a child of
     * @param item    <code>TreeItem</code> that was clicked on and caused this
     *                screen to appear
     * @param centerSash the center sash
     */
    public PluginScreen(Tree tree,TreeItem item,SashForm centerSash) {
    	System.out.println("<PluginScreen> loading...");
        // The main-tree item to update is taken from DataProvider; the tree and item arguments do
        // not take part in building the screen.
        this.selectedTreeItem=DataProvider.getSelectedTreeItem();
        //obtain the names of any java classes found in
        //the plugin zip file
        try {
            // Lists the class files inside the plugin zip; each FileProperties supplies the file
            // name shown in the class combo and the description shown by displayPluginDescription.
            PluginClassLoader pluginClassLoader = new PluginClassLoader();
            pluginsFound =pluginClassLoader.getClassFilesInZip();
            // Sorts by file name with String.compareTo, which is case-sensitive, so "Zeta.class"
            // comes before "alpha.class" because upper case letters sort first.
            Collections.sort(pluginsFound,new Comparator<FileProperties>() {
                @Override
                public int compare(FileProperties fileProperties, FileProperties t1) {
                    return  fileProperties.getFileName().compareTo(t1.getFileName());
                }
            });
            } catch (Exception e) {
            // On any failure only the stack trace is printed; pluginsFound keeps the empty list
            // from its initializer and the class combo simply has no entries.
            e.printStackTrace();
        }
        showPluginProperties(centerSash);
        // The registry key stores where the user last left the help pane for this screen type.
        String registryKey = "/bridgegate/client/4.0/outbound/PluginScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/plugin.html", registryKey ,true);
        // Returns the saved help share as a percentage, with "35" as the default when nothing is
        // stored.
        int y = Utils.getHelpScreenPosition(registryKey, "35");
        // The editor gets the remainder of the sash: with y = 35 the weights are 65 and 35.
        centerSash.setWeights(new int[]{100-y, y});
        Utils.changeStyles(centerSash);
        
    }
    
    /**
     * Creates the description tab with a form that the user can fill out as a description.
     */
    void createPluginDescription() {
    	ScrolledComposite scroller2 = new ScrolledComposite(tabFolder,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    	Composite descriptionComposite = new Composite(scroller2,SWT.NONE);
    	descriptionComposite.setLayout(new FormLayout());
    	scroller2.setContent(descriptionComposite);
        scroller2.setExpandHorizontal(true);
        scroller2.setExpandVertical(true);
        scroller2.setMinWidth(300);
        scroller2.setMinHeight(50);
        
        //Create the widgets
        lblPluginDescription =new Label(descriptionComposite,SWT.NONE);
        // The selected item is cast to Plugin and used at once, so a selected item of another type
        // or none at all fails here.
        plugin = (Plugin)DataProvider.getSelectedItem();
        if (plugin.getName() != null) {
        	lblPluginDescription.setText(OutboundController.getDescriptionTabName(plugin.getName(), 50));
        }
        final Text txtDescription=new CustomText1(descriptionComposite, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
       
        // The description is saved on focus loss rather than on each key stroke, and both the tab
        // icon and the main-tree icon are switched to match.
        txtDescription.addFocusListener(new FocusAdapter() {
        	public void focusLost(FocusEvent e) {
        		try {
        			plugin.setDescription(txtDescription.getText().trim());
        			// The icon choice tests the untrimmed text while the stored value is trimmed,
        			// so text made only of spaces is stored as "" yet shows the with-description
        			// icon.
        			if (txtDescription.getText() == null || txtDescription.getText().isEmpty()) {
        				descriptionTab.setImage(ImageManager.imgPlugin24x16);
        				selectedTreeItem.setImage(ImageManager.imgPlugin24x16);
        			}
        			else {
        				descriptionTab.setImage(ImageManager.imgPluginWithDescr16);
        				selectedTreeItem.setImage(ImageManager.imgPluginWithDescr16);
        			}
        		} catch (Throwable t) {
        			new ExceptionScreen(t);
        		}
        	}
        });
        
        // A null description is shown as an empty box.
        txtDescription.setText(plugin.getDescription() != null ? plugin.getDescription() : "");
        
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.width = 500;
        lblPluginDescription.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPluginDescription,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom= new FormAttachment(100,-10);
        data.height = 100;
        txtDescription.setLayoutData(data);
        
    	// Layout happens before the scroller is made the tab's control so the form attachments are
    	// resolved once the tab is shown.
    	descriptionComposite.layout(true);
        descriptionTab.setControl(scroller2);
        Utils.changeStyles(descriptionComposite);
    }
    
    private TabItem propertiesTab;
    private TabItem descriptionTab;
    // Builds both outer tabs, prepares the plugin's workflow session, creates the plugin instance
    // and lays out the properties tab. The order matters: createPluginDescription must run first
    // because it sets plugin, the trees must exist before loadPlugin fills them, and
    // loadJavaClassSelection runs last.
    private void showPluginProperties(SashForm sashForm) {
    	tabFolder = new TabFolder(sashForm, SWT.TOP);
        propertiesTab = new TabItem(tabFolder, SWT.NONE);
        propertiesTab.setText(LocalizedText.getLocalizedString("LBL_PLUGIN_PROP"));
        propertiesTab.setImage(ImageManager.imgViewerIcon16);
        descriptionTab = new TabItem(tabFolder, SWT.TOP);
        descriptionTab.setText("Description");
        // Must come before the icon check below, which reads plugin.getDescription() and relies on
        // plugin being set by this call.
        createPluginDescription();
        if (propertiesTab != null && plugin.getDescription() != null && !plugin.getDescription().isEmpty()) {
        	descriptionTab.setImage(ImageManager.imgPluginWithDescr16);
        }
        else {
        	descriptionTab.setImage(ImageManager.imgPlugin24x16);
        }
        // Reads the selected item again; without one the properties tab is left with no content.
        plugin =(Plugin)DataProvider.getSelectedItem();
        if (plugin == null) {
            return;
        }
        // Account data is refreshed and the plugin gets a workflow session, reusing its existing
        // one when present, filled with every current session value, including OFF_LINE_MODE set
        // just before the copy. Any exception is dropped and the plugin keeps whatever session it
        // had.
        try {
            Session.refreshDistinctAccountKeys();
			Session.refreshAccount();
			WFSession wfsession = new WFSession();
			if (plugin.getWfSession() != null) {
            	wfsession = plugin.getWfSession();
            }
			Session.setAttribute("OFF_LINE_MODE", ClientController.isOffLineMode());
			wfsession.getMiscObjectMap().putAll(Session.getSessionValues());
			plugin.setWfSession(wfsession);
        }
        	catch (Exception e1) {
			}
        
        // A plugin without an inbound list gets a new one, and the same object is stored on the
        // plugin so fields added later through inboundFieldList reach it.
        inboundFieldList = plugin.getInboundFieldList();
        
        if (inboundFieldList == null) {
            inboundFieldList = new ArrayList();
            plugin.setInboundFieldList(inboundFieldList);
        }
        
        try {
			// Loads the stored class name through this class's own class loader, gives the
			// instance the plugin's session and lets the plugin update its outbound fields. Any
			// exception is dropped; if loading fails, instance keeps its previous value, null on
			// first use.
			instance = (Iplugin)this.getClass().getClassLoader().loadClass(plugin.getClassName()).newInstance();
			instance.setWfSession(plugin.getWfSession());
			updatePluginOutboundFieldList(inboundFieldList, instance, plugin);
		} catch (Exception e1) {
		}
        
        // Read only after the plugin has been given the chance to update its outbound fields from
        // the instance above.
        outboundFieldList=plugin.getOutboundFieldList();
        
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        centerComposite = new Composite(scroller,SWT.NONE);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Below 395 by 845 pixels the scroller shows scroll bars instead of shrinking the form; a
        // page step moves 200 pixels.
        scroller.setMinWidth(395);
        scroller.setMinHeight(845);
        scroller.getVerticalBar().setPageIncrement(200);
        
        //Create the widgets
        Label lblJavaClass=new Label(centerComposite,SWT.NONE);
        lblJavaClass.setText(LocalizedText.getLocalizedString("LBL_JAVA_PLUGIN_CLASS"));
        cmbJavaClass=new Combo(centerComposite,SWT.READ_ONLY | SWT.BORDER);
        cmbJavaClass.addListener(SWT.Selection,new Listener() {
            public void handleEvent(Event event) {
                saveJavaClassSelection();
            }
        });
        
        cmbJavaClass.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                try {
                    Utils.ignoreMouseWheel(event);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
       // Clears the combo before it is filled from pluginsFound.
       cmbJavaClass.removeAll();
       
        for (int i = 0; i < pluginsFound.size(); i++) {
        	FileProperties fp = pluginsFound.get(i);
        	cmbJavaClass.add(fp.getFileName());
        	// Stores each FileProperties under its file name so the description link can look it
        	// up again from the combo's current text.
        	cmbJavaClass.setData(fp.getFileName(), fp);
		}

        // Reassigns the lblPluginDescription member, which until now referred to the label on the
        // description tab, to this link label.
        lblPluginDescription =new Label(centerComposite,SWT.NONE);
        lblPluginDescription.setText(LocalizedText.getLocalizedString("LBL_SHOW_DESCRIPTION"));
        lblPluginDescription.setForeground(Session.getBlue());
        // A click shows the description of the class named in the combo; nothing opens when the
        // text matches no stored key, for example when no class is chosen.
        lblPluginDescription.addMouseListener(new MouseAdapter() {
        	public void mouseDown(MouseEvent event) {
        		try {
        			String s = cmbJavaClass.getText();
        			FileProperties fp = (FileProperties) cmbJavaClass.getData(s);
        			if (fp !=null) {
        				displayPluginDescription(fp);
        			}
        		} catch (Throwable t) {
        			t.printStackTrace();
        		}
        	}
        });
    	
        //Note the tab folder with its two tabs include everything else
        tabFolder=new TabFolder(centerComposite,SWT.NONE);      
        
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        lblJavaClass.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0,10);
        // The combo starts 130 pixels from the left edge, leaving room for its label, and ends 40
        // pixels before the right edge.
        data.left = new FormAttachment(0,130);
        data.right=new FormAttachment(100,-40);
        cmbJavaClass.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblJavaClass,10);
        data.left = new FormAttachment(0,130);
        data.right = new FormAttachment(100,-40);
        lblPluginDescription.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPluginDescription,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.bottom= new FormAttachment(100,-10);
        tabFolder.setLayoutData(data);
        
        //add the two tabs and all of the dynamic widgets
        createInboundArgsTab();
        // Both tab builders add to tabFolder, which now refers to the nested folder inside
        // centerComposite rather than the outer one, so the inbound and outbound tabs appear
        // inside the properties tab.
        createOutboundArgsTab();
        
        //populate the tree with inbound and outbound arguments
        loadPlugin();
        
        // loadPlugin has already run while the combo text was still empty, so it skipped loading
        // and reused the instance created from the stored class name; only now does the combo show
        // that name.
        loadJavaClassSelection();
        propertiesTab.setControl(scroller);
        centerComposite.layout(true);
        Utils.changeStyles(centerComposite);
    }
    
    // Builds the inner inbound tab: the argument tree, the field type combo and the ViewForm whose
    // content each createFieldType method replaces. The type combo starts disabled and is enabled
    // by loadFieldTypeSelection once a field has been loaded.
    private void createInboundArgsTab() {
        // Create the Tab for Inbound Args
        TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
        tab1.setText(LocalizedText.getLocalizedString("TAB_IN_VALUES"));
        inboundComposite=new Composite(tabFolder,SWT.NONE);
        inboundComposite.setLayout(new FormLayout());
        tab1.setControl(inboundComposite);

        //Create the widgets
        inboundTree=new Tree(inboundComposite,SWT.BORDER);
        //add listeners so that when a field is clicked the panel gets added or refreshed
        //if it already exists and is displayed
        inboundTree.addListener(SWT.Selection,new Listener() {
            public void handleEvent(Event event) {
                // selectInboundField builds the panel for the clicked argument; when the plugin
                // reports any arguments, refreshValuesTabs clears and refills the tree, reselects
                // the argument by its text and calls selectInboundField again, so the panel is
                // built twice per click.
                selectInboundField();
                refreshValuesTabs();
            }
        });
        
        //Create Field Type Widgets
        lblFieldType=new Label(inboundComposite,SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        // The items are localized type names; FieldType converts them to and from the stored keys.
        cmbFieldType=new Combo(inboundComposite,SWT.READ_ONLY | SWT.BORDER);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.setEnabled(false);
        cmbFieldType.addListener(SWT.Selection,new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Runs before saveFieldTypeSelection, so field.getFieldType() here still holds
                    // the previous type while the combo shows the new one.
                    if (!"CONSTANT".equals(FieldType
                            .getFieldTypeFromLocalizedType(cmbFieldType
                            .getText()))) {
                        // Leaving a CONSTANT or PROPERTY type resets the length to "0" and clears
                        // the value, including the text of the constant combo if it still exists.
                        if ("CONSTANT".equals(field.getFieldType()) || "PROPERTY".equals(field.getFieldType())) {
                            field.setLength("0");
                            field.setValue(null);
                            if (cmbInConstantValue != null && ! cmbInConstantValue.isDisposed()) {
                                cmbInConstantValue.setText("");
                            }
                        }
                    } else {
                        // When CONSTANT is chosen, the length is rebuilt from the value: the
                        // localized NONE entry counts as "", other text is converted by Constant
                        // first.
                        String value = field.getValue();
                        if (value != null) {
                            if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
                                value = "";
                            } else {
                                value = Constant.getConstantTypeFromLocalizedType(value);
                            }
                            // Length is the converted value's length times the repeat count: a
                            // converted value of 3 characters with repeat 2 gives "6"; a null
                            // value gives "0".
                            field.setLength("" + (value.length() * field.getRepeat()));
                        } else {
                            field.setLength("0");
                        }
                    }
                } catch (Exception ex) {
                    // Errors here are printed only; saveFieldTypeSelection still runs afterwards.
                    ex.printStackTrace();
                }

                // Stores the new type and rebuilds the panel beneath the combo.
                saveFieldTypeSelection();
            }
        });

        // Holds exactly one type panel at a time; each createFieldType method disposes the old
        // content before setting a new one.
        fieldTypeViewForm=new ViewForm(inboundComposite,SWT.NONE);
        
        //layout the Tree
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        // The tree is held to 50 pixels high so the type panel below gets most of the room.
        data.height = 50;
        inboundTree.setLayoutData(data);
        
        //layout the Field Type Widgets
        data = new FormData();
        data.top = new FormAttachment(inboundTree,10);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(inboundTree,10);
        // Inputs in this screen start 145 pixels from the left, leaving the first column for
        // labels placed at 10 pixels.
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbFieldType.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFieldType,8);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        data.bottom = new FormAttachment(100,0);
        fieldTypeViewForm.setLayoutData(data);
        
        Utils.changeStyles(inboundComposite);
    }
    
    /**** START Outbound Java class selection description************************************/
    private void displayPluginDescription(FileProperties fp) {
    	try {
    		if (fp !=null) {
    			// The Display is taken from the session rather than from a widget, so the window
    			// is created on the application's display.
    			Display display = (Display)Session.getAttribute("DISPLAY");
    			final Shell descriptionShell = new Shell(display);
    			descriptionShell.setText(fp.getFileName());
    			descriptionShell.setSize(750, 350);
    			descriptionShell.setImage(ImageManager.imgApplicationIcon16);
    			Rectangle rect = descriptionShell.getBounds();
    			// The 750 by 350 window is centred on the workbench using the size set just above.
    			int x = XMLEditor.getCenterXofWorkbench(rect.width);
    			int y = XMLEditor.getCenterYofWorkbench(rect.height);

    			descriptionShell.setLocation(x, y);
    			
    			// Lets Escape close the window as well as the Close button.
    			descriptionShell.addListener(SWT.Traverse,new Listener(){
    				public void handleEvent(Event e) {
    					if (e.detail == SWT.TRAVERSE_ESCAPE) {
    						descriptionShell.dispose();
    					}
    				}
    			});
    			
    			Browser browser = new Browser(descriptionShell, SWT.NONE);
    		
    			final Button okButton = new Button(descriptionShell,SWT.PUSH);
    			okButton.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
    			okButton.addListener(SWT.Selection,new Listener(){
    				public void handleEvent(Event event) {
    					descriptionShell.dispose();
    				}
    			});

    			FormLayout form=new FormLayout();
    			descriptionShell.setLayout(form);
    			FormData data = new FormData();  
    			data.top=new FormAttachment(0,10);
    			data.left=new FormAttachment(0,10);
    			data.right=new FormAttachment(100,-10);
    			data.bottom=new FormAttachment(100,-35);
    			browser.setLayoutData(data);
    			String html = fp.getDescription();
    			if (!html.toUpperCase().startsWith("<!DOCTYPE")) {
    				// Text that does not already start with a DOCTYPE, ignoring case, is wrapped
    				// in a minimal styled page, with line breaking for a width of the window width
    				// less 50, which is 700 for a 750 pixel window.
    				html = "<!DOCTYPE html>"
    					+ "<head><style>html{font-family:Arial,helvetica,sans-serif;font-size:100%;}"
    					+ "body{font-size:1em;font-family:inherit;}</style></head.<html><body><p>"
    					+ TextUtil.formatStringForHtml(fp.getDescription(), descriptionShell.getSize().x - 50, false)
    					+ "</p></body></html>";
    			}
    			browser.setText(html);
    			data=new FormData();
    			// Places the 80 by 22 Close button 25 pixels above the bottom edge and 80 pixels
    			// in from the right.
    			data.top=new FormAttachment(100,-25);
    			data.left=new FormAttachment(100,-80);
    			data.height=22;
    			data.width=80;
    			okButton.setLayoutData(data);
    			// Enter in the window also triggers Close.
    			descriptionShell.setDefaultButton(okButton);
    			descriptionShell.open();
    			// Keeps dispatching events until the window is disposed, which makes the call
    			// modal for its caller.
    			while (!descriptionShell.isDisposed())
    				if (!display.readAndDispatch()) {
    					display.sleep();
    				}
    		}
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
    }
    /**** END Plugin description**********************************************************/
    
    private void loadJavaClassSelection() {
        cmbJavaClass.setText(plugin.getClassName()!=null ? plugin.getClassName() : "");
    }
    
    // Stores the combo text as the plugin's class name, renames the main-tree item from
    // plugin.toString() and reloads both trees for the new class. The name is stored before
    // loadPlugin runs, and loadPlugin may then strip a ".class" suffix from the combo text only.
    private void saveJavaClassSelection() {
        try {
            plugin.setClassName(cmbJavaClass.getText());
            selectedTreeItem.setText(plugin.toString());
            // Reloading picks up the new class's argument names and map names and drops inbound
            // fields the new class does not report.
            loadPlugin();
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    
    // Loads the Field of the selected inbound item into the field member and shows its type in the
    // combo, then enables the combo. A null type and PROPERTY are both shown as CONSTANT. When the
    // item has no Field, the resulting exception is printed only.
    private void loadFieldTypeSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            String fieldType = field.getFieldType() != null ? field.getFieldType() : "CONSTANT";

            if (fieldType.equals("PROPERTY"))
                fieldType = "CONSTANT";

            cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
            // The combo starts disabled in createInboundArgsTab and becomes usable only once a
            // field has been loaded here.
            cmbFieldType.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
    // Writes the type chosen in the combo into the Field and rebuilds the panel for it. Because
    // selectInboundField calls this right after loadFieldTypeSelection, a stored PROPERTY type is
    // written back as whatever key the combo's CONSTANT entry converts to. Errors are shown in an
    // ExceptionScreen.
    private void saveFieldTypeSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            if (field == null) return;

            String fieldType = cmbFieldType.getText();

            if ("CONSTANT".equals(field.getFieldType()) && !"CONSTANT".equals(fieldType)) {
                field.setLength("0");
            }

            // Converts the localized combo text to the stored type key before it is saved.
            fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
            field.setFieldType(fieldType);

            // Only CONSTANT fields use a repeat count; every other type is reset to one repeat.
            if (! "CONSTANT".equals(fieldType)) {
                field.setRepeat(1);
            }

            // Each known type gets its own panel builder; the builders share layout conventions
            // and load their controls from the field after creating them.
            if ("ALPHA".equals(fieldType)) {
                createFieldTypeAlphaComposite();
            } else if ("DATE".equals(fieldType)) {
                createFieldTypeDateComposite();
            } else if ("INTEGER".equals(fieldType)) {
                createFieldTypeIntegerComposite();
            } else if ("FLOAT".equals(fieldType)) {
                createFieldTypeFloatComposite();
            } else if ("CONSTANT".equals(fieldType)) {
                createFieldTypeConstantComposite();
            } else if ("BIT_FLAG".equals(fieldType)) {
                createFieldTypeBitFlagComposite();
            } else {
             // Any other type gets an empty panel, and the field's default value, length, on-error
             // flag and pattern are reset so no settings from a previous type remain.
             Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

            if (oldComposite != null && ! oldComposite.isDisposed()) {
                oldComposite.dispose();
            }

            fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
            fieldTypeComposite.setLayout(new FormLayout());

            field.setDefaultValue(null);
            field.setLength("0");
	    field.setKeepOrigDataOnError(true);
            field.setPattern("");
        }       
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    
    // Builds the inner outbound tab, which holds only the tree of outbound map names.
    private void createOutboundArgsTab() {
        //Create the Tab for Outbound Args
        TabItem tab2=new TabItem(tabFolder,SWT.PUSH);
        tab2.setText(LocalizedText.getLocalizedString("TAB_OUT_VALUES"));
        Composite outboundComposite=new Composite(tabFolder,SWT.NONE);
        outboundComposite.setLayout(new FormLayout());
        tab2.setControl(outboundComposite);

        //Create the widgets
        outboundTree=new Tree(outboundComposite,SWT.BORDER);
        // The handler body is empty, so selecting an outbound map name changes nothing on the
        // screen.
        outboundTree.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event) {
            }
        });
        
        
        //layout the Tree
        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.height = 50;
        outboundTree.setLayoutData(data);
    }

    // Creates the plugin instance for the class in the combo and rebuilds both trees from it.
    // Inbound fields are kept only if the plugin still reports their argument name; each reported
    // name gets a tree item with an existing Field or a new PROPERTY field, and outbound map names
    // get existing or new OUT fields. Exceptions from the rebuild are printed only.
    private void loadPlugin() {
        try {
            List argNames = new ArrayList();
            String className = cmbJavaClass.getText();

            // A ".class" suffix is removed, ignoring case, and the shorter name is written back to
            // the combo: "MyPlugin.class" becomes "MyPlugin".
            if (className.toLowerCase().endsWith(".class")) {
                className = className.substring(0, className.toLowerCase()
                        .indexOf(".class"));
                cmbJavaClass.setText(className);
            }

            // With an empty class name no class is loaded and the instance from earlier, if any,
            // is used to fill the trees.
            if (className.length() > 0) {
                try {
                    instance = (Iplugin) this.getClass().getClassLoader()
                            .loadClass(className).newInstance();
                    instance.setWfSession(plugin.getWfSession());
                } catch (ClassNotFoundException cnfe) {
                    // When the class cannot be found, an error box is shown and the method returns
                    // before touching either tree.
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_JAVA_CLASS_ENTERED_WASNT_FOUND_IN_CLASSPATH__PACKAGE_NM_USED_MAKE_SURE_SPELLED_CORRECTLY"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();

                    return;
                } catch (Throwable t) {
                    // Any other failure to create the instance, such as a class that is not an
                    // Iplugin, is printed and reported with the throwable's message, again leaving
                    // the trees unchanged.
                    t.printStackTrace();

                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_UNKNOWN_ERR_WHILE_ATTEMPT_TO_LOAD_JAVA_CLASS")+ t.getMessage());
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
            }

            // When instance is null, argNames stays empty, so the selection step below is skipped
            // as well.
            if (instance != null) {
                // The plugin may answer with PluginInboundArg objects or with plain strings; both
                // forms are handled wherever the names are read.
                argNames = instance.getInboundArgumentNames(plugin);
                ArrayList newList = new ArrayList();

                // Keeps a stored field only if its argument name is among the reported names: with
                // stored fields A, B and C and reported names A and C, field B is dropped.
                for (int j = 0; j < inboundFieldList.size(); j++) {
                    Field field = (Field) inboundFieldList.get(j);

                    String fieldArgName = field.getArgName();

                    boolean doesArgExistForPlugin = false;

                    //do deep scan to see if the field args still
                    //exist in the plugin
                    //insure that even if something is removed in the plugin code
                    //changes will be made automatically for the user
                    for (int i = 0; i < argNames.size(); i++) {
                        String thisArgName = "";

                        PluginInboundArg pluginArg = null;

                        if (argNames.get(i) instanceof PluginInboundArg) {
                            pluginArg = (PluginInboundArg) argNames.get(i);
                            thisArgName = pluginArg.getName();
                        } else {
                            thisArgName = (String) argNames.get(i);
                        }

                        if (thisArgName.equals(fieldArgName)) {
                            doesArgExistForPlugin = true;

                            break;
                        }
                    }

                    //keep the field only if it belongs to this
                    //plugin
                    if (doesArgExistForPlugin) {
                        newList.add(field);
                    }
                }

                //set the inbound field list to the list 
                //that matched the current plugin
                inboundFieldList = newList;
                // The filtered list replaces both the screen's list and the plugin's, so dropped
                // fields are gone from the plugin too.
                plugin.setInboundFieldList(inboundFieldList);
                // Items are rebuilt in the order the plugin reports the names, not in the order of
                // the stored fields.
                inboundTree.removeAll();

                for (int i = 0; i < argNames.size(); i++) {
                    String thisArgName = "";

                    PluginInboundArg pluginArg = null;

                    if (argNames.get(i) instanceof PluginInboundArg) {
                        pluginArg = (PluginInboundArg) argNames.get(i);
                        thisArgName = pluginArg.getName();
                    } else {
                        thisArgName = (String) argNames.get(i);
                    }

                    // Each reported name gets exactly one tree item, so items[0] below exists
                    // whenever any name was reported.
                    TreeItem item = new TreeItem(inboundTree, SWT.NONE);
                    item.setText(thisArgName);
                    item.setImage(ImageManager.imgPlugin16);

                    for (int j = 0; j < inboundFieldList.size(); j++) {
                        Field field = (Field) inboundFieldList.get(j);

                        // The first field with the same argument name is attached; its selection
                        // list is refreshed when the plugin gave a PluginInboundArg.
                        if (thisArgName.equals(field.getArgName())) {
                            item.setData(field);

                            if (pluginArg != null) {
                                field.setSelectionList(pluginArg.getSelectionList());
                            }

                            // The current value is copied into the plugin's inbound argument map
                            // under the argument name, so the plugin sees it when asked for its
                            // outbound map names.
                            plugin.getInboundArgMap().put(field
                                    .getArgName(), field.getValue());

                            break;
                        }
                    }

                    // A name with no stored field gets a new IN field with an empty value and type
                    // PROPERTY, which is appended to the list and attached to the item.
                    if (item.getData() == null) {
                        Field field = new Field();
                        field.setArgType("IN");
                        field.setArgName(thisArgName);
                        field.setValue("");
                        field.setFieldType("PROPERTY");

                        if (pluginArg != null) {
                            field.setSelectionList(pluginArg.getSelectionList());
                        }

                        inboundFieldList.add(field);
                        item.setData(field);
                    }
                }
            }

            // Selects the first argument and builds its panel so the type controls are never left
            // empty after a reload.
            if (argNames.size() > 0) {
                TreeItem[] items = inboundTree.getItems();

                // The selection must be set before selectInboundField, which reads the first
                // selected item.
                inboundTree.setSelection(new TreeItem[] { items[0] });

                selectInboundField();
            }

            // The outbound tree is rebuilt only when an instance exists; its items come in the
            // order the plugin reports the map names.
            if (instance != null) {
                outboundTree.removeAll();

                // The helper first refreshes the SQL_FROM_VAR entry of the argument map, then asks
                // the instance for the map names.
                argNames=getPluginOutboundMapNames(inboundFieldList, instance, plugin);
                
                for (int i = 0; i < argNames.size(); i++) {
                    String thisArgName = (String) argNames.get(i);

                    TreeItem item = new TreeItem(outboundTree, SWT.NONE);
                    item.setText(thisArgName);
                    item.setImage(ImageManager.imgPlugin16);

                    for (int j = 0; j < outboundFieldList.size(); j++) {
                        Field field = (Field) outboundFieldList.get(j);
                        
                        // Outbound fields are matched by map name; unlike inbound fields, those
                        // whose map name is no longer reported stay in outboundFieldList.
                        if (thisArgName.equals(field.getMapName())) {
                            item.setData(field);

                            break;
                        }
                    }

                    // A new map name gets an OUT field with parent "NONE" and record type
                    // "PLUGIN", added to the plugin's outbound list.
                    if (item.getData() == null) {
                        Field field = new Field();

                        field.setArgType("OUT");
                        field.setParent("NONE");
                        field.setRecordType("PLUGIN");
                        field.setMapName(thisArgName);
                        outboundFieldList.add(field);
                        item.setData(field);
                    }
                }

                if (argNames.size() > 0) {
                    TreeItem[] items = outboundTree.getItems();

                    outboundTree.setSelection(new TreeItem[] { items[0] });
                }
            }
        } catch (Exception e) {
        	 // Errors from the rebuild are printed only, so the trees may be left partly filled.
        	 e.printStackTrace();
        }
      
    }
    
    // Makes the first selected inbound item the one being edited and rebuilds the type panel for
    // its Field.
    private void selectInboundField() {
        TreeItem[] items = inboundTree.getSelection();
        // Assumes a non-empty selection; with nothing selected this index throws.
        TreeItem item = items[0];
        
        // Both the item and its text are recorded; the text survives a tree rebuild and lets
        // refreshValuesTabs find the same argument again.
        lastSelectedInboundItem = item;
        lastSelectedItemText = item.getText();
        field = (Field) lastSelectedInboundItem.getData();
        
        // Loading puts the stored type in the combo and saving then builds the panel for that
        // type, so the pair both refreshes the combo and swaps the panel.
        loadFieldTypeSelection();
        saveFieldTypeSelection();
    }
    // Copies the inbound field's attribute flag onto the edited field, so the edited field is
    // marked as mapped from an attribute exactly when its source is one.
    private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {
        field = (Field) lastSelectedInboundItem.getData();
        if (inboundField.isAttribute()) {
        	field.setMappedFromAttribute(true);
        }
        else {
        	field.setMappedFromAttribute(false);
        }
    }
    // Copies the repeating flag from the inbound source onto the edited field, but only when the
    // inbound dependency is MULTI_DELIMITED; otherwise the field's flag is left untouched.
    private void setInboundRepeatingFieldProperties(Field inboundField) {
        field = (Field) lastSelectedInboundItem.getData();
        
        if (OutboundController.isInboundDependencyMULTI_DELIMITED()) {
	        if (inboundField.isRepeatingField()) {
	        	field.setSourceRepeatingField(true);
	        }
	        else {
	        	field.setSourceRepeatingField(false);
	        }
        }
    }
    
    // Panel for ALPHA fields: the data source section, then convert case, padding direction, fill
    // character and length, then the global substitution checkbox. The controls are created and
    // laid out before the load calls because each load writes into them.
    private void createFieldTypeAlphaComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // A new composite is made for each panel, so the member fields for labels and inputs
        // always refer to widgets of the current panel after this point.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblInConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

        cmbInConvertCase = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInConvertCase.setItems(new String[] {
                LocalizedText.getLocalizedString("DO_NOT_CONVERT"),LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),LocalizedText.getLocalizedString("PROPER_CASE")
            });
        cmbInConvertCase.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveConvertCaseSelection();
                }
            });

        lblInPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbInPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        cmbInPadDir.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    savePadDirSelection();
                }
            });

        lblInFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // The fill character combo is editable, so any text can be typed; it is saved both on
        // selection and on focus loss, which covers typed values too.
        cmbInFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbInFillChar.setItems(new String[] {
                LocalizedText.getLocalizedString("SPACE")
            });
        cmbInFillChar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveFillCharSelection();
                }
            });
        cmbInFillChar.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveFillCharSelection();
                }
            });

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits at most keep the value within int range: 999,999,999 is below 2,147,483,647,
        // so Integer.parseInt in saveLengthSelection cannot overflow.
        txtInLength.setTextLimit(9);
        txtInLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveLengthSelection();
                }
            });
        
        // The data source composite must exist before the format labels are laid out, since
        // lblFormateOptions is attached below it; creating it may also save an auto-corrected
        // mapping.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // The left edge is -17 percent of the width plus 145 pixels: in a 300 pixel wide panel
        // that is -51 + 145 = 94 pixels.
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 10);
        lblInConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 7);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        // The checkbox is placed 14 pixels below the length label, the last row of this panel.
        createCheckBoxesComposite(lblInLength);
        // Convert case is loaded from the field; a null or empty setting is shown as
        // DO_NOT_CONVERT.
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();

        // The ViewForm shows the new composite only after all its controls are filled.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }


    // Panel for DATE fields: the data source section, inbound date pattern, output pattern with
    // builder, padding, fill character, length, on-error choice and default value. The inbound
    // date pattern controls start disabled, and enableDisableInboundPattern enables them when the
    // data source composite is created unless the mapped source already is a date.
    private void createFieldTypeDateComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // Disabled at creation; createDataSourceComposite runs after these controls exist and
        // decides whether they become enabled.
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveInboundDatePatternSelection();
                }
            });

        // The builder opens for the field of the selected item in inbound date pattern mode and is
        // given the inbound pattern text control.
        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event event) {
                    Field field = (Field) lastSelectedInboundItem.getData();

                    if (field == null) {
                        return;
                    }

                    // A null field means no argument is being edited, so no dialog opens.
                    new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, field);
                }
            }
        );
        lblInPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtInPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInPattern.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    savePatternSelection();
                }
            });

        btnInPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInPattern.setText("...");
        btnInPattern.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event event) {
                    Field field = (Field) lastSelectedInboundItem.getData();

                    if (field == null) {
                        return;
                    }

                    // The same handler is used on the DATE, INTEGER and FLOAT panels and chooses
                    // the builder from the type currently shown in the combo.
                    String fieldType = cmbFieldType.getText();
                    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

                    // The number builder receives the pattern text, the precision text and the
                    // rounding button together; on this panel the last two are whatever those
                    // members currently hold.
                    Control[] controls = new Control[3];
                    controls[0] = txtInPattern;
                    controls[1] = txtInPrecision;
                    controls[2] = btnUseRoundingForFloats;
                    if (fieldType.equals("DATE")) {
                        new DatePatternBuilderDialog(txtInPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("INTEGER")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("FLOAT")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    }
                }
            }
        );
        lblInPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbInPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        cmbInPadDir.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    savePadDirSelection();
                }
            });

        lblInFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbInFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbInFillChar.setItems(new String[] {
                LocalizedText.getLocalizedString("SPACE")
            });
        cmbInFillChar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveFillCharSelection();
                }
            });
        cmbInFillChar.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveFillCharSelection();
                }
            });

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtInLength.setTextLimit(9);
        txtInLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveLengthSelection();
                }
            });

        lblInOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        // Read-only, with two choices; keeping the original data disables the default value,
        // leaving it blank enables it.
        cmbInOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
            });
        cmbInOnError.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveOnErrorSelection();
                }
            });

        lblInDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblInDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtInDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtInDefVal.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    saveDefaultValueSelection();
                }
            });
        
        // Created after the inbound date pattern controls so that enableDisableInboundPattern
        // finds them live and can set their state.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        // Left edge at -10 percent of the width plus 145 pixels: 115 pixels in a 300 pixel wide
        // panel.
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 10);
        lblInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(txtInPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 10);
        data.left = new FormAttachment(0, 10);
        lblInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 10);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 10);
        lblInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 10);
        data.left = new FormAttachment(0, 10);
        lblInDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInDefVal.setLayoutData(data);

        // The checkbox goes below the default value row, the last row of this panel.
        createCheckBoxesComposite(lblInDefVal);
        // The load order matters: loadOnErrorSelection must fill the on-error combo before
        // loadDefaultValueSelection, which reads that combo to decide whether the default value is
        // editable.
        loadInboundDatePatternSelection();
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // Must precede loadDefaultValueSelection, which decides from this combo's text.
        loadOnErrorSelection();
        loadDefaultValueSelection();

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }


    // Panel for INTEGER fields: like the DATE panel without the inbound date pattern, plus input
    // precision and output precision.
    private void createFieldTypeIntegerComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtInPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInPattern.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    savePatternSelection();
                }
            });

        btnInPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInPattern.setText("...");
        btnInPattern.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event event) {
                    Field field = (Field) lastSelectedInboundItem.getData();

                    if (field == null) {
                        return;
                    }

                    String fieldType = cmbFieldType.getText();
                    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

                    Control[] controls = new Control[3];
                    controls[0] = txtInPattern;
                    controls[1] = txtInPrecision;
                    controls[2] = btnUseRoundingForFloats;
                    if (fieldType.equals("DATE")) {
                        new DatePatternBuilderDialog(txtInPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("INTEGER")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("FLOAT")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    }
                }
            }
        );
        lblInPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbInPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        cmbInPadDir.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    savePadDirSelection();
                }
            });

        lblInFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbInFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbInFillChar.setItems(new String[] {
                LocalizedText.getLocalizedString("SPACE")
            });
        cmbInFillChar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveFillCharSelection();
                }
            });
        cmbInFillChar.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveFillCharSelection();
                }
            });

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtInLength.setTextLimit(9);
        txtInLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveLengthSelection();
                }
            });

        // Input precision accepts digits only, at most nine, and is stored as typed when focus
        // leaves.
        lblInPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblInPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

        txtInPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtInPrecision.setTextLimit(9);
        txtInPrecision.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInPrecision.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    savePrecisionSelection();
                }
            });

        lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

        txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecisionOut.setTextLimit(9);
        txtPrecisionOut.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        // Output precision is written straight into the field on focus loss; there is no separate
        // save method for it.
        txtPrecisionOut.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    Field field = (Field) lastSelectedInboundItem.getData();

                    if (field != null) {
                        field.setPrecisionOut(txtPrecisionOut.getText());
                    }
                }
            });

        lblInOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbInOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
            });
        cmbInOnError.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveOnErrorSelection();
                }
            });

        lblInDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblInDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtInDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtInDefVal.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    saveDefaultValueSelection();
                }
            });
        
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtInPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 10);
        lblInPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecisionOut.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecisionOut.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);
        data.left = new FormAttachment(0, 10);
        lblInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblInDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInDefVal.setLayoutData(data);

        createCheckBoxesComposite(lblInDefVal);
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();

        // The precision values are loaded inline here rather than through loadPrecisionSelection,
        // and "" + value turns them into text.
        Field field = (Field) lastSelectedInboundItem.getData();

        if (field != null) {
            txtInPrecision.setText("" + field.getPrecision());
            txtPrecisionOut.setText("" + field.getPrecisionOut());
        }

        // On-error is loaded before the default value because loadDefaultValueSelection reads the
        // on-error combo.
        loadOnErrorSelection();
        loadDefaultValueSelection();

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
 }

    // Panel for FLOAT fields: the same rows as the INTEGER panel but without output precision.
    private void createFieldTypeFloatComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtInPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInPattern.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    savePatternSelection();
                }
            });

        btnInPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInPattern.setText("...");
        btnInPattern.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event event) {
                    Field field = (Field) lastSelectedInboundItem.getData();

                    if (field == null) {
                        return;
                    }

                    String fieldType = cmbFieldType.getText();
                    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

                    Control[] controls = new Control[3];
                    controls[0] = txtInPattern;
                    controls[1] = txtInPrecision;
                    controls[2] = btnUseRoundingForFloats;
                    if (fieldType.equals("DATE")) {
                        new DatePatternBuilderDialog(txtInPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("INTEGER")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    } else if (fieldType.equals("FLOAT")) {
                        new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
                    }
                }
            }
        );
        lblInPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblInPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbInPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        cmbInPadDir.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    savePadDirSelection();
                }
            });

        lblInFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblInFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbInFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbInFillChar.setItems(new String[] {
                LocalizedText.getLocalizedString("SPACE")
            });
        cmbInFillChar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveFillCharSelection();
                }
            });
        cmbInFillChar.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveFillCharSelection();
                }
            });

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtInLength.setTextLimit(9);
        txtInLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveLengthSelection();
                }
            });

        lblInPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblInPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

        // Precision is limited to nine digits and saved on focus loss.
        txtInPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtInPrecision.setTextLimit(9);
        txtInPrecision.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInPrecision.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    savePrecisionSelection();
                }
            });

        lblInOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbInOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
            });
        cmbInOnError.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveOnErrorSelection();
                }
            });

        lblInDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblInDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtInDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtInDefVal.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    saveDefaultValueSelection();
                }
            });
        
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtInPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 10);
        lblInPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblInDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInDefVal.setLayoutData(data);

        createCheckBoxesComposite(lblInDefVal);
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // Precision is shown as text built with "" + the stored value.
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadDefaultValueSelection();

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

    // Panel for CONSTANT fields. It has no data source section; the value is entered either as a
    // date with a calendar button, when the field's widget type is DATE, or in an editable combo
    // of localized constant types with a dialog button. Below come the repeat count and a disabled
    // length that is always computed from value length times repeat count.
    private void createFieldTypeConstantComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblInConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblInConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));

        // The field is used without a null check, so this panel needs an inbound item that carries
        // a Field.
        Field field = (Field) lastSelectedInboundItem.getData();
        // The comparison ignores case, and a null widget type gets the combo branch.
        if("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
        	txtStartDate = new Text(fieldTypeComposite, SWT.BORDER);
        	// The typed date is checked and saved both on a selection event and when focus leaves
        	// the text.
        	txtStartDate.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    handleConstantValueDateSelection();
                }
            });
        	
        	txtStartDate.addFocusListener(new FocusAdapter() {
        		public void focusLost(FocusEvent event) {
        			handleConstantValueDateSelection();
        		}
        	});
        	
        	 btnStartCalendar = new Button(fieldTypeComposite, SWT.PUSH);
             btnStartCalendar.setText("...");
             btnStartCalendar.addListener(SWT.Selection,
                 new Listener() {
                     public void handleEvent(Event e) {
                         try {

                                 // The calendar dialog is centred using the main shell's size.
                                 Rectangle rect = shell.getBounds();
                             int x = XMLEditor.getCenterXofWorkbench(rect.width);
                             int y = XMLEditor.getCenterYofWorkbench(rect.height);
                             SWTCalendarDialog cal = new SWTCalendarDialog(
                                     shell.getDisplay(), x, y);
                             // Every date change in the calendar is written into the text at once
                             // in the locale pattern.
                             cal.addDateChangedListener(new SWTCalendarListener() {
                                     public void dateChanged(SWTCalendarEvent calendarEvent) {
                                         txtStartDate.setText(formatDate.format(calendarEvent.getCalendar()
                                                                                      .getTime()));
                                     }
                                 });
                             // A parsable current date becomes the calendar's starting date; a
                             // ParseException is ignored and the dialog opens on its own default.
                             if (txtStartDate.getText() != null &&
                                     txtStartDate.getText().length() > 0) {
                                 try {
                                         Date d = formatDate.parse(txtStartDate.getText());

                                         cal.setDate(d);
                                     } catch (ParseException e1) {
                                     }
                             }
                             // Once open returns, the text is validated and saved as if the user
                             // had typed it.
                             cal.open();
                             handleConstantValueDateSelection();
                         } catch (Throwable t) {
                             new ExceptionScreen(t);
                         }
                     }
                 }
             );
        } else {
        	// The constant combo is editable, so typed values not in the list are accepted and
        	// saved on focus loss.
        	cmbInConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);

            cmbInConstantValue.setItems(Constant.getLocalizedConstantTypes());
            // The blank entry at index 0 is what select(0) picks in loadConstantValueSelection
            // when the stored value is empty.
            cmbInConstantValue.add("", 0);
            cmbInConstantValue.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event event) {
                        handleConstantValueSelection();
                    }
                });
            cmbInConstantValue.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent event) {
                        handleConstantValueSelection();
                    }
                });

            // The dialog button receives the item, the field and the value, repeat and length
            // controls.
            btnInConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
            btnInConstantValue.setText("abc");
            btnInConstantValue.addListener(SWT.Selection,
                new Listener() {
                    public void handleEvent(Event event) {
                        Field field = (Field) lastSelectedInboundItem.getData();
                        if (field == null) {
                            return;
                        }
                        new ConstantValueDialog(lastSelectedInboundItem, field,
                            cmbInConstantValue, txtInConstantRepeat,
                            txtInLength, ConstantValueDialog.FIELD);
                        // The trees are rebuilt afterwards because the plugin is asked again for
                        // its argument names with the values as they now are.
                        refreshValuesTabs();
                    }
                }
            );
        
        }
        lblInConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
        lblInConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));

        txtInConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
        // The repeat count takes digits only, at most nine, and is saved on focus loss.
        txtInConstantRepeat.setTextLimit(9);
        txtInConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInConstantRepeat.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveConstantRepeatSelection();
                }
            });

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        // Length is computed rather than typed, so its label and text are disabled on this panel.
        lblInLength.setEnabled(false);
        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtInLength.setEnabled(false);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblInConstantValue.setLayoutData(data);
        
        // The layout mirrors the branch above: the date text and calendar button or the combo and
        // dialog button sit on the first row, 53 pixels after the label.
        if("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
           data = new FormData();
           data.top = new FormAttachment(0, 0);
           data.left = new FormAttachment(lblInConstantValue, 53);
           data.right = new FormAttachment(100, -40);
           txtStartDate.setLayoutData(data);

	        data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(txtStartDate, 1);
	        data.right = new FormAttachment(100, -10);
	        data.height = 20;
	        btnStartCalendar.setLayoutData(data);
        } else {

	        data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(lblInConstantValue, 53);
	        data.right = new FormAttachment(100, -40);
	        cmbInConstantValue.setLayoutData(data);
	
	        data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(cmbInConstantValue, 1);
	        data.right = new FormAttachment(100, -10);
	        data.height = 20;
	        btnInConstantValue.setLayoutData(data);
        }
        data = new FormData();
        data.top = new FormAttachment(lblInConstantValue, 8);
        data.left = new FormAttachment(0, 10);
        lblInConstantRepeat.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInConstantValue, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInConstantRepeat.setLayoutData(data);
        // Length is placed below the repeat row.
        Label nextTop = lblInConstantRepeat;
        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(nextTop, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        createCheckBoxesComposite(lblInLength);
        // Loading the value first can already set the repeat to 1 and save it when the stored
        // value is empty; loadConstantRepeatSelection then shows the stored repeat.
        loadConstantValueSelection();
        loadConstantRepeatSelection();

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

    // Panel for BIT_FLAG fields: the data source section, then length, on-error choice and default
    // value, then the checkbox.
    private void createFieldTypeBitFlagComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if (oldComposite != null && ! oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInLength = new Label(fieldTypeComposite, SWT.NONE);
        lblInLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtInLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtInLength.setTextLimit(9);
        txtInLength.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
        txtInLength.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    saveLengthSelection();
                }
            });

        lblInOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblInOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbInOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbInOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
            });
        cmbInOnError.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveOnErrorSelection();
                }
            });

        lblInDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblInDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtInDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtInDefVal.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    saveDefaultValueSelection();
                }
            });
        
        // Created after the labels so lblFormateOptions can be attached below it; its pattern step
        // returns early here because this panel has no inbound date pattern controls.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 10);
        lblInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbInOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblInDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInDefVal.setLayoutData(data);

        // On-error is loaded before the default value because the latter reads the on-error combo.
        createCheckBoxesComposite(lblInDefVal);
        loadLengthSelection();
        loadOnErrorSelection();
        loadDefaultValueSelection();
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

    // Shows the stored case conversion; a missing setting is shown as DO_NOT_CONVERT and stored as
    // null, so null and "" both end up meaning no conversion.
    private void loadConvertCaseSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        String casing = (field.getConvertCase() != null)
            ? field.getConvertCase() : "";

        // An empty value is normalised to null on the field as well as shown as DO_NOT_CONVERT.
        if (casing.equals("")) {
            casing = "DO_NOT_CONVERT";
            field.setConvertCase(null);
        }

        cmbInConvertCase.setText(LocalizedText.getLocalizedString(casing));
    }

    // Maps the localized combo text back to its key; DO_NOT_CONVERT is stored as null to match how
    // loadConvertCaseSelection reads it.
    private void saveConvertCaseSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            if (field == null) {
                return;
            }

            // getGUIKey turns the displayed text back into the key it was localized from.
            String convertCase = LocalizedText.getGUIKey(cmbInConvertCase.getText());

            if (convertCase.equals("DO_NOT_CONVERT")) {
                field.setConvertCase(null);
            } else {
                field.setConvertCase(convertCase);
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    // Shows the padding direction, writing RIGHT into the field first when none is stored.
    private void loadPadDirSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        // The default is saved to the field, so just viewing a panel sets the padding direction.
        if (field.getPaddir() == null) {
            field.setPaddir("RIGHT");
        }

        cmbInPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
    }

    // Only the localized LEFT text is stored as LEFT; any other text becomes RIGHT.
    private void savePadDirSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            if (field == null) {
                return;
            }

            String dir = cmbInPadDir.getText();

            // The comparison is against localized text, so it follows the current language.
            if (dir.equals(LocalizedText.getLocalizedString("LEFT"))) {
                field.setPaddir("LEFT");
            } else {
                field.setPaddir("RIGHT");
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    // Shows the fill character; null becomes a space that is also saved, and a single space is
    // shown as the localized SPACE word.
    private void loadFillCharSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        String fillChar = field.getFillChar();

        // A null fill character is written back as " ", so viewing the panel sets the field's fill
        // to a space.
        if (fillChar == null) {
            cmbInFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
            field.setFillChar(" ");
        } else if (fillChar.equals(" ")) {
            cmbInFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
        } else {
            cmbInFillChar.setText(fillChar);
        }
    }

    // Reverses loadFillCharSelection: the localized SPACE word is stored as " ", empty text as
    // null and anything else as typed.
    private void saveFillCharSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            if (field == null) {
                return;
            }

            String fillChar = cmbInFillChar.getText();

            if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
                field.setFillChar(" ");
            } else if (fillChar.length() == 0) {
                // An empty entry is stored as null, which the next load turns into " ": clearing
                // the combo leads back to a space.
                field.setFillChar(null);
            } else {
                field.setFillChar(fillChar);
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    // Shows the stored length text, or nothing when none is stored.
    private void loadLengthSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        txtInLength.setText((field.getLength() != null) ? field.getLength() : "");
    }

    // Trims and checks the typed length, then stores it on the field. Packed and zoned integer
    // types get range checks with a fallback value; text that is not a number becomes "0". In
    // fixed-length-like output the non-number case also shows a message and returns without
    // storing.
    private void saveLengthSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        try {
            // The trimmed text is written back first so what is parsed and later stored is the
            // same.
            txtInLength.setText(txtInLength.getText().trim());

            int intLength = Integer.parseInt(txtInLength.getText());
            String fieldType = cmbFieldType.getText();

            // Compared with the localized type name in the combo: a packed integer length outside
            // 0 to 7, such as 9, is replaced by "7" after an error box.
            if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType)) {
                if ((intLength < 0) || (intLength > 7)) {
                    MessageBox box = new MessageBox(shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();

                    txtInLength.setText("7");
                }
            }

            // Zoned integers follow the same rule with a limit of 19: a length of 25 is replaced
            // by "19".
            if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType)) {
                if ((intLength < 0) || (intLength > 19)) {
                    MessageBox box = new MessageBox(shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();

                    txtInLength.setText("19");
                }
            }
        } catch (Exception e) {
            // For fixed-length-like output a non-number is reported and the text set to "0", but
            // the return skips the store below, so the field keeps its previous length; elsewhere
            // "0" is stored silently.
            if (OutboundController.isFixedLengthLike()) {
                MessageBox box = new MessageBox(shell,
                        SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();

                txtInLength.setText("0");

                return;
            } else {
                txtInLength.setText("0");
            }
        }

        // Whatever the text holds after the checks is stored, including a fallback of "7" or "19".
        field.setLength(txtInLength.getText());
    }

    // Shows the stored inbound date pattern, or nothing when none is stored.
    private void loadInboundDatePatternSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        txtInboundDatePattern.setText((field.getInboundPattern() != null)
            ? field.getInboundPattern() : "");
    }

    // Stores the inbound date pattern exactly as typed, without trimming.
    private void saveInboundDatePatternSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        field.setInboundPattern(txtInboundDatePattern.getText());
    }

    private void loadPatternSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        txtInPattern.setText((field.getPattern() != null) ? field.getPattern() : "");
    }

    // Stores the output pattern as typed and fills an empty, enabled length with the pattern's
    // length.
    private void savePatternSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        field.setPattern(txtInPattern.getText());

        // Only the text is filled: "yyyyMMdd" puts "8" in the length box, and the field's length
        // changes when saveLengthSelection next runs on focus loss.
        if (txtInLength.isEnabled() && (txtInLength.getText().length() == 0)) {
            txtInLength.setText("" + txtInPattern.getText().length());
        }
    }

    // Shows the stored precision as text built with "" + value.
    private void loadPrecisionSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        txtInPrecision.setText("" + field.getPrecision());
    }

    // Stores the precision text as typed, without converting it to a number.
    private void savePrecisionSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        field.setPrecision(txtInPrecision.getText());
    }

    // Shows whether the field keeps its original data on error; there is no null check, so the
    // item must carry a Field.
    private void loadOnErrorSelection() {
        field = (Field) lastSelectedInboundItem.getData();
        cmbInOnError.setText(field.isKeepOrigDataOnError()
            ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText.getLocalizedString("LEAVE_BLANK"));
    }

    // Stores the on-error choice; keeping original data clears the default value and disables its
    // controls, leaving the field blank enables them.
    private void saveOnErrorSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        String onError = cmbInOnError.getText();

        // Compared with the localized text, so only the exact KEEP_ORIGINAL_DATA wording counts as
        // keep.
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            field.setKeepOrigDataOnError(true);
            field.setDefaultValue(null);
            lblInDefVal.setEnabled(false);
            txtInDefVal.setEnabled(false);
        } else {
            lblInDefVal.setEnabled(true);
            txtInDefVal.setEnabled(true);
            field.setKeepOrigDataOnError(false);
        }
    }

    // Decides from the on-error combo whether the default value is editable; the stored default is
    // loaded into the text only when it is, so loadOnErrorSelection has to run first.
    private void loadDefaultValueSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        String onError = cmbInOnError.getText();

        // With keep-original chosen the default value stays disabled and its text is not loaded.
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            lblInDefVal.setEnabled(false);
            txtInDefVal.setEnabled(false);
        } else {
            lblInDefVal.setEnabled(true);
            txtInDefVal.setEnabled(true);
            txtInDefVal.setText((field.getDefaultValue() != null)
                ? field.getDefaultValue() : "");
        }
    }

    // Stores the default value text, saving an empty box as null.
    private void saveDefaultValueSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            String val = txtInDefVal.getText();

            if (val.equals("")) {
                val = null;
            }

            field.setDefaultValue(val);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    // Shows the stored constant either in the combo or, for the DATE widget type, as a date in the
    // locale pattern. It also clears the record type, map name and parent, so a constant field has
    // no mapped source. An empty stored value resets the repeat to 1 and saves straight away.
    private void loadConstantValueSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        // A constant takes its value from the panel, not from a mapping, so the mapping fields are
        // cleared as soon as the panel is loaded.
        field.setRecordType(null);
        field.setMapName(null);
        field.setParent(null);

        String value = (field.getValue() != null) ? field.getValue() : "";

        // The stored key is converted to the localized text shown in the combo.
        value = Constant.getLocalizedTypeFromConstantType(value);

        if(cmbInConstantValue != null && ! cmbInConstantValue.isDisposed()) {

        // When the argument has its own selection list, the list replaces the constant types and
        // the blank entry in the combo.
        if (field.getSelectionList() != null) {
            cmbInConstantValue.removeAll();

            Iterator itr = field.getSelectionList().iterator();

            while (itr.hasNext()) {
                cmbInConstantValue.add((String) itr.next());
            }
        }

        cmbInConstantValue.setText(value);
        // DataProvider is given the combo and value after the text is set.
        DataProvider.loadConstantValueSelection(cmbInConstantValue, value);
        } else if("DATE".equalsIgnoreCase(field.getInArgWidgetType())
        		&& txtStartDate != null && ! txtStartDate.isDisposed()) {
        	// A stored date is read by DateUtil and shown in the locale pattern; an empty value
        	// clears the text.
        	if(value != null && ! value.isEmpty()) {
        	Calendar cal = DateUtil.createCalendarFromString(value);
        	String startDate = formatDate.format(cal.getTime());
            txtStartDate.setText(startDate);
        	} else {
        		txtStartDate.setText("");
        	}
        }

        // An empty value starts the panel at repeat 1 and is saved at once, so the field's length
        // becomes 0 and its type PROPERTY.
        if ("".equals(value)){
        	if("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
        		txtStartDate.setText("");
        		txtInConstantRepeat.setText("1");
        		saveConstantValueDateSelection();
        	} else {
	            // Index 0 is the blank entry, or the first entry of the selection list when that
	            // list replaced the items.
	            cmbInConstantValue.select(0);
	            txtInConstantRepeat.setText("1");
	            saveConstantValueSelection();
            }
        }
    }

    // Checks and saves the constant typed or chosen in the combo. For a TIME widget type a value
    // that fails isTimeFormatCorrect is reported, cleared and not saved. After saving, the trees
    // are rebuilt only if the value differs from the stored one and the plugin now reports a
    // different set of argument names.
    private void handleConstantValueSelection() {
    	try {
    	  if (lastSelectedInboundItem != null && lastSelectedInboundItem.getData() != null
    		&& lastSelectedInboundItem.getData() instanceof Field) {
    		  
    		  Field field = (Field) lastSelectedInboundItem.getData();
    		  // The check uses the trimmed combo text; the localized 24 hour hint is shown when it
    		  // fails.
    		  if (field != null && "TIME".equalsIgnoreCase(field.getInArgWidgetType()) 
    				  && !isTimeFormatCorrect(cmbInConstantValue.getText().trim())) {
    			  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
    			  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_TM_USE_24_TM_FORMAT"));
    			  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    			  box.open();
    			  cmbInConstantValue.setText("");
                  return;
    		  }
    	  }
      } catch (Throwable t) {
          new ExceptionScreen(t);
      }
   
    	
    	// The stored value before saving is kept so the change test below compares the old value
    	// with the new text.
    	String origValue = cmbInConstantValue.getText();
    	if (lastSelectedInboundItem.getData() != null) {
    		origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
    	}
        // Saving also sets the field's type to PROPERTY and recomputes the length from the repeat
        // count.
        saveConstantValueSelection();
        // Rebuilding the trees is skipped unless both the value changed and argNamesChanged
        // returns true, since a rebuild replaces the panel the user is working in.
        if (origValue != null && !origValue.equals(cmbInConstantValue.getText())
        		&& argNamesChanged()) {
        	refreshValuesTabs();
        }
    }
    
	// Accepts 24 hour times as HH:mm, a single-digit hour with a colon, null, empty text and a
	// placeholder wrapped in percent signs. Any parsing exception counts as a wrong format.
	private boolean isTimeFormatCorrect(String hh_mm) {
		try {
			// Null, empty and "%NAME%" style values pass without further checks.
			if (hh_mm == null || hh_mm.isEmpty()
					|| (hh_mm.startsWith("%") && hh_mm.endsWith("%"))) {
				return true;
			}
			// A single-digit hour gains a leading zero: "9:05" becomes "09:05", while "12:5" stays
			// four characters and fails the length test below.
			if (hh_mm.length() == 4 && hh_mm.indexOf(":") == 1) {
				hh_mm = "0" + hh_mm;
			}
			// After padding, the text must be exactly five characters with the colon at index 2.
			if (hh_mm.length() != 5) {
				return false;
			}
			if (hh_mm.indexOf(":") != 2) {
				return false;
			}
			// Hours must be 0 to 23 and minutes 0 to 59: "23:59" passes, "24:00" and "12:60" fail,
			// and "ab:cd" throws and fails.
			int hh = Integer.parseInt(hh_mm.substring(0, 2));
			int mm = Integer.parseInt(hh_mm.substring(3, 5));
			if (hh < 0 || hh > 23 || mm < 0 || mm > 59) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

    // Asks the plugin again for its inbound argument names and reports whether they differ from
    // the stored fields. Only the count and whether each stored field's name is among the reported
    // names are checked, so the same names in another order count as unchanged. Errors are printed
    // and treated as no change.
    private boolean argNamesChanged() {
    	boolean argNamesChanged = false;
    	try {
	        if (instance != null) {
	            ArrayList argNames = instance.getInboundArgumentNames(plugin);
	            // A different count is a change at once: two stored fields against three reported
	            // names returns true.
	            if (argNames.size() != inboundFieldList.size()) {
	        		return true;
	            }
	            for (int j = 0; j < inboundFieldList.size(); j++) {
	                Field field = (Field) inboundFieldList.get(j);
	                String fieldArgName = field.getArgName();
	
	                boolean doesArgExistForPlugin = false;
	                for (int i = 0; i < argNames.size(); i++) {
	                    String thisArgName = "";
	                    PluginInboundArg pluginArg = null;
	                    if (argNames.get(i) instanceof PluginInboundArg) {
	                        pluginArg = (PluginInboundArg) argNames.get(i);
	                        thisArgName = pluginArg.getName();
	                    } else {
	                        thisArgName = (String) argNames.get(i);
	                    }
	                    if (thisArgName.equals(fieldArgName)) {
	                        doesArgExistForPlugin = true;
	                        break;
	                    }
	                }
	                // The first stored field whose name is not reported ends the check with true;
	                // with stored fields A, A and reported names A, B, every stored name is found
	                // and the result is false.
	                if (!doesArgExistForPlugin) {
	            		return true;
	                }
	            }
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// Reached only when the count matched and every stored name was found, or when instance is
    	// null or an error occurred.
    	return argNamesChanged;
    }
    
    // Rebuilds both trees from the current plugin instance without reloading the class, keeping
    // the argument that was selected. It works like the rebuild in loadPlugin, but also sets each
    // field's widget type: the PluginInboundArg's widget type, or SELECT for names given as plain
    // strings and for new fields. Exceptions are printed and other throwables shown in an
    // ExceptionScreen.
    private void refreshValuesTabs() {
        try {
        	ArrayList argNames = new ArrayList();
            if (instance != null) {
                // The names are requested again because the plugin may answer differently once
                // argument values have changed.
                argNames = instance.getInboundArgumentNames(plugin);
                ArrayList newList = new ArrayList();

                for (int j = 0; j < inboundFieldList.size(); j++) {
                    Field field = (Field) inboundFieldList.get(j);

                    String fieldArgName = field.getArgName();

                    boolean doesArgExistForPlugin = false;

                    //do deep scan to see if the field args still
                    //exist in the plugin
                    //insure that even if something is removed in the plugin code
                    //changes will be made automatically for the user
                    for (int i = 0; i < argNames.size(); i++) {
                        String thisArgName = "";

                        PluginInboundArg pluginArg = null;

                        if (argNames.get(i) instanceof PluginInboundArg) {
                            pluginArg = (PluginInboundArg) argNames.get(i);
                            thisArgName = pluginArg.getName();
                        } else {
                            thisArgName = (String) argNames.get(i);
                        }

                        if (thisArgName.equals(fieldArgName)) {
                            doesArgExistForPlugin = true;

                            break;
                        }
                    }

                    //keep the field only if it belongs to this
                    //plugin
                    if (doesArgExistForPlugin) {
                        newList.add(field);
                    }
                }

                //set the inbound field list to the list 
                //that matched the current plugin
                inboundFieldList = newList;
                plugin.setInboundFieldList(inboundFieldList);
                inboundTree.removeAll();

                for (int i = 0; i < argNames.size(); i++) {
                    String thisArgName = "";

                    PluginInboundArg pluginArg = null;

                    if (argNames.get(i) instanceof PluginInboundArg) {
                        pluginArg = (PluginInboundArg) argNames.get(i);
                        thisArgName = pluginArg.getName();
                    } else {
                        thisArgName = (String) argNames.get(i);
                    }

                    TreeItem item = new TreeItem(inboundTree, SWT.NONE);
                    item.setText(thisArgName);
                    item.setImage(ImageManager.imgPlugin16);

                    for (int j = 0; j < inboundFieldList.size(); j++) {
                        Field field = (Field) inboundFieldList.get(j);

                        if (thisArgName.equals(field.getArgName())) {
                            item.setData(field);

                            // The selection list and widget type follow the plugin's current
                            // answer, which decides whether the CONSTANT panel shows a date or a
                            // combo.
                            if (pluginArg != null) {
                                field.setSelectionList(pluginArg.getSelectionList());
                                field.setInArgWidgetType(pluginArg.getWidgetType());
                            } else {
                            	// Names reported as plain strings get SELECT, so their CONSTANT
                            	// panel uses the combo.
                            	field.setInArgWidgetType("SELECT");
                            }
                            plugin.getInboundArgMap().put(field.getArgName(),
                                field.getValue());

                            break;
                        }
                    }

                    if (item.getData() == null) {
                        Field field = new Field();

                        field.setArgType("IN");
                        // New fields start as SELECT with an empty value and type PROPERTY.
                        field.setInArgWidgetType("SELECT");
                        field.setArgName(thisArgName);
                        field.setValue("");
                        field.setFieldType("PROPERTY");

                        if (pluginArg != null) {
                            field.setSelectionList(pluginArg.getSelectionList());
                        }

                        inboundFieldList.add(field);
                        item.setData(field);
                    }
                }
            }

            if (argNames.size() > 0) {
                TreeItem[] items = inboundTree.getItems();
                boolean found = false;
                for (TreeItem anItem : items) {
                    // The previous selection is found by text ignoring case; a null
                    // lastSelectedItemText matches nothing, so the first item is selected instead.
                    if (anItem.getText().equalsIgnoreCase(lastSelectedItemText)) {
                        inboundTree.select(anItem);
                        found = true;
                    }
                }
                // When the previously selected argument is gone, the first argument is selected.
                if (! found) {
                	inboundTree.setSelection(new TreeItem[] { items[0] });
                }

                // Rebuilds the type panel for the reselected argument, because clearing the tree
                // disposed the item the old panel was bound to.
                selectInboundField();
            }

            // Outbound map names are fetched again, so a change in inbound values can add map
            // names; existing OUT fields are matched by map name and never removed here.
            if (instance != null) {
                outboundTree.removeAll();
                argNames=getPluginOutboundMapNames(inboundFieldList, instance, plugin);

                for (int i = 0; i < argNames.size(); i++) {
                    String thisArgName = (String) argNames.get(i);
                    TreeItem item = new TreeItem(outboundTree, SWT.NONE);
                    item.setText(thisArgName);
                    item.setImage(ImageManager.imgPlugin16);
                    for (int j = 0; j < outboundFieldList.size(); j++) {
                        Field field = (Field) outboundFieldList.get(j);

                        if (thisArgName.equals(field.getMapName())) {
                            item.setData(field);
                            break;
                        }
                    }

                    if (item.getData() == null) {
                        Field field = new Field();

                        field.setArgType("OUT");
                        field.setParent("NONE");
                        field.setRecordType("PLUGIN");
                        field.setMapName(thisArgName);
                        outboundFieldList.add(field);
                        item.setData(field);
                    }
                }

                if (argNames.size() > 0) {
                    TreeItem[] items = outboundTree.getItems();
                    outboundTree.setSelection(new TreeItem[] { items[0] });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    
    // Stores the constant from the combo on the field: the localized NONE becomes "", other text
    // is converted by Constant, and the type is forced to PROPERTY. Length is the value's length
    // times the repeat count, written to both the length box and the field.
    private void saveConstantValueSelection() {
        try {
            field = (Field) lastSelectedInboundItem.getData();

            if (field == null) {
                return;
            }

            String value = cmbInConstantValue.getText();

            // NONE counts as an empty constant rather than as the word itself.
            if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
                value = "";
            } else {
                value = Constant.getConstantTypeFromLocalizedType(value);
            }

            field.setValue(value);
            field.setRecordType(null);
            field.setMapName(null);
            field.setFieldType("PROPERTY");

            // For a value "XY" with repeat 3 the length is 6; a repeat box that is empty or not a
            // number throws NumberFormatException, which is ignored, so the value and type are
            // stored but the length keeps its previous figure.
            int length = value.length();
            int repeats = Integer.parseInt(txtInConstantRepeat.getText());

            txtInLength.setText("" + (length * repeats));
            field.setLength(txtInLength.getText());
        } catch (NumberFormatException e) {
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    
    // Date counterpart of saveConstantValueSelection, using the date text; it stores the length
    // only on the field and leaves the length box as it is. It reads the field into a local
    // variable, so the shared field member is not changed.
    private void saveConstantValueDateSelection() {
        try {
            Field field = (Field) lastSelectedInboundItem.getData();

            if (field == null) {
                return;
            }

            String value = txtStartDate.getText();

            if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
                value = "";
            } else {
                value = Constant.getConstantTypeFromLocalizedType(value);
            }

            field.setValue(value);
            field.setRecordType(null);
            field.setMapName(null);
            field.setFieldType("PROPERTY");

            int length = value.length();
            int repeats = Integer.parseInt(txtInConstantRepeat.getText());

           // Length is the date text's length times the repeat count: a ten-character date with
           // repeat 1 gives "10".
           field.setLength("" + (length * repeats));
        } catch (NumberFormatException e) {

         } catch (Throwable t) {
            new ExceptionScreen(t);
         }
    } 
    
    // Validates the date text and saves it, rebuilding the trees only when the value changed and
    // the plugin's argument names changed. Invalid text is reported with the expected pattern and
    // cleared without saving.
    private void handleConstantValueDateSelection() {
    	String date = txtStartDate.getText();
    	// && binds tighter than ||, so the text passes either as a "%NAME%" placeholder or as a
    	// date that DateUtil accepts in the locale pattern.
    	if (date.startsWith("%") && date.endsWith("%") || DateUtil.checkDate(date, constantValueDateFormat)) {
	    	String origValue = date;
	    	if (lastSelectedInboundItem.getData() != null) {
	    		origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
	    	}
	    	
	    	saveConstantValueDateSelection();
	    	// As in handleConstantValueSelection, the old stored value is compared with the new
	    	// text before a rebuild is considered.
	    	if (origValue != null && !origValue.equals(txtStartDate.getText())
	    			&& argNamesChanged()) {
	    		refreshValuesTabs();
	    	}
    	} else {
            // The error names the expected pattern in lower case so the user can see the format to
            // type.
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT")
                    + "\n(" + constantValueDateFormat.toLowerCase() + ")");
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtStartDate.setText("");
    	}
    }
    
    // Stores the repeat count from the box and recomputes the length from the current value shown
    // in the combo or the date text. Any failure, such as a repeat that is not a number, restores
    // the stored repeat in the box and shows a format error.
    private void saveConstantRepeatSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        try {
            String value = "";
            // Whichever value control the current panel created is read; with neither present the
            // value stays "".
            if (cmbInConstantValue != null && ! cmbInConstantValue.isDisposed()) {
                value = cmbInConstantValue.getText();
            } else if (txtStartDate != null && ! txtStartDate.isDisposed()) {
                value = txtStartDate.getText();
            }

            // Localized special entries are mapped to their keys before counting: NONE counts as
            // "", CRLF as "CRLF" with 4 characters and the record delimiter as
            // "%RECORD_DELIMITER%" with 18.
            if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
                value = null;
            } else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) {
                value = "CRLF";
            } else if (value.equals(
                        LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) {
                value = "%RECORD_DELIMITER%";
            }

            if (value == null) {
                value = "";
            }

            // Length is value length times repeats: CRLF repeated 2 times gives 8; a repeat of
            // "abc" throws and goes to the catch.
            int length = value.length();
            int repeats = Integer.parseInt(txtInConstantRepeat.getText());

            txtInLength.setText("" + (length * repeats));
            field.setLength(txtInLength.getText());
            field.setRepeat(txtInConstantRepeat.getText());
        } catch (Throwable t) {
            // The box is set back to the stored repeat so the screen and the field agree after a
            // rejected entry.
            txtInConstantRepeat.setText("" + field.getRepeat());

            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    // Shows the stored repeat count, treating 0 as 1.
    private void loadConstantRepeatSelection() {
        field = (Field) lastSelectedInboundItem.getData();

        if (field == null) {
            return;
        }

        int repeat = field.getRepeat();

        // A repeat of 0 is written back to the field as 1, so viewing the panel corrects it.
        if (repeat == 0) {
            repeat = 1;
            field.setRepeat(1);
        }

        txtInConstantRepeat.setText("" + field.getRepeat());
    }    
   
    // Adds the ignore-global-substitution checkbox below nextTop on the current panel. The Field
    // is captured once when the checkbox is made, so clicks always update that field; when there
    // is no live item the box is unchecked and clicks are ignored.
    private void createCheckBoxesComposite(Control nextTop) {
        // A disposed item is treated like no item, so the checkbox is not bound to a field that
        // left the tree.
        final Field field = (lastSelectedInboundItem != null
            && ! lastSelectedInboundItem.isDisposed())
            ? (Field) lastSelectedInboundItem.getData() : null;
        
        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event event) {
                    if (field == null) {
                        return;
                    }
                    field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
                }
            }
        );
        // The checkbox starts from the field's stored flag.
        btnIgnoreGlobalSub.setSelection((field != null) ? field.ignoreGlobalSub() : false);

        FormData data = new FormData();
        data.top = new FormAttachment(nextTop, 14);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);
      }

    // Builds the data source section for the field member and keeps the panel's mapping-related
    // state in step with it. An auto-corrected mapping is saved at once, and later user changes
    // clear the auto-corrected flag, save the new mapping and update the inbound date pattern
    // controls. The composite spans the full width 6 pixels below top.
    private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
        // Mapping data is derived from the field member, so the panel shows the mapping of the
        // argument being edited.
        Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
        // An auto-corrected mapping is saved when the panel is built, so the correction is stored
        // even if the user changes nothing.
        if (field != null && field.isAutoCorrectedMapping()) {
	    	saveMapping(mapping);
	    }
        DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
        enableDisableInboundPattern(mapping);
        // The listener reads the field member when the event fires, so it updates whichever field
        // is being edited at that moment.
        compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
                    @Override
                    public void valueChanged(final Option<MappingData> oldValue, final Option<MappingData> newValue) {
            	field.setAutoCorrectedMapping(false);
            	saveMapping(newValue);
                enableDisableInboundPattern(newValue);
            }
        });

        FormData data = new FormData();
        // The section sits 6 pixels below the given control and spans the full width of the panel.
        data.top = new FormAttachment(top, 6);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        compositeDataSource.setLayoutData(data);

        return compositeDataSource;
    }
    
    // Replaces the field's mapping with newValue and updates the main-tree icon. The icon is first
    // set to the question mark and turns back to the plugin icon only when a mapping is applied,
    // so an empty value leaves the question mark. Inbound mappings to a Field also copy that
    // field's pattern properties.
    private void saveMapping(Option<MappingData> newValue) {
        Log.debug(getClass(), "Received mapping: " + newValue.toString());
        // The old mapping is removed first so that an empty newValue leaves the field with no
        // mapping.
        field.removeMapping();
        selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
        // Each mapping newValue yields is applied to the field.
        for (MappingData mapping : newValue) {
            mapping.map(field);
            selectedTreeItem.setImage(ImageManager.imgPlugin24x16);
            // Only inbound mappings whose target is a Field, as yielded by GeneralUtil.safeCast,
            // pass on pattern properties.
            for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
	            for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
	                setInboundPatternProperties(inField);
	            }
            }
        }
    }
    
    // Enables or disables the inbound date pattern controls depending on whether the mapped source
    // already is a date. An inbound source of type DATE supplies its pattern, and the system
    // sources TODAY, YESTERDAY and TOMORROW count as dates without a pattern. Otherwise the
    // controls are enabled and show the field's own inbound pattern.
    private void enableDisableInboundPattern(Option<MappingData> newValue) {

        // On panels other than DATE these members are null or point at widgets disposed with an
        // earlier DATE panel, so the method does nothing there.
        if (lblInboundDatePattern == null || lblInboundDatePattern.isDisposed()
            || txtInboundDatePattern == null || txtInboundDatePattern.isDisposed()
            || btnInboundDatePattern == null || btnInboundDatePattern.isDisposed()) {
            return;
        }
        boolean inboundDate = false;
        String inboundPattern = "";
        // Each mapping can change the result, so the last matching mapping decides.
        for (MappingData mapping : newValue) {
            if (mapping instanceof InboundMappingData) {
                TemplateItem source = ((InboundMappingData) mapping).getTarget();
                Field inboundField = (source == null || ! (source instanceof Field)) ? null : (Field) source;
                if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                    inboundDate = true;
                    inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
                }
            } else if (mapping instanceof SystemMappingData) {
                // For a system source, inboundDate is assigned rather than combined: a system
                // mapping that is not a date source sets it to false.
                String sourceName = ((SystemMappingData)mapping).getSourceName();
                inboundDate = (sourceName != null
                        && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName)
                        	|| "TOMORROW".equalsIgnoreCase(sourceName)));
            } else if (mapping instanceof OutboundMappingData) {
	            ((OutboundMappingData) mapping).getSourceItem();
	            ((OutboundMappingData) mapping).getSourceName();
            }
        }
        // A date source disables the controls and shows its pattern, which stays empty for the
        // system sources.
        if (inboundDate) {
	        lblInboundDatePattern.setEnabled(false);
	        txtInboundDatePattern.setEnabled(false);
	        btnInboundDatePattern.setEnabled(false); 
	        txtInboundDatePattern.setText(inboundPattern);
        } else {
	        lblInboundDatePattern.setEnabled(true);
	        txtInboundDatePattern.setEnabled(true);
	        btnInboundDatePattern.setEnabled(true);
	        loadInboundDatePatternSelection();
        }
    }

    // Returns the template section being edited: BODY by default, HEADER or TRAILER when
    // OutboundController says so.
    private String getType() {
        String type = "BODY";

        if (OutboundController.isHeader()) {
            type = "HEADER";
        }

        // TRAILER is checked last, so if both checks were true the result would be TRAILER.
        if (OutboundController.isTrailer()) {
            type = "TRAILER";
        }

        return type;
    }
    
    /*
     * Update the out Fields of a Plugin into Plugin Context
     */
    private void updatePluginOutboundFieldList(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin) {
        try {
        	StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				
				if (!(obj instanceof Field)) {
					continue;
				}
				// Only a field whose argument name is SQL is examined, and the break below stops
				// after the first one found.
				if (!"SQL".equalsIgnoreCase(((Field)obj).getArgName())) {
					continue;
				}
				// The template items are looked up for that field within the current section type
				// from getType.
				List<Object> wfItems = DataProvider.getOutboundTemplateItem(((Field)obj), getType());
				if (wfItems != null) {
					for (Object wfitemObj : wfItems) {
						if (wfitemObj instanceof VariableList) {
							for (int i = 0; i < ((VariableList)wfitemObj).size(); i++) {
								Variable var = ((VariableList)wfitemObj).get(i);
								// A SET or RESET variable restarts the text, so only variables
								// from the last SET or RESET onward are kept: SET "select a" then
								// "from t" gives "select a from t", and a later RESET "x" leaves
								// "x".
								if ("SET".equalsIgnoreCase(var.getAction())
										|| "RESET".equalsIgnoreCase(var.getAction())) {
									sqlFromVar = new StringBuilder();
								}
								Field f = var.getField();
								if (sqlFromVar.length() > 0) {
									sqlFromVar.append(" ");
								}
								// Values are joined with single spaces; "" + value turns a null
								// value into the text "null".
								sqlFromVar.append("" + f.getValue());
							}
						}
					}
				}
				// Stops after the first SQL field, whether or not it had any items.
				break;
			}
			// An empty result leaves any earlier SQL_FROM_VAR entry in the argument map unchanged.
			if (sqlFromVar.length() > 0) {
				_plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
            // Runs even when no SQL field exists, so the plugin always gets the chance to refresh
            // its outbound field list.
            _plugin.updateOutboundFieldList(_instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Create the out Fields for a Plugins
     */
    private ArrayList getPluginOutboundMapNames(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin) {
        try {
			StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				
				if (!(obj instanceof Field)) {
					continue;
				}
				if (!"SQL".equalsIgnoreCase(((Field)obj).getArgName())) {
					continue;
				}
				List<Object> wfItems = DataProvider.getOutboundTemplateItem(((Field)obj), getType());
				if (wfItems != null) {
					for (Object wfitemObj : wfItems) {
						if (wfitemObj instanceof VariableList) {
							for (int i = 0; i < ((VariableList)wfitemObj).size(); i++) {
								Variable var = ((VariableList)wfitemObj).get(i);
								if ("SET".equalsIgnoreCase(var.getAction())
										|| "RESET".equalsIgnoreCase(var.getAction())) {
									sqlFromVar = new StringBuilder();
								}
								Field f = var.getField();
								if (sqlFromVar.length() > 0) {
									sqlFromVar.append(" ");
								}
								sqlFromVar.append("" + f.getValue());
							}
						}
					}
				}
				break;
			}
			// The SQL text goes into the screen's plugin member, which is also the plugin passed
			// in by both callers.
			if (sqlFromVar.length() > 0) {
				plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
        // This call is outside the try, so its exceptions reach the caller, where loadPlugin and
        // refreshValuesTabs catch them.
        return _instance.getOutboundMapNames(_plugin);
    }
}
