/*
 * Shows the accelerators web page in an embedded SWT browser inside a modal dialog, with a title
 * header, Home, Help and Close buttons. The constructor does all of the work. It sizes the shell
 * and loads the start URL from the controller. It then lays out the widgets with a FormLayout,
 * opens the shell and runs its own event loop until the shell is disposed. Escape and Close both
 * call handleCLose before disposing the shell, which saves the position, releases the stretched
 * line image and closes the browser. The window close box only saves the position.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DialogBase;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;

public class AcceleratorsDialog extends DialogBase{
	
	/**
	 * Read from the session under the key SHELL once, when the dialog is constructed.
	 */
	Shell masterShell = (Shell)Session.getAttribute("SHELL");
    Table table;
    TableEditor editor;  
    TabFolder tabFolder;
    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();
    /**
     * Created in the constructor by resize and owned by this dialog; handleCLose disposes it.
     */
    Image scaledImage;

    public AcceleratorsDialog(){
    	
	   	Log.debug(getClass(), "Creating Acceleratorss Dialog");

        setDialogPrefsKey("/bridgegate/client/4.0/acceleratorsdialog");
        // These fixed defaults stay in effect if the screen size below cannot be read or is not
        // positive.
        setShellDefaultWidth(1300);
        setShellDefaultHeight(750);

        
        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            if(screenSize != null){
                
                int x = (int)screenSize.getWidth();
                int y = (int)screenSize.getHeight();

                if((x>0) && (y>0)){
                    // Uses 80% of each screen dimension, truncated to int; a 1920x1080 screen
                    // gives 1536x864.
                    setShellDefaultWidth((int)(x * 0.8f));
                    setShellDefaultHeight((int)(y * 0.8f));
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }


        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        shell = new Shell(display,
                SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL);
        
        // The title key depends on the product brand; any brand other than CLEARSENSE gets the
        // general client title.
        if("CLEARSENSE".equals(ClientController.getProductBrand())){
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        }else{
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }    	
        
        
        final Browser browser = new Browser(shell, SWT.BORDER);
        
        if (browser != null && !browser.isDisposed()) {
          	   // The start page is loaded as soon as the browser is created, before the shell is
          	   // laid out or opened.
          	   String url = bc.getAcceleratorsLinkURL();
          	   browser.setUrl(url);
          	   System.out.println("BrowserType=" + browser.getBrowserType());
        }        
        

        setShellPostion();
        shell.setImage(ImageManager.imgApplicationIcon16);
        
        // A window close box closes the shell directly, so only the position is saved here.
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(final ShellEvent e) {
                try {
                    saveLastPostion();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        
       
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(final Event e) {
                switch (e.detail) {
                    case SWT.TRAVERSE_ESCAPE :
                    	// Cleanup must run before dispose, because handleCLose closes the browser,
                    	// which is a child of the shell; disposing the shell ends the event loop
                    	// below.
                    	handleCLose(browser);
                        shell.dispose();
                }
            }
        });
        

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_ACCELERATORS_TIT"));  
        
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_ACCELERATORSA_DESC")); 
        
    	// The line image is stretched to 2000x5 so it spans any realistic shell width; its label
    	// is laid out 5 pixels high to match.
    	scaledImage = resize(ImageManager.imgBlackLine,2000,5);    	
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(scaledImage);
        
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
        
        final Button btnHome = new Button(shell, SWT.PUSH);
        btnHome.setText(LocalizedText.getLocalizedString("HOME"));
        btnHome.setImage(ImageManager.imgNavigationArrowLeft16);
        btnHome.addListener(SWT.Selection , new Listener() {
        	public void handleEvent(final Event event) {
        		if (browser != null && !browser.isDisposed()) {
              	   // The URL is fetched from the controller again on each click rather than
              	   // cached, so Home always returns to the current start page.
              	   String url = bc.getAcceleratorsLinkURL();
              	   browser.setUrl(url);
              	   System.out.println("BrowserType=" + browser.getBrowserType());
        		}
        	}
        });
        
        final Button btnHelp = new Button(shell, SWT.PUSH);
        btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
        btnHelp.setImage(ImageManager.imgHelp16);
        btnHelp.addListener(SWT.Selection , new Listener() {
        	public void handleEvent(final Event event) {
        		// Opens the separate help dialog on the accelerators page.
        		new HelpDialog("accelerators.html");
        	}
        });
        
        
        final Button btnOk = new Button(shell, SWT.PUSH);
        btnOk.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
        btnOk.addListener(SWT.Selection , new Listener() {
            public void handleEvent(final Event event) {
                try {
                	handleCLose(browser);
                    shell.dispose();
                }
                catch (Throwable t) {
                    // A failure while cleaning up or disposing is shown to the user instead of
                    // escaping the listener.
                    new ExceptionScreen(t);
                }
           }
        });   


        final FormLayout form = new FormLayout();
        shell.setLayout(form);
        
        
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // Anchored 47 pixels in from the right edge, so the swoosh hugs the top-right corner at
        // any width.
        data.left = new FormAttachment(100,-47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        // Title and description stop 160 pixels short of the right edge, leaving room for the Home
        // button and the swoosh.
        data.right = new FormAttachment(100, -160);
        data.height = 20;
        lblTitle.setLayoutData(data);  
        
        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -160);
        data.height = 20;
        lblDescription.setLayoutData(data);  
        
        data = new FormData();
        // Placed 10 pixels above the title's bottom; with the title 20 high, the button's top
        // lands at y=10.
        data.top = new FormAttachment(lblTitle, -10);
        data.right = new FormAttachment(100, -87);
        data.height = 22;
        data.width = 70;
        btnHome.setLayoutData(data);
        
        
        
        data = new FormData();
        // The line sits below the 40-pixel swoosh, so it covers y=40 to 45.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);         
        
        
        
        
        FormData b = new FormData ();
        // The browser starts at a fixed y=65, below the header and the line. Its bottom is 32
        // pixels above the shell's bottom, which leaves the strip for the 22-pixel buttons placed
        // 25 pixels from the bottom.
        b.top = new FormAttachment(0, 65);
        b.left = new FormAttachment (0, 10);
        b.right = new FormAttachment (100, -10);
        b.bottom = new FormAttachment (100, -32);
        browser.setLayoutData(b);
        
        
        
        data = new FormData();
        data.top = new FormAttachment(100,-25);
        data.right = new FormAttachment(100, -10);
        data.height = 22;
        data.width = 70;
        btnOk.setLayoutData(data);        
      
        data = new FormData();
        data.top = new FormAttachment(100,-25);
        data.left = new FormAttachment(0, 10);
        data.width = 70;
        data.height = 22;
        btnHelp.setLayoutData(data);            
        
        
        StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_ACCOUNT_DATA_LOADED"));
        // Pressing Enter activates Close.
        shell.setDefaultButton(btnOk);      
        shell.open();
	    // Styles are applied after the shell is opened, once every widget exists.
	    Utils.changeStyles(shell);
	    
	    // The dialog runs its own event loop, so constructing it blocks the caller until Escape or
	    // Close disposes the shell.
	    while (!shell.isDisposed()) {
	        if (!display.readAndDispatch())
	            display.sleep();
	    }    
	}    
	 
	   /**
	    * Stretches the whole source image onto a new image of the given size, with antialiasing
	    * and high interpolation. The GC is disposed here, but the returned image belongs to the
	    * caller, who must dispose it.
	    */
	   private Image resize(Image image, int width, int height) {
        Image scaled = new Image(display, width, height);
        GC gc = new GC(scaled);
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(image, 0, 0,
                image.getBounds().width, image.getBounds().height, 0, 0, width, height);
        gc.dispose();
        return scaled;
    }	
	   
    /**
     * Each cleanup step has its own try block, so a failure in one step does not skip the others.
     * The outer catch shows anything else in an ExceptionScreen. Disposing the shell is left to
     * the caller.
     */
    private void handleCLose(Browser _browser){
        try{
    	    
        	try {
        		saveLastPostion();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	try{
        		// The image is checked before disposal, so this method can run more than once
        		// without disposing the image twice.
        		if(scaledImage != null && !scaledImage.isDisposed()){
        			scaledImage.dispose();
        		}
        	}catch(Exception e){e.printStackTrace();}

        	try{
            	// The browser is closed only while it is still alive, which also covers a browser
            	// already disposed with the shell.
            	if(_browser != null && !_browser.isDisposed()){
            		_browser.close();
            	}
        	}catch(Exception e){e.printStackTrace();}        	
            
        	
        }catch(Throwable t){
            new ExceptionScreen(t);
        }
    	
    }
	
}
