/*
 * Runs an external command as a workflow adapter step, driven by the CMD, CMD_ARGS, SCRIPT,
 * FILENAME, STREAM_ARGS and STREAM_DATA attributes. Both the read and the write path go through
 * execCommand. It may first write a script into the workflow's data directory, then builds the
 * argument list and starts the process, with stdin, stdout and stderr handled by helper objects
 * that are started and then joined. On read, stdout goes to a temp file that is returned as a
 * DataStream, and size and found flags are recorded; on write, data may be fed to stdin and stdout
 * is reported as status. The remaining methods list configuration keys, describe form fields and
 * turn posted checkbox values back into properties.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Use this class to execute a script, executable, or batch file.
*/
public class CMDAdapter extends AdapterBase implements IAdapter
{private static final long serialVersionUID=1L;

public CMDAdapter()
{}
//getAdapterType
@Override
public String getAdapterType()
{return("Command Prompt");}

/**
 * This adapter defines no localized session variables, so both lists come back empty.
 */
@Override
public ArrayList getInboundLocalizedSessionVars()
{ArrayList list=new ArrayList(3);
return(list);
}
@Override
public ArrayList getOutboundLocalizedSessionVars()
{ArrayList list=new ArrayList(3);
return(list);
}
/**
 * Core and localized session variable names are the same here, so each of these four lookups
 * returns its argument unchanged.
 */
@Override
public String getInboundCoreSessionVar(String var)
{return(var);}
@Override
public String getOutboundCoreSessionVar(String var)
{return(var);}
@Override
public String getInboundLocalizedSessionVar(String var)
{return(var);}
@Override
public String getOutboundLocalizedSessionVar(String var)
{return(var);}
@Override
public HashMap getDefaultSessionVarValues()
{HashMap map = new HashMap();
return(map);
}

/**
 * execCommand returns a DataStream over captured stdout, or null; a null stream counts as size 0.
 * DATA_FOUND is TRUE only for a positive size, so a command that prints nothing gives DATA_SIZE
 * "0" and DATA_FOUND "FALSE".
 */
@Override
public DataStream readDataFromAdapter() throws Exception
{DataStream dataStream = (DataStream)execCommand(false, null);
long dataSize = 0;
if (dataStream != null)
  dataSize = dataStream.getDataStreamSize();
wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);
wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (dataSize > 0 ? "TRUE" : "FALSE"));
return(dataStream);
}

/**
 * Does nothing in this class.
 */
@Override
public void closeDataCollector(boolean response)
{}

protected void initAdapterForRead()
{}

protected void initAdapterForWrite()
{}

@Override
public boolean writeDataToAdapter(DataStream dc) throws Exception
{/* return boolean status if we were successful or not*/
 // For outbound calls execCommand either returns Boolean.TRUE or throws, so a non-zero exit code
 // still yields true here; it only adds an error message to the item.
 Boolean retVal=(Boolean) execCommand(true, dc);
 return(retVal != null && retVal.booleanValue());
}

/**
 * Returns Boolean.TRUE when outbound and a DataStream over a temp file when inbound, and wraps any
 * failure in a BridgeGateException. The exit code alone never causes an exception.
 */
private Object execCommand(boolean isOutbound, DataStream dc) throws Exception
{String id=(String)attributeMap.get("ID");
 String cmd=(String)DataFormatter.nvl(attributeMap.get("CMD"), "");
 String cmdArgs=(String)DataFormatter.nvl(attributeMap.get("CMD_ARGS"), "");
 cmdArgs=expandWithSessionVars(id, cmdArgs, "CMD_ARGS");
 String script=(String)DataFormatter.nvl(attributeMap.get("SCRIPT"), "");
 // The script file name is expanded, made path-consistent and stripped of CR/LF whitespace before
 // use; it may still be empty, which is handled below.
 String scriptFileName=expandWithSessionVars(id, (String)attributeMap.get("FILENAME"), "FILENAME");              
 scriptFileName=FileUtil.makePathConsistant(scriptFileName);
 scriptFileName=FileUtil.trimCRLFWhiteSpace(scriptFileName);
 String streamArgsStr=(String)attributeMap.get("STREAM_ARGS");
 String streamDataStr=(String)attributeMap.get("STREAM_DATA");
 // A script is used only when SCRIPT is non-empty. Each streaming flag is true only for "TRUE" in
 // any case; null or any other value means false.
 boolean useScript=(script.length()>0);
 boolean streamArgs="TRUE".equalsIgnoreCase(streamArgsStr);
 boolean streamData="TRUE".equalsIgnoreCase(streamDataStr);
 File toFile=null;
 try
 {if(cmd.trim().length()==0) throw(new Exception());
  if(cmd.equalsIgnoreCase("cmd") && cmdArgs.trim().length()==0) throw(new Exception());
  Transaction trans=wfSession.getTransaction();
  // Scripts go under account name / workflow group name / workflow name, and missing directories
  // are created.
  String wfGroupPath=FileUtil.makeFilePath(trans.getAccountName()+"/"+trans.getWorkflowGroupName());
  String dataPath=wfGroupPath+"/"+wfSession.getWorkflowName();
  File dataDir =new File(dataPath);
  if(!dataDir.exists()) dataDir.mkdirs();
  File scriptFile=null;
  if(useScript)
  {if(!DataFormatter.hasData(scriptFileName))
   {long timeMillis=Calendar.getInstance().getTime().getTime();
    scriptFileName=timeMillis+".script";
   }
   scriptFile=new File(dataDir, scriptFileName);
   // The script is written in the session encoding, and its canonical path is stored as the item's
   // FILENAME variable.
   UnicodeSupport.outToFile(scriptFile, script, wfSession.getEncoding());
   wfSession.addWfItemVar(wfItem.getId(), "FILENAME", scriptFile.getCanonicalPath());
  }
  // CMD_ARGS is expanded a second time, now after the FILENAME item variable has been set to the
  // script's path.
  cmdArgs=expandWithSessionVars(id, cmdArgs, "");
  try
  {// strip line breaks from the arguments
   // Line breaks are removed without putting a space in their place, so "a\nb" becomes "ab". If
   // this fails, it is only logged and the arguments are used as they are.
   Pattern pattern=Pattern.compile("\\n");
   Matcher match=pattern.matcher(cmdArgs);
   cmdArgs=match.replaceAll("");
   pattern=Pattern.compile("\\r");
   match=pattern.matcher(cmdArgs);
   cmdArgs= match.replaceAll("");
  }
  catch(Throwable th)
  {Log.debug(getWfKey(), getClass(), " problem calling replaceAll() for CRLF ", th);}

	  wfItem.appendStatusMessage(LocalizedText.encodeKey("FRG_CALLING_")+cmd);
	wfItem.appendStatusMessage(LocalizedText.encodeKey("_ARGUMENTS_")+cmdArgs);
  if(useScript) wfItem.appendStatusMessage(LocalizedText.encodeKey("_SCRIPT_")+script);
  // The argument string is split on whitespace, and each part is passed as its own argument element.
  // When arguments are streamed, the command is started with no arguments at all.
  List<String> cmdArgdArr = Lists.newArrayList(cmd);
  // The split keeps no quoting: "-m \"a b\"" gives three elements. Blank arguments give a list
  // holding only the command.
  if (!streamArgs)
    for (String arg : cmdArgs.trim().split("\\s+"))
      if (arg.length() > 0) cmdArgdArr.add(arg);
  ProcessBuilder pb = new ProcessBuilder(cmdArgdArr);
  // Stderr is kept on its own stream so it can be collected apart from stdout and judged against
  // the exit value.
  pb.redirectErrorStream(false);
  Process proc = pb.start();
  // any error message?
  InputStream stdErr = new BufferedInputStream(proc.getErrorStream());
  // any output?
  InputStream stdOut = new BufferedInputStream(proc.getInputStream());
  // do we feed stdin?
  OutputStream stdIn = new BufferedOutputStream(proc.getOutputStream());
  // The argument text is written to the child's stdin in the session encoding. Closing the writer
  // also closes the buffered stdin stream under it.
  if (streamArgs)
  {Writer argWriter=new OutputStreamWriter(stdIn, wfSession.getEncoding());
   argWriter.write(cmdArgs);
   argWriter.flush();
   argWriter.close();
  }
  StdInFeeder stdInFeeder = null;
  // Data is fed to stdin only on the write path and only when STREAM_DATA is set.
  if (isOutbound && streamData)
  {stdInFeeder = new StdInFeeder(dc, stdIn);
   stdInFeeder.start();
  }
  OutStreamReader outReader = null;
  // Outbound, stdout is collected as text in the session encoding; inbound, no encoding is given
  // and the output goes to a new temp file, which becomes the returned data.
  if (isOutbound)
    outReader=new OutStreamReader(stdOut, wfSession.getEncoding(), null);
  else
  {String tempFileName=FileUtil.getTempFileName("BRIDGEGATE_CMD", "cmd_in_", "DAT");
   toFile = new File(tempFileName);
   outReader = new OutStreamReader(stdOut, null, toFile);
  }
  outReader.start();
  OutStreamReader errReader = new OutStreamReader(stdErr, wfSession.getEncoding(), null);
  errReader.start();
  // The stdin feeder is joined first, then the two readers, so every stream has been fully handled
  // before the results are checked.
  if (stdInFeeder != null)
    stdInFeeder.join();
  // All three pumps are joined before the exit value is waited for; stdout and stderr are drained
  // on their own threads so a child filling one pipe buffer cannot stall while the other is being
  // read. The pipes can close before the process has ended, so the exit is waited for.
  outReader.join();
  errReader.join();
  // Exceptions caught by the pump threads are only appended as item errors; they do not stop the
  // step.
  if (stdInFeeder != null && stdInFeeder.getCaughtException() != null) 
    wfItem.appendErrorMessage(stdInFeeder.getCaughtException());
  if (outReader.getCaughtException() != null)
    wfItem.appendErrorMessage(outReader.getCaughtException());
  if (errReader.getCaughtException() != null) 
    wfItem.appendErrorMessage(errReader.getCaughtException());
  if (isOutbound) //otherwise written to result file itself
    wfItem.appendStatusMessage(LocalizedText.encodeKey("_STDOUT_")+outReader.getOutString());
  // Exit value and stderr decide what is recorded. Non-zero with stderr text gives an error
  // message; zero with stderr gives a status message. Exit 1 with empty stderr records nothing,
  // and the step still succeeds.
  if(proc.waitFor() != 0 && errReader.getOutString().length() > 0)
    wfItem.appendErrorMessage(errReader.getOutString());
  else if (errReader.getOutString().length() > 0)
    //stderr output of a successful run is treated as status
    wfItem.appendStatusMessage(LocalizedText.encodeKey("_STDERR_")+errReader.getOutString());
	 // The script file is deleted only when the run finishes without an exception; after a failure
	 // it stays in the data directory.
	 if(scriptFile!=null && scriptFile.exists()) scriptFile.delete();
 }
 catch(Exception ex)
 {String errMsg=LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET");
  // A message that is the literal text "null" is treated like a missing message.
  if(ex.getMessage()!=null && !ex.getMessage().equals("null")) errMsg=ex.getMessage();
  throw new BridgeGateException(LocalizedText.encodeKey("ERR_EXE_")+cmd+LocalizedText.encodeKey("_REASON_")+errMsg, ex);
 }
 // Each call runs the command once, so no further data is reported.
 this.setHasMoreData(false);
 if(isOutbound) return(Boolean.TRUE);
 // toFile is set only on the inbound path, so outbound calls never reach here.
 if (toFile != null)
 {DataStream dataStream = new DataStream(toFile);
  return(dataStream);
 }
 return(null);
}

//************************
//* Test/Example Drivers *
//************************

public static void main(String args[])
{try
 {CMDAdapter cmd=new CMDAdapter();
  // The example driver only fills an attribute map and passes it to setAdapterAttributeMap; it
  // never reads or writes through the adapter.
  HashMap hm=new HashMap();
  hm.put("CMD", "C:\\WINNT\\SYSTEM32\\ftp.exe -s:");
  hm.put("STREAM_ARGS", "FALSE");
  hm.put("STREAM_DATA", "FALSE");
  hm.put("CMD_ARGS", " 192.168.5.202");
  hm.put("FILE_NAME", "text.txt");
  hm.put("SCRIPT", "exampledomain\\exampleuser\nPASSWORD\nls\nput text.txt\nquit\n");
  cmd.setAdapterAttributeMap(hm);
 }
 catch(Exception e)
 {Log.debug(CMDAdapter.class, e);}
}

/**
 * Inbound keys include STREAM_ARGS but not STREAM_DATA, because stdin data is fed only when
 * writing.
 */
@Override
public ArrayList getInboundSpecificKeys()
{ArrayList retVal=new ArrayList();
 retVal.add("CMD");
 retVal.add("CMD_ARGS");
 retVal.add("FILENAME");
 /* for zip */
 retVal.add("ZIP");
 retVal.add("STREAM_ARGS");
 retVal.add("SCRIPT");
 return(retVal);
}

@Override
public ArrayList getOutboundSpecificKeys()
{ArrayList retVal=new ArrayList();
 retVal.add("CMD");
 retVal.add("CMD_ARGS");
 retVal.add("FILENAME");
 /* for zip */
 retVal.add("ZIP");
 retVal.add("FILE_NAME_WITHIN_ZIP");
 retVal.add("STREAM_DATA");
 retVal.add("SCRIPT");
 return(retVal);
}

/**
 * The adapter keeps no transactional state, so commit, rollback and finalizeAction all return
 * false.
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

@Override
public List<AdapterArg> getInboundArgumentNames()
{List<AdapterArg> inboundArgumentNames=new ArrayList<AdapterArg>();
 // Field descriptions are listed in display order. The decompression-directory checkbox pairs with
 // the text field that setPDCProperty removes when the box is unchecked.
 inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_EXECUTABLE"), "CMD",
                                         new String[] { "CMD", "KSH" }, new String[] {"CMD"}, new String[] {""}, "", ""));
 inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ARGUMENTS"), "CMD_ARGS",
                                         new String[] { "CMD_ARGS" }, new String[] {""}, "", ""));
 inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_NAME"), "FILENAME",
                                         new String[] { "FILENAME" }, new String[] {""}, "", ""));

 inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_STREAM_ARGS"), "STREAM_ARGS",
                                         new String[] { "STREAM_ARGS" }, new String[] { "TRUE" }, "", ""));
 inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB",
                                         new String[] { "ZIP" }, new String[] { LocalizedText.getLocalizedString("ZIP") }, "",
																				  " onclick='enableDisableCompressionType();' "));
 inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB",
                                         new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "NOTNULL" }, "", ""));
 inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY",
                                         new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] {""}, "", ""));

 inboundArgumentNames.add(new AdapterArg("TEXTAREA", LocalizedText.getLocalizedString("LBL_SCRIPT"), "SCRIPT",
                                         new String[] {"SCRIPT"}, new String[] {""}, "", ""));
 return(inboundArgumentNames);
}

@Override
public List<AdapterArg> getOutboundArgumentNames()
{List<AdapterArg> outboundArgumentNames=new ArrayList<AdapterArg>();
 // Outbound forms add the STREAM_DATA checkbox and a compression type select, and both streaming
 // checkboxes call a page script when clicked.
 outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_EXECUTABLE"), "CMD", new String[] { "CMD", "KSH" }, new String[] {"CMD"}, new String[] {""}, "", ""));
 outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ARGUMENTS"), "CMD_ARGS", new String[] { "CMD_ARGS" }, new String[] {""}, "", ""));
 outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_NAME"), "FILENAME", new String[] { "FILENAME" }, new String[] {""}, "", ""));

 outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_STREAM_ARGS"), "STREAM_ARGS", new String[] { "STREAM_ARGS" }, new String[] { "TRUE" }, "", " onclick='checkUncheckCMDStreaming(\"arg_STREAM_ARGS\");' "));
 outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_STREAM_DATA"), "STREAM_DATA", new String[] { "STREAM_DATA" }, new String[] { "TRUE" }, "", " onclick='checkUncheckCMDStreaming(\"arg_STREAM_DATA\");' "));

 outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"), "ZIP_CB", new String[] { "ZIP" }, new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, "", " onclick='enableDisableCompressionType();' "));
 outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"), "ZIP", new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, new String[] {"ZIP"}, new String[] {""}, "", ""));
 outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"), "FILE_NAME_WITHIN_ZIP", new String[] { "FILE_NAME_WITHIN_ZIP" }, new String[] {""}, "", ""));

 outboundArgumentNames.add(new AdapterArg("TEXTAREA", LocalizedText.getLocalizedString("LBL_SCRIPT"), "SCRIPT", new String[] {"SCRIPT"}, new String[] {""}, "", ""));
 return(outboundArgumentNames);
}

@Override
public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue,
		HttpServletRequest request)
{	if(direction!=null && "IN".equals(direction))
	{if("STREAM_ARGS".equals(formKey))
	 {if(formValue!=null) props.put("STREAM_ARGS", "TRUE");
	  else props.put("STREAM_ARGS", "FALSE");
	 } 
	 else if("ZIP_CB".equals(formKey))
	 {if(formValue!=null)
   {String zipType=request.getParameter("arg_ZIP");
	  // When ZIP_CB is checked, the compression type comes from the arg_ZIP request parameter, or
	  // "ZIP" when that parameter is absent.
	  props.put("ZIP", (zipType!=null ? zipType : "ZIP"));
   }
	  else
	  {props.put("ZIP", "");
     // Unchecking decompression clears ZIP to "" and also drops the directory setting tied to it.
     props.remove("DECOMPRESSION_DIRECTORY");
    }
	 }
	 else if("DECOMPRESSION_DIRECTORY_CB".equals(formKey))
	 {if(formValue==null)
    props.remove("DECOMPRESSION_DIRECTORY");
	 }

	}
	else
	{if("STREAM_ARGS".equals(formKey))
	 {if(formValue!=null) props.put("STREAM_ARGS", "TRUE");
	  else props.put("STREAM_ARGS", "FALSE");
	 }
	 else if("STREAM_DATA".equals(formKey))
	 {if(formValue!=null) props.put("STREAM_DATA", "TRUE");
	  else props.put("STREAM_DATA", "FALSE");
	 }
	 else if("ZIP_CB".equals(formKey))
	 {if(formValue!=null)
   {String zipType=request.getParameter("arg_ZIP");
	  // Outbound uses the same rule: a checked box takes arg_ZIP, with "ZIP" as the default when
	  // it is absent.
	  props.put("ZIP", (zipType!=null ? zipType : "ZIP"));
   }
	  else
	  {props.put("ZIP", "");
     // Unchecking compression clears ZIP and removes the name for the file inside the archive.
     props.remove("FILE_NAME_WITHIN_ZIP");
    }
	 }
 }
	// Form keys not named in these branches leave the map unchanged.
	return(props);
}

}
