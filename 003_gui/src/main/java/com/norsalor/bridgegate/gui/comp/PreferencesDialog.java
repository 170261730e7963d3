/*
 * Shows a modal preferences window with a category tree on the left and a page area on the right,
 * and blocks the caller until that window closes. The constructor builds the window, fills the
 * tree from the cached category list and runs its own event loop. Picking a tree item calls
 * selectPreferencesCategory, which maps the shown text back to a category key and rebuilds the
 * page through one of four builder methods. Each page stores a change as soon as a field loses
 * focus or a control is toggled, so Done and Escape only close the window. A few edits set a flag
 * that reloads the current workbench screen after the loop ends.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workbenchRequest.WorkbenchRequestHandler;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * An instance lives for one showing: the whole dialog runs inside the constructor, so a caller
 * only writes new PreferencesDialog() and continues once the user has closed it.
 */
public class PreferencesDialog {

	Shell shell;

	/**
	 * The display and parent shell come from the session when the instance is created; the event
	 * loop in the constructor pumps this display.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");

	Shell masterShell = (Shell)Session.getAttribute("SHELL");

	Button btnDone;

	/**
	 * Holds one page composite at a time; every builder disposes the current content before
	 * building and setting its own.
	 */
	ViewForm selectedViewForm;

	Tree tree;

	/**
	 * Created on first use by the result viewer button and kept for later presses within the same
	 * dialog.
	 */
	FileDialog fileDialog;

	/**
	 * Maps each tree label to its category key; it is static, shared by every dialog and filled
	 * once by getLocalizedCategories.
	 */
	private static HashMap localizedToCategory;

	/**
	 * Inverse of localizedToCategory, from category key back to tree label.
	 */
	private static HashMap categoryToLocalized;

	/**
	 * Null until the first getLocalizedCategories call; after that a non-null value also means
	 * both maps exist.
	 */
	private static String[] localizedCategoryList = null;

	
	/**
	 * Set by the encoding override checkbox and the account root field, and read once after the
	 * event loop, so the screen reloads only when one of those was touched.
	 */
	private boolean reloadCurrentScreenOnDone=false; 
	public PreferencesDialog(){
 
		
		// Popup of the screen
		shell = new Shell(display,SWT.SHELL_TRIM|SWT.BORDER|SWT.APPLICATION_MODAL);
		Utils.changeStyles(shell);
		// One product brand gets its own title string; any other brand, including null, uses the
		// default title because equals is called on the literal.
		if("CLEARSENSE".equals(ClientController.getProductBrand()))
		    shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        else
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		shell.setSize(600, 450);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Escape arrives as a traverse event; disposing the shell ends the event loop below, the
		// same way Done does.
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
					shell.dispose ();
					break;
				}
			}
		});
		// Bounds are read after setSize, so the centering helpers receive 600 by 450 instead of
		// the default shell size.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x,y);

		// Creating tree and viewform
		tree = new Tree(shell,SWT.BORDER);
		// Registered before any items exist; every selection change rebuilds the right-hand page.
		tree.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				selectPreferencesCategory();
			}
		});

		// Fills the static list and maps on the first dialog of the run; the loop below reads the
		// list field directly, so this call has to come first.
		getLocalizedCategories();

		// Items appear in list order: general, directories, encoding, then the test or
		// run-workflow page chosen by product type.
		for (int i=0; i<localizedCategoryList.length; i++) {

			String localized = localizedCategoryList[i];
			TreeItem item = new TreeItem(tree,SWT.NULL);
			item.setText(localized);
			item.setImage(ImageManager.imgRecord16);
		}

		// The empty placeholder gives the view form content, so the first builder has a page to
		// dispose.
		selectedViewForm = new ViewForm(shell,SWT.NULL);
		Composite selectedComposite = new Composite(selectedViewForm,SWT.NULL);
		selectedComposite.setLayout(new FormLayout());
		selectedComposite.setBackground(Session.getWhite());
		selectedViewForm.setContent(selectedComposite);

		Label lblTitle = new Label(shell,SWT.NULL);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_PREFERENCES_TIT")); 

		Label lblDescription = new Label(shell,SWT.NULL);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText ("   " + LocalizedText.getLocalizedString("DIAG_PREFERENCES_DESC"));

		Label lblBlackLine = new Label(shell,SWT.NULL);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell,SWT.NULL);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// Done only closes the window; every setting was already stored when its control changed.
		Button btnDone = new Button(shell,SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){

				shell.dispose();
			}
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data;

		// FormAttachment(100,-47) places the swoosh's left edge 47 pixels from the right edge; on
		// a client area 600 pixels wide it would start at x = 553.
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		// Title and description stack to 40 pixels, the height of the swoosh, and both stop where
		// the swoosh begins.
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);

		// Attached to the swoosh's bottom, the 5-pixel line spans y = 40 to 45 across the full
		// width.
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		// Tree and page area start at y = 60, under the header, and end 30 pixels above the bottom
		// to leave a band for Done; the page fills everything right of the 150-pixel tree plus an
		// 8-pixel gap.
		data = new FormData();
		data.top = new FormAttachment(0,60);
		data.left = new FormAttachment(0,10);
		data.width = 150;
		data.bottom = new FormAttachment(100,-30);
		tree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,60);
		data.left = new FormAttachment(tree,8);
		data.right = new FormAttachment(100,-10);
		data.bottom = new FormAttachment(100,-30);
		selectedViewForm.setLayoutData(data);

		// Done starts 25 pixels above the bottom and is 22 high, leaving 3 pixels below it inside
		// the 30-pixel band.
		data = new FormData();
		data.top = new FormAttachment(100,-25);
		data.right = new FormAttachment(100,-4);
		data.height = 22;
		data.width = 70;
		btnDone.setLayoutData(data);

		// Setting a selection from code sends no Selection event in SWT, so the first page is
		// built by calling selectPreferencesCategory directly; with no items the page area keeps
		// the empty placeholder.
		TreeItem[] items = tree.getItems();
		if (items.length==0){

		} else {
			TreeItem firstItem = items[0];
			tree.setSelection(new TreeItem[]{firstItem});
			selectPreferencesCategory();
		}

		// Pressing Enter in the window activates Done.
		shell.setDefaultButton(btnDone);
		shell.open();
		Utils.changeStyles(shell);
		// Nested event loop: the constructor does not return until Done, Escape or the window's
		// close box disposes the shell.
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep();
		}

		// Runs only after the window has closed, so the screen reloads once no matter how many
		// times the flag was set.
		if(reloadCurrentScreenOnDone)
		{
			SashManager.reloadCurrentScreen();
		}
		
		Utils.changeStyles(selectedComposite);
	}

	/**
	 * Builds the page for the first selected item. The label is mapped back to its key; a label
	 * with no key comes back unchanged, matches no branch and leaves the current page in place.
	 * Both workflow keys lead to the same page, and the cached list holds only one of them.
	 */
	private void selectPreferencesCategory(){

		TreeItem[] items = tree.getSelection();
		if (items.length==0){

		} else {
			TreeItem item = items[0];
			String category = getCategoryFromLocalizedType(item.getText());
			if("GENERAL".equals(category)){
				createGeneralCategoryComposite();
			} else if("DIRECTORIES".equals(category)){
				createDirectoriesCategoryComposite();
			}else if("ENCODING".equals(category)){
				createEncodingCategoryComposite();
			}else if("LBL_TEST_COMM".equals(category)){
				createTestWorkflowComposite();
			}else if("LBL_RUN_WORKFLOW".equals(category)){
				createTestWorkflowComposite();
			}
		}
	}

	/**
	 * Builds the page for the send-data result size limit, the result viewer program and the beta
	 * flag.
	 */
	private void createTestWorkflowComposite() {

		// The old page is disposed before the new one is built, so only the current page's widgets
		// remain under the view form.
		Composite oldComposite = (Composite)selectedViewForm.getContent();

		if (oldComposite!=null){
			if (!oldComposite.isDisposed()){
				oldComposite.dispose();
			}
		}

		Composite composite = new Composite(selectedViewForm,SWT.NULL);
		composite.setLayout(new FormLayout());

		Label lblSendDataMax = new Label(composite, SWT.LEFT);
		lblSendDataMax.setText(LocalizedText.getLocalizedString("LBL_MAX_SIZE_FOR_SEND_DATA_RESULTS"));

		final Text txtSendDataMax = new Text(composite, SWT.BORDER);
		// Nine digits cap an all-digit entry at 999,999,999, below Integer.MAX_VALUE of
		// 2,147,483,647, so the parse on focus loss fails only on empty or non-digit text.
		txtSendDataMax.setTextLimit(9);
		txtSendDataMax.setText(ClientController.getMaxResultsSizeForSendData());

		txtSendDataMax.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});

		txtSendDataMax.addFocusListener(new FocusAdapter(){
			// The value is stored only after Integer.parseInt accepts it: 5000 goes to the
			// controller and into the user preference map for the session's login name, while an
			// empty field makes the catch set the controller to 2000, leaves the map alone and
			// leaves the text on screen as typed.
			public void focusLost(FocusEvent event){
				try {
				Integer.parseInt(txtSendDataMax.getText());
			    ClientController.setMaxResultsSizeForSendData(txtSendDataMax.getText());  
			  //Update usr preference  
                HashMap<String,String> usr = WorkbenchRequestHandler.getUserPreferenceMap((String)Session.getAttribute("LOGIN_NAME"));
                usr.put("MAX_FILE_DISPLAY_SIZE", txtSendDataMax.getText());  
	
				} catch(NumberFormatException e) {
					ClientController.setMaxResultsSizeForSendData("2000");
				}
			}
		});

		
		Label lblViewingResultSetting = new Label(composite, SWT.LEFT);
		lblViewingResultSetting.setText(LocalizedText.getLocalizedString("LBL_RESULTVIEWER_SETTINGS"));

		final Text txtViewResult = new Text(composite, SWT.BORDER);
		txtViewResult.setText(ClientController.getResultViewer());
		txtViewResult.addFocusListener(new FocusAdapter() {
			// Every focus loss stores the text as typed; an exception from the setter is caught
			// here and not reported, and the page stays open.
			public void focusLost(final FocusEvent event) {
				try{
					ClientController.setResultViewer(txtViewResult.getText());
				} catch(Exception e) {}
			}
		});

		
		Label lblBetaDebug = new Label(composite,SWT.LEFT);
		lblBetaDebug.setText("Enable Beta Features");

		final Button btnBeta = new Button(composite, SWT.CHECK);
		btnBeta.setSelection(ClientController.getBetaDebug());
		btnBeta.setVisible(true);
		btnBeta.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				// Concatenating the boolean yields lowercase true or false, unlike the uppercase
				// TRUE and FALSE strings the other checkboxes write.
				ClientController.setBetaDebug(btnBeta.getSelection()+"");
			}
		});
		
		
		
		
		Button btnSelectProgram =  new Button(composite,SWT.PUSH);
		btnSelectProgram.setText("...");

		// A cancelled dialog leaves getFileName empty, so the field and setting keep their old
		// value. Otherwise folder and name are joined, for example folder C:\tools and file
		// view.exe give C:\tools\view.exe, and stored at once without waiting for focus loss.
		btnSelectProgram.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// Built once per dialog and reused, with executables as the first filter and all
				// files as the second.
				if (null == fileDialog) {
					fileDialog = new FileDialog(shell, SWT.OPEN);
					fileDialog.setFilterExtensions(new String[]{"*.exe","*.*"});
				}

				fileDialog.setText("Open");
				fileDialog.open();

				String selectedFile = fileDialog.getFileName();
				String path = fileDialog.getFilterPath();

				if(selectedFile != null && selectedFile.length() > 0){					
					txtViewResult.setText(path + File.separator + selectedFile);
					ClientController.setResultViewer(txtViewResult.getText());
				}
			}
		});

		// Labels sit 10 pixels from the left; the size field starts at x = 200 and is 50 wide, and
		// the viewer field and its button share a row under their own label.
		FormData data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		lblSendDataMax.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,200);
		data.width = 50;
		txtSendDataMax.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSendDataMax, 10);
		data.left = new FormAttachment(0,10);
		lblViewingResultSetting.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblViewingResultSetting,10);
		data.left = new FormAttachment(0,10);
		data.width = 150;
		txtViewResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblViewingResultSetting,10);
		data.left = new FormAttachment(txtViewResult,2);
		btnSelectProgram.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtViewResult, 10);
		data.left = new FormAttachment(0,10);
		lblBetaDebug.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtViewResult,10);
		data.left = new FormAttachment(lblBetaDebug,2);
		btnBeta.setLayoutData(data);
		
		// Shown only after all children and their layout data exist; the styling helper then runs
		// over the new page.
		selectedViewForm.setContent(composite);
		Utils.changeStyles(composite);
	}

	/**
	 * Builds the encoding page with two checkboxes whose state is stored as the strings TRUE or
	 * FALSE.
	 */
	private void createEncodingCategoryComposite() {

		Composite oldComposite = (Composite)selectedViewForm.getContent();

		if (oldComposite!=null){
			if (!oldComposite.isDisposed()){
				oldComposite.dispose();
			}
		}

		Composite composite = new Composite(selectedViewForm,SWT.NULL);
		composite.setLayout(new FormLayout());

		final Button btnOverrideEncoding = new Button(composite, SWT.CHECK);
		btnOverrideEncoding.setText(LocalizedText.getLocalizedString("MSG_OVERRIDE_ENCODING_AT_FIELD_LEVEL"));
		// Only the exact string TRUE checks the box; null or any other value shows it unchecked.
		btnOverrideEncoding.setSelection("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
		btnOverrideEncoding.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// Changing this option also marks the workbench screen for reload after the dialog
				// closes.
				ClientController.setOverrideEncodingAtFieldLevel(btnOverrideEncoding.getSelection()?"TRUE":"FALSE" );
				reloadCurrentScreenOnDone=true;
			}
		});

		
		final Button btnCustomConversions = new Button(composite, SWT.CHECK);
		btnCustomConversions.setText(LocalizedText.getLocalizedString("MSG_USE_CUSTOM_CONVERSIONS_BETWEEN_PAIRS_OF_ENCODINGS"));
		btnCustomConversions.setSelection("TRUE".equals(ClientController.getCustomConversionsBetweenPairsOfEncodings()));
		// Editable only when no product type is set; otherwise the box still shows the stored
		// value but cannot be changed.
		btnCustomConversions.setEnabled(ClientController.getProductType()==null);
		btnCustomConversions.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setCustomConversionsBetweenPairsOfEncodings(btnCustomConversions.getSelection()?"TRUE":"FALSE" );
			}
		});

		
		FormData data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnOverrideEncoding.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnOverrideEncoding,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnCustomConversions.setLayoutData(data);
		
		
		selectedViewForm.setContent(composite);
		Utils.changeStyles(composite);
	}

	/**
	 * Builds the general page: four flag checkboxes, the language choice, the font size and two
	 * more flags, each saved the moment it changes.
	 */
	private void createGeneralCategoryComposite(){
		Composite oldComposite = (Composite)selectedViewForm.getContent();

		if (oldComposite!=null){
			if (!oldComposite.isDisposed()){
				oldComposite.dispose();
			}
		}

		Composite composite = new Composite(selectedViewForm,SWT.NULL);
		composite.setLayout(new FormLayout());

		final Button btnAutoLogin = new Button(composite,SWT.CHECK);
		btnAutoLogin.setText(LocalizedText.getLocalizedString("MSG_AUTO_LOGIN"));
		btnAutoLogin.setSelection("TRUE".equals(ClientController.getAutoLogin()));
		// As on the encoding page, auto login can be changed only when the product type is null.
		btnAutoLogin.setEnabled(ClientController.getProductType()==null);
		btnAutoLogin.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setAutoLogin(btnAutoLogin.getSelection()?"TRUE":"FALSE" );
			}
		});

		final Button btnNewBuild = new Button(composite,SWT.CHECK);
		btnNewBuild.setText(LocalizedText.getLocalizedString("MSG_INSTALL_NEW_BUILDS"));
		btnNewBuild.setSelection("TRUE".equals(ClientController.getInstallNewBuilds()));
		btnNewBuild.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setInstallNewBuilds(btnNewBuild.getSelection()?"TRUE":"FALSE" );
			}
		});

		final Button btnAppend = new Button(composite,SWT.CHECK);
		btnAppend.setText(LocalizedText.getLocalizedString("MSG_SET_DAFAULT_APPEND_ALL"));
		btnAppend.setSelection("TRUE".equals(ClientController.getAppendFile()));
		btnAppend.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setAppendFile(btnAppend.getSelection()?"TRUE":"FALSE" );
			}
		});

		final Button btnWarnUnmapped = new Button(composite,SWT.CHECK);
		btnWarnUnmapped.setText(LocalizedText.getLocalizedString("MSG_WARN_UNMAPPED"));
		btnWarnUnmapped.setSelection("TRUE".equals(ClientController.getWarnUnmapped()));
		btnWarnUnmapped.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setWarnUnmapped(btnWarnUnmapped.getSelection()?"TRUE":"FALSE");
			}
		});

		Label lblLocale = new Label(composite,SWT.NULL);
		lblLocale.setText(LocalizedText.getLocalizedString("LBL_LANGUAGE"));

		final Combo cmbLocale = new Combo(composite,SWT.READ_ONLY|SWT.BORDER);
		// The list of language names comes from LocalizedText; the listener below acts only on the
		// three names it compares against.
		cmbLocale.setItems(LocalizedText.getAvailableLanguages());
		// The chosen text is compared with the localized names, so the match follows the current
		// display language; the matching locale code, such as ja_JP for the Japanese entry, is
		// written under LANGUAGE in the language preferences node and an information box shows
		// that code. Text matching none of the three stores nothing.
		cmbLocale.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				if (cmbLocale.getText().equals(LocalizedText.getLocalizedString("LANG_ENG"))){
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
					prefs.put("LANGUAGE","en_US");
					MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_LAGNUAGE_CHANGE")+" en_US");
					mb.open();
				}
				else if (cmbLocale.getText().equals(LocalizedText.getLocalizedString("LANG_JAPANESE"))){
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
					prefs.put("LANGUAGE","ja_JP");
					MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_LAGNUAGE_CHANGE")+" ja_JP");
					mb.open();
				}
				else if (cmbLocale.getText().equals(LocalizedText.getLocalizedString("LANG_CHINESE"))){
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
					prefs.put("LANGUAGE","zh_CN");
					MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_LAGNUAGE_CHANGE")+" zh_CN");
					mb.open();
				}
			}
		});
		// The combo is set from the stored code, defaulting to en_US when none is stored; a code
		// other than the three listed leaves it without a selection. Combo.setText sends no
		// Selection event, so opening the page never shows the message box.
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
		String language = prefs.get("LANGUAGE", "en_US");
		if ("en_US".equals(language)){
			cmbLocale.setText(LocalizedText.getLocalizedString("LANG_ENG"));
		}
		else if ("ja_JP".equals(language)){
			cmbLocale.setText(LocalizedText.getLocalizedString("LANG_JAPANESE"));
		}
		else if ("zh_CN".equals(language)){
			cmbLocale.setText(LocalizedText.getLocalizedString("LANG_CHINESE"));
		}

		Label lblFontsize = new Label(composite,SWT.NULL);
		lblFontsize.setText(LocalizedText.getLocalizedString("LBL_FONT_SIZE"));

		// Font size is limited to 6 through 9; the spinner adjusts a stored size outside that
		// range into it, so a stored 12 shows as 9.
		final Spinner spinner = new Spinner (composite, SWT.BORDER);
		spinner.setMinimum(6);
		spinner.setMaximum(9);
		spinner.setSelection(ClientController.getFontSize());
		spinner.setIncrement(1);

		// Every step stores the size and opens a message box, so moving from 6 to 9 with the
		// arrows stores and reports three times.
		spinner.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setFontSize(spinner.getSelection());
				MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_FONT_CHANGE"));
				mb.open();
			}
		});
		
		final Button btnSSOEnabled = new Button(composite,SWT.CHECK);
		btnSSOEnabled.setText("Enable SAML Authentication");
		btnSSOEnabled.setSelection("TRUE".equals(ClientController.getSsoEnabled()));
		btnSSOEnabled.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				ClientController.setSsoEnabled(btnSSOEnabled.getSelection()?"TRUE":"FALSE" );
			}
		});
		
		final Button alphaNewLook = new Button(composite,SWT.CHECK);
		alphaNewLook.setText("Enable 11.x rebranding - Alpha (Restart required)");
		alphaNewLook.setSelection("TRUE".equals(ClientController.getAlphaNewLook()));
		// The choice is only stored here; the label text tells the user that a restart is needed
		// before it shows.
		alphaNewLook.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){ 
				boolean selectedAlphaLook = alphaNewLook.getSelection();
				ClientController.setAlphaNewLook(selectedAlphaLook?"TRUE":"FALSE" );
			}
		});
		

		// Checkboxes stack 10 pixels apart across the full width; the language and font rows put
		// the label at x = 10 and the control at x = 150, with 20-pixel gaps around the font row
		// and the last two checkboxes.
		FormData data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnAutoLogin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAutoLogin,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnNewBuild.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnNewBuild,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnAppend.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnAppend,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnWarnUnmapped.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnWarnUnmapped,10);
		data.left = new FormAttachment(0,10);
		lblLocale.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnWarnUnmapped,10);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-10);
		cmbLocale.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLocale,20);
		data.left = new FormAttachment(0,10);
		lblFontsize.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLocale,20);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-10);
		spinner.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(spinner,20);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		btnSSOEnabled.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSSOEnabled,20);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		alphaNewLook.setLayoutData(data);
		

		selectedViewForm.setContent(composite);
		Utils.changeStyles(composite);
	}
	
	
	

	/**
	 * Builds the directories page: one labeled text field per path or keystore setting, each saved
	 * to ClientController when it loses focus.
	 */
	private void createDirectoriesCategoryComposite(){

		Composite oldComposite = (Composite)selectedViewForm.getContent();

		if (oldComposite!=null){
			if (!oldComposite.isDisposed()){
				oldComposite.dispose();
			}
		}

		Composite composite = new Composite(selectedViewForm,SWT.NULL);
		composite.setLayout(new FormLayout());

		// ---------------------------------------------------------------------------------------------------------
		Label lblAccountRoot = new Label(composite,SWT.NULL);
		lblAccountRoot.setText(LocalizedText.getLocalizedString("LBL_ACCOUNT_ROOT"));

		final Text txtAccountRoot = new Text(composite,SWT.BORDER);
		txtAccountRoot.setText(ClientController.getAccountRootDir());
		txtAccountRoot.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setAccountRootDir(txtAccountRoot.getText());
				// A new account root also marks the workbench screen for reload after the dialog
				// closes.
				reloadCurrentScreenOnDone=true;
			}
		});

		// ---------------------------------------------------------------------------------------------------------
		Label lblDataArchive = new Label(composite,SWT.NULL);
		lblDataArchive.setText(LocalizedText.getLocalizedString("LBL_DATA_ARCHIVE"));

		final Text txtDataArchive = new Text(composite,SWT.BORDER);
		txtDataArchive.setText(ClientController.getDataArchive());
		txtDataArchive.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setDataArchive(txtDataArchive.getText());
			}
		});

		// ---------------------------------------------------------------------------------------------------------
		Label lblPGPRoot = new Label(composite,SWT.NULL);
		lblPGPRoot.setText(LocalizedText.getLocalizedString("LBL_PGP_EXECUTABLE"));

		final Text txtPGPRoot = new Text(composite,SWT.BORDER);
		txtPGPRoot.setText(ClientController.getPgpSoftwareLocation());
		txtPGPRoot.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setPgpSoftwareLocation(txtPGPRoot.getText());
			}
		});

		// ---------------------------------------------------------------------------------------------------------
		Label lblGPGRoot = new Label(composite,SWT.NULL);
		lblGPGRoot.setText(LocalizedText.getLocalizedString("LBL_GPG_EXECUTABLE"));

		final Text txtGPGRoot = new Text(composite,SWT.BORDER);
		txtGPGRoot.setText(ClientController.getGpgSoftwareLocation());
		txtGPGRoot.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setGpgSoftwareLocation(txtGPGRoot.getText());
			}
		});

		// ---------------------------------------------------------------------------------------------------------
		Label lblRARRoot = new Label(composite,SWT.NULL);
		lblRARRoot.setText(LocalizedText.getLocalizedString("LBL_RAR_EXECUTABLE"));

		final Text txtRARRoot = new Text(composite,SWT.BORDER);
		txtRARRoot.setText(ClientController.getRarSoftwareLocation());
		txtRARRoot.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setRarSoftwareLocation(txtRARRoot.getText());
			}
		});

		// Runs each time this page is built, writing FALSE for the RAR relative-path setting
		// whether or not any field is edited.
		ClientController.setRarRelativePath("FALSE"); 

		// BGKeyStore
		Label lblBGKeystoreLocation = new Label (composite,SWT.NULL);
		lblBGKeystoreLocation.setText(LocalizedText.getLocalizedString("LBL_BG_KEYSTORE"));

		final Text txtBGKeystoreLocation = new Text(composite,SWT.BORDER);
		txtBGKeystoreLocation.setText(ClientController.getBgKeystoreLocation());
		txtBGKeystoreLocation.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setBGKeystoreLocation(txtBGKeystoreLocation.getText());
			}
		});


		Label lblBGKeystorePassword = new Label(composite,SWT.NULL);
		lblBGKeystorePassword.setText(LocalizedText.getLocalizedString("LBL_BG_KEYSTORE_PASSWORD"));

		final Text txtBGKeystorePassword = new Text(composite,SWT.BORDER);
		// Shows the keystore password as asterisks while it is displayed and typed.
		txtBGKeystorePassword.setEchoChar('*');
		txtBGKeystorePassword.setText(ClientController.getBgKeystorePassword());
		txtBGKeystorePassword.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event){
				ClientController.setBGKeystorePassword(txtBGKeystorePassword.getText());
			}
		});

		// Each row puts its label at x = 10 and its field from x = 150 to 5 pixels short of the
		// right edge; rows hang 20 pixels below the previous label, the two keystore rows 10 and
		// 8, and each field shares its label's top.
		FormData data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		lblAccountRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtAccountRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblAccountRoot,20);
		data.left = new FormAttachment(0,10);
		lblDataArchive.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblAccountRoot,20);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtDataArchive.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblDataArchive,20);
		data.left = new FormAttachment(0,10);
		lblPGPRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblDataArchive,20);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtPGPRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblPGPRoot,20);
		data.left = new FormAttachment(0,10);
		lblGPGRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblPGPRoot,20);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtGPGRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblGPGRoot,20);
		data.left = new FormAttachment(0,10);
		lblRARRoot.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblGPGRoot,20);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtRARRoot.setLayoutData(data);

		// BGKeyStore
		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblRARRoot,10);
		data.left = new FormAttachment(0,10);
		lblBGKeystoreLocation.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblRARRoot,10);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtBGKeystoreLocation.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblBGKeystoreLocation,8);
		data.left = new FormAttachment(0,10);
		lblBGKeystorePassword.setLayoutData(data);

		// ---------------------------------------------------------------------------------------------------------
		data = new FormData();
		data.top = new FormAttachment(lblBGKeystoreLocation,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-5);
		txtBGKeystorePassword.setLayoutData(data);

		selectedViewForm.setContent(composite);
		Utils.changeStyles(composite);

	}
	/**
	 * Builds the two lookup maps and the ordered label list on the first call and returns the same
	 * cached array afterwards, so every caller shares it. The fourth category is picked from the
	 * product type at that first call: null gives LBL_TEST_COMM, anything else LBL_RUN_WORKFLOW,
	 * and a later product type change is not reflected while the class stays loaded. If two keys
	 * localize to the same text, the later put wins in localizedToCategory.
	 */
	public static String[] getLocalizedCategories(){

		// If already done, no need to do it again
		if (localizedCategoryList != null){
			return localizedCategoryList;
		}

		localizedToCategory = new HashMap();
		localizedToCategory.put(LocalizedText.getLocalizedString("GENERAL"),"GENERAL");
		localizedToCategory.put(LocalizedText.getLocalizedString("DIRECTORIES"), "DIRECTORIES");
		localizedToCategory.put(LocalizedText.getLocalizedString("ENCODING"), "ENCODING");
		if(ClientController.getProductType()==null)
		localizedToCategory.put(LocalizedText.getLocalizedString("LBL_TEST_COMM"), "LBL_TEST_COMM");
		else
		localizedToCategory.put(LocalizedText.getLocalizedString("LBL_RUN_WORKFLOW"), "LBL_RUN_WORKFLOW");

		categoryToLocalized = new HashMap();
		categoryToLocalized.put("GENERAL", LocalizedText.getLocalizedString("GENERAL"));
		categoryToLocalized.put("DIRECTORIES", LocalizedText.getLocalizedString("DIRECTORIES"));
		categoryToLocalized.put("ENCODING", LocalizedText.getLocalizedString("ENCODING"));
		if(ClientController.getProductType()==null)
			categoryToLocalized.put("LBL_TEST_COMM", LocalizedText.getLocalizedString("LBL_TEST_COMM"));
		else
			categoryToLocalized.put("LBL_RUN_WORKFLOW", LocalizedText.getLocalizedString("LBL_RUN_WORKFLOW"));

		localizedCategoryList = new String[]{LocalizedText.getLocalizedString("GENERAL"),
				LocalizedText.getLocalizedString("DIRECTORIES"),
				LocalizedText.getLocalizedString("ENCODING"),
				LocalizedText.getLocalizedString((ClientController.getProductType()==null?"LBL_TEST_COMM":"LBL_RUN_WORKFLOW"))};
		
		return localizedCategoryList;
	}


	/**
	 * Returns the tree label for a category key, or the key itself when the map has none, so an
	 * unknown key X returns X. Call it after getLocalizedCategories, which creates the map.
	 */
	public static String getLocalizedTypeFromCategory(String type){

		String localized = (String)categoryToLocalized.get(type);

		if (localized == null){
			localized = type;
		}

		return localized;
	}

	/**
	 * Reverse of getLocalizedTypeFromCategory with the same fallback: a label with no key comes
	 * back as given, which selectPreferencesCategory then matches to no page. The map must already
	 * exist from getLocalizedCategories.
	 */
	public static String getCategoryFromLocalizedType(String type){

		String category = (String)localizedToCategory.get(type);

		if (category == null){
			category = type;
		}
		return category;
	}
}
