/*
 * Builds a tab in the center sash with a form for one Schedule, which is taken from a tree item.
 * The constructor adds rows from top to bottom through the label, text, date, check and row
 * helpers. These share the field last, so each row attaches below the previous one.
 * populateScheduleProperties then fills the widgets from the schedule. Texts hand their content to
 * a setter on focus loss, and apply routes failures to an error box or an ExceptionScreen.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Properties of a timed schedule: name, active flag, interval unit and quantity, start and end
 * date (MM/dd/yyyy), time of day (HH:mm:ss), the cron expression of an ADVANCED schedule, the week
 * days it may run on and its priority. Every edit is written into the schedule at once; a value
 * that does not parse is reported and not stored.
 */
public class ScheduleScreen extends ScheduleScreenBase {

	/**
	 * The combo items follow this order, so a selection index maps straight back to the
	 * untranslated unit code.
	 */
	private static final String[] UNITS = { "ONCE", "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "YEAR", "ADVANCED" };
	/**
	 * Entry i stands for week day i + 1 in setIncludeDays and isIncludeDay, so SUNDAY is day 1.
	 */
	private static final String[] DAY_KEYS = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };

	Shell shell = (Shell) Session.getAttribute("SHELL");
	/**
	 * parse makes these formats non-lenient before it parses, so a day 30 in February is rejected
	 * instead of being rolled into March.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy");
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

	TreeItem selectedTreeItem;
	Schedule schedule;

	private Composite centerComposite;
	/**
	 * Each row attaches below this control and row then replaces it, so widgets must be created in
	 * display order.
	 */
	private Control last;
	private Text txtName, txtQty, txtStartDate, txtEndDate, txtTime, txtCron;
	private Button btnActive;
	private Combo cmbUnit, cmbPriority;
	private final Button[] btnDays = new Button[7];

	public ScheduleScreen(Tree tree, TreeItem treeItem, SashForm centerSash) {
		selectedTreeItem = treeItem;
		schedule = (Schedule) treeItem.getData();

		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_SCHEDULES"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(395);
		scroller.setMinHeight(420);

		// Renaming also updates the tree item's text, so the tree shows the new name at once.
		txtName = text("LBL_SCHEDULE_NAME", s -> {
			schedule.setName(s);
			selectedTreeItem.setText(s);
		});
		btnActive = check("BTN_ACTIVE", b -> schedule.setEnabled(b));
		Label lblUnit = label("LBL_DATE_INTERVAL");
		cmbUnit = new Combo(centerComposite, SWT.READ_ONLY);
		for (String unit : UNITS) {
			cmbUnit.add(LocalizedText.getLocalizedString(unit));
		}
		cmbUnit.addListener(SWT.Selection, e -> {
			schedule.setIntervalUnit(UNITS[cmbUnit.getSelectionIndex()]);
			enableFields();
		});
		row(lblUnit, cmbUnit, null);
		// NumberFormatException is an IllegalArgumentException, so input such as "ten" ends in
		// apply's error box and the quantity is not set.
		txtQty = text("LBL_INTERVAL_QTY", s -> schedule.setIntervalQty(Integer.parseInt(s.trim())));
		txtStartDate = date("LBL_START_DATE", c -> schedule.setStartDate(c));
		txtEndDate = date("LBL_END_DATE", c -> schedule.setEndDate(c));
		// An empty time is stored as null; any other text must match HH:mm:ss.
		txtTime = text("LBL_TIME_OF_DAY", s -> schedule.setTime(s.trim().isEmpty() ? null : parse(formatTime, s)));
		txtCron = text("LBL_CRON_EXPRESSION", s -> {
			try {
				// The checked ParseException is rewrapped, so it reaches apply's error box with
				// its message.
				schedule.getCronExprBuilder().setToCronString(s.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		});
		for (int i = 0; i < 7; i++) {
			// i is not effectively final, so the lambda captures a per-iteration copy.
			final int day = i + 1;
			btnDays[i] = check(DAY_KEYS[i], b -> schedule.setIncludeDays(day, b));
		}
		Label lblPriority = label("LBL_PRIORITY");
		cmbPriority = new Combo(centerComposite, SWT.READ_ONLY);
		for (int p = 1; p <= 10; p++) {
			cmbPriority.add("" + p);
		}
		cmbPriority.addListener(SWT.Selection, e -> schedule.setPriority(cmbPriority.getText()));
		row(lblPriority, cmbPriority, null);

		populateScheduleProperties();
		tabItem.setControl(scroller);
		centerComposite.layout();
		Utils.changeStyles(centerComposite);
	}

	/** Shows the given schedule (after a reload) in this screen. */
	public void setSchedule(Schedule schedule) {
		// Only the model and the tree item's data change here; the widgets show the old values
		// until populateScheduleProperties runs.
		this.schedule = schedule;
		selectedTreeItem.setData(schedule);
	}

	public void populateScheduleProperties() {
		try {
			txtName.setText(schedule.getName() != null ? schedule.getName() : "");
			btnActive.setSelection(schedule.getEnabled());
			// A null unit is shown as DAY, and an unknown unit gives indexOf -1, which Math.max
			// turns into ONCE. Only the combo changes; the schedule keeps its stored unit.
			String unit = schedule.getIntervalUnit() == null ? "DAY" : schedule.getIntervalUnit().toUpperCase();
			cmbUnit.select(Math.max(0, java.util.Arrays.asList(UNITS).indexOf(unit)));
			txtQty.setText("" + schedule.getIntervalQty());
			txtStartDate.setText(schedule.getStartDate() == null ? "" : formatDate.format(schedule.getStartDate().getTime()));
			txtEndDate.setText(schedule.getEndDate() == null ? "" : formatDate.format(schedule.getEndDate().getTime()));
			txtTime.setText(schedule.getTime() == null ? "" : formatTime.format(schedule.getTime().getTime()));
			txtCron.setText(schedule.getCronExprBuilder().toString());
			for (int i = 0; i < 7; i++) {
				btnDays[i].setSelection(schedule.isIncludeDay(i + 1));
			}
			cmbPriority.setText("" + schedule.getPriority());
			enableFields();
		} catch (Exception e) {
			new ExceptionScreen(e);
		}
	}

	/** The quantity is for repeating units, the cron expression for ADVANCED only. */
	private void enableFields() {
		// With no selection the index is -1, which falls back to ONCE.
		String unit = UNITS[Math.max(0, cmbUnit.getSelectionIndex())];
		txtQty.setEnabled(!"ONCE".equals(unit) && !"ADVANCED".equals(unit));
		txtCron.setEnabled("ADVANCED".equals(unit));
		txtEndDate.setEnabled(!"ONCE".equals(unit));
	}

	private static Calendar parse(SimpleDateFormat format, String s) {
		try {
			format.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(s.trim()));
			return c;
		} catch (ParseException e) {
			// The message names the rejected text and the pattern, e.g. "25:00:00 (HH:mm:ss)".
			throw new IllegalArgumentException(s + " (" + format.toPattern() + ")", e);
		}
	}

	private Label label(String key) {
		Label lbl = new Label(centerComposite, SWT.NONE);
		lbl.setText(LocalizedText.getLocalizedString(key));
		return lbl;
	}

	/** A text whose value is handed to the setter when focus leaves it. */
	private Text text(String labelKey, final Consumer<String> setter) {
		Label lbl = label(labelKey);
		final Text txt = new Text(centerComposite, SWT.BORDER);
		// Values are stored on focus loss, not on each keystroke.
		txt.addListener(SWT.FocusOut, e -> apply(setter, txt.getText()));
		row(lbl, txt, null);
		return txt;
	}

	private void apply(Consumer<String> setter, String value) {
		try {
			// Parse and number errors get a plain message box; any other Throwable, Errors
			// included, opens an ExceptionScreen.
			setter.accept(value);
		} catch (IllegalArgumentException e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/** A date text with "..." for a calendar; empty clears the date. */
	private Text date(String labelKey, final Consumer<Calendar> setter) {
		Label lbl = label(labelKey);
		final Text txt = new Text(centerComposite, SWT.BORDER);
		// Typed and picked dates share this conversion, so both go through the same parsing and
		// error handling.
		final Consumer<String> fromText = s -> setter.accept(s.trim().isEmpty() ? null : parse(formatDate, s));
		txt.addListener(SWT.FocusOut, e -> apply(fromText, txt.getText()));
		Button btn = new Button(centerComposite, SWT.PUSH);
		btn.setText("...");
		btn.addListener(SWT.Selection, e -> {
			SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), btn.toDisplay(0, 0).x, btn.toDisplay(0, 0).y);
			cal.addDateChangedListener(event -> txt.setText(formatDate.format(event.getCalendar().getTime())));
			if (!txt.getText().trim().isEmpty()) {
				try {
					cal.setDate(formatDate.parse(txt.getText().trim()));
				} catch (ParseException e1) {
					// the calendar opens on today
				}
			}
			cal.open();
			// The text is stored right after open returns, because clicking the button does not
			// make the text lose focus.
			apply(fromText, txt.getText());
		});
		row(lbl, txt, btn);
		return txt;
	}

	private Button check(String labelKey, final Consumer<Boolean> setter) {
		final Button btn = new Button(centerComposite, SWT.CHECK);
		btn.setText(LocalizedText.getLocalizedString(labelKey));
		btn.addListener(SWT.Selection, e -> setter.accept(btn.getSelection()));
		row(null, btn, null);
		return btn;
	}

	private void row(Label lbl, Control field, Button btn) {
		FormData data;
		if (lbl != null) {
			data = new FormData();
			data.top = last == null ? new FormAttachment(0, 10) : new FormAttachment(last, 6);
			data.left = new FormAttachment(0, 10);
			lbl.setLayoutData(data);
		}
		data = new FormData();
		data.top = last == null ? new FormAttachment(0, 10) : new FormAttachment(last, 6);
		// Fields start at a fixed 170-pixel column, including check boxes that have no label.
		data.left = new FormAttachment(0, 170);
		if (!(field instanceof Button)) {
			// Check boxes keep their natural width; other fields stretch to the right edge and
			// stop 36 pixels short when a "..." button follows.
			data.right = new FormAttachment(100, btn == null ? -6 : -36);
		}
		field.setLayoutData(data);
		if (btn != null) {
			data = new FormData();
			data.top = last == null ? new FormAttachment(0, 10) : new FormAttachment(last, 6);
			data.left = new FormAttachment(field, 1);
			data.right = new FormAttachment(100, -6);
			btn.setLayoutData(data);
		}
		last = field;
	}
}
