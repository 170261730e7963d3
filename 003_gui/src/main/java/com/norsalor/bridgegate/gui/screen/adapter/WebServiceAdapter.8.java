package com.norsalor.bridgegate.gui.screen.adapter;

import com.ibm.wsdl.BindingOperationImpl;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12BindingImpl;
import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import com.norsalor.bridgegate.workflow.KerberosCachedWSDL;
import com.norsalor.util.GeneralUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebServiceAdapter extends SSLAdapterBase {

    Shell shell;
    Combo cmbBinding;
    Combo cmbBindingOperation;
    Combo cmbBindingService;
    Text txtPath;
    Text txtServiceEndpointURL;
    Text txtTargetNamespace;
    Text txtOperationName;
    Text txtSoapAction;
    boolean isDataConnectionDialog = false;
    CachedWSDL cachedWSDL = null;
    String wsdlStyle = "document";
    ArrayList soapBindingsList = new ArrayList();
    ArrayList operationsList = new ArrayList();
    ArrayList servicePortsList = new ArrayList();
    SchemaImpl schema = null;
    boolean initialLoad = true;
	
	/**
     * Helper function to recurse through an xml schema tree so the proper nodes
     * get added to the tree
     * @param elem
     */
	private void recurseNodes(Element elem, String inout, Map<String, List<String>> enumedTypes)
	{

        NodeList nlInner = elem.getChildNodes();

        for (int j = 0; j < nlInner.getLength(); j++) {

            if (nlInner.item(j).getNodeType() == Node.ELEMENT_NODE) {

                org.w3c.dom.Element elem2 = (org.w3c.dom.Element) nlInner.item(j);

                if ("element".equals(elem2.getLocalName())) {

                    String paramName = elem2.getAttribute("name");
                    if (paramName == null || paramName.trim().length() == 0) {

                        paramName = elem2.getAttribute("ref");
                        if (paramName == null || paramName.trim().length() == 0)
                            paramName = LocalizedText.getLocalizedString("UNNAMED");
                    }
                    int colonIndex = paramName.indexOf(":");
                    if (colonIndex != -1)
                        paramName = paramName.substring(colonIndex + 1);

                    List<String> enumVals = null;
                    String type = elem2.getAttribute("type");
                    colonIndex = type.indexOf(":");
                    if (colonIndex != -1)
                        type = type.substring(colonIndex + 1);
                    if (enumedTypes != null && enumedTypes.containsKey(type))
                        enumVals = enumedTypes.get(type);

                    if (!isDataConnectionDialog) {
                        if ("IN".equals(inout))
                            createNewInValue(paramName, enumVals);
                        else
                            createNewOutValue(paramName);
                    }

                }
                else
                    recurseNodes(elem2, inout, enumedTypes);
            }
        }
    }

    /**
     * Loads the WSDL (from the cache if unchanged) and fills the bindings combo and target namespace.
     * @param wsdlFileOrURL
     * @throws Exception
     */
	private void processWSDL(String wsdlFileOrURL) throws Exception
	{

		try {
			// before we get started, reset the combos

			resetWSDLInfo();
			// On the initial load the in/out lists already hold saved values, so they are kept;
			// every later load clears them before the new WSDL is read.
			if (!initialLoad) // if this is true, we don't want to wipe this info during the inital load.
				resetInOutLists();
			resetInOutTabs("ALL");

			if (wsdlFileOrURL == null || wsdlFileOrURL.trim().length() == 0)
				return;

			String oldPath = attributeMap.get("WSDL_PATH");
			String cachedWSDLStr = attributeMap.get("WSDL_CACHED");
			// Values in attributeMap override predefinedAttrMap here, so an explicit AUTHENTICATE
			// setting wins over a predefined one; with neither set, authentication defaults to
			// NONE.
			Map<String, String> attr = new HashMap<String,String>(predefinedAttrMap);
			attr.putAll(attributeMap);

			// The cached zipped WSDL is reused only when a cache string exists and the stored path
			// equals the requested one; any other case fetches the document again and overwrites
			// both cached attributes.
			if (wsdlFileOrURL != null && !wsdlFileOrURL.isEmpty() && (oldPath == null || cachedWSDLStr == null || !oldPath.equals(wsdlFileOrURL))) {
				//If the path has changed, or the cached wsdl is null, try to load, otherwise read from cache

				AuthenticationServices authServ = AuthenticationServices.valueOf(
                        GeneralUtil.getOrElse(attr.get("AUTHENTICATE"),
                                "NONE"));

				switch (authServ) {

					case KERBEROS:
						// Only KERBEROS gets a loader built from the current credentials in
						// attributeMap; every other mode, and the cached branch below, uses the
						// plain loader.
						cachedWSDL = new KerberosCachedWSDL(new KerberosCredentials(attributeMap), wsdlFileOrURL);
						break;

					default:
						cachedWSDL = new CachedWSDL(wsdlFileOrURL);
						break;
				}

				cachedWSDL.reload();

				// The zipped WSDL and policy are stored so the next load with the same path can
				// skip the network and build the definition from these strings.
				attributeMap.put("WSDL_CACHED", cachedWSDL.getZippedWSDL());	//attributeMap needed for serialization to XML
				attributeMap.put("WSDL_POLICY_CACHED", cachedWSDL.getZippedWSDLPolicy());
			}
			else
				cachedWSDL = new CachedWSDL(wsdlFileOrURL, cachedWSDLStr);

			Definition wsdlDefinition = cachedWSDL.getDefinition();
			// WSDL_PATH is written only after getDefinition succeeds, so a failed parse leaves the
			// old path and the cache check will retry the fetch next time.
			attributeMap.put("WSDL_PATH", wsdlFileOrURL); //attributeMap needed for serialization to XML

			Map bindingsMap = wsdlDefinition.getBindings();
			Iterator bmIter = bindingsMap.keySet().iterator();

			while (bmIter.hasNext()) {

				QName bindingQname = (QName) bmIter.next();
				Binding binding = (Binding) bindingsMap.get(bindingQname);

				List exElems = binding.getExtensibilityElements();
				Iterator exIter = exElems.iterator();

				while (exIter.hasNext()) {
					// we'll only add bindings that are soapbindings
					// iterater through until you find the soapBinding
					// then add the wsdl binding to the list
					Object obj = exIter.next();
					// Only the first SOAP 1.1 or 1.2 extensibility element of a binding counts;
					// bindings with neither are never listed. wsdlStyle ends up as the style of
					// the last SOAP binding visited, defaulting to document when unset.
					if (obj instanceof SOAPBindingImpl) {
						soapBindingsList.add(binding);
						SOAPBindingImpl sbi = (SOAPBindingImpl) obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
					else if (obj instanceof SOAP12BindingImpl) {
						soapBindingsList.add(binding);
						SOAP12BindingImpl sbi = (SOAP12BindingImpl) obj;
						wsdlStyle = sbi.getStyle() != null ? sbi.getStyle() : "document";
						break;
					}
				}
			}

			// The SELECT placeholder is item 0 only when at least one SOAP binding exists; with
			// none, the combo keeps whatever reset left in it.
			if (!soapBindingsList.isEmpty()) {
				cmbBinding.removeAll();
				cmbBinding.add(LocalizedText.getLocalizedString("SELECT"));
				cmbBinding.setText(cmbBinding.getItem(0));
			}

			// now populating the bindings combo
			Iterator sbIter = soapBindingsList.iterator();
			while (sbIter.hasNext()) {
				Binding binding = (Binding) sbIter.next();
				// using the local part here so the namespace prefix is not included
				cmbBinding.add(binding.getQName().getLocalPart());
			}

			// Schemas
			Types types = wsdlDefinition.getTypes();

			// Only the first schema under types is kept; element lookups later search that one
			// schema, so types declared in further schemas are not found.
			typesSearch: if (types != null) {
				List exElem = types.getExtensibilityElements();
				Iterator exIter = exElem.iterator();
				while (exIter.hasNext()) {
					Object obj = exIter.next();
					if (obj instanceof SchemaImpl) {
						schema = (SchemaImpl) obj;
						break typesSearch;
					}
				}
			}

			// set the target namespace now

			if (schema != null && schema.getElement() != null) {
				String scNamespace = schema.getElement().getAttribute("targetNamespace");
				// set the text value to the txtTargetNameSpace
				txtTargetNamespace.setText(scNamespace != null ? scNamespace : "");
			}
			else {
				// An absent schema or schema element clears the namespace rather than leaving the
				// previous WSDL's value behind.
				txtTargetNamespace.setText("");
			}

			//reset the attribute value as well
			attributeMap.put("TARGET_NAMESPACE", txtTargetNamespace.getText());
		}
        catch (Exception e) {

			// reset all wsdls
			System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			// The error is shown, the WSDL state wiped, then rethrown, so the caller also sees the
			// failure and must not assume the combos are filled.
			e.printStackTrace();
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg : ""));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees

			throw e;

		}
	}

	/**
	 * Fills the operations and services combos for the binding selected in the bindings combo
	 */
	private void populateOpAndSrvCombos()
	{

		try {

			//reset the binding Operations Combo
			cmbBindingOperation.removeAll();
			// Both combos and their attributes are reset before the binding is examined, so an
			// early return still leaves them at the EMPTY_COMBO placeholder with no stale
			// selection saved.
			cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
			attributeMap.remove("WSDL_BINDING_OPERATION");
			operationsList.clear();	// clear out the old info
			cmbBindingService.removeAll();
			cmbBindingService.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			cmbBindingService.setText(cmbBindingService.getItem(0));
			attributeMap.remove("WSDL_BINDING_SERVICE");
			servicePortsList.clear();
			// reset the other values
			if (!initialLoad) {
				this.txtServiceEndpointURL.setText("");
				attributeMap.remove("CONNECTIONSTRING");
				this.txtOperationName.setText("");
				attributeMap.remove("REQUEST_ELEMENT_NAME");
				this.txtSoapAction.setText("");
				attributeMap.remove("SOAP_ACTION");
			}
			resetInOutTabs("ALL");

			// Either placeholder text in the bindings combo means nothing is chosen; everything
			// has already been reset at this point.
			if (soapBindingsList == null || LocalizedText.getLocalizedString("SELECT").equals(this.cmbBinding.getText()) ||
					LocalizedText.getLocalizedString("EMPTY_COMBO").equals(this.cmbBinding.getText()))
				return;	// no binding selected

			Iterator sbIter = soapBindingsList.iterator();

			while (sbIter.hasNext()){				// step through the soapbinding list to find the bindings operation to populate the tree
				Binding binding = (Binding)sbIter.next();
				// Bindings are matched by local name only, so two bindings with the same local
				// part in different namespaces resolve to the first one in the list.
				if (this.cmbBinding.getText().equals(binding.getQName().getLocalPart())){

					List bindingOpsList = binding.getBindingOperations();
					// SELECT replaces EMPTY_COMBO only when the binding has operations;
					// operationsList stays in the same order as the combo items after it.
					if (bindingOpsList.size() > 0) {
						cmbBindingOperation.removeAll();
						cmbBindingOperation.add(LocalizedText.getLocalizedString("SELECT"));
						cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
					}
					Iterator boIter = bindingOpsList.iterator();
					while (boIter.hasNext()) {
						BindingOperationImpl boi = (BindingOperationImpl)boIter.next();
						cmbBindingOperation.add(boi.getOperation().getName());
						operationsList.add(boi);
					}

					// now lets do the services combo

					Map servicesMap = cachedWSDL.getDefinition().getServices();
					Iterator smIter = servicesMap.keySet().iterator();

					while (smIter.hasNext()) {
						QName serviceQName = (QName)smIter.next();
						Service service = (Service)servicesMap.get(serviceQName);

						Map portsMap = service.getPorts();
						Iterator pmIter = portsMap.keySet().iterator();
						while (pmIter.hasNext()) {
							String portName = (String)pmIter.next();
							PortImpl port = (PortImpl)portsMap.get(portName);
							// now lets check the binding
							if (port.getBinding().getQName().equals(binding.getQName())){
								servicePortsList.add(port);
							}
						}
					}
					// we found ports for the selected binding so lets populate the services combo
					if (servicePortsList.size() > 0) {
						cmbBindingService.removeAll();
						cmbBindingService.add(LocalizedText.getLocalizedString("SELECT"));
						cmbBindingService.setText(cmbBindingService.getItem(0));
					}

					Iterator spIter = servicePortsList.iterator();
					while (spIter.hasNext()) {
						PortImpl port = (PortImpl)spIter.next();
						cmbBindingService.add(port.getName());

					}
					// Only the first binding whose local name matches is used.
					break;
				}
			}

		}
		catch (Exception e) {
			System.err.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg + "\n\n" : "") +
					LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			/** reset all wsdls **/
			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees
		}
	}


	/**
	 * Fills the in and out values from the WSDL for the operation selected in the operations combo
	 */
	private void populateInAndOutTreesFromWSDL()
	{

		try {
			// before we get started, reset the trees and lists

			resetInOutTabs("ALL");
			// The operation name and SOAP action are cleared and written back to attributeMap
			// first, so an early return or an operation without a SOAP element saves empty
			// strings.
			resetInOutLists(); // make sure the list is empty.
			this.txtOperationName.setText("");
			attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
			this.txtSoapAction.setText("");
			attributeMap.put("SOAP_ACTION", this.txtSoapAction.getText());//attributeMap needed for serialization to XML

			if (operationsList == null || LocalizedText.getLocalizedString("SELECT").equals(this.cmbBindingOperation.getText()) ||
					LocalizedText.getLocalizedString("EMPTY_COMBO").equals(this.cmbBindingOperation.getText()))
				return;	// no operation selected

			Iterator opIter = operationsList.iterator();

			while (opIter.hasNext()){	// step through the operations list to find the selected operation

				BindingOperationImpl boi = (BindingOperationImpl)opIter.next();
				// Operations are matched by name, so overloaded operations in one binding resolve
				// to the first one.
				if (cmbBindingOperation.getText().equals(boi.getOperation().getName())){
					// now lets find the soap action.  lets do this in the lowest level possible in the wsdl.
					List exElem = boi.getExtensibilityElements();
					Iterator exIter = exElem.iterator();
					while (exIter.hasNext()) {
						Object obj = exIter.next();
						if (obj instanceof SOAPOperation) {
							SOAPOperation so = (SOAPOperation)obj;
							txtSoapAction.setText(so.getSoapActionURI() != null ? so.getSoapActionURI() : "");
							attributeMap.put("SOAP_ACTION", txtSoapAction.getText());//attributeMap needed for serialization to XML
							break;
						}
						else if (obj instanceof SOAP12Operation) {
							SOAP12Operation so = (SOAP12Operation)obj;
							txtSoapAction.setText(so.getSoapActionURI() != null ? so.getSoapActionURI() : "");
							attributeMap.put("SOAP_ACTION", txtSoapAction.getText());//attributeMap needed for serialization to XML
							break;
						}
					}

					// The document branch needs a schema element; without one neither branch fills
					// the trees for document style.
					if (wsdlStyle.equalsIgnoreCase("document") && schema != null && schema.getElement() != null) {
                        attributeMap.put("BINDING_STYLE", "DOCUMENT");	//needed for serialization to XML
                        //Find any enumerated types
                        Map<String, List<String>> enumedTypes = new HashMap<>();
                        // Enumerations are collected from every simpleType anywhere in the schema,
                        // keyed by its name attribute, and only the first restriction of each is
                        // read. For example a type Color with values RED and BLUE maps to the list
                        // [RED, BLUE]. Anonymous simple types all share the empty-name key, each
                        // overwriting the previous.
                        NodeList simpleTypes = schema.getElement().getElementsByTagNameNS("*", "simpleType");
                        for (int i = 0; i < simpleTypes.getLength(); i++) {

                            Element simpleType = (Element)simpleTypes.item(i);
                            NodeList restrictions = simpleType.getElementsByTagNameNS("*", "restriction");
                            if (restrictions.getLength() > 0) {
                                Element restriction = (Element)restrictions.item(0);
                                NodeList enumVals = restriction.getElementsByTagNameNS("*", "enumeration");
                                if (enumVals.getLength() > 0) {

                                    List<String> enumValStrs = new ArrayList<String>(enumVals.getLength());
                                    for (int j = 0; j < enumVals.getLength(); j++) {

                                        Element enumVal = (Element) enumVals.item(j);
                                        enumValStrs.add(enumVal.getAttribute("value"));
                                    }
                                    String simpleTypeName = simpleType.getAttribute("name");
                                    enumedTypes.put(simpleTypeName, enumValStrs);
                                }
                            }
                        }

                        // going to do input
                        Map msgInParts = boi.getOperation().getInput().getMessage().getParts();
                        Iterator msgInPartsIter = msgInParts.keySet().iterator();
                        while (msgInPartsIter.hasNext()) {
                            String key = (String)msgInPartsIter.next();
                            PartImpl inPart = (PartImpl)msgInParts.get(key);
                            // In document style each input part must name an element; a part
                            // declared by type gives a null element name and throws here. With
                            // several parts the last one's element becomes the request element
                            // name.
                            String myTarget = inPart.getElementName().getLocalPart();
                            this.txtOperationName.setText(myTarget != null ? myTarget : "");
                            attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
                            NodeList nl = schema.getElement().getChildNodes();

                            for (int i = 0; i < nl.getLength(); i++) {

                                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {

                                    org.w3c.dom.Element elem = (org.w3c.dom.Element) nl.item(i);

                                    // Only top-level schema elements are compared, by unprefixed
                                    // name, and only the first match is walked.
                                    if(myTarget.equals(elem.getAttribute("name"))) {

                                        recurseNodes(elem, "IN", enumedTypes);
                                        break;
                                    }

                                }
                            }
                        }

                        // now lets do the output
                        Map msgOutParts = boi.getOperation().getOutput().getMessage().getParts();
                        Iterator msgOutPartsIter = msgOutParts.keySet().iterator();
                        while (msgOutPartsIter.hasNext()) {
                            String key = (String)msgOutPartsIter.next();
                            PartImpl outPart = (PartImpl)msgOutParts.get(key);
                            String myTarget = outPart.getElementName().getLocalPart();
                            NodeList nl = schema.getElement().getChildNodes();

                            for (int i = 0; i < nl.getLength(); i++) {

                                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {

                                    org.w3c.dom.Element elem = (org.w3c.dom.Element) nl.item(i);

                                    if (myTarget.equals(elem.getAttribute("name"))) {

                                        recurseNodes(elem, "OUT", enumedTypes);
                                        break;
                                    }
                                }
                            }
                        }
					}

					//	Continue since this is RPC/Literal
					if (wsdlStyle.equalsIgnoreCase("rpc")) {
                        attributeMap.put("BINDING_STYLE", "RPC");	//needed for serialization to XML
                        // first lets find the ops input parts
                        String myTarget = boi.getName();
                        this.txtOperationName.setText(myTarget != null ? myTarget : "");
                        attributeMap.put("REQUEST_ELEMENT_NAME", this.txtOperationName.getText());//attributeMap needed for serialization to XML
                        List msgInParts = boi.getOperation().getInput().getMessage().getOrderedParts(null);

                        Iterator rpcInPartsIter = msgInParts.iterator();
                        while (rpcInPartsIter.hasNext()) {
                            PartImpl part = (PartImpl)rpcInPartsIter.next();
                            // Unlike recurseNodes, rpc values are added even in the data
                            // connection dialog.
                            createNewInValue(part.getName(), null);
                        }
                        //now lets find the out parts
                        List msgOutParts = boi.getOperation().getOutput().getMessage().getOrderedParts(null);

                        Iterator rpcOutPartsIter = msgOutParts.iterator();
                        while (rpcOutPartsIter.hasNext()) {
                            PartImpl part = (PartImpl)rpcOutPartsIter.next();
                            createNewOutValue(part.getName());
                        }
					}

					// Only the first operation whose name matches is processed.
					break;
				}
			}
		}
		catch (Exception e) {
			// reset all wsdls
			e.printStackTrace();
			String msg = e.getMessage();

			MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(
					LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") +
					":\n" +
					this.txtPath.getText() +
					"\n\n" +
					(msg != null ? msg + "\n\n" : "") +
					LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			/** reset all wsdls **/
			resetWSDLInfo(); // call function to try and wipe wsdl info
			resetInOutTabs("ALL");	// reset the combos and trees
		}
	}
}
