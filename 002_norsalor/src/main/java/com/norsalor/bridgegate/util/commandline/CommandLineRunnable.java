/*
 * Runs an external command described by a CommandLineSpecification and packs its exit code, output
 * and problems into a CommandLineStatus. call() builds an inner ProcessCallable, which starts the
 * process, optionally feeds stdin data, starts readers for stdout and stderr, joins them and then
 * waits for the exit code. With a positive timeout the inner call runs on a single-thread executor
 * through a Guava time limiter, and the process is destroyed when the limit passes. Afterwards the
 * outer call sorts exceptions caught by the feeder and readers into status or error messages and
 * releases the inner callable's references.
 */
package com.norsalor.bridgegate.util.commandline;

import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.TimeLimiter;
import com.google.common.util.concurrent.UncheckedTimeoutException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.OutStreamReader;
import com.norsalor.bridgegate.adapter.StdInFeeder;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task to run an external command and return the status/results
 */

public class CommandLineRunnable implements Callable<CommandLineStatus> {
	/**
	 * Supplies the command, timeout in seconds, stdin data, encoding and optional outbound file on
	 * each call.
	 */
	private CommandLineSpecification specs = null;

	public CommandLineRunnable(
			CommandLineSpecification theSpecs) {
		super();
		this.specs = theSpecs;
	}

	@Override
	public CommandLineStatus call() {
		CommandLineStatus status = new CommandLineStatus();
		List<String> msg = new ArrayList<String>();
		List<String> err = new ArrayList<String>();
		
		ProcessCallable procCallable = null;
		OutStreamReader stdErrReader = null;
		OutStreamReader stdOutReader = null;
		StdInFeeder stdInFeeder = null;
		// Stays -1 in the status when no exit code is obtained, as on a timeout or a failure
		// before waitFor returns.
		int statusResult = -1;
		
		// A fresh executor per call, used only by the time limiter and always shut down in the
		// finally block.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		try {

			procCallable = new ProcessCallable(specs);
			long timeout = specs.getTimeOut();
			// A timeout of zero or less runs the process on the current thread with no limit; a
			// value of 30 lets the limiter wait 30 seconds.
			if (timeout > 0) {
				TimeLimiter limiter = SimpleTimeLimiter.create(executor);
				try {
					statusResult = limiter.callWithTimeout(procCallable,
							timeout, TimeUnit.SECONDS);
				} catch (TimeoutException | UncheckedTimeoutException e) {
					// The process can still be null if the limit passed before start returned, so
					// destroy is only tried on a started process.
					if (procCallable.getProc() != null) {
						try {
							procCallable.getProc().destroy();
						} catch (Throwable th) {
							th.printStackTrace();
						}
					}
					statusResult = -1;
					msg.add("CommandLinePlugin Terminated due to Exceeding the timeout limit of "
							+ timeout + " seconds");
					status.setProcessErrors("CommandLinePlugin Terminated due to Exceeding the timeout limit of "
							+ timeout + " seconds");
				}
			} else {
				statusResult = procCallable.call();
			}
			
			status.setResult(statusResult);
			msg.add("CommandLinePlugin Return Code: " + statusResult);
			
			stdErrReader = procCallable.getStdErrReader();
			stdOutReader = procCallable.getStdOutReader();
			stdInFeeder = procCallable.getStdInFeeder();
			
			// Exceptions whose message contains "pipe is being closed" are kept as status
			// messages, all others as errors; the same rule is applied to the feeder and both
			// readers.
			if (stdInFeeder != null && stdInFeeder.getCaughtException() != null) {
				if (stdInFeeder.getCaughtException().getMessage() != null
						&& stdInFeeder.getCaughtException().getMessage().contains("pipe is being closed")) {
					msg.add("CommandLinePlugin Exception: " + stdInFeeder.getCaughtException());	
				}
				else {
					err.add("CommandLinePlugin Exception: " + stdInFeeder.getCaughtException());
				}
			}
			if (stdOutReader.getCaughtException() != null) {
				if (stdOutReader.getCaughtException().getMessage() != null
						&& stdOutReader.getCaughtException().getMessage().contains("pipe is being closed")) {
					msg.add("CommandLinePlugin Exception: " + stdOutReader.getCaughtException());
				}
				else {
					err.add("CommandLinePlugin Exception: " + stdOutReader.getCaughtException());
				}
			}
			if (stdErrReader.getCaughtException() != null) {
				if (stdErrReader.getCaughtException().getMessage() != null
						&& stdErrReader.getCaughtException().getMessage().contains("pipe is being closed")) {
					msg.add("CommandLinePlugin Exception: " + stdErrReader.getCaughtException());
				}
				else {
					err.add("CommandLinePlugin Exception: " + stdErrReader.getCaughtException());
				}
			}
			// When stdout was handed to the reader together with an outbound file, no process
			// output is set on the status.
			if (specs.getOutboundFile() == null)
				status.setProcessOutput(stdOutReader.getOutString());
			// stderr output is only reported as a process error when the result is non-zero;
			// otherwise it is kept as a status message
			if (status.getResult() != 0 && stdErrReader.getOutString().length() > 0)
				status.setProcessErrors(stdErrReader.getOutString());
			else
				if (stdErrReader.getOutString().length() > 0)
					msg.add(LocalizedText.encodeKey("_STDERR_") + stdErrReader.getOutString());

		} catch (Exception e) {
			// A missing or empty message falls back to the exception's simple class name, so a
			// NullPointerException without text gives the error "CommandLinePlugin Exception:
			// NullPointerException" and process errors "NullPointerException".
			String message = e != null && e.getMessage() != null ? e.getMessage() : "";
			if (!message.isEmpty()) {
				// Even when routed to the status messages here, the message is still set as the
				// process errors below.
				if (e.getMessage().contains("pipe is being closed")) {
					msg.add("CommandLinePlugin Exception: " + e.getMessage());
				} else {
					err.add("CommandLinePlugin Exception: " + e.getMessage());
				}
			} else {
				message = (e != null && e.getClass() != null) ? e.getClass().getSimpleName() : "Unknown Exception";
				err.add("CommandLinePlugin Exception: " + message);
			}
			status.setResult(statusResult);
			status.setProcessErrors(message);	
		}
		finally {
			// Only stops the executor from taking new work; it does not wait for a running task.
			executor.shutdown();
		}
		status.setErrorMessages(err);
		status.setStatusMessages(msg);
		
		// Runs after the reader output and exceptions were copied into the status, since cleanup
		// destroys the process and drops the reader references.
		if (procCallable != null) {
			procCallable.cleanup();
			procCallable = null;
		}
		stdErrReader = null;
		stdOutReader = null;
		stdInFeeder = null;
		
		return status;
	}

	/**
	 * Performs the actual process run; its process, feeder and readers are read back by the outer
	 * call through the getters after call returns or times out.
	 */
	class ProcessCallable implements Callable<Integer> {

		private ProcessBuilder procBuilder;
		private Process proc;
		private OutStreamReader stdErrReader;
		private OutStreamReader stdOutReader;
		private CommandLineSpecification specs;
		private StdInFeeder stdInFeeder;
		/**
		 * Holds -1 until waitFor returns an exit code.
		 */
		private int exitVal = -1;

		public ProcessCallable(CommandLineSpecification theSpecs) {
			super();
			this.specs = theSpecs;
		}

		@Override
		public Integer call() throws Exception {

				// getCmd is passed as is, so the command and its arguments come entirely from the
				// specification.
				procBuilder = new ProcessBuilder(specs.getCmd());

				Log.debug(this.getClass(), "Starting execution of " + specs.toString());
				proc = procBuilder.start();

				// Stdin is written only when stream data is given, and the feeder runs
				// concurrently with the readers started below.
				if (specs.getStreamData() != null) {
					stdInFeeder = new StdInFeeder(new DataStream(
							new StringBuffer(specs.getStreamData())),
							proc.getOutputStream());
					stdInFeeder.start();
				}

				InputStream stdErr = new BufferedInputStream(proc
						.getErrorStream());
				InputStream stdOut = new BufferedInputStream(
						proc.getInputStream());

				// stdOutReader & stdErrReader are async threads so do not close
				// here

				if (specs.getOutboundFile() == null) {
					stdOutReader = new OutStreamReader(stdOut, specs
							.getEncoding(), null);
				} else {
					stdOutReader = new OutStreamReader(stdOut, specs
							.getEncoding(), new File(specs.getOutboundFile()));
				}
				stdOutReader.start();

				stdErrReader = new OutStreamReader(stdErr, specs.getEncoding(), null);
				stdErrReader.start();

				// Both readers are joined before waitFor, so stdout and stderr are drained while
				// the process runs and a full pipe buffer cannot stall it.
				stdOutReader.join();
				stdErrReader.join();

				exitVal = proc.waitFor();
				Log.debug(this.getClass(), "Execution of " + specs.toString() + " complete");
			return exitVal;
		}

		/**
		 * Each step has its own try block so a failure in one does not skip the rest; only the
		 * destroy call acts on the process, the other steps just drop references.
		 */
		private void cleanup() {
			try {
				if (getStdErrReader() != null) {
					setStdErrReader(null);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			try {	
				if (getStdInFeeder() != null) {
					setStdInFeeder(null);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}			

			try {
				if (getStdOutReader() != null) {
					setStdOutReader(null);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}			

			try {
				if (getProc() != null) {
					getProc().destroy();
					setProc(null);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}			
			
			try {
				if (getProcBuilder() != null) {
					// procBuilder has no cleanup method
					setProcBuilder(null);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		public ProcessBuilder getProcBuilder() {
			return procBuilder;
		}

		public void setProcBuilder(ProcessBuilder procBuilder) {
			this.procBuilder = procBuilder;
		}

		public Process getProc() {
			return proc;
		}

		public void setProc(Process proc) {
			this.proc = proc;
		}

		public OutStreamReader getStdErrReader() {
			return stdErrReader;
		}

		public void setStdErrReader(OutStreamReader stdErrReader) {
			this.stdErrReader = stdErrReader;
		}

		public OutStreamReader getStdOutReader() {
			return stdOutReader;
		}

		public void setStdOutReader(OutStreamReader stdOutReader) {
			this.stdOutReader = stdOutReader;
		}

		public CommandLineSpecification getSpecs() {
			return specs;
		}

		public void setSpecs(CommandLineSpecification specs) {
			this.specs = specs;
		}

		public StdInFeeder getStdInFeeder() {
			return stdInFeeder;
		}

		public void setStdInFeeder(StdInFeeder stdInFeeder) {
			this.stdInFeeder = stdInFeeder;
		}

		public int getExitVal() {
			return exitVal;
		}

		public void setExitVal(int exitVal) {
			this.exitVal = exitVal;
		}

	}

}
