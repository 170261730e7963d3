package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.LoopItem;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Properties of a loop workflow item: its conditions (as for an item list), its name and how it
 * loops (while its condition holds, over a delimited list, or a number of times given by a
 * value), the maximum number of loops, whether its items run concurrently, and whether it is
 * disabled or logs no item details. Every change is written into the loop item at once.
 */
public class LoopItemScreen extends WorkflowScreenBase {

	/**
	 * Read from the session once, when the class is initialized, and shared by every instance.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");

	LoopItem loopItem;

	public LoopItemScreen(SashForm centerSash, final LoopItem loopItem) {
		this.loopItem = loopItem;

		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_LOOP_ITEM"));
		tabItem.setImage(ImageManager.imgViewerIcon24x16);
		createConditionProperties(tabFolder, tabItem, loopItem);
		createLoopProperties();
		tabFolder.setSelection(0);

		String k = "/bridgegate/client/4.0/workflow/LoopItemScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/loopitem.html", k, true);
		int bottom = Utils.getHelpScreenPosition(k, "30");
		// The help pane gets the stored percentage and the editor gets the rest, so the two
		// weights always sum to 100; a stored 30 gives {70, 30}.
		centerSash.setWeights(new int[] { 100 - bottom, bottom });
		Utils.changeStyles(centerSash);
	}

	/**
	 * Fills the 140 pixels the base screen leaves above the conditions of a loop item: name and id;
	 * loop type and maximum loops; list to loop over and its delimiter; value to loop over; and the
	 * log, concurrency and disable check boxes.
	 */
	private void createLoopProperties() {
		// The name's right edge is then pulled to 80 pixels short of the edge, leaving room for
		// the id label attached 10 pixels after it.
		final Text txtName = text("LBL_NAME", loopItem.getName(), null, 10, 0, 100);
		// Checked on focus out, not per keystroke, so a half-typed name is never tested for
		// uniqueness.
		txtName.addListener(SWT.FocusOut, e -> rename(txtName));
		((FormData) txtName.getLayoutData()).right = new FormAttachment(100, -80);
		Label lblWfItemId = new Label(mainComposite, SWT.NONE);
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + loopItem.getId());
		place(lblWfItemId, 10, 0, -1);
		((FormData) lblWfItemId.getLayoutData()).left = new FormAttachment(txtName, 10);

		place(label("LBL_LOOP_ONLY"), 36, 0, -1);
		final Combo cmbType = new Combo(mainComposite, SWT.READ_ONLY);
		cmbType.setItems(LoopItem.getLocalizedLoopTypes());
		String type = loopItem.getLooptype();
		// A null loop type shows the localized "SELECT" prompt instead of an entry.
		cmbType.setText(type == null ? LocalizedText.getLocalizedString("SELECT") : LoopItem.getLocalizedTypeFromLoopType(type));
		// The first entry stores a null loop type; any other entry is mapped back from its
		// localized text.
		cmbType.addListener(SWT.Selection, e -> loopItem.setLoopType(
				cmbType.getSelectionIndex() == 0 ? null : LoopItem.getLoopTypeFromLocalizedType(cmbType.getText())));
		place(cmbType, 36, 108, 50);
		text("LBL_MAX_LOOPS", loopItem.getMaxLoops(), s -> loopItem.setMaxLoops(s), 36, 50, 100);
		text("LBL_LOOP_OVER_OPTIONAL", loopItem.getLoopOverList(), s -> loopItem.setLoopOverList(s), 62, 0, 50);
		text("LBL_FLD_DELIM", loopItem.getDelimiter(), s -> loopItem.setDelimiter(s), 62, 50, 100);
		text("LOOP_TYPE_VALUE", loopItem.getLoopOverValue(), s -> loopItem.setLoopOverValue(s), 88, 0, 50);

		// The box is inverted: checked means details are not logged, so both the initial state and
		// the setter negate.
		check("LBL_LOG_NO_WFITEM_DETAILS", !loopItem.isLogWfItemDetails(), b -> loopItem.setLogWfItemDetails(!b), 0)
				.setEnabled(WorkflowController.enableDisableLogNoWfItemDetails());
		check("LBL_RUN_CONCURRENTLY", loopItem.isConcurrent(), b -> loopItem.setConcurrent(b), 40);
		check("LBL_DISABLE_WFITEM", !loopItem.isEnabled(), b -> {
			loopItem.setEnabled(!b);
			// Greys or blackens whichever tree item WorkflowController holds as selected.
			WorkflowController.selectedWorkflowItemTreeItem.setForeground(
					shell.getDisplay().getSystemColor(b ? SWT.COLOR_GRAY : SWT.COLOR_BLACK));
		}, 70);

		// Laid out only after every control has its FormData, so the attachments between them
		// resolve.
		mainComposite.layout(true);
		Utils.changeStyles(mainComposite);
	}

	/** Workflow item names must be unique; a blank or duplicate name is put back. */
	private void rename(Text txtName) {
		try {
			String newName = txtName.getText().trim();
			// A null name counts as "", so a blank entry restores an empty field.
			String oldName = loopItem.getName() == null ? "" : loopItem.getName();
			// The text is trimmed first, so a name differing only by surrounding spaces counts as
			// unchanged.
			if (newName.isEmpty() || newName.equals(oldName)) {
				txtName.setText(oldName);
				return;
			}
			if (WorkflowController.doesWfItemExistByName(newName)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtName.setText(oldName);
				return;
			}
			loopItem.setName(newName);
			WorkflowController.selectedWorkflowItemTreeItem.setText(newName);
		} catch (Throwable t) {
			// Caught here because an exception leaving a listener would otherwise escape into the
			// event loop.
			new ExceptionScreen(t);
		}
	}

	private Label label(String key) {
		Label lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText(LocalizedText.getLocalizedString(key));
		return lbl;
	}

	/** A labelled text in the column from left to right percent of the row at y. */
	private Text text(String labelKey, String value, final Consumer<String> setter, int y, int left, int right) {
		Label lbl = label(labelKey);
		// A label in the first column sits 10 pixels in; any other label sits 5 pixels right of
		// its column's percentage.
		place(lbl, y, left == 0 ? 0 : -1, -1);
		((FormData) lbl.getLayoutData()).left = new FormAttachment(left, left == 0 ? 10 : 5);
		final Text txt = new Text(mainComposite, SWT.BORDER);
		txt.setText(value == null ? "" : value);
		if (setter != null) {
			txt.addListener(SWT.FocusOut, e -> {
				try {
					setter.accept(txt.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			});
		}
		// First-column texts start at 108 pixels, lining up with the loop type combo; other texts
		// attach 5 pixels after their label.
		place(txt, y, left == 0 ? 108 : -1, right);
		if (left != 0) {
			((FormData) txt.getLayoutData()).left = new FormAttachment(lbl, 5);
		}
		return txt;
	}

	private Button check(String labelKey, boolean selected, final Consumer<Boolean> setter, int leftPercent) {
		final Button btn = new Button(mainComposite, SWT.CHECK);
		btn.setText(LocalizedText.getLocalizedString(labelKey));
		btn.setSelection(selected);
		btn.addListener(SWT.Selection, e -> {
			try {
				setter.accept(btn.getSelection());
			} catch (Throwable t) {
				new ExceptionScreen(t);
			}
		});
		// All check boxes share the row at y 114 and differ only in their left percentage (0, 40
		// or 70).
		place(btn, 114, -1, -1);
		((FormData) btn.getLayoutData()).left = new FormAttachment(leftPercent, 10);
		return btn;
	}

	/** y from the top; left in pixels (-1: set by the caller); right in percent (-1: none). */
	private void place(Control control, int y, int left, int rightPercent) {
		FormData data = new FormData();
		data.top = new FormAttachment(0, y);
		if (left >= 0) {
			// A left of 0 becomes a 10-pixel margin, so no control is placed flush at x 0.
			data.left = new FormAttachment(0, left == 0 ? 10 : left);
		}
		if (rightPercent >= 0) {
			data.right = new FormAttachment(rightPercent, -10);
		}
		control.setLayoutData(data);
	}
}
