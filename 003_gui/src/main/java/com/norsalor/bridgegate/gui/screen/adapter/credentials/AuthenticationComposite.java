/*
 * Lets the user choose an authentication service from a combo and shows, below it, a credentials
 * panel that CredentialsCompositeFactory builds for that service. One attributes map is shared by
 * reference with the current child panel. Choosing a service writes it under AUTHENTICATE,
 * disposes the old child and builds a new one. The static initializer loads the panel classes so
 * that their own static blocks can register them with the factory before any child is requested.
 */
package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.adapter.webservices.Credentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.util.GeneralUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AuthenticationComposite extends BridgeGateComposite
{
   /**
    * The current child panel, replaced on every selection; it is null only until the constructor's
    * first createCredentialsComposite call.
    */
   private CredentialsComposite<? extends Credentials> credentialsComposite = null;
   private final EnumSet<AuthenticationServices> availableServices;
   private Combo cmbAuthentication;
   private Label lblAuthentication;
   /**
    * showEllipsis and predefined are not used here; they are passed on to each child the factory
    * builds.
    */
   private boolean showEllipsis;
   private boolean predefined;
   /**
    * The listener writes into this map and it is handed to every child, so it must be non-null and
    * mutable.
    */
   private Map<String, String> attributes;
   
    public boolean isPredefined()
    {
        return predefined;
    }
    
    
   
   static
   {
    // Load the credentials composites so that they register with the factory
    try {
        // Class.forName initializes each class, which runs its static block; a
        // ClassNotFoundException skips every later name, because all of them share one try.
        Class.forName("com.norsalor.bridgegate.gui.screen.adapter.credentials.NoCredentialsComposite");
        Class.forName("com.norsalor.bridgegate.gui.screen.adapter.credentials.BasicCredentialsComposite");
        Class.forName("com.norsalor.bridgegate.gui.screen.adapter.credentials.BridgegateCredentialsComposite");
        Class.forName("com.norsalor.bridgegate.gui.screen.adapter.credentials.KerberosCredentialsComposite");
        Class.forName("com.norsalor.bridgegate.gui.screen.adapter.credentials.RampartCredentialsComposite");
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    }
   }

   
   public AuthenticationComposite(Composite parent, int style, EnumSet<AuthenticationServices> svcs,
           Map<String, String> attributes, boolean showEllipsis, boolean predefined)
   {
      super(parent, style);
      this.availableServices = svcs;
      this.setLayout(new FormLayout());
      // layout() casts this to FormData, so the layout data must stay a FormData.
      setLayoutData(new FormData());
      this.showEllipsis = showEllipsis;
      this.predefined = predefined;
      this.attributes = attributes;
      createWidgets();
      // No child exists yet, so this places only the label and combo; createCredentialsComposite
      // positions the child and lays out again.
      layoutWidgets();
      createCredentialsComposite(AuthenticationServices.valueOf(cmbAuthentication.getText()));
   }
   
   public Map<String,String> getAttributes()
   {
       return attributes;
   }
   
   public void setAttributes(Map<String,String> attributes)
   {
       this.attributes = attributes;
       if (credentialsComposite != null)
           credentialsComposite.setAttributes(attributes);
   }
   
   private void layoutWidgets()
   {
      setLabelPosition(lblAuthentication, null);
      setComboPosition(cmbAuthentication, null);
      if (credentialsComposite != null) setCompositePosition(credentialsComposite, lblAuthentication);
   }
   
   private void createWidgets()
   {
      lblAuthentication = createLabel(this, "LBL_AUTHENTICATION");
      // A missing AUTHENTICATE entry falls back to NONE; a value that is not a constant name makes
      // valueOf throw IllegalArgumentException.
      AuthenticationServices authService = AuthenticationServices.valueOf(GeneralUtil.getOrElse(attributes.get("AUTHENTICATE"),"NONE"));
      cmbAuthentication = createCombo(getValues(availableServices), Some.of(authService.toString()));
      cmbAuthentication.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // The choice is stored before the child is rebuilt, so the new child receives a map
            // that already names its service.
            attributes.put("AUTHENTICATE", cmbAuthentication.getText());
            createCredentialsComposite(AuthenticationServices.valueOf(cmbAuthentication.getText()));
         }
      });
   }
   
   private void createCredentialsComposite(AuthenticationServices svc)
   {
      if (credentialsComposite != null)
      {
         if (!credentialsComposite.isDisposed()) credentialsComposite.dispose();
      }
      credentialsComposite = CredentialsCompositeFactory.create(svc, this, attributes, showEllipsis, isPredefined());
      // Layout is redone after the field is reassigned, so setCompositePosition anchors the new
      // child under the label.
      layoutWidgets();
      layout();
   }
   
   @Override
   public void layout()
   {
        FormData data = (FormData) getLayoutData();
        // Every layout pass resets the height hint to 1 before SWT lays out the children.
        data.height = 1;
       super.layout();
   }
   
   /**
    * Produces strings in EnumSet iteration order, which is declaration order; an empty set gives
    * an empty list.
    */
   private <T extends Enum<T>> Iterable<String> getValues(EnumSet<T> eset)
   {
      ImmutableList.Builder<String> builder = ImmutableList.builder();
      for (T t : eset)
      {
         builder.add(t.toString());
      }
      return builder.build();
   }
   
   public Credentials getCredentials()
   {
      return (credentialsComposite == null) ? Credentials.NoCredentials : credentialsComposite.getCredentials();
   }
   
   /**
    * Stand-alone demo that opens a resizable shell offering NONE, BASIC and KERBEROS, with sample
    * username and password values; with no AUTHENTICATE entry the combo starts at NONE.
    */
   public static void main(String[] args)
   {
      Display display = new Display();
      Session.setAttribute("DISPLAY", display);
      Shell s = new Shell(display, SWT.RESIZE);
      s.setSize(400, 600);
      // The ImmutableMap is copied into a HashMap because the selection listener puts into the
      // attributes map.
      new AuthenticationComposite(s, 0, EnumSet.of(AuthenticationServices.NONE, 
              AuthenticationServices.BASIC, AuthenticationServices.KERBEROS),
              new HashMap<String,String>(ImmutableMap.of("USERNAME","test","PASSWORD","password")), true, false);
      s.setLayout(new FillLayout());
      s.open();
      while (!s.isDisposed())
      {
         if (!display.readAndDispatch()) display.sleep();
      }
      display.dispose();
   }
}
