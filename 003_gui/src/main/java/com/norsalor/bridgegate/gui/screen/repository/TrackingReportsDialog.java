/*
 * Runs a modal SWT dialog for viewing and editing tracking reports: a tree lists the reports, and
 * a table beside it shows the fields of the selected one, with in-cell editors for name, type,
 * size and the insert, update and key flags. Each tree item carries a TrackingReportEditor that
 * pairs the report as loaded with a working copy. Edits change the working copy and queue its
 * editor in dataSets; removed reports that already existed go to deletedDataSets. Save sends the
 * queued deletes and then the queued reports through GUIServletConnection, stopping at the first
 * failure. The constructor blocks until the window closes because it runs the SWT event loop
 * itself.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Owns a Shell rather than extending one, and builds the whole window from the constructor.
 */
public class TrackingReportsDialog {

	/**
	 * Application-modal window; disposing it ends the event loop in createTrackingReportsDialog.
	 */
	private Shell shell;
	/**
	 * Read and replaced only by menuFont, which needs it to hold a Font before the call; nothing
	 * else in this class assigns it.
	 */
	public Font font;

	/**
	 * Preference node shared by the saved window bounds under property LOCATION and, with /font
	 * appended, by the font chosen in menuFont.
	 */
	public String dialogPrefsKey = "/bridgegate/client/4.0/dialogbase";
	/**
	 * Fallback size used by setShellPostion when no saved bounds exist.
	 */
	public int shellDefaultWidth = 1220;
	public int shellDefaultHeight = 650;

	/**
	 * Taken from the session at construction; the event loop, menuFont and centering use it.
	 */
	private Display display = (Display) Session.getAttribute("DISPLAY");

	private Group topLevel;

	/**
	 * Each tree item holds a TrackingReportEditor as its data. The tree allows multiple selection,
	 * but the panel and the field operations use only the first selected item.
	 */
	private Tree trTree;
	/**
	 * Each row holds the TrackingReportField it shows as its data, so cell edits write straight
	 * into the working copy of the selected report.
	 */
	private Table trackingReportFieldsTable;
	/**
	 * These per-row cell editor widgets are created again on each row selection and disposed when
	 * the table is rebuilt or a field is deleted. They stay null until the first row is selected.
	 */
	private Combo cmbDataType;
	private Button btnDataIsKey, btnDataIsInsert, btnDataIsUpdate;
	/**
	 * Shows the selected report's name; createTrackingReportComposite makes it non-editable.
	 */
	private Text txtReportName;
	/**
	 * Also per-row cell editors, created and disposed together with cmbDataType.
	 */
	private Text txtReportFieldName, txtDataSize;

	/**
	 * Field buttons whose enabled state is set by enableDisableDataFieldDeleteButton and by the
	 * row selection handler, both following the view-only rights attribute.
	 */
	private Button btnAddDataField, btnDeleteDataField, btnUndoChanges;

	/**
	 * Reports to send on Save. Reports loaded from the session join only after an edit, so
	 * unchanged ones are not resent; new and pasted reports join at once.
	 */
	private ArrayList<TrackingReportEditor> dataSets = new ArrayList<TrackingReportEditor>();
	/**
	 * Originals of removed reports that were not created in this dialog. Save sends each as a
	 * delete before any report is saved.
	 */
	private ArrayList<TrackingReport> deletedDataSets = new ArrayList<TrackingReport>();
	/**
	 * Originals of reports made in this dialog, whether new or pasted copies. Membership keeps
	 * deleting them from queueing a server delete and keeps undo from unqueueing them. Lookups
	 * rely on equals and hashCode of TrackingReport.
	 */
	private HashSet<TrackingReport> createdTrackingReports = new HashSet<TrackingReport>();

	/**
	 * Right-hand panel holding the name, the field table and the field buttons. enableAll and
	 * disableAll toggle it as the tree selection changes.
	 */
	private Composite trackingReportComposite;
	private Button btnNew, btnHelp, btnDelete, btnCancel;

	/**
	 * Table column indexes. Column 0 is a narrow blank-icon column, so field data start at 1, and
	 * createTable must add its columns in this order.
	 */
	private static final int FIELD_NAME_IDX = 1;
	private static final int DATA_TYPE_IDX = 2;
	private static final int DATA_SIZE_IDX = 3;
	private static final int DATA_ISINSERT_IDX = 4;
	private static final int DATA_ISUPDATE_IDX = 5;
	private static final int DATA_ISKEY_IDX = 6;

	/**
	 * Types offered in the data type combo besides the row's current type; choosing ALPHA is
	 * stored on the field as varchar.
	 */
	public static final String[] modifyDataTypes = new String[] {
			"ALPHA"};

	/**
	 * Pairs the report as loaded (original) with the working copy that edits change; undo rebuilds
	 * the copy's fields from the original.
	 */
	private class TrackingReportEditor {

		private TrackingReport originalTrackingReport;
		private TrackingReport newTrackingReport;

		public TrackingReportEditor() {
		}

		/**
		 * Builds new TrackingReport objects from both sides of dde through the copy constructor,
		 * so the two editors hold distinct report objects.
		 */
		public TrackingReportEditor(TrackingReportEditor dde) {
			originalTrackingReport = new TrackingReport(dde.getOriginalTrackingReport());
			newTrackingReport = new TrackingReport(dde.getNewTrackingReport());
		}

		public TrackingReport getNewTrackingReport() {
			return newTrackingReport;
		}

		public void setNewTrackingReport(TrackingReport newTrackingReport) {
			this.newTrackingReport = newTrackingReport;
		}

		public TrackingReport getOriginalTrackingReport() {
			return originalTrackingReport;
		}

		public void setOriginalTrackingReport(TrackingReport originalTrackingReport) {
			this.originalTrackingReport = originalTrackingReport;
		}
		
	}

	/**
	 * Builds and opens the dialog, and returns only after it closes, since
	 * createTrackingReportsDialog runs the event loop. Session reports are refreshed before the UI
	 * is built, and the tree is later filled from the session attribute TRACKING_REPORT.
	 */
	public TrackingReportsDialog() {
		Log.debug(getClass(), "Creating tracking reports dialog");
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL);

		// The window title depends on the product brand reported by ClientController.
		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));

		setShellPostion();

		shell.setImage(ImageManager.imgApplicationIcon16);

		// Closing from the window frame saves the bounds. Cancel and a successful Save call
		// dispose directly, which sends no close event, so they leave the stored bounds as they
		// were.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				saveLastPostion();
			}
		});

		// Escape saves the bounds itself before disposing, because dispose alone would not reach
		// the shellClosed listener.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					saveLastPostion();
					shell.dispose();
				}
			}
		});

		Session.refreshTrackingReports();

		// Registered before the UI is built, because building blocks in the event loop; session
		// lookups made while the dialog is open find this instance.
		Session.setAttribute("TRACKING_REPORTS_DIALOG", this);

		createTrackingReportsDialog();

		Utils.changeStyles(shell);
	}

	/**
	 * Builds the header labels, the main group and the bottom button row, fills the group through
	 * createDataTrackingTab, then opens the shell and pumps events until it is disposed.
	 */
	private void createTrackingReportsDialog() {

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_TRACKING_REPORTS_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_TRACKING_REPORTS_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		topLevel = new Group(shell, SWT.NONE);
		topLevel.setText(LocalizedText.getLocalizedString("DIAG_TRACKING_REPORTS_TIT"));

		topLevel.setLayout(new FormLayout());

		btnNew = new Button(shell, SWT.PUSH);
		btnNew.setText(LocalizedText.getLocalizedString("BTN_NEW_TRACKING_REPORT"));
		// New and Delete start disabled in offline mode; the rights check below can only disable
		// them further.
		btnNew.setEnabled(!ClientController.isOffLineMode());

		if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
			btnNew.setEnabled(false);
		}

		btnNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				createNewTrackingReport();
			}
		});

		btnDelete = new Button(shell, SWT.PUSH);
		btnDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_TRACKING_REPORT"));
		btnDelete.setEnabled(!ClientController.isOffLineMode());
		if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
			btnDelete.setEnabled(false);
		}
		btnDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteTrackingReport();
			}
		});

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});

		btnHelp = new Button(shell, SWT.PUSH);
		btnHelp.setText(LocalizedText.getLocalizedString("HELP"));
		btnHelp.setImage(ImageManager.imgHelp16);
		btnHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new HelpDialog("tracking_reports.html");
			}
		});

		// Save has no offline check, only the view-only rights check.
		Button btnOk = new Button(shell, SWT.PUSH);
		btnOk.setText(LocalizedText.getLocalizedString("SAVE"));
		if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
			btnOk.setEnabled(false);
		}

		btnOk.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				// Deletes run first. A failed delete leaves success false, so the save loop below
				// never starts.
				Log.debug(this.getClass(), "<TrackingReportsDialog> Save changes");
				Iterator<TrackingReport> deleteIterator = deletedDataSets.iterator();
				boolean success = true;
				StringBuffer msg = new StringBuffer();

				// The loop stops at the first failed delete, and later queued deletes are not
				// sent.
				while (deleteIterator.hasNext() && success) {
					try {
						TrackingReport tr = deleteIterator.next();
						ArrayList params = new ArrayList();
						// The user name sent with each request is the last login name joined to
						// the local IP address by @.
						tr.setUserName(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
						params.add(tr.toString());
						params.add("DONE");
						// Each request sends the report's string form followed by DONE; the first
						// element of the reply decides the outcome.
						ArrayList<String> retVals = GUIServletConnection.sendRequest("_DTR", params);
						if (retVals != null && retVals.size() > 0) {
							// A delete counts as done when the first reply element is _X0 or _X1;
							// any other value, an empty reply or null ends the loop.
							if (retVals.get(0).equals("_X0") || retVals.get(0).equals("_X1")) {
								continue; // Continue processing deletes.
							}
							success = false;
						} else {
							success = false;
						}
					} catch (Exception e) {
						Log.error(this.getClass(), "<TrackingReportsDialog> Could not save tracking reports");
						success = false;
					}
				}

				if (!success) {
					showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_DELETING_TRACKING_REPORTS"));
				}

				// Each queued editor is checked locally before sending. No fields, or a field list
				// that isValid rejects, fails it without a request. The loop condition also tests
				// success, so the first failure of any kind ends the loop and msg holds at most
				// one line.
				Iterator<TrackingReportEditor> saveIterator = dataSets.iterator();
				while (saveIterator.hasNext() && success) {
					try {
						TrackingReportEditor dde = saveIterator.next();
						ArrayList params = new ArrayList();
						TrackingReport newReport = dde.getNewTrackingReport();
						if (newReport.getFields() == null || newReport.getFields().size() == 0) {
							success = false;
							Log.error(TrackingReportsDialog.class,
									"<TrackingReportDialog> Could not save tracking report with no fields defined");
							msg.append(LocalizedText.getLocalizedString("MSG_NO_TRACKING_REPORT_FIELDS_FOR_REPORT"))
									.append(": ").append(newReport.getName()).append("\n");
							continue;
						}
						if (newReport.getFields() != null && !newReport.isValid()) {
							success = false;
							Log.error(TrackingReportsDialog.class,
									"<TrackingReportDialog> Could not save tracking report with incomplete field defined");
							msg.append(LocalizedText.getLocalizedString("MSG_TRACKING_REPORT_FIELDS_INVALID"))
									.append(": ").append(newReport.getName()).append("\n");
							continue;
						}

						newReport.setUserName(ClientController.getLastLoginUserName() + "@" + Session.getLocalIPAddress());
						params.add(newReport.toString());
						params.add("DONE");
						// A save counts as done only when the first reply element is _X1.
						ArrayList<String> retVals = GUIServletConnection.sendRequest("_STR", params);
						if (retVals != null && retVals.size() > 0) {
							if (retVals.get(0).equals("_X1")) {
								success = true;
							} else {
								Log.error(TrackingReportsDialog.class,
										"<TrackingReportDialog> Could not save tracking report");
								msg.append(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TRACKING_REPORTS"))
										.append(": ").append(newReport.getName()).append("\n");
								success = false;
							}
						} else {
							Log.error(TrackingReportsDialog.class,
									"<TrackingReportDialog> Could not save tracking report");
							msg.append(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TRACKING_REPORTS"))
									.append(": ").append(newReport.getName()).append("\n");
							success = false;
						}
					} catch (Exception e) {
						Log.error(TrackingReportsDialog.class,
								"<TrackingReportDialog> Could not save tracking report");
						msg.append(LocalizedText.getLocalizedString("BOX_ERR_SAVING_TRACKING_REPORTS")).append("\n");
						success = false;
					}
				}

				// On failure the dialog stays open and neither queue is cleared here; on success
				// it closes.
				if (!success) {
					showErrorBox(msg.toString());
				} else {
					shell.dispose();
				}

				// Runs after either outcome, so the session list and the current screen show
				// whatever the server took before a failure.
				Session.refreshTrackingReports();
				SashManager.reloadCurrentScreen();
			}
		});

		// Fixed pixel layout. The header band sits at the top, with title and description left of
		// a 47-pixel swoosh image. The main group runs from 65 pixels down to 32 pixels above the
		// bottom, and a 22-pixel button row sits 25 pixels above the bottom.
		FormLayout form = new FormLayout();

		shell.setLayout(form);
		FormData data;

		data = new FormData();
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

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 65);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -32);
		topLevel.setLayoutData(data);

		// Buttons chain from right to left starting at the right edge: Cancel, Save, Delete, New,
		// each 10 pixels apart. Help is anchored to the left edge.
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnCancel, -10);
		data.height = 22;
		data.width = 70;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnOk, -10);
		data.height = 22;
		data.width = 175;
		btnDelete.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnDelete, -10);
		data.height = 22;
		data.width = 175;
		btnNew.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		data.width = 70;
		data.height = 22;
		btnHelp.setLayoutData(data);

		createDataTrackingTab(topLevel);

		// Set after the tree is filled, so Delete starts disabled when no reports were loaded.
		enableDisableTrackingReportDeleteButton();
		
		// When the status bar can't be reached, the NullPointerException is caught and logged as
		// running standalone.
		try {
			StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_TR_DATA_LOADED"));
		} catch (NullPointerException npe) {
			Log.debug(this.getClass(), "Running standalone");
		}
		shell.open();
		Utils.changeStyles(shell);
		// Blocks here, inside the constructor, until Cancel, Escape, a successful Save or the
		// window frame disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Resets both queues, then makes one tree item per report. Each item gets an editor whose
	 * working copy is built with the copy constructor. A null list leaves the tree empty, and
	 * loaded reports are not queued.
	 */
	private void populateTrackingReportTree(List<TrackingReport> trackingReportList) {
		dataSets = new ArrayList<TrackingReportEditor>();
		deletedDataSets = new ArrayList<TrackingReport>();
		if (trackingReportList != null) {
			Iterator<TrackingReport> trackingReportIterator = trackingReportList.iterator();
			while (trackingReportIterator.hasNext()) {
				TrackingReport tr = trackingReportIterator.next();
				TrackingReportEditor dde = new TrackingReportEditor();
				dde.setOriginalTrackingReport(tr);
				dde.setNewTrackingReport(new TrackingReport(tr));

				TreeItem ti = new TreeItem(trTree, SWT.NONE);
				ti.setText(dde.getNewTrackingReport().getName());
				ti.setImage(ImageManager.imgCustomDBField16);
				ti.setData(dde);
			}
		}
	}

	/**
	 * Lays out two labels across the top, the report tree 150 pixels wide on the left and the
	 * field panel to its right. It then selects the first report, if any, so the panel opens
	 * filled.
	 */
	private void createDataTrackingTab(Composite comp) {
		Log.debug(this.getClass(), "Creating data tracking group");

		trTree = new Tree(comp, SWT.BORDER | SWT.MULTI);

		trTree.setMenu(MenubarManager.getTrackingReportPopupMenu(trTree, trTree));
		trTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectTrackingReport();
			}
		});

		// Rebuilds the popup menu from MenubarManager on each right-button press (button 3)
		// instead of reusing the one set above.
		trTree.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {

				int i = e.button;

				if (i == 3) {

					Menu m1 = MenubarManager.getTrackingReportPopupMenu(trTree, trTree);
					trTree.setMenu(m1);

				}

			}

		});

		setTreeListeners();

		// Unchecked cast: the session attribute is expected to hold a List of TrackingReport, or
		// null.
		populateTrackingReportTree((List<TrackingReport>) Session.getAttribute("TRACKING_REPORT"));

		

		Label label = new Label(comp, SWT.NONE);
		label.setText(LocalizedText.getLocalizedString("LBL_CREATE_TRACKING_REPORT_HERE"));
		
		
		Label label2 = new Label(comp, SWT.NONE);
		label2.setText(LocalizedText.getLocalizedString("LBL_CREATE_TRACKING_REPORT_COPY_PASTE"));

		trackingReportComposite = new Composite(comp, SWT.NONE);
		trackingReportComposite.setLayout(new FormLayout());

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		label2.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(0, 5);
		data.width = 150;
		data.bottom = new FormAttachment(100, -10);
		trTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label2, 10);
		data.left = new FormAttachment(trTree, 10);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(100, -10);
		trackingReportComposite.setLayoutData(data);

		createTrackingReportComposite(trackingReportComposite);

		Utils.changeStyles(trackingReportComposite);

		// Selecting from code does not fire the tree's Selection listener, so selectTrackingReport
		// is called directly.
		if (trTree != null && !trTree.isDisposed() && trTree.getItems() != null && trTree.getItems().length > 0) {
			trTree.setSelection((trTree.getItems())[0]);
			selectTrackingReport();
		}

	}

	/**
	 * Keyboard shortcuts on the tree: Delete removes the selected reports, and copy and paste go
	 * through the session clipboard attributes.
	 */
	private void setTreeListeners() {
		trTree.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				char c = e.character;
				if (c == SWT.DEL)
					deleteTrackingReport();
				if (c == 3)  // Control-C
					copyTrackingReport();
				if (c == 22)  // Control-V
					pasteTrackingReport();

			}
		});
	}

	/**
	 * Builds the seven-column field table, which starts disabled until a report is selected, plus
	 * one TableEditor per editable column. Selecting a row replaces all six cell editors with
	 * fresh widgets bound to that row and its TrackingReportField.
	 */
	public void createTable(Composite parent) {
		trackingReportFieldsTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		trackingReportFieldsTable.setLinesVisible(true);
		trackingReportFieldsTable.setHeaderVisible(true);
		trackingReportFieldsTable.setEnabled(false);

		TableColumn column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString(""));
		column.setWidth(10);
		column.setResizable(false);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_FLD_NAME"));
		column.setResizable(true);
		column.setWidth(130);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_DATA_TYPE"));
		column.setResizable(true);
		column.setWidth(130);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_DATA_SIZE"));
		column.setResizable(true);
		column.setWidth(130);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_DATA_IS_INSERT"));
		column.setResizable(true);
		column.setWidth(130);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_DATA_IS_UPDATE"));
		column.setResizable(true);
		column.setWidth(130);

		column = new TableColumn(trackingReportFieldsTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("LBL_DATA_IS_KEY"));
		column.setResizable(true);
		column.setWidth(130);

		// Created once and reused. Each keeps only the widget last set on it, which the selection
		// handler disposes before placing new ones.
		final TableEditor edtDataType = new TableEditor(trackingReportFieldsTable);
		final TableEditor edtDataField = new TableEditor(trackingReportFieldsTable);
		final TableEditor edtDataSize = new TableEditor(trackingReportFieldsTable);
		final TableEditor edtDataIsInsert = new TableEditor(trackingReportFieldsTable);
		final TableEditor edtDataIsUpdate = new TableEditor(trackingReportFieldsTable);
		final TableEditor edtDataIsKey = new TableEditor(trackingReportFieldsTable);

		edtDataType.horizontalAlignment = SWT.LEFT;
		edtDataType.grabHorizontal = true;
		edtDataType.minimumWidth = 50;

		edtDataField.horizontalAlignment = SWT.LEFT;
		edtDataField.grabHorizontal = true;
		edtDataField.minimumWidth = 50;

		edtDataSize.horizontalAlignment = SWT.LEFT;
		edtDataSize.grabHorizontal = true;
		edtDataSize.minimumWidth = 50;

		edtDataIsInsert.horizontalAlignment = SWT.LEFT;
		edtDataIsInsert.grabHorizontal = true;
		edtDataIsInsert.minimumWidth = 50;

		edtDataIsUpdate.horizontalAlignment = SWT.LEFT;
		edtDataIsUpdate.grabHorizontal = true;
		edtDataIsUpdate.minimumWidth = 50;

		edtDataIsKey.horizontalAlignment = SWT.LEFT;
		edtDataIsKey.grabHorizontal = true;
		edtDataIsKey.minimumWidth = 50;

		trackingReportFieldsTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Old editors are disposed first, so no widget stays over the previously selected
				// row.
				Control oldEditor = edtDataType.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				oldEditor = edtDataField.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				oldEditor = edtDataSize.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				oldEditor = edtDataIsInsert.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				oldEditor = edtDataIsUpdate.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				oldEditor = edtDataIsKey.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				final TableItem item = (TableItem) e.item;
				String fName = (item != null ? item.getText(FIELD_NAME_IDX) : null);

				// A selection event without an item disables field delete and creates no editors.
				if (item == null) {
					btnDeleteDataField.setEnabled(false);
					return;
				} else if (btnDeleteDataField != null && !btnDeleteDataField.isDisposed()) {
					if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
						btnDeleteDataField.setEnabled(false);
						btnAddDataField.setEnabled(false);
						btnUndoChanges.setEnabled(false);
					} else {
						btnDeleteDataField.setEnabled(true);
						btnAddDataField.setEnabled(true);
						btnUndoChanges.setEnabled(true);
					}
				}

				// These widgets are children of the table and are also kept in fields, so
				// setTrackingReportPanel, deleteDataField and undo can dispose them.
				cmbDataType = new Combo(trackingReportFieldsTable, SWT.READ_ONLY);
				txtReportFieldName = new Text(trackingReportFieldsTable, SWT.BORDER);
				txtDataSize = new Text(trackingReportFieldsTable, SWT.BORDER);
				btnDataIsInsert = new Button(trackingReportFieldsTable, SWT.CHECK);
				btnDataIsUpdate = new Button(trackingReportFieldsTable, SWT.CHECK);
				btnDataIsKey = new Button(trackingReportFieldsTable, SWT.CHECK);

				// Slot 0 holds the row's current type only when it is not exactly equal to an
				// entry of modifyDataTypes; a null slot is skipped when filling the combo.
				// Example: a row showing integer gives {integer, ALPHA}.
				String[] dataTypes = new String[modifyDataTypes.length + 1];

				final String currentDataType = item.getText(DATA_TYPE_IDX);
				final String currentFieldName = item.getText(FIELD_NAME_IDX);
				txtReportFieldName.setText(currentFieldName);
				final String currentDataSize = item.getText(DATA_SIZE_IDX);
				final String currentDataIsInsert = item.getText(DATA_ISINSERT_IDX);
				final String currentDataIsUpdate = item.getText(DATA_ISUPDATE_IDX);
				final String currentDataIsKey = item.getText(DATA_ISKEY_IDX);

				boolean alreadyAdded = false;
				dataTypes[0] = null;
				for (int i = 0; i < modifyDataTypes.length; i++) {
					if (modifyDataTypes[i].equals(currentDataType))
						alreadyAdded = true;
					dataTypes[i + 1] = modifyDataTypes[i];
				}

				if (!alreadyAdded) {
					dataTypes[0] = currentDataType;
				}

				for (int i = 0; i < dataTypes.length; i++) {
					if (dataTypes[i] != null)
						cmbDataType.add(LocalizedText.getLocalizedString(dataTypes[i], Locale.getDefault(), false));
				}
				// Shows the current type in lower case, matching how setTrackingReportPanel writes
				// the cell.
				cmbDataType.setText(currentDataType != null ? currentDataType.toLowerCase() : "");

				// Maps the localized combo text back through FieldType. An unknown text falls back
				// to ALPHA, and ALPHA in any case is stored as varchar. Example: picking the ALPHA
				// entry stores varchar on the field while the cell shows the combo text.
				cmbDataType.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						item.setText(DATA_TYPE_IDX, cmbDataType.getText());

						TrackingReportField field = (TrackingReportField) item.getData();
						String newDataType = FieldType.getFieldTypeFromLocalizedType(cmbDataType.getText());
						if (newDataType != null)
							newDataType = newDataType.toLowerCase();
						else
							newDataType = "ALPHA";

						if ("ALPHA".equalsIgnoreCase(newDataType)) {
							newDataType = "varchar";
						}

						field.setDataType(newDataType != null ? newDataType.toLowerCase() : "varchar");

						// Marks the report as changed; the contains check keeps each editor in
						// dataSets once.
						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				// focusGained puts back the name captured when the row was selected. focusLost
				// writes the text to the cell and the field, then queues the report.
				txtReportFieldName.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent fe) {
						txtReportFieldName.setText(currentFieldName);
					}

					public void focusLost(FocusEvent fe) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						item.setText(FIELD_NAME_IDX, txtReportFieldName.getText());

						TrackingReportField field = (TrackingReportField) item.getData();
						field.setFieldName(txtReportFieldName.getText());

						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				edtDataType.setEditor(cmbDataType, item, DATA_TYPE_IDX);

				edtDataField.setEditor(txtReportFieldName, item, FIELD_NAME_IDX);

				// Restores the captured size when the text widget raises a Selection event.
				txtDataSize.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						txtDataSize.setText(currentDataSize);
					}
				});

				txtDataSize.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent fe) {
						txtDataSize.setText(currentDataSize);
					}

					// A size that is null or fails TextUtil.isIntegralNumeric is replaced by a
					// default: 11 for INTEGER, 20 for BIGINT and 200 otherwise. Example: rejected
					// text on a BIGINT field stores and shows 20.
					public void focusLost(FocusEvent fe) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						TrackingReportField field = (TrackingReportField) item.getData();

						String sizeStr = txtDataSize.getText();
						if (sizeStr == null || !TextUtil.isIntegralNumeric(sizeStr)) {
							sizeStr = "200";
							if ("INTEGER".equalsIgnoreCase(field.getDataType()))
								sizeStr = "11";
							if ("BIGINT".equalsIgnoreCase(field.getDataType()))
								sizeStr = "20";
						}
						item.setText(DATA_SIZE_IDX, sizeStr);
						field.setSize(sizeStr);

						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				btnDataIsInsert.pack();
				// A box starts checked when its cell reads Y or TRUE; a click writes Y or N back
				// to the cell and sets the matching field flag.
				btnDataIsInsert.setSelection((currentDataIsInsert != null && (currentDataIsInsert.equals("Y") || currentDataIsInsert.equals("TRUE"))));
				btnDataIsInsert.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						item.setText(DATA_ISINSERT_IDX, btnDataIsInsert.getSelection() ? "Y" : "N");

						TrackingReportField field = (TrackingReportField) item.getData();
						field.setInsert(btnDataIsInsert.getSelection());

						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				btnDataIsUpdate.pack();
				btnDataIsUpdate.setSelection((currentDataIsUpdate != null && (currentDataIsUpdate.equals("Y") || currentDataIsUpdate.equals("TRUE"))));
				btnDataIsUpdate.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						item.setText(DATA_ISUPDATE_IDX, btnDataIsUpdate.getSelection() ? "Y" : "N");

						TrackingReportField field = (TrackingReportField) item.getData();
						field.setUpdate(btnDataIsUpdate.getSelection());

						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				btnDataIsKey.pack();
				btnDataIsKey.setSelection((currentDataIsKey != null && (currentDataIsKey.equals("Y") || currentDataIsKey.equals("TRUE"))));
				btnDataIsKey.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						TableItem item = getSelectedTableItem(trackingReportFieldsTable);
						item.setText(DATA_ISKEY_IDX, btnDataIsKey.getSelection() ? "Y" : "N");

						TrackingReportField field = (TrackingReportField) item.getData();
						field.setKey(btnDataIsKey.getSelection());

						TreeItem treeItem = getSelectedTreeItem(trTree);
						TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
						if (!dataSets.contains(dde))
							dataSets.add(dde);
					}
				});

				// The size and flag editors are bound last, after their listeners are attached.
				edtDataSize.setEditor(txtDataSize, item, DATA_SIZE_IDX);
				edtDataIsInsert.setEditor(btnDataIsInsert, item, DATA_ISINSERT_IDX);
				edtDataIsUpdate.setEditor(btnDataIsUpdate, item, DATA_ISUPDATE_IDX);
				edtDataIsKey.setEditor(btnDataIsKey, item, DATA_ISKEY_IDX);
			}
		});

	}

	/**
	 * Fills the right panel with the non-editable name text, the field table, and the Add, Delete
	 * and Undo buttons stacked to the table's right. The three buttons start disabled and are
	 * enabled by the row selection handler or by enableDisableDataFieldDeleteButton.
	 */
	public void createTrackingReportComposite(Composite _trackingReportComposite) {

		Label label = new Label(_trackingReportComposite, SWT.NONE);
		label.setText("Tracking Report Name");

		txtReportName = new Text(_trackingReportComposite, SWT.BORDER);
		// enableAll later enables this control but leaves it non-editable, so its text can be
		// selected with textBoxListener but not typed.
		txtReportName.setEditable(false);
		txtReportName.setEnabled(false);
		
		txtReportName.addKeyListener(textBoxListener);

		txtReportName.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			// Copies the text into the selected tree item as each key is released.
			public void keyReleased(KeyEvent e) {
				TreeItem item = getSelectedTreeItem(trTree);
				item.setText(txtReportName.getText());
			}
		});

		// On focus loss the name is written to the working copy; a blank name shows an error and
		// pulls focus back.
		txtReportName.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				setReportName();
			}
		});

		createTable(_trackingReportComposite);

		btnAddDataField = new Button(_trackingReportComposite, SWT.PUSH);
		btnAddDataField.setText(LocalizedText.getLocalizedString("LBL_ADD_DATA_FIELD"));
		btnAddDataField.setEnabled(false);
		btnAddDataField.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				addNewDataField();
			}
		});

		btnDeleteDataField = new Button(_trackingReportComposite, SWT.PUSH);
		btnDeleteDataField.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_FIELD"));
		btnDeleteDataField.setEnabled(false);
		btnDeleteDataField.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				deleteDataField();
			}
		});

		btnUndoChanges = new Button(_trackingReportComposite, SWT.PUSH);
		btnUndoChanges.setText(LocalizedText.getLocalizedString("BTN_UNDO_ALL_CHANGES"));
		btnUndoChanges.setEnabled(false);
		btnUndoChanges.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				undoTrackingReportChanges();
			}
		});

		// The table is still empty here, so this disables field delete.
		enableDisableDataFieldDeleteButton();

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(label, 5);
		data.right = new FormAttachment(100, -10);
		txtReportName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtReportName, 10);
		data.left = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		trackingReportFieldsTable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtReportName, 10);
		data.left = new FormAttachment(trackingReportFieldsTable, 5);
		data.right = new FormAttachment(100, -10);
		btnAddDataField.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddDataField, 5);
		data.left = new FormAttachment(trackingReportFieldsTable, 5);
		data.right = new FormAttachment(100, -10);
		btnDeleteDataField.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnDeleteDataField, 5);
		data.left = new FormAttachment(trackingReportFieldsTable, 5);
		data.right = new FormAttachment(100, -10);
		btnUndoChanges.setLayoutData(data);

	}

	/**
	 * Blocks until the user closes the error box; used for validation, delete and save failures.
	 */
	private void showErrorBox(String msg) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(msg);
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));

		box.open();
	}

	/**
	 * Compares the name, ignoring case, against every top-level tree item. Example: an existing
	 * Sales_Report blocks sales_report.
	 */
	private boolean isDuplicateName(String name, Tree tree) {

		boolean duplicate = false;

		TreeItem[] items = tree.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equalsIgnoreCase(name))
				duplicate = true;
		}

		return duplicate;
	}

	/**
	 * Accepts only non-blank names made of letters, digits and underscores;
	 * Character.isLetterOrDigit also admits non-ASCII letters. Example: Order_2 passes, while
	 * Order-2, a blank and null fail.
	 */
	private boolean isValidName(String name) {

		boolean valid = true;

		if (name != null && name.trim().length() > 0) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_')
					valid = false;
			}
		} else
			valid = false;

		return valid;
	}

	/**
	 * Reopens the name dialog until it returns a name that passes every check, or null on cancel;
	 * the type comes from the same dialog, and hideType is passed to it. The pair is returned even
	 * when the name is null, so callers test the first element.
	 */
	private Tuple2<String, String> getNewTrackingReportName(boolean hideType) {
		boolean done = false;
		String proposedName = null;
		String reportType = null;

		while (true) {
			TrackingReportTextDialog dlgNewReportName = new TrackingReportTextDialog(hideType);

			dlgNewReportName.setTitle(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_NAME"));
			dlgNewReportName.setDescription(LocalizedText.getLocalizedString("LBL_NEW_TRACKING_REPORT_NAME_DESCRIPTION"));
			dlgNewReportName.setPrompt(LocalizedText.getLocalizedString("LBL_NEW_TRACKING_REPORT_NAME"));
			dlgNewReportName.displayCancelButton(true);
			proposedName = dlgNewReportName.getString();
			reportType = dlgNewReportName.getType();

			if (proposedName != null) {
				if (!isValidName(proposedName)) {
					showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_INVALID_TR_NAME"));
				} else if (isDuplicateName(proposedName, trTree)) {
					showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_DUPLICATE_TR_NAME"));
				} else {
					done = true;
				}
				// The limit is checked on the trimmed name after the other checks. A 50-character
				// name with a hyphen therefore shows two error boxes before the dialog reopens.
				if (proposedName.trim().length() > 45)
				{
					done = false;
					showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_TR_NAME_EXCEED_LIMIT"));
				}
				if (!done)
					continue;
			}

			break;
		}

		return new Tuple2<String, String>(proposedName, reportType);
	}

	/**
	 * Asks for a name and type, then builds the original and the working copy with the session
	 * account, a generated table name and the type. The editor is queued and its original is
	 * marked as created here. Default fields follow by type: EDI gets the EDI column set, while
	 * HL7 and any other type get the same three resolve columns on top of the common three.
	 */
	public void createNewTrackingReport() {
		Log.debug(this.getClass(), "Creating new tracking report");
		TrackingReportEditor dde = new TrackingReportEditor();

		Tuple2<String, String> proposedNameAndType = getNewTrackingReportName(false);

		String proposedName = proposedNameAndType.getFirst();
		String proposedType = proposedNameAndType.getSecond();
		if (proposedName == null)
			return;

		TrackingReport originalTrackingReport = new TrackingReport(proposedName);
		originalTrackingReport.setAccountName((String) Session.getAttribute("ACCOUNT_NAME"));
		originalTrackingReport.setTableName(TrackingReport.generateTableName(originalTrackingReport));
		originalTrackingReport.setType(proposedType);
		dde.setOriginalTrackingReport(originalTrackingReport);
		// Recorded so that deleting this report before saving sends no server delete for a report
		// the server never had.
		createdTrackingReports.add(originalTrackingReport);

		TrackingReport newTrackingReport = new TrackingReport(originalTrackingReport);
		newTrackingReport.setAccountName((String) Session.getAttribute("ACCOUNT_NAME"));
		newTrackingReport.setTableName(TrackingReport.generateTableName(newTrackingReport));
		newTrackingReport.setType(proposedType);
		dde.setNewTrackingReport(newTrackingReport);
		dataSets.add(dde);

		TreeItem item = new TreeItem(trTree, SWT.NONE);
		item.setText(dde.getNewTrackingReport().getName());
		item.setImage(ImageManager.imgCustomDBField16);
		item.setData(dde);

		// The defaults add rows to the table while the previous report is still shown;
		// selectTrackingReport below rebuilds the table from the new report and replaces those
		// rows.
		if ("EDI".equalsIgnoreCase(proposedType))
			addDefaultEDIDataFields(item);
		else if ("HL7".equalsIgnoreCase(proposedType))
			addDefaultHL7DataFields(item);
		else
			addDefaultOtherDataFields(item);

		trTree.setSelection(new TreeItem[] {item});
		selectTrackingReport();
		enableDisableTrackingReportDeleteButton();

	}

	/**
	 * Stores the selected TreeItems themselves in the session with source COPY. Paste reads each
	 * item's editor when it runs, so edits made in between are pasted, and items disposed since
	 * are skipped.
	 */
	public void copyTrackingReport() {
		TreeItem[] items = trTree.getSelection();
		if (items.length > 0) {
			Session.setAttribute("TRACKING_REPORTS_CLIPBOARD", items);
			Session.setAttribute("TRACKING_REPORTS_CLIPBOARD_SOURCE", "COPY");
		} else {
			Session.setAttribute("TRACKING_REPORTS_CLIPBOARD", null);
			Session.setAttribute("TRACKING_REPORTS_CLIPBOARD_SOURCE", null);
			showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_COPY"));
		}
	}

	/**
	 * Needs a clipboard source, then asks for a name with the type hidden and handles each
	 * clipboard item. CUT re-adds the item's own editor under a new tree item and disposes the
	 * clipboard items at the end. COPY builds a new report with no id, queues it, marks it as
	 * created and copies every field. An exception for one item is swallowed and the next item is
	 * tried.
	 */
	public void pasteTrackingReport() {

		final String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("TRACKING_REPORTS_CLIPBOARD_SOURCE");
		if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
			showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_PASTE"));
			return;
		}

		Tuple2<String, String> proposedNameAndType = getNewTrackingReportName(true);

		String proposedName = proposedNameAndType.getFirst();
		if (proposedName == null)
			return;

		TreeItem[] clipboardItems = (TreeItem[]) Session.getAttribute("TRACKING_REPORTS_CLIPBOARD");

		if (clipboardItems == null)
			return;

		for (int i = 0; i < clipboardItems.length; i++) {
			TreeItem clipboardItem = clipboardItems[i];
			if (clipboardItem.isDisposed())
				continue;
			TrackingReportEditor tr = (TrackingReportEditor) clipboardItem.getData();
       try {
			if (SOURCE_TO_PASTE_FROM.equals("CUT")) {				
				TreeItem item = new TreeItem(trTree, SWT.NONE);
				item.setText(tr.getNewTrackingReport().getName());
				item.setData(tr);
				item.setImage(ImageManager.imgCustomDBField16);
				trTree.setSelection(new TreeItem[]{item});
				dataSets.add(tr);
			} else if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
				
				TrackingReportEditor testTR = tr;
				TrackingReportEditor newTR = new TrackingReportEditor();
				

				// Fallback name made from the copy prefix and the source name; used only when
				// proposedName is empty.
				String tempProposedName = createNewItemName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+  " " +tr.getNewTrackingReport().getName(), trTree.getItems());
				
				if(proposedName == null || proposedName.isEmpty()){
					proposedName = tempProposedName;
				}
				// Each copied item gets the dialog name made unique among the tree items. Example:
				// pasting two items as Rep gives Rep, then Rep1.
				TrackingReport originalTrackingReport = new TrackingReport(createNewItemName(proposedName, trTree.getItems()));
				originalTrackingReport.setAccountName((String) Session.getAttribute("ACCOUNT_NAME"));
				originalTrackingReport.setId(null);
				newTR.setOriginalTrackingReport(originalTrackingReport);
				createdTrackingReports.add(originalTrackingReport);

				TrackingReport newTrackingReport = new TrackingReport(originalTrackingReport);
				newTrackingReport.setAccountName((String) Session.getAttribute("ACCOUNT_NAME"));
				newTrackingReport.setId(null);
				newTR.setNewTrackingReport(newTrackingReport);
				dataSets.add(newTR);
				
				TreeItem item = new TreeItem(trTree, SWT.NONE);
				item.setText(newTR.getNewTrackingReport().getName());
				item.setImage(ImageManager.imgCustomDBField16);
				item.setData(newTR);
				
				// Selecting now shows the still-empty field list; the selectTrackingReport call
				// after the loop shows the copied fields.
				trTree.setSelection(new TreeItem[]{item});
				selectTrackingReport();
				enableDisableTrackingReportDeleteButton();
				
				ArrayList fields = testTR.getNewTrackingReport().getFields();
				Iterator itr = fields.iterator();
				System.out.println("before while loop");
				while(itr.hasNext()) {
					TrackingReportField itrField = (TrackingReportField)itr.next();
					TrackingReportField newField = new TrackingReportField();
					newField.setDataType(itrField.getDataType());
					// A copied int type, in any case, becomes INTEGER; all other types are kept as
					// they are.
					if("int".equalsIgnoreCase(newField.getDataType()))
						newField.setDataType("INTEGER");
					newField.setFieldName(itrField.getFieldName());
					newField.setSize(itrField.getSize());
					newField.setKey(itrField.isKey());
					newField.setUpdate(itrField.isUpdate());
					newField.setInsert(itrField.isInsert());
					
					newTR.getNewTrackingReport().getFields().add(newField);
					
				// newTR was added to dataSets above, so containsField finds it and no second entry
				// is added.
				if ( !containsField(dataSets, newTR, newField) ) {
					System.out.println("add the tracking report");
					dataSets.add(newTR);
				}
				}
			}
		}catch(Exception e){}
		}
		selectTrackingReport();
		// The cut sources are disposed only after all of them have been re-added.
		if (SOURCE_TO_PASTE_FROM.equals("CUT")) {
			for (int i = 0; i < clipboardItems.length; i++) {
				clipboardItems[i].dispose();
			}
			
		}
		
	}
	
	/**
	 * Returns proposedName unless a sibling has exactly that text, compared case-sensitively. In
	 * that case a trailing digit is raised by one, or else 1 is appended, and the result is
	 * checked again recursively. Example: with siblings Rep and Rep1, Rep becomes Rep1 and then
	 * Rep2; Rep9 becomes Rep10.
	 */
	private String createNewItemName(String proposedName, TreeItem[] siblings){
		
		if(siblings==null || siblings.length == 0)
			return proposedName;

		for(int i=0;i<siblings.length;i++){
			TreeItem sibling=siblings[i];
			if (sibling.getText().equals(proposedName)) {
					String suffix = proposedName.substring(proposedName.length() - 1);
					try {
						int index = Integer.parseInt(suffix);
						String s = proposedName.substring(0,
								proposedName.length() - 1);
						index++;
						s += index;
						return createNewItemName(s, siblings); // Check new name
					} catch (NumberFormatException e) {
						String s = proposedName + "1";
						return createNewItemName(s, siblings);
					}
			}
			
		}
		
		return proposedName;
	}

	/**
	 * Confirms with the names of all selected reports. On Yes, each is queued for a server delete
	 * unless created here, removed from dataSets and taken out of the tree. Afterwards the panel
	 * is cleared and disabled when dataSets is empty; otherwise the first tree item is selected.
	 */
	public void deleteTrackingReport() {
		Log.debug(this.getClass(), "Deleting tracking report");
		TreeItem[] items = trTree.getSelection();
		if (items != null && items.length > 0) {
			StringBuffer sb = new StringBuffer(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
			if (items.length > 1) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];

					TrackingReportEditor tr = (TrackingReportEditor) item.getData();
					sb.append("[Tracking report:" + tr.getNewTrackingReport().getName() + "]");
				}
			} else {
				TreeItem item = items[0];

				TrackingReportEditor tr = (TrackingReportEditor) item.getData();
				sb.append("[Tracking Report:" + tr.getNewTrackingReport().getName() + "]");
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			box.setMessage(sb.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();

			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];

				TrackingReportEditor tr = (TrackingReportEditor) item.getData();
				// On No nothing is removed, but the panel is still refreshed below.
				if (result == SWT.YES) {
					if (!createdTrackingReports.contains(tr.getOriginalTrackingReport()))
						deletedDataSets.add(tr.getOriginalTrackingReport());
					dataSets.remove(tr);
					item.dispose();
				}
			}
			if (dataSets.size() == 0) {
				TableItem[] tableItems = trackingReportFieldsTable.getItems();

				for (int i = 0; i < tableItems.length; i++) {
					tableItems[i].dispose();
				}
				disableAll(trackingReportComposite);
			} else {
				items = trTree.getItems();
				trTree.setSelection(new TreeItem[] {items[0]});
				selectTrackingReport();
			}

			enableDisableTrackingReportDeleteButton();
		} else {
			showErrorBox(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
		}
	}

	/**
	 * Returns the first selected item or null; callers that call getData on the result expect a
	 * selection.
	 */
	private TreeItem getSelectedTreeItem(Tree tree) {
		TreeItem[] items = tree.getSelection();

		TreeItem item = null;
		if (items != null && items.length > 0) {
			item = items[0];
		}

		return item;
	}

	private TableItem getSelectedTableItem(Table table) {
		TableItem[] items = table.getSelection();

		TableItem item = null;
		if (items != null && items.length > 0) {
			item = items[0];
		}

		return item;
	}

	/**
	 * Recurses into nested composites. An SWT Table is a Composite, so the field table and its
	 * cell editors are enabled too.
	 */
	private void enableAll(Composite c) {
		c.setEnabled(true);
		Control[] co = c.getChildren();
		for (int i = 0; i < co.length; i++) {
			if (co[i] instanceof Composite) {
				enableAll((Composite) co[i]);
			} else {
				co[i].setEnabled(true);
			}
		}
	}

	/**
	 * Disables every non-composite descendant and leaves each composite itself enabled.
	 */
	private void disableAll(Composite c) {
		c.setEnabled(true);
		Control[] co = c.getChildren();
		for (int i = 0; i < co.length; i++) {
			if (co[i] instanceof Composite) {
				disableAll((Composite) co[i]);
			} else {
				co[i].setEnabled(false);
			}
		}
	}

	/**
	 * Shows the working copy of the first selected report; with no selection the panel's controls
	 * are disabled.
	 */
	public void selectTrackingReport() {
		Log.debug(this.getClass(), "Tracking Report selected");
		TreeItem item = getSelectedTreeItem(trTree);
		if (item != null) {
			enableAll(trackingReportComposite);

			TrackingReportEditor tr = (TrackingReportEditor) item.getData();
			Log.debug(this.getClass(), "Setting selected tracking report to " + tr.getNewTrackingReport().getName());
			setTrackingReportPanel(tr.getNewTrackingReport());

			enableDisableDataFieldDeleteButton();
		} else {
			disableAll(trackingReportComposite);
		}

	}

	private void setReportName() {
		TreeItem t = getSelectedTreeItem(trTree);
		setReportName(t);
	}

	/**
	 * A blank name keeps the old one and forces focus back to the text; t must be non-null.
	 */
	private void setReportName(TreeItem t) {
		String name = txtReportName.getText();
		if (name != null && name.trim().length() > 0) {
			t.setText(name);
			TrackingReportEditor tr = (TrackingReportEditor) t.getData();
			tr.getNewTrackingReport().setName(name);
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NAME_FOR_TR"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			txtReportName.forceFocus();
		}
	}

	/**
	 * Rebuilds the table from tr's fields, which must be non-null. Old rows and any open cell
	 * editors are disposed first, so no editor stays bound to a removed row.
	 */
	public void setTrackingReportPanel(TrackingReport tr) {
		Log.debug(this.getClass(), "Setting tracking report panel");
		txtReportName.setText(tr.getName());

		TableItem[] items = trackingReportFieldsTable.getItems();

		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}

		if (cmbDataType != null)
			cmbDataType.dispose();

		if (txtReportFieldName != null)
			txtReportFieldName.dispose();

		if (txtDataSize != null)
			txtDataSize.dispose();

		if (btnDataIsInsert != null)
			btnDataIsInsert.dispose();

		if (btnDataIsUpdate != null)
			btnDataIsUpdate.dispose();

		if (btnDataIsKey != null)
			btnDataIsKey.dispose();

		Iterator<TrackingReportField> i = tr.getFields().iterator();
		while (i.hasNext()) {
			TableItem ti = new TableItem(trackingReportFieldsTable, SWT.NONE);
			TrackingReportField field = i.next();

			ti.setImage(0, ImageManager.imgTableRowBlank16);
			ti.setText(FIELD_NAME_IDX, field.getFieldName());
			ti.setText(DATA_TYPE_IDX, LocalizedText.getLocalizedString(field.getDataType(), Locale.getDefault(), false).toLowerCase());
			// Size is shown only for VARCHAR, INTEGER and BIGINT, defaulting to 200, 11 or 20 when
			// it is missing or not integral; other types leave the size cell empty.
			if ("VARCHAR".equalsIgnoreCase(field.getDataType()) || "INTEGER".equalsIgnoreCase(field.getDataType())
					|| "BIGINT".equalsIgnoreCase(field.getDataType())) {
				String sizeStr = field.getSize();
				if (sizeStr == null || !TextUtil.isIntegralNumeric(sizeStr)) {
					sizeStr = "200";
					if ("INTEGER".equalsIgnoreCase(field.getDataType()))
						sizeStr = "11";
					if ("BIGINT".equalsIgnoreCase(field.getDataType()))
						sizeStr = "20";
				}
				ti.setText(DATA_SIZE_IDX, sizeStr);
			}
			ti.setText(DATA_ISINSERT_IDX, (field.isInsert() ? "Y" : "N"));
			ti.setText(DATA_ISUPDATE_IDX, (field.isUpdate() ? "Y" : "N"));
			ti.setText(DATA_ISKEY_IDX, (field.isKey() ? "Y" : "N"));
			ti.setData(field);
		}
	}

	/**
	 * Adds a row and adds the field to the report's working copy; a null field or name is ignored.
	 * containsField is true once the editor is queued, which createNewTrackingReport does first,
	 * so the editor is not added twice.
	 */
	private void addDefaultDataField(TreeItem item, TrackingReportField newField) {
		if (newField == null || newField.getFieldName() == null)
			return;

		TableItem newFieldItem = new TableItem(trackingReportFieldsTable, SWT.NONE);
		newFieldItem.setImage(0, ImageManager.imgTableRowBlank16);
		newFieldItem.setText(FIELD_NAME_IDX, newField.getFieldName());
		newFieldItem.setText(DATA_TYPE_IDX,
				LocalizedText.getLocalizedString(newField.getDataType(), Locale.getDefault(), false).toLowerCase());
		if ("VARCHAR".equalsIgnoreCase(newField.getDataType()) || "INTEGER".equalsIgnoreCase(newField.getDataType())
				|| "BIGINT".equalsIgnoreCase(newField.getDataType())) {
			String sizeStr = newField.getSize();
			if (sizeStr == null || !TextUtil.isIntegralNumeric(sizeStr)) {
				sizeStr = "200";
				if ("INTEGER".equalsIgnoreCase(newField.getDataType()))
					sizeStr = "11";
				if ("BIGINT".equalsIgnoreCase(newField.getDataType()))
					sizeStr = "20";
			}
			newFieldItem.setText(DATA_SIZE_IDX, sizeStr);
		}
		newFieldItem.setText(DATA_ISINSERT_IDX, (newField.isInsert() ? "Y" : "N"));
		newFieldItem.setText(DATA_ISUPDATE_IDX, (newField.isUpdate() ? "Y" : "N"));
		newFieldItem.setText(DATA_ISKEY_IDX, (newField.isKey() ? "Y" : "N"));
		newFieldItem.setData(newField);

		TrackingReportEditor dde = (TrackingReportEditor) item.getData();
		dde.getNewTrackingReport().getFields().add(newField);
		if (!containsField(dataSets, dde, newField))
			dataSets.add(dde);
	}

	/**
	 * Common columns for every new report: ID and BG_TRANS_ID as BIGINT of size 20, and
	 * BG_TIMESTAMP as TIMESTAMP with no size. Each has only the first flag set; the EDI call
	 * passes the flags as insert, update, key.
	 */
	private void addDefaultDataFields(TreeItem item) {

		TrackingReportField newField = new TrackingReportField("ID", "BIGINT", "20", true, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("BG_TRANS_ID", "BIGINT", "20", true, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("BG_TIMESTAMP", "TIMESTAMP", null, true, false, false);
		addDefaultDataField(item, newField);

		enableDisableDataFieldDeleteButton();
	}

	/**
	 * Starts from the common three, then adds every other name in
	 * TrackingReport.allDefaultEDIColumns. Three date names become DATETIME and two comment names
	 * become TEXT, all without a size; the rest are VARCHAR of 200. Flags come from a blank
	 * TrackingReport's per-column lookups.
	 */
	private void addDefaultEDIDataFields(TreeItem item) {

		addDefaultDataFields(item);

		TrackingReport newTrackingReport = new TrackingReport();
		for (String name : TrackingReport.allDefaultEDIColumns) {
			String dataType = "VARCHAR";
			String size = "200";
			if ("ID".equals(name) || "BG_TRANS_ID".equals(name) || "BG_TIMESTAMP".equals(name))
				continue;

			if ("TRANS_DATE".equals(name) || "ACK_DATE".equals(name) || "RESOLVED_DATE".equals(name)) {
				dataType = "DATETIME";
				size = null;

			} else if ("USER_COMMENT".equals(name) || "RESOLVED_COMMENT".equals(name)) {
				dataType = "TEXT";
				size = null;
			}

			addDefaultDataField(item, new TrackingReportField(name, dataType, size, newTrackingReport.getIsInsert(name), newTrackingReport.getIsUpdate(name),
					newTrackingReport.getIsKey(name)));

		}
		enableDisableDataFieldDeleteButton();
	}

	/**
	 * Adds resolved date, resolved by and resolved comment with no flags set, the same fields as
	 * addDefaultOtherDataFields.
	 */
	private void addDefaultHL7DataFields(TreeItem item) {

		addDefaultDataFields(item);

		TrackingReportField newField = new TrackingReportField("RESOLVED_DATE", "DATETIME", null, false, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("RESOLVED_BY", "VARCHAR", "200", false, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("RESOLVED_COMMENT", "TEXT", null, false, false, false);
		addDefaultDataField(item, newField);

		enableDisableDataFieldDeleteButton();
	}

	/**
	 * Default set for any type other than EDI or HL7.
	 */
	private void addDefaultOtherDataFields(TreeItem item) {

		addDefaultDataFields(item);

		TrackingReportField newField = new TrackingReportField("RESOLVED_DATE", "DATETIME", null, false, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("RESOLVED_BY", "VARCHAR", "200", false, false, false);
		addDefaultDataField(item, newField);

		newField = new TrackingReportField("RESOLVED_COMMENT", "TEXT", null, false, false, false);
		addDefaultDataField(item, newField);

		enableDisableDataFieldDeleteButton();
	}

	/**
	 * Field details come from TrackingReportFieldDialog, which is given the table. A cancel or a
	 * field without a name only refreshes the buttons. Expects a selected report, whose working
	 * copy gets the field and is queued.
	 */
	private void addNewDataField() {
		TreeItem item = getSelectedTreeItem(trTree);
		TrackingReportFieldDialog dialog = new TrackingReportFieldDialog(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setFieldTable(trackingReportFieldsTable);
		TrackingReportField newField = dialog.getField();
		if (newField == null || newField.getFieldName() == null) {
			enableDisableDataFieldDeleteButton();
			return;
		}

		TableItem newFieldItem = new TableItem(trackingReportFieldsTable, SWT.NONE);
		newFieldItem.setImage(0, ImageManager.imgTableRowBlank16);
		newFieldItem.setText(FIELD_NAME_IDX, newField.getFieldName());
		newFieldItem.setText(DATA_TYPE_IDX,
				LocalizedText.getLocalizedString(newField.getDataType(), Locale.getDefault(), false).toLowerCase());
		if ("VARCHAR".equalsIgnoreCase(newField.getDataType()) || "INTEGER".equalsIgnoreCase(newField.getDataType())
				|| "BIGINT".equalsIgnoreCase(newField.getDataType())) {
			String sizeStr = newField.getSize();
			if (sizeStr == null || !TextUtil.isIntegralNumeric(sizeStr)) {
				sizeStr = "200";
				if ("INTEGER".equalsIgnoreCase(newField.getDataType()))
					sizeStr = "11";
				if ("BIGINT".equalsIgnoreCase(newField.getDataType()))
					sizeStr = "20";
			}
			newFieldItem.setText(DATA_SIZE_IDX, sizeStr);
		}
		newFieldItem.setText(DATA_ISINSERT_IDX, (newField.isInsert() ? "Y" : "N"));
		newFieldItem.setText(DATA_ISUPDATE_IDX, (newField.isUpdate() ? "Y" : "N"));
		newFieldItem.setText(DATA_ISKEY_IDX, (newField.isKey() ? "Y" : "N"));
		newFieldItem.setData(newField);

		TrackingReportEditor dde = (TrackingReportEditor) item.getData();
		dde.getNewTrackingReport().getFields().add(newField);
		if (!dataSets.contains(dde))
			dataSets.add(dde);

		enableDisableDataFieldDeleteButton();
	}

	/**
	 * True when dde is already queued. Otherwise it is true when any queued report has a field
	 * with newField's name, ignoring case. Example: with only report A queued, holding field ID,
	 * checking an unqueued B with a new ID field returns true, so B is not queued.
	 */
	private boolean containsField(ArrayList<TrackingReportEditor> dataSets, TrackingReportEditor dde, TrackingReportField newField) {
		Iterator<TrackingReportEditor> dataSetsIterator = dataSets.iterator();
		boolean found = false;
		if (dataSets.contains(dde))
			found = true;
		else {
			while (dataSetsIterator.hasNext() && !found) {
				TrackingReportEditor dsdde = dataSetsIterator.next();
				Iterator<TrackingReportField> ddIterator = dsdde.getNewTrackingReport().getFields().iterator();
				while (ddIterator.hasNext() && !found) {
					TrackingReportField ddf = ddIterator.next();
					if (ddf.getFieldName().equalsIgnoreCase(newField.getFieldName())) {
						found = true;
						break;
					}
				}
			}
		}

		return found;
	}

	/**
	 * Confirms with the field name, then removes the row's field object from the working copy and
	 * queues the report. Expects a selected report whenever a row is selected.
	 */
	private void deleteDataField() {
		TreeItem treeItem = getSelectedTreeItem(trTree);
		TableItem tableItem = getSelectedTableItem(trackingReportFieldsTable);
		if (tableItem != null) {
			StringBuffer confirm = new StringBuffer(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
			confirm.append(tableItem.getText(FIELD_NAME_IDX));
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			box.setMessage(confirm.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				TrackingReportField field = (TrackingReportField) tableItem.getData();
				TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
				dde.getNewTrackingReport().getFields().remove(field);
				tableItem.dispose();
				if (!dataSets.contains(dde))
					dataSets.add(dde);
			}

			// The field delete also removes the open cell editors, so they do not remain
			// over a disposed row.
			if (cmbDataType != null) {
				// All six editors are created together in the row handler, so a non-null combo
				// means the others exist.
				cmbDataType.dispose();
				txtReportFieldName.dispose();
				txtDataSize.dispose();
				btnDataIsInsert.dispose();
				btnDataIsUpdate.dispose();
				btnDataIsKey.dispose();
			}
		} else {
			showErrorBox(LocalizedText.getLocalizedString("BOX_ERR_NOTHING_SELECTED_FOR_DELETE"));
		}

		enableDisableDataFieldDeleteButton();
	}

	/**
	 * Rebuilds the working copy's fields as new copies of the original's, so later edits to them
	 * don't reach the original objects. Only the field list is restored; the working copy's name
	 * is left as it is. Expects a selected report.
	 */
	public void undoTrackingReportChanges() {
		TreeItem treeItem = getSelectedTreeItem(trTree);
		TrackingReportEditor dde = (TrackingReportEditor) treeItem.getData();
		dde.getNewTrackingReport().getFields().clear();

		Iterator<TrackingReportField> ddIterator = dde.getOriginalTrackingReport().getFields().iterator();
		while (ddIterator.hasNext()) {
			TrackingReportField ddf = ddIterator.next();
			TrackingReportField newdf = new TrackingReportField(ddf);
			dde.getNewTrackingReport().getFields().add(newdf);
		}

		// Undo takes only the selected report off the pending save list. A report created in
		// this dialog stays queued.
		if (!createdTrackingReports.contains(dde.getOriginalTrackingReport()))
			dataSets.remove(dde);
		// Only these two are disposed here; setTrackingReportPanel below disposes all six.
		if (cmbDataType != null) {
			cmbDataType.dispose();
			txtReportFieldName.dispose();
		}

		setTrackingReportPanel(dde.getNewTrackingReport());
		enableDisableDataFieldDeleteButton();
	}

	/**
	 * With an empty table only field delete is turned off, and Add and Undo keep their state.
	 * Otherwise all three follow the view-only rights attribute.
	 */
	private void enableDisableDataFieldDeleteButton() {
		if (trackingReportFieldsTable.getItems().length <= 0) {
			btnDeleteDataField.setEnabled(false);
		} else if (btnDeleteDataField != null && !btnDeleteDataField.isDisposed()) {
			if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
				btnDeleteDataField.setEnabled(false);
				btnAddDataField.setEnabled(false);
				btnUndoChanges.setEnabled(false);
			} else {
				btnDeleteDataField.setEnabled(true);
				btnAddDataField.setEnabled(true);
				btnUndoChanges.setEnabled(true);
			}
		}
	}

	/**
	 * Disabled when there are no reports or when the rights attribute is TRUE; otherwise enabled,
	 * offline mode included.
	 */
	private void enableDisableTrackingReportDeleteButton() {
		if (trTree.getItems().length <= 0) {
			btnDelete.setEnabled(false);
		} else if ("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW"))) {
			btnDelete.setEnabled(false);
		} else {
			btnDelete.setEnabled(true);
		}
	}

	/**
	 * Restores the bounds saved by saveLastPostion, which stores SWT's Rectangle string, for
	 * example Rectangle {100, 50, 1220, 650}. The text between the braces is split on commas into
	 * x, y, width and height. Any parse error is swallowed and leaves the bounds unset. Without
	 * saved bounds the default size is centered on the workbench.
	 */
	public void setShellPostion() {
		String rect = ClientController.getProperty(this.dialogPrefsKey, "LOCATION", null);
		if (rect != null) {
			try {
				rect = rect.substring(rect.indexOf("{") + 1);
				rect = rect.substring(0, rect.indexOf("}"));

				StringTokenizer tokenizer = new StringTokenizer(rect, ",");

				int left = Integer.parseInt(tokenizer.nextToken().trim());
				int top = Integer.parseInt(tokenizer.nextToken().trim());

				int winWidth = Integer.parseInt(tokenizer.nextToken().trim());
				int winHeight = Integer.parseInt(tokenizer.nextToken().trim());

				shell.setBounds(left, top, winWidth, winHeight);
			} catch (Exception e) {
			}
		} else {
			shell.setSize(this.shellDefaultWidth, this.shellDefaultHeight);
			display.getBounds();
			Rectangle rectangle = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rectangle.width);
			int y = XMLEditor.getCenterYofWorkbench(rectangle.height);
			shell.setLocation(x, y);
		}
	}

	/**
	 * Stores the current bounds in Rectangle.toString form, the format setShellPostion parses.
	 */
	public void saveLastPostion() {
		Rectangle location = this.shell.getBounds();
		ClientController.setProperty(this.dialogPrefsKey, "LOCATION", location.toString());
	}

	/**
	 * Opens a font dialog seeded with the current font, which must be non-null. A chosen font
	 * replaces this.font, and its name, height and style are stored under the prefs key plus
	 * /font. Cancel returns the current font unchanged.
	 */
	public Font menuFont() {
		String dialogFontPrefsKey = this.dialogPrefsKey + "/font";
		FontDialog fontDialog = new FontDialog(this.shell);
		fontDialog.setFontList(this.font.getFontData());
		FontData fontData = fontDialog.open();
		if (fontData != null) {
			this.font = new Font(this.display, fontData);
			ClientController.setProperty(dialogFontPrefsKey, "NAME", fontData.getName());
			ClientController.setProperty(dialogFontPrefsKey, "HEIGHT", "" + fontData.getHeight());
			ClientController.setProperty(dialogFontPrefsKey, "STYLE", "" + fontData.getStyle());
		}

		return this.font;
	}

	public int getShellDefaultWidth() {
		return this.shellDefaultWidth;
	}

	public int getShellDefaultHeight() {
		return this.shellDefaultHeight;
	}

	public void setShellDefaultWidth(int shellDefaultWidth) {
		this.shellDefaultWidth = shellDefaultWidth;
	}

	public String getDialogPrefsKey() {
		return this.dialogPrefsKey;
	}

	public void setShellDefaultHeight(int shellDefaultHeight) {
		this.shellDefaultHeight = shellDefaultHeight;
	}

	public void setDialogPrefsKey(String dialogPrefsKey) {
		this.dialogPrefsKey = dialogPrefsKey;
	}
	
	/**
	 * Initialized with the instance before the constructor body runs, so it is ready when
	 * createTrackingReportComposite adds it. It selects the whole text of the Text that raised the
	 * event.
	 */
	KeyListener textBoxListener = new KeyListener() {
        public void keyPressed(KeyEvent e) { 
                if(e.character == 1) {    // 1 refers to CTRL+A
                ((Text)e.widget).selectAll();
                }
        }
        public void keyReleased(KeyEvent arg0) { 
        }
	};

}
