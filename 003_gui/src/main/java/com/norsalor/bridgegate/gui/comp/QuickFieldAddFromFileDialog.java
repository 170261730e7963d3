/*
 * Shows a modal dialog that reads the first record of a delimited file, typically a CSV header,
 * and pastes its field names into the owning QuickFieldAddDialog. The constructor builds the
 * widgets, lays them out and then runs its own event loop, so it returns only after the shell is
 * disposed. Typing a path or browsing for one makes the Add button visible, and Add runs doAdd and
 * closes. doAdd reads one record with a Scanner, cleans it with cleanUpLine, splits it on the
 * escaped field delimiter, cleans each piece and hands the joined names, plus one ALPHA type per
 * name, to QFAD's paste actions.
 */
package com.norsalor.bridgegate.gui.comp;

import com.google.common.primitives.Chars;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class QuickFieldAddFromFileDialog {
	
	Shell shell;
    /**
     * Display and parent shell are read from the shared Session when the object is created, so the
     * Session must already hold them before construction.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    Shell masterShell = (Shell) Session.getAttribute("SHELL");
    Button btnCancel, btnAdd;
    Label lblFldDelim, lblRecDelim;
    Text txtPath, txtRecDelim, txtFldDelim;
    Button btnPath, btnFldDelim, btnRecDelim;
    /**
     * Characters that regexEscape prefixes with a backslash, so String.split treats a delimiter
     * starting with one of them as literal text rather than regex syntax.
     */
    private static final char[] escapeChars = {'<', '(', '[', '{', '\\', '^', '-', '=', '$', '!', '|', ']', '}', ')', '?', '*', '+', '.', '>'};
    
    /**
     * Target dialog: doAdd reads its recordDelimiter and templateType and calls its
     * performPasteAction.
     */
    QuickFieldAddDialog QFAD;
    
    public QuickFieldAddFromFileDialog(QuickFieldAddDialog QFAD) {
    	this.QFAD = QFAD;
    	shell = new Shell(display, SWT.TITLE | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.APPLICATION_MODAL);
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		
		// The size is set before the bounds are read, so the centering below works from the 450 by
		// 300 size.
		shell.setSize(450, 300);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Get the size of the child and center it on the parent;
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
        
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_FROM_FILE_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_FROM_FILE_DESC"));
		
		Label lblPath = new Label(shell, SWT.NONE);
		lblPath.setText(LocalizedText.getLocalizedString("FRG_ENTER_FULL_PATH_TO_FILE") + ":");
		
		txtPath = new Text(shell, SWT.BORDER);
		txtPath.setText("");
		txtPath.addFocusListener(new FocusAdapter() {
			// Showing Add on focus loss lets a typed path be used; an empty box returns early but
			// does not hide a button that is already shown.
			public void focusLost(FocusEvent e) {
				try {
					if (txtPath.getText()==null || txtPath.getText().length()==0) {
						return;
					}
					
					btnAdd.setVisible(true);
					btnAdd.setEnabled(true);
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		
		btnPath = new Button(shell, SWT.PUSH);
		btnPath.setText("...");
		btnPath.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	try {
            		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		            dialog.setFilterNames(new String[] { "All Files (*.*)", "CSV Files (*.csv)" });
		            dialog.setFilterExtensions(new String[] { "*.*", "*.csv"}); // Windows wild cards
		            String lastPath = ClientController.getFileChooserLastLocation();
		            dialog.setFilterPath(lastPath);
		            String file = dialog.open();
		            if (file != null) {
		            	// Keeps the folder part of the chosen file as the next starting folder;
		            	// under Windows, C:\data\in.csv gives C:\data.
		            	lastPath = file.substring(0, file.lastIndexOf(File.separator));
		            	ClientController.setFileChooserLastLocation(lastPath);
		            	txtPath.setText(file);
		            	btnAdd.setVisible(true);
						btnAdd.setEnabled(true);
		            }
            	} catch (Throwable t) {new ExceptionScreen(t);}
            }
        });
		
		
		lblFldDelim = new Label(shell, SWT.NONE);
		lblFldDelim.setText(LocalizedText.getLocalizedString("LBL_CSV_DELIM_"));
		
		txtFldDelim = new Text(shell, SWT.NONE);
		
		btnFldDelim = new Button(shell, SWT.PUSH);
		btnFldDelim.setText(Utils.populateDelimiterButton(","));
		btnFldDelim.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	try {
            		@SuppressWarnings("unused")
					DelimiterDialog dialog = new DelimiterDialog(btnFldDelim, DelimiterDialog.TEXT, txtFldDelim);
            	} catch (Throwable t) {new ExceptionScreen(t);}
            }
        });
		
		// The default field delimiter is stored as widget data, and doAdd reads that data rather
		// than the Text's visible content.
		txtFldDelim.setData(",");
		
		lblRecDelim = new Label(shell, SWT.NONE);
		lblRecDelim.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM_"));
		
		txtRecDelim = new Text(shell, SWT.NONE);
		
		btnRecDelim = new Button(shell, SWT.PUSH);
		btnRecDelim.setText(Utils.populateDelimiterButton("\r\n"));
		btnRecDelim.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	try {
            		@SuppressWarnings("unused")
					DelimiterDialog dialog = new DelimiterDialog(btnRecDelim, DelimiterDialog.TEXT, txtRecDelim);
            	} catch (Throwable t) {new ExceptionScreen(t);}
            }
        });
		
		// The default record delimiter is CR LF; doAdd passes it to Scanner.useDelimiter, which
		// treats the string as a regular expression.
		txtRecDelim.setData("\r\n");
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	shell.dispose();
            }
        });

		btnAdd = new Button(shell, SWT.PUSH);
		btnAdd.setText(LocalizedText.getLocalizedString("MNU_ADD_ITEMS"));
		// Add starts hidden and disabled until a path is typed or chosen.
		btnAdd.setVisible(false);
		btnAdd.setEnabled(false);
		btnAdd.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	// doAdd catches and prints its own Exceptions, so a failure inside it still lets
            	// the shell close.
            	doAdd();
            	shell.dispose();
            }
        });

		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = null;
		
        // BLUE SWOOSH On the far right...
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        // TITLE, at the top left...
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // DESCRIPTION, below the title...
        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 27; 
        lblDescription.setLayoutData(data);    
        
        // BLACK LINE, below the blue swoosh...
        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh, 7);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);
		
		data = new FormData();
		// The path row sits 75 pixels down, below the header images; its left edge at 175 pixels
		// leaves room for the labels, each right-aligned 4 pixels left of its field.
		data.top = new FormAttachment(0, 75);
		data.left = new FormAttachment(0, 175);
		data.right = new FormAttachment(100, -50);
		txtPath.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 75);
		data.left = new FormAttachment(txtPath, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPath.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 75);
		data.right = new FormAttachment(txtPath, -4);
		lblPath.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPath, 10);
		data.left = new FormAttachment(0, 175);
		data.right = new FormAttachment(100, -50);
		data.width = 120;
		data.height = 20;
		btnFldDelim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPath, 10);
		data.right = new FormAttachment(btnFldDelim, -4);
		lblFldDelim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFldDelim, 10);
		data.left = new FormAttachment(0, 175);
		data.right = new FormAttachment(100, -50);
		data.width = 120;
		data.height = 20;
		btnRecDelim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFldDelim, 10);
		data.right = new FormAttachment(btnRecDelim, -4);
		lblRecDelim.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnCancel, -4);
		data.height = 22;
		data.width = 70;
		btnAdd.setLayoutData(data);
		
		// Cancel is the default button, so pressing Enter closes without adding.
		shell.setDefaultButton(btnCancel);
		shell.open();
		Utils.changeStyles(shell);
		// This local event loop blocks the constructor until Cancel, Add or the close box disposes
		// the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
    }
    
    /**
     * Reads the record from disk and pushes the names into QFAD; each early exit returns quietly
     * or prints a stack trace, and QFAD changes only if the paste stage is reached.
     */
    private void doAdd() {
    	try {
    		if (txtPath==null || txtPath.isDisposed()) {
    			return;
    		}
    		
    		// Comma and a bare newline are used only when the delimiter widgets are gone;
    		// otherwise the widget data is used.
    		String fldDelim = ",";
    		if (txtFldDelim==null || txtFldDelim.isDisposed()) {
    			// Fall back to default...
    		} else {
    			fldDelim = (String) txtFldDelim.getData();
    		}
    		
    		String recDelim = "\n";
    		if (txtRecDelim==null || txtRecDelim.isDisposed()) {
    			// Fall back to default...
    		} else {
    			recDelim = (String) txtRecDelim.getData();
    		}
    		
    		String pathStr = txtPath.getText();
    		if (pathStr==null || pathStr.isEmpty()) {
    			return;
    		}
    		Path path = Paths.get(pathStr);
    		
    		// Run this as a try-with-resources block to get the one line and immediately release the file resource...
    		String line = null;
			// Only the first token is read, so just the header record is used; an unreadable file
			// prints its trace and leaves line null, and an empty file yields no token, and both
			// cases stop at the check below.
			try (Scanner lineScanner = new Scanner(path)) {
				lineScanner.useDelimiter(recDelim);
				if (lineScanner.hasNext()) {
					line = lineScanner.next();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (line==null || line.isEmpty()) {
				return;
			}
			
			// For a line "Id","Name" the outer quotes are removed here, giving Id","Name; the
			// split and cleanUpQuotes below then reduce each piece to Id and Name.
			line = cleanUpLine(line);
			
			// split drops trailing empty strings, so a line made only of commas gives a
			// zero-length array and returns.
			String[] splits = line.split(regexEscape(fldDelim));
			if (splits==null || splits.length <= 0) {
				return;
			}
			
			StringBuilder sb = new StringBuilder();
			StringBuilder sbFldTypes = new StringBuilder();
			String fldType = "ALPHA";
			try {
				for (int i=0; i<splits.length; i++) {
					try {
						String key = cleanUpQuotes(splits[i]);
						// Blank names are skipped in both builders, so names and types stay paired
						// one to one.
						if (key == null || key.isEmpty()) {
							continue;
						}
						if (sb.length() > 0) {
							sb.append(QFAD.recordDelimiter);
						}
						sb.append(key);
						
						// Add the field type as well...
						if (sbFldTypes.length() > 0) {
							sbFldTypes.append(QFAD.recordDelimiter);
						}
						// Every field is typed ALPHA; for Id,Name the names are Id and Name joined
						// by QFAD.recordDelimiter, and the types are ALPHA and ALPHA joined the
						// same way.
						sbFldTypes.append(fldType);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				// Now set the built clip boards into the paste actions...
				try {
					if (sb.length() > 0) {
						// The field-name column is filled only for inbound_templates, while the
						// description column always gets the same names.
						if ("inbound_templates".equals(QFAD.templateType)) {
							QFAD.performPasteAction(LocalizedText.getLocalizedString("LBL_FLD_NM"), sb.toString());
						}
						QFAD.performPasteAction(LocalizedText.getLocalizedString("LBL_DESC"), sb.toString());
					}
					if (sbFldTypes.length() > 0) {
						QFAD.performPasteAction(LocalizedText.getLocalizedString("LBL_FLD_TYPE"), sbFldTypes.toString());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Trims, then removes at most one trailing double quote, then one trailing single quote, then
     * the same two at the start; "'a'" becomes a.
     */
    private String cleanUpQuotes(String s) {
		s = s.trim();
		s = StringUtils.removeEnd(s, "\"");
		s = StringUtils.removeEnd(s, "'");
		s = StringUtils.removeStart(s, "\"");
		s = StringUtils.removeStart(s, "'");
		return s;
	}
    
    /**
     * Deletes every U+FEFF byte-order mark, then strips up to three leading characters outside
     * ASCII 32 to 126, which also removes accented or other non-ASCII letters at the start.
     */
    private String cleanUpBOM(String s) {
		s = s.trim();
		changeString: {
			try {
				if (s==null || s.isEmpty()) {
					break changeString;
				}
				try {
					// Remove the BOM if it is there...
					s = StringUtils.replace(s, "\uFEFF", "");
					
					// Remove up to 3 leading non-printable characters...
					int i=0;
					// If stripping empties the string, subSequence throws and the labeled break
					// returns the value shortened so far.
					while (i<3 && !StringUtils.isAsciiPrintable(s.subSequence(0, 1))) {
						s = s.substring(1);
						i++;
					}
				} catch (Exception ex) {
					break changeString;
				}
			} catch (Exception ex) {
			}
		} // changeString
		  return s;
	}
    
    /**
     * The BOM is removed before the quotes, because trim leaves U+FEFF in place and it would
     * otherwise keep a leading quote from being at position zero when removeStart runs.
     */
    private String cleanUpLine(String line) {
		line = line.trim();
		line = StringUtils.removeEnd(line, "\r");
		line = StringUtils.removeEnd(line, "\n");
		line = cleanUpBOM(line);
		line = cleanUpQuotes(line);
		return line;
	}
	
	/**
	 * Only the first character is checked, and the backslash goes before the whole string: |
	 * becomes \| so split matches a literal pipe, while a comma is returned unchanged.
	 */
	private static String regexEscape(String character) {
		if (Chars.contains(escapeChars, character.charAt(0))) {
			return "\\"+character;
		} else {
			return String.valueOf(character);
		}
	}

}
