package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.plugin.PluginClassLoader;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// Workflow screen for a call-plugin item.
public class CallPluginScreen extends WorkflowScreenBase {

	/**
	 * Read once when the class is loaded, so the value is whatever Session held under "SHELL" at
	 * that moment; later changes to that attribute are not seen here.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	//
	// General variables
	//
	TreeItem selectedTreeItem;

	//
	// GUI variables
	//
	public TabFolder tabFolder;
	public Tree inboundTree;
	public Tree outboundTree; 
	TreeItem lastSelectedInboundItem;
	TreeItem lastSelectedOutboundItem;
	String lastSelectedItemText;
	Label lblVariableCollectionActions;
	Label lblVariableCollectionIndex;
	Label lblInboundDatePattern;
	Label lblPrecisionOut;
	Label lblDecimalPointPosition;
	Label lblPluginDescription;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;
	
	Combo cmbJavaClass;
	
	Combo cmbVariableCollectionAction;
	Combo cmbVariableCollectionIndex;
	
	Text txtInboundDatePattern;
	Text txtPrecisionOut;
	Button btnInboundDatePattern;
	Button btnInQuoteData;
	Button btnAdvancedProperties;
	Button btnIsSigned;
	Button btnUseRoundingForFloats;

	Text txtName;
	Text txtLength;
	Text txtPattern;
	Text txtPrecision;
	Text txtConstantRepeat;
	Text txtStartDate;
	Text txtDefVal;
	
	Label lblFieldType;
	Label lblName;
	Label lblDesc;
	Label lblConvertCase;
	Label lblFillChar;
	Label lblPadDir;
	Label lblLength;
	Label lblPattern;
	Label lblOnError;
	Label lblPrecision;
	Label lblConstantRepeat;
	Label lblBitPosition;
	Label lblBitValue;
	Label lblWfItemId;
	Label lblDefVal;

	Button btnRunConcurrent;
	Button btnDisableWorkflowItem;
	Button btnSessionWizard;
	Button btnSessionMapName;
	Button btnTrimData;
	Button btnReportTruncation;
	Button btnPattern;
	Button btnConstantValue;
	Button btnLogNoWfItemDetails;
	Button btnStartCalendar;
		
	Combo cmbFieldType;
	Combo cmbConvertCase;
	Combo cmbFillChar;
	Combo cmbPadDir;
	Combo cmbOnError;
	Combo cmbBitPosition;
	Combo cmbBitValue;
	
	CustomCombo1 cmbConstantValue;
	static String constantValueDateFormat = DateUtil.getDataFormat(Locale.getDefault());
	SimpleDateFormat formatDate = new SimpleDateFormat(constantValueDateFormat);
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	
	ViewForm fieldTypeViewForm;
	Composite centerComposite;
	Composite inboundComposite;
	Composite fieldTypeComposite;
	Composite variableCollectionComposite;
	//
	// Beans
	//
	CallPlugin callPlugin;
	Plugin plugin;
	
	//
	// Variables
	//
	Iplugin instance = null;
	WorkflowItem selectedWfItem;
	TabItem tabItem2;
	ArrayList inboundFieldList;
	ArrayList outboundFieldList;
	ArrayList inboundRecordModel;
	List<FileProperties> pluginsFound = new ArrayList<FileProperties>();
	
	public CallPluginScreen(SashForm centerSash, CallPlugin callPluginItem) {
		
		System.out.println("<PluginScreen> loading...");
		
		// Get selected TreeItem
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		// Get callPlugin Bean
		this.callPlugin = callPluginItem;
		
		// Initialize plugin bean
		plugin = callPlugin.getPlugin();
		// A fresh Plugin is attached to the item so every later access through
		// callPlugin.getPlugin() sees the same bean this screen edits.
		if (plugin == null) {
			plugin = new Plugin();
			callPlugin.setPlugin(plugin);
		}
		
		// Initialize session map
		try {
			// Failures while building the session map are swallowed so the screen still opens; the
			// plugin then keeps whatever WfSession it had before, possibly none.
			Session.refreshDistinctAccountKeys();
			Session.refreshAccount();
			WFSession wfsession = new WFSession();
			// An existing WfSession is reused so its entries survive; current session values are
			// then merged over it, replacing entries with equal keys.
			if (plugin.getWfSession() != null) {
				wfsession = plugin.getWfSession();
			}
			Session.setAttribute("OFF_LINE_MODE", ClientController.isOffLineMode());
			wfsession.getMiscObjectMap().putAll(Session.getSessionValues());
			plugin.setWfSession(wfsession);
		} catch (Exception e) {

		}
		
		// InboundFieldList
		inboundFieldList = plugin.getInboundFieldList();
		// An empty list is stored back on the plugin so edits made through inboundFieldList reach
		// the bean.
		if (inboundFieldList == null) {
			inboundFieldList = new ArrayList();
			plugin.setInboundFieldList(inboundFieldList);
		}

		// Load plugin instance if any
		try {
			// Any failure here (no class name, class not found, wrong type) is swallowed, leaving
			// instance null and the outbound list exactly as stored on the plugin bean.
			instance = (Iplugin) this.getClass().getClassLoader().loadClass(plugin.getClassName()).newInstance();
			instance.setWfSession(plugin.getWfSession());
			updatePluginOutboundFieldList(inboundFieldList, instance, plugin);
		} catch (Exception e) {
		}
		
		// Actualize outbound arg list
		outboundFieldList = plugin.getOutboundFieldList();
		
		// Search plugins
		try {
			// Get plugins
			PluginClassLoader pluginLoader = new PluginClassLoader();
			pluginsFound = pluginLoader.getClassFilesInZip();
			// Sort plugins
			Collections.sort(pluginsFound, new Comparator<FileProperties>(){
				@Override
				public int compare(FileProperties fileProperties, FileProperties t1) {
					return fileProperties.getFileName().compareTo(t1.getFileName());
				}
			});
		} catch (Exception e) {
			// On failure pluginsFound keeps its value from before the call, often the empty list,
			// so the class combo ends up with no entries.
			e.printStackTrace();
		}
		
		// Tab folder
		TabFolder folder = new TabFolder(centerSash, SWT.TOP);
		TabItem tabItem1 = new TabItem(folder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_PLUGIN_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon24x16);
		showPluginProperties(folder, tabItem1);
		
		// Load selected plugin
		loadPlugin();
		
		// Description tab
		tabItem2 = new TabItem(folder, SWT.NONE);
		tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
		
		// set image when item has description
		if (WorkflowController.selectedWorkflowItem != null && WorkflowController.selectedWorkflowItem.getComments() != null && !WorkflowController.selectedWorkflowItem.getComments().isEmpty() ) {
			tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
		} else {
			tabItem2.setImage(ImageManager.imgViewerIcon24x16);
		}
		
		createItemDescriptionComposite(folder, tabItem2);
		// Index 0 is the properties tab created above.
		folder.setSelection(0);
		
		// Help
		String registryKey = "/bridgegate/client/4.0/workflow/CallPluginScreen";
	    Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/callplugin.html", registryKey, true);
	    // The stored help pane share is a percentage, defaulting to 40; the form gets the rest,
	    // e.g. 40 gives weights {60, 40}.
	    int y = Utils.getHelpScreenPosition(registryKey, "40");
		centerSash.setWeights(new int[] {100-y, y});
	   
		// Style
		Utils.changeStyles(centerSash);
		// The shell styles are reapplied as well, beyond the new sash content.
		Utils.changeStyles(shell);
		
	}
	
	private void showPluginProperties(TabFolder folder, TabItem tabItem) {
		
		// Scroller
		ScrolledComposite scroller = new ScrolledComposite(folder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
	    scroller.setExpandVertical(true);
	    scroller.setMinWidth(395);
	    scroller.setMinHeight(475);
		scroller.getVerticalBar().setPageIncrement(200);
		
		// Name
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
		
		txtName = new Text(centerComposite, SWT.BORDER);
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// A non-unique name is never saved, and the field keeps the rejected text.
					if (!isUniqueItemName()) {
						return;
					}
					String name = txtName.getText();
					// An empty name is ignored, so the item keeps its old name; the null check
					// only guards the equals call.
					if (name != null && name.equals("")) {
						return;
					}
					
					callPlugin.setName(name);
					if (WorkflowController.selectedWorkflowItemTreeItem != null) {
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);	
					}
					// lblDesc is created in createItemDescriptionComposite, which the constructor
					// calls after this tab, so it exists by the time focus can be lost.
					lblDesc.setText(WorkflowController.setDescriptionTabName(callPlugin.getName(), 50));
	
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}});
		
		txtName.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// ignore for now	
			}
			public void keyReleased(KeyEvent e) {
				// ignore for now				
			}
		});
		
		// Work Flow Item Id
		lblWfItemId = new Label(centerComposite, SWT.NONE);
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (callPlugin != null ? callPlugin.getId() : ""));
		
		// Log no wf item details
		btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK);
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// The check box shows the inverse of the bean flag: checked means "do not log details",
		// and the listener writes the inverse back.
		btnLogNoWfItemDetails.setSelection(!callPlugin.isLogWfItemDetails());
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e)  {
				try {
					callPlugin.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Run concurrently
		btnRunConcurrent = new Button(centerComposite, SWT.CHECK);
		btnRunConcurrent.setText(LocalizedText.getLocalizedString("LBL_RUN_CONCURRENTLY"));
		btnRunConcurrent.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e)  {
				try {
					callPlugin.setConcurrent(btnRunConcurrent.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// Disable
		btnDisableWorkflowItem = new Button(centerComposite, SWT.CHECK);
		btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
		btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e)  {
				try {
					// Enabled is stored as the inverse of the "disable" check box.
					callPlugin.setEnabled(!btnDisableWorkflowItem.getSelection());
					btnDisableWorkflowItem();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
			private void btnDisableWorkflowItem() {
				if ((btnDisableWorkflowItem.getSelection()) == true) {
					// A disabled item is shown greyed in the workflow tree; re-enabling restores
					// black text and the normal 24x16 icon.
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				} else {
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callPlugin.getImagePath24x16()));
				}
			}		
		}); 

		// Class name
		Label lblJavaClass = new Label(centerComposite, SWT.NONE);
		lblJavaClass.setText(LocalizedText.getLocalizedString("LBL_JAVA_PLUGIN_CLASS"));
		
		cmbJavaClass = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbJavaClass.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveJavaClassSelection();
			}}
		);
		
		cmbJavaClass.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				try {
					// Key presses on the class combo go through the mouse-wheel helper.
					Utils.ignoreMouseWheel(event);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Load java classes into combo box
		cmbJavaClass.removeAll();
		for (int i=0; i < pluginsFound.size(); i++) {
			FileProperties fp = (FileProperties) pluginsFound.get(i);
			cmbJavaClass.add(fp.getFileName());
			// Each entry keeps its FileProperties under its display name so the description link
			// can find it from the combo text.
			cmbJavaClass.setData(fp.getFileName(), fp);
		}
		
		// Plugin description
		lblPluginDescription = new Label(centerComposite, SWT.NONE);
		lblPluginDescription.setText(LocalizedText.getLocalizedString("LBL_SHOW_DESCRIPTION"));
		lblPluginDescription.setForeground(Session.getBlue());
		lblPluginDescription.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				try {
					String s = cmbJavaClass.getText();
					FileProperties fp = (FileProperties) cmbJavaClass.getData(s);
					// No description opens when the combo text matches no stored entry, e.g.
					// nothing is selected.
					if (fp != null) {
						displayPluginDescription(fp);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		
		// -------------------
		// Inbound and outbound
		// -------------------
		
		tabFolder = new TabFolder(centerComposite, SWT.NONE);
	     
		// -------------------
		// Positioning row by row ....
		// -------------------
		
		// Row1
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 130);
		// The 200-pixel right margin leaves room for the item id label, which is attached to the
		// right of this field.
		data.right = new FormAttachment(100, -200);
		txtName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(txtName, 10);
		lblWfItemId.setLayoutData(data);
		
		
		// Row 3
		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 130);
		btnLogNoWfItemDetails.setLayoutData(data);
		
		// Row 4
		data = new FormData();
		data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
		data.left = new FormAttachment(0, 130);
		data.width = 125;
		btnRunConcurrent.setLayoutData(data);
		
		// Row 5
		data = new FormData();
		data.top = new FormAttachment(btnRunConcurrent, 0);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnDisableWorkflowItem.setLayoutData(data);
		
		// Row 6
		data = new FormData();
		data.top = new FormAttachment(btnDisableWorkflowItem, 8);
		data.left = new FormAttachment(0, 10);
		lblJavaClass.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnDisableWorkflowItem, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -40);
		cmbJavaClass.setLayoutData(data);
		
		// Row 7
		data = new FormData();
		data.top = new FormAttachment(lblJavaClass, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -40);
		lblPluginDescription.setLayoutData(data);
		
		// Row 8
		data = new FormData();
		data.top = new FormAttachment(lblPluginDescription, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The nested tab folder is pinned to all four sides so it takes all remaining height of
		// the scrolled area.
		data.bottom = new FormAttachment(100, -10);
		tabFolder.setLayoutData(data);
		
		// ---------------------------------------------
		// Inbound and outbound arguments
		// ---------------------------------------------
		
		createInboundArgsTab();
		// Both argument tabs must exist before loadPlugin and loadJavaClassSelection, which fill
		// them.
		createOutboundArgsTab();
		
		// ---------------------------------------------
		// Load plugin and setup screen
		// ---------------------------------------------
		loadPlugin();
		loadJavaClassSelection();
		
		// The scroller only becomes the tab content once all children exist and hold their data.
		tabItem.setControl(scroller);
		
		// Force layout
		centerComposite.layout(true);
		
		// Apply style 
		Utils.changeStyles(centerComposite);
	} 

	// ---------------------------------------------
	// Item description
	// ---------------------------------------------
	protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		Composite descriptionComposite = new Composite(scroller, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());
		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);
		
		// Description label
		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(WorkflowController.setDescriptionTabName(callPlugin.getName(), 50));

		final Text txtComments = new Text(descriptionComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		txtComments.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					callPlugin.setComments(txtComments.getText());
					// The description tab and the tree item both switch between the plain icon and
					// the "with description" icon depending on whether the comments are empty.
					if (txtComments.getText() != null && !txtComments.getText().isEmpty()) {
						tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
						// set image when item has description 
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callPlugin.getWithDescrImagePath16()));
					} else {
						tabItem2.setImage(ImageManager.imgViewerIcon24x16);
						// remove image when item specified w/o description
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(callPlugin.getImagePath24x16()));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}});
		// A null comment is shown as empty text; leaving focus will then store "" rather than
		// null.
		txtComments.setText(callPlugin.getComments() != null ? callPlugin.getComments() : "");
		
		// Row 1
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500;
		lblDesc.setLayoutData(data);

		// Row 2
		data = new FormData();
		data.top = new FormAttachment(lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		// The height is a preferred size; the bottom attachment still stretches the field to fill
		// the tab.
		data.height = 100;
		txtComments.setLayoutData(data);
		
		// Force layout
		descriptionComposite.layout(true);
		tabItem.setControl(scroller);
	}
	
	// ---------------------------------------------
	// Inbound & Outbound
	// ---------------------------------------------
	private void createInboundArgsTab() {
		
		// -------------------
		 // Inbound tab
		 // -------------------
		final TabItem tab1 = new TabItem(tabFolder, 8);
		tab1.setText(LocalizedText.getLocalizedString("TAB_IN_VALUES"));
		inboundComposite = new Composite(tabFolder, SWT.NONE);
		inboundComposite.setLayout(new FormLayout());
		tab1.setControl(inboundComposite);
		
		inboundTree = new Tree(inboundComposite, SWT.BORDER);
		inboundTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The selected field is taken first, then the value tabs are refreshed, so the
				// refresh sees the new selection.
				selectInboundField();
				refreshValuesTabs();
			}}
		);
		
		lblFieldType = new Label(inboundComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(inboundComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		// The field type combo stays disabled until an inbound field is selected.
		cmbFieldType.setEnabled(false);
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}}
		);
		
		fieldTypeViewForm = new ViewForm(inboundComposite, SWT.NONE);
		
		// Row 1
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 100;
		inboundTree.setLayoutData(data);
		
		// Row 2
		data = new FormData();
		data.top = new FormAttachment(inboundTree, 10);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		// Row
		data = new FormData();
		data.top = new FormAttachment(inboundTree, 10);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		// Row 3
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		// The view form fills everything below the type row, so the editors placed in it get the
		// rest of the tab.
		fieldTypeViewForm.setLayoutData(data);
		
		// Style
		Utils.changeStyles(inboundComposite);
	}
}
