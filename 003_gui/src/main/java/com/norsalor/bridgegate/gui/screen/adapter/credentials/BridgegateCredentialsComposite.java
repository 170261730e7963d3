package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.auth.AuthenticationServices;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Username and password of a BridgeGate server login (BRIDGEGATE). The fields and attribute keys
 * (USERNAME, PASSWORD) are the same as for BASIC.
 */
public class BridgegateCredentialsComposite extends BasicCredentialsComposite
{
   /**
    * Runs when AuthenticationComposite loads this class by name, so the factory can build it for
    * BRIDGEGATE.
    */
   static
   {
      CredentialsCompositeFactory.register(AuthenticationServices.BRIDGEGATE, BridgegateCredentialsComposite.class);
   }

   /**
    * Keep this exact parameter list: CredentialsCompositeFactory looks the constructor up by
    * reflection with these types.
    */
   public BridgegateCredentialsComposite(Composite parent, int style, Map<String,String> attributes, boolean showEllipsis,
           boolean predefined)
   {
      // All fields and callbacks come from BasicCredentialsComposite.
      super(parent, style, attributes, showEllipsis, predefined);
   }
}
