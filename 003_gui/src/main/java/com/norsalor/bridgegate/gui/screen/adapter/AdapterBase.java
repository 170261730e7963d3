/*
 * Shared base for adapter settings panels. It holds the attribute map being edited, the predefined
 * map it is compared against, the composite the panel draws on, and compression widget fields that
 * subclasses may fill. Subclasses implement init and the two create methods. getFontForControl
 * marks edited values in bold, enableDisableDecryption ties the encryption buttons to the
 * compression choice, and the static loadX509Aliases fills combos from a keystore.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AdapterBase {

	/**
	 * Supplies the default keystore path and password that loadX509Aliases falls back to when the
	 * caller gives none.
	 */
	private static BridgeGateController bc = BridgeGateController.getInstance();

	public HashMap attributeMap;
	HashMap predefinedAttrMap;
	public Composite adapterComposite;
	
	public Combo cmbZipType, cmbAS2Compression;
	public Text txtZipFileName, txtZipPassword, txtDecompressToDir;
	public Label lblDecompressToDir, lblZipFileName, lblZipType, lblAS2Compression;
	public Button btnZip, btnZipPasswordEllipse, btnDecompressToDir,
	btnSpecifyDecompressionDir, btnUseZipPassword, btnZipFileName, btnUseDecompression, btnAS2Compression;
	public MenuItem  btnZipMenuItem;
	public void setAdapterMap(HashMap attributeMap){
		this.attributeMap = attributeMap;
	}
	
	public HashMap getAdapterMap(){
		return this.attributeMap ; 
	}
	abstract public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask);
	
	abstract public void createOutboundAdapter(Composite adapterComposite);
	abstract public void createInboundAdapter(Composite adapterComposite);
	

	/**
	 * Returns bold when the current value is non-null and differs from the predefined value,
	 * ignoring case. For example, "30" against "60" is bold and "queue" against "QUEUE" is plain.
	 * A null current value, or a null predefined map, always gives the plain font.
	 */
	Font getFontForControl(String key){
		Font font;
		if(predefinedAttrMap != null){
			String myValue = (String)attributeMap.get(key);
			String preDefValue = (String)predefinedAttrMap.get(key);
			if(myValue != null && !myValue.equalsIgnoreCase(preDefValue))
				font = Session.getDefaultSystemFontAsBold();
			else
				font = Session.getDefaultSystemFont(); 
		}
		else
			font = Session.getDefaultSystemFont(); 
		
		return font;
	}
	
	public HashMap getPredefinedAttrMap() {
		return predefinedAttrMap;
	}
	
	public void enableDisableDecryption(){
		// Later sources override earlier ones when present: the AS2 combo wins over the zip menu
		// item, which wins over the zip button. For the combo, only the exact text "TRUE" counts
		// as compressed.
		boolean isZip = btnZip != null ? btnZip.getSelection() : false;
		isZip = btnZipMenuItem != null ? btnZipMenuItem.getSelection() : isZip;
		isZip = cmbAS2Compression != null ? "TRUE".equals(cmbAS2Compression.getText()) : isZip;
		// The panel must sit directly in a ViewForm whose parent exists and is not disposed; only
		// that grandparent's direct children are searched.
		if(this.adapterComposite != null && this.adapterComposite.getParent() != null &&
				this.adapterComposite.getParent() instanceof ViewForm &&
				((ViewForm)this.adapterComposite.getParent()).getParent() != null && 
				!((ViewForm)this.adapterComposite.getParent()).getParent().isDisposed()){
			for(Control ctrl: ((ViewForm)this.adapterComposite.getParent()).getParent().getChildren()){
				if(ctrl instanceof Button){
					Button btn = (Button)ctrl;
					// The encryption and decryption buttons are found by their localized text, so
					// a label change in LocalizedText changes which buttons are affected.
					if(LocalizedText.getLocalizedString("LBL_DECRYPTION").equals(btn.getText()) ||
							LocalizedText.getLocalizedString("LBL_ENCRYPTION").equals(btn.getText())){
						btn.setEnabled(!isZip);
						// When compression is on, the button is also unchecked, so a disabled
						// button is never left selected.
						if(isZip) btn.setSelection(false);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the controller's keystore path and password, the "jks" type, and lists private-key
	 * entries only.
	 */
	public static void loadX509Aliases(Shell shell, Combo[] combos){
		loadX509Aliases(shell, combos, null, null, null, true);
	}

	public static void loadX509Aliases(Shell shell, Combo[] combos, String keystoreLoc, String keystoreType, String keystorePwd, boolean privateKeyOnly){
		// Combos are cleared first, so every early return below leaves them empty rather than
		// stale.
		for(Combo c : combos){
			if(c != null && !c.isDisposed())
				c.removeAll();
		}
		// Empty strings count as absent, so for example a keystoreLoc of "" falls back to
		// bc.X509PathToKeyStore, and an empty type falls back to "jks".
		String jks = GeneralUtil.getOrElse((keystoreLoc != null && keystoreLoc.isEmpty()) ? null: keystoreLoc, bc.X509PathToKeyStore);
		String pwd = GeneralUtil.getOrElse((keystorePwd != null && keystorePwd.isEmpty()) ? null: keystorePwd, bc.X509KeyStorePass);
		String ksType = GeneralUtil.getOrElse((keystoreType != null && keystoreType.isEmpty()) ? null: keystoreType, "jks");
		privateKeyOnly = GeneralUtil.getOrElse(privateKeyOnly, true);



		// Without a path or a password nothing is loaded and no error is shown; the combos simply
		// stay empty.
		if(jks == null || pwd == null ||
				jks.length() == 0 ||
				pwd.length() == 0 ){

			return ;
		}
		try {
			KeyStore ks = KeyStore.getInstance(ksType);
			// The stream is closed by try-with-resources even when loading fails on a wrong
			// password or a bad format.
			try (FileInputStream in = new FileInputStream(jks)) {
				ks.load(in, pwd.toCharArray());
			}
			Enumeration aliases = ks.aliases();
			ArrayList<String> keyAliases = new ArrayList<String>();
			while(aliases.hasMoreElements()){
				String keyAlias = (String)aliases.nextElement();
				// Empty aliases are skipped; when privateKeyOnly is set, certificate-only entries
				// are dropped as well.
				if(keyAlias != null && keyAlias.length() > 0 &&
						(!privateKeyOnly || (privateKeyOnly && ks.isKeyEntry(keyAlias)))){

					keyAliases.add(keyAlias);
				}
			}
			// Aliases are sorted case-insensitively before any combo is filled, so every combo
			// shows the same order.
			keyAliases.sort(String.CASE_INSENSITIVE_ORDER);
			for(int i = 0; i < keyAliases.size(); i++){
				String keyAlias = keyAliases.get(i);
				for(Combo c : combos){
					if(c != null && !c.isDisposed())
						c.add(keyAlias);
				}
			}
		}catch(FileNotFoundException e){
			// A missing keystore file is not reported as an error; each live combo instead gets
			// the EMPTY_COMBO placeholder item.
			for(Combo c : combos){
				if(c != null && !c.isDisposed())
					c.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			}
		}catch(Throwable e){
			try{
				// Any other failure shows a message box only while the Session flag is set. The
				// finally block clears the flag, so at most one box appears until other code sets
				// it again.
				if(Session.isReportKeystoreTamper()){
					MessageBox box = new MessageBox(shell, SWT.OK|SWT.ICON_ERROR);
			    	box.setMessage(e.getMessage());
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
			}finally{
				Session.setReportKeystoreTamper(false);
			}
		}
	}
}
