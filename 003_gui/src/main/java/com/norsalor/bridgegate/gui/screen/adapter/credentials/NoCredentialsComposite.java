package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.adapter.webservices.NoneCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;

import java.util.Map;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The empty composite shown for NONE: the service takes no credentials.
 */
public class NoCredentialsComposite extends CredentialsComposite<NoneCredentials>
{
   /**
    * Runs when AuthenticationComposite loads this class by name, so the factory can build it for
    * NONE.
    */
   static
   {
      CredentialsCompositeFactory.register(AuthenticationServices.NONE, NoCredentialsComposite.class);
   }

   public NoCredentialsComposite(Composite parent, int style, Map<String,String> attributes, boolean showEllipsis,
           boolean predefined)
   {
      super(parent, style, attributes, showEllipsis, predefined);
      // It has no fields, so it adds no callbacks and never writes to the attributes.
      setLayout(new FormLayout());
   }

   @Override
   public NoneCredentials getCredentials()
   {
      // Always the same shared instance, whatever the attributes hold.
      return NoneCredentials.NoCredentials;
   }
}
