package com.norsalor.util;

import com.google.common.collect.Lists;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.services.QOSManager;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.as2.AS2Manager;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.services.socket.ServerSocketManager;
import com.norsalor.bridgegate.services.socket.UDPServerSocketManager;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.tukaani.xz.XZFormatException;

/**
 * Groups host and cluster helpers: Windows service control through the wmic tool, a portal ping,
 * startup checks of the class path and the controller, Java major version parsing, and pausing all
 * processing services. checkBridgeGateService asks issueWmiServiceCall for the STATUS of each name
 * in processes. That method runs wmiServiceCall once per name, and wmiServiceCall retries up to
 * loopMax times, waiting sysWaitTime between tries. pauseBridgeGteProcessing either runs
 * localPauseBridgeGteProcessing on this node, or sends a serializable PauseBridgeGteProcessing
 * task to each cluster member and merges their error lists.
 */
public class Utils {

    public enum ServiceAction {
        START, STOP, STATUS;
    }

    /**
     * Every entry either starts with BridgeGate or equals MySQL, ignoring case, which is the only
     * form issueWmiServiceCall reports on; each name is matched against a Windows service caption.
     */
    public static String[] processes = {
            "BridgeGate FTP Server",
            "BridgeGate SFTP Server (SSH)",
            "BridgeGate AS2 Server",
            "BridgeGate",
            "MySQL"};

    /**
     * Reader for wmic output, kept in a static field and closed at the end of each attempt.
     */
    private static BufferedReader stdInput = null;
    /**
     * loopCnt counts from 1, so a call makes at most 4 attempts and sleeps at most 3 times for 30
     * seconds each, which means one service can take about 90 seconds plus wmic run time.
     */
    private static int loopMax = 4;
    private static int sysWaitTime = 30 * 1000;

    public static boolean checkBridgeGateService() {

        boolean bridgeGateServiceRunning = false;

        try {

            // Success code 0 is compared with wmic's ReturnValue, and retries are on, so each
            // service that keeps failing adds the full retry wait.
            List<String> currentServices = issueWmiServiceCall( Arrays.asList( processes ), ServiceAction.STATUS, "0", true );

            Log.debug(Utils.class, () -> "Current Services are: " + currentServices.toString());

            // Only the exact entry BridgeGate counts; the FTP, SFTP and AS2 services and MySQL are
            // queried and logged but do not change the result.
            if ( currentServices != null && !currentServices.isEmpty() && currentServices.contains("BridgeGate") ) {

                bridgeGateServiceRunning = true;
            }

        } catch (Exception e) {

            Log.debug(Utils.class, () -> "Check services failed: " + e.getMessage());
            e.printStackTrace();
        }

        return bridgeGateServiceRunning;
    }

    public static List<String> issueWmiServiceCall(List<String> desired_processes, ServiceAction serviceAction, String successCode, boolean retryOnFailure)
    {
        List<String> processStatus = new ArrayList<String>();

        for ( String process : desired_processes )
        {
            // wmic runs for each name before the name filter below, so a name that fails the
            // filter is still sent to wmic, and only its result is dropped.
            String retVal = wmiServiceCall( process, serviceAction, retryOnFailure, successCode );

            // A name is added only when its return code equals successCode, so the returned list
            // holds the names that succeeded, in input order.
            if ( process.toUpperCase().startsWith("BRIDGEGATE") || process.toUpperCase().equals("MYSQL") ) {
                if ( retVal.equals( successCode ) ) {
                    processStatus.add( process );
                } else {
                    Log.debug(Utils.class, () -> "Problem with " + serviceAction.toString().toLowerCase() + " " + process + " wmi ReturnCode=" + retVal );
                }
            } else {
                Log.debug(Utils.class, () -> "invalid process option was provided, must be a valid bridgegate process, option: " + process );
            }
        }
        return processStatus;
    }


    public static boolean pingBridgeGateServer() {

        return pingBridgeGateServer( false );
    }


    /**
     *
     * Ping Portal
     */
    public static boolean pingBridgeGateServer( boolean forceNotProxy ) {

        boolean serverRespondedToPing = false;

        try {

            Log.debug(Utils.class, () -> " pingBridgeGateServer() called.");

            BridgeGateController bc = BridgeGateController.getInstance();

            ArrayList<String> params = Lists.newArrayList();
            params.add("PING");
            String serverUrl = bc.serverUrl;

            // In proxy mode the proxy URL is used, unless the caller forces a direct ping.
            if(BridgeGateController.isBGProxy && !forceNotProxy)
                serverUrl = BridgeGateController.bgProxyServerURL;

            // Puts exactly one slash between the base URL and portal/gui, whether or not the base
            // already ends in one.
            serverUrl += (serverUrl.endsWith("/")) ? "portal/gui":"/portal/gui";

            // The anonymous request sends command _PING with the single parameter PING; the server
            // counts as up if any returned line equals _X1, ignoring case.
            List<String> portalReturnValues = GUIServletConnection.sendAnonymousRequest(serverUrl, "_PING", params);

            for (String inString : portalReturnValues) {

                if ("_X1".equalsIgnoreCase(inString)) {

                    serverRespondedToPing = true;
                }
            }

        } catch (IOException ioe) {

            // Any failure, including a network error, gives false rather than an exception.
            Log.debug(Utils.class, () -> " _PING error: " + ioe.getMessage());

        } catch (Exception e) {
            Log.debug(Utils.class, () -> " _PING error: " + e.getMessage());

        } finally {
            Log.debug(Utils.class," pingBridgeGateServer() serverRespondedToPing=" + serverRespondedToPing);
        }

        return serverRespondedToPing;
    }

    //
    //  This method attempts to verify that the required jars are on the class path.
    //   Throws a BridgeGateException if it fails
    //
    static public boolean checkClassPath() {

        boolean classesLoaded = false;
        StringBuilder sb = new StringBuilder();


        try {

            // Walk through the URL's in the class loader, and if we dont find an expanded geronimo jar we bail

            ClassLoader cl = Thread.currentThread().getContextClassLoader();

            // When the context loader is not a URLClassLoader its URLs cannot be listed, so the
            // check falls back to creating a class from the xz library.
            if( cl instanceof URLClassLoader ) {

                URL[] urls = ((URLClassLoader)cl).getURLs();

                for( URL url: urls ){

                    // Each URL's file path is added to sb, so that on failure the error log lists
                    // everything on the loader.
                    String classFile = url.getFile();


                    if( sb.length() > 0 )
                        sb.append( " " );

                    sb.append( classFile );

                    // The scan stops at the first path that contains zzzgeronimo in any case; that
                    // single match is the whole test.
                    if( classFile.toLowerCase().contains("zzzgeronimo") ) {

                        classesLoaded = true;
                        break;
                    }

                }
            } else {

                // instantiating a library class fails if the required jar is not loadable
                new XZFormatException();

                classesLoaded = true;
            }

        } catch (Throwable e) {


            // Any Throwable from the scan or the probe, including a missing-class error, becomes
            // CLASSLOAD_FAILURE.
            throw new BridgeGateException("CLASSLOAD_FAILURE");

        } finally  {

            // if we did not find the one jar we need to load, then something is not right with the bridgegate classloaders
            if(  !classesLoaded  ) {


                // This runs in finally, so when the catch has already thrown, this throw replaces
                // it; the method therefore either returns true or throws, and never returns false.
                Log.error( Utils.class, "Unable to find required jar in /bridgegate/server/webapps/ROOT/WEB-INF/lib  Make sure the BridgeGate server is running and has expanded the ROOT.war" );
                Log.error( Utils.class, "Jars Loaded=" + sb );

                throw new BridgeGateException("CLASSLOAD_FAILURE");
            }


        }

        return( classesLoaded );

    }

    public static boolean loadBGxml() {

        boolean bgXmlLoaded = false;

        try {

            // getInstance is the load probe: a null result gives false, while an exception or
            // Error is rethrown as CLASSLOAD_FAILURE.
            if ( BridgeGateController.getInstance() != null )  {

                bgXmlLoaded = true;
            }

        } catch ( Exception | Error e) {

            throw new BridgeGateException("CLASSLOAD_FAILURE");

        } finally {

            if ( !bgXmlLoaded ) {

                // reset is called both when the probe returned null and when it threw, before the
                // result or exception leaves the method.
                BridgeGateController.reset();
            }

            Log.debug( Utils.class, " checkBridgeGateServerLibs() bgXmlLoaded=" + bgXmlLoaded );
        }

        return( bgXmlLoaded );
    }

    private static String wmiServiceCall(String process, ServiceAction serviceAction, boolean retryOnFailure, String expectedValue) {

        String retVal = "-1";
        String command ="";
        int loopCnt =0;

        // These three checks map each ServiceAction to the name of a wmic service method; exactly
        // one of them matches.
        if (serviceAction.equals( ServiceAction.START )) {

            command = "startService";
        }

        if (serviceAction.equals( ServiceAction.STOP )) {

            command = "stopService";
        }

        if (serviceAction.equals( ServiceAction.STATUS )){

            command = "interrogateService";
        }

        Log.debug(Utils.class, "Attempting to  " + command + " for process "+ process);

        List<String> commandList = new ArrayList<String>();
        // wmic is started with no arguments and the query is fed on its standard input, so each
        // attempt starts a fresh wmic process.
        commandList.add("wmic.exe");

        try {

            boolean flag =true;

            while (flag) {

                loopCnt++;
                ProcessBuilder pb = new ProcessBuilder(commandList);
                // stderr is merged into stdout, so wmic's error text appears in the logged output
                // when no return value is found.
                pb.redirectErrorStream( true );
                Process proc = pb.start();
                OutputStreamWriter oStream = new OutputStreamWriter(proc.getOutputStream());
                oStream.write( "service where caption='" + process + "' call " + command + " /nointeractive" );
                oStream.flush();
                // Closing the writer and the output stream ends wmic's input, so it runs the one
                // query and then exits.
                oStream.close();
                proc.getOutputStream().close();
                InputStreamReader isr = null;
                StringBuilder sb = new StringBuilder();

                try {

                    isr = new InputStreamReader( proc.getInputStream() );
                    stdInput = new BufferedReader( isr );

                    String line;

                    while (( line = stdInput.readLine()) != null) {

                        sb.append( line );
                        sb.append( "\n" );

                        // Example: for the line ReturnValue = 0; the text after the last = is '
                        // 0;', which trims to 0; and then loses the ; to give 0. Reading stops at
                        // the first such line, whether it matches or not.
                        if(line.contains("ReturnValue =")){

                            int beginIndex = line.lastIndexOf("=")+1;

                            String result = line.substring( beginIndex ).trim().replaceAll(";","");

                            if(result.equals(expectedValue)){

                                retVal = expectedValue ;
                                flag = false;

                                Log.debug(Utils.class, "Successful " + command + " for process '" + process + "' With expected Return Value "+ expectedValue);
                            } else {

                                retVal = result;

                                Log.debug(Utils.class, "Failed on "+ command +" for process '" + process + "' wmi Call returncode=" + retVal   + " expectedValue was "+ expectedValue);

                            }

                            break;
                        }
                    }

                    try {

                        // A nonzero exit code is only logged; the decision rests on the parsed
                        // ReturnValue.
                        int z = proc.waitFor();

                        if(z >0) {

                            Log.debug(Utils.class, "Non zero value " +z + " for process=" + process + "command = "+ command);
                        }

                    } catch (InterruptedException e) {}

                } finally {

                    if (stdInput != null) {

                        stdInput.close();
                    }

                    if (isr != null) {

                        isr.close();
                    }

                    if (proc.getInputStream() != null) {

                        proc.getInputStream().close();
                    }
                }

                // -1 means no ReturnValue line has been seen so far, so the full output is logged
                // to help diagnose it.
                if (retVal.equals("-1")) {

                    Log.debug(Utils.class, "Results from command=> " + command + " for process '" + process + "' Wmi-Call: " );
                    Log.debug(Utils.class, sb.toString());
                    Log.debug(Utils.class, () -> "***" );
                }

                // Retrying stops once 4 attempts are used, when retries are off, or when no
                // ReturnValue has been found; only a returned value that differs from the expected
                // one leads to another attempt.
                if(!(loopMax > loopCnt ) || !retryOnFailure || ( retVal.equals("-1"))){

                    flag = false;
                }

                if ( flag ) {

                    try {

                        Thread.sleep( sysWaitTime );

                    } catch ( InterruptedException e ) {


                        e.printStackTrace();
                    }
                    // After attempt 1 this prints 4 - 1 - 1 = 2, the attempts still left after the
                    // one about to run.
                    Log.debug(Utils.class, "Reattempting " + command + " for process '" + process + "' Attempts left=" + ( loopMax - loopCnt - 1 ));
                }

            }

        } catch ( Exception e ) {

            // If wmic cannot be started or its output cannot be read, the error is printed and the
            // call returns whatever retVal holds, -1 if nothing was parsed.
            e.printStackTrace();
        }

        return ( retVal );
    }

    /**
     *
     * This method will return the MAJOR version of the running Java
     *
     */

    public static int getVersion() {

        String version = System.getProperty("java.version");

        // Examples: 1.8.0_292 keeps the single character after 1., giving 8; 17.0.2 gives 17; a
        // value with no dot, such as 21, is parsed whole.
        if(version.startsWith("1.")) {

            version = version.substring(2, 3);

        } else {

            int dot = version.indexOf(".");

            if(dot != -1) { version = version.substring(0, dot); }
        }

        return Integer.parseInt(version);

    }

    public static Tuple3<Boolean,List<String>, Object>  pauseBridgeGteProcessing() {

        // The no-argument form pauses only this node.
        return pauseBridgeGteProcessing( false );
    }

    public static Tuple3<Boolean,List<String>, Object> pauseBridgeGteProcessing( boolean _acrossCLuster  ) {

        Tuple3<Boolean,List<String>, Object> retVal = null;
        String error = null;

        try {
            Cluster c  = SystemManager.getCluster();

            if ( _acrossCLuster ) {

                List<String> allErrors = Lists.newArrayList();

                // Members are asked one at a time, and each get blocks until that member finishes,
                // so the total time is the sum of every member's pause time.
                for (Member m : c.members() ) {

                    Future<Tuple3<Boolean, List<String>, Object>> ft = c.runOnServer(m, new PauseBridgeGteProcessing());

                    Tuple3<Boolean, List<String>, Object> t = ft.get();

                    if (t !=null){
                        // Only the error lists are merged, and success is worked out again as no
                        // errors from any member; a null result from a member adds nothing.
                        allErrors.addAll( t.getSecond() );
                    }
                }
                retVal = new Tuple3<Boolean, List<String>, Object>(allErrors.isEmpty(), allErrors, null);
            }
            else {
                retVal  = localPauseBridgeGteProcessing();
            }

        } catch (Exception e) {
            // Any exception, such as a failed member call, throws away the results gathered so far
            // and yields false with this single message.
            error = "Unable to Pause/Stop BridgeGte Processing. error:" + e.getMessage();
            if ( Log.isDebug(Utils.class) ) {
                Log.debug( Utils.class, error );
            }
        }

        if ( retVal == null ) {
            retVal = new Tuple3<Boolean, List<String>, Object>(Boolean.FALSE, List.of(error), null);
        }

        return ( retVal );
    }

    /**
     * Each service is stopped in its own try, so one failure does not skip the later ones; the
     * controller's pause flag is set last, after all services have been stopped.
     */
    public static Tuple3<Boolean, List<String>, Object> localPauseBridgeGteProcessing() {

        List<String> errors = Lists.newArrayList();

        try {
            AS2Manager.shutdown();

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop AS2Manager. error:" + e.getMessage());
            Log.debug( Utils.class, () -> "AS2Manager.getInstance().shutdown() error: " + e.getMessage());
        }

        try {

            JMSManager jms = JMSManager.getInstance();
            jms.unregisterAll();

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop JMSManager. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "jms.unregisterAll() error: " + e.getMessage());
        }

        try {
            QOSManager.getInstance().shutdown();

        } catch ( Exception e ) {
            // This entry holds no exception text; that text goes only to the debug log.
            errors.add("Unable to Pause/Stop QOSManager.");
            Log.debug( Utils.class, () ->  "QOSManager.getInstance().shutdown() error: " + e.getMessage());
        }

        try {

            RealTimeManager rtm = RealTimeManager.getInstance();

            // File listeners are closed before the manager itself is interrupted and stopped.
            RealTimeManager.closeAllFileListeners();
            rtm.interrupt();
            rtm.stop();

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop RealTimeManager. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "RealTimeManager.getInstance().closeAllFileListeners() error: " + e.getMessage());
        }

        try {
            SystemManager.getSchedulerEJB().stopLocalBridgeGateScheduler();

        } catch( Exception e ) {
            errors.add("Unable to Pause/Stop Scheduler. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "stopLocalBridgeGateScheduler() error: " + e.getMessage());
        }
        try {

            ServerSocketManager.shutdown();

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop ServerSocketManager. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "ServerSocketManager.getInstance().shutdown() error: " + e.getMessage());

        }

        try {
            UDPServerSocketManager.shutdown();

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop UDPServerSocketManager. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "UDPServerSocketManager.getInstance().shutdown() error: " + e.getMessage());
        }

        try {
            BridgeGateController.getInstance().setPauseProcessing( true );

        } catch ( Exception e ) {
            errors.add("Unable to Pause/Stop BridgeGate Processing. error:" + e.getMessage());
            Log.debug( Utils.class, () ->  "setPauseProcessing() error: " + e.getMessage());
        }

        // Success is true only when the error list is empty; the third element is always null.
        return (new Tuple3<Boolean,List<String>, Object>(errors.isEmpty(), errors, null ));
    }


    /**
     * Serializable so the cluster can send it to a member; call runs the local pause on whichever
     * member executes it, and the result comes back through the Future in
     * pauseBridgeGteProcessing.
     */
    protected static class PauseBridgeGteProcessing implements Callable<Tuple3<Boolean, List<String>, Object>>, Serializable {

        private static final long serialVersionUID = 1L;

        public PauseBridgeGteProcessing() {

        }

        @Override
        public Tuple3<Boolean, List<String>, Object> call() {

            return ( localPauseBridgeGteProcessing());
        }
    }

}
