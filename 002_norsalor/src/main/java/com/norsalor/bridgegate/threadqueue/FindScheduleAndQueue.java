/*
 * Resolves the schedule behind a fired Quartz job key and queues one ScheduleThread per assigned
 * workflow. The job name is parsed into a ScheduleKey. Keys under the "BridgeGateSystem" account
 * run an archive or purge action on the spot and queue nothing. A schedule missing from Scheduler
 * is handled by a refresh from the file system on the first pass, or by deleting the Quartz job on
 * a reprocess pass. A found schedule is queued only inside its date/time window, either once or as
 * one copy per active server.
 */
package com.norsalor.bridgegate.threadqueue;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleKey;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.log.Log;

import java.util.Calendar;

import org.quartz.JobKey;

class FindScheduleAndQueue implements Runnable
{
    /**
     * Leaves reprocessSchedule false, so a missing schedule triggers a file-system refresh rather
     * than deletion from Quartz.
     */
    public FindScheduleAndQueue(JobKey jobKey)
    {
        this.jobKey = jobKey;
    }

    /**
     * With reprocessSchedule true, a schedule that is still missing is deleted from Quartz and
     * logged as an error instead of being queued for refresh.
     */
    public FindScheduleAndQueue(JobKey jobKey, boolean reprocessSchedule)
    {
        this.jobKey = jobKey;
        this.reprocessSchedule = reprocessSchedule;
    }

    private boolean reprocessSchedule = false;
    private JobKey jobKey;

    /**
     * A null result means there is nothing to queue. Either a system job already ran on this
     * thread, or the schedule was not found. For example, account "BridgeGateSystem" with name
     * "Data History Purge" runs the purge and returns null.
     */
    private Schedule getScheduleFromCache(JobKey jobKey)
    {
        String schedKeyStr = jobKey.getName();
        System.out.println("EXECUTE RUNNING:" + schedKeyStr); //TEST

        ScheduleKey schedKey = new ScheduleKey(schedKeyStr);
        if (schedKey.getAccountName().equals("BridgeGateSystem"))
        {
            if (schedKey.getScheduleName().equals("Database Backup Administrative Tables"))
            {
                Scheduler.getInstance().runDBArchiver();
                return null;
            }
            else if (schedKey.getScheduleName().equals("Database Backup Transaction Tables"))
            {
                Scheduler.getInstance().runDBTransactionsArchiver();
                return null;
            }
            else if (schedKey.getScheduleName().equals("Data History Purge"))
            {
                Scheduler.getInstance().runDBPurgeDataHistory();
                return null;
            }
            else
            {
                // Any other system schedule name is passed to the data archiver as its name.
                Scheduler.getInstance().runDataArchiver(schedKey.getScheduleName());
                System.out.println("EXECUTE RUNNING: RETURN ( 70 )" + schedKeyStr); //TEST
                return null;
            }
        }

        Schedule schedule = Scheduler.getInstance().getSchedule(schedKey,false);
        if (schedule != null)
        {
            return schedule;
        }else
        {
            // On the first pass the job key is recorded in the waiting-for-refresh queue before a
            // refresh is requested. The Quartz job is kept because the refresh may bring the
            // schedule back.
            if (!reprocessSchedule)
            {
                SchedulerThreadQueue.addToWaitingForRefreshQueue(jobKey);
                //no need to delete
                Scheduler.getInstance().refreshFromFileSystem(true);
            } else
            {
                deleteScheduleFromQuartz(jobKey);
            }
            return null;
        }
    }

    /**
     * Deletes the job first and then its calendar. Any exception is only logged at debug level, so
     * if deleteJob throws, deleteCalendar is never attempted.
     */
    public void deleteScheduleFromQuartz(JobKey jobKey)
    {
        //schedule could not be found in file system so delete it.
        try
        {
            Scheduler.getInstance().deleteJob(jobKey);
            Scheduler.getInstance().deleteCalendar(jobKey);
        } catch (Exception e)
        {
            Log.debug(getClass(), "Could not delete the schedule from quartzwhich was missing in file system ");
        }
    }

    @Override
    public void run()
    {
        String schedKeyStr = jobKey.getName();
        try
        {
            // The key leaves the waiting-to-queue set before any lookup, so it is removed even
            // when the schedule is later skipped.
            SchedulerThreadQueue.removeFromWaitingToQueue(jobKey);

            ScheduleKey schedKey = new ScheduleKey(schedKeyStr);

            Schedule schedule = getScheduleFromCache(jobKey);
            if (schedule == null)
            {
                // A null on the first pass is expected (system job or pending refresh), so only
                // the reprocess pass reports an error.
                if (reprocessSchedule)
                {
                    Log.error(getClass(),LocalizedText.getLocalizedString("ERR_LOC_SCHEDULE_DEL_TRIGGER") + schedKey.getKeyString());
                }
                return;
            }

            // check if run time is valid.
            if (!schedule.isScheduleRunningWithinTime(Calendar.getInstance()))
            {
                Log.debug(getClass(), "Schedule cannot run as it is out side the date/time range " + schedKey.getKeyString());
                return;
            }

            // time to run on schedule
            if(schedule.getWorkflows()!= null && schedule.getWorkflows().size() > 0)
            {
                // Each active server gets its own clone, which produces servers × workflows
                // threads; for example, 3 servers and 2 workflows queue 6 ScheduleThreads. Null
                // servers or servers without a common name are skipped.
                if (schedule.runOnAllServer())
                {
                    // if run on all server is true then ignore runOnServer
                    // value and
                    // queue schedule to each server
                    try
                    {
                        for (ServerLoadStats curServ : SystemManager.activeServers())
                        {
                            // The per-server try lets one failing server be logged without
                            // stopping the others. The outer try covers the call to activeServers
                            // itself.
                            try
                            {
                                if (curServ != null && curServ.getCommonName() != null)
                                {

                                    Schedule copySchedule = (Schedule) schedule.clone();
                                    // The server name is set on the clone, not on the schedule
                                    // that was looked up.
                                    copySchedule.setRunOnServer(curServ.getCommonName());

                                    for (WorkflowKey wfKey : schedule.getWorkflows())
                                    {
                                        Log.debug(getClass(), "EXECUTE RUNNING: ADDING TO SCHEDULE runOnAllServers ( 100 )" + schedKeyStr + " server=" + copySchedule.getRunOnServer()); //TEST
                                        ScheduleThread thread = new ScheduleThread(copySchedule, wfKey);
                                        // Each thread is registered with Scheduler before it is
                                        // handed to the thread queue.
                                        Scheduler.addQueuedSchedule(thread);
                                        SchedulerThreadQueue.addRunnableToQueue(thread);
                                    }
                                }
                            } catch (Exception ex)
                            {
                                Log.error(getClass(), ex.getMessage(), ex);
                            }
                        }
                    } catch (Exception ex)
                    {
                        Log.error(getClass(), ex.getMessage(), ex);
                    }

                }
                else
                {
                    // queue one thread per workflow of the schedule
                    for (WorkflowKey wfKey : schedule.getWorkflows())
                    {
                        Log.debug(getClass(), "EXECUTE RUNNING: ADDING TO SCHEDULE ( 100 )" + schedKeyStr); //TEST
                        // Without runOnAllServer, the schedule is used as it is, with its own
                        // runOnServer value.
                        ScheduleThread thread = new ScheduleThread(schedule, wfKey);
                        Scheduler.addQueuedSchedule(thread);
                        SchedulerThreadQueue.addRunnableToQueue(thread);
                    }
                }
            }else
            {
                Log.debug(getClass(), "EXECUTE RUNNING: ELSE COND ( 110 )" + schedKeyStr); //TEST
                // With no workflows, a status record is written with an empty WorkflowKey and the
                // localized NO_ASSIGNED_WRKFLOWS message carrying the schedule name.
                EncodeableMessage msg = new EncodeableMessage("NO_ASSIGNED_WRKFLOWS");
                msg.addArgument(schedule.getName());
                String errMsg = LocalizedText.encodeMessage(msg);
                try {
                    BridgegatePersister.getInstance().logScheduleStatus(schedule, new WorkflowKey(), errMsg, "");
                } catch (Exception ex) {
                    Log.error(getClass(), ex.getMessage(), ex);
                }
            }
        } catch (Exception e)
        {
            // Exceptions are printed and not rethrown, so the runnable always ends normally for
            // the thread that runs it.
            System.out.println("EXECUTE RUNNING: EXCEPTION THROWN ( 999 )" + schedKeyStr + " " + e.getMessage()); //TEST
            e.printStackTrace(); //TEST
        }
    }
}
