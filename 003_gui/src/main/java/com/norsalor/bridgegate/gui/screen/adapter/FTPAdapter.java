/*
 * Builds the SWT form for configuring an FTP, SSL or SSH connection step, either inbound (get
 * data) or outbound (send data), and keeps a shared attribute map in step with its widgets. init
 * decodes the mask bits and runs one builder. Each builder creates its options menu before it
 * reads that menu's zip item. Text fields write to a fixed map key when focus is lost or when the
 * '...' variable wizard returns, while check boxes and menu items write the strings TRUE or FALSE.
 * Most changes mark the DataConnectionDialog dirty when one is present, and enableDisablePassword
 * recomputes the zip password controls whenever the zip settings change.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Only one of createInboundAdapter or createOutboundAdapter fills the widget fields. Fields used
 * only by the other direction stay null, which is why shared helpers such as enableDisablePassword
 * check for null before touching a control.
 */
public class FTPAdapter extends AdapterBase
{



	/**
	 * Read from the Session's DISPLAY attribute when the adapter object is constructed,
	 * independently of init.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	/**
	 * Parent for every MessageBox and for the batch folder chooser. It is read from the Session's
	 * SHELL attribute in init, so init must run before any listener that opens a box fires.
	 */
	Shell shell;

	Label lblIPAddress;
	Label lblAccount;
	Label lblUserName;
	Label lblPassword;
	Label lblFileDirectory;
	
	Label lblPathToPrivateKey;
	Label lblPrivateKeyPassword;

	/**
	 * Each of these mirrors one attributeMap entry (CONNECTIONSTRING, ACCOUNT, USERNAME, PASSWORD,
	 * FILE_LOCATION), and the value is copied into the map when the field loses focus.
	 */
	Text txtIPAddress;
	Text txtAccount;
	Text txtUserName;
	Text txtPassword;
	Text txtFileDirectory;
	
	/**
	 * Private key path (KEY) and its password (KEY_PASSWORD). Both start hidden and are shown only
	 * while SSL or SSH is TRUE.
	 */
	Text txtPathToPrivateKey;
	Text txtPrivateKeyPassword;

	Button btnOptions;

	Button btnTestConnection;

	/**
	 * Check items of the options menu. The inbound and outbound menu builders assign the same
	 * fields, so only the items of the direction that was built exist.
	 */
	MenuItem btnBinary;
	MenuItem btnAscii;
	MenuItem btnSSH;
	MenuItem btnPasv;
	MenuItem btnSSLExplicit;
	MenuItem btnSSLImplicit;
	MenuItem btnCacheConnection;
	MenuItem btnSSLSessionReuse;
	MenuItem btnProcessAsBatch;
	Menu inboundOptionsMenu;

	Label lblFileNameMask;
	Text txtFileNameMask;
	Button btnFileNameMask;

	/**
	 * Inbound only: when checked, DELETE is written as FALSE, and when unchecked, as TRUE.
	 */
	MenuItem btnDoNotDelete;
	Menu outboundOptionsMenu;

	public Label lblFileName;
	
	public Label lblUsingbatch;
	public Label lblBatchDownloadLoc;	

	/**
	 * The '...' wizard buttons are created only outside the DataConnectionDialog, so inside it
	 * they stay null and the code that touches them sits behind !isDataConnectionDialog checks.
	 */
	Button btnIPAddress;
	Button btnAccount;
	Button btnUserName;
	Button btnPassword;
	Button btnFileDirectory;
	
	/**
	 * Check box bound to CREATE_DIRS. It always writes the strings TRUE or FALSE and never removes
	 * the key.
	 */
	Button btnCreateFileDirectory;
	public Text txtFileName;
	
	/**
	 * Inbound batch download location, stored under BATCH_DOWNLOAD_LOC. Its row is visible only
	 * while batch mode is on.
	 */
	public Text txtBatchDownloadLoc;

	public Button btnFileName;
	
	public Button btnBatchDownloadLoc;
	public Button btnBatchFolderBrowser;
	/**
	 * Created on the first click of the folder browser and reused by later clicks.
	 */
	DirectoryDialog dirDialog;	

	/**
	 * Context flags derived from the mask in init. Because of the else-if chains,
	 * isDataConnectionDialog excludes isWorkFlowScreen, and isErrorHandlerScreen excludes
	 * isSendDataScreen.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;
	/**
	 * Cleared for a send data step whose source type is LOCAL_FILE_SYSTEM. While it is false, the
	 * file-name-within-zip row and its button are never shown.
	 */
	boolean displayFileNameWithinZipFlag = true;

	/**
	 * Non-null only when mask bit 8 is set. Every dialog != null guard uses it to mark the dialog
	 * dirty.
	 */
	DataConnectionDialog dialog;
	/**
	 * Kept so the bits decoded in init stay available to the rest of the adapter.
	 */
	int mask;

	/**
	 * Characters that containsWildcard looks for; any single occurrence of one of them counts as a
	 * wildcard.
	 */
	String[] wildcards = new String[]
	{ "*", "?", ":" };

	/**
	 * Initializes the adapter UI component.  If the adapter is used in the DataConnectionDialog, no Wizard button is created for the fields, otherwise the Wizard buttons are displayed next to the fields.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask)
	{
		// the data map
		this.attributeMap = hm;
		// Inside the DataConnectionDialog, the scripting dialog receives this predefined map
		// instead of attributeMap.
		this.predefinedAttrMap = predDefMap;

		this.mask = mask;

		// is this adapter used within the DataConnectionDialog?
		if ((mask & 8) != 0)
		{
			// Bit 8 wins over bit 2. For example, mask 0x0A sets only isDataConnectionDialog, and
			// dialog is fetched from the Session's DATA_CONNECTION_DIALOG attribute.
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		else if ((mask & 2) != 0)
		{
			isWorkFlowScreen = true;
		}

		// Read before either builder runs, because message boxes and the folder chooser need it as
		// their parent.
		shell = (Shell) Session.getAttribute("SHELL");

		// is this adapter used for get data?
		if ((mask & 0x10) != 0)
		{
			// Bit 0x10 takes precedence over 0x20, so mask 0x30 builds only the inbound form. Mask
			// 0x12 sets isWorkFlowScreen and isGetDataScreen.
			isGetDataScreen = true;
			createInboundAdapter(adapterComposite);
		}
		// else is this adapter used for send data?
		else if ((mask & 0x20) != 0)
		{
			// is this adapter used for error handling?
			if ((mask & 4) != 0)
			{
				isErrorHandlerScreen = true;
			}
			else if ((mask & 2) != 0)
			{
				isSendDataScreen = true;
			}
			createOutboundAdapter(adapterComposite);
		}

		// Runs after building, so the zip password controls start in the state the map implies. If
		// neither 0x10 nor 0x20 is set, no widgets exist, and enableDisablePassword meets only
		// null fields and skips every widget update.
		enableDisablePassword();
		enableDisableDecryption();

		Utils.changeStyles(adapterComposite);

	}

	/**
	 * Builds the send-side form: connection rows, target directory with a create-directories box,
	 * target file name, the options menu, then hidden key and zip rows, the zip password,
	 * scripting, and, inside the dialog, a test button. Widgets and listeners are created first,
	 * and all FormData attachments are set in one pass at the end. The options menu must exist
	 * before the zip preselection block, which reads btnZipMenuItem.
	 */
	@Override
	public void createOutboundAdapter(Composite comp)
	{

		adapterComposite = comp;

		// For a send data step, the SendData behind the selected workflow tree item decides
		// whether the file name inside a zip can be edited; a LOCAL_FILE_SYSTEM source hides that
		// row.
		if (isSendDataScreen)
		{
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
			SendData sd = (SendData) treeItem.getData();
			String dataSourceType = sd.getSourceType();

			if ("LOCAL_FILE_SYSTEM".equals(dataSourceType))
			{
				displayFileNameWithinZipFlag = false;
			}
		}

		lblIPAddress = new Label(adapterComposite, SWT.NONE);
		lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));

		lblAccount = new Label(adapterComposite, SWT.NONE);
		lblAccount.setText(LocalizedText.getLocalizedString("LBL_ACC_OPTIONAL"));

		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));

		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		lblFileDirectory = new Label(adapterComposite, SWT.NONE);
		lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));

		lblFileName = new Label(adapterComposite, SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME"));

		// create text controls and add focus listeners
		txtIPAddress = new Text(adapterComposite, SWT.BORDER);
		// The initial text is the stored value, or empty when the key is absent; the cast requires
		// map values to be strings.
		txtIPAddress.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String) attributeMap.get("CONNECTIONSTRING") : "");
		txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
		// Values reach the map only on focus loss, so text typed and never left is not stored. An
		// empty field is still written as an empty CONNECTIONSTRING rather than removed.
		txtIPAddress.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
				txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{
			// Every '...' button follows one pattern. The wizard receives the Text control under
			// TXT_REMOTE and the label caption under TYPE, and whatever text the control holds
			// once the constructor returns is copied to the same map key.
			btnIPAddress = new Button(adapterComposite, SWT.PUSH);
			btnIPAddress.setText("...");
			btnIPAddress.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtIPAddress);
						props.put("TYPE", lblIPAddress.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						// This path does not set dialog.dirty. The button exists only outside the
						// DataConnectionDialog, where dialog is null anyway.
						attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
						txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// create the text control for account
		txtAccount = new Text(adapterComposite, SWT.BORDER);
		txtAccount.setText(attributeMap.get("ACCOUNT") != null ? (String) attributeMap.get("ACCOUNT") : "");
		txtAccount.setFont(getFontForControl("ACCOUNT"));
		txtAccount.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("ACCOUNT", txtAccount.getText());
				txtAccount.setFont(getFontForControl("ACCOUNT"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnAccount = new Button(adapterComposite, SWT.PUSH);
			btnAccount.setText("...");
			btnAccount.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtAccount);
						props.put("TYPE", lblAccount.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("ACCOUNT", txtAccount.getText());
						txtAccount.setFont(getFontForControl("ACCOUNT"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// create the text control for UserName
		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText(attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME") : "");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("USERNAME", txtUserName.getText());
				txtUserName.setFont(getFontForControl("USERNAME"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// create the text control for Password
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		// The echo character only masks the display; getText, and therefore the map, still holds
		// the typed characters.
		txtPassword.setEchoChar('*');
		txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD") : "");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				try
				{
					// always store the data in the map
					String text = txtPassword.getText();
					// Whitespace-only input removes PASSWORD instead of storing it. For example, '
					// ' drops the key, while ' pw ' is stored untrimmed.
					if (text.trim().length() > 0)
					{
						attributeMap.put("PASSWORD", text);
					}
					else
					{
						attributeMap.remove("PASSWORD");
					}
					txtPassword.setFont(getFontForControl("PASSWORD"));

					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						// The wizard path stores the text as it is, even when blank, unlike the
						// focus handler, which removes blank passwords.
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// create the text control for file directory
		txtFileDirectory = new Text(adapterComposite, SWT.BORDER);
		txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? (String) attributeMap.get("FILE_LOCATION") : "");
		txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
		txtFileDirectory.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// An invalid directory name is rewritten by Utils.fixDirectoryName, put back into
				// the field and reported in an information box. The rewritten name is what gets
				// stored below.
				String fileName = txtFileDirectory.getText();

				if (!Utils.validateDirectoryName(fileName))
				{
					fileName = Utils.fixDirectoryName(fileName);
					txtFileDirectory.setText(fileName);

					MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}

				// always store the data in the map
				attributeMap.put("FILE_LOCATION", fileName);
				txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
			btnFileDirectory.setText("...");
			btnFileDirectory.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtFileDirectory);
						props.put("TYPE", lblFileDirectory.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

						if (dialog != null)
							dialog.dirty = true;

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		// create button for folder creation
		btnCreateFileDirectory = new Button(adapterComposite, SWT.CHECK);
		btnCreateFileDirectory.setText(LocalizedText.getLocalizedString("BTN_CREATE_FILE_DIRECTORY"));
		btnCreateFileDirectory.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// The map always holds the box state as TRUE or FALSE after a click.
				if (btnCreateFileDirectory.getSelection())
				{
					attributeMap.put("CREATE_DIRS", "TRUE");
				}
				else
				{
					attributeMap.put("CREATE_DIRS", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// A missing CREATE_DIRS defaults to TRUE and is written into the map at build time, so the
		// map holds TRUE even if the box is never touched.
		if (attributeMap.get("CREATE_DIRS") == null)
		{
			attributeMap.put("CREATE_DIRS", "TRUE");
		}

		btnCreateFileDirectory.setSelection("TRUE".equals(attributeMap.get("CREATE_DIRS")));

		// create the text control for file name
		txtFileName = new Text(adapterComposite, SWT.BORDER);
		txtFileName.setText(attributeMap.get("FILENAME") != null ? (String) attributeMap.get("FILENAME") : "");
		txtFileName.setFont(getFontForControl("FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String fileName = txtFileName.getText();
				// Name repair runs before the length check, so the limit applies to the repaired
				// name.
				if (!Utils.validateFileName(fileName))
				{
					fileName = Utils.fixFileName(fileName);
					txtFileName.setText(fileName);

					MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}

				// Names longer than 100 characters are rejected: an error box opens and FILENAME
				// keeps its previous value, while the field still shows the long text. For
				// example, 101 characters is refused and exactly 100 is stored. The dialog is
				// marked dirty in both cases.
				if (fileName.length() > 100)
				{
					// The limit 100 is inserted into the localized message through its next
					// placeholder.
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
					dt.setNextPlaceHolder("100");

					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(dt.getText());
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				else
				{
					// always store the data in the map
					attributeMap.put("FILENAME", fileName);
					txtFileName.setFont(getFontForControl("FILENAME"));
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnFileName = new Button(adapterComposite, SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtFileName);
						props.put("TYPE", lblFileName.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("FILENAME"));
						if (dialog != null)
							dialog.dirty = true;

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		btnOptions = new Button(adapterComposite, SWT.PUSH);
		btnOptions.setText("Options...");
		// Built right after btnOptions because the Menu is parented to that button, and before the
		// zip preselection block below, which reads btnZipMenuItem.
		createOutboundOptionsMenu();

		// Any mouse press on the button pops the menu up; the same menu is also set as the
		// button's pop-up menu at the end of createOutboundOptionsMenu.
		btnOptions.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				outboundOptionsMenu.setVisible(true);
			}
		});

		// The private key rows are created hidden and revealed below only if SSL or SSH is already
		// TRUE; afterwards the SSL and SSH menu items toggle them.
		lblPrivateKeyPassword = new Label(adapterComposite, SWT.NONE);
		lblPrivateKeyPassword.setText(LocalizedText.getLocalizedString("LBL_PRIVATE_KEY_PASSWORD"));
		lblPrivateKeyPassword.setVisible(false);

		txtPrivateKeyPassword = new Text(adapterComposite, SWT.BORDER);
		txtPrivateKeyPassword.setText(attributeMap.get("KEY_PASSWORD") != null ? (String) attributeMap.get("KEY_PASSWORD") : "");
		txtPrivateKeyPassword.setFont(getFontForControl("KEY_PASSWORD"));
		txtPrivateKeyPassword.setEchoChar('*');
		txtPrivateKeyPassword.setVisible(false);
		// KEY_PASSWORD is stored exactly as typed, including empty, unlike the blank rule applied
		// to PASSWORD.
		txtPrivateKeyPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				attributeMap.put("KEY_PASSWORD", txtPrivateKeyPassword.getText());
				txtPrivateKeyPassword.setFont(getFontForControl("KEY_PASSWORD"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
		
		lblPathToPrivateKey = new Label(adapterComposite, SWT.NONE);
		lblPathToPrivateKey.setText(LocalizedText.getLocalizedString("LBL_PATH_TO_PRIVATE_KEY"));
		lblPathToPrivateKey.setVisible(false);

		txtPathToPrivateKey = new Text(adapterComposite, SWT.BORDER);
		txtPathToPrivateKey.setText(attributeMap.get("KEY") != null ? (String) attributeMap.get("KEY") : "");
		txtPathToPrivateKey.setFont(getFontForControl("KEY"));
		txtPathToPrivateKey.setVisible(false);
		// The key path is stored without the directory or file name checks used for the other path
		// fields.
		txtPathToPrivateKey.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				attributeMap.put("KEY", txtPathToPrivateKey.getText());
				txtPathToPrivateKey.setFont(getFontForControl("KEY"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
													
		// let's determine if we should display the text field
		String ssl = (String) attributeMap.get("SSL");
		String ssh = (String) attributeMap.get("SSH");
		if ("TRUE".equals(ssh) || "TRUE".equals(ssl))
		{
			lblPathToPrivateKey.setVisible(true);
			txtPathToPrivateKey.setVisible(true);
			
			lblPrivateKeyPassword.setVisible(true);
			txtPrivateKeyPassword.setVisible(true);
		}
	
		
		// create the label for zip file type
		lblZipType = new Label(adapterComposite, SWT.NONE);
		lblZipType.setText(LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
		lblZipType.setVisible(false);

		// create the combo box for zip file type
		cmbZipType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// Items come from WorkflowController.getCompressionTypes and the combo is read-only, so
		// only those entries can be chosen.
		cmbZipType.setItems(WorkflowController.getCompressionTypes());
		cmbZipType.setVisible(false);
		cmbZipType.setFont(getFontForControl("ZIP"));
		cmbZipType.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Choosing the localized SELECT or EMPTY_COMBO entry removes ZIP, and any other
				// entry becomes the ZIP value. The password controls are then re-evaluated,
				// because GZ, TGZ and TAR turn them off.
				String zipType = cmbZipType.getText();

				if (!LocalizedText.getLocalizedString("SELECT").equals(zipType) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType))
				{
					attributeMap.put("ZIP", zipType);
				}
				else
				{
					attributeMap.remove("ZIP");
				}
				cmbZipType.setFont(getFontForControl("ZIP"));
				if (dialog != null)
					dialog.dirty = true;
				enableDisablePassword();
				enableDisableDecryption();
			}
		});

		// create the label for the zip file name
		lblZipFileName = new Label(adapterComposite, SWT.NONE);
		lblZipFileName.setText(LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
		lblZipFileName.setVisible(false);

		txtZipFileName = new Text(adapterComposite, SWT.BORDER);
		// FILE_NAME_WITHIN_ZIP fills the field; the row stays hidden until zip is active.
		txtZipFileName.setText(attributeMap.get("FILE_NAME_WITHIN_ZIP") != null ? (String) attributeMap.get("FILE_NAME_WITHIN_ZIP") : "");
		txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
		txtZipFileName.setVisible(false);
		txtZipFileName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String fileName = txtZipFileName.getText();
				// Uses the same name repair as the target file name but without the 100-character
				// limit.
				if (!Utils.validateFileName(fileName))
				{
					fileName = Utils.fixFileName(fileName);
					txtZipFileName.setText(fileName);

					MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}

				// always store the zip file name within a zip in the map
				attributeMap.put("FILE_NAME_WITHIN_ZIP", fileName);
				txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is used within the DataConnectionDialog, we don't
		// create a Wizard button (...)
		if (!isDataConnectionDialog)
		{
			btnZipFileName = new Button(adapterComposite, SWT.PUSH);
			btnZipFileName.setText("...");
			btnZipFileName.setVisible(false);
			btnZipFileName.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtZipFileName);
						props.put("TYPE", lblZipFileName.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						// always store the zip file name within a zip in the
						// map
						attributeMap.put("FILE_NAME_WITHIN_ZIP", txtZipFileName.getText());
						txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Show zip controls by default if present in datamap.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
		{
			btnZipMenuItem.setSelection(true);

			// user has selected the checkbox, so the zip drop down is expanded
			// let us pre-select the zip menu item from the dropdown.
			cmbZipType.setText((String) attributeMap.get("ZIP"));

			// The inner file name row and its button follow displayFileNameWithinZipFlag, so a
			// local file system source keeps them hidden even with zip on.
			if (displayFileNameWithinZipFlag)
			{
				lblZipFileName.setVisible(true);
				txtZipFileName.setVisible(true);
			}
			else
			{
				lblZipFileName.setVisible(false);
				txtZipFileName.setVisible(false);
			}

			lblZipType.setVisible(true);
			cmbZipType.setVisible(true);

			if (!isDataConnectionDialog)
			{
				if (displayFileNameWithinZipFlag)
				{
					btnZipFileName.setVisible(true);
				}
				else
				{
					btnZipFileName.setVisible(false);
				}
			}
		}

		// The caption comes from Utils.setAdvancedScriptingButtonText and is computed once from
		// attributeMap when the button is built.
		Button btnScripting = new Button(adapterComposite, SWT.PUSH);

		btnScripting.setText(Utils.setAdvancedScriptingButtonText(attributeMap));

		btnScripting.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Inside the DataConnectionDialog the scripting dialog gets predefinedAttrMap, and
				// elsewhere attributeMap, each with the OUT marker and this button.
				if (isDataConnectionDialog)
				{
					new FTPScriptingDialog(predefinedAttrMap, "OUT", btnScripting);
				}
				else
				{
					new FTPScriptingDialog(attributeMap, "OUT", btnScripting);
				}
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// ----------- FOR CONNECTION ONLY ----------------------------//
		if (isDataConnectionDialog)
		{

			// Exists only inside the DataConnectionDialog, where it runs testConnection on the
			// current map.
			btnTestConnection = new Button(adapterComposite, SWT.PUSH);
			btnTestConnection.setText(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					testConnection();
				}
			});

		}
		// ----------- END FOR CONNECTION ONLY ------------------------//

		// ----------- FOR WORKFLOW ONLY ----------------------- //
		if (isSendDataScreen)
		{
			// For a send data step with a LOCAL_FILE_SYSTEM source, a source mask that contains a
			// wildcard while ZIP is empty clears the SendData file name and locks the file name
			// field and its button. For example, mask '*.txt' with no ZIP disables them, while the
			// same mask with ZIP set to 'ZIP' leaves them enabled.
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
			SendData sd = treeItem != null ? (SendData) treeItem.getData() : null;

			if (sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType()))
			{
				boolean useCompression = false;
				if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
				{
					useCompression = true;
				}

				// A null source mask skips the wildcard test, so the file name stays enabled.
				if ((sd.getSourceFileMask() != null && containsWildcard(sd.getSourceFileMask())) && !useCompression)
				{
					sd.setFileName(null);
					txtFileName.setText("");
					txtFileName.setEnabled(false);
					btnFileName.setEnabled(false);
				}
				else
				{
					txtFileName.setEnabled(true);
					btnFileName.setEnabled(true);
				}
			}
		}
		// ----------- END FOR WORKFLOW ONLY ------------------#
		
		///////////////////// Zip Password /////////////////////
		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		// Checked only when USE_ZIP_PASSWORD is exactly TRUE; enableDisablePassword may still
		// clear it when the zip type does not allow a password.
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));

		btnUseZipPassword.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Writes TRUE or FALSE first, so enableDisablePassword, which reads
				// USE_ZIP_PASSWORD, sees the new state.
				if (btnUseZipPassword.getSelection())
				{
					attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
				}
				else
				{
					
					attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
				}

				enableDisablePassword();
				enableDisableDecryption();

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// Starts hidden and disabled. enableDisablePassword, run at the end of init, reveals it
		// only when zip is checked and the type is not GZ, TGZ or TAR.
		txtZipPassword = new Text(adapterComposite, SWT.BORDER);
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
		txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);

		txtZipPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// The zip password is stored as typed, including an empty string.
				String fileName = txtZipPassword.getText();
				// always store the zip password in the map
				attributeMap.put("ZIP_PASSWORD", fileName);
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);

			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtZipPassword);
						// Here TYPE carries the field's current text, not a label caption.
						props.put("TYPE", txtZipPassword.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));

						if (dialog != null)
							dialog.dirty = true;

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Layout grid: labels at x=10, fields from x=150 to 40 pixels short of the right edge,
		// leaving a column for the '...' button, or 10 pixels short inside the dialog where there
		// are no buttons. On a 500-pixel-wide composite the field spans 150 to 460 and the button
		// spans 461 to 490.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);

		lblIPAddress.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtIPAddress.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtIPAddress, 1);
			data.right = new FormAttachment(100, -10);
			// The button height is pinned to 20 pixels instead of following the field height.
			data.height = 20;

			btnIPAddress.setLayoutData(data);
		}

		// Each row's top is 8 pixels below the previous row's label, so the rows chain downward
		// from the IP address row.
		data = new FormData();
		data.top = new FormAttachment(lblIPAddress, 8);
		data.left = new FormAttachment(0, 10);

		lblAccount.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblIPAddress, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtAccount.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblIPAddress, 8);
			data.left = new FormAttachment(txtAccount, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnAccount.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAccount, 8);
		data.left = new FormAttachment(0, 10);

		lblUserName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAccount, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtUserName.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblAccount, 8);
			data.left = new FormAttachment(txtUserName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnUserName.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 10);

		lblPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtPassword.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnPassword.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 10);

		lblFileDirectory.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtFileDirectory.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblPassword, 8);
			data.left = new FormAttachment(txtFileDirectory, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFileDirectory.setLayoutData(data);
		}
		// The create-directories box is indented to x=130, beneath the directory field.
		data = new FormData();
		data.top = new FormAttachment(lblFileDirectory, 8);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		btnCreateFileDirectory.setLayoutData(data);

		// The file name row starts only 2 pixels below the check box, tighter than the 8-pixel gap
		// between text rows.
		data = new FormData();
		data.top = new FormAttachment(btnCreateFileDirectory, 2);
		data.left = new FormAttachment(0, 10);

		lblFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnCreateFileDirectory, 2);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtFileName.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(btnCreateFileDirectory, 2);
			data.left = new FormAttachment(txtFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFileName.setLayoutData(data);
		}

		// The Options button is right-aligned, 10 pixels below the file name label, and has no
		// left attachment.
		data = new FormData();
		data.top = new FormAttachment(lblFileName, 10);
		data.right = new FormAttachment(100, -10);

		btnOptions.setLayoutData(data);

		// The key rows attach below the Options button; showing or hiding them later does not
		// change any attachment here.
		data = new FormData();
		data.top = new FormAttachment(btnOptions, 8);
		data.left = new FormAttachment(0, 10);

		lblPrivateKeyPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnOptions, 8);
		data.left = new FormAttachment(0, 150);
		// Key fields have no '...' button, so they always extend to 10 pixels from the right edge.
		data.right = new FormAttachment(100, -10);

		txtPrivateKeyPassword.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(lblPrivateKeyPassword, 8);
		data.left = new FormAttachment(0, 10);

		lblPathToPrivateKey.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrivateKeyPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		txtPathToPrivateKey.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(lblPathToPrivateKey, 8);
		data.left = new FormAttachment(0, 10);

		lblZipType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPathToPrivateKey, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		cmbZipType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblZipType, 8);
		data.left = new FormAttachment(0, 10);

		lblZipFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblZipType, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtZipFileName.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblZipType, 8);
			data.left = new FormAttachment(txtZipFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnZipFileName.setLayoutData(data);
		}

		// The zip password row sits 32 pixels below the zip type label, clearing the inner file
		// name row in between.
		data = new FormData();
		data.top = new FormAttachment(lblZipType, 32);
		data.left = new FormAttachment(0, 150);

		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblZipType, 32);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtZipPassword.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblZipType, 32);
			data.left = new FormAttachment(txtZipPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnZipPasswordEllipse.setLayoutData(data);
		}

		// The scripting button spans from x=150 to the right edge, 10 pixels under the zip
		// password field.
		data = new FormData();
		data.top = new FormAttachment(txtZipPassword, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		btnScripting.setLayoutData(data);
		if (isDataConnectionDialog)
		{
			data = new FormData();
			// Inside the dialog, the test button attaches directly beneath the scripting button
			// with no gap.
			data.top = new FormAttachment(btnScripting, 0);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -10);

			btnTestConnection.setLayoutData(data);
		}

	}

	/**
	 * Builds the get-side form: connection rows, remote directory, file name mask, the options
	 * menu, then hidden batch, key, decompression and zip password rows, scripting, and, inside
	 * the dialog, a test button. Field listeners follow the same write-on-focus-loss and wizard
	 * patterns as the outbound form. After layout, BATCH_MODE decides whether the batch rows are
	 * visible.
	 */
	@Override
	public void createInboundAdapter(Composite comp)
	{

		adapterComposite = comp;
		lblIPAddress = new Label(adapterComposite, SWT.NONE);
		lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));

		lblAccount = new Label(adapterComposite, SWT.NONE);
		lblAccount.setText(LocalizedText.getLocalizedString("LBL_ACC_OPTIONAL"));

		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));

		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		lblFileDirectory = new Label(adapterComposite, SWT.NONE);
		lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));

		lblFileNameMask = new Label(adapterComposite, SWT.NONE);
		lblFileNameMask.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME_MASK"));
		
		// The key path label is created early and hidden; its text field is built further down,
		// after the batch controls.
		lblPathToPrivateKey = new Label(adapterComposite, SWT.NONE);
		lblPathToPrivateKey.setText(LocalizedText.getLocalizedString("LBL_PATH_TO_PRIVATE_KEY"));
		lblPathToPrivateKey.setVisible(false);

		txtIPAddress = new Text(adapterComposite, SWT.BORDER);
		txtIPAddress.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String) attributeMap.get("CONNECTIONSTRING") : "");
		txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
		// Same rule as the outbound form: every focus loss stores the text, even when empty.
		txtIPAddress.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
				txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{
			btnIPAddress = new Button(adapterComposite, SWT.PUSH);
			btnIPAddress.setText("...");
			btnIPAddress.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtIPAddress);
						props.put("TYPE", lblIPAddress.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
						txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtAccount = new Text(adapterComposite, SWT.BORDER);
		txtAccount.setText(attributeMap.get("ACCOUNT") != null ? (String) attributeMap.get("ACCOUNT") : "");
		txtAccount.setFont(getFontForControl("ACCOUNT"));
		txtAccount.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// ACCOUNT is written even when blank, so an emptied field leaves an empty string
				// rather than no key.
				attributeMap.put("ACCOUNT", txtAccount.getText());
				txtAccount.setFont(getFontForControl("ACCOUNT"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{

			btnAccount = new Button(adapterComposite, SWT.PUSH);
			btnAccount.setText("...");
			btnAccount.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtAccount);
						props.put("TYPE", lblAccount.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("ACCOUNT", txtAccount.getText());
						txtAccount.setFont(getFontForControl("ACCOUNT"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText(attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME") : "");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				attributeMap.put("USERNAME", txtUserName.getText());
				txtUserName.setFont(getFontForControl("USERNAME"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{

			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtPassword = new Text(adapterComposite, SWT.BORDER);
		txtPassword.setEchoChar('*');
		txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD") : "");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				try
				{
					String text = txtPassword.getText();
					// Whitespace-only input removes PASSWORD, exactly as in the outbound form.
					if (text.trim().length() > 0)
					{
						attributeMap.put("PASSWORD", text);
					}
					else
					{
						attributeMap.remove("PASSWORD");
					}
					txtPassword.setFont(getFontForControl("PASSWORD"));

					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		if (!isDataConnectionDialog)
		{
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		txtFileDirectory = new Text(adapterComposite, SWT.BORDER);
		txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? (String) attributeMap.get("FILE_LOCATION") : "");
		txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
		txtFileDirectory.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// The directory is repaired and reported as in the outbound form before
				// FILE_LOCATION is written.
				String fileName = txtFileDirectory.getText();

				if (!Utils.validateDirectoryName(fileName))
				{
					fileName = Utils.fixDirectoryName(fileName);
					txtFileDirectory.setText(fileName);

					MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}

				// always store the data in the map
				attributeMap.put("FILE_LOCATION", fileName);
				txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{

			btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
			btnFileDirectory.setText("...");
			btnFileDirectory.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtFileDirectory);
						props.put("TYPE", lblFileDirectory.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

						if (dialog != null)
							dialog.dirty = true;

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// FILENAMEMASK is stored without validation, so characters such as '*' or '?' pass through
		// as typed.
		txtFileNameMask = new Text(adapterComposite, SWT.BORDER);
		txtFileNameMask.setText(attributeMap.get("FILENAMEMASK") != null ? (String) attributeMap.get("FILENAMEMASK") : "");
		txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
		txtFileNameMask.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
				txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{
			btnFileNameMask = new Button(adapterComposite, SWT.PUSH);
			btnFileNameMask.setText("...");
			btnFileNameMask.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtFileNameMask);
						props.put("TYPE", lblFileNameMask.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
						txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
						if (dialog != null)
							dialog.dirty = true;

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		btnOptions = new Button(adapterComposite, SWT.PUSH);
		btnOptions.setText("Options...");
		// Built after btnOptions, which parents the Menu, and before the decompression
		// preselection block, which reads btnZipMenuItem.
		createInboundOptionsMenu();

		btnOptions.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				inboundOptionsMenu.setVisible(true);
			}
		});

		// batch controls
		lblUsingbatch = new Label(adapterComposite, SWT.NONE);
		lblUsingbatch.setText(LocalizedText.getLocalizedString("LBL_USING_BATCH"));
		lblUsingbatch.setVisible(false);

		lblBatchDownloadLoc = new Label(adapterComposite, SWT.NONE);
		lblBatchDownloadLoc.setText(LocalizedText.getLocalizedString("LBL_BATCH_DOWNLOAD_LOC"));
		lblBatchDownloadLoc.setVisible(false);

		txtBatchDownloadLoc = new Text(adapterComposite, SWT.BORDER);
		txtBatchDownloadLoc.setVisible(false);
		// The location is written into the map returned by getAdapterMap, not directly into
		// attributeMap as the other fields are.
		txtBatchDownloadLoc.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				getAdapterMap().put("BATCH_DOWNLOAD_LOC", txtBatchDownloadLoc.getText());
			}
		});

		btnBatchDownloadLoc = new Button(adapterComposite, SWT.PUSH);
		btnBatchDownloadLoc.setText("...");
		btnBatchDownloadLoc.setVisible(false);
		btnBatchDownloadLoc.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try
				{
					HashMap props = new HashMap();

					// Add the text fields values to the properties that
					// needs to be passed to the Wizard's constructor
					props.put("TXT_REMOTE", txtBatchDownloadLoc);
					// As with the zip password button, TYPE carries the field's current text
					// rather than a caption.
					props.put("TYPE", txtBatchDownloadLoc.getText());
					// Bring up the Wizard dialog
					new WFSessionVarWizard2(props, true);

					getAdapterMap().put("BATCH_DOWNLOAD_LOC", txtBatchDownloadLoc.getText());
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		btnBatchFolderBrowser = new Button(adapterComposite, SWT.PUSH);
		btnBatchFolderBrowser.setImage(ImageManager.imgFolder16);
		btnBatchFolderBrowser.setVisible(false);
		btnBatchFolderBrowser.addListener(SWT.Selection, new Listener()
		{

			@Override
			public void handleEvent(Event event)
			{
				try
				{
					// The DirectoryDialog is created on the first click only and reused for later
					// clicks.
					if (dirDialog == null)
					{
						dirDialog = new DirectoryDialog(shell, SWT.OPEN);
					}

					dirDialog.setText("Select Folder");
					String selectedDirectory = dirDialog.open();
					// A cancelled chooser returns null, which blanks the field and stores an empty
					// BATCH_DOWNLOAD_LOC, replacing any earlier location.
					txtBatchDownloadLoc.setText(selectedDirectory != null ? selectedDirectory : "");
					
					getAdapterMap().put("BATCH_DOWNLOAD_LOC", txtBatchDownloadLoc.getText());
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		// The stored location is filled in only after the listeners exist. setText raises no focus
		// event, so nothing is written back here.
		txtBatchDownloadLoc.setText(attributeMap.get("BATCH_DOWNLOAD_LOC") != null ? (String) attributeMap.get("BATCH_DOWNLOAD_LOC") : "");
		
		
		
		// The key password row is placed above the key path row by the layout below, although it
		// is created after the batch controls.
		lblPrivateKeyPassword = new Label(adapterComposite, SWT.NONE);
		lblPrivateKeyPassword.setText(LocalizedText.getLocalizedString("LBL_PRIVATE_KEY_PASSWORD"));
		lblPrivateKeyPassword.setVisible(false);

		txtPrivateKeyPassword = new Text(adapterComposite, SWT.BORDER);
		txtPrivateKeyPassword.setText(attributeMap.get("KEY_PASSWORD") != null ? (String) attributeMap.get("KEY_PASSWORD") : "");
		txtPrivateKeyPassword.setFont(getFontForControl("KEY_PASSWORD"));
		txtPrivateKeyPassword.setEchoChar('*');
		txtPrivateKeyPassword.setVisible(false);
		txtPrivateKeyPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				attributeMap.put("KEY_PASSWORD", txtPrivateKeyPassword.getText());
				txtPrivateKeyPassword.setFont(getFontForControl("KEY_PASSWORD"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
		
		

		txtPathToPrivateKey = new Text(adapterComposite, SWT.BORDER);
		txtPathToPrivateKey.setText(attributeMap.get("KEY") != null ? (String) attributeMap.get("KEY") : "");
		txtPathToPrivateKey.setFont(getFontForControl("KEY"));
		txtPathToPrivateKey.setVisible(false);
		txtPathToPrivateKey.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				attributeMap.put("KEY", txtPathToPrivateKey.getText());
				txtPathToPrivateKey.setFont(getFontForControl("KEY"));
				if (dialog != null)
					dialog.dirty = true;
			}
		});
													
		// let's determine if we should display the text field
		String ssl = (String) attributeMap.get("SSL");
		String ssh = (String) attributeMap.get("SSH");
		// Only the exact string TRUE for SSH or SSL reveals both key rows.
		if ("TRUE".equals(ssh) || "TRUE".equals(ssl))
		{
			lblPathToPrivateKey.setVisible(true);
			txtPathToPrivateKey.setVisible(true);
			lblPrivateKeyPassword.setVisible(true);
			txtPrivateKeyPassword.setVisible(true);
		}

		// The decompression check box is shown only while the zip menu item is checked; it writes
		// nothing to the map itself.
		btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
		btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
		btnSpecifyDecompressionDir.setVisible(false);

		btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Checking only reveals the directory row, and DECOMPRESSION_DIRECTORY is written
				// later on focus loss. Unchecking clears the field and removes that key.
				if (btnSpecifyDecompressionDir.getSelection())
				{
					lblDecompressToDir.setVisible(true);
					txtDecompressToDir.setVisible(true);
					if (!isDataConnectionDialog)
						btnDecompressToDir.setVisible(true);
				}
				else
				{
					lblDecompressToDir.setVisible(false);
					txtDecompressToDir.setVisible(false);
					txtDecompressToDir.setText("");
					if (!isDataConnectionDialog)
						btnDecompressToDir.setVisible(false);

					attributeMap.remove("DECOMPRESSION_DIRECTORY");
				}

			}
		});

		lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
		lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
		lblDecompressToDir.setVisible(false);

		txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
		// Concatenating with "" turns any non-null stored value into its string form.
		txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? attributeMap.get("DECOMPRESSION_DIRECTORY") + "" : "");
		txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
		txtDecompressToDir.setVisible(false);
		txtDecompressToDir.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// always store the data in the map
				attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
				txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// if the adapter is not used within the DataConnectionDialog,
		// we will create wizard buttons (...) for variable support
		if (!isDataConnectionDialog)
		{

			btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
			btnDecompressToDir.setText("...");
			btnDecompressToDir.setVisible(false);
			btnDecompressToDir.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtDecompressToDir);
						props.put("TYPE", lblDecompressToDir.getText());
						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
						txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));

					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}
		// Show zip controls by default if present in datamap.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
		{
			// A non-empty ZIP checks the menu item and shows the decompression box. A non-empty
			// DECOMPRESSION_DIRECTORY then also ticks the box and reveals its row.
			btnZipMenuItem.setSelection(true);
			btnSpecifyDecompressionDir.setVisible(true);

			if (attributeMap.get("DECOMPRESSION_DIRECTORY") != null && ((String) attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0)
			{
				btnSpecifyDecompressionDir.setSelection(true);
				lblDecompressToDir.setVisible(true);
				txtDecompressToDir.setVisible(true);

				txtDecompressToDir.setText((String) attributeMap.get("DECOMPRESSION_DIRECTORY"));

				if (!isDataConnectionDialog)
				{
					btnDecompressToDir.setVisible(true);
				}
			}
		}

		Button btnScripting = new Button(adapterComposite, SWT.PUSH);
		btnScripting.setText(Utils.setAdvancedScriptingButtonText(attributeMap));

		btnScripting.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Same map choice as the outbound scripting button, but with the IN marker.
				if (isDataConnectionDialog)
				{
					new FTPScriptingDialog(predefinedAttrMap, "IN", btnScripting);
				}
				else
				{
					new FTPScriptingDialog(attributeMap, "IN", btnScripting);
				}
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// ----------- FOR CONNECTION ONLY ----------------------------//
		if (isDataConnectionDialog)
		{

			btnTestConnection = new Button(adapterComposite, SWT.PUSH);
			btnTestConnection.setText(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					testConnection();
				}
			});

		}
		// ----------- END FOR CONNECTION ONLY ----------------------------//

		//////////////////////////////////////////// password ////////////////////////////
		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		// Selected only for an exact TRUE; enableDisablePassword later hides it unless zip is
		// checked.
		btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));

		btnUseZipPassword.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnUseZipPassword.getSelection())
				{
					attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
				}
				else
				{
					attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
				}

				enableDisablePassword();
				enableDisableDecryption();

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		txtZipPassword = new Text(adapterComposite, SWT.BORDER);
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
		txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);

		txtZipPassword.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String fileName = txtZipPassword.getText();
				// always store the zip password in the map
				attributeMap.put("ZIP_PASSWORD", fileName);
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
				
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog)
		{
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);

			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent(Event e)
				{
					try
					{
						HashMap props = new HashMap();

						// Add the text fields values to the properties that
						// needs to be passed to the Wizard's constructor
						props.put("TXT_REMOTE", txtZipPassword);
						props.put("TYPE", txtZipPassword.getText());

						// Bring up the Wizard dialog
						new WFSessionVarWizard2(props, true);

						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
						if (dialog != null)
							dialog.dirty = true;
					}
					catch (Throwable t)
					{
						new ExceptionScreen(t);
					}
				}
			});
		}

		// The inbound grid matches the outbound one: labels at x=10, fields from x=150, and
		// buttons in a right column when outside the dialog.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);

		lblIPAddress.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtIPAddress.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtIPAddress, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnIPAddress.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblIPAddress, 8);
		data.left = new FormAttachment(0, 10);

		lblAccount.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblIPAddress, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtAccount.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblIPAddress, 8);
			data.left = new FormAttachment(txtAccount, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnAccount.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAccount, 8);
		data.left = new FormAttachment(0, 10);

		lblUserName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAccount, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtUserName.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblAccount, 8);
			data.left = new FormAttachment(txtUserName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnUserName.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 10);

		lblPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtPassword.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnPassword.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 10);

		lblFileDirectory.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtFileDirectory.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblPassword, 8);
			data.left = new FormAttachment(txtFileDirectory, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFileDirectory.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblFileDirectory, 8);
		data.left = new FormAttachment(0, 10);

		lblFileNameMask.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFileDirectory, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtFileNameMask.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblFileDirectory, 8);
			data.left = new FormAttachment(txtFileNameMask, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFileNameMask.setLayoutData(data);
		}

		// The Options button is right-aligned under the file name mask row.
		data = new FormData();
		data.top = new FormAttachment(lblFileNameMask, 8);
		data.right = new FormAttachment(100, -10);

		btnOptions.setLayoutData(data);

		// The batch heading sits 12 pixels below the mask label, and the location row sits 7
		// pixels below the heading.
		data = new FormData();
		data.top = new FormAttachment(lblFileNameMask, 12);
		data.left = new FormAttachment(0, 10);

		lblUsingbatch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUsingbatch, 7);
		data.left = new FormAttachment(0, 10);

		lblBatchDownloadLoc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUsingbatch, 7);
		data.left = new FormAttachment(0, 150);
		// The batch location field stops 70 pixels from the right to leave room for two buttons:
		// '...' ends 40 pixels from the edge, and the folder browser 10 pixels from the edge.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -70);

		txtBatchDownloadLoc.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(lblUsingbatch, 7);
			data.left = new FormAttachment(txtBatchDownloadLoc, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;

			btnBatchDownloadLoc.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblUsingbatch, 7);
			data.left = new FormAttachment(btnBatchDownloadLoc, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnBatchFolderBrowser.setLayoutData(data);
		}						
		
		
		// The key rows attach below the batch location label, so their position does not depend on
		// whether batch mode is on.
		data = new FormData();
		data.top = new FormAttachment(lblBatchDownloadLoc, 8);
		data.left = new FormAttachment(0, 10);

		lblPrivateKeyPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBatchDownloadLoc, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		txtPrivateKeyPassword.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrivateKeyPassword, 8);
		data.left = new FormAttachment(0, 10);

		lblPathToPrivateKey.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrivateKeyPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		txtPathToPrivateKey.setLayoutData(data);
		

		// The decompression box sits under the key path field, indented to the field column.
		data = new FormData();
		data.top = new FormAttachment(txtPathToPrivateKey, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		btnSpecifyDecompressionDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 10);

		lblDecompressToDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtDecompressToDir.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
			data.left = new FormAttachment(txtDecompressToDir, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnDecompressToDir.setLayoutData(data);
		}

		// The zip password row is 40 pixels below the decompression box, leaving space for the
		// decompression directory row.
		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 40);
		data.left = new FormAttachment(0, 150);

		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 40);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);

		txtZipPassword.setLayoutData(data);

		if (!isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(btnSpecifyDecompressionDir, 40);
			data.left = new FormAttachment(txtZipPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnZipPasswordEllipse.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(txtZipPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);

		btnScripting.setLayoutData(data);
		if (isDataConnectionDialog)
		{
			data = new FormData();
			data.top = new FormAttachment(btnScripting, 0);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -10);

			btnTestConnection.setLayoutData(data);
		}
		
		// This uses equalsIgnoreCase, so 'true' shows the batch rows, while the batch menu item is
		// checked only for the exact string TRUE.
		boolean isBatch = "TRUE".equalsIgnoreCase((String) attributeMap.get("BATCH_MODE"));

		lblUsingbatch.setVisible(isBatch);
		lblBatchDownloadLoc.setVisible(isBatch);
		txtBatchDownloadLoc.setVisible(isBatch);

		// The batch buttons exist only outside the dialog, so only there do they follow isBatch.
		if (!isDataConnectionDialog)
		{
			btnBatchDownloadLoc.setVisible(isBatch);
			btnBatchFolderBrowser.setVisible(isBatch);
		}
		
		
		
		
		

	}

	/**
	 * Opens TestConnectionDialog with the FTP type on attributeMap as last written by the field
	 * listeners.
	 */
	private void testConnection()
	{
		new TestConnectionDialog("FTP", attributeMap);
	}

	/**
	 * Builds the outbound options menu of check items and aligns each item with attributeMap,
	 * writing defaults for PASSIVE_MODE, CACHE_CONNECTION and ASCII when they are absent.
	 * Listeners reference widgets such as cmbZipType and txtPathToPrivateKey that
	 * createOutboundAdapter creates after this method returns; they work because they run only on
	 * later clicks. Items are kept consistent in pairs: binary against ASCII, and the SSL items
	 * against SSH.
	 */
	void createOutboundOptionsMenu()
	{

		outboundOptionsMenu = new Menu(btnOptions);

		// Checked only when BATCH_MODE is exactly TRUE.
		btnProcessAsBatch = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnProcessAsBatch.setText(LocalizedText.getLocalizedString("BTN_PROCESS_AS_BATCH"));
		btnProcessAsBatch.setSelection("TRUE".equals(attributeMap.get("BATCH_MODE")));

		btnProcessAsBatch.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				try
				{

					if (btnProcessAsBatch.getSelection())
					{
						attributeMap.put("BATCH_MODE", "TRUE");
					}
					else
					{
						attributeMap.put("BATCH_MODE", "FALSE");
					}

					try
					{
						// After a toggle, an active SendDataScreen receives the new batch state;
						// getOrDefault makes a missing key read as false. Failures are only
						// printed, so the map update above still stands.
						if (!isDataConnectionDialog && WorkflowController.currentWfScreenBase instanceof SendDataScreen)
						{
							SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
							if (sds != null)
							{
								sds.setDataSourceForBatch(Boolean.parseBoolean((String) attributeMap.getOrDefault("BATCH_MODE", "FALSE")));
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					if (dialog != null)
						dialog.dirty = true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		});

		// Initial sync at build time. parseBoolean(null) is false, so a missing BATCH_MODE tells
		// the screen that batch is off.
		try
		{
			if (!isDataConnectionDialog && WorkflowController.currentWfScreenBase instanceof SendDataScreen)
			{
				SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
				if (sds != null)
				{
					sds.setDataSourceForBatch(Boolean.parseBoolean((String) attributeMap.get("BATCH_MODE")));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Checked when ZIP is non-empty; an empty ZIP string means compression is off.
		btnZipMenuItem = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnZipMenuItem.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
		{
			btnZipMenuItem.setSelection(true);
		}
		btnZipMenuItem.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnZipMenuItem.getSelection())
				{
					// Checking forces ZIP to the literal 'ZIP' and sets the combo to match.
					// Unchecking writes an empty ZIP instead of removing it and drops
					// FILE_NAME_WITHIN_ZIP along with the field text.
					attributeMap.put("ZIP", "ZIP");
					lblZipType.setVisible(true);
					cmbZipType.setVisible(true);
					cmbZipType.setText("ZIP");
					if (displayFileNameWithinZipFlag)
					{
						lblZipFileName.setVisible(true);
						txtZipFileName.setVisible(true);
					}
					if (!isDataConnectionDialog)
					{
						if (displayFileNameWithinZipFlag)
						{
							btnZipFileName.setVisible(true);
						}
					}

				}
				else
				{
					lblZipFileName.setVisible(false);
					txtZipFileName.setVisible(false);
					attributeMap.put("ZIP", "");
					attributeMap.remove("FILE_NAME_WITHIN_ZIP");
					txtZipFileName.setText("");

					lblZipType.setVisible(false);
					cmbZipType.setVisible(false);

					if (!isDataConnectionDialog)
					{
						btnZipFileName.setVisible(false);
					}
				}

				// On a send data screen the wildcard rule is reapplied with the new zip state.
				// Here the source type comes from the screen's combo, compared with the localized
				// LOCAL_FILE_SYSTEM text, and the mask comes from the screen's text field rather
				// than from SendData.
				if (isSendDataScreen)
				{
					TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
					SendData sd = treeItem != null ? (SendData) treeItem.getData() : null;
					SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
					if (sds != null && LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText()))
					{
						if (containsWildcard(sds.txtSourceFileMask.getText()) && !btnZipMenuItem.getSelection())
						{
							if (sd != null)
							{
								sd.setFileName(null);
							}
							txtFileName.setText("");
							txtFileName.setEnabled(false);
							btnFileName.setEnabled(false);
						}
						else
						{
							txtFileName.setEnabled(true);
							btnFileName.setEnabled(true);
						}
					}
				}

				// Re-evaluated because switching zip on or off changes whether the password
				// controls apply.
				enableDisablePassword();
				enableDisableDecryption();

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		btnPasv = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnPasv.setText(LocalizedText.getLocalizedString("BTN_PASSIVE"));

		// getPassiveMode also writes the normalized value back, so PASSIVE_MODE is present in the
		// map after the menu is built.
		String pasv = getPassiveMode(attributeMap);

		if ("TRUE".equals(pasv))
		{
			btnPasv.setSelection(true);
		}

		btnPasv.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnPasv.getSelection())
				{
					attributeMap.put("PASSIVE_MODE", "TRUE");
				}
				else
				{
					attributeMap.put("PASSIVE_MODE", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		btnCacheConnection = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnCacheConnection.setText(LocalizedText.getLocalizedString("BTN_CACHE_CONN"));

		// When CACHE_CONNECTION is absent, cacheCon is null and the TRUE branch runs: TRUE is
		// written and the dialog is marked dirty. The item is checked for anything except the
		// exact string FALSE.
		String cacheCon = (String) attributeMap.get("CACHE_CONNECTION");
		if (attributeMap.get("CACHE_CONNECTION") == null)
		{
			if ("FALSE".equals(cacheCon))
			{
				attributeMap.put("CACHE_CONNECTION", "FALSE");
			}
			else
			{
				attributeMap.put("CACHE_CONNECTION", "TRUE");
			}

			if (dialog != null)
				dialog.dirty = true;
		}
		if ("FALSE".equals(cacheCon))
		{
			btnCacheConnection.setSelection(false);
		}
		else
		{
			btnCacheConnection.setSelection(true);

		}
		btnCacheConnection.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{

				if (btnCacheConnection.getSelection())
				{
					attributeMap.put("CACHE_CONNECTION", "TRUE");
				}
				else
				{
					attributeMap.put("CACHE_CONNECTION", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		new MenuItem(outboundOptionsMenu, SWT.SEPARATOR);
		btnBinary = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnBinary.setText(LocalizedText.getLocalizedString("BTN_BINARY_MODE"));

		// A missing ASCII reads as false, so FALSE is written and Binary is checked; only an exact
		// TRUE selects ASCII mode.
		boolean isASCII = "TRUE".equals(attributeMap.get("ASCII"));
		if (attributeMap.get("ASCII") == null)
		{
			if (!isASCII)
			{
				attributeMap.put("ASCII", "FALSE");
			}
			else
			{
				attributeMap.put("ASCII", "TRUE");
			}

			if (dialog != null)
				dialog.dirty = true;
		}
		btnBinary.setSelection(!isASCII);
		// Binary and ASCII work as a pair: toggling either writes ASCII and flips the other item,
		// so after each click exactly one of them is checked.
		btnBinary.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnBinary.getSelection())
				{
					attributeMap.put("ASCII", "FALSE");
					btnAscii.setSelection(false);
				}
				else
				{
					attributeMap.put("ASCII", "TRUE");
					btnAscii.setSelection(true);
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});
		btnAscii = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnAscii.setText(LocalizedText.getLocalizedString("BTN_ASCII_MODE"));
		btnAscii.setSelection(isASCII);
		btnAscii.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnAscii.getSelection())
				{
					attributeMap.put("ASCII", "TRUE");
					btnBinary.setSelection(false);
				}
				else
				{
					attributeMap.put("ASCII", "FALSE");
					btnBinary.setSelection(true);
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		new MenuItem(outboundOptionsMenu, SWT.SEPARATOR);
		// Read once at build time to set the initial selection of the SSL items.
		String ssl = (String) attributeMap.get("SSL");
		String sslConnectionStrategy = (String) attributeMap.get("SSL_STRATEGY");
		String sslSessionReuse = (String) attributeMap.get("SSL_SESSION_REUSE");
		btnSSLExplicit = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnSSLExplicit.setText(LocalizedText.getLocalizedString("BTN_SSL_EXPLICIT"));
		// Explicit is the default strategy, so SSL TRUE with no SSL_STRATEGY checks this item.
		// With SSL TRUE and strategy IMPLICIT, only the implicit item is checked.
		if ("TRUE".equals(ssl) && ("EXPLICIT".equals(sslConnectionStrategy) || sslConnectionStrategy == null))
		{
			btnSSLExplicit.setSelection(true);
		}
		btnSSLExplicit.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Checking explicit sets SSL TRUE with strategy EXPLICIT, sets SSH to FALSE,
				// unchecks the implicit and SSH items, and shows the key rows. Unchecking sets SSL
				// FALSE and hides them, but leaves SSL_STRATEGY in the map.
				if (btnSSLExplicit.getSelection())
				{
					attributeMap.put("SSL", "TRUE");
					attributeMap.put("SSH", "FALSE");
					attributeMap.put("SSL_STRATEGY", "EXPLICIT");
					btnSSH.setSelection(false);
					btnSSLImplicit.setSelection(false);
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);
				}
				else
				{
					attributeMap.put("SSL", "FALSE");
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);
				}

				// Session reuse follows SSL: with SSL not TRUE, the item is cleared, disabled, and
				// SSL_SESSION_REUSE removed.
				if ("TRUE".equals(attributeMap.get("SSL")))
				{
					btnSSLSessionReuse.setEnabled(true);
				}
				else
				{
					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
					attributeMap.remove("SSL_SESSION_REUSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});
		btnSSLImplicit = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnSSLImplicit.setText(LocalizedText.getLocalizedString("BTN_SSL_IMPLICIT"));
		// Checked only for SSL TRUE together with the exact strategy IMPLICIT.
		if ("TRUE".equals(ssl) && "IMPLICIT".equals(sslConnectionStrategy))
		{
			btnSSLImplicit.setSelection(true);
		}
		btnSSLImplicit.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Mirrors the explicit item with strategy IMPLICIT; checking it also enables
				// session reuse right away.
				if (btnSSLImplicit.getSelection())
				{
					attributeMap.put("SSL", "TRUE");
					attributeMap.put("SSH", "FALSE");
					attributeMap.put("SSL_STRATEGY", "IMPLICIT");
					btnSSH.setSelection(false);
					btnSSLExplicit.setSelection(false);
					btnSSLSessionReuse.setEnabled(true);
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);
				}
				else
				{
					attributeMap.put("SSL", "FALSE");					
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);
				}

				if ("TRUE".equals(attributeMap.get("SSL")))
				{
					btnSSLSessionReuse.setEnabled(true);
				}
				else
				{
					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
					attributeMap.remove("SSL_SESSION_REUSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// Selection is applied before enablement, so a stored TRUE is overridden, and the key
		// removed, whenever SSL is not TRUE at build time.
		btnSSLSessionReuse = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnSSLSessionReuse.setText(LocalizedText.getLocalizedString("BTN_SSL_SESSION_REUSE"));
		if ("TRUE".equals(sslSessionReuse))
		{
			btnSSLSessionReuse.setSelection(true);
		}
		if ("TRUE".equals(ssl))
		{
			btnSSLSessionReuse.setEnabled(true);
		}
		else
		{
			btnSSLSessionReuse.setSelection(false);
			btnSSLSessionReuse.setEnabled(false);
			attributeMap.remove("SSL_SESSION_REUSE");
		}

		btnSSLSessionReuse.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Unchecking writes FALSE here, while the inbound menu removes the key instead.
				if (btnSSLSessionReuse.getSelection())
				{
					attributeMap.put("SSL_SESSION_REUSE", "TRUE");
				}
				else
				{
					attributeMap.put("SSL_SESSION_REUSE", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		new MenuItem(outboundOptionsMenu, SWT.SEPARATOR);
		// Checked only when SSH is exactly TRUE.
		btnSSH = new MenuItem(outboundOptionsMenu, SWT.CHECK);
		btnSSH.setText(LocalizedText.getLocalizedString("BTN_SSH"));
		String ssh = (String) attributeMap.get("SSH");
		if ("TRUE".equals(ssh))
		{
			btnSSH.setSelection(true);
		}
		btnSSH.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Checking SSH clears every SSL setting: SSL becomes FALSE, SSL_STRATEGY and
				// SSL_SESSION_REUSE are removed, the SSL items are unchecked and session reuse is
				// disabled. Unchecking only writes SSH FALSE and hides the key rows.
				if (btnSSH.getSelection())
				{
					attributeMap.put("SSH", "TRUE");
					attributeMap.put("SSL", "FALSE");
					attributeMap.remove("SSL_STRATEGY");
					attributeMap.remove("SSL_SESSION_REUSE");
					btnSSLExplicit.setSelection(false);
					btnSSLImplicit.setSelection(false);	
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);
					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
				}
				else
				{
					attributeMap.put("SSH", "FALSE");
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);

				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		// Also installs the menu as the button's pop-up menu, in addition to the mouseDown
		// listener that shows it.
		btnOptions.setMenu(outboundOptionsMenu);
	}
	
	/**
	 * Resolves PASSIVE_MODE: a missing value becomes TRUE when SSL parses as true and FALSE
	 * otherwise, and the map receives the upper-cased Boolean form. The return value is the
	 * resolved string before normalization, so callers check the item only for an exact TRUE. For
	 * example, a stored 'true' is rewritten as 'TRUE' but returned as 'true'. A missing value with
	 * SSL TRUE is stored and returned as 'TRUE'.
	 */
	private String getPassiveMode(final Map<String, String> attributeMap) 
	{
		String pasv = attributeMap.get("PASSIVE_MODE");
		
		if(pasv == null && isSSL(attributeMap))
			pasv = "TRUE";
		else if(pasv == null)
			pasv = "FALSE";
		

		attributeMap.put("PASSIVE_MODE", Boolean.toString(Boolean.parseBoolean(pasv)).toUpperCase());
		return pasv;
	}


	/**
	 * True only when the SSL entry of attributeMap parses as true, ignoring case; a missing entry
	 * gives false.
	 */
	private boolean isSSL(Map<String, ?> attr)
	{		
		return Boolean.parseBoolean((String)attributeMap.get("SSL"));
	}

	/**
	 * Builds the inbound options menu with the same structure and defaults as the outbound one,
	 * plus a do-not-delete item. Its zip item drives the decompression directory controls instead
	 * of the compression rows. Its batch item toggles the batch rows instead of notifying a send
	 * data screen.
	 */
	void createInboundOptionsMenu()
	{

		inboundOptionsMenu = new Menu(btnOptions);
		btnProcessAsBatch = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnProcessAsBatch.setText(LocalizedText.getLocalizedString("BTN_PROCESS_AS_BATCH"));
		btnProcessAsBatch.setSelection("TRUE".equals(attributeMap.get("BATCH_MODE")));

		btnProcessAsBatch.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Turning batch off also removes BATCH_DOWNLOAD_LOC, although the hidden field
				// keeps its text.
				if (btnProcessAsBatch.getSelection())
				{
					attributeMap.put("BATCH_MODE", "TRUE");
				}
				else
				{
					attributeMap.put("BATCH_MODE", "FALSE");
					attributeMap.remove("BATCH_DOWNLOAD_LOC");
				}

				if (btnProcessAsBatch.getSelection())
				{
					lblUsingbatch.setVisible(true);
					lblBatchDownloadLoc.setVisible(true);
					txtBatchDownloadLoc.setVisible(true);
					if (!isDataConnectionDialog)
					{
						btnBatchDownloadLoc.setVisible(true);
						btnBatchFolderBrowser.setVisible(true);
					}
				}
				else
				{
					lblUsingbatch.setVisible(false);
					lblBatchDownloadLoc.setVisible(false);
					txtBatchDownloadLoc.setVisible(false);
					if (!isDataConnectionDialog)
					{
						btnBatchDownloadLoc.setVisible(false);
						btnBatchFolderBrowser.setVisible(false);
					}
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		btnDoNotDelete = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnDoNotDelete.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"));
		// Checked only when DELETE is exactly FALSE; a missing DELETE leaves the item unchecked
		// and the key absent until it is toggled.
		btnDoNotDelete.setSelection("FALSE".equals(attributeMap.get("DELETE")));
		btnDoNotDelete.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{

				if (btnDoNotDelete.getSelection())
				{
					attributeMap.put("DELETE", "FALSE");
				}
				else
				{
					attributeMap.put("DELETE", "TRUE");
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		btnZipMenuItem = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnZipMenuItem.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
		{
			btnZipMenuItem.setSelection(true);
		}

		btnZipMenuItem.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Checking writes ZIP and shows the decompression box. Unchecking writes an empty
				// ZIP, clears the box and its directory, and removes DECOMPRESSION_DIRECTORY.
				if (btnZipMenuItem.getSelection())
				{
					attributeMap.put("ZIP", "ZIP");

					btnSpecifyDecompressionDir.setVisible(true);
				}
				else
				{
					attributeMap.put("ZIP", "");

					btnSpecifyDecompressionDir.setVisible(false);
					btnSpecifyDecompressionDir.setSelection(false);
					lblDecompressToDir.setVisible(false);
					txtDecompressToDir.setVisible(false);
					txtDecompressToDir.setText("");
					attributeMap.remove("DECOMPRESSION_DIRECTORY");
					if (!isDataConnectionDialog)
						btnDecompressToDir.setVisible(false);
				}

				enableDisablePassword();
				enableDisableDecryption();

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		btnPasv = new MenuItem(inboundOptionsMenu, SWT.CHECK);

		btnPasv.setText(LocalizedText.getLocalizedString("BTN_PASSIVE"));

		// The same resolution as in the outbound menu, including writing the normalized value
		// back.
		String pasv = getPassiveMode(attributeMap);

		if ("TRUE".equals(pasv))
		{
			btnPasv.setSelection(true);
		}

		btnPasv.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnPasv.getSelection())
				{
					attributeMap.put("PASSIVE_MODE", "TRUE");
				}
				else
				{
					attributeMap.put("PASSIVE_MODE", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		btnCacheConnection = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnCacheConnection.setText(LocalizedText.getLocalizedString("BTN_CACHE_CONN"));

		// As outbound: a missing CACHE_CONNECTION is written as TRUE and marks the dialog dirty.
		String cachCon = (String) attributeMap.get("CACHE_CONNECTION");
		if (attributeMap.get("CACHE_CONNECTION") == null)
		{
			if ("FALSE".equals(cachCon))
			{
				attributeMap.put("CACHE_CONNECTION", "FALSE");
			}
			else
			{
				attributeMap.put("CACHE_CONNECTION", "TRUE");
			}

			if (dialog != null)
				dialog.dirty = true;
		}
		if ("FALSE".equals(cachCon))
		{
			btnCacheConnection.setSelection(false);
		}
		else
		{
			btnCacheConnection.setSelection(true);

		}
		btnCacheConnection.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{

				if (btnCacheConnection.getSelection())
				{
					attributeMap.put("CACHE_CONNECTION", "TRUE");
				}
				else
				{
					attributeMap.put("CACHE_CONNECTION", "FALSE");
				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		new MenuItem(inboundOptionsMenu, SWT.SEPARATOR);
		btnBinary = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnBinary.setText(LocalizedText.getLocalizedString("BTN_BINARY_MODE"));
		// As outbound: a missing ASCII is written as FALSE, so Binary starts checked.
		boolean isASCII = "TRUE".equals(attributeMap.get("ASCII"));
		if (attributeMap.get("ASCII") == null)
		{
			if (!isASCII)
			{
				attributeMap.put("ASCII", "FALSE");
			}
			else
			{
				attributeMap.put("ASCII", "TRUE");
			}

			if (dialog != null)
				dialog.dirty = true;
		}
		btnBinary.setSelection(!isASCII);
		btnBinary.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnBinary.getSelection())
				{
					attributeMap.put("ASCII", "FALSE");
					btnAscii.setSelection(false);
				}
				else
				{
					attributeMap.put("ASCII", "TRUE");
					btnAscii.setSelection(true);
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});
		btnAscii = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnAscii.setText(LocalizedText.getLocalizedString("BTN_ASCII_MODE"));
		btnAscii.setSelection(isASCII);
		btnAscii.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnAscii.getSelection())
				{
					attributeMap.put("ASCII", "TRUE");
					btnBinary.setSelection(false);
				}
				else
				{
					attributeMap.put("ASCII", "FALSE");
					btnBinary.setSelection(true);
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		new MenuItem(inboundOptionsMenu, SWT.SEPARATOR);
		String ssl = (String) attributeMap.get("SSL");
		String sslConnectionStrategy = (String) attributeMap.get("SSL_STRATEGY");
		String sslSessionReuse = (String) attributeMap.get("SSL_SESSION_REUSE");
		btnSSLExplicit = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnSSLExplicit.setText(LocalizedText.getLocalizedString("BTN_SSL_EXPLICIT"));
		// A missing SSL_STRATEGY with SSL TRUE again counts as explicit.
		if ("TRUE".equals(ssl) && ("EXPLICIT".equals(sslConnectionStrategy) || sslConnectionStrategy == null))
		{
			btnSSLExplicit.setSelection(true);

		}
		btnSSLExplicit.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (btnSSLExplicit.getSelection())
				{
					attributeMap.put("SSL", "TRUE");
					attributeMap.put("SSH", "FALSE");
					attributeMap.put("SSL_STRATEGY", "EXPLICIT");
					btnSSH.setSelection(false);
					btnSSLImplicit.setSelection(false);
					
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);
				}
				else
				{
					attributeMap.put("SSL", "FALSE");
					
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);
				}

				if ("TRUE".equals(attributeMap.get("SSL")))
				{
					btnSSLSessionReuse.setEnabled(true);
				}
				else
				{
					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
					attributeMap.remove("SSL_SESSION_REUSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});
		btnSSLImplicit = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnSSLImplicit.setText(LocalizedText.getLocalizedString("BTN_SSL_IMPLICIT"));
		if ("TRUE".equals(ssl) && "IMPLICIT".equals(sslConnectionStrategy))
		{
			btnSSLImplicit.setSelection(true);
		}
		btnSSLImplicit.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Checking implicit clears SSH and explicit. The shared block below then enables
				// session reuse, because SSL is now TRUE.
				if (btnSSLImplicit.getSelection())
				{
					attributeMap.put("SSL", "TRUE");
					attributeMap.put("SSH", "FALSE");
					attributeMap.put("SSL_STRATEGY", "IMPLICIT");
					btnSSH.setSelection(false);
					btnSSLExplicit.setSelection(false);	
					
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);
				}
				else
				{
					attributeMap.put("SSL", "FALSE");
					
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);
				}

				if ("TRUE".equals(attributeMap.get("SSL")))
				{
					btnSSLSessionReuse.setEnabled(true);
				}
				else
				{
					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
					attributeMap.remove("SSL_SESSION_REUSE");
				}
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// Enabled only while SSL is exactly TRUE at build time; otherwise a stored reuse flag is
		// removed.
		btnSSLSessionReuse = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnSSLSessionReuse.setText(LocalizedText.getLocalizedString("BTN_SSL_SESSION_REUSE"));
		if ("TRUE".equals(sslSessionReuse))
		{
			btnSSLSessionReuse.setSelection(true);
		}
		if ("TRUE".equals(ssl))
		{
			btnSSLSessionReuse.setEnabled(true);
		}
		else
		{
			btnSSLSessionReuse.setSelection(false);
			btnSSLSessionReuse.setEnabled(false);
			attributeMap.remove("SSL_SESSION_REUSE");
		}

		btnSSLSessionReuse.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Unchecking removes SSL_SESSION_REUSE, whereas the outbound menu writes FALSE.
				if (btnSSLSessionReuse.getSelection())
				{
					attributeMap.put("SSL_SESSION_REUSE", "TRUE");
				}
				else
				{
					attributeMap.remove("SSL_SESSION_REUSE");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		new MenuItem(inboundOptionsMenu, SWT.SEPARATOR);
		btnSSH = new MenuItem(inboundOptionsMenu, SWT.CHECK);
		btnSSH.setText(LocalizedText.getLocalizedString("BTN_SSH"));
		String ssh = (String) attributeMap.get("SSH");
		if ("TRUE".equals(ssh))
		{
			btnSSH.setSelection(true);
		}
		btnSSH.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// SSH clears SSL, its strategy and session reuse, exactly as in the outbound menu.
				if (btnSSH.getSelection())
				{
					attributeMap.put("SSH", "TRUE");
					attributeMap.put("SSL", "FALSE");
					attributeMap.remove("SSL_STRATEGY");
					attributeMap.remove("SSL_SESSION_REUSE");
					btnSSLExplicit.setSelection(false);
					btnSSLImplicit.setSelection(false);
					
					lblPathToPrivateKey.setVisible(true);
					txtPathToPrivateKey.setVisible(true);
					lblPrivateKeyPassword.setVisible(true);
					txtPrivateKeyPassword.setVisible(true);

					btnSSLSessionReuse.setSelection(false);
					btnSSLSessionReuse.setEnabled(false);
				}
				else
				{
					attributeMap.put("SSH", "FALSE");
					
					lblPathToPrivateKey.setVisible(false);
					txtPathToPrivateKey.setVisible(false);
					lblPrivateKeyPassword.setVisible(false);
					txtPrivateKeyPassword.setVisible(false);

				}

				if (dialog != null)
					dialog.dirty = true;

			}
		});

		// Installed as the pop-up menu of btnOptions, alongside the mouseDown listener.
		btnOptions.setMenu(inboundOptionsMenu);
	}

	/**
	 * Returns true as soon as the string contains '*', '?' or ':'. For example, 'data_?.csv'
	 * matches at '?', and 'report.csv' matches none and returns false. The argument must be
	 * non-null, since indexOf is called on it.
	 */
	private boolean containsWildcard(String varString)
	{
		for (int i = 0; i < wildcards.length; i++)
		{
			if (varString.indexOf(wildcards[i]) != -1)
				return true;
		}
		return false;
	}

	/**
	 * Enable/disable Password related controls based on the specific configurations.
	 */
	private void enableDisablePassword()
	{
		// Zip counts only when the menu item exists and is checked.
		boolean isZip = btnZipMenuItem != null ? btnZipMenuItem.getSelection() : false;

		// The types GZ, TGZ and TAR, compared ignoring case, rule out a password. The type test is
		// skipped when cmbZipType is null or disposed. For example, zip checked with 'tgz'
		// selected yields isZip false.
		if (isZip && cmbZipType != null && !cmbZipType.isDisposed())
			if ("GZ".equalsIgnoreCase(cmbZipType.getText()) || "TGZ".equalsIgnoreCase(cmbZipType.getText()) || "TAR".equalsIgnoreCase(cmbZipType.getText()))
				isZip = false;

		// The check box, the text field and the '...' button are shown exactly when isZip is true.
		if (btnUseZipPassword != null)
			btnUseZipPassword.setVisible(isZip);

		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed())
			btnZipPasswordEllipse.setVisible(isZip);

		if (txtZipPassword != null)
			txtZipPassword.setVisible(isZip);

		// A password is wanted when USE_ZIP_PASSWORD parses as true or the box is already ticked.
		// For example, a map value of FALSE with the box ticked still yields true.
		boolean useZipPassword = Boolean.parseBoolean((String) attributeMap.get("USE_ZIP_PASSWORD"));

		if (!useZipPassword)
		{
			if (btnUseZipPassword != null)
				if (btnUseZipPassword.getSelection())
					useZipPassword = btnUseZipPassword.getSelection();
		}

		// Without a password-capable zip, the box is forced off. USE_ZIP_PASSWORD in the map is
		// left unchanged, so turning zip back on restores a stored TRUE.
		if (!isZip)
		{
			useZipPassword = isZip;
		}

		if (btnUseZipPassword != null)
			btnUseZipPassword.setSelection(useZipPassword);

		// The field and its button are enabled to match the box's final selection.
		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed())
			btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());

		if (txtZipPassword != null)
			txtZipPassword.setEnabled(btnUseZipPassword.getSelection());

	}
}
