/*
 * Shows the entries of the configured JKS keystore in a table and acts as the first page of a
 * certificate wizard. The constructor builds the shell, fills the table through loadKeyStore and
 * then runs an SWT event loop, so it returns only once the shell is disposed. loadKeyStore saves
 * the keystore path and password as Session attributes, and deleteCertificate reads them back from
 * there, so a successful load must come before any delete. The Next button reads the selected
 * radio option and either deletes the selected entry in place or disposes this shell and opens the
 * add, export or create-keystore dialog.
 */
package com.norsalor.bridgegate.gui.certificates;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SSLCertificateListDialog {

    /**
     * The display comes from the shared Session rather than from Display.getDefault(), and the
     * shell is built from it as a field initializer, so both exist before the constructor body
     * runs.
     */
    Display display = (Display)Session.getAttribute("DISPLAY");
    Shell shell = new Shell(display);

    Table table;
    Button btnAddCertificates;
    Button btnDeleteCertificate;
    Button btnExportCertificate;
    Button btnCreateNewKeystore;
    Button btnBack;
    Button btnNext;
    Button btnFinish;
    Button btnSearch;
    Text txtSearch;

    public SSLCertificateListDialog() {

        // The window title depends on the product brand reported by ClientController; any brand
        // other than this one gets the default title.
        if(("CLEARSENSE").equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        }
        else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        shell.setSize(750, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);


        display.getBounds();
        Rectangle rect = shell.getBounds();
        // Centres the dialog over the workbench using the shell's current size, 750 by 495, so
        // this must come after setSize.
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        Listener shellListener = new Listener () {
            public void handleEvent (Event e) {
                // Pressing Escape disposes the shell, which ends the event loop at the bottom of
                // the constructor just as Finish does.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        };
        shell.addListener (SWT.Traverse, shellListener);

        String strTitle = " "+LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_TIT");
        String strDes = "   "+LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_DESC");

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(strTitle);

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText(strDes);

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        Label lblMessage = new Label(shell, SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_SSL_CERTIFICATE_LIST_MESSAGE"));

        FocusListener  focusListener = new FocusListener() {
            public void focusGained (FocusEvent e) {
                Text t = (Text)e.widget;
                t.selectAll();
            }
            public void focusLost (FocusEvent e) {
                // The guard is needed because focus can be lost while the shell is being torn
                // down, and setting text on a disposed button throws.
                if(!btnSearch.isDisposed()) {
                    btnSearch.setText("Find");
                }
            }
        };

        txtSearch = new Text(shell, SWT.BORDER|SWT.SINGLE);
        txtSearch.setEnabled(true);
        txtSearch.setText("Find Key Alias");
        txtSearch.addFocusListener(focusListener);
        //the filter_text field contains a default text -> so select it for the first editing
        txtSearch.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event e) {
                Text t = (Text)e.widget;
                // Selects the whole field only when nothing is already selected, so a range the
                // user has dragged over is kept and the placeholder text is replaced in one
                // keystroke.
                if(t.getSelectionText().length() <= 0) {
                    t.selectAll();
                }
            }
        });

        btnSearch = new Button(shell, SWT.PUSH);
        btnSearch.setText("Find");
        btnSearch.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Passes the localized alias heading as the column name because loadKeyStore only
                // filters when the name equals that same string.
                loadKeyStore(LocalizedText.getLocalizedString("COL_ALIAS"), txtSearch.getText());
            }
        });

        // Without SWT.MULTI the table allows one selected row, which matches delete and export
        // reading only the first selected item.
        table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // The order of these nine columns fixes the indexes 0 to 8 that loadKeyStore writes to for
        // each row.
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_ALIAS"));
        column.setWidth(100);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_TYPE"));
        column.setWidth(60);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_PUBLIC_ALG"));
        column.setWidth(70);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_IS_PRIVATE_KEY"));
        column.setWidth(80);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_IS_TRUSTED_CERT"));
        column.setWidth(80);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_SUBJECT_DN"));
        column.setWidth(100);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_ISSUER_DN"));
        column.setWidth(100);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_CERT_SIG_ALG"));
        column.setWidth(80);

        column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("COL_CERT_VALID_FROM_TO"));
        column.setWidth(80);


        Label lblIWantTo = new Label(shell, SWT.NONE);
        lblIWantTo.setText(LocalizedText.getLocalizedString("LBL_I_WANT_TO"));

        btnAddCertificates = new Button(shell, SWT.RADIO);
        btnAddCertificates.setText(LocalizedText.getLocalizedString("BTN_ADD_CERTIFICATES"));

        btnDeleteCertificate = new Button(shell, SWT.RADIO);
        btnDeleteCertificate.setText(LocalizedText.getLocalizedString("BTN_DELETE_SELECTED_CERTIFICATE"));

        btnExportCertificate = new Button(shell, SWT.RADIO);
        btnExportCertificate.setText(LocalizedText.getLocalizedString("BTN_EXPORT_SELECTED_CERTIFICATE"));

        btnCreateNewKeystore = new Button(shell, SWT.RADIO);
        btnCreateNewKeystore.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_KEYSTORE"));

        Button btnHelp = new Button(shell, SWT.PUSH);
        btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
        btnHelp.setImage(ImageManager.imgHelp16);
        btnHelp.addListener (SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                new HelpDialog("ssl_manager.html");
            }
        });

        btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Back stays disabled and has no listener here.
        btnBack.setEnabled(false);

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.addListener (SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Exactly one branch runs, chosen from the radio buttons in screen order; with
                // none selected the user gets an error box and the dialog stays open.
                if(btnAddCertificates.getSelection()) {
                    // The shell is disposed before the next dialog is built, so when control
                    // returns to the loop below it sees the disposed shell and this constructor
                    // ends.
                    shell.dispose();
                    new SSLCertificateAddDialog();
                }
                else if(btnDeleteCertificate.getSelection()) {
                    // Delete and export both work on the table selection; delete keeps this dialog
                    // open and refreshes it, while export closes it.
                    deleteCertificate();
                }
                else if(btnExportCertificate.getSelection()) {
                    exportCertificate();
                }
                else if(btnCreateNewKeystore.getSelection()) {
                    shell.dispose();
                    new SSLCertificateCreateJKSDialog();
                }
                else {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_AN_OPTION"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
            }
        });

        btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        btnFinish.addListener (SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });


        // Layout
        FormLayout form = new FormLayout ();
        shell.setLayout (form);
        FormData data;

        // Layout for lblBlueSwoosh
        data = new FormData ();
        data.top = new FormAttachment(0, 0);
        // Percent 100 with offset -47 places an edge 47 pixels in from the right border; for a
        // client area 740 wide the swoosh's left edge lands at 693, and the title and description
        // end at that same point.
        data.left = new FormAttachment(100, -47);
        data.height = 40 ;
        lblBlueSwoosh.setLayoutData (data);

        // Layout for lblTitle
        data = new FormData ();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData (data);

        // Layout for lblDescription
        data = new FormData ();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20 ;
        lblDescription.setLayoutData (data);

        // Layout for lblBlackLine
        data = new FormData ();
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0) ;
        data.height = 5 ;
        lblBlackLine.setLayoutData (data);

        // Layout for txtSearch
        data = new FormData ();
        // The search field and Find button are placed 47 pixels from the top, just below the
        // header band, and lblMessage then hangs from the search field.
        data.top = new FormAttachment(0, 47);
        data.right = new FormAttachment(100, -47);
        data.width = 200;
        txtSearch.setLayoutData (data);

        // Layout for btnSearch
        data = new FormData ();
        data.top = new FormAttachment(0, 47);
        data.right = new FormAttachment(100, -12);
        data.height = 20;
        btnSearch.setLayoutData (data);

        // Layout for lblMessage
        data = new FormData ();
        data.top = new FormAttachment(txtSearch, 5);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblMessage.setLayoutData (data);

        // Layout for table
        data = new FormData ();
        data.top = new FormAttachment(lblMessage, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 200;
        table.setLayoutData (data);

        // Layout for lblIWantTo
        data = new FormData ();
        data.top = new FormAttachment(table, 10);
        data.left = new FormAttachment(0, 10);
        lblIWantTo.setLayoutData (data);

        // Layout for btnAddCertificates
        data = new FormData ();
        data.top = new FormAttachment(lblIWantTo, 10);
        data.left = new FormAttachment(0, 10);
        btnAddCertificates.setLayoutData (data);

        // Layout for btnDeleteCertificate
        data = new FormData ();
        data.top = new FormAttachment(btnAddCertificates, 4);
        data.left = new FormAttachment(0, 10);
        btnDeleteCertificate.setLayoutData (data);

        // Layout for btnExportCertificate
        data = new FormData ();
        data.top = new FormAttachment(btnDeleteCertificate, 4);
        data.left = new FormAttachment(0, 10);
        btnExportCertificate.setLayoutData (data);

        // Layout for btnCreateNewKeystore
        data = new FormData ();
        data.top = new FormAttachment(btnExportCertificate, 4);
        data.left = new FormAttachment(0, 10);
        btnCreateNewKeystore.setLayoutData (data);


        // Layout for btnFinish
        data = new FormData ();
        // Percent 100 with offset -30 keeps the bottom buttons 30 pixels above the bottom border
        // at any shell height; Finish starts 75 pixels from the right, and since it is 70 wide
        // that leaves 5 pixels of margin.
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(100, -75);
        data.height = 22 ;
        data.width = 70;
        btnFinish.setLayoutData (data);

        // Layout for btnNext
        data = new FormData ();
        data.top = new FormAttachment(100, -30);
        // Next is anchored 4 pixels left of Finish and Back 4 pixels left of Next, so moving
        // Finish moves the whole row.
        data.right = new FormAttachment(btnFinish, -4);
        data.width = 70;
        data.height = 22 ;
        btnNext.setLayoutData (data);

        // Layout for btnBack
        data = new FormData ();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnNext, -4);
        data.width = 70;
        data.height = 22 ;
        btnBack.setLayoutData (data);

        // Layout for btnHelp
        data = new FormData ();
        // Help is placed by percentages: with a 750-pixel client width, 8 percent plus 20 puts its
        // right edge at 80, so its 70-pixel width starts it at 10.
        data.top = new FormAttachment(99, -21);
        data.right = new FormAttachment(8, 20);
        data.width = 70;
        data.height = 22 ;
        btnHelp.setLayoutData (data);


        // The first load passes no filter, so every alias in the keystore is listed.
        loadKeyStore(null, null);

        shell.open();
        //make sure that all widgets have the right style
        Utils.changeStyles(shell);

        // Standard SWT modal loop: it dispatches events until something disposes the shell,
        // sleeping whenever the queue is empty.
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch ()) display.sleep ();
        }
    }


    /**
     * load existing public key, private key, trusted certificates stored in JKS keystore and display in a table
     */
    private void loadKeyStore(String filterColumnName, String filterValue) {

        // The table is cleared first, so every call, including a search or a refresh after a
        // delete, rebuilds the list from the keystore file.
        table.removeAll();
        String jks = ClientController.getBgKeystoreLocation();
        String pwd = ClientController.getBgKeystorePassword();

        // A missing or empty location or password leaves the table empty without an error and
        // leaves the Session attributes as they were.
        if(jks == null ||pwd == null) {
            return;
        }

        if(jks.length() == 0 || pwd.length() == 0) {
            return;
        }

        // The path and password are put into the Session and read back at once, so the values
        // deleteCertificate uses are the ones the last successful check here stored.
        Session.setAttribute("SSL_CERTIFICATE_KEYSTORE", jks);
        Session.setAttribute("SSL_CERTIFICATE_KEYSTORE_PWD", pwd);

        try {

            jks = (String)Session.getAttribute("SSL_CERTIFICATE_KEYSTORE");
            pwd = (String)Session.getAttribute("SSL_CERTIFICATE_KEYSTORE_PWD");

            // The keystore is reopened from disk on every call, so changes made by other dialogs
            // appear on the next load.
            KeyStore ks = KeyStore.getInstance("jks");
            FileInputStream in = new FileInputStream(jks);
            ks.load(in, pwd.toCharArray());
            in.close();

            Enumeration<String> aliases = ks.aliases();
            while(aliases.hasMoreElements()) {

                String keyAlias = aliases.nextElement();

                // Filtering applies only when both arguments are set and the column name is the
                // alias heading. The test is a case-insensitive substring match: filter "key"
                // keeps alias "ServerKey" because "SERVERKEY" contains "KEY". An empty filter
                // keeps every alias, since every string contains "".
                if(filterColumnName != null && filterValue != null) {
                    if(filterColumnName.contentEquals(LocalizedText.getLocalizedString("COL_ALIAS"))){
                        if(!keyAlias.toUpperCase().contains(filterValue.toUpperCase())) {
                            continue;//key alias is not containing filter value -> continue
                        }
                    }
                }

                // KeyStore.getCertificate returns null for an entry without a certificate, such as
                // a secret-key entry; the next line then throws, the outer catch shows the
                // message, and rows already added stay in the table.
                Certificate cert = ks.getCertificate(keyAlias);
                String type = cert.getType();

                PublicKey pub = cert.getPublicKey();
                String algo = pub.getAlgorithm();

                // A key entry holds a private key and a certificate entry holds a trusted
                // certificate; the keystore reports exactly one of the two for each entry, so one
                // of columns 3 and 4 gets a check mark and the other gets a dash.
                boolean isPrivateKey = ks.isKeyEntry(keyAlias);
                boolean isTrustedCertificate = ks.isCertificateEntry(keyAlias);


                System.out.println("alias: "+keyAlias);
                System.out.println("============================");
                System.out.println("type: "+type);
                System.out.println("algo: "+algo);
                System.out.println("isPrivateKey: "+isPrivateKey);
                System.out.println("isTrustedCert: "+isTrustedCertificate);

                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(0, keyAlias);
                item.setText(1, type);
                item.setText(2, algo);

                if(isPrivateKey == true) {
                    item.setImage(3, ImageManager.imgCheck16);
                }
                else {
                    item.setText(3, "-");
                }

                if(isTrustedCertificate == true) {
                    item.setImage(4, ImageManager.imgCheck16);
                }
                else {
                    item.setText(4, "-");
                }

                // Subject, issuer, signature algorithm and validity exist only for X.509
                // certificates; any other certificate type gets dashes in columns 5 to 8.
                if(cert instanceof X509Certificate) {


                    X509Certificate x509cert = (X509Certificate)cert;

                    Principal principal = null;

                    principal = x509cert.getSubjectDN();
                    String subjectDn = principal.getName();

                    principal = x509cert.getIssuerDN();
                    String issuerDn = principal.getName();

                    String x509sigAlgName = x509cert.getSigAlgName();

                    item.setText(5, subjectDn);
                    item.setText(6, issuerDn);
                    item.setText(7, x509sigAlgName);

                    // A date formatting failure is caught here so that it leaves only the validity
                    // column blank instead of abandoning the whole load.
                    try {
                        item.setText(8, "from "+DateUtil.formatDateMMddyyyy(x509cert.getNotBefore())+" to "+DateUtil.formatDateMMddyyyy(x509cert.getNotAfter()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    System.out.println("subjectDn: "+subjectDn);
                    System.out.println("isserDn: "+issuerDn);

                    try {
                        System.out.println("Valid from "+DateUtil.formatDateMMddyyyy(x509cert.getNotBefore())+" to "+DateUtil.formatDateMMddyyyy(x509cert.getNotAfter()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    item.setText(5, "-");
                    item.setText(6, "-");
                    item.setText(7, "-");
                    item.setText(8, "-");
                }
            }

        }
        catch(Throwable e) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(e.getMessage());
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    /**
     * Deletes the selected entry from the keystore file and refreshes the table; any failure,
     * including a bad Session path, goes to ExceptionScreen.
     */
    private void deleteCertificate() {

        try {

            TableItem[] items = table.getSelection();
            // With no row selected the user is told to pick one and the keystore is not touched.
            if(items.length < 1) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_A_CERTIFICATE_TO_DELETE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }

            TableItem item = items[0];
            // Column 0 holds the alias exactly as the keystore returned it, so it can be passed
            // straight to deleteEntry.
            String keyAlias = item.getText(0);

            String jks = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE");
            String pwd = (String) Session.getAttribute("SSL_CERTIFICATE_KEYSTORE_PWD");

            // The keystore is reloaded from the file rather than reused from the last display, so
            // the delete works on what is on disk now.
            KeyStore ks = KeyStore.getInstance("jks");
            FileInputStream in = new FileInputStream(jks);
            ks.load(in, pwd.toCharArray());
            in.close();

            /*
             * remove from JKS
             */
            ks.deleteEntry(keyAlias);

            /*
             * store into file
             */
            FileOutputStream out = new FileOutputStream(jks);
            ks.store(out, pwd.toCharArray());
            out.close();

            // Reloads with no filter, so any search the user had applied is cleared after a
            // delete.
            loadKeyStore(null, null);

        } catch (Throwable e) {
            new ExceptionScreen(e);
        }
    }

    /**
     * Passes the alias of the first selected row to the export dialog; this shell is disposed
     * first, which ends the constructor's event loop.
     */
    private void exportCertificate() {

        try {

            TableItem[] items = table.getSelection();
            if(items.length < 1) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_A_CERTIFICATE_TO_EXPORT"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }

            TableItem item = items[0];
            String keyAlias = item.getText(0);

            shell.dispose();
            new SSLCertificateExportDialog(keyAlias);

        } catch (Throwable e) {
            new ExceptionScreen(e);
        }
    }
}
