package com.norsalor.bridgegate.gui.certificates;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.PEMImporter;
import com.norsalor.bridgegate.util.commandline.CommandLineRunner;
import com.norsalor.bridgegate.util.commandline.CommandLineSpecification;
import com.norsalor.bridgegate.util.commandline.CommandLineStatus;
import com.norsalor.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget is a field rather than a local so that any Selection listener can show, hide or
 * query any other widget. One instance drives one open dialog, and its state lives only in these
 * widgets until Finish acts on it.
 */
public class SSLCertificateAddDialog {
    
    Display display;
    Shell shell;
    /**
     * Radio buttons for the six certificate kinds. All of them, plus the two sub-mode radios
     * further down, are SWT.RADIO children of the same shell, so SWT treats them as one group: a
     * click on any one clears the others.
     */
    Button btnJKS_KeyStore;
    Button btnPEMOrCER;
    Button btnDER_File;
    Button btnPCKS7_File;
    Button btnCRTOrKEY;
    Button btnBack;
    Button btnNext;
    Button btnCancel;
    Button btnFinish;
    Button btnP12;
    /**
     * Sub-mode radios that only matter when the PEM/CER kind is chosen. Copy/Paste reads the three
     * paste areas, and Upload File reads txtNewFile.
     */
    Button btnCpyChainAndBody;
    Button btnUploadPemAndCer;
    Label lblFile;
    Label lblNewAlias;
    Label lblPem;
    Label lblPem1;
    Label lblPem2;
    Label lblPrivateKey;
    Label lblCertBody;
    Label lblCertChain;
    Label lblNewFile;
    Label lblcpy;
    Label lblupload;
    Label lblBaseNotes;
    Text txtPrivateKey;
    Text txtCertBody;
    Text txtCertChain;
	Label lblAlias;
    Label lblJKSPassword;
    /**
     * Source file path shared by the JKS, DER, PKCS#7 and PKCS#12 kinds. Finish rejects it when
     * blank for any of those four.
     */
    Text txtFile;
    /**
     * Alias for the DER and PKCS#7 kinds. For a multi-certificate file it is the base name that
     * addCertToJKS numbers.
     */
    Text txtAlias;
    /**
     * Password of the source store: the JKS being copied from, or the PKCS#12 file being imported.
     * It is not the destination keystore password.
     */
    Text txtJKSPassword;
    /**
     * Alias used by both PEM/CER sub-modes, the pasted texts and the uploaded file.
     */
    Text txtNewAlias;
    /**
     * Path of the uploaded PEM/CER file. A .cer extension sends it to keytool, and anything else
     * sends it to PEMImporter.
     */
    Text txtNewFile;
    Button btnFile;
    Button btnNewFile;
    Button btnKeyFile;
    Button btnCrtFile;
    Label lblKey;
    Label lblCrt;
    Label lblBase;
    /**
     * Key and certificate paths for the CRT/KEY kind. They are combined into a PKCS#12 file by
     * openssl before keytool imports it, with txtCRTOrKEYAlias as the entry name.
     */
    Text txtKeyFile;
    Text txtCrtFile;
    Text txtCRTOrKEYAlias;
		
	/**
	 * Field initializers run before the constructor body, so these two values are read from
	 * Session once, when the dialog is created. addToKeyStore opens and rewrites the file at jks
	 * with pwd, and the PEM upload route passes pwd to PEMImporter.
	 */
	String jks = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE");
	String pwd = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE_PWD");
	
	
	/**
	 * Builds all widgets, attaches listeners, lays them out, opens the shell and then blocks in
	 * the event loop at the end. A caller therefore regains control only after Cancel, Escape,
	 * Back or a completed Finish disposes the shell.
	 */
	public SSLCertificateAddDialog() {
		
		// The shell has no parent shell, only the shared Display stored in Session, so it is a
		// top-level window of its own.
		display = (Display) Session.getAttribute("DISPLAY");						
		shell = new Shell(display);
		
		// create icon to top left corner and 
		// taskbar
		if("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		// This fixed 750×700 size is set before the bounds are read below, so the centring uses
		// these dimensions rather than a computed preferred size.
		shell.setSize(750,700);
		shell.setImage(ImageManager.imgApplicationIcon16);
						
		// center dialog on the workbench
		display.getBounds();
		// The shell's width and height are passed to the workbench helpers, which return the
		// top-left point, and the shell is moved there before it is opened.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);					
		shell.setLocation(x,y);
		
		// Escape disposes the shell without opening the certificate list, so it ends the dialog
		// the same way Cancel does.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});
				
		// title panel		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_TIT"));
					
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_DESC"));
					
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
				
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);						
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("LBL_SSL_CERTIFICATE_ADD_MESSAGE"));
		
		// JKS starts selected, and the widgets created visible below are exactly the ones the JKS
		// listener's selected branch shows: file row, password row and help page button. The first
		// view therefore matches the JKS kind without any listener having run.
		btnJKS_KeyStore = new Button(shell, SWT.RADIO);		
		btnJKS_KeyStore.setText(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_A_JKS_KEYSTORE"));
		btnJKS_KeyStore.setSelection(true);		
				
		lblJKSPassword = new Label(shell, SWT.NONE);
		lblJKSPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
		
		// Masks the typed characters; the text is still read back in full with getText.
		txtJKSPassword = new Text(shell, SWT.BORDER);	
		txtJKSPassword.setEchoChar('*');
		
		btnPEMOrCER = new Button(shell, SWT.RADIO);
		btnPEMOrCER.setText(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_BASE_64_ENCODED_X509"));								
		
		btnCRTOrKEY = new Button(shell, SWT.RADIO);
		btnCRTOrKEY.setText(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_BASE_64_ENCODED_X5091"));								
		
		btnDER_File = new Button(shell, SWT.RADIO);
		btnDER_File.setText(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_DER_ENCODED_BINARY_X509"));								
		
		btnPCKS7_File = new Button(shell, SWT.RADIO);		
		btnPCKS7_File.setText(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_CRYPTO_MESSAGE_PCKS7"));
		
		btnP12 = new Button(shell, SWT.RADIO);
		btnP12.setText("My Certificate is PKCS#12 Encoded Binary X.509 (.pfx,.p12)");								
		
		lblFile = new Label(shell, SWT.NONE);
		lblFile.setText(LocalizedText.getLocalizedString("LBL_FILE_LOC"));
		
		txtFile = new Text(shell,  SWT.BORDER);		
				
		
		// Browse button for the shared source file. Its filter is chosen from whichever kind radio
		// is selected when it is clicked. If none of the four file kinds is selected, no filter is
		// set and the dialog shows its default listing.
		btnFile = new Button(shell, SWT.PUSH);
		btnFile.setText("...");
		btnFile.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				if(btnJKS_KeyStore.getSelection()) {
					dialog.setFilterNames(new String[] { "JKS Keystore (.jks)"});
					dialog.setFilterExtensions(new String[] { "*.jks", "*.*"});	
				} else if(btnDER_File.getSelection()) {
					dialog.setFilterNames(new String[] { "DER Encoded Binary X.509 (.der)"});
					dialog.setFilterExtensions(new String[] { "*.der", "*.*"});	
				}  else if(btnPCKS7_File.getSelection()) {
					dialog.setFilterNames(new String[] { "Cryptographic Message Syntax - PCKS #7 (.p7b, .p7c)"});
					dialog.setFilterExtensions(new String[] { "*.p7b", "*.*"});	
				} else if(btnP12.getSelection()) {
					dialog.setFilterNames(new String[] { "Add Public or Private Key (.p12, .pfx)"});
					dialog.setFilterExtensions(new String[] { "*.p12", "*.pfx", "*.*"});	
				}
				// The last folder is held by ClientController and is read before and written after
				// each browse, so all four browse buttons open in whatever folder was used last by
				// any of them.
				String lastPath = ClientController.getFileChooserLastLocation();
				dialog.setFilterPath(lastPath);				
				String file = dialog.open();
				if(file!=null) {					
					// The last slash or backslash is the last separator. A path with no separator
					// makes substring throw.
					// For C:\certs\a.jks the remembered folder becomes C:\certs. The same folder
					// is shared by all four browse buttons.
					lastPath  = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));	
					ClientController.setFileChooserLastLocation(lastPath);
					txtFile.setText(file);
				}
			}				
		});
				
		// The PEM upload row starts hidden. It is shown by the Upload File sub-mode and by several
		// listeners' deselection branches.
		lblNewFile = new Label(shell, SWT.NONE);
		lblNewFile.setText("File Location:");
		lblNewFile.setVisible(false);
		
		txtNewFile = new Text(shell,  SWT.BORDER);
		txtNewFile.setVisible(false);
		
		btnNewFile = new Button(shell, SWT.PUSH);
		btnNewFile.setVisible(false);
		btnNewFile.setText("...");
		btnNewFile.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				// A filter is set only when the PEM kind is selected; otherwise the dialog opens
				// unfiltered.
				FileDialog dialog = new FileDialog(shell, SWT.OPEN); 
				if(btnPEMOrCER.getSelection()) {
					dialog.setFilterNames(new String[] { "Base-64 Encoded X.509 (.cer, .pem, .txt)"});
					dialog.setFilterExtensions(new String[] { "*.cer", "*.pem", "*.txt","*.*"});	
				}
				String lastPath = ClientController.getFileChooserLastLocation();
				dialog.setFilterPath(lastPath);				
				String file = dialog.open();
				if(file!=null) {					
					// Same folder derivation as the first browse button: for /certs/chain.pem the
					// remembered folder becomes /certs, and a path with no separator makes
					// substring throw.
					lastPath  = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));	
					ClientController.setFileChooserLastLocation(lastPath);
					txtNewFile.setText(file);
				}
			}				
		});
		
		lblKey = new Label(shell, SWT.NONE);
		lblKey.setText("File Location For Key (.key):");
		lblKey.setVisible(false);
		
		txtKeyFile = new Text(shell,  SWT.BORDER);
		txtKeyFile.setVisible(false);
		
		btnKeyFile = new Button(shell, SWT.PUSH);
		btnKeyFile.setVisible(false);
		btnKeyFile.setText("...");
		// Browse button for the private key of the CRT/KEY kind. The chosen path goes to
		// txtKeyFile, which uploadCrtCpmOrKey later reads directly.
		btnKeyFile.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				FileDialog dialog = new FileDialog(shell, SWT.OPEN); 
				if(btnCRTOrKEY.getSelection()) {
					dialog.setFilterNames(new String[] { "Base-64 Encoded X.509 (.key)"});
					dialog.setFilterExtensions(new String[] { "*.key", "*.*" });	
				}
				String lastPath = ClientController.getFileChooserLastLocation();
				dialog.setFilterPath(lastPath);				
				String file = dialog.open();
				if(file!=null) {					
					lastPath  = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));	
					ClientController.setFileChooserLastLocation(lastPath);
					txtKeyFile.setText(file);
				}
			}				
		});
		
		lblCrt = new Label(shell, SWT.NONE);
		lblCrt.setText("File Location For Certificates (.crt):");
		lblCrt.setVisible(false);
		
		txtCrtFile = new Text(shell,  SWT.BORDER);
		txtCrtFile.setVisible(false);
		
		btnCrtFile = new Button(shell, SWT.PUSH);
		btnCrtFile.setVisible(false);
		btnCrtFile.setText("...");
		// Browse button for the certificate of the CRT/KEY kind. The folder of this path also
		// decides where openssl writes the intermediate op.p12.
		btnCrtFile.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				FileDialog dialog = new FileDialog(shell, SWT.OPEN); 
				if(btnCRTOrKEY.getSelection()) {
					dialog.setFilterNames(new String[] { "Base-64 Encoded X.509 (.crt)"});
					dialog.setFilterExtensions(new String[] { "*.crt", "*.*" });	
				}
				String lastPath = ClientController.getFileChooserLastLocation();
				dialog.setFilterPath(lastPath);				
				String file = dialog.open();
				if(file!=null) {					
					lastPath  = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));	
					ClientController.setFileChooserLastLocation(lastPath);
					txtCrtFile.setText(file);
				}
			}				
		});
				
		// Bottom-row help button that opens the general key page. The kind listeners toggle its
		// visibility along with the other widgets.
		final Button btnHelpPage = new Button(shell, SWT.PUSH);
		btnHelpPage.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelpPage.setImage(ImageManager.imgHelp16);
		btnHelpPage.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				new HelpDialog("key_main_page.html");
			}				
		});	
		
		//help
		final Button btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setVisible(false);
		btnHelp.setImage(ImageManager.imgTest16);
		btnHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				new HelpDialog("private_key.html");
			}				
		});			
		
		//help
		final Button btnCertChainHelp = new Button(shell, SWT.PUSH);
		btnCertChainHelp.setVisible(false);
		btnCertChainHelp.setImage(ImageManager.imgTest16);
		btnCertChainHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				new HelpDialog("certificate_chain.html");
			}				
		});	
		
		//help
		final Button btnCertBodyHelp = new Button(shell, SWT.PUSH);		
		btnCertBodyHelp.setVisible(false);
		btnCertBodyHelp.setImage(ImageManager.imgTest16);
		btnCertBodyHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				new HelpDialog("certificate_body.html");
			}				
		});	

		lblPrivateKey = new Label(shell, SWT.NONE);
		lblPrivateKey.setText("Private Key:\n (Optional)");
		lblPrivateKey.setVisible(false);
						
		// Multi-line scrolling areas where PEM text is pasted. On Finish in Copy/Paste mode their
		// contents are written to temporary files for PEMImporter.
		txtPrivateKey = new CustomText1(shell, SWT.MULTI | SWT.V_SCROLL);
		txtPrivateKey.setVisible(false);
		
		lblCertBody = new Label(shell, SWT.NONE);
		lblCertBody.setText("Certificate Body:");
		lblCertBody.setVisible(false);
						
		txtCertBody = new CustomText1(shell, SWT.MULTI | SWT.V_SCROLL);
		txtCertBody.setVisible(false);
		
		lblCertChain = new Label(shell, SWT.NONE);
		lblCertChain.setText("Certificate Chain:\n (Optional)");
		lblCertChain.setVisible(false);
						
		txtCertChain = new CustomText1(shell, SWT.MULTI | SWT.V_SCROLL);
		txtCertChain.setVisible(false);
		
		// Alias row for the DER and PKCS#7 kinds. It is laid out in the same position as the
		// password row, so only one of the two should be visible at a time.
		lblAlias = new Label(shell, SWT.NONE);
		lblAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS_TO_USE"));
		lblAlias.setVisible(false);			
		
		txtAlias = new Text(shell, SWT.BORDER);
		txtAlias.setVisible(false);
				
		lblupload = new Label(shell, SWT.NONE);
		lblupload.setText("Note: Select the file that contains your certificate.  The .txt file can contain multiple encoded entries for Private Key and Certificates.");
		lblupload.setVisible(false);
		
		lblcpy = new Label(shell, SWT.NONE);
		lblcpy.setText("Note: Open the private key, certificate and certificate chain files and copy / paste them into the following sections.");
		lblcpy.setVisible(false);		
				
		// Long note shown only for the CRT/KEY kind. It explains why the key and certificate are
		// bundled into PKCS#12 before import.
		lblBaseNotes = new Label(shell, SWT.NONE);
		lblBaseNotes.setText("Note: You can't directly import private key information to a keystore (. JKS) using keytool. Instead, you must convert the certificate \nand private key into a PKCS 12 (. p12) file, and then you can import the PKCS 12 file into your keystore.Select the file that contains\nyour certificate.  The file can contain multiple encoded entries for Private Key and Certificates.");
		lblBaseNotes.setVisible(false);
		
		// Two alias rows share the same label text. This one serves the PEM modes at left offset
		// 130, and lblBase/txtCRTOrKEYAlias serve CRT/KEY at left offset 210.
		lblNewAlias = new Label(shell, SWT.NONE);
		lblNewAlias.setText("Key Alias To Use:");
		lblNewAlias.setVisible(false);			
		
		txtNewAlias = new Text(shell, SWT.BORDER);
		txtNewAlias.setVisible(false);	
		
		lblBase = new Label(shell, SWT.NONE);
		lblBase.setText("Key Alias To Use:");
		lblBase.setVisible(false);			
		
		txtCRTOrKEYAlias = new Text(shell, SWT.BORDER);
		txtCRTOrKEYAlias.setVisible(false);		
				
		lblPem = new Label(shell, SWT.NONE);
		lblPem.setText("( pem encoded )");
		lblPem.setVisible(false);					
		
		lblPem1 = new Label(shell, SWT.NONE);
		lblPem1.setText("( pem encoded )");
		lblPem1.setVisible(false);	
		
		lblPem2 = new Label(shell, SWT.NONE);
		lblPem2.setText("( pem encoded )");
		lblPem2.setVisible(false);	
		
		// The programmatic setSelection here does not clear other radios in the group. Right after
		// construction both JKS and Copy/Paste report selected. Finish only consults the sub-mode
		// radios when the PEM kind is also selected, so that leftover state does not matter.
		btnCpyChainAndBody = new Button(shell, SWT.RADIO);
		btnCpyChainAndBody.setText("Copy/Paste");
		btnCpyChainAndBody.setSelection(true);
		btnCpyChainAndBody.setEnabled(true);
		btnCpyChainAndBody.setVisible(false);
		// Copy/Paste is in the same radio group as the kind buttons, so clicking it clears
		// btnPEMOrCER. This handler therefore rewrites the visibility of every widget it manages
		// and re-selects btnPEMOrCER at the end, leaving Finish seeing PEM plus Copy/Paste.
		btnCpyChainAndBody.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					
					// Selections are set on both sub-mode radios explicitly, because programmatic
					// calls elsewhere may have left both marked.
					btnUploadPemAndCer.setSelection(false);
					btnCpyChainAndBody.setSelection(true);					
				
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					
					// Paste areas, their pem hints and help icons are shown, while the upload file
					// row and the shared file/password rows are hidden.
					lblPrivateKey.setVisible(true);
					lblCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
				
					txtPrivateKey.setVisible(true);
					txtCertBody.setVisible(true);
					txtCertChain.setVisible(true);					
				
					btnNewFile.setVisible(false);
				
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					
					txtFile.setVisible(false);
					lblFile.setVisible(false);
					btnFile.setVisible(false);				
					
					txtNewAlias.setVisible(true);
					lblNewAlias.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnCpyChainAndBody.setVisible(true);
					btnUploadPemAndCer.setVisible(true);
					
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);			
					
					lblcpy.setVisible(true);
					lblupload.setVisible(false);
			
					btnHelpPage.setVisible(true);										
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);		
					
					lblBaseNotes.setVisible(false);	
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
					// Restores the PEM kind flag lost when SWT moved the group selection to
					// Copy/Paste. A programmatic setSelection does not raise a Selection event, so
					// the PEM listener does not run again here.
					btnPEMOrCER.setSelection(true);					
				
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}				
		});		
		
		btnUploadPemAndCer = new Button(shell, SWT.RADIO);
		btnUploadPemAndCer.setText("Upload File");
		btnUploadPemAndCer.setVisible(false);
		btnUploadPemAndCer.setSelection(false);
		btnUploadPemAndCer.setEnabled(true);
		// Upload File mirrors the Copy/Paste handler. It hides the paste areas, shows the new file
		// row and the alias row, and re-selects btnPEMOrCER for the same radio-group reason.
		btnUploadPemAndCer.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					
					btnUploadPemAndCer.setSelection(true);
					btnCpyChainAndBody.setSelection(false);					
					
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					
					lblPrivateKey.setVisible(false);
					lblCertBody.setVisible(false);
					lblCertChain.setVisible(false);
					
					txtPrivateKey.setVisible(false);
					txtCertBody.setVisible(false);
					txtCertChain.setVisible(false);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					btnNewFile.setVisible(true);				
				
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					
					txtFile.setVisible(false);
					lblFile.setVisible(false);
					btnFile.setVisible(false);			
					
					txtNewAlias.setVisible(true);
					lblNewAlias.setVisible(true);					
					
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);
					
					btnCpyChainAndBody.setVisible(true);
					btnUploadPemAndCer.setVisible(true);
					
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);				
					
					lblcpy.setVisible(false);
					lblupload.setVisible(true);
					
					btnHelpPage.setVisible(true);										
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);				
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);				
					
					lblBaseNotes.setVisible(false);	
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
					// Without this, Finish would see PEM unselected and fall through to another
					// branch instead of the PEM upload route.
					btnPEMOrCER.setSelection(true);					
				
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}				
		});		
		
		// SWT also sends a Selection event to a radio button when it loses its selection, so
		// getSelection tells which case this is. The true branch restores the JKS view. The false
		// branch runs when another radio takes over, and that radio's own handler sets its own
		// view as well.
		btnJKS_KeyStore.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnJKS_KeyStore.getSelection()) {
					// CRT/KEY and PEM are cleared by hand because earlier programmatic selections
					// could have left them marked. Finish tests PEM and CRT/KEY before JKS, so a
					// stale flag would send Finish down the wrong route.
					btnCRTOrKEY.setSelection(false);
					btnPEMOrCER.setSelection(false);
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					btnFile.setVisible(true);
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);	
					
					btnHelpPage.setVisible(true);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);
					
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);
					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
					txtCertChain.setVisible(false);	
					
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);	
					
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
					
					btnNewFile.setVisible(false);
					
					lblcpy.setVisible(false);
					lblupload.setVisible(false);						
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);	
					
					lblBaseNotes.setVisible(false);	
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
				} else {
					// On leaving JKS, both CRT/KEY and PEM are marked selected and nearly every
					// optional widget is shown. The DER, PKCS#7 and PKCS#12 handlers clear both
					// flags again in their selected branches.
					btnCRTOrKEY.setSelection(true);
					btnPEMOrCER.setSelection(true);
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					lblAlias.setVisible(true);
					txtAlias.setVisible(true);
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					btnFile.setVisible(false);
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);
					
					btnHelpPage.setVisible(false);
					
					lblNewAlias.setVisible(true);
					txtNewAlias.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);	
					
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					txtCertChain.setVisible(true);	
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					btnNewFile.setVisible(true);
					
					lblcpy.setVisible(true);
					lblupload.setVisible(true);	
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);				
					
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				}
			}				
		});
		
		// Choosing the PEM kind makes Copy/Paste the default sub-mode, so the paste areas appear
		// at once. The upload row stays hidden until Upload File is clicked.
		btnPEMOrCER.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnPEMOrCER.getSelection()) {
					btnCRTOrKEY.setSelection(false);
			
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					// The sub-mode selections are set here because a click on the PEM radio has
					// just cleared both sub-mode radios from the shared group.
					btnCpyChainAndBody.setSelection(true);
					btnUploadPemAndCer.setSelection(false);				
			
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);				
					
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					btnFile.setVisible(false);		
					
					btnHelpPage.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);										
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnFile.setVisible(false);		
					
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					txtCertChain.setVisible(true);	
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
					
					btnNewFile.setVisible(false);
					
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);	
					
					lblcpy.setVisible(true);
					lblupload.setVisible(false);		
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);		
					
					lblBaseNotes.setVisible(false);	
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
				} else {
					// Runs when PEM loses the selection. This includes the moment Copy/Paste or
					// Upload File is clicked, after which their handlers restore the PEM view and
					// re-select PEM.
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					
					lblAlias.setVisible(true);
					txtAlias.setVisible(true);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);
					
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnFile.setVisible(true);
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
					
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);										
				
					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
					
					txtCertChain.setVisible(false);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					
					btnNewFile.setVisible(true);
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
				
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);
					
					lblcpy.setVisible(false);
					lblupload.setVisible(true);	
					
					btnHelpPage.setVisible(false);
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);	
					
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				}
			}				
		});
		
		// The CRT/KEY view shows only the alias row, the conversion note and the key and
		// certificate file rows. Every shared file, password and paste widget is hidden.
		btnCRTOrKEY.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnCRTOrKEY.getSelection()) {
					// Clears the PEM flag explicitly so that Finish, which tests PEM first,
					// reaches the CRT/KEY branch.
					btnPEMOrCER.setSelection(false);
					
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);
										
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					btnFile.setVisible(false);		
					btnHelpPage.setVisible(false);
										
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);										
					
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);
									
					btnFile.setVisible(false);
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);

					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
					
					txtCertChain.setVisible(false);
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
								
					btnNewFile.setVisible(false);
					
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);
				
					lblcpy.setVisible(false);
					lblupload.setVisible(false);	
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);
				
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				} else {
					// Runs when CRT/KEY loses the selection; the newly selected kind's handler
					// sets that kind's own view.
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					
					lblAlias.setVisible(true);
					txtAlias.setVisible(true);
					
					lblNewAlias.setVisible(true);
					txtNewAlias.setVisible(true);
					
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnFile.setVisible(true);
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);										
				
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					
					txtCertChain.setVisible(true);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					
					btnNewFile.setVisible(true);
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
				
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);
					
					lblcpy.setVisible(true);
					lblupload.setVisible(true);	
					
					btnHelpPage.setVisible(true);
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);	
					
					lblBaseNotes.setVisible(false);
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
				}
			}				
		});	
		
		// The DER view shows the shared file row and the alias row, but no password, because a DER
		// certificate file is read directly by CertificateFactory.
		btnDER_File.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnDER_File.getSelection()) {
					// Clears the two flags that Finish checks before its final DER/PKCS#7 branch,
					// so Finish reaches addCertToJKS.
					btnCRTOrKEY.setSelection(false);
					btnPEMOrCER.setSelection(false);
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					btnFile.setVisible(true);
					lblAlias.setVisible(true);
					txtAlias.setVisible(true);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);
										
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);					
										
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);
									
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
									
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);										
									
					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
									
					txtCertChain.setVisible(false);
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
								
					btnNewFile.setVisible(false);
					
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);						
					
					lblcpy.setVisible(false);
					lblupload.setVisible(false);	
					
					btnHelpPage.setVisible(true);
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);	
					
					lblBaseNotes.setVisible(false);
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
					
				} else {
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);				
					
					lblNewAlias.setVisible(true);
					txtNewAlias.setVisible(true);
					
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);										
				
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					
					txtCertChain.setVisible(true);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					
					btnNewFile.setVisible(true);
					
					btnFile.setVisible(false);
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);
					
					lblcpy.setVisible(true);
					lblupload.setVisible(true);
					
					btnHelpPage.setVisible(false);
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);	
					
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				}
			}				
		});	
		
		// PKCS#7 uses the same view as DER. addCertToJKS tells them apart by the .p7b/.p7c
		// extension and converts PKCS#7 with openssl before reading certificates.
		btnPCKS7_File.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnPCKS7_File.getSelection()) {
					btnCRTOrKEY.setSelection(false);
					btnPEMOrCER.setSelection(false);
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					
					lblAlias.setVisible(true);
					txtAlias.setVisible(true);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);
					
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);			
					
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
									
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);										
													
					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
									
					txtCertChain.setVisible(false);
									
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
								
					btnNewFile.setVisible(false);
									
					btnFile.setVisible(true);
					
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);
					
					lblcpy.setVisible(false);
					lblupload.setVisible(false);				
					
					btnHelpPage.setVisible(true);
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);	
					
					lblBaseNotes.setVisible(false);
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
				} else {
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					
					lblNewAlias.setVisible(true);
					txtNewAlias.setVisible(true);
					
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);										
				
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					
					txtCertChain.setVisible(true);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					
					btnNewFile.setVisible(true);
					
					btnFile.setVisible(false);
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);
					
					lblcpy.setVisible(true);
					lblupload.setVisible(true);	
					
					btnHelpPage.setVisible(false);
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);	
					
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				}
			}				
		});	
		
		// The PKCS#12 view shows the shared file row and the password row, where the password is
		// the .p12/.pfx store password. No alias row is shown, because keytool -importkeystore
		// keeps the source entry names.
		btnP12.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(btnP12.getSelection()) {
					// Clears the PEM and CRT/KEY flags so that Finish reaches its P12 branch.
					btnCRTOrKEY.setSelection(false);
					btnPEMOrCER.setSelection(false);
					lblFile.setVisible(true);
					txtFile.setVisible(true);
					btnFile.setVisible(true);
					lblJKSPassword.setVisible(true);
					txtJKSPassword.setVisible(true);					
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);
					
					lblNewAlias.setVisible(false);
					txtNewAlias.setVisible(false);					
					
					lblPem.setVisible(false);
					lblPem1.setVisible(false);
					lblPem2.setVisible(false);			
					
					btnUploadPemAndCer.setVisible(false);
					btnCpyChainAndBody.setVisible(false);
									
					lblPrivateKey.setVisible(false);
					txtPrivateKey.setVisible(false);										
									
					lblCertBody.setVisible(false);
					txtCertBody.setVisible(false);
					lblCertChain.setVisible(false);
									
					txtCertChain.setVisible(false);	
					
					lblNewFile.setVisible(false);
					txtNewFile.setVisible(false);
								
					btnNewFile.setVisible(false);
			
					btnCertChainHelp.setVisible(false);
					btnCertBodyHelp.setVisible(false);
					btnHelp.setVisible(false);
				
					lblcpy.setVisible(false);
					lblupload.setVisible(false);	
					
					btnHelpPage.setVisible(true);
					
					lblKey.setVisible(false);
					lblCrt.setVisible(false);
					
					txtKeyFile.setVisible(false);
					txtCrtFile.setVisible(false);
					
					btnKeyFile.setVisible(false);
					btnCrtFile.setVisible(false);	
					
					lblBaseNotes.setVisible(false);
					
					lblBase.setVisible(false);
					txtCRTOrKEYAlias.setVisible(false);
				} else {
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					
					lblFile.setVisible(false);
					txtFile.setVisible(false);
					
					lblNewAlias.setVisible(true);
					txtNewAlias.setVisible(true);
					
					lblJKSPassword.setVisible(false);
					txtJKSPassword.setVisible(false);
					
					lblAlias.setVisible(false);
					txtAlias.setVisible(false);					
					
					lblPem.setVisible(true);
					lblPem1.setVisible(true);
					lblPem2.setVisible(true);
					
					btnUploadPemAndCer.setVisible(true);
					btnCpyChainAndBody.setVisible(true);
					
					lblPrivateKey.setVisible(true);
					txtPrivateKey.setVisible(true);										
				
					lblCertBody.setVisible(true);
					txtCertBody.setVisible(true);
					lblCertChain.setVisible(true);
					
					txtCertChain.setVisible(true);
					
					lblNewFile.setVisible(true);
					txtNewFile.setVisible(true);
					
					btnNewFile.setVisible(true);					
					
					btnFile.setVisible(false);
					btnCertChainHelp.setVisible(true);
					btnCertBodyHelp.setVisible(true);
					btnHelp.setVisible(true);
					
					lblcpy.setVisible(true);
					lblupload.setVisible(true);	
					
					btnHelpPage.setVisible(false);
					
					lblKey.setVisible(true);
					lblCrt.setVisible(true);
					
					txtKeyFile.setVisible(true);
					txtCrtFile.setVisible(true);
					
					btnKeyFile.setVisible(true);
					btnCrtFile.setVisible(true);	
					
					lblBaseNotes.setVisible(true);
					
					lblBase.setVisible(true);
					txtCRTOrKEYAlias.setVisible(true);
					
				}
			}				
		});									
		
		// Back drops any entered data and returns to the certificate list dialog.
		btnBack  = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {			
			public void handleEvent(Event event) {
				shell.dispose();
				new SSLCertificateListDialog();
			}
		});
		
		btnNext  = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// Next starts disabled and has no listener; Finish is the only action that imports.
		btnNext.setEnabled(false);
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));		
		// Finish validates in stages: first that some kind is selected, then that the shared file
		// path is present for file-based kinds, then kind-specific fields. It then calls one
		// import route. On success, or when a route reports its own error without throwing, the
		// shell is disposed and the list dialog reopens.
		btnFinish.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {							
				
				// Reached only if no kind radio is marked; the dialog stays open.
				if(btnJKS_KeyStore.getSelection() == false 
						&& btnPEMOrCER.getSelection() == false
							&& btnDER_File.getSelection() == false
								&& btnCRTOrKEY.getSelection() == false
									&& btnPCKS7_File.getSelection() == false
										&& btnP12.getSelection() == false)
				{		
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_CERTIFICATE_TYPE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}				
				
				// The trimmed length makes a path of only spaces count as empty. PEM and CRT/KEY
				// are left out because they use their own file fields.
				if((btnJKS_KeyStore.getSelection() == true 
					|| btnDER_File.getSelection() == true
						|| btnPCKS7_File.getSelection() == true
							|| btnP12.getSelection() == true)
								&& txtFile.getText().trim().length() == 0)
				{
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_FILE_LOCATION"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();					
					return;
				}
				
				// Routes that throw (addCertToJKS, PEMImporter in some paths, FileUtil writes)
				// land in the catch at the end and keep the dialog open. The keytool helpers and
				// addJKStoKeyStore catch their own errors, show a box and return normally, so the
				// dialog still closes after them.
				try {
					
					// The branch order decides the route when more than one flag is true: PEM
					// sub-modes first, then CRT/KEY, P12, JKS, and finally DER/PKCS#7.
					if(btnPEMOrCER.getSelection() == true
						&& btnUploadPemAndCer.getSelection() == true) 
					{
						// Alias is checked before the file path, so a blank alias is reported
						// first when both are missing.
						if(txtNewAlias.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_KEY_ALIAS_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}
						
						if(txtNewFile.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_FILE_LOCATION"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}						
												
						// The extension comparison ignores case: server.CER goes to keytool
						// -importcert, while bundle.pem or notes.txt go to PEMImporter, which
						// accepts a file holding several key and certificate entries.
						if(FilenameUtils.getExtension(txtNewFile.getText()).equalsIgnoreCase("cer")) {
							addPemOrCetToJKS(txtNewFile.getText(), txtNewAlias.getText());
						}else {
							
							try {
								 // Uses the keystore password read from Session when the dialog
								 // was created.
								 PEMImporter.addCertKeyAndChainSet(new File(txtNewFile.getText()),
										 pwd, txtNewAlias.getText());
							}catch(Exception ex) {
								// The exception message is shown as both message and title, and
								// the dialog stays open.
								MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
								box.setMessage(ex.getMessage());
								box.setText(ex.getMessage());
								box.open();					
								return;
							}
						}
					}else if(btnPEMOrCER.getSelection() == true
							&& btnCpyChainAndBody.getSelection() == true) {
						
						// Only the body is required. An empty private key or chain area is still
						// written out as an empty file and passed on.
						if(StringUtils.isBlank(txtCertBody.getText())) {
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage("Certificate Body is required");
							box.setText("Certificate Body is required");
							box.open();					
							return;
						}
						
						// getBytes uses the platform default charset. Each area is written to a
						// fixed name under tmp, so a later Finish overwrites the previous files.
						String certFileName = FileUtil.makePathConsistant("tmp" + File.separator +"certificateBody");
						FileUtil.writeFile(txtCertBody.getText().getBytes(), certFileName, 4);
						
						String keyFileName = FileUtil.makePathConsistant("tmp" + File.separator +"certPrivateKey");
						FileUtil.writeFile(txtPrivateKey.getText().getBytes(), keyFileName, 4);
						
						String certChainFileName = FileUtil.makePathConsistant("tmp" + File.separator +"certificateChain");
						FileUtil.writeFile(txtCertChain.getText().getBytes(), certChainFileName, 4);
						
						// PEMImporter is given full paths built from the application root
						// directory plus tmp and the same three file names.
						BridgeGateController bc = BridgeGateController.getInstance();
						String certKeyFileFullPath = FileUtil.makePathConsistant(bc.getBridgeGateRootDir() +  File.separator +
								"tmp" +  File.separator + "certPrivateKey");						
						String certBodyFullPath = FileUtil.makePathConsistant(bc.getBridgeGateRootDir() +  File.separator +
								"tmp" +  File.separator + "certificateBody");						
						String certChainFileNameFullPath = FileUtil.makePathConsistant(bc.getBridgeGateRootDir() +  File.separator +
								"tmp" +  File.separator + "certificateChain");
						
						try {							
							 // This route uses the controller's keystore password, not the Session
							 // password used by the upload route.
							 PEMImporter.addKeyAndBodytoJKS(new File(certKeyFileFullPath),
									 new File(certBodyFullPath),
									 bc.getKeystorePassword(),
									 txtNewAlias.getText(),
									 new File(certChainFileNameFullPath));
						}catch(Exception ex) {
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(ex.getMessage());
							box.setText(ex.getMessage());
							box.open();					
							return;
						}
						
						finally {
							// The finally runs after the catch's return as well, so the private
							// key file is removed whether the import succeeds or fails. The body
							// and chain files are left in place.
							new File(certKeyFileFullPath).delete();
						}
					}else if(btnCRTOrKEY.getSelection()) {
					
						
						// Checks are done in order, alias, key file and certificate file, and the
						// first blank one stops Finish with its own message.
						if(txtCRTOrKEYAlias.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_KEY_ALIAS_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtKeyFile.getText().trim().length() == 0){
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage( "Select File Location For Key");
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtKeyFile.getText().trim().length() == 0){							
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage("");
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtCrtFile.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage("Select File Location For Certificates");
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtCrtFile.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_JKS_PASSWORD_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						} else {
							
							// uploadCrtCpmOrKey takes the key path, certificate path and alias
							// from the dialog's own fields.
							uploadCrtCpmOrKey(txtKeyFile.getText(), txtCRTOrKEYAlias.getText());							
						}
						
					}else if(btnP12.getSelection()) {
					
						if(txtFile.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_JKS_PASSWORD_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtJKSPassword.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_JKS_PASSWORD_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						} else if(!new File(txtFile.getText()).exists()) {

							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage( "uploaded file not found");
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else {
						
							// The password is tested against the file before keytool runs, so a
							// wrong password is reported here with the keystore's exception text
							// as the box title.
							Map<String, Object> validateKS = validatePK12File(txtFile.getText(), txtJKSPassword.getText());
							
							// The map stores a boxed Boolean that is always set by
							// validatePK12File, so this unboxing cannot meet null.
							if(!(Boolean)validateKS.get("validPassword")) {
								MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
								box.setMessage("Keystore was tampered with, or password was incorrect");
								box.setText((String) validateKS.get("exception"));
								box.open();					
								return;
							}
							
							addP12FileToJKS(txtFile.getText(), txtJKSPassword.getText());
						}
					}else if(btnJKS_KeyStore.getSelection()) {
						
						if(txtJKSPassword.getText().trim().length() == 0) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_JKS_PASSWORD_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else if(txtJKSPassword.getText().trim().length() < 6) {
							
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_JKS_PASSWORD_MUST_HAVE_SIX_CHARACTERS"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}else {
							// The untrimmed text is passed on, so leading or trailing spaces form
							// part of the password used to open the source JKS.
							addJKStoKeyStore(new File(txtFile.getText()), txtJKSPassword.getText().toCharArray());
						}
					}else {
						
						// This alias check is reached only for DER and PKCS7, where the PEM,
						// CRT/KEY and P12 buttons are false.
						if(btnPEMOrCER.getSelection() == false
								&& (btnDER_File.getSelection() == true
									 || btnPCKS7_File.getSelection() == true)
										&& btnP12.getSelection() == false
											&& btnCRTOrKEY.getSelection() == false 
												&& txtAlias.getText().trim().length() == 0)
						{
							MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
							box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_KEY_ALIAS_TO_USE"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();					
							return;
						}
												
						// addCertToJKS rethrows parse and conversion errors, unless its PKCS#7
						// path suppressed them, and the catch below then keeps the dialog open.
						addCertToJKS(txtFile.getText(), txtAlias.getText());
					}
												
				}catch(Throwable e) {
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
					box.setMessage(e.getMessage());
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();					
					return;
				}	
				
				// Reached only when no branch returned early. The list dialog is recreated so it
				// shows the keystore's current entries.
				shell.dispose();
				new SSLCertificateListDialog();		
			}				
		});			
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}				
		});
		
		//layout all components	
		FormLayout form = new FormLayout();						
		// FormLayout positions each widget with FormAttachment(percent, offset), meaning percent
		// of the parent's size plus a pixel offset, or with an attachment to another widget's edge
		// plus an offset.
		shell.setLayout(form);
		
		// layout the title
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		// FormAttachment(100, -47) places the swoosh's left edge 47 pixels in from the right side,
		// and the title and description stop at the same line.
		data.left = new FormAttachment(100, 0  - 47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100, 0 - 47);
		data.height = 20;
		lblTitle.setLayoutData(data);
						
		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100, 0 - 47);
		data.height = 20;
		lblDescription.setLayoutData(data);
						
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		
		//instructions for wizard	
		data = new FormData();
		// Instructions begin 20 pixels below the swoosh, with 10-pixel margins on both sides.
		data.top = new FormAttachment(lblBlueSwoosh,20);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100, 0 - 10);
		data.height = 30;
		lblMessage.setLayoutData(data);
		
		// The six kind radios are stacked in a column, each 10 pixels below the one before.
		data = new FormData();		
		data.top = new FormAttachment(lblMessage,20);
		data.left = new FormAttachment(0,10);		
		btnJKS_KeyStore.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnJKS_KeyStore, 10);
		data.left = new FormAttachment(0,10);				
		btnPEMOrCER.setLayoutData(data);						
		
		data = new FormData();
		data.top = new FormAttachment(btnPEMOrCER, 10);
		data.left = new FormAttachment(0,10);				
		btnCRTOrKEY.setLayoutData(data);									
		
		data = new FormData();
		data.top = new FormAttachment(btnCRTOrKEY, 10);
		data.left = new FormAttachment(0,10);				
		btnDER_File.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnDER_File, 10);
		data.left = new FormAttachment(0,10);				
		btnPCKS7_File.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(btnPCKS7_File, 10);
		data.left = new FormAttachment(0,10);				
		btnP12.setLayoutData(data);
		
		// The file row, the PEM alias row (lblNewAlias) and the CRT/KEY alias row (lblBase) all
		// attach 20 pixels below btnP12. They overlap, and the listeners' visibility changes
		// decide which row shows.
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,10);
		lblFile.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,130);
		data.width = 400;
		txtFile.setLayoutData(data);			
		
		data = new FormData();
		data.top = new FormAttachment(btnP12, 18);
		data.left = new FormAttachment(txtFile,10);
		data.height = 22;
		btnFile.setLayoutData(data);						
		
		// The alias row and the JKS password row share this position under the file label. DER and
		// PKCS#7 show the alias, while JKS and P12 show the password.
		data = new FormData();
		data.top = new FormAttachment(lblFile, 20);
		data.left = new FormAttachment(0,10);
		lblAlias.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFile, 20);
		data.left = new FormAttachment(0,130);
		data.width = 400;
		txtAlias.setLayoutData(data);
		
		data = new FormData();		
		data.top = new FormAttachment(lblFile, 20);
		data.left = new FormAttachment(0,10);		
		lblJKSPassword.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFile, 20);
		data.left = new FormAttachment(0,130);
		data.width = 400;
		txtJKSPassword.setLayoutData(data);									
		
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,10);
		lblNewAlias.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,130);
		data.width = 400;
		txtNewAlias.setLayoutData(data);
								
		
		// The sub-mode radios sit under the PEM alias row, with Upload File placed 10 pixels right
		// of Copy/Paste.
		data = new FormData();
		data.top = new FormAttachment(lblNewAlias, 10);
		data.left = new FormAttachment(0, 130);
		btnCpyChainAndBody.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCpyChainAndBody, 8);
		data.left = new FormAttachment(0,10);
		lblcpy.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNewAlias, 10);
		data.left = new FormAttachment(btnCpyChainAndBody, 10);
		btnUploadPemAndCer.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUploadPemAndCer, 5);
		data.left = new FormAttachment(0,10);
		lblupload.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCpyChainAndBody, 30);
		data.left = new FormAttachment(0,10);
		lblNewFile.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCpyChainAndBody, 30);
		data.left = new FormAttachment(0,130);
		data.width = 400;
		txtNewFile.setLayoutData(data);			
		
		data = new FormData();
		data.top = new FormAttachment(btnCpyChainAndBody, 30);
		data.left = new FormAttachment(txtNewFile,10);
		data.height = 22;
		btnNewFile.setLayoutData(data);		
		
		// A negative offset of 11 pulls the private key area up into the hidden upload file row,
		// so the copy/paste view has no empty gap.
		data = new FormData();
		data.top = new FormAttachment(txtNewFile, -11);
		data.left = new FormAttachment(0,130);
		data.width = 500;
		data.height = 80;
		txtPrivateKey.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtPrivateKey, 0);
		// FormAttachment(10, 60) means 10 percent of the width plus 60 pixels; for a 700-pixel
		// client width that is 70 + 60 = 130, roughly under the text areas' left edge.
		data.left = new FormAttachment(10,60);
		lblPem.setLayoutData(data);
		
		data = new FormData();
		// Right edge at 8 percent plus 38 pixels, with an 18×18 size, which places the icon just
		// left of the paste area.
		data.top = new FormAttachment(txtNewFile, -4);
		data.right = new FormAttachment(8,38);
		data.width = 18;
		data.height = 18;
		btnHelp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtNewFile, 10);
		data.left = new FormAttachment(0,20);
		lblPrivateKey.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(txtPrivateKey, 18);
		data.right = new FormAttachment(8,56);
		data.width = 18;
		data.height = 18;
		btnCertBodyHelp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtPrivateKey, 20);
		data.left = new FormAttachment(0,130);
		data.width = 500;
		data.height = 80;
		txtCertBody.setLayoutData(data);
						
		data = new FormData();
		data.top = new FormAttachment(txtCertBody, 0);
		data.left = new FormAttachment(10,60);
		lblPem1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtPrivateKey, 30);
		data.left = new FormAttachment(0,14);
		lblCertBody.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCertBody, 18);
		data.right = new FormAttachment(8,58);
		data.width = 18;
		data.height = 18;
		btnCertChainHelp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCertBody, 20);
		data.left = new FormAttachment(0,130);
		data.width = 500;
		data.height = 70;
		txtCertChain.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCertChain, 0);
		data.left = new FormAttachment(10,60);
		lblPem2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCertBody, 32);
		data.left = new FormAttachment(0,10);
		lblCertChain.setLayoutData(data);
		
		// The CRT/KEY alias and file rows use a 210-pixel left offset, wider than the 130 used
		// elsewhere, to fit their longer labels.
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,10);
		lblBase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnP12, 20);
		data.left = new FormAttachment(0,210);
		data.width = 400;
		txtCRTOrKEYAlias.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCRTOrKEYAlias, 8);
		data.left = new FormAttachment(0,10);
		lblBaseNotes.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(lblBaseNotes, 20);
		data.left = new FormAttachment(0,10);
		lblKey.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBaseNotes, 20);
		data.left = new FormAttachment(0,210);
		data.width = 400;
		txtKeyFile.setLayoutData(data);			
		
		data = new FormData();
		data.top = new FormAttachment(lblBaseNotes, 18);
		data.left = new FormAttachment(txtKeyFile,10);
		data.height = 23;
		btnKeyFile.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(txtKeyFile, 20);
		data.left = new FormAttachment(0,10);
		lblCrt.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtKeyFile, 20);
		data.left = new FormAttachment(0,210);
		data.width = 400;
		txtCrtFile.setLayoutData(data);			
		
		data = new FormData();
		data.top = new FormAttachment(txtKeyFile, 18);
		data.left = new FormAttachment(txtCrtFile,10);
		data.height = 23;
		btnCrtFile.setLayoutData(data);	
		
		//navigation buttons
		data = new FormData();
		// Navigation buttons sit 30 pixels above the bottom edge. Cancel's left edge is 75 pixels
		// from the right and it is 50 wide, leaving a 25-pixel margin.
		data.top = new FormAttachment(100,0 - 30);
		data.left = new FormAttachment(100, 0 - 75);
		data.height = 22;
		data.width = 50;
		btnCancel.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(100,0 - 30);
		// Finish, Next and Back are chained leftwards, each attached by its right edge to the
		// button on its right.
		data.right = new FormAttachment(btnCancel, - 4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,0 - 30);
		data.right = new FormAttachment(btnFinish, - 4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,0 - 30);
		data.right = new FormAttachment(btnNext, 0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,0 - 30);
		// The help page button is placed 360 pixels to the left of Back, at the left side of the
		// button row.
		data.right = new FormAttachment(btnBack, -360);
		data.width = 70;
		data.height = 22;
		btnHelpPage.setLayoutData(data);
									
		// Styles are applied after the shell is opened, once all widgets exist.
		shell.open();		
		Utils.changeStyles(shell);
		
		// Standard SWT loop: events are dispatched until the shell is disposed, and the thread
		// sleeps when none are pending. This is what makes the constructor block.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
	}
	/**
	 * Any failure, whether a missing file, a wrong password or an unavailable provider, sets
	 * validPassword to false and records the exception message. The result map always holds both
	 * keys, and exception is null when loading succeeded.
	 */
	public Map<String, Object> validatePK12File(String filePath, String updatedPassword){
		boolean validPassword = true;
		String exception = null;
		try {
			// Uses the PKCS12 keystore type from the named SunJSSE provider, so getInstance throws
			// if that provider is not installed.
			KeyStore ks = KeyStore.getInstance("pkcs12", "SunJSSE");
			InputStream is = new FileInputStream(filePath);
			// load throws when the password does not match the file's integrity check, and that is
			// the case Finish reports as a wrong password.
			ks.load(is, updatedPassword.toCharArray()); 
		}catch(Exception e) {
			validPassword = false;
			exception = e.getMessage();
		}
		Map<String,Object> validateKS = new HashMap<String, Object>();
		validateKS.put("validPassword", validPassword);
		validateKS.put("exception", exception);		
		
		return validateKS;
	}
	/**
	 * Imports the CRT/KEY pair in two external steps: openssl bundles the key and certificate into
	 * op.p12, then keytool copies that bundle into the application keystore. Failures in either
	 * step are shown in a message box and the method returns normally.
	 */
	private void uploadCrtCpmOrKey(String srcKs, String alias) {
		
		String dstKs = ClientController.getBgKeystoreLocation();
		String dstPassword = ClientController.getBgKeystorePassword();
				
		try {
			String srcPassword = "";
			
			// the generated PKCS12 file is protected with the destination keystore password
			if(!StringUtils.isBlank(dstPassword)) {
				srcPassword = dstPassword;
			}
			
			Map<String, String> inputs = new HashMap<String, String>();
			inputs.put("keyFilePath", txtKeyFile.getText());
			inputs.put("crtFilePath", txtCrtFile.getText());
			inputs.put("alias", txtCRTOrKEYAlias.getText());
			// generatePc12 throws on failure, so a failed openssl run skips the keytool step and
			// goes straight to the message box below.
			generatePc12(inputs);
						
			// Must match the path generatePc12 writes to: the certificate file's folder plus
			// op.p12.
			String p12FilePath = new File(txtCrtFile.getText()).getParent() + File.separator +  "op.p12";
			// import the generated PKCS12 file into the destination keystore
						
			if(StringUtils.isBlank(srcPassword)) {
				srcPassword = "changeit";
			}			
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			// keytool copies the entry named by the alias from the PKCS12 bundle into the
			// destination store, using the store password for the new key entry too. -noprompt
			// stops keytool from waiting for confirmation input.
			List<String> commandList = new ArrayList<String>();
			
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importkeystore");
			commandList.add("-srckeystore");
			commandList.add(p12FilePath);
			commandList.add("-srcstoretype");
			commandList.add("PKCS12");
			commandList.add("-srcstorepass");
			commandList.add(srcPassword);
			commandList.add("-destkeystore");
			commandList.add(dstKs);
			commandList.add("-deststorepass");			
			commandList.add(dstPassword);
			commandList.add("-destkeypass");			
			commandList.add(dstPassword);						
			commandList.add("-alias");
			commandList.add(txtCRTOrKEYAlias.getText());			
						
			CommandLineStatus results = runCommand(commandList.toArray(new String[0]));
			
			// A run counts as failed only when it returned a result above zero and produced at
			// least one error message. A null status, a zero or negative result, or an empty
			// message list all return silently.
			if (results == null || results.getResult() <= 0
					 || results.getErrorMessages() == null 
					 || results.getErrorMessages().isEmpty()) {
				return;
			}
			
			// Error lines are joined with the platform line separator: two messages become two
			// lines under the prefix text.
			throw new BridgeGateException("Error importing keystore: "
					+ String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			
		}catch(Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	/**
	 * Adds one .cer certificate as a trusted entry with keytool -importcert, under the given alias
	 * and with the application keystore password for both store and key.
	 */
	private void addPemOrCetToJKS(String srcKs, String alias) {
		
		String dstKs = ClientController.getBgKeystoreLocation();
		String dstPassword = ClientController.getBgKeystorePassword();
				
		try {
									
			// A blank keystore password falls back to the same literal used by the other keytool
			// routes.
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importcert");
			commandList.add("-file");
			commandList.add(srcKs);		 
			commandList.add("-keystore");			
			commandList.add(dstKs);		
			commandList.add("-storepass");			
			commandList.add(dstPassword);
			// This argument string is passed to keytool exactly as written.
			commandList.add("-keypass");			
			commandList.add(dstPassword);						
			commandList.add("-alias");
			commandList.add(alias);			
						
			// Failures follow the same rule as the other helpers: they are only reported when the
			// result is positive and error messages are present, and they end in a message box.
			CommandLineStatus results = runCommand(commandList.toArray(new String[0]));
			
			if (results == null || results.getResult() <= 0
					 || results.getErrorMessages() == null 
					 || results.getErrorMessages().isEmpty()) {
				return;
			}
			
			throw new BridgeGateException("Error importing cert: "
					+ String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			
		}catch(Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	/**
	 * Runs openssl pkcs12 -export to bundle a certificate and private key into op.p12 in the
	 * certificate's folder. The bundle is named by the alias and protected by the keystore
	 * password, or changeit when that is blank. Failures are printed and rethrown to the caller.
	 */
	public static void generatePc12(Map<String, String> inputs) throws Exception {
		try {		
						
			String dstPassword = ClientController.getBgKeystorePassword();
						
			String crtFilePath = inputs.get("crtFilePath");						
			String keyFilePath = inputs.get("keyFilePath");
			// Any existing op.p12 in that folder is the output target, so a second run writes to
			// the same file.
			String opFilePath = new File(crtFilePath).getParent() + File.separator +  "op.p12";
			
			String certName = inputs.get("alias");
						
			//openssl pkcs12 -export -name certName -in filepath -inkey certKey -out op.p12 -password pass:pass
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			
			commandList.add("openssl");
			commandList.add("pkcs12");
			commandList.add("-export");
			commandList.add("-name");
			commandList.add(certName);
			commandList.add("-in");			
			commandList.add(crtFilePath);
			commandList.add("-inkey");			
			commandList.add(keyFilePath);
			commandList.add("-out");			
			commandList.add(opFilePath);
			commandList.add("-password");			
			// openssl reads a password argument of the form pass:<text>, so the keystore password
			// is passed inline on the command line.
			commandList.add("pass:" + dstPassword);
						
			CommandLineStatus results = runCommand(commandList.toArray(new String[0]));
			
			if (results == null || results.getResult() <= 0
					 || results.getErrorMessages() == null 
					 || results.getErrorMessages().isEmpty()) {
				return;
			}
			
			throw new BridgeGateException("Error exporting cert: "
					+ String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			
		}catch(Exception e) {
			// The stack trace is printed before rethrowing, so the caller's message box and
			// standard error both see the failure.
			e.printStackTrace();
			throw e;
		}		
	}
	/**
	 * Runs openssl pkcs7 -print_certs to write the certificates in a PKCS#7 file as PEM text to
	 * the output path. It rethrows when the run reports an error, under the same positive-result
	 * rule as the other helpers.
	 */
	public static void uploadP7BToKeystore(Map<String, String> inputs) throws Exception {
		
		try {		
		
			String inputFilePath = inputs.get("inputFilePath");						
			String outputFilePath = inputs.get("outputFilePath");
			
			List<String> commandList = new ArrayList<String>();
			
			commandList.add("openssl");
			commandList.add("pkcs7");
			commandList.add("-print_certs");
			commandList.add("-in");
			commandList.add(inputFilePath);
			commandList.add("-out");			
			commandList.add(outputFilePath);
			
			CommandLineStatus results = runCommand(commandList.toArray(new String[0]));
			
			if (results == null || results.getResult() <= 0
					 || results.getErrorMessages() == null 
					 || results.getErrorMessages().isEmpty()) {
				return;
			}
			
			throw new BridgeGateException("Error calling print_certs: "
					+ String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		
	}
	/**
	 * Deletes the first line in place by copying everything after it toward the start of the file
	 * and then truncating. For a file "A\nBC\n", readLine leaves the pointer at 2, the three bytes
	 * "BC\n" are copied to offset 0, and the length is set to 3.
	 */
	public static void removeFirstLine(String fileName) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
        //Initial write position
        long writePosition = raf.getFilePointer();
        // readLine consumes the first line and its line terminator, so the read position starts at
        // the second line's first byte.
        raf.readLine();

        // Shift the next lines upwards.
        long readPosition = raf.getFilePointer();

        // Copies in 1024-byte chunks, seeking between the write and read positions each time. The
        // write position always trails the read position by the first line's length, so no byte is
        // overwritten before it has been read.
        byte[] buff = new byte[1024];
        int n;
        while (-1 != (n = raf.read(buff))) {
            raf.seek(writePosition);
            raf.write(buff, 0, n);
            readPosition += n;
            writePosition += n;
            raf.seek(readPosition);
        }
        // Cuts off the leftover tail, which is the old last bytes now duplicated, at the final
        // write position.
        raf.setLength(writePosition);

        raf.close();
    }

	/**
	 * Reads one or more X.509 certificates, either DER or PEM, from the file, converting PKCS#7
	 * first, and stores the first under the given alias and each further one under alias_1,
	 * alias_2, and so on.
	 */
	public void addCertToJKS(
			String filePath, String alias)
			throws Exception {
		
		// When true, any exception after the PKCS#7 conversion is swallowed and the method returns
		// normally.
		boolean supressErrors = false;
		
		try {
			// Only .p7b and .p7c files, in any letter case, go through openssl. Other files are
			// read as DER or PEM directly.
			if(FilenameUtils.getExtension(filePath).equalsIgnoreCase("p7b") || 
					FilenameUtils.getExtension(filePath).equalsIgnoreCase("p7c")) {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("inputFilePath", filePath);
							
				// The converted PEM goes next to the input file as generatedCert.cer, replacing
				// any file of that name there.
				String opFile = new File(filePath).getParent() + File.separator +  "generatedCert.cer";
				
				params.put("outputFilePath", opFile);
				
				// A failing openssl run throws from here, before suppression is switched on, so
				// the caller still sees that error.
				uploadP7BToKeystore(params);
				
				// The first two lines of the openssl output are removed before parsing, and
				// reading continues from the converted file. If no output file exists, the
				// original PKCS#7 file is parsed as it is.
				if(new File(opFile).exists()) {
					removeFirstLine(opFile);
					removeFirstLine(opFile);
					filePath = opFile;
					supressErrors = true;
				}
			}
			
						
		FileInputStream fis = new FileInputStream(filePath);
	
		BufferedInputStream bis = new BufferedInputStream(fis);
		// The X.509 factory accepts both binary DER and base-64 PEM input, so one loop serves DER,
		// PEM and converted PKCS#7 files.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
	
		int count = 0;
		// available() on the buffered stream tells whether bytes remain, and each
		// generateCertificate call consumes exactly one certificate, so the loop reads
		// certificates until the stream is exhausted.
		while (bis.available() > 0) {
		    Certificate cert = cf.generateCertificate(bis);
		    // Each parsed certificate is printed in full to standard output before it is stored.
		    System.out.println(cert.toString());
		    // The first certificate is stored under the alias itself and each further one under the
		    // alias with its number appended (alias_1, alias_2, ...), so every certificate is kept.
		    addToKeyStore(count == 0 ? alias : alias + "_" + count, cert);
		    count++;
		}
		}catch(Exception e) {
			if(!supressErrors) {
				throw e;
			}			
		}
	}
	/**
	 * Imports every entry of a PKCS#12 file into the application keystore with keytool
	 * -importkeystore, converting to JKS and giving the key entries the destination password.
	 * Errors are shown in a box and not rethrown.
	 */
	private void addP12FileToJKS(String srcKs, String srcPassword) {
		
		String dstKs = ClientController.getBgKeystoreLocation();
		String dstPassword = ClientController.getBgKeystorePassword();
				
		try {
									
			// A blank source password falls back to changeit, the same literal used for the
			// destination.
			if(StringUtils.isBlank(srcPassword)) {
				srcPassword = "changeit";
			}
			
			if(StringUtils.isBlank(dstPassword)) {
				dstPassword = "changeit";
			}
			
			List<String> commandList = new ArrayList<String>();
			
			commandList.add("keytool");
			commandList.add("-noprompt");
			commandList.add("-importkeystore");
			commandList.add("-srckeystore");
			commandList.add(srcKs);		 
			commandList.add("-srcstorepass");			
			commandList.add(srcPassword);		
			commandList.add("-srcstoretype");			
			commandList.add("pkcs12");
			commandList.add("-destkeystore");			
			commandList.add(dstKs);		
			commandList.add("-deststorepass");			
			commandList.add(dstPassword);
			commandList.add("-destkeypass");			
			commandList.add(dstPassword);		
			commandList.add("-deststoretype");			
			commandList.add("JKS");			
						
			CommandLineStatus results = runCommand(commandList.toArray(new String[0]));
			
			if (results == null || results.getResult() <= 0
					 || results.getErrorMessages() == null 
					 || results.getErrorMessages().isEmpty()) {
				return;
			}
			
			throw new BridgeGateException("Error importing keystore: "
					+ String.join(System.getProperty("line.separator"), results.getErrorMessages()));
			
		}catch(Exception e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	/**
	 * Copies the certificate of each alias in a source JKS into the keystore at jks as
	 * trusted-certificate entries under the same alias names. Private keys in the source are not
	 * transferred. Any failure, including a wrong source password, ends in a message box without
	 * being rethrown.
	 */
	private void addJKStoKeyStore(File oldKeystoreFile, char[] oldKeystorePassword) {
				
		try {
			
            KeyStore oldKeystore = KeyStore.getInstance("jks");
            FileInputStream in = new FileInputStream(oldKeystoreFile);
            // load throws when the password does not match the store, and the catch below then
            // shows the message.
            oldKeystore.load(in, oldKeystorePassword);
            in.close();

			// Each alias is copied with its own addToKeyStore call, so the destination file is
			// read and rewritten once per alias. An error on one alias is shown in a box while the
			// loop goes on to the next.
			Enumeration aliasEnum = oldKeystore.aliases();
            while (aliasEnum.hasMoreElements()) 
            {
                String keyAlias = (String) aliasEnum.nextElement();
                Certificate cert = oldKeystore.getCertificate(keyAlias);
                addToKeyStore(keyAlias, cert);                
            }
          
		}catch(Throwable e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
            
	}

	/**
	 * Opens the keystore file at jks with pwd, adds one trusted certificate under the alias, and
	 * writes the whole store back. For three certificates the file is read and written three
	 * times. Errors appear in a message box and are not thrown, so callers' loops continue.
	 */
	private void addToKeyStore(String alias, Certificate cert)
	{
		try{
			
			KeyStore keystore = KeyStore.getInstance("jks");
			FileInputStream in = new FileInputStream(jks);
			keystore.load(in, pwd.toCharArray());
			in.close();
						
			//Set the cert entry
			keystore.setCertificateEntry(alias, cert);
						
			//Write to the file
			FileOutputStream out = new FileOutputStream(jks);
			keystore.store(out, pwd.toCharArray());
			out.close();
		}catch(Throwable e) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR );
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	/**
	 * Runs the external command with a 120-second limit (1000 × 120 milliseconds) and decodes its
	 * output with the platform default charset. It returns the runner's status, which callers
	 * treat as failed only when the result is above zero and error messages are present.
	 */
	private static CommandLineStatus runCommand(String[] cmd) {
		
		CommandLineSpecification specs = new CommandLineSpecification();
		specs.setCmd(cmd); 
		specs.setTimeOut(1000 * 120); 
		specs.setEncoding(Charset.defaultCharset().displayName());
		
		CommandLineRunner runner = new CommandLineRunner();		
		
		return runner.run(specs);
	}
	
}
