/*
 * Shows the warnings gathered for a save as a modal-style SWT dialog that pages through groups of
 * warnings one group at a time. The constructor receives a list whose elements are themselves
 * lists of Warning objects, builds the widgets and form layout, shows the group at curIdx through
 * displayWarning, and then runs its own event loop, so it does not return until the shell is
 * disposed. Back and Next move curIdx with wrap-around and redraw the table. While open, the
 * dialog registers itself in Session under WARNING_DIALOG_VISIBLE, and every close path clears
 * that entry.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.warnings.Warning;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Text;

public class WarningsDialog
{
	// Swt variables
	Shell                   shell;
	/**
	 * Value labels for the current group; displayWarning fills them from the group's first
	 * Warning, so all warnings in a group are assumed to share type, name and workflow group.
	 */
	Label                   lblType;
	Label                   lblName;
	Label                   lblWorkflowGroup;
	Label                   lblWarningNumber;
	Text                    txtWarning;
	Table                   warningTable;

	// Misc. variables
    HashMap					saveCache = Session.saveCache;
    BridgeGateController    bc = BridgeGateController.getInstance();
	/**
	 * Each element is an ArrayList of Warning forming one group; the field holds the caller's list
	 * itself, so the clear() calls in the button handlers empty the list the caller passed in.
	 */
	ArrayList				warnings = new ArrayList();
	/**
	 * Index of the group being shown; Back and Next keep it between 0 and size - 1 for a non-empty
	 * list.
	 */
	int						curIdx = 0;

	/**
	 * Constructor; builds the warnings dialog and runs its event loop
	 *  
	 */
	public WarningsDialog(ArrayList warningGroups)
	{
		warnings = warningGroups;
		// Registers this instance so other code can find the open dialog; it is reset to null when
		// the dialog closes by the window button, Escape, Save or View Source.
		Session.setAttribute("WARNING_DIALOG_VISIBLE", this);
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.addListener(SWT.Resize, new Listener()
		{
			public void handleEvent(Event e)
			{
				shell.getClientArea();
			}
		});
		// The product brand only selects which localized title key is used.
		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT_WARNINGS_CS"));
		}
		else
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT_WARNINGS"));
		}
		shell.setSize(700, 500);
		shell.setImage(ImageManager.imgApplicationIcon16); // Application icon top left corner
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				Session.setAttribute("WARNING_DIALOG_VISIBLE", null);
			}
		});
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					Session.setAttribute("WARNING_DIALOG_VISIBLE", null);
					shell.dispose();
				}
			}
		});
		// Bounds are read after setSize so the centering uses the 700 x 500 size.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WARNINGS_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WARNINGS_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		/////////////////////////////////////////////////////////////////////////
		//
		// Type and name
		//
		/////////////////////////////////////////////////////////////////////////
		Label lblTypeTitle = new Label(shell, SWT.NONE);
		lblTypeTitle.setText(LocalizedText.getLocalizedString("LBL_TYPE"));

		lblType = new Label(shell, SWT.NONE);

		Label lblNameTitle = new Label(shell, SWT.NONE);
		lblNameTitle.setText(LocalizedText.getLocalizedString("LBL_NAME"));

		lblName = new Label(shell, SWT.NONE);
		
		Label lblWorkflowGroupTitle = new Label(shell, SWT.NONE);
		lblWorkflowGroupTitle.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
		
		lblWorkflowGroup = new Label(shell, SWT.NONE);
		
		Label lblWarningNumberTitle = new Label(shell, SWT.NONE);
		lblWarningNumberTitle.setText(LocalizedText.getLocalizedString("LBL_WARNING_NUMBER_MESSAGE"));
		
		lblWarningNumber = new Label(shell, SWT.NONE);

		//////////////////////////////////////////////////////////////////////////////////
		//
		//								Table
		//
		/////////////////////////////////////////////////////////////////////////////////
		warningTable = new Table(shell, 2370);
		warningTable.setHeaderVisible(true);
		warningTable.setLinesVisible(true);
		warningTable.setLayoutData(new GridLayout());

		TableColumn column = new TableColumn(warningTable, 66);
		column.setText(LocalizedText.getLocalizedString("COL_WARNING_NUMBER"));
		column.setWidth(40);
		
		column = new TableColumn(warningTable, 82);
		column.setText(LocalizedText.getLocalizedString("COL_WARNING_MESSAGE"));
		column.setWidth(1200);
		
		

		/////////////////////////////////////////////////////////////////////
		//
		//  Buttons
		//
		////////////////////////////////////////////////////////////////////
		Button btnSave = new Button(shell, SWT.PUSH);
		btnSave.setText(LocalizedText.getLocalizedString("BTN_RETURN_TO_SAVE_DIALOG"));
		btnSave.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.dispose();
				warnings.clear();
				Session.setAttribute("WARNING_DIALOG_VISIBLE", null);
				new SaveDialog(true);
			}
		});
		
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Wraps from the first group to the last, e.g. with 3 groups Back at index 0 moves
				// to index 2.
				if (curIdx <= 0)
				{
					curIdx = warnings.size() -1;
				}
				else
				{
					curIdx--;
				}
				displayWarning();
			}
		});
		
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Wraps from the last group back to the first, e.g. with 3 groups Next at index 2
				// moves to index 0.
				if (curIdx >= warnings.size() -1)
				{
					curIdx = 0;
				}
				else
				{
					curIdx++;
				}
				displayWarning();
			}
		});

		Button btnViewSource = new Button(shell, SWT.PUSH);
		btnViewSource.setText(LocalizedText.getLocalizedString("BTN_VIEW_SOURCE"));
		btnViewSource.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Passes the type and name of the group now shown, taken from the labels, to the
				// next SaveDialog through Session before this shell goes away.
				Session.setAttribute("VIEW_SOURCE", true);
				Session.setAttribute("VIEW_SOURCE_TYPE", lblType.getText());
				Session.setAttribute("VIEW_SOURCE_NAME", lblName.getText());
				shell.dispose();
				warnings.clear();
				Session.setAttribute("WARNING_DIALOG_VISIBLE", null);
				new SaveDialog(true);
			}
		});

		/////////////////////////////////////////////////////////////////////////////////
		//
		//  Form layout
		//
		/////////////////////////////////////////////////////////////////////////////////
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image is pinned 47 px from the right edge, and the title and description stop
		// at that same offset so they do not overlap it.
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
		// The black line hangs under the 40 px swoosh, so it sits below both header text rows (20
		// + 20 px).
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		// Detail rows start 60 px from the top; titles sit at x = 10 and values at x = 160, and
		// each later row attaches 8 px below the title label of the row above.
		data.top = new FormAttachment(0, 60);
		data.left = new FormAttachment(0, 10);
		lblTypeTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 60);
		data.left = new FormAttachment(0, 160);
		data.right = new FormAttachment(100, -10);
		lblType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTypeTitle, 8);
		data.left = new FormAttachment(0, 10);
		lblNameTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTypeTitle, 8);
		data.left = new FormAttachment(0, 160);
		data.right = new FormAttachment(100, -10);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNameTitle, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowGroupTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNameTitle, 8);
		data.left = new FormAttachment(0, 160);
		data.right = new FormAttachment(100, -10);
		lblWorkflowGroup.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroupTitle, 8);
		data.left = new FormAttachment(0, 10);
		lblWarningNumberTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroupTitle, 8);
		data.left = new FormAttachment(0, 160);
		data.right = new FormAttachment(100, -10);
		lblWarningNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowGroupTitle, 25);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The table fills the space between the detail rows and a 45 px strip at the bottom that
		// holds the buttons.
		data.bottom = new FormAttachment(100, -45);
		warningTable.setLayoutData(data);

		data = new FormData();
		// The buttons share a top 30 px above the bottom and are chained right to left: Next 75 px
		// from the right edge, then Back, Save and View Source, each 4 px to the left of the one
		// before.
		data.top = new FormAttachment(100, -30);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnNext.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnNext, -4);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnBack, -4);
		data.width = 150;
		data.height = 22;
		btnSave.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnSave, -4);
		data.width = 120;
		data.height = 22;
		btnViewSource.setLayoutData(data);
		
		// Fills the labels and table before the owner-draw listeners below are attached.
		displayWarning();
		
		///////////////////////////////////////////////////////////////////
		//
		//	Listeners
		//
		///////////////////////////////////////////////////////////////////
		final int COLUMN_COUNT = 2;
		final int TEXT_MARGIN = 3;
		// Widen rows holding a WRN6001 message to the full column width
		warningTable.addListener(SWT.MeasureItem, event -> {
			TableItem item = (TableItem) event.item;
			String text = item.getText(event.index);
			Point size = event.gc.textExtent(text);
			int width = size.x + 6;
			if (text.contains("WRN6001"))
			{
				width = 1200;
			}
			event.width = width;
			event.height = Math.max(event.height, size.y + TEXT_MARGIN);
		});

		warningTable.addListener(SWT.EraseItem, event -> {
			// Clearing the FOREGROUND bit stops the table drawing the cell text itself, leaving
			// the PaintItem listener below as the only text painter.
			event.detail &= ~SWT.FOREGROUND;
		});

		warningTable.addListener(SWT.PaintItem, event -> {
			TableItem item = (TableItem) event.item;
			String text = item.getText(event.index);
			int yOffset = 0;
			// Only the message column is centered vertically, e.g. a 24 px row with 16 px text
			// gives a yOffset of 4; the number column is drawn at the top of the cell.
			if (event.index == COLUMN_COUNT - 1) {
				Point size = event.gc.textExtent(text);
				yOffset = Math.max(0, (event.height - size.y) / 2);
			}
			// Text is drawn 3 px in from the cell's left edge, with a transparent background so
			// the row's selection and background colours show through.
			event.gc.drawText(text, event.x + TEXT_MARGIN, event.y
					+ yOffset, true);
		});

		// Packing runs after the listeners are attached, so column widths come from the custom
		// MeasureItem sizes.
		for (int i = 0; i < COLUMN_COUNT; i++)
		{
			warningTable.getColumn(i).pack();
		}

		warningTable.pack();
		shell.open();
		
		///////////////////////////////////////////////////////////////
		//
		// Event looper
		//
		//////////////////////////////////////////////////////////////
		Utils.changeStyles(shell);
		// Blocks the constructor until the shell is disposed, dispatching display events or
		// sleeping when none are queued.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Rebuilds the table for the group at curIdx: one row per Warning, numbered from 1, with the
	 * message followed by its code in the form "(WRN<code>)".
	 */
	private void displayWarning()
	{
		// Returns without changes when curIdx is past the end, e.g. with 2 groups and curIdx 2, 2
		// < 3 holds and nothing is redrawn.
		if (warnings.size() < curIdx + 1)
		{
			return;
		}
		
		ArrayList tempList = (ArrayList)warnings.get(curIdx);
		ListIterator itr = tempList.listIterator();
		
		boolean first = true;
		int count = 0;
		int numOfWarnings = tempList.size();
		warningTable.clearAll();
		// After clearAll the items still exist, so they are disposed one at a time from the front
		// until the table is empty, which keeps rows from a previously shown group from remaining.
		while (warningTable.getItemCount() != 0)
		{
			warningTable.getItems()[0].dispose();
		}
		while (itr.hasNext())
		{
			TableItem itemIT = new TableItem(warningTable, SWT.NONE);
			Warning warning = (Warning)itr.next();
			
			// The labels are set only once per call, from the first warning in the group; the
			// warning count shows the size of the whole group.
			if (first)
			{
				lblType.setText(warning.getType());
				lblName.setText(warning.getName());
				lblWorkflowGroup.setText(warning.getWorkflowGroup());
				lblWarningNumber.setText("  " + numOfWarnings);
				first = false;
			}
			count += 1;
			itemIT.setText(0, "" + count);
			itemIT.setText(1, warning.getMessage() + " (WRN" + warning.getCode() + ")");
		}
	}
	//
	// Brings the dialog infront of other forms
	//
	public void setFocus()
	{
		// Gives focus only to a live shell; if the shell is gone, the stale Session entry is
		// cleared instead.
		if (shell != null && !shell.isDisposed())
		{
			shell.setFocus();
		}
		else
		{
			Session.setAttribute("WARNING_DIALOG_VISIBLE", null);
		}
	}
	//
	// Kills the dialog form
	//
	public void dispose()
	{
		// Unlike the button and Escape handlers, this does not clear WARNING_DIALOG_VISIBLE or the
		// warnings list.
		shell.dispose();
	}
}
