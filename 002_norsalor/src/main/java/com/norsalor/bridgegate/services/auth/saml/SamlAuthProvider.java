/*
 * Turns the SAML parameters of the inherited authService into a redirect URL: the URL, issuer,
 * certificate, group and destination values feed AuthNRequestBuilder, and the resulting
 * AuthnRequest is marshalled to XML, raw-deflated, Base64-encoded and URL-encoded, then appended
 * to the SAML_URL value as the SAMLRequest query parameter. authenticate() with no arguments only
 * reports whether that URL could be built; the username and password variant and doesExist always
 * return false, and a user's group list is just the username.
 */
package com.norsalor.bridgegate.services.auth.saml;

import com.norsalor.bridgegate.services.auth.AuthProviderException;
import com.norsalor.bridgegate.services.auth.AuthService;
import com.norsalor.bridgegate.services.auth.BaseAuthProvider;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class SamlAuthProvider extends BaseAuthProvider {

  @Override
  public boolean authenticate(String pUsername, String pPassword) throws AuthProviderException {
    return false;
  }

  @Override
  public boolean authenticate() throws AuthProviderException {

    try {
      // The built URL is discarded; any exception, including one from marshalling, is printed and
      // turned into false.
      fetchRequestInfo();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public String fetchRequestInfo() throws Exception {

    AuthNRequestBuilder authNRequestBuilder = new AuthNRequestBuilder();
    Hashtable<String, String> params = this.authService.getParameters();
    String assertionConsumerServiceUrl = "";
    String issuerId = "";
    String cert = "";
    String grp = "";
    String destination = "";

    // A missing key comes back as null from Hashtable.get and is passed on to the builder as null.
    assertionConsumerServiceUrl = params.get(AuthService.PARAM_SAML_URL);
    issuerId = params.get(AuthService.PARAM_SAML_ISSUER_ID);
    cert = params.get(AuthService.PARAM_SAML_CERT);
    grp = params.get(AuthService.PARAM_SAML_GROUP);
    destination = params.get(AuthService.PARAM_SAML_DESTINATION);

    AuthnRequest authRequest = authNRequestBuilder.buildAuthenticationRequest(assertionConsumerServiceUrl, issuerId, cert, grp, destination);

    String samlRequest = generateSAMLRequest(authRequest);
    String url = assertionConsumerServiceUrl + "?SAMLRequest=" + samlRequest;

    return url;
  }

  /**
   * Generate SAML Request
   */
  public String generateSAMLRequest(AuthnRequest authRequest) throws Exception {
    try {
      // Bootstrapping runs on every call; a ConfigurationException is only printed, and the
      // marshaller lookup below relies on the registrations bootstrapping sets up.
      DefaultBootstrap.bootstrap();
    } catch (ConfigurationException ce) {
      ce.printStackTrace();
    }

    Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(authRequest);

    Element authDOM = marshaller.marshall(authRequest);

    StringWriter rspWrt = new StringWriter();
    XMLHelper.writeNode(authDOM, rspWrt);
    String messageXML = rspWrt.toString();

    String samlRequest = "";
    // nowrap set to true gives raw DEFLATE output without the zlib header or checksum, the form
    // the SAML HTTP-Redirect binding expects.
    Deflater deflater = new Deflater(Deflater.DEFLATED, true);
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater);
      deflaterOutputStream.write(messageXML.getBytes());
      // Closing finishes the compressed stream; reading the byte array before this would yield
      // incomplete data.
      deflaterOutputStream.close();

      // DONT_BREAK_LINES keeps the Base64 text on one line; URL encoding is still needed
      // afterwards because Base64 output can contain +, / and =.
      samlRequest = Base64.encodeBytes(byteArrayOutputStream.toByteArray(), Base64.DONT_BREAK_LINES);
    } finally {
      try {
        if (deflater != null) {
          // A Deflater passed in to the stream is not ended by the stream's close, so it is ended
          // here to free its native memory.
          deflater.end();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return URLEncoder.encode(samlRequest, "UTF-8");
  }

  @Override
  public boolean doesExist(String pUsername) throws AuthProviderException {
    return false;
  }

  @Override
  public List<String> getGroupNamesForUser(String pUsername) throws AuthProviderException {
    return Arrays.asList(pUsername);
  }
}
