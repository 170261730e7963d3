package com.norsalor.bridgegate.services.auth.saml;

import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.NameIDType;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;

/**
 * Builds the SAML 2 authentication request BridgeGate sends to the identity provider: issued by
 * issuerId, answered to assertionConsumerServiceUrl over HTTP POST.
 */
public class AuthNRequestBuilder {

	/**
	 * @param cert the provider certificate (not needed to build the request)
	 * @param group the SP name qualifier the returned name id belongs to, when set
	 */
	public AuthnRequest buildAuthenticationRequest(String assertionConsumerServiceUrl, String issuerId, String cert,
			String group, String destination) throws ConfigurationException {
		// Sets up OpenSAML's builders; without it getBuilderFactory has none for the elements
		// below. It runs on every build.
		DefaultBootstrap.bootstrap();
		XMLObjectBuilderFactory builders = Configuration.getBuilderFactory();

		Issuer issuer = (Issuer) builders.getBuilder(Issuer.DEFAULT_ELEMENT_NAME).buildObject(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(issuerId);

		NameIDPolicy policy = (NameIDPolicy) builders.getBuilder(NameIDPolicy.DEFAULT_ELEMENT_NAME)
				.buildObject(NameIDPolicy.DEFAULT_ELEMENT_NAME);
		// Any name id format is accepted, and the provider may create a new identifier for the
		// user.
		policy.setFormat(NameIDType.UNSPECIFIED);
		policy.setAllowCreate(Boolean.TRUE);
		// A null or empty group leaves SPNameQualifier out of the policy.
		if (group != null && !group.isEmpty()) {
			policy.setSPNameQualifier(group);
		}

		AuthnRequest request = (AuthnRequest) builders.getBuilder(AuthnRequest.DEFAULT_ELEMENT_NAME)
				.buildObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
		// A SAML ID must be a valid XML ID, which cannot start with a digit; the underscore keeps
		// a random UUID valid.
		request.setID("_" + UUID.randomUUID());
		request.setVersion(SAMLVersion.VERSION_20);
		request.setIssueInstant(new DateTime());
		request.setIssuer(issuer);
		request.setNameIDPolicy(policy);
		request.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
		request.setAssertionConsumerServiceURL(assertionConsumerServiceUrl);
		// Neither forces a fresh login nor forbids the provider from prompting the user.
		request.setForceAuthn(Boolean.FALSE);
		request.setIsPassive(Boolean.FALSE);
		// A null or empty destination leaves the attribute out.
		if (destination != null && !destination.isEmpty()) {
			request.setDestination(destination);
		}
		return request;
	}
}
