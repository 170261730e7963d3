/*
 * Builds the settings panel for a message adapter inside an SWT ViewForm, with one method for the
 * inbound side and one for the outbound side. Each method first disposes whatever composite the
 * view form already holds and sets the form height. It then creates a fresh FormLayout composite
 * and picks an AdapterBase subclass by exact match on the adapter's display name. That adapter
 * fills the composite through init, and styles are applied afterwards. The chosen adapter is kept
 * in a static field for each direction, so each call replaces the adapter left by the previous
 * call for that side. Names outside the built-in list are loaded by class name from this package.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.adapter.AdapterClassLoader;
import com.norsalor.bridgegate.gui.utils.Utils;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class AdapterFactory {

    /**
     * Adapter created by the most recent createInboundAdapter call, or null when that call's
     * fallback lookup produced nothing. It is shared by every caller of this class.
     */
    public static AdapterBase inboundAdapter;
    /**
     * Adapter created by the most recent createOutboundAdapter call. It follows the same null rule
     * as the inbound field and is overwritten on every outbound call.
     */
    public static AdapterBase outboundAdapter;

    /**
     * The screen and direction constants are distinct single bits (2, 4, 8, 16, 32), so a creator
     * can OR one direction into the caller's screenType and init receives both in one int. For
     * example, INBOUND | WORKFLOW_SCREEN is 16 + 2 = 18.
     */
    public final static int WORKFLOW_SCREEN = 2; // Workflow screen triggered
                                    // this factory
    public final static int ERROR_HANDLER_SCREEN = 4; // Error Handler screen
                                        // triggered this factory
    public final static int DATA_CONNECTION_DIALOG = 8; // Data Connection dialog
                                            // triggered this factory

    public final static int INBOUND = 16; // This factory is creating Inbound
                                    // adapter
    public final static int OUTBOUND = 32; // This factory is creating Outbound
                                    // adapter

    public static Composite createInboundAdapter(String adapterType, ViewForm adapterViewForm, HashMap<?, ?> attributeMap, HashMap<?, ?> predefinedAttrMap, int screenType) {
        // If an adapter composite exists for whatever reason, get rid of them
        Composite oldComposite = (Composite) adapterViewForm.getContent();

        // The content reference can still point at a composite disposed by an earlier call, so
        // dispose runs only while the composite is alive. The cast above requires any content
        // already set to be a Composite.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Both MQ names get a fixed height of 340 pixels. Every other type gets -1, which is
        // SWT.DEFAULT and lets the form size itself to its contents. The cast requires the view
        // form's layout data to be a FormData.
        if (!"MQ Series".equals(adapterType) && !"BridgeGateMQSeries".equals(adapterType)) {
            ((FormData) adapterViewForm.getLayoutData()).height = -1;
        } else {
            ((FormData) adapterViewForm.getLayoutData()).height = 340;
        }

        // A new child of the view form is created on every call. This method does not call
        // setContent with it; it only returns it.
        Composite adapterComposite = new Composite(adapterViewForm, SWT.NONE);
        adapterComposite.setLayout(new FormLayout());

        // Names are matched exactly and case-sensitively with equals, so a null type matches none
        // and drops to the fallback. MQ Series and BridgeGateMQSeries both yield an MQAdapter.
        if ("Azure".equals(adapterType)) {
            inboundAdapter = new AzureAdapter();
        } else if ("BridgeGateFTP".equals(adapterType)) {
            inboundAdapter = new BridgeGateFTPAdapter();
        } else if ("BridgeGateSocket".equals(adapterType)) {
            inboundAdapter = new BridgeGateSocketAdapter();
        } else if ("Command Prompt".equals(adapterType)) {
            inboundAdapter = new CommandPromptAdapter();
        } else if ("DATABASE".equals(adapterType)) {
            inboundAdapter = new DatabaseAdapter();
        } else if ("EMAIL".equals(adapterType)) {
            inboundAdapter = new EmailAdapter();
        } else if ("FILE".equals(adapterType)) {
            inboundAdapter = new FileAdapter();
        } else if ("FTP".equals(adapterType)) {
            inboundAdapter = new FTPAdapter();
        } else if ("HTTP".equals(adapterType)) {
            inboundAdapter = new HTTPAdapter();
        } else if ("JMS".equals(adapterType)) {
            inboundAdapter = new JMSAdapter();
        } else if ("Kafka".equals(adapterType)) {
            inboundAdapter = new KafkaAdapter();
        } else if ("BridgeGateJMS".equals(adapterType)) {
            inboundAdapter = new BridgeGateJMSAdapter();
        } else if ("SERVLET".equals(adapterType)) {
            inboundAdapter = new ServletAdapter();
        } else if ("SOCKET".equals(adapterType)) {
            inboundAdapter = new SocketAdapter();
        } else if ("SSH".equals(adapterType)) {
            inboundAdapter = new SSHAdapter();
        } else if ("SALESFORCE".equals(adapterType)) {
            inboundAdapter = new SalesForceAdapter();
        } else if ("MQ Series".equals(adapterType)) {
            inboundAdapter = new MQAdapter();
        } else if ("ActiveMQ".equals(adapterType)) {
            inboundAdapter = new ActiveMQAdapter();
        } else if ("AmazonSQS".equals(adapterType)) {
            inboundAdapter = new AmazonSQSAdapter();
        } else if ("MSMQ".equals(adapterType)) {
            inboundAdapter = new MSMQAdapter();
        } else if ("AS2".equals(adapterType)) {
            inboundAdapter = new AS2Adapter();
        } else if ("Web Service".equals(adapterType)) {
            inboundAdapter = new WebServiceAdapter();
        } else if ("BridgeGateWebService".equals(adapterType)) {
            inboundAdapter = new BridgeGateWebServiceAdapter();
        } else if ("SESSION DATA".equals(adapterType)) {
            inboundAdapter = new SessionDataAdapter();
        } else if ("Data Stream".equals(adapterType)) {
            inboundAdapter = new DataStreamAdapter();
        } else if ("Synchronous Response".equals(adapterType)) {
            inboundAdapter = new SynchronousResponseAdapter();
        } else if ("BridgeGateHTTP".equals(adapterType)) {
            inboundAdapter = new BridgeGateHTTPAdapter();
        } else if ("BridgeGateMSMQ".equals(adapterType)) {
            inboundAdapter = new BridgeGateMSMQAdapter();
        } else if ("BridgeGateMQSeries".equals(adapterType)) {
            inboundAdapter = new MQAdapter();
        } else if ("BridgeGateUDP".equals(adapterType)) {
            inboundAdapter = new BridgeGateUDPAdapter();
        } else {
            // Not matched by any built-in name: the type is treated as a simple class name and
            // loaded from this package. Any failure (class not found, wrong type, no public no-arg
            // constructor) is swallowed and leaves the static field null, so no adapter is
            // initialised against the new composite.
            inboundAdapter = null;
            try {
                AdapterClassLoader al = new AdapterClassLoader();
                // The type text is appended unchanged, so a name such as Foo resolves to
                // com.norsalor.bridgegate.gui.screen.adapter.Foo, and a name containing a space
                // cannot match a class.
                Class<?> c = al.findClass("com.norsalor.bridgegate.gui.screen.adapter." + adapterType);
                if (c != null) {
                    inboundAdapter = (AdapterBase) c.newInstance();
                }
            } catch (Throwable tr) {
            }
        }

        // Stays null if the loader fallback failed. In that case an empty composite is still
        // returned.
        if (inboundAdapter != null) {
            // init receives the new composite and both attribute maps as given, with the direction
            // bit ORed into screenType. A call from the error handler screen therefore passes 16 |
            // 4 = 20.
            inboundAdapter.init(adapterComposite, attributeMap, predefinedAttrMap, INBOUND | screenType);
        }

        // Runs after init so the controls init placed on the composite already exist when it is
        // restyled. It also runs on an empty composite when no adapter was found.
        Utils.changeStyles(adapterComposite);

        // The returned composite is the one the static adapter was initialised against, and the
        // two stay paired until the next call for this direction.
        return adapterComposite;
    }

    /**
     * Same steps as createInboundAdapter, but for the outbound side. The list of built-in names is
     * shorter, and the height is reset to -1 before any name is checked.
     */
    public static Composite createOutboundAdapter(String adapterType, final ViewForm adapterViewForm, HashMap<?, ?> attributeMap, HashMap<?, ?> predefinedAttrMap, int screenType) {
        // If an adapter composite exists for whatever reason, get rid of them
        Composite oldComposite = (Composite) adapterViewForm.getContent();
        // As on the inbound side, an earlier composite is disposed only if it has not been
        // disposed already.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        ((FormData) adapterViewForm.getLayoutData()).height = -1;

        // Created before the adapter is chosen, so even the fallback path with no adapter still
        // returns a composite.
        Composite adapterComposite = new Composite(adapterViewForm, SWT.NONE);
        adapterComposite.setLayout(new FormLayout());

        // Inbound-only names such as SESSION DATA, BridgeGateHTTP, BridgeGateWebService,
        // BridgeGateSocket and BridgeGateMQSeries are not listed here, so on this side they reach
        // the class-loader fallback.
        if ("Azure".equals(adapterType)) {
            outboundAdapter = new AzureAdapter();
        } else if ("BridgeGateFTP".equals(adapterType)) {
            outboundAdapter = new BridgeGateFTPAdapter();
        } else if ("Command Prompt".equals(adapterType)) {
            outboundAdapter = new CommandPromptAdapter();
        } else if ("DATABASE".equals(adapterType)) {
            outboundAdapter = new DatabaseAdapter();
        } else if ("EMAIL".equals(adapterType)) {
            outboundAdapter = new EmailAdapter();
        } else if ("FILE".equals(adapterType)) {
            outboundAdapter = new FileAdapter();
        } else if ("FTP".equals(adapterType)) {
            outboundAdapter = new FTPAdapter();
        } else if ("HTTP".equals(adapterType)) {
            outboundAdapter = new HTTPAdapter();
        } else if ("JMS".equals(adapterType)) {
            outboundAdapter = new JMSAdapter();
        } else if ("Kafka".equals(adapterType)) {
            outboundAdapter = new KafkaAdapter();
        } else if ("BridgeGateJMS".equals(adapterType)) {
            outboundAdapter = new BridgeGateJMSAdapter();
        } else if ("SERVLET".equals(adapterType)) {
            outboundAdapter = new ServletAdapter();
        } else if ("SOCKET".equals(adapterType)) {
            outboundAdapter = new SocketAdapter();
        } else if ("SSH".equals(adapterType)) {
            outboundAdapter = new SSHAdapter();
        } else if("SALESFORCE".equals(adapterType)) {
            outboundAdapter = new SalesForceAdapter();
        } else if("MSMQ".equals(adapterType)) {
            outboundAdapter = new MSMQAdapter();
        } else if("ActiveMQ".equals(adapterType)) {
            outboundAdapter = new ActiveMQAdapter();
        } else if("AmazonSQS".equals(adapterType)) {
            outboundAdapter = new AmazonSQSAdapter();
        } else if("MQ Series".equals(adapterType)) {
            ((FormData) adapterViewForm.getLayoutData()).height = 320;
            // Only MQ Series changes the height on this side, to 320 pixels, overriding the -1 set
            // above; every other outbound type keeps -1.
            outboundAdapter = new MQAdapter();
        } else if ("AS2".equals(adapterType)) {
            outboundAdapter = new AS2Adapter();
        } else if ("Web Service".equals(adapterType)) {
            outboundAdapter = new WebServiceAdapter();
        } else if("Synchronous Response".equals(adapterType)) {
            outboundAdapter = new SynchronousResponseAdapter();
        } else if("BridgeGateMSMQ".equals(adapterType)) {
            outboundAdapter = new BridgeGateMSMQAdapter();
        } else if("BridgeGateUDP".equals(adapterType)) {
            // On the outbound side BridgeGateUDP yields a UDPAdapter, while the inbound creator
            // builds a BridgeGateUDPAdapter for the same name.
            outboundAdapter = new UDPAdapter();
        } else if ("Data Stream".equals(adapterType)) {
            outboundAdapter = new DataStreamAdapter();
        } else {
            // Same fallback as the inbound path: on any Throwable outboundAdapter stays null and
            // nothing is initialised on the new composite below.
            outboundAdapter = null;
            try {
                AdapterClassLoader al = new AdapterClassLoader();
                // Uses the same naming rule as the inbound side: the type text is appended to this
                // package name unchanged.
                Class<?> c = al.findClass("com.norsalor.bridgegate.gui.screen.adapter." + adapterType);
                if (c != null) {
                    outboundAdapter = (AdapterBase) c.newInstance();
                }
            } catch (Throwable tr) {
            }
        }

        if (outboundAdapter != null) {
            // The direction bit here is OUTBOUND, so a call from the data connection dialog passes
            // 32 | 8 = 40.
            outboundAdapter.init(adapterComposite, attributeMap, predefinedAttrMap, OUTBOUND | screenType);
        }

        // Applied after init, as on the inbound side, and also applied when no adapter was
        // created.
        Utils.changeStyles(adapterComposite);

        return adapterComposite;
    }
}
