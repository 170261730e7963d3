/*
 * Builds the WS_SECURITY credentials form with eight rows: username, password, policy, keystore,
 * keystore password, keystore type, private key password and user certificate alias. Each row is
 * seeded from the shared attributes map and bound back to its key with setCallback. At
 * construction the alias combo is filled once through WebServiceAdapter.loadX509Aliases, using the
 * keystore named in the attributes. getCredentials copies the current text of every field into a
 * RampartCredentials. The class extends the raw CredentialsComposite, so attribute values come
 * back as Object and are cast to String.
 */
package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.adapter.webservices.RampartCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.WebServiceAdapter;
import com.norsalor.util.GeneralUtil;

import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RampartCredentialsComposite extends CredentialsComposite
{
   private Label lblUsername;
   private Label lblPassword;
   private Label lblKeystore;
   private Label lblKeystorePassword;
   private Label lblKeystoreType;
   private Label lblPrivateKeyPassword;
   private Label lblPolicy;
   private Label lblUserCertAlias;
   private Text txtUsername;
   private Text txtPassword;
   private Text txtKeystore;
   private Text txtKeystorePassword;
   private Text txtKeystoreType;
   private Text txtPrivateKeyPassword;
   private Text txtPolicy;
   private Button btnUsernameEllipsis;
   private Button btnPasswordEllipsis;
   private Button btnKeystoreEllipsis;
   private Button btnKeystorePath;
   private Button btnKeystorePasswordEllipsis;
   private Button btnKeystoreTypeEllipsis;
   private Button btnPrivateKeyPasswordEllipsis;
   private Button btnPolicyEllipsis;
   private Button btnPolicyPath;
   private Button btnUserCertAliasEllipsis;
   /**
    * Editable, so the user may type an alias that the keystore load did not list.
    */
   private Combo cmbUserCertAlias;

   static
   {
      // Once this runs, the factory can build this panel for WS_SECURITY.
      CredentialsCompositeFactory.register(AuthenticationServices.WS_SECURITY, RampartCredentialsComposite.class);
   }
   
   public RampartCredentialsComposite(Composite parent, int style, Map attributes, boolean showEllipsis,
           boolean predefined)
   {
      // The superclass comes first because createWidgets reads getAttributes.
      super(parent, style, attributes, showEllipsis, predefined);
      createWidgets();
      layoutWidgets();
   }
   
   private void createWidgets()
   {
      this.lblUsername = createLabel(this, "LBL_USERNAME");
      this.lblPassword = createLabel(this, "LBL_PASSWORD");
      this.lblPolicy = createLabel(this, "LBL_POLICY");
      this.lblKeystore = createLabel(this, "LBL_KEYSTORE");
      this.lblKeystorePassword = createLabel(this, "LBL_KEYSTORE_PASSWORD");
      this.lblKeystoreType = createLabel(this, "LBL_KEYSTORE_TYPE");
      this.lblPrivateKeyPassword = createLabel(this, "LBL_PRIVATE_KEY_PASSWORD");
      this.lblUserCertAlias = createLabel(this, "LBL_USER_CERT_ALIAS");
      // Each cast needs the stored value to be a String or null; any other type throws
      // ClassCastException.
      this.txtUsername = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("USERNAME"),""));
      setCallback(txtUsername, "USERNAME");
      this.txtPassword = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("PASSWORD"),""));
      setCallback(txtPassword, "PASSWORD");
      // The password, keystore password and private key password fields all echo '*'.
      this.txtPassword.setEchoChar('*');
      this.txtPolicy = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("POLICY"),""));
      setCallback(txtPolicy, "POLICY");
      this.txtKeystore = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE"), ""));
      setCallback(txtKeystore, "KEYSTORE");
      this.txtKeystorePassword = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE_PWD"),""));
      setCallback(txtKeystorePassword, "KEYSTORE_PWD");
      this.txtKeystorePassword.setEchoChar('*');
      this.txtKeystoreType = createText(this, GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE_TYPE"),""));
      setCallback(txtKeystoreType, "KEYSTORE_TYPE");
      this.txtPrivateKeyPassword= createText(this, GeneralUtil.getOrElse((String) getAttributes().get("PRIVATE_KEY_PWD"),""));
      setCallback(txtPrivateKeyPassword, "PRIVATE_KEY_PWD");
      this.txtPrivateKeyPassword.setEchoChar('*');
      // Starts with no items; the items come from the keystore load that follows.
      this.cmbUserCertAlias = createEditableCombo(Collections.EMPTY_LIST, Option.of(""));
      setCallback(cmbUserCertAlias, "USER_CERT_ALIAS");
      // Fill the alias combo from the configured keystore
      String keystoreLoc = GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE"), "");
      // These settings are read from the attributes map, not from the text fields, so the alias
      // list reflects the values stored when the panel is built.
      String keystoreType = GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE_TYPE"), "");
      String keystorePwd = GeneralUtil.getOrElse((String) getAttributes().get("KEYSTORE_PWD"), "");
      Combo[] aliasCombos = { cmbUserCertAlias };
      // The shell is taken from the Session attribute SHELL and cast; the combo is passed inside a
      // one-element array.
      WebServiceAdapter.loadX509Aliases((Shell) Session.getAttribute("SHELL"), aliasCombos, keystoreLoc, keystoreType, keystorePwd, true);
      // Set after the load, so the combo shows the stored USER_CERT_ALIAS, or an empty string when
      // none is stored.
      cmbUserCertAlias.setText(Option.of((String) getAttributes().get("USER_CERT_ALIAS")).getOrElse(""));
      this.btnUsernameEllipsis = createEllipsisButton(this, lblUsername.getText(), txtUsername);
      this.btnPasswordEllipsis = createEllipsisButton(this, lblPassword.getText(), txtPassword);
      // The policy and keystore rows get a path button in addition to the ellipsis button, and
      // both buttons are titled with the row's label text.
      this.btnPolicyPath = createPathButton(this, lblPolicy.getText(), txtPolicy);
      this.btnPolicyEllipsis = createEllipsisButton(this, lblPolicy.getText(), txtPolicy);
      this.btnKeystorePath = createPathButton(this, lblKeystore.getText(), txtKeystore);
      this.btnKeystoreEllipsis = createEllipsisButton(this, lblKeystore.getText(), txtKeystore);
      this.btnKeystorePasswordEllipsis = createEllipsisButton(this, lblKeystorePassword.getText(), txtKeystorePassword);
      this.btnKeystoreTypeEllipsis = createEllipsisButton(this, lblKeystoreType.getText(), txtKeystoreType);
      this.btnPrivateKeyPasswordEllipsis = createEllipsisButton(this, lblPrivateKeyPassword.getText(), txtPrivateKeyPassword);
      this.btnUserCertAliasEllipsis = createEllipsisButton(this, lblUserCertAlias.getText(), cmbUserCertAlias);
   }
   
   private void layoutWidgets()
   {
      setLayout(new FormLayout());
      // Each row hangs under the previous row's label, in the order username, password, policy,
      // keystore, keystore password, keystore type, private key password, alias; only the password
      // row passes false for its ellipsis flag.
      setLinePositions(lblUsername, txtUsername, btnUsernameEllipsis, null, isShowEllipsis());
      setLinePositions(lblPassword, txtPassword, btnPasswordEllipsis, lblUsername, false);
      // This overload also places the path button, with its own showEllipsis flag.
      setLinePositions(lblPolicy, txtPolicy, btnPolicyEllipsis, lblPassword, isShowEllipsis(), btnPolicyPath, isShowEllipsis());
      setLinePositions(lblKeystore, txtKeystore, btnKeystoreEllipsis, lblPolicy, isShowEllipsis(), btnKeystorePath, isShowEllipsis());
      setLinePositions(lblKeystorePassword, txtKeystorePassword, btnKeystorePasswordEllipsis, lblKeystore, isShowEllipsis());
      setLinePositions(lblKeystoreType, txtKeystoreType, btnKeystoreTypeEllipsis, lblKeystorePassword, isShowEllipsis());
      setLinePositions(lblPrivateKeyPassword, txtPrivateKeyPassword, btnPrivateKeyPasswordEllipsis, lblKeystoreType, isShowEllipsis());
      // The alias row uses setComboPositions because its input is a Combo rather than a Text.
      setComboPositions(lblUserCertAlias, cmbUserCertAlias, btnUserCertAliasEllipsis, lblPrivateKeyPassword, isShowEllipsis());
   }

   @Override
    public RampartCredentials getCredentials()
   {
      // Username and password go to the constructor; the other settings are set one by one from
      // live widget text, and the alias is whatever the combo shows, whether typed or chosen.
      RampartCredentials rc = new RampartCredentials(txtUsername.getText(), txtPassword.getText());
      rc.setPolicy(txtPolicy.getText());
      rc.setKeyStore(txtKeystore.getText());
      rc.setKeyStoreType(txtKeystoreType.getText());
      rc.setKeyStorePassword(txtKeystorePassword.getText());
      rc.setPrivateKeyPassword(txtPrivateKeyPassword.getText());
      rc.setUserCertAlias(cmbUserCertAlias.getText());
      return rc;
   }
}
