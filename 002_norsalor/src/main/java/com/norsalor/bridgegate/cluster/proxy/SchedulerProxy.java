/*
 * Makes each scheduler operation run as a small serializable task: every IScheduler method here
 * wraps its arguments in a nested Callable and hands it to executeOnCluster, or, for the enable
 * flag, executeOnAll, both inherited from ClusterProxy. The task's call() does the real work
 * against the Scheduler reached through Scheduler.getInstance() and its static methods. Read tasks
 * filter and sort the schedule lists in the Scheduler's map, whose keys have the form
 * account/group. Save and remove tasks write or delete a schedule's XML file on all servers
 * through the file EJB, then refresh the Scheduler from the file system. Start and stop tasks
 * switch the Scheduler and BAMManager and record the running flag in the cluster's server load
 * stats through setSchedulerRunning.
 */
package com.norsalor.bridgegate.cluster.proxy;

import com.google.common.base.Function;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.bam.BAMManager;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleCalendar;
import com.norsalor.bridgegate.scheduler.ScheduleSort;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.quartz.Calendar;

/**
 * Adds no fields of its own; each operation is a nested Callable that also implements
 * Serializable, so the task and the arguments it holds are sent as one object to the cluster
 * helpers.
 */
public class SchedulerProxy extends ClusterProxy implements IScheduler {
    /**
     * CONSTRUCTOR
     *
     * @param target
     */
    public SchedulerProxy(Member target) {
        // The target member goes straight to ClusterProxy; nothing else is set up here.
        super(target);
    }

    /**
     * Start the BridgeGate Scheduler locally.
     *
     * @throws RemoteException
     */
    @Override
    public void startBridgeGateScheduler() throws RemoteException {
        // Only the task is sent here; whether the scheduler really starts is decided inside call()
        // by the controller's two flags, so this returns normally even when nothing starts.
        executeOnCluster(new StartBridgeGateScheduler());
    }

    /**
     * Has no fields, so the task carries no data; the same holds for every other task below that
     * has only a no-argument constructor.
     */
    public static class StartBridgeGateScheduler implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public StartBridgeGateScheduler() {
        }

        @Override
        public Void call() {
            // Both conditions must hold: the scheduler must be enabled and must not be
            // force-disabled. If either fails the task does nothing, and the load stats keep
            // whatever running flag they had before.
            if (BridgeGateController.isBridgeGateSchedulerEnabled() &&
                !BridgeGateController.isBridgeGateSchedulerForceDisabled()) {

                Log.debug(this.getClass(), "...... Starting BridgeGate Scheduler.");
                // Scheduler starts before BAMManager, and the running flag is recorded only after
                // both start calls return; if either of them throws, the load stats are not
                // updated.
                Scheduler.startInstance();
                BAMManager.startInstance();

                // mapServerLoadStats is given the function from setSchedulerRunning(true), which
                // sets the flag on the stats object it receives and hands back that same object.
                SystemManager.getCluster().mapServerLoadStats(setSchedulerRunning(true));
            }
            return null;
        }
    }

    /**
     * 
     * @param enabled
     * @return function
     */
    public static final Function<ServerLoadStats, ServerLoadStats> setSchedulerRunning(boolean enabled) {
        // Builds a Guava Function that changes its input in place instead of creating new stats.
        // The enabled value is captured when the function is built, so the function from
        // setSchedulerRunning(false) clears the flag on every stats object it is applied to. A
        // null input fails with NullPointerException.
        return new Function<ServerLoadStats, ServerLoadStats>() {
            @Override
            public ServerLoadStats apply(ServerLoadStats input) {
                input.setSchedulerRunning(enabled);
                return input;
            }
        };
    }

    /**
     * Stop the local BridgeGate Scheduler.
     *
     * @throws RemoteException
     */
    @Override
    public void stopLocalBridgeGateScheduler() throws RemoteException {
        // Sends the local stop task; the work itself happens in
        // StopLocalBridgeGateScheduler.call().
        executeOnCluster(new StopLocalBridgeGateScheduler());
    }

    public static class StopLocalBridgeGateScheduler implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public StopLocalBridgeGateScheduler() {
        }

        @Override
        public Void call() {
            // Stops without checking either controller flag, in the same order as the start task:
            // Scheduler first, then BAMManager, and only then the running flag in the load stats
            // is cleared.
            Scheduler.stopInstance();
            BAMManager.stopInstance();

            SystemManager.getCluster().mapServerLoadStats(setSchedulerRunning(false));
            return null;
        }
    }

    /**
     * Stop the Scheduler locally, then any Scheduler running on remote servers.
     *
     * @throws java.rmi.RemoteException
     */
    @Override
    public void stopBridgeGateScheduler() throws RemoteException {
        // Sends the fan-out stop task; the local stop and every remote stop happen inside that
        // task's call().
        executeOnCluster(new stopBridgeGateScheduler());
    }

    /**
     * Unlike StopLocalBridgeGateScheduler, this task reaches further: it stops the local scheduler
     * through the scheduler EJB and then asks each active remote server to stop its own.
     */
    protected static class stopBridgeGateScheduler implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public stopBridgeGateScheduler() {
        }

        @Override
        public Void call() {
            try {
                // A failure of the local stop, of any exception type, is logged at debug level
                // only and does not keep the remote servers from being stopped.
                SystemManager.getSchedulerEJB().stopLocalBridgeGateScheduler();
            } catch (Exception e) {
                Log.debug(this.getClass(), () -> "Server down " + e.getMessage());
            }
            // Servers are visited one after another; a RemoteException from one server ends the
            // work for that server only, and the loop goes on with the next one.
            for (ServerLoadStats stats : SystemManager.activeRemoteServers()) {
                try {
                    Log.info(this.getClass(), "..... Disabling and Stopping BridgeGate Scheduler on " + stats.getName());
                    // One server can yield several scheduler handles. If one of them throws
                    // RemoteException, the remaining handles of that server are skipped, because
                    // the catch sits outside this inner loop.
                    for (IScheduler scheduler : SystemManager.getSchedulerEJB(stats)) {
                        scheduler.stopLocalBridgeGateScheduler();
                    }
                } catch (RemoteException e) {
                    Log.debug(this.getClass(), () -> "Server down " + stats.getName());
                    if (stats != null) {
                        // The unreachable server is marked inactive under the address built from
                        // its IP address and cluster port. Only RemoteException is handled in this
                        // loop; any other exception from a remote stop propagates out of call().
                        SystemManager.setServerStatusActive(new InetSocketAddress(stats.getIpAddress(), stats.getClusterPort()), false);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 
     * @param accountName
     * @param status
     * @return HashMap
     * @throws RemoteException
     */
    @Override
    public HashMap getAccountSchedules(String accountName, String status) throws RemoteException {
        // The short form sends no sort key, no lengths and no flattening, so results use the
        // default sort and keep one entry per workflow group.
        return executeOnCluster(new getAccountSchedules( accountName, status, null, false, false));
    }

    /**
     * 
     * @param accountName
     * @param status
     * @param sortBy
     * @param getLengths
     * @param flattenHm
     * @return HashMap
     * @throws RemoteException
     */
    @Override
    public HashMap getAccountSchedules(String accountName, String status, String sortBy, boolean getLengths, boolean flattenHm) throws RemoteException {
        return executeOnCluster(new getAccountSchedules(accountName, status, sortBy, getLengths, flattenHm));
    }

    /**
     * Builds, for one account, a map from workflow group name to that group's schedules,
     * optionally filtered by enabled status, sorted, flattened into one list, and joined by the
     * longest name lengths found.
     */
    protected static class getAccountSchedules implements Callable<HashMap>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;
        private final String status;
        private final String sortBy;
        private final boolean getLengths;
        private final boolean flattenHm;

        /**
         * 
         * @param _accountName Account Name
         * @param _status Schedule Status(ALL/ACTIVE/INACTIVE)
         * @param _flattenHm Boolean Flatten HashMap
         */
        public getAccountSchedules(String _accountName, String _status, String _sortBy, boolean _getLengths, boolean _flattenHm) {
            accountName = _accountName;
            status = _status;
            sortBy = _sortBy;
            getLengths = _getLengths;
            flattenHm = _flattenHm;
        }

        /**
         * 
         * @return HashMap
         */
        @Override
        public HashMap call() {
            // The Scheduler's map is copied into a new HashMap so the flatten step can clear and
            // refill it. putAll copies entries, not lists, so the List values are the same list
            // objects the Scheduler returned.
            Map<String, List<Schedule>> scheduleMap = new HashMap<String, List<Schedule>>();
            // getSchedules gets the account name and two true flags; each key is still checked
            // below, so keys of other accounts add nothing to the result.
            scheduleMap.putAll(Scheduler.getInstance().getSchedules(accountName, true, true));
            HashMap retMap = new HashMap();

            List<Schedule> flattenSch = new ArrayList<>();
            // The three maxima start at -1, so when no schedule matches, each length is reported
            // as "-1" rather than "0".
            int maxLengthGrp = -1;
            int maxLengthWkflw = -1;
            int maxLengthSched = -1;

            // Flattening gathers every non-real-time schedule of the account, from all its groups,
            // into one list. The account is matched case-insensitively against the part of the key
            // before the first slash, and nothing is gathered when accountName is null or empty.
            if (flattenHm) {
                Iterator<String> itr = scheduleMap.keySet().iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    if ((accountName != null) && (accountName.length() > 0)
                        && accountName.equalsIgnoreCase(getAccountNameFromScheduleKey(key))) {
                        List<Schedule> al = scheduleMap.get(key);
                        Iterator<Schedule> itr2 = al.iterator();
                        while (itr2.hasNext()) {
                            Schedule sched = itr2.next();
                            if (sched.isRealTime()) {
                                continue;
                            }
                            flattenSch.add(sched);
                        }
                    }
                }

                // The map is then replaced by one entry under accountName + "/flattened", so the
                // loop below treats the whole account as a single group named "flattened".
                // Example: for account acme the only key is acme/flattened, and the result maps
                // flattened to the combined list.
                scheduleMap.clear();
                scheduleMap.put(accountName + "/flattened", flattenSch);
            }

            // Each key is handled on its own; keys outside the account still pass through the
            // getLengths block, but with an empty list, so they leave the maxima unchanged.
            Iterator<String> schItr = scheduleMap.keySet().iterator();
            while (schItr.hasNext()) {
                String key = schItr.next();
                String wfGroupName = "";
                List<Schedule> schedules = new ArrayList<>();
                // This prefix test is case-sensitive, unlike the flatten match, and with a null
                // accountName the prefix is "null/". On this path real-time schedules stay in the
                // lists; only the flatten step drops them.
                if (key.startsWith(accountName + "/")) {
                    // The group name is everything after the first slash, and the list is fetched
                    // again by rebuilding the key from account and group, which gives back the
                    // same key for a key of the form account/group.
                    wfGroupName = getWorkflowGroupNameFromScheduleKey(key);
                    schedules = scheduleMap.get(accountName + "/" + wfGroupName);
                    // Only the two exact status strings filter; any other value, null and "ALL"
                    // included, keeps the whole list.
                    if ("SCHEDULE_ACTIVE".equals(status)) {
                        schedules = getSchedulesByStatus(schedules, "SCHEDULE_ACTIVE");
                    } else if ("SCHEDULE_INACTIVE".equals(status)) {
                        schedules = getSchedulesByStatus(schedules, "SCHEDULE_INACTIVE");
                    }
                    // Groups left empty by filtering are left out of the result. Sorting uses
                    // sortBy or the default key "gA"; when no filter ran, the list sorted is the
                    // one taken from the Scheduler's map, so that list is reordered in place.
                    if (schedules.size() > 0) {
                        Collections.sort(schedules, new ScheduleSort((sortBy != null) ? sortBy : "gA"));
                        retMap.put(wfGroupName, schedules);
                    }
                }

                // Lengths are measured only over the filtered and sorted schedules of groups in
                // the account. Null names are skipped rather than counted as length zero.
                if (getLengths) {
                    if (schedules.size() > 0) {
                        Iterator<Schedule> schedItr = schedules.iterator();
                        while (schedItr.hasNext()) {
                            Schedule sched = schedItr.next();

                            String groupName = sched.getWfGroup();
                            String schedName = sched.getName();
                            if ((groupName != null) && (groupName.length() > maxLengthGrp)) {
                                maxLengthGrp = groupName.length();
                            }
                            if ((schedName != null) && (schedName.length() > maxLengthSched)) {
                                maxLengthSched = schedName.length();
                            }
                            // A schedule may list several workflows; the longest workflow name
                            // across all schedules and all their workflows wins.
                            for (WorkflowKey wfKey : sched.getWorkflows()) {
                                String wfName = wfKey.getWorkflowName();
                                if ((wfName != null) && (wfName.length() > maxLengthWkflw)) {
                                    maxLengthWkflw = wfName.length();
                                }
                            }
                        }
                    }
                }
            }

            // The lengths are stored as strings under MAXLENGTHS in the order group, workflow,
            // schedule. Example: group orders, workflow load and schedule nightly give ["6", "4",
            // "7"].
            if (getLengths) {
                List<String> lengths = new ArrayList<String>();
                lengths.add(String.valueOf(maxLengthGrp));
                lengths.add(String.valueOf(maxLengthWkflw));
                lengths.add(String.valueOf(maxLengthSched));
                retMap.put("MAXLENGTHS", lengths);
            }
            return retMap;
        }

        /**
         * 
         * @param key
         * @return String
         */
        private String getAccountNameFromScheduleKey(String key) {
            // Returns the text before the first slash: acme/orders gives acme. With no slash,
            // indexOf returns -1, substring(0, -1) throws, and the catch turns that into an empty
            // string, which never equals a non-empty account name.
            String retString = "";

            if (key == null) {
                return "";
            }

            int sepInd = key.indexOf("/");

            try {
                retString = key.substring(0, sepInd);
            } catch (Exception e) {
                return "";
            }

            return retString;
        }

        /**
         * 
         * @param key
         * @return String
         */
        private String getWorkflowGroupNameFromScheduleKey(String key) {
            // Returns the text after the first slash: acme/orders gives orders and acme/a/b gives
            // a/b. With no slash, sepInd + 1 is 0, so the whole key comes back and the catch is
            // not reached.
            String retString = "";

            if (key == null) {
                return "";
            }

            int sepInd = key.indexOf("/");

            try {
                retString = key.substring(sepInd + 1, key.length());
            } catch (Exception e) {
                return "";
            }
            return retString;
        }

        /**
         * 
         * @param schedulesIn
         * @param status
         * @return List
         */
        private List<Schedule> getSchedulesByStatus(List<Schedule> schedulesIn, String status) {
            // Returns a new filtered list for SCHEDULE_ACTIVE or SCHEDULE_INACTIVE and the
            // caller's own list for null or "ALL"; any other status gives an empty list. Example:
            // three schedules enabled true, false, true with SCHEDULE_ACTIVE give the first and
            // third, in input order.
            List<Schedule> schedules = new ArrayList<>();
            if ((status != null) && (!status.equals("ALL"))) {
                for (int i = 0; i < schedulesIn.size(); i++) {
                    Schedule schedule = schedulesIn.get(i);
                    if ("SCHEDULE_ACTIVE".equals(status) && schedule.isEnabled()) {
                        schedules.add(schedule);
                    } else if ("SCHEDULE_INACTIVE".equals(status) && !schedule.isEnabled()) {
                        schedules.add(schedule);
                    }
                }
            } else {
                schedules = schedulesIn;
            }
            return schedules;
        }
    }

    /**
     * 
     * @param accountName
     * @return ArrayList
     * @throws RemoteException
     */
    @Override
    public ArrayList getAccountScheduleNames(String accountName) throws RemoteException {
        // The list from the task is cast to ArrayList to fit the interface's raw return type.
        return (ArrayList) executeOnCluster(new getAccountScheduleNames(accountName));
    }

    /**
     * Returns Schedule objects, not strings: every non-real-time schedule of the account across
     * all its groups, in one sorted list.
     */
    protected static class getAccountScheduleNames implements Callable<List<Schedule>>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;

        /**
         * 
         * @param _accountName Account Name
         */
        public getAccountScheduleNames(String _accountName) {
            accountName = _accountName;

        }

        /**
         * 
         * @return List
         */
        @Override
        public List<Schedule> call() {
            Map<String, List<Schedule>> scheduleMap = new HashMap<String, List<Schedule>>();
            // Uses the no-argument getSchedules, so keys of all accounts are present and the
            // account is picked out by the key prefix below.
            scheduleMap.putAll(Scheduler.getInstance().getSchedules());
            List<Schedule> retList = new ArrayList<Schedule>();

            Iterator<String> itr = scheduleMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                // The match is case-insensitive and needs a non-empty accountName; a null or empty
                // name yields an empty list.
                if ((accountName != null) && (accountName.length() > 0)
                    && accountName.equalsIgnoreCase(getAccountNameFromScheduleKey(key))) {
                    List<Schedule> al = scheduleMap.get(key);
                    Iterator<Schedule> itr2 = al.iterator();
                    while (itr2.hasNext()) {
                        Schedule sched = itr2.next();
                        if (sched.isRealTime()) {
                            continue;
                        }
                        retList.add(sched);
                    }
                }
            }

            // Sorted by the fixed key "sA". retList is a fresh list, so sorting it does not
            // reorder the lists held in the Scheduler's map.
            if (retList.size() > 0) {
                Collections.sort(retList, new ScheduleSort("sA"));
            }
            return retList;
        }

        /**
         * 
         * @param key
         * @return String
         */
        private String getAccountNameFromScheduleKey(String key) {
            // Same rule as in getAccountSchedules: the text before the first slash, or an empty
            // string when the key has no slash.
            String retString = "";

            if (key == null) {
                return "";
            }

            int sepInd = key.indexOf("/");

            try {
                retString = key.substring(0, sepInd);
            } catch (Exception e) {
                return "";
            }

            return retString;
        }
    }

    /**
     * 
     * @return List
     * @throws RemoteException
     */
    @Override
    public List<ScheduleCalendar> getCalendarsForAllAccounts() throws RemoteException {
        return executeOnCluster(new getCalendarsForAllAccounts());
    }

    protected static class getCalendarsForAllAccounts implements Callable<List<ScheduleCalendar>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getCalendarsForAllAccounts() {
        }

        /**
         * 
         * @return List
         */
        @Override
        public List<ScheduleCalendar> call() {
            // The Scheduler's list is returned as it is, null included; nothing is filtered here.
            List<ScheduleCalendar> cals = Scheduler.getInstance().getCalendars();
            if (cals == null) {
                return null;
            }

            return cals;
        }
    }

    /**
     * 
     * @param accountName
     * @return List
     * @throws RemoteException
     */
    @Override
    public List<ScheduleCalendar> getCalendars(String accountName) throws RemoteException {
        return executeOnCluster(new getCalendars(accountName));
    }

    protected static class getCalendars implements Callable<List<ScheduleCalendar>>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;

        /**
         * 
         * @param _accountName Account Name
         */
        public getCalendars(String _accountName) {
            accountName = _accountName;
        }

        /**
         * 
         * @return List
         */
        @Override
        public List<ScheduleCalendar> call() {
            // A null account name gives null, not an empty list, and the Scheduler is not
            // consulted.
            if (accountName == null) {
                return null;
            }

            List<ScheduleCalendar> cals = Scheduler.getInstance().getCalendars();
            if (cals == null) {
                return null;
            }

            // Removal goes through the iterator of the list getCalendars returned, so other
            // accounts' calendars are removed from that list object itself. The comparison is
            // case-sensitive, and calendars with a null account name are always removed.
            Iterator<ScheduleCalendar> iter = cals.iterator();
            while (iter.hasNext()) {
                ScheduleCalendar sc = iter.next();
                if (!accountName.equals(sc.getAccountName())) {
                    iter.remove();
                }
            }
            return cals;
        }
    }

    /**
     * 
     * @param accountName
     * @param calendarName
     * @return Calendar
     * @throws RemoteException
     */
    @Override
    public Calendar getCalendar(String accountName, String calendarName) throws RemoteException {
        return executeOnCluster(new getCalendar(accountName, calendarName));
    }

    protected static class getCalendar implements Callable<Calendar>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;
        private final String calendarName;

        /**
         * 
         * @param _accountName Account Name
         * @param _calendarName Calendar Name
         */
        public getCalendar(String _accountName, String _calendarName) {
            accountName = _accountName;
            calendarName = _calendarName;
        }

        /**
         * 
         * @return Calendar
         */
        @Override
        public Calendar call() {
            // Both names are needed; if either is null the Scheduler is not asked and null comes
            // back.
            if ((accountName != null) && (calendarName != null)) {
                return Scheduler.getInstance().getCalendar(accountName, calendarName);
            }
            return null;
        }
    }

    /**
     * 
     * @param accountName
     * @param calendarName
     * @param cal
     * @throws BridgeGateException
     * @throws RemoteException
     */
    @Override
    public void addOrReplaceCalendar(String accountName, String calendarName, Calendar cal) throws BridgeGateException, RemoteException {
        executeOnCluster(new addOrReplaceCalendar(accountName, calendarName, cal));
    }

    protected static class addOrReplaceCalendar implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;
        private final String calendarName;
        private final Calendar cal;

        /**
         * 
         * @param _accountName Account Name
         * @param _calendarName Calendar Name
         * @param _cal Calendar
         */
        public addOrReplaceCalendar(String _accountName, String _calendarName, Calendar _cal) {
            accountName = _accountName;
            calendarName = _calendarName;
            cal = _cal;
        }

        /**
         * 
         * @return Void
         */
        @Override
        public Void call() {
            // All three arguments, a null calendar included, reach the Scheduler with no checks
            // made here.
            Scheduler.getInstance().addOrReplaceCalendar(accountName, calendarName, cal);
            return null;
        }
    }

    /**
     * 
     * @param accountName
     * @param calendarName
     * @return boolean
     * @throws BridgeGateException
     * @throws RemoteException
     */
    @Override
    public boolean deleteCalendar(String accountName, String calendarName) throws BridgeGateException, RemoteException {
        return executeOnCluster(new deleteCalendar(accountName, calendarName));
    }

    protected static class deleteCalendar implements Callable<Boolean>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;
        private final String calendarName;

        /**
         * 
         * @param _accountName Account Name
         * @param _calendarName Calendar Name
         */
        public deleteCalendar(String _accountName, String _calendarName) {
            accountName = _accountName;
            calendarName = _calendarName;
        }

        /**
         * 
         * @return Boolean
         */
        @Override
        public Boolean call() {
            // The Boolean from the Scheduler is returned as it is; the proxy method unboxes it to
            // boolean.
            return Scheduler.getInstance().deleteCalendar(accountName, calendarName);
        }
    }

    /**
     * 
     * @param account Account Name
     * @param wfGroup Group Name
     * @param status Schedule's Status (ALL, ACTIVE, INACTIVE)
     * @return HashMap
     * @throws RemoteException
     */
    @Override
    public HashMap getWfGroupSchedules(String account, String wfGroup, String status) throws RemoteException {
        // Short form: no sort key and no lengths, so the default sort applies and MAXLENGTHS is
        // absent from the result.
        return executeOnCluster(new getWfGroupSchedules( account, wfGroup, status, null, false));
    }

    /**
     * 
     * @param account Account Name
     * @param wfGroup Group Name
     * @param status Schedule's Status (ALL, ACTIVE, INACTIVE)
     * @param sortBy
     * @param getLengths
     * @return HashMap
     * @throws RemoteException
     */
    @Override
    public HashMap getWfGroupSchedules(String account, String wfGroup, String status, String sortBy, boolean getLengths) throws RemoteException {
        return executeOnCluster(new getWfGroupSchedules(account, wfGroup, status, sortBy, getLengths));
    }

    /**
     * Looks up one workflow group by the exact key account + "/" + wfGroup and returns a map with
     * at most one group entry, plus MAXLENGTHS when lengths are asked for.
     */
    protected static class getWfGroupSchedules implements Callable<HashMap>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String account;
        private final String wfGroup;
        private final String status;
        private final String sortBy;
        private final boolean getLengths;

        /**
         * 
         * @param _account Account Name
         * @param _wfGroup Group Name
         * @param _status Schedule Status (ALL, ACTIVE, INACTIVE)
         */
        public getWfGroupSchedules(String _account, String _wfGroup, String _status, String _sortBy, boolean _getLengths) {
            account = _account;
            wfGroup = _wfGroup;
            status = _status;
            sortBy = _sortBy;
            getLengths = _getLengths;

        }

        /**
         * 
         * @return HashMap
         */
        @Override
        public HashMap call() {
            Map<String, List<Schedule>> scheduleMap = new HashMap<String, List<Schedule>>();
            scheduleMap.putAll(Scheduler.getInstance().getSchedules());
            HashMap retMap = new HashMap();

            int maxLengthGrp = -1;
            int maxLengthWkflw = -1;
            int maxLengthSched = -1;

            // The key is built, not searched for, so account and group must match the stored key
            // exactly, case included. An absent key gives an empty map, or one holding only
            // MAXLENGTHS with three "-1" values when getLengths is set.
            String key = account + "/" + wfGroup;
            if (scheduleMap != null && scheduleMap.containsKey(key)) {
                List<Schedule> schedules = scheduleMap.get(key);
                // Status filtering happens before real-time schedules are dropped; both steps keep
                // input order.
                if ("SCHEDULE_ACTIVE".equals(status)) {
                    schedules = getSchedulesByStatus(schedules, "SCHEDULE_ACTIVE");
                } else if ("SCHEDULE_INACTIVE".equals(status)) {
                    schedules = getSchedulesByStatus(schedules, "SCHEDULE_INACTIVE");
                }

                // Copying the non-real-time schedules into a new list means the sort below
                // reorders this copy and not the list held in the Scheduler's map.
                List<Schedule> schedulesNoRealTm = new ArrayList<>();
                // When filtering leaves nothing, the group gets no entry and no sort runs.
                if (schedules.size() > 0) {
                    Iterator<Schedule> itr2 = schedules.iterator();
                    while (itr2.hasNext()) {
                        Schedule sched = itr2.next();

                        if (sched.isRealTime()) {
                            continue;
                        }
                        schedulesNoRealTm.add(sched);
                    }
                    schedules = schedulesNoRealTm;

                    Collections.sort(schedules, new ScheduleSort((sortBy != null) ? sortBy : "gA"));
                    // The result is keyed by the group name as passed in. A group whose filtered
                    // schedules are all real-time still gets an entry, holding an empty list.
                    retMap.put(wfGroup, schedules);
                }

                // Lengths cover the schedules kept after filtering and real-time removal, and are
                // reported as in getAccountSchedules: strings in group, workflow, schedule order,
                // "-1" where nothing was measured.
                if (getLengths) {
                    if (schedules.size() > 0) {
                        Iterator schedItr = schedules.iterator();
                        while (schedItr.hasNext()) {
                            Schedule sched = (Schedule) schedItr.next();

                            String groupName = sched.getWfGroup();
                            String schedName = sched.getName();
                            if ((groupName != null) && (groupName.length() > maxLengthGrp)) {
                                maxLengthGrp = groupName.length();
                            }
                            if ((schedName != null) && (schedName.length() > maxLengthSched)) {
                                maxLengthSched = schedName.length();
                            }
                            for (WorkflowKey wfKey : sched.getWorkflows()) {
                                String wfName = wfKey.getWorkflowName();
                                if ((wfName != null) && (wfName.length() > maxLengthWkflw)) {
                                    maxLengthWkflw = wfName.length();
                                }
                            }
                        }
                    }
                }
            }

            if (getLengths) {
                List<String> lengths = new ArrayList<String>();
                lengths.add(String.valueOf(maxLengthGrp));
                lengths.add(String.valueOf(maxLengthWkflw));
                lengths.add(String.valueOf(maxLengthSched));
                retMap.put("MAXLENGTHS", lengths);
            }
            return retMap;
        }

        /**
         * Same rule as getAccountSchedules.getSchedulesByStatus: a new filtered list for the two
         * status values, the input list for null or "ALL", and an empty list for any other value.
         */
        private List<Schedule> getSchedulesByStatus(List<Schedule> schedulesIn, String status) {
            List<Schedule> schedules = new ArrayList<Schedule>();
            if ((status != null) && (!status.equals("ALL"))) {
                for (int i = 0; i < schedulesIn.size(); i++) {
                    Schedule schedule = schedulesIn.get(i);
                    if ("SCHEDULE_ACTIVE".equals(status) && schedule.isEnabled()) {
                        schedules.add(schedule);
                    } else if ("SCHEDULE_INACTIVE".equals(status) && !schedule.isEnabled()) {
                        schedules.add(schedule);
                    }
                }
            } else {
                schedules = schedulesIn;
            }
            return schedules;
        }
    }

    /**
     * 
     * @param schedule
     * @return Schedule
     * @throws RemoteException
     */
    @Override
    public Schedule getSchedule(Schedule schedule) throws RemoteException {
        return executeOnCluster(new getSchedule(schedule));
    }

    protected static class getSchedule implements Callable<Schedule>, Serializable {
        private static final long serialVersionUID = 1L;
        private final Schedule schedule;

        /**
         * 
         * @param _schedule
         */
        public getSchedule(Schedule _schedule) {
            schedule = _schedule;
        }

        /**
         * 
         * @return Schedule
         */
        @Override
        public Schedule call() {
            // Only the argument's key is used; the result is the Schedule the Scheduler holds
            // under that key, whose other fields may differ from the argument's.
            if (schedule == null) {
                return null;
            }

            return Scheduler.getInstance().getSchedule(schedule.getKey());
        }
    }

    /**
     * 
     * @return HashMap
     * @throws RemoteException
     */
    @Override
    public HashMap getScheduleMap() throws RemoteException {
        return (HashMap) executeOnCluster(new getScheduleMap());
    }

    protected static class getScheduleMap implements Callable<Map<String, Schedule>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getScheduleMap() {
        }

        /**
         * 
         * @return Map
         */
        @Override
        public Map<String, Schedule> call() {
            return null;
        }
    }

    /**
     * 
     * @return ArrayList
     * @throws RemoteException
     */
    @Override
    public ArrayList getSystemSchedules() throws RemoteException {
        return (ArrayList) executeOnCluster(new getSystemSchedules());
    }

    protected static class getSystemSchedules implements Callable<List<Schedule>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getSystemSchedules() {
        }

        /**
         * 
         * @return List
         */
        @Override
        public List<Schedule> call() {
            // The Scheduler's system schedules are returned as given; the proxy method casts the
            // result to ArrayList.
            return Scheduler.getInstance().getSystemSchedules();
        }
    }

    /**
     * 
     * @return long
     * @throws RemoteException
     */
    @Override
    public long getNumberOfQueuedSchedules() throws RemoteException {
        return executeOnCluster(new getNumberOfQueuedSchedules());
    }

    protected static class getNumberOfQueuedSchedules implements Callable<Long>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getNumberOfQueuedSchedules() {
        }

        /**
         * 
         * @return long
         */
        @Override
        public Long call() {
            // Reads a static count from Scheduler; the Long is unboxed to long by the proxy
            // method.
            return Scheduler.getNumberOfQueuedSchedules();
        }
    }

    /**
     * 
     * @return Map
     * @throws RemoteException
     */
    @Override
    public Map<String, List<ScheduleThread>> getQueuedSchedulesMap() throws RemoteException {
        return executeOnCluster(new getQueuedSchedulesMap());
    }

    protected static class getQueuedSchedulesMap implements Callable<Map<String, List<ScheduleThread>>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getQueuedSchedulesMap() {
        }

        /**
         * 
         * @return Map
         */
        @Override
        public Map<String, List<ScheduleThread>> call() {
            // Reads the static queued-schedule map straight from Scheduler.
            return Scheduler.getQueuedSchedules();
        }
    }

    /**
     * 
     * @return Map
     * @throws RemoteException
     */
    @Override
    public Map<String, List<ScheduleThread>> getRunningSchedulesMap() throws RemoteException, Exception {
        return executeOnCluster(new getRunningSchedulesMap());
    }

    protected static class getRunningSchedulesMap implements Callable<Map<String, List<ScheduleThread>>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getRunningSchedulesMap() {
        }

        /**
         * 
         * @return Map
         */
        @Override
        public Map<String, List<ScheduleThread>> call() {
            // Returns the same static running-schedule map as getRunningSchedules further down.
            return Scheduler.getRunningSchedules();
        }
    }

    /**
     * 
     * @return Map
     * @throws RemoteException
     */
    @Override
    public Map getQueuedWorkflowsMap() throws RemoteException {
        return executeOnCluster(new getQueuedWorkflowsMap());
    }

    protected static class getQueuedWorkflowsMap implements Callable<Map<String, Workflow>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getQueuedWorkflowsMap() {
        }

        /**
         * 
         * @return Map
         */
        @Override
        public Map<String, Workflow> call() {
            // Returns the static queued-workflow map; the proxy method exposes it as a raw Map.
            return Scheduler.getQueuedWorkflows();
        }
    }

    /**
     * 
     * @param keyName
     * @throws RemoteException
     */
    @Override
    public void removeQueuedWorkflows(String keyName) throws RemoteException {
        executeOnCluster(new removeQueuedWorkflows( keyName));
    }

    protected static class removeQueuedWorkflows implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Set only by the constructor.
         */
        private String keyName = null;

        /**
         * 
         * @param _keyName
         */
        public removeQueuedWorkflows(String _keyName) {
            keyName = _keyName;
        }

        /**
         * 
         * @return Void
         */
        @Override
        public Void call() {
            // Any failure while removing is logged and swallowed, so the caller gets no sign of
            // whether the removal worked.
            try {
                Scheduler.removeQueuedWorkflows(keyName);
            } catch (Exception e) {
                Log.error(this.getClass(), e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * 
     * @param schedule
     * @return String
     * @throws RemoteException
     */
    @Override
    public String setSchedule(Schedule schedule) throws RemoteException {
        return executeOnCluster(new setSchedule(schedule));
    }

    /**
     * Saves an edited schedule: raises its revision, writes its XML to every server, then reloads
     * revision IDs and refreshes the Scheduler from the file system.
     */
    protected static class setSchedule implements Callable<String>, Serializable {
        private static final long serialVersionUID = 1L;
        private final Schedule schedule;

        /**
         * 
         * @param _schedule
         */
        public setSchedule(Schedule _schedule) {
            schedule = _schedule;
        }

        /**
         * 
         * @return String
         */
        @Override
        public String call() {
            // The result is an error message or null: saveSchedule returns null on success, so the
            // starting empty string is replaced and a successful save yields null, not "".
            String retString = "";
            try {
                // The revision is raised before saving, so the increment stays in effect on this
                // schedule even when the write then fails.
                schedule.incrementRevisionId();
                retString = saveSchedule(schedule);
            } catch (Exception e) {
                // Reached only when incrementRevisionId or saveSchedule itself throws; write
                // failures inside saveSchedules are caught there and come back as a message
                // instead.
                retString = LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + schedule.getKeyString();
            }
            return retString;
        }

        /**
         * 
         * @param schedule
         * @return String
         */
        private String saveSchedule(Schedule schedule) {
            // Wraps the single schedule in a list so the batch saver can be used, then reports
            // only the first message. Example: a failed write returns the encoded
            // ERR_SAVING_SCHEDULE_ key followed by the schedule's key string.
            List<String> errMsgs = saveSchedules(Arrays.asList(schedule));

            if ((errMsgs != null) && (errMsgs.size() != 0)) {
                return errMsgs.get(0);
            }

            return null;
        }

        /**
         * 
         * @param schedules
         * @return List
         */
        private List<String> saveSchedules(List<Schedule> schedules) {
            // errMsgs stays null until the first failure, so a batch that fully succeeds returns
            // null rather than an empty list; the callers test for null.
            List<String> errMsgs = null;
            try {
                Iterator<Schedule> iter = schedules.iterator();
                while (iter.hasNext()) {
                    Schedule sched = iter.next();
                    try {
                        // Each schedule is written on its own; a failed write adds one message and
                        // the loop goes on with the next schedule.
                        String xmlStr = ScheduleTemplateMaintenance.getTemplateXML(sched);

                        // The file path is account/group/folder/name.xml, with the folder taken
                        // from ScheduleTemplateMaintenance.SCHEDULES_FOLDER; for account acme,
                        // group orders and schedule nightly it is acme/orders/, then the folder,
                        // then /nightly.xml.
                        String qualifiedSchedName = sched.getAccountName() + "/" + sched.getWfGroup() + "/"
                            + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/" + sched.getName() + ".xml";

                        // The XML is written to every server through the file EJB.
                        SystemManager.getFileEJB().writeFileToAllServers(xmlStr, qualifiedSchedName, 1);
                    } catch (Exception e) {
                        if (errMsgs == null) {
                            errMsgs = new ArrayList<String>();
                        }
                        errMsgs.add(LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + sched.getKeyString());
                    }
                }
            } catch (Exception e) {
                // Catches failures outside a single write, such as a null list, and only logs
                // them; errMsgs is returned as it stands.
                Log.error(this.getClass(), e.getMessage(), e);
            } finally {
                // The finally block runs even after failures: revision IDs are reloaded and the
                // Scheduler is refreshed from the file system, each in its own try so a failure of
                // the first does not skip the second, and neither failure changes the returned
                // messages.
                try {
                    SystemManager.getSystem().loadRevisionIds();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                try {
                    Scheduler.getInstance().refreshFromFileSystem();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
            }
            return errMsgs;
        }
    }

    /**
     * 
     * @param accountName
     * @param wfGroupName
     * @param enabled
     * @return ArrayList
     * @throws RemoteException
     * @throws Exception
     */
    @Override
    public ArrayList setStatusForAccountSchedules(String accountName, String wfGroupName, boolean enabled) throws RemoteException, Exception {
        return (ArrayList) executeOnCluster(new setStatusForAccountSchedules(accountName, wfGroupName, enabled));
    }

    /**
     * Enables or disables every schedule of one workflow group, or of all the account's groups
     * when no group name is given, and saves each group's schedules in turn.
     */
    protected static class setStatusForAccountSchedules implements Callable<List<String>>, Serializable {
        private static final long serialVersionUID = 1L;
        private final String accountName;
        private final String wfGroupName;
        private final boolean enabled;

        /**
         * 
         * @param _accountName
         * @param _wfGroupName
         * @param _enabled
         */
        public setStatusForAccountSchedules(String _accountName, String _wfGroupName, boolean _enabled) {
            accountName = _accountName;
            wfGroupName = _wfGroupName;
            enabled = _enabled;
        }

        /**
         * 
         * @return List
         */
        @Override
        public List<String> call() {
            BridgeGateController bg = BridgeGateController.getInstance();
            // Gathers error messages from every group; an empty list means every write succeeded.
            List<String> fileWriteErrorList = new ArrayList();
            List<WorkflowGroup> grps = bg.getWfGroupByAccount(accountName);
            // A null or empty group name selects all groups of the account; a non-empty one
            // selects just that group by name.
            if ((wfGroupName != null) && (wfGroupName.length() > 0)) {
                WorkflowGroup wfg = bg.getWfGroupByName(accountName, wfGroupName);
                fileWriteErrorList = setStatusForWfGroupSchedules(wfg, fileWriteErrorList, enabled);
            } else {
                Iterator<WorkflowGroup> itr = grps.iterator();
                while (itr.hasNext()) {
                    WorkflowGroup wfg = itr.next();
                    fileWriteErrorList = setStatusForWfGroupSchedules(wfg, fileWriteErrorList, enabled);
                }
            }
            return fileWriteErrorList;
        }

        /**
         * 
         * @param wfg
         * @param fileWriteErrorList
         * @param enabled
         * @return List
         */
        private List<String> setStatusForWfGroupSchedules(WorkflowGroup wfg, List<String> fileWriteErrorList, boolean enabled) {
            // The null guard lets callers pass null; the list passed in is extended and also
            // returned.
            if (fileWriteErrorList == null) {
                fileWriteErrorList = new ArrayList<String>();
            }
            String accountName = wfg.getAccountName();
            String wfGroupName = wfg.getName();
            // Unlike the read tasks, this works on the map returned by getSchedules without
            // copying it, so setEnabled changes the Schedule objects that map holds before they
            // are saved.
            Map<String, List<Schedule>> scheduleMap = Scheduler.getInstance().getSchedules();
            String key = accountName + "/" + wfGroupName;
            // A group with no entry in the schedule map is skipped and adds no error.
            if (scheduleMap != null && scheduleMap.containsKey(key)) {
                List<Schedule> schedulesForWfGroup = scheduleMap.get(key);
                for (Schedule sch : schedulesForWfGroup) {
                    sch.setEnabled(enabled);
                }
                // Each group is saved with the full cycle of writes, revision reload and
                // file-system refresh, so with all groups selected the refresh runs once per group
                // that has schedules. No revision increment is made here, unlike setSchedule.
                List<String> errorMessages = saveSchedules(schedulesForWfGroup);
                if (errorMessages != null) {
                    fileWriteErrorList.addAll(errorMessages);
                }
            }
            return fileWriteErrorList;
        }

        /**
         * 
         * @param schedules
         * @return List
         */
        private List<String> saveSchedules(List<Schedule> schedules) {
            // Same save cycle as setSchedule.saveSchedules: one write per schedule, null when all
            // succeed, and a revision reload and refresh that always run.
            List<String> errMsgs = null;
            try {
                Iterator<Schedule> iter = schedules.iterator();
                while (iter.hasNext()) {
                    Schedule sched = iter.next();
                    try {
                        String xmlStr = ScheduleTemplateMaintenance.getTemplateXML(sched);

                        String qualifiedSchedName = sched.getAccountName() + "/" + sched.getWfGroup() + "/"
                            + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/" + sched.getName() + ".xml";

                        SystemManager.getFileEJB().writeFileToAllServers(xmlStr, qualifiedSchedName, 1);
                    } catch (Exception e) {
                        if (errMsgs == null) {
                            errMsgs = new ArrayList<String>();
                        }
                        errMsgs.add(LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + sched.getKeyString());
                    }
                }
            } catch (Exception e) {
                Log.error(this.getClass(), e.getMessage(), e);
            } finally {
                try {
                    SystemManager.getSystem().loadRevisionIds();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                try {
                    Scheduler.getInstance().refreshFromFileSystem();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
            }
            return errMsgs;
        }
    }

    /**
     * 
     * @param schedule
     * @param enabled
     * @return String
     * @throws RemoteException
     * @throws Exception
     */
    @Override
    public String setStatusForSchedule(Schedule schedule, boolean enabled) throws RemoteException, Exception {
        return executeOnCluster(new setStatusForSchedule(schedule, enabled));

    }

    /**
     * Changes the enabled flag of the schedule stored under the given schedule's key and saves it.
     */
    protected static class setStatusForSchedule implements Callable<String>, Serializable {
        private static final long serialVersionUID = 1L;
        private final Schedule schedule;
        private final boolean enabled;

        /**
         * 
         * @param _schedule
         * @param _enabled
         */
        public setStatusForSchedule(Schedule _schedule, boolean _enabled) {
            schedule = _schedule;
            enabled = _enabled;
        }

        /**
         * 
         * @return String
         */
        @Override
        public String call() {
            // Returns null both when no schedule is stored under the key and when the save
            // succeeds; only a failed save gives a message.
            String errorMessage = null;
            // The stored schedule is looked up by key and its flag changed, so the passed-in
            // schedule contributes only its key.
            Schedule sched = getSchedule(schedule);
            if (sched != null) {
                sched.setEnabled(enabled);
                try {
                    // Unlike setSchedule and addSchedule, no revision increment comes before this
                    // save.
                    errorMessage = saveSchedule(sched);
                } catch (Exception e) {
                    errorMessage = LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + sched.getKeyString();
                }
            }
            return errorMessage;
        }

        /**
         * 
         * @param schedule
         * @return Schedule
         */
        private Schedule getSchedule(Schedule schedule) {
            // A null argument gives null, which call() treats like a missing schedule.
            if (schedule == null) {
                return null;
            }
            return Scheduler.getInstance().getSchedule(schedule.getKey());
        }

        /**
         * 
         * @param schedule
         * @return String
         */
        private String saveSchedule(Schedule schedule) {
            // Reports only the first error of the one-schedule batch, or null when the write
            // succeeded.
            List<String> errMsgs = saveSchedules(Arrays.asList(schedule));

            if ((errMsgs != null) && (errMsgs.size() != 0)) {
                return errMsgs.get(0);
            }

            return null;
        }

        /**
         * 
         * @param schedules
         * @return List
         */
        private List<String> saveSchedules(List<Schedule> schedules) {
            // Same save cycle as setSchedule.saveSchedules, with the revision reload and refresh
            // always run.
            List<String> errMsgs = null;
            try {
                Iterator<Schedule> iter = schedules.iterator();
                while (iter.hasNext()) {
                    Schedule sched = iter.next();
                    try {
                        String xmlStr = ScheduleTemplateMaintenance.getTemplateXML(sched);

                        String qualifiedSchedName = sched.getAccountName() + "/" + sched.getWfGroup() + "/"
                            + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/" + sched.getName() + ".xml";

                        SystemManager.getFileEJB().writeFileToAllServers(xmlStr, qualifiedSchedName, 1);
                    } catch (Exception e) {
                        if (errMsgs == null) {
                            errMsgs = new ArrayList<String>();
                        }
                        errMsgs.add(LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + sched.getKeyString());
                    }
                }
            } catch (Exception e) {
                Log.error(this.getClass(), e.getMessage(), e);
            } finally {
                try {
                    SystemManager.getSystem().loadRevisionIds();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                try {
                    Scheduler.getInstance().refreshFromFileSystem();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
            }
            return errMsgs;
        }
    }

    /**
     * 
     * @param schedule
     * @return String
     * @throws RemoteException
     */
    @Override
    public String addSchedule(Schedule schedule) throws RemoteException {
        return executeOnCluster(new addSchedule( schedule));
    }

    /**
     * Follows the same steps as setSchedule: revision increment, write to all servers, revision
     * reload and file-system refresh.
     */
    protected static class addSchedule implements Callable<String>, Serializable {
        private static final long serialVersionUID = 1L;
        private final Schedule schedule;

        /**
         * 
         * @param _schedule
         */
        public addSchedule(Schedule _schedule) {
            schedule = _schedule;
        }

        /**
         * 
         * @return String
         */
        @Override
        public String call() {
            // The result follows the same rule as in setSchedule: null on success, the first error
            // message when a write fails, or the error key plus the key string when the increment
            // or save throws.
            String retString = "";
            try {
                schedule.incrementRevisionId();
                retString = saveSchedule(schedule);
            } catch (Exception e) {
                retString = LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + schedule.getKeyString();
            }
            return retString;
        }

        /**
         * 
         * @param schedule
         * @return String
         */
        private String saveSchedule(Schedule schedule) {
            List<String> errMsgs = saveSchedules(Arrays.asList(schedule));

            if ((errMsgs != null) && (errMsgs.size() != 0)) {
                return errMsgs.get(0);
            }

            return null;
        }

        /**
         * 
         * @param schedules
         * @return List
         */
        private List<String> saveSchedules(List<Schedule> schedules) {
            // Same save cycle as setSchedule.saveSchedules: null when all writes succeed, one
            // message per failed write otherwise.
            List<String> errMsgs = null;
            try {
                Iterator<Schedule> iter = schedules.iterator();
                while (iter.hasNext()) {
                    Schedule sched = iter.next();
                    try {
                        String xmlStr = ScheduleTemplateMaintenance.getTemplateXML(sched);

                        String qualifiedSchedName = sched.getAccountName() + "/" + sched.getWfGroup() + "/"
                            + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/" + sched.getName() + ".xml";

                        SystemManager.getFileEJB().writeFileToAllServers(xmlStr, qualifiedSchedName, 1);
                    } catch (Exception e) {
                        if (errMsgs == null) {
                            errMsgs = new ArrayList<String>();
                        }
                        errMsgs.add(LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + sched.getKeyString());
                    }
                }
            } catch (Exception e) {
                Log.error(this.getClass(), e.getMessage(), e);
            } finally {
                try {
                    SystemManager.getSystem().loadRevisionIds();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
                try {
                    Scheduler.getInstance().refreshFromFileSystem();
                } catch (Exception e) {
                    Log.error(this.getClass(), e.getMessage(), e);
                }
            }
            return errMsgs;
        }
    }

    /**
     * 
     * @param schedule
     * @return String
     * @throws RemoteException
     */
    @Override
    public String removeSchedule(Schedule schedule) throws RemoteException {
        return executeOnCluster(new removeSchedule(schedule));
    }

    /**
     * Deletes a schedule's XML file from all servers and refreshes the Scheduler from the file
     * system.
     */
    protected static class removeSchedule implements Callable<String>, Serializable {
        private static final long serialVersionUID = 1L;
        private final Schedule schedule;

        /**
         * 
         * @param _schedule
         */
        public removeSchedule(Schedule _schedule) {
            schedule = _schedule;
        }

        /**
         * 
         * @return String
         */
        @Override
        public String call() {
            // Success leaves the empty string here, whereas the save tasks return null on success.
            String retString = "";
            try {
                // The path is built the same way as in the save tasks, so it names the file those
                // tasks write for this schedule.
                String qualifiedSchedName = schedule.getAccountName() + "/" + schedule.getWfGroup() + "/"
                    + ScheduleTemplateMaintenance.SCHEDULES_FOLDER + "/" + schedule.getName() + ".xml";

                // The file is deleted from every server through the file EJB; a failure is logged
                // and returns the same ERR_SAVING_SCHEDULE_ message the save tasks use.
                SystemManager.getFileEJB().deleteFileFromAllServers(qualifiedSchedName, 1);
            } catch (Exception e) {
                retString = LocalizedText.encodeKey("ERR_SAVING_SCHEDULE_") + schedule.getKeyString();
                Log.error(this.getClass(), e.getMessage(), e);
            } finally {
                // The refresh runs whether or not the delete worked and has no try of its own, so
                // an exception from it propagates out of call(). No revision IDs are reloaded
                // here.
                Scheduler.getInstance().refreshFromFileSystem();
            }
            return retString;
        }
    }

    /**
     * Refresh schedules from file system without refreshing revision IDs.
     *
     * @throws RemoteException
     */
    @Override
    public void refreshSchedules() throws RemoteException {
        executeOnCluster(new refreshSchedules());
    }

    protected static class refreshSchedules implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public refreshSchedules() {
        }

        /**
         *
         * @return Void
         */
        @Override
        public Void call() {
            try {
                // Only the refresh runs; a failure is logged and call() still returns normally.
                Scheduler.getInstance().refreshFromFileSystem();
            } catch (Exception e) {
                Log.error(this.getClass(), e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * 
     * @param isBridgeGateSchedulerEnabled
     * @throws BridgeGateException
     * @throws RemoteException
     */
    @Override
    public void setBridgeGateSchedulerEnabled(boolean isBridgeGateSchedulerEnabled) throws BridgeGateException, RemoteException {
        // The only operation here sent through executeOnAll instead of executeOnCluster.
        executeOnAll(new setBridgeGateSchedulerEnabled(isBridgeGateSchedulerEnabled));
    }

    protected static class setBridgeGateSchedulerEnabled implements Callable<Void>, Serializable {
        private static final long serialVersionUID = 1L;
        private final boolean isBridgeGateSchedulerEnabled;

        /**
         * 
         * @param _isBridgeGateSchedulerEnabled
         */
        public setBridgeGateSchedulerEnabled(boolean _isBridgeGateSchedulerEnabled) {
            isBridgeGateSchedulerEnabled = _isBridgeGateSchedulerEnabled;
        }

        /**
         * 
         * @return Void
         */
        @Override
        public Void call() {
            BridgeGateController.getInstance();
            BridgeGateController.setBridgeGateSchedulerEnabled(isBridgeGateSchedulerEnabled);
            return null;
        }
    }

    /**
     * 
     * @return Map
     * @throws RemoteException
     */
    @Override
    public Map<String, List<ScheduleThread>> getRunningSchedules() throws RemoteException {
        return executeOnCluster(new getRunningSchedules());
    }

    protected static class getRunningSchedules implements Callable<Map<String, List<ScheduleThread>>>, Serializable {
        private static final long serialVersionUID = 1L;

        /** CONSTRUCTOR */
        public getRunningSchedules() {
        }

        /**
         * 
         * @return Map
         */
        @Override
        public Map<String, List<ScheduleThread>> call() {
            Scheduler.getInstance();
            return Scheduler.getRunningSchedules();
        }
    }

    /**
     * 
     * @param searchThread
     * @return Boolean
     * @throws RemoteException
     */
    @Override
    public Boolean addRunningSchedule(ScheduleThread searchThread) throws RemoteException {
        return executeOnCluster(new addRunningSchedule(searchThread));
    }

    protected static class addRunningSchedule implements Callable<Boolean>, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Package-private and not final, unlike most task fields; set once by the constructor.
         */
        ScheduleThread schedThread;

        /**
         * 
         * @param _schedThread
         */
        public addRunningSchedule(ScheduleThread _schedThread) {
            schedThread = _schedThread;
        }

        /**
         * 
         * @return Boolean
         */
        @Override
        public Boolean call() {
            Scheduler.getInstance();
            // The Boolean from Scheduler.addRunningSchedule is returned unchanged.
            return Scheduler.addRunningSchedule(schedThread);
        }
    }

    /**
     * 
     * @param keyName
     * @param searchThread
     * @return ScheduleThread
     * @throws RemoteException
     */
    @Override
    public ScheduleThread removeRunningSchedule(String keyName, ScheduleThread searchThread) throws RemoteException {
        return executeOnCluster(new removeRunningSchedule(keyName, searchThread));
    }

    protected static class removeRunningSchedule implements Callable<ScheduleThread>, Serializable {
        private static final long serialVersionUID = 1L;
        String keyName;
        ScheduleThread searchThread;

        /**
         * 
         * @param _keyName
         * @param _searchThread
         */
        public removeRunningSchedule(String _keyName, ScheduleThread _searchThread) {
            keyName = _keyName;
            searchThread = _searchThread;
        }

        /**
         * 
         * @return ScheduleThread
         */
        @Override
        public ScheduleThread call() {
            Scheduler.getInstance();
            // Both the key and the thread are passed on; the returned ScheduleThread comes
            // straight from Scheduler.removeRunningSchedule.
            return Scheduler.removeRunningSchedule(keyName, searchThread);
        }
    }

}
