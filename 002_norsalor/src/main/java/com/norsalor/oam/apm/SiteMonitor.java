/*
 * Runs one background daemon thread that regularly writes JVM and application health figures to
 * its own log file. getInstance creates and starts the thread once, under a class lock, and the
 * constructor sets up the shared static logger before run begins. Each pass of run checks the
 * controller's enable flag and calls the do* collectors in a fixed order. Each collector fills its
 * own map and hands it to logMap. The pass then flushes the handlers and sleeps for the
 * controller's interval. The static shutdown flag, set by shutdown, ends the loop the next time it
 * is checked, and shutdown also closes the log handlers.
 */
package com.norsalor.oam.apm;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.db.LoggerThread;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SiteMonitor extends Thread
{
	private static final long serialVersionUID = 1L;
	/**
	 * The single running monitor. It is written only inside the class lock in getInstance, cleared
	 * by shutdown, and read without the lock elsewhere.
	 */
	public static SiteMonitor instance = null;
	/**
	 * Checked at the top of each run iteration, so once it is true the loop exits after its
	 * current sleep.
	 */
	private static boolean shutdown = false;
	/**
	 * Shared by every instance method and created once by initLogger; it writes only to its own
	 * file handler.
	 */
	protected static Logger logger = null;
	private static Level logLevel = Level.ALL;
	/**
	 * Passed as the FileHandler limit. java.util.logging treats 0 as no size limit, so with a
	 * count of one the file grows without rotation.
	 */
	public static final int FILE_SIZE = 0; //bytes

	/**
	 * Reached only from getInstance while the class lock is held. Daemon status keeps this thread
	 * from holding the JVM open at exit.
	 */
	private SiteMonitor()
	{
		if (instance == null)
		{
			try
			{
				setName("SiteMonitor");
				setDaemon(true);
				initLogger();
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING, "SiteMonitor() exception: ", ex);
			}
			catch(Error er)
			{
				logger.log(Level.WARNING, "SiteMonitor() error: ", er);
			}
			finally
			{
				logger.info("SiteMonitor created.");
			}
		}
	}

	public static SiteMonitor getInstance()
	{
		return getInstance(true);
	}

	/**
	 * With create false this only reports the current instance, which may be null, and never
	 * starts a thread. The null test is repeated inside the lock so that two callers racing past
	 * the first test cannot both construct and start a monitor.
	 */
	public static SiteMonitor getInstance(boolean create)
	{
		if (instance == null && create)
		{
			synchronized(SiteMonitor.class)
			{
				if (instance == null && create)
				{
					instance = new SiteMonitor();
					instance.start();
					logger.info("SiteMonitor started.");
				}
			}
		}

		return instance;
	}

	public void run()
	{
		try
		{
			while(!shutdown)
			{
				// The flag is read once per pass, so the start and completion banners always agree
				// even if it changes mid-pass. When it is false the loop still flushes and sleeps,
				// so setting it later resumes logging on the next pass.
				boolean doLogStats = com.norsalor.bridgegate.BridgeGateController.siteMonitorEnabled;

				try
				{
					if (doLogStats)
					{
						logger.info("\r\n**********SiteMonitor latest stats starting**********");
						// The collectors run in this order. Each one catches its own failures and
						// still logs what it gathered, so one failing section does not stop the
						// ones after it.
						doThreadMXBean();
						doOperatingSystemMXBean();
						doMemoryMXBean();
						doOpenFiles();
						doTomcatStats();
						logger.info("**********ActiveThreads**********");
						doActiveBGThreads();
						doDBPoolStats();
						doLogEntryForLoadBalancePolicy();
					}
				}
				catch(Exception ex)
				{
					logger.log(Level.WARNING, "run() while(!shutdown) exception: ", ex);
				}
				catch(Error er)
				{
					logger.log(Level.WARNING, "run() while(!shutdown) error: ", er);
				}
				finally
				{
					if (doLogStats) logger.info("**********SiteMonitor latest stats completed**********\r\n");

					// Flushing after every pass puts each block of stats into the file before the
					// thread sleeps. A failing handler is printed to stderr and does not stop the
					// others from flushing.
					if (logger != null)
					{
						try
						{
							for ( Handler handler : logger.getHandlers() )
							{
								try
								{
									if (handler != null) handler.flush();
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								catch(Error er)
								{
									er.printStackTrace();
								}
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						catch(Error er)
						{
							er.printStackTrace();
						}
					}

					// Because the sleep sits in finally, it also runs after a failed pass, so
					// repeated errors do not turn the loop into a busy spin. An interrupt raises
					// InterruptedException here, which leaves the loop through the outer catch and
					// stops the monitor.
					Thread.sleep(com.norsalor.bridgegate.BridgeGateController.siteMonitorSleepTime);
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "run() exception: ", ex);
		}
		catch(Error er)
		{
			logger.log(Level.WARNING, "run() error: ", er);
		}
		finally
		{
			logger.info("SiteMonitor stopped.");
		}
	}

	/**
	 * Reports the cumulative count of started threads, the peak count of live threads and the
	 * current count of live threads from the platform thread bean.
	 */
	private void doThreadMXBean()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			ThreadMXBean mxbean = ManagementFactory.getThreadMXBean();

			map.put("TotalStartedThreads", String.valueOf(mxbean.getTotalStartedThreadCount()));
			map.put("PeakThreads", String.valueOf(mxbean.getPeakThreadCount()));
			map.put("RunningThreads", String.valueOf(mxbean.getThreadCount()));
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doThreadMXBean() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doThreadMXBean() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}

	private void doOperatingSystemMXBean()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			OperatingSystemMXBean osMxBean = ManagementFactory.getOperatingSystemMXBean();

			map.put("osName", osMxBean.getName());
			map.put("osVersion", osMxBean.getVersion());
			map.put("osArch", osMxBean.getArch());
			map.put("AvailableProcessors", String.valueOf(osMxBean.getAvailableProcessors()));
			map.put("SystemLoadAverage", String.valueOf(osMxBean.getSystemLoadAverage()));

			// The CPU, swap and physical memory figures exist only on the com.sun.management
			// extension of the bean; other JVMs log just the five standard values. Load values are
			// fractions from 0.0 to 1.0, or negative when unavailable.
			if (osMxBean instanceof com.sun.management.OperatingSystemMXBean)
			{
				com.sun.management.OperatingSystemMXBean sunOsBean = (com.sun.management.OperatingSystemMXBean)osMxBean;

				map.put("SystemCpuLoad", String.valueOf(sunOsBean.getCpuLoad()));
				map.put("ProcessCpuLoad", String.valueOf(sunOsBean.getProcessCpuLoad()));
				map.put("TotalSwapSpace", String.valueOf(sunOsBean.getTotalSwapSpaceSize()));
				map.put("FreeSwapSpace", String.valueOf(sunOsBean.getFreeSwapSpaceSize()));
				map.put("TotalMemory", String.valueOf(sunOsBean.getTotalMemorySize()));
				map.put("FreeMemory", String.valueOf(sunOsBean.getFreeMemorySize()));
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doOperatingSystemMXBean() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doOperatingSystemMXBean() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}

	private void doMemoryMXBean()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();

			// Heap and non-heap usage are in bytes, and a max of -1 means no limit is defined.
			MemoryUsage memHeapUsage = memBean.getHeapMemoryUsage();
			MemoryUsage nonHeapUsage = memBean.getNonHeapMemoryUsage();

			map.put("heapInit", String.valueOf(memHeapUsage.getInit()));
			map.put("heapMax", String.valueOf(memHeapUsage.getMax()));
			map.put("heapCommit", String.valueOf(memHeapUsage.getCommitted()));
			map.put("heapUsed", String.valueOf(memHeapUsage.getUsed()));

			map.put("nonHeapInit", String.valueOf(nonHeapUsage.getInit()));
			map.put("nonHeapMax", String.valueOf(nonHeapUsage.getMax()));
			map.put("nonHeapCommit", String.valueOf(nonHeapUsage.getCommitted()));
			map.put("nonHeapUsed", String.valueOf(nonHeapUsage.getUsed()));
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doMemoryMXBean() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doMemoryMXBean() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}

	private void doOpenFiles()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			if (!com.norsalor.util.GeneralUtil.isWindows)
			{
				MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

				// The descriptor count is read from the generic MBean server by attribute name, so
				// no platform-specific interface is needed. It is cast to Number because
				// getAttribute returns Object.
				Object openFileDescriptorCount = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "OpenFileDescriptorCount");
				map.put("OpenFiles", String.valueOf( Number.class.cast(openFileDescriptorCount).longValue()) );
			}
			else
			{
				map.put("OpenFiles", "Not supported.");
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doOpenFiles() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doOpenFiles() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}

	private void doTomcatStats()
	{
	}

	/**
	 * Produces four figures. The first two are the number of workflows that have a logger thread
	 * and the sum of their queue sizes. The last two are all live JVM threads and those whose
	 * names contain http or ajp in any case. Each inner block swallows its own failures, so a
	 * failure leaves its counts at whatever they had reached, down to zero.
	 */
	private void doActiveBGThreads()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			long totalThreads = 0;
			long totalQueued = 0;

			try
			{
				List<Workflow> wkflws = com.norsalor.bridgegate.threadqueue.ActiveThreads.getInstance().getWorkflows();
				for (Workflow w : wkflws)
				{
					LoggerThread lt = w.getWfSession().getLoggerThread(false);
					if (lt != null)
					{
						totalThreads++;
						totalQueued += lt.getQueueSize();
					}
				}
			}
			catch(Exception ex) { }

			map.put("totalThreads", String.valueOf(totalThreads));
			map.put("totalQueued", String.valueOf(totalQueued));
			
			long totalJvmThreads = 0;
			long totalHttpThreads = 0;
			try
			{
				// walk up to the root thread group
				ThreadGroup rootGroup = Thread.currentThread( ).getThreadGroup( );
				try
				{
					ThreadGroup parentGroup;
					while ( (parentGroup = rootGroup.getParent()) != null )
					{
						rootGroup = parentGroup;
					}
				}
				catch(Exception ex) { }

				// grow the array until every thread fits
				Thread[] threads = new Thread[ rootGroup.activeCount() ];
				int threadCount = 0;
				try
				{
					// enumerate returns how many threads it stored. A result equal to the array
					// length means the array may have been too small, so it is doubled and filled
					// again. For example, 40 slots filled by 40 threads grow to 80, and a result
					// of 52 then ends the loop.
					while ( (threadCount = rootGroup.enumerate(threads, true )) == threads.length )
					{
						threads = new Thread[ threads.length * 2 ];
					}
				}
				catch(Exception ex) { }

				if (threads != null)
				{
					for (Thread t : threads)
					{
						try
						{
							// Slots past threadCount stay null after enumeration, which is why
							// null entries are skipped.
							if (t != null && (t.getName().toLowerCase().contains("http") || t.getName().toLowerCase().contains("ajp")))
							totalHttpThreads++;
						}
						catch(Exception ex) { }
					}
				}

				// The last enumerate result is the number of live threads in every group below the
				// root.
				totalJvmThreads = threadCount;
			}
			catch(Exception ex) { }

			map.put("totalJvmThreads", String.valueOf(totalJvmThreads));
			map.put("totalHttpThreads", String.valueOf(totalHttpThreads));
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doActiveBGThreads() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doActiveBGThreads() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}

	private void doDBPoolStats()
	{
		Map<String, String> map = new HashMap<String, String>();

		try
		{
			List<Properties> dbPoolProps = com.norsalor.bridgegate.BridgeGateController.getComboPooledDataSourcePropertiesList();
			for (Properties p : dbPoolProps)
			{
				// Each pool is logged under its DataSourceName property. Two pools with the same
				// name keep only the later one, and a missing name becomes a null key.
				String dataSourceName = (String)p.get("DataSourceName");
				map.put(dataSourceName, com.norsalor.util.GeneralUtil.tokenize(Maps.fromProperties(p)));
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "doDBPoolStats() exception: ", ex);
		}
		catch (Error er)
		{
			logger.log(Level.WARNING, "doDBPoolStats() error: ", er);
		}
		finally
		{
			logMap(map);
		}
	}


	private void doLogEntryForLoadBalancePolicy()
	{
		try
		{
			logger.info(com.norsalor.bridgegate.BridgeGateController.getActiveThreads().getLogEntryForLoadBalancePolicy());
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "doLogEntryForLoadBalancePolicy() exception: ", ex);
		}
		catch(Error er)
		{
			logger.log(Level.WARNING, "doLogEntryForLoadBalancePolicy() error: ", er);
		}
	}

	private void initLogger()
	{
		if (logger == null)
		{
			try
			{
				logger = Logger.getLogger(SiteMonitor.class.getCanonicalName());
				SimpleDateFormat sdfI = new SimpleDateFormat();
				String timeLabel = sdfI.format(new java.util.Date());

				final File logFile;
				logFile = new File(com.norsalor.util.FileUtil.makePathConsistant(com.norsalor.bridgegate.BridgeGateController.getInstance().getBridgeGatelogsDir() + File.separator + "bg_jvm_debug.log"));

				// With append set to false, the file is truncated whenever the logger is first set
				// up in a JVM. The handler level of ALL lets through every record the logger
				// passes on.
				FileHandler fh = new FileHandler(logFile.getAbsolutePath(), FILE_SIZE, 1, false);
				fh.setFormatter(new SimpleFormatter() );
				fh.setLevel(logLevel);
				logger.addHandler(fh);
				// Keeps monitor records out of parent handlers such as the console, so they appear
				// only in this file.
				logger.setUseParentHandlers(false);

				// Replaces the formatter set above. Each record becomes one line of the form [date
				// time] [LEVEL] message, with the date as year-month-day and the level padded to
				// seven characters. Only getMessage is used, so a throwable passed to logger.log
				// is not written to the file.
				fh.setFormatter(new SimpleFormatter()
				{
					private static final String format = "[%1$tF %1$tT] " + "[%2$-7s] %3$s %n";

					@Override
					public synchronized String format(LogRecord lr)
					{
						return String.format(format, new java.util.Date(lr.getMillis()), lr.getLevel().getLocalizedName(), lr.getMessage() );
					}
				});
			}
			catch(SecurityException | java.io.IOException e)
			{
				logger.log(Level.WARNING, "initLogger() FileHandler: ", e);
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING, "initLogger() Exception: ", ex);
			}
			catch(Error er)
			{
				logger.log(Level.WARNING, "initLogger() error: ", er);
			}
			finally
			{
				logger.info("SiteMonitor Logger intialized.");
			}
		}
	}

	/**
	 * Writes one line per entry in HashMap iteration order, which does not follow insertion order.
	 */
	private void logMap(Map<String, String> map)
	{
		try
		{
			for (String key: map.keySet())
			{
				logger.info(key + " = " + map.get(key));
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "logMap() exception: ", ex);
		}
		catch(Error er)
		{
			logger.log(Level.WARNING, "logMap() error: ", er);
		}
	}

	/**
	 * Only sets the flag, so the thread leaves run after its current pass and sleep. Handlers are
	 * flushed and closed here, before that thread has stopped.
	 */
	public void shutdown()
	{
		try
		{
			shutdown = true;
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "shutdown() exception: ", ex);
		}
		catch(Error er)
		{
			logger.log(Level.WARNING, "shutdown() error: ", er);
		}
		finally
		{
			instance = null;

			if (logger != null)
			{
				try
				{
					for ( Handler handler : logger.getHandlers() )
					{
						try
						{
							if (handler != null)
							handler.flush();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						catch(Error er)
						{
							er.printStackTrace();
						}
						finally
						{
							if (handler != null)
							handler.close();
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				catch(Error er)
				{
					er.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True only while an instance exists and the flag is unset. Calling getInstance(false) keeps
	 * this check from starting a monitor.
	 */
	public static boolean isRunning()
	{
		return getInstance(false) != null && !shutdown;
	}
}
