/*
 * Builds and runs a modal dialog that collects a sender address, subject, body and attachments,
 * then mails them to a fixed support address with client and server diagnostics appended.
 * createMailDialog creates and lays out the widgets, then blocks in its own event loop until the
 * shell is disposed. Text fields copy their values into attributeMap, the check boxes set the two
 * template flags, and the file browser fills attachedFileMap and the list. The Send listener reads
 * these shared fields, calls TransferController.doSupport, builds the body and attachment map, and
 * hands the model to the mail writer.
 */
package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailResponse;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.validator.EmailValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Dialog for sending a support email, optionally with the selected templates
 * and additional files attached.
 *
 */
public class SendSupportEmail {

	/**
	 * The dialog shell, created in createMailDialog and read by every listener; disposing it ends
	 * the event loop and closes the dialog.
	 */
	Shell shell;

	Composite adapterComposite;

	Label lblTo;
	Label lblBody;
	Label lblFrom;
	Label lblFromMail;
	Label lblBCC;
	Label lblSubject;
	Label lblSendData;
	Label lblAttachmentName;
	Label lblZipType;

	Label lblTopLine;
	Label lblClientVersion;
	Label lblServerVersion;

	Label lblBottomLine;

	//Instruction Labels
	Label lblBottomtxt;
	Label lblTopLineBodytxt;

	// common Labels
	Label lblSelectTemplateTxt;
	Label lblAttachTemplateLocal;
	Label lblAttachTemplateServer;
	Label lblAdditionalAttachment;

	Button btnSendMail;
	Button btnCancelMail;
	Button btnRemoveAttachement;

	Button btnAttachTemplateLocal;
	Button btnAttachTemplateServer;
	Button btnBody;
	Button btnAuthenticate;
	Button btnAttachmentName;
	Button btnMailServer;
	Button btnTo;
	Button btnFrom;
	Button btnCC;
	Button btnBCC;
	Button btnSubject;
	Button btnFileBrowser;

	Text txtBody;
	Text txtTo;
	Text txtFrom;
	Text txtSubject;
	Text txtAttachmentName;
	List listAttachment;

	/** The current sash being used by the client. */
	ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	/** the TransferSash used by the client. */
	TransferSash sash = (TransferSash) currentSash;

	/** The client tree being used by the client. */
	Tree clientTree = sash.clientTree;
	/** The server tree being used by the client. */
	Tree serverTree = sash.serverTree;

	/**
	 * Whether to attach the client and server template archives. Both are preset from the tree
	 * selections when the dialog opens, then kept in step with the two check boxes and passed to
	 * doSupport on Send.
	 */
	boolean isLocalTemplate = false;
	boolean isServerTemplate = false;

	public Button btnZipFileName;

	boolean isSendDataScreen = true;

	/**
	 * Controller singleton, read for the account root directory, the support email model, the
	 * login server and the system admin SMTP settings.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Both dialogs are created on the first browse and reused, so the folder chosen last time is
	 * offered again.
	 */
	DirectoryDialog dirDialog;
	FileDialog fileDialog;

	/**
	 * Holds the form values that Send reads: TO_EMAIL, FROM_EMAIL, SUBJECT and BODY; FILE_LOCATION
	 * and FILENAME are only read in this code.
	 */
	HashMap attributeMap = new HashMap();
	/**
	 * Maps each additional attachment's file name to its File. Because it is keyed by name, two
	 * picked files with the same name keep only the last one in the map, while the list shows both
	 * rows.
	 */
	HashMap attachedFileMap = new HashMap();

	/**
	 * Creates the actual dialog.
	 */
	public void createMailDialog() {
		// The display comes from the session. The shell is application modal, so the rest of the
		// client is blocked until this dialog closes.
		final Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.WRAP | SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		shell.setText(LocalizedText.getLocalizedString("LBL_SEND_MAIL"));
		shell.setSize(650, 610);

		int x, y;
		// Centres the 650 by 610 shell on the workbench; the sizes passed here must match setSize
		// above.
		x = XMLEditor.getCenterXofWorkbench(650);
		y = XMLEditor.getCenterYofWorkbench(610);

		shell.setLocation(x, y);
		shell.setImage(ImageManager.imgApplicationIcon16);
		shell.setLayout(new FillLayout());
		// This local composite, not the field of the same name, is the parent of the top-level
		// widgets.
		Composite adapterComposite = new Composite(shell, SWT.BORDER);
		final FormLayout composite2Layout = new FormLayout();
		adapterComposite.setLayout(composite2Layout);

		// a selection in the client tree preselects the local template
		if (clientTree.getSelection().length != 0) {
			isLocalTemplate = true;
		}

		// a selection in the server tree preselects the server template
		if (serverTree.getSelection().length != 0) {
			isServerTemplate = true;
		}

		btnSendMail = new Button(adapterComposite, SWT.V_SCROLL | SWT.WRAP);
		btnSendMail.setImage(ImageManager.imgEmail16);
		btnSendMail.setText(LocalizedText.getLocalizedString("LBL_SEND"));

		btnSendMail.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {

					// Send runs in this order: template checks, doSupport, sender checks, mail
					// settings, body, attachments, sending, then cleanup. A ticked template box
					// with nothing selected in its tree shows an error and closes the whole
					// dialog, while later validation failures return with the dialog still open.
					if (btnAttachTemplateLocal.getSelection()
							&& (clientTree.getSelection().length == 0)) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_ERR_SELECT_TEMPLATE_LOCAL"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						shell.dispose();
						return;
					} else if (btnAttachTemplateServer.getSelection()
							&& serverTree.getSelection().length == 0) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_ERR_SELECT_TEMPLATE_SERVER"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						shell.dispose();
						return;
					}

					// The shell is published under DO_SUPPORT only for the duration of doSupport.
					// If doSupport throws, the reset below is skipped and the outer catch shows
					// the exception screen.
					Session.setAttribute("DO_SUPPORT", shell);

					TransferController.doSupport(isLocalTemplate, isServerTemplate);

					Session.setAttribute("DO_SUPPORT", null);

					//Validations
					if (txtFrom.getText() == null || txtFrom.getText().trim().length() == 0) {

						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_RETURN_MAIL_EMPTY"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					// validate the 'from' address

					EmailValidator emailValid = EmailValidator.getInstance();
					// The empty check above runs first so that a blank field gets its own message;
					// EmailValidator then rejects anything that is not a well-formed address.
					if (!(emailValid.isValid(txtFrom.getText()))) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box
								.setMessage(LocalizedText
										.getLocalizedString("BOX_ERR_ENTER_VALID_EMAIL_ID"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}

					//pick rootPath of the application
					String absoluteLocalPath = FileUtil.makePathConsistant(bc.getAccountRootDir());
					int lastSlash = absoluteLocalPath.lastIndexOf('/');
					if (lastSlash == -1) {
						lastSlash = absoluteLocalPath.lastIndexOf('\\');
						if (lastSlash == -1) {
							lastSlash = absoluteLocalPath.length();
						}
					}
					String rootPath = absoluteLocalPath.substring(0, lastSlash);

					EmailClient email = new EmailClient();
					EmailWriter emailOut = email.getWriter();

					// The model comes pre-filled from the controller; the calls below overwrite
					// the server, credentials, subject, body, addresses and attachments.
					Email emailModel = bc.getBridgeGateSupportEmail();

					// use the system admin mail settings
					emailModel.setMailServer(BridgeGateController.sysAdminSMTP);

					// Authentication is turned on only when both username and password are
					// non-null and non-empty; otherwise the model is told that no login is needed.
					if ((bc.sysAdminUsername != null) && (bc.sysAdminPassword != null)&&(bc.sysAdminPassword.length()>0)&&(bc.sysAdminUsername.length()>0)) {
						emailModel.setUsername(bc.sysAdminUsername);
						emailModel.setPassword(bc.sysAdminPassword);
						emailModel.setAuthRequired(true);
					} else {
						emailModel.setAuthRequired(false);
					}
					// SSL and TLS are only ever set to true here; when an admin flag is false, the
					// model keeps whatever value it came with.
					if (bc.sysAdminSSL) {
						emailModel.setUseSsl(bc.sysAdminSSL);
					}
					if (bc.sysAdminTLS) {
						emailModel.setUseTls(bc.sysAdminTLS);
					}

					// subject as entered by the user
					emailModel.setSubject((String) attributeMap.get("SUBJECT"));

					String hostName = SystemManager.getLocalServer().getHostName();
					String hostAddress = SystemManager.getLocalServer().getHostAddress();
					StringBuilder body;
					// A missing or whitespace-only body asks for confirmation. Yes sends an empty
					// user text followed by the diagnostics; No returns and leaves the dialog
					// open, although doSupport has already run by then.
					if (attributeMap.get("BODY") != null && !attributeMap.get("BODY").toString().trim().isEmpty()){
						body = new StringBuilder((String) attributeMap.get("BODY"));

					}else{
						//customer typed a empty body
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_EMPTY_BODY"));
						box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
						int result = box.open();
						if(result == SWT.YES)
						body = new StringBuilder("");
						else
							return;
					}

						// Diagnostics are appended after the user's text in this fixed order. Used
						// memory is total minus free, so 256 MB total and 100 MB free report 156
						// MB used.
						body.append("\r\n\r\nThis message was sent from " + hostName + "/" + hostAddress + "\r\n");
					body.append("\r\n\r\nBelow are the server level statistics when the email notification was sent. \r\n\n");
					body.append("\r\n\r\nBridgeGate Client Settings:\r\n");
					body.append("\tVersion=" + Version.getVersionBuild() + "\r\n");
					body.append("\tTotal Memory = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory()) + "\r\n");
					body.append("\tMax Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory()) + "\r\n");
					body.append("\tUsed Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "\r\n");
					body.append("\tFree Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory()) + "\r\n");
					body.append("\tBG Login Server=" + bc.loginServer + "\r\n");
					body.append("\tjava.runtime.version=" + System.getProperty("java.runtime.version") + "\r\n");
					body.append("\tfile.encoding=" + System.getProperty("file.encoding") + "\r\n");
					body.append("\tuser.language=" + System.getProperty("user.language") + "\r\n");
					body.append("\tuser.timezone=" + System.getProperty("user.timezone") + "\r\n");
					body.append("\tos.name=" + System.getProperty("os.name") + "\r\n");
					body.append("\tuser.home=" + System.getProperty("user.home") + "\r\n");
					// append the server settings
					try {
						// Server settings are fetched through the servlet connection. Each
						// returned string is split on '&' and each piece goes on its own
						// tab-indented line, so a=1&b=2 becomes two lines. If the request throws,
						// the error is printed and the mail goes out without a server section,
						// since its heading is only appended after the request returns.
						ArrayList portalReturnValues = GUIServletConnection.sendRequest("_PU1", new ArrayList());
						body.append("\r\nBridgeGate Server Settings:\r\n");

						Iterator itr = portalReturnValues.iterator();
						while (itr.hasNext()) {

							String data = (String) itr.next();

							String[] split = data.split("&");

							for (int i = 0; i < split.length; i++) {
								body.append("\t" + split[i] + "\r\n");
							}// end for
						}// end while
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The To and From addresses are read from attributeMap, not from the widgets,
					// so they carry the values stored at creation or on the last focus loss.
					emailModel.setBody(body.toString());
					emailModel.setMailTo((String) attributeMap.get("TO_EMAIL"));
					emailModel.setMailFrom((String) attributeMap.get("FROM_EMAIL"));

					// Maps attachment name to content: templates go in as DataStream, additional
					// files as File. A template archive is attached only when its flag is set and
					// the file exists under rootPath\support, so a ticked box with no archive adds
					// nothing.
					HashMap attachmentMap = new HashMap();

					//Attach client template !!
					if ((new File(rootPath + "\\support\\client.zip").exists())&&isLocalTemplate) {
						attachmentMap.put("client.zip", new DataStream(new File(rootPath + "\\support\\client.zip")));
					}

					//Attach server template !!
					if ((new File(rootPath + "\\support\\server.zip").exists())&&isServerTemplate) {
						attachmentMap.put("server.zip", new DataStream(new File(rootPath + "\\support\\server.zip")));
					}

					//Attach additional data !!
					attachmentMap.putAll(attachedFileMap);
					attachedFileMap.clear();

					// The attachment flag follows whether the map is empty; for example, no
					// templates and no added files give false.
					if (attachmentMap.size() == 0){
						emailModel.setAsAttachment(false);
					}else{
						emailModel.setAsAttachment(true);
					}

					emailModel.setAttachmentMap(attachmentMap);

					//send the email!
					emailOut.sendEmail(emailModel);

					EmailResponse response = emailOut.getResponse();
					//if error, display..
					if ("500".equals(response.getReturnCode())) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_ERR_UNABLE_TO_SEND_SUPPORT_EMAIL"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();

					}
					// delete support directory
					if ( (new File(rootPath + "\\support")).exists()) {
						// Deletes rootPath\support through ZipCompressor.deleteFiles, so archives
						// left there are not picked up by a later support mail.
						ZipCompressor zc = new ZipCompressor();
						zc.deleteFiles(new File(rootPath+"\\support"));
					}
					shell.dispose();
					System.out.println("Mail sent successfully");

				} catch (Exception e) {
					// Any exception in the send path is printed and shown in an ExceptionScreen;
					// the dialog stays open, so the user can retry or cancel.
					e.printStackTrace();
					new ExceptionScreen(e);
				}
			}
		});

		btnCancelMail = new Button(adapterComposite, SWT.NONE);
		btnCancelMail.setText(LocalizedText.getLocalizedString("LBL_CANCEL"));
		btnCancelMail.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Cancel only closes the shell, which ends the event loop at the end of
				// createMailDialog; nothing under the support directory is removed here.
				shell.dispose();
			}
		});

		// To Address block
		lblTo = new Label(adapterComposite, SWT.NONE);
		lblTo.setText(LocalizedText.getLocalizedString("LBL_TO"));
		txtTo = new Text(adapterComposite, SWT.BORDER);
		// The recipient is fixed: it is stored in attributeMap at creation and the field is
		// disabled, so the user cannot change it.
		txtTo.setText("support@vendor.example");
		attributeMap.put("TO_EMAIL",txtTo.getText());
		txtTo.setEnabled(false);

		// Mail From
		lblFromMail = new Label(adapterComposite, SWT.NONE);
		lblFromMail.setText(LocalizedText.getLocalizedString("LBL_FROM_MAIL"));

		txtFrom = new Text(adapterComposite, SWT.BORDER);
		txtFrom.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// FROM_EMAIL, SUBJECT and BODY are copied into attributeMap on focus loss, the default
				// subject also when it is shown. Send reads the map, so other text is sent only once it has left its field.
				attributeMap.put("FROM_EMAIL", txtFrom.getText());
			}
		});

		// Subject

		lblSubject = new Label(adapterComposite, SWT.NONE);
		lblSubject.setText(LocalizedText.getLocalizedString("LBL_SUBJECT"));
		txtSubject = new Text(adapterComposite, SWT.BORDER);
		// The subject defaults to the localized ticket text unless attributeMap already holds one.
		// It is stored at once, so Send has a subject even if the field never gains focus.
		txtSubject.setText(attributeMap.get("SUBJECT")!=null ? (String)attributeMap.get("SUBJECT") : LocalizedText.getLocalizedString("TXT_CUSTOMER_SUPPORT_TICKET"));
		attributeMap.put("SUBJECT", txtSubject.getText());
		txtSubject.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				attributeMap.put("SUBJECT", txtSubject.getText());
			}
		});

		// Everything below the subject sits in a vertically scrolling panel. With expansion on
		// both axes and a 500 by 300 minimum, a scroll bar appears once the panel is smaller than
		// that.
		final ScrolledComposite scrlComposite = new ScrolledComposite(adapterComposite, SWT.V_SCROLL | SWT.BORDER);
		Composite mainComposite = new Composite(scrlComposite, SWT.NONE);
		mainComposite.setLayout(new FormLayout());

		scrlComposite.setContent(mainComposite);

		scrlComposite.setExpandHorizontal(true);
		scrlComposite.setExpandVertical(true);
		scrlComposite.setMinWidth(500);
		scrlComposite.setMinHeight(300);

		lblSelectTemplateTxt = new Label(mainComposite, SWT.NONE);
		lblSelectTemplateTxt.setText(LocalizedText.getLocalizedString("LBL_SELECT_TEMPLATE_TO_ATTACH"));

		btnAttachTemplateLocal = new Button(mainComposite, SWT.CHECK);
		// The box starts ticked when the client tree had a selection as the dialog opened.
		btnAttachTemplateLocal.setSelection(isLocalTemplate);
		btnAttachTemplateLocal.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {

				// Ticking only sets the flag. Unticking clears it and deletes an existing
				// client.zip, with rootPath cut at the last backslash of the account root rather
				// than by the '/' then '\' search used on Send.
				if (btnAttachTemplateLocal.getSelection()) {
					isLocalTemplate = true;
				} else {
					isLocalTemplate = false;
				// remove the client.zip file.
					String rootPath =bc.getAccountRootDir().substring(0,bc.getAccountRootDir().lastIndexOf('\\')) ;
					if(new File(rootPath+"\\support\\client.zip").exists()){
						new File(rootPath+"\\support\\client.zip").delete();
					}

				}
			}

		});

		lblAttachTemplateLocal = new Label(mainComposite, SWT.NONE);
		lblAttachTemplateLocal.setText(LocalizedText.getLocalizedString("LBL_ATTACH_TEMPLATE_FROM_LOCAL"));

		btnAttachTemplateServer = new Button(mainComposite, SWT.CHECK);
		btnAttachTemplateServer.setSelection(isServerTemplate);
		btnAttachTemplateServer.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				// Mirrors the local box: ticking sets the flag, and unticking clears it and
				// deletes an existing server.zip under the support folder.
				if (btnAttachTemplateServer.getSelection()) {
					isServerTemplate = true;

				} else {
					isServerTemplate = false;
					// remove the server.zip file.
						String rootPath =bc.getAccountRootDir().substring(0,bc.getAccountRootDir().lastIndexOf('\\')) ;
						if(new File(rootPath+"\\support\\server.zip").exists()){
							new File(rootPath+"\\support\\server.zip").delete();
						}
				}

			}

		});

		lblAttachTemplateServer = new Label(mainComposite, SWT.NONE);
		lblAttachTemplateServer.setText(LocalizedText.getLocalizedString("LBL_ATTACH_TEMPLATE_FROM_SERVER"));

		lblAdditionalAttachment = new Label(mainComposite, SWT.NONE);
		lblAdditionalAttachment.setText(LocalizedText.getLocalizedString("LBL_ADDITIONAL_ATTACHMENT"));
		listAttachment = new List(mainComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);

		// Right-clicking the list offers removal of the selected attachment, which also drops it
		// from attachedFileMap.
		listAttachment.setMenu(getRemoveAttachementMenu(listAttachment));

		btnFileBrowser = new Button(mainComposite, SWT.PUSH);
		btnFileBrowser.setImage(ImageManager.imgFolder16);
		btnFileBrowser.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				try {
					// The dialogs are built lazily on the first click and kept in the fields for
					// later clicks.
					if (fileDialog == null) {
						fileDialog = new FileDialog(shell, SWT.OPEN);
					}
					if (dirDialog == null) {
						dirDialog = new DirectoryDialog(shell, SWT.OPEN);
					}

					fileDialog.setText("Select File");
					// The start folder is the one remembered from the last browse; when none is
					// set, the FILE_LOCATION attribute is used if present.
					String selectedDirectory = dirDialog.getFilterPath();

					if (selectedDirectory == null || selectedDirectory.length() <= 0) {
						if (attributeMap.get("FILE_LOCATION") != null) {
							selectedDirectory = attributeMap.get("FILE_LOCATION").toString();
						}
					}
					fileDialog.setFilterPath(selectedDirectory);

					fileDialog.open();
					//fileDialog does not set dirDialog.getFilterPath()
					dirDialog.setFilterPath(fileDialog.getFilterPath());

					String fileName = fileDialog.getFileName();

					// Only a non-empty file name is added. The full path is the dialog's filter
					// path, a backslash and the name, so C:\logs and app.log give C:\logs\app.log.
					if (fileName != null && fileName.length() > 0) {
						listAttachment.add(fileName);
						//add the file in the attachedFileMap for sending the email.
						attachedFileMap.put(fileName, new File(fileDialog.getFilterPath() + "\\" + fileName));
					} else {
						if (attributeMap.get("FILENAME") != null) {
							fileName = attributeMap.get("FILENAME").toString();
						}
					}

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		//Body

		//Instruction for user
		lblTopLineBodytxt = new Label(mainComposite, SWT.NONE);
		lblTopLineBodytxt.setText(LocalizedText.getLocalizedString("LBL_TOP_LINE_BODY_TXT"));

		//line
		lblTopLine = new Label(mainComposite, SWT.NONE);
		lblTopLine.setImage(ImageManager.imgLine);
		//Take Body input from user
		txtBody = new Text(mainComposite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		txtBody.setText(LocalizedText.getLocalizedString(""));
		txtBody.setSize(300, 300);
		txtBody.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				attributeMap.put("BODY", txtBody.getText());
			}
		});

		//line

		lblBottomLine = new Label(mainComposite, SWT.NONE);
		lblBottomLine.setImage(ImageManager.imgLine);

		//Layout Data

		FormData data;

		// FormAttachment(p, o) places an edge at p percent of the parent plus o pixels. Send and
		// Cancel form a column at the left, labels start at 12% + 25 px and fields at 2% + 150 px,
		// so on a 640 px wide composite labels begin near 102 px and fields near 163 px.
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		data.height = 30;
		btnSendMail.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(12, 25);
		lblTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSendMail, 8);
		data.left = new FormAttachment(0, 10);
		data.height = 30;
		data.width = 60;
		btnCancelMail.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(2, 150);
		data.right = new FormAttachment(100, -10);
		txtTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTo, 8);
		data.left = new FormAttachment(12, 25);
		lblFromMail.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblTo, 10);
		data.left = new FormAttachment(2, 150);
		data.right = new FormAttachment(100, -10);
		txtFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtFrom, 8);
		data.left = new FormAttachment(12, 25);
		lblSubject.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtFrom, 8);
		data.left = new FormAttachment(2, 150);
		data.right = new FormAttachment(100, -10);
		txtSubject.setLayoutData(data);

		// The scrolling panel fills the rest of the dialog, 30 px below the subject and 10 px from
		// the other three edges.
		data = new FormData();
		data.top = new FormAttachment(txtSubject, 30);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		scrlComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblSelectTemplateTxt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelectTemplateTxt, 10);
		data.left = new FormAttachment(0, 15);
		btnAttachTemplateLocal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelectTemplateTxt, 10);
		data.left = new FormAttachment(0, 35);
		lblAttachTemplateLocal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAttachTemplateLocal, 5);
		data.left = new FormAttachment(0, 15);
		btnAttachTemplateServer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAttachTemplateLocal, 5);
		data.left = new FormAttachment(0, 35);
		lblAttachTemplateServer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAttachTemplateServer, 10);
		data.left = new FormAttachment(0, 10);
		lblAdditionalAttachment.setLayoutData(data);

		// The list and the browse button share a row. The list is 400 px wide starting at 100 px;
		// the button is 40 px wide and ends 50 px from the right edge; both are 26 px high.
		data = new FormData();
		data.top = new FormAttachment(lblAdditionalAttachment, 5);
		data.left = new FormAttachment(0, 100);
		data.height = 26;
		data.width = 400;
		listAttachment.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAdditionalAttachment, 5);
		data.right = new FormAttachment(100, -50);
		data.height = 26;
		data.width = 40;
		btnFileBrowser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(listAttachment, 5);
		data.left = new FormAttachment(0, 10);
		lblTopLineBodytxt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTopLineBodytxt, 5);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblTopLine.setLayoutData(data);

		// The body is a fixed 570 by 270 area 10 px below the top line. The bottom line sits 300
		// px below the top line, leaving 20 px under the body.
		data = new FormData();
		data.top = new FormAttachment(lblTopLine, 10);
		data.left = new FormAttachment(0, 10);
		data.height = 270;
		data.width = 570;
		txtBody.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTopLine, 300);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblBottomLine.setLayoutData(data);
		// Styles are applied after opening. The loop below blocks the caller until the shell is
		// disposed by Send, Cancel, a template error or closing the window.
		shell.open();

		Utils.changeStyles(shell);


		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Builds the context menu for removing an attachment.
	 *
	 * @param control
	 *          the control the menu belongs to
	 *
	 * @return the context menu
	 */
	private Menu getRemoveAttachementMenu(Control control) {
		// Item order is separator, delete item, separator; only the delete item has a listener.
		Menu mnu = new Menu(control);
		//Separator
		new MenuItem(mnu, SWT.SEPARATOR);
		MenuItem itmDeleteTemplate;
		itmDeleteTemplate = new MenuItem(mnu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		new MenuItem(mnu, SWT.SEPARATOR);

		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				removeAttachement();
			}
		});
		return mnu;
	}

	/**
	 * Removes from the attachement list, as well as the attachedFileMap.
	 */
	private void removeAttachement() {
		// Does nothing without a selection. Otherwise the map entry is removed by the selected
		// name and the list row by the focus index.
		if (listAttachment.getSelection().length != 0) {
			attachedFileMap.remove(listAttachment.getSelection()[0]);
			listAttachment.remove(listAttachment.getFocusIndex());

		}
	}
}
