package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;

public class ElementScreen extends OutboundFieldScreenBase {

	Shell shell = (Shell)Session.getAttribute("SHELL");
	
	//Source Type
	Combo cmbSourceType;
	
	Composite fieldTypeComposite;
	
	/*Load Source Type Combo Selection*/
	protected void loadSourceTypeSelection() {
		try {
			String recType= "";
			if (field.getRecordType() != null) {
				recType = field.getRecordType();
			}
			else {
				recType = "SELECT";
			}
			String localizedRecType = LocalizedText.getLocalizedString(recType);
			ArrayList<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
			ArrayList<String> systemItemList = DataProvider.getLocalizedSystemItemList();
			if (outboundItemList.contains(localizedRecType)) {
				cmbSourceType.setText(LocalizedText.getLocalizedString("OUTBOUND_ITEM"));
			}
			else if (systemItemList.contains(localizedRecType)) {
				cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
			}
			else {
				// Anything not found in the outbound or system lists falls back to Inbound Data,
				// including "SELECT" when the field has no record type.
				cmbSourceType.setText(LocalizedText.getLocalizedString("INBOUND_DATA"));
				
				//For XML, Header and Trailer items use a System Item as Source Type
				if (OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
					cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
				}
			}
			// The saved value lets saveSourceTypeSelection ignore events that do not change the
			// selection.
			savedSourceType = cmbSourceType.getText();
			
			/*Update Record Type Items*/
			setCmbRecordTypeItems();
			
			/*If Source Type is 'INBOUND DATA', show the Inbound Data composite else remove it*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
				showInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
			}
			else {
				removeInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(true);
				cmbMapName.setEnabled(true);
			}
		}
		catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}//End loadSourceTypeSelection()
	
	/*Save Source Type Selection*/
	protected void saveSourceTypeSelection() {
		try {
			//Do Nothing if the Source Type has not changed
			if (cmbSourceType.getText().equals(savedSourceType)) {
				return;
			}
			
			savedSourceType = cmbSourceType.getText();
			
			/*If Source Type is 'SELECT', show the Record Type combo as empty*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
				cmbRecordType.removeAll();
				cmbRecordType.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbRecordType.setText(cmbRecordType.getItem(0));
			}
			
			/*If Source Type is something else, load the appropriate Record Type Items*/
			else {
				setCmbRecordTypeItems();
			}
			
			// This runs after the record type items are rebuilt, so it saves the record type that
			// matches the new source type.
			saveRecordTypeSelection();
			
			/*If Source Type is 'INBOUND DATA', show the Inbound Data composite else remove it*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
				showInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				// This is only reached when the source type changed to Inbound Data, after
				// showInboundDataCompositeWidgets has created the combo. If the widgets already
				// existed they are not rebuilt, so the combo is simply disabled.
				cmbMapRepetitionIndex.setEnabled(false);
			}
			else {
				removeInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(true);
				cmbMapName.setEnabled(true);	
			}
		}
		catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}//End saveSourceTypeSelection()
	
	/*Display the Inbound Data Composite Tab Folder*/
	protected void showInboundDataCompositeWidgets() {
		// The widgets are built only once. While the tab folder exists, later calls do nothing, so
		// the trees are not rebuilt or refilled.
		if (inboundDataTabFolder == null) {
			//Layout
			inboundDataTabFolder = new TabFolder(inboundDataComposite, SWT.BORDER);
			lblMapRepetitionIndex = new Label(inboundDataComposite, SWT.NONE);
			lblMapRepetitionIndex
					.setText(LocalizedText
							.getLocalizedString("LBL_REPETITION_INDEX") + ":");
			cmbMapRepetitionIndex = new Combo(inboundDataComposite, SWT.BORDER);
			//Add Listeners
			cmbMapRepetitionIndex.addListener(SWT.Selection,
					new Listener() {
						@Override
						public void handleEvent(Event event) {
							saveMapRepetitionIndexSelection();
						}
					}); 
			cmbMapRepetitionIndex.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveMapRepetitionIndexSelection();					
				}});
			cmbMapRepetitionIndex.addKeyListener(new KeyAdapter() { 
	            public void keyPressed(KeyEvent evt) { 
	              Utils.checkInteger(evt); 
	            } 
			});
			
			btnExpandMapUI = new Button(inboundDataComposite, SWT.PUSH);
			btnExpandMapUI.setImage(ImageManager.imgExpandAll16);
			btnExpandMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
			btnExpandMapUI.addMouseListener(new MouseAdapter() {
			    public void mouseDown(MouseEvent event) {
			    	// The flag makes the tree selection listeners ignore events fired while the
			    	// trees expand, and it stays set while loadRecordTypeSelection runs. It must
			    	// be cleared afterwards or tree selections would be ignored.
			    	isCollapseMapUI = true;
			    	Utils.expandTree(inboundDataHeaderTree);
			    	Utils.expandTree(inboundDataBodyTree);
			    	Utils.expandTree(inboundDataTrailerTree);
			    	loadRecordTypeSelection();
			    	isCollapseMapUI = false;
			    }});
			btnCollapseMapUI = new Button(inboundDataComposite,SWT.PUSH);
			btnCollapseMapUI.setImage(ImageManager.imgCollapseAll16);
			btnCollapseMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
			btnCollapseMapUI.addMouseListener(new MouseAdapter() {
			    public void mouseDown(MouseEvent event) {
			    	isCollapseMapUI = true;
			    	Utils.collapseTree(inboundDataHeaderTree);
			    	Utils.collapseTree(inboundDataBodyTree);
			    	Utils.collapseTree(inboundDataTrailerTree);
			    	isCollapseMapUI = false;
			    }});
			
			FormData data;

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			lblMapRepetitionIndex.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, -1);
			cmbMapRepetitionIndex.setLayoutData(data);

			data = new FormData();
			// Both small buttons sit just above the tab folder. Collapse is aligned with the
			// folder's right edge and Expand sits to its left, so btnCollapseMapUI must have
			// layout data for Expand to place correctly.
			data.bottom = new FormAttachment(inboundDataTabFolder, -1);
			data.right = new FormAttachment(btnCollapseMapUI, -1);
			data.height = 16;
			data.width = 16;
			btnExpandMapUI.setLayoutData(data);

			data = new FormData();
			data.bottom = new FormAttachment(inboundDataTabFolder, -1);
			data.right = new FormAttachment(inboundDataTabFolder, 0, SWT.RIGHT);
			data.height = 16;
			data.width = 16;
			btnCollapseMapUI.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblMapRepetitionIndex, 26);
			data.left = new FormAttachment(0, 1);
			data.right = new FormAttachment(100, -1);
			inboundDataTabFolder.setLayoutData(data);
			
			createInboundDataHeaderTab(inboundDataTabFolder);
			createInboundDataBodyTab(inboundDataTabFolder);
			createInboundDataTrailerTab(inboundDataTabFolder);
			
			// These checks run in order, so if more than one is true the last matching tab is
			// selected.
			if (OutboundController.isHeader())
				inboundDataTabFolder.setSelection(inboundDataHeaderTab);
			
			if (OutboundController.isBody())
				inboundDataTabFolder.setSelection(inboundDataBodyTab);
			
			if (OutboundController.isTrailer())
				inboundDataTabFolder.setSelection(inboundDataTrailerTab);
			
			populateInboundDataTrees();
			
			// This assumes the composite already has FormData. A height of 365 opens room for the
			// folder, and removeInboundDataCompositeWidgets shrinks it back to 1.
			data = (FormData) inboundDataComposite.getLayoutData();
			data.height = 365;

			//Refresh and redraw all components
			inboundDataComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
		}
	}//End showInboundDataCompositeWidgets()
	
	/*Remove the Inbound Data Composite Tab Folder*/
	protected void removeInboundDataCompositeWidgets(){
		// The expand and collapse buttons are not disposed here; only the folder, label and combo
		// are disposed and set to null.
		if(inboundDataTabFolder != null) {
			inboundDataTabFolder.dispose();
			inboundDataTabFolder = null;
			lblMapRepetitionIndex.dispose();
			lblMapRepetitionIndex = null;
			cmbMapRepetitionIndex.dispose();
			cmbMapRepetitionIndex = null;
			// The remembered tree item belonged to the disposed trees, so it is cleared.
			selectedInboundDataTreeItem = null;
			
			// The parent may already be disposed when the screen closes, so its layout is only
			// changed while it is still alive.
			if (!(inboundDataComposite.isDisposed())) {
				FormData data = (FormData) inboundDataComposite.getLayoutData();
				data.height = 1;
				
				//Refresh and redraw all components
				inboundDataComposite.layout(true);
				 fieldTypeComposite.layout(true);
			}
		}		
		// This runs even when there was nothing to remove, so styles are always reapplied.
		Utils.changeStyles(fieldTypeComposite);
	}//End removeInboundDataCompositeWidgets()
	
	/*Create Header Tab*/
	protected void createInboundDataHeaderTab(TabFolder tabFolder) {
		inboundDataHeaderTab = new TabItem(tabFolder, 8);
		inboundDataHeaderTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));
		inboundDataHeaderScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataHeaderScroller.setLayout(new FormLayout());
		inboundDataHeaderTab.setControl(inboundDataHeaderScroller);
		inboundDataHeaderTree = new Tree(inboundDataHeaderScroller, SWT.SINGLE);
		inboundDataHeaderTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
							try {
							// This reads getSelection()[0] without checking the selection count,
							// unlike the body tree. Re-selecting the same item does not refresh
							// the mapping combos.
							if (selectedInboundDataTreeItem != inboundDataHeaderTree
									.getSelection()[0]) {
								selectedInboundDataTreeItem = inboundDataHeaderTree
										.getSelection()[0];
								updateMappingCombosWithInboundDataSelection();
								inboundDataBodyTree.deselectAll();
								inboundDataTrailerTree.deselectAll();
							}

						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataHeaderTree.setLayoutData(data);//Refresh and redraw all components
		inboundDataHeaderScroller.layout(true);
	}//End createInboundDataHeaderTab()
	
	/*Create Body Tab*/
	protected void createInboundDataBodyTab(TabFolder tabFolder) {
		inboundDataBodyTab = new TabItem(tabFolder, 8);
		inboundDataBodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
		inboundDataBodyScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataBodyScroller.setLayout(new FormLayout());
		inboundDataBodyTab.setControl(inboundDataBodyScroller);
		inboundDataBodyTree = new Tree(inboundDataBodyScroller, SWT.SINGLE);
		inboundDataBodyTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
						try {
							// Header and trailer fields cannot map body items. The selection is
							// undone and an error is shown.
							if (OutboundController.isHeader()
									|| OutboundController.isTrailer()) {
								inboundDataBodyTree.deselectAll();
								MessageBox box = new MessageBox(shell,
										SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText
										.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_1"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
							} else if (inboundDataBodyTree.getSelectionCount() > 0)
								if (selectedInboundDataTreeItem != inboundDataBodyTree
										.getSelection()[0]) {
									selectedInboundDataTreeItem = inboundDataBodyTree
											.getSelection()[0];
									updateMappingCombosWithInboundDataSelection();
									inboundDataHeaderTree.deselectAll();
									inboundDataTrailerTree.deselectAll();
								}
						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataBodyTree.setLayoutData(data);//Refresh and redraw all components
		inboundDataBodyScroller.layout(true);
	}//End createInboundDataBodyTab()
	
	/*Create Trailer Tab*/
	protected void createInboundDataTrailerTab(TabFolder tabFolder) {
		inboundDataTrailerTab = new TabItem(tabFolder, 8);
		inboundDataTrailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));
		inboundDataTrailerScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataTrailerScroller.setLayout(new FormLayout());
		inboundDataTrailerTab.setControl(inboundDataTrailerScroller);
		inboundDataTrailerTree = new Tree(inboundDataTrailerScroller, SWT.SINGLE);
		inboundDataTrailerTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
						try {
							// Only header and trailer fields may map trailer items. Body fields
							// get the selection undone and an error.
							if (OutboundController.isHeader()
									|| OutboundController.isTrailer()) {
								if (selectedInboundDataTreeItem != inboundDataTrailerTree
										.getSelection()[0]) {
									selectedInboundDataTreeItem = inboundDataTrailerTree
											.getSelection()[0];
									updateMappingCombosWithInboundDataSelection();
									// Only one item across the three trees stays selected,
									// matching selectedInboundDataTreeItem.
									inboundDataHeaderTree.deselectAll();
									inboundDataBodyTree.deselectAll();
								}
							} else {
								inboundDataTrailerTree.deselectAll();
								MessageBox box = new MessageBox(shell,
									SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText
									.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_2"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
							}
						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataTrailerTree.setLayoutData(data);

		inboundDataTrailerScroller.layout(true);
	}//End createInboundDataTrailerTab()
	
	/*Populate the Header, Body and Trailer Trees with layout items*/
	protected void populateInboundDataTrees() { 
		inboundDataHeaderTree.removeAll();
		inboundDataBodyTree.removeAll();
		inboundDataTrailerTree.removeAll();
		selectedInboundDataTreeItem = null;
		
		//A dependency without a path is prefixed with the selected workflow group
		String dependency = DataProvider.getInboundDependency();
		// A dependency with no "/" is rewritten to "<workflow group>/inbound_templates/<name>" and
		// stored back, so later calls see the full path and skip this step. For example, "orders"
		// in group "grpA" becomes "grpA/inbound_templates/orders".
		if (dependency != null && dependency.indexOf("/") == -1) {
			dependency = OutboundController.getSelectedWorkflowGroupName()
					+ "/inbound_templates/" + dependency;
			DataProvider.setInboundDependency(dependency);
		}

		// The trees are emptied and the selection is cleared before this check, so a missing or
		// unusable dependency leaves all three trees empty.
		if (dependency == null || dependency.length() <= 0 || dependency.indexOf("/") == -1)
			return;
		//workflowGroup/inbound_templates/template
		String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
		String template = dependency.substring(dependency.lastIndexOf("/") + 1);
		
		// An empty template name clears the session's selected inbound template instead of loading
		// one.
		if (template == null || template.isEmpty()) {
			Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
			return;
		}

		//Load the inbound template
		InboundTemplateMaintenance itMaint = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/"
				+ workflowGroup + "/inbound_templates", template	+ ".xml", 2);
		//Get the Map objects
		com.norsalor.bridgegate.Record records = itMaint.getTempBody();
		Map templateHeader = itMaint.getTemplateHeader();
		IDataType dataType = DataType.getDataType((String)templateHeader.get("FILETYPE"));
		// The same record set fills all three trees; the last argument (1, 2, 3) picks the header,
		// body or trailer section for each.
		OutboundController.buildSourceLayoutTree(inboundDataHeaderTree, records, itMaint, dataType, 1);	
		OutboundController.buildSourceLayoutTree(inboundDataBodyTree, records, itMaint, dataType, 2);	
		OutboundController.buildSourceLayoutTree(inboundDataTrailerTree, records, itMaint, dataType, 3);	
	}//End populateInboundDataTrees()
}//End ElementScreen
