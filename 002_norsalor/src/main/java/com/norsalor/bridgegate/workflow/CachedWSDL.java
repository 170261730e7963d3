/*
 * Holds a parsed WSDL definition along with two Base64 strings. The first is a zip archive of the
 * WSDL text; the second is a zip of the WS-Policy element found inside it. The two-argument
 * constructor rebuilds the definition from a stored zipped string and falls back to the original
 * path if that copy does not parse. reload() fetches the document again, from a local file or by
 * HTTP GET, and regenerates the zipped string. Both paths then look for a Policy element among the
 * definition's extensibility elements and those of its imports, parse it with Neethi and store it
 * zipped. The static getPolicyCached turns that stored string back into a Policy.
 */
package com.norsalor.bridgegate.workflow;

import com.google.common.io.BaseEncoding;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyBuilder;
import org.w3c.dom.Element;

public class CachedWSDL {

    /**
     * Name of the single entry written by zipDefinition; readers take the first entry without
     * checking its name.
     */
    private static final String ZIP_ENTRY_NAME = "wsdl.xml";
    /**
     * Only the local part "Policy" is compared in getRequiredElement; the namespace URI is not
     * checked.
     */
    private final QName POLICY_QNAME = new QName("http://schemas.xmlsoap.org/ws/2004/09/policy", "Policy");

    /**
     * Stays null after the one-argument constructor until reload() succeeds, and also when the
     * cached string passed in is null or empty.
     */
    private Definition wsdlDefinition;
    private final String originalPath;
    /**
     * Base64 text of a zip holding the WSDL; the constructor stores the caller's string as given,
     * and only reload() regenerates it.
     */
    private String zippedWSDL;
    /**
     * Stays null, or keeps its earlier value, when no Policy element is found or serialization
     * fails, because serializePolicy only assigns it on success.
     */
    private String zippedWSDLPolicy;

    /**
     *
     * @param originalPath -- URL expected
     */
    public CachedWSDL(String originalPath) {
        // Nothing is loaded here; getDefinition() returns null until reload() is called.
        this.originalPath = originalPath;
    }

    /**
     *
     * @param originalPath -- URL expected
     * @param zippedWSDL -- This must be a Base64-encoded String.
     * @throws javax.wsdl.WSDLException
     */
    public CachedWSDL(String originalPath, String zippedWSDL) throws WSDLException {
        this.originalPath = originalPath;
        this.zippedWSDL = zippedWSDL;
        File localFile = null;
        try {
            // A null or empty cache is not an error: the definition stays null and nothing is
            // thrown.
            if (TextUtil.isNullOrEmpty(zippedWSDL)) {
                Log.info(getClass(), "Cached WSDL information does not exist");
            } else {
                Definition tmpDef;
                try {
                    // Invalid Base64 throws IllegalArgumentException, which the outer catch turns
                    // into a CONFIGURATION_ERROR WSDLException.
                    byte[] zippedBytes = BaseEncoding.base64().decode(zippedWSDL);
                    try (ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(zippedBytes))) {
                        // Positions the stream at the first entry, whatever its name, so the temp
                        // file receives that entry's bytes.
                        zipIn.getNextEntry();
                        // streamToTempFile closes zipIn itself; the try-with-resources close that
                        // follows repeats it.
                        localFile = streamToTempFile(zipIn);
                        wsdlDefinition = parseDefinition(localFile);
                    }
                } catch (WSDLException e) {
                    // This fallback runs only when the cached copy fails as WSDL. An existing
                    // regular file at originalPath is parsed directly; otherwise the path is read
                    // as a URI and the result is written to a new temp file. The earlier temp file
                    // was already marked deleteOnExit.
                    localFile = new File(originalPath);
                    if (!localFile.isFile()) {
                        tmpDef = parseDefinition(originalPath);
                        if (tmpDef != null) {
                            localFile = File.createTempFile("bridgegate", ".xml");
                            serialize(tmpDef, localFile);
                        }
                    } else {
                        tmpDef = parseDefinition(localFile);
                    }
                    wsdlDefinition = tmpDef;
                } finally {
                    // Removes whichever temp file localFile ends up naming, but never the file at
                    // originalPath itself.
                    if ((localFile != null) && !localFile.equals(new File(originalPath)) && !localFile.delete()) {
                        localFile.deleteOnExit();
                    }
                }
                // Policy problems are only logged, so a WSDL without a usable policy still
                // constructs.
                try {
                    Policy p = getPolicyFromWSDL();
                    serializePolicy(p);
                } catch (Exception ex) {
                    Log.error(getClass(), " reload() error getting Policy from WSDL: ", ex);
                }
            }
        } catch (Exception ex) {
            Log.error(getClass(), " CachedWSDL() error: ", ex);
            // Any other failure, including I/O errors and a failing fallback parse, leaves the
            // object unusable and is reported as a CONFIGURATION_ERROR.
            throw new WSDLException("CONFIGURATION_ERROR", "Could not connect to " + originalPath + " Error: " + ex.getLocalizedMessage());
        }

    }

    public Definition getDefinition() {
        return wsdlDefinition;
    }

    public String getZippedWSDL() {
        return zippedWSDL;
    }

    public String getZippedWSDLPolicy() {
        return zippedWSDLPolicy;
    }

    /**
     * Mechanism for adding custom headers to the URLConnection object.
     *
     * @param connection
     * @throws BridgeGateException
     */
    protected void addHeaders(HttpURLConnection connection) throws BridgeGateException {
    }

    /**
     * This will re-retrieve the WSDL and load/parse it again.
     *
     * @throws java.io.IOException
     * @throws javax.wsdl.WSDLException
     */
    public void reload() throws IOException, WSDLException {
        File localFile = null;
        try {
            Definition tmpDef;
            localFile = new File(originalPath);
            // Anything that is not an existing regular file is treated as a URL; a malformed one
            // surfaces as an IOException, since MalformedURLException is one.
            if (!localFile.isFile()) {
                URL url = new URL(originalPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    // Hook for subclasses to add request headers; a BridgeGateException from it
                    // becomes a CONFIGURATION_ERROR below.
                    addHeaders(conn);
                    conn.setRequestMethod("GET");
                    // A non-200 reply throws a WSDLException that the catch below handles, so the
                    // reader then fetches the URI itself.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream inStream = conn.getInputStream()) {
                            localFile = streamToTempFile(inStream);
                        }
                        tmpDef = parseDefinition(localFile);
                    } else {
                        throw new WSDLException("OTHER_ERROR", "Could not connect to " + originalPath + " Error: " + conn.getResponseMessage());
                    }
                } catch (WSDLException e) {
                    // Also covers a downloaded copy that fails to parse. The definition is written
                    // back to a temp file so zipDefinition has a file to read.
                    tmpDef = parseDefinition(originalPath);
                    if (tmpDef != null) {
                        localFile = File.createTempFile("bridgegate", ".xml");
                        serialize(tmpDef, localFile);
                    }
                } catch (BridgeGateException e) {
                    throw new WSDLException("CONFIGURATION_ERROR", "Could not connect to " + originalPath + " Error: " + e.getLocalizedMessage());
                }
            } else {
                // The original path is a local file: parse it directly.
                tmpDef = parseDefinition(localFile);
            }
            // Zipping happens before either field is assigned, so an I/O failure here leaves the
            // previous definition and zipped string in place.
            String tmpZipped = zipDefinition(localFile);
            wsdlDefinition = tmpDef;
            zippedWSDL = tmpZipped;
            try {
                // Runs after the assignments so getPolicyFromWSDL sees the new definition.
                Policy p = getPolicyFromWSDL();
                serializePolicy(p);
            } catch (Exception ex) {
                Log.error(getClass(), " reload() error getting Policy from WSDL: ", ex);
            }
        } finally {
            // Deletes the downloaded or serialized temp file but never the configured local file.
            if ((localFile != null) && !localFile.equals(new File(originalPath)) && !localFile.delete()) {
                localFile.deleteOnExit();
            }
        }
    }

    /**
     * Copies in 32 KiB chunks to a temp file marked deleteOnExit at once. The input stream is
     * always closed, even when writing fails.
     */
    private File streamToTempFile(final InputStream inStream) throws IOException {
        File localFile = File.createTempFile("wsDef", ".wsdl");
        localFile.deleteOnExit();
        try (OutputStream localOut = new FileOutputStream(localFile)) {
            byte[] buff = new byte[32 * 1024];
            int bytesRead;
            while ((bytesRead = inStream.read(buff)) != -1) {
                localOut.write(buff, 0, bytesRead);
            }
        } finally {
            inStream.close();
        }
        return localFile;
    }

    /**
     * The canonical file path is handed to the reader as a URI, so relative imports resolve
     * against the file's directory.
     */
    private Definition parseDefinition(final File localFile) throws IOException, WSDLException {
        WSDLFactory wsdlfactory = WSDLFactory.newInstance();
        WSDLReader wsdlreader = wsdlfactory.newWSDLReader();
        return wsdlreader.readWSDL(localFile.getCanonicalPath());
    }

    /**
     * The reader itself resolves the string, so it may be a URL or a path.
     */
    private Definition parseDefinition(final String uri) throws WSDLException {
        WSDLFactory wsdlfactory = WSDLFactory.newInstance();
        WSDLReader wsdlreader = wsdlfactory.newWSDLReader();
        return wsdlreader.readWSDL(uri);
    }

    /**
     * Builds this reader from a named factory class and turns off both the loading of imported
     * documents and XML Schema parsing.
     */
    private Definition parseDefinitionNoExternal(final File localFile) throws IOException, WSDLException {
        final WSDLFactory wsdlFactory = WSDLFactory.newInstance("com.ibm.wsdl.factory.WSDLFactoryImpl");
        final WSDLReader wsdlreader = wsdlFactory.newWSDLReader();
        wsdlreader.setFeature("javax.wsdl.importDocuments", false);
        wsdlreader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
        return wsdlreader.readWSDL(localFile.getCanonicalPath());
    }

    /**
     * Same settings as the File overload, but reads the given URI string directly.
     */
    private Definition parseDefinitionNoExternal(final String uri) throws IOException, WSDLException {
        final WSDLFactory wsdlFactory = WSDLFactory.newInstance("com.ibm.wsdl.factory.WSDLFactoryImpl");
        final WSDLReader wsdlreader = wsdlFactory.newWSDLReader();
        wsdlreader.setFeature("javax.wsdl.importDocuments", false);
        wsdlreader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
        return wsdlreader.readWSDL(uri);
    }

    /**
     * Overwrites the file with the writer's serialization of the definition.
     */
    private void serialize(final Definition definition, final File localFile) throws IOException, WSDLException {
        WSDLFactory factory = WSDLFactory.newInstance();
        WSDLWriter writer = factory.newWSDLWriter();

        try (OutputStream localOut = new FileOutputStream(localFile)) {
            writer.writeWSDL(
                    definition,
                    localOut
            );
        }
    }

    /**
     * The zip stream is closed by the try block before encoding, which finishes the archive.
     * Calling toByteArray inside the block would return an incomplete zip.
     */
    private String zipDefinition(final File localFile) throws IOException {
        ByteArrayOutputStream zippedBytes = new ByteArrayOutputStream();
        try (InputStream localFileIn = new FileInputStream(localFile); ZipOutputStream zipOutStream = new ZipOutputStream(zippedBytes)) {
            zipOutStream.putNextEntry(new ZipEntry(ZIP_ENTRY_NAME));
            byte[] buff = new byte[32 * 1024];
            int bytesRead;
            while ((bytesRead = localFileIn.read(buff)) != -1) {
                zipOutStream.write(buff, 0, bytesRead);
            }
        }
        //Return a Base64-encoded String with the zipped definition as content.
        return BaseEncoding.base64().encode(zippedBytes.toByteArray());
    }

    /**
     * Returns null when there is no definition, when no extensibility elements are found, when no
     * Policy element matches, or on any error.
     */
    private Policy getPolicyFromWSDL() throws IOException {
        Policy p = null;
        try {
            Definition wsdl = wsdlDefinition;
            if (wsdl != null) {
                List<ExtensibilityElement> elements = getExtensibilityElements(wsdl);
                if ((elements != null) && !elements.isEmpty()) {
                    // A null result here makes loadPolicy(Element) return null without parsing.
                    Element policyElement = getRequiredElement(elements, POLICY_QNAME);
                    p = loadPolicy(policyElement);
                }
            }
        } catch (Exception e) {
            Log.error(getClass(), " getPolicyFromWSDL() error: ", e);
        }
        return p;
    }

    /**
     * Collects the definition-level and Types-level extensibility elements, but only when a Types
     * section exists. It then recurses into every imported definition, so the current document's
     * elements come before those of its imports. An exception is logged and the partial list is
     * returned.
     */
    private List<ExtensibilityElement> getExtensibilityElements(final Definition definition) {
        List<ExtensibilityElement> elements = new ArrayList<>();
        try {
            Definition wsdl = definition;
            if (wsdl != null) {
                Types types = wsdl.getTypes();
                if (types != null) {
                    elements.addAll(wsdl.getExtensibilityElements());
                    elements.addAll(types.getExtensibilityElements());
                }
                Iterator<List<Import>> wsdlImports = wsdl.getImports().values().iterator();
                List<Import> imports;
                while (wsdlImports.hasNext()) {
                    imports = wsdlImports.next();
                    for (Import i : imports) {
                        elements.addAll(getExtensibilityElements(i.getDefinition()));
                    }
                }
            }
        } catch (Exception e) {
            Log.error(getClass(), " getPolicyFromWSDL() error: ", e);
        }
        return elements;
    }

    /**
     * Returns the DOM element of the first UnknownExtensibilityElement whose local name matches. A
     * null local name, possible in a DOM built without namespaces, throws here; that is logged and
     * the method returns null.
     */
    private Element getRequiredElement(final List<?> extElements, final QName elementQName) {
        Element retVal = null;
        try {
            boolean nameMatch;
            for (Object extElement : extElements) {
                if (extElement instanceof UnknownExtensibilityElement) {
                    Element candidate = ((UnknownExtensibilityElement) extElement).getElement();
                    nameMatch = candidate.getLocalName().equals(elementQName.getLocalPart());
                    if (nameMatch) {
                        retVal = candidate;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.error(getClass(), " getRequiredElement() error: ", ex);
        }
        return retVal;
    }

    /**
     * Reverses serializePolicy: decode Base64, unzip the first entry into a temp file, parse it
     * with Neethi. Null or empty input, or any error, gives null.
     */
    public static Policy getPolicyCached(final String zippedWSDLPolicy) {
        Policy p = null;
        try {
            if (TextUtil.isNullOrEmpty(zippedWSDLPolicy)) {
                Log.info(CachedWSDL.class, "Cached WSDL information does not exist");
            } else {
                byte[] zippedBytes = BaseEncoding.base64().decode(zippedWSDLPolicy);
                try (ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(zippedBytes))) {
                    // A throwaway instance with an empty path exists only to reach the private
                    // helpers; its constructor loads nothing.
                    CachedWSDL instance = new CachedWSDL("");
                    zipIn.getNextEntry();
                    File localFile = instance.streamToTempFile(zipIn);
                    p = instance.loadPolicy(localFile);
                    // The delete result is ignored; streamToTempFile already marked the file
                    // deleteOnExit.
                    localFile.delete();
                }
            }
        } catch (Exception ex) {
            Log.error(CachedWSDL.class, " getPolicyCached() error: ", ex);
        }
        return p;
    }

    /**
     * Builds an Axiom tree from the file and lets Neethi's PolicyBuilder read the document
     * element. A missing file gives null, and parse errors are logged only at debug level.
     */
    private Policy loadPolicy(final File policyFile) {
        Policy retPolicy = null;
        try {
            if ((policyFile != null) && policyFile.exists()) {
                try (FileInputStream fis = new FileInputStream(policyFile.getAbsolutePath())) {
                    @SuppressWarnings("deprecation")
                    OMXMLParserWrapper builder = OMXMLBuilderFactory.createOMBuilder(fis);
                    OMElement documentElement = builder.getDocumentElement();
                    // Get the policy from the policy document element
                    PolicyBuilder pb = new PolicyBuilder();
                    retPolicy = pb.getPolicy(documentElement);
                }
            }
        } catch (Exception ex) {
            Log.debug(getClass(), " loadPolicy(File) error: ", ex);
        }
        return retPolicy;
    }

    /**
     * Neethi needs an Axiom element, so the DOM element is written to a temp file with an identity
     * transform and re-read through the file overload.
     */
    private Policy loadPolicy(final Element element) {
        Policy retPolicy = null;
        File tempFile = null;
        try {
            if (element != null) {
                tempFile = File.createTempFile("bridgegate", ".xml");
                //Create a temp snapshot of the policy Element
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                Result output = new StreamResult(tempFile);
                Source input = new DOMSource(element);
                transformer.transform(input, output);

                retPolicy = loadPolicy(tempFile);
            }
        } catch (Exception ex) {
            Log.error(getClass(), " loadPolicy(Element) error: ", ex);
        } finally {
            if ((tempFile != null) && !tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
        return retPolicy;
    }

    /**
     * Serializes the policy with StAX into a string, writes it to a temp file and zips that into
     * zippedWSDLPolicy. A null policy leaves the field untouched.
     */
    private void serializePolicy(final Policy p) {
        File tempFile = null;
        try {
            if (p != null) {
                StringBuffer sb;
                try (StringWriter sw = new StringWriter()) {
                    XMLOutputFactory f = XMLOutputFactory.newInstance();
                    XMLStreamWriter writer = f.createXMLStreamWriter(sw);
                    p.serialize(writer);
                    writer.flush();
                    sw.flush();
                    sb = sw.getBuffer();
                }
                if (sb != null) {
                    // Uses the platform default charset to turn the string into bytes.
                    byte[] bytes = sb.toString().getBytes();
                    tempFile = File.createTempFile("bridgegate", ".xml");
                    //Add the new definition to the temp file
                    try (
                            InputStream inStream = new ByteArrayInputStream(bytes);
                            OutputStream localOut = new FileOutputStream(tempFile)) {
                        byte[] buff = new byte[32 * 1024];
                        int bytesRead;
                        while ((bytesRead = inStream.read(buff)) != -1) {
                            localOut.write(buff, 0, bytesRead);
                        }
                        // FileOutputStream is unbuffered, so the bytes are already in the file
                        // even though localOut is still open.
                        zippedWSDLPolicy = zipDefinition(tempFile);
                    }
                }
            }
        } catch (Exception ex) {
            Log.error(getClass(), " serializePolicy() error: ", ex);
        } finally {
            if ((tempFile != null) && !tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
    }
}
