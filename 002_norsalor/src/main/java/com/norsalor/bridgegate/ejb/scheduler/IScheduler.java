/*
 * Declares the scheduler contract: starting and stopping, lookups of schedules by account,
 * workflow group or Schedule object, calendar upkeep, status changes, queued and running schedule
 * maps, and a registry of running ScheduleThread objects. Every method declares RemoteException,
 * which is a checked exception, so every caller must catch or rethrow it. Many lookups return raw
 * HashMap, ArrayList or Map types, so these signatures do not fix the element types and callers
 * cast what they read.
 */
package com.norsalor.bridgegate.ejb.scheduler;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleCalendar;
import com.norsalor.bridgegate.scheduler.ScheduleThread;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Calendar;

/**
 * Scheduler interface
 * */
public interface IScheduler {

    void startBridgeGateScheduler() throws RemoteException;

    void stopLocalBridgeGateScheduler() throws RemoteException;

    void stopBridgeGateScheduler() throws RemoteException;

    /**
     * Returns a raw HashMap.
     */
    HashMap getAccountSchedules(String accountName, String status) throws RemoteException;

    /**
     * The longer overload adds sortBy, getLengths and flattenHm. getWfGroupSchedules offers sortBy
     * and getLengths but no flattenHm.
     */
    HashMap getAccountSchedules(String accountName, String status, String sortBy, boolean getLengths, boolean flattenHm) throws RemoteException;

    ArrayList getAccountScheduleNames(String accountName) throws RemoteException;

    List<ScheduleCalendar> getCalendars(String account) throws RemoteException;

    /**
     * Calendar here is org.quartz.Calendar from the import, not java.util.Calendar.
     */
    Calendar getCalendar(String accountName, String calendarName) throws RemoteException;

    /**
     * Also declares BridgeGateException, as deleteCalendar does. The other methods here declare
     * RemoteException, and in three cases also Exception.
     */
    void addOrReplaceCalendar(String account, String calendarName, Calendar calendar) throws BridgeGateException, RemoteException;

    boolean deleteCalendar(String account, String calendarName) throws BridgeGateException, RemoteException;

    HashMap getWfGroupSchedules(String accountName, String wfGroup, String status) throws RemoteException;

    HashMap getWfGroupSchedules(String accountName, String wfGroup, String status, String sortBy, boolean getLengths) throws RemoteException;

    Schedule getSchedule(Schedule schedule) throws RemoteException;

    HashMap getScheduleMap() throws RemoteException;

    ArrayList getSystemSchedules() throws RemoteException;

    /**
     * Returns the count as a long, apart from getQueuedSchedulesMap.
     */
    long getNumberOfQueuedSchedules() throws RemoteException;

    Map getQueuedSchedulesMap() throws RemoteException;

    Map getRunningSchedulesMap() throws RemoteException, Exception;

    Map getQueuedWorkflowsMap() throws RemoteException;

    /**
     * setSchedule, addSchedule and removeSchedule each return a String, and besides
     * RemoteException they declare no checked exception.
     */
    String setSchedule(Schedule schedule) throws RemoteException;

    /**
     * Returns a raw ArrayList.
     */
    ArrayList setStatusForAccountSchedules(String accountName, String wfGroupName, boolean enabled) throws RemoteException, Exception;

    /**
     * This method also declares Exception.
     */
    String setStatusForSchedule(Schedule schedule, boolean enabled) throws RemoteException, Exception;

    String addSchedule(Schedule schedule) throws RemoteException;

    String removeSchedule(Schedule schedule) throws RemoteException;

    void setBridgeGateSchedulerEnabled(boolean enabled) throws RemoteException;

    void refreshSchedules() throws RemoteException;

    void removeQueuedWorkflows(String keyName) throws RemoteException;

    List<ScheduleCalendar> getCalendarsForAllAccounts() throws RemoteException;

    /**
     * Each String key maps to a List, so one key can hold several ScheduleThread objects.
     */
    Map<String, List<ScheduleThread>> getRunningSchedules() throws RemoteException;

    Boolean addRunningSchedule(ScheduleThread scheduleThread) throws RemoteException;

    /**
     * Takes a key name as well as the thread, unlike addRunningSchedule.
     */
    ScheduleThread removeRunningSchedule(String keyName, ScheduleThread searchThread) throws RemoteException;
}
