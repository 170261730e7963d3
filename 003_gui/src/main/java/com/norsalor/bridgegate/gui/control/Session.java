package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.InputTemplateXMLParser;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.SessionBase;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.cache.CacheManager;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.save.MappingChanges;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.plugin.PluginClassLoader;
import com.norsalor.bridgegate.scheduler.LegacyScheduleMigrator;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleCalendar;
import com.norsalor.bridgegate.scheduler.ScheduleMigrationException;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.util.TemplateRevisionUtil;
import com.norsalor.bridgegate.workbenchRequest.WorkbenchRequestHandler;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * A Session object tracks the data for a single user.
 */
public class Session extends SessionBase {
	public static final int NO_DEFAULT_ANSWER = 999;

	/**
	 * Keys for the attribute store. Each value is the key's own text except
	 * CURRENT_WORKFLOW_ITEM_SCREEN, SELECTED_WORKFLOW_TREE_ITEM, SELECTED_WORKFLOW_ITEM_TREE_ITEM,
	 * WF_LEFTSASHTAB and SHOW_INTEGRATED_HELP, whose strings differ from their field names. When
	 * tracing a lookup, search for the string rather than the constant. Some attributes used in
	 * this class, such as DATA_CONNECTIONS, DATA_DEPOT and MODIFIED_GET_DATA_IDS, are read and
	 * written with raw strings and have no constant here.
	 */
	public static final String AS2_TRADING_PARTNERS = "AS2_TRADING_PARTNERS"; 
	public static final String ADVANCED_PROPS_SCREEN = "ADVANCED_PROPS_SCREEN"; 
	public static final String ACCOUNT_NAME = "ACCOUNT_NAME"; 
	public static final String ACCOUNT_OBJECT = "ACCOUNT_OBJECT"; 
	public static final String COOLBAR = "COOLBAR"; 
	public static final String COMBINED_RECORDS = "COMBINED_RECORDS"; 
	public static final String COMBINED_BODY_RECORDS = "COMBINED_BODY_RECORDS"; 
	public static final String COMBINED_HEADER_RECORDS = "COMBINED_HEADER_RECORDS"; 
	public static final String COMBINED_SYSTEM_RECORDS = "COMBINED_SYSTEM_RECORDS"; 
	public static final String COMBINED_TRAILER_RECORDS = "COMBINED_TRAILER_RECORDS"; 
	public static final String CONSTANT_DIALOG = "CONSTANT_DIALOG";
	public static final String CUSTOM_DB_SCHEMA_LIST = "CUSTOM_DB_SCHEMA_LIST"; 
	public static final String CUSTOM_DB_FIELD_TABLE_LIST = "CUSTOM_DB_FIELD_TABLE_LIST"; 
	public static final String CURRENT_SASH = "CURRENT_SASH"; // the SashForm for the current main screen to be visible
	public static final String CURRENT_WORKFLOW_ITEM_SCREEN = "CURRENT_WFITEM_SCREEN"; 
	public static final String DISPLAY = "DISPLAY";  // the Display for the application
	public static final String DATA_CONNECTION_DIALOG = "DATA_CONNECTION_DIALOG"; 
	public static final String DATA_CONNECTION_CLIPBOARD = "DATA_CONNECTION_CLIPBOARD"; 
	public static final String DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM = "DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM"; 
	public static final String DATA_DEPOT_DIALOG = "DATA_DEPOT_DIALOG";
	public static final String DATA_DEPOT_CLIPBOARD = "DATA_DEPOT_CLIPBOARD"; 
	public static final String DATA_DEPOT_CLIPBOARD_SOURCE = "DATA_DEPOT_CLIPBOARD_SOURCE"; 
	public static final String TRACKING_REPORTS_DIALOG = "TRACKING_REPORTS_DIALOG";
	public static final String TRACKING_REPORTS_CLIPBOARD = "TRACKING_REPORTS_CLIPBOARD";
	public static final String TRACKING_REPORTS_CLIPBOARD_SOURCE = "TRACKING_REPORTS_CLIPBOARD_SOURCE";
	public static final String DRAG_OBJECT = "DRAG_OBJECT"; 
	public static final String DRAG_SOURCE = "DRAG_SOURCE"; 
	public static final String DISTINCT_ACCOUNT_KEYS = "DISTINCT_ACCOUNT_KEYS"; 
	public static final String DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES = "DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES"; 
	public static final String DISTINCT_TRADING_PARTNER_KEYS = "DISTINCT_TRADING_PARTNER_KEYS"; 
	public static final String DISTINCT_TRADING_PARTNER_NAMES = "DISTINCT_TRADING_PARTNER_NAMES"; 
	public static final String DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES = "DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES"; 
	public static final String DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS = "DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS"; 
	public static final String ENCODING_CONVERSIONS = "ENCODING_CONVERSIONS";
	public static final String INBOUND_SCHEMA_LIST = "INBOUND_SCHEMA_LIST".intern();
	public static final String INBOUND_SOURCE_TO_PASTE_FROM = "INBOUND_SOURCE_TO_PASTE_FROM"; 
	public static final String INBOUND_TABLE_LIST = "INBOUND_TABLE_LIST".intern();
	public static final String INBOUND_CLIPBOARD = "INBOUND_CLIPBOARD"; 
	public static final String LOCAL_ACCOUNTS = "LOCAL_ACCOUNTS";
	public static final String LOGIN_NAME = "LOGIN_NAME";
	public static final String MAPPING_CHANGES = "MAPPING_CHANGES";  
	public static final String MESSAGE_QUEUES = "MESSAGE_QUEUES"; 
	public static final String OUTBOUND_SCHEMA_LIST = "OUTBOUND_SCHEMA_LIST".intern();
	public static final String OUTBOUND_SOURCE_TO_PASTE_FROM = "OUTBOUND_SOURCE_TO_PASTE_FROM"; 
	public static final String OUTBOUND_CLIPBOARD = "OUTBOUND_CLIPBOARD"; 
	public static final String OUTBOUND_TABLE_LIST = "OUTBOUND_TABLE_LIST".intern();
	public static final String RESOURCE_PATH = "RESOURCE_PATH"; 
	public static final String RIGHTS_FOR_DATA_DEPOT = "RIGHTS_FOR_DATA_DEPOT".intern();
	public static final String RIGHTS_FOR_TRADING_PARTNER_KEYS = "RIGHTS_FOR_TRADING_PARTNER_KEYS";
	public static final String RIGHTS_FOR_ACCELERATORS = "RIGHTS_FOR_ACCELERATORS";
	public static final String RIGHTS_FOR_ACCOUNT_KEYS = "RIGHTS_FOR_ACCOUNT_KEYS"; 
	public static final String RIGHTS_FOR_DATA_CONNECTIONS = "RIGHTS_FOR_DATA_CONNECTIONS"; 
	public static final String RIGHTS_FOR_TEMPLATE_TRANSFER = "RIGHTS_FOR_TEMPLATE_TRANSFER"; 
	public static final String RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW = "RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW"; 
	public static final String RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW = "RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW"; 
	public static final String RIGHTS_FOR_MANAGE_WORKFLOWS = "RIGHTS_FOR_MANAGE_WORKFLOWS"; 
	public static final String RIGHTS_FOR_MANAGE_WORKFLOWS_VIEW = "RIGHTS_FOR_MANAGE_WORKFLOWS_VIEW"; 
	public static final String RIGHTS_FOR_BG_SYSTEM_SCHEDULE_ADMIN = "RIGHTS_FOR_BG_SYSTEM_SCHEDULE_ADMIN"; 
	public static final String SHELL = "SHELL"; 
	public static final String SCHEDULE_CALENDARS = "SCHEDULE_CALENDARS";
	public static final String SELECTED_CUSTOM_DB_SCHEMA = "SELECTED_CUSTOM_DB_SCHEMA"; 
	public static final String SELECTED_INBOUND_SCHEMA = "SELECTED_INBOUND_SCHEMA".intern();
	public static final String SELECTED_OUTBOUND_SCHEMA = "SELECTED_OUTBOUND_SCHEMA".intern();
	public static final String SELECTED_WORKFLOW = "SELECTED_WORKFLOW"; 
	public static final String SELECTED_WORKFLOW_GROUP = "SELECTED_WORKFLOW_GROUP"; 
	public static final String SELECTED_WORKFLOW_ITEM = "SELECTED_WORKFLOW_ITEM"; 
	public static final String SELECTED_WORKFLOW_TREE_ITEM = "WORKFLOW_TREE_ITEM"; 
	public static final String SELECTED_WORKFLOW_ITEM_TREE_ITEM = "WORKFLOW_ITEM_TREE_ITEM"; 
	public static final String SELECTED_SCHEDULE = "SELECTED_SCHEDULE";
	public static final String SCHEDULE_CLIPBOARD = "SCHEDULE_CLIPBOARD";
	public static final String SCHEDULE_SOURCE_TO_PASTE_FROM = "SCHEDULE_SOURCE_TO_PASTE_FROM";
	public static final String SELECTED_INBOUND_TEMPLATE_MAINTENANCE = "SELECTED_INBOUND_TEMPLATE_MAINTENANCE"; 
	public static final String SELECTED_OUTBOUND_TEMPLATE = "SELECTED_OUTBOUND_TEMPLATE"; 
	public static final String SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE = "SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE"; 
	public static final String SELECTED_SCHEDULE_TEMPLATE_MAINTENANCE = "SELECTED_SCHEDULE_TEMPLATE_MAINTENANCE"; 
	public static final String SERVER_ACCOUNTS = "SERVER_ACCOUNTS"; 
	public static final String TRANSFER_PROGRESS_BAR = "TRANSFER_PROGRESS_BAR"; 
	public static final String TRANSFER_PROGRESS_BAR_DIALOG = "TRANSFER_PROGRESS_BAR_DIALOG"; 
	public static final String TRADING_PARTNER_DIALOG = "TRADING_PARTNER_DIALOG"; 
	public static final String TRADING_PARTNER_CLIPBOARD = "TRADING_PARTNER_CLIPBOARD"; 
	public static final String TRADING_PARTNER_KEYS_CLIPBOARD = "TRADING_PARTNER_KEYS_CLIPBOARD"; 
	public static final String TRADING_PARTNER_COPIED = "TRADING_PARTNER_COPIED"; 
	public static final String TRADING_PARTNER_CLIPBOARD_SOURCE_TO_PASTE_FROM = "TRADING_PARTNER_CLIPBOARD_SOURCE_TO_PASTE_FROM"; 
	public static final String VIEWFORM = "VIEWFORM"; 
	public static final String WF_LEFTSASHTAB = "WFLEFTSASHTAB"; 
	public static final String WORKFLOW_CLIPBOARD = "WORKFLOW_CLIPBOARD"; 
	public static final String WORKFLOW_COMBINED_RECORDS = "WORKFLOW_COMBINED_RECORDS"; 
	public static final String WORKFLOW_SOURCE_TO_PASTE_FROM = "WORKFLOW_SOURCE_TO_PASTE_FROM"; 
	public static final String SHOW_ALL_REFERENCES = "SHOW_ALL_REFERENCES"; 
	public static final String SASH_FORM_WIDGETS = "SASH_FORM_WIDGETS";
	public static final String REVERSE_MAPPING = "REVERSE_MAPPING";
	public static final String VISUAL_CURRENT_WF = "VISUAL_CURRENT_WF";
	public static final String VISUAL_SCALE = "VISUAL_SCALE";
	public static final String HTML5_CANVAS_COMPATIBLE = "HTML5_CANVAS_COMPATIBLE";
	public static final String QUICK_CODESET_ADD_DIALOG = "QUICK_CODESET_ADD_DIALOG";
	public static final String TRACKING_REPORT = "TRACKING_REPORT";
	public static final String RIGHTS_FOR_TRACKING_REPORTS = "RIGHTS_FOR_TRACKING_REPORTS";
	public static final String RIGHTS_FOR_TRACKING_REPORTS_VIEW = "RIGHTS_FOR_TRACKING_REPORTS_VIEW";
	public static final String IS_BG_ADMIN = "IS_BG_ADMIN"; 

	/**
	 * Maps a category name to a nested map of objects open for editing. INBOUND_TEMPLATES and
	 * OUTBOUND_TEMPLATES are keyed by normalized path, WORKFLOWS by the workflow object itself,
	 * and SCHEDULES by the schedule key string. The matching *_ORIGINAL maps hold the XML baseline
	 * taken when each entry was first cached. clearSession empties the nested maps in place and
	 * drops MappingChanges values.
	 */
	public static HashMap saveCache = new HashMap();
	/**
	 * A read cache used only by getInboundTemplate with ADD_TO_PERFORMANCE_CACHE. Under
	 * INBOUND_TEMPLATES it maps a normalized path to a maintenance object. Unlike saveCache,
	 * clearSession does not empty it, so entries outlive a session reset.
	 */
	public static HashMap performanceCache = new HashMap();

	/**
	 * These are distinct single-bit values, so callers can OR them into the mask passed to
	 * createTreeItemHolder. In this class only OUTBOUND_SOURCE_LAYOUT is tested, and it converts
	 * inbound items into outbound ones during a copy.
	 */
	public static int INBOUND = 2;
	public static int OUTBOUND_SOURCE_LAYOUT = 4;
	public static int OUTBOUND_TARGET_LAYOUT = 8;
	public static int WORKFLOW = 16;

	/**
	 * getRemoteServerVersion sets this to the server's reply, or to null when the reply was blank
	 * or _X0, and leaves it unchanged when the request throws.
	 * refreshDistinctTradingPartnerKeysAndSearchables reads it to decide whether each key carries
	 * a third token.
	 */
	public static String remoteServerVersionBuild = null;

	public static void refreshAccountKeysAndSearchables()
	{
		try{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_GAS",params);

			// A null or empty reply list prints a message and returns without touching the
			// attribute, so the previous list stays. Only the blank or _X0 case below stores an
			// empty list.
			if (portalReturnValues==null || portalReturnValues.size()==0)
			{
				System.out.println("Unable to access account via web");
				return;
			}
			
			String tradingKeys = (String)portalReturnValues.get(0);
			if(tradingKeys==null|| tradingKeys.trim().length()==0 || (tradingKeys.equals("_X0")))
			{
				Session.setAttribute(Session.DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES, new ArrayList());
				return;
			}
			ArrayList keys= new ArrayList();
			StringTokenizer tokenizer = new StringTokenizer(tradingKeys,"\u001F");
			while (tokenizer.hasMoreTokens())
			{
				try{
					String key = tokenizer.nextToken();
					String value = tokenizer.nextToken(); 
					
					HashMap hm = new HashMap();
					hm.put(key, value);
					keys.add(hm);
				}
				catch(NoSuchElementException e)
				{}
			}
			Session.setAttribute(Session.DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES, keys);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Loads the current account's custom character mappings with _LOAD_CUSTOM_CHAR_MAPPINGS and
	 * registers each one with BridgeGateController. It then stores the list under
	 * ENCODING_CONVERSIONS. The attribute is set even when nothing was loaded or parsing stopped
	 * partway.
	 */
	public static void refreshEncodingConversions()
	{
		ArrayList mappings = new ArrayList();
		ArrayList params = new ArrayList();
		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);  
		params.add(accountName);

		try{
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_LOAD_CUSTOM_CHAR_MAPPINGS",params);
			// Only the first reply element is read. A null status or _X1 leaves the controller's
			// existing mappings untouched and stores an empty list. A null reply list throws here,
			// the empty catch swallows it, and the same empty list is stored.
			String status = (String)portalReturnValues.get(0);
			if(status == null  || status.equals("_X1"))
			{
				//nothing to load from the server
			}
			else
			{
				//replace the current mappings with the ones from the server
				BridgeGateController.getInstance().clearCustomCharMappings(accountName);
				
				String[] groups = status.split("\u001D");
				for (int i=0;i<groups.length; i++)
				{
					String group = groups[i];
					if(group.length() == 0)
						break;
					
					CustomCharMapping ccm = new CustomCharMapping();
					String[] recs = group.split("\u001E");
					
					if(recs.length > 0)
					{
						mappings.add(ccm);
						String rec = recs[0];
						String[] vals = rec.split("\u001F");
						
						String name = null;
						String srcEnc = null;
						String destEnc = null;
						
						if(vals.length > 0)
							name = vals[0];
						if(vals.length > 1)
							srcEnc = vals[1];
						if(vals.length > 2)
							destEnc = vals[2];

						ccm.setName(name);
						ccm.setSrcCharset(srcEnc);
						ccm.setDestCharset(destEnc);
						// The mapping is registered before its detail records are added. The
						// controller therefore holds the same object that the loop below keeps
						// filling, and details appear there as they are parsed.
						BridgeGateController.getInstance().setCustomCharMapping(accountName, ccm);
					}
					if(recs.length > 1)
					{
						for(int j=1; j<recs.length; j++)
						{
							String rec = recs[j];
							String[] vals = rec.split("\u001F");
							
							byte[] srcBytes = null;
							byte[] destBytes = null;
							
							if(vals.length > 0)
							{
								String srcHex = vals[0];
								srcBytes = GeneralUtil.getBytesFromHex(srcHex);
							}
							if(vals.length > 1)
							{
								String destHex = vals[1];
								destBytes = GeneralUtil.getBytesFromHex(destHex);
							}
							
							ccm.addDetail(srcBytes, destBytes);
						}
					}
				}
			}
		}
		catch(Exception e2)
		{}
		
		// This runs after success and after any swallowed exception, so the attribute receives
		// every mapping parsed before a failure.
		Session.setAttribute(Session.ENCODING_CONVERSIONS, mappings);

	}
	
	
	/**
	 * Requests the current account's distinct keys with _U2 and stores them, as a list of strings
	 * in reply order, under DISTINCT_ACCOUNT_KEYS. Blank text or _X0 stores an empty list.
	 */
	public static void refreshDistinctAccountKeys()
	{
		try{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request Accounts Keys for "+accountName);

			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_U2",params);
			String acctKeys = "";
			for( int i=0; i<portalReturnValues.size(); i+=2)
			{
				acctKeys+=(String)portalReturnValues.get(i);
			}

			// acctKeys starts as "" and concatenation never yields null, so only blank text or the
			// exact text _X0 stores an empty list here.
			if(acctKeys==null || acctKeys.trim().length()==0|| (acctKeys.equals("_X0")))
			{
				Session.setAttribute(Session.DISTINCT_ACCOUNT_KEYS, new ArrayList());
				System.out.println("<Session> No Accounts Keys found for "+accountName +" complete");
				return;
			}
			ArrayList keys= new ArrayList();
			String nextVal;
			// Consecutive or trailing separators produce no empty keys, because StringTokenizer
			// skips empty tokens.
			StringTokenizer tokenizer = new StringTokenizer(acctKeys,"\u001F");
			while (tokenizer.hasMoreTokens())
			{
				nextVal = tokenizer.nextToken();
				keys.add(nextVal);
			}
			Session.setAttribute(Session.DISTINCT_ACCOUNT_KEYS, keys);
			System.out.println("<Session> Request Accounts Keys for "+accountName +" complete");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same reply protocol as refreshDistinctAccountKeys, but sends _U1 and stores the
	 * keys under DISTINCT_TRADING_PARTNER_KEYS.
	 */
	public static void refreshDistinctTradingPartnerKeys()
	{
		try{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request Trading Partner Keys for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_U1",params);
			String tradingKeys = "";
			// A null reply list throws on size() here. The exception is only printed, so the
			// previous attribute value stays in place.
			for( int i=0; i<portalReturnValues.size(); i+=2)
			{
				tradingKeys+=(String)portalReturnValues.get(i);
			}

			if(tradingKeys==null || tradingKeys.trim().length()==0|| (tradingKeys.equals("_X0")))
			{
				System.out.println("<Session> No Trading Partner Keys found for "+accountName +" complete");
				Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_KEYS, new ArrayList());
				return;
			}
			ArrayList keys= new ArrayList();
			String nextVal;
			StringTokenizer tokenizer = new StringTokenizer(tradingKeys,"\u001F");
			while (tokenizer.hasMoreTokens())
			{
				nextVal = tokenizer.nextToken();
				keys.add(nextVal);
			}
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_KEYS, keys);
			System.out.println("<Session> Request Trading Partner Keys for "+accountName +" complete");

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resets the save cache between sessions. Nested HashMap values such as INBOUND_TEMPLATES are
	 * emptied in place, so code holding a reference to one sees it empty. MappingChanges values
	 * are removed outright, and other value types stay. Neither performanceCache nor the attribute
	 * store is touched.
	 */
	public static void clearSession()
	{
		if(saveCache==null)
		{
			saveCache = new HashMap();
		}
		Iterator itr = saveCache.values().iterator();
		while (itr.hasNext())
		{
			Object value = itr.next();
			if(value instanceof HashMap)
			{
				HashMap map = (HashMap)value;
				map.clear();	
			}
			else if (value instanceof MappingChanges)
			{
				// Removing through the iterator is what lets entries be dropped while walking
				// saveCache.values() without a ConcurrentModificationException.
				itr.remove();
			}
		}
	}

	/**
	 * Fetches trading partner names for the given account with _E. The result is stored both as
	 * the current DISTINCT_TRADING_PARTNER_NAMES and per account in the map under
	 * DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS. The current attribute is overwritten even
	 * when accountName is not the session's account.
	 */
	public static void refreshDistinctTradingPartnerNames(String accountName)
	{
		System.out.println("refreshDistinctTradingPartnerNames request for acct: " + accountName);
		// The per-account map is created and stored before the request, so it exists even when the
		// request fails.
		HashMap distinctTradingPartnerNamesPerAccount = (HashMap)Session.getAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS);
		if (distinctTradingPartnerNamesPerAccount == null)
		{
			distinctTradingPartnerNamesPerAccount = new HashMap();
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS, distinctTradingPartnerNamesPerAccount);
		}
		
		try{
			ArrayList params = new ArrayList();
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_E",params);
			String tradingKeys = "";
			for( int i=0; i<portalReturnValues.size(); i+=2)
			{
				tradingKeys+=(String)portalReturnValues.get(i);
			}
	
			// Blank text or _X0 still records an empty list for the account. A refreshed account
			// with no names therefore maps to an empty list, while an account never fetched has no
			// entry.
			if(tradingKeys==null || tradingKeys.trim().length()==0|| (tradingKeys.equals("_X0")))
			{
				Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES, new ArrayList());
				distinctTradingPartnerNamesPerAccount.put(accountName, new ArrayList());
				return;
			}
			ArrayList keys= new ArrayList();
			String nextVal;
			StringTokenizer tokenizer = new StringTokenizer(tradingKeys,"\u001F");
			while (tokenizer.hasMoreTokens())
			{
				nextVal = tokenizer.nextToken();
				keys.add(nextVal);
			}
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES, keys);
			distinctTradingPartnerNamesPerAccount.put(accountName, keys);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes names for the session's ACCOUNT_NAME and then re-reads them from the per-account
	 * map. If the request threw, that entry holds an earlier refresh's list or is missing. In that
	 * case the attribute is set to that older value or to null.
	 */
	public static void refreshDistinctTradingPartnerNames()
	{
		HashMap distinctTradingPartnerNamesPerAccount = (HashMap)Session.getAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS);
		if (distinctTradingPartnerNamesPerAccount == null)
		{
			distinctTradingPartnerNamesPerAccount = new HashMap();
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS, distinctTradingPartnerNamesPerAccount);
		}

		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		refreshDistinctTradingPartnerNames(accountName);
		ArrayList keys = (ArrayList)distinctTradingPartnerNamesPerAccount.get(accountName);
		Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_NAMES, keys);
	}

	/**
	 * Fetches trading partner keys through _GTPS with their searchable value and, when the server
	 * reports a version, a third value. It stores a list of one-entry maps, key -> [searchable] or
	 * key -> [searchable, unique], under DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES.
	 */
	public static void refreshDistinctTradingPartnerKeysAndSearchables()
	{
		try{
			
			// This call must come first because it sets remoteServerVersionBuild, which decides
			// below whether tokens are read in pairs or in triples.
			getRemoteServerVersion();
				
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_GTPS",params);

			String tradingKeys = (String)portalReturnValues.get(0);
			if(tradingKeys==null || tradingKeys.trim().length()==0|| (tradingKeys.equals("_X0")))
			{
				Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES, new ArrayList(1));
				return;
			}
			List<Map<String, List<String>>> keys = new ArrayList<>();
			StringTokenizer tokenizer = new StringTokenizer(tradingKeys,"\u001F");
			while (tokenizer.hasMoreTokens())
			{
				try{
					String key = tokenizer.nextToken();
					String searchable = tokenizer.nextToken();

					Map<String, List<String>> hm = new HashMap<String, List<String>>();
					List<String> attributeList = new ArrayList<String>(2);
					attributeList.add(searchable);
					if (remoteServerVersionBuild !=null){
						String unique = tokenizer.nextToken();
						attributeList.add(unique);
					}					
					hm.put(key, attributeList);
					keys.add(hm);
				}
				catch(NoSuchElementException e)
				{}
			}
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES, keys);
		}
		catch(Exception e1)
		{
			// Any failure, including a null reply list, stores an empty list, so the attribute
			// does not keep an older result.
			System.out.println("<Session> Unable to load Trading Partner Keys");
			Session.setAttribute(Session.DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES, new ArrayList(1));
		}
	}
	
	/**
	 * Rebuilds the current account's local state from the server. It creates a fresh Account,
	 * fetches its id, replaces the TradingPartnerPersister caches, and rebuilds the CacheManager
	 * cache for the account. The two downloads have separate try blocks, so a failure in one is
	 * printed and the other still runs.
	 */
	public static void refreshAccount()
	{
		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		// The new Account is published to the session and to WorkbenchRequestHandler before any
		// request. Even when the id lookup fails, both hold an Account without an id.
		Account account = new Account(accountName);
		Session.setAttribute(Session.ACCOUNT_OBJECT,account);
		WorkbenchRequestHandler.currentAccount = account;
		
		System.out.println("<Session> Request Account object for "+accountName);
		try{
			ArrayList params = new ArrayList();
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_GET_ACCOUNT_ID",params);

			String accountId = (String)portalReturnValues.get(0);
			// _X0 means no id was found. The thrown exception lands in the outer catch, which is
			// empty, so nothing after this runs and no message is printed.
			if("_X0".equals(accountId))
			{
				throw new Exception("Unable to retrieve account info, does the account exist?");
			}
			
			account.setAccountId(accountId);
			
			//Load TP's for account from server
			try{
				TradingPartnerPersister tPP = TradingPartnerPersister.getInstance();
				
				params = new ArrayList();
				params.add(accountName);
				params.add(accountId);
				
				portalReturnValues = GUIServletConnection.sendRequest("_GET_TPIDS_FOR_ACCOUNT",params);

				String fileData = "";
				for( int i=0; i<portalReturnValues.size(); i+=2)
				{
					fileData+=(String)portalReturnValues.get(i);
				}
				
				if(fileData.length() > 0)
				{
					// The new caches are built in temporaries, so the persister's live caches stay
					// complete until the swap below.
					Map<String, TradingPartnerInfo> tmpTradingPartnerCache = new ConcurrentHashMap<String, TradingPartnerInfo>();
					ArrayList<TradingPartnerInfo> tmpTradingPartnerInfoList = new ArrayList<TradingPartnerInfo>();
					Map<String, TradingPartnerInfo> tmpAccountCache = new ConcurrentHashMap<String, TradingPartnerInfo>();
					StringTokenizer tokenizer = new StringTokenizer(fileData,"\u001E");
					while (tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken();
						try{
							String[] values = token.split("\u001F");
							if(values == null || values.length <= 0)
								continue;
							String id = values[0];
							String tp = (values.length > 1)?values[1]:"";
							String acctId = (values.length > 2)?values[2]:"";
							String key = (values.length > 3)?values[3]:"";
							String value = (values.length > 4)?values[4]:"";
							String search = (values.length > 5)?values[5]:"";
							String cnt = (values.length > 6)?values[6]:"";
							
							TradingPartnerInfo tradingPartner = new TradingPartnerInfo();
							tradingPartner.setAccountFieldId(id);
							tradingPartner.setTradingPartnerId(tp);
							tradingPartner.setAccountId(acctId);
							tradingPartner.setFieldKey(key);
							tradingPartner.setFieldValue(value);
							tradingPartner.setSearchable(search);
							// The match count is set only when it parses to a number above 1. An
							// empty or non-numeric count, or 0 or 1, leaves it unset.
							try
							{
								//number of tp matches key/value passed in
								int num = Integer.parseInt(cnt);
								if (num > 1)
									tradingPartner.setNumberOfTPThatMatchLookup(num);
							}
							catch(Exception e1){}
							
							//Add to local caches
							addTPIToTmpListAndCacheForAccount(tmpTradingPartnerInfoList, tmpAccountCache, tradingPartner);
							// Each record goes into both temporary structures. It is grouped per
							// partner id in the list, or stored by key in the account cache when
							// it has no partner id, and it is indexed in the lookup cache by
							// account id plus partner id and by account id plus value.
							addTPIToTmpTPCache(tmpTradingPartnerCache, tradingPartner, accountId);

						}
						catch(Exception e)
						{
							System.out.println("Unable to parse a single tpInfo. Values: "+token);
							e.printStackTrace();
						}
					}
					
					//Replace the Persister Cache's with new ones
					synchronized (tPP) {
						// All three replacements run while holding the persister's monitor, so
						// code that also synchronizes on it sees either the whole old set or the
						// whole new set. They happen only when the reply had data; an empty reply
						// keeps the old caches.
						tPP.refreshAccountTradingPartnerInfoList(account, tmpTradingPartnerInfoList);
						tPP.refreshAccountKeyCache(accountId, tmpAccountCache);
						tPP.replaceTradingPartnerCache(tmpTradingPartnerCache);
					}					
				}
			}
			catch(Exception e2)
			{
				System.out.println("Unable to download a Trading Partner Data for account: "+accountName);
			}

			//download the cacheKeys for this account
			try{
				// The account's cache is reset before downloading. If the request fails or returns
				// nothing, the account is left with no cached keys rather than the previous ones.
				CacheManager.getInstance().resetCacheForAccount(accountName);
				
				AccountCache acctCache = new AccountCache(accountName);
				HashMap cache = acctCache.getCache();
				
				cache.put(accountName, acctCache);
				
				params = new ArrayList();
				params.add(accountName);
				params.add(accountId);
				
				portalReturnValues = GUIServletConnection.sendRequest("_GET_CACHE_FOR_ACCOUNT",params);

				String fileData = "";
				for( int i=0; i<portalReturnValues.size(); i+=2)
				{
					fileData+=(String)portalReturnValues.get(i);
				}
				
				if(fileData.length() > 0)
				{
					StringTokenizer tokenizer = new StringTokenizer(fileData,"\u001D");
					
					while (tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken();
						try{
							if(token.startsWith("STRING"))
							{
								token = token.substring(token.indexOf("\u001F")+1);
								String[] pair = token.split("\u001F");
								String cacheKey = pair[0];
								String value = "";
								if (pair.length > 1)
									value = pair[1];
								
								acctCache.addKeyValue(cacheKey, null, value);
							}
							else if (token.startsWith("MAP"))
							{
								token = token.substring(token.indexOf("\u001F")+1);
								String cacheKey = token.substring(0, token.indexOf("\u001F"));
								token = token.substring(token.indexOf("\u001F")+1);
								
								String[] pairs = token.split("\u001E");
								for (int i=0;i<pairs.length;i++)
								{
									String thisPair = pairs[i];
									String[] pair = thisPair.split("\u001F");
									String key = pair[0];
									String value = "";
									if (pair.length > 1)
										value = pair[1];
									
									acctCache.addKeyValue(cacheKey, key, value);
								}
							}
						}
						catch(Exception e)
						{
							System.out.println("Unable to parse a single cacheKey. Values: "+token);
							e.printStackTrace();
						}
					}
					// The rebuilt cache is handed to CacheManager only when the reply had data.
					CacheManager.getInstance().setAccountCache(acctCache);
				}
			}
			catch(Exception e2)
			{
				System.out.println("Unable to download cacheKeys for Account: "+accountName);
			}
		}
		catch(Exception e)
		{
		}
		
	}
	
	/**
	 * Loads the account's message queues with _RMQ and stores them under MESSAGE_QUEUES as a list
	 * of two-element arrays {name, type}.
	 */
	public static void refreshMessageQueues()
	{
		try{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request MessageQueues for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RMQ",params);

			String qs = (String)portalReturnValues.get(0);

			// _X0 returns without touching the attribute, so the previous list stays. Any other
			// failure stores an empty list in the catch.
			if("_X0".equals(qs))
			{
				System.out.println("Unable to retrieve Q's for account: "+accountName);
				return;
			}
			
			StringTokenizer tokenizer = new StringTokenizer(qs,"\u001D");
			ArrayList list = new ArrayList();
			
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				if(token.indexOf("\u001F")==-1)
				{
					list.add(new String[]{token,"QUEUE"});
					continue;
				}
				String q = token.substring(0, token.indexOf("\u001F"));
				String type = token.substring(token.indexOf("\u001F")+1);
				list.add(new String[]{q,type});
			}
			
			Session.setAttribute(Session.MESSAGE_QUEUES, list);
		}
		catch(Exception e2)
		{
			Session.setAttribute(Session.MESSAGE_QUEUES, new ArrayList());
			System.out.println("Unable to retrieve Q's for account");
		}
	}
	
	/**
	 * Loads the account's schedule calendars with _LIST_SCHCAL, URL-decodes each name and
	 * description, sorts them by ScheduleCalendar's natural order, and stores them under
	 * SCHEDULE_CALENDARS. On failure the exception is printed and the attribute keeps its previous
	 * value.
	 */
	public static void refreshScheduleCalendars()
	{
		try{
			ArrayList<String> params = new ArrayList<String>();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request Schedule Calendars for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_LIST_SCHCAL",params);

			StringBuilder calendarsStrBuf = new StringBuilder();
			for (int i=0; i<portalReturnValues.size(); i+=2)
			{				
				calendarsStrBuf.append((String)portalReturnValues.get(i));
			}
			
			String calendarsStr = calendarsStrBuf.toString();
			List<ScheduleCalendar> calendars = new ArrayList<ScheduleCalendar>();
			calendarsStr = calendarsStr.replaceAll("\u001D\u001E", "\u001D");
			String[] calendarRecs = calendarsStr.split("\u001D");
			for (String calendarRec : calendarRecs)
			{
				if (calendarRec.length() == 0)
					continue;
				String[] calendarFields = calendarRec.split("\u001E");
				
				ScheduleCalendar sCal = new ScheduleCalendar();
				sCal.setAccountName(accountName);
				sCal.setCalendarName(URLDecoder.decode(calendarFields[0], "UTF-8"));
				// A description is taken only when a record has exactly two fields. One field, or
				// more than two, gives an empty description.
				if (calendarFields.length == 2)
					sCal.setDescription(URLDecoder.decode(calendarFields[1], "UTF-8"));
				else
					sCal.setDescription("");
				calendars.add(sCal);
			}
			Collections.sort(calendars);
			Session.setAttribute(Session.SCHEDULE_CALENDARS, calendars);
			System.out.println("<Session> Request Schedule Calendars for " + accountName + " complete");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null. A missing attribute is replaced by an empty list that is also stored, so
	 * later callers share that same list instance.
	 */
	public static List<ScheduleCalendar> getScheduleCalendars()
	{	
		List<ScheduleCalendar> schedCals = (List<ScheduleCalendar>)Session.getAttribute(Session.SCHEDULE_CALENDARS);
		if (schedCals == null)
		{
			schedCals = new ArrayList<ScheduleCalendar>(0);
			Session.setAttribute(Session.SCHEDULE_CALENDARS, schedCals);
		}
		return schedCals;
	}
	
	/**
	 * Fetches data connection definitions with _H and passes the joined even-indexed reply
	 * elements to refreshDataConnections. In offline mode no request is sent, the text stays
	 * empty, and an empty list is stored.
	 */
	public static void refreshDataConnectionsRemote()
	{
		try{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			if(Log.isDebug(Session.class))
				Log.debug(Session.class, " Request Data Connections for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = new ArrayList();
			if(!ClientController.isOffLineMode())
			{
				portalReturnValues = GUIServletConnection.sendRequest("_H", params);
			}
			
			String dataConnections = "";
			for(int i=0; i<portalReturnValues.size(); i+=2)
			{
				dataConnections+=(String)portalReturnValues.get(i);
			}
			refreshDataConnections(dataConnections);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same parsing as the remote refresh, but reads the text from the client property
	 * DATA_CONNECTIONS under node /bridgegate/client/4.0. A missing property gives null and so an
	 * empty list.
	 */
	public static void refreshDataConnectionsLocal()
	{
		try
		{
			String dataConnections = ClientController.getProperty("/bridgegate/client/4.0", "DATA_CONNECTIONS", null);
			refreshDataConnections(dataConnections);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	private static void refreshDataConnections(String dataConnections) throws Exception
	{
		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		if(dataConnections==null || dataConnections.trim().length()==0|| (dataConnections.equals("_X0")))
		{
			Session.setAttribute("DATA_CONNECTIONS", new ArrayList());
			System.out.println("<Session> No Data Connections found for "+accountName);
			return;
		}
		ArrayList connections= new ArrayList();
		String completeDataConnection;
		while(true)
		{
			if (!dataConnections.isEmpty() && dataConnections.startsWith("\u001D"))
			{
				dataConnections = dataConnections.substring("\u001D".length());
			}
			try{
				completeDataConnection = "";
				if (dataConnections.indexOf("\u001D")!=-1 )
				{
					completeDataConnection = dataConnections.substring(0,dataConnections.indexOf("\u001D"));
					// The remaining text is shortened before the record is parsed. A malformed
					// record that throws below is therefore logged and skipped by the continue
					// instead of being retried forever.
					dataConnections = dataConnections.substring(dataConnections.indexOf("\u001D"));
					String connectionName=completeDataConnection.substring(0,completeDataConnection.indexOf("\u001E"));
					String connectionData=completeDataConnection.substring(completeDataConnection.indexOf("\u001E")+"\u001E".length());
					DataConnection dc = new DataConnection(URLDecoder.decode(connectionName, "UTF-8"), URLDecoder.decode(connectionData, "UTF-8"));
					connections.add(dc);
					BridgeGateController.getInstance().setPredefinedSettings(accountName, dc);
				}
				else
				{
					try
					{
						// The last record is parsed in its own try, so a failure is logged
						// together with the remaining text and the loop still ends at the break.
						completeDataConnection=dataConnections;
						String connectionName=completeDataConnection.substring(0,completeDataConnection.indexOf("\u001E"));
						String connectionData=completeDataConnection.substring(completeDataConnection.indexOf("\u001E")+"\u001E".length());
						DataConnection dc = new DataConnection(URLDecoder.decode(connectionName, "UTF-8"), URLDecoder.decode(connectionData, "UTF-8"));
						connections.add(dc);
						BridgeGateController.getInstance().setPredefinedSettings(accountName, dc);
					}
					catch(Exception exObj)
					{
						//this can happen if the string ends in one of the separator characters
						Log.error(Session.class, " refreshDataConnections() Exception: "+exObj.getMessage()+"\r\n"+" dataConnections="+dataConnections); 
					}
					break;
				}
			}
			catch(Exception e)
			{
				Log.exception(Session.class, e);
				continue;
			}
		}
		// The list is sorted in the reverse of DataConnection's natural ordering before it is
		// stored.
		Collections.sort(connections, Collections.reverseOrder());
		Session.setAttribute("DATA_CONNECTIONS", connections);
		if(Log.isDebug(Session.class))
			Log.debug(Session.class, " Request Data Connections for "+accountName +" complete");
	}
	
	/**
	 * An empty name always counts as existing. Any other name must equal one of the entries
	 * getDataConnections returns for the direction, and that array also holds the localized
	 * placeholder text.
	 */
	public static boolean doesDataConnectionExist(String connection, String direction)
	{
		boolean retVal = false;
		if (connection.length()==0)
			return true;
		String connections[]= getDataConnections(direction);
		for(int i=0;i<connections.length;i++)
		{
			if(connection.equals(connections[i]))
			{
				retVal=true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Returns connection names for a combo box. A connection with no direction always qualifies;
	 * any other qualifies when its direction starts with the given text, so 'ab' matches a
	 * direction 'abc'. A non-empty result gets the localized SELECT text inserted at index 0. An
	 * empty result becomes a single EMPTY_COMBO entry, so the array is never empty.
	 */
	public static String[] getDataConnections(String direction)
	{
		ArrayList connections = (ArrayList) Session.getAttribute("DATA_CONNECTIONS");
		if(connections==null)
		{
			connections = new ArrayList();
		}

		ArrayList foundConnections = new ArrayList();
		for(int i=0; i<connections.size();i++)
		{
			DataConnection dc = (DataConnection)connections.get(i);
			String thisDirection = dc.getDirection();
			if(thisDirection == null || thisDirection.length()==0)
			{
				foundConnections.add(dc.getName());
			}
			else if(thisDirection.startsWith(direction))
			{
				foundConnections.add(dc.getName());
			}
		}
		if(foundConnections.isEmpty())
		{
			foundConnections.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if(foundConnections.size() > 0)
		{
			foundConnections.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		return (String[])foundConnections.toArray(new String[0]);
	}
	
	/**
	 * Works like getDataConnections but keeps only connections of the one type tested below, and
	 * matches direction by equality. A null direction argument accepts every connection. Names are
	 * sorted case-insensitively before the placeholder is added at index 0.
	 */
	public static String[] getSFDataConnections(String direction)
	{
		ArrayList retVal = new ArrayList();
		ArrayList connections = (ArrayList) Session.getAttribute("DATA_CONNECTIONS");
		if(connections==null)
		{
			connections = new ArrayList();
		}
		for(int i=0; i<connections.size();i++)
		{
			DataConnection dc = (DataConnection)connections.get(i);
			if( (dc.getDirection() == null || dc.getDirection().length()==0 || direction == null || dc.getDirection().equals(direction)) && dc.getType().equals("SALESFORCE"))
				retVal.add(dc.getName());
		}
		Collections.sort(retVal,String.CASE_INSENSITIVE_ORDER);
		if(retVal.isEmpty())
		{
			retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if(retVal.size() >= 1)
		{
			retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return (String[])retVal.toArray(new String[0]);
	}
	
	/**
	 * Fetches the account's data depots with _RDD, stores them under the raw key DATA_DEPOT, and
	 * returns the list. The reply is a count followed by each description, and a description may
	 * arrive in several chunks.
	 */
	public static List<DataDepot> refreshDataDepots() 
	{
		List<DataDepot> ddList = new ArrayList<DataDepot>();

		try 
		{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request Data Depots for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RDD",params);
			
		    Iterator<String> iterator = portalReturnValues.iterator();
		    
		    if (iterator != null && iterator.hasNext()) 
		    {
			    String response = iterator.next();
			    
			    if (!(response.equals("_X0"))) 
			    {
				    int size = Integer.parseInt(response);
	
				    String[] ddDescriptions = new String[size];
		
				    ddList = new ArrayList<DataDepot>();
		
				    int i;
			    
				    for (i = 0; i < size; i++) 
				    {
				    	String desc = iterator.next();
				    	// Each description is its first token plus any chunk that follows a MORE
				    	// token. The first token that is not MORE ends the description and is
				    	// consumed. With count 2, ['a','MORE','b','x','c','y'] gives 'ab' and 'c',
				    	// and x and y are discarded.
				    	while ((iterator.next()).equals("MORE")) 
				    	{
				    		desc += iterator.next();
				    	}
				    	ddDescriptions[i] = desc;
				    }
					
				    // All descriptions are read before any is parsed. A DataDepot.parse failure
				    // leaves ddList holding only the depots parsed before it, and that partial
				    // list is still stored after the catch.
				    for (i = 0; i < size; i++) 
				    {
						DataDepot dataDepot = DataDepot.parse(ddDescriptions[i]);
						ddList.add(dataDepot);
				    }
			    }
		    }
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This runs on success and after any caught exception. An _X0 or empty reply stores an
		// empty list.
		Session.setAttribute("DATA_DEPOT", ddList);
		return ddList;
	}

	/**
	 * Uses the same count-and-MORE protocol as refreshDataDepots, with the _RTR request and
	 * TrackingReport.parse, and stores the list under TRACKING_REPORT. A parse failure likewise
	 * stores the reports parsed before it.
	 */
	public static List<TrackingReport> refreshTrackingReports() 
	{
		List<TrackingReport> trList = new ArrayList<TrackingReport>();
		
		try 
		{
			ArrayList params = new ArrayList();
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			System.out.println("<Session> Request Tracking Reports for "+accountName);
			params.add(accountName);
			
			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_RTR",params);
			
		    Iterator<String> iterator = portalReturnValues.iterator();
		    
		    if (iterator != null && iterator.hasNext()) 
		    {
			    String response = iterator.next();
			    
			    if (!(response.equals("_X0"))) 
			    {
				    int size = Integer.parseInt(response);
	
				    String[] trDescriptions = new String[size];
		
				    trList = new ArrayList<TrackingReport>();
		
				    int i;
			    
				    for (i = 0; i < size; i++) 
				    {
				    	String desc = iterator.next();
				    	while ((iterator.next()).equals("MORE")) 
				    	{
				    		desc += iterator.next();
				    	}
				    	trDescriptions[i] = desc;
				    }
					
				    for (i = 0; i < size; i++) 
				    {
						TrackingReport trackingReport = TrackingReport.parse(trDescriptions[i]);
						trList.add(trackingReport);
				    }
			    }
		    }
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Session.setAttribute(Session.TRACKING_REPORT, trList);
		return trList;
	}
	
	/**
	 * Merges the local account directories with the server's accounts into one case-insensitively
	 * sorted array. Duplicates are removed by exact string equality through the map keys. Both
	 * source lists are stored as well, and SERVER_ACCOUNTS is the one enableRepositoryMenu checks.
	 */
	public static String[] getAllAccountsForUser()
	{
		HashMap removeDuplicates = new HashMap();
				
		String[] local = getAccountsFromClient();
		String[] remote = getAccountsFromServer();
		
		Session.setAttribute(Session.LOCAL_ACCOUNTS, new ArrayList(Arrays.asList(local)));
		Session.setAttribute(Session.SERVER_ACCOUNTS, new ArrayList(Arrays.asList(remote)));

		for(int i=0; i<local.length; i++)
		{
			removeDuplicates.put(local[i], local[i]);
		}
		for(int i=0; i<remote.length; i++)
		{
			removeDuplicates.put(remote[i], remote[i]);
		}
	
		ArrayList list = new ArrayList();
		Iterator it = removeDuplicates.keySet().iterator();
		while (it.hasNext())
		{
			list.add(it.next());
		}
		
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		
		return(String[])list.toArray(new String[0]);
	}

	/**
	 * Lists the subdirectories of the account root, lowercased and deduplicated, and skips
	 * STANDARD_TEMPLATE_LIBRARY in any case. A missing or unreadable root makes listFiles return
	 * null and so gives an empty array.
	 */
	public static String[] getAccountsFromClient()
	{
		HashMap removeDuplicates = new HashMap();
		
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		File acctRootDir = new File(accountRoot);
		File[] dirs = acctRootDir.listFiles();

		if(dirs!=null)
			for(int i=0; i<dirs.length; i++)
			{
				File dir = dirs[i];
				if(!dir.isDirectory())
				{
					continue;
				}
				removeDuplicates.put(dir.getName().toLowerCase(), dir.getName().toLowerCase());
			}
		
		ArrayList list = new ArrayList();
		Iterator it = removeDuplicates.keySet().iterator();
		while (it.hasNext())
		{
			String accountName = (String)it.next();
			if("STANDARD_TEMPLATE_LIBRARY".equalsIgnoreCase(accountName))
			{
				continue;
			}
			list.add(accountName);
		}
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		
		return (String[])list.toArray(new String[0]);
	}

	/**
	 * Returns the controller's encryption map keys in the map's iteration order, unsorted. It
	 * applies the same SELECT or EMPTY_COMBO placeholder rule as getDataConnections.
	 */
	public static String[] getEncrpytionTypes()
	{
		BridgeGateController bc = BridgeGateController.getInstance();
		HashMap encryptionMap = bc.getEncryptionMap();
		
		ArrayList retVal = new ArrayList();
		Iterator it = encryptionMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			retVal.add(key);
		}

		if(retVal.isEmpty())
		{
			retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		else if(retVal.size() >= 1)
		{
			retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
		}

		
		return (String[])retVal.toArray(new String[0]);
	}

	
	/**
	 * Finds the first connection with exactly this name whose direction is blank or equal to the
	 * given one; a null direction accepts any. When no list exists, an empty one is stored and
	 * null is returned.
	 */
	public static DataConnection getDataConnectionByName(String direction, String name)
	{
		ArrayList connections = (ArrayList)Session.getAttribute("DATA_CONNECTIONS");
		if(connections==null)
		{
			Session.setAttribute("DATA_CONNECTIONS", new ArrayList());
			return null;
		}

		for(int i=0; i<connections.size();i++)
		{
			DataConnection dc = (DataConnection)connections.get(i);
			if((dc.getDirection() == null || dc.getDirection().length()==0 || direction==null ||dc.getDirection().equals(direction)) && dc.getName().equals(name))
			{
				return(dc);
			}
		}
		
		return null;
	}
	
	/**
	 * Copies a tree of TreeItemHolders for copy, paste and drag. With clonable set, each node's
	 * data is cloned by type, workflow items get fresh ids, and old-to-new ids are recorded in
	 * session maps. Without it, the same data objects are reused. The OUTBOUND_SOURCE_LAYOUT mask
	 * bit converts inbound records, groups and fields into outbound shapes, and children are
	 * copied recursively with the same arguments.
	 */
	public static TreeItemHolder createTreeItemHolder(TreeItemHolder item, boolean clonable, boolean isXML, int mask)
	{
		Object data = item.getData();
		Object copy = null;
		
		if(clonable)
		{
			if (data instanceof FieldGroup)
			{
				FieldGroup fieldGroup = (FieldGroup)data;
				FieldGroup fieldGroup2 = (FieldGroup)fieldGroup.clone();
				copy = fieldGroup2;
			}
			else if (data instanceof FieldGroupLoop)
			{
				FieldGroupLoop fieldGroup = (FieldGroupLoop)data;
				FieldGroupLoop fieldGroup2 = (FieldGroupLoop)fieldGroup.clone();
				copy = fieldGroup2;
			}
			else if(data instanceof com.norsalor.bridgegate.Record)
			{
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
				com.norsalor.bridgegate.Record record2 = (com.norsalor.bridgegate.Record)record.clone();
				// The clone's parent is reset from the source record's parent string, which is
				// 'NONE' when it has none.
				record2.setParent(record.getParentString("NONE"));
				// On each copy, the isXML flag follows the isXML argument for the destination
				// rather than the source item's setting.
				if(isXML)
				{
					record2.isXML = true;
				}
				else
				{
					record2.isXML = false;
				}
				copy = record2;
			}
			else if(data instanceof Field)
			{
				Field field = (Field)data;
				Field field2 = (Field)field.clone();
				if(isXML)
				{
					field2.isXML = true;
				}
				else
				{
					field2.isXML = false;
				}
				copy = field2;
			}
			else if(data instanceof Loop)
			{
				Loop loop = (Loop)data;
				Loop loop2 = (Loop)loop.clone();

				// The loop's own field and each entry of its field list are cloned explicitly, so
				// the copy does not share those children with the source. Nested loops are
				// re-parented to the new loop and get their own cloned field. Entry types not
				// listed below are added to the new list as the same objects.
				if (loop.getField() != null) 
				{
					Field fd = (Field) loop.getField().clone();
					loop2.setField(fd);
				}
				
				ArrayList deepClonedFieldList = new ArrayList();
				for (Object obj : loop.getFieldList())
				{
					if (obj instanceof FieldGroup) 
					{
						deepClonedFieldList.add(((FieldGroup) obj).clone());
					}
					else if (obj instanceof FieldGroupLoop) 
					{
						deepClonedFieldList.add(((FieldGroupLoop) obj).clone());
					}
					else if (obj instanceof com.norsalor.bridgegate.Record)
					{
						deepClonedFieldList.add(((com.norsalor.bridgegate.Record)obj).clone());
					}
					else if(obj instanceof Field)
					{
						deepClonedFieldList.add(((Field)obj).clone());
					}
					else if(obj instanceof Loop)
					{
						Loop cloneLoop = (Loop)((Loop)obj).clone();
						cloneLoop.setParentLoop(loop2);
						
						if(((Loop)obj).getField() != null)
						{
							Field fd = (Field)((Loop)obj).getField().clone();
							cloneLoop.setField(fd);
						}
						
						deepClonedFieldList.add(cloneLoop);
					}
					else if(obj instanceof ConditionalFields)
					{
						deepClonedFieldList.add(((ConditionalFields)obj).clone());
					}
					else if(obj instanceof VariableList)
					{
						deepClonedFieldList.add(((VariableList)obj).clone());
					}
					else if(obj instanceof Plugin)
					{
						deepClonedFieldList.add(((Plugin)obj).clone());
					}
					else if(obj instanceof CommentItem)
					{
						deepClonedFieldList.add(((CommentItem)obj).clone());
					}
					else if(obj instanceof OutboundActionItem)
					{
						deepClonedFieldList.add(((OutboundActionItem)obj).clone());
					}
					else
					{
						deepClonedFieldList.add(obj);
					}
				}
				
				loop2.setFieldList(deepClonedFieldList);

				if(isXML)
				{
					loop2.isXML = true;
				}
				else
				{
					loop2.isXML = false;
				}
				copy = loop2;
			}
			else if(data instanceof ConditionalFields)
			{
				ConditionalFields conditionalFields = (ConditionalFields)data;
				ConditionalFields clonedConditionalFields = (ConditionalFields)conditionalFields.clone();
				if(isXML)
				{
					clonedConditionalFields.isXML = true;
				}
				else
				{
					clonedConditionalFields.isXML = false;
				}

				copy = clonedConditionalFields;
			}
			else if(data instanceof ElseConditionWrapper)
			{
				ElseConditionWrapper elseWrapper = (ElseConditionWrapper)data;
				ElseConditionWrapper clonedElseWrapper = (ElseConditionWrapper)elseWrapper.clone();
				copy = clonedElseWrapper;
			}
			else if(data instanceof VariableList)
			{	
				VariableList variableList = (VariableList)data;
				VariableList clonedVariableList = (VariableList)variableList.clone();
				copy = clonedVariableList;
			}
			else if(data instanceof TrackingReportItem)
			{	
				TrackingReportItem trackingReportItem = (TrackingReportItem)data;
				TrackingReportItem clonedTrackingReportItem = (TrackingReportItem)trackingReportItem.clone();
				copy = clonedTrackingReportItem;
			}
			else if(data instanceof Plugin)
			{	
				Plugin plugin = (Plugin)data;
				Plugin clonedPlugin = (Plugin)plugin.clone();
				copy = clonedPlugin;
			}
			else if(data instanceof CommentItem)
			{
				CommentItem commentItem = (CommentItem)data;
				CommentItem clonedCommentItem = (CommentItem)commentItem.clone();
				copy = clonedCommentItem;
			}
			else if(data instanceof OutboundActionItem)
			{
				OutboundActionItem actionItem = (OutboundActionItem)data;
				OutboundActionItem clonedActionItem = (OutboundActionItem)actionItem.clone();
				// The action name is copied onto the clone explicitly after clone().
				clonedActionItem.setActionName(actionItem.getActionName());
				copy = clonedActionItem;
			}
			else if(data instanceof WorkflowItem)
			{
				WorkflowItem originalItem = (WorkflowItem)data;
				WorkflowItem clonedItem = (WorkflowItem)originalItem.clone();
				copy = clonedItem;

				// These three maps record old-id to new-id pairs across copies. Each is fetched
				// from the session or created here, and a newly created map is stored back only by
				// the branch that writes to it.
				HashMap modifiedGetDataIDs = (HashMap)Session.getAttribute("MODIFIED_GET_DATA_IDS");
				if(modifiedGetDataIDs==null)
				{
					modifiedGetDataIDs = new HashMap();
				}
				
				HashMap outCondOutboundIdsToUpdate = (HashMap)Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE");
				if(outCondOutboundIdsToUpdate==null)
				{
					outCondOutboundIdsToUpdate = new HashMap();
				}
				
				HashMap modifiedSendDataIDs = (HashMap)Session.getAttribute("MODIFIED_SEND_DATA_IDS");
				if(modifiedSendDataIDs==null)
				{
					modifiedSendDataIDs = new HashMap();
				}
				
				if (clonedItem instanceof SendData)
				{					
					SendData sendData = (SendData)clonedItem;
					OutboundTemplate ot = sendData.getOutboundTemplate();
					
					String curId = sendData.getId();
					// One new id N serves as both the outbound template's ID attribute and the
					// outbound id, and the SendData item takes N+1. With N '41' the template gets
					// 41 and the item 42, so the discovered id must parse as an integer. The old
					// template ID and the old item id are recorded in OUTCOND_OUT_IDS_TO_UPDATE
					// and MODIFIED_SEND_DATA_IDS.
					String newId = WorkflowController.discoverNextWorkflowId();
					
					String outCurId = (String)ot.getAdapterAttributeMap().get("ID");
					
					ot.getAdapterAttributeMap().put("ID", newId);
					outCondOutboundIdsToUpdate.put(outCurId, newId);
					Session.setAttribute("OUTCOND_OUT_IDS_TO_UPDATE", outCondOutboundIdsToUpdate);
					
					sendData.setOutboundId(newId);
					sendData.setId(""+(Integer.parseInt(newId) + 1));
					
					modifiedSendDataIDs.put(curId, sendData.getId());
					Session.setAttribute("MODIFIED_SEND_DATA_IDS", modifiedSendDataIDs);
				}
				else if (clonedItem instanceof GetData)
				{
					GetData getData = (GetData)clonedItem;
					String curId = getData.getId();
					String newId = WorkflowController.discoverNextWorkflowId();
					getData.setId(newId);

					modifiedGetDataIDs.put(curId, newId);
					Session.setAttribute("MODIFIED_GET_DATA_IDS", modifiedGetDataIDs);
				}
				else if(clonedItem  instanceof ErrorHandler)
				{
					ErrorHandler errorHandler = (ErrorHandler)clonedItem;
					
					// If an error handler with the template's OUTBOUND_NAME already exists, the
					// copy points at it. Otherwise the cloned template is registered in the
					// selected workflow under a new id, and the error handler screen is
					// repopulated. That step casts CURRENT_SASH to WorkflowSash, so it needs the
					// workflow screen to be current.
					OutboundTemplate ot = errorHandler.getOutboundTemplate();
					if (ot!=null)
					{
						OutboundTemplate newOt = (OutboundTemplate)ot.clone();
						String errorHandlerName = (String)newOt.getAdapterAttributeMap().get("OUTBOUND_NAME");
						OutboundTemplate existingOT = WorkflowController.getErrorHandlerByName(errorHandlerName);
						if(existingOT==null)
						{
							String newId = WorkflowController.discoverNextWorkflowId();
							newOt.getAdapterAttributeMap().put("ID", newId);
							errorHandler.setOutboundId(newId);
							WorkflowController.selectedWorkflow.getErrorHandlerMap().put(newId,newOt);
							ClientSashForm currentSash = (ClientSashForm)Session.getAttribute(Session.CURRENT_SASH);
							WorkflowSash workflowSash = (WorkflowSash)currentSash;
							workflowSash.errorHandlerScreen.populateErrorHandlers();
						}
						else
						{
							//use the current error handler
							errorHandler.setOutboundId((String)existingOT.getAdapterAttributeMap().get("ID"));
						}
					}
					// The error handler item itself gets another new id, separate from the one
					// used for its template.
					clonedItem.setId(WorkflowController.discoverNextWorkflowId());
				}
				else if(data instanceof CallPlugin)
				{
					// This branch tests the source data and re-clones the CallPlugin, replacing
					// the earlier clone. It attaches a separately cloned Plugin so the copy does
					// not share it. setNameOfCopiedItem renames the copy when the source name is
					// already taken.
					CallPlugin callPlugin = (CallPlugin) data;
					
					Plugin plugin = callPlugin.plugin;
					Plugin clonedPlugin = (Plugin) plugin.clone();
					
					clonedItem = (CallPlugin) callPlugin.clone();
					clonedItem.setId(WorkflowController.discoverNextWorkflowId());
					
					setNameOfCopiedItem((CallPlugin) data, clonedItem);
					
					((CallPlugin) clonedItem).plugin = clonedPlugin;
				}
				else if (clonedItem instanceof VariableItem)
				{
					VariableItem variableItem = (VariableItem)clonedItem;
					String curId = variableItem.getId();
					String newId = WorkflowController.discoverNextWorkflowId();
					variableItem.setId(newId);

					// Variable items record their id change in the same MODIFIED_GET_DATA_IDS map
					// as GetData items.
					modifiedGetDataIDs.put(curId, newId);
					Session.setAttribute("MODIFIED_GET_DATA_IDS", modifiedGetDataIDs);
				}
				else
				{
					clonedItem.setId(WorkflowController.discoverNextWorkflowId());
					// Trading partner lookup fields are cloned into a new list, so the copy's
					// lookups can be edited without affecting the source item.
					if (clonedItem instanceof TradingPartnerItem) {
						TradingPartnerItem tradingPartnerItem = (TradingPartnerItem)clonedItem;
						if(tradingPartnerItem.getTpLookUpFields() != null){
							List<Field> tpLookUpFields = Lists.newArrayList();
							for(Field fd:tradingPartnerItem.getTpLookUpFields()){
								tpLookUpFields.add((Field)fd.clone());
							}
							((TradingPartnerItem) clonedItem).setTpLookUpFields(tpLookUpFields);
						}
					}	
				}
				copy = clonedItem;
			}
			else if (data instanceof Schedule)
			{
				Schedule schedule = (Schedule) data;
				Schedule clonedSchedule = (Schedule) schedule.clone();
				copy = clonedSchedule;
			}
		}
		else
		{
			copy = data;
		}

		// Conversion also runs when clonable is false, so the node may end up with a new outbound
		// object even when nothing else was cloned.
		if((mask & OUTBOUND_SOURCE_LAYOUT) !=0)
		{
			copy = convertInBoundTypeToOurboundType(item, copy, isXML);
		}
		
		// A null copy here means clonable was set and no branch matched the data's type. The user
		// is shown an error naming the class, and null is returned for this node.
		if(clonable && copy==null)
		{
        	Shell shell = (Shell)Session.getAttribute(Session.SHELL);
        	MessageBox box = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
    		box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_COPY_OBJ_")+data.getClass());
    		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    		box.open();
			return null;
		}
		TreeItemHolder parent = new TreeItemHolder();
		parent.setData(copy);
		
		if(item.getItemCount() > 0)
		{
			ArrayList children = item.getChildren();
			for(int i = 0; i < children.size(); i++)
			{
				TreeItemHolder child = (TreeItemHolder)children.get(i);
				parent.addChild(Session.createTreeItemHolder(child, clonable, isXML, mask));
			}
		}

		return parent;
	}
	
	/**
	 * Turns inbound items into outbound equivalents for the current outbound layout. Field groups
	 * become a FieldGroupLoop or a Loop, records become a Loop, and fields become adjusted clones.
	 * Anything else, including null, is returned unchanged. The results depend on the
	 * OutboundController and DataProvider state for the screen in use.
	 */
	public static Object convertInBoundTypeToOurboundType(TreeItemHolder item, Object data, boolean isXML)
	{
		if (data instanceof FieldGroup)
		{
			FieldGroup fieldGroup = (FieldGroup)data;
			// A FieldGroupLoop is built only when the outbound data type supports field groups.
			// Otherwise a plain Loop named after the group is built in the else branch.
			if(OutboundController.isSupportFieldGroup(DataProvider.getDataType()))
			{
				FieldGroupLoop fieldGroupLoop = new FieldGroupLoop();
				fieldGroupLoop.setDescription(fieldGroup.getName());
				
				if(fieldGroup.getHl7DataType() != null){
					fieldGroupLoop.setHl7DataType(fieldGroup.getHl7DataType());
				}
				
				// The new FieldGroupLoop's field decides the path. An existing field only takes
				// the repeating flag. A missing one is replaced by a CONSTANT field carrying the
				// group's repeating flag and max repetition, and for a repeating group the loop's
				// type and source name are also set to the group's record type.
				if (fieldGroupLoop.getField() != null)
				{
					Field field = fieldGroupLoop.getField();
					field.setRepeatingField(fieldGroup.isRepeatingField());
				}
				else
				{
					Field field = new Field();
					field.setFieldType("CONSTANT");
					field.setRepeatingField(fieldGroup.isRepeatingField());
					if (fieldGroup.getField() != null && fieldGroup.getField().getMaxRepetition() != null)
					{
						field.setMaxRepetition(String.valueOf(fieldGroup.getField().getMaxRepetition()));
					}
					fieldGroupLoop.setField(field);
					if(fieldGroup.isRepeatingField()){
						fieldGroupLoop.setType(fieldGroup.getRecordType());
						fieldGroupLoop.setLoopSourceName(fieldGroup.getRecordType());
					}
				}
				
				// Edit rules are cloned into the loop's own list, so later edits on either side
				// stay separate.
				ArrayList<EditRule> editRuleList = fieldGroupLoop.getEditRuleList();                    		
				for (EditRule editRule : fieldGroup.getEditRuleList())
				{
					editRuleList.add((EditRule)editRule.clone());
				}
				
				ArrayList<EditRule> recordRuleList = fieldGroupLoop.getRecordRules();
				// The default record rule is added only when the source group has no record rules and
				// the output is not XML, database or JSON. In every other case the source record
				// rules are cloned instead.
				if(fieldGroup.getRecordRules().isEmpty() && !OutboundController.isXML() && !OutboundController.isDatabase() && !OutboundController.isJSON())
				{
					// outputs other than XML, database and JSON get a default record rule
					EditRule rule = new EditRule();
					rule.setRuleType("RECORD_RULE");
					recordRuleList.add(rule);
				}
				else
				{
					for(EditRule editRule : fieldGroup.getRecordRules())
					{
						recordRuleList.add((EditRule)editRule.clone());
					}	
				}
				data = fieldGroupLoop;
			}
			else
			{
				// The plain Loop takes only the group's name, parent string and edit rules; it
				// gets no record rules and no field from the group.
				Loop loop = new Loop();
				loop.setType(fieldGroup.getName());
				loop.setDescription(fieldGroup.getName());
				loop.setParentString(fieldGroup.getParentString("NONE"));
				loop.hasMapping = true;
				
				ArrayList<EditRule> editRuleList = loop.getEditRuleList();                    		
				for (EditRule editRule : fieldGroup.getEditRuleList())
				{
					editRuleList.add((EditRule)editRule.clone());
				}
				
				data = loop;	
			}
		}
		else if(data instanceof com.norsalor.bridgegate.Record)
		{
			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
			Loop loop = new Loop();
			loop.setType(record.getName());
			loop.setDescription(record.getName());
			loop.setParentString(record.getParentString("NONE"));
			loop.setSegmentId(record.getSegmentId());
			loop.setPositionNumber(record.getPositionNumber());
			loop.setLoopId(record.getLoopId());
			
			ArrayList<EditRule> editRuleList = loop.getEditRuleList();                    		
			for (EditRule editRule : record.getEditRuleList())
			{
				editRuleList.add((EditRule)editRule.clone());
			}

			ArrayList<EditRule> recordRuleList = loop.getRecordRules();            		
			if(record.getRecordRules().isEmpty() && !OutboundController.isXML() && !OutboundController.isDatabase() && !OutboundController.isJSON())
    		{
				// outputs other than XML, database and JSON get a default record rule
    			EditRule rule = new EditRule();
    			rule.setRuleType("RECORD_RULE");
    			recordRuleList.add(rule);
    		}
			else
			{
				for(EditRule editRule : record.getRecordRules())
				{
					recordRuleList.add((EditRule)editRule.clone());
				}	
			}
			
			// The record's field object is shared with the loop, not cloned. Under XML output with
			// an inbound XML dependency it is replaced below by a new field.
			Field hl7Field = null;
			if(record.getField() != null)
			{
				hl7Field = record.getField();
			}
			
			loop.setField(hl7Field);
			loop.hasMapping = true;
			
			loop.isXML = isXML;
			if (isXML )
			{
				String recordName = record.getName();
				// Spaces become underscores in the element name, so 'Order Line' becomes
				// 'Order_Line'.
				recordName = recordName.replace(' ', '_');
				loop.setElementName(recordName);
				
				if(OutboundController.isInboundDependencyXML())
				{
					Field field = new Field();
					field.setMapName(record.getName());
					// The new field takes its record type and parent path from the record's parent
					// record, and falls back to the record itself when it has no parent.
					com.norsalor.bridgegate.Record sourceRecord = record.getParentRecord();
					if(sourceRecord == null)
					{
						sourceRecord = record;
					}
					field.setRecordType( sourceRecord.getRecordType());
					field.setParent(sourceRecord.getParentString("NONE"));
					loop.setField(field);
				}
			}
	
			data = loop;
		}
		else if(data instanceof Field)
		{
			Field inboundField = (Field)data;
			Field outboundField = (Field)inboundField.clone();
			
			if(inboundField.isRepeatingField())
			{
				outboundField.setRepeatingField(true);
				outboundField.setSourceRepeatingField(true);
			}
			
			outboundField.isXML = isXML;
			outboundField.hasMapping = true;
			
			// Encoding overrides are kept only for fixed-length output and are cleared for every
			// other layout.
			if(!OutboundController.isFixedLength())
			{
				outboundField.setEncodingOverride(null);
			}
			
			// An inbound attribute stays an attribute only for XML output; for any other output it
			// becomes a plain field.
			if ( inboundField.isAttribute( ) )
			{
				if ( isXML )
				{
					outboundField.setIsAttribute( true );
				}
				else 
				{
					outboundField.setIsAttribute( false );
				}
			}
			TreeItemHolder sourceParent = item.getParent();
			if(sourceParent != null)
			{
				if((sourceParent.getData()) instanceof com.norsalor.bridgegate.Record )
				{
				String recordType = ((com.norsalor.bridgegate.Record)sourceParent.getData()).getName();
				outboundField.setRecordType(recordType);
				String parentRecsParentRecType = "";
				if ( ((com.norsalor.bridgegate.Record)sourceParent.getData()).getParentRecord() != null )
				{
					parentRecsParentRecType = ((com.norsalor.bridgegate.Record)sourceParent.getData()).getParentRecord().getRecordType();
				}
				if (OutboundController.isInboundDependencyXML() && outboundField.getRecordType().equals(parentRecsParentRecType) && outboundField.getRecordType().equals(parentRecsParentRecType))
				{
					outboundField.setParent(((com.norsalor.bridgegate.Record)sourceParent.getData()).getParentString("NONE") + "\u001E" + recordType);
				}
				else
				{
					outboundField.setParent(((com.norsalor.bridgegate.Record)sourceParent.getData()).getParentString("NONE"));
				}
			}
			else if(sourceParent.getData() instanceof Field)
			{
					// A field nested under another field takes that field's map name as its record
					// type.
					String recordType = ((Field)sourceParent.getData()).getMapName();
					outboundField.setRecordType(recordType);
				}
			}
			
			if(isXML)
			{
				// For XML output from XML input, the map name comes from the attribute or element
				// name and the mapped-from-attribute flag is set to match. For XML output from
				// other input, the element name is derived from the map name with spaces turned
				// into underscores.
				if(OutboundController.isInboundDependencyXML())
				{
					if(outboundField.isAttribute())
					{
						String attributeName = outboundField.getAttribName();
						outboundField.setMapName(attributeName);
						outboundField.setMappedFromAttribute(true);
					}
					else
					{
						String elementName = outboundField.getElementName();
						outboundField.setMapName(elementName);
						outboundField.setMappedFromAttribute(false);
					}
				}
				else
				{
					String mapName = outboundField.getMapName();
					if(mapName != null)
					{
						mapName = mapName.replace(' ', '_');
						outboundField.setElementName(mapName);
					}
				}
				
			}
			else
			{
				// For non-XML output from XML input, the inbound attribute or element name becomes
				// the map name and description. The XML-specific name is then cleared on the copy.
				if(OutboundController.isInboundDependencyXML())
				{
					if(inboundField.isAttribute())
					{
						String attributeName = inboundField.getAttribName();
						outboundField.setMapName(attributeName);
						outboundField.setDescr(attributeName);
						outboundField.setMappedFromAttribute(true);
						outboundField.setAttribName(null);
					}
					else
					{
						String elementName = inboundField.getElementName();
						outboundField.setMapName(elementName);
						outboundField.setDescr(elementName);
						outboundField.setMappedFromAttribute(false);
						outboundField.setElementName(null);
					}
				}
				
				// Quote and trim settings follow the screen-wide DataProvider values. After that,
				// JSON output forces quoting for ALPHA and DATE fields.
				outboundField.setQuoteData(DataProvider.getQuoteAll());
				
				if(OutboundController.isJSON() && ("ALPHA".equals(outboundField.getFieldType()) || "DATE".equals(outboundField.getFieldType())))
				{
					outboundField.setQuoteData(true);
				}

				outboundField.setTrimData(DataProvider.getTrimAll());
			}
			data = outboundField;
		}
	
		return data;
	}
	
	/**
	 * Filled once by getDatabaseTypes and never reset here, so drivers the controller learns about
	 * later do not appear.
	 */
	private static String[] databaseTypeList = null;
	
	/**
	 * Returns the database driver names sorted case-insensitively. The array is computed on the
	 * first call and the same instance is returned afterwards.
	 */
	public static String[] getDatabaseTypes()
	{
		if (databaseTypeList == null)
		{
			HashMap dbs = BridgeGateController.getInstance().getDatabaseDrivers(); 
			ArrayList tempList = Collections.list(Collections.enumeration(dbs.keySet()));
		    Collections.sort(tempList, String.CASE_INSENSITIVE_ORDER);
			databaseTypeList = (String[])tempList.toArray(new String[0]);
		}
		return databaseTypeList;
	}
	
	/**
	 * Looks up the DEFAULT_URL attribute of the named driver. A blank type, an unknown type whose
	 * null map throws inside the try, or a missing URL all give "".
	 */
	public static String getDefaultURLForDatabaseType(String databaseType)
	{
		String databaseTypeDefaultURL = null;
		
		try
		{
			HashMap dbs = BridgeGateController.getInstance().getDatabaseDrivers();
			if (databaseType != null && databaseType.trim().length() > 0)
			{
				HashMap attrMap = (HashMap)dbs.get(databaseType);
				databaseTypeDefaultURL = (String)attrMap.get("DEFAULT_URL");
			}
		} catch (Exception e) {}
		return (databaseTypeDefaultURL != null) ? databaseTypeDefaultURL : "";
	}
	
	/**
	 * The getters below create these colors lazily from the Display stored under DISPLAY and then
	 * return the same instance on every call. The first call of each getter therefore reads that
	 * attribute.
	 */
	private static Color white;
	private static Color blue;
	private static Color black;
	private static Color lightGray;
	private static Color darkGray;
	private static Color lightYellow;
	private static Color green;
	private static Color red;
	private static Color offWhite;
	private static Color selectionBlue;
	private static Color buttonBlue;
	private static Color primaryColor;
	private static Color headingBgColor;
	private static Color headingFgColor;
    private static Color selectionBgColor;
    private static Color selectionFgColor;
    
	public static Color getWhite()
	{
		if(white == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			white = new Color(display,255, 255, 255);
		}
		return white;	
	}
	
	public static Color getLightGray()
	{
		if(lightGray == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			lightGray = new Color(display, 235, 235, 235);
		}
		return lightGray;	
	}
	
	public static Color getDarkGray()
	{
		if(darkGray == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			darkGray = new Color(display,128,128,128);
		}
		return darkGray;	
	}

	public static Color getLightYellow()
	{
		if(lightYellow == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			lightYellow = new Color(display, 255, 255, 215);
		}
		return lightYellow;
	}

	public static Color getRed()
	{
		if(red == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			red = new Color(display,255,0,0);
		}
		return red;
	}

	public static Color getGreen()
	{
		if(green == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			green = new Color(display,0,255,0);
		}
		return green;	
	}
	
	public static Color getOffWhite()
	{
		if(offWhite == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			offWhite = new Color(display,245,245,245);
		}
		return offWhite;
	}
	
	public static Color getBlue()
	{
		if(blue == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			blue = new Color(display,0,0,255);
		}
		return blue;	
	}
	
	public static Color getSelectionBlue()
	{
		if(selectionBlue == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			selectionBlue = new Color(display,34,32,97);
		}
		return selectionBlue;
	}

	public static Color getBlack()
	{
		if(black == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			black = new Color(display,0,0,0);
		}
		return black;	
	}

	public static Color getButtonColor()
	{
		if(buttonBlue == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			buttonBlue = new Color(display,127,86,217);
		}
		return buttonBlue;	
	}

	public static Color getPrimaryColor()
	{
		if(primaryColor == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			primaryColor = new Color(display,44,59,120);
		}
		return primaryColor;	
	}

	public static Color getHeadingBgColor()
	{
		if(headingBgColor == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			headingBgColor = new Color(display,232,235,248);
		}
		return headingBgColor;	
	}

	public static Color getHeadingFgColor()
	{
		if(headingFgColor == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			headingFgColor = new Color(display,56,55,55);
		}
		return headingFgColor;	
	}

	public static Color getSelectionBgColor()
	{
		if(selectionBgColor == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			selectionBgColor = new Color(display,78,141,202);
		}
		return selectionBgColor;	
	}

	public static Color getSelectionFgColor()
	{
		if(selectionFgColor == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			selectionFgColor = new Color(display,255,255,255);
		}
		return selectionFgColor;	
	}

	/**
	 * Creates a bordered SWT Browser inside comp and starts loading url. createDiffScreen below
	 * does exactly the same.
	 */
	public static Browser createHelpScreen(Composite comp, String url)
	{
		Browser browser = new Browser(comp, SWT.BORDER);
		browser.setUrl(url);
		return browser;	
	}
	
	public static Browser createDiffScreen(Composite comp, String url)
	{
		Browser browser = new Browser(comp, SWT.BORDER);
		browser.setUrl(url);
		return browser;	
	}
	
	/**
	 * Renames an inbound template in the save cache. The maintenance object gets the new file
	 * name, and its entry moves from oldName to newName. The INBOUND_TEMPLATES map must already
	 * exist, and oldName must match the normalized path key used by getInboundTemplate for the old
	 * entry to be removed.
	 */
	public static void renameInboundTemplate(InboundTemplateMaintenance itMaint, String oldName, String newName)
	{
		itMaint.setFileName(newName);
		
		HashMap inboundTemplates = (HashMap)saveCache.get("INBOUND_TEMPLATES");
		inboundTemplates.remove(oldName);
		inboundTemplates.put(newName, itMaint);
	}
	
	/**
	 * Make sure you save to the Cache or else your screen won't tell the user they have unsaved data!
	 * @param templatePath
	 * @param templateName
	 * @param action
	 * @param putInSession - whether to store the result as the selected inbound template maintenance
	 */
	public static InboundTemplateMaintenance getInboundTemplate(String templatePath, String templateName, int action, boolean putInSession)
	{
		InboundTemplateMaintenance itMaint = null;
		
		// With the performance cache, the lookup order is the performance cache, then the save
		// cache, then the currently selected template if it is the requested one, and finally a
		// fresh load. The result is cached under the normalized path.
		if(action == ADD_TO_PERFORMANCE_CACHE)
		{
			HashMap inboundTemplatesPerformance = (HashMap)performanceCache.get("INBOUND_TEMPLATES");
			if(inboundTemplatesPerformance==null)
			{
				inboundTemplatesPerformance = new HashMap();
				performanceCache.put("INBOUND_TEMPLATES", inboundTemplatesPerformance);
			}

			// The key is path/name after '//' is collapsed in the path only. For example
			// 'acct//g/inbound_templates' and 't.xml' give 'acct/g/inbound_templates/t.xml'.
			templatePath = GeneralUtil.replace(templatePath, "//", "/");
			if(inboundTemplatesPerformance.get(templatePath+"/"+templateName)!=null)
			{
				itMaint = (InboundTemplateMaintenance)inboundTemplatesPerformance.get(templatePath+"/"+templateName);
			}
			else
			{
				HashMap inboundTemplatesSave= (HashMap)saveCache.get("INBOUND_TEMPLATES");
				if(inboundTemplatesSave!=null && inboundTemplatesSave.get(templatePath+"/"+templateName)!=null)
				{
					itMaint = (InboundTemplateMaintenance)inboundTemplatesSave.get(templatePath+"/"+templateName);
				}
				else if(Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE")!=null
						&& (templatePath+"/"+templateName).equalsIgnoreCase(GeneralUtil.replace(((InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE")).getFileName(), "//", "/")))
				{
					//use the selected template from the session when it is the requested one
					itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
				}
				else
				{
					//fall back to loading the template
					InboundTemplate it = new InboundTemplate();
					ConditionalTemplate ct = new ConditionalTemplate();
					ct.setName("CT");
					
					// A fresh load on the performance path lowercases the template name and
					// location. The save path below keeps their case.
					ct.setTemplateName(templateName.toLowerCase());
					it.addCondition(ct);
					it.setTemplateLocation(templatePath.toLowerCase());
					itMaint = it.getInboundTemplateMaintenance(ct.getName()); 
				}
				// Whatever was found is stored in the performance cache, including objects taken
				// from the save cache or the session. Both caches can therefore hold the same
				// object.
				inboundTemplatesPerformance.put(templatePath+"/"+templateName, itMaint);
			}
		}
		else // ADD_TO_SAVE_CACHE or DO_NOT_CACHE
		{
			HashMap inboundTemplatesSave= (HashMap)saveCache.get("INBOUND_TEMPLATES");
			// With DO_NOT_CACHE the new map is never put into saveCache, so a template loaded
			// below is returned but not kept.
			if(inboundTemplatesSave==null)
			{
				inboundTemplatesSave = new HashMap();
				if(action == ADD_TO_SAVE_CACHE)
					saveCache.put("INBOUND_TEMPLATES", inboundTemplatesSave);
			}
			
			if(action == ADD_TO_SAVE_CACHE)
			{
				// The read-only check uses the path before '//' is collapsed and only sets the
				// status bar text.
				if(Utils.isReadOnly(BridgeGateController.getInstance().getAccountRootDir()+"/"+templatePath+"/"+templateName))
				{
					StatusbarManager.setPanel3(LocalizedText.getLocalizedString("STAT_READ_ONLY"));
				}
				else
				{
					StatusbarManager.setPanel3("");
				}
			}
			
			templatePath = GeneralUtil.replace(templatePath, "//", "/");
			if(inboundTemplatesSave.get(templatePath+"/"+templateName)!=null)
			{
				itMaint= (InboundTemplateMaintenance)inboundTemplatesSave.get(templatePath+"/"+templateName);
			}
			else
			{
				InboundTemplate it = new InboundTemplate();
				ConditionalTemplate ct = new ConditionalTemplate();
				ct.setName("CT");
				
				ct.setTemplateName(templateName);
				it.addCondition(ct);
				it.setTemplateLocation(templatePath);
				itMaint = it.getInboundTemplateMaintenance(ct.getName());
				if(action == ADD_TO_SAVE_CACHE)
				{
					inboundTemplatesSave.put(templatePath+"/"+templateName, itMaint);
					// The XML produced right after loading is kept under
					// INBOUND_TEMPLATES_ORIGINAL with the same key, as the baseline for the copy
					// being edited.
					String xml = itMaint.saveTemplate(false);
					
					HashMap inboundTemplatesOriginal = (HashMap)saveCache.get("INBOUND_TEMPLATES_ORIGINAL");
					if(inboundTemplatesOriginal==null)
					{
						inboundTemplatesOriginal = new HashMap();
						saveCache.put("INBOUND_TEMPLATES_ORIGINAL", inboundTemplatesOriginal);
					}
					inboundTemplatesOriginal.put(templatePath+"/"+templateName, xml);
				}
			}
			
			HashMap inboundTemplatesPerformance = (HashMap)performanceCache.get("INBOUND_TEMPLATES");
			if(inboundTemplatesPerformance!=null)
			{
				// An existing performance entry is replaced so both caches point at the same
				// object. No new performance entry is created on this path.
				if(inboundTemplatesPerformance.get(templatePath+"/"+templateName)!=null)
				{
					inboundTemplatesPerformance.put(templatePath+"/"+templateName,itMaint);
				}
			}
		}

		// putInSession makes the result the SELECTED_INBOUND_TEMPLATE_MAINTENANCE, which
		// removeFromSaveCache treats as the template whose screen is open.
		if(putInSession)
			Session.setAttribute(Session.SELECTED_INBOUND_TEMPLATE_MAINTENANCE, itMaint);
		
		return itMaint;
	}
	
	/**
	 * Make sure you save to the Cache or else your screen won't tell the user they have unsaved data!
	 * @param templatePath
	 * @param templateName
	 * @param action - one of ADD_TO_SAVE_CACHE, ADD_TO_PERFORMANCE_CACHE or DO_NOT_CACHE
	 */
	public static InboundTemplateMaintenance getInboundTemplate(String templatePath, String templateName, int action)
	{
		// This overload always stores the result as the selected inbound template.
		return getInboundTemplate(templatePath, templateName, action, true);
	}
	
	/**
	 * Moves an outbound template's save-cache entry from oldName to newName and renames its
	 * maintenance object. OUTBOUND_TEMPLATES must already exist. Its keys are lowercased,
	 * '//'-collapsed paths, so oldName must be in that form for the old entry to be removed.
	 */
	public static void renameOutboundTemplate(OutboundTemplate ot, String oldName, String newName)
	{
		OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance(); 
		otMaint.setFileName(newName);
		
		HashMap outboundTemplates = (HashMap)saveCache.get("OUTBOUND_TEMPLATES");
		outboundTemplates.remove(oldName);
		outboundTemplates.put(newName, ot);
	}
	
	/**
	 * 
	 * @param templatePath
	 * @param templateName
	 * @param doCache - whether to put to cache, or just retrieve
	 */
	public static OutboundTemplateMaintenance getOutboundTemplate(String templatePath, String templateName, boolean doCache)
	{
		// Returns the maintenance object for an outbound template and, on both hit and miss, makes
		// it and its template the selected outbound ones in the session. doCache stores a newly
		// loaded template along with its baseline XML; without it, a miss is loaded but not kept.
		HashMap outboundTemplates = (HashMap)saveCache.get("OUTBOUND_TEMPLATES");
		if(outboundTemplates == null)
		{
			outboundTemplates = new HashMap();
			if(doCache)
			{
				saveCache.put("OUTBOUND_TEMPLATES", outboundTemplates);
			}
		}
		
		if(doCache)
		{
			if(Utils.isReadOnly(BridgeGateController.getInstance().getAccountRootDir()+"/"+templatePath+"/"+templateName))
			{
				StatusbarManager.setPanel3(LocalizedText.getLocalizedString("STAT_READ_ONLY"));
			}
			else
			{
				StatusbarManager.setPanel3("");
			}
		}
		
		// Path and name are lowercased and '//' is collapsed, so 'Acct//Out' and 'T.xml' give
		// 'acct/out/t.xml'. Both the lookup and the store use this key.
		String s = 	templatePath.toLowerCase() + "/" + templateName.toLowerCase();
		s = GeneralUtil.replace(s, "//", "/");
		if(outboundTemplates.get(s.toLowerCase())!=null)
		{
			OutboundTemplate ot = (OutboundTemplate)outboundTemplates.get(s);
			OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance(); 

			Session.setAttribute(Session.SELECTED_OUTBOUND_TEMPLATE, ot);
			Session.setAttribute(Session.SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE, otMaint);
			return otMaint;
		}
		else
		{
			OutboundTemplate ot = new OutboundTemplate();
			ot.setName("INTERNAL_NEW");
			ot.setTemplateLocation(templatePath);
			ot.setTemplateFileName(templateName);
			
			OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance();
			HashMap th = otMaint.getTemplateHeader(); 
			String dependencies = (String)th.get("DEPENDENCIES");
			if(dependencies !=null && dependencies.trim().length()>0)
			{
				StringTokenizer tokenizer = new StringTokenizer(dependencies,",");
				while(tokenizer.hasMoreTokens())
				{
					String thisInbound = tokenizer.nextToken();
					ConditionalTemplate ct = new ConditionalTemplate();
					ct.setName("INTERNAL_NEW");
					
					ct.setTemplateName(thisInbound+".xml");
					InboundTemplate it = new InboundTemplate();
					it.addCondition(ct);
				}
			}
			
			Session.setAttribute(Session.SELECTED_OUTBOUND_TEMPLATE, ot);
			Session.setAttribute(Session.SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE, otMaint);
			
			if(doCache)
			{
				// The template is stored under the same normalized key that is used for lookup.
				outboundTemplates.put(s, ot);
				String xml = otMaint.saveTemplate(false);
				
				HashMap outboundTemplatesOriginal = (HashMap)saveCache.get("OUTBOUND_TEMPLATES_ORIGINAL");
				if(outboundTemplatesOriginal==null)
				{
					outboundTemplatesOriginal = new HashMap();
					saveCache.put("OUTBOUND_TEMPLATES_ORIGINAL", outboundTemplatesOriginal);
				}
				outboundTemplatesOriginal.put(s, xml);
			}
			
			return otMaint;
		}
	}
	
	
	/*
	 * Checks whether the inbound template is in the save cache
	 */
	public static boolean isInboundTemplateInSaveCache(String wfGroupName,String templateName)
	{
		// Builds the key account/group/inbound_templates/name from the session account, without
		// lowercasing or collapsing '//'. It matches only entries stored under exactly that text.
		// An empty map is created and stored when none exists.
		HashMap inboundTemplates = (HashMap)saveCache.get("INBOUND_TEMPLATES");
		if(inboundTemplates == null)
		{
			inboundTemplates = new HashMap();
			saveCache.put("INBOUND_TEMPLATES", inboundTemplates);
		}
		
		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		String templatePath = accountName+"/"+wfGroupName+"/inbound_templates";

		if(inboundTemplates.get((templatePath+"/"+templateName))!=null)
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Checks whether the outbound template is in the save cache
	 */
	public static boolean isOutboundTemplateInSaveCache(String wfGroupName, String templateName)
	{
		// Works like the inbound check, except that the template name, but not the account or
		// group, is lowercased to match keys stored by getOutboundTemplate.
		HashMap outboundTemplates = (HashMap)saveCache.get("OUTBOUND_TEMPLATES");
		if(outboundTemplates == null)
		{
			outboundTemplates = new HashMap();
			saveCache.put("OUTBOUND_TEMPLATES", outboundTemplates);
		}

		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		String templatePath = accountName+"/"+wfGroupName+"/outbound_templates";

		if(outboundTemplates.get((templatePath+"/"+templateName.toLowerCase()))!=null)
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Checks whether the workflow is in the save cache
	 */
	public static boolean isWorkflowInSaveCache(String workflowName, String workflowGroupName, String accountName)
	{
		// Scans all cached workflows, comparing workflow name, group name and account name
		// case-insensitively; the map's keys are not used. An empty map is created and stored when
		// none exists.
		HashMap workflows = (HashMap)saveCache.get("WORKFLOWS");
		if(workflows == null)
		{
			workflows = new HashMap();
			saveCache.put("WORKFLOWS", workflows);
		}

		Iterator it = workflows.values().iterator();
		while(it.hasNext())
		{
			Workflow thisWorkflow = (Workflow)it.next();
			if(thisWorkflow.getName().toLowerCase().equals(workflowName.toLowerCase())
					&& thisWorkflow.getWfGroup().getName().toLowerCase().equals(workflowGroupName.toLowerCase())
					&& thisWorkflow.getWfGroup().getAccountName().toLowerCase().equals(accountName.toLowerCase()))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Runs the same case-insensitive scan for schedules, whose workflow group is held as a plain
	 * name string.
	 */
	public static boolean isScheduleInSaveCache(String scheduleName, String workflowGroupName, String accountName)
	{
		HashMap schedules = (HashMap)saveCache.get("SCHEDULES");
		if(schedules == null)
		{
			schedules = new HashMap();
			saveCache.put("SCHEDULES", schedules);
		}
		
		Iterator it = schedules.values().iterator();
		while(it.hasNext())
		{
			Schedule thisSchedule = (Schedule)it.next();
			if (thisSchedule.getName().toLowerCase().equals(scheduleName.toLowerCase())
					&& thisSchedule.getWfGroup().toLowerCase().equals(workflowGroupName.toLowerCase())
					&& thisSchedule.getAccountName().toLowerCase().equals(accountName.toLowerCase()))
			{
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Returns the first cached workflow whose name, group and account match ignoring case, or null
	 * when none does.
	 */
	public static Workflow getWorkflowFromCache(String workflowName, String workflowGroupName, String accountName)
	{
		HashMap workflows = (HashMap)saveCache.get("WORKFLOWS");
		if(workflows == null)
		{
			workflows = new HashMap();
			saveCache.put("WORKFLOWS", workflows);
		}

		Iterator it = workflows.values().iterator();
		while(it.hasNext())
		{
			Workflow thisWorkflow = (Workflow)it.next();
			if(thisWorkflow.getName().toLowerCase().equals(workflowName.toLowerCase())
					&& thisWorkflow.getWfGroup().getName().toLowerCase().equals(workflowGroupName.toLowerCase())
					&& thisWorkflow.getWfGroup().getAccountName().toLowerCase().equals(accountName.toLowerCase()))
			{
				return thisWorkflow;
			}
		}
		return null;
	}
	
	public static Schedule getScheduleFromCache(String scheduleName, String workflowGroupName, String accountName)
	{
		HashMap schedules = (HashMap)saveCache.get("SCHEDULES");
		if(schedules == null)
		{
			schedules = new HashMap();
			saveCache.put("SCHEDULES", schedules);
		}
		Iterator it = schedules.values().iterator();
		while(it.hasNext())
		{
			Schedule thisSchedule = (Schedule)it.next();
			if (thisSchedule.getName().toLowerCase().equals(scheduleName.toLowerCase())
					&& thisSchedule.getWfGroup().toLowerCase().equals(workflowGroupName.toLowerCase())
					&& thisSchedule.getAccountName().toLowerCase().equals(accountName.toLowerCase()))
				return thisSchedule;
		}
		return null;				
	}
	
	/**
	 * Starts tracking a workflow for editing. The status bar is marked read-only when the
	 * workflow's XML file is read-only. On the first add the workflow is stored keyed by itself,
	 * with a baseline of its serialized XML under WORKFLOWS_ORIGINAL. A workflow already present
	 * keeps its first baseline.
	 */
	public static void addWorkflowToCache(Workflow workflow)
	{
		HashMap workflows = (HashMap)saveCache.get("WORKFLOWS");
		if(workflows == null)
		{
			workflows = new HashMap();
			saveCache.put("WORKFLOWS", workflows);
		}

		if(Utils.isReadOnly(BridgeGateController.getInstance().getAccountRootDir()+"/"+Session.getAttribute(Session.ACCOUNT_NAME)+"/"
				+workflow.getWfGroup().getName()+"/"+workflow.getName()+".xml"))
		{
			StatusbarManager.setPanel3(LocalizedText.getLocalizedString("STAT_READ_ONLY"));
		}
		else
		{
			StatusbarManager.setPanel3("");
		}

		// containsValue scans every entry and compares using Workflow.equals.
		if(!workflows.containsValue(workflow))
		{
			workflows.put(workflow, workflow);
			WorkFlowTemplateMaintenance wfMaint = new WorkFlowTemplateMaintenance(); 
			String xml = wfMaint.saveWorkflow(workflow.getWfGroup(), workflow, false);
			HashMap wfTemplatesOriginal = (HashMap)saveCache.get("WORKFLOWS_ORIGINAL");
			if(wfTemplatesOriginal==null)
			{
				wfTemplatesOriginal = new HashMap();
				saveCache.put("WORKFLOWS_ORIGINAL", wfTemplatesOriginal);
			}
			wfTemplatesOriginal.put(workflow, xml);
		}
	}
	
	/**
	 * Schedules are keyed by their key string, and the baseline XML under SCHEDULES_ORIGINAL uses
	 * the same key. A schedule already present keeps its first baseline. The read-only check looks
	 * at the file under the group's schedules folder.
	 */
	public static void addScheduleToCache(Schedule schedule)
	{
		HashMap schedules = (HashMap)saveCache.get("SCHEDULES");
		if(schedules == null)
		{
			schedules = new HashMap();
			saveCache.put("SCHEDULES", schedules);
		}

		if(Utils.isReadOnly(BridgeGateController.getInstance().getAccountRootDir()+"/"+Session.getAttribute(Session.ACCOUNT_NAME)+"/"
				+schedule.getWfGroup()+"/schedules/"+schedule.getName()+".xml"))
		{
			StatusbarManager.setPanel3(LocalizedText.getLocalizedString("STAT_READ_ONLY"));
		}
		else
		{
			StatusbarManager.setPanel3("");
		}
		
		if (!schedules.containsKey(schedule.getKey().getKeyString()))
		{
			schedules.put(schedule.getKey().getKeyString(), schedule);
			String xml = ScheduleTemplateMaintenance.saveSchedule(schedule, false);
			HashMap schTemplatesOriginal = (HashMap)saveCache.get("SCHEDULES_ORIGINAL");
			if(schTemplatesOriginal==null)
			{
				schTemplatesOriginal = new HashMap();
				saveCache.put("SCHEDULES_ORIGINAL", schTemplatesOriginal);
			}
			schTemplatesOriginal.put(schedule.getKey().getKeyString(), xml);
		}
	}
	
	/**
	 * Stops tracking an inbound template after a save or close. Without forceDelete, the template
	 * currently selected in the session stays cached and its baseline is refreshed to the current
	 * XML, so the open screen counts as unchanged. Otherwise every save-cache entry holding this
	 * exact object is removed, its baseline is dropped, and the web UIs are reloaded.
	 */
	public static void removeFromSaveCache(InboundTemplateMaintenance itMaint, boolean forceDelete)
	{
		try
		{
			// When the template has a file name, its parser cache entry is dropped first, before
			// any other decision, so the next parse reads the file again.
			if(itMaint!=null && itMaint.getFileName()!=null)
				InputTemplateXMLParser.removeFromCache(itMaint.getFileName());
		}
		catch(Exception e)
		{
		}
		
		// The baseline is looked up by conditionalTemplateFileName, so removal only works when
		// that value matches the key the baseline was stored under.
		String cacheKey = itMaint.conditionalTemplateFileName;
		
		if(!forceDelete)
		{
			InboundTemplateMaintenance testitMaint = (InboundTemplateMaintenance)Session.getAttribute(Session.SELECTED_INBOUND_TEMPLATE_MAINTENANCE);
			if (itMaint !=null && testitMaint == itMaint)
			{
				System.out.println("<SaveDialog> Not removing this Inbound Template from cache, screen is open");
				HashMap inboundTemplatesOriginal = (HashMap)saveCache.get("INBOUND_TEMPLATES_ORIGINAL");
				if(cacheKey!=null)
				{
					inboundTemplatesOriginal.put(cacheKey,itMaint.saveTemplate(false));
				}
				return;
			}
		}
		
		HashMap inboundTemplates = (HashMap)saveCache.get("INBOUND_TEMPLATES");

		Iterator it2 = inboundTemplates.keySet().iterator();
		while(it2.hasNext())
		{
			String key = (String)it2.next();
			InboundTemplateMaintenance thisItMaint = (InboundTemplateMaintenance)inboundTemplates.get(key);
			// Matching is by identity, so a different object loaded for the same file stays
			// cached.
			if(itMaint == thisItMaint)
			{
				it2.remove();
			}
		}

		HashMap inboundTemplatesOriginal = (HashMap)saveCache.get("INBOUND_TEMPLATES_ORIGINAL");
		if(cacheKey!=null)
		{
			inboundTemplatesOriginal.remove(cacheKey);
		}
		
		SashManager.readloadWebUIs();	//reload the web UI to refresh the templates
	}
	

	public static void removeFromInboundSaveCache(String key)
	{
		try{
			HashMap inboundTemplates = (HashMap)saveCache.get("INBOUND_TEMPLATES");
			inboundTemplates.remove(key);
		}
		catch(Exception e)
		{}
	}
	
	public static void removeFromOutboundSaveCache(String key)
	{
		try{
			HashMap outboundTemplates = (HashMap)saveCache.get("OUTBOUND_TEMPLATES");
			outboundTemplates.remove(key);

		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Outbound version of the removal. The cache key is the maintenance object's file name, and
	 * entries are matched by comparing each cached template's maintenance object by identity. A
	 * null otMaint skips the parser and cache removal but still reloads the web UIs.
	 */
	public static void removeFromSaveCache(OutboundTemplateMaintenance otMaint, boolean forceDelete)
	{
		try
		{
			if(otMaint!=null && otMaint.getFileName()!=null)
				OutputTemplateXMLParser.removeFromCache(otMaint.getFileName());
		}
		catch(Exception e)
		{
		}

		String cacheKey = null;
		
		if(otMaint!=null)
		{
			cacheKey = otMaint.getFileName();
		}
		
		if(!forceDelete)
		{
			OutboundTemplateMaintenance testotMaint = (OutboundTemplateMaintenance)Session.getAttribute(Session.SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE);
			if (otMaint !=null && testotMaint == otMaint)
			{
				System.out.println("<SaveDialog> Not removing this Outbound Template from cache, screen is open");
				HashMap outboundTemplatesOriginal = (HashMap)saveCache.get("OUTBOUND_TEMPLATES_ORIGINAL");
				if(cacheKey!=null)
				{
					outboundTemplatesOriginal.put(cacheKey,otMaint.saveTemplate(false));
				}
				return;
			}
		}
		
		if(otMaint!=null)
		{
			HashMap outboundTemplates = (HashMap)saveCache.get("OUTBOUND_TEMPLATES");

			Iterator it2 = outboundTemplates.keySet().iterator();
			while(it2.hasNext())
			{
				String key = (String)it2.next();
				OutboundTemplate thisOt = (OutboundTemplate)outboundTemplates.get(key);
				OutboundTemplateMaintenance thisOtMaint = thisOt.getOutboundTemplateMaintenance();
				if(otMaint == thisOtMaint)
				{
					it2.remove();
				}
			}
		}
		
		HashMap outboundTemplatesOriginal = (HashMap)saveCache.get("OUTBOUND_TEMPLATES_ORIGINAL");
		if(cacheKey!=null)
		{
			outboundTemplatesOriginal.remove(cacheKey);
		}
		SashManager.readloadWebUIs();		//reload the web UI to refresh the templates
	}
	
	/**
	 * Workflow version of the removal. The workflow's group map is reloaded in
	 * BridgeGateController and the web UIs are refreshed first, whether or not the workflow is
	 * removed afterwards.
	 */
	public static void removeFromSaveCache(Workflow wf, boolean forceDelete)
	{
		try{
			if(wf!=null && wf.getWfGroup()!=null)
			{
				BridgeGateController bc = BridgeGateController.getInstance();
				
				bc.reloadWfGroupMap(bc.getWfGroupByName(wf.getWfGroup().getAccountName(), wf.getWfGroup().getName()));
			}
		}
		catch(Exception e)
		{
		}
		SashManager.readloadWebUIs();		//reload the web UI to refresh the templates
		
		if(!forceDelete)
		{
			// Without forceDelete, nothing is removed unless SELECTED_WORKFLOW holds a Workflow; a
			// null or other selection returns here. If the selection is this workflow, its
			// baseline is refreshed and it stays cached. If a different workflow is selected,
			// removal continues.
			if(Session.getAttribute(Session.SELECTED_WORKFLOW) instanceof Workflow )
			{
				Workflow testWF = (Workflow)Session.getAttribute(Session.SELECTED_WORKFLOW);
				if (wf !=null && testWF == wf)
				{
					System.out.println("<SaveDialog> Not removing this Workflow from cache, screen is open");
					HashMap wfTemplatesOriginal = (HashMap)saveCache.get("WORKFLOWS_ORIGINAL");
					WorkFlowTemplateMaintenance wfMaint = new WorkFlowTemplateMaintenance(); 
					wfTemplatesOriginal.put(wf, wfMaint.saveWorkflow(wf.getWfGroup(), wf, false));
					return;
				}
			}
			else 
			{
				return;
			}
		}
		
		HashMap workflows = (HashMap)saveCache.get("WORKFLOWS");
		if(workflows != null)
		{
			Iterator it2 = workflows.values().iterator();
			while(it2.hasNext())
			{
				Workflow thisWorkflow = (Workflow)it2.next();
				if(wf == thisWorkflow)
				{
					it2.remove();
				}
			}
		}
		
		HashMap wfTemplatesOriginal = (HashMap)saveCache.get("WORKFLOWS_ORIGINAL");
		if (wfTemplatesOriginal != null && wf!=null)
		{
			wfTemplatesOriginal.remove(wf);
		}
	}
	
	/**
	 * Schedule version of the removal. It removes the entry by key string and then any other entry
	 * holding the same object. Failures are printed, not rethrown.
	 */
	public static void removeFromSaveCache(Schedule sch, boolean forceDelete)
	{
		try
		{
			if(!forceDelete)
			{
				Schedule testSch = (Schedule)Session.getAttribute(Session.SELECTED_SCHEDULE);
				// The baseline is refreshed, and the schedule kept, only when it is the schedule
				// currently selected in the session.
				if (sch != null && testSch == sch)
				{
					System.out.println("<SaveDialog> Not removing this Schedule from cache, screen is open");
					HashMap schTemplatesOriginal = (HashMap)saveCache.get("SCHEDULES_ORIGINAL");
					schTemplatesOriginal.put(sch.getKey().getKeyString(), ScheduleTemplateMaintenance.saveSchedule(sch, false));
					return;
				}
			}
		
			HashMap schedules = (HashMap)saveCache.get("SCHEDULES");
			if (schedules != null)
			{
				schedules.remove(sch.getKey().getKeyString());
				Iterator it2 = schedules.values().iterator();
				while(it2.hasNext())
				{
					Schedule thisSchedule = (Schedule)it2.next();
					if(sch == thisSchedule)
					{
						it2.remove();
					}
				}
			}
		
			HashMap schTemplatesOriginal = (HashMap)saveCache.get("SCHEDULES_ORIGINAL");
			schTemplatesOriginal.remove(sch.getKey().getKeyString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The getters below build these fonts lazily from the display's system font by changing
	 * height, style or face in every FontData entry. Each font is then cached and reused.
	 */
	private static Font dialogTitleFont;
	private static Font dialogDescriptionFont;
	private static Font monospaceFont;
	private static Font defaultSystemFontSmall;
	private static Font defaultStatusbarFont;

	public static Font getDialogTitleFont()
	{
		if(dialogTitleFont == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setHeight(12);
				fontData[i].setStyle(SWT.BOLD);
			}
			dialogTitleFont = new Font(display, fontData);
		}
		return dialogTitleFont;
	}
	
	public static Font getDialogDescriptionFont()
	{
		if(dialogDescriptionFont == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setHeight(10);
				fontData[i].setStyle(SWT.BOLD);
			}
			dialogDescriptionFont = new Font(display, fontData);
		}
		return dialogDescriptionFont;
	}
	
	/**
	 * Keeps the system font's style but switches the face name to Courier at 10 points.
	 */
	public static Font getMonospaceFont()
	{
		if(monospaceFont == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) 
			{
				fontData[i].setHeight(10);
				fontData[i].setName("Courier");
			}
			monospaceFont = new Font(display, fontData);
		}
		return monospaceFont;
	}
	
	public static Font getDefaultSystemFontSmall()
	{
		if(defaultSystemFontSmall == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setHeight(8);
			}
			defaultSystemFontSmall = new Font(display, fontData);
		}
		return defaultSystemFontSmall;
	}
	
	public static Font getDefaultStatusbarFont()
	{
		if(defaultStatusbarFont == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			// Built from a fixed face name, size 8 and bold, rather than derived from the system
			// font like the others.
			defaultStatusbarFont = new Font(display, "ariel", 8, SWT.BOLD);
		}
		return defaultStatusbarFont;
	}

	/**
	 * The bold and normal system fonts are cached in the package-private fields systemFontBold and
	 * systemFontNormal, which are declared further down.
	 */
	public static Font getDefaultSystemFontAsBold()
	{
		if(Session.systemFontBold == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			for (int i = 0; i < fontData.length; i++) 
			{
				fontData[i].setStyle(SWT.BOLD);
			}
			Session.systemFontBold = new Font(display, fontData);
		}
		return Session.systemFontBold;
	}
	
	public static Font getDefaultSystemFont()
	{
		if(Session.systemFontNormal == null)
		{
			Display display = (Display)Session.getAttribute(Session.DISPLAY);
			Font initialFont = display.getSystemFont();
			FontData[] fontData = initialFont.getFontData();
			Session.systemFontNormal = new Font(display, fontData);
		}
		return Session.systemFontNormal;
	}
	

	
	/**
	 * Returns the host address of the server that SystemManager reports as local.
	 */
	public static String getLocalIPAddress()
	{
		return (SystemManager.getLocalServer()).getHostAddress();
	}

	static Font systemFontBold;

	static Font systemFontNormal;

	/**
	 * Queues the legacy schedule check on the UI thread with asyncExec and returns at once. The
	 * runnable shows a small modal window centred on the workbench with a loading message and sets
	 * a wait cursor. It then runs the check synchronously, closes the window, and clears the
	 * cursor.
	 */
	public static void checkForLegacySchedules(final Shell shell)
	{
		Runnable legacyPrompter= new Runnable() {
			public void run() {
				Shell splashScreen = new Shell(shell.getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL );
				// The window title depends on the product brand the client reports.
				if("CLEARSENSE".equals(ClientController.getProductBrand())) {
					splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
				} else {
					splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
				}
				int x =  XMLEditor.getCenterXofWorkbench(300);
				int y =  XMLEditor.getCenterYofWorkbench(70);
				splashScreen.setSize(300,70);
				splashScreen.setLocation(x,y);
				Label lblMessage= new  Label(splashScreen,SWT.NONE);
				lblMessage.setText(LocalizedText.getLocalizedString("FRG_LOADING_WORKBENCH_PLEASE_WAIT"));
				lblMessage.setSize(300,70);
	
				shell.setCursor(new Cursor(shell.getDisplay(),SWT.CURSOR_WAIT));
				splashScreen.open();
				
				// Any dialog the check opens appears while the loading window is still shown,
				// because both run inside this one runnable.
				doCheckForLegacySchedules(shell);
				
				splashScreen.dispose();
				shell.setCursor(null);
			}
	
		};
		shell.getDisplay().asyncExec(legacyPrompter);
	}
	
	
	/**
	 * When legacy schedules exist for the current account, asks whether to migrate them; nothing
	 * happens without an account or when the user answers No. Migration failures are logged, with
	 * one entry for each workflow that was not updated. The user sees an error that includes the
	 * cause's message when there is one.
	 */
	private static void doCheckForLegacySchedules(Shell shell)
	{
		MessageBox mb;
		
		String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
		if (accountName == null)
		{
			return;
		}
		
		if (LegacyScheduleMigrator.legacySchedulesExist(accountName))
		{
			mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setMessage(LocalizedText.getLocalizedString("BOX_LEGACY_SCHEDS"));
			mb.setText(LocalizedText.getLocalizedString("TIT_LEGACY_SCHEDS"));
			int response = mb.open();
			if (response == SWT.YES)
			{	
				try
				{
					LegacyScheduleMigrator.migrateLegacySchedules(accountName);
					
					String title = LocalizedText.getLocalizedString("TIT_SCHED_UPGRADE_SUCCEEDED");
					String msg = LocalizedText.getLocalizedString("MSG_SCHED_UPGRADE_SUCCEEDED");
					mb = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					mb.setMessage(msg);
					mb.setText(title);
					mb.open();
				}
				catch (ScheduleMigrationException sme)
				{
					Log.error(Session.class, sme.getMessage(), sme);
					for (Throwable t : sme.getWorkflowsNotUpdated().values())
					{
						Log.error(Session.class, t.getMessage(), t);
					}
					
					String title = LocalizedText.getLocalizedString("TIT_SCHED_UPGRADE_FAILED");
					String msg = LocalizedText.getLocalizedString("MSG_SCHED_UPGRADE_FAILED");
					if (sme.getCause() != null)
					{
						msg += "\n" + sme.getCause().getMessage();
					}
					
					mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setMessage(msg);
					mb.setText(title);
					mb.open();
				}
			}
		}
	}
	
	/**
	 * Loads template revision ids on a separate thread so the caller is not blocked. The thread is
	 * not returned, so the caller cannot wait for it.
	 */
	public static void checkTemplateRevisionIds()
	{
		Thread t = new Thread("REVISION_ID_THREAD")
		{
			@Override
			public void run()
			{
				TemplateRevisionUtil.loadRevisionIds();
			}
		};
		t.start();
	}
	
	/**
	 * The repository menu is enabled whenever a product type is configured. Otherwise it is
	 * enabled only when the session account is in SERVER_ACCOUNTS, which getAllAccountsForUser
	 * fills. A missing list throws inside the try and gives false.
	 */
	public static boolean enableRepositoryMenu()
	{
		if(ClientController.getProductType() != null)
		{
			return true;
		}
		
		try
		{
			String accountName = (String)Session.getAttribute(Session.ACCOUNT_NAME);
			ArrayList serverAccounts = (ArrayList)Session.getAttribute(Session.SERVER_ACCOUNTS);
			if(serverAccounts.indexOf(accountName) != -1)
			{
				return true;
			}
			return false;
		} 
		catch (Exception e)
		{
			System.out.println("Code reached here enableRepositoryMenu>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The transfer menu needs RIGHTS_FOR_TEMPLATE_TRANSFER to equal 'TRUE' exactly and no product
	 * type configured. Every other combination returns false.
	 */
	public static boolean enableTransferMenu()
	{
		boolean retVal = false;
		
		try
		{
			boolean hasTemplatetransferRights = false;
			if(Session.getAttribute(Session.RIGHTS_FOR_TEMPLATE_TRANSFER) != null)
			{
				hasTemplatetransferRights = "TRUE".equals(Session.getAttribute(Session.RIGHTS_FOR_TEMPLATE_TRANSFER));
			}
			
			if(!hasTemplatetransferRights)
			{
				retVal = false;
			}
			else if(ClientController.getProductType() == null)
			{
				retVal = true;
			}
			else
			{
				retVal = false;
			}
		} 
		catch (Exception e)
		{
			System.out.println("Code reached here enableTransferMenu>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			e.printStackTrace();
			retVal = false;
		}
		
		return retVal;
	}

	/**
	 * Builds the server combo entries. It reloads the client settings, cuts each URL at
	 * '/portal/gui', and dedupes by the cut URL, with a later alias replacing an earlier one. When
	 * showAlias is set and the alias is non-empty and differs from the URL, the alias is shown
	 * instead. The result is sorted case-insensitively.
	 */
	public static String[] getAvailableServersForCombo(boolean showAlias)
	{
		ClientController client = ClientController.getInstance();
		client.reload();
		ArrayList availableServers = ClientController.getAvailableServers();
		HashMap removeDuplicates = new HashMap();
		
		for(int i=0; i<availableServers.size();i++)
		{
			HashMap hm = (HashMap)availableServers.get(i);
			String url = (String)hm.get("URL");
			String alias = ((String)hm.get("ALIAS")).trim();
			if (url.indexOf("/portal/gui") != -1)
			{
				url = url.substring(0, url.indexOf("/portal/gui"));
			}
			
			removeDuplicates.put(url, alias);
		}
		
		ArrayList<String> servers = new ArrayList<String>();
		int count=0;
		Iterator it = removeDuplicates.keySet().iterator();
		while(it.hasNext())
		{
			String url = (String)it.next();
			String alias = (String)removeDuplicates.get(url);
			if(showAlias && alias.length()>0 && !url.equals(alias))
			{
				url =alias;
			}
			servers.add(url);
		}
		List<String> sortedList = servers.stream()
            							 .sorted(String.CASE_INSENSITIVE_ORDER)
            							 .collect(Collectors.toList());        		       							 
		return sortedList.stream().toArray(String[]::new);
	}

	/**
	 * Returns the alias of the first server whose URL equals svrURL exactly. It returns "" when
	 * none matches or when the alias is just the URL.
	 */
	public static String getServerAlias(String svrURL)
	{
		ArrayList availableServers = ClientController.getAvailableServers();
		for(int i=0; i<availableServers.size();i++)
		{
			HashMap hm = (HashMap)availableServers.get(i);
			String url = (String)hm.get("URL");
			String alias = ((String)hm.get("ALIAS")).trim();
			if (url.equals(svrURL))
			{
				if(alias.equals(url))
					return "";
				return alias;
			}
		}
		
		return "";
	}

	/**
	 * Resolves a combo entry back to a URL. The first server whose URL or alias equals svrURL
	 * wins, and text that matches none is returned unchanged.
	 */
	public static String getServerIfAlias(String svrURL)
	{
		ArrayList availableServers = ClientController.getAvailableServers();
		for(int i=0; i<availableServers.size();i++)
		{
			HashMap hm = (HashMap)availableServers.get(i);
			String url = (String)hm.get("URL");
			String alias = ((String)hm.get("ALIAS")).trim();
			if (url.equals(svrURL))
				return url;
			else if(svrURL.equals(alias))
				return url;
		}
		return svrURL;
	}	
	
	/**
	 * Searches the DATA_DEPOT list filled by refreshDataDepots for the first depot with this id. A
	 * null id, a missing list or no match gives null.
	 */
	public static DataDepot getDataDepotByID(String id)
	{
		DataDepot depot = null;
		
		if (id != null)
		{
			List<DataDepot> depots = (List<DataDepot>)Session.getAttribute("DATA_DEPOT");
			if (depots != null)
			{
				for (Iterator iterator =  depots.iterator(); iterator.hasNext(); )
				{
					DataDepot candidate = (DataDepot)iterator.next();
					if (id.equals(candidate.getId()))
					{
						depot = candidate;
						break;
					}
				}
			}
		}
		
		return depot;
	}
	
	/**
	 * Does the same search as getDataDepotByID, but compares depot names exactly.
	 */
	public static DataDepot getDataDepotByName(String name)
	{
		DataDepot depot = null;
		
		if (name != null)
		{
			List<DataDepot> depots = (List<DataDepot>)Session.getAttribute("DATA_DEPOT");
			if (depots != null)
			{
				for (Iterator iterator =  depots.iterator(); iterator.hasNext(); )
				{
					DataDepot candidate = (DataDepot)iterator.next();
					if (name.equals(candidate.getName()))
					{
						depot = candidate;
						break;
					}
				}
			}
		}
		
		return depot;
	}

	/**
	 * If the source item's name is already used, the clone is named with the localized
	 * FRG_COPY_OF_ text, a space and the source name. ' (1)', ' (2)' and so on are added until the
	 * name is unused. If 'Load' and its first copy name are both taken, the clone gets that copy
	 * name plus ' (1)'. Otherwise the clone keeps its cloned name.
	 */
	private static void setNameOfCopiedItem(WorkflowItem originalItem, WorkflowItem clonedItem)
	{
		
		if(WorkflowController.doesWfItemExistByName(originalItem.getName()))
		{
			String xName = LocalizedText.getLocalizedString("FRG_COPY_OF_") + " " + originalItem.getName(); 
			String sufx = "";					
			int cntr = 0;
			
			while(WorkflowController.doesWfItemExistByName(xName + sufx))
			{
				cntr++;
				sufx = " (" + cntr + ")";
			}
			
			clonedItem.setName(xName + sufx);
					
		}
		
		
		HashMap modifiedGetDataIDs = (HashMap)Session.getAttribute("MODIFIED_GET_DATA_IDS");
		if(modifiedGetDataIDs==null)
		{
			modifiedGetDataIDs = new HashMap();
		}
		
		HashMap outCondOutboundIdsToUpdate = (HashMap)Session.getAttribute("OUTCOND_OUT_IDS_TO_UPDATE");
		if(outCondOutboundIdsToUpdate==null)
		{
			outCondOutboundIdsToUpdate = new HashMap();
		}
	
	}
	
	/**
	 * Adds the given tradingPartner's info to the passed in map, the tradingPartner must be reference 
	 *   by all their different values as well as the trading partner itself
	 *   so repeat for each item in the given tPInfo linking back to the parent
	 * First check if in map according to trading partner ID if yes then add to that info
	 *   otherwise repeat for value and then add
	 * @param tempTradingPartnerCache
	 * @param tpInfo
	 * @param accountId
	 */
	private static void addTPIToTmpTPCache(Map<String, TradingPartnerInfo> tempTradingPartnerCache, TradingPartnerInfo tpInfo, String accountId)
	{
		// Keys join the account id with the partner id, or the account id with the field value,
		// with no separator. Account '7', partner 'TP1' and value 'X9' index the master under
		// '7TP1' and '7X9'.
		TradingPartnerInfo masterInfo = tempTradingPartnerCache.get(accountId + tpInfo.getTradingPartnerId());
		if(masterInfo == null)
		{
			//put in master using field
			masterInfo = tpInfo;
			tempTradingPartnerCache.put(accountId + masterInfo.getTradingPartnerId(), masterInfo);
			
			// For a new partner, the record becomes the master and the recursive call then takes
			// the else branch. The first record is therefore also added to the master's info list
			// and indexed by its value.
			addTPIToTmpTPCache(tempTradingPartnerCache, tpInfo, accountId);
		}
		else
		{	
	       masterInfo.addTradingPartnerInfo(tpInfo);

	       String tpVal = tpInfo.getFieldValue();
	       // A value of the literal text 'null' is not indexed, and a value equal to the partner
	       // id is not indexed a second time.
	       if(tpVal.equals("null"))
	    	   return;
	       
	       if(!tpVal.equals(masterInfo.getTradingPartnerId()))
			   tempTradingPartnerCache.put(accountId + tpVal, masterInfo);
		}
	}
	
	/**
	 * Adds the tradingPartner's information as either a parent in the tmp TPI list or adds it to the
	 *  temporary account cache
	 * @param tmpTradingPartnerInfoList
	 * @param tmpAccountCache
	 * @param tpi
	 */
	private static void addTPIToTmpListAndCacheForAccount(ArrayList tmpTradingPartnerInfoList, Map<String, TradingPartnerInfo> tmpAccountCache, TradingPartnerInfo tpi)
	{
		// Records with a partner id are grouped under one TradingPartnerInfo per id in the list,
		// created the first time that id is seen. Records without one are account-level and stored
		// by field key, so a later record with the same key replaces the earlier one.
		if((tpi.getTradingPartnerId() != null) && (tpi.getTradingPartnerId().length() > 0))
		{
			TradingPartnerInfo innerTPI = TradingPartnerPersister.getInstance().getTPIFromListById(tmpTradingPartnerInfoList, tpi.getTradingPartnerId());
			if(innerTPI == null)
			{
				innerTPI = new TradingPartnerInfo();
				innerTPI.setTradingPartnerId(tpi.getTradingPartnerId());
				tmpTradingPartnerInfoList.add(innerTPI);
			}
			
			innerTPI.addTradingPartnerInfo(tpi);
		}
		else
		{
			tmpAccountCache.put(tpi.getFieldKey(), tpi);
		}
	}
	

	/**
	 * Sends _BG_REMOTE_VER_BUILD with no parameters, stores the reply in remoteServerVersionBuild,
	 * and returns it. On an exception the previous value is kept and returned.
	 */
	public static String getRemoteServerVersion()
	{
		try
		{
			ArrayList params = new ArrayList();

			ArrayList portalReturnValues = GUIServletConnection.sendRequest("_BG_REMOTE_VER_BUILD", params);

			String success = (String)portalReturnValues.get(0);
			if (success==null || success.trim().length()==0 || success.equals("_X0"))
			{
				remoteServerVersionBuild = null;
			}
			else
			{
				remoteServerVersionBuild = success;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return remoteServerVersionBuild;
	}	
	
	/**
	 * Returns true only when the rights attribute is exactly 'TRUE'. A missing value, or a value
	 * that is not a String (its cast throws and is caught), gives false.
	 */
	public static boolean isBGSystemSchedAdmin()
	{
		boolean retVal = false;
		try
		{
			if ("TRUE".equals((String)Session.getAttribute(Session.RIGHTS_FOR_BG_SYSTEM_SCHEDULE_ADMIN)))
				retVal = true;
		}
		catch(Exception e) { }
		
		return retVal;
	}	
	
	/**
	 * Holds the plugins found by the last createPluginListingHelpFile run. If loading fails, the
	 * previous list is kept and listed again.
	 */
	private static List<FileProperties> pluginsFound = new ArrayList<FileProperties>();
	/**
	 * Builds an HTML page with one table row per plugin, showing the file name in bold and the
	 * description wrapped at 200 columns, then writes it with writePluginListingHelpFile. Errors
	 * while loading plugins or formatting a row are printed and skipped, so the file is still
	 * written.
	 */
	public static void createPluginListingHelpFile()
	{
		StringBuffer htmlDoc = new StringBuffer();
		
		final String htmlStart = "<html>";
		final String htmlHead = "<head><meta http-equiv=Content-Type content=text/html;charset=UTF-8 /><link rel=\"StyleSheet\" href=\"../format.css\" type=\"text/css\"></head>";
		final String htmlBodyStart = "<body>\n<div class=\"plugin\"><table border=\"1\" cellpadding=\"0\" cellspacing=\"0\" class=\"webbd\" width=\"736\"><thead><tr><th valign=\"top\"><strong>BridgeGate Plugins</strong></th><th valign=\"top\"><strong>Description</strong></th></tr></thead><tbody>";
		final String htmlBodyInnerLeft = "\n<tr><td valign=\"top\"><strong>";
		final String htmlBodyInnerMiddle = "</strong></td><td valign=\"top\">";
		final String htmlBodyInnerRight = "</td></tr>";
		final String htmlBodyEnd = "\n</table></div>\n</body>";
		final String htmlEnd = "</html>";

		htmlDoc.append(htmlStart);
		htmlDoc.append(htmlHead);
		htmlDoc.append(htmlBodyStart);
		
		// load the available plugins
		try
		{
			PluginClassLoader pluginClassLoader = new PluginClassLoader();
			pluginsFound = pluginClassLoader.getClassFilesInZip();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		//write the description of a plugin
		try
		{
			
			for(int i=0; i<pluginsFound.size(); i++)
			{
				try
				{
					FileProperties fileProperties = pluginsFound.get(i);
					// Entries with no file name are left out of the table.
					if(fileProperties!=null && fileProperties.getFileName()!=null)
					{
						htmlDoc.append(htmlBodyInnerLeft);
						htmlDoc.append(fileProperties.getFileName());
						htmlDoc.append(htmlBodyInnerMiddle);
						htmlDoc.append(formatDescrForHtml(fileProperties.getDescription(),200));
						htmlDoc.append(htmlBodyInnerRight);			
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		htmlDoc.append(htmlBodyEnd);
		htmlDoc.append(htmlEnd);
		
		writePluginListingHelpFile(htmlDoc);		
	}
	
	/**
	 * Writes the page to ../docs/<RESOURCE_PATH>/Developing Plugins/bridgegate_plugin_listing.html
	 * relative to the working directory, creating the file when it is missing. The directories
	 * must already exist. Failures are logged and the method returns normally.
	 */
	public static void writePluginListingHelpFile(StringBuffer htmlDoc)
	{
		File file = new File( "." );
		String url = file.getAbsolutePath() + "/../docs/" + getAttribute(RESOURCE_PATH) + File.separator + "Developing Plugins";
		String fileName = "bridgegate_plugin_listing.html";
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			file = new File(FileUtil.makePathConsistant(url + "/" + fileName ) );
			if ( !file.exists( ) )
			{
				file.createNewFile();
			}				
			fos = new FileOutputStream( file );
			bos = new BufferedOutputStream( fos );
			bos.write( htmlDoc.toString().getBytes() );
			bos.flush();
			bos.close();
			fos.close();
		}
		catch( FileNotFoundException fnfe )
		{
			Log.exception( FileUtil.class, ( Exception )fnfe );
		}
		catch( IOException e )
		{
			Log.exception( FileUtil.class, ( Exception )e );
		}
	}
	
	/**
	 * Prepares a plugin description for an HTML cell. '<br>' and '\r' become newlines, HTML is
	 * escaped, runs of two spaces become two &nbsp;, and long lines are wrapped. A null
	 * description gives "".
	 */
	public static String formatDescrForHtml(String str, int colMax)
	{
		StringBuffer newStr = new StringBuffer();

		if(str ==null)
			return "";
		
		//check for newlines entered by the user
		str = str.replaceAll("<br>", "\n");
		// Each '\r', including the one in '\r\n', becomes '\n', so Windows line ends produce two
		// newlines and thus two breaks.
		str = str.replaceAll("(\\r)", "\n");	// windoze
		
		// escape any html tags
		str = StringEscapeUtils.escapeHtml(str);
		
		//check for spaces entered by the user
		str = str.replaceAll("  ", "&nbsp;&nbsp;");
		
		int cnt = 0;
		int lastSpace = 0;
		// cnt counts characters since the last break, and lastSpace is the output position of the
		// most recent space. Once cnt exceeds colMax, '<br>' is inserted before that space, or
		// appended when no space was seen. With colMax 5, 'aaa bbb ccc' becomes 'aaa<br> bbb ccc'.
		for( int index = 0; index < str.length(); index++)
		{
			if(cnt > colMax)
			{
				if(lastSpace!=0)
					newStr.insert(lastSpace, "<br>");
				else
					newStr.append("<br>");
				lastSpace = 0;
				cnt = 0;
			}

			char c = str.charAt(index);
			
			if(c == (char)((byte)' '))
			{
				lastSpace = newStr.length();
			}

			if( c == (char)((byte)'<') && str.length()>= index+3 && str.charAt(index+1)==(char)((byte)'b') && str.charAt(index+2)==(char)((byte)'r') && str.charAt(index+3)==(char)((byte)'>'))
			{
				cnt = 0;
				lastSpace = 0;
			}
			
			// Each newline is written as '<br>' and restarts both the column count and the
			// last-space position.
			if( c == (char)((byte)'\n'))
			{
				cnt = 0;
				lastSpace = 0;
				newStr.append("<br>");
			}
			else
			{
				newStr.append(c);
			}
			cnt++;
		}
		String tempStr = newStr.toString().replaceAll("\n", "<br>");
		tempStr = tempStr.replaceAll("\r", "<br>");
		
		return newStr.toString();
	}

	public static boolean html5CanvasCompatible = false;

	public static boolean isHtml5CanvasCompatible()
	{
		return html5CanvasCompatible;
	}
	
	public static void setHtml5CanvasCompatible( boolean _html5CanvasCompatible )
	{
		html5CanvasCompatible = _html5CanvasCompatible;
	}
	
	/**
	 * Rebuilds the controller's workflow group map on a background thread. The map is set to null
	 * before refreshWfGroupMap runs, so the refresh starts from nothing, and any error is printed.
	 */
	public static void initWFGroupMap()
	{
		Thread t = new Thread("INIT_WFGROUP_THREAD")
		{
			@Override
			public void run()
			{
				try
				{
					BridgeGateController bc = BridgeGateController.getInstance();
					bc.setWfGroupMap(null);
					bc.refreshWfGroupMap();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		};
		t.start();		
	}
	
	//Key store tamper reporting
	public static boolean isReportKeystoreTamper()
	{
		return reportKeystoreTamper;
	}

	public static void setReportKeystoreTamper( boolean reportKeystoreTamper )
	{
		Session.reportKeystoreTamper = reportKeystoreTamper;
	}
	
	public static boolean reportKeystoreTamper = true;
	
	public static final String USER_2FA_STR = "USER_2FA_STR";

	public static final String USER_2FA_VALIDATE = "USER_2FA_VALIDATE";

	public static final String USER_2FA_TOTP = "USER_2FA_TOTP";
	
	/**
	 * Action values for getInboundTemplate. ADD_TO_SAVE_CACHE tracks the template for editing with
	 * a baseline. ADD_TO_PERFORMANCE_CACHE only speeds up repeated reads. DO_NOT_CACHE loads the
	 * template or reuses a cached one without adding any new entry.
	 */
	public static final int ADD_TO_SAVE_CACHE = 1;
	
	public static final int ADD_TO_PERFORMANCE_CACHE = 2;
	
	public static final int DO_NOT_CACHE = 3;

	/**
	 * This key's string is SHOWHELP, which differs from the constant's name.
	 */
	public static final String SHOW_INTEGRATED_HELP = "SHOWHELP"; 
}
