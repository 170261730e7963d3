/*
 * Builds the SWT form for editing a database adapter's connection settings and writes each value
 * into the inherited attribute map as the user changes it. init reads the mask, decides whether
 * the form sits inside a data connection dialog, and then builds either the inbound or the
 * outbound layout. Both layouts share a database type combo, URL, user name and password fields,
 * and a FormLayout grid. The outbound layout also adds transaction-type radios, a write-thread
 * count and an SQL delimiter button. Each control stores its value under a fixed key such as
 * "JDBCURL" or "TRANSACTION_TYPE", and in dialog mode it also marks the shared dialog dirty.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.GeneralUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Holds every widget as a field so that the anonymous listeners created in the build methods can
 * read sibling controls at event time, long after the build method has returned.
 */
public class DatabaseAdapter extends AdapterBase {
		
	// database controls
	Label lblDatabaseType, lblJDBCUrl, lblUserName, lblPassword; 
	/**
	 * Editable inputs. Their contents reach the attribute map on focus loss or after a
	 * session-variable wizard closes, not on every keystroke.
	 */
	Text  txtJDBCUrl, txtUserName, txtPassword;
	Combo cmbDatabaseType;
	Button btnTestConnection, btnJDBCUrl, btnUserName, btnPassword;
	
	/**
	 * Public so callers outside this class can reach the outbound-only controls. These stay null
	 * after an inbound build, because createInboundAdapter never creates them.
	 */
	public Button btnAutoCommit, btnCommitNoErrors, btnCommitRegardlessOfErrors, btnDelimiter;
	public Label lblConcurrentConnections, lblDelimiter;
	Text txtConcurrentConnections;
	
	/**
	 * Set only by init when mask bit 0x8 is present. It removes the "..." session-variable buttons
	 * and the delimiter, and it adds the test-connection button.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Taken from the Session in dialog mode and null otherwise. Every listener checks it for null
	 * before setting its dirty flag.
	 */
	DataConnectionDialog dialog;
	
	/**
	 * Kept for reference. Within this class the mask is read only inside init.
	 */
	int mask;
	
	/**
	 * The parent for every widget created here, assigned at the start of whichever build method
	 * runs.
	 */
	Composite adapterComposite;
	
	/**
	 * Must run before any widget exists, because the build methods and their listeners read
	 * attributeMap, which is assigned here. The same HashMap instance is kept, so edits land
	 * directly in the caller's map.
	 */
	public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predefinedAttributes;
		this.mask = mask;
		
		// 0x8: data connection dialog, 0x10: inbound adapter, 0x20: outbound adapter
		if( (mask & 0x8) != 0) {
			// In dialog mode the open DataConnectionDialog is fetched from the Session so that
			// edits can flag it as changed.
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		
		
		// Inbound wins when both direction bits are set. For example, mask 0x38 builds the inbound
		// form in dialog mode. If neither 0x10 nor 0x20 is set, no widgets are created at all.
		if( (mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		} else if( (mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}
	}
	
	/**
	 * Creates every outbound control, wires its listener, and then attaches FormData. Layout
	 * attachments refer to other widgets, so all widgets must exist before the layout block at the
	 * end runs.
	 */
	public void createOutboundAdapter(Composite comp) {	
		this.adapterComposite = comp;
		lblDatabaseType = new Label(adapterComposite, SWT.NONE);
		lblDatabaseType.setText( LocalizedText.getLocalizedString("LBL_DB_TYPE") );
		
		lblJDBCUrl = new Label(adapterComposite, SWT.NONE);
		lblJDBCUrl.setText( LocalizedText.getLocalizedString("LBL_JDBC_URL") );
	
		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText( LocalizedText.getLocalizedString("LBL_USERNAME") );
		
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText( LocalizedText.getLocalizedString("LBL_PASSWORD") );
		
		// Read-only, so the user can pick only from the types that Session supplies. setText with
		// a stored value that is not among the items leaves the selection blank.
		cmbDatabaseType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbDatabaseType.setItems( Session.getDatabaseTypes() );
		// A missing DATABASE_TYPE shows as empty instead of failing the cast, and the same
		// null-to-empty pattern is used for every text field below.
		cmbDatabaseType.setText( attributeMap.get("DATABASE_TYPE") != null ? (String) attributeMap.get("DATABASE_TYPE"): "");
		cmbDatabaseType.setFont( getFontForControl("DATABASE_TYPE"));
		// Selecting a type stores it right away and may prefill the JDBC URL. The handler reads
		// txtJDBCUrl and txtUserName, which are created later in this method, and it works because
		// no selection event can fire before the method finishes.
		cmbDatabaseType.addListener(SWT.Selection, new Listener() { 
            public void handleEvent(Event e) { 
            	attributeMap.put("DATABASE_TYPE", cmbDatabaseType.getText());
    			cmbDatabaseType.setFont( getFontForControl("DATABASE_TYPE"));
    			
    			// Marks the enclosing dialog as modified. Without this line, a type change made in
    			// dialog mode would not be flagged.
    			if(dialog != null)
    				dialog.dirty = true;
    			
            	// The URL is prefilled whenever either the URL text or the user name text is
            	// empty. A typed URL is therefore replaced on a type change as long as the user
            	// name is still blank.
            	if(txtJDBCUrl.getText() == null || txtJDBCUrl.getText().length() == 0 || txtUserName.getText() == null || txtUserName.getText().length() == 0) {
            		// A URL configured in the Session for this type takes priority over the
            		// built-in templates below.
            		String defaultURL = Session.getDefaultURLForDatabaseType(cmbDatabaseType.getText());
            		// The built-in templates are used only when the Session gives null or
            		// whitespace. Names are compared exactly, except DB2, where any type starting
            		// with "DB2" (for example "DB2/400") gets the DB2 template.
            		if(defaultURL == null || defaultURL.trim().length() == 0) {
            			if("ORACLE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:oracle:thin:@192.168.0.100:1521:myDatabaseName";
            			else if("MS SQL Server".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:sqlserver://192.168.0.100/myDatabaseName";
            			else if("SQL Server".equals(cmbDatabaseType.getText()))   
            				defaultURL = "jdbc:jtds:sqlserver://192.168.0.100/myDatabaseName";
            			else if(cmbDatabaseType.getText() != null && cmbDatabaseType.getText().startsWith("DB2"))
            				defaultURL = "jdbc:db2://192.168.0.100:5000/sample";
            			else if("MSACCESS".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:odbc:myDatabaseName";
            			else if("ODBC".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:odbc:myDatabaseName";
            			else if("MYSQL".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:mysql://192.168.0.100/myDatabaseName?useSSL=false";
            			else if("PostgreSQL".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:postgresql://192.168.0.100/myDatabaseName";
            			else if("TERADATA".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:teradata://192.168.0.100";
            			else if("DBF FILE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:dbfFile:directoryLocation";
            			else if("SYBASE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:jtds:sybase://192.168.0.100:5000/myDatabaseName";
            			else if("SNOWFLAKE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:snowflake://xy12345.us-east-2.aws.snowflakecomputing.com?";
            		}
            		
            		// If no template matched, null becomes an empty field. A whitespace-only
            		// Session value that matched no template is shown as it is.
            		txtJDBCUrl.setText(defaultURL != null ? defaultURL: "");
            		// Setting text programmatically does not fire focusLost, so the prefilled URL
            		// has to be written into the map here or it would never be saved.
            		attributeMap.put("JDBCURL", txtJDBCUrl.getText());
            	}
            	
            } 
        }); 
		
		// Created after the combo listener refers to it, which is safe only because that listener
		// runs later, on user selection.
		txtJDBCUrl = new Text(adapterComposite, SWT.BORDER);
		txtJDBCUrl.setText( attributeMap.get("JDBCURL") != null ? (String) attributeMap.get("JDBCURL"): "");
		txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
		// The URL is committed on focus loss, so a value still being typed is not in the map yet.
		txtJDBCUrl.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	attributeMap.put("JDBCURL", txtJDBCUrl.getText());
				txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
				
				if(dialog != null)
    				dialog.dirty = true;
	        }
		});
		
		// Outside dialog mode, a "..." button next to each field opens the session-variable wizard
		// for that field.
		if(!isDataConnectionDialog) {
			btnJDBCUrl = new Button(adapterComposite, SWT.PUSH);
			btnJDBCUrl.setText("...");
			btnJDBCUrl.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						// The wizard receives the Text widget itself under "TXT_REMOTE" and the
						// label caption under "TYPE".
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtJDBCUrl);
						props.put("TYPE", lblJDBCUrl.getText());
						new WFSessionVarWizard2(props,true); 
						
						// The field is re-read right after the wizard's constructor returns, so
						// any value the wizard put into the passed Text is stored and its font is
						// refreshed.
						attributeMap.put("JDBCURL", txtJDBCUrl.getText());
						txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
					} catch(Throwable t) {
						// Any failure, including an Error, is shown in an ExceptionScreen instead
						// of escaping the SWT event loop.
						new ExceptionScreen(t);
					}
				} // handleEvent
			}); 
		}
		
		// Follows the same pattern as the URL field, with the focus-loss write wrapped in a
		// Throwable handler.
		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText( attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME"): "");
		txtUserName.setFont( getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	try {
		        	attributeMap.put("USERNAME", txtUserName.getText());
					txtUserName.setFont( getFontForControl("USERNAME"));
					if(dialog != null)
	    				dialog.dirty = true;
	        	} catch(Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
		});
		
		if(!isDataConnectionDialog) {
			
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						new WFSessionVarWizard2(props,true); 
						
						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont( getFontForControl("USERNAME"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				} // handleEvent
			}); 
		}
		
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		// Masks the characters on screen only. The value goes into the map under "PASSWORD"
		// unchanged.
		txtPassword.setEchoChar( '*' );
		txtPassword.setText( attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD"): "");
		txtPassword.setFont( getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	try {
		        	attributeMap.put("PASSWORD", txtPassword.getText());
					txtPassword.setFont( getFontForControl("PASSWORD"));
					if(dialog != null)
	    				dialog.dirty = true;
	        	} catch(Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
		});
		
		if(!isDataConnectionDialog) {
			
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						new WFSessionVarWizard2(props,true); 
						
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont( getFontForControl("PASSWORD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				} // handleEvent
			}); 
			
		}
				
		
		// transaction types for outbound adapters
		
		btnAutoCommit = new Button(adapterComposite, SWT.RADIO );
		// The three radios share one parent, so SWT keeps only one of them selected. Each one is
		// preselected when TRANSACTION_TYPE holds its code: "AUTO_COMMIT", "SINGLE" or
		// "SINGLE_NO_ERR".
		btnAutoCommit.setText(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"));
		btnAutoCommit.setSelection( "AUTO_COMMIT".equals(attributeMap.get("TRANSACTION_TYPE")) );
		
		// With no stored type, auto-commit appears selected, but nothing is written to the map
		// until a radio is actually clicked.
		if(attributeMap.get("TRANSACTION_TYPE") == null)
			btnAutoCommit.setSelection( true );
		// Each radio stores its own fixed code. Unlike the text fields, the radios do not set the
		// dialog's dirty flag.
		btnAutoCommit.addListener(SWT.Selection, new Listener() { 
			public void handleEvent(Event event) {
				try
				{ 
					attributeMap.put("TRANSACTION_TYPE", "AUTO_COMMIT");
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			} // handleEvent
		});
		
		// "SINGLE" is the code stored for committing regardless of errors.
		btnCommitRegardlessOfErrors = new Button(adapterComposite, SWT.RADIO  );
		btnCommitRegardlessOfErrors.setText(LocalizedText.getLocalizedString("LBL_COMMIT_REGARLESS_OF_ERRORS"));
		btnCommitRegardlessOfErrors.setSelection( "SINGLE".equals(attributeMap.get("TRANSACTION_TYPE")) );
		btnCommitRegardlessOfErrors.addListener(SWT.Selection, new Listener() { 
			public void handleEvent(Event event) {
				try
				{ 
					attributeMap.put("TRANSACTION_TYPE", "SINGLE");
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			} // handleEvent
		});
		
		// "SINGLE_NO_ERR" is the code stored for committing only when there are no errors.
		btnCommitNoErrors = new Button(adapterComposite, SWT.RADIO  );
		btnCommitNoErrors.setText(LocalizedText.getLocalizedString("LBL_COMMIT_NO_ERRORS"));
		btnCommitNoErrors.setSelection( "SINGLE_NO_ERR".equals(attributeMap.get("TRANSACTION_TYPE")) );
		btnCommitNoErrors.addListener(SWT.Selection, new Listener() { 
			public void handleEvent(Event event) {
				try
				{ 
					attributeMap.put("TRANSACTION_TYPE", "SINGLE_NO_ERR");
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
			} // handleEvent
		});
		
		// db write threads
		lblConcurrentConnections = new Label(adapterComposite, SWT.NONE);
		lblConcurrentConnections.setText(LocalizedText.getLocalizedString("LBL_MAX_DB_CONNECTIONS"));
		
		// Shows "1" when DB_WRITE_THREADS has never been stored.
		txtConcurrentConnections = new Text(adapterComposite, SWT.BORDER);
		txtConcurrentConnections.setText( attributeMap.get("DB_WRITE_THREADS") != null ? (String) attributeMap.get("DB_WRITE_THREADS"): "1");
		txtConcurrentConnections.setFont( getFontForControl("DB_WRITE_THREADS"));
		// A limit of nine characters keeps any all-digit entry below Integer.MAX_VALUE, so
		// parseInt below cannot overflow on digits alone.
		txtConcurrentConnections.setTextLimit(9);
		
		
		// Utils.checkInteger is applied to each key press in this field.
		txtConcurrentConnections.addKeyListener(new KeyAdapter() {
	         public void keyPressed(KeyEvent evt) { Utils.checkInteger(evt); }
	    });
		txtConcurrentConnections.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	try {
		        	// make sure it'a number
		        	try {
			        	// Only the upper bound is enforced. For example, "150" becomes "99", while
			        	// "0" or "42" passes through unchanged.
			        	int i = Integer.parseInt(txtConcurrentConnections.getText());
			        	if(i > 99)
			        		txtConcurrentConnections.setText("99");
		        	} catch(NumberFormatException e1) {
		        		// Empty or non-numeric text, such as "" or "abc", resets to "1" before it
		        		// is stored.
		        		txtConcurrentConnections.setText("1"); 
		        	}
		        	
		        	// The stored value is always the text after clamping, so the map and the field
		        	// agree.
		        	attributeMap.put("DB_WRITE_THREADS", txtConcurrentConnections.getText());
		        	txtConcurrentConnections.setFont( getFontForControl("DB_WRITE_THREADS"));
		        	if(dialog != null)
	    				dialog.dirty = true;
	        	} catch(Throwable t) {
	        		new ExceptionScreen(t);
	        	} 
	        }
		});
		
		// Only in dialog mode, where the "..." buttons are absent, is a test button offered.
		if(isDataConnectionDialog) {
			btnTestConnection = new Button(adapterComposite, SWT.PUSH  );
			btnTestConnection.setText(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					testConnection();
				} // handleEvent
			});
		}
		
		// data adapter delimiters
		boolean showSQLDelimiter = false;
		// The delimiter controls are always created, but they are visible only outside dialog mode
		// and only when the selected workflow item is a SendData whose source type is
		// "FORWARD_ONLY_DATA".
		if(!isDataConnectionDialog) {
			try {
				// only shown when forwarding data
				WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
				// Any other item type, or a missing selection, leaves showSQLDelimiter false.
				if( wfItem instanceof SendData) {
					SendData sendData = (SendData)wfItem;
					String sourceWfType = sendData.getSourceType();
					if("FORWARD_ONLY_DATA".equals(sourceWfType))
						showSQLDelimiter = true;
				}
			} catch(Exception e) {
				// A lookup failure is printed and the delimiter stays hidden, so form construction
				// continues.
				e.printStackTrace();
			}
			
		}
		
		lblDelimiter = new Label(adapterComposite, SWT.NONE);
		lblDelimiter.setText(LocalizedText.getLocalizedString("LBL_SQL_DELIMITER"));
		
		// Hidden widgets keep their slot only if they receive layout data, which happens outside
		// dialog mode only.
		lblDelimiter.setVisible(showSQLDelimiter);
		
		btnDelimiter = new Button(adapterComposite, SWT.PUSH);
		// CR and LF characters in the stored delimiter are spelled out as "CR" and "LF" before the
		// button caption is derived from it.
		String delimiter = (String) attributeMap.get("DELIMITER");
		delimiter =  GeneralUtil.replace(delimiter, "\r", "CR");
		delimiter =  GeneralUtil.replace(delimiter, "\n", "LF");
		btnDelimiter.setText(Utils.populateDelimiterButton(delimiter));
		btnDelimiter.setVisible(showSQLDelimiter);
		// The dialog is given the button and the live attribute map, so any delimiter it stores
		// goes straight into this adapter's attributes.
		btnDelimiter.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnDelimiter, DelimiterDialog.DATABASE_ADAPTER, attributeMap);	
				} catch(Throwable t) {
					// send error to dialog
					new ExceptionScreen(t);
				}
			}
		});	
		
		// FORMS EVERYWHERE :-)								
		FormData data = new FormData();
		// Labels sit at x=10 and inputs start at x=150, which gives two columns. Each row hangs 8
		// pixels below the label of the row above.
		data.top = new FormAttachment(0, 8); 
		data.left = new FormAttachment(0, 10);
		lblDatabaseType.setLayoutData(data);
		
		data = new FormData();
		// The combo is anchored 3 pixels higher than its label, at 5 against 8.
		data.top = new FormAttachment(0, 5); 
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbDatabaseType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDatabaseType, 8); 
		data.left = new FormAttachment(0, 10);
		lblJDBCUrl.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDatabaseType, 8); 
		data.left = new FormAttachment(0, 150);
		// Outside dialog mode the field stops 40 pixels from the right edge, leaving room for the
		// "..." button. In dialog mode it runs to 10 pixels from the edge.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtJDBCUrl.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblDatabaseType, 8); 
			// The button runs from 1 pixel right of the field to 10 pixels from the edge, which
			// gives about 29 pixels of width.
			data.left = new FormAttachment(txtJDBCUrl, 1);
			data.right = new FormAttachment(100, -10);
			// A fixed height keeps the small "..." buttons from stretching to the default button
			// height.
			data.height = 20;
			btnJDBCUrl.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblJDBCUrl, 8); 
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblJDBCUrl, 8); 
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtUserName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblJDBCUrl, 8); 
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
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8); 
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}
		
		// transaction types for outbound adapters
		data = new FormData();
		// Auto-commit and commit-regardless share a row under the password label, and
		// commit-no-errors drops to the next row.
		data.top = new FormAttachment( lblPassword, 8);
		data.left = new FormAttachment(0, 150);
		btnAutoCommit.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment( lblPassword, 8);
		data.left = new FormAttachment( btnAutoCommit, 10);
		btnCommitRegardlessOfErrors.setLayoutData(data);
		
		data = new FormData();
		// Aligned under commit-regardless by sharing its left attachment to the auto-commit radio.
		data.top = new FormAttachment( btnCommitRegardlessOfErrors, 8);
		data.left = new FormAttachment( btnAutoCommit, 10);
		btnCommitNoErrors.setLayoutData(data);
		
		// db write threads
		data = new FormData();
		// The count field is pinned to 20 pixels wide in the input column, with its label to the
		// right of it.
		data.top = new FormAttachment(btnCommitNoErrors, 8);
		data.left = new FormAttachment(0, 150);
		data.width = 20;
		txtConcurrentConnections.setLayoutData(data);
		
		data = new FormData();
		// The label uses 11 instead of 8 so that it sits 3 pixels lower than the field beside it.
		data.top = new FormAttachment(btnCommitNoErrors, 11);
		data.left = new FormAttachment(txtConcurrentConnections, 5);
		lblConcurrentConnections.setLayoutData(data);
		
		if(isDataConnectionDialog) {
			data = new FormData();
			// The test button is centred with 50-pixel margins on both sides, 25 pixels below the
			// last row.
			data.top = new FormAttachment( txtConcurrentConnections, 25);
			data.left = new FormAttachment( 0, 50);
			data.right = new FormAttachment( 100, -50);
			btnTestConnection.setLayoutData(data);
		}
		
		if(!isDataConnectionDialog) {
			// Outside dialog mode the delimiter row goes 15 pixels under the count field, even
			// when it is hidden.
			data = new FormData();
			data.top = new FormAttachment( txtConcurrentConnections, 15);
			data.left = new FormAttachment(0, 10);
			lblDelimiter.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment( txtConcurrentConnections, 15);
			data.left = new FormAttachment( 0, 150);
			data.right = new FormAttachment( 100, -10);
			btnDelimiter.setLayoutData(data);
		}
		
		// Called last, after every child widget exists and has layout data.
		Utils.changeStyles(comp);
	}
	
	/**
	 * Builds only the connection fields, with no transaction radios, write-thread count or
	 * delimiter, so those public fields stay null after this build.
	 */
	public void createInboundAdapter(Composite comp) {
		this.adapterComposite = comp;
		lblDatabaseType = new Label(adapterComposite, SWT.NONE);
		lblDatabaseType.setText( LocalizedText.getLocalizedString("LBL_DB_TYPE") );
		
		lblJDBCUrl = new Label(adapterComposite, SWT.NONE);
		lblJDBCUrl.setText( LocalizedText.getLocalizedString("LBL_JDBC_URL") );
	
		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText( LocalizedText.getLocalizedString("LBL_USERNAME") );
		
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText( LocalizedText.getLocalizedString("LBL_PASSWORD") );
		
		cmbDatabaseType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbDatabaseType.setItems( Session.getDatabaseTypes() );
		cmbDatabaseType.setText( attributeMap.get("DATABASE_TYPE") != null ? (String) attributeMap.get("DATABASE_TYPE"): "");
		cmbDatabaseType.setFont( getFontForControl("DATABASE_TYPE"));
		// Same prefill logic as the outbound combo, except that this template list has no
		// SNOWFLAKE entry, so that type gets an empty URL unless the Session supplies one.
		cmbDatabaseType.addListener(SWT.Selection, new Listener() { 
            public void handleEvent(Event e) { 
            	attributeMap.put("DATABASE_TYPE", cmbDatabaseType.getText());
    			cmbDatabaseType.setFont( getFontForControl("DATABASE_TYPE"));
    			
    			if(dialog != null)
    				dialog.dirty = true;
    			
            	if(txtJDBCUrl.getText() == null || txtJDBCUrl.getText().length() == 0 || txtUserName.getText() == null || txtUserName.getText().length() == 0) {
            		String defaultURL = Session.getDefaultURLForDatabaseType(cmbDatabaseType.getText());
            		if(defaultURL == null || defaultURL.trim().length() == 0) {
            			if("ORACLE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:oracle:thin:@192.168.0.100:1521:myDatabaseName";
            			else if("MS SQL Server".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:sqlserver://192.168.0.100/myDatabaseName";
            			else if("SQL Server".equals(cmbDatabaseType.getText()))   
            				defaultURL = "jdbc:jtds:sqlserver://192.168.0.100/myDatabaseName";
            			else if(cmbDatabaseType.getText() != null && cmbDatabaseType.getText().startsWith("DB2"))
            				defaultURL = "jdbc:db2://192.168.0.100:5000/sample";
            			else if("MSACCESS".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:odbc:myDatabaseName";
            			else if("ODBC".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:odbc:myDatabaseName";
            			else if("MYSQL".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:mysql://192.168.0.100/myDatabaseName?useSSL=false";
            			else if("PostgreSQL".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:postgresql://192.168.0.100/myDatabaseName";
            			else if("TERADATA".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:teradata://192.168.0.100";
            			else if("DBF FILE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:dbfFile:directoryLocation";
            			else if("SYBASE".equals(cmbDatabaseType.getText()))
            				defaultURL = "jdbc:jtds:sybase://192.168.0.100:5000/myDatabaseName";
            		}
            		
            		// Null becomes empty, just as in the outbound form.
            		txtJDBCUrl.setText(defaultURL != null ? defaultURL: "");
            		// Written explicitly because a programmatic setText does not trigger the focus
            		// listener.
            		attributeMap.put("JDBCURL", txtJDBCUrl.getText());
            	}
            	
            } 
        }); 
		
		txtJDBCUrl = new Text(adapterComposite, SWT.BORDER);
		txtJDBCUrl.setText( attributeMap.get("JDBCURL") != null ? (String) attributeMap.get("JDBCURL"): "");
		txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
		txtJDBCUrl.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	attributeMap.put("JDBCURL", txtJDBCUrl.getText());
				txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
				
				if(dialog != null)
    				dialog.dirty = true;
	        }
		});
		
		// The wizard buttons appear outside dialog mode only, the same rule as for outbound.
		if(!isDataConnectionDialog) {
		
			btnJDBCUrl = new Button(adapterComposite, SWT.PUSH);
			btnJDBCUrl.setText("...");
			btnJDBCUrl.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtJDBCUrl);
						props.put("TYPE", lblJDBCUrl.getText());
						new WFSessionVarWizard2(props,true); 
						
						attributeMap.put("JDBCURL", txtJDBCUrl.getText());
						txtJDBCUrl.setFont( getFontForControl("JDBCURL"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				} // handleEvent
			}); 
			
		}
		
		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText( attributeMap.get("USERNAME") != null ? (String) attributeMap.get("USERNAME"): "");
		txtUserName.setFont( getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	try {
		        	attributeMap.put("USERNAME", txtUserName.getText());
					txtUserName.setFont( getFontForControl("USERNAME"));
					if(dialog != null)
	    				dialog.dirty = true;
	        	} catch(Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
		});
		
		if(!isDataConnectionDialog) {
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						new WFSessionVarWizard2(props,true); 
						
						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont( getFontForControl("USERNAME"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				} // handleEvent
			});
			
		}
		
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		txtPassword.setEchoChar( '*' );
		txtPassword.setText( attributeMap.get("PASSWORD") != null ? (String) attributeMap.get("PASSWORD"): "");
		txtPassword.setFont( getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter() {
	        public void focusLost(FocusEvent e) {
	        	try {
		        	attributeMap.put("PASSWORD", txtPassword.getText());
					txtPassword.setFont( getFontForControl("PASSWORD"));
					
					if(dialog != null)
	    				dialog.dirty = true;
	        	} catch(Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
		});
		
		if(!isDataConnectionDialog) {
		
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						new WFSessionVarWizard2(props,true); 
						
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont( getFontForControl("PASSWORD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				} // handleEvent
			}); 
			
		}
		
		// In dialog mode the test button is the only extra control, since no transaction or thread
		// settings exist here.
		if(isDataConnectionDialog) {
			btnTestConnection = new Button(adapterComposite, SWT.PUSH  );
			btnTestConnection.setText(LocalizedText.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					testConnection();
				} // handleEvent
			});
		}
		
		// FORMS EVERYWHERE :-)								
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8); 
		data.left = new FormAttachment(0, 10);
		lblDatabaseType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 5); 
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbDatabaseType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDatabaseType, 8); 
		data.left = new FormAttachment(0, 10);
		lblJDBCUrl.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDatabaseType, 8); 
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtJDBCUrl.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblDatabaseType, 8); 
			data.left = new FormAttachment(txtJDBCUrl, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnJDBCUrl.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblJDBCUrl, 8); 
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblJDBCUrl, 8); 
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtUserName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblJDBCUrl, 8); 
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
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40: -10);
		txtPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8); 
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}
		
		// Attached below the password row, because no later rows exist in the inbound form.
		if(isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment( lblPassword, 25);
			data.left = new FormAttachment( 0, 50);
			data.right = new FormAttachment( 100, -50);
			btnTestConnection.setLayoutData(data);
		}
		
		// Runs after all inbound widgets are created and laid out.
		Utils.changeStyles(comp);
	}
	
	/**
	 * Passes the "DATABASE" kind and the live attribute map, so the test uses whatever values have
	 * been committed. The text fields commit their values on focus loss.
	 */
	private void testConnection() {
		new TestConnectionDialog("DATABASE", attributeMap);
		
	}

}
