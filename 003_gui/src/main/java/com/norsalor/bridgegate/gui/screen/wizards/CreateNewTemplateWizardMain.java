/*
 * Builds and runs the first page of the template wizard, then hands the shared props map to the
 * page that fits the chosen option. Each OPTIONS row becomes one radio button. The button's label
 * is picked by SCREEN_TYPE, and its TYPE value is kept as the button's data. Next, or a double
 * click on an option, passes that value to next, which writes or removes TYPE, disposes this shell
 * and constructs the following page. The constructor blocks in its own event loop until the shell
 * is disposed, so it returns only after the page is left by Cancel, Escape, the title bar close or
 * a move onward.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * First page of the template wizard of the inbound and outbound screens (SCREEN_TYPE in props).
 * It picks how the template is made and stores that as TYPE in the shared props: no TYPE for a
 * new empty template (straight to the name page), a file type (DTD, XSD, XML, SEF, SQL, JSON
 * data or schema, CSV) for the file page, an EDI, HL7/FHIR or NCPDP standard for its page, or
 * COPY for the template list. Reopened with the same props, the earlier pick is selected again.
 */
public class CreateNewTemplateWizardMain implements TemplateWizardConstants
{
	/** TYPE value, inbound text key, outbound text key. */
	private static final String[][] OPTIONS = {
		{ null, "BTN_CREATE_NEW_IN_TEM", "BTN_CREATE_NEW_OUT_TEM" },
		{ "DTD", "BTN_CREATE_IN_TEM_FROM_DTD", "BTN_CREATE_OUT_TEM_FROM_DTD" },
		{ "XSD", "BTN_CREATE_IN_TEM_FROM_XSD", "BTN_CREATE_OUT_TEM_FROM_XSD" },
		{ "XML", "BTN_CREATE_IN_TEM_FROM_XML", "BTN_CREATE_OUT_TEM_FROM_XML" },
		{ "JSON_DATA", "BTN_CREATE_IN_TEM_FROM_JSON_DATA", "BTN_CREATE_OUT_TEM_FROM_JSON_DATA" },
		{ "JSON_SCHEMA", "BTN_CREATE_IN_TEM_FROM_JSON_SCHEMA", "BTN_CREATE_OUT_TEM_FROM_JSON_SCHEMA" },
		{ "SEF", "BTN_CREATE_NEW_IN_TEM_FROM_SEF", "BTN_CREATE_NEW_OUT_TEM_FROM_SEF" },
		{ "SQL", "BTN_CREATE_NEW_IN_TEM_FROM_SQL", "BTN_CREATE_NEW_OUT_TEM_FROM_SQL" },
		{ "CSV", "BTN_CREATE_NEW_IN_TEM_FROM_CSV_HEADER", "BTN_CREATE_NEW_OUT_TEM_FROM_CSV_HEADER" },
		{ "EDI_STD", "BTN_CREATE_NEW_IN_TEM_FROM_EDI_STD", "BTN_CREATE_NEW_OUT_TEM_FROM_EDI_STD" },
		{ TYPE_HL7_STD, "BTN_CREATE_NEW_IN_TEM_FROM_HL7_STD", "BTN_CREATE_NEW_OUT_TEM_FROM_HL7_STD" },
		{ "NCPDP", "BTN_CREATE_NEW_IN_TEM_FROM_NCPDP", "BTN_CREATE_NEW_OUT_TEM_FROM_NCPDP" },
		{ "COPY", "BTN_COPY_EXIST_IN_TEM", "BTN_COPY_EXIST_OUT_TEM" } };

	/**
	 * Modal window of this page. Its bounds are stored through ClientController as the wizard
	 * location when the page is left by Next, Cancel or the close button, so a later wizard page
	 * can open at the same place.
	 */
	Shell shell;
	/**
	 * Not used here beyond being passed on unchanged to whichever page opens next.
	 */
	Tree workflowGroupNavigatorTree;
	Display display = (Display) Session.getAttribute("DISPLAY");
	/**
	 * The same map the caller passed in, and the one handed to the next page; this page reads
	 * SCREEN_TYPE and TYPE and writes or removes TYPE.
	 */
	Map<String, Object> props;

	public CreateNewTemplateWizardMain(Tree tr, Map props)
	{
		this.workflowGroupNavigatorTree = tr;
		this.props = props;
		// Any SCREEN_TYPE other than INBOUND, including none at all, gives the outbound texts.
		boolean isInbound = "INBOUND".equals(props.get("SCREEN_TYPE"));

		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText(LocalizedText.getLocalizedString(isInbound ? "TIT_NEW_IN_TEM_WIZ" : "TIT_NEW_OUT_TEM_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// A location saved by an earlier wizard page wins; otherwise the 495 by 495 shell is
		// centered on the workbench.
		if (ClientController.getWizardLocation() != null)
		{
			shell.setBounds(ClientController.getWizardLocation());
		}
		else
		{
			Rectangle rect = shell.getBounds();
			shell.setLocation(XMLEditor.getCenterXofWorkbench(rect.width), XMLEditor.getCenterYofWorkbench(rect.height));
		}
		// Closing from the title bar also stores the bounds, so the next wizard opens where this
		// one was left.
		shell.addListener(SWT.Close, e -> ClientController.setWizardLocation(shell.getBounds()));
		// Escape disposes the shell directly, which does not store its bounds, unlike Cancel and
		// the close button.
		shell.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE)
			{
				shell.dispose();
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString(isInbound ? "DIAG_INBOUND_WIZARD1_TIT" : "DIAG_OUTBOUND_WIZARD1_TIT"));
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString(isInbound ? "DIAG_INBOUND_WIZARD1_DESC" : "DIAG_OUTBOUND_WIZARD1_DESC"));
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// A double click on an option acts as selecting it and pressing Next.
		final List<Button> options = new ArrayList<Button>();
		// TYPE left in props from an earlier visit decides which button starts selected.
		Object type = props.get("TYPE");
		for (final String[] option : OPTIONS)
		{
			Button btn = new Button(shell, SWT.RADIO);
			btn.setText(LocalizedText.getLocalizedString(isInbound ? option[1] : option[2]));
			btn.setData(option[0]);
			// The null row matches only when TYPE is absent, and every other row compares with
			// equals. A TYPE that matches no row therefore leaves all buttons unselected, and Next
			// then does nothing.
			btn.setSelection(option[0] == null ? type == null : option[0].equals(type));
			btn.addListener(SWT.MouseDoubleClick, e -> next(option[0]));
			options.add(btn);
		}

		Label lblLine = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Finish stay disabled on this first page.
		btnBack.setEnabled(false);
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// Walks the buttons in OPTIONS order and acts on the first selected one; with none
		// selected the press has no effect.
		btnNext.addListener(SWT.Selection, e -> {
			for (Button btn : options)
			{
				if (btn.getSelection())
				{
					next((String) btn.getData());
					return; // the page (and this one's buttons) are gone once the next pages close
				}
			}
		});
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, e -> {
			ClientController.setWizardLocation(shell.getBounds());
			shell.dispose();
		});

		shell.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image is pinned 47 pixels in from the right edge, and the title and
		// description stop at that same offset, so they end where it starts.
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
		// Options stack down from 70 pixels below the top, each directly under the previous one,
		// indented to a quarter of the width.
		Control above = null;
		for (Button btn : options)
		{
			data = new FormData();
			data.top = above == null ? new FormAttachment(0, 70) : new FormAttachment(above, 0);
			data.left = new FormAttachment(25, 0);
			btn.setLayoutData(data);
			above = btn;
		}
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblLine.setLayoutData(data);
		// Laid out right to left: Cancel sits 5 pixels from the right edge and each following
		// button 4 pixels left of the one before, so on screen they read Back, Next, Finish,
		// Cancel.
		Button[] buttons = { btnCancel, btnFinish, btnNext, btnBack };
		for (int i = 0; i < buttons.length; i++)
		{
			data = new FormData();
			data.top = new FormAttachment(100, -30);
			data.right = i == 0 ? new FormAttachment(100, -5) : new FormAttachment(buttons[i - 1], -4);
			data.width = 70;
			data.height = 22;
			buttons[i].setLayoutData(data);
		}

		// Enter anywhere in the shell presses Next.
		shell.setDefaultButton(btnNext);
		shell.open();
		Utils.changeStyles(shell);
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Stores the pick and opens the page that goes with it. */
	private void next(String type)
	{
		// The bounds are read here because the shell is disposed a few steps later.
		ClientController.setWizardLocation(shell.getBounds());
		// For the empty template the key is removed rather than set to null, which is what
		// preselects that option if this page is shown again with these props.
		if (type == null)
		{
			props.remove("TYPE");
		}
		else
		{
			props.put("TYPE", type);
		}
		// This page is gone before the next one is built, so only one wizard page is on screen at
		// a time; the fields used below still hold their values.
		shell.dispose();
		// COPY, EDI_STD, the HL7 constant and NCPDP each have their own page; every other value,
		// which means the file types, goes to the file selection page.
		if (type == null)
		{
			new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
		}
		else if (type.equals("COPY"))
		{
			new CreateNewTemplateWizardSelectTemplate(workflowGroupNavigatorTree, props);
		}
		else if (type.equals("EDI_STD"))
		{
			new CreateNewTemplateWizardEDI(workflowGroupNavigatorTree, props);
		}
		else if (type.equals(TYPE_HL7_STD))
		{
			new CreateNewTemplateWizardHL7(workflowGroupNavigatorTree, props);
		}
		else if (type.equals("NCPDP"))
		{
			new CreateNewTemplateWizardNCPDP(workflowGroupNavigatorTree, props);
		}
		else
		{
			new CreateNewTemplateWizardSelectFile(workflowGroupNavigatorTree, props);
		}
	}
}
