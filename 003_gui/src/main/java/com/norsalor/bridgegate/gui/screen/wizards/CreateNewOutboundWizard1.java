/*
 * Shows the first step of a wizard that creates an outbound template: the user picks one of seven
 * radio choices, and the choice decides which step opens next. The chosen kind is written into the
 * caller's shared props map under "TYPE", or removed from it for a new blank template, before the
 * next step gets the same map. Every path that moves on saves the shell bounds to ClientController
 * first and disposes this shell afterwards, so the next step can open at the same place. The
 * constructor builds the modal shell, preselects a radio from any "TYPE" already in props, lays
 * out the widgets and then runs its own event loop. It does not return until the shell is
 * disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class CreateNewOutboundWizard1 implements TemplateWizardConstants
{
	Shell shell;
	Tree workflowGroupNavigatorTree;
	BridgeGateController	bc		= BridgeGateController.getInstance();
	ClientController		client	= ClientController.getInstance();
	/**
	 * Field initializers run before the constructor body, so the "DISPLAY" session attribute must
	 * be set before this class is created, because the event loop at the end calls display
	 * directly.
	 */
	Display					display	= (Display) Session.getAttribute("DISPLAY");
	
	/**
	 * props is shared with the following steps and is changed in place, so entries written here
	 * stay visible to them.
	 */
	public CreateNewOutboundWizard1(Tree tr, final HashMap props)
	{
		workflowGroupNavigatorTree = tr;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// A saved location wins over the 495x495 size set above, because setBounds replaces both
		// size and position; wizard steps therefore keep whatever size and place the user last
		// gave them.
		if (ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else
		{
			display.getBounds();
			// Centring uses the shell's current 495x495 size, since no saved bounds exist on this
			// branch.
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		// Closing the window from its title bar also saves the bounds, like the Cancel and Next
		// paths.
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Make the dialog box close when ESC is pressed
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Only Escape traversals close the shell here; this path disposes without calling
				// setWizardLocation.
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					shell.dispose();
				}
			}
		});
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT"));
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_DESC"));
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		// "TYPE" is read once; if it is absent, "new" is preselected. If it holds a value none of
		// the buttons know, such as "FOO", no radio starts selected and Next shows the
		// select-first error until the user picks one.
		String type = (String) props.get("TYPE");
		
		final Button btnNew = new Button(shell, SWT.RADIO);
		btnNew.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_OUT_TEM"));
		if (type == null)
		{
			btnNew.setSelection(true);
		}
		// A double-click on a radio does the same as selecting it and pressing Next: save bounds,
		// update props, dispose, then open the matching next step.
		btnNew.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				// The type is removed rather than set, which matches the rule above that a missing
				// "TYPE" means a new blank template.
				props.remove("TYPE");
				shell.dispose();
				new CreateNewOutboundWizard4(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnDTD = new Button(shell, SWT.RADIO);
		btnDTD.setText(LocalizedText.getLocalizedString("BTN_CREATE_OUT_TEM_FROM_DTD"));
		if (type != null)
		{
			if (type.equals("DTD"))
			{
				btnDTD.setSelection(true);
			}
		}
		btnDTD.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "DTD");
				shell.dispose();
				// DTD, XSD, XML and SEF all go on to CreateNewOutboundWizard2 and differ only in
				// the "TYPE" value they leave in props.
				new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnXSD = new Button(shell, SWT.RADIO);
		btnXSD.setText(LocalizedText.getLocalizedString("BTN_CREATE_OUT_TEM_FROM_XSD"));
		if (type != null)
		{
			if (type.equals("XSD"))
			{
				btnXSD.setSelection(true);
			}
		}
		btnXSD.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "XSD");
				shell.dispose();
				new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnXML = new Button(shell, SWT.RADIO);
		btnXML.setText(LocalizedText.getLocalizedString("BTN_CREATE_OUT_TEM_FROM_XML"));
		if (type != null)
		{
			if (type.equals("XML"))
			{
				btnXML.setSelection(true);
			}
		}
		btnXML.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "XML");
				shell.dispose();
				new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnSEF = new Button(shell, SWT.RADIO);
		btnSEF.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_OUT_TEM_FROM_SEF"));
		if (type != null)
		{
			if (type.equals("SEF"))
			{
				btnSEF.setSelection(true);
			}
		}
		btnSEF.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "SEF");
				shell.dispose();
				new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
			}
		});
		
		final Button btnEDIStd = new Button(shell, SWT.RADIO);
		btnEDIStd.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_OUT_TEM_FROM_EDI_STD"));
		if (type != null)
		{
			if (type.equals("EDI_STD"))
			{
				btnEDIStd.setSelection(true);
			}
		}
		btnEDIStd.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "EDI_STD");
				shell.dispose();
				// The EDI-standard step is given true for its isOutbound argument.
				boolean isOutbound = true;
				new CreateFromEDIStd1(workflowGroupNavigatorTree, props, isOutbound);
			}
		});
		
		final Button btnCopy = new Button(shell, SWT.RADIO);
		btnCopy.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_OUT_TEM"));
		if (type != null)
		{
			if (type.equals("COPY"))
			{
				btnCopy.setSelection(true);
			}
		}
		btnCopy.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				props.put("TYPE", "COPY");
				shell.dispose();
				// The copy choice goes on to CreateNewOutboundWizard3 with "TYPE" set to "COPY".
				new CreateNewOutboundWizard3(workflowGroupNavigatorTree, props);
			}
		});
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		// This is the first step, so Back stays disabled, and Finish is disabled because a choice
		// must still lead to a later step.
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(false);
		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// The radios are checked in the order they appear, and the first selected one decides the
		// branch. Radio buttons under one parent select one at a time, so at most one branch can
		// match. Each branch mirrors the double-click handler of its radio.
		btnNext.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				if (btnNew.getSelection())
				{
					props.remove("TYPE");
					shell.dispose();
					new CreateNewOutboundWizard4(workflowGroupNavigatorTree, props);
				}
				else if (btnDTD.getSelection())
				{
					props.put("TYPE", "DTD");
					shell.dispose();
					new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
				}
				else if (btnXSD.getSelection())
				{
					props.put("TYPE", "XSD");
					shell.dispose();
					new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
				}
				else if (btnXML.getSelection())
				{
					props.put("TYPE", "XML");
					shell.dispose();
					new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
				}				
				else if (btnSEF.getSelection())
				{
					props.put("TYPE", "SEF");
					shell.dispose();
					new CreateNewOutboundWizard2(workflowGroupNavigatorTree, props);
				}
				else if (btnEDIStd.getSelection())
				{
					props.put("TYPE", "EDI_STD");
					shell.dispose();
					boolean isOutbound = true;
					new CreateFromEDIStd1(workflowGroupNavigatorTree, props, isOutbound);
				}
				else if (btnCopy.getSelection())
				{
					props.put("TYPE", "COPY");
					shell.dispose();
					new CreateNewOutboundWizard3(workflowGroupNavigatorTree, props);
				}
				else
				{
					// With nothing selected, the shell stays open and props is left unchanged.
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TYPE_FIRST"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
			}
		});
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Cancel saves the bounds but leaves props as it was.
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		// Attachments are (percent, offset): (100, -47) means 47 px left of the right edge, and
		// (0, 100) means 100 px below the top.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh image sits in the top-right 47 px. The title and description below stop at
		// that same line, so the text never runs under the image.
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
		// The black separator hangs under the 40 px swoosh, so it falls just below the two 20 px
		// header labels stacked beside it.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		data = new FormData();
		// The radios start 100 px from the top at 30% of the width, and each is attached to the
		// bottom of the one before it, so adding a choice means chaining it into this sequence.
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(30, 0);
		btnNew.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnNew, 0);
		data.left = new FormAttachment(30, 0);
		btnDTD.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnDTD, 0);
		data.left = new FormAttachment(30, 0);
		btnXSD.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnXSD, 0);
		data.left = new FormAttachment(30, 0);
		btnXML.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnXML, 0);
		data.left = new FormAttachment(30, 0);
		btnSEF.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnSEF, 0);
		data.left = new FormAttachment(30, 0);
		btnEDIStd.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnEDIStd, 0);
		data.left = new FormAttachment(30, 0);
		btnCopy.setLayoutData(data);
		data = new FormData();
		// The separator line sits 45 px above the bottom, and the button row sits 30 px above it.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// Buttons are chained right to left from Cancel. In a client area W px wide, Cancel spans
		// W-75 to W-5, Finish ends 4 px left of Cancel at W-79, and Next ends at W-153. Back
		// touches Next with no gap.
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnCancel, -4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnFinish, -4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnNext, 0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
		
		// Next is the default button, so Enter advances with the current selection.
		shell.setDefaultButton(btnNext);
		shell.open();
		
		// changeStyles runs only after open, when every widget of the shell exists.
		Utils.changeStyles(shell);
		
		// The loop keeps the constructor blocking while the modal shell is alive, and it ends on
		// any path that disposes the shell: Next, double-click, Cancel, Escape or closing the
		// window.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
