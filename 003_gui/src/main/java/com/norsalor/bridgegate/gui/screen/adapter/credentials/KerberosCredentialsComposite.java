/*
 * Shows username, password and realm fields seeded from the shared attributes map under USERNAME,
 * PASSWORD and REALM, and binds each field back to its key through setCallback. getCredentials
 * builds KerberosCredentials from their current text. The static block prints a line and registers
 * the class with CredentialsCompositeFactory under KERBEROS. The class must therefore be
 * initialized before the factory is asked for that service.
 */
package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.util.GeneralUtil;

import java.util.Map;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KerberosCredentialsComposite extends CredentialsComposite<KerberosCredentials>
{
   private Label lblUsername;
   private Label lblPassword;
   private Label lblRealm;
   private Text txtUsername;
   private Text txtPassword;
   private Text txtRealm;
   private Button btnUsernameEllipsis;
   private Button btnPasswordEllipsis;
   private Button btnRealmEllipsis;

   static
   {
      System.out.println("Registering "+KerberosCredentialsComposite.class.getCanonicalName());
      CredentialsCompositeFactory.register(AuthenticationServices.KERBEROS, KerberosCredentialsComposite.class);
   }
   
   public KerberosCredentialsComposite(Composite parent, int style, Map<String,String> attributes, boolean showEllipsis,
           boolean predefined)
   {
      // The superclass comes first because createWidgets reads getAttributes; layoutWidgets needs
      // the widgets already created.
      super(parent, style, attributes, showEllipsis, predefined);
      System.out.println("Creating kerberos credentials composite");
      createWidgets();
      layoutWidgets();
   }
   
   private void createWidgets()
   {
      this.lblUsername = createLabel(this, "LBL_USERNAME");
      this.lblPassword = createLabel(this, "LBL_PASSWORD");
      this.lblRealm = createLabel(this, "LBL_REALM");
      // A missing attribute starts its field empty.
      this.txtUsername = createText(this, GeneralUtil.getOrElse(getAttributes().get("USERNAME"),""));
      setCallback(txtUsername, "USERNAME");
      this.txtPassword = createText(this, GeneralUtil.getOrElse(getAttributes().get("PASSWORD"), ""));
      setCallback(txtPassword, "PASSWORD");
      this.txtPassword.setEchoChar('*');
      this.txtRealm = createText(this, GeneralUtil.getOrElse(getAttributes().get("REALM"),""));
      setCallback(txtRealm, "REALM");
      // The labels exist already because their text titles each ellipsis button.
      this.btnUsernameEllipsis = createEllipsisButton(this, lblUsername.getText(), txtUsername);
      this.btnPasswordEllipsis = createEllipsisButton(this, lblPassword.getText(), txtPassword);
      this.btnRealmEllipsis = createEllipsisButton(this, lblRealm.getText(), txtRealm);
   }
   
   private void layoutWidgets()
   {
      setLayout(new FormLayout());
      setLinePositions(lblUsername, txtUsername, btnUsernameEllipsis, null, isShowEllipsis());
      // Each row is anchored under the previous row's label; the password row passes false, while
      // the username and realm rows follow isShowEllipsis.
      setLinePositions(lblPassword, txtPassword, btnPasswordEllipsis, lblUsername, false);
      setLinePositions(lblRealm, txtRealm, btnRealmEllipsis, lblPassword, isShowEllipsis());
   }

   @Override
    public KerberosCredentials getCredentials()
   {
      // The fields are read live, so the result includes edits made since construction.
      return new KerberosCredentials(txtUsername.getText(), txtPassword.getText(), txtRealm.getText());
   }
}
