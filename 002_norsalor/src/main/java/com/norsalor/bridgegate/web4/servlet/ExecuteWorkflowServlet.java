/*
 * Runs a stored workflow for one HTTP request and lets that workflow write the reply. The workflow
 * comes from three query parameters, and its first GetData must yield a BridgeGateHTTPAdapter. The
 * user is checked unless AUTHENTICATE is NO_AUTH or FALSE. Request details go into session
 * variables and the body, when wanted, into a temp file. The adapter is then given the response
 * and a latch, and the workflow runs on its own thread while the servlet thread waits on the
 * latch.
 */
package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.adapter.BridgeGateHTTPAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.adapter.http.HTTPConstants;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The receiving side of the BridgeGateHTTP service at {@code <server>/portal/executeworkflow?accountName=..
 * &wfGroupName=..&wfName=..}: the request reaches the workflow through the BridgeGateHTTP adapter of its first
 * GetData (request details and parameters as session variables, the body as its data when REC_POST_DATA is set),
 * which is registered as the session's synchronous adapter with this response, so that a Synchronous Response
 * step (SYNC_GET_DATA_ID) writes the answer to this request, as SocketWorker does for sockets. The request waits
 * until the answer is written or the workflow ends, at most EXECUTE_SERVLET TIME_OUT_IN_SECONDS. The adapter's
 * AUTHENTICATE decides the user check: TRUE (default) userName/password or Basic authorization, NO_AUTH none.
 */
public class ExecuteWorkflowServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Only GET, POST and PUT run a workflow; any other method gets HttpServlet's default
		// handling.
		if (Arrays.asList("GET", "POST", "PUT").contains(req.getMethod())) execute(req, resp); else super.service(req, resp);
	}

	private void execute(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String account = req.getParameter("accountName"), group = req.getParameter("wfGroupName"), name = req.getParameter("wfName");
		BridgeGateController bgc = BridgeGateController.getInstance();
		// If any of the three parameters is missing, no lookup is made and wf stays null, which
		// ends in the 404 below.
		Workflow wf = account == null || group == null || name == null ? null : bgc.getWorkflowByName(account, group, name);
		GetData gd = wf == null ? null : wf.getFirstGetData();
		WFSession wfs = new WFSession();
		IAdapter adapter = gd == null ? null : gd.getAdapter(wfs);
		// The instanceof test also fails for a null wf, GetData or adapter, so gd and adapter are
		// non-null from here on.
		if (!(adapter instanceof BridgeGateHTTPAdapter)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No BridgeGateHTTP workflow " + account + "/" + group + "/" + name);
			return;
		}
		// Any other value, including an absent attribute, requires credentials.
		if (!"NO_AUTH".equals(gd.getAdapterAttribMap().get("AUTHENTICATE")) && !"FALSE".equals(gd.getAdapterAttribMap().get("AUTHENTICATE"))) {
			// A userName parameter takes precedence over the Authorization header; basicAuth
			// giving null leads to 401.
			String[] user = req.getParameter("userName") != null
					? new String[] {req.getParameter("userName"), req.getParameter("password")} : TranslateServlet.basicAuth(req);
			if (user == null || !AdminPersister.getInstance().isPasswordValid(user[0], user[1])) {
				Log.warn(getClass(), "Refused " + req.getRequestURI() + " from " + req.getRemoteAddr());
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
		}
		for (String param : req.getParameterMap().keySet()) {
			// getParameter gives only the first value of a repeated parameter.
			wfs.addSessionOnlyVariable(param, req.getParameter(param));
		}
		wfs.addSessionOnlyVariable("CONNECTIONSTRING", req.getRequestURL() + (req.getQueryString() == null ? "" : "?" + req.getQueryString()));
		put(wfs, "CONTENT_TYPE", req.getContentType());
		// A length of -1 means unknown, so no CONTENT_LENGTH variable is set.
		put(wfs, "CONTENT_LENGTH", req.getContentLengthLong() < 0 ? null : String.valueOf(req.getContentLengthLong()));
		put(wfs, "REMOTE_ADDR", req.getRemoteAddr());
		put(wfs, "REMOTE_HOST", req.getRemoteHost());
		put(wfs, "REQUEST_TYPE", req.getMethod());
		put(wfs, HTTPConstants.Headers.SOAP_ACTION, req.getHeader(HTTPConstants.Headers.SOAP_ACTION));
		put(wfs, HTTPConstants.Headers.REFERER, req.getHeader(HTTPConstants.Headers.REFERER));
		StringBuilder headers = new StringBuilder();
		for (String header : Collections.list(req.getHeaderNames())) {
			headers.append(header).append(": ").append(req.getHeader(header)).append("\r\n");
		}
		// The headers go into the misc map as one CRLF-separated text, not as session variables,
		// and only the first value of each header is included.
		wfs.getMiscHashMap().put("BGHHTP-HEADERS", headers.toString());
		// String.valueOf turns a missing attribute into "null", which counts as not TRUE.
		if ("TRUE".equalsIgnoreCase(String.valueOf(gd.getAdapterAttribMap().get("REC_POST_DATA")))) {
			File body = new File(FileUtil.getTempFileName("BRIDGEGATE_HTTP_SERVICE", "bg-http-rqst", "DAT"));
			Files.copy(req.getInputStream(), body.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The workflow then reads the request body as its data from this temp file.
			wfs.setFileNameOverride(new FileProperties(body.getName(), body.getParent(), new Date(), body.length()));
		}

		BridgeGateHTTPAdapter http = (BridgeGateHTTPAdapter) adapter;
		CountDownLatch latch = new CountDownLatch(1);
		// The response, the latch and both registrations must be in place before the thread
		// starts, so that a Synchronous Response step finds this adapter under the GetData's id.
		http.setResponse(resp);
		http.setLatch(latch);
		wfs.getSyncAdapterMap().put(gd.getId(), http);
		wfs.setBridgegateHttpAdapter(http);
		Thread run = new Thread(() -> {
			try {
				new BridgeGateWFAPI().runWf(account, group, name, wfs);
			} finally {
				// Counting down in finally frees the waiting request even when the workflow
				// throws, instead of holding it for the full timeout.
				latch.countDown();
			}
		}, "executeworkflow " + account + "/" + group + "/" + name);
		run.start();
		try {
			// On timeout the request gets 504, but the workflow thread keeps running.
			if (!latch.await(bgc.executeServletTimeOutInSeconds, TimeUnit.SECONDS)) {
				Log.warn(getClass(), "No response from " + account + "/" + group + "/" + name + " within " + bgc.executeServletTimeOutInSeconds + " seconds");
				resp.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the container can see it.
			Thread.currentThread().interrupt();
		}
	}

	private static void put(WFSession wfs, String name, String value) {
		// Null values are skipped, so absent request details create no variable at all.
		if (value != null) {
			wfs.addSessionOnlyVariable(name, value);
		}
	}
}
