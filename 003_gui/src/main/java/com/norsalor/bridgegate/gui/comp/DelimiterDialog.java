package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.util.GeneralUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DelimiterDialog {
	
	Shell shell;
	
    Control btnDelimiter;
    Button btnCRLF;
    Button btnClear;
    Table table;
    Label lblDelimiter;
    Text txtDelimiter;
    
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	
	Object contextSpecificObject;
	
	int type;
	
	public static final int INBOUND_RECORD_DELIMITER = 0;
	public static final int INBOUND_FIELD_DELIMITER = 1;
	public static final int INBOUND_VAL_BEGIN_DELIMITER = 2;
	public static final int INBOUND_VAL_END_DELIMITER = 3;
	public static final int INBOUND_FIELD_DELIMITER_OVERRIDE = 4;
	public static final int INBOUND_SUBCOMPONENT_DELIMITER = 5;
	public static final int INBOUND_ESCAPE_DELIMITER = 6;
	public static final int INBOUND_REPITITION_DELIMITER = 7;
	public static final int OUTBOUND_RECORD_DELIMITER = 8;
	public static final int OUTBOUND_FIELD_DELIMITER = 9;
	public static final int OUTBOUND_SUBGROUP_DELIMITER = 10;
	public static final int OUTBOUND_GROUP_DELIMITER = 11;
	public static final int OUTBOUND_REPEAT_DELIMITER = 12;
	public static final int WORKFLOW_INBOUND_CONDITION_RECORD_DELIMITER = 13;
	public static final int WORKFLOW_INBOUND_CONDITION_FIELD_DELIMITER = 14;
	public static final int CONSTANT_DIALOG = 15;
	public static final int DATABASE_ADAPTER = 16; 
	public static final int INBOUND_RECORD_MAPPING = 17;
	public static final int QUICK_FIELD_ADD_DIALOG_RECORD_DELIM = 18;
	public static final int QUICK_FIELD_ADD_DIALOG_FIELD_DELIM = 19;
	public static final int INBOUND_COMPONENT_DELIMITER = 20;
	public static final int WORKFLOW_BGSOCKET = 21;
	public static final int OUTBOUND_ESCAPE_DELIMITER = 22;
	public static final int OUTBOUND_FIELD_DELIMITER_OVERRIDE = 23;
	public static final int QUICK_VALUE_ADD_DIALOG_RECORD_DELIM = 24;
	public static final int QUICK_VALUE_ADD_DIALOG_FIELD_DELIM = 25;
	public static final int FIELD_IDENTIFIER = 26;
	public static final int COMBO = 27;
	public static final int TEXT = 28;
	public static final int LOOP_ITEM = 29;
	
	public DelimiterDialog(Control control, int type, Object contextSpecificObject) {

        btnDelimiter = control;
        this.type = type;
        
        this.contextSpecificObject = contextSpecificObject;
        
		Display display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) 
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));

		shell.setSize(350,600);
		shell.setImage(ImageManager.imgApplicationIcon16);
		shell.addListener(SWT.Traverse, 
	        	  new Listener() { public void handleEvent(Event e){ 
	        		  if ( e.detail == SWT.TRAVERSE_ESCAPE ) { shell.dispose(); } 
	}});
		
		Rectangle rect = shell.getBounds();
    	int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x,y);
        
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_DELIMITER_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_DELIMITER_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
        table = new Table(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        table.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent event) {
    			try {
    				if (event.keyCode == SWT.HOME ||
    					event.keyCode == SWT.END ||
    					event.keyCode == SWT.PAGE_UP ||
    					event.keyCode == SWT.PAGE_DOWN) {
    					event.doit = false;
    				}
    			} catch (Throwable t) {
    				
    				new ExceptionScreen(t);
    			}
    		}
    	});
        
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(LocalizedText.getLocalizedString("TBL_SEL"));
        column.setWidth(50);
        
        column = new TableColumn(table, SWT.NONE);
        
        column.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION")); 
        
        column.setWidth(170);
        
        column = new TableColumn(table, SWT.NONE);
        
        column.setText("HEX");
        column.setWidth(70);
        
        populateDelimiterRows();
        
        lblDelimiter = new Label(shell, SWT.NONE);        
    	lblDelimiter.setText(LocalizedText.getLocalizedString("TAB_DELIMITER"));
    	
        txtDelimiter = new Text(shell, SWT.BORDER);
        txtDelimiter.addListener(SWT.FocusOut, new Listener() { public void handleEvent(Event event) {
        	txtDelimiter.setData(txtDelimiter.getText());
        }});    
    	    			
    	btnClear = new Button(shell, SWT.PUSH);        
    	btnClear.setText(LocalizedText.getLocalizedString("BTN_CLEAR"));
    	btnClear.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
    		txtDelimiter.setText("");

    		txtDelimiter.setData("");
    	}});
    	btnCRLF = new Button(shell, SWT.PUSH);        
    	btnCRLF.setText(LocalizedText.getLocalizedString("LBL_CRLF"));
    	btnCRLF.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
    		txtDelimiter.setText(txtDelimiter.getText() + "CRLF");
    		txtDelimiter.setData(txtDelimiter.getData() + "CRLF");
    	}});

    	Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.addListener(SWT.Selection, new Listener() {
						
			public void handleEvent(Event event) {

				if (txtDelimiter.isFocusControl()) {
					txtDelimiter.setData(txtDelimiter.getText());
				}

				if (DelimiterDialog.this.type == DelimiterDialog.INBOUND_RECORD_MAPPING) {
					
					Text text = (Text)btnDelimiter;
					
					text.setText(txtDelimiter.getData().toString());
					
				} else if (DelimiterDialog.this.type == DelimiterDialog.FIELD_IDENTIFIER) {
				
					Text text = (Text)btnDelimiter;
					String delim = txtDelimiter.getData().toString();	
					delim = GeneralUtil.replace(delim, "CR", "\r");
					delim = GeneralUtil.replace(delim, "LF", "\n");
					text.setText(Utils.populateDelimiterButton(delim));

				} else {
					
					Button btn = (Button)btnDelimiter;
					String delim = txtDelimiter.getData().toString();	
					delim = GeneralUtil.replace(delim, "CR", "\r");
					delim = GeneralUtil.replace(delim, "LF", "\n");
					btn.setText(Utils.populateDelimiterButton(delim));

				}

				DelimiterDialog.this.applyDelimiter(txtDelimiter.getData() != null ? txtDelimiter.getData().toString() : "");
				
				shell.dispose();
			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		cancelButton.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			shell.dispose();
		}});
        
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
	    data.top = new FormAttachment(0, 50);
	    data.left = new FormAttachment(0, 10);
	    data.right = new FormAttachment(100, -10);
	    data.bottom = new FormAttachment(100, -75);
	    table.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(table, 10);
	    data.left = new FormAttachment(0, 10);
	    lblDelimiter.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(table, 8);
	    data.left = new FormAttachment(lblDelimiter, 5);
	    data.width = 75;
	    txtDelimiter.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(table, 8);
	    data.left = new FormAttachment(txtDelimiter, 5);
	    data.height = 20;
	    btnClear.setLayoutData(data);
	    
	    data = new FormData();
	    data.top = new FormAttachment(table, 8);
	    data.left = new FormAttachment(btnClear, 15);
	    data.height = 20;
	    btnCRLF.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(100, -25);
	    data.left = new FormAttachment(100, -75);
	    data.height = 22;
	    data.width = 70;	    
	    cancelButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(cancelButton, -4);
		data.height = 22;
		data.width = 70;
		okButton.setLayoutData(data);
		shell.setDefaultButton(okButton);
		
		// Initialise the text field that sits below the delimiter list
		String currentDelimiter = "";

		if (type == DelimiterDialog.INBOUND_RECORD_MAPPING) {
			Text text = (Text)btnDelimiter;
			currentDelimiter = text.getText();
		} else if (type == DelimiterDialog.FIELD_IDENTIFIER) {
			Text text = (Text)btnDelimiter;
			currentDelimiter = text.getText();
		} else {
			Button btn = (Button)btnDelimiter;
			currentDelimiter = btn.getText();
		}

		currentDelimiter = GeneralUtil.replace(currentDelimiter, "\r", "CR");
		currentDelimiter = GeneralUtil.replace(currentDelimiter, "\n", "LF");
		currentDelimiter = GeneralUtil.replace(currentDelimiter, "&&","&");

		if (currentDelimiter.equals(LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN")) || currentDelimiter.equals(LocalizedText.getLocalizedString("BTN_DELIM_FIXED"))) {
			
        	txtDelimiter.setText("");
        	txtDelimiter.setData("");
		} else if (currentDelimiter.startsWith(LocalizedText.getLocalizedString("BTN_ASCII")) && currentDelimiter.contains("(") && currentDelimiter.contains(")")) {
			
			String s = currentDelimiter.substring(currentDelimiter.indexOf("(") + 1, currentDelimiter.indexOf(")"));
			
			if (GeneralUtil.isInteger(s)) {
				s = "" + (char)Integer.parseInt(s);
			}
			
			if (currentDelimiter.indexOf(LocalizedText.getLocalizedString("BTN_ASCII")) != currentDelimiter.lastIndexOf(LocalizedText.getLocalizedString("BTN_ASCII"))) {
				
				String lastS = currentDelimiter.substring(currentDelimiter.lastIndexOf("(") + 1, currentDelimiter.lastIndexOf(")"));
				
				if (GeneralUtil.isInteger(lastS)) {
					lastS = "" + (char)Integer.parseInt(lastS);
				}
				
				txtDelimiter.setText(s + lastS);
				txtDelimiter.setData(s + lastS);
				
			} else if (currentDelimiter.indexOf("CRLF") != -1) {
				txtDelimiter.setText(s + "CRLF");
				txtDelimiter.setData(s + "CRLF");
			} else {
				txtDelimiter.setText(s);
				txtDelimiter.setData(s);
			}
			
		} else {
			txtDelimiter.setText(currentDelimiter);
			txtDelimiter.setData(currentDelimiter);
		}
		
		
		shell.open();
		
		Utils.changeStyles(shell);
		
		while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
		
	}
	
	private void applyDelimiter(String delim) {
		
		delim = GeneralUtil.replace(delim, "CR", "\r");
		delim = GeneralUtil.replace(delim, "LF","\n");
		
		if (type == INBOUND_RECORD_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setLineDelimiter(delim);
		} else if (type == INBOUND_FIELD_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setDelimiter(delim);
		} else if (type == INBOUND_COMPONENT_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setGroupDelimiter(delim);
		} else if (type == INBOUND_SUBCOMPONENT_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setSubGroupDelimiter(delim);
		} else if (type == INBOUND_REPITITION_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setRepetitionDelimiter(delim);
		} else if (type == INBOUND_ESCAPE_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setEscapeChar(delim);
		} else if (type == INBOUND_VAL_BEGIN_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setValBeginDelimiter(delim);
		} else if (type == INBOUND_VAL_END_DELIMITER) {
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			itMaint.setValEndDelimiter(delim); 
		} else if (type == INBOUND_FIELD_DELIMITER_OVERRIDE) {
			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)contextSpecificObject;
			record.setDelimiter(delim);
		} else if (type == COMBO) {
			Combo c = (Combo)contextSpecificObject;
			c.setText(delim);
		} else if (type == LOOP_ITEM) {
			LoopItem li = (LoopItem)contextSpecificObject;
			li.setDelimiter(delim);
		} else if (type == OUTBOUND_FIELD_DELIMITER_OVERRIDE) {
			Loop loop = (Loop)contextSpecificObject;
			loop.setDelimiter(delim);
		} else if (type == OUTBOUND_RECORD_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setLineDelimiter(delim);
		} else if (type == QUICK_FIELD_ADD_DIALOG_FIELD_DELIM) {
			ClientController.setQuickFieldAddFieldDelimiter(delim);
		} else if (type == QUICK_FIELD_ADD_DIALOG_RECORD_DELIM) {
			ClientController.setQuickFieldAddRecordDelimiter(delim);			
		} else if (type == QUICK_VALUE_ADD_DIALOG_FIELD_DELIM) {
			ClientController.setQuickValueAddFieldDelimiter(delim);
		} else if (type == QUICK_VALUE_ADD_DIALOG_RECORD_DELIM) {
			ClientController.setQuickValueAddRecordDelimiter(delim);
		} else if (type == OUTBOUND_FIELD_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setDelimiter(delim);
		} else if (type == OUTBOUND_GROUP_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setGroupDelimiter(delim);
		} else if (type == OUTBOUND_REPEAT_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setRepetitionDelimiter(delim);
		} else if (type == OUTBOUND_ESCAPE_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setEscapeChar(delim);
		} else if (type == OUTBOUND_SUBGROUP_DELIMITER) {
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.setSubGroupDelimiter(delim);
		} else if (type == WORKFLOW_INBOUND_CONDITION_RECORD_DELIMITER) {
			ConditionalTemplate condTemp = (ConditionalTemplate)contextSpecificObject;
			condTemp.setLineDelimiter(delim);
		} else if (type == WORKFLOW_INBOUND_CONDITION_FIELD_DELIMITER) {
			ConditionalTemplate condTemp = (ConditionalTemplate)contextSpecificObject;
			condTemp.setDelimiter(delim);	
		} else if (type == CONSTANT_DIALOG) {
			CustomText1 text = (CustomText1)contextSpecificObject;
			text.append(delim);
		} else if (type == DATABASE_ADAPTER) {

			if (contextSpecificObject instanceof HashMap) {
				
				HashMap<String, String> hm = (HashMap<String, String>)contextSpecificObject;
				
				if (delim.length() == 0) {
					hm.remove("DELIMITER");
				}
				else {
					hm.put("DELIMITER", delim); 
				}
			}
			
		} else if (type == INBOUND_RECORD_MAPPING) {
			Condition selectedCondition = (Condition)contextSpecificObject;
			selectedCondition.setCompareValue(delim);
		} else if (type == FIELD_IDENTIFIER) {
			Field selectedField = (Field)contextSpecificObject;
			selectedField.setFieldIdentifier(delim);
		} else if (type == WORKFLOW_BGSOCKET) {

			if (contextSpecificObject instanceof HashMap) {
				
				HashMap<String, String> hm = (HashMap<String, String>)contextSpecificObject;
				
				if (delim.length() == 0) {
					hm.remove("EOD_TERMINATOR");
				}
				else {
					hm.put("EOD_TERMINATOR", delim); 
				}
			}

			
		} else if (type == TEXT) {
			Text selectedText = (Text)contextSpecificObject;
			selectedText.setData(delim);
			selectedText.setText(delim);
		}
		
	}
	
	private void populateDelimiterRows() {
		
        for (int i = 0; i < data.length; i++) {
			
            final int rowIndex = i;

			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(0, ImageManager.imgTableRowBlankSmall16);
			
			TableEditor editor = new TableEditor(table);
			
			Button button = new Button(table, SWT.PUSH);
			button.setText(LocalizedText.getLocalizedString("BTN_ADD"));
			button.setFont(Session.getDefaultSystemFontSmall());
			button.pack();
			button.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event event) {
					
					if (rowIndex == 10) {// use "\n" not the ascii
						txtDelimiter.setText(txtDelimiter.getText() + "LF");
						txtDelimiter.setData(txtDelimiter.getData() + "LF");
					} else if (rowIndex == 13) {
						txtDelimiter.setText(txtDelimiter.getText() + "CR");
						txtDelimiter.setData(txtDelimiter.getData() + "CR");
					}
					else {
						txtDelimiter.setText(txtDelimiter.getText() + ((char)rowIndex));
						txtDelimiter.setData(txtDelimiter.getData() + "" + ((char)rowIndex));
					}
				}
			});
			
			item.setData(button);
			
			editor.minimumWidth = button.getSize().x; 
			editor.horizontalAlignment = SWT.LEFT;
			
			editor.setEditor(button, item, 0);
			
			item.setText(1, data[i]);                       
			item.setText(2, toHex(Integer.toHexString(i)));                       
			
		}
		
	}

	private String toHex(String s) {
		
		String retVal = "";
		
		if (s.length() == 1) {
			retVal = "\\u000" + s.toUpperCase();
		} else if (s.length() == 2) {
			retVal = "\\u00" + s.toUpperCase();
		} else if (s.length() == 3) {
			retVal = "\\u0" + s.toUpperCase();
		} else if (s.length() == 4) {
			retVal = "\\u" + s.toUpperCase();
		}
		
		return retVal;
		
	}
	
    String[] data = new String[] {
    		"00   Null",
            "01   Start of Head",
            "02   Start of Text",
            "03   End of text",
            "04   End of Transmission",
            "05   Enquiry",
            "06   Acknowledge",
            "07   Audible Bell",
            "08   Backspace",
            "09   Horizontal Tab",
            "10   Line Feed",
            "11   Vertical Tab", 
            "12   Form Feed",
            "13   Carriage Return",
            "14   Shift Out",
            "15   Shift In",
            "16   Data Line Esc.",
            "17   Device Control 1",
            "18   Device Control 2",
            "19   Device Control 3",
            "20   Device Control 4",
            "21   Negative ACK",
            "22   Synch. Idle",
            "23   End Transmission Block",
            "24   Cancel",
            "25   End Of Medium",
            "26   Substitution",
            "27   Escape",
            "28   Figures Shift",
            "29   Group Separator",
            "30   Record Separator",
            "31   Unit Separator",
            "32   Blank space",
            "33          !",
            "34          \"",
            "35          #",
            "36          $",
            "37          %",
            "38          &",
            "39          \'",
            "40          (",
            "41          )",
            "42          *",
            "43          +",
            "44          ,",
            "45          -",
            "46          .",
            "47          /",
            "48          0",
            "49          1",
            "50          2",
            "51          3",
            "52          4",
            "53          5",
            "54          6",
            "55          7",
            "56          8",
            "57          9",
            "58          :",
            "59          ;",
            "60          <",
            "61          =",
            "62          >",
            "63          ?",
            "64          @",
            "65          A",
            "66          B",
            "67          C",
            "68          D",
            "69          E",
            "70          F",
            "71          G",
            "72          H",
            "73          I",
            "74          J",
            "75          K",
            "76          L",
            "77          M",
            "78          N",
            "79          O",
            "80          P",
            "81          Q",
            "82          R",
            "83          S",
            "84          T",
            "85          U",
            "86          V",
            "87          W",
            "88          X",
            "89          Y",
            "90          Z",
            "91          [",
            "92          \\",
            "93          ]",
            "94          ^",
            "95          _",
            "96          `",
            "97          a",
            "98          b",
            "99          c",
           "100         d",
           "101         e",
           "102         f",
           "103         g",
           "104         h",
           "105         i",
           "106         j",
           "107         k",
           "108         l",
           "109         m",
           "110         n",
           "111         o",
           "112         p",
           "113         q",
           "114         r",
           "115         s",
           "116         t",
           "117         u",
           "118         v",
           "119         w",
           "120         x",
           "121         y",
           "122         z",
           "123         {",
           "124         |",
           "125         }",
           "126         ~",
           "127         \u007f",
           "128         \u0080",
           "129         \u0081",
           "130         \u0082",
           "131         \u0083",
           "132         \u0084",
           "133         \u0085",
           "134         \u0086",
           "135         \u0087",
           "136         \u0088",
           "137         \u0089",
           "138         \u008a",
           "139         \u008b",
           "140         \u008c",
           "141         \u008d",
           "142         \u008e",
           "143         \u008f",
           "144         \u0090",
           "145         \u0091",
           "146         \u0092",
           "147         \u0093",
           "148         \u0094",
           "149         \u0095",
           "150         \u0096",
           "151         \u0097",
           "152         \u0098",
           "153         \u0099",
           "154         \u009a",
           "155         \u009b",
           "156         \u009c",
           "157         \u009d",
           "158         \u009e",
           "159         \u009f",
           "160         \u00a0",
           "161         \u00a1",
           "162         \u00a2",
           "163         \u00a3",
           "164         \u00a4",
           "165         \u00a5",
           "166         \u00a6",
           "167         \u00a7",
           "168         \u00a8",
           "169         \u00a9",
           "170         \u00aa",
           "171         \u00ab",
           "172         \u00ac",
           "173         \u00ad",
           "174         \u00ae",
           "175         \u00af",
           "176         \u00b0",
           "177         \u00b1",
           "178         \u00b2",
           "179         \u00b3",
           "180         \u00b4",
           "181         \u00b5",
           "182         \u00b6",
           "183         \u00b7",
           "184         \u00b8",
           "185         \u00b9",
           "186         \u00ba",
           "187         \u00bb",
           "188         \u00bc",
           "189         \u00bd",
           "190         \u00be",
           "191         \u00bf",
           "192         \u00c0",
           "193         \u00c1",
           "194         \u00c2",
           "195         \u00c3",
           "196         \u00c4",
           "197         \u00c5",
           "198         \u00c6",
           "199         \u00c7",
           "200         \u00c8",
           "201         \u00c9",
           "202         \u00ca",
           "203         \u00cb",
           "204         \u00cc",
           "205         \u00cd",
           "206         \u00ce",
           "207         \u00cf",
           "208         \u00d0",
           "209         \u00d1",
           "210         \u00d2",
           "211         \u00d3",
           "212         \u00d4",
           "213         \u00d5",
           "214         \u00d6",
           "215         \u00d7",
           "216         \u00d8",
           "217         \u00d9",
           "218         \u00da",
           "219         \u00db",
           "220         \u00dc",
           "221         \u00dd",
           "222         \u00de",
           "223         \u00df",
           "224         \u00e0",
           "225         \u00e1",
           "226         \u00e2",
           "227         \u00e3",
           "228         \u00e4",
           "229         \u00e5",
           "230         \u00e6",
           "231         \u00e7",
           "232         \u00e8",
           "233         \u00e9",
           "234         \u00ea",
           "235         \u00eb",
           "236         \u00ec",
           "237         \u00ed",
           "238         \u00ee",
           "239         \u00ef",
           "240         \u00f0",
           "241         \u00f1",
           "242         \u00f2",
           "243         \u00f3",
           "244         \u00f4",
           "245         \u00f5",
           "246         \u00f6",
           "247         \u00f7",
           "248         \u00f8",
           "249         \u00f9",
           "250         \u00fa",
           "251         \u00fb",
           "252         \u00fc",
           "253         \u00fd",
           "254         \u00fe",
           "255         \u00ff"
    };	    

}
