/*
 * Reads one value from the workflow session and exposes it as a single, one-shot data stream. The
 * read first tries to expand the configured field name as a session variable for the given
 * workflow item. If that fails, it reads the variable straight from the referenced workflow item.
 * Each path that finds the item records HAS_MORE_DATA, DATA_FOUND and DATA_SIZE on this adapter's
 * own workflow item. Writing, commit, rollback and finalize do nothing and return false.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.Translate;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionDataAdapter extends AdapterBase
{
	private static final long serialVersionUID = 1L;

	public SessionDataAdapter()
	{

	}

	@Override
	public String getAdapterType()
	{
		return "SESION_DATA";
	}

	@Override
	public DataStream readDataFromAdapter() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		DataStream ds = new DataStream(sb);
		String wfItemId = (String) attributeMap.get("WF_ITEM_ID");
		String wfItem = (String) attributeMap.get("WF_ITEM");
		String outbound = (String) attributeMap.get("OUTBOUND_CONDITION");
		String sourceMapName = (String) attributeMap.get("FIELD_NAME");

		Object sessionData = (Object)wfSession.expandWithSessionVars(wfItemId, sourceMapName);

		// Expansion counts as failed when it gives null or hands back the name unchanged, e.g.
		// field "ORDER_ID" expanding to "ORDER_ID".
		if(sessionData == null || sessionData.toString().equals(sourceMapName))
		{
			// Not expandable as a session variable, so read it directly from the referenced workflow item
			IWorkflowItem item = wfSession.getWfItemById(wfItemId);

			if(item != null)
			{
				// Flags go on this adapter's own item id, not on the source item named by
				// WF_ITEM_ID.
				wfSession.addWfItemVar(getWorkFlowItem().getId(), "HAS_MORE_DATA", "FALSE");
				setHasMoreData(false);
				Field tempField = null;

				// Only Translate items get a Field carrying the outbound condition and source id;
				// for any other item type the lookup gets null.
				if(item instanceof Translate)
				{
					tempField = new Field();
					tempField.setOutboundName(outbound);
					tempField.setWfItemId(wfItemId);
				}

				sessionData = wfSession.getWfItemVar(wfItemId, sourceMapName, tempField);

				// A null or empty value returns null rather than an empty stream, after marking
				// DATA_FOUND as FALSE.
				if(sessionData == null || Strings.isNullOrEmpty(sessionData.toString()))
				{
					wfSession.addWfItemVar(getWorkFlowItem().getId(), "DATA_FOUND", "FALSE");
					return null;
				}

				sb.append(sessionData.toString());
				wfSession.addWfItemVar(getWorkFlowItem().getId(), "DATA_FOUND", "TRUE");
				// DATA_SIZE is the character count of the value, e.g. "abc" gives "3".
				wfSession.addWfItemVar(getWorkFlowItem().getId(), "DATA_SIZE",  "" +sb.length());
			}

		}
		else
		{
			wfSession.addWfItemVar(getWorkFlowItem().getId(), "HAS_MORE_DATA", "FALSE");
			setHasMoreData(false);
			sb.append(sessionData.toString());
			// An expansion to an empty string still returns the stream, with DATA_FOUND FALSE and
			// DATA_SIZE "0".
			wfSession.addWfItemVar(getWorkFlowItem().getId(), "DATA_FOUND", sb.length() > 0 ? "TRUE" : "FALSE");
			wfSession.addWfItemVar(getWorkFlowItem().getId(), "DATA_SIZE",  "" +sb.length());
		}

		// If no item matches the id, this returns the stream over the
		// still-empty buffer and sets no flags.
		return ds;
	}

	@Override
	public boolean writeDataToAdapter(DataStream ds) throws Exception
	{
		return false;
	}

	@Override
	public void closeDataCollector(boolean status)
	{

	}

	@Override
	public ArrayList<String> getInboundSpecificKeys()
	{
		// Returns null, while the outbound and session-variable list methods return empty lists.
		return null;
	}

	@Override
	public ArrayList<String> getOutboundSpecificKeys()
	{
		return Lists.newArrayList();
	}

	@Override
	public HashMap<String, String> getDefaultSessionVarValues()
	{
		return Maps.newHashMap();
	}

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars()
	{
		return Lists.newArrayList();
	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars()
	{
		return Lists.newArrayList();
	}

	@Override
	public String getInboundCoreSessionVar(String varName)
	{
		// Session variable names map to themselves in both directions, here and in the three
		// methods below.
		return varName;
	}

	@Override
	public String getOutboundCoreSessionVar(String varName)
	{
		return varName;
	}

	@Override
	public String getInboundLocalizedSessionVar(String varName)
	{
		return varName;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName)
	{
		return varName;
	}

	@Override
	public boolean commit()
	{

		return false;
	}

	@Override
	public boolean rollback()
	{
		return false;

	}

	@Override
	public boolean finalizeAction()
	{
		return false;
	}

}
