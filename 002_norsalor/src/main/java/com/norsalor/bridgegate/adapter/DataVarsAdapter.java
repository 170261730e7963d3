package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.DataFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter whose only session variables are the DATA_FOUND and DATA_SIZE its read sets
 * (SessionVarNames.DATA_VARS); none outbound. It keeps nothing open between reads and no
 * transaction to commit, roll back or finalize.
 */
public abstract class DataVarsAdapter extends AdapterBase implements IAdapter
{private static final long serialVersionUID=1L;

@Override
public ArrayList getInboundLocalizedSessionVars()
{return(SessionVarNames.localized(SessionVarNames.DATA_VARS));}
/**
 * Nothing is offered outbound, so a new empty list is returned on each call.
 */
@Override
public ArrayList getOutboundLocalizedSessionVars()
{return(new ArrayList(3));}
@Override
public String getInboundCoreSessionVar(String var)
{return(SessionVarNames.core(SessionVarNames.DATA_VARS, var));}
/**
 * With no outbound variables there is nothing to map, so the name comes back unchanged.
 */
@Override
public String getOutboundCoreSessionVar(String var)
{return(var);}
@Override
public String getInboundLocalizedSessionVar(String var)
{return(SessionVarNames.local(SessionVarNames.DATA_VARS, var));}
@Override
public String getOutboundLocalizedSessionVar(String var)
{return(var);}
@Override
public HashMap getDefaultSessionVarValues()
{return(SessionVarNames.dataDefaults());}

/** The attribute's value, session variables expanded, trimmed ("" when unset). */
protected String attr(String key)
{return(expandWithSessionVars((String)attributeMap.get("ID"), (String)DataFormatter.nvl(attributeMap.get(key), ""), key).trim());}

/**
 * No connection stays open between reads, so a forced close has nothing more to do.
 */
@Override
public void closeDataCollector(boolean forceClose)
{}

/**
 * Always false, since no transaction is held to commit, roll back or finalize.
 */
@Override
public boolean commit()
{return(false);}

@Override
public boolean rollback()
{return(false);}

@Override
public boolean finalizeAction()
{return(false);}
}
