package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.services.ws.BGWebServiceRequest;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;

/**
 * The receiver of the BridgeGateWebService services at {@code <server>/services/<account>/<SERVICE_NAME>} (the
 * endpoint the Workbench shows): the SOAP request is held for the workflow of the account whose first GetData is a
 * BridgeGateWebService adapter with that SERVICE_NAME (setHoldRequest, registered as the session's synchronous
 * adapter), the workflow runs, and the element its synchronous BridgeGateWebService send writes to the response pipe
 * goes back to the caller in a SOAP envelope; an empty envelope when the workflow sends none.
 */
public class WebServiceReceiverServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// "/acme/Orders" gives ["acme", "Orders"]; no path or any other number of segments ends in
		// a 404.
		String[] path = req.getPathInfo() == null ? new String[0] : req.getPathInfo().substring(1).split("/");
		Workflow wf = path.length == 2 ? findService(path[0], path[1]) : null;
		if (wf == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No BridgeGateWebService service " + req.getPathInfo());
			return;
		}
		GetData gd = wf.getFirstGetData();
		WFSession wfs = new WFSession();
		// The cast holds because findService only returns workflows whose first GetData adapter is
		// a BridgeGateWebServiceAdapter; this session is the one the workflow later runs with.
		BridgeGateWebServiceAdapter adapter = (BridgeGateWebServiceAdapter) gd.getAdapter(wfs);
		// the raw request, which the adapter archives when the workflow archives its transaction data
		File raw = new File(FileUtil.getTempFileName("BRIDGEGATE_WS_SERVICE", "bg-ws-rqst", "DAT"));
		// The body is written to the file before parsing, so the raw bytes stay available for the
		// adapter after the SOAP model is built from them.
		Files.copy(req.getInputStream(), raw.toPath(), StandardCopyOption.REPLACE_EXISTING);
		BGWebServiceRequest request;
		try (InputStream in = Files.newInputStream(raw.toPath())) {
			request = new BGWebServiceRequest(OMXMLBuilderFactory.createSOAPModelBuilder(in, null).getSOAPEnvelope());
			request.getEnvelope().build();
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No SOAP request: " + e.getMessage());
			return;
		}
		request.addRequestInfo("BGWSA_RQST_TMP_FILE", raw.getPath());
		String soapAction = req.getHeader("SOAPAction");
		// Quotes are stripped, so "\"urn:x\"" becomes urn:x; a missing header becomes an empty
		// string.
		request.addRequestInfo("SOAP_ACTION", soapAction == null ? "" : soapAction.replace("\"", ""));
		request.addRequestInfo("REMOTE_ADDR", req.getRemoteAddr());
		PipedInputStream answer = new PipedInputStream();
		PipedOutputStream pipe = new PipedOutputStream(answer);
		adapter.setHoldRequest(request);
		adapter.setSyncResponseOutPipe(pipe);
		wfs.getSyncAdapterMap().put(gd.getId(), adapter);
		String account = wf.getWfGroup().getAccountName(), group = wf.getWfGroup().getName();
		// The workflow runs on its own thread because this thread reads the pipe; a writer and
		// reader on one thread would block once the pipe buffer fills.
		new Thread(() -> {
			try {
				new BridgeGateWFAPI().runWf(account, group, wf.getName(), wfs);
			} finally {
				raw.delete(); // still there when the workflow did not archive it
				try {
					// Closing the pipe is what ends readAllBytes below, also when runWf throws.
					pipe.close();
				} catch (IOException e) {
				}
			}
		}, "services " + req.getPathInfo()).start();
		// Blocks until the workflow thread closes the pipe.
		byte[] body = answer.readAllBytes();
		SOAPEnvelope envelope = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
		// No bytes written means an empty SOAP 1.1 envelope goes back.
		if (body.length > 0) {
			envelope.getBody().addChild(OMXMLBuilderFactory.createOMBuilder(new ByteArrayInputStream(body)).getDocumentElement());
		}
		resp.setContentType("text/xml; charset=UTF-8");
		try {
			envelope.serialize(resp.getOutputStream());
		} catch (Exception e) {
			Log.error(getClass(), "Answer of " + req.getPathInfo() + " not written: " + e.getMessage(), e);
		}
	}

	/** The account's workflow whose first GetData is the BridgeGateWebService service of this name. */
	static Workflow findService(String account, String serviceName) {
		// The first match wins; account and service name are compared ignoring case.
		for (WorkflowGroup group : BridgeGateController.getInstance().getWfGroupMap().values()) {
			if (group.getAccountName().equalsIgnoreCase(account)) {
				for (Workflow wf : group.getWorkFlowMap().values()) {
					GetData gd = wf.getFirstGetData();
					// A fresh session is used only to learn the adapter's type.
					IAdapter adapter = gd == null ? null : gd.getAdapter(new WFSession());
					if (adapter instanceof BridgeGateWebServiceAdapter && serviceName.equalsIgnoreCase((String) gd.getAdapterAttribMap().get("SERVICE_NAME"))) {
						return wf;
					}
				}
			}
		}
		return null;
	}
}
