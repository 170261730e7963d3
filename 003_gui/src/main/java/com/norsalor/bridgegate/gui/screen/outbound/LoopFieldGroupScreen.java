/*
 * Builds the property editor for one outbound field-group loop. It is a tab folder in the centre
 * sash with a properties tab and a data-validation tab, and a help pane beside it. Each control
 * writes straight into the shared `loop` object when it is selected or loses focus, and may also
 * update the selected tree item's text or icon. For HL7 field groups at lineage depth one or two,
 * a "loop over" combo chooses a key. A lazily filled cache turns that key into an editor composite
 * shown in a view form, and that composite's listeners pass mapping data to the saveLoop methods,
 * which clear the old mapping and write the new source into the loop. For EDI, the validation tab
 * edits a tree of situational edit rules through combos and a checkbox table.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import static com.norsalor.bridgegate.function.Functions.indexIn;
import static com.norsalor.bridgegate.gui.screen.outbound.OutboundController.isHeader;
import static com.norsalor.bridgegate.gui.screen.outbound.OutboundController.isInboundDependencyXML;
import static com.norsalor.bridgegate.gui.screen.outbound.OutboundController.isTrailer;
import static com.norsalor.bridgegate.gui.screen.outbound.OutboundController.setIcon;
import static com.norsalor.bridgegate.gui.utils.Utils.changeStyles;
import static com.norsalor.bridgegate.gui.utils.Utils.checkInteger;
import static com.norsalor.bridgegate.gui.utils.Utils.getFieldGroupCountForLineage;
import static com.norsalor.bridgegate.gui.utils.Utils.ignoreMouseWheel;
import static com.norsalor.bridgegate.gui.utils.Utils.populateDelimiterButton;
import static com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString;
import static com.norsalor.util.GeneralUtil.safeCast;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataTree;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LoopFieldGroupScreen extends OutboundLoopScreenBase
{
	/**
	 * Read from the session in the constructor; it is the parent of every warning box this screen
	 * opens.
	 */
	Shell shell = null;
	TabFolder tabFolder = null;
	// Field Group properties controls
	Label lblName = null;
	Label lblOverride = null;
	Label lblHL7DataType = null;
	Label lblInboundRecordType = null;
	Label lblVariableCollection = null;
	Label lblCustomDB = null;

	Text txtName = null;
	LocalizedCombo cmbInboundRecordType = null;
	Combo cmbVariableCollection = null;
	Combo cmbCustomDB = null;
	Combo cmbHL7DataType = null;

	Button btnOverride = null;
	Button btnRepeatableFG = null;
	Button btnSessionMapName = null;

	// Data Validation controls
	Label lblMinLoops = null;
	Label lblMaxLoops = null;
	Label lblMaxLength = null;
	Label lblMaxReps = null;
	Text txtMinLoops = null;
	Text txtMaxLoops = null;
	Text txtMaxLength = null;
	Text txtMaxReps = null;
	Button btnRecordRequired = null;
	Button btnFieldRequired = null;
	/**
	 * Captured once when the screen is built. Handlers rename it and change its icon, and
	 * getFieldGroupCountForLineage reads it to decide which depth-dependent controls are created.
	 */
	TreeItem selectedTreeItem = DataProvider.getSelectedTreeItem();
	// panel controls
	ArrayList inboundRecordModel = null;
	// loop over view form
	ViewForm loopTypeViewForm = null;
	Composite loopTypeComposite = null;
	// situational field data
	Tree situationalFieldRuleTree = null;
	Label lblSituationalFieldRules;
	Label lblRuleType;
	Label lblConditionalField;
	Combo cmbRuleType;
	Combo cmbConditionalField;
	Table situationalFieldTable;
	/**
	 * The rule currently shown in the EDI rule editor, set only by setSelectionEditRule. The
	 * rule-type combo stays disabled and the field table stays hidden until a selection sets it,
	 * and their listeners write into it.
	 */
	EditRule editRuleSelected = null;
	/**
	 * Tree item paired with editRuleSelected, relabelled when the rule type changes.
	 */
	TreeItem editRuleTreeItemSelected = null;
	private Text txtElementId;
	private Label lblElementId;
	/**
	 * Factory used by the constructor to fetch the HL7 repository accessor.
	 */
	private IDocRepFactory hl7DRFactory = DocRepFactory.getHl7Factory();
	/**
	 * Filled only for HL7 templates and passed to saveHL7DataTypeSelectionFocusLost when a
	 * confirmed data-type change is saved; it stays null if the lookup throws.
	 */
	private HL7DocRepAccessor hl7DRAccessor = null;
	/**
	 * Null unless the HL7 depth-one-or-two branch builds it. It holds one composite per key,
	 * created on first get and reused afterwards, so switching back to a key shows the same
	 * composite with whatever state it had.
	 */
	protected LoadingCache<String, Composite> mappingCache;
	/**
	 * Loaded from the loop at the start of createFieldGroupProperties and not reassigned
	 * afterwards. The cache loader reads it as the initial value for the inbound and loop-over
	 * composites, so those composites start from the mapping the loop had when the screen opened.
	 */
	private Option<MappingData> mapping = None.of();
	/**
	 * The centre sash. It is laid out again after a loop-over change, and InboundRecordComposite
	 * relays out its shell.
	 */
	private final SashForm parent;


	/**
	 * Order matters: `loop` must be assigned before the two tab builders run, because every
	 * builder and listener reads it. The help pane is added after the tabs so it takes the second
	 * slot of the sash.
	 */
	public LoopFieldGroupScreen( Loop loopItem, SashForm centerSash )
	{
		System.out.println("<LoopFieldGroupScreen> loading...");

		parent = centerSash;

		// Only HL7 templates need the accessor. A failing lookup is printed and leaves the field
		// null instead of stopping the screen.
		if (OutboundController.isHL7() && hl7DRAccessor == null)
		{
			try {
				hl7DRAccessor = (HL7DocRepAccessor) (Object) hl7DRFactory
						.getDocRepository("25");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		shell = (Shell) Session.getAttribute("SHELL");

		loop = loopItem;
		// Tabbed pane
		tabFolder = new TabFolder( centerSash, SWT.TOP );
		createFieldGroupPropsTab();
		createDataValidationTab();

		final String registryKey = "/bridgegate/client/4.0/outbound/RecordFieldGroupScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/fieldGroup.html", registryKey, true);        
		// The sash is split by the stored help-pane percentage. For example, if y is 45, the
		// weights become {55, 45}.
		int y = Utils.getHelpScreenPosition(registryKey, "45");
		centerSash.setWeights(new int[] {100-y, y});
		// Styling runs after all children exist, so every widget created above picks up the common
		// styles.
		changeStyles( centerSash );
		Utils.changeStyles(shell);
	}


	/**
	 * Adds the first tab and hands it to createFieldGroupProperties to fill.
	 */
	private void createFieldGroupPropsTab()
	{
		TabItem fieldGroupPropertiesTab = new TabItem( tabFolder, SWT.NONE );
		fieldGroupPropertiesTab.setText( getLocalizedString( "" ) );
		fieldGroupPropertiesTab.setImage( ImageManager.imgViewerIcon16 );
		createFieldGroupProperties( fieldGroupPropertiesTab );
	}


	/**
	 * Builds the properties tab. It creates the widgets that the template kind and lineage depth
	 * call for, then lays out the same widgets with the same conditions, so a widget is only given
	 * layout data when it was created. It finally fixes the component type and, for HL7, applies
	 * the initial loop-over selection.
	 */
	private void createFieldGroupProperties( TabItem tabItem )
	{
		// scrolled area
		ScrolledComposite scroller = new ScrolledComposite( tabFolder,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		final Composite centerComposite = new Composite( scroller, SWT.NONE );
		centerComposite.setLayout( new FormLayout() );
		scroller.setContent( centerComposite );
		scroller.setExpandHorizontal( true );
		scroller.setExpandVertical( true );
		// Scroll bars appear once the tab is smaller than 415 by 575 pixels.
		scroller.setMinWidth( 415 );
		scroller.setMinHeight( 575 );
		scroller.getVerticalBar().setPageIncrement( 200 );

		// Must run before buildMappingCache's loader is first used, since the loader reads this
		// field.
		mapping = MappingDataGenerator.getMappingData(loop);

		// Field group name
		lblName = new Label( centerComposite, SWT.NONE );
		lblName.setText( getLocalizedString( "" ) );
		txtName = new Text( centerComposite, SWT.BORDER );
		String name = loop.getDescription();
		// A null or empty description is displayed as the localized UNNAMED text.
		if ( ( name == null ) || ( name.equals( "" ) ) )
			name = getLocalizedString( "UNNAMED" );
		txtName.setText( name );
		txtName.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent event )
			{
				try
				{
					String name = txtName.getText();
					// A cleared box stores UNNAMED in the model, but the text box itself is left
					// empty.
					if ( name.equals( "" ) )
						name = getLocalizedString( "UNNAMED" );
					// a slash is not allowed in the name
					if ( name.indexOf( "/" ) != -1 )
					{
						MessageBox box = new MessageBox( shell, SWT.OK );
						box.setMessage( getLocalizedString( "BOX_FLD_GRP_NAME_INVALID" ) );
						box.setText( getLocalizedString( "BOX_WARN" ) );
						box.open();
						// Returning here leaves the loop's description unchanged while the box
						// still shows the rejected name, so the model and the box differ until the
						// user edits again.
						return;
					}
					loop.setDescription( name );
					// The tree label is rebuilt from loop.toString, so the tree reflects the new
					// description.
					selectedTreeItem.setText( loop.toString() );
				}
				catch( Throwable t )
				{
					new ExceptionScreen( t );
				}
			}
		} );

		// Override field delimiter
		lblOverride = new Label( centerComposite, SWT.NONE );
		lblOverride.setText( getLocalizedString( "LBL_FLD_DELIM_OVERRIDE_OPTIONAL" ) );
		btnOverride = new Button( centerComposite, SWT.PUSH );
		String override = loop.getDelimiter();
		// Carriage returns and line feeds are stripped before the delimiter is turned into button
		// text. The model value itself is left unchanged.
		override = GeneralUtil.replace( override, "\r", "" );
		override = GeneralUtil.replace( override, "\n", "" );
		btnOverride.setText( populateDelimiterButton( override ) );
		// Enabled only for templates that are neither HL7 nor EDI; see
		// isFieldDelimiterOverrideVisible.
		btnOverride.setEnabled( isFieldDelimiterOverrideVisible() );
		btnOverride.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				new DelimiterDialog(btnOverride, DelimiterDialog.OUTBOUND_FIELD_DELIMITER_OVERRIDE, loop);
			}
		} );

		if( OutboundController.isHL7() )
		{
			lblHL7DataType = new Label(centerComposite, SWT.NONE);
			lblHL7DataType.setText(getLocalizedString("LBL_HL7_DATA_TYPE") + ":");
			cmbHL7DataType = new Combo(centerComposite, SWT.BORDER);
			cmbHL7DataType.setItems( DataProvider.getHL7DataTypeComboValues() );
			cmbHL7DataType.addListener( SWT.Selection, new Listener()
			{
				public void handleEvent (Event event){

					// Compares the chosen text with the stored type case-insensitively. Only a
					// real change asks for confirmation; picking the same type, whatever its case,
					// is saved directly.
					if (!cmbHL7DataType.getText().equalsIgnoreCase(((FieldGroupLoop)selectedTreeItem.getData()).getHl7DataType())) {
						MessageBox box = new MessageBox( shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
						box.setText(getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_HEADER"));
						box.setMessage(getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_WARNING_OUTBOUND"));
						int ok = box.open();
						// A confirmed change is saved through saveHL7DataTypeSelectionFocusLost
						// only when the parent tree item is not itself a field-group loop. On
						// cancel, or for a nested group, the combo reverts to the stored type when
						// one exists.
						if (ok == SWT.OK && !(selectedTreeItem.getParentItem().getData() instanceof FieldGroupLoop)) {
							saveHL7DataTypeSelectionFocusLost(cmbHL7DataType, loop, selectedTreeItem, hl7DRAccessor);
						} else if (((FieldGroupLoop)selectedTreeItem.getData()).getHl7DataType() != null) {
							cmbHL7DataType.setText(((FieldGroupLoop)selectedTreeItem.getData()).getHl7DataType());
						}
					}  else {
						saveHL7DataTypeSelection();
					}
		        }
			});
			cmbHL7DataType.addKeyListener( new KeyAdapter()
	     	{
	     	     public void keyPressed (KeyEvent event) {
	     		 	try {
	                    // Every key press is passed to ignoreMouseWheel; anything thrown is shown
	                    // in an ExceptionScreen.
	                    ignoreMouseWheel(event);
	     		 	} catch( Throwable t ) {
	     		 		new ExceptionScreen(t);
	     		    }
	     	      }
	     	} );
			// Shows the stored data type, or the first item when none is stored.
			loadHL7DataTypeSelection();
			// Lineage depth decides what else appears: the repeat checkbox and loop-over controls
			// exist only at depth one or two.
			int count = getFieldGroupCountForLineage(selectedTreeItem);
			if( ( count == 1 ) || ( count == 2 ) )
			{
				// Repeating field group
				btnRepeatableFG = new Button( centerComposite, SWT.CHECK );
				btnRepeatableFG.setText( getLocalizedString( "BTN_FLD_GRP_REPEATABLE" ) );
				btnRepeatableFG.setSelection( loadRepeatableFG() );
				btnRepeatableFG.addListener( SWT.Selection, new Listener()
				{
					public void handleEvent( Event event )
					{
						try
						{
							Field field = loop.getField();
							// The repeat flag lives on the loop's Field, so a CONSTANT field is
							// created and attached when the loop has none.
							if( field == null )
							{
								field = new Field();
								field.setFieldType( "CONSTANT" );
								loop.setField( field );
							}

							field.setRepeatingField( btnRepeatableFG.getSelection() );
							// enable / disable inbound record type
							cmbInboundRecordType.setEnabled(btnRepeatableFG.getSelection());
							if (!cmbInboundRecordType.getEnabled()) {
								cmbInboundRecordType.select(0);
								saveInboundRecordTypeSelection();
								loop.setSourceType(null);

								loop.setLoopSourceName(null);
								selectedInboundDataTreeItem = null;
								savedSourceType = "";
							}

							// The tree icon shows whether the group repeats.
							if (btnRepeatableFG.getSelection())
								selectedTreeItem.setImage(ImageManager.imgFieldGroupLoop24x16);
							else
								selectedTreeItem.setImage(ImageManager.imgFieldGroup24x16);
						}
						catch( Throwable t )
						{
							new ExceptionScreen( t );
						}
					}
				} );

				lblInboundRecordType = new Label(centerComposite, SWT.NONE);
				lblInboundRecordType.setText(getLocalizedString("LBL_LOOP_OVER_OPTIONAL") + ":");
				cmbInboundRecordType = new LocalizedCombo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
				cmbInboundRecordType.addListener( SWT.Selection, new Listener()
				{
					public void handleEvent( Event event )
					{
				  		// Any new loop-over kind drops the previous source so a mapping from
				  		// another kind is not kept.
				  		saveInboundRecordTypeSelection();
						loop.setSourceType(null);
						loop.setLoopSourceName(null);
						selectedInboundDataTreeItem = null;
						savedSourceType = "";

					}
				} );
				// Starts in step with the checkbox, so a non-repeating group cannot pick a
				// loop-over kind.
				cmbInboundRecordType.setEnabled(btnRepeatableFG.getSelection());

				// Setup loop over type view form that changes depending on type selected
				loopTypeViewForm = new ViewForm(centerComposite, SWT.NONE);
				mappingCache = buildMappingCache(loopTypeViewForm);
				populateInboundRecordTypeCombo();
			}
		}
		// EDI FGp Repeatable feature
		if( OutboundController.isEDI() && ( getFieldGroupCountForLineage( selectedTreeItem ) == 1 ) )
		{
			// Repeating field group
			btnRepeatableFG = new Button( centerComposite, SWT.CHECK );
			btnRepeatableFG.setText( getLocalizedString( "BTN_FLD_GRP_REPEATABLE" ) );
			btnRepeatableFG.setSelection( loadRepeatableFG() );
			btnRepeatableFG.addListener( SWT.Selection, new Listener()
			{
				public void handleEvent( Event event )
				{
					try
					{
						Field field = loop.getField();
						if( field == null )
						{
							field = new Field();
							field.setFieldType( "CONSTANT" );
							loop.setField( field );
						}

						field.setRepeatingField( btnRepeatableFG.getSelection() );
						if (btnRepeatableFG.getSelection())
							selectedTreeItem.setImage(ImageManager.imgFieldGroupLoop24x16);
						else
							selectedTreeItem.setImage(ImageManager.imgFieldGroup24x16);
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			} );
			// Created so addEDIProperties has a view form to attach layout data to. No mapping
			// cache is built for EDI.
			loopTypeViewForm = new ViewForm(centerComposite, SWT.NONE);
		}

		// Layout
		FormData data;

		data = new FormData();
		// Labels sit 10 pixels from the left, and inputs run from 200 pixels to 10 pixels short of
		// the right edge.
		data.top = new FormAttachment( 0, 10 );
		data.left = new FormAttachment( 0, 10 );
		lblName.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( 0, 10 );
		data.left = new FormAttachment( 0, 200 );
		data.right = new FormAttachment( 100, -10 );
		txtName.setLayoutData( data );

		// nextTop holds the control that the next row attaches below. Each block reassigns it, so
		// rows stack in the order they are laid out.
		Control nextTop = lblName;
		data = new FormData();
		data.top = new FormAttachment( nextTop, 10 );
		data.left = new FormAttachment( 0, 10 );
		lblOverride.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( nextTop, 10 );
		data.left = new FormAttachment( 0, 200 );
		data.right = new FormAttachment( 100, -10 );
		btnOverride.setLayoutData( data );
		nextTop = lblOverride;

		// For EDI this inserts the element-id row and returns its label; otherwise it returns
		// lblOverride unchanged.
		nextTop = addEDIProperties(centerComposite, nextTop);

		if( OutboundController.isHL7() )
		{
			data = new FormData();
			data.top = new FormAttachment(nextTop, 12);
			data.left = new FormAttachment(0, 10);
			lblHL7DataType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 12);
			data.left = new FormAttachment(0, 200);
			data.right = new FormAttachment(100, -10);
			cmbHL7DataType.setLayoutData(data);

			nextTop = lblHL7DataType;
			// Recomputed with the same test used at creation, so only widgets built in that branch
			// are laid out here.
			int count = getFieldGroupCountForLineage( selectedTreeItem );
			if( ( count == 1 ) || ( count == 2 ) )
			{
				data = new FormData();
				data.top = new FormAttachment( nextTop, 10 );
				data.left = new FormAttachment( 0, 200 );
				btnRepeatableFG.setLayoutData( data );
				nextTop = btnRepeatableFG;

				data = new FormData();
				data.top = new FormAttachment(nextTop, 2);
				data.left = new FormAttachment(0, 10);
				lblInboundRecordType.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(nextTop, 2);
				data.left = new FormAttachment(0, 200);
				data.right = new FormAttachment(100, -10);
				cmbInboundRecordType.setLayoutData(data);

				nextTop = lblInboundRecordType;

				// The view form takes all the remaining space down to the bottom of the composite.
				data = new FormData();
				data.top = new FormAttachment(nextTop, 8);
				data.left = new FormAttachment(0, 0);
				data.right = new FormAttachment(100, 0);
				data.bottom = new FormAttachment(100, 0);
				loopTypeViewForm.setLayoutData(data);
			}
		}

		// Only read in the EDI branch below.
		OutboundTemplateMaintenance itMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if( OutboundController.isEDI() && ( getFieldGroupCountForLineage( selectedTreeItem ) == 1 ) )
		{
			// In EDI the same checkbox is relabelled for element groups.
			btnRepeatableFG.setText( getLocalizedString( "BTN_ELE_GRP_REPEATABLE" ) );
			data = new FormData();
			data.top = new FormAttachment( nextTop, 12 );
			data.left = new FormAttachment( 0, 200 );
			btnRepeatableFG.setLayoutData( data );
			nextTop = btnRepeatableFG;
			// repeatable element groups only for file type version 5010 or an unset version
			if( itMaint.getFileTypeVersion().equals( "5010" ) ||
					itMaint.getFileTypeVersion().equals( "" )
			)
			{
				btnRepeatableFG.setEnabled( true );
			}
			else
			{
				// For other versions the flag is also cleared in the Field model, not only in the
				// checkbox, so a previously saved repeat is dropped when the screen opens.
				btnRepeatableFG.setSelection( false );
				btnRepeatableFG.setEnabled( false );
				if( loop.getField() != null )
				{
					loop.getField().setRepeatingField( false );
				}
			}
		}

		// Applied every time the screen is built, for every template kind. Depth one sets
		// COMPONENT, depth two sets SUBCOMPONENT, and any other depth leaves the component type
		// unchanged.
		if( getFieldGroupCountForLineage( selectedTreeItem ) == 1 )
		{
			( (FieldGroupLoop)loop ).setComponentType( "COMPONENT" );
		}
		else if( getFieldGroupCountForLineage( selectedTreeItem ) == 2 )
		{
			( (FieldGroupLoop)loop ).setComponentType( "SUBCOMPONENT" );
		}

		// Pushes the initial loop-over selection through saveInboundRecordTypeSelection. This
		// fills the view form with the matching composite, but it also runs that method's model
		// resets on every opening.
		if( OutboundController.isHL7() )
		{
		saveInboundRecordTypeSelection();
		}

		tabItem.setControl( scroller );
		centerComposite.layout( true );
		changeStyles( centerComposite );
	}


	/**
	 * Builds a lazy cache keyed by the string passed to get. INBOUND_DATA yields an inbound record
	 * tree. VARIABLE_COLLECTION and CUSTOM_DB_FIELD yield a name picker. RECORD_LOOP_CONTROL
	 * yields a data-source editor. Any other key, each cached separately, yields only the
	 * record-option checkboxes.
	 */
	protected LoadingCache<String, Composite> buildMappingCache(
			final Composite parent) {
		return CacheBuilder.newBuilder().build(new CacheLoader<String, Composite>() {
			@Override
			public Composite load(@Nonnull String key) throws Exception {
				final Composite composite;

				if ("INBOUND_DATA".equals(key)) {
					// Narrows the stored mapping to inbound data. Any other kind of stored mapping
					// gives an empty initial value.
					Option<InboundMappingData> initial =
							mapping.flatMap(Functions.to(InboundMappingData.class));
					InboundRecordComposite inbound =
							new InboundRecordComposite(parent, initial);
					inbound.addUpdateListener(new UpdateListener<Option<MappingData>>() {
						@Override
						public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
							// Save data here
							saveLoopRecordMapping(
									newValue.flatMap(Functions.to(InboundMappingData.class)));
						}
					});
					composite = inbound;
				}
				else if ("VARIABLE_COLLECTION".equals(key)) {
					// SELECT is placed first so that the placeholder, not a real source, is the
					// first entry; saveSourceName treats it as "no source".
					List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
					fields.addAll(Arrays.asList(DataProvider.getVariablesFound(true)));
					composite = new SourceNameComposite(parent, "LBL_VAR_COLL",
							"VARIABLE_COLLECTION", fields);
				}
				else if ("CUSTOM_DB_FIELD".equals(key)) {
					List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
					fields.addAll(Arrays.asList(DataProvider.getCustomDBFieldsFound(null)));
					composite = new SourceNameComposite(parent, "CUSTOM_DB_FIELDS",
							"CUSTOM_DB_FIELD", fields);
				}
				else if ("RECORD_LOOP_CONTROL".equals(key)) {
					// Unlike the inbound tree, this editor receives the stored mapping of any
					// kind.
					LoopOverComposite sourceComposite = new LoopOverComposite(parent, mapping);
					sourceComposite.addUpdateListener(new UpdateListener<Option<MappingData>>() {
						@Override
						public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
							// save data here
							saveLoopOverValueMapping(newValue);
						}
					});
					composite = sourceComposite;
				}
				else {
					// only the record options
					composite = new RecordOptionsComposite(parent);
				}

				// Styling is applied once, when the composite is first created, because later gets
				// return the cached instance.
				Utils.changeStyles(composite);

				return composite;
			}});
	}


	/**
	 * Returns the loop-over keys in combo order, and that order matters because
	 * populateInboundRecordTypeCombo selects by index. Without an EDI inbound dependency there are
	 * 11 entries with RECORD_LOOP_CONTROL at index 10. With one there are 15, and
	 * RECORD_LOOP_CONTROL moves to index 14.
	 */
	List<String> loopRecordOptions()
	{

		// the loop over options
		List<String> options = Lists.newArrayList(
				"SELECT",
				"INBOUND_DATA",
				"GLOBAL_SEGMENT_COUNT",
				"SEGMENT_COUNT",
				"VARIABLE_COLLECTION",
				"CUSTOM_DB_FIELD",
				"STATUS_MESSAGES",
				"PROCESSING_ERRORS",
				"TRANSLATION_ERRORS",
				"VALIDATION_ERRORS"
		);

		if( OutboundController.isInboundDependencyEDI() ) {
			options.add("SEG_VAL_ERR");
			options.add("ELEM_VAL_ERR");
			options.add("TRN_SET_VAL_ERR");
			options.add("");
		}
		// Added after any EDI extras, so it is always the final entry.
		options.add("RECORD_LOOP_CONTROL");
		return options;
	}

	/**
	 * Fills the combo and selects the loop's current kind. This selection listener runs the same
	 * resets as the one added in createFieldGroupProperties and then lays out the sash.
	 */
	protected void populateInboundRecordTypeCombo()
	{
		final List<String> options = loopRecordOptions();
		cmbInboundRecordType.setItems(options);
		cmbInboundRecordType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveInboundRecordTypeSelection();
				loop.setSourceType(null);
				loop.setLoopSourceName(null);
				selectedInboundDataTreeItem = null;
				savedSourceType = "";
				// The sash is laid out again so the view form's new content is sized and shown.
				parent.layout(true);
			}});

		// select the right option in the list
		Option<String> selection = Option
				.of(loop.getType())
				.map(new Function<String, String>() {
					@Override 
					public String apply(String input) {
						// A stored type that is not a known key, such as a record type written by
						// saveLoopRecordMapping, is shown as INBOUND_DATA. For example, type
						// "CUSTOM_DB_FIELD" selects index 5, an unknown record name selects index
						// 1, and a null type selects index 0.
						return options.contains(input) ? input : "INBOUND_DATA";
					}
				});
		int selected = selection
				.flatMap(indexIn(options))
				.getOrElse(0);

		cmbInboundRecordType.select( selected );
	}


	/*
	 * Method to add EDI controls
	 */
	private Control addEDIProperties(final Composite parent, Control widgetAbove){
		// Non-EDI templates get the argument back unchanged.
		Control nextTop = widgetAbove;
		if ( OutboundController.isEDI() ) {
			// The element id is stored on the field-group loop when the text box loses focus.
			final FieldGroupLoop fieldGroup = (FieldGroupLoop)loop;
			lblElementId = new Label( parent, SWT.NONE );
			lblElementId.setText( getLocalizedString("LBL_ELEMENT_ID") );
			txtElementId = new Text(parent, SWT.BORDER);
			txtElementId.addFocusListener(new FocusAdapter(){
				@Override
				public void focusLost( FocusEvent event ) {
					try
					{
						fieldGroup.setElementId( txtElementId.getText() );
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			});
			FormData data = new FormData();
			data.top = new FormAttachment( nextTop, 8 );
			data.left = new FormAttachment( 0, 10 );
			lblElementId.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( nextTop, 8 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			txtElementId.setLayoutData(data);
			// A null element id is shown as an empty box.
			txtElementId.setText(fieldGroup.getElementId() != null? fieldGroup.getElementId():"");
			nextTop = lblElementId;

			data = new FormData();
			data.top = new FormAttachment( nextTop, 8 );
			data.left = new FormAttachment( 0, 0 );
			data.right = new FormAttachment( 100, 0 );
			data.bottom = new FormAttachment( 100, 0 );
			loopTypeViewForm.setLayoutData(data);
		}

		// Returns the element-id label so the caller's next row attaches below it.
		return nextTop;
	}
	/**
	 * The tab is added for every template kind, but content is set only for HL7 or EDI.
	 */
	private void createDataValidationTab()
	{
		TabItem dataValidationTab = new TabItem( tabFolder, SWT.NONE );
		dataValidationTab.setText( getLocalizedString( "LBL_DATA_VALIDATION" ) );
		dataValidationTab.setImage( ImageManager.imgViewerIcon16 );

		if( OutboundController.isHL7() )
		{
			createHL7DataValidationProperties( dataValidationTab );
		}
		else if( OutboundController.isEDI() )
		{
			createEDIDataValidationProperties( dataValidationTab );
		}
	}


	/**
	 * Builds the HL7 validation tab. Groups that are not at depth one or two get only max length
	 * and a required flag. Groups at depth one or two also get minimum and maximum loop counts.
	 */
	private void createHL7DataValidationProperties( TabItem tabItem )
	{
		// scrolled area
		ScrolledComposite dvScroller = new ScrolledComposite( tabFolder,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		final Composite dvComposite = new Composite( dvScroller, SWT.NONE );
		dvComposite.setLayout( new FormLayout() );
		dvScroller.setContent( dvComposite );
		dvScroller.setExpandHorizontal( true );
		dvScroller.setExpandVertical( true );
		dvScroller.setMinWidth( 415 );
		dvScroller.setMinHeight( 415 );
		dvScroller.getVerticalBar().setPageIncrement( 200 );
		int count = getFieldGroupCountForLineage( selectedTreeItem );
		if( ( count != 1 ) && ( count != 2 ) )
		{
			lblMaxLength = new Label( dvComposite, SWT.NONE );
			lblMaxLength.setText( getLocalizedString( "LBL_MAX_LENGTH" ) );
			txtMaxLength = new Text( dvComposite, SWT.BORDER );
			// A nine-digit limit keeps every typed value within int range (999,999,999 is below
			// 2,147,483,647), so Integer.parseInt on this box does not overflow.
			txtMaxLength.setTextLimit( 9 );
			txtMaxLength.addKeyListener( new KeyAdapter()
			{
				public void keyPressed( KeyEvent evt )
				{
					// Each key press goes to checkInteger before it reaches the box.
					checkInteger( evt );
				}
			} );
			txtMaxLength.addFocusListener( new FocusAdapter()
			{
				@Override
				public void focusLost( FocusEvent event )
				{
					try
					{
						EditRule rule = loop.getRecordRule();
						// A blank box is set to "0" before parsing, so clearing it stores a max
						// length of 0.
						if ((txtMaxLength.getText() == null) || (txtMaxLength.getText().trim().length() == 0)) {
							txtMaxLength.setText("0");
						}
						rule.setMaxLength(Integer.parseInt(txtMaxLength.getText().trim())); 
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			} );

			// Required
			btnRecordRequired = new Button( dvComposite, SWT.CHECK );
			btnRecordRequired.setText( getLocalizedString( "BTN_FIELD_GROUP_REQ" ) );

			btnRecordRequired.addListener( SWT.Selection, new Listener()
			{
				public void handleEvent( Event event )
				{
					EditRule rule = loop.getRecordRule();
					rule.setRequired( btnRecordRequired.getSelection() );
				}
			} );

			// This record rule is created before the initial values are read, and before any
			// listener can fire, so the handlers above always find a rule.
			EditRule rule = loop.getRecordRule();
			if( rule == null )
			{
				rule = new EditRule();
				rule.setRuleType( "RECORD_RULE" );
				loop.addRule( rule );
			}
			// Shows the stored max length and required flag.
			txtMaxLength.setText( "" + rule.getMaxLength() );
			btnRecordRequired.setSelection( rule.getRequired() );

			FormData data;
			data = new FormData();
			data.top = new FormAttachment( 0, 10 );
			data.left = new FormAttachment( 0, 10 );
			lblMaxLength.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( 0, 10 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			txtMaxLength.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMaxLength, 8 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			btnRecordRequired.setLayoutData( data );
		}
		else
		{
			// Required
			btnRecordRequired = new Button( dvComposite, SWT.CHECK );
			btnRecordRequired.setText( getLocalizedString( "BTN_FIELD_GROUP_REQ" ) );

			btnRecordRequired.addListener( SWT.Selection, new Listener()
			{
				public void handleEvent( Event event )
				{
					EditRule rule = loop.getRecordRule();
					rule.setRequired( btnRecordRequired.getSelection() );
				}
			} );

			EditRule rule = loop.getRecordRule();
			if( rule == null )
			{
				rule = new EditRule();
				rule.setRuleType( "RECORD_RULE" );
				loop.addRule( rule );
			}
			lblMinLoops = new Label( dvComposite, SWT.NONE );
			lblMinLoops.setText( getLocalizedString( "LBL_MIN_CARDINALITY" ) + ":" );
			txtMinLoops = new Text( dvComposite, SWT.BORDER );
			txtMinLoops.setTextLimit( 9 );
			txtMinLoops.addKeyListener( new KeyAdapter()
			{
				public void keyPressed( KeyEvent evt )
				{
					checkInteger( evt );
				}
			} );
			txtMinLoops.addFocusListener( new FocusAdapter()
			{
				@Override
				public void focusLost( FocusEvent event )
				{
					try
					{
						EditRule rule = loop.getRecordRule();
						if ((txtMinLoops.getText() == null) || (txtMinLoops.getText().trim().length() == 0)) {
							txtMinLoops.setText("0");
						}
						// A minimum above the maximum raises the maximum to match. For example,
						// min 5 and max 3 leave both the box and the rule at 5.
						rule.setMinLoops(Integer.parseInt(txtMinLoops.getText().trim()));
						if ( Integer.parseInt(txtMinLoops.getText().trim()) > Integer.parseInt(txtMaxLoops.getText().trim()) ) {
							txtMaxLoops.setText(txtMinLoops.getText());
							rule.setMaxLoops( Integer.parseInt(txtMaxLoops.getText().trim()) );
						}
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			} );
			lblMaxLoops = new Label( dvComposite, SWT.NONE );
			lblMaxLoops.setText( getLocalizedString( "LBL_MAX_CARDINALITY" ) + ":" );
			txtMaxLoops = new Text( dvComposite, SWT.BORDER );
			txtMaxLoops.setTextLimit( 9 );
			txtMaxLoops.addKeyListener( new KeyAdapter()
			{
				public void keyPressed( KeyEvent evt )
				{
					checkInteger( evt );
				}
			} );
			txtMaxLoops.addFocusListener( new FocusAdapter()
			{
				@Override
				public void focusLost( FocusEvent event )
				{
					try
					{
						EditRule rule = loop.getRecordRule();
						if ((txtMaxLoops.getText() == null) || (txtMaxLoops.getText().trim().length() == 0)) {
							// A blank maximum copies the minimum. For example, min 2 with an empty
							// max stores 2.
							txtMaxLoops.setText(txtMinLoops.getText());
						}

						rule.setMaxLoops( Integer.parseInt(txtMaxLoops.getText().trim()) );

						// A maximum lowered below the minimum snaps back. For example, min 4 with
						// max typed as 1 first stores 1 and then overwrites it with 4.
						if ( Integer.parseInt(txtMinLoops.getText().trim()) > Integer.parseInt(txtMaxLoops.getText().trim()) ) {
							txtMaxLoops.setText(txtMinLoops.getText());
							rule.setMaxLoops( Integer.parseInt(txtMaxLoops.getText().trim()) );
						}
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			} );
			lblMaxLength = new Label( dvComposite, SWT.NONE );
			lblMaxLength.setText( getLocalizedString( "LBL_MAX_LENGTH" ) );
			txtMaxLength = new Text( dvComposite, SWT.BORDER );
			txtMaxLength.setTextLimit( 9 );
			txtMaxLength.addKeyListener( new KeyAdapter()
			{
				public void keyPressed( KeyEvent evt )
				{
					checkInteger( evt );
				} 
			} );
			txtMaxLength.addFocusListener( new FocusAdapter()
			{
				@Override
				public void focusLost( FocusEvent event )
				{
					try
					{
						EditRule rule = loop.getRecordRule();
						if ((txtMaxLength.getText() == null) || (txtMaxLength.getText().trim().length() == 0)) {
							txtMaxLength.setText("0");
						}
						rule.setMaxLength(Integer.parseInt(txtMaxLength.getText().trim()));
					}
					catch( Throwable t )
					{
						new ExceptionScreen( t );
					}
				}
			} );

			// Layout data
			txtMinLoops.setText( "" + rule.getMinLoops() );
			txtMaxLoops.setText( "" + rule.getMaxLoops() );
			txtMaxLength.setText( "" + rule.getMaxLength() );
			btnRecordRequired.setSelection( rule.getRequired() );

			FormData data;

			data = new FormData();
			data.top = new FormAttachment( 0, 10 );
			data.left = new FormAttachment( 0, 10 );
			lblMinLoops.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( 0, 10 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			txtMinLoops.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMinLoops, 8 );
			data.left = new FormAttachment( 0, 10 );
			lblMaxLoops.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMinLoops, 8 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			txtMaxLoops.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMaxLoops, 8 );
			data.left = new FormAttachment( 0, 10 );
			lblMaxLength.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMaxLoops, 8 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			txtMaxLength.setLayoutData( data );

			data = new FormData();
			data.top = new FormAttachment( lblMaxLength, 8 );
			data.left = new FormAttachment( 0, 200 );
			data.right = new FormAttachment( 100, -10 );
			btnRecordRequired.setLayoutData( data );
		}

		tabItem.setControl( dvScroller );
		dvComposite.layout( true );
		changeStyles( dvComposite );
	}


	/**
	 * Builds the EDI validation tab. It holds max repetitions, shown only when the template is
	 * 5010-related, a required flag, and the situational rule editor. That editor is a rule tree,
	 * a rule-type combo, a conditional-field combo and a checkbox table of field references.
	 */
	private void createEDIDataValidationProperties( TabItem tabItem )
	{
		// scrolled area
		ScrolledComposite dvScroller = new ScrolledComposite( tabFolder,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		final Composite dvComposite = new Composite( dvScroller, SWT.NONE );
		dvComposite.setLayout( new FormLayout() );
		dvScroller.setContent( dvComposite );
		dvScroller.setExpandHorizontal( true );
		dvScroller.setExpandVertical( true );
		dvScroller.setMinWidth( 415 );
		dvScroller.setMinHeight( 415 );
		dvScroller.getVerticalBar().setPageIncrement( 200 );
		// 5010 controls
		// Max Repetition
		lblMaxReps = new Label( dvComposite, SWT.NONE );
		lblMaxReps.setText( getLocalizedString( "LBL_MAX_REPS" ) );
		// Hidden rather than left out, so the layout below can always attach to this label.
		lblMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps = new Text( dvComposite, SWT.BORDER );
		txtMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps.addKeyListener( new KeyAdapter()
		{
			public void keyPressed( KeyEvent evt )
			{
				checkInteger( evt );
			}
		} );
		txtMaxReps.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent event )
			{
				try
				{
					EditRule rule = loop.getRecordRule();
					// The raw text is passed to the rule and read back, so the box shows whatever
					// value the rule keeps.
					rule.setMaxRepetition(txtMaxReps.getText());

					txtMaxReps.setText(""+rule.getMaxRepetition());


				}
				catch( Throwable t )
				{
					new ExceptionScreen( t );
				}
			}
		} );

		// End of Max Repetition

		// Required
		btnFieldRequired = new Button( dvComposite, SWT.CHECK );
		btnFieldRequired.setText( getLocalizedString( "BTN_FIELD_GROUP_REQ" ) );
		btnFieldRequired.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				EditRule rule = loop.getRecordRule();
				rule.setRequired( btnFieldRequired.getSelection() );
			}
		} );
		EditRule rule = loop.getRecordRule();
		if( rule == null )
		{
			rule = new EditRule();
			rule.setRuleType( "RECORD_RULE" );
			loop.addRule( rule );
		}

		// A rule with no max repetition shows "1".
		txtMaxReps.setText( "" + DataFormatter.nvl(rule.getMaxRepetition(),"1") );

		btnFieldRequired.setSelection( rule.getRequired() );
		// Rule list
		lblSituationalFieldRules = new Label( dvComposite, SWT.NONE );
		lblSituationalFieldRules.setText( getLocalizedString( "LBL_SITUATIONAL_FLD_RULES" ) );
		situationalFieldRuleTree = new Tree( dvComposite, SWT.BORDER );
		// The context menu comes from MenubarManager; setSelectionEditRule enables its item at
		// index 1 once a rule is selected.
		situationalFieldRuleTree.setMenu( MenubarManager.getOutboundFieldGroupDataValidationMenu(situationalFieldRuleTree));
		situationalFieldRuleTree.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				setSelectionEditRule();
			}
		} );
		// rule type
		lblRuleType = new Label( dvComposite, SWT.NONE );
		lblRuleType.setText( getLocalizedString( "LBL_RULE_TYPE" ) );
		cmbRuleType = new Combo( dvComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbRuleType.setItems( LocalizedValidatorText.getLocalizedRecordValidationTypes());
		// The placeholder is inserted at index 0, so select(0) shows it.
		cmbRuleType.add( getLocalizedString( "LBL_SELECT_VALIDATION_TYPE" ), 0 );
		cmbRuleType.setEnabled( false );
		// update the rule editor
		cmbRuleType.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				String ruleType = cmbRuleType.getText();
				// Choosing the placeholder stores the unknown-type marker on both the rule and its
				// tree item, and returns without touching the conditional field.
				if( ruleType.equals( getLocalizedString( "LBL_SELECT_VALIDATION_TYPE" ) ) )
				{
					editRuleSelected.setFieldRuleType( getLocalizedString( "TXT_INKNOWN_RULE_TYPE" ) );
					editRuleTreeItemSelected.setText( getLocalizedString( "TXT_INKNOWN_RULE_TYPE" ) );
					return;
				}

				// The localized text is mapped back to a type key before it is stored, while the
				// tree item keeps the localized text.
				ruleType = LocalizedValidatorText.getRecordValidationTypeFromLocalizedType( ruleType );
				editRuleSelected.setFieldRuleType( ruleType );
				editRuleTreeItemSelected.setText( cmbRuleType.getText() );
				// update the conditional field field that's also needed
				if( !( ruleType.equals( "CONDITIONAL" ) ) &&
						!( ruleType.equals( "LIST_CONDITIONAL" ) ) )
				{
					cmbConditionalField.setText( "" );
					cmbConditionalField.setEnabled( false );
				}
				else
					cmbConditionalField.setEnabled( true );

			}
		} );
		// conditional field
		lblConditionalField = new Label( dvComposite, SWT.NONE );
		lblConditionalField.setText( getLocalizedString( "" ) );
		cmbConditionalField = new Combo( dvComposite, SWT.BORDER | SWT.READ_ONLY );
		// populate combo
		cmbConditionalField.setEnabled( false );
		populateConditionalFields( cmbConditionalField );
		cmbConditionalField.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				// update all the selected fields
				ArrayList fieldList = new ArrayList();
				fieldList.add( cmbConditionalField.getText() );
				// table
				for( int i = 0; i < situationalFieldTable.getItemCount(); i++ )
				{
					TableItem tableItem = situationalFieldTable.getItem( i );
					// Each row's data is its checkbox, stored by
					// populateSituationalFieldRulesTable.
					Button checked = (Button)tableItem.getData();
					if( checked.getSelection() )
					  fieldList.add( tableItem.getText( 1 ) );
				}
				editRuleSelected.setFieldNameList( fieldList );
			}
		} );

		FormData data;
		data = new FormData();
		data.top = new FormAttachment( 0, 8 );
		data.left = new FormAttachment( 0, 10 );
		lblMaxReps.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( 0, 8 );
		data.left = new FormAttachment( 0, 120 );
		data.right = new FormAttachment( 100, -10 );
		txtMaxReps.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( lblMaxReps, 10 );
		data.left = new FormAttachment( 0, 10 );
		data.right = new FormAttachment( 100, -10 );
		btnFieldRequired.setLayoutData( data );
		data = new FormData();
		data.top = new FormAttachment( btnFieldRequired, 10 );
		data.left = new FormAttachment( 0, 10 );
		lblSituationalFieldRules.setLayoutData( data );
		data = new FormData();
		data.top = new FormAttachment( lblSituationalFieldRules, 6 );
		data.left = new FormAttachment( 0, 10 );
		data.right = new FormAttachment( 100, -10 );
		// The rule tree is held at 50 pixels high.
		data.height = 50;
		situationalFieldRuleTree.setLayoutData( data );
		// rule type combo
		data = new FormData();
		data.top = new FormAttachment( situationalFieldRuleTree, 10 );
		data.left = new FormAttachment( 0, 10 );
		lblRuleType.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( situationalFieldRuleTree, 10 );
		data.left = new FormAttachment( 0, 150 );
		data.right = new FormAttachment( 100, -10 );
		cmbRuleType.setLayoutData( data );
		// conditional field combo
		data = new FormData();
		data.top = new FormAttachment( lblRuleType, 8 );
		data.left = new FormAttachment( 0, 10 );
		lblConditionalField.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment( lblRuleType, 8 );
		data.left = new FormAttachment( 0, 150 );
		data.right = new FormAttachment( 100, -10 );
		cmbConditionalField.setLayoutData( data );
		// setup table of checked fields
		situationalFieldTable = new Table( dvComposite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
		situationalFieldTable.setLinesVisible( true );
		situationalFieldTable.setHeaderVisible( true );
		// checkbox column
		TableColumn column0 = new TableColumn( situationalFieldTable, SWT.NONE );
		column0.setText( getLocalizedString( "" ) );
		column0.setWidth( 44 );
		// Field Reference column
		TableColumn column1 = new TableColumn( situationalFieldTable, SWT.NONE );
		column1.setText( getLocalizedString( "" ) );
		column1.setWidth( 350 );
		// Hidden until a rule is selected, so its checkboxes cannot write to a null
		// editRuleSelected.
		situationalFieldTable.setVisible( false );
		data = new FormData();
		data.top = new FormAttachment( lblConditionalField, 15 );
		data.left = new FormAttachment( 0, 150 );
		data.right = new FormAttachment( 100, -10 );
		data.bottom = new FormAttachment( 100, -10 );
		// The table rows are added before the rule tree is filled. Filling the tree selects its
		// first rule, and setSelectionEditRule can only tick checkboxes in rows that already
		// exist.
		situationalFieldTable.setLayoutData( data );
		// add fields to table
		populateSituationalFieldRulesTable();
		// Populate the tree of fields with edit rules
		populateSituationalFieldRulesTree();

		tabItem.setControl( dvScroller );
		dvComposite.layout( true );
		changeStyles( dvComposite );
	}


	/**
	 * Turns the loop-over combo text into the loop's type and shows the matching cached composite.
	 * Each call also clears the statement, table name, statement-error action and file type, and
	 * sets hasMapping.
	 */
	private void saveInboundRecordTypeSelection()
	{
		try
		{
			loop.setStatement( null );
			loop.setTableName( null );
			loop.setOnStatementErrorInsertUpdate( null );
			String inboundRecordType = cmbInboundRecordType.getText();
			// The SELECT and EMPTY_COMBO placeholders, localized or raw, both become the empty
			// key.
			if( getLocalizedString( "SELECT" ).equals( inboundRecordType ) ||
					getLocalizedString( "EMPTY_COMBO" ).equals( inboundRecordType ) ||
					"SELECT".equals(inboundRecordType) ||
					"EMPTY_COMBO".equals(inboundRecordType) ) {
				inboundRecordType = "";
			}

			if( getLocalizedString("VARIABLE_COLLECTION").equals(inboundRecordType)) {
				loop.setType( "VARIABLE_COLLECTION");
			}
			else if( getLocalizedString( "CUSTOM_DB_FIELD" ).equals(inboundRecordType))
				loop.setType( "CUSTOM_DB_FIELD");
			else if (getLocalizedString("RECORD_LOOP_CONTROL").equals(inboundRecordType))
				loop.setType( "RECORD_LOOP_CONTROL");
			else if( !"INBOUND_DATA".equals( inboundRecordType ) )
				loop.setType( null );

			// Fetching from the cache creates the composite on first use. setContent swaps it into
			// the view form, replacing the previous kind's editor.
			if ((loopTypeViewForm != null) && (mappingCache != null) && (inboundRecordType != null)) {
				loopTypeViewForm.setContent(mappingCache.get(inboundRecordType));
			}
			
			inboundRecordType = Utils.getCoreRecordType( inboundRecordType );
			if(getLocalizedString("RECORD_LOOP_CONTROL").equals(inboundRecordType))
			inboundRecordType = "RECORD_LOOP_CONTROL";
			// The three validation-error kinds and the empty selection reset the parent string.
			if( "SEG_VAL_ERR".equals( inboundRecordType ) )
				loop.setParentString( "" );
			else if( "ELEM_VAL_ERR".equals( inboundRecordType ) )
				loop.setParentString( "" );
			else if( "TRN_SET_VAL_ERR".equals( inboundRecordType ) )
				loop.setParentString( "" );
			else if( "".equals( inboundRecordType ) )
				loop.setParentString( "" );

			loop.hasMapping = true;

			loop.setFileType( null );
			// empty and inbound data keep the type set above
			if( inboundRecordType.isEmpty() || "INBOUND_DATA".equals( inboundRecordType ) )
			{
				GeneralUtil.noop();
			}
			else {
				loop.setType( inboundRecordType );
			}
		}
		catch( Throwable t )
		{
			new ExceptionScreen( t );
		}
	}


	/**
	 * A null stored type selects the combo's first item; otherwise the stored text is shown.
	 */
	private void loadHL7DataTypeSelection()
	{
		try
		{
			String value = ( (FieldGroupLoop)loop ).getHl7DataType();
			if( value == null ) {
				cmbHL7DataType.select( 0 );
			}
			else {
				cmbHL7DataType.setText( value );
			}
		}
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	}


	/**
	 * A null value, either placeholder, or blank text clears the stored data type instead of
	 * saving it.
	 */
	private void saveHL7DataTypeSelection()
	{
		try
		{
			String value = cmbHL7DataType.getText();
			if( ( value == null ) || value.equals( getLocalizedString( "SELECT" ) ) || ( value.equals( getLocalizedString( "EMPTY_COMBO" ) ) ) || value.trim().length() == 0 )
				( (FieldGroupLoop)loop ).setHl7DataType( null );
			else
				( (FieldGroupLoop)loop ).setHl7DataType( cmbHL7DataType.getText() );
		}
		catch( Throwable t )
		{
			new ExceptionScreen( t );
		}
	}


	/**
	 * A loop without a Field is treated as not repeating.
	 */
	private boolean loadRepeatableFG()
	{
		boolean result = false;
		Field field = loop.getField();
		if( field != null ) {
			result = field.isRepeatingField();
		}

		return result;
	}


	/**
	 * True only when the template is neither HL7 nor EDI.
	 */
	private boolean isFieldDelimiterOverrideVisible()
	{
		boolean result = false;
		if( !( OutboundController.isHL7() ) && !( OutboundController.isEDI() ) )
			return true;

		return result;
	}


	/**
	 * Loads the selected tree rule into the editor. The editor is reset first, then the type and
	 * conditional field are set, then each field the rule names is ticked. With no selection the
	 * editor is cleared, disabled and the table hidden; the menu item enabled below is not
	 * disabled again in that case.
	 */
	public void setSelectionEditRule()
	{
		TreeItem[] items = situationalFieldRuleTree.getSelection();
		if( items.length > 0 )
		{
			// should only be 1 since multiselect is off
			Menu condMenu = situationalFieldRuleTree.getMenu();
			condMenu.getItem( 1 ).setEnabled( true );
			// enable combos
			cmbRuleType.setEnabled( true );
			situationalFieldTable.setVisible( true );

			cmbRuleType.setText( "" );
			cmbConditionalField.setText( "" );
			cmbConditionalField.setEnabled( false );
			// Every box is unticked first, so ticks from the previous rule do not carry over.
			for( int j = 0; j < situationalFieldTable.getItemCount(); j++ )
			{
				TableItem tableItem = situationalFieldTable.getItem( j );
				Button checked = (Button)tableItem.getData();
				checked.setSelection( false );
			}
			// set rule type
			TreeItem item = items[0];
			EditRule rule = (EditRule)item.getData();
			editRuleSelected = rule;
			editRuleTreeItemSelected = item;
			String type = rule.getFieldRuleType();
			ArrayList fieldList = rule.getFieldNameList();
			if( type != null )
			{
				if( "CONDITIONAL".equals( type ) ||
						"LIST_CONDITIONAL".equals( type ) )
				{
					cmbConditionalField.setEnabled( true );
					// first element is conditional field name, rest are checked fields
					if( ( fieldList != null ) && ( fieldList.size() > 0 ) )
					{
						String conditionalField = (String)fieldList.get( 0 );
						cmbConditionalField.setText( conditionalField );
					}
				}
				cmbRuleType.setText( LocalizedValidatorText.getLocalizedTypeFromRecordValidationType( type ) );
			}
			else
				cmbRuleType.select( 0 );
			// field list
			if( ( fieldList != null ) && ( fieldList.size() > 0 ) )
			{
				// Conditional types keep their conditional field at index 0, so ticking starts at
				// index 1. For example, CONDITIONAL with [A, B, D] ticks B and D, while another
				// type with [B, D] ticks both.
				int i = 0;
				if( "CONDITIONAL".equals( type ) ||
						"LIST_CONDITIONAL".equals( type ) )
					i = 1;
				if( fieldList.size() > i )
				{
					for( ; i < fieldList.size(); i++ )
					{
						String field = (String)fieldList.get( i );
						for( int j = 0; j < situationalFieldTable.getItemCount(); j++ )
						{
							TableItem tableItem = situationalFieldTable.getItem( j );
							// Matched by the text in column 1; the table has no duplicate
							// references, so at most one row matches each name.
							if( field.equals( tableItem.getText( 1 ) ) )
							{
								Button checked = (Button)tableItem.getData();
								checked.setSelection( true );
							}
						}
					}
				}
			}
		}
		else
		{
			cmbRuleType.setText( "" );
			cmbConditionalField.setText( "" );
			cmbRuleType.setEnabled( false );
			cmbConditionalField.setEnabled( false );
			situationalFieldTable.setVisible( false );
		}
	}


	private void populateSituationalFieldRulesTree()
	{
		// A null list is treated as empty, which leaves the tree empty and the editor disabled.
		ArrayList<EditRule> editRules = loop.getEditRuleList();
		if( editRules == null )
			editRules = new ArrayList<EditRule>();

		if( editRules.size() > 0 )
		{
			for( int i = 0; i < editRules.size(); i++ )
			{
				// type
				EditRule rule = editRules.get( i );
				TreeItem item = new TreeItem( situationalFieldRuleTree, SWT.NONE );
				// A missing rule type is displayed through the "UNKNOWN" key.
				String ruleType = rule.getFieldRuleType() != null ? rule.getFieldRuleType() : "UNKNOWN";
				item.setText( LocalizedValidatorText.getLocalizedTypeFromRecordValidationType( ruleType ) );
				item.setData( rule );
				item.setImage( ImageManager.imgEditRule16 );
			}
			// select first rule item
			TreeItem[] items = situationalFieldRuleTree.getItems();
			// The first rule is selected and loaded, so the editor opens on a rule whenever one
			// exists.
			situationalFieldRuleTree.setSelection( new TreeItem[] { items[0] } );
			setSelectionEditRule();
		}
	}


	private void populateSituationalFieldRulesTable()
	{
		// Field references come from the item selected in the current target tree; with no
		// selection the table stays empty.
		Tree tree = OutboundController.getCurrentTargetTree();
		TreeItem[] items = tree.getSelection();
		if( items.length == 0 )
			return;
		// should always be records or loops
		TreeItem recordTreeItem = items[0];
		// get list of all fields - even multimap
		LinkedHashSet<String> uniqueFieldRefs = new LinkedHashSet<String>();
		LinkedList<Field> fields = new LinkedList<Field>();
		getFieldsDeep( recordTreeItem, fields );

		// dont put duplicates in for multimap
		for( Field field : fields )
		{
			// A LinkedHashSet drops repeats while keeping first-seen order. Fields with no
			// description all collapse into a single UNNAMED row.
			String fieldRef = field.getDescr() != null ? field.getDescr() : getLocalizedString( "UNNAMED" );
			uniqueFieldRefs.add( fieldRef );
		}
		for( String fieldRef : uniqueFieldRefs )
		{
			TableItem item = new TableItem( situationalFieldTable, SWT.NONE );
			// Each row gets a checkbox in column 0 through a TableEditor, its reference in column
			// 1, and the checkbox as row data.
			TableEditor editor = new TableEditor( situationalFieldTable );
			Button button = new Button( situationalFieldTable, SWT.CHECK );
			button.setBackground( Session.getWhite() );
			button.pack();
			button.addFocusListener( new FocusAdapter()
			{
				@Override
				public void focusLost( FocusEvent e )
				{
					// update all the selected fields
					ArrayList fieldList = new ArrayList();
					// Unlike the conditional-combo listener, this adds the conditional field only
					// while that combo is enabled, so non-conditional rules get just the checked
					// references.
					if( cmbConditionalField.isEnabled() )
						fieldList.add( cmbConditionalField.getText() );
					// table
					for( int i = 0; i < situationalFieldTable.getItemCount(); i++ )
					{
						TableItem tableItem = situationalFieldTable.getItem( i );
						Button checked = (Button)tableItem.getData();
						if( checked.getSelection() )
							fieldList.add( tableItem.getText( 1 ) );
					}
					editRuleSelected.setFieldNameList( fieldList );
				}
			} );
			item.setData( button );
			// The editor width is the packed checkbox width, so the box is not squeezed.
			editor.minimumWidth = button.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor( button, item, 0 );
			item.setText( 1, fieldRef );
		}
	}


	/**
	 * Walks the direct children of a tree item. Fields are collected, and conditional and else
	 * wrappers are searched recursively. A field-group loop is added as a new Field carrying only
	 * its description, and any other child is skipped without descending into it.
	 */
	private void getFieldsDeep( TreeItem rootTreeItem, LinkedList<Field> fields )
	{
		TreeItem[] childrenItems = rootTreeItem.getItems();
		for( int i = 0; i < childrenItems.length; i++ )
		{
			TreeItem treeItem = childrenItems[i];
			Object itemData = treeItem.getData();
			if(itemData instanceof Field) {
				fields.add( (Field)itemData );
			} else if((itemData instanceof ConditionalFields) ||
					(itemData instanceof ElseConditionWrapper)) {
				getFieldsDeep(treeItem, fields);
			} else if (itemData instanceof FieldGroupLoop) {
				// a field group loop is listed by its description
				FieldGroupLoop fgl = (FieldGroupLoop)itemData;
				Field fldFmFG = new Field();
				fldFmFG.setDescr(fgl.getDescription());
				fields.add( fldFmFG );
			}
		}
	}


	private void populateConditionalFields( Combo combo )
	{
		// Uses the same collection and de-duplication as populateSituationalFieldRulesTable, so
		// the combo and the table list the same references in the same order.
		Tree tree = OutboundController.getCurrentTargetTree();
		TreeItem[] items = tree.getSelection();
		if( items.length == 0 )
			return;
		// should always be records or loops
		TreeItem recordTreeItem = items[0];
		// get list of all fields - even multimap
		LinkedHashSet<String> uniqueFieldRefs = new LinkedHashSet<String>();
		LinkedList<Field> fields = new LinkedList<Field>();
		getFieldsDeep( recordTreeItem, fields );

		for( Field field : fields )
		{
			String fieldRef = field.getDescr() != null ? field.getDescr() : getLocalizedString( "UNNAMED" );
			uniqueFieldRefs.add( fieldRef );
		}
		for( String fieldRef : uniqueFieldRefs )
		{
			combo.add( fieldRef );
		}
	}

	/**
	 * Three checkboxes bound directly to loop flags, each starting from the loop's current value.
	 */
	private class RecordOptionsComposite extends BridgeGateComposite
	{
		private Button btnUseRecordDelimiter;
		private Button btnLoopCount;
		private Button btnResetLoop;

		public RecordOptionsComposite(Composite parent) {
			super(parent, SWT.NONE);
			createWidgets();
			layoutWidgets();
		}

		private void createWidgets(){
			btnUseRecordDelimiter = createCheckbox( getLocalizedString( "BTN_USE_REC_DELIM_AT_END_OF_REC" ), loop.getUseAutoRecordDelimiter());
			btnUseRecordDelimiter.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loop.setUseAutoRecordDelimiter( btnUseRecordDelimiter.getSelection() );
				}			
			});

			btnLoopCount = createCheckbox( getLocalizedString( "BTN_CREATE_COUNTER_FOR_LOOP" ), loop.isCountLoops() );
			btnLoopCount.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loop.setCountLoops( btnLoopCount.getSelection() );
				}
			});
			btnResetLoop = createCheckbox( getLocalizedString( "BTN_RESET_LOOP" ),loop.isResetLoop());
			btnResetLoop.addSelectionListener( new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loop.setIsResetLoop( btnResetLoop.getSelection());
				}			
			});
		}

		private void layoutWidgets(){
			Control top = null;
			// The record-delimiter option applies only to non-XML, non-JSON output. Otherwise it
			// is hidden, and the loop-count box is placed with a null top.
			if( ( !( loop.isXMLRecord() ) ) && !( OutboundController.isJSON() ) ) {
				btnUseRecordDelimiter.setLayoutData(getPosition(0, 150));
				top = btnUseRecordDelimiter;
			}
			else
				btnUseRecordDelimiter.setVisible(false);

			btnLoopCount.setLayoutData(getPosition(top, 150));
			btnResetLoop.setLayoutData(getPosition(btnLoopCount, 150));
		}


	}
	/**
	 * A label, a combo of source names preselected to the loop's current source name, and record
	 * options below it. The fixed sourceType key is passed to saveSourceName on each pick.
	 */
	private class SourceNameComposite extends BridgeGateComposite 
	{
		private final String sourceType;

		private Label label;
		private Combo cmbOptions;
		private Composite cmpRecordOptions;

		public SourceNameComposite(Composite parent, String label, String sourceType, List<String> options) {
			super(parent, SWT.NONE);
			this.sourceType = sourceType;
			createWidgets(label, options);
			layoutWidgets();
		}

		private void createWidgets(String label, List<String> options) {
			this.label = createLabel(label);
			cmbOptions = createCombo(options, 
					Option.of(loop.getLoopSourceName()));
			cmbOptions.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					saveSourceName(sourceType, cmbOptions.getText());
				} 
			});
			cmpRecordOptions = new RecordOptionsComposite(this);
			Utils.changeStyles(cmpRecordOptions);
		}

		private void layoutWidgets(){
			label.setLayoutData(getPosition(0, 10));
			cmbOptions.setLayoutData(getPosition(0, 150, -10));
			cmpRecordOptions.setLayoutData(getPosition(cmbOptions, 0, 0));
		}	
	}

	/**
	 * The old mapping is removed first, so choosing a placeholder leaves the loop with no source
	 * at all. The tree icon is refreshed in either case.
	 */
	private void saveSourceName(String sourceType, String sourceName){
		loop.removeMapping();
		if( getLocalizedString( "SELECT" ).equals( sourceName ) || getLocalizedString( "EMPTY_COMBO" ).equals( sourceName ) ) {
		} else {
			loop.setSourceType(sourceType);
			loop.setLoopSourceName(sourceName);
		}
		setIcon( loop, selectedTreeItem, isHeader(), isTrailer() );
	}

	/**
	 * An inbound data tree filtered to items that can repeat, with record options above it; tree
	 * changes are republished to this composite's listeners.
	 */
	private class InboundRecordComposite extends SourceMappingComposite<InboundMappingData> 
	{
		private InboundDataTree inboundDataTree;
		private RecordOptionsComposite recordOptions;

		public InboundRecordComposite(Composite parent, Option<InboundMappingData> initial) {
			super(parent);
			init(initial);
		}

		@Override
		public Option<MappingData> getMappingData() {
			return inboundDataTree.getMappingData();
		}

		@Override
		protected void createWidgets(Option<InboundMappingData> initial) {
			// only items that can repeat are offered
			inboundDataTree = new InboundDataTree(this, initial, new Predicate<TreeItem>() {
				// A non-field-group record passes. A field group passes if it repeats or has a
				// field-group child or a repeating field child. A field passes only if it repeats,
				// and other data fails. For example, a non-repeating group with children
				// [non-repeating field, field group] passes through the field-group child.
				public boolean apply(TreeItem input) {
					boolean result = false;
					for (com.norsalor.bridgegate.Record data : 
							safeCast(input.getData(), com.norsalor.bridgegate.Record.class)) {
						result = !(data instanceof FieldGroup) || data.isRepeatingField();
						if (!result) {
							result = FluentIterable
									.from(data.getFieldList())
									.anyMatch(new Predicate<TemplateItem>() {
										@Override public boolean apply(TemplateItem input) {
											return (Object) input instanceof FieldGroup ||
													(input instanceof Field && 
													((Field) input).isRepeatingField());
										}});
						}
					}
					for (com.norsalor.bridgegate.Field f : safeCast(input.getData(), com.norsalor.bridgegate.Field.class)) {
						result = f.isRepeatingField();
					}

					return result;
				}});
			inboundDataTree.setText(LocalizedText.getLocalizedString("LBL_SHOWING_LOOPS_ONLY"));
			inboundDataTree.addUpdateListener(new UpdateListener<Option<MappingData>>() {
				@Override
				public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
					// Forwards tree changes to listeners registered on this composite, such as the
					// one the cache loader adds.
					publish(newValue);			
				}});
			inboundDataTree.setTreeHeight(500);
			recordOptions = new RecordOptionsComposite(this);

			// The shell is laid out again so the 500-pixel tree is sized inside the view form.
			LoopFieldGroupScreen.this.parent.getShell().layout(true);
		}

		@Override
		public void layoutWidgets() {
			recordOptions.setLayoutData(getPosition(0, 0, 0));
			inboundDataTree.setLayoutData(getPosition(recordOptions, 0, 0));
		}
	}

	/**
	 * Editor for RECORD_LOOP_CONTROL. Listener registration and mapping reads go straight to the
	 * inner DataSourceComposite, so listeners can only be added after init has created it, which
	 * the constructor does.
	 */
	private class LoopOverComposite extends SourceMappingComposite<MappingData> 
	{
		private Label lblDataSource;
		private Label lblDataSourceSeparator;
		private DataSourceComposite source;

		public LoopOverComposite(Composite parent, Option<MappingData> initial) {
			super(parent);
			init(initial);
		}

		@Override
		public void addUpdateListener(UpdateListener<Option<MappingData>> listener) {
			source.addUpdateListener(listener);
		}

		@Override
		public Option<MappingData> getMappingData() {
			return source.getMappingData();
		}

		@Override
		protected void createWidgets(Option<MappingData> initial) {
			lblDataSourceSeparator = new Label( this, SWT.NONE );
			lblDataSourceSeparator.setImage( ImageManager.imgLine );
			lblDataSource = new Label( this, SWT.NONE );
			lblDataSource.setText( LocalizedText.getLocalizedString( "LBL_DATA_SOURCE" ) );

			source = new DataSourceComposite(this, initial);
		}

		@Override
		public void layoutWidgets() {
			FormData data;
			data = new FormData();
			data.top = new FormAttachment(0, 4);
			data.left = new FormAttachment(0, 10);
			lblDataSource.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblDataSource);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			lblDataSourceSeparator.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblDataSourceSeparator);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			source.setLayoutData(data);
		}
	}

	/**
	 * Saves a relation mapping chosen in the inbound tree. The old mapping is removed first, and
	 * an empty option leaves the loop unmapped. Otherwise the loop is marked as a RELATION with
	 * hasMapping set, and the target is dispatched by kind.
	 */
	private void saveLoopRecordMapping( Option<InboundMappingData> mapping) {
		loop.removeMapping();
		for (InboundMappingData inbound : mapping) {
			loop.setSourceType("RELATION");
			TemplateItem source = inbound.getTarget();
			loop.hasMapping = true;

			if ((Object) source instanceof com.norsalor.bridgegate.Record) {
				saveLoopRecordMapping((com.norsalor.bridgegate.Record) (Object) source);
			}
			else if (source instanceof Field) {
				saveLoopRecordMapping((Field) source);
			}
		}
		setIcon(loop, selectedTreeItem, isHeader(), isTrailer());
	}

	private void saveLoopRecordMapping(com.norsalor.bridgegate.Record source) {
		// Both the type and the source name become the record's type.
		loop.setType( source.getRecordType() );
		loop.setLoopSourceName( source.getRecordType() );
		loop.setParentString(source.getParentStringSimple());
	}

	private void saveLoopRecordMapping(Field source) {
		source.getParentRecord();
		// For XML inbound templates a missing map name falls back to the attribute or element
		// name, per the existing note.
		String name = source.getMapName();

		if (name == null && isInboundDependencyXML()) {
			// If inbound Template is XML, User can leave the Record Name Blank, in that case
			// We should use the attrib name / source name as the Loop Name

			if (source.isAttribute())
				name = source.getAttribName();
			else
				name = source.getElementName();

		}
		// The parent string is the source's simple parent string with its record type appended.
		loop.setParentString(source.getParentStringSimple() + ""+source.getRecordType());
		loop.setType(name);
		loop.setLoopSourceName(name);
		loop.setLoopSourceMappedFromInboundXMLAttribute(source.isAttribute());
	}

	/**
	 * Saves a loop-over mapping from the data-source editor. The type is always
	 * RECORD_LOOP_CONTROL, and each kind of data has its own overload. An empty option leaves the
	 * loop unmapped with its type unchanged.
	 */
	private void saveLoopOverValueMapping(Option<MappingData> mapping) {
		loop.removeMapping();

		for (MappingData data : mapping) {
			loop.hasMapping = true;
			loop.setType("RECORD_LOOP_CONTROL");
			if (data instanceof SystemMappingData) {
				saveLoopOverMapping((SystemMappingData) data);
			}
			else if (data instanceof OutboundMappingData) {
				saveLoopOverMapping((OutboundMappingData) data);
			}
			else if (data instanceof InboundMappingData) {
				saveLoopOverMapping((InboundMappingData) data);
			}
		}

		setIcon(loop, selectedTreeItem, isHeader(), isTrailer());
	}
	private void saveLoopOverMapping(SystemMappingData mapping) {
		// Session data is a kind of system data and also carries a workflow item id and location.
		if (mapping instanceof SessionMappingData) {
			saveLoopOverMapping((SessionMappingData) mapping);
		}
		else {
			loop.setSourceType(mapping.getSourceItem());
			loop.setLoopSourceName(mapping.getSourceName());
		}
	}

	private void saveLoopOverMapping(SessionMappingData mapping) {
		loop.setSourceType(mapping.getSourceItem());
		loop.setLoopSourceName(mapping.getSourceName());
		// Each option is iterated, so the id and location are set only when present.
		for (String itemId : mapping.getItemId()) {
			loop.setWfItemId(itemId);
		}
		for (String itemLocation : mapping.getItemLocation()) {
			loop.setWfItemLocation(itemLocation);
		}
	}

	private void saveLoopOverMapping(OutboundMappingData mapping) {
		loop.setSourceType(mapping.getSourceItem());
		loop.setLoopSourceName(mapping.getSourceName());
	}

	/**
	 * Mapping kinds are checked in order (Field, FieldGroup, Record), and the first match decides.
	 * A field uses the generator's map name. A field group uses the source or INTERNAL_ALL and
	 * keeps its repetition index or null. A record uses the source, or else its record type when
	 * it is an XML repeating element and INTERNAL_TOTAL_RECTYPE_COUNT when it is not.
	 */
	private void saveLoopOverMapping(InboundMappingData mapping) {
		TemplateItem target = mapping.getTarget();
		Option<String> source = mapping.getSource();
		Option<String> index = mapping.getIndex();
		if (target instanceof Field) {
			Field f = (Field) target;
			com.norsalor.bridgegate.Record parent = f.getParentRecord();
			loop.setLoopSourceName(InboundMappingDataGenerator.getMapName(f));
			loop.setSourceType(f.getRecordType());
			// For a field, the source parent comes from the field's parent record rather than the
			// field itself.
			loop.setSourceTypeParent(parent.getParentStringSimple());
		}
		else if ((Object) target instanceof FieldGroup) {
			FieldGroup fg = (FieldGroup) (Object) target;
			loop.setLoopSourceName(source.getOrElse("INTERNAL_ALL"));
			loop.setSourceType(fg.getRecordType());
			loop.setSourceTypeParent(fg.getParentStringSimple());
			loop.setMapRepetitionIndex(index.getOrElse((String) null));

		}
		else if ((Object) target instanceof com.norsalor.bridgegate.Record){
			com.norsalor.bridgegate.Record r = (com.norsalor.bridgegate.Record) (Object) target;
			loop.setLoopSourceName(source.getOrElse(
					r.isXMLRepeatingElement() ?
							r.getRecordType() :
								"INTERNAL_TOTAL_RECTYPE_COUNT"));
			loop.setSourceType(r.getRecordType());
			loop.setSourceTypeParent(r.getParentStringSimple());
		}
	}
}
