/*
 * Shows username and password fields seeded from the shared attributes map and binds each field
 * back to its key through setCallback. getCredentials turns their current text into
 * BasicCredentials. The static block registers the class with CredentialsCompositeFactory under
 * BASIC once the class is initialized.
 */
package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.adapter.webservices.BasicCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.util.GeneralUtil;

import java.util.Map;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BasicCredentialsComposite extends CredentialsComposite<BasicCredentials>
{
   private Label lblUsername;
   private Label lblPassword;
   private Text txtUsername;
   private Text txtPassword;
   private Button btnUsernameEllipsis;
   private Button btnPasswordEllipsis;
   
   static
   {
      CredentialsCompositeFactory.register(AuthenticationServices.BASIC, BasicCredentialsComposite.class);
   }
   
   public BasicCredentialsComposite(Composite parent, int style, Map<String,String> attributes, boolean showEllipsis,
           boolean predefined)
   {
      // The superclass is set up first because createWidgets reads getAttributes; the widgets must
      // exist before layoutWidgets positions them.
      super(parent, style, attributes, showEllipsis, predefined);
      createWidgets();
      layoutWidgets();
   }
   
   private void createWidgets()
   {
      this.lblUsername = createLabel(this, "LBL_USERNAME");
      this.lblPassword = createLabel(this, "LBL_PASSWORD");
      this.txtUsername = createText(this, GeneralUtil.getOrElse(getAttributes().get("USERNAME"),""));
      setCallback(txtUsername, "USERNAME");
      this.txtPassword = createText(this, GeneralUtil.getOrElse(getAttributes().get("PASSWORD"),""));
      setCallback(txtPassword, "PASSWORD");
      // Masks the password on screen, while getCredentials still reads the real text.
      this.txtPassword.setEchoChar('*');
      // The labels are created first because their text is passed to each ellipsis button.
      this.btnUsernameEllipsis = createEllipsisButton(this, lblUsername.getText(), txtUsername);
      this.btnPasswordEllipsis = createEllipsisButton(this, lblPassword.getText(), txtPassword);
   }
   
   private void layoutWidgets()
   {
      setLayout(new FormLayout());
      setLinePositions(lblUsername, txtUsername, btnUsernameEllipsis, null, isShowEllipsis());
      // The password row hangs under the username label and passes false, so only the username row
      // follows isShowEllipsis.
      setLinePositions(lblPassword, txtPassword, btnPasswordEllipsis, lblUsername, false);
   }

   @Override
    public BasicCredentials getCredentials()
   {
      // Reads the text at call time, so edited fields are reflected; empty fields give empty
      // strings.
      return new BasicCredentials(txtUsername.getText(), txtPassword.getText());
   }
}
