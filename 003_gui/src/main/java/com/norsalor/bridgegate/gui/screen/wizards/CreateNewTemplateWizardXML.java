/*
 * Shows one modal wizard page that lists XML template files from the application's conf directory
 * in a checkable table, and passes the user's choice on to the next page. The pages share the
 * props map: this page reads SCREEN_TYPE, XML_TEMPLATE, XML_DATA and root from it, and writes
 * COPYFILEDIR, COPYFILE, TEMPLATETYPE and ROOT. The constructor builds the shell, fills the table
 * through populateTable and then runs the SWT event loop, so it returns only after the shell is
 * disposed. Back, Next and Cancel each save the shell bounds in ClientController before disposing.
 * Back and Next then construct the neighbouring page with the same props.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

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
import org.eclipse.swt.widgets.Tree;

public class CreateNewTemplateWizardXML implements TemplateWizardConstants
{
	Shell shell;
	Tree workflowGroupNavigatorTree;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	Display display = (Display)Session.getAttribute("DISPLAY");
	Table table;
	/**
	 * Column whose text the type-ahead key listener matches against. It stays -1, which turns
	 * type-ahead off, until a click on the Template column header sets it to 1.
	 */
	int selectedColumnIdx = -1;
	/**
	 * Wizard state shared with the previous and next pages; entries written here are seen by the
	 * page constructed afterwards.
	 */
	Map<String, Object> props;
	boolean isInbound;
	/**
	 * Column index of the cell under the last mouse-down, read and reset by the selection
	 * listener. A value above 0 means the click hit the template name rather than the checkbox
	 * column.
	 */
	int cellToFocusOn = -1;

	public CreateNewTemplateWizardXML(Tree tr, Map<String, Object> props)
	{
		this.workflowGroupNavigatorTree = tr;
		this.props = props;

		// SCREEN_TYPE chooses inbound or outbound for the title texts, the fallback template
		// subfolder and the XSD parser used by populateTable2.
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			isInbound = true;
		else
			isInbound = false;

		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Bounds stored by an earlier wizard page take priority over centring, so consecutive
		// pages keep the position and size the user left.
		if(ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds (rect);
		}
		else
		{
			Rectangle rect = shell.getBounds ();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			shell.setLocation(x, y);
		}

		shell.addShellListener(new ShellAdapter()
		{
			// Closing through the title bar records the bounds the same way the buttons do.
			public void shellClosed(ShellEvent e)
			{
				Rectangle rect= shell.getBounds ();
				ClientController.setWizardLocation(rect);
			}
		});

		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Escape disposes the shell directly, which also ends the event loop at the end of
				// the constructor.
				if(e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});
		
		final Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT"));
		else
			lblTitle.setText(" "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT"));

		final Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		if("INBOUND".equals(props.get("SCREEN_TYPE")))
			lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_DESC"));
		else
			lblDescription.setText("   "+LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_DESC"));

		final Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		final Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		table = new Table (shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				// Each selection records the chosen file as COPYFILE. The name is prefixed with
				// COPYFILEDIR and a separator when populateTable set one, and the item data holds
				// the full file name, for example "Orders.xml".
				TableItem item = (TableItem)event.item;
				String fileDir = "";
				if(props.get("COPYFILEDIR") != null)
					fileDir = props.get("COPYFILEDIR")+File.separator;
				props.put("COPYFILE", fileDir+item.getData());
				
				// Unchecks every other row so that only the row just acted on can stay checked,
				// which makes the check table behave like radio buttons.
				TableItem [] items = table.getItems();
				for(int i=0; i<items.length; i++)
				{
					TableItem thisItem =  items[i];
					if(item != thisItem)
					{
						thisItem.setChecked(false);
					}
					else
					{
						table.setSelection(thisItem);
						// A mouse-down on the name column (index 1) does not toggle the checkbox
						// by itself, so the check is flipped here. Resetting to -1 stops a later
						// keyboard selection from flipping it again. A click in the checkbox
						// column sets cellToFocusOn to 0 and leaves the toggle to the table.
						if(cellToFocusOn > 0)
						{
							cellToFocusOn = -1;

							if(thisItem.getChecked())
								thisItem.setChecked(false);
							else
								thisItem.setChecked(true);
						}
					}
				}
			}
		});
		table.addListener(SWT.KeyDown, new Listener()
		{
			public void handleEvent (Event event) 
			{
				TableItem [] items = table.getItems();
				// The typed character and the cell text are both upper-cased before comparing.
				// Pressing "o" therefore selects the first row, in table order, whose name starts
				// with "O" or "o".
				String keyDownStr = (String.valueOf(event.character)).toUpperCase();;
				for(int i=0; i<items.length; i++)
				{
					TableItem thisItem =  items[i];

					if(selectedColumnIdx > 0 && thisItem.getText(selectedColumnIdx) != null &&
							(thisItem.getText(selectedColumnIdx)).toUpperCase().startsWith(keyDownStr))
					{
						table.setSelection(thisItem);
						break;
					}

				}
			}
		});
		// remember which column was clicked so the selection listener can toggle the check
		table.addListener(SWT.MouseDown, new Listener() 
		{
			// Scans rows from the top visible one and records the column whose cell bounds contain
			// the click. The scan stops at the first row with no cell inside the client area, so
			// rows scrolled out of view are never tested.
			public void handleEvent(Event event) 
			{
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(event.x, event.y);
				int index = table.getTopIndex();
				while (index < table.getItemCount()) 
				{
					boolean visible = false;
					final TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) 
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) 
						{
							cellToFocusOn = i;
						}
						if (!visible && rect.intersects(clientArea)) 
						{
							visible = true;
						}
					}
					if (!visible)
						return;
					index++;
				}
			}
		});

		// Column 0 stays blank and only carries the checkbox. Template names go into column 1, and
		// every lookup by index in this class depends on that.
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("");
		column.setWidth(40);

		column = new TableColumn(table, SWT.NONE);
		column.setText("Template");
		column.setWidth(430);
		column.addListener(SWT.Selection, new Listener ()
		{
			public void handleEvent(Event event) 
			{
				selectedColumnIdx = 1;
			}
		});

		final Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		final Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle rect= shell.getBounds ();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				CreateNewTemplateWizardMain createNewTemplateWizardMain = new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);
			}
		});
		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The first checked row's name, without its .xml extension, becomes ROOT. If no
				// row is checked, ROOT keeps whatever value props already held.
				TableItem [] items = table.getItems();
				for(int i=0; i<items.length; i++)
				{
					TableItem thisItem =  items[i];
					if(thisItem.getChecked())
					{
						props.put("ROOT", thisItem.getText(1));
						break;
					}
				}

				Rectangle rect= shell.getBounds ();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				// The next page is built inside this listener after the dispose, so its own event
				// loop runs nested inside this one.
				CreateNewTemplateWizardEnterName createNewTemplateWizardEnterName = new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
			}
		});
		final Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish stays disabled on this page, so the wizard can only finish from a later page.
		btnFinish.setEnabled(false);
		final Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle rect= shell.getBounds ();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});

		// The header band takes the top 40 pixels. The table runs from 100 pixels below the top to
		// 60 pixels above the bottom. The buttons sit 30 pixels above the bottom, chained right to
		// left as Cancel, Finish, Next, Back, with Back placed flush against Next.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		FormData data = new FormData();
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
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		data.bottom = new FormAttachment(100, -60);
		table.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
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

		String type = (String)props.get("XML_TEMPLATE");
		String parentDir = (String)props.get("XML_DATA");
		// Reads the lowercase "root" key, which is a different key from the "ROOT" that Next
		// writes.
		String root = (String)props.get("root");

		// The rows are added before shell.open, so they already exist when the page first appears.
		populateTable(type, parentDir, root);

		shell.setDefaultButton(btnNext);
		shell.open();
		Utils.changeStyles(shell);
		// Dispatches pending events and sleeps when there are none, until one of the handlers
		// disposes the shell.
		while (!shell.isDisposed ())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void populateTable(String type, String parentDir, String selectedRoot)
	{
		// Keeps the part of parentDir from the last "data_formats/XML" up to, but not including,
		// the last separator. For ".../data_formats/XML/orders/orders.xsd" this gives
		// "data_formats/XML/orders". parentDir must contain that segment; otherwise lastIndexOf
		// returns -1 and substring throws.
		String xmlDir = parentDir.substring(parentDir.lastIndexOf("data_formats"+File.separator+"XML"), parentDir.lastIndexOf(File.separator));

		// The same relative path is resolved under the conf folder of the root directory, with the
		// template type as its last segment.
		String fileLocation = bc.getBridgeGateRootDir()+File.separator+"conf"+File.separator+xmlDir+File.separator+type;
		File templateDir = new File(fileLocation);
		if(templateDir.isDirectory())
		{
			boolean reqResp = true;
			String [] files = templateDir.list(new com.norsalor.bridgegate.FileFilter("*.xml"));
			File templateFldr = null;
			// When the type folder has no .xml files directly inside it, the listing falls back to
			// its inbound_templates or outbound_templates subfolder, chosen by SCREEN_TYPE.
			if(files == null || files.length == 0)
			{
				reqResp = false;
				if("INBOUND".equals(props.get("SCREEN_TYPE")))
					templateFldr = new File(templateDir.getAbsolutePath()+File.separator+"inbound_templates");
				else
					templateFldr = new File(templateDir.getAbsolutePath()+File.separator+"outbound_templates");

				files = templateFldr.list(new com.norsalor.bridgegate.FileFilter("*.xml"));
			}
			if(files != null && files.length > 0)
			{
				// COPYFILEDIR records the folder the listed files actually came from, so the
				// selection listener can build a full path.
				if(templateFldr != null)
					props.put("COPYFILEDIR", templateFldr.getAbsolutePath());
				else
					props.put("COPYFILEDIR", templateDir.getAbsolutePath());

				// Sorting shows the rows in alphabetical file-name order, whatever order the file
				// system returns them in.
				Arrays.sort(files);
				for(int j=0; j<files.length; j++)
				{
					String string = files[j];
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(1, string.substring(0, string.lastIndexOf(".xml")));
					item.setData(string);
				}
				// TEMPLATETYPE is set to FROMCOPY only when at least one template was listed. With
				// an empty or missing folder the table stays empty and props are unchanged.
				props.put("TEMPLATETYPE", "FROMCOPY");
			}
		}
	}

	/**
	 * Fills the table with the possible root element names the XSD parser reports for file, and
	 * pre-checks the one equal to selectedRoot. The parser is stored under XSD for later pages,
	 * and any exception is shown in an ExceptionScreen.
	 */
	private void populateTable2(File file, String type, String selectedRoot)
	{
		try
		{
			if(isInbound)
			{
				XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(file.getAbsolutePath());
				Collection possibleRoots = xsdIn.getPossibleRootNames();
				if(possibleRoots != null)
				{
					Iterator itr = possibleRoots.iterator();
					while (itr.hasNext())
					{
						String root = (String)itr.next();
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, root);

						if(root.equals(selectedRoot))
							item.setChecked(true);
					}

					// "N/A" is added only when the table holds no rows at all after the loop, so
					// it marks an XSD with no candidate roots.
					if(table.getItemCount() == 0)
					{
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, "N/A");
					}
				}
				props.put("XSD", xsdIn);
			}
			else
			{
				XSDToOutboundTemplate xsdOut = new XSDToOutboundTemplate(file.getAbsolutePath());
				Collection possibleRoots = xsdOut.getPossibleRootNames();
				if(possibleRoots != null)
				{
					Iterator itr = possibleRoots.iterator();
					while (itr.hasNext())
					{
						String root = (String)itr.next();
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, root);

						if(root.equals(selectedRoot))
							item.setChecked(true);
					}

					if(table.getItemCount() == 0)
					{
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(1, "N/A");
					}
				}
				props.put("XSD", xsdOut);
			}
		}
		catch(Exception e)
		{
			new ExceptionScreen(e);
		}
	}
}
