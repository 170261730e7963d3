package com.norsalor.bridgegate.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter whose only session variables are the DATA_FOUND and DATA_SIZE its read sets
 * (SessionVarNames.DATA_VARS); none outbound.
 */
public abstract class DataVarsAdapter extends AdapterBase implements IAdapter
{private static final long serialVersionUID=1L;

@Override
public ArrayList getInboundLocalizedSessionVars()
{return(SessionVarNames.localized(SessionVarNames.DATA_VARS));}
@Override
public ArrayList getOutboundLocalizedSessionVars()
{return(new ArrayList(3));}
@Override
public String getInboundCoreSessionVar(String var)
{return(SessionVarNames.core(SessionVarNames.DATA_VARS, var));}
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
}
