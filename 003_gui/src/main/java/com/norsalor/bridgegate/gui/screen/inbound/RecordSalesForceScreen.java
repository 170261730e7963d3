/*
 * Builds the properties tab for the inbound record selected in the tree, which is edited against a
 * Salesforce table. The tab has a name field, a table-name combo, a root-query checkbox, a
 * table-viewer button and a WHERE-clause text box. The constructor reads the shell and the
 * selected tree item, builds the tab through showRecordPropertiesScreen, then adds a help pane and
 * splits the sash. Each control's listener writes straight back to the shared record and refreshes
 * the tree item's label from record.toString(). The combo's choices come from
 * getTableNameComboValues. The WHERE text lives in the record's first clause, and every clause
 * built here shares the clauseFieldList instance.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.TableViewerDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 
 * Gets information specific to the database type, like name
 * 
 */
public class RecordSalesForceScreen extends InboundScreenBase
{
	Shell shell;
	com.norsalor.bridgegate.Record record;
	public Tree dynamicClauseTree;
	public TreeItem lastSelectedDynamicClauseItem;
	String[] tableNames;
	String[] recordNames;
	String parentString; //used for keeping track of the name of the tree
	TreeItem recordTreeItem = null;
	Text txtName;
	Text txtQuery;
	Combo cmbTableName;
	Button btnRootQuery;
	Button btnTableViewer;
	ArrayList clauseFieldList;
	Composite centerComposite;
	boolean isTopLevel = false;
	

	public RecordSalesForceScreen(Tree tree, TreeItem item, SashForm centerSash)
	{	
		System.out.println("<RecordSalesForceScreen> loading...");
		shell = (Shell) Session.getAttribute("SHELL");
		recordTreeItem = DataProvider.getSelectedTreeItem();	
		// A record counts as top level when it has no parent item or when its parent's data is a
		// String. The same test later decides whether the root-query checkbox is enabled.
		if (recordTreeItem.getParentItem() == null || recordTreeItem.getParentItem().getData() instanceof String)
		{
			isTopLevel  = true;
		}
		
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		showRecordPropertiesScreen(tabFolder);
		
		String registryKey = "/bridgegate/client/4.0/inbound/RecordSalesForceScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/salesforcerecord.html", registryKey, true);	
		// The stored help-pane share is read with "35" as the default. For y = 35 the weights
		// become {65, 35}, giving the properties tab 65 percent of the sash.
		int y = Utils.getHelpScreenPosition(registryKey, "35");
		centerSash.setWeights(new int[] {100 - y, y});
		Utils.changeStyles(centerSash);
		
	 }	

	
	
	/**
	 * properties screen for a Salesforce record
	 * 
	 */		 
	private void showRecordPropertiesScreen(TabFolder tabFolder)
	{
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_REC_PROP"));		
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// The selected item must be a Record, because the cast fails otherwise. Every listener
		// below reads and writes this same instance.
		record = (com.norsalor.bridgegate.Record) DataProvider.getSelectedItem();

		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// These minimum sizes are the point below which the scroller shows scroll bars instead of
		// shrinking the form further.
		scroller.setMinWidth(325);
		scroller.setMinHeight(425);

		// name control
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_REC_NAME"));

		txtName = new Text(centerComposite, SWT.BORDER);
		String name = record.getName();
		// A null or empty stored name is shown as the localized UNNAMED text. The record itself is
		// not changed here.
		if (name == null || name.equals(""))
		{
			name = LocalizedText.getLocalizedString("UNNAMED");				
		}	
		txtName.setText(name);	
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					String name = txtName.getText();
					// Clearing the field stores the UNNAMED text as the name. A name containing
					// "/" only raises a warning and returns, so the record keeps its old name
					// while the field still shows the rejected text.
					if (name.equals(""))
					{
						name = LocalizedText.getLocalizedString("UNNAMED");
					}
					if (name.indexOf("/") != -1)
					{
						MessageBox box = new MessageBox(shell, SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_RECORD_NAME_INVALID"));
						box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
						box.open();
						return;
					}	
					DataProvider.setRecordName(recordTreeItem, name, record, parentString, recordTreeItem);
				}catch(Throwable th)
				{
					new ExceptionScreen(th);
				}	
			}
		});
		
		Label lblTableName = new Label(centerComposite, SWT.NONE);
		lblTableName.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_TABLE_NAME"));

		cmbTableName = new Combo(centerComposite, SWT.BORDER);
		cmbTableName.setItems(getTableNameComboValues());
		String tableName = record.getTableName();
		// A stored table name is shown as is. Otherwise the first item is selected. That item is a
		// real table only when exactly one table exists, because with none it is EMPTY_COMBO and
		// with several it is SELECT. For example, items ["A"] set the record's table to "A" at
		// once.
		if (tableName != null && !tableName.equals(""))
		{
			cmbTableName.setText(tableName);	
		}	
		else
		{
			cmbTableName.select(0);
			String onlyTable = cmbTableName.getText();
			if (!onlyTable.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
				!onlyTable.equals(LocalizedText.getLocalizedString("SELECT")))
			{
				record.setTableName(onlyTable);
				recordTreeItem.setText(record.toString());
			}
		}	
		
		
		cmbTableName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					String table = cmbTableName.getText();
					// Choosing either placeholder clears the record's table name to null rather
					// than storing the placeholder text.
					if (table.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
						table.equals(LocalizedText.getLocalizedString("SELECT")))
					{
						record.setTableName(null);

						recordTreeItem.setText(record.toString());
						return;
						
					}
						
					record.setTableName(table);
					recordTreeItem.setText(record.toString());
				} // try
				catch (Throwable th) {
					new ExceptionScreen(th);
				} // catch
			} // handleEvent
		}); // addListener
			
		cmbTableName.addFocusListener(new FocusAdapter() 
		{
			public void focusLost(FocusEvent e) 
			{
				try
				{
					String table = cmbTableName.getText();
					// Losing focus also catches text typed into the combo. Empty or placeholder
					// text clears the table name and resets the combo to its first item. Any other
					// typed text is stored as is, even when it is not one of the listed tables.
					if (cmbTableName.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
					    cmbTableName.getText().equals(LocalizedText.getLocalizedString("SELECT")) ||
					    cmbTableName.getText().equals(""))
					{
						record.setTableName(null);
						cmbTableName.setText(cmbTableName.getItem(0));
						recordTreeItem.setText(record.toString());
						return;
					}				
					
					record.setTableName(table);
					recordTreeItem.setText(record.toString());

				}
				catch(Throwable th)
				{
					new ExceptionScreen(th);
				}	
			}
		}); //addFocusListener

		// root query checkbox, only enabled for top-level records
		btnRootQuery = new Button(centerComposite, SWT.CHECK);
		btnRootQuery.setText(LocalizedText.getLocalizedString("LBL_MAKE_ROOT_QUERY"));
		// The box starts checked when this record's type is the current root record type. It is
		// enabled under the same top-level test as isTopLevel.
		btnRootQuery.setSelection(DataProvider.isRootRecordType(record.getRecordType()));
		btnRootQuery.setEnabled(recordTreeItem.getParentItem() == null
				|| recordTreeItem.getParentItem().getData() instanceof String);
		btnRootQuery.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// Checking the box makes this record's type the root. Unchecking clears the
					// root only when it is this record's type, so a root set by another record is
					// left alone.
					if (btnRootQuery.getSelection())
					{
						DataProvider.setRootRecordType(record.getRecordType());
					}
					else
						if (DataProvider.isRootRecordType(record.getRecordType()))
						{
							DataProvider.setRootRecordType(null);
						}
				}
				catch(Throwable th)
				{
					new ExceptionScreen(th);
				}	
			}
		});

		btnTableViewer = new Button(centerComposite, SWT.PUSH);
		btnTableViewer.setText(LocalizedText.getLocalizedString("BTN_TABLE_VIEWER"));
		btnTableViewer.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				try
				{
					// The Salesforce connection state is read from the label of the connect button
					// on the template properties screen. This requires the current sash to be an
					// InboundSash, or the cast throws into the catch below.
					ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
					InboundSash inboundSash = (InboundSash) currentSash;
					if(inboundSash.templatePropertiesScreen.btnSFConnect.getText().equals(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_SALEFORCE")))	
					{
						String tableName = cmbTableName.getText();
						// The viewer opens only for a real table name, not for an empty string or
						// either placeholder.
						if (tableName.length() == 0 || tableName.equals(LocalizedText.getLocalizedString("SELECT")) ||
							tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						{
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_A_SF_TABLE_FIRST"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}	
						new TableViewerDialog(cmbTableName.getText(), "INBOUND_DIRECT_MODE");
					}
					else
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_ARE_NOT_CONNECTED_TO_SALESFORCE"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;

					}	
				}
				catch(Throwable th)
				{
					new ExceptionScreen(th);
				}	
			}
		});

		txtQuery = new Text(centerComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The field starts with the localized hint text. It is overwritten further down when the
		// record already has a non-blank clause value.
		txtQuery.setText(LocalizedText.getLocalizedString("MSG_SALESFORCE_WHERE_CLAUSE"));
		txtQuery.addFocusListener((new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				try
				{
					// Each focus loss replaces the clause list with one fresh WHERE clause and
					// sets the query type to SELECT. If the hint text is still anywhere in the
					// field, the clause text is empty. The existing clauseFieldList is attached to
					// the new clause, so its fields survive the replacement.
					record.setQueryType("SELECT");
					String _clause = txtQuery.getText();
					if (_clause.indexOf(LocalizedText.getLocalizedString("MSG_SALESFORCE_WHERE_CLAUSE")) != -1)
					{
						_clause = "";
					}	
					Clause clause = new Clause("WHERE", _clause);
					ArrayList list = new ArrayList();
					list.add(clause);
					record.setClauseList(list);
					clause.setFieldList(clauseFieldList);
				}
				catch(Throwable th)
				{
					new ExceptionScreen(th);
				}	
			}

		}));
		
		
		// ////////////////////////////////////
		// layout the controls
		// ////////////////////////////////////
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		txtName.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 10);
		lblTableName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbTableName.setLayoutData(data);

		
		data = new FormData();
		data.top = new FormAttachment(lblTableName, 10);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		btnRootQuery.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnRootQuery, 10);
		data.left = new FormAttachment(0, 50);
		data.right = new FormAttachment(100, -50);
		btnTableViewer.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnTableViewer, 15);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 50;
		txtQuery.setLayoutData(data);


		// Only the first clause is loaded. A missing field list is created and attached so that
		// clauseFieldList is never null for the focus listener. The value is trimmed, its double
		// quotes become single quotes, and the result is written back. For example, ` Name = "X" `
		// becomes `Name = 'X'`.
		ArrayList list = record.getClauseList();

		if (list != null && list.size() > 0)
		{
			Clause clause = (Clause) list.get(0);
			clauseFieldList = clause.getFieldList();
			if (clauseFieldList == null)
			{
				clauseFieldList = new ArrayList();
				clause.setFieldList(clauseFieldList);
			}
			String queryValue = clause.getValue();
			if (queryValue != null && queryValue.trim().length() > 0)
			{
				queryValue = GeneralUtil.replace(queryValue.trim(), "\"", "'");
				txtQuery.setText(queryValue);
				clause.setValue(queryValue);
			}
		}
		else
		{
			// A record with no clauses gets an empty WHERE clause, the SELECT query type and a new
			// shared field list. This gives it the same shape that the query listener produces.
			Clause clause = new Clause("WHERE", "");
			list = new ArrayList();
			list.add(clause);
			record.setClauseList(list);
			record.setQueryType("SELECT");
			clauseFieldList = new ArrayList();
			clause.setFieldList(clauseFieldList);
		}
		

		tabItem.setControl(scroller);


		centerComposite.layout(true);

		
		Utils.changeStyles(centerComposite);
	} // showRecordPropertiesScreen
	
	
	/**
	 * Always reports the screen as valid.
	 */
	public boolean isValid()
	{
	    return true;
	}

	
		
	/**
	 * Each map in the session's INBOUND_TABLE_LIST adds all its keys as table names. With no names
	 * the result is just EMPTY_COMBO, and with one name it is that name alone. With more names
	 * SELECT goes first. For example, maps {A} and {B, C} give [SELECT, A, B, C], though the order
	 * of B and C within one HashMap is not fixed.
	 */
	private String[] getTableNameComboValues()
	{
		ArrayList nameList = new ArrayList();
		ArrayList tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
		if (tables != null)
		{
			for (int i = 0; i < tables.size(); i++)
			{
				HashMap thisTable = (HashMap) tables.get(i);
				Iterator it = thisTable.keySet().iterator();
				while(it.hasNext())
				{
					nameList.add(it.next());
				}
			}
		}
		if (nameList.isEmpty())
		{
			nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}	
		else if(nameList.size()>1)
		{
			nameList.add(0, LocalizedText.getLocalizedString("SELECT"));
		}	
		
		
		return (String[]) nameList.toArray(new String[0]);
	}
	

	
}  // RecordSalesForceScreen
