package com.norsalor.bridgegate;

import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.adapter.SSHCommand;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {
    public static String       client;
    public static String       login;
    public static String       loginServer       ;
    public static String       serverMode;
    public String              ftpSSHServerPort = "22";
    private long               maxMemory = Runtime.getRuntime().maxMemory();

    public static boolean      sysAdminSSL;
    public static boolean      sysAdminTLS;
    public static String       sysAdminUsername;
    public static String       sysAdminPassword;
    private static int         sysErrEmailCycle;

    private static Map         notifyBGSupportMsgMap;     // Notification counts per subject
    private static Map         notifyBGSupportBodyMap;     // Notification msg bodies per subject
    private static Map         notifyBGSupportTraceMap;   // Notification traces per subject
    private static Timer       notifyBGSupportTimer;

    private static String      hostName;
    private static String      ipAddress;
    static class NotifyBGSupportTask extends TimerTask {
       public void run() {
               Map bodySendMap = new HashMap();
               Map traceSendMap = new HashMap();
               synchronized(notifyBGSupportMsgMap) {
                  Iterator it = notifyBGSupportMsgMap.keySet().iterator();
                  while(it.hasNext()) {
                     String subject = (String) it.next();
                     int msgCount = ((Integer) notifyBGSupportMsgMap.get(subject)).intValue();
                     if (msgCount == 1) {
                        continue;   // only send duplicate errors
                     }
                     String body = (String) notifyBGSupportBodyMap.get(subject);
                     body += "\r\n\r\nThis error has occurred " + msgCount + " times in the last " + sysErrEmailCycle + " minutes.";
                     String trace = (String) notifyBGSupportTraceMap.get(subject);
                     bodySendMap.put(subject,body);
                     traceSendMap.put(subject,trace);
                  }

                  // Make sure the next batch starts over
                  notifyBGSupportMsgMap.clear();
                  notifyBGSupportBodyMap.clear();
                  notifyBGSupportTraceMap.clear();
                  notifyBGSupportTimer.cancel();
                  notifyBGSupportTimer = null;
               }
               // Do the actual notifying...
               Iterator it = bodySendMap.keySet().iterator();
               while(it.hasNext()) {
                  String subject = (String) it.next();
                  doNotifyBridgeGateSupport(subject,(String) bodySendMap.get(subject),(String) traceSendMap.get(subject));
               }
          }
    }

    public static void doNotifyBridgeGateSupport(String subject, String body, String stackTrace) {
        String urlStr = "";
        try {
            String hostName = SystemManager.getLocalHostName();
            String hostAddress = SystemManager.getLocalIPAddress();
            StringBuilder bodySB = new StringBuilder();
            bodySB.append(body).append("\r\n\tBridgeGate Version=").append(Version.getVersionBuild());
            bodySB.append("\r\n\tTotal Memory = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory()));
            bodySB.append("\r\n\tMax Memory   = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory()));
            bodySB.append("\r\n\tUsed Memory   = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            bodySB.append("\r\n\tFree Memory  = ").append(TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory()));
            bodySB.append("\r\n\tBG Login Server=").append(loginServer);
            bodySB.append("\r\n\tLicense=").append(Ldtr.getLicDetails());
            bodySB.append("\r\n\tBRIDGEGATE_ROOT=").append(java.lang.System.getProperty("BRIDGEGATE_ROOT"));
            bodySB.append("\r\n\tjava.runtime.version=").append(java.lang.System.getProperty("java.runtime.version"));
            bodySB.append("\r\n\tcatalina.home=").append(java.lang.System.getProperty("catalina.home"));
            bodySB.append("\r\n\tfile.encoding=").append(java.lang.System.getProperty("file.encoding"));
            bodySB.append("\r\n\tuser.language=").append(java.lang.System.getProperty("user.language"));
            bodySB.append("\r\n\tuser.timezone=").append(java.lang.System.getProperty("user.timezone"));
            bodySB.append("\r\n\tos.version=").append(java.lang.System.getProperty("os.version"));
            bodySB.append("\r\n\tos.name=").append(java.lang.System.getProperty("os.name"));
            bodySB.append("\r\n\tsun.cpu.isalist=").append(java.lang.System.getProperty("sun.cpu.isalist"));
            bodySB.append("\r\n\tuser.home=").append(java.lang.System.getProperty("user.home"));
            bodySB.append("\r\n");
            bodySB.append(stackTrace);
            // report to the error log service
            StringBuilder urlSB = new StringBuilder();
            urlSB.append("http://errors.acme-vendor.example/admin/error_log/log.jsp?");
            urlSB.append("client_name="+URLEncoder.encode(client, "UTF-8"));
            urlSB.append("&login="+URLEncoder.encode(login, "UTF-8"));
            urlSB.append("&version="+URLEncoder.encode(Version.getVersionBuild(), "UTF-8"));
            urlSB.append("&host_name="+URLEncoder.encode(hostName, "UTF-8"));
            urlSB.append("&mac_address="+URLEncoder.encode(NetworkInfo.getMacAddress(), "UTF-8"));
            urlSB.append("&host_address="+URLEncoder.encode(hostAddress, "UTF-8"));
            urlSB.append("&language="+URLEncoder.encode(LocalizedText.getLanguageString(), "UTF-8"));
            urlSB.append("&environment="+URLEncoder.encode(bodySB.toString(), "UTF-8"));
            urlSB.append("&error_string="+URLEncoder.encode(subject, "UTF-8"));
            urlStr = urlSB.toString();
            URL remoteURL = new URL(urlStr);
            try(BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));) {
                String str;
                while ((str = updateReader.readLine()) != null) {
                    // drain the response
                }
            }
        } catch (Exception e) {
            Log.debug(BridgeGateController.class, ()-> " doNotifyBridgeGateSupport() error: ", e);
            try {
                if(urlStr.length() > 2000) {
                    urlStr = urlStr.substring(0, 1999);
                }
                URL remoteURL = new URL(urlStr);
                try(BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));) {
                    String str;
                    while ((str = updateReader.readLine()) != null) {
                        // drain the response
                    }
                }
            } catch (Throwable ee) {
                Log.debug(BridgeGateController.class, ()-> " doNotifyBridgeGateSupport() error: ", ee);
            }
        }
    }

    public static void loadBridgeGateStats() {
        ConcurrentUtil.async(new Runnable() {
            @Override
            public void run() {
                String urlStr = "";
                try {
                    String hostName = SystemManager.getLocalHostName();
                    String hostAddress = SystemManager.getLocalIPAddress();
                    String body = "\tBG Login Server=" + loginServer + "\r\n"
                            + "\tcatalina.home=" + java.lang.System.getProperty("catalina.home") + "\r\n"
                            + "\tfile.encoding=" + java.lang.System.getProperty("file.encoding") + "\r\n"
                            + "\tuser.language=" + java.lang.System.getProperty("user.language") + "\r\n"
                            + "\tuser.timezone=" + java.lang.System.getProperty("user.timezone") + "\r\n"
                            + "\tos.version=" + java.lang.System.getProperty("os.version") + "\r\n"
                            + "\tos.name=" + java.lang.System.getProperty("os.name") + "\r\n"
                            + "\tuser.home=" + java.lang.System.getProperty("user.home") + "\r\n"
                            + "\tServer Mode=" + serverMode + "\r\n"
                            + "\tTrace Route =" + traceRoute();
                    // report status to the error log service
                    urlStr = "http://errors.acme-vendor.example/admin/error_log/log.jsp?"; //init format string with ? opener
                    urlStr += "client_name=" + URLEncoder.encode(client, "UTF-8");
                    urlStr += "&login=" + URLEncoder.encode(login, "UTF-8");
                    urlStr += "&version=" + URLEncoder.encode(Version.getVersionBuild(), "UTF-8");
                    urlStr += "&host_name=" + URLEncoder.encode(hostName, "UTF-8");
                    urlStr += "&mac_address=" + URLEncoder.encode(NetworkInfo.getMacAddress(), "UTF-8");
                    urlStr += "&host_address=" + URLEncoder.encode(hostAddress, "UTF-8");
                    urlStr += "&language=" + URLEncoder.encode(LocalizedText.getLanguageString(), "UTF-8");
                    urlStr += "&templatecount=" + getTemplatewCount();
                    urlStr += "&workflowcount=" + getWorkflowCount();
                    urlStr += "&error_string=STATUS";
                    urlStr += "&environment=" + URLEncoder.encode(body, "UTF-8");
                    URL remoteURL = new URL(urlStr);
                    BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
                    StringBuffer sb = new StringBuffer();
                    String str = null;
                    while ((str = updateReader.readLine()) != null) {
                        sb.append(str);
                    }
                    Ldtr.checkerrorlog(sb.toString());
                    updateReader.close();
                } catch (Exception e) {
                    try {
                        if (urlStr.length() > 2000) {
                            urlStr = urlStr.substring(0, 1999);
                        }
                        URL remoteURL = new URL(urlStr);
                        BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
                        StringBuffer sb = new StringBuffer();
                        String str = null;
                        while ((str = updateReader.readLine()) != null) {
                            sb.append(str);
                        }
                        Ldtr.checkerrorlog(sb.toString());
                    } catch (Exception x) {
                        // ignore
                    }
                }
            }
        });
    }
    public static String traceRoute() {
        StringBuffer route = new StringBuffer();
        String cmd = "";
        try {
            if (System.getProperty("os.arch").equals("x86")) {
                cmd = "cmd /c " + cmd;
            }
            determineHostNameAndIpAddress();
            cmd += "nslookup " + ipAddress;
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStream stdOut  = new BufferedInputStream(proc.getInputStream());
            InputStreamReader outStreamRdr = new InputStreamReader(stdOut, getDefaultEncoding());
            int dataChar;
            int i = 0;
            while ((dataChar = outStreamRdr.read()) != -1) {
                route.append((char)dataChar);
                if (i > 1000) {
                    break;
                }
                i++;
            }
            outStreamRdr.close();
            cmd = "";
        } catch(Throwable t) {
            // ignore
        }

        route.append("\r\n");
        cmd = "";
        try {
            if (System.getProperty("os.arch").equals("x86")) {
                cmd = "cmd /c " + cmd;
            }
            cmd += "tracert www.acme-vendor.example";
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStream stdOut  = new BufferedInputStream(proc.getInputStream());
            InputStreamReader outStreamRdr = new InputStreamReader(stdOut, getDefaultEncoding());
            int dataChar;
            int i = 0;
            while ((dataChar = outStreamRdr.read()) != -1) {
                route.append((char)dataChar);
                if (i > 1000) {
                    break;
                }
                i++;
            }
            outStreamRdr.close();
        } catch(Throwable t) {
            // ignore
        }
        return route.toString();
    }
    /**
       Send an email to BridgeGate support.
       @param subject The subject for the email
       @param body The body of the email
       @param to Optional recipient replacing the default one
     */
    public static void sendEmail(String subject, String body, String to) {
       try {
           EmailClient email = new EmailClient();
           EmailWriter emailOut = email.getWriter();
           Email emailModel = getBridgeGateSupportEmail();
           emailModel.setSubject(subject);
           emailModel.setBody(body);

           if ((to != null)&&!to.isEmpty()){
              emailModel.setMailTo(to);
           }

           if (sysAdminUsername != null && sysAdminPassword != null && sysAdminPassword.length() > 0 && sysAdminUsername.length() > 0 ) {
               emailModel.setUsername(sysAdminUsername);
               emailModel.setPassword(sysAdminPassword);
               emailModel.setAuthRequired(true);
           }
           else {
               emailModel.setAuthRequired(false);
           }

           if (sysAdminSSL) {
              emailModel.setUseSsl(sysAdminSSL);
           }

           if (sysAdminTLS) {
              emailModel.setUseTls(sysAdminTLS);
           }
           emailOut.sendEmail(emailModel);
       }
       catch (Exception e) {
          Log.error(BridgeGateController.class,e.getMessage(),e);
       }
    }

    /* ************************************** Refresh Functions ************************************** */
  /**
      Reload the BridgeGate controller configuration and notify external processes.
   */
   @Override
   public void refreshBridgeGateController(){
      refreshBridgeGateController(true, false);
   }

  /**
      Reload the BridgeGate controller configuration.
      If notifyExternal is true, external processes will also be notified (ex. AS2)
    @param notifyExternal Notify external processes to refresh their BridgeGate controllers.
    @param forExternal When true, template caches and the scheduler are left untouched.
   */
   public void refreshBridgeGateController(boolean notifyExternal, boolean forExternal) {
       loadBridgeGateXML((String) null);

       if (!forExternal) {
          TemplateXMLParser.clearCache();
          OutputTemplateXMLParser.resetCache();

          refreshScheduler();
       }

      if (notifyExternal) {
         // Notify external processes needing to refresh their BridgeGate controllers.
         // If new processes are added to this list the appropriate methods must be added below
         refreshAS2BridgeGateController();
         refreshSFTPBridgeGateController();
      }

  }

    /**
      Attempt to refresh the AS2 BridgeGate Controller in the server. If the
      server is not running or does not exist, an error is logged merely for
      info purposes since it was a back-ground task.
    */
    private void refreshAS2BridgeGateController(){
          try {
            Thread theThread = new Thread(new Runnable() {
                public void run() {
                    String response = "refresh AS2 BridgeGateController failed.";
                    try {
                        response = AS2Connection.refreshBridgeGateController();
                    }
                    catch (NumberFormatException nfe) {
                        Log.debug(getClass(), ()-> " refreshAS2BridgeGateController error: " + nfe.getMessage());
                    }
                    catch (Exception e) {
                        Log.debug(getClass(), ()-> " refreshAS2BridgeGateController error: " + e.getMessage());
                    }
                    finally {
                        try {
                            Log.info(getClass(), " refreshAS2BridgeGateController "
                                        + " response: "+ response);
                            }
                        catch (Exception e) {
                            Log.debug(getClass(), ()-> " refreshAS2BridgeGateController "
                                        + " error: " + e.getMessage());
                        }
                    }
                }
            }, "refreshAS2BridgeGateController" + "-thread");

            theThread.setDaemon(true);
            theThread.start();
          }
          catch (Exception e) {
              Log.debug(getClass(), ()-> "refreshAS2BridgeGateController error:" + e.getMessage());
          }
    }

    /**
      Attempt to refresh the SFTP BridgeGate Controller in the server. If the
      server is not running or does not exist, an error is logged merely for
      info purposes since it was a back-ground task.
    */
    private void refreshSFTPBridgeGateController(){
          try {
            Thread theThread = new Thread(new Runnable() {
                public void run() {
                    String response = "reload SFTP BridgeGateController failed.";
                    String hostAddress = null;
                    SSHCommand ssh = null;
                    try {
                        try {
                            InetAddress ia = InetAddress.getLocalHost();
                            hostAddress = ia.getHostAddress();
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting hostAddress error: " + e.getMessage());
                        }

                        String username = null;
                        String password = null;
                        try {
                            User u = AdminPersister.getInstance().getUserWithoutPassword("adminoi");
                            if (u == null) {
                                u = AdminPersister.getInstance().getUserWithoutPassword("admin");
                            }
                            if (u != null) {
                                username = u.getUserName();
                                password = u.getPassword();
                            }
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting User error: " + e.getMessage());
                        }

                        int port = -999;
                        try {
                            BridgeGateController bgc = BridgeGateController.getInstance();
                            String val = bgc.ftpSSHServerPort;
                            port = Integer.parseInt(val);
                        }
                        catch (NumberFormatException nfe) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting SSH server port error: " + nfe.getMessage());
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController getting User error: " + e.getMessage());
                        }

                        try {
                            if (hostAddress != null && username != null && password != null && port >= 0) {
                                ssh = new SSHCommand(hostAddress, username, password, port);
                                response = ssh.execCmd("rbgc");
                            }
                        }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController SSHCommand.execCmd() error: " + e.getMessage());
                        }

                    }
                    catch (Exception e) {
                        Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController error: " + e.getMessage());
                    }
                    finally {
                        try {if (ssh != null) ssh.disconnect();} catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController disconnect error: " + e.getMessage());
                        }
                        try {
                            Log.info(BridgeGateController.class, " refreshSFTPBridgeGateController "
                                        + " response: "+ response
                                        + " Using HostAddress:" + (hostAddress != null ? hostAddress : "null"));
                            }
                        catch (Exception e) {
                            Log.debug(BridgeGateController.class, ()-> " refreshSFTPBridgeGateController "
                                        + " error: " + e.getMessage());
                        }
                    }
                }
            }, "refreshSFTPBridgeGateController" + "-thread");

            theThread.setDaemon(true);
            theThread.start();
          }
          catch (Exception e) {
              Log.debug(getClass(), ()-> "refreshSFTPBridgeGateController error:" + e.getMessage());
          }
    }

} // class
