package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet at {@code <server>/portal/translate} that BridgeGateWFAPI.executeWorkFlow (XMLEditor -executeremote)
 * and HttpAdapter call: runs the workflow accountName/wfGroupName/wfName locally as executeWorkFlow does, with the
 * other request parameters as session variables and the request body as the data a "Data Stream" GetData reads,
 * and answers its status messages and processing errors as text. The user comes from the username/password
 * parameters when TRANSLATE_SERVLET USE_LEGACY_AUTH is TRUE, else from Basic authorization. CALL_CNT (the caller's
 * count of nested web calls) goes on counted up by one, which HttpAdapter.checkForRecursiveCalls limits.
 */
public class TranslateServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * These parameters steer the call itself and never reach the workflow as variables; every
	 * other parameter does.
	 */
	static final List<String> CONTROL = Arrays.asList("accountName", "wfGroupName", "wfName", "showErrors", "username", "password", "CALL_CNT");

	/** GET, POST and PUT; other methods are refused as HttpServlet refuses them. */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (Arrays.asList("GET", "POST", "PUT").contains(req.getMethod())) translate(req, resp); else super.service(req, resp);
	}

	private void translate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// before any parameter is asked for, else Tomcat takes a form-typed POST body as parameters
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		req.getInputStream().transferTo(body);
		String[] user = BridgeGateController.getInstance().useTranslateServletLegacyAuthentication
				? new String[] {req.getParameter("username"), req.getParameter("password")} : basicAuth(req);
		// A missing or non-Basic header, or one without a colon, gives a null user and a 401
		// before any workflow runs.
		if (user == null || !AdminPersister.getInstance().isPasswordValid(user[0], user[1])) {
			Log.warn(getClass(), "Refused " + req.getRequestURI() + " from " + req.getRemoteAddr());
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		ArrayList<String> variables = new ArrayList<String>();
		for (Map.Entry<String, String[]> parameter : req.getParameterMap().entrySet()) {
			if (!CONTROL.contains(parameter.getKey())) {
				// A repeated parameter gives one variable per value, so a=1&a=2 gives "a=1" and
				// "a=2".
				for (String value : parameter.getValue()) {
					variables.add(parameter.getKey() + "=" + value);
				}
			}
		}
		WFSession session = new WFSession();
		int callCount = 0;
		try {
			// A missing or non-numeric CALL_CNT counts as 0, so the first call runs with CALL_CNT
			// 1; CALL_CNT=3 gives 4.
			callCount = Integer.parseInt(req.getParameter("CALL_CNT"));
		} catch (NumberFormatException e) {
		}
		session.addSessionOnlyVariable("CALL_CNT", String.valueOf(callCount + 1));
		// An empty body leaves the session without a data stream.
		if (body.size() > 0) {
			session.setCWFDataStream(new DataStream(body));
		}
		String answer = new BridgeGateWFAPI().executeWorkFlow(req.getParameter("accountName"), req.getParameter("wfGroupName"),
				req.getParameter("wfName"), session, variables, null);
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
	}

	/** User and password of a Basic authorization header, or null. */
	static String[] basicAuth(HttpServletRequest req) {
		String header = req.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		// The pair is split at its first colon, so "user:pa:ss" gives user "user" and password
		// "pa:ss".
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
	}
}
