/*
 * A modal SWT dialog for editing the message-selector conditions of one workflow item, built on
 * WorkflowScreenBase. The constructor makes this dialog the controller's current screen base and
 * saves the previous one, which the dispose listener puts back when the shell closes.
 * createDialogForm builds the frame and hands the condition panel to inherited methods. The
 * overrides put a header-value combo in place of the first operand and add a hex checkbox below
 * the constant value. User choices are written straight into selectedCondition, the condition the
 * inherited tree has selected.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MessageSelectorDialog extends WorkflowScreenBase {
	Shell shell;
	ViewForm conditionTypeViewForm;

	// WMQ properties
	private Label lblHeaderValue;
	/**
	 * Its text becomes the selected condition's map name, unless it holds the EMPTY_COMBO or
	 * SELECT placeholder.
	 */
	private Combo cmbHeaderValue;
	/**
	 * Created in createMappingTwoComposite, not with the other header widgets, so it stays null
	 * until that runs.
	 */
	private Button btnIsHex;

	public MessageSelectorDialog(WorkflowItem item) {
		// Saves the active screen base before this dialog replaces it. Swapping these two calls
		// would save the dialog itself, and closing it would not restore the previous screen.
		WorkflowController.setDialogWfScreenBase(WorkflowController.currentWfScreenBase);
		WorkflowController.setCurrentWfScreenBase(this);
		wfItem = item;
		condList = wfItem.getConditionList();

		// The display is looked up from the shared session under the key "DISPLAY" rather than
		// passed in.
		final Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setText(LocalizedText.getLocalizedString("DIAG_MSG_SEL"));
		shell.setImage(ImageManager.imgViewerIcon16);
		shell.setSize(515, 595);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Escape closes the dialog by disposing the shell, so it goes through the same dispose
		// listener as the Done button.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		// Every way of closing disposes the shell, so this restore runs for Escape, Done and the
		// window's close box alike.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				WorkflowController.currentWfScreenBase = WorkflowController.dialogWfScreenBase;
			}
		});

		// Bounds are read after setSize, so the 515 by 595 size is used to center the dialog on
		// the workbench.
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Widgets are built before open so they are present when the shell first shows;
		// changeStyles then restyles the whole shell tree.
		createDialogForm();

		shell.open();
		Utils.changeStyles(shell);
	}

	/**
	 * A ViewForm fills the shell; inside it a composite holds the condition area at a fixed height
	 * and the Done button anchored bottom right.
	 */
	private void createDialogForm() {
		ViewForm dialogForm = new ViewForm(shell, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		dialogForm.setLayoutData(data);

		Composite dialogComposite = new Composite(dialogForm, SWT.NONE);
		dialogComposite.setLayout(new FormLayout());
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		dialogComposite.setLayoutData(data);

		// The main composite holds all components
		mainComposite = new Composite(dialogComposite, SWT.NONE);
		mainComposite.setLayout(new FormLayout());
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// 510 of the shell's 595 pixels go to the condition area, leaving room below it for the
		// Done button.
		data.height = 510;
		mainComposite.setLayoutData(data);

		// Runs after mainComposite is assigned, and the tree is filled only once the properties
		// form has been built.
		createConditionPropertiesForm();
		populateConditionTree();

		Button btnDone = new Button(dialogComposite, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Any throwable raised while closing is shown in an ExceptionScreen instead of
				// escaping the SWT event loop.
				try {
					boolean okToClose = true;
					if (okToClose)  shell.dispose();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}});
		data = new FormData();
		// Offsets of -75 and -10 from the right edge give a 65-pixel-wide button, 5 pixels above
		// the bottom.
		data.left = new FormAttachment(100, -75);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -5);
		btnDone.setLayoutData(data);

		mainComposite.layout();

		dialogForm.setContent(dialogComposite);
		Utils.changeStyles(dialogComposite);
	}

	@Override
	protected void createMappingOneComposite() {
		// The heading is created but kept hidden; it still serves as the top anchor for the header
		// row in setSingleConditionLayout.
		lblHeadingMapping1 = new Label(singleCondComposite, SWT.NONE);
		lblHeadingMapping1.setText(LocalizedText.getLocalizedString("LBL_MAPPING") + " 1");
		lblHeadingMapping1.setVisible(false);

		// WMQ properties
		lblHeaderValue = new Label(singleCondComposite, SWT.NONE);
		lblHeaderValue.setText(LocalizedText.getLocalizedString("LBL_HDR_VALUE"));
		cmbHeaderValue = new Combo(singleCondComposite, SWT.BORDER);
		cmbHeaderValue.add(LocalizedText.getLocalizedString("SELECT"));
		// The combo's items are the sorted header value names.
		cmbHeaderValue.setItems(sort(getHeaderValueNames()));
		cmbHeaderValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// The map name is cleared first, so a placeholder choice leaves the condition
					// with no map name. For example, picking SELECT after a real name sets it to
					// null rather than keeping the old name.
					selectedCondition.setMapName(null);
					String mapName = cmbHeaderValue.getText();
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
							mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}

					selectedCondition.setMapName(mapName);
					setHeaderValueSelection(mapName);
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}});
		// The combo is editable, so typed text is committed by the same steps when focus leaves,
		// not only on selection.
		cmbHeaderValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				try {
					selectedCondition.setMapName(null);
					String mapName = cmbHeaderValue.getText();
					if (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
							mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}

					selectedCondition.setMapName(mapName);
					setHeaderValueSelection(mapName);
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}});

		Utils.changeStyles(singleCondComposite);
	}

	@Override
	protected void populateMappingOneWidgets(String recordType1) {
		// Re-enables the header widgets and loads the selected condition's stored map name into
		// the combo; recordType1 is not used here.
		lblHeadingMapping1.setVisible(false);

		// WMQ properties
		lblHeaderValue.setEnabled(true);
		cmbHeaderValue.setEnabled(true);

		setSourceFieldNameCombo(cmbHeaderValue, selectedCondition.getMapName());
		setSourceFieldNameSelection1(selectedCondition.getMapName());
	}

	@Override
	protected String[] getCompareTypes() {
		return Condition.getLocalizedMQCompareTypes();
	}

	@Override
	protected String[] getMappingTwoCompareTypes() {
		// The first flag is true only when the item is an ErrorHandler.
		return wfItem.getCompareToTypes(wfItem instanceof ErrorHandler, true);
	}

	@Override
	protected void setMappingTwoLabel() {
		// The second mapping has no heading text in this dialog.
		lblHeadingMapping2.setText("");
	}

	@Override
	protected void setSingleConditionLayout() {
		FormData data = new FormData();
		data.top = new FormAttachment(0, 15);
		data.left = new FormAttachment(0, 10);
		lblHeadingMapping1.setLayoutData(data);

		// WMQ properties
		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping1, 8);
		data.left = new FormAttachment(0, 10);
		lblHeaderValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping1, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbHeaderValue.setLayoutData(data);

		data = new FormData();
		// 64 pixels below the hidden heading leaves a gap under the header combo before the first
		// separator line.
		data.top = new FormAttachment(lblHeadingMapping1, 64);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 10);
		lblOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 6);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1, 8);
		// The Not checkbox sits just left of the operator combo, not in the label column.
		data.right = new FormAttachment(cmbOperator, -5);
		btnNot.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(0, 140);
		btnIgnoreCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbOperator, 3);
		data.left = new FormAttachment(btnIgnoreCase, 8);
		btnTrim.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrim, 4);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		lblLine2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine2, 8);
		data.left = new FormAttachment(0, 10);
		lblHeadingMapping2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping2, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHeadingMapping2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(0, 140);
		// Ending 40 pixels from the right leaves a 30-pixel slot for the session wizard button,
		// whose right edge is at -10.
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName2, 8);
		data.left = new FormAttachment(cmbWorkflowItem2, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem2, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition2, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		cmbSourceFieldName2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -40);
		txtConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName2, 8);
		data.left = new FormAttachment(txtConstantValue, 0);
		data.right = new FormAttachment(100, -10);
		// A fixed height keeps the small regex button level with the constant value field beside
		// it.
		data.height = 20;
		btnRegExpression.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtConstantValue, 1);
		data.left = new FormAttachment(0, 140);
		data.right = new FormAttachment(100, -10);
		// The hex checkbox sits under the constant value field, lined up with the input column.
		btnIsHex.setLayoutData(data);
	}

	@Override
	protected void createMappingTwoComposite() {
		// The inherited mapping-two widgets are built first, then the checkbox is added to the
		// same composite, and styles are reapplied so the new widget gets them too.
		super.createMappingTwoComposite();

		btnIsHex = new Button(singleCondComposite, SWT.CHECK);
		btnIsHex.setText(LocalizedText.getLocalizedString("BTN_IS_HEX"));
		btnIsHex.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Button isHex = (Button) event.widget;
				// The checkbox state is read at event time and stored on whichever condition is
				// selected then.
				selectedCondition.setMapping2Hex(isHex.getSelection());
			}});
		Utils.changeStyles(singleCondComposite);
	}

	@Override
	public void setConditionTreeSelection() {
		// The base class refreshes its widgets for the new tree selection first; this then syncs
		// the hex box. It returns early when nothing is selected or the checkbox has not been
		// created yet.
		super.setConditionTreeSelection();

		// WMQ properties
		if (selectedCondition == null || btnIsHex ==  null) {
			return;
		}

		btnIsHex.setSelection(selectedCondition.isMapping2Hex());
	}
}
