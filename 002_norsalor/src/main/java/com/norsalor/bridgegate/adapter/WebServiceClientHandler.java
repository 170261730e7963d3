package com.norsalor.bridgegate.adapter;

import com.norsalor.util.log.Log;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;

/**
 * Handler of the web service client's inbound phases: logs each response message the service
 * returns, with its SOAP action, so a call can be traced.
 */
public class WebServiceClientHandler extends AbstractHandler {

	public WebServiceClientHandler() {
		// Gives the handler the name it is known by in the phase.
		init(new org.apache.axis2.description.HandlerDescription("BridgeGateWebServiceClientHandler"));
	}

	@Override
	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		// The guard keeps the message, which includes the whole envelope, from being built when
		// debug is off.
		if (Log.isDebug(getClass())) {
			Log.debug(getClass(), "Web service response " + msgContext.getMessageID() + " action=" + msgContext.getSoapAction()
					+ " envelope=" + msgContext.getEnvelope());
		}
		// Lets the message go on to the remaining handlers.
		return InvocationResponse.CONTINUE;
	}
}
