/*
 * Shows query results as a table in a modal window, and the constructor does not return until that
 * window is disposed. The constructor takes a list of rows, each a list of strings. It treats the
 * first row as column headers and each later row as one table item, then adds a record count, a
 * Done button and Escape handling. Escape, Done or the title bar dispose the shell, which ends the
 * constructor's event loop, so the caller continues only after the viewer closes.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DatabaseRecordViewerDialog {
    
    Shell shell;

    Label lblStatus;

    Table table;
    Button btnDone;
    
    /**
     * tableData may be null or empty. Rows are cast to ArrayList and cells to String, so any other
     * element type throws ClassCastException.
     */
    public DatabaseRecordViewerDialog(ArrayList tableData) {
    
            // Create the display object

            Display display = (Display) Session.getAttribute("DISPLAY");
            shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
            // The brand string from ClientController picks one of two localized window titles.
            if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
                shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
            } else {
                shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
            }
            
            // Create the form layout for the shell

            FormLayout form = new FormLayout();
            shell.setLayout(form);

            // Set the size of the shell

            shell.setSize(600, 500);
            shell.setImage(ImageManager.imgApplicationIcon16);
            
            // Center the shell in the workbench
            
            display.getBounds();
            // The size is set first because the centering helpers take the shell's 600 by 500
            // bounds.
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
            
            shell.addListener(SWT.Traverse, new Listener() {
                public void handleEvent(Event e) {   
                    // Escape arrives as a traverse event on the shell and disposes it directly,
                    // which ends the loop below.
                    if (e.detail == SWT.TRAVERSE_ESCAPE) {
                        shell.dispose ();        
                    }
                }
            });
                        
            Label labeMsg = new Label (shell, SWT.NONE);
            labeMsg.setText(LocalizedText.getLocalizedString("LBL_DATABASE_RECORDS"));
            
            table = new Table (shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
            table.setLinesVisible (true);
            table.setHeaderVisible (true);

            // With no rows at all, a single placeholder column shows the no-records text and no
            // items are added.
            if ((tableData == null) || (tableData.size() == 0)) {
                TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(LocalizedText.getLocalizedString("LBL_NO_RECORDS"));
                column.setWidth(200);
            } else {

            // The first row holds the column names
            for (int i = 0; i < tableData.size(); i++) {
                ArrayList list = (ArrayList) tableData.get(i);
                // Row 0 only creates columns: for example, rows [[ID, NAME], [1, A], [2, null]]
                // give two columns and two items, the second with an empty NAME cell.
                if (i == 0) {
                    for (int j = 0; j < list.size(); j++) {
                        String col = (String) list.get(j);
                        TableColumn column0 = new TableColumn(table, SWT.NONE);
                        column0.setText(col);  
                    }
                 }else{
                    TableItem item = new TableItem (table, SWT.NONE);
                    for (int j = 0; j < list.size(); j++) {
                        String row = (String) list.get(j);
                        // Null cells become empty strings, because SWT's setText rejects null.
                        if (row == null) row = "";
                        item.setText(j, row);
                    }
                }
            }
            }
            // Every column, the placeholder included, is packed to fit its header and cell text
            // once all items exist.
            for (int i=0; i < table.getColumnCount(); i++) {
                table.getColumn(i).pack();
            }
            lblStatus = new Label (shell, SWT.NONE);
            // The header row is not counted: four rows give 3, a header-only list gives 0, and
            // null or empty data also gives 0.
            lblStatus.setText((tableData == null || tableData.isEmpty() ? 0 : tableData.size()-1) + " " + LocalizedText.getLocalizedString("LBL_RECORDS_RETURNED"));
                       
            btnDone = new Button(shell, SWT.PUSH);
            btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
            btnDone.addListener(SWT.Selection, new Listener() {
               public void handleEvent(Event event) {
                 // close fires SWT's close event and then disposes the shell, and any Throwable is
                 // shown in ExceptionScreen instead of leaving the listener.
                 try {
                     shell.close();
                 } catch (Throwable t) {
                   // Show the exception
                   new ExceptionScreen(t);
                }
               }
            });
            
    // Position the widgets
            
            FormData data = new FormData();
            data.top = new FormAttachment(0, 5);
            data.left = new FormAttachment(0, 5);
            labeMsg.setLayoutData(data);
            
            data = new FormData();
            data.top = new FormAttachment(labeMsg, 5);
            data.left = new FormAttachment(0, 5);
            data.right = new FormAttachment(100, -5);
            // The table stretches with the window and stops 45 pixels above the bottom to leave
            // room for the Done button and the status line.
            data.bottom = new FormAttachment(100, -45);
            table.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -30);
            data.right = new FormAttachment(100, -5);
            data.width = 75;
            btnDone.setLayoutData(data);
            
            data = new FormData();
            data.top = new FormAttachment(100, -20);
            data.left = new FormAttachment(0, 10);
            // The status label runs from 10 pixels in to 5 pixels short of Done, so it never
            // overlaps the button.
            data.right = new FormAttachment(btnDone, -5);
            lblStatus.setLayoutData(data);
                        
            // open the window
            
            shell.open();
            boolean projectLeftUndisposed = true;

            // Apply the custom styles
            
            Utils.changeStyles(shell);

            
            // The loop runs until Escape, Done or the title bar disposes the shell, and the flag
            // is cleared on the first pass that finds the shell disposed.
            while (projectLeftUndisposed) {
                if (!shell.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }else {
                    projectLeftUndisposed = false;
                }
            }
    }

}
