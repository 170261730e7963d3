package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editor screen for a workflow variable; field edits are written back into the field map of the
 * Variable stored as data on lastSelectedVariableItem.
 */
public class VariableScreen extends WorkflowScreenBase {
	TreeItem lastSelectedVariableItem;
	Label lblPattern;
	Label lblTimeZone;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblOnError;
	Label lblDateInterval;
	Label lblDefVal;
	public Text txtPattern;
	public Text txtTimeZone;
	public Text txtLength;
	public Text txtDefVal;
	public Button btnSessionMapName;
	public Button btnPattern;
	public Button btnTimeZone;
	public Button btnTrimData;
	public Button btnAdvancedProperties;
	public Button btnSessionWizard;
	public Combo cmbPadDir;
	public Combo cmbFillChar;
	public Combo cmbOnError;
	public Combo cmbDateInterval;
	/**
	 * Decides whether the date interval row is built; it must already be set before
	 * createFieldTypeForDateDiffComposite runs, because widgets and layout are both fixed at build
	 * time.
	 */
	boolean precedingActionUsesDate = false;
	ViewForm fieldTypeViewForm;

	/**
	 * Rebuilds the field type panel from scratch each time it is called, then loads the selected
	 * variable's saved values into the new widgets.
	 */
	private void createFieldTypeForDateDiffComposite()
	{
		// Any previous content is disposed first so repeated rebuilds do not leave orphaned
		// composites inside the view form.
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if ( oldComposite != null && !oldComposite.isDisposed() )
		{
			oldComposite.dispose();
		}
		
		Composite fieldTypeComposite = new Composite( fieldTypeViewForm, SWT.NONE );
		FormLayout layout = new FormLayout();
		fieldTypeComposite.setLayout(layout);
	
		lblSourceRecordName1 = new Label( fieldTypeComposite, SWT.NONE );
		lblSourceRecordName1.setText( LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME") );
		
		cmbSourceRecordName1 = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbSourceRecordName1.setItems( DataProvider.getRecordTypeComboValues() );
		// The trading partner keys entry is not offered here; if the localized item is not in the
		// list, remove throws and the exception is ignored, so the list stays as it was.
		try
		{
			cmbSourceRecordName1.remove( LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS") );
		}
		catch( Exception x ){}
		
		cmbSourceRecordName1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveRecordTypeSelection();
			}	
		});
		
		lblWorkflowItem1 = new Label( fieldTypeComposite, SWT.NONE );
		lblWorkflowItem1.setText( LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM") );
		lblWorkflowItem1.setEnabled(false);
		
		cmbWorkflowItem1 = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event e) {
				// Choosing the empty or "select" entry resets the source field combo to a single
				// empty item and disables it instead of loading fields.
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if ( wfItemName.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || 
						wfItemName.equals( LocalizedText.getLocalizedString("SELECT") ) )
				{
					cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
					cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				}
				else
				{
					onWorkflowItemSelection1( wfItemName );
				}
			}
		});
	
		// Session wizard button starts disabled; it receives the combos it fills through the map,
		// keyed by the names the wizard reads.
		btnSessionWizard = new Button( fieldTypeComposite, SWT.PUSH );
		btnSessionWizard.setText( "..." );
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				HashMap map = new HashMap();
				map.put( "SOURCE", "OUTBOUND" );
				// lastSelectedVariableItem is dereferenced before the null check on its data, so
				// this handler needs a selected tree item to exist.
				Variable var = (Variable)lastSelectedVariableItem.getData();
				if ( var == null) return;

				HashMap fieldMap =  var.getFieldMap();
				map.put( "OBJECT", fieldMap );
				map.put( "OBJECT_PARAM", "1" );
				map.put( "CALL_WORKFLOW_FLAG", true );
				map.put( "TXT_REMOTE", cmbSourceFieldName1 );
				map.put( "TXT_REMOTE_PARENT", cmbWorkflowItem1 );
				map.put( "TXT_OUTBOUND", cmbOutboundCondition1 ); 
				map.put( "BASE_CLASS", VariableScreen.this );
				new WFSessionVarWizard1( map );
			}
		});
	
		lblOutboundCondition1 = new Label( fieldTypeComposite, SWT.NONE );
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText( LocalizedText.getLocalizedString("LBL_OUT_COND") );
		
		cmbOutboundCondition1 = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener( SWT.Selection, new Listener() 
		{
			public void handleEvent (Event e) 
			{
				try
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove( "OUTBOUND_NAME" );
					fieldMap.remove( "MAPNAME" );
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					// Empty or "select" leaves only the empty placeholder item in the source field
					// combo; any other value loads fields for that outbound.
					if ( outbound.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || outbound.equals( LocalizedText.getLocalizedString("SELECT") ) )
					{
						cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
						cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					}
					else
						setOutboundSelection1(outbound);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
	
		// This repeats the selection handler, but FocusAdapter defines no method named focus, so
		// this override is not called on focus changes.
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() 
		{
			public void focus(FocusEvent fe) 
			{
				try
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove( "OUTBOUND_NAME" );
					fieldMap.remove( "MAPNAME" );
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if ( outbound.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || outbound.equals( LocalizedText.getLocalizedString("SELECT") ) )
					{
						cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
						cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					}
					else
					{
						setOutboundSelection1(outbound);	
					}
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
	
		lblSourceFieldName1 = new Label( fieldTypeComposite, SWT.NONE );
		lblSourceFieldName1.setText( LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME") );
		lblSourceFieldName1.setEnabled(false);
		
		cmbSourceFieldName1 = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbSourceFieldName1.setEnabled(false);
		
		// Source field name is saved on selection and also on focus loss, so typed text in this
		// editable combo is kept too.
		cmbSourceFieldName1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				setSourceFieldNameSelection1( cmbSourceFieldName1.getText() );
			}	
		});
	
		cmbSourceFieldName1.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
		    	setSourceFieldNameSelection1( cmbSourceFieldName1.getText() );
		    }
		});
	
		btnSessionMapName = new Button( fieldTypeComposite, SWT.PUSH );
		btnSessionMapName.setText( "..." );
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				HashMap map = new HashMap();
				// Unlike the session wizard button, this handler checks the tree item itself for
				// null, but not its data.
				if (lastSelectedVariableItem == null) return;
				Variable var = (Variable)lastSelectedVariableItem.getData();
				HashMap fieldMap =  var.getFieldMap();
				map.put( "WORKFLOW", WorkflowController.getSelectedWorkflow() );
				map.put( "SOURCE", "OUTBOUND" );
				map.put( "OBJECT", fieldMap );
				map.put( "TXT_REMOTE", cmbSourceFieldName1 );
				// The wizard receives the label's current text as TYPE, so the label text doubles
				// as the field type passed on.
				map.put( "TYPE", lblSourceFieldName1.getText() );
				new WFSessionVarWizard3( map );
			}
		});

		lblPattern = new Label( fieldTypeComposite, SWT.NONE );
		lblPattern.setText( LocalizedText.getLocalizedString("LBL_PATTERN") );
		
		txtPattern = new Text( fieldTypeComposite, SWT.BORDER );
		// Free text fields save on focus loss only; a value typed but never blurred is not written
		// to the field map.
		txtPattern.addFocusListener(new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				savePatternSelection();
		    }
		});
		
		btnPattern = new Button( fieldTypeComposite, SWT.PUSH );
		btnPattern.setText( "..." );
		btnPattern.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var 	  =  (Variable)lastSelectedVariableItem.getData();
					HashMap  fieldMap =  var.getFieldMap();
					// Builder dialogs write into the given text widget and field map; 5 is passed
					// through unchanged, with the same value used for the time zone dialog.
					new DatePatternBuilderDialog( txtPattern, 5, fieldMap );
				}
			}
		});
		
		
		lblTimeZone = new Label( fieldTypeComposite, SWT.NONE );
		lblTimeZone.setText( LocalizedText.getLocalizedString("LBL_TIMEZONE") );
		
		txtTimeZone = new Text( fieldTypeComposite, SWT.BORDER );
		txtTimeZone.addFocusListener(new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveTimeZoneSelection();
		    }
		});
		
		btnTimeZone = new Button( fieldTypeComposite, SWT.PUSH );
		btnTimeZone.setText( "..." );
		btnTimeZone.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var 	  =  (Variable)lastSelectedVariableItem.getData();
					HashMap  fieldMap =  var.getFieldMap();
					new TimeZoneBuilderDialog( txtTimeZone, 5, fieldMap );
				}
			}
		});
		
		lblPadDir = new Label( fieldTypeComposite, SWT.NONE );
		lblPadDir.setText( LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION") );
		
		cmbPadDir = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbPadDir.setItems( new String[] { LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") } );
		// Padding direction always shows the first item until loadPadDirSelection replaces it with
		// the saved value.
		cmbPadDir.setText( cmbPadDir.getItem(0) );
		cmbPadDir.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				savePadDirSelection();
			}	
		});
	
		lblFillChar = new Label( fieldTypeComposite, SWT.NONE );
		lblFillChar.setText( LocalizedText.getLocalizedString("LBL_FILL_CHAR") );
		
		// Fill character combo is editable, unlike the padding and on-error combos, so custom
		// characters are possible; hence the extra focus-loss save.
		cmbFillChar = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbFillChar.setItems( new String[] { LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE") } );
		cmbFillChar.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveFillCharSelection();
			}	
		});
		cmbFillChar.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveFillCharSelection();
		    }
		});
	
		lblLength = new Label( fieldTypeComposite, SWT.NONE );
		lblLength.setText( LocalizedText.getLocalizedString("LBL_LENGTH") );
		
		txtLength = new Text( fieldTypeComposite, SWT.BORDER );
		txtLength.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveLengthSelection();
		    }
		});
	
		lblOnError = new Label( fieldTypeComposite, SWT.NONE );
		lblOnError.setText( LocalizedText.getLocalizedString("LBL_ON_ERR") );
		
		cmbOnError = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbOnError.setItems( new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") } );
		cmbOnError.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveOnErrorSelection();
			}	
		});
	
		lblDefVal = new Label( fieldTypeComposite, SWT.NONE );
		lblDefVal.setText( LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE") );
		
		txtDefVal = new Text( fieldTypeComposite, SWT.BORDER );
		txtDefVal.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( final FocusEvent e ) { saveDefaultValueSelection(); }
		});
	
		// Date interval widgets exist only when precedingActionUsesDate is true; otherwise
		// lblDateInterval and cmbDateInterval keep their old values or stay null and must not be
		// used.
		if (precedingActionUsesDate)
		{
		    lblDateInterval = new Label( fieldTypeComposite, SWT.NONE );
		    lblDateInterval.setText( LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
		    cmbDateInterval = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		    cmbDateInterval.setItems( ScheduleLocalizationUtil.getLocalizedIntervalUnits() );
		    cmbDateInterval.addListener( SWT.Selection, new Listener() 
		    {
		    	public void handleEvent (Event event) 
		    	{
		    		saveDateIntervalSelection();
		    	}
		    });
		}
		btnTrimData = new Button( fieldTypeComposite, SWT.CHECK | SWT.CENTER );
		btnTrimData.setText( LocalizedText.getLocalizedString("BTN_TRIM_DATA") );
		btnTrimData.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveTrimDataSelection();
			}
		});
		
		btnAdvancedProperties = new Button( fieldTypeComposite, SWT.PUSH );
		btnAdvancedProperties.setText( LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") );
		btnAdvancedProperties.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					new AdvancedPropertiesDialog( 2, var, btnAdvancedProperties );
				}
			}
		});
		
		
		// Rows stack top to bottom, each label attached 8 pixels below the previous label;
		// controls start at x=145 and end 10 pixels from the right edge, or 40 pixels when a "..."
		// button fills the gap.
		FormData data = new FormData();
		data.top  = new FormAttachment(0,0);
		data.left = new FormAttachment(0,10);
		lblSourceRecordName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(0,0);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbSourceRecordName1.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblSourceRecordName1,8);
		data.left = new FormAttachment(0,10);
		lblWorkflowItem1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceRecordName1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbWorkflowItem1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceRecordName1,8);
		data.left  = new FormAttachment(cmbWorkflowItem1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionWizard.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0,10);
		lblOutboundCondition1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblWorkflowItem1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOutboundCondition1.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(0,10);
		lblSourceFieldName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblOutboundCondition1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbSourceFieldName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblOutboundCondition1,8);
		data.left  = new FormAttachment(cmbSourceFieldName1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionMapName.setLayoutData(data);	
		
		data = new FormData();
		data.top  = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(0,10);
		lblPattern.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceFieldName1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtPattern.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblSourceFieldName1,8);
		data.left   = new FormAttachment(txtPattern,1);
		data.right  = new FormAttachment(100,-10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblPattern,8);
		data.left = new FormAttachment(0,10);
		lblTimeZone.setLayoutData(data);
	
		data = new FormData();
		data.top   = new FormAttachment(lblPattern,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtTimeZone.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblPattern,8);
		// Time zone button takes its left edge from txtPattern, not txtTimeZone; both text fields
		// share the same left and right offsets, so the buttons line up.
		data.left   = new FormAttachment(txtPattern,1);
		data.right  = new FormAttachment(100,-10);
		data.height = 20;
		btnTimeZone.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblTimeZone,8);
		data.left = new FormAttachment(0,10);
		lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblTimeZone,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblPadDir,8);
		data.left = new FormAttachment(0,10);
		lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblPadDir,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblFillChar,8);
		data.left = new FormAttachment(0,10);
		lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblFillChar,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		txtLength.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblLength,8);
		data.left = new FormAttachment(0,10);
		lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblLength,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOnError.setLayoutData(data);
	
		if (precedingActionUsesDate)
		{
			data = new FormData();
			data.top = new FormAttachment(lblOnError,8);
			data.left = new FormAttachment(0,10);
			lblDateInterval.setLayoutData(data);
		
			data = new FormData();
			data.top = new FormAttachment(lblOnError,8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);
			cmbDateInterval.setLayoutData(data);
		}
		
		data = new FormData();
		// Default value row anchors below the date interval label when it exists, otherwise
		// directly below the on-error label, matching the conditional widgets above.
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblOnError,8);
		data.left = new FormAttachment(0,10);
		lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblOnError,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		txtDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblDefVal,12);
		data.left = new FormAttachment(0,145);
		btnTrimData.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(btnTrimData,8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		
		
		
		// Content is set and styles applied before loading saved values, so the load calls fill
		// the new widgets that are now shown.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		// Loaders fill widgets from the current variable; there is no loader here for the default
		// value text, so it starts empty after each rebuild.
		loadRecordTypeSelection();
		loadTimeZoneSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
		
		
		
		// Loading the date interval is guarded by the same flag as its creation, since
		// cmbDateInterval is not built otherwise.
		if (precedingActionUsesDate)
			loadDateIntervalSelection();
	}
}
