/*
 * Shows a small modal window where a signed-in SAML user can switch to another of their groups,
 * then logs in again through the single sign-on request using the chosen group. The constructor
 * builds the window from values held in Session (the display, the group list and the current group
 * name). It then runs its own event loop, so it does not return until the window is disposed.
 * Picking a group stores it in Session and calls doLoginSSO, which runs doLogin against the portal
 * and applies any two-factor step. On success it refreshes the main window's menus, toolbars and
 * status bar, then closes this dialog.
 */
package com.norsalor.bridgegate.gui.screen.samllogin;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.TwofactorAuthDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * All methods are private, so an instance does its work inside the constructor and offers nothing
 * to call afterwards.
 */
public class SamlDialog {

    /**
     * Taken from Session in the constructor; its event loop drives this dialog until the shell
     * closes.
     */
    Display display;

    /**
     * Static, so each new dialog replaces the shell shared by all instances; every message box
     * below uses it as parent, and doLoginSSO disposes it on success.
     */
    static Shell shell;
    Shell masterShell = (Shell) Session.getAttribute("SHELL");

    Combo cmbGrp;

    Button btnDone;

    /**
     * Counts "_X0" replies for this dialog instance only; the third one shows a closing message
     * and ends the process.
     */
    int incorrectTries = 0;

    /**
     * Set when the portal answers "_X2", which is otherwise handled as a successful login.
     */
    boolean newBuildAvailable;

    boolean configMissing = false;
    ArrayList availableServers;
    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();

    public SamlDialog(String[] args) {
        display = (Display) Session.getAttribute("DISPLAY");
        // Application-modal with a title bar and close button, so the rest of the application is
        // blocked while this window is open.
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);


        // The window title depends on the product brand reported by ClientController.
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }

        shell.setImage(ImageManager.imgUserGrp16);
        shell.setSize(350, 170);
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        // The bounds come from the fixed 350x170 size set above, so the size must be set before
        // centering on the workbench.
        Rectangle rect = shell.getBounds();

        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);

        shell.setLocation(x, y);

        // Escape disposes the shell, which ends the event loop below without any login.
        shell.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE)
                shell.dispose();
        });

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" Change SAML User Group");
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText(
                "   Select a group");
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblGrp = new Label(shell, SWT.NONE);
        lblGrp.setText("Group:");
        cmbGrp = new Combo(shell, SWT.BORDER);
        // The groups are read once here; if the attribute is missing, the combo stays empty and no
        // selection can fire.
        String[] groups = ((String[]) Session.getAttribute("usrSamlGroups"));

        if (null != groups) {
            String selectedGrp = (String) Session.getAttribute("groupName");
            cmbGrp.setItems(groups);

            if (StringUtils.isNotBlank(selectedGrp)) {
                // If the current group is not in the list, indexOf gives -1, which Combo.select
                // ignores, leaving nothing selected.
                int index = Arrays.asList(groups).indexOf(selectedGrp);
                cmbGrp.select(index);
            }
        }

        // Choosing a group logs in again via SSO with that group
        cmbGrp.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Session's last group must be updated before doLoginSSO, because doLogin takes
                // the group it sends from Session, not from its userGroup argument.
                String selectedGroup = cmbGrp.getItem(cmbGrp.getSelectionIndex());
                System.out.println("selectedGroup" + selectedGroup);
                Session.setLastLoginUserGroup(selectedGroup);
                Session.setAttribute("groupName",selectedGroup);
                doLoginSSO(Session.getLastLoginUserName(), selectedGroup);
            }
        });

        // The swoosh is pinned to the top right: its left edge sits 47 pixels in from the right
        // edge, the same margin at which the title and description stop.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        // A 5-pixel line across the full width, directly under the 40-pixel-high swoosh.
        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        // The group label starts at 40 percent of the client height and 10 percent of its width,
        // roughly 35 pixels in on a 350-pixel-wide shell.
        data = new FormData();
        data.top = new FormAttachment(40, 0);
        data.left = new FormAttachment(10, 0);
        lblGrp.setLayoutData(data);

        data = new FormData();
        // An offset of -20 from the label's bottom lifts the combo to about the label's row; its
        // left edge is a fixed 90 pixels rather than a percentage.
        data.top = new FormAttachment(lblGrp, -20);
        data.left = new FormAttachment(0, 90);
        data.width = 140;
        cmbGrp.setLayoutData(data);

        shell.layout(true);
        shell.open();

        Utils.changeStyles(shell);

        // Blocks the constructor until the shell is disposed by Escape, by the close button or by
        // a successful login in doLoginSSO.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

    }


    /**
     * Sends the login request and turns the portal's reply into Session state, returning true only
     * for status "_X1" or "_X2". The reply is a list holding the account string and the status,
     * then optionally the client name, permissions, server version and a display name. Each
     * optional entry is read only when the list is long enough. Other statuses show an error box,
     * and "_X0" or "_X4" can end the process. Any exception, including a reply with fewer than two
     * entries, lands in the catch block and returns false.
     */
    private boolean doLogin(boolean isSSO, String userName, String userGroup) {

        boolean retVal = false;

        // The service id is sent empty; the request carries four positional parameters in a fixed
        // order: user name, service id, build number and group.
        String SVC_ID = "";

        String myLatestBuild = ClientController.getLatestBuildNumber();

        // With no known build number, "0" is sent instead of null.
        if (myLatestBuild == null)
            myLatestBuild = "0";

        ArrayList params = new ArrayList();

        params.add(userName);
        params.add(SVC_ID);
        params.add(myLatestBuild);



        // A blank group is sent as the literal "NONE", so the list always has four entries.
        if (StringUtils.isNotBlank(com.norsalor.bridgegate.gui.control.Session.getLastLoginUserGroup()))
            params.add(com.norsalor.bridgegate.gui.control.Session.getLastLoginUserGroup());
        else
            params.add("NONE");



        ArrayList portalReturnValues = new ArrayList();

        try {

            StatusbarManager.setPanel1(ImageManager.imgPlugin16, LocalizedText.getLocalizedString("STAT_LOGGING_IN"));

            // Only the SSO request is ever sent; with isSSO false the list stays empty, get(0)
            // throws, and the catch shows the no-response message.
            if (isSSO)
                portalReturnValues = GUIServletConnection.sendRequest("_SSO", params);


            String accountString = (String) portalReturnValues.get(0);
            String status = (String) portalReturnValues.get(1);
            String permissions = null;
            String serverVersion = null;

            System.out.println("<Login> accountString: " + accountString);
            System.out.println("<Login> Status: " + status);

            // Example: a reply of six entries sets the client name, permissions and server version
            // and replaces userName with entry five, so the name stored further down is the
            // server's, not the caller's.
            if (portalReturnValues.size() >= 3) {
                BridgeGateController.client = (String) portalReturnValues.get(2);
                System.out.println("<Login> Client Name: " + BridgeGateController.client);

                if (portalReturnValues.size() >= 4) {
                    permissions = (String) portalReturnValues.get(3);
                    System.out.println("<Login> permissions: " + (permissions != null ? permissions : " NOT_YET_ENABLED"));

                    if (portalReturnValues.size() >= 5) {
                        serverVersion = (String) portalReturnValues.get(4);
                        if (portalReturnValues.size() >= 6) {
                            userName = (String) portalReturnValues.get(5);
                        }
                    }
                }
            }

            // "_X0" marks the account as unregistered after an error box and counts towards the
            // three-try limit.
            if ("_X0".equals(status)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_HAVE_ENTERED_INCORRECT_USER_PWRD_OR_COPY_OF_BG_CLIENT_ISNT_VALID"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                incorrectTries++;

                // The check is for exactly 3; the process exits before the account is marked
                // unregistered.
                if (incorrectTries == 3) {
                    box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_CLOSING_APP"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    System.exit(1);
                }

                Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");

                StatusbarManager.setPanel1(LocalizedText.getLocalizedString("BOX_YOU_HAVE_ENTERED_INCORRECT_USER_PWRD_OR_COPY_OF_BG_CLIENT_ISNT_VALID"));
            } else if ("_X1".equals(status) || "_X2".equals(status)) {
                // The account string is stored lower-cased for the other screens that read it.
                Session.setAttribute("ACCOUNTS_STRING_DELIMITED", accountString.toLowerCase());

                if (permissions != null) {
                    StringTokenizer permissionsTokenizer = new StringTokenizer(permissions, "\u001f");
                    String hasTradingPartnerRights = permissionsTokenizer.nextToken();
                    String hasAccountDataRights = permissionsTokenizer.nextToken();
                    String hasDataConnectionRights = permissionsTokenizer.nextToken();
                    // The remaining rights are optional and fall back to defaults when absent
                    String hasDataDepotRights = "TRUE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasDataDepotRights = permissionsTokenizer.nextToken();
                    }

                    String hasTemplateTransferRights = "TRUE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasTemplateTransferRights = permissionsTokenizer.nextToken();
                    }

                    String hasTradingPartnerViewRights = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasTradingPartnerViewRights = permissionsTokenizer.nextToken();
                    }

                    String hasManageWorkflowRights = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasManageWorkflowRights = permissionsTokenizer.nextToken();
                    }

                    String hasManageWorkflowViewRights = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasManageWorkflowViewRights = permissionsTokenizer.nextToken();
                    }


                    String hasTradingPartnerModifyValueRights = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasTradingPartnerModifyValueRights = permissionsTokenizer.nextToken();
                    }


                    String isBGAdmin = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        isBGAdmin = permissionsTokenizer.nextToken();
                    }

                    String hasAcceleratorRights = "FALSE";
                    if (permissionsTokenizer.hasMoreTokens()) {
                        hasAcceleratorRights = permissionsTokenizer.nextToken();
                    }

                    // When the reply has no permissions entry, this whole block is skipped and any
                    // RIGHTS_ attributes already in Session keep their old values.
                    Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS", hasTradingPartnerRights);
                    Session.setAttribute("RIGHTS_FOR_ACCELERATORS", hasAcceleratorRights);
                    Session.setAttribute("RIGHTS_FOR_ACCOUNT_KEYS", hasAccountDataRights);
                    Session.setAttribute("RIGHTS_FOR_DATA_CONNECTIONS", hasDataConnectionRights);
                    Session.setAttribute(Session.RIGHTS_FOR_DATA_DEPOT, hasDataDepotRights);
                    Session.setAttribute("RIGHTS_FOR_TEMPLATE_TRANSFER", hasTemplateTransferRights);
                    Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW", hasTradingPartnerViewRights);
                    Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW", hasTradingPartnerModifyValueRights);
                    Session.setAttribute("RIGHTS_FOR_MANAGE_WORKFLOWS", hasManageWorkflowRights);
                    Session.setAttribute("RIGHTS_FOR_MANAGE_WORKFLOWS_VIEW", hasManageWorkflowViewRights);
                    Session.setAttribute("IS_BG_ADMIN", isBGAdmin);
                }



                // The display name is stored in Session attributes, in ClientController and in the
                // Session static so that later status text and screens agree.
                Session.setAttribute("LOGIN_NAME", userName);
                ClientController.setLastLoginDisplayName(userName);
                com.norsalor.bridgegate.gui.control.Session.setLastLoginDisplayName(userName);

                ClientController.setLastLoginServerVersion(serverVersion);

                StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOGGED_IN_AS") + " " + ClientController.getLastLoginDisplayName());

                retVal = true;

                // "_X2" still returns true; it only adds the new-build flag.
                if ("_X2".equals(status))
                    newBuildAvailable = true;
            }

            else if ("_X4".equals(status)) {
                // "_X4" ends the process right after its message, without using the try counter.
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_PROB_WITH_ACC__PLEASE_CONTACT_SUPP"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();

                System.exit(1);
            } else if ("_X5".equals(status)) {
                // "_X5" and "_X6" leave the process running, mark the account unregistered and
                // repeat the message in the status bar.
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_DATABASE_DOWN"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();

                Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");

                StatusbarManager.setPanel1(LocalizedText.getLocalizedString("BOX_LOGIN_DATABASE_DOWN"));
            } else if ("_X6".equals(status)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                String msg = LocalizedText.getLocalizedString("SORRY") + " " + LocalizedText.getLocalizedString("MSG_AUTH_SVC_UNABLE") + "\n" + LocalizedText.getLocalizedString("MSG_SEE_ADMIN_FOR_MORE");
                box.setMessage(msg);
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();

                Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");

                StatusbarManager.setPanel1(msg);
            } else if ("_XX".equals(status)) {
                // Entry 2 was already copied to BridgeGateController.client above; here it is read
                // again as text to show, falling back to a localized message when it is absent or
                // empty.
                String bgproxymsg = "";

                if (portalReturnValues.size() >= 3) {
                    bgproxymsg = (String) portalReturnValues.get(2);
                }

                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                String msg = LocalizedText.getLocalizedString("SORRY") + " " + LocalizedText.getLocalizedString("MSG_BGPROXY_SRVR");
                box.setMessage((bgproxymsg != null && !bgproxymsg.isEmpty()) ? bgproxymsg : msg);
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();

                Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");

                StatusbarManager.setPanel1((bgproxymsg != null && !bgproxymsg.isEmpty()) ? bgproxymsg : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // An empty reply means the request itself failed; otherwise the reply was received but
            // could not be processed, and the exception text is appended.
            if (portalReturnValues.size() == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SERV_DIDNT_RET_RESPONSE_TO_LOGIN__TRY_AGAIN"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
            } else {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_LOGGING_IN__TRY_AGAIN__ERR_") + e.getMessage());
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
            }
        }

        return retVal;
    }


    /**
     * Opens the two-factor dialog, then reads USER_2FA_VALIDATE from Session once that call
     * returns; a missing value counts as "false". It returns true only when the portal login also
     * succeeded, so after a failed login the dialog still appears but cannot turn the result into
     * success.
     */
    private boolean do2FALogin(boolean isLoggedIn) {
        new TwofactorAuthDialog();
        String totpValidate = ((Session.getAttribute("USER_2FA_VALIDATE") != null) ? Session.getAttribute("USER_2FA_VALIDATE")
                + "" : "false");
        return (isLoggedIn && Boolean.parseBoolean(totpValidate));
    }

    /**
     * Runs the portal login, then applies the two-factor policy held in USER_2FA_STR. A null,
     * empty or "NO_2FA" value (in any case) skips it. "REQUIRE_2FA" forces failure with an error
     * box, and any other value goes through do2FALogin.
     */
    private void doLoginSSO(String userName, String userGroup) {

        boolean loggedIn = false;

        loggedIn = doLogin(true, userName, userGroup);

        if (Session.getAttribute("USER_2FA_STR") != null
                && !(Session.getAttribute("USER_2FA_STR") + "").isEmpty()
                && !("NO_2FA".equalsIgnoreCase(Session.getAttribute("USER_2FA_STR") + ""))) {
            if ("REQUIRE_2FA".equalsIgnoreCase(Session.getAttribute("USER_2FA_STR") + "")) {
                loggedIn = false;
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText
                        .getLocalizedString("BOX_ERR_OCCUR_WHILE_LOGGING_IN_2FA_REQUIRED_NOT_SETUP_"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
            } else
                loggedIn = do2FALogin(loggedIn);
        }

        // Only a login that passed both the portal and the two-factor step switches the main
        // window out of offline mode and re-enables the client menus and toolbars.
        if (loggedIn) {
            String lastLoginServerVersion = ClientController.getLastLoginServerVersion();

            String message = LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE_");

            if (lastLoginServerVersion != null && !lastLoginServerVersion.isEmpty()) {
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE__VERSION"));

                dt.setNextPlaceHolder(Version.getVersion());
                dt.setNextPlaceHolder(lastLoginServerVersion);

                message = dt.getText();
            }

            ClientController.setOffLineMode(false);

            // Kerberos files are fetched only after offline mode is turned off, following the
            // successful login.
            ClientController.retrieveKerberosFiles();

            MenubarManager.enableClientMenus();

            MenubarManager.enableTransferItem();

            ToolbarManager.setClientToolbar1();

            ToolbarManager.setClientToolbar2();

            StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOGGED_IN_AS") + " " + ClientController.getLastLoginDisplayName());

            StatusbarManager.setPanel4(ClientController.getLastLoginServer());
            // Disposing here ends the loop in the constructor; the startup screen is then shown in
            // the main window.
            shell.dispose();
            SashManager.showStartupScreen();
        } else
            StatusbarManager.setPanel4(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));

    }
}
