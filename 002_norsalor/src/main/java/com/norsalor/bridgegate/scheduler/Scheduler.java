/*
 * Keeps the process-wide schedule registry and drives a Quartz scheduler from it. A shared EhCache
 * entry maps each schedule key string to its Schedule. refreshFromFileSystem rebuilds that map
 * from workflow-group schedules, the named system schedules and non-real-time database schedules,
 * and synchWithQuartzSchedule turns each new, changed or flagged entry into Quartz jobs, triggers
 * and generated calendars. Read paths such as getSchedule and getSchedules run the same sync in
 * read-only mode, copying next and last run times back before handing out clones. Static maps
 * record queued and running ScheduleThreads per key, and refresh and calendar calls do nothing
 * useful until startInstance has created Quartz.
 */
package com.norsalor.bridgegate.scheduler;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cache.EhCacheManager;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.SchemaMigratorUtil;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.SchedulerThreadQueue;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.oam.BridgeGateDatabaseArchiver;
import com.norsalor.oam.DatabaseBackupTransactionArchiver;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Singleton reached through getInstance. The checker and quartzScheduler fields are changed only
 * inside methods synchronized on the instance, while each static queued, running and workflow map
 * is guarded by locking that map itself.
 */
public class Scheduler
{
	//user for all system level schedules (non user created)
	public static final String	INTERNAL_ACCT_NAME	            = "BridgeGateSystem";
	public static final int		INTERNAL_ACCT_NAME_ID	        = - 1;
	/**
	 * Workflow group and name used for system schedules. getSystemSchedules looks up the group
	 * "BridgeGateSystem/NONE", and the manual transaction backup gives its clone a workflow key
	 * built from these constants.
	 */
	public static final String	INTERNAL_WF_GROUP	            = "NONE";
	public static final String	INTERNAL_WF_NAME		        = "NONE";
	
	public static final String	DATA_ARCHIVE_NAME		        = "BridgeGate Data Archive Schedule";
	public static final String	DB_ARCHIVE_NAME			        = "BridgeGate DB Backup Schedule";
	public static final String	DB_TRANSACTION_ARCHIVE_NAME			= "BridgeGate DB Backup Transaction Schedule";
	/**
	 * Names the Quartz job of the nightly license check, and its trigger identity adds "-trigger".
	 * Unlike the schedules above, configureLicenseCheck builds this job directly instead of from a
	 * Schedule.
	 */
	public static final String	LICENSE_CHECK_NAME		        = "BridgeGate License Expiration Notification";
	
	/**
	 * This is the single cache key under which the whole name-to-Schedule HashMap is stored. Every
	 * reader fetches the map through this key, and refresh and delete put a new Element under it
	 * to publish their result.
	 */
	private static final String		SCHEDULES      		        	= "SCHEDULES";
	
	// These are the new system schedules
	public static final String	BAM_ADAPTER_HISTORY_SCHEDULE_NAME	= "BAM Adapter History Purge";
	public static final String	BAM_EVENT_HISTORY_SCHEDULE_NAME		= "BAM Event History Purge";
	public static final String	BG_CONNECT_HISTORY_SCHEDULE_NAME	= "BridgeGate Connect History Purge";
	public static final String	CLOUD_HISTORY_SCHEDULE_NAME			= "Cloud History Purge";
	public static final String	DATA_DEPOT_HISTORY_SCHEDULE_NAME	= "Data Depot History Purge";
	public static final String	TRACKING_REPORT_HISTORY_SCHEDULE_NAME	= "Tracking Report History Purge";
	public static final String	DATA_RETENTION_SCHEDULE_NAME		= "Workflow Data Archive Retention";
	public static final String	DATABASE_BACKUP_ADMINISTRATIVE_TABLES		= "Database Backup Administrative Tables";
	public static final String	DB_TRANSACTION_SCHEDULE_NAME			= "Database Transaction History Purge";
	public static final String	USER_INTERACTION_SCHEDULE_NAME				= "User Interaction History Purge";
	public static final String	SCHEDULE_HISTORY_SCHEDULE_NAME				= "Schedule History Purge";
	public static final String	SERVICE_HISTORY_SCHEDULE_NAME				= "Service History Purge";
	public static final String	SERVER_STATS_SCHEDULE_NAME			= "Server Stats History Purge";
	public static final String	DATABASE_BACKUP_TRANSACTION_TABLES	= "Database Backup Transaction Tables";
	public static final String	DATABASE_HISTORY					= "Data History Purge";
	public static final String	TRANSACTION_SUMMARY_NAME			= "Transaction Summary Purge";
	
	/**
	 * Each of the nineteen system schedule fields holds the current Schedule for one of the names
	 * above. createSystemSchedules fills them from the database, updateSystemSchedule and
	 * nullSystemSchedule change them, and getSystemSchedule reads them, all through the same
	 * name-to-field chains.
	 */
	private Schedule dataArchiveSchedule			= null;
	private Schedule dbArchiveSchedule				= null;
	private Schedule dbArchiveTransactionSchedule	= null;
	// These are the new system schedules
	private Schedule bamAdapterHistorySchedule	 	= null;
	private Schedule bamEventHistorySchedule 		= null;
	private Schedule bgConnectHistorySchedule 		= null;
	private Schedule cloudHistorySchedule 			= null;
	private Schedule dataDepotHistorySchedule 		= null;
	private Schedule trackingReportHistorySchedule 	= null;
	private Schedule dataRetentionSchedule 			= null;
	private Schedule dbBackupSchedule 				= null;
	private Schedule dbTransactionHistorySchedule	= null;
	private Schedule userInteractionHistorySchedule	= null;
	private Schedule serverStatsHistorySchedule		= null;
	private Schedule dbHistory						= null;
	private Schedule dbBackupTransactionTables		= null;
	private Schedule scheduleHistorySchedule		= null;
	private Schedule serviceHistorySchedule			= null;
	private Schedule transactionSummarySchedule		= null;
	
	/**
	 * These sixteen names are pushed into Quartz on every refresh pass and are treated as system
	 * schedules by the sync code. When their job and trigger already exist they are always
	 * rebuilt, never kept by revision id, and their last run time comes from backup and archive
	 * log entries. The three older archive names above are not in this list.
	 */
	private static final Collection<String> SYSTEM_SCHEDULES = 
			Arrays.asList(	BAM_ADAPTER_HISTORY_SCHEDULE_NAME,
							BAM_EVENT_HISTORY_SCHEDULE_NAME,
							BG_CONNECT_HISTORY_SCHEDULE_NAME,
							CLOUD_HISTORY_SCHEDULE_NAME,
							DATA_DEPOT_HISTORY_SCHEDULE_NAME,
							TRACKING_REPORT_HISTORY_SCHEDULE_NAME,
							DATA_RETENTION_SCHEDULE_NAME,
							DATABASE_BACKUP_ADMINISTRATIVE_TABLES,
							DATABASE_BACKUP_TRANSACTION_TABLES,
							DB_TRANSACTION_SCHEDULE_NAME,
							TRANSACTION_SUMMARY_NAME,
							USER_INTERACTION_SCHEDULE_NAME,
							SERVER_STATS_SCHEDULE_NAME,
							DATABASE_HISTORY,
							SCHEDULE_HISTORY_SCHEDULE_NAME,
							SERVICE_HISTORY_SCHEDULE_NAME
							);
	
	/**
	 * Queued and running ScheduleThreads are keyed by schedule key string. Each key maps to a
	 * list, so one schedule can have several threads waiting or running at once, and each map is
	 * locked on itself.
	 */
	private static final HashMap<String, List<ScheduleThread>> queuedSchedules 		= new HashMap<>();
	private static final HashMap<String, List<ScheduleThread>> runningSchedules 	= new HashMap<>();
	/**
	 * Holds workflows waiting to run, keyed by a caller-chosen string; a later put for the same
	 * key replaces the earlier workflow.
	 */
	private static final HashMap<String, Workflow>	queuedWorkflows = new HashMap<>();
	
	/**
	 * This counter changes only through the increment and decrement helpers below; nothing else in
	 * this class adjusts it.
	 */
	private static AtomicLong               threadCount    = new AtomicLong(0);
	/**
	 * The field is volatile so the unlocked first check in getInstance sees a reference written
	 * under the class lock.
	 */
	private static volatile Scheduler       scheduler      = null;
	
	final private BridgeGateController    bc             = BridgeGateController.getInstance();
	private Cache                  schedCache     = null;
	
	/**
	 * The background checker thread is created by startRunningInstance. When both it and
	 * quartzScheduler are non-null, startRunningInstance treats the scheduler as already running.
	 */
	private BGScheduleChecker     checker            = null;
	private org.quartz.Scheduler  quartzScheduler    = null;
	/**
	 * Prevents overlapping refreshes. refreshFromFileSystem sets and clears this flag under the
	 * instance lock, so a second caller returns at once instead of waiting.
	 */
	private boolean currentlyRefreshing = false;
	
	private Scheduler()
	{
		schedCache = EhCacheManager.getInstance().getScheduleCache();
		synchronized( this )
		{
			// keys are the name of the Schedule, values are the ScheduleEvent
			if( schedCache.get( SCHEDULES ) == null )
			{
				// The empty map is seeded only when the key is absent; if the cache already holds
				// a schedule map, it is kept as is.
				schedCache.put(new Element(SCHEDULES, new HashMap<String, Schedule>()));
			}
		}
	}
	
	/**
	 * Creates the singleton once under the class lock and loads the system schedules from the
	 * database into its fields. It does not start Quartz; that is left to startInstance.
	 */
	public static Scheduler getInstance()
	{
		if( scheduler == null )
		{
			synchronized( Scheduler.class )
			{
				if( scheduler == null )
				{
					scheduler = new Scheduler();
					scheduler.createSystemSchedules();
				}
			}
		}
		
		return scheduler;
	}
	
	/**
	 * Counts distinct schedule keys that have queued threads, not threads: two queued threads for
	 * one key count as 1.
	 */
	public static long getNumberOfQueuedSchedules()
	{
		long size;
		synchronized( queuedSchedules )
		{	
			size = queuedSchedules.size();
		}
		
		return size;
	}
	
	public static long getSchedulerThreadCount()
	{
		return Scheduler.threadCount.get();
	}
	
	public static long incrementAndGetThreadCount()
	{
		return Scheduler.threadCount.incrementAndGet();
	}
	
	public static long decrementAndGetThreadCount()
	{
		return Scheduler.threadCount.decrementAndGet();
	}

	public Schedule getSchedule( ScheduleKey scheduleKey )
	{
		return getSchedule( scheduleKey, true );
	}
	
	/**
	 * Returns a clone of the cached entry for the key, or null when nothing is cached under it.
	 * With syncWithQuartz true, every cached schedule first has its run times refreshed from
	 * Quartz, not just the requested one, and a SchedulerException there is only logged.
	 */
	public Schedule getSchedule( ScheduleKey scheduleKey, boolean syncWithQuartz )
	{
		Schedule retSchedule;
		Map<String, Schedule> lastSchedCache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
		if( syncWithQuartz )
		{
			try
			{
				// With updateQuartz false, synchWithQuartz rebuilds no Quartz job and only refreshes
				// the next and last run times of the cached schedules.
				synchWithQuartz( lastSchedCache, false );
			}
			catch( SchedulerException e )
			{
				final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
				Log.error( this.getClass(), bge.getMessage(), bge );
			}
		}
		
		// The lookup uses the key's string form, which is the form refresh uses as the map key.
		retSchedule = lastSchedCache.get( scheduleKey.getKeyString() );
		
		if( retSchedule != null )
		{
			// Cloning keeps callers from changing the shared cached object.
			retSchedule = (Schedule)retSchedule.clone();	
		}	
		
		return retSchedule;
	}

	/**
	 * A BGProxy node never starts scheduling; the call is logged with the current stack and
	 * ignored. Otherwise getInstance makes sure the singleton exists, and startRunningInstance
	 * does nothing if the scheduler is already fully up.
	 */
	public static void startInstance()
	{
		if (BridgeGateController.isBGProxy) {
			Log.debug( Scheduler.class, () -> "Scheduler startInstance denied for BGProxy here is current Stack:\n\r" + Arrays.toString(Thread.currentThread().getStackTrace()));		
			return;
		}
		getInstance();
		scheduler.startRunningInstance();
	}
	
	public static void stopInstance()
	{
		getInstance().stopRunningInstance();
	}
	
	public static boolean isRunning()
	{
		getInstance();
		// getInstance is called so the singleton exists, because the static field may still be
		// null.
		return scheduler.isRunningInstance();
	}
	
	/**
	 * Shutdown runs in order. Running threads are flagged disabled first, then the checker thread
	 * is stopped, then Quartz is shut down and cached next run times are cleared, and finally the
	 * scheduler thread queue is disabled. The queue step still runs when the Quartz shutdown
	 * fails.
	 */
	private synchronized void stopRunningInstance()
	{
		Log.debug( this.getClass(), LocalizedText.getLocalizedString("FRG_STOPPING") );	
		stopAllCurrentRunning();
		if( checker != null )
		{
			try
			{
				checker.requestStop();
				// join is retried after an interrupt, so the method moves on only once the checker
				// thread has ended. The field is cleared in finally even if requestStop throws.
				while(checker.isAlive())
				{
					try
					{
						checker.join();
					}
					catch(InterruptedException e) {}
				}
			}
			finally
			{
				checker = null;
			}
		}

		if( quartzScheduler != null )
		{
			try
			{
				// After shutdown, next run times are set to null on the cached objects themselves,
				// so readers see no upcoming run until a later sync fills them in again.
				quartzScheduler.shutdown();
				
				// null out all nextRunTimes
				final Map<String, Schedule> scheduleCache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
				if( scheduleCache != null )
				{
					for( final String key : scheduleCache.keySet() )
					{
						final Schedule sched = scheduleCache.get( key );
						sched.setNextRunTime( null );
					}
				}	
			}
			catch( SchedulerException ex )
			{
				Log.error( this.getClass(), "An error occurred shutting down the Quartz scheduler", ex);			
			}
			finally
			{
				quartzScheduler = null;
			}
		}
		try {
			SchedulerThreadQueue.disableSchedulerThreadQueue();
		} catch (Exception ex) {
			Log.error( this.getClass(), "An error occurred disabling the SchedulerThreadQueue: ", ex);
		}
	}

	/**
	 * Returns early only when both the checker and Quartz exist; a partly started state is
	 * completed by creating whichever part is missing. Any failure is reported by sysadmin email,
	 * support notification and log and is not rethrown, so the caller cannot tell from the call
	 * whether the start worked.
	 */
	private synchronized void startRunningInstance()
	{		
		Log.debug( this.getClass(), LocalizedText.getLocalizedString("FRG_STARTING") );
		if( (checker != null) && (quartzScheduler != null) )
		{
			//already running
			return;
		}
		
		try
		{
			if( quartzScheduler == null )
			{
				createAndStartQuartzScheduler();
			}
			
			try
			{
				// A failure to set up the license job is only logged; the checker thread below
				// still starts.
				configureLicenseCheck();
			}
			catch( SchedulerException e )
			{
				Log.error( this.getClass(), "Could not load BridgeGate License Expiration Notification", e );
			}

			if( checker == null )
			{
				checker = new BGScheduleChecker( this );
				checker.start();
			}
		}
		catch( final Exception e )
		{
			BridgeGateController.sendSysAdminErrorEmail( LocalizedText.getLocalizedString( "ERR_UNREC_BG_EXCEPT_IN_START_SCHED" ),
					LocalizedText.getLocalizedString( "ERR_START_BG_SCHED" ) + LocalizedText.getLocalizedString("_EXCEPTION_") + e.toString() + e.getMessage() );
			BridgeGateController.notifyBridgeGateSupport( LocalizedText.getEnglishCoreString( "ERR_UNREC_BG_EXCEPT_IN_START_SCHED" ),
					LocalizedText.getEnglishCoreString( "ERR_START_BG_SCHED" ) + LocalizedText.getEnglishCoreString("_EXCEPTION_") + e.toString() + e.getMessage() );

			Log.error( this.getClass(), LocalizedText.getLocalizedString( "ERR_UNREC_BG_EXCEPT_IN_START_SCHED" ), e );

		}
	}
	
	/**
	 * Deletes any earlier license job first so repeated starts do not collide with an existing
	 * job. The new job fires daily at 00:00, and after a missed firing the misfire policy fires it
	 * once as soon as possible.
	 */
	private void configureLicenseCheck() throws SchedulerException
	{
		quartzScheduler.deleteJob( new JobKey( LICENSE_CHECK_NAME ) );
		
		JobDetail licenseJob = JobBuilder.newJob(LicenseChecker.class)
				.withIdentity(Scheduler.LICENSE_CHECK_NAME)
				.build();
		
		Trigger nightly = TriggerBuilder.newTrigger().withIdentity(Scheduler.LICENSE_CHECK_NAME + "-trigger")
			    .startNow()
			    .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0,0)
			      .withMisfireHandlingInstructionFireAndProceed())
			    .forJob(licenseJob)
			    .build();
		
		quartzScheduler.scheduleJob(licenseJob,nightly);
	}
	
	/**
	 * Returns true when either part is up, so a half-started scheduler still reports running.
	 */
	private synchronized boolean isRunningInstance()
	{
		return (checker != null) || (quartzScheduler != null);
	}
	
	/**
	 * Parses "H:mm" style text: "14:30" gives hour 14 and minute 30 on a Calendar that keeps
	 * today's date and the current seconds and milliseconds. Text without a colon or with
	 * non-numeric parts throws inside the try; the error is logged and null is returned.
	 */
	public static Calendar createCalendarFromTime( String time )
	{
		try
		{
			String _hour = time.substring( 0, time.indexOf( ":" ) );
			String _minute = time.substring( time.indexOf( ":" ) + 1 );

			int hour = Integer.parseInt( _hour );
			int minute = Integer.parseInt( _minute );

			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.HOUR_OF_DAY, hour );
			cal.set( Calendar.MINUTE, minute );

			return cal;
		}
		catch( Exception e )
		{
			// report to log
			Log.error(  Scheduler.class, LocalizedText.getLocalizedString("ERR_CREATE_DATA_ARCH_SCHED_") + e.getMessage(), e );
		}

		return null;
	}

	/**
	 * Returns the list that getSchedules groups under "BridgeGateSystem/NONE", after every cached
	 * schedule has been synced with Quartz. The entries are clones, and the result is null when no
	 * system schedule is cached.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getSystemSchedules()
	{
		ArrayList list = null, retList = null;
		HashMap<String, List<Schedule>> cachedSchedules = getSchedules();
		if( cachedSchedules != null )
		{
			list = (ArrayList)cachedSchedules.get( INTERNAL_ACCT_NAME + "/" + INTERNAL_WF_GROUP );
		}
		retList = list;
		
		return retList;
	}
	
	/**
	 * Builds the Quartz properties in two layers. Defaults come from the quartz.properties
	 * resource beside this class, with the thread pool size replaced when the configured count is
	 * above 1; the controller's property text is then loaded on top. The scheduler is started
	 * before it is published to the field, and on failure it is shut down and the exception
	 * rethrown for startRunningInstance to report.
	 */
	private synchronized void createAndStartQuartzScheduler() throws Exception
	{
		org.quartz.Scheduler localQuartzScheduler = null;
		
		try
		{
			Properties quartzDefaultProps = new Properties();
			try {
				quartzDefaultProps.load(Scheduler.class.getResourceAsStream("quartz.properties"));
			} catch (IOException e) {
				final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
				Log.error( this.getClass(), bge.getMessage(), bge );
			}

			if( bc.getQuartzThreads() > 1 )
			{
				quartzDefaultProps.put( "org.quartz.threadPool.threadCount", String.valueOf( bc.getQuartzThreads() ) );
			}

			// The defaults object backs the new Properties, so a key set in the controller text
			// wins and any missing key falls back to the resource value. A configured thread count
			// of 1 or less keeps the resource's pool size.
			Properties quartzProps = new Properties( quartzDefaultProps );
			String quartzPropsStr = bc.getQuartzProperties();
			if( quartzPropsStr != null )
			{
				try
				{
					// An unreadable property string is ignored, leaving only the defaults.
					quartzProps.load( new StringReader( quartzPropsStr ) );
				}
				catch( IOException e )
				{
					// ignore
				}
			}

			
			// StdSchedulerFactory returns the scheduler named by these properties, creating it on
			// first use.
			StdSchedulerFactory schedFact = new StdSchedulerFactory( quartzProps );
			localQuartzScheduler = schedFact.getScheduler();
			
			localQuartzScheduler.start();
			
			quartzScheduler = localQuartzScheduler;
		}
		catch( Exception e )
		{
			if( localQuartzScheduler != null )
			{
				try
				{
					localQuartzScheduler.shutdown();
				}
				catch( Exception e2 )
				{
					//ignore
					Log.error( this.getClass(), LocalizedText.getLocalizedString( "ERR_UNREC_BG_EXCEPT_IN_START_SCHED" ), e2 );
				}
			}
			
			throw e;
		}
		
	}
	
	/**
	 * Clears the field for the named system schedule, and an unknown name changes nothing. The
	 * entry in the cached schedule map is not touched here.
	 */
	public synchronized void nullSystemSchedule( String sysSchedName )
	{
		synchronized(this)
		{
			if( DATA_ARCHIVE_NAME.equals(sysSchedName)) // enough to remove the schedule that just got deleted//
			{
				dataArchiveSchedule = null;
			}
			else if( DB_ARCHIVE_NAME.equals(sysSchedName)) // enough to remove the schedule that just got deleted//
			{
				dbArchiveSchedule = null;
			}
			else if( DB_TRANSACTION_ARCHIVE_NAME.equals(sysSchedName)) // enough to remove the schedule that just got deleted//
			{
				dbArchiveTransactionSchedule = null;
			}
			else if( BAM_ADAPTER_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
			{
				bamAdapterHistorySchedule = null;
			}
			else if( BAM_EVENT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
			{
				bamEventHistorySchedule = null;
			}
			else if( BG_CONNECT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				bgConnectHistorySchedule = null;
			}
			else if( CLOUD_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				cloudHistorySchedule = null;
			}
			else if( DATA_DEPOT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				dataDepotHistorySchedule = null;
			}
			else if( TRACKING_REPORT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				trackingReportHistorySchedule = null;
			}
			else if( DATA_RETENTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				dataRetentionSchedule = null;
			}
			else if( DATABASE_BACKUP_ADMINISTRATIVE_TABLES.equals( sysSchedName ) ) 
			{
				dbBackupSchedule = null;
			}
			else if( DATABASE_BACKUP_TRANSACTION_TABLES.equals( sysSchedName ) ) 
			{
				dbBackupTransactionTables = null;
			}
			else if( DB_TRANSACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				dbTransactionHistorySchedule = null;
			}
			else if( USER_INTERACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				userInteractionHistorySchedule = null;
			}
			else if( SERVER_STATS_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				serverStatsHistorySchedule = null;
			}
			else if( DATABASE_HISTORY.equals( sysSchedName ) ) 
			{
				dbHistory = null;
			}
			else if( SCHEDULE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				scheduleHistorySchedule = null;
			}
			else if( SERVICE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				serviceHistorySchedule = null;
			}
			else if( TRANSACTION_SUMMARY_NAME.equals( sysSchedName ) ) 
			{
				transactionSummarySchedule = null;
			}
		}
	}
	
	/**
	 * Replaces the field matching the schedule's name with the given object itself, not a copy, so
	 * later changes made through that reference are what the run methods use. An unknown name is
	 * ignored, and a null schedule or key only logs the resulting exception.
	 */
	public synchronized void updateSystemSchedule( Schedule systemSchedule )
	{
		synchronized(this)
		{
			try
			{
				String sysSchedName = systemSchedule.getKey().getScheduleName();
				if( DATA_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a data archive schedule
				{
						dataArchiveSchedule = systemSchedule;				
				}
				else if( DB_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB backup schedule
				{
						dbArchiveSchedule = systemSchedule;				
				}
				else if( DB_TRANSACTION_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB transaction backup schedule
				{
						dbArchiveTransactionSchedule = systemSchedule;				
				}
				else if( BAM_ADAPTER_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
				{
					bamAdapterHistorySchedule = systemSchedule;
				}
				else if( BAM_EVENT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
				{
					bamEventHistorySchedule = systemSchedule;
				}
				else if( BG_CONNECT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					bgConnectHistorySchedule = systemSchedule;
				}
				else if( CLOUD_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					cloudHistorySchedule = systemSchedule;
				}
				else if( DATA_DEPOT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					dataDepotHistorySchedule = systemSchedule;
				}
				else if( TRACKING_REPORT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					trackingReportHistorySchedule = systemSchedule;
				}
				else if( DATA_RETENTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					dataRetentionSchedule = systemSchedule;
				}
				else if( DATABASE_BACKUP_ADMINISTRATIVE_TABLES.equals( sysSchedName ) ) 
				{
					dbBackupSchedule = systemSchedule;
				}
				else if( DATABASE_BACKUP_TRANSACTION_TABLES.equals( sysSchedName ) ) 
				{
					dbBackupTransactionTables = systemSchedule;
				}
				else if( DB_TRANSACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					dbTransactionHistorySchedule = systemSchedule;
				}
				else if( USER_INTERACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					userInteractionHistorySchedule = systemSchedule;
				}
				else if( SERVER_STATS_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					serverStatsHistorySchedule = systemSchedule;
				}
				else if( DATABASE_HISTORY.equals( sysSchedName ) ) 
				{
					dbHistory = systemSchedule;
				}
				else if( SCHEDULE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					scheduleHistorySchedule = systemSchedule;
				}
				else if( SERVICE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
				{
					serviceHistorySchedule = systemSchedule;
				}
				else if( TRANSACTION_SUMMARY_NAME.equals( sysSchedName ) ) 
				{
					transactionSummarySchedule = systemSchedule;
				}
			}
			catch( Exception ex )
			{
				Log.error( this.getClass(), "", ex );
			}
		}
		
	}

	/**
	 * Loads all system schedules from the database and assigns each to its field by name; names
	 * not in the chain are skipped. If the database load throws, the error is logged and no field
	 * is assigned.
	 */
	private synchronized void createSystemSchedules()
	{
		synchronized(this)
		{
			try
			{
				BridgegatePersister bp = BridgegatePersister.getInstance();
				List<Schedule> systemSchedules = bp.getSystemSchedules();
				for( Schedule sched : systemSchedules )
				{
					String sysSchedName = sched.getKey().getScheduleName();
					if( DATA_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a data archive schedule
					{
						dataArchiveSchedule = sched;				
					}
					else if( DB_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB backup schedule
					{
						dbArchiveSchedule = sched;				
					}
					else if( DB_TRANSACTION_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB transaction backup schedule
					{
						dbArchiveTransactionSchedule = sched;				
					}
					else if( BAM_ADAPTER_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
					{
						bamAdapterHistorySchedule = sched;
					}
					else if( BAM_EVENT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
					{
						bamEventHistorySchedule = sched;
					}
					else if( BG_CONNECT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						bgConnectHistorySchedule = sched;
					}
					else if( CLOUD_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						cloudHistorySchedule = sched;
					}
					else if( DATA_DEPOT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						dataDepotHistorySchedule = sched;
					}
					else if( TRACKING_REPORT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						trackingReportHistorySchedule = sched;
					}
					else if( DATA_RETENTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						dataRetentionSchedule = sched;
					}
					else if( DATABASE_BACKUP_ADMINISTRATIVE_TABLES.equals( sysSchedName ) ) 
					{
						dbBackupSchedule = sched;
					}
					else if( DATABASE_BACKUP_TRANSACTION_TABLES.equals( sysSchedName ) ) 
					{
						dbBackupTransactionTables = sched;
					}
					else if( DB_TRANSACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						dbTransactionHistorySchedule = sched;
					}
					else if( USER_INTERACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						userInteractionHistorySchedule = sched;
					}
					else if( SERVER_STATS_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						serverStatsHistorySchedule = sched;
					}
					else if( DATABASE_HISTORY.equals( sysSchedName ) ) 
					{
						dbHistory = sched;
					}
					else if( SCHEDULE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						scheduleHistorySchedule = sched;
					}
					else if( SERVICE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
					{
						serviceHistorySchedule = sched;
					}
					else if( TRANSACTION_SUMMARY_NAME.equals( sysSchedName ) ) 
					{
						transactionSummarySchedule = sched;
					}
				}
			}
			catch( Exception ex )
			{
				Log.error( this.getClass(), "", ex );
			}
		}
	}
	
	/**
	 * An unrecognized name returns the empty Schedule created at the start. A recognized name
	 * returns its field, which is null if that schedule was never loaded. With clone false the
	 * caller gets the live object, which is how the run methods change its last run time in place.
	 */
	public synchronized Schedule getSystemSchedule( String sysSchedName, boolean clone )
	{
		Schedule retSchedule = new Schedule();
		
		try
		{
			if( DATA_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a data archive schedule
			{
				retSchedule = dataArchiveSchedule;				
			}
			else if( DB_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB backup schedule
			{
				retSchedule = dbArchiveSchedule;				
			}
			else if( DB_TRANSACTION_ARCHIVE_NAME.equals(sysSchedName)) // check if this is a DB transaction backup schedule
			{
				retSchedule = dbArchiveTransactionSchedule;				
			}
			else if( BAM_ADAPTER_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
			{
				retSchedule = bamAdapterHistorySchedule;
			}
			else if( BAM_EVENT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) )
			{
				retSchedule = bamEventHistorySchedule;
			}
			else if( BG_CONNECT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = bgConnectHistorySchedule;
			}
			else if( CLOUD_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = cloudHistorySchedule;
			}
			else if( DATA_DEPOT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = dataDepotHistorySchedule;
			}
			else if( TRACKING_REPORT_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = trackingReportHistorySchedule;
			}
			else if( DATA_RETENTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = dataRetentionSchedule;
			}
			else if( DATABASE_BACKUP_ADMINISTRATIVE_TABLES.equals( sysSchedName ) ) 
			{
				retSchedule = dbBackupSchedule;
			}
			else if( DATABASE_BACKUP_TRANSACTION_TABLES.equals( sysSchedName ) ) 
			{
				retSchedule = dbBackupTransactionTables;
			}
			else if( DB_TRANSACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = dbTransactionHistorySchedule;
			}
			else if( USER_INTERACTION_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = userInteractionHistorySchedule;
			}
			else if( SERVER_STATS_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = serverStatsHistorySchedule;
			}
			else if( DATABASE_HISTORY.equals( sysSchedName ) ) 
			{
				retSchedule = dbHistory;
			}
			else if( SCHEDULE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = scheduleHistorySchedule;
			}
			else if( SERVICE_HISTORY_SCHEDULE_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = serviceHistorySchedule;
			}
			else if( TRANSACTION_SUMMARY_NAME.equals( sysSchedName ) ) 
			{
				retSchedule = transactionSummarySchedule;
			}
		}
		catch( Exception ex )
		{
			Log.error( this.getClass(), "", ex );
		}
		
		if( clone )
		{
			retSchedule = (Schedule)retSchedule.clone();
		}	
		return retSchedule;
	}
	
	//check the map to see if the schedule is different
	protected boolean isUpdated(Schedule sched)
	{
		// A schedule counts as changed unless the cached entry with the same key has an equal
		// hashCode. An uncached key always counts as updated, and a change that leaves hashCode
		// unchanged is not detected, so refresh skips it.
		boolean updated = true;
		Map<String, Schedule> cache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
		Schedule cachedSched = cache.get(sched.getKeyString());
		if(cachedSched != null)
		{
			int hashStore = cachedSched.hashCode();
			if(sched.hashCode() == hashStore)
			{
				updated = false; //no need to modify the schedule if it has already been updated
			}
		}
		return updated;
	}
	
	/*
	 * deletes a schedule from the cache which doesn't exist in the given schedule map
	 * returns a list of all the schedules that were deleted
	 */
	protected Map<String, Schedule> delSchedFromCache(Map<String, List<Schedule>> scheduleMap)
	{
		//Get a map of items removed from cache
		Map<String, Schedule> newScheduleCache = new HashMap<>();
		// Example: if the cache holds schedules s1 and s2 of one group and scheduleMap lists only
		// s1, then s2 is disabled, flagged for deletion, dropped from the stored map and returned,
		// while s1 stays. Entries of the internal account are never removed here. The loop reads
		// the original map while removals go to a copy, and that copy replaces the stored map as a
		// new Element.
		Map<String, Schedule> cache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
		Map<String, Schedule> remaining = new HashMap(cache);
		
		for(String key : cache.keySet())
		{
			boolean delete = true;
			Schedule cachedSched = cache.get(key);
			if(cachedSched != null && !INTERNAL_ACCT_NAME.equals(cachedSched.getAccountName())) //make sure not to delete system schedules
			{
				for( List<Schedule> schedulesForWFGroup : scheduleMap.values() )
				{
					for(Schedule sched :  schedulesForWFGroup )
					{
						if(sched.getKeyString().equals(key))
						{
							delete = false;
							break;	// No need to continue checking if we find a match
						}
					}
				}
				// If we determined that the schedule was deleted, flag it and add it to our newScheduleCache value it will be passed to be removed from quartz
				if(delete)
				{
					Log.debug( this.getClass(), "flagging schedule: " + cachedSched.getKeyString() + " for deletion" );
					// synchWithQuartzSchedule reads the delete flag set here and removes the
					// Quartz job and its generated calendar for this key.
					cachedSched.setEnabled(false);
					cachedSched.setDeleteFlag(true);
					remaining.remove(key); // we have flagged it for deletion from quartz we can now remove it from the main cache
					newScheduleCache.put(key, cachedSched);
				}
			}
		}
		schedCache.put(new Element(SCHEDULES, remaining));
		return newScheduleCache;
	}
	
	public void refreshFromFileSystem()
	{
		refreshFromFileSystem(true);
	}
	/**
	 * Refreshes the currently scheduled information and syncs any changes with quartz.
	 * @param refreshWFGroup true to reload the WF Group map first.
	 * 
	 */
	public void refreshFromFileSystem(boolean refreshWFGroup)
	{
		// Refresh runs in phases. It drops schedules no longer defined, collects new or changed
		// workflow-group schedules, system schedules and non-real-time database schedules, and
		// pushes the combined set to Quartz. Then, in finally, it merges the new entries into the
		// cached map, processes the waiting queue and checks disabled schedules.
		Map<String, Schedule> newScheduleCache = new HashMap<>();
		Map<String, Schedule> modifyScheduleCache = new HashMap<>();
		synchronized(this)
		{
			// Both the in-progress check and the Quartz check happen under the lock, so only one
			// refresh runs at a time. The flag is reset before returning when Quartz is not
			// running, so a later call is not blocked.
			if( currentlyRefreshing ) //only update if not currently updating
			{
				return;
			}
			currentlyRefreshing = true;
			
			if( quartzScheduler == null )
			{
				currentlyRefreshing = false;
				return;
			}
		}
		
		try
		{
			if(refreshWFGroup) //we only need to refresh if the WF Group map has changed
			{
				bc.loadWfGroupMap();
			}
			HashMap<String, List<Schedule>> scheduleMap = bc.getWfGroupSchedules();
			
			modifyScheduleCache.putAll(delSchedFromCache(scheduleMap));
			
			// check for any new or altered schedules
			for( List<Schedule> schedulesForWFGroup : scheduleMap.values() )
			{
				for( Schedule sched : schedulesForWFGroup )
				{
					if( isUpdated(sched) )
					{
						newScheduleCache.put( sched.getKeyString(), sched );
					}
				}
			}
			synchronized(this)
			{
				// always check the system schedules - these are static, won't affect
				// the refresh
				Iterator<String> sysSchedIter = SYSTEM_SCHEDULES.iterator();
				while( sysSchedIter.hasNext() )
				{
					String sysSchedName = sysSchedIter.next();
					// With clone false this is the live field. Every name in the list is in the
					// chain, so a null result only means that schedule was never loaded.
					Schedule systemSchedule = getSystemSchedule( sysSchedName, false );
					if( (systemSchedule != null) && (isUpdated(systemSchedule)) )
					{
						newScheduleCache.put( systemSchedule.getKeyString(), systemSchedule );
					}
				}
			}
				
			// now, load any new non-real-time dynamic schedules from the DB
			BridgegatePersister bgp = BridgegatePersister.getInstance();
			for( final Schedule sched : bgp.getDynamicSchedules() )
			{
				// Real-time schedules are skipped, so this pass never gives them a Quartz job.
				if( (sched != null) && (!sched.isRealTime()) )
				{
					// this is called quite a bit by the running instance
					if( isUpdated(sched) )
					{
						newScheduleCache.put( sched.getKeyString(), sched );
					}
				}
			}
			modifyScheduleCache.putAll(delSchedFromCache(scheduleMap));
			// newScheduleCache is added last, so a key that was both flagged for deletion and
			// found again as new or changed is synced as the new schedule rather than deleted.
			modifyScheduleCache.putAll(newScheduleCache);
			// Quartz is touched only when something was added, changed or flagged, so an unchanged
			// refresh costs only the comparisons.
			if(modifyScheduleCache.size() > 0)
			{
				//only call this if we have to
				Log.debug( this.getClass(), "Found new, altered, or deleted schedules to sync with quartz" );
				synchWithQuartz(modifyScheduleCache, true);
			}
		}
		catch( final BridgeGateException bge )
		{
			Log.error( this.getClass(), bge.getMessage(), bge );
		}
		catch( final Exception e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
		}
		finally
		{
			try
			{
				// New and changed schedules are merged into the cache even if the Quartz sync
				// threw, and the Element is put again so the cache holds the merged map. The
				// refresh flag is cleared in the same locked block for the next caller.
				synchronized(this)
				{
					final Map<String, Schedule> updateScheduleCache = (HashMap<String, Schedule>)schedCache.get(SCHEDULES).getObjectValue();
					updateScheduleCache.putAll( newScheduleCache );
					schedCache.put(new Element(SCHEDULES, updateScheduleCache));
					currentlyRefreshing = false;
				}
				
				// Schedules updated, process waiting queue for Schedules that were waiting to be run
				SchedulerThreadQueue.processScheduleLoaderWaitingQueue();
			}
			finally
			{
				SystemManager.getSystem().checkDisabledSchedules(); // checks currently running schedules, and disabled
			}
		}

	}

	/**
	 * Retrieve the user calendars as a list.
	 * 
	 * @return  calendar list (may be empty; null if the scheduler is unavailable or fails).
	 */
	public List<ScheduleCalendar> getCalendars()
	{
		synchronized( this )
		{
			if( quartzScheduler == null )
			{
				return null;
			}
		}
		List<String> calendarNames;
		try
		{
			calendarNames = quartzScheduler.getCalendarNames();
		}
		catch( SchedulerException e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
			return null;
		}
		
		List<ScheduleCalendar> userCalendars = new LinkedList<ScheduleCalendar>();
		for( String calendarName: calendarNames )
		{
			if(		(calendarName.startsWith( "_AUTOGEN_" )) 		||	// NOT auto-generated
					(!calendarName.contains("/"))						// organized by account
					)
			{
				continue;
			}
			else
			{
				org.quartz.Calendar cal;
				try
				{
					// A single failed lookup makes the whole method return null instead of a
					// partial list, while a name whose calendar is gone by lookup time is just
					// skipped.
					cal = quartzScheduler.getCalendar( calendarName );
					if(cal == null)
					{
						continue;
					}
				}
				catch( SchedulerException e )
				{
					final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
					Log.error( this.getClass(), bge.getMessage(), bge );
					return null;
				}
				
				ScheduleCalendar sc = new ScheduleCalendar();
				// The split happens at the first "/" only: "acct1/holidays/east" gives account
				// "acct1" and calendar "holidays/east".
				String[] nameComps = calendarName.split("/", 2);
				sc.setAccountName( nameComps[0] );
				sc.setCalendarName( nameComps[1] );
				sc.setDescription( cal.getDescription() );
				userCalendars.add( sc );
			}
		}
		
		return userCalendars;
	}

	
	/**
	 * Used to get a Calendar from Quartz
	 * 
	 * @param accountName	selected account
	 * @param calendarName	selected calendar
	 * @return	retrieved calendar (object)
	 */
	public org.quartz.Calendar getCalendar( String accountName, String calendarName )
	{
		// Returns null both when Quartz is not running and when the lookup fails, so callers see
		// those cases the same as a missing calendar.
		synchronized( this )
		{
			if( quartzScheduler == null )
			{
				return null;
			}
		}
		
		try
		{
			return quartzScheduler.getCalendar( accountName + "/" + calendarName );
		}
		catch( SchedulerException e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_") + e.getMessage(), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
			return null;
		}
	}
	
	/**
	 * Stores the calendar under "account/calendar", replacing one of the same name. With
	 * updateTriggers true, Quartz recomputes the fire times of triggers that use it. A Quartz
	 * failure is logged and rethrown as a BridgeGateException.
	 */
	public void addOrReplaceCalendar( String accountName, String calendarName, org.quartz.Calendar cal ) throws BridgeGateException
	{
		synchronized( this )
		{
			if( quartzScheduler == null )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_ACCESS_SCHEDULER") );
			}
		}
		
		try
		{
			boolean replace = true;
			boolean updateTriggers = true;
			quartzScheduler.addCalendar( accountName + "/" + calendarName, cal, replace, updateTriggers );
		}
		catch( SchedulerException e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("ERR_ACCESS_SCHEDULER"), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
			throw bge;
		}
	}
	
	/**
	 * Returns Quartz's result for "account/calendar", false when no such calendar existed; Quartz
	 * errors are rethrown as BridgeGateException.
	 */
	public boolean deleteCalendar( String accountName, String calendarName ) throws BridgeGateException
	{
		synchronized( this )
		{
			if( quartzScheduler == null )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_ACCESS_SCHEDULER") );
			}
		}
		
		try
		{
			return quartzScheduler.deleteCalendar( accountName + "/" + calendarName );
		}
		catch( SchedulerException e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("ERR_ACCESS_SCHEDULER"), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
			throw bge;
		}
	}

	/**
	 * This two-argument form always rewrites last run times from the schedule status log.
	 */
	private void synchWithQuartz( Map<String, Schedule> scheduleCache, boolean updateQuartz ) throws SchedulerException
	{
		synchWithQuartz( scheduleCache, updateQuartz, true );
	}
	
	/**
	 * A null map is treated as empty, and when Quartz is not running nothing is synced, so cached
	 * run times stay as they are. Each entry is passed to synchWithQuartzSchedule with its map key
	 * as the job name. A SchedulerException from one entry ends the loop and reaches the caller,
	 * and later entries are not synced.
	 */
	private void synchWithQuartz( Map<String, Schedule> scheduleCache, boolean updateQuartz, boolean overwriteLastRunTime ) throws SchedulerException 
	{	
		if( scheduleCache == null )
		{
			scheduleCache = new HashMap<>();
		}
		
		synchronized( this )
		{
			if( quartzScheduler == null )
			{
				return;
			}
		}
		
		// With updateQuartz false the Quartz jobs are not rebuilt; the schedules are only refreshed
		// from them.
		for( final String jobName : scheduleCache.keySet() )
		{
			final Schedule sched = scheduleCache.get( jobName );
			synchWithQuartzSchedule( jobName, sched, updateQuartz, overwriteLastRunTime );
		}
	}
	
	/**
	 * Job and trigger share one name, the key string cut to its first 120 characters, in group
	 * "BRIDGEGATE_USER_SCHEDULES", so two keys that agree in their first 120 characters map to the
	 * same Quartz job. With updateQuartz the job is deleted, rebuilt or created and its pause
	 * state set. In every call, when a job of that name exists, run times are read back onto
	 * sched.
	 */
	private void synchWithQuartzSchedule( String jobName, Schedule sched, boolean updateQuartz, boolean overwriteLastRunTime ) throws SchedulerException
	{
		BridgegatePersister bgPersister = BridgegatePersister.getInstance();		
		jobName = StringUtils.left(jobName, 120);

		if(updateQuartz && quartzScheduler != null)
		{
			// The existing job and trigger decide the branch: deleted when flagged, possibly
			// rebuilt when both exist, created otherwise.
			JobDetail jobDetail = quartzScheduler.getJobDetail( JobKey.jobKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
			Trigger trigger = quartzScheduler.getTrigger( TriggerKey.triggerKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );

			if( trigger == null )
			{
				Log.debug( Scheduler.class, " trigger is null, jobName=" + jobName );
			}

			// A flagged schedule loses its job, and with it the job's triggers, plus its generated
			// calendar, and is not re-added.
			if( sched.isDeleteFlag() )
			{
				Log.debug( this.getClass(), "attempting to delete schedule: " + sched.getKeyString() + " from quartz" );
				// we can now remove it from quartz
				quartzScheduler.deleteJob( JobKey.jobKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
				quartzScheduler.deleteCalendar( "_AUTOGEN_" + jobName );
			}
			// see if it's been modified
			else if( (jobDetail != null) && (trigger != null) ) 
			{
				Log.debug( this.getClass(), "attempting to modify schedule: " + sched.getKeyString() + " in quartz" );

				try
				{
					/** Only reschedule when the schedule is modified. */
					boolean deleteAndCreateSchedule = true;
					boolean newCalenderAdded = false;
					if( sched.getCalendarNames().size() > 0 ){
						newCalenderAdded = true;
					}
					// The part after the last "/" of the job name is compared with the system
					// schedule names.
					String schedulename = jobName.substring( jobName.lastIndexOf( "/" ) + 1 );
					// The job is kept unchanged only when the trigger description equals the
					// schedule's revision id, the name is not a system schedule, and no calendar
					// names are set. Example: description "r7" and revision "r7" on a user
					// schedule without calendars skips the rebuild, while revision "r8" or any
					// calendar name forces it.
					if( !Strings.isNullOrEmpty( trigger.getDescription() ) && !Strings.isNullOrEmpty( sched.getRevisionId() )
								&& trigger.getDescription().equals( sched.getRevisionId() ) && !SYSTEM_SCHEDULES.contains( schedulename ) && !newCalenderAdded )
					{
						deleteAndCreateSchedule = false;
					}

					if( deleteAndCreateSchedule )
					{
						quartzScheduler.deleteJob( JobKey.jobKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
						quartzScheduler.deleteCalendar( "_AUTOGEN_" + jobName );
						jobDetail = QuartzImplUtils.genQuartzJobDetail( sched );

						// A LastFireTime already in the new job data is kept. For a system
						// schedule without one, the old trigger's previous fire time is carried
						// over as text and also set as the schedule's last run time, so the
						// rebuild keeps the record of the last firing.
						String lastFireTimeStr = jobDetail.getJobDataMap().getString( "LastFireTime" );
						if( lastFireTimeStr == null && trigger != null && trigger.getPreviousFireTime() != null && SYSTEM_SCHEDULES.contains( schedulename ) ) {
							lastFireTimeStr = trigger.getPreviousFireTime().toString();
							Calendar lastFireTimeCal = new GregorianCalendar();
							lastFireTimeCal.setTime( trigger.getPreviousFireTime() );
							sched.setLastRunTime( lastFireTimeCal );
						}

						if( lastFireTimeStr != null )
						{
							jobDetail.getJobDataMap().put( "LastFireTime", lastFireTimeStr );
						}
						// addJob with replace true overwrites any job under the same key instead
						// of failing.
						quartzScheduler.addJob( jobDetail, true );
						TriggerWithCalendar twc = QuartzImplUtils.genQuartzTrigger( sched );
						setupCalendar( sched, twc );
						// The priority is negated only when no calendar is attached. Schedule
						// priority 3 becomes Quartz priority -3, so among triggers due at the same
						// moment Quartz fires the lower schedule priority number first.
						if( null == twc.trigger.getCalendarName() ){
							twc.trigger = twc.trigger.getTriggerBuilder().withPriority( -1 * sched.getPriority() ).build();
						}
						// When setupCalendar attaches a calendar it has already scheduled the
						// trigger, so this check finds it and rescheduleJob replaces it. Without a
						// calendar the trigger is still new here, and scheduleJob adds it.
						boolean triggerExists = quartzScheduler.checkExists( twc.trigger.getKey() );
						if( triggerExists ){
							quartzScheduler.rescheduleJob( twc.trigger.getKey(), twc.trigger );
						}
						else{
							quartzScheduler.scheduleJob( twc.trigger );
						}
					}
				}
				catch( Exception e )
				{
					// A failed rebuild is written to the schedule status log and the next run time
					// is cleared, so the schedule shows no upcoming run. The pause or resume step
					// below still runs.
					String errMsg;
					if(e instanceof BridgeGateException) 
					{
					    errMsg = e.getMessage();
					}
					else 
					{
                        EncodeableMessage msg = null;
                        msg = new EncodeableMessage("SCHED_DEF_ERR");
                        msg.addArgument(e.getMessage());
                        errMsg = LocalizedText.encodeMessage(msg);
					}
					
					try
					{
					    bgPersister.logScheduleStatus(sched, new WorkflowKey(), errMsg, "");
					}
					catch (Exception ex)
					{
                        // Log the error but do not prevent the schedule from running.
					    Log.error(this.getClass(), ex.getMessage(), ex);
					}	
					
					sched.setNextRunTime( null );
				}
			}
			else
			{
				Log.debug( this.getClass(), "attempting to create new schedule: " + sched.getKeyString() + " in quartz" );

				try
				{
					// Deleting first clears any job or generated calendar left under this name,
					// such as a job whose trigger was missing, so the new job and calendar start
					// clean.
					quartzScheduler.deleteJob( JobKey.jobKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
					quartzScheduler.deleteCalendar( "_AUTOGEN_" + jobName );

					JobDetail newJobDetail = QuartzImplUtils.genQuartzJobDetail( sched );
					quartzScheduler.addJob( newJobDetail, true );

					TriggerWithCalendar twc = QuartzImplUtils.genQuartzTrigger( sched );
					setupCalendar( sched, twc );
					if( null == twc.trigger.getCalendarName() )
					{
						twc.trigger = twc.trigger.getTriggerBuilder().withPriority( -1 * sched.getPriority() ).build();
					}

					boolean triggerExists = quartzScheduler.checkExists( twc.trigger.getKey() );
					if( triggerExists )
					{
						quartzScheduler.rescheduleJob( twc.trigger.getKey(), twc.trigger );
					}
					else
					{
						quartzScheduler.scheduleJob( twc.trigger );
					}

					final Calendar nextRunTime = Calendar.getInstance();
					nextRunTime.setTime( twc.trigger.getNextFireTime() );
					sched.setNextRunTime( nextRunTime );
				}
				catch( Exception e )
				{
					// Creation failures go to the log and the status log; unlike the rebuild path,
					// the next run time is not cleared here.
					Log.error( this.getClass(), "scheduler error due to : " + e.getMessage() );
					
					String errMsg;
					if(e instanceof BridgeGateException) 
					{
					    errMsg = e.getMessage();
					}
					else 
					{
                        EncodeableMessage msg = null;
                        msg = new EncodeableMessage("SCHED_DEF_ERR");
                        msg.addArgument(e.getMessage());
                        errMsg = LocalizedText.encodeMessage(msg);
					}
					
					try
					{
					    bgPersister.logScheduleStatus(sched, new WorkflowKey(), errMsg, "");
					    Log.warn(this.getClass(), errMsg);
					}
					catch (Exception ex)
					{
                        // Log the error but do not prevent the schedule from running.
					    Log.error(this.getClass(), ex.getMessage(), ex);
					}	
				}
			}

			// Each condition is or-ed with the enabled check, so the outcome depends only on
			// sched.isEnabled(). A disabled schedule has its trigger paused and an enabled one has
			// it resumed on every sync, whatever state Quartz reports.
			Trigger.TriggerState state = null;
			state = quartzScheduler.getTriggerState( TriggerKey.triggerKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
			boolean enabledInQuartz = (state != Trigger.TriggerState.PAUSED);

			boolean needToEnable = (!enabledInQuartz && sched.isEnabled());
			boolean needToDisable = (enabledInQuartz && !sched.isEnabled());

			// what we need to do...
			if( needToDisable || !sched.isEnabled() )
			{
				// disabling
				Log.debug( this.getClass(), "attempting to disable schedule: " + sched.getKeyString() + " in quartz" );
				quartzScheduler.pauseTrigger( TriggerKey.triggerKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
			}
			else if( needToEnable || sched.isEnabled() )
			{
				//enabling
				Log.debug( this.getClass(), "attempting to resume disabled schedule: " + sched.getKeyString() + " in quartz" );
				quartzScheduler.resumeTrigger( TriggerKey.triggerKey( jobName, "BRIDGEGATE_USER_SCHEDULES" ) );
			}	
		}

		// This read-back runs whether or not updateQuartz is set, which is how the read-only sync
		// used by getSchedule and getSchedules refreshes run times. Each call lists every job key
		// in the group and acts only on the one whose name matches.
		if( quartzScheduler != null )
		{
			Set<JobKey> jobKeys = quartzScheduler.getJobKeys( GroupMatcher.jobGroupEquals( "BRIDGEGATE_USER_SCHEDULES" ) );
			for( final JobKey jobKey : jobKeys )
			{
				if( !jobKey.getName().equals( jobName ) )
					continue;

				// With overwriteLastRunTime the last run time is first replaced from the status
				// log, which can leave it null. The trigger's previous fire time below fills it
				// only in that null case.
				if( overwriteLastRunTime )
				{
					overwriteScheduleLastRunTimeWithWorkFlowRunTime( sched, jobKey.getName() );
				}

				final Trigger trigger = quartzScheduler.getTrigger( TriggerKey.triggerKey( jobKey.getName(), jobKey.getGroup() ) );
				if( trigger != null )
				{
					// A trigger with no future firing, such as a finished one-time trigger, leaves
					// the schedule with a null next run time.
					if( trigger.getNextFireTime() == null )
					{
						sched.setNextRunTime( null );
					}
					else
					{
						final Calendar nextRunTime = Calendar.getInstance();
						nextRunTime.setTime( trigger.getNextFireTime() );
						sched.setNextRunTime( nextRunTime );
					}

					if( trigger.getPreviousFireTime() != null && sched.getLastRunTime() == null )
					{
						final Calendar lastRunTime = Calendar.getInstance();
						lastRunTime.setTime( trigger.getPreviousFireTime() );
						sched.setLastRunTime( lastRunTime );
					}
					final Trigger.TriggerState state = quartzScheduler.getTriggerState( TriggerKey.triggerKey( jobKey.getName(), jobKey.getGroup() ) );

					// A trigger in ERROR state is rescheduled with itself, then paused, the
					// schedule is disabled through the scheduler EJB, and a misfire entry is
					// written to the status log. If any of that throws, the error goes to the
					// status log and the next run time is cleared.
					if( state == Trigger.TriggerState.ERROR )
					{
						Log.error( this.getClass(), sched.getKeyString() + " trigger state is error disabling the schedule" );

						try
						{
							// try to bump this trigger, just a chance it will work
							quartzScheduler.rescheduleJob( TriggerKey.triggerKey( jobKey.getName(), jobKey.getGroup() ), trigger );
							quartzScheduler.pauseTrigger( TriggerKey.triggerKey( jobKey.getName(), jobKey.getGroup() ) );
							IScheduler scheduler = SystemManager.getSchedulerEJB();
							scheduler.setStatusForSchedule( sched, false );

							try
							{
								EncodeableMessage msg = new EncodeableMessage( "SCHED_DEF_ERR" );
								msg.addArgument( "ERR_TRIGGER_MISFIRE" );
								String errMsg = LocalizedText.encodeMessage( msg );
								bgPersister.logScheduleStatus( sched, new WorkflowKey(), errMsg, "" );
							}
							catch( Exception ex )
							{
								// Log the error but do not prevent the schedule from running.
								Log.error( this.getClass(), ex.getMessage(), ex );
							}
						}
						catch( Exception e )
						{
							// report error and clear the next run time - user will have to fix

							String errMsg;
							if( e instanceof BridgeGateException )
							{
								errMsg = e.getMessage();
							}
							else
							{
								EncodeableMessage msg = new EncodeableMessage( "SCHED_DEF_ERR" );
								msg.addArgument( e.getMessage() );
								errMsg = LocalizedText.encodeMessage( msg );
							}

							try
							{
								bgPersister.logScheduleStatus( sched, new WorkflowKey(), errMsg, "" );
							}
							catch( Exception ex )
							{
								// Log the error but do not prevent the schedule from running.
								Log.error( this.getClass(), ex.getMessage(), ex );
							}

							sched.setNextRunTime( null );
						}
					}
				}
			}
		}

	}

	/**
	 * Clears the last run time and sets it again from the newest matching status log entry, so
	 * with no entry it stays null. System schedule names filter on FRG_DB_BACKUP_STARTED or
	 * FRG_DATA_ARCH_START_AT, other schedules on FRG_TRANS_PROCESS or LAST_EXEC, and only one
	 * entry is requested. Errors are logged and leave the value null.
	 */
	private void overwriteScheduleLastRunTimeWithWorkFlowRunTime( Schedule sched, String jobName )
	{
		// the last run time is taken from the most recent schedule status log entry
		sched.setLastRunTime( null );
		jobName = StringUtils.left( jobName, 120 );
		
		try
		{
			final BridgegatePersister bgp = BridgegatePersister.getInstance();
			String schedulename = jobName.substring( jobName.lastIndexOf( "/" ) + 1 );
			
		     
			final ArrayList<ScheduleLog> scheduleLog;
			
			if( SYSTEM_SCHEDULES.contains( schedulename ) ) 
			{
				// setSystemSchedule is for populating the log view in DB Backup form
				sched.setSystemSchedule( true );
				scheduleLog = bgp.getScheduleStatusLog( sched, 1, Lists.newArrayList( new String[] {"FRG_DB_BACKUP_STARTED", "FRG_DATA_ARCH_START_AT"} ));
			}
			else
			{
				scheduleLog = bgp.getScheduleStatusLog( sched, 1, Lists.newArrayList( new String[] {"FRG_TRANS_PROCESS", "LAST_EXEC"} ));
			}
			
			if((scheduleLog != null) && (scheduleLog.size() > 0))
			{
				ScheduleLog schedLog = scheduleLog.get( 0 );
				Calendar lastRunTime = Calendar.getInstance();
				lastRunTime.setTime( schedLog.getDateTimestamp() );
				sched.setLastRunTime( lastRunTime );
			}
		}
		catch( Exception e )
		{
			Log.error( this.getClass(), "Error Fetching Schedule Log " + e.getMessage() );
		}
	}

	/**
	 * Combines the schedule's shared calendars, looked up as "account/name", with any calendar
	 * generated for the trigger. It then binds the trigger to the result, schedules it in Quartz,
	 * and writes the final trigger back into twc.trigger. Shared calendars that are missing are
	 * logged and skipped.
	 */
	private void setupCalendar( Schedule sched, TriggerWithCalendar twc ) 
			throws SchedulerException, IOException, ClassNotFoundException
	{
		Trigger newTrigger = twc.trigger;
		String triggerName = newTrigger.getKey().getName();
		org.quartz.Calendar baseCal = null;

		List<String> calNames = sched.getCalendarNames();
		List<org.quartz.Calendar> sharedCals = new ArrayList<org.quartz.Calendar>(calNames.size());

		// first, get the shared calendars and chain them together as the master calendar
		String firstSharedCalName = null;
		for( String calName: calNames )
		{
			org.quartz.Calendar cal = quartzScheduler.getCalendar( sched.getAccountName() + "/" + calName );
			if( cal == null )
			{
				DynamicText dt = new DynamicText( LocalizedText.getLocalizedString( "SCHED_REF_MISSING_CALENDAR" ) );
				dt.setNextPlaceHolder( sched.getKeyString() );
				dt.setNextPlaceHolder( calName );
				Log.warn( this.getClass(), dt.getText() );
				continue;
			}

			sharedCals.add( cal );
			if( firstSharedCalName == null )
			{
				firstSharedCalName = sched.getAccountName() + "/" + calName;
			}
		}

		if( sharedCals.size() >= 1 )
		{
			baseCal = sharedCals.get( 0 );
		}

		// For shared calendars [A, B, C] the result is a copy of C whose base is a copy of B whose
		// base is A. Quartz includes a time only when every calendar in the chain includes it.
		if( sharedCals.size() > 1 )
		{
			for( int i = 1; i < sharedCals.size(); i++ )
			{
				org.quartz.Calendar sharedCal = sharedCals.get( i );
				// copy the shared calendar so chaining does not alter the stored one
				try( ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
						ObjectOutputStream out = new ObjectOutputStream( byteOut ) )
				{
					out.writeObject( sharedCal );

					try( ByteArrayInputStream byteIn = new ByteArrayInputStream( byteOut.toByteArray() );
							ObjectInputStream in = new ObjectInputStream( byteIn ) )
					{
						org.quartz.Calendar sharedCalCopy = (org.quartz.Calendar)in.readObject();
						sharedCalCopy.setBaseCalendar( baseCal );
						baseCal = sharedCalCopy;
					}
				}
			}
		}

		// With no generated calendar and at most one shared one, no new calendar is stored. A
		// single shared calendar is referenced by its own name, and with none the trigger is left
		// unscheduled for the caller to schedule.
		if( (twc.calendar == null) && (sharedCals.size() <= 1) )
		{
			if( sharedCals.size() == 1 )
			{
				newTrigger = newTrigger.getTriggerBuilder().modifiedByCalendar( firstSharedCalName ).build();
				quartzScheduler.scheduleJob( newTrigger );
			}
		}
		else
		{
			// Otherwise the generated calendar, based on the chain if there is one, or the chain
			// alone is stored as "_AUTOGEN_" plus the trigger name. It replaces an older one of
			// that name without updating other triggers, and the trigger is bound to it. Example:
			// a generated calendar plus shared A and B gives generated → copy of B → A.
			org.quartz.Calendar customCal;
			if( twc.calendar != null )
			{
				customCal = twc.calendar;
				if( baseCal != null )
				{
					customCal.setBaseCalendar( baseCal );
				}
			}
			else
			{
				customCal = baseCal;
			}

			quartzScheduler.addCalendar( "_AUTOGEN_" + triggerName, customCal, true, false );
			newTrigger = newTrigger.getTriggerBuilder().modifiedByCalendar( "_AUTOGEN_" + triggerName ).build();	
			quartzScheduler.scheduleJob(newTrigger);
		}

		twc.trigger = newTrigger;
	}

	/**
	 * Runs the data archive schedule held in dataArchiveSchedule.
	 */
	public synchronized void runDataArchiver()
	{
		runDataArchiver( null );
	}
	
	/**
	 * With a non-empty name, the named system schedule is run instead and the method returns
	 * without looking at dataArchiveSchedule; an empty name is handled like null. A schedule that
	 * already has a running entry is only logged with the time since its last run.
	 */
	public synchronized void runDataArchiver(String scheduleName)
	{
		// Check if command for specific schedule
		if (scheduleName != null && !scheduleName.isEmpty())
		{
			// With clone false this is the live field, so the last run time stamped below stays on
			// the stored schedule.
			Schedule systemSchedule = getSystemSchedule(scheduleName, false);
			if (systemSchedule != null)
			{
				ScheduleThread runningSystemSchedule = getFirstRunningSchedule( systemSchedule.getKeyString() );
				if( (runningSystemSchedule != null) )
				{
					Log.info( this.getClass(), "[" + systemSchedule.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
							(System.currentTimeMillis() - systemSchedule.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
				}
				else
				{
					Log.info( this.getClass(), "[" + systemSchedule.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
					// The start time is stamped before cloning, so both the clone handed to the
					// thread and later readers of the field carry it.
					systemSchedule.setLastRunTime( Calendar.getInstance() );
					Schedule schedClone = (Schedule)systemSchedule.clone();
					doRunDataArchiver(schedClone);
					// The next run time is computed as soon as the archive thread has been
					// started, not after it finishes.
					setNextRunTime( systemSchedule );
				}
			}
			return;
		}
		

		
		if(dataArchiveSchedule != null)
		{
			ScheduleThread runningDataArchiveSchedule = getFirstRunningSchedule( dataArchiveSchedule.getKeyString() );
			if( (runningDataArchiveSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dataArchiveSchedule.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dataArchiveSchedule.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dataArchiveSchedule.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dataArchiveSchedule.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dataArchiveSchedule.clone();
				doRunDataArchiver(schedClone);
                setNextRunTime( dataArchiveSchedule );
			}
		}
	}
	public synchronized void runDBArchiver()
	{
		runDBArchiver( false );
	}
	
	/**
	 * Prefers the "Database Backup Administrative Tables" schedule and uses the older DB backup
	 * schedule only when that field is null. In either case, a running entry for the key means no
	 * second backup starts, and isManual is passed on to relabel the status text.
	 */
	public synchronized void runDBArchiver( boolean isManual )
	{
		if(dbBackupSchedule != null)
		{
			ScheduleThread runningDBBackupSchedule = getFirstRunningSchedule( dbBackupSchedule.getKeyString() );
			if( (runningDBBackupSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dbBackupSchedule.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dbBackupSchedule.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dbBackupSchedule.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dbBackupSchedule.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dbBackupSchedule.clone();
				doRunDBArchiver(schedClone, isManual);
                setNextRunTime( dbBackupSchedule );
			}
		}
		else if(dbArchiveSchedule != null)
		{
			ScheduleThread runningDBArchiveSchedule = getFirstRunningSchedule( dbArchiveSchedule.getKeyString() );
			if( (runningDBArchiveSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dbArchiveSchedule.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dbArchiveSchedule.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dbArchiveSchedule.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dbArchiveSchedule.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dbArchiveSchedule.clone();
				doRunDBArchiver(schedClone, isManual);
                setNextRunTime( dbArchiveSchedule );
			}
		}
		
	}
	
	/**
	 * Runs on a new thread named after the schedule. A placeholder ScheduleThread for the clone's
	 * first workflow is registered as running, so the run methods see the key as busy. Only the
	 * Data History Purge schedule calls purgeDataHistory, once per ISystem of each active
	 * non-BGProxy server, and the statuses are appended, logged, and the key's running entries
	 * removed in finally.
	 */
	private void doRunDBDataHistoryPurge(final Schedule schedClone)
	{
		new Thread( schedClone.getKey().getScheduleName() )
		{
			@Override
			public void run()
			{
				try
				{
					ScheduleThread dummy = new ScheduleThread( schedClone, schedClone.getWorkflows().get(0) );
					dummy.setStartTime(System.currentTimeMillis());
					addRunningSchedule(dummy);
					StringBuilder status = new StringBuilder();
					if( DATABASE_HISTORY.equals(schedClone.getKey().getScheduleName()) ) 
					{						
						// run db purge in all servers
						for( ServerLoadStats curServ : SystemManager.activeServers() )
						{
							try
							{
								if(!curServ.isBGProxyServer())
								{
									if(dummy != null && dummy.getSchedule() != null) 
									{
										// The executing server is overwritten for each server, so
										// after the loop it names the last server visited.
										dummy.getSchedule().setExecutingServer(curServ.getName());
									}
									for( ISystem ejb : SystemManager.getSystem(curServ) )
									{
										try
										{
											status.append( ejb.purgeDataHistory() );
										}
										catch( Exception e )
										{
											Log.error( this.getClass(), e.getMessage(), e );
										}
									}
								}
							}
							catch( Exception e )
							{
								Log.error( this.getClass(), e.getMessage(), e );
							}
						}
					}
					
					try
					{
						BridgegatePersister pDB = BridgegatePersister.getInstance();
						pDB.logScheduleStatus(schedClone, schedClone.getWorkflows().get( 0 ), status.toString(), "" );
					}
					catch(Exception e)
					{
						Log.error( this.getClass(), e.getMessage(), e );
					}
				}
				finally 
				{
					if ( schedClone != null)
					{
						removeRunningSchedule(schedClone.getKeyString());
					}
				}
			}
		}.start();
	}
	
	/**
	 * Uses the same guard as the archivers: while dbHistory has a running entry the call is only
	 * logged; otherwise the schedule is stamped, cloned and purged on its own thread.
	 */
	public synchronized void runDBPurgeDataHistory()
	{
		if(dbHistory != null)
		{
			ScheduleThread runningDBBackupSchedule = getFirstRunningSchedule( dbHistory.getKeyString() );
			if( (runningDBBackupSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dbHistory.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dbHistory.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dbHistory.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dbHistory.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dbHistory.clone();
				doRunDBDataHistoryPurge(schedClone);
		        setNextRunTime( dbHistory );
			}
		}
	}
	
	/**
	 * Prefers the "Database Backup Transaction Tables" schedule, which runs through the
	 * transaction archiver thread. Only when that field is null does it fall back to the older
	 * transaction backup schedule, which it hands to doRunDBArchiver.
	 */
	public synchronized void runDBTransactionsArchiver()
	{
		if(dbBackupTransactionTables != null)
		{
			ScheduleThread runningDBBackupSchedule = getFirstRunningSchedule( dbBackupTransactionTables.getKeyString() );
			if( (runningDBBackupSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dbBackupTransactionTables.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dbBackupTransactionTables.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dbBackupTransactionTables.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dbBackupTransactionTables.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dbBackupTransactionTables.clone();
				doRunDBTransArchiver(schedClone);
                setNextRunTime( dbBackupTransactionTables );
			}
		}
		else if(dbArchiveTransactionSchedule != null)
		{
			ScheduleThread runningDBArchiveSchedule = getFirstRunningSchedule( dbArchiveTransactionSchedule.getKeyString() );
			if( (runningDBArchiveSchedule != null) )
			{
				Log.info( this.getClass(), "[" + dbArchiveTransactionSchedule.getName() + "]" + LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) +
						(System.currentTimeMillis() - dbArchiveTransactionSchedule.getLastRunTime().getTimeInMillis()) + LocalizedText.getLocalizedString( "MS" ) );
			}
			else
			{
				Log.info( this.getClass(), "[" + dbArchiveTransactionSchedule.getName() + "]" + LocalizedText.getLocalizedString( "_FRG_READY_RUN" ));
				dbArchiveTransactionSchedule.setLastRunTime( Calendar.getInstance() );
				Schedule schedClone = (Schedule)dbArchiveTransactionSchedule.clone();
				doRunDBArchiver(schedClone);
            	setNextRunTime( dbArchiveTransactionSchedule );
			}
		}
		
	}	

	/**
	 * Runs the transaction backup on the calling thread while holding the instance lock, without
	 * checking for an existing running entry, so other synchronized calls on the scheduler wait
	 * until initiateBackupManually returns. Errors are logged at debug level, and the running
	 * entries for the key are removed in finally.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void runDBTransactionsArchiverManually()
	{
		if(dbBackupTransactionTables != null)
		{
			Schedule schedClone = null;
			
			try
			{
				dbBackupTransactionTables.setLastRunTime( Calendar.getInstance() );
				schedClone = (Schedule)dbBackupTransactionTables.clone();
				// Adding the internal workflow key makes sure getWorkflows().get(0) has an entry
				// for the placeholder thread and the status log.
				schedClone.addWorkflow(new WorkflowKey(INTERNAL_ACCT_NAME, INTERNAL_WF_GROUP, INTERNAL_WF_NAME));
				ScheduleThread dummy = new ScheduleThread( schedClone, schedClone.getWorkflows().get(0) );
				dummy.setStartTime(System.currentTimeMillis());
				try
				{
					if(dummy != null && dummy.getSchedule() != null) 
					{
						ServerLoadStats sls = BridgeGateController.getInstance().getServerLoadStats();
						if(sls != null)
						{
							dummy.getSchedule().setExecutingServer(sls.getName());
						}
					}
				}
				catch(Exception e)
				{
					Log.debug( this.getClass(), () -> e.getMessage(), e );
				}
				
				addRunningSchedule(dummy);
				
				String status = new DatabaseBackupTransactionArchiver().initiateBackupManually();
						
				try
				{
					BridgegatePersister.getInstance().logScheduleStatus(schedClone, schedClone.getWorkflows().get(0), status.toString(), "" );
				}
				catch(Exception e)
				{
					Log.debug( this.getClass(), () -> e.getMessage(), e );
				}
			}
			catch(Exception e)
			{
				Log.debug( this.getClass(), () -> e.getMessage(), e );
	        }
			finally 
			{
				if ( schedClone != null)
				{
					removeRunningSchedule(schedClone.getKeyString());
				}
			}
		}
	}
	
    /**
     * Reschedules the trigger stored under the full key string with itself, then saves as the next
     * run time the fire time that follows the date rescheduleJob returns. Any failure, including
     * no trigger under that key, is logged at debug level and leaves the next run time unchanged.
     */
    private void setNextRunTime(Schedule sched)
    {
        try
        {
	        quartzScheduler.getJobDetail( JobKey.jobKey( sched.getKeyString(), "BRIDGEGATE_USER_SCHEDULES" ) );
	        Trigger trigger = quartzScheduler.getTrigger( TriggerKey.triggerKey( sched.getKeyString(), "BRIDGEGATE_USER_SCHEDULES" ) );
	        Date rescheduled = quartzScheduler.rescheduleJob(trigger.getKey(), trigger);
	        Date nextFire = trigger.getFireTimeAfter(rescheduled);
	        Calendar cal = Calendar.getInstance();
	        cal.setTime( nextFire );
	        sched.setNextRunTime( cal );
        }
        catch(Exception ex)
        {
            Log.debug( this.getClass(), () -> "setNextRunTime() error:" + ex.getMessage(), ex );
        }
    }
	/**
	 * Only non-real-time, non-concurrent schedules with a running thread are measured. Run time is
	 * now minus the first running thread's start, or 0 when that start is negative. Past 6 hours
	 * (21,600,000 ms) it warns, and it asks the thread to stop only when it has no running
	 * transaction; a thread started 7 hours ago has run 25,200,000 ms.
	 */
	synchronized void checkForTimedOutThreads()
	{
		final Map<String, Schedule> scheduleCache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();

		try
		{
			Log.debug( this.getClass(), LocalizedText.getLocalizedString( "FRG_RET_SCHED_SCHED_IS_" ) + LocalizedText.getLocalizedString( "_FRG_ENABLED" ));
			Log.debug( this.getClass(), LocalizedText.getLocalizedString( "FRG_TOT_SCHED_FOUND_" ) + "[ " + scheduleCache.size() + " ]");
			Log.debug( this.getClass(), "-------------------------------------------------------------------------" );
			for( Schedule schedule : scheduleCache.values() )
			{
				if( schedule.isRealTime() )
				{
						continue;
				}
				ScheduleThread runningThread = getFirstRunningSchedule( schedule.getKeyString() );
				if( !schedule.runConcurrent() && runningThread != null )
				{
					long startTime = runningThread.getStartTime();
					long runTime = startTime < 0 ? 0 : (System.currentTimeMillis() - startTime);
					Log.debug( this.getClass(), "[" + schedule.getWfGroup() + "-" + schedule.getName() + "]" + 
									LocalizedText.getLocalizedString( "FRG_IS_RUNNING_NON_CONCUR_MODE_RUNTIME" ) + 
									runTime + LocalizedText.getLocalizedString( "MS" ) );
						// flag threads running longer than 6 hours
						if( runTime > 6 * 60 * 60 * 1000)
						{
							Log.warn( this.getClass(), "Found a schedule running more than 6 hours. " + runningThread.getSchedule().toStringFormatted() );
							if(!runningThread.hasRunningTxn())
							{
								runningThread.setStopLongRunning(true);
							}
						}
				}
			}
			Log.debug( this.getClass(), "-------------------------------------------------------------------------" );
		}
		catch( Throwable t )
		{
			new BridgeGateException( LocalizedText.encodeKey("READY_SCHED_EXCEPTION_") + t.getMessage(), t );
			// The catch sits outside the loop, so any Throwable is logged and the remaining
			// schedules are not checked in this pass.
			Log.error( this.getClass(), LocalizedText.getLocalizedString( "READY_SCHED_EXCEPTION_" ) + t.getMessage() );
			Log.debug( this.getClass(), t);
		}
	}

	/**
	 * This default form syncs with Quartz and rewrites last run times from the status log.
	 */
	public HashMap<String, List<Schedule>> getSchedules()
	{
		return getSchedules(true, true);
	}

	/**
	 * Syncs every cached schedule read-only, so the cached objects themselves get fresh run times,
	 * then returns clones grouped by "account/workflowGroup" parsed from each key. A key of
	 * account acct1 and group orders is listed under "acct1/orders". A missing cache returns an
	 * empty map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, List<Schedule>> getSchedules(boolean synchWithQuartz, boolean overwriteLastRunTime)
	{
		HashMap<String, List<Schedule>> retMap = new HashMap<>();
		
		if( (schedCache == null) || (schedCache.get(SCHEDULES) == null) )
		{
			Throwable bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+"Schedule cache is null or empty");
			Log.error( this.getClass(), bge.getMessage(), bge );

			return retMap;
		}
		
		Map<String, Schedule> lastSchedCache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
		
		try
		{
			if( synchWithQuartz )
			{
				synchWithQuartz( lastSchedCache, false, overwriteLastRunTime );
			}
		}
		catch( SchedulerException e )
		{
			final BridgeGateException bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
			Log.error( this.getClass(), bge.getMessage(), bge );
			
	        // A Quartz failure during the sync stops the scheduler on a separate thread, since
	        // stopRunningInstance needs the instance lock. The caller still gets its map, built
	        // from the cache as it stands.
	        new Thread()	
	        { 
	            public void run() 
	            { 
	            	stopRunningInstance();
	            } 
	        }.start(); 
	        
		}
		
		for( String key : lastSchedCache.keySet() )
		{
			final ScheduleKey schedKey = new ScheduleKey( key );
			
			String wfGrpKey = schedKey.getAccountName() + "/" + schedKey.getWorkflowGroup();
			List<Schedule> schedList = retMap.get( wfGrpKey );
			if( schedList == null )
			{
				schedList = new ArrayList<>();
				retMap.put( wfGrpKey, schedList );
			}
			
			Schedule sched = lastSchedCache.get( key );
			sched = (Schedule)sched.clone();
				
			schedList.add( sched );
		}
			
		return retMap;
	}
	
	/**
	 * This account-filtered form clones each matching entry first and syncs the clone, leaving
	 * cached run times as they were. Because synchWithQuartz is also passed as updateQuartz, a
	 * true flag rebuilds or creates that schedule's Quartz job as a refresh would.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, List<Schedule>> getSchedules(String accountName, boolean synchWithQuartz, boolean overwriteLastRunTime)
	{
		HashMap<String, List<Schedule>> retMap = new HashMap<>();
		
		if( (schedCache == null) || (schedCache.get(SCHEDULES) == null) )
		{
			final Throwable bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+"Schedule cache is null or empty");
			Log.error( this.getClass(), bge.getMessage(), bge );

			return retMap;
		}
		
		Map<String, Schedule> lastSchedCache = (HashMap<String, Schedule>)schedCache.get( SCHEDULES ).getObjectValue();
		
		for( String key : lastSchedCache.keySet() )
		{
			final ScheduleKey schedKey = new ScheduleKey( key );
			
			// accountName must be non-null, because equals is called on it.
			if( !accountName.equals( schedKey.getAccountName() ) )
			{
				continue;
			}
			
			String wfGrpKey = schedKey.getAccountName() + "/" + schedKey.getWorkflowGroup();
			List<Schedule> schedList = retMap.get( wfGrpKey );
			if( schedList == null )
			{
				schedList = new ArrayList<>();
				retMap.put( wfGrpKey, schedList );
			}
			
			Schedule sched = lastSchedCache.get( key );
			sched = (Schedule)sched.clone();
			
			try
			{
				if( synchWithQuartz )
				{
					synchWithQuartzSchedule( key, sched, synchWithQuartz, overwriteLastRunTime );
				}
			}
			catch( SchedulerException e )
			{
				final Throwable bge = new BridgeGateException( LocalizedText.encodeKey("PROCESS_SCHED_EXCEPTION_")+e.getMessage(), e );
				Log.error( this.getClass(), bge.getMessage(), bge );
				
		        new Thread()	
		        { 
		            public void run() 
		            { 
		            	stopRunningInstance();
		            } 
		        }.start(); 
		        
			}
				
			schedList.add( sched );
		}
			
		return retMap;
	}

	/**
	 * Runs the archive for one schedule on a new thread named after it, with a placeholder running
	 * entry for the key. The retention schedule runs on every active server and passes the system
	 * schedule list loaded from the database, or null if that load failed. Any other name goes to
	 * the single data archiver EJB, whose target server is recorded. All status text is logged
	 * once at the end.
	 */
	private void doRunDataArchiver(final Schedule schedClone)
	{
		new Thread( schedClone.getKey().getScheduleName() )
		{
			@Override
			public void run()
			{
				try
				{
					ScheduleThread dummy = new ScheduleThread( schedClone, schedClone.getWorkflows().get(0) );
					dummy.setStartTime(System.currentTimeMillis());
					addRunningSchedule(dummy);
					StringBuilder status = new StringBuilder();
					List<Schedule> sysScheds = null;
					try
					{
						sysScheds = BridgegatePersister.getInstance().getSystemSchedules();
					}
					catch( Exception e )
					{
						Log.error( this.getClass(), e.getMessage(), e );
					}
					if( DATA_RETENTION_SCHEDULE_NAME.equals(schedClone.getKey().getScheduleName()) ) 
					{						
						// run retention policy in all servers
						for( ServerLoadStats curServ : SystemManager.activeServers() )
						{
							if(dummy != null && dummy.getSchedule() != null) 
							{
								dummy.getSchedule().setExecutingServer(curServ.getName());
							}
							for( ISystem ejb : SystemManager.getSystem(curServ) )
							{
								try
								{
									status.append( ejb.runDataArchiver(schedClone.getKey().getScheduleName(), sysScheds) );
								}
								catch( Exception e )
								{
									Log.error( this.getClass(), e.getMessage(), e );
								}
							}
						}
					}
					else
					{
						try
						{
							ISystem systemEJB = SystemManager.getDataArchiverSystemEJB();
							if(systemEJB != null)
							{
								if(dummy != null && dummy.getSchedule() != null && systemEJB.getTarget() != null) 
								{
									ServerLoadStats sls = SystemManager.getCluster().getServerLoadStats(systemEJB.getTarget());
									if(sls != null)
									{
										dummy.getSchedule().setExecutingServer(sls.getName());
									}
								}
								status.append(systemEJB.runDataArchiver(schedClone.getKey().getScheduleName()));
							}
						}
						catch( Exception e )
						{
							Log.error( this.getClass(), e.getMessage(), e );
						}						
					}
						
					try
					{
						BridgegatePersister pDB = BridgegatePersister.getInstance();
						pDB.logScheduleStatus(schedClone, schedClone.getWorkflows().get( 0 ), status.toString(), "" );
					}
					catch(Exception e)
					{
						Log.error( this.getClass(), e.getMessage(), e );
					}
				}
				finally 
				{
					if ( schedClone != null)
					{
						removeRunningSchedule(schedClone.getKeyString());
					}
				}
			}
		}.start();
	}
	
	/**
	 * Only the map is copied; the lists inside are the live ones, so a caller iterating them can
	 * see concurrent changes.
	 */
	public static Map<String, List<ScheduleThread>> getQueuedSchedules()
	{
		Map<String, List<ScheduleThread>> copy;
		
		synchronized( queuedSchedules )
		{
			copy = new HashMap<>(queuedSchedules);
		}

		return copy;
	}

	/**
	 * Only the map is copied; each value is the live synchronized list that addRunningSchedule
	 * created.
	 */
	public static Map<String, List<ScheduleThread>> getRunningSchedules()
	{
		Map<String, List<ScheduleThread>> copy;
		
		synchronized( runningSchedules )
		{
			copy = new HashMap<>(runningSchedules);
		}

		return copy;
	}

	/**
	 * Makes a shallow clone of the workflow map under its lock.
	 */
	public static Map getQueuedWorkflows()
	{
		Map copy;
		
		synchronized( queuedWorkflows )
		{
			copy = (Map)queuedWorkflows.clone();
		}

		return copy;
	}

	/**
	 * Returns the earliest registered thread for the key, or null. The run methods take a non-null
	 * result to mean the schedule is already running.
	 */
	public static ScheduleThread getFirstRunningSchedule(String keyName)
	{
		ScheduleThread runningSched = null;
		
		synchronized( runningSchedules )
		{
			List<ScheduleThread> schedList = runningSchedules.get( keyName );
			if((schedList != null) && (schedList.size() > 0))
			{
				runningSched = schedList.get( 0 );
			}
		}
		
		return runningSched;
	}
	
	/**
	 * With searchThread null, removes the oldest queued thread for the key; otherwise it removes
	 * that exact instance, compared by identity. An emptied list is removed together with its key,
	 * so getNumberOfQueuedSchedules counts only keys with queued work. Returns null when nothing
	 * matched.
	 */
	static ScheduleThread removeQueuedSchedule(String keyName, ScheduleThread searchThread)
	{
		ScheduleThread removedSched = null;
		
		// remove the first queued schedule on the list
		synchronized( queuedSchedules )
		{
			List<ScheduleThread> schedList = queuedSchedules.get( keyName );
			if( schedList != null )
			{
				Iterator<ScheduleThread> iter = schedList.iterator();
				while( iter.hasNext() )
				{
					ScheduleThread schedThread = iter.next();
					
					if( (searchThread == null) || (schedThread == searchThread) )
					{
						iter.remove();
						removedSched = schedThread;
						break; // Just remove one of the schedule threads in the list
					}
				}

				if( schedList.size() == 0 )
				{
					queuedSchedules.remove( keyName );
				}
			}
		}
		
		return removedSched;
	}
	
	/**
	 * Removes the whole list, so every thread registered for the key is dropped, not just the
	 * caller's placeholder.
	 */
	private static void removeRunningSchedule(String keyName)
	{
		Log.debug( Scheduler.class, "removeRunningSchedule() keyName=" + keyName );
		synchronized( runningSchedules )
		{	
			if(keyName != null)
			{		
				runningSchedules.remove( keyName );
			}
		}
	}

	/**
	 * Works like removeQueuedSchedule on the running map: null removes the first thread, otherwise
	 * only the identical instance is removed, and an emptied list takes its key with it.
	 */
	public static ScheduleThread removeRunningSchedule(String keyName, ScheduleThread searchThread)
	{
		Log.debug( Scheduler.class, "removeRunningSchedule() keyName=" + keyName );
		ScheduleThread removedSched = null;
		
		// remove the first running schedule on the list
		synchronized( runningSchedules )
		{
			List<ScheduleThread> schedList = runningSchedules.get( keyName );
			if(schedList != null)
			{
				Iterator<ScheduleThread> iter = schedList.iterator();
				while( iter.hasNext() )
				{
					ScheduleThread schedThread = iter.next();
					
					if( (searchThread == null) || (schedThread == searchThread) )
					{
						iter.remove();
						removedSched = schedThread;
						break;
					}
				}

				if( schedList.size() == 0 )
				{
					runningSchedules.remove( keyName );
					Log.debug( Scheduler.class, "removeRunningSchedule() removed keyName=" + keyName );
				}
			}
		}
	
		return removedSched;
	}

	/**
	 * Threads are appended in arrival order, and removeQueuedSchedule with null takes from the
	 * front, giving first-in, first-out order per key.
	 */
	public static void addQueuedSchedule(ScheduleThread schedThread)
	{
		Schedule sched = schedThread.getSchedule();
		String keyName = sched.getKeyString();

		synchronized( queuedSchedules )
		{
			List<ScheduleThread> schedList = queuedSchedules.get( keyName );
			if( schedList == null )
			{
				schedList = new ArrayList<>(1);
				queuedSchedules.put( keyName, schedList );
			}
			schedList.add( schedThread );
		}	
	}
	
	/**
	 * For a non-concurrent schedule, the first running thread with the same workflow key decides.
	 * If the cluster still reports that thread, registration is refused with false; if not, that
	 * entry is dropped and the new thread is added. Concurrent schedules and threads for other
	 * workflow keys are always appended and return true.
	 */
	public static boolean addRunningSchedule(ScheduleThread schedThread)
	{
		Schedule sched = schedThread.getSchedule();
		String keyName = sched.getKeyString();
		Log.debug( Scheduler.class, "addRunningSchedule() keyName=" + keyName );
		synchronized( runningSchedules )
		{
			List<ScheduleThread> schedList = runningSchedules.get( keyName );

			if(!sched.runConcurrent() && (schedList != null && schedList.size() > 0)) 
            {
            	Iterator<ScheduleThread> iter = schedList.iterator();
            	while(iter.hasNext())
            	{
            		ScheduleThread runningSched = iter.next();
					WorkflowKey runningWF = runningSched.getWfKeyToRun();
					if (null != runningWF && runningWF.equals(schedThread.getWfKeyToRun())) {
						if (SystemManager.getSystem().getScheduleThreadFromCluster(runningSched) != null) {
                            return false;
                        } else {
            				iter.remove(); // Remove the schedule from the local list since it is no longer running on the cluster.
            				break;
                        }
					}
            	}
            }
            
			if( schedList == null )
			{
				// New lists are wrapped with Collections.synchronizedList, so each single list
				// call locks the list itself.
				schedList = Collections.synchronizedList(new ArrayList<>(1));
				runningSchedules.put( keyName, schedList );
			}
			schedList.add( schedThread );
			
			return true;
		}
	}
	
	/**
	 * Always returns true; a second workflow under the same key replaces the first.
	 */
	public static boolean addQueuedWorkflows(Workflow wf, String keyName)
	{
		synchronized( queuedWorkflows )
		{				
			queuedWorkflows.put( keyName, wf );
			
		}
		
		return true;
	
	}
	
	/**
	 * Returns null when no workflow is queued under the key.
	 */
	public static Workflow removeQueuedWorkflows(String keyName)
	{
		Workflow wf = null;

		synchronized( queuedWorkflows )
		{
			if( queuedWorkflows.containsKey( keyName) )
				wf = queuedWorkflows.remove( keyName );
		}

		return wf;
	}
	

	
	private void doRunDBArchiver(final Schedule schedClone)
	{
		doRunDBArchiver( schedClone, false );
	}
	
	/**
	 * On a thread named DBArchiver, nothing runs until schema migration has finished. The
	 * executing server is set to this node, a placeholder running entry is added, and
	 * BridgeGateDatabaseArchiver's status is logged. For a manual run, the first backup-started
	 * key in the status is swapped for its manual variant.
	 */
	private void doRunDBArchiver(final Schedule schedClone, final boolean isManual)
	{
		new Thread( "DBArchiver" )
		{
			@Override
			public void run()
			{
				try
				{
					if(!SchemaMigratorUtil.isMigrationFinished())
					{
						return;
					}
									
				 	ScheduleThread dummy = new ScheduleThread( schedClone, schedClone.getWorkflows().get(0) );
					dummy.setStartTime(System.currentTimeMillis());
					try
					{
						if(dummy != null && dummy.getSchedule() != null) 
						{
							ServerLoadStats sls = BridgeGateController.getInstance().getServerLoadStats();
							if(sls != null)
							{	
								dummy.getSchedule().setExecutingServer(sls.getName());
							}
						}
					}
					catch(Exception e)
					{
						Log.error( this.getClass(), e.getMessage(), e );
					}
				
					addRunningSchedule(dummy);
						
					
					String status = new BridgeGateDatabaseArchiver().execute();
					
					if( isManual )
					{
						status = status.replaceFirst( LocalizedText.encodeKey( "FRG_DB_BACKUP_STARTED_" ), LocalizedText.encodeKey( "FRG_DB_BACKUP_STARTED_MANUAL_" ) );
					}
					
					final BridgegatePersister pDB = BridgegatePersister.getInstance();
					pDB.logScheduleStatus(schedClone, schedClone.getWorkflows().get( 0 ), status, "" );
				}
				catch(Exception e)
				{
					Log.error( this.getClass(), e.getMessage(), e );
				}
				finally 
				{
					if ( schedClone != null)
					{
						removeRunningSchedule(schedClone.getKeyString());
					}
				}
			}
		}.start();
			
	}
	
    /**
     * Follows the same flow as doRunDBArchiver but uses DatabaseBackupTransactionArchiver, and
     * there is no manual relabeling.
     */
    private void doRunDBTransArchiver(final Schedule schedClone)
    {
        new Thread("DBTransArchiver")
        {
            @Override
            public void run()
            {
                try
                {
                    if(!SchemaMigratorUtil.isMigrationFinished())
                    {
                        return;
                    }
                                    
                    ScheduleThread dummy = new ScheduleThread( schedClone, schedClone.getWorkflows().get(0) );
                    dummy.setStartTime(System.currentTimeMillis());
                    try
                    {
                        if(dummy != null && dummy.getSchedule() != null) 
                        {
                            ServerLoadStats sls = BridgeGateController.getInstance().getServerLoadStats();
                            if(sls != null)
                            {   
                                dummy.getSchedule().setExecutingServer(sls.getName());
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Log.error( this.getClass(), e.getMessage(), e );
                    }
                
                    addRunningSchedule(dummy);
                        
                    String status = new DatabaseBackupTransactionArchiver().execute();
                    
                    final BridgegatePersister pDB = BridgegatePersister.getInstance();
                    pDB.logScheduleStatus(schedClone, schedClone.getWorkflows().get( 0 ), status, "" );
                }
                catch(Exception e)
                {
                    Log.error( this.getClass(), e.getMessage(), e );
                }
                finally 
                {
                    if ( schedClone != null)
                    {
                        removeRunningSchedule(schedClone.getKeyString());
                    }
                }
            }
        }.start();
            
    }
	  
	/**
	 * Deletes a job by key. Any failure, including Quartz not running, is logged at info level and
	 * not rethrown.
	 */
	public void deleteJob( JobKey jobKey )
	{
		try 
		{
			quartzScheduler.deleteJob( jobKey );
		}
		catch(Exception e) 
		{
			Log.info( this.getClass(), "Unable to delete schedule " + jobKey.getName(), e );
		}
	}

	/**
	 * Removes only the generated calendar, "_AUTOGEN_" plus the key's name; shared account
	 * calendars are untouched.
	 */
	public void deleteCalendar( JobKey jobKey )
	{
		try 
		{
			quartzScheduler.deleteCalendar( "_AUTOGEN_" + jobKey.getName() );
		}
		catch(Exception e) 
		{
			Log.info( this.getClass(), "Unable to delete calendar associated with  " + jobKey.getName(), e );
		}
	}

	/**
	 * The class is public and static with no constructor arguments, so Quartz's default job
	 * factory can instantiate it for each firing.
	 */
	public static class LicenseChecker implements Job
	{
		@Override
		public void execute( JobExecutionContext context ) throws JobExecutionException
		{
			StringBuilder status = new StringBuilder();
			// Mail goes out only at exactly 90, 60, 30 or 7 days left, so a server at 29 or 45
			// days gets none. Any server at 90 days or fewer is still logged.
			List<Long> notifyOn = Lists.newArrayList( 90L, 60L, 30L, 7L );
			
			List<ServerLoadStats> clusterInfo = FluentIterable.from( SystemManager.getServerLoadStats() ).toList();
			
			FluentIterable<Tuple2<ServerLoadStats, Long>> notify = FluentIterable
					.from( clusterInfo )
					.transform( new Function<ServerLoadStats, Tuple2<ServerLoadStats, Long>>()
					{
						@Override
						public Tuple2<ServerLoadStats, Long> apply( ServerLoadStats input )
						{
							long daysLeft = GeneralUtil.timeUntil( input.getLicenseExpireDate() ).getStandardDays();
							if( daysLeft <= 90 )
							{
								Log.info( Scheduler.class, MessageFormat.format("Server {0} has {1} days left on its license", input.getName(), daysLeft ));
							}
							
							return new Tuple2<>( input, daysLeft );
						}
					} )
					.filter( new Predicate<Tuple2<ServerLoadStats, Long>>()
					{
						@Override
						public boolean apply( Tuple2<ServerLoadStats, Long> input )
						{
							// contains uses Long.equals, so the boxed day count matches the 90L,
							// 60L, 30L and 7L entries by value.
							return notifyOn.contains( input.getSecond() );
						}
					} );
			
			if( !notify.isEmpty() )
			{
				String subject = LocalizedText.getLocalizedString( "WARN_LICENSE_EXPIRING" );
				String format = LocalizedText.getLocalizedString( "WARN_LICENSE_EXPIRING_MSG" );
				
				for( Tuple2<ServerLoadStats, Long> serverInfo: notify )
				{
					// The label is name/ip:port followed by a closing parenthesis. The body fills
					// the localized template with that label and the day count, then appends
					// server info, and is mailed to the sysadmin address once per matching server.
					String serverName = serverInfo.getFirst().getName() + "/" + serverInfo.getFirst().getIpAddress() + ":" + serverInfo.getFirst().getPort() + ")";
					String body = MessageFormat.format( format, serverName, serverInfo.getSecond() );

					body += "\n" + BridgeGateController.getServerInfo();
					status.append( body ).append("\n" );
							
					BridgeGateController.sendEmail( 
							subject,
							body,
							BridgeGateController.getInstance().getSysAdminEmail() );
				}
			}
		}
	}
	
	/**
	 * Asks each registered running thread to check whether it has been disabled. It iterates a
	 * copied map but the live lists, and any exception ends the pass with a debug log.
	 */
	public static void checkAllDisabled()
	{
		try
		{
			Map<String, List<ScheduleThread>> running = getRunningSchedules();
			if((running != null) && (!running.isEmpty()))
			{
				for(String keyName : running.keySet())
				{
					List<ScheduleThread> schedList = running.get( keyName );
					if(schedList != null && schedList.size() > 0)
					{
						for(ScheduleThread theScheduleThread : schedList)
						{
							if(theScheduleThread != null)
							{
								theScheduleThread.checkDisabled();
							}
						}
					}
				}
			}
		}
		catch( Exception ex )
		{
			Log.debug( Scheduler.class, () ->  " checkAllDisabled() Exception thrown.", ex );			
		}
	}
	
	/**
	 * Marks every registered running thread disabled. stopRunningInstance calls this before
	 * stopping the checker and Quartz.
	 */
	public static void stopAllCurrentRunning()
	{
		try
		{
			Map<String, List<ScheduleThread>> running = getRunningSchedules();
			if((running != null) && (!running.isEmpty()))
			{
				for(String keyName : running.keySet())
				{
					List<ScheduleThread> schedList = running.get( keyName );
					if(schedList != null && schedList.size() > 0)
					{
						for(ScheduleThread theScheduleThread : schedList)
						{
							if(theScheduleThread != null)
							{
								theScheduleThread.setDisabled(true);
							}
						}
					}
				}
			}
		}
		catch( Exception ex )
		{
			Log.debug( Scheduler.class, () ->  " checkAllDisabled() Exception thrown.", ex );			
		}
	}
	
	/**
	 * Sums pending file counts over all running threads for the schedule's key: two threads with 3
	 * and 5 pending give (8, true), and no threads give (0, false). Holding runningSchedules
	 * across the check and the loop keeps the list from being removed in between, and the nested
	 * lock in isScheduleRegisteredAndHasList is reentrant.
	 */
	public Tuple2<Long, Boolean> getRemainingFilesForSchedule( Schedule sched ) throws Exception
	{
		long count = 0L;
		boolean isScheduleRegisteredAndHasList = false;
		synchronized(runningSchedules)
		{
			if(isScheduleRegisteredAndHasList( sched.getKeyString()) )
			{
				for( final ScheduleThread st : runningSchedules.get( sched.getKeyString() ) )
				{
					count += st.getPendingFileCount();
					isScheduleRegisteredAndHasList = true;
				}
			}
		}
		return new Tuple2<>(count, isScheduleRegisteredAndHasList );
	}
	
	/**
	 * Also cleans up: a key mapped to a null or empty list is removed, so the call can change the
	 * map while answering false.
	 */
	public static boolean isScheduleRegisteredAndHasList(String key)
	{
		List<ScheduleThread> svcList;
		boolean isScheduleRegisteredAndHasList = false;
		synchronized(runningSchedules)
		{
			if(runningSchedules.containsKey( key ) )
			{
				if( (svcList = runningSchedules.get( key )) != null && !svcList.isEmpty() )
				{
					isScheduleRegisteredAndHasList = true;
					Log.debug( Scheduler.class, () ->  " isScheduleRegisteredAndHasList()  svcList.size()=" + svcList.size());
				}
				else
				{
					//Clean up the empty lists.
					runningSchedules.remove( key );
					Log.debug( Scheduler.class, () ->  " isScheduleRegisteredAndHasList()  svcList.size()=0");
				}
			}
		}
		return isScheduleRegisteredAndHasList;
	}
}
