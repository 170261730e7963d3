/*
 * Runs a configured script on a remote host over SSH and passes its printed output to the
 * workflow. Both directions go through runScript, which expands USERNAME and SSH_SCRIPT with
 * session variables, splits CONNECTIONSTRING into host and port, and runs the script through
 * SSHCommand, disconnecting once the script returns or fails. A read turns the output into one
 * data stream, while a write ignores its data and appends the output to the item's status.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

/**
 * Runs the SSH_SCRIPT on the host named by CONNECTIONSTRING (host or host:port) as USERNAME/PASSWORD.
 * Inbound, the command output is the data read; outbound, the script runs and its output becomes a
 * status message.
 */
public class SSHAdapter extends DataVarsAdapter
{private static final long serialVersionUID=1L;
 static final int DEFAULT_PORT=22;

public SSHAdapter()
{}

@Override
public String getAdapterType()
{return("SSH");}

@Override
public DataStream readDataFromAdapter() throws Exception
{String out=runScript();
 // Each read runs the script once, so no further data follows it.
 setHasMoreData(false);
 // Output "ok\n" gives DATA_SIZE 3 and DATA_FOUND TRUE, and empty output gives 0 and FALSE.
 wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""+out.length());
 wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (out.length()>0 ? "TRUE" : "FALSE"));
 return(new DataStream(new StringBuffer(out)));
}

@Override
public boolean writeDataToAdapter(DataStream dc) throws Exception
{String out=runScript();
 wfItem.appendStatusMessage(LocalizedText.encodeKey("_STDOUT_")+out);
 return(true);
}

private String runScript() throws Exception
{String id=(String)attributeMap.get("ID");
 String conn=attr("CONNECTIONSTRING");
 String user=expandWithSessionVars(id, (String)DataFormatter.nvl(attributeMap.get("USERNAME"), ""), "USERNAME");
 String password=(String)DataFormatter.nvl(attributeMap.get("PASSWORD"), "");
 String script=expandWithSessionVars(id, (String)DataFormatter.nvl(attributeMap.get("SSH_SCRIPT"), ""), "SSH_SCRIPT");
 String host=hostOf(conn);
 // These checks come before connecting, so a bad configuration opens no session.
 if(host.length()==0 || script.trim().length()==0)
   throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));
 wfItem.appendStatusMessage(LocalizedText.encodeKey("FRG_CALLING_")+conn);
 SSHCommand ssh=new SSHCommand(host, user, password, portOf(conn));
 try
 {return(ssh.execCmd(script));}
 finally
 {ssh.disconnect();}
}

/** The host part of "host[:port]". */
static String hostOf(String conn)
{int idx=conn.lastIndexOf(':');
 // Only a single colon after the first character splits off a port: "srv:2222" gives "srv", while
 // "fe80::1" stays whole.
 return(idx>0 && conn.indexOf(':')==idx ? conn.substring(0, idx) : conn);
}

/** The port of "host[:port]", DEFAULT_PORT when none is given. */
static int portOf(String conn)
{int idx=conn.lastIndexOf(':');
 // By the same rule "srv" gives 22, and "srv:ssh" throws NumberFormatException out of runScript.
 if(idx<=0 || conn.indexOf(':')!=idx) return(DEFAULT_PORT);
 return(Integer.parseInt(conn.substring(idx+1).trim()));
}

@Override
public ArrayList<String> getInboundSpecificKeys()
{ArrayList<String> retVal=new ArrayList<String>();
 retVal.add("CONNECTIONSTRING");
 retVal.add("USERNAME");
 retVal.add("PASSWORD");
 retVal.add("SSH_SCRIPT");
 return(retVal);
}

@Override
public ArrayList<String> getOutboundSpecificKeys()
{return(getInboundSpecificKeys());}
}
