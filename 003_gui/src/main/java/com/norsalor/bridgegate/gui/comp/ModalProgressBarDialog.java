/*
 * Shows an application-modal dialog with a message, a progress bar and a Cancel button, and for a
 * DATABASE_GET_TABLES request loads a database's table and view names on a background thread. The
 * caller builds the dialog, passes the request through setProps, then calls open. The worker
 * stores the result list in the Session under SAVE_IN_SESSION_AS and asks the matching screen or
 * dialog to refresh. Widget updates from other threads go through Display.asyncExec, and dispose
 * sets stopRequested, which the worker polls between rows. The Session entry under the
 * constructor's sessionName points at this dialog until Cancel sets it to null.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.LoopDatabaseScreen;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ModalProgressBarDialog
{
	/**
	 * Read from the Session once, at construction; dispose, setSelection and setMessage look the
	 * display up again on each call.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	Shell splashScreen;
	ProgressBar bar;
	Label lblMessage;
	Button btnCancel;
	/**
	 * Request parameters from setProps; the keys read are TYPE, SAVE_IN_SESSION_AS, SCHEMA,
	 * JDBCURL, USERNAME, PASSWORD, DRIVER and PREDEFINED. If setProps is never called this stays
	 * null, so open only shows the shell and Cancel only closes it.
	 */
	HashMap props;
	/**
	 * Set only inside dispose's UI-thread runnable and polled by the worker loops, so a stop takes
	 * effect once that runnable has run, not at the moment dispose is called.
	 */
	boolean stopRequested = false;
	boolean success = true;

	public ModalProgressBarDialog(int maxValue, String title, String initialMessage, final String sessionName)
	{
		// A negative maximum falls back to 100, which is the range of the percentages the table
		// loader passes to setSelection.
		if (maxValue < 0)
			maxValue = 100;

		if (title == null)
		{
			if ("CLEARSENSE".equals(ClientController.getProductBrand()))
				title = LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS");
			else
				title = LocalizedText.getLocalizedString("TIT_BG_CLIENT");
		}

		// A null message becomes a run of spaces, since SWT's Label.setText rejects null.
		if (initialMessage == null)
			initialMessage = "                                                        ";

		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		splashScreen = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		splashScreen.setText(title);
		int x = XMLEditor.getCenterXofWorkbench(300);
		int y = XMLEditor.getCenterYofWorkbench(70);
		splashScreen.setSize(300, 130);
		splashScreen.setLocation(x, y);
		splashScreen.setLayout(new FormLayout());

		lblMessage = new Label(splashScreen, SWT.NONE);
		lblMessage.setText(initialMessage);

		bar = new ProgressBar(splashScreen, SWT.SMOOTH);
		bar.setMaximum(maxValue);
		
		btnCancel = new Button(splashScreen, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener (SWT.Selection, new Listener ()
		{
			public void handleEvent (Event event)
			{
				// Cancel first clears the session entry and closes the dialog. Closing sets
				// stopRequested, which stops the worker loop at its next check.
				Session.setAttribute(sessionName, null);
				dispose();
				StatusbarManager.setPanel1("");
				
				if (props == null)
					return;

				// The branches below turn back on the Connect button that started the request. The
				// current sash is cast to the outbound or inbound type that matches the target
				// list.
				String saveInSessionAs = (String) props.get("SAVE_IN_SESSION_AS");
				
				if ("DATABASE_GET_TABLES".equals(props.get("TYPE")))
				{
					if (Session.OUTBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
						OutboundSash outboundSash = (OutboundSash) currentSash;
						outboundSash.templatePropertiesScreen.btnConnect.setEnabled(true);
					}
					else if (Session.INBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
						InboundSash inboundSash = (InboundSash) currentSash;
						inboundSash.templatePropertiesScreen.btnConnect.setEnabled(true);
					}
					else if ("CUSTOM_DB_FIELD_TABLE_LIST".equals(saveInSessionAs))
					{
					}
				}
				else if ("SALESFORCE_GET_TABLES".equals(props.get("TYPE")))
				{
					if (Session.OUTBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
						OutboundSash outboundSash = (OutboundSash) currentSash;
						outboundSash.templatePropertiesScreen.btnSFConnect.setEnabled(true);
						outboundSash.templatePropertiesScreen.btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
					}
					else if (Session.INBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
						InboundSash inboundSash = (InboundSash) currentSash;
						inboundSash.templatePropertiesScreen.btnSFConnect.setEnabled(true);
						inboundSash.templatePropertiesScreen.btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
					}
				}
			}
		});

		// Cancel sets this entry back to null; nothing else shown here clears it.
		Session.setAttribute(sessionName, this);
		
		FormData data = new FormData();
		data = new FormData();
		// The message spans the top and the bar sits under it, while Cancel is pinned to the
		// bottom-right corner; every edge has a 10-pixel margin.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		bar.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100, -10);
		data.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(data);

		Utils.changeStyles(splashScreen);
	}

    public void setProps(HashMap props)
    {
    	this.props = props;
    }
    
	/**
	 * Opens the shell and, for DATABASE_GET_TABLES, fetches the tables on a separate thread so the
	 * UI thread is not blocked. Any other TYPE throws, and the shell has already been opened by
	 * then. Worker exceptions are printed, shown to the user, and the Connect button is turned back on.
	 */
	public void open() throws Exception
	{
		splashScreen.open();
		
		// With no props the dialog is only shown, and it stays open until Cancel or dispose closes
		// it.
		if (props != null)
		{
			if ("DATABASE_GET_TABLES".equals(props.get("TYPE")))
			{
				// Retrieve the table list in the background
				Thread t = new Thread()
				{
					public void run()
					{
						try
						{
							openDatabaseGetTables();
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							// The stack trace is printed on the worker thread. The button and the
							// error screen are handled in asyncExec because SWT widgets may only
							// be touched on the UI thread.
							display.asyncExec(new Runnable()
							{
								public void run()
								{
									String saveInSessionAs = (String) props.get("SAVE_IN_SESSION_AS");
									ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
									if (Session.OUTBOUND_TABLE_LIST.equals(saveInSessionAs))
										((OutboundSash) currentSash).templatePropertiesScreen.btnConnect.setEnabled(true);
									else if (Session.INBOUND_TABLE_LIST.equals(saveInSessionAs))
										((InboundSash) currentSash).templatePropertiesScreen.btnConnect.setEnabled(true);
									new ExceptionScreen(e);
								}
							});
						}
					}
				};
				t.start();
			}
			else throw new Exception("Unknown TYPE");
		}
	}

	void openDatabaseGetTables() throws Exception
	{
		ArrayList tables = new ArrayList();
		
		String schema = (String) props.get("SCHEMA");
		// Picking the localized NONE entry means no schema filter, which JDBC takes as null.
		if (LocalizedText.getLocalizedString("NONE").equals(schema))
			schema = null;
		String jurl = (String) props.get("JDBCURL");
		String username = (String) props.get("USERNAME");
		String password = (String) props.get("PASSWORD");
		String driver = (String) props.get("DRIVER");
		String saveInSessionAs = (String) props.get("SAVE_IN_SESSION_AS");
		String predefinedConnection = (String) props.get("PREDEFINED");
		
		// Add a blank table list into session
		Session.setAttribute(saveInSessionAs, tables);

		// Loading the driver class comes before the try, so a failure here skips the finally block
		// below and goes straight to the handler in open.
		Class.forName(driver);
		
		try
		{
			try (Connection connection = DriverManager.getConnection(jurl, username, password))
			{
				DatabaseMetaData db = connection.getMetaData();
				ArrayList<String> tempTableList = new ArrayList<>();
				
				// The schema value also serves as the catalog. For Microsoft SQL Server the
				// catalog is left null, so only the schema filters.
				String catalog = schema;
				String dbType = db.getDatabaseProductName();
				if ( dbType != null && !dbType.isEmpty() ) {
					if ( dbType.toLowerCase().contains("microsoft sql server")) {
						catalog = null;
					}
				}

				// Lists every table and view that matches the catalog and schema; column 3 of a
				// JDBC getTables row is TABLE_NAME. A name that comes back more than once is kept
				// once.
				try ( ResultSet rs = db.getTables(catalog, schema, "%", new String[ ] { "TABLE", "VIEW" }) )
				{
					while (rs.next())
					{
						// An early return still runs the finally block, so a cancelled load stores
						// whatever tables holds so far and disposes the dialog.
						if (stopRequested) return;
						String tableName = rs.getString(3);
						if (!tempTableList.contains(tableName))
							tempTableList.add(tableName);
					}
					
					Collections.sort(tempTableList, String.CASE_INSENSITIVE_ORDER);

					for (int i = 0; i < tempTableList.size(); i++)
					{
						if (stopRequested) return;
						String table = tempTableList.get(i);
						// Each entry is a one-key map from the table name to an empty column list.
						HashMap thisTable = new HashMap();
						ArrayList columns = new ArrayList();
						thisTable.put(table, columns);
						tables.add(thisTable);

						// The value is the share of tables handled before this one. With 4 tables,
						// i runs 0 to 3 and gives 0, 25, 50 and 75 percent. At i = 1 the status
						// text ends in "25%  (1/4)". The cap at 100 keeps the value inside the
						// bar's default range.
						double tableValue = 100. / tempTableList.size();
						double newValue = tableValue * i;
						if (newValue > 100.)
							newValue = 100.;
						setSelection( (int)newValue );
						StatusbarManager.setPanel1(LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO") + " " + (int) newValue + "%  (" +i+"/"+tempTableList.size()+")");
					}

					// Once the list is complete, the screen that asked for it is refreshed. For
					// outbound lists that is the loop-database screen, and for inbound lists the
					// viewer and navigator dialogs. For custom fields it is the viewer dialog,
					// which is created if none is open.
					if (Session.OUTBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						OutboundScreenBase osb = OutboundController.selectedItemScreen;
						if (osb != null && osb instanceof LoopDatabaseScreen)
						{
							LoopDatabaseScreen lds = (LoopDatabaseScreen) osb;
							lds.populateDatabaseTables();
						}
					}
					else if (Session.INBOUND_TABLE_LIST.equals(saveInSessionAs))
					{
						// Refreshes run on the UI thread through asyncExec. Each dialog catches
						// its own exception, so a failure in one does not stop the other.
						final Display display = (Display) Session.getAttribute("DISPLAY");
						display.asyncExec(new Runnable()
						{
							public void run()
							{
								DatabaseMetaDataViewerDialog dvd = (DatabaseMetaDataViewerDialog) Session.getAttribute("DatabaseViewerDialog");
								if (dvd != null)
								{
									try { dvd.populateDatabaseTree(); }
									catch (Exception e) { new ExceptionScreen(e); }
								}
								DatabaseNavigatorDialog dbnd = (DatabaseNavigatorDialog) Session.getAttribute("DatabaseNavigatorDialog");
								if (dbnd != null)
								{
									try { dbnd.populateDatabaseTree(); }
									catch (Exception e) { new ExceptionScreen(e); }
								}
							}
						});
					}
					else if ("CUSTOM_DB_FIELD_TABLE_LIST".equals(saveInSessionAs))
					{
						final Display display = (Display) Session.getAttribute("DISPLAY");
						display.asyncExec(new Runnable()
						{
							public void run()
							{
								DatabaseMetaDataViewerDialog dvd = (DatabaseMetaDataViewerDialog) Session.getAttribute("DatabaseViewerDialog");
								if (dvd != null)
								{
									try { dvd.populateDatabaseTree(); }
									catch (Exception e) { new ExceptionScreen(e); }
								}
								else
								{
									new DatabaseMetaDataViewerDialog(DatabaseMetaDataViewerDialog.OUTBOUND_CUSTOM_DB_FIELD_SCREEN, predefinedConnection);
								}
							}
						});
					}
				}
			}
		}
		finally
		{
			try
			{
				// Errors from storing the list or clearing the status bar are swallowed so that
				// the inner finally still disposes the dialog.
				Session.setAttribute(saveInSessionAs, tables);
				StatusbarManager.setPanel1("");
			}
			catch (Exception e) { }
			finally
			{
				dispose();
			}
		}
	}

	/**
	 * May run more than once, as when Cancel and the worker's finally block both call it; the
	 * isDisposed check turns later calls into no-ops. The extra thread only posts the runnable, so
	 * the call returns at once on any thread.
	 */
	public void dispose()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				Display display = (Display) Session.getAttribute("DISPLAY");
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						stopRequested = true;
						if (!splashScreen.isDisposed())
						{
							splashScreen.dispose();
						}
					}
				});
			}
		};
		t.start();
	}

	public ProgressBar getBar()
	{
		return bar;
	}

	/**
	 * Reads the label directly, so under SWT's threading rule it must be called on the UI thread.
	 */
	public String getMessage()
	{
		return lblMessage.getText();
	}

	/**
	 * Callable from the worker thread, because each call starts a short thread that posts the
	 * update to the UI thread. The disposed check drops updates that arrive after the dialog has
	 * closed.
	 */
	public void setSelection(final int i)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				Display display = (Display) Session.getAttribute("DISPLAY");
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						if (!bar.isDisposed())
							bar.setSelection(i);
					}
				});
			}
		};
		t.start();
	}

	public void setMessage(final String txt)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				Display display = (Display) Session.getAttribute("DISPLAY");
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						if (!lblMessage.isDisposed())
							lblMessage.setText(txt);
					}
				});
			}
		};
		t.start();
	}
	
	public boolean isDisposed()
	{
		return splashScreen.isDisposed();
	}
}
