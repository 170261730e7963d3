/*
 * Runtime exception that expands localized key text in its message and, while being built, decides
 * whether the failure must be reported to system administrators and support. Each constructor
 * stores the message, unwraps a nested BridgeGateException to its stored cause, attaches an
 * optional Transaction, and only then calls processSystemAdminErrors, which reads those fields to
 * build and send the report. Callers later reach the underlying failure through getException or
 * getStackTraceAsString.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.apache.commons.lang.exception.ExceptionUtils;

public class BridgeGateException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * The underlying failure; for a wrapped BridgeGateException it is that exception's own stored
	 * cause, so wrapping does not stack layers here.
	 */
	private java.lang.Throwable originalException;
	public static final String IN_DATA = "IN DATA";
	public static final String OUT_DATA = "OUT DATA";
	private Transaction trans = null;
	
	public BridgeGateException(String message) {
		this(message, true);
	}
	
	/**
	 * Passing false builds the exception without the administrator-report check; the one-argument
	 * constructor passes true.
	 */
	public BridgeGateException(String message, Boolean processSysAdmin) {
		super(LocalizedText.expandCoreSubString(message));
		if (processSysAdmin) {
			processSystemAdminErrors();
		}
	}
    
	public BridgeGateException(String message, java.lang.Throwable ex) {
			super(LocalizedText.expandCoreSubString(message),ex);
			// originalException must be set before processSystemAdminErrors runs, because the
			// report decision tests its type.
			if (ex!=null && ex instanceof BridgeGateException){
				originalException = innermostCause((BridgeGateException)ex);
			}else{
				originalException = ex;
			}
			processSystemAdminErrors();
	}
		    
	public BridgeGateException(String message, java.lang.Throwable ex, String code) {
			super(LocalizedText.expandCoreSubString(message),ex);
			if (ex!=null && ex instanceof BridgeGateException){
				originalException = innermostCause((BridgeGateException)ex);
			}else{
				originalException = ex;
			}
		    processSystemAdminErrors();
	}

	public BridgeGateException (Transaction _trans, String message) {
	    super(LocalizedText.expandCoreSubString(message));
	    // The transaction is set before the report check so the report can be prefixed with its
	    // account, workflow and transaction id.
	    setTransaction(_trans);
	    processSystemAdminErrors();
	}
	public BridgeGateException (Transaction _trans, String message, java.lang.Throwable ex) {
	    super(LocalizedText.expandCoreSubString(message),ex);
	    if (ex!=null && ex instanceof BridgeGateException){
			originalException = innermostCause((BridgeGateException)ex);
		}else{
			originalException = ex;
		}

	    
	    setTransaction(_trans);
	    processSystemAdminErrors();
	}

	public BridgeGateException (Transaction _trans, String message, java.lang.Throwable ex, String code) {
	    super(LocalizedText.expandCoreSubString(message),ex);
	    if (ex!=null && ex instanceof BridgeGateException){
			originalException = innermostCause((BridgeGateException)ex);
		}else{
			originalException = ex;
		}
	    
	    setTransaction(_trans);
	    processSystemAdminErrors();
	}

	/**
	 * Reports when the cause is an Error or a non-BridgeGate RuntimeException whose message
	 * matches none of the listed routine phrases, or when the message names disk-space,
	 * lock-timeout or lost-connection failures; ThreadDeath or "No more elements" then cancel it.
	 * For example, a wrapped NullPointerException with message "x" is reported, but not under
	 * "Thread stopped".
	 */
	private void processSystemAdminErrors(){
		boolean report = false;

		String msg = getLocalizedMessage();
		try {
			if(originalException!=null && (originalException instanceof java.lang.Error || (originalException instanceof java.lang.RuntimeException && !(originalException instanceof BridgeGateException)))) {
			    if (msg!=null && (msg.indexOf("BridgeGateWFAPI - getFileListing")!=-1 || msg.indexOf("BridgeGateWFAPI - resendFile")!=-1 || 
			    		msg.indexOf("Use of the AS2 Adapter is not supported in Test Workflow")!=-1 || msg.indexOf("Unable to access or write to the URL")!=-1 ||
			    		msg.indexOf("ThreadDeath")!=-1 || msg.indexOf("Thread stopped")!=-1 ||
			    		msg.indexOf("ACTION_STOP_LOOPING")!=-1 || msg.indexOf("IOException need sleep")!=-1)) {
			    		report = false;
			    } else {
			    	report=true;
			    }
			} else if (msg !=null && (msg.indexOf("No space left on device")!= -1 || msg.indexOf("There is not enough space")!= -1 ||
				msg.indexOf("Lock wait timeout exceeded; Try restarting transaction")!= -1 || msg.indexOf("java.sql.SQLException: Communication link failure:")!= -1)) {
				report = true;
			}
			if (report && msg != null) {
				if (msg.indexOf("No more elements")!=-1 || msg.indexOf("ThreadDeath")!=-1) {
					report = false;
				}
			}
			try {
				if (report){
					// do not report ThreadDeath errors found in the stack trace
					String st = getStackTraceAsString();
					// In a test workflow a ThreadDeath mention in the message also cancels the
					// report; otherwise only the stack trace is checked here.
					if (getTransaction()!=null && getTransaction().getWorkflowItem() != null && getTransaction().getWorkflowItem().getWfSession() != null
						&& getTransaction().getWorkflowItem().getWfSession().isTestWorkflow()){
						if ((st != null && st.indexOf("ThreadDeath")!=-1) || (msg != null && msg.indexOf("ThreadDeath")!=-1)) {
							report = false;
						}
					} else if (st != null && st.indexOf("ThreadDeath")!=-1) { 
						report = false;
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		if (report) {
			if (getTransaction() != null) {
				// ERR_METADATA is a MessageFormat pattern filled with account name, workflow
				// group, workflow name and transaction id, in that order, and put before the
				// message.
				String msgPattern = LocalizedText.getLocalizedString("ERR_METADATA");
				msg = MessageFormat.format(msgPattern,getTransaction().getAccountName(),
					getTransaction().getWorkflowGroupName(),getTransaction().getWorkflowName(),
					getTransaction().getTransactionId()) + msg;
			}
			System.gc();
			StringWriter s = new StringWriter();
			s.write(msg+"\n");
			if (originalException != null){
				originalException.printStackTrace(new PrintWriter(s));
			}
			// The same text is sent twice: with localized headings to the system administrator and
			// with English headings to support.
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("UNREC_BG_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + "\n" + s);
			BridgeGateController.notifyBridgeGateSupport(LocalizedText.getEnglishCoreString("UNREC_BG_EXCEPTION"), LocalizedText.getEnglishCoreString("ERR_UNREC_EXCEPT_IN_BG_SERV") + "\n" + s);
		}
	}
	
	/**
	 * Prefers the stored cause's trace, then this exception's own, then the cause's, then the bare
	 * message; returns null if none applies or formatting throws.
	 */
	public String getStackTraceAsString(){
		String retVal = null;
		try{
			String st = null;
			if (originalException != null){
				st = ExceptionUtils.getStackTrace(originalException);
			} else if (getStackTrace() != null){
				st = ExceptionUtils.getStackTrace(this);
			} else if (getCause() != null){
				st = ExceptionUtils.getStackTrace(getCause());
			} else if (getLocalizedMessage()!=null){
				st = getLocalizedMessage();
			}
			if (st != null){
				retVal = st;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retVal;
	}

	public Transaction getTransaction() {
		return trans;
	}
	
	public void setTransaction(Transaction tx) {
		trans = tx;
	}

	/**
	 * Unwraps one level: the wrapped exception's stored cause when it has one, otherwise the
	 * wrapped exception itself.
	 */
	private static java.lang.Throwable innermostCause(BridgeGateException ex) {
		return ex.originalException != null ? ex.originalException : ex;
	}

	public Exception getException(){
		if (originalException instanceof Exception){
			// Returns this exception when the stored cause is an Error rather than an Exception.
			return (Exception)originalException;
		}else{
			return this;
		}
	}
	
	public void setException(Exception ex) {
		originalException = ex;
	}
	
    @Override
    public String getLocalizedMessage() {
    	return LocalizedText.expandCoreSubString(getMessage());
    }
}
