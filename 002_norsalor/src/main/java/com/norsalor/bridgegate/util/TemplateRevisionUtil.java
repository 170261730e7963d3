/*
 * Walks each account directory under the controller's account root and each workflow group
 * directory inside it, reading a REVISION_ID value from every XML template found. For each
 * template, updateRevisionId stores the revision and the file's modification time in Preferences
 * under a node path built from the account, group, subfolder and file name. checkRevisionId then
 * reads the stored revision back into the result map. Only a group's top level and its
 * inbound_templates, outbound_templates and schedules subfolders are scanned; deeper folders are
 * not visited.
 */
package com.norsalor.bridgegate.util;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * checks the REVISION_ID in every XML file, "0" if none found
 */
public class TemplateRevisionUtil {
    /**
     * Formats a template's last-modified time for the DATE preference as abbreviated month, day,
     * year and 12-hour time with an AM/PM marker.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");

    /**
     * Loads all of the templates for the REVISION_ID
     * @return map of lower-cased template node to its REVISION_ID
     */
    public static Map<String,String> loadRevisionIds(){
        // Keys are lower-cased node paths such as
        // /bridgegate/acct1/group1/inbound_templates/a.xml, and values are the revisions read from
        // each file.
        Map<String,String> map = Maps.newHashMap();
        
        BridgeGateController bc = BridgeGateController.getInstance();
        String accountRoot = bc.getAccountRootDir();
        File accountRootDir = new File(accountRoot);
        // listFiles returns null when the root is missing or not a directory, so a missing root
        // yields an empty map; plain files at the root are skipped below.
        File[] accountDirs = accountRootDir.listFiles();
        if (accountDirs!=null){
            for (int h=0;h<accountDirs.length;h++){
                File thisAcctRootDir = accountDirs[h];
                if (!thisAcctRootDir.isDirectory())
                    continue;
                checkAccount(thisAcctRootDir, map);
            }
        }
        return map;
    }
    private static void checkAccount(File accountDir,Map<String,String> map ){
        
        File[] workflowGroupDirs = accountDir.listFiles();
       
        if (workflowGroupDirs!=null){
            
            for (int i=0;i<workflowGroupDirs.length;i++){
               File thisWorkflowGroupDir = workflowGroupDirs[i];
                if (!thisWorkflowGroupDir.isDirectory() )
                    continue;
                // The account directory's name, not its path, becomes the second segment of every
                // node path.
                checkWorkflowGroup(thisWorkflowGroupDir, accountDir.getName(),map);
                
              
            }
           
        }
      
    }
    private static void checkWorkflowGroup(File workflowGroupDir,String accountName,
                                           Map<String,String> map){
        File[] files = workflowGroupDir.listFiles();
       
        if (files!=null){
            for (int j=0;j<files.length;j++){
               File file = files[j];
               // Top-level entries must be regular files with a case-insensitive .xml suffix,
               // while the subfolder loops below test only the suffix.
               if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")){ 
                  checkRevisionId(file,"/bridgegate/" + accountName +"/" +workflowGroupDir.getName() + "/"+ file.getName(),map);
               }
            }
                
        }
        // Each subfolder is optional: listFiles gives null for a missing folder and that loop is
        // skipped.
        File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates" );
        files = inboundDir.listFiles();
        if (files!=null){
            for (int j=0;j<files.length;j++){
               File file = files[j];
               if(file.getAbsolutePath().toLowerCase().endsWith(".xml")) 
                   {
                    checkRevisionId(file,"/bridgegate/" + accountName +"/" +workflowGroupDir.getName() + "/inbound_templates/"+ file.getName(),map);
                    }      
                }
                
        }
        File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates" );
        files = outboundDir.listFiles();
        if (files!=null){
            for (int j=0;j<files.length;j++){
               File file = files[j];
                if(file.getAbsolutePath().toLowerCase().endsWith(".xml")) 
                   {checkRevisionId(file,"/bridgegate/" + accountName +"/" +workflowGroupDir.getName() + "/outbound_templates/"+ file.getName(),map);
                   }      
                }
                
        }
        File schedulesDir = new File(workflowGroupDir.getAbsolutePath() + "/" + ScheduleTemplateMaintenance.SCHEDULES_FOLDER);
        files = schedulesDir.listFiles();
        if (files!=null){
            for (int j=0;j<files.length;j++){
               File file = files[j];
               if(file.getAbsolutePath().toLowerCase().endsWith(".xml")) 
                   {checkRevisionId(file,"/bridgegate/" + accountName +"/" +workflowGroupDir.getName() + "/" + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/"+ file.getName(),map);
                   }      
                }
                
        }

    }

    public static void updateRevisionId(File file,String node){
        try{
            // The defaults are written first, so a file with no REVISION_ID line, or one whose
            // read fails after these two puts, keeps "0" as its revision while DATE is still set.
            Preferences prefs = Preferences.of(node.toLowerCase());
            prefs.put("REVISION_ID", "0");
            prefs.put("DATE", dateFormat.format(new Date(file.lastModified())));
         
            BufferedReader in = UnicodeSupport.createBufferedReader(file,"UTF-8");
            
            String str = "";
            while ((str = in.readLine() )!= null){
             if (str.indexOf("REVISION_ID")==-1)
                 continue;
             // take the quoted value following REVISION_ID
             str = str.substring(str.indexOf("REVISION_ID")+ "REVISION_ID".length());
             // Example: the line <t REVISION_ID="12"> is cut to ="12">, then to 12">, then to 12.
             // If no closing quote follows, indexOf returns -1 and substring throws, so the catch
             // logs and "0" stays stored.
             str = str.substring(str.indexOf("\"")+1);
             str = str.substring(0,str.indexOf("\""));
             prefs.put("REVISION_ID", str);
             // Only the first line containing REVISION_ID is used; an empty quoted value stores an
             // empty string.
             break;
            }
            in.close();
        }catch(Exception e1){
            Log.error(TemplateRevisionUtil.class, "Unable to update windows registry " + node.toLowerCase()+ "  The History and Versioning of your templates and schema will not be saved.");
        }   
    }
    
 
    
   private static void checkRevisionId(File file,String node,Map<String,String> map){
        try{
            updateRevisionId(file, node);
            // Reads back through a fresh lookup of the same lower-cased node, so the map holds
            // whatever updateRevisionId managed to store, or "0" if the key is absent.
            Preferences prefs = Preferences.of(node.toLowerCase());
            map.put(node.toLowerCase(), prefs.get("REVISION_ID","0"));
            
            
               
    }catch(Exception e1){
        Log.error(TemplateRevisionUtil.class, "Unable to update windows registry " + node.toLowerCase()+ "  The History and Versioning of your templates and schema will not be saved.");
    } 
   }    
}
