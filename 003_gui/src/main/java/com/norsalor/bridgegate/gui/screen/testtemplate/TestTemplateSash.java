/*
 * Builds the test-by-template screen as an SWT sash that hosts a JxBrowser view of a local HTML
 * page. The sash, browser and last-loaded account are static, so they outlive any one screen
 * instance and are reused on return. createVisualComposite rebuilds them only when a piece is
 * missing or closed, or when the session account differs from the one last loaded. applyChanges
 * and reloadCurrentScreen close the shared browser, which makes the next build create a new one.
 */
package com.norsalor.bridgegate.gui.screen.testtemplate;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.httpserver.GUIHttpServer;
import com.norsalor.bridgegate.prefs.Preferences;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.view.swt.BrowserView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TestTemplateSash extends ClientSashForm {
   
   Display display;
   Shell   shell;
   
   String selectedGroupName;
   String selectedInbound;
   String selectedOutbound;

   /**
    * Account the shared browser was last loaded for, compared against the session account to
    * decide on a rebuild.
    */
   static String currentAccount = null;
   
   /**
    * Shared by all instances and null until the first build.
    */
   public static SashForm jsSashForm = null;
   public static Browser jxBrowser = null;

   public ViewForm jsForm = null;
   
   
   /**
    * Passes doDispose false, so the account check runs but the browser is never closed.
    */
   public void applyChanges() {
	   applyChanges(false);
   }

   /**
    * Closing the browser and nulling the field makes the next createVisualComposite see jxBrowser
    * == null and rebuild with a fresh URL. Any exception from close is printed and ignored.
    */
   public void reloadCurrentScreen() {
	   try {
	         if (jxBrowser != null) {
	       	   jxBrowser.close();
	          }
	       jxBrowser = null;
       }
	   catch (Exception ec) {
	       ec.printStackTrace();
       }
  }

   public void applyChanges(boolean doDispose) {

	   System.out.println("Exiting Test Template Sash, apply");

	   // Close the browser when the account has changed, so the template is loaded fresh
	   boolean changedAccount = true;
	   // With no account recorded yet, changedAccount stays true.
	   if ((currentAccount != null) && 
		   currentAccount.equals((String)Session.getAttribute("ACCOUNT_NAME"))) {
		   changedAccount = false;
	   }
	   
	   // The browser is closed only when the account changed and the caller asked for disposal.
	   if (changedAccount && doDispose) {
		   try {
			   if (jxBrowser != null) {
				   jxBrowser.close();
		       }
		       jxBrowser = null;
	       }
		   catch (Exception ec) {
			   ec.printStackTrace();
		   }
	   }
   }

   public TestTemplateSash(Composite parent) {
	   
      // Screen type 6 goes to the superclass and is also stored in the type field.
      super(parent, SWT.HORIZONTAL, 6);
      type = 6;
      // Registers this screen as the current sash in the session before the toolbars and content
      // are built.
      Session.setAttribute("CURRENT_SASH",this);
      ToolbarManager.stripContextualToolBars();
      ToolbarManager.setTestByTemplateToolbar();
      CreateJSTestTemplateSash(parent);
   }
   
   public void CreateJSTestTemplateSash(Composite parent) {
	   this.display = (Display)Session.getAttribute("DISPLAY");
	   this.shell   = (Shell)Session.getAttribute("SHELL");

	   // The parent must be a ViewForm or the cast throws. jsForm is set before
	   // createVisualComposite, which parents the sash to it.
	   jsForm = (ViewForm)parent;
	   createVisualComposite();
   }

   protected void createVisualComposite() {
			   
      // Rebuild the browser when any part is missing or closed, or the account has changed
      if (jsSashForm == null || jsSashForm.isDisposed() || jxBrowser == null || jxBrowser.isClosed()
    		  || ClientController.engine == null || ClientController.engine.isClosed() || currentAccount == null
    		  || !currentAccount.equals((String)Session.getAttribute("ACCOUNT_NAME"))) {
  	 
    	   // The new sash is created under jsForm, and the old one is not disposed here.
    	   jsSashForm = new SashForm(jsForm, SWT.HORIZONTAL);

    	   Preferences prefs = Preferences.of("/bridgegate/client/4.0/TestTemplateSash");
           selectedGroupName = prefs.get("INBOUND_TEMPLATE_WORKFLOW_GROUP", null);
           selectedInbound = prefs.get("INBOUND_TEMPLATE", null);
           selectedOutbound = prefs.get("OUTBOUND_TEMPLATE", null);
           
           StringBuffer val= new StringBuffer();
           
		   // The sub-flags are read only when the master IN_VAL flag is true; with IN_VAL and
		   // IN_VAL_SEG set, val becomes "&in_val=true&in_val_seg=true". Missing keys default to
		   // "false", and the match ignores case.
		   if ("TRUE".equalsIgnoreCase(prefs.get("IN_VAL","false"))) {
			   val.append("&in_val=true");
			   if ("TRUE".equalsIgnoreCase(prefs.get("IN_VAL_ELMT","false"))) {
				   val.append("&in_val_elmt=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("IN_VAL_SEG","false"))) {
				   val.append("&in_val_seg=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("IN_VAL_FUNC","false"))) {
				   val.append("&in_val_func=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("IN_VAL_TRANS","false"))) {
				   val.append("&in_val_trans=true");
			   }
		   }

		   if ("TRUE".equalsIgnoreCase(prefs.get("OUT_VAL","false"))) {
			   val.append("&out_val=true");
			   if ("TRUE".equalsIgnoreCase(prefs.get("OUT_VAL_ELMT","false"))) {
				   val.append("&out_val_elmt=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("OUT_VAL_SEG","false"))) {
				   val.append("&out_val_seg=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("OUT_VAL_FUNC","false"))) {
				   val.append("&out_val_func=true");
			   }
			   if ("TRUE".equalsIgnoreCase(prefs.get("OUT_VAL_TRANS","false"))) {
				   val.append("&out_val_trans=true");
			   }
		   }

           StringBuffer url = new StringBuffer("http://localhost:" + GUIHttpServer.httpPort + "/src/html/test_by_template.html?account=" + Session.getAttribute("ACCOUNT_NAME")
           		  + "&user=" + Session.getAttribute("LOGIN_NAME") + "&base_url=http://localhost:"
           		  + GUIHttpServer.httpPort);
           
           // Missing or empty template selections are left out of the URL.
           if ((selectedGroupName != null) && (selectedGroupName.length() > 0)) url.append("&wfGroupName=" + selectedGroupName);
           if ((selectedInbound != null) && (selectedInbound.length() > 0)) url.append("&inbound=" + selectedInbound);
           if ((selectedOutbound != null) && (selectedOutbound.length() > 0)) url.append("&outbound=" + selectedOutbound);
           url.append(val);
           
           System.out.println("Test by Template Start URL: " + url);
           
           // The account is recorded before the browser is built, so later checks compare against
           // this load.
           currentAccount = (String)Session.getAttribute("ACCOUNT_NAME");
           
           // Any old browser is closed before the field is replaced with a new one.
           if (jxBrowser != null) {
        	   jxBrowser.close();
           }
           jxBrowser = ClientController.getNewBrowser();

           // Every context-menu request is answered with close, so no menu is ever shown.
           jxBrowser.set(ShowContextMenuCallback.class,
                   (params, tell) -> {
                       // Closing context menu.
                       tell.close();
                   });
    	   
    	   // Load WEB GUI
        	    jxBrowser.navigation().loadUrl(url.toString());
           BrowserView.newInstance(jsSashForm, jxBrowser);
	   
	   }
	   // These steps run whether the sash was rebuilt or reused, so a reused sash is laid out and
	   // attached to jsForm again.
	   jsSashForm.layout(true);
	   jsForm.setContent(jsSashForm);
   }
   
}
