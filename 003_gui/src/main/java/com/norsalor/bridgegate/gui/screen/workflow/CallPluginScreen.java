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
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.plugin.PluginInboundArg;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import java.util.HashMap;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.workflow.Translate;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.workflow.VariableItem;

// Workflow screen for a call-plugin item.
public class CallPluginScreen extends WorkflowScreenBase {

	/**
	 * Read once when the class is loaded, so the value is whatever Session held under "SHELL" at
	 * that moment; later changes to that attribute are not seen here.
	 * Every instance of the screen uses it as the parent for its message boxes.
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
	/**
	 * Each item's data is the Field for the inbound argument named by its text; loadPlugin and
	 * refreshValuesTabs clear and refill the tree, so its items are recreated on every rebuild.
	 */
	public Tree inboundTree;
	/**
	 * Items are keyed by outbound map name and carry an OUT Field as data; the selection listener
	 * attached below does nothing, so the tree only displays the names.
	 */
	public Tree outboundTree; 
	/**
	 * The inbound item whose Field every panel widget edits; selectInboundField reassigns it, and
	 * each rebuild that reselects an argument points it at a current item again.
	 */
	TreeItem lastSelectedInboundItem;
	TreeItem lastSelectedOutboundItem;
	/**
	 * Text of the last selected argument, kept so refreshValuesTabs can find the same argument
	 * again after the tree items are recreated; that lookup ignores letter case.
	 */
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
	
	/**
	 * Entries are plugin file names, and each name also serves as a data key holding its
	 * FileProperties, so the description link can look the entry up from the visible text.
	 */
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
	
	/**
	 * Created only by the constant panel when the argument's widget type is not DATE; callers test
	 * isDisposed because the reference outlives the panel that owned it.
	 */
	CustomCombo1 cmbConstantValue;
	// constant value date format
	static String constantValueDateFormat = DateUtil.getDataFormat(Locale.getDefault());
	// objects for parse constant value dates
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
	/**
	 * The workflow item last chosen as a data source; its context is passed to Utils when turning
	 * displayed session variable names into stored map names and back.
	 */
	WorkflowItem selectedWfItem;
	TabItem tabItem2;
	/**
	 * After each rebuild this is the same list object the Plugin holds; loadPlugin and
	 * refreshValuesTabs replace it with a filtered copy and hand that copy back to the plugin.
	 */
	ArrayList inboundFieldList;
	/**
	 * Taken from the Plugin once in the constructor, after the outbound list was refreshed; new
	 * OUT fields are appended to it, and nothing in this screen removes entries from it.
	 */
	ArrayList outboundFieldList;
	ArrayList inboundRecordModel;
	/**
	 * Starts empty, so if the plugin scan fails the class combo simply has no entries.
	 */
	List<FileProperties> pluginsFound = new ArrayList<FileProperties>();
	
	/**
	 * Order matters: the Plugin bean, its session and its inbound list must exist before the
	 * instance is created, and pluginsFound must be filled before showPluginProperties copies it
	 * into the class combo.
	 */
	public CallPluginScreen(SashForm centerSash, CallPlugin callPluginItem) {
		
		System.out.println("<PluginScreen> loading...");
		
		// Get selected TreeItem
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		// Get callPlugin Bean
		this.callPlugin = callPluginItem;
		
		// Initialize plugin bean
		plugin = callPlugin.getPlugin();
		// A fresh Plugin is attached to the bean at once, so every later step can assume plugin is
		// non-null and edits reach the workflow item.
		if (plugin == null) {
			plugin = new Plugin();
			callPlugin.setPlugin(plugin);
		}
		
		// Initialize session map
		try {
			// Any exception in this block is swallowed; the plugin then keeps whatever WFSession
			// it already had.
			Session.refreshDistinctAccountKeys();
			Session.refreshAccount();
			WFSession wfsession = new WFSession();
			// An existing WFSession is reused so the values it already holds survive; putAll below
			// overwrites only the keys the client session also has.
			if (plugin.getWfSession() != null) {
				wfsession = plugin.getWfSession();
			}
			// Stored before the copy on the next line, so the off-line flag travels into the
			// plugin's session along with the other values.
			Session.setAttribute("OFF_LINE_MODE", ClientController.isOffLineMode());
			wfsession.getMiscObjectMap().putAll(Session.getSessionValues());
			plugin.setWfSession(wfsession);
		} catch (Exception e) {

		}
		
		// InboundFieldList
		inboundFieldList = plugin.getInboundFieldList();
		// A missing list is created and attached so the filtering in loadPlugin always has a list
		// to walk.
		if (inboundFieldList == null) {
			inboundFieldList = new ArrayList();
			plugin.setInboundFieldList(inboundFieldList);
		}

		// Load plugin instance if any
		try {
			// Uses this screen's own class loader; a null or unknown class name, a class that
			// cannot be instantiated, or one that is not an Iplugin all leave instance null and
			// skip the outbound update silently.
			instance = (Iplugin) this.getClass().getClassLoader().loadClass(plugin.getClassName()).newInstance();
			instance.setWfSession(plugin.getWfSession());
			// Runs before outboundFieldList is read just below, so the list taken from the plugin
			// already reflects this instance.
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
					// Plain String ordering, so the sort is case-sensitive: "Zeta" sorts before
					// "alpha".
					return fileProperties.getFileName().compareTo(t1.getFileName());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Tab folder
		TabFolder folder = new TabFolder(centerSash, SWT.TOP);
		TabItem tabItem1 = new TabItem(folder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_PLUGIN_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon24x16);
		// The properties tab is built before loading because loadPlugin writes into txtName, the
		// check boxes and both trees. showPluginProperties already runs loadPlugin once while the
		// class combo is still empty, and the call that follows runs it again once the stored
		// class name is in the combo.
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
		
		// Creates lblDesc, which the name field's focus handler relabels; tabItem2 must already
		// exist because the comment handler swaps its image.
		createItemDescriptionComposite(folder, tabItem2);
		folder.setSelection(0);
		
		// Help
		String registryKey = "/bridgegate/client/4.0/workflow/CallPluginScreen";
	    // The registry key names the place where the split position of the help pane is
	    // remembered.
	    Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/callplugin.html", registryKey, true);
	    int y = Utils.getHelpScreenPosition(registryKey, "40");
		// getHelpScreenPosition yields the help pane's share in percent, with "40" passed as the
		// default; a share of 40 gives the editor weight 60 and the help pane 40.
		centerSash.setWeights(new int[] {100-y, y});
	   
		// Style
		Utils.changeStyles(centerSash);
		Utils.changeStyles(shell);
		
	}
	
	/**
	 * Builds the properties tab inside a scroller, fills its header controls and the inbound and
	 * outbound sub-tabs, then loads the plugin and the stored class name.
	 */
	private void showPluginProperties(TabFolder folder, TabItem tabItem) {
		
		// Scroller
		ScrolledComposite scroller = new ScrolledComposite(folder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
	    scroller.setExpandVertical(true);
	    // Below 395 by 475 pixels the scroller shows scroll bars instead of squeezing the form.
	    scroller.setMinWidth(395);
	    scroller.setMinHeight(475);
		scroller.getVerticalBar().setPageIncrement(200);
		
		// Name
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
		
		txtName = new Text(centerComposite, SWT.BORDER);
		// The name is pushed into the bean, the workflow tree and the description label only after
		// isUniqueItemName accepts it; when that check refuses, it has already put the old name
		// back.
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					if (!isUniqueItemName()) {
						return;
					}
					String name = txtName.getText();
					if (name != null && name.equals("")) {
						return;
					}
					
					callPlugin.setName(name);
					// The workflow tree item may be absent, so relabelling it is guarded.
					if (WorkflowController.selectedWorkflowItemTreeItem != null) {
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);	
					}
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
		// Appends the item id to the label, or nothing when there is no bean.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (callPlugin != null ? callPlugin.getId() : ""));
		
		// Log no wf item details
		btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK);
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// The box is phrased negatively, so it shows the inverse of the stored flag; the handler
		// below inverts it again on save.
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
					// Stored as enabled, the inverse of the box; the helper then greys the
					// workflow tree entry, or restores its black text and normal icon. Both paths
					// need selectedWorkflowItemTreeItem to be set.
					callPlugin.setEnabled(!btnDisableWorkflowItem.getSelection());
					btnDisableWorkflowItem();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
			private void btnDisableWorkflowItem() {
				if ((btnDisableWorkflowItem.getSelection()) == true) {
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
		
		// Read-only, so only listed plugin file names can be chosen; a choice triggers
		// saveJavaClassSelection, which reloads the plugin.
		cmbJavaClass = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbJavaClass.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveJavaClassSelection();
			}}
		);
		
		cmbJavaClass.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				try {
					Utils.ignoreMouseWheel(event);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Load java classes into combo box
		cmbJavaClass.removeAll();
		// When two entries share a file name, the later FileProperties replaces the earlier one
		// under that data key.
		for (int i=0; i < pluginsFound.size(); i++) {
			FileProperties fp = pluginsFound.get(i);
			cmbJavaClass.add(fp.getFileName());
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
					// getData returns null when the text matches no listed name, and then no
					// window opens.
					FileProperties fp = (FileProperties) cmbJavaClass.getData(s);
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
		// Labels sit at x=10 and inputs at x=130, giving a two-column form in which each row is
		// attached below the control above it.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 130);
		// The name field stops 200 pixels short of the right edge, leaving room for the workflow
		// item id label attached to its right.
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
		// The sub-tab folder takes all remaining space, down to 10 pixels above the bottom.
		data.top = new FormAttachment(lblPluginDescription, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		tabFolder.setLayoutData(data);
		
		// ---------------------------------------------
		// Inbound and outbound arguments
		// ---------------------------------------------
		
		createInboundArgsTab();
		createOutboundArgsTab();
		
		// ---------------------------------------------
		// Load plugin and setup screen
		// ---------------------------------------------
		loadPlugin();
		// The class combo is still empty at this point, so the loadPlugin call just above worked
		// with the instance made in the constructor. This puts the stored class name into the
		// combo, and on a read-only combo SWT only accepts text that matches an item. The
		// constructor's second loadPlugin call then uses that name.
		loadJavaClassSelection();
		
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
		// Builds the description tab: a label with the item name, and a multi-line comment field
		// that is saved when it loses focus.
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
		// Uses the same helper as the name field's handler, so the label follows renames.
		lblDesc.setText(WorkflowController.setDescriptionTabName(callPlugin.getName(), 50));

		final Text txtComments = new Text(descriptionComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// Comments are saved only when the field loses focus; an empty text swaps the tab icon and
		// the workflow tree icon back to the plain ones. Requires selectedWorkflowItemTreeItem to
		// be set.
		txtComments.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					callPlugin.setComments(txtComments.getText());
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
		// Filled after the listener is attached; setText raises no focus event, so loading does
		// not write back.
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
		// The height hint of 100 sets the preferred size, while the bottom attachment stretches
		// the field to fill the tab.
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
		// The argument tree sits on top; the field type combo and the type-specific panel below it
		// edit the selected argument.
		tab1.setText(LocalizedText.getLocalizedString("TAB_IN_VALUES"));
		inboundComposite = new Composite(tabFolder, SWT.NONE);
		inboundComposite.setLayout(new FormLayout());
		tab1.setControl(inboundComposite);
		
		inboundTree = new Tree(inboundComposite, SWT.BORDER);
		// selectInboundField builds the panel for the clicked argument. refreshValuesTabs then
		// rebuilds the tree and calls selectInboundField again for the same argument text, so the
		// panel is built twice per click and lastSelectedInboundItem ends on a live item.
		// Programmatic selection in SWT raises no Selection event, so the rebuild does not
		// re-enter this listener.
		inboundTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectInboundField();
				refreshValuesTabs();
			}}
		);
		
		lblFieldType = new Label(inboundComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		// Disabled until loadFieldTypeSelection has a field to show; its items are localized names
		// that FieldType maps back to stored codes.
		cmbFieldType = new Combo(inboundComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.setEnabled(false);
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}}
		);
		
		// Its content is replaced whole by each createFieldType...Composite method and by the
		// fallback branch in saveFieldTypeSelection.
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
		fieldTypeViewForm.setLayoutData(data);
		
		// Style
		Utils.changeStyles(inboundComposite);
	}
    
  /**
   * Opens a separate window that shows the plugin description in a Browser and runs its own event
   * loop, so the call returns only after that window is disposed.
   */
  private void displayPluginDescription(final FileProperties fileProps)
  {
    try
    {
      if (fileProps != null)
      {
        // The Display comes from the session rather than from a widget; the event loop below uses
        // it too.
        Display display = (Display)Session.getAttribute("DISPLAY");
        final Shell descShell = new Shell(display);

        descShell.setText(fileProps.getFileName());
        descShell.setSize(750, 350);
        descShell.setImage(ImageManager.imgApplicationIcon16);

        Rectangle rect = descShell.getBounds ();
        // The window is centred on the workbench using its own 750 by 350 size.
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        descShell.setLocation (x, y);

        //Lets add listener so when user hits Escape key it closes dialog box
        descShell.addListener(SWT.Traverse, new Listener() {
          // Escape closes the window by disposing it, which ends the loop below.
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
        data.bottom = new FormAttachment(100, -35);

        browser.setLayoutData(data);

        // A description that already starts with a doctype, in any letter case, is used as-is;
        // anything else is treated as text and wrapped in a minimal page. A null description
        // throws here and lands in the catch below before the window opens.
        String html = fileProps.getDescription();
        if (html.toUpperCase().startsWith("<!DOCTYPE") == false)
        {
          html = "<!DOCTYPE html><head><style>html{font-family:Arial,helvetica,sans-serif;font-size:100%;}body{font-size:1em;font-family:inherit;}</style></head.<html><body><p>";
          // The wrap width is the window width minus 50, which is 700 for the 750-pixel window.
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
        // Close is the default button, so Enter also closes the window.
        descShell.setDefaultButton(okButton);     
        descShell.open ();

        Utils.changeStyles(descShell);

        // A standard SWT loop that dispatches pending events and sleeps when none are waiting,
        // until the window is disposed.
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
        // A null class name is shown as an empty combo.
        cmbJavaClass.setText(plugin.getClassName() != null ? plugin.getClassName() : ""); 
  }
  
  private void saveJavaClassSelection()
  {
    try
    {
        // The visible combo text becomes the class name, and the workflow tree label is refreshed
        // from the plugin's string form. loadPlugin then instantiates the class again and rebuilds
        // both trees.
        plugin.setClassName(cmbJavaClass.getText());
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
      // A missing type is shown as CONSTANT, and PROPERTY is shown as CONSTANT too. With no
      // selected item or no Field, this throws and only prints the trace, so the combo stays as it
      // was.
      Field field = (Field)lastSelectedInboundItem.getData();
      
      String fieldType = field.getFieldType() != null ? field.getFieldType() : "CONSTANT"; 

      // a property is shown as a constant
      if (fieldType.equals("PROPERTY"))
      {
        fieldType = "CONSTANT"; 
      }
      
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      // The combo is enabled only here, once a field's type has been shown.
      cmbFieldType.setEnabled(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    private void saveFieldTypeSelection()
    {
      try { 
        // Runs on every argument selection as well as on a combo choice, so it also normalizes the
        // stored field: a null type ends up as PROPERTY, and every non-constant type gets repeat
        // 1.
        Field field = (Field)lastSelectedInboundItem.getData();
        if (field == null)
        {
          return;
        }
        
        String fieldType = cmbFieldType.getText();
        // The combo shows localized names; this converts the choice back to the stored code, such
        // as DATE or CONSTANT.
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

        // When the type moves away from CONSTANT or PROPERTY, the constant length (value length
        // times repeat) is reset to "0". For example, a PROPERTY field with length "6" that is
        // switched to DATE stores "0".
        if (("PROPERTY".equals(field.getFieldType()) || "CONSTANT".equals(field.getFieldType())) && !"CONSTANT".equals(fieldType) && !"PROPERTY".equals(fieldType))
        {
          field.setLength("0");
        }
        
        // The CONSTANT choice is stored as PROPERTY.
        if ("CONSTANT".equals(fieldType))
        {
          fieldType = "PROPERTY";
        }        
        
        field.setFieldType(fieldType);
        // After the conversion above, PROPERTY is the only constant code left, so this resets the
        // repeat count for every non-constant type.
        if (!"CONSTANT".equals(fieldType) && !"PROPERTY".equals(fieldType))
        {
          field.setRepeat(1);
        }
        
        // Each branch replaces the panel in fieldTypeViewForm, and the new panel then loads its
        // widgets from this same field.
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
          // Any other type gets an empty panel, and the field's default value, length,
          // keep-original flag and pattern are reset.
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
    
    /**
     * Reloads the header widgets from the bean, instantiates the class named in the combo when
     * that name is non-empty, and rebuilds both trees from the instance. Any exception outside the
     * class-loading block is printed, and the trees stay as far as the rebuild got.
     */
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

        // A file name such as "MyPlugin.class" becomes "MyPlugin"; the suffix match ignores case,
        // so "X.CLASS" is cut as well.
        if (className.toLowerCase().endsWith(".class"))
        {
          className = className.substring(0, className.toLowerCase().indexOf(".class"));
          cmbJavaClass.setText(className);
        }
        
        // With an empty combo, the instance made earlier, if there is one, is kept and used below.
        if (className.length() > 0)
        {
          try
          {
            instance = (Iplugin)getClass().getClassLoader().loadClass(className).newInstance();
            instance.setWfSession(plugin.getWfSession());
          }  
          catch(ClassNotFoundException cnfe)
          {
            // A missing class shows an error and returns before the trees are touched, so they
            // keep their previous contents.
            MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
            box.setMessage(LocalizedText.getLocalizedString("BOX_JAVA_CLASS_ENTERED_WASNT_FOUND_IN_CLASSPATH__PACKAGE_NM_USED_MAKE_SURE_SPELLED_CORRECTLY")); 
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();   
            return;
          }  
          catch(Throwable t)
          { 
            // Any other failure shows the exception message and returns the same way.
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
          // Entries may be PluginInboundArg objects or plain Strings, and both forms are handled
          // below; any other type makes the cast fail into the outer catch.
          argNames = instance.getInboundArgumentNames(plugin);
          
          // keep only the fields whose argument the plugin still declares
          ArrayList newList = new ArrayList();
          
          // Keeps the stored fields whose argument name is still reported, in their stored order;
          // fields for dropped arguments are discarded here.
          for(int j = 0; j < inboundFieldList.size(); j++) 
          {
            field = (Field)inboundFieldList.get(j);
            String fieldArgName = field.getArgName();
            
            boolean doesArgExistForPlugin = false;
            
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

          // The filtered list replaces both this screen's list and the plugin's, so the two remain
          // the same object.
          inboundFieldList = newList;
          plugin.setInboundFieldList(inboundFieldList);
          inboundTree.removeAll();
 
          // Tree order follows the plugin's argument order, not the stored field order.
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
                // The first stored field with the same argument name becomes the item's data.
                item.setData(field);
                
                if (pluginArg != null)
                {
                  // The selection list is copied from the plugin on each load, so the field always
                  // carries the plugin's current list.
                  field.setSelectionList(pluginArg.getSelectionList());
                }
                
                // Only matched, already stored fields are written into the plugin's inbound
                // argument map here; the new fields created below are not.
                plugin.getInboundArgMap().put(field.getArgName(), field.getValue());
                
                break;
              }
            }
           
            // An argument with no stored field gets a new IN field of type PROPERTY with an empty
            // value, appended to the list so it is saved with the item.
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
        
        // When instance is null, argNames is still the empty list created above, so nothing is
        // selected. Otherwise the tree has one item per name, and the first item is selected and
        // loaded into the panel.
        if (argNames.size() > 0)
        {
          items = inboundTree.getItems();
          inboundTree.setSelection(new TreeItem[] { items[0] });
          selectInboundField();
        }
          
        if (instance != null)
        {

          outboundTree.removeAll();

          // The outbound names are fetched after the inbound list is settled, because
          // getPluginOutboundMapNames reads that list to build the SQL text it stores.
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
              
              // Outbound fields are matched by map name, not by argument name.
              if (thisArgName.equals(field.getMapName()))
              {
                item.setData(field);
                break;
              }
            }
            
            // A name with no stored field gets a new OUT field with parent NONE and record type
            // PLUGIN, appended to outboundFieldList.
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
          
          // The first outbound item is selected only for display; no panel depends on it.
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

    
    /**
     * Records the selected argument and rebuilds its panel: the stored type is loaded into the
     * combo and saved straight back, and the save dispatches to the right createFieldType method.
     */
    private void selectInboundField()
    {
      TreeItem[] items = inboundTree.getSelection();
      
      // Requires a selection; every caller selects an item first.
      TreeItem item = items[0];
      
      lastSelectedInboundItem = item;
      lastSelectedItemText = item.getText();
      
      loadFieldTypeSelection();
      // Order matters: the save reads the text that the load just put into the combo.
      saveFieldTypeSelection();

    }
 
    
    /**
     * Stores the chosen source variable as the field's map name, converted from its displayed form
     * in the context of the chosen record type. Setting a mapping clears any constant value.
     */
    @Override
    public void setSourceFieldNameSelection1(String mapName)
    {
      try
      {

        Field field = (Field)lastSelectedInboundItem.getData();
        field.setValue(null);
        
        // The two placeholder entries store the literal "MAPNAME" instead of a real name.
        if (mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
        {
          field.setMapName("MAPNAME");
        }
        else
        {
          lblSourceFieldName1.setEnabled(true);
          cmbSourceFieldName1.setEnabled(true);
    
          // For session data, the name is resolved against the workflow item named in the item
          // combo, and selectedWfItem is updated for later conversions.
          if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText()))
          {
            String wfItemName = cmbWorkflowItem1.getText();
            selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
            mapName = Utils.getCoreMapName(mapName, selectedWfItem);
          }
          else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText()))
          {
            // For called-workflow data, the item is found from the id and the called-workflow
            // coordinates kept on the field; missing coordinates are passed as empty strings.
            String wfItemId = field.getWfItemId();
            String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
            String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
            String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";

            selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
            mapName = Utils.getCoreMapName(mapName, selectedWfItem);
          }  
          else
          {
            // Other record types convert the name without a workflow item.
            mapName = Utils.getCoreMapName(mapName);
          }
          
          field.setMapName(mapName);
        }

      }
      catch(Throwable t)
      { 
        // Errors are only printed, so a failure leaves the field with its value already cleared.
        t.printStackTrace();
      }
    }
    
    
    /**
     * Puts the stored record type, workflow item and map name back into the combos. A record type
     * that the combo does not offer is treated as unset and clears the field's mapping.
     */
    private void loadRecordTypeSelection()
    {
      Field field = (Field)lastSelectedInboundItem.getData();
      
      String recType = field.getRecordType() != null ? field.getRecordType() : "";     
      // The stored code is shown through its localized label, and indexOf searches for that label.
      recType = Utils.getLocalizedRecordType(recType);
      
      if (cmbSourceRecordName1.indexOf(recType) == -1)
      {
        cmbSourceRecordName1.select(0);
        cmbSourceFieldName1.select(0);
        cmbWorkflowItem1.select(0);
        
        // Record type, map name and workflow item id are cleared together, so the field holds no
        // partial mapping.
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
  
        // For session data, the item combo lists all available workflow items sorted, the field's
        // stored item id picks the entry, and the session wizard button stays off.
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
            
            // The source field combo is filled for that item first, so the map name below can be
            // set against its entries.
            if ((wfItemName != null) && wfItemName.trim().length() > 0)
            {
              onWorkflowItemSelection1(wfItemName);
            }
  
            // The stored map name is converted to its display form using the item it belongs to.
            String localMapName = Utils.getLocalizedMapName(mapName, wfItem);
            
            cmbSourceFieldName1.setText(localMapName);
          }
        }
        else if (recType.equals("CALL_WORKFLOW_DATA"))
        {
          // For called-workflow data, the item combo shows "calledWorkflow\itemName", built from
          // the field's coordinates, and the wizard button is enabled.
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
          // Any other record type needs no workflow item; the source field combo is filled from
          // the map names for that type.
          cmbWorkflowItem1.setEnabled(false);
          lblWorkflowItem1.setEnabled(false);
          
          lblSourceFieldName1.setEnabled(true);
          cmbSourceFieldName1.setEnabled(true);
  
          mapName = Utils.getLocalizedMapName(mapName);
          
          cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
          
          // ACCOUNT_KEYS keeps the stored name even when it is not in the list. For other types,
          // an unknown name falls back to the first entry and the stored map name is cleared.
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

    /**
     * Applies a new record type choice: clears the value and all dependent combos, disables them,
     * then enables and fills only what the chosen type needs.
     */
    private void saveRecordTypeSelection() {
        try {
            Field field = (Field) lastSelectedInboundItem.getData();
            field.setValue(null);

            cmbSourceFieldName1.removeAll();
            cmbWorkflowItem1.removeAll();
            cmbOutboundCondition1.removeAll();
            cmbSourceFieldName1.setText("");
            cmbWorkflowItem1.setText("");
            cmbOutboundCondition1.setText("");

            lblSourceFieldName1.setEnabled(false);
            cmbSourceFieldName1.setEnabled(false);
            lblWorkflowItem1.setEnabled(false);
            cmbWorkflowItem1.setEnabled(false);
            btnSessionWizard.setEnabled(false);
            String recType = cmbSourceRecordName1.getText();

            // A placeholder choice clears the record type and leaves a single empty entry.
            if (recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                field.setRecordType(null);
                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                cmbSourceFieldName1.select(0);
                return;
            }
            // The combo shows a localized label, and the stored record type is its core code.
            recType = Utils.getCoreRecordType(recType);
            field.setRecordType(recType);

            if (recType.equals("SESSION_DATA")) {
                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);

                String[] wfItems = WorkflowController.getAvailableWfItemNames();
                cmbWorkflowItem1.setItems(sort(wfItems));
                sessWorkflowName = WorkflowController.selectedWorkflow.getName();
                sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
                // The first workflow item is preselected. When it is the only entry and not the
                // empty placeholder, its variables are loaded at once; otherwise the user has to
                // pick.
                String wfItemName = cmbWorkflowItem1.getItem(0);
                cmbWorkflowItem1.setText(wfItemName);
                if (cmbWorkflowItem1.getItemCount() == 1) {
                    if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        onWorkflowItemSelection1(wfItemName);
                    } else {
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    }
                } else {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.select(0);
                }
            } else if (recType.equals("CALL_WORKFLOW_DATA")) {
                // this is a called workflow property so we have to break down the components
                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                btnSessionWizard.setEnabled(true);
                // The called workflow's item is looked up from the field's stored coordinates;
                // when nothing matches, the item combo stays empty.
                String wfItemId = field.getWfItemId();
                String calledWfAccName = (field.getCalledWorkFlowAccountNameString() != null) ? field.getCalledWorkFlowAccountNameString() : "";
                String calledWfGroupName = (field.getCalledWorkFlowGroup()!=null) ? field.getCalledWorkFlowGroup() : "";
                String calledWfName = (field.getCalledWorkFlow()!=null) ? field.getCalledWorkFlow() : "";
                WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
                if (wfItem != null) {
                    String wfItemNameOne = wfItem.getName();
                    cmbWorkflowItem1.setText( ((wfItemNameOne!=null) ? calledWfName + "\\" + wfItemNameOne : "" ) );
                    if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
                        onWorkflowItemSelection1(wfItemNameOne);
                    }
                }
            } else {
                lblWorkflowItem1.setEnabled(false);
                cmbWorkflowItem1.setEnabled(false);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);

                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);
                // The first map name is preselected but stored at once only when it is the sole
                // real entry; with several entries, nothing is stored until the user picks.
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
                String mapName = cmbSourceFieldName1.getItem(0);
                cmbSourceFieldName1.setText(mapName);
                if (cmbSourceFieldName1.getItemCount() == 1) {
                    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        mapName = Utils.getCoreMapName(mapName);
                        setSourceFieldNameSelection1(mapName);
                    }
                } // todo how to cope if more than 1 item in map?
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	/**
	 * Builds the alpha panel: source mapping controls, then case conversion, padding, fill
	 * character, length and flags. The inherited mapping widget fields are pointed at these new
	 * controls.
	 */
	private void createFieldTypeAlphaComposite() {
		// The previous panel is disposed first, so its widgets, some still referenced by fields,
		// do not stay in the view form.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm,
				SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(sort(DataProvider
				.getRecordTypeComboValues()));
		// VARIABLE is not offered as a source for alpha fields; remove throws when that entry is
		// missing, and the exception is ignored.
		try {
			cmbSourceRecordName1.remove(
					LocalizedText.getLocalizedString("VARIABLE"));
		}
		catch (Exception e) {};
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText
				.getLocalizedString("LBL_WORKFLOW_ITEM"));

		// Not read-only, so a name can also be typed; only picks from the list raise the Selection
		// event below.
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		cmbWorkflowItem1.setEnabled(false);
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			// Choosing a placeholder empties and disables the source field combo; any real item
			// name loads that item's session variables.
			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();

				if (wfItemName.equals(LocalizedText
						.getLocalizedString("EMPTY_COMBO")) || 
							wfItemName.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);					
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});

		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The wizard receives, by string key, the field, the three combos it may fill and
				// this screen as BASE_CLASS.
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("OBJECT", field);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", CallPluginScreen.this);

				new WFSessionVarWizard1(map);
			}
		});

		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText
				.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			// Picking an outbound condition first clears the field's outbound name and map name,
			// so a placeholder choice leaves the field unmapped.
			public void handleEvent(Event e) {

				try {
					Field field = (Field) lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);

					cmbSourceFieldName1.removeAll();

					String outbound = cmbOutboundCondition1.getText();

					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound
									.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
						return;
					}

					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field field = (Field) lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);

					cmbSourceFieldName1.removeAll();

					String outbound = cmbOutboundCondition1.getText();

					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound
									.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
						return;
					}

					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));

		cmbSourceFieldName1.setEnabled(false);

		// Both a pick and leaving the combo store its text, so typed names are saved too.
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}
		});

		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}
		});

		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HashMap map = new HashMap();

				// This handler checks for a selected argument before reading its Field.
				if (lastSelectedInboundItem == null)
					return;

				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());

				new WFSessionVarWizard3(map);
			}
		});

		lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
		lblConvertCase.setText(LocalizedText
				.getLocalizedString("LBL_CONVERT_CASE"));

		cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		// Entries follow the listed keys; DO_NOT_CONVERT is stored as a null convert case.
		cmbConvertCase.setItems(new String[] {
				LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
				LocalizedText.getLocalizedString("UPPER_CASE"),
				LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE"), });

		cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});

		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {
				LocalizedText.getLocalizedString("RIGHT"),
				LocalizedText.getLocalizedString("LEFT"), });
		// RIGHT is the initial choice; loadPadDirSelection below replaces it with the stored
		// direction.
		cmbPadDir.setText(cmbPadDir.getItem(0));

		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// Editable, so any typed text can serve as fill; only SPACE is listed for alpha fields.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("SPACE"),
		});

		cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});

		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// At most nine digits, so the parsed value stays below Integer.MAX_VALUE; 999999999 is the
		// largest possible entry.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt)
			{
				// Key presses are screened by Utils.checkInteger before the save on focus loss
				// parses the text.
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
		
		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});		


		btnReportTruncation =
			new Button(fieldTypeComposite,SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString(
				"BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});		

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		
		// With an argument selected, the button text is derived from the field's template
		// attributes; otherwise the plain label is used.
		if (lastSelectedInboundItem != null) {
			Field field = (Field)lastSelectedInboundItem.getData();
			
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText
				(field.getTemplateAttribs()));			
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString(
					"BTN_ADV_PROPERTIES"));
		}
		
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedInboundItem != null) {
					Field field = (Field)lastSelectedInboundItem.getData();
					new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
				}
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 145);
		// The item and source field combos stop 40 pixels short of the edge, so the "..." buttons
		// fit beside them.
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(cmbWorkflowItem1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		lblFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblLength, 12);
		data.left = new FormAttachment(btnTrimData, 10);
		data.right = new FormAttachment(100, -10);
		btnReportTruncation.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		// The loads run after every widget exists; the record type comes first because it fills
		// the combos that the map name is shown in.
		loadRecordTypeSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadTrimDataSelection();
		loadReportFieldTruncation();
	}

	// Replaces the field-type panel with the date field controls and restores the saved selections.
	private void createFieldTypeDateComposite() {
		
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		fieldTypeComposite.setLayout(formLayout);

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Unlike the alpha panel, the record types are not sorted here and VARIABLE stays in the
		// list.
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
			
				saveRecordTypeSelection();
				
			}

		});

		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		
		cmbWorkflowItem1.setEnabled(false);
		sessWorkflowName = WorkflowController.selectedWorkflow.getName();
		sessWorkflowName = sessWorkflowName+" ("+LocalizedText.getLocalizedString("STAT_WORKFLOW")+")";
		// Adds an entry with the current workflow's name and the localized STAT_WORKFLOW tag in
		// parentheses at position 1; onWorkflowItemSelection1 recognizes that tag and treats the
		// entry as the workflow itself.
		cmbWorkflowItem1.add(sessWorkflowName,1);

		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
					onWorkflowItemSelection1(wfItemName);

				else {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				}

			}

		});
		
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND" , cmbOutboundCondition1);
				map.put("BASE_CLASS", CallPluginScreen.this);
				new WFSessionVarWizard1(map);
				
			}

		});

		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);

		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				try{
				Field field = (Field) lastSelectedInboundItem.getData();
				field.setOutboundName(null);
				field.setMapName(null);
				cmbSourceFieldName1.removeAll();
				String outbound = cmbOutboundCondition1.getText();
				if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))){
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
				}else{
					setOutboundSelection1(outbound);
				}
				}catch(Throwable t){new ExceptionScreen(t);}
			}

		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			  public void focus(FocusEvent fe) {
				try{
					Field field = (Field) lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch(Throwable t){new ExceptionScreen(t);}
			  }
			});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}

		});	
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			 
			 @Override
			 public void focusLost(FocusEvent event) {

				 setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			 }

		});
		
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
				
			}

		});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		// Saved on focus loss; the "..." button opens a date pattern builder on this same text
		// field.
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

		txtPattern.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				Field field =  (Field)lastSelectedInboundItem.getData();
				new DatePatternBuilderDialog(txtPattern,2,field);
			
			}

		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The date panel lists LEFT first, so LEFT is the initial choice until the stored
		// direction is loaded.
		cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") });
		cmbPadDir.setText(cmbPadDir.getItem(0));

		cmbPadDir.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
			
				savePadDirSelection();
			}

		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		// Date fields can also choose NONE, which saveFillCharSelection stores as an empty fill.
		cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE") });

		cmbFillChar.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}

		});
		cmbFillChar.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}

		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// KEEP_ORIGINAL_DATA disables the default value input, and LEAVE_BLANK enables it.
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}

		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}

		});
		
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Field field = (Field) lastSelectedInboundItem.getData();
				
				new AdvancedPropertiesDialog(SWT.NONE, field,btnAdvancedProperties);
			}

		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(cmbWorkflowItem1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(txtPattern,1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		lblFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
		// loadOnErrorSelection runs before loadDefaultValueSelection, because the latter reads the
		// on-error combo's text to decide whether to enable and fill the default field.
		loadRecordTypeSelection();
		loadOutboundPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		loadTrimDataSelection();
		
	}
	
	/**
	 * Integer panel: source mapping, pattern, on-error behaviour, default value and trim flag,
	 * with no padding, fill or length controls.
	 */
	private void createFieldTypeIntegerComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// As in the date panel, the record type entries are left unsorted.
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() { public void handleEvent( Event event ) { saveRecordTypeSelection(); }});
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		cmbWorkflowItem1.setEnabled(false);
		sessWorkflowName = WorkflowController.selectedWorkflow.getName();
		sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
		cmbWorkflowItem1.add(sessWorkflowName, 1);
		cmbWorkflowItem1.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event e ) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});
		
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("SOURCE", "OUTBOUND");
			Field field = (Field)lastSelectedInboundItem.getData();
			
			map.put("OBJECT", field);
			map.put("OBJECT_PARAM", "1");
			map.put("CALL_WORKFLOW_FLAG", true);
			map.put("TXT_REMOTE", cmbSourceFieldName1);
			map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
			map.put("TXT_OUTBOUND", cmbOutboundCondition1);
			map.put("BASE_CLASS", CallPluginScreen.this);
			new WFSessionVarWizard1(map);
		}});
		
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event e ) {
				try {
					Field field = (Field)lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if ( (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT")))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t){
					ExceptionScreen es = new ExceptionScreen(t);
				} 
			}
		});
			cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
				public void focus(FocusEvent fe) {
					try {
						Field field = (Field)lastSelectedInboundItem.getData();
						field.setOutboundName(null);
						field.setMapName(null);
						cmbSourceFieldName1.removeAll();
						String outbound = cmbOutboundCondition1.getText();
						if ( (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT")))) {
							cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						} else {
							setOutboundSelection1(outbound);
						}
						
					} catch (Throwable t){
						ExceptionScreen es = new ExceptionScreen(t);
					}
				}
			});
		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {
			setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
		}});
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent event) {
			setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
		}});
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			Field field = (Field)lastSelectedInboundItem.getData();
			
			map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
			map.put("SOURCE", "OUTBOUND");
			map.put("OBJECT", field);
			map.put("TXT_REMOTE", cmbSourceFieldName1);
			map.put("TYPE", lblSourceFieldName1.getText());
			new WFSessionVarWizard3(map);
		}});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent event) {saveOutboundPatternSelection();}});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() { public void handleEvent( Event event ) {
			Field field = (Field)lastSelectedInboundItem.getData();
			new NumberPatternBuilderDialog(new Control[]{txtPattern,txtPrecision,btnUseRoundingForFloats},2,field);
		}});
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite,SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener( SWT.Selection, new Listener() { public void handleEvent( Event event ) {saveOnErrorSelection();}});
		
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) {saveDefaultValueSelection();}});
		
		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {saveTrimDataSelection();}});
		
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			Field field = (Field)lastSelectedInboundItem.getData();
			new AdvancedPropertiesDialog( SWT.NONE, field, btnAdvancedProperties);
		}});
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,10);
		lblSourceRecordName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbSourceRecordName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1,8);
		data.left = new FormAttachment(0,10);
		lblWorkflowItem1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbWorkflowItem1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1,8);
		data.left = new FormAttachment(cmbWorkflowItem1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionWizard.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0,10);
		lblOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(0,10);
		lblSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(cmbSourceFieldName1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionMapName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(0,10);
		lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(txtPattern,1);
		data.right = new FormAttachment(100,-10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern,8);
		data.left = new FormAttachment(0,10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError,8);
		data.left = new FormAttachment(0,10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		txtDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDefVal,12);
		data.left = new FormAttachment(0,145);
		btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnTrimData,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		btnAdvancedProperties.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
		// Follows the same load order rule as the date panel: on-error before default value.
		loadRecordTypeSelection();
		loadOutboundPatternSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		loadTrimDataSelection();
	}
	
	/**
	 * Loads the session variables of the chosen workflow item into the source field combo, fills
	 * the outbound conditions for Translate items, and stores the item's id and name on the field.
	 */
	@Override
	public void onWorkflowItemSelection1(String wfItemName) {
		
		String inRecordTypeOne  = cmbSourceRecordName1.getText();
		Field field = (Field)lastSelectedInboundItem.getData();
		// Choosing a source clears any constant value on the field.
		field.setValue(null);
		
		// Guarantees at least one entry before setItems below replaces the list.
		if (cmbSourceFieldName1.getItemCount() == 0) {
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		
		WorkflowItem item = null;
		// The comparison uses the localized label in the record type combo; called-workflow items
		// are looked up by name inside the called workflow stored on the field.
		if(inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
			String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
			String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";
			
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName,calledWfAccName,calledWfGroupName,calledWfName);
		} else {
			item = WorkflowController.getWfItemByName(wfItemName);
		}
		
		selectedWfItem = item;
		lblSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setEnabled(true);
		// getItem(0) below assumes the lookup returns at least one name.
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));
		String mapName = cmbSourceFieldName1.getItem(0);
		cmbSourceFieldName1.setText(mapName);
		
		// With no matching item, a name carrying the STAT_WORKFLOW tag (for example "Orders (X)"
		// when that key localizes to X) is the workflow's own entry. The combo is then emptied,
		// the stored map name is kept as typed text, and the item location is cleared.
		if (item == null) {
			String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
			if (wfItemName.indexOf(suffix) != -1) {
				cmbSourceFieldName1.removeAll();
				cmbSourceFieldName1.setText(field.getMapName() != null ? field.getMapName() : "");
				wfItemName = wfItemName.substring(0, wfItemName.indexOf(suffix));
				field.setWfItemLocation(null);
			} else {
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
			}
		} else {
			// The id and name let loadRecordTypeSelection and setOutboundSelection1 find this item
			// again later.
			field.setWfItemId(item.getId());
			field.setWfItemLocation(item.getName());
			// Translate items provide variables per outbound condition, so the condition combo is
			// enabled and filled from the item.
			if (item instanceof Translate) {
				Translate translate = (Translate) item;
				lblOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
				// A stored condition that is still offered is reapplied; otherwise the first entry
				// is shown, and it is applied only when it is the sole real one.
				String outbound = field.getOutboundName() != null ? field.getOutboundName() : "";
				if (cmbOutboundCondition1.indexOf(outbound) == -1) {
					outbound = cmbOutboundCondition1.getItem(0);
					cmbOutboundCondition1.setText(outbound);
					if (cmbOutboundCondition1.getItemCount() == 1) {
						if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							setOutboundSelection1(outbound);
						} else {
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						}
					} else {
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
				} else {
					cmbOutboundCondition1.setText(outbound);
					setOutboundSelection1(outbound);
				}
			} else {
				// Other items have no conditions, so the condition combo is cleared and disabled;
				// a single real variable name is stored at once as the field's map name.
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setText("");
				cmbOutboundCondition1.removeAll();
				if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName, selectedWfItem);
					field.setMapName(mapName);
				}
			}
		}
	}
	
	/**
	 * Stores the chosen outbound condition and fills the source field combo with the variables
	 * that this condition of the Translate item provides, keeping the stored map name when it is
	 * listed.
	 */
	@Override
	public void setOutboundSelection1(String outbound) {
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setOutboundName(outbound);
		String inRecordType = cmbSourceRecordName1.getText();
		Translate translate;
		if(inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
			String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
			String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";
			// The stored location may carry a "calledWorkflow\" prefix, which is removed before
			// the lookup: called workflow "Child" with location "Child\Xlate" gives "Xlate".
			String subStringItemName = calledWfName + "\\";
			String wfItemName = field.getWfItemLocation();
			if (wfItemName.indexOf(subStringItemName) != -1) wfItemName = wfItemName.substring(subStringItemName.length());
			
			translate = (Translate)WorkflowController.getWfItemFromCalledWorkFlow(wfItemName,calledWfAccName,calledWfGroupName,calledWfName);
		} else {
			// Otherwise the item is found by the stored location, which onWorkflowItemSelection1
			// set to the item's name.
			translate = (Translate)WorkflowController.getWfItemByName(field.getWfItemLocation());
		}
		// When no Translate is found, the combo keeps its current entries.
		if(translate != null) {
			cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		}
		// The stored map name is compared in its display form, with selectedWfItem supplying the
		// context for that conversion.
		String mapName = field.getMapName() != null ? field.getMapName() : "";
		mapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
		// A name that is not listed falls back to the first entry, which is stored only when it is
		// the single real entry; an empty combo shows the stored name as typed text.
		if (cmbSourceFieldName1.indexOf(mapName) == -1 && cmbSourceFieldName1.getItemCount() > 0) {
			mapName = cmbSourceFieldName1.getItem(0);
			cmbSourceFieldName1.setText(mapName);
			if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
				field.setMapName(mapName);
			}
		} else {
			cmbSourceFieldName1.setText(mapName);
		}
	}

    /*
     * Builds the field-type panels for bit-flag and float fields, wires their widgets
     * to save and load handlers, and lays them out.
     */

    private void createFieldTypeBitFlagComposite() {
        // Bit-flag panel with two read-only combos; this type offers no source mapping.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Positions 1 to 8 are offered, and the chosen text is stored as the field's bit position.
        cmbBitPosition.setItems(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"});
        cmbBitPosition.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveBitPositionSelection();
            }
        });

        lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The bit value is kept in the field's value, the same property that constants use.
        cmbBitValue.setItems(new String[]{"0", "1"});
        cmbBitValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveBitValueSelection();
            }
        });

        //////////////////////////
        // create form layout //
        //////////////////////////

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        lblBitValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitValue.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Both loads write their defaults back, so a field that was never edited still stores
        // position "1" and value "0".
        loadBitPositionSelection();
        loadBitValueSelection();

    }

    /**
     * Float panel: like the integer panel, plus a precision field and a rounding check box that
     * the number pattern dialog can also fill.
     */
    private void createFieldTypeFloatComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        String[] wfItems = WorkflowController.getAvailableWfItemNames();
        cmbWorkflowItem1.setItems(sort(wfItems));
        cmbWorkflowItem1.setEnabled(false);
        sessWorkflowName = WorkflowController.selectedWorkflow.getName();
        sessWorkflowName = sessWorkflowName + " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
        cmbWorkflowItem1.add(sessWorkflowName, 1);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                } else {
                    onWorkflowItemSelection1(wfItemName);
                }
            }
        });

        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);

        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                map.put("SOURCE", "OUTBOUND");
                Field field = (Field) lastSelectedInboundItem.getData();
                map.put("OBJECT", field);
                map.put("OBJECT_PARAM", "1");
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", CallPluginScreen.this);
                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOutboundCondition1.setEnabled(false);
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    Field field = (Field) lastSelectedInboundItem.getData();
                    field.setOutboundName(null);
                    field.setMapName(null);
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
            public void focus(FocusEvent fe) {
                try {
                    Field field = (Field) lastSelectedInboundItem.getData();
                    field.setOutboundName(null);
                    field.setMapName(null);
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);

        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                Field field = (Field) lastSelectedInboundItem.getData();
                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", field);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TYPE", lblSourceFieldName1.getText());

                new WFSessionVarWizard3(map);

            }
        });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The dialog gets the pattern field, the precision field and the rounding box, all
                // created on this panel.
                Field field = (Field) lastSelectedInboundItem.getData();
                Control[] controls = new Control[3];
                controls[0] = txtPattern;
                controls[1] = txtPrecision;
                controls[2] = btnUseRoundingForFloats;
                new NumberPatternBuilderDialog(controls, 0, field);
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        // The rounding choice is stored on the field through setRound.
        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveUseRoundingForFloatsSelection();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Field field = (Field) lastSelectedInboundItem.getData();
                new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
            }
        });

        //////////////////////////
        // create form layout //
        //////////////////////////

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Load order: record type first, on-error before default value, then the remaining flags.
        loadRecordTypeSelection();

        loadOutboundPatternSelection();

        loadPrecisionSelection();

        loadOnErrorSelection();

        loadDefaultValueSelection();

        loadTrimDataSelection();

        loadUseRoundingForFloatsSelection();

    }

  /**
   * creates the constant value composite for the field type tab
   */
  private void createFieldTypeConstantComposite() {
    // Constant panel: a date text with a calendar button when the argument's widget type is DATE,
    // otherwise an editable combo of constants with an "abc" dialog button. Both variants share
    // the repeat count field.
    Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();
    
    Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
    
    // Requires a selected argument with a Field; refreshValuesTabs sets the widget type on it from
    // the plugin argument.
    Field field = (Field)lastSelectedInboundItem.getData();
    
    if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      txtStartDate = new Text(fieldTypeComposite, SWT.BORDER);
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
      
      // The calendar writes its pick into the text using the locale date pattern; the text is then
      // validated and saved as if it had been typed.
      btnStartCalendar = new Button(fieldTypeComposite, SWT.PUSH);
      btnStartCalendar.setText("...");
      btnStartCalendar.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          try {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);

            SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), x, y);
            cal.addDateChangedListener(new SWTCalendarListener()
            {
              public void dateChanged(SWTCalendarEvent calendarEvent) {
                txtStartDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
              }
            });
            // A parseable current date preselects the calendar; an unparseable one is ignored and
            // the calendar opens at its own default.
            if (txtStartDate.getText()!=null && txtStartDate.getText().length()>0) {
              try {
                Date d = formatDate.parse(txtStartDate.getText());
                cal.setDate(d);
              } catch (ParseException e1) {}
            }
            cal.open();
            handleConstantValueDateSelection();
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }
    else {
      cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
      cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
      cmbConstantValue.getTextLimit();
      // Removes the length cap so that long constant strings fit.
      cmbConstantValue.setTextLimit(Integer.MAX_VALUE);
      // A blank first entry gives select(0) in loadConstantValueSelection an empty value to fall
      // back to.
      cmbConstantValue.add("", 0);
      cmbConstantValue.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          handleConstantValueSelection();
        }
      });
      cmbConstantValue.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          handleConstantValueSelection();
        }
      });
      btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
      btnConstantValue.setText("abc");
      btnConstantValue.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          Field field = (Field)lastSelectedInboundItem.getData();
          if (field == null)
            return;
          // The dialog receives the item, the field, and the value, repeat and length widgets;
          // refreshValuesTabs then re-reads the plugin's argument names and rebuilds the tree.
          new ConstantValueDialog(lastSelectedInboundItem, field, cmbConstantValue, txtConstantRepeat, txtLength, SWT.NONE);
          refreshValuesTabs();
        }
      });    
    }
    
    lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
    txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
    // At most nine digits, as in the length field, so parsing stays within int range.
    txtConstantRepeat.setTextLimit(9);
    txtConstantRepeat.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtConstantRepeat.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        // Trimmed before saving, so " 3" parses as 3.
        if (txtConstantRepeat != null)
          txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
        saveConstantRepeatSelection();
      }
    });
    
    FormData data = new FormData();
    data.top = new FormAttachment(0,0);
    data.left = new FormAttachment(0,10);
    lblConstantValue.setLayoutData(data);
    
    if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-40);
      txtStartDate.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(txtStartDate,1);
      data.right = new FormAttachment(100,-10);
      data.height = 20;
      btnStartCalendar.setLayoutData(data);
      
    }
    else {
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-40);
      cmbConstantValue.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(cmbConstantValue,1);
      data.right = new FormAttachment(100,-10);
      data.height = 20;
      btnConstantValue.setLayoutData(data);
    }
    
    data = new FormData();
    data.top = new FormAttachment(lblConstantValue,8);
    data.left = new FormAttachment(0,10);
    lblConstantRepeat.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblConstantValue,8);
    data.left = new FormAttachment(0,145);
    data.right = new FormAttachment(100,-10);
    txtConstantRepeat.setLayoutData(data);
    
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
    // Value before repeat: an empty value makes loadConstantValueSelection set the repeat text to
    // "1" and save, and loadConstantRepeatSelection then shows the field's stored repeat.
    loadConstantValueSelection();
    loadConstantRepeatSelection();
  }

  /**
   * loads the convert case from workflow xml into the convert case combo box
   */
  private void loadConvertCaseSelection() {
    // An empty or missing case shows DO_NOT_CONVERT and is stored as null, the same form
    // saveConvertCaseSelection writes.
    Field field = (Field)lastSelectedInboundItem.getData();

    if (field == null)
      return;

    String casing;
    casing = field.getConvertCase()!=null?field.getConvertCase():"";
    if (casing.equals(""))
    {
      casing = "DO_NOT_CONVERT";
      field.setConvertCase(null);
    }

    cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
  } // end loadConvertCaseSelection()

  /**
   * saves the convert case selection
   */
  private void saveConvertCaseSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
      if (convertCase.equals("DO_NOT_CONVERT"))
        field.setConvertCase(null);
      else
        field.setConvertCase(convertCase);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConvertCaseSelection()

  /**
   * load the pad direction from workflow xml into the pad direction combo box
   */
  private void loadPadDirSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    // A missing direction defaults to RIGHT and is written back, so the field holds a direction
    // once loaded.
    if (field.getPaddir() == null)
    {
      field.setPaddir("RIGHT");
    }

    cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
  } // end loadPadDirSelection()

  /**
   * saves the pad direction selection
   */
  private void savePadDirSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      String dir = cmbPadDir.getText();
      // Anything other than the localized LEFT label is stored as RIGHT.
      if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
      {
        field.setPaddir("LEFT");
      }
      else
        field.setPaddir("RIGHT");
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end savePadDirSelection()

  /**
   * load fill character from workflow xml into the fill character combo box
   */
  private void loadFillCharSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    // A stored " " shows as SPACE, "" as NONE, and any other text as itself; a missing value shows
    // SPACE and is written back as " ".
    String fillChar = field.getFillChar();
    if (fillChar == null)
    {
      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
      field.setFillChar(" ");
    }
    else if (fillChar.equals(" "))
    {
      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
    }
    else if (fillChar.length() == 0)
    {
      cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
    }
    else
    {
      cmbFillChar.setText(fillChar);
    }
  } // end loadFillCharSelection()

  /**
   * save fill character to the workflow xml
   */
  private void saveFillCharSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      // The inverse mapping: SPACE gives " ", NONE gives "", an empty combo gives null, and typed
      // text is kept as-is, so null and "" stay distinct states.
      String fillChar = cmbFillChar.getText();
      if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
        field.setFillChar(" ");
      else if (fillChar.equals(LocalizedText.getLocalizedString("NONE")))
        field.setFillChar("");
      else if (fillChar.length() == 0)
        field.setFillChar(null);
      else
        field.setFillChar(fillChar);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveFillCharSelection()

  /**
   * load the field length from workflow xml
   */
  private void loadLengthSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    // The stored length string is shown unchanged, or empty when missing.
    txtLength.setText(field.getLength()!=null?field.getLength():"");
  } // end loadLengthSelection()

  /**
   * save the length
   */
  private void saveLengthSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    try {
      // The trimmed text is put back into the field before parsing, so what is saved matches what
      // is shown.
      txtLength.setText(txtLength.getText().trim());
      int intLength = Integer.parseInt(txtLength.getText());
      String fieldType = cmbFieldType.getText();
      // The bounds apply only when the type combo shows the PACKED_INT or ZONED_INT label;
      // out-of-range input is replaced by the maximum after a message. For example, 25 for
      // ZONED_INT becomes "19", and 9 for PACKED_INT becomes "7".
      if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType)) {
        if (intLength <0 || intLength >7) {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          txtLength.setText("7");
        }
      }
      if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType)) {
          if (intLength <0 || intLength >19) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtLength.setText("19");
          }
      }
      
    } 
    catch (Exception e){
      // Non-numeric or empty text only prints the trace; the text is still stored as the length
      // below.
      e.printStackTrace();
    }

    field.setLength(txtLength.getText());
  } // end saveLengthSelection()

  /**
   * load the field precision from workflow xml
   */
  private void loadPrecisionSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    // Built by string concatenation, so whatever getPrecision returns appears in its string form.
    txtPrecision.setText(""+field.getPrecision());
  } // end loadPrecisionSelection()

  /**
   * save the precision
   */
  private void savePrecisionSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    // Stored as typed, with no validation.
    field.setPrecision(txtPrecision.getText());
  } // end savePrecisionSelection()

  /**
   * loads the on error selection from workflow xml
   */
  private void loadOnErrorSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    // Assumes a selected argument with a Field; unlike the helpers above, it has no null check.
    cmbOnError.setText(field.isKeepOrigDataOnError()?LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"):LocalizedText.getLocalizedString("LEAVE_BLANK"));
  } // end loadOnErrorSelection()

  /**
   * saves the on error selection
   */
  private void saveOnErrorSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    String onError = cmbOnError.getText();
    // Keeping the original data clears the stored default and disables its input; leaving blank
    // enables the input and keeps any text already there.
    if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")))
    {
      field.setKeepOrigDataOnError(true);
      field.setDefaultValue(null);
      lblDefVal.setEnabled(false);
      txtDefVal.setEnabled(false);
    }
    else
    {
      lblDefVal.setEnabled(true);
      txtDefVal.setEnabled(true);
      field.setKeepOrigDataOnError(false);
    }
  } // end saveOnErrorSelection()

  /**
   * loads the default value from the workflow xml
   */
  private void loadDefaultValueSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    // Depends on the on-error combo already holding the stored choice; with KEEP_ORIGINAL_DATA the
    // default input is only disabled, and its text is not loaded.
    String onError = cmbOnError.getText();
    if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")))
    {
      lblDefVal.setEnabled(false);
      txtDefVal.setEnabled(false);
    }
    else
    {
      lblDefVal.setEnabled(true);
      txtDefVal.setEnabled(true);
      txtDefVal.setText(field.getDefaultValue()!=null?field.getDefaultValue():"");
    }
  } // end loadDefaultValueSelection()

  /**
   * saves the default value
   */
  private void saveDefaultValueSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();
      String val = txtDefVal.getText();

      // An empty default is stored as null.
      if (val.equals(""))
        val = null;

      field.setDefaultValue(val);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveDefaultValueSelection()

  /**
   * load the constant value from the workflow xml into the constant value combo box
   */
  private void loadConstantValueSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    if (field == null)
      return;

    // Loading a constant clears the field's record type and map name, so no source mapping remains
    // beside the value.
    field.setRecordType(null);
    field.setMapName(null);

    String value = field.getValue()!=null?field.getValue():"";
    value = Constant.getLocalizedTypeFromConstantType(value);

    // set up the combo box
    if (cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
      // A plugin-provided selection list replaces all entries, including the blank one added at
      // creation, so select(0) further down then picks the first list entry instead of an empty
      // value.
      if (field.getSelectionList() != null) {
        cmbConstantValue.removeAll();
        Iterator itr = field.getSelectionList().iterator();
        while (itr.hasNext())
          cmbConstantValue.add((String)itr.next());
      }
      DataProvider.loadConstantValueSelection(cmbConstantValue, value);
    } else if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      // set up text field for constant value date format
      if (txtStartDate != null && !txtStartDate.isDisposed()) {
        // A stored date is parsed by DateUtil and rendered again with the locale pattern; an empty
        // value clears the text.
        if (value != null && !value.isEmpty()) {
          // parse complete date information
          Calendar cal = DateUtil.createCalendarFromString(value);
          // format it
          String startDate = formatDate.format(cal.getTime());
          // set the new value
          txtStartDate.setText(startDate);
        }
        else {
          txtStartDate.setText("");
          value = "";
        }
        DataProvider.loadConstantValueDateSelection(txtStartDate, value);        
      }
    }

    // An empty value also resets the repeat to "1" and saves, which sets the type to PROPERTY and
    // recomputes the length with a repeat of 1.
    if ("".equals(value)) {
      if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
        txtStartDate.setText("");
        txtConstantRepeat.setText("1");
        saveConstantValueDateSelection();
      }
      else {
        cmbConstantValue.select(0);
        txtConstantRepeat.setText("1");
        saveConstantValueSelection();
      }        
    }

  } // end loadConstantValueSelection()

  /**
   * saves the constant value selection
   */
  private void saveConstantValueSelection() {
    try
    {

      // get the associated field
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      // NONE is stored as an empty value; any other text goes through Constant's reverse lookup.
      String value = cmbConstantValue.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
        value = "";
      else
        value = Constant.getConstantTypeFromLocalizedType(value);
      // Writing a constant clears the source mapping and fixes the type as PROPERTY.
      field.setValue(value);
      field.setRecordType(null);
      field.setMapName(null);
      field.setFieldType("PROPERTY");
      // The length is value length times repeat, so a three-character value with repeat 4 stores
      // "12". If the repeat text does not parse, the NumberFormatException is ignored; value and
      // type are already set by then, and the old length stays.
      int length = value.length();
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      field.setLength(""+(length*repeats));
    }
    catch (NumberFormatException e)
    {
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConstantValueSelection()


  /**
   * validates a time constant value and saves the constant value combo selection
   */
  private void handleConstantValueSelection() {
    // Only TIME arguments are validated here; an invalid time shows a message, empties the combo
    // and returns without saving.
    try {
      if (lastSelectedInboundItem!=null
          && lastSelectedInboundItem.getData() != null
          && lastSelectedInboundItem.getData() instanceof Field) {

        // get the associated field
        Field field = (Field)lastSelectedInboundItem.getData();
        if (field!=null) {
          if ("TIME".equalsIgnoreCase(field.getInArgWidgetType()) 
              && !isTimeFormatCorrect(cmbConstantValue.getText().trim())) 
          {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_TM_USE_24_TM_FORMAT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            cmbConstantValue.setText("");
            return;
          }
        }
      }
    }
    catch (Throwable t) {
      new ExceptionScreen(t);
    }
    // The field's stored value is captured before saving, so a change can be detected afterwards.
    String origValue = cmbConstantValue.getText();
    if (lastSelectedInboundItem.getData() != null) {
      origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
    }

    saveConstantValueSelection();
    
    // The tree is rebuilt only when the value changed and the plugin now reports a different
    // argument set, so an ordinary focus loss does not rebuild it.
    if (origValue!=null && !origValue.equals(cmbConstantValue.getText())) {
      if (argNamesChanged()) {
        refreshValuesTabs();
      }
    }
  } // end handleConstantValueSelection()

  /**
   * Check if time is in the 24 hour format; empty values and %...% constants are accepted
   * @param hh_mm - 20:30
   * @return true if the time is valid
   */
  private boolean isTimeFormatCorrect(String hh_mm) {
    // Accepts "H:MM" by padding it, so "9:05" becomes "09:05"; then it requires exactly "HH:MM"
    // with hours 0 to 23 and minutes 0 to 59. Thus "24:00" and "12:5" fail, and non-digits fail
    // through the parse exception.
    try {
      // Empty input, and anything wrapped in percent signs such as "%X%", is accepted without
      // further checks.
      if (hh_mm==null || hh_mm.isEmpty() || (hh_mm.startsWith("%") && hh_mm.endsWith("%")))
        return true;
      if (hh_mm.length()==4 && hh_mm.indexOf(":")==1)
        hh_mm="0"+hh_mm;
      if (hh_mm.length()!=5) 
        return false;
      if (hh_mm.indexOf(":")!=2)
        return false;
      int hh = Integer.parseInt(hh_mm.substring(0,2));
      int mm = Integer.parseInt(hh_mm.substring(3,5));
      if (hh < 0 || hh >23 || mm < 0 || mm > 59)
        return false;
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * saves the constant value date selection
   */
  private void saveConstantValueDateSelection() {
    try
    {

      // get the associated field
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      // Uses the same conversion and length rule as saveConstantValueSelection, but reads the date
      // text.
      String value = txtStartDate.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
        value = "";
      else
        value = Constant.getConstantTypeFromLocalizedType(value);
      field.setValue(value);
      field.setRecordType(null);
      field.setMapName(null);
      field.setFieldType("PROPERTY");
      int length = value.length();
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      field.setLength(""+(length*repeats));
    }
    catch (NumberFormatException e)
    {
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConstantValueDateSelection()

  /**
   * saves the constant value selection if the user selects a constant, or constant from date picker
   */
  private void handleConstantValueDateSelection() {
    // A value wrapped in percent signs passes as a constant; anything else must match
    // constantValueDateFormat. On a mismatch, an error names the expected pattern in lower case
    // and the text is cleared without saving.
    String date = txtStartDate.getText();
    // validate constant values and date values if it is a date
    if ((date.startsWith("%") && date.endsWith("%")) || DateUtil.checkDate(date, constantValueDateFormat)) {
      String origValue = date;
      if (lastSelectedInboundItem.getData() != null) {
        origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
      }
      saveConstantValueDateSelection();
      // As with the combo, the tree is refreshed only when the stored value changed and the
      // plugin's argument set differs.
      if (origValue!=null && !origValue.equals(txtStartDate.getText())) {
        if (argNamesChanged()) {
          refreshValuesTabs();
        }
      }
    } else {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT")+"\n("+constantValueDateFormat.toLowerCase()+")"); 
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      txtStartDate.setText("");
    }
    
  } // end handleConstantValueDateSelection()
	
	/**
	 * Rebuilds both trees from the plugin's current argument names, as loadPlugin does, but also
	 * copies each argument's widget type onto its field and then reselects the previously selected
	 * argument.
	 */
	private void refreshValuesTabs(){

		try {
			ArrayList argNames = new ArrayList();
			if (instance != null){
				argNames = instance.getInboundArgumentNames(plugin);
				//remove any inbound fields that are not longer required
				ArrayList newList = new ArrayList();
				for (int j=0;j<inboundFieldList.size();j++){
					Field field = (Field)inboundFieldList.get(j);
					String fieldArgName = field.getArgName();
					boolean doesArgExistForPlugin = false;
					for (int i=0;i<argNames.size();i++){
						String thisArgName = "";
						PluginInboundArg pluginArg = null;
						if (argNames.get(i) instanceof PluginInboundArg){
							pluginArg = (PluginInboundArg)argNames.get(i);
							thisArgName = pluginArg.getName();
						} else {
							thisArgName = (String)argNames.get(i);
						}
						if (thisArgName.equals(fieldArgName)){
							doesArgExistForPlugin = true;
							break;
						}
					}
					if (doesArgExistForPlugin){
						newList.add(field);
					}
				}
				inboundFieldList = newList;
				plugin.setInboundFieldList(inboundFieldList);
				inboundTree.removeAll();
				for (int i=0;i<argNames.size();i++){
					String thisArgName = "";
					PluginInboundArg pluginArg = null;
					if (argNames.get(i) instanceof PluginInboundArg){
						pluginArg = (PluginInboundArg)argNames.get(i);
						thisArgName = pluginArg.getName();
					} else {
						thisArgName = (String)argNames.get(i);
					}
					TreeItem item = new TreeItem (inboundTree, SWT.NULL);
			        item.setText(thisArgName);
			        item.setImage(ImageManager.imgPlugin16);
			        for(int j=0;j<inboundFieldList.size();j++){
			        	Field field = (Field)inboundFieldList.get(j);
			        	if (thisArgName.equals(field.getArgName())){
			        		item.setData(field);
			        		// Arguments reported as plain Strings get widget type SELECT;
			        		// PluginInboundArg entries supply their own widget type and selection
			        		// list.
			        		if (pluginArg!=null){
			        			field.setSelectionList(pluginArg.getSelectionList());
			        			field.setInArgWidgetType(pluginArg.getWidgetType());
			        		} else {
			        			field.setInArgWidgetType("SELECT");
			        		}
			        		// The current values of matched fields are pushed into the plugin's
			        		// inbound argument map, which is part of the plugin passed to the next
			        		// getInboundArgumentNames call.
			        		plugin.getInboundArgMap().put(field.getArgName(), field.getValue());
			        		break;
			        	}
			        }
			        // A new argument gets an empty PROPERTY field with widget type SELECT, even
			        // when a PluginInboundArg is present.
			        if (item.getData()==null){
			        	Field field = new Field();
			        	field.setArgType("IN");
			        	field.setInArgWidgetType("SELECT");
		        		field.setArgName(thisArgName);
		        		field.setValue("");
		        		field.setFieldType("PROPERTY");
		        		if (pluginArg!=null){
		        			field.setSelectionList(pluginArg.getSelectionList());
		        		}
	            		inboundFieldList.add(field);
	            		item.setData(field);
			        }
				}
			}
	        //restore the previously selected inbound item, or select the first one
	        if (argNames.size()>0){
		        // The match ignores case and does not stop at the first hit, so the last matching
		        // item ends up selected; when nothing matches, the first item is used.
		        boolean found = false;
		        TreeItem[] items = inboundTree.getItems();
		        for (TreeItem anItem :items){
			        if (anItem.getText().equalsIgnoreCase(lastSelectedItemText)){
			        	inboundTree.select(anItem);
			        	found = true;
			        }
		        }
		        if (!found){
			        inboundTree.setSelection(new TreeItem[] { items[0] });
		        }
		        // Must run after the rebuild, because until then lastSelectedInboundItem points at
		        // an item that removeAll disposed.
		        selectInboundField();      
	        }


	        //now the inbound tree should have been loaded, so get the outbound mapped names and
	        //populate the outbound tree with mapped names
	        if (instance != null){
	        	outboundTree.removeAll();
	        	// Same outbound rebuild as in loadPlugin, matched by map name.
	        	argNames = getPluginOutboundMapNames(inboundFieldList, instance, plugin);
				for (int i=0;i<argNames.size();i++){
					String thisArgName = (String)argNames.get(i);
					TreeItem item = new TreeItem (outboundTree, SWT.NULL);
			        item.setText(thisArgName);
			        item.setImage(ImageManager.imgPlugin16);
			        for(int j=0;j<outboundFieldList.size();j++){
			        	Field field = (Field)outboundFieldList.get(j);
			        	if (thisArgName.equals(field.getMapName())){
			        		item.setData(field);
			        		break;
			        	}
			        }
			        if (item.getData()==null){
			        	Field field = new Field();
			        	field.setArgType("OUT");
			        	field.setParent("NONE");
			        	field.setRecordType("PLUGIN");
			        	field.setMapName(thisArgName);
	            		outboundFieldList.add(field);
	            		item.setData(field);
			        }
				}
		        if (argNames.size()>0){
			        TreeItem[] items = outboundTree.getItems();
			        outboundTree.setSelection(new TreeItem[] { items[0] });
		        }
	        }
		} catch (Exception e) {
			// Exceptions are only printed, while other throwables open the exception screen.
			e.printStackTrace();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}
	
	/**
	 * Recomputes the constant's length as displayed value length times repeat, and stores the
	 * repeat text.
	 */
	private void saveConstantRepeatSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		// Reads whichever constant widget is still alive, the combo first.
		String value = "";
		if (cmbConstantValue!=null && !cmbConstantValue.isDisposed()){
			value = cmbConstantValue.getText();
		} else if (txtStartDate!=null && !txtStartDate.isDisposed()){
			value = txtStartDate.getText();
		}
		// Only NONE, CRLF and %RECORD_DELIMITER% are mapped back before measuring; other entries
		// are measured as displayed. For example, CRLF with repeat 3 gives 4 × 3 = "12".
		if (value.equals(LocalizedText.getLocalizedString("NONE"))){
			value = null;
		} else if (value.equals(LocalizedText.getLocalizedString("CRLF"))){
			value = "CRLF";
		} else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))){
			value = "%RECORD_DELIMITER%";
		}
		if (value==null){
			value = "";
		}
		int length = value.length();
		try{
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			field.setLength(""+(length*repeats));
			field.setRepeat(txtConstantRepeat.getText());	
		} catch (Throwable t) {
			// An unparseable repeat is reset to "1", the length becomes the plain value length,
			// and a message asks for a valid entry.
			txtConstantRepeat.setText("1");
			field.setLength(""+(length*1));
			field.setRepeat(txtConstantRepeat.getText());	
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	
	private void loadConstantRepeatSelection(){
		
		Field field = (Field)lastSelectedInboundItem.getData();
		if (field==null){
			return;
		}
		int repeat = field.getRepeat();
		// A repeat of 0 is treated as unset and stored as 1 before it is displayed.
		if (repeat==0){
			field.setRepeat(1);
		}
		txtConstantRepeat.setText(""+field.getRepeat());
	}
	
	private void saveTrimDataSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setTrimData(btnTrimData.getSelection());
	}
	
	/**
	 * These small helpers assume a selected argument with a Field and copy one property between a
	 * widget and that field.
	 */
	private void loadTrimDataSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnTrimData.setSelection(field.isTrimData());
	}
	
	private void saveReportFieldTruncation(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setReportTruncationError(btnReportTruncation.getSelection());
	}
	
	private void loadReportFieldTruncation(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnReportTruncation.setSelection(field.reportTruncationError());
	}
	
	private void saveOutboundPatternSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setPattern(txtPattern.getText());
	}
	
	private void loadOutboundPatternSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		txtPattern.setText(field.getPattern()!=null ? field.getPattern() : "");
	}
	
	private void saveBitPositionSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setBitPosition(cmbBitPosition.getText());
	}
	
	private void loadBitPositionSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		String pos = (field.getBitPosition()!=null ? field.getBitPosition() : "1");
		cmbBitPosition.setText(pos);
		// Writes the default back so an untouched combo still leaves a position on the field.
		field.setBitPosition(pos);
	}
	
	private void saveBitValueSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setValue(cmbBitValue.getText());
	}
	
	private void loadBitValueSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		String pos = (field.getValue()!=null ? field.getValue() : "0");
		cmbBitValue.setText(pos);
		field.setValue(pos);
	}
	
	private void loadUseRoundingForFloatsSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnUseRoundingForFloats.setSelection(field.getRound());
	}
	
	private void saveUseRoundingForFloatsSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setRound(btnUseRoundingForFloats.getSelection());
	}
	
	/**
	 * True when the plugin's current argument names differ from the stored fields, either by count
	 * or by a stored argument name the plugin no longer reports. False when no instance exists or
	 * the query fails.
	 */
	private boolean argNamesChanged(){
		boolean argNamesChanged = false;
		try {
			if (instance != null){
				ArrayList argNames = instance.getInboundArgumentNames(plugin);
				// Equal counts still need the name check: stored A and B against reported A and C
				// gives true, because B is missing.
				if (argNames.size()==inboundFieldList.size()){
					for (int j=0;j<inboundFieldList.size();j++){
						Field field = (Field)inboundFieldList.get(j);
						String fieldArgName = field.getArgName();
						boolean doesArgExistForPlugin = false;
						for (int i=0;i<argNames.size();i++){
							String thisArgName = "";
							PluginInboundArg pluginArg = null;
							if (argNames.get(i) instanceof PluginInboundArg){
								pluginArg = (PluginInboundArg)argNames.get(i);
								thisArgName = pluginArg.getName();
							} else {
								thisArgName = (String)argNames.get(i);
							}
							if (thisArgName.equals(fieldArgName)){
								doesArgExistForPlugin = true;
								break;
							}
						}
						if (!doesArgExistForPlugin){
							argNamesChanged = true;
							break;
						}
					}
				} else {
					argNamesChanged = true;
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return argNamesChanged;
	}
	
	/**
	 * Accepts a new, non-empty name that no other workflow item uses; in every rejected case, the
	 * text is put back to the current name.
	 */
	private boolean isUniqueItemName(){
    	String newName = txtName.getText().trim();
    	String oldName = callPlugin.getName() != null ? callPlugin.getName().trim() : "";
    	// An unchanged or blank name returns false without a message, so the caller simply does
    	// not rename.
    	if (newName==null || newName.length()==0 || newName.equals(oldName)){
    		txtName.setText(oldName);
    		return false;
    	} else {
    		// A name already used elsewhere shows an error before the text is reset.
    		if (WorkflowController.doesWfItemExistByName(newName)){
    			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    			box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
    			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    			box.open();
    			txtName.setText(oldName);
    			return false;
    		}
    	}
    	return true;
    }
	
	/**
	 * Builds SQL text from workflow variables for the inbound argument named SQL, stores it in the
	 * plugin's argument map, then lets the plugin refresh its outbound field list from the
	 * instance.
	 */
	private void updatePluginOutboundFieldList(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin){
		
		try {
			StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				if (obj instanceof Field) {
					Field f = (Field) obj;
					// Only the first field whose argument name is SQL, in any letter case, is
					// used; the break below ends the search after it.
					if ("SQL".equalsIgnoreCase(f.getArgName())) {
						// The field's related workflow items come from DataProvider, and only
						// VariableItem entries contribute text.
						List<Object> wfItems = DataProvider.getWorkflowItems(f);
						if (wfItems != null) {
							for (Object wfitemObj : wfItems) {
								if (wfitemObj instanceof VariableItem) {
									VariableItem vi = (VariableItem) wfitemObj;
									VariableList vl = vi.getVariableList();
									for (int i = 0; i < vl.size(); i++) {
										Variable var = vl.get(i);
										// SET or RESET starts the text over, while any other
										// action appends with a space, so the result covers the
										// last SET or RESET onward. For example, values a, b, c, d
										// with actions SET, other, SET, other give "c d".
										if ("SET".equalsIgnoreCase(var.getAction()) || "RESET".equalsIgnoreCase(var.getAction())) {
											sqlFromVar = new StringBuilder();
										}
										f = var.getField();
										if (sqlFromVar.length() > 0) {
											sqlFromVar.append(" ");
										}
										// String.valueOf turns a null value into the text "null".
										sqlFromVar.append(String.valueOf(f.getValue()));
									}
								}
							}
						}
						break;
					}
				}
			}
			// An empty result leaves any earlier SQL_FROM_VAR entry in the map untouched.
			if (sqlFromVar.length() > 0) {
				_plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
			// Runs even when no SQL argument exists.
			_plugin.updateOutboundFieldList(_instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assembles the same SQL text as updatePluginOutboundFieldList, then asks the instance for the
	 * outbound map names; a failure during assembly is printed and the names are still fetched.
	 */
	private ArrayList getPluginOutboundMapNames(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin){
		
		try {
			StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				if (obj instanceof Field) {
					Field f = (Field) obj;
					if ("SQL".equalsIgnoreCase(f.getArgName())) {
						List<Object> wfItems = DataProvider.getWorkflowItems(f);
						if (wfItems != null) {
							for (Object wfitemObj : wfItems) {
								if (wfitemObj instanceof VariableItem) {
									VariableItem vi = (VariableItem) wfitemObj;
									VariableList vl = vi.getVariableList();
									for (int i = 0; i < vl.size(); i++) {
										Variable var = vl.get(i);
										if ("SET".equalsIgnoreCase(var.getAction()) || "RESET".equalsIgnoreCase(var.getAction())) {
											sqlFromVar = new StringBuilder();
										}
										f = var.getField();
										if (sqlFromVar.length() > 0) {
											sqlFromVar.append(" ");
										}
										sqlFromVar.append(String.valueOf(f.getValue()));
									}
								}
							}
						}
						break;
					}
				}
			}
			if (sqlFromVar.length() > 0) {
				// Writes into this screen's plugin rather than the _plugin parameter; both callers
				// pass that same object.
				plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _instance.getOutboundMapNames(_plugin);
	}
} // end class CallPluginScreen
