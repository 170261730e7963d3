package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.auth.AuthenticationServices;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the credentials composite of an authentication service. Each composite class registers
 * itself for its service in a static block.
 */
public class CredentialsCompositeFactory
{
   /**
    * Filled only by the static blocks of the composite classes. Until a class is loaded its
    * service has no entry, and create returns null for it.
    */
   private static final Map<AuthenticationServices, Class<? extends CredentialsComposite>> composites =
         new HashMap<AuthenticationServices, Class<? extends CredentialsComposite>>();

   public static synchronized void register(AuthenticationServices svc, Class<? extends CredentialsComposite> type)
   {
      // A second registration for the same service replaces the first.
      composites.put(svc, type);
   }

   /**
    * A new composite for the service, or null when none is registered (the service needs no
    * credentials).
    */
   public static synchronized CredentialsComposite create(AuthenticationServices svc, Composite parent,
         Map<String, String> attributes, boolean showEllipsis, boolean predefined)
   {
      Class<? extends CredentialsComposite> type = composites.get(svc);
      if (type == null)
      {
         return null;
      }
      try
      {
         // The style is always SWT.NONE. A class without this public constructor, or one whose
         // constructor throws, ends in IllegalStateException.
         return type.getConstructor(Composite.class, int.class, Map.class, boolean.class, boolean.class)
               .newInstance(parent, SWT.NONE, attributes, showEllipsis, predefined);
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException("Cannot build the credentials composite for " + svc, e);
      }
   }
}
