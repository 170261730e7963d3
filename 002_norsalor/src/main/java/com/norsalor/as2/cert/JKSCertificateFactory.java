package com.norsalor.as2.cert;

import com.helger.as2lib.cert.CertificateFactory;
import com.helger.as2lib.exception.AS2Exception;
import com.helger.as2lib.session.IAS2Session;
import com.helger.commons.collection.attr.IStringMap;
import com.helger.commons.collection.attr.StringMap;

/**
 * The certificates and private keys of the AS2 server: the Java keystore (JKS) named by the
 * filename attribute, opened with the password attribute. The keys are looked up by the x509
 * aliases of the partnerships.
 */
public class JKSCertificateFactory extends CertificateFactory {

	@Override
	public void initDynamicComponent(IAS2Session session, IStringMap parameters) throws AS2Exception {
		// The parameters are copied into a new map, so the caller's map is left unchanged.
		StringMap params = new StringMap();
		params.putAllIn(parameters);
		// Put after the copy, so JKS overrides any type attribute from the config.
		params.putIn(ATTR_TYPE, "JKS");
		super.initDynamicComponent(session, params);
	}
}
