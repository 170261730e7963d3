/*
 * Builds a properties tab for a real-time processor schedule inside the given sash form, with a
 * name field and an active checkbox bound to the Schedule held as the tree item's data. The
 * constructor stores the item and schedule, then builds the widgets, which
 * populateScheduleProperties fills from the schedule. A new name is committed when the name field
 * loses focus, and only if no sibling schedule in the parent workflow group has that name
 * (ignoring case) and it is at most 80 characters. The checkbox writes the enabled flag straight
 * to the schedule. selectCondition loads the first selected condition into the condition-editing
 * widgets.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class RealTimeProcessorScreen extends ScheduleScreenBase {
	/**
	 * Read from the session when the screen is created; used as the parent of every error box
	 * shown here.
	 */
	Shell shell = (Shell)Session.getAttribute("SHELL");
	Condition selectedCondition;
	public Text txtScheduleName;
	public Button btnActive;
	Label lblComparator;
	Label lblCompareValue;
	Label lblConditionType;
	Tree conditionTree;
	Text txtCompareValue;
	Combo cmbComparator;
	Combo cmbConditionType;
	Button btnOR;
	Button btnAND;
	
	SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy");
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Starts as the schedule's node, and the name listener relabels whatever item this holds.
	 * selectCondition replaces it with the selected condition's item.
	 */
	TreeItem selectedTreeItem;
	Schedule schedule;
	
	public RealTimeProcessorScreen(Tree tree, TreeItem treeItem, SashForm centerSash){
		super();
		
		System.out.println("<RealTimeProcessorScreen> loading...");
		selectedTreeItem = treeItem;
		// The item's data must be a Schedule, otherwise the cast throws before any widget is
		// built.
		schedule = (Schedule)treeItem.getData();
		System.out.println("createScheduleScreen for "+schedule.getName());
		
		// Runs last so that selectedTreeItem and schedule are set before the widgets and listeners
		// that read them exist.
		showScheduleProperties(centerSash);
	}
	
	
	/*****************************************************************/
	/******************* SHOW SCHEDULE PROPERTIES ********************/
	/*****************************************************************/
	private void showScheduleProperties(SashForm centerSash){
		
		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
		
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_REALTIME_PROCESSOR_PROP"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		Composite centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 395 by 250 pixels the scroller shows scrollbars instead of shrinking the form
		// further.
		scroller.setMinWidth(395);
		scroller.setMinHeight(250);
		scroller.getVerticalBar().setPageIncrement(200);
		
		Label lblScheduleName = new Label(centerComposite, SWT.NONE);
		lblScheduleName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
		txtScheduleName = new Text(centerComposite, SWT.BORDER);
		txtScheduleName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				try{
					// The parent is found through ScheduleController's selected item, not through
					// the item passed to the constructor, and its data must be a WorkflowGroup.
					TreeItem parentItem = ScheduleController.selectedScheduleTreeItem.getParentItem();
					WorkflowGroup workflowGroup = (WorkflowGroup)parentItem.getData();
					Iterator itr = workflowGroup.getSchedules().iterator();
					while(itr.hasNext()){
						Schedule s = (Schedule)itr.next();
						// Comparing by identity skips this schedule itself, so re-entering its
						// current name is not a duplicate. If a sibling is named "Nightly", typing
						// "NIGHTLY" is rejected and the schedule keeps its old name.
						if(s != schedule){
							if(s.getName().equalsIgnoreCase(txtScheduleName.getText())){
								MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
								mb.setMessage(LocalizedText.getLocalizedString("SCHEDULE_NAME_ALREADY_EXISTS"));
								mb.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								mb.open();
								return;
							}
						}
					}
					// With 85 characters typed, the error is shown, the field is cut to its first
					// 80, and the method returns without saving. The shortened name is only stored
					// on a later focus loss that passes both checks.
					if(txtScheduleName.getText().length() > 80){
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
						dt.setNextPlaceHolder("80");
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						try{
							String name = txtScheduleName.getText();
							name = name.substring(0, 80);
							txtScheduleName.setText(name);
						}catch(Exception e1){
							e1.printStackTrace();
						}
						return;
					}
					// Reached only after both checks pass. It updates the model and the tree label
					// together, so they stay in step.
					schedule.setName(txtScheduleName.getText());
					selectedTreeItem.setText(txtScheduleName.getText());
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});
		btnActive = new Button(centerComposite, SWT.CHECK | SWT.FLAT);
		btnActive.setText(LocalizedText.getLocalizedString("BTN_ACTIVE"));
		btnActive.setSelection(schedule.isEnabled());
		// Each toggle changes the schedule at once, with no separate apply step.
		btnActive.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				if(btnActive.getSelection())
					schedule.setEnabled(true);
				else
					schedule.setEnabled(false);
			}
		});
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblScheduleName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		// The name field starts 170 pixels from the left edge and stretches to 6 pixels from the
		// right. The checkbox below it uses the same 170-pixel column, 4 pixels under the field.
		data.left = new FormAttachment(0, 170);
		data.right = new FormAttachment(100, -6);
		txtScheduleName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtScheduleName, 4);
		data.left = new FormAttachment(0, 170);
		btnActive.setLayoutData(data);
		// Fills the fields before the scroller becomes the tab's control and the composite is laid
		// out, so the first display already shows the schedule's values.
		populateScheduleProperties();
		tabItem.setControl(scroller);
		centerComposite.layout();
		Utils.changeStyles(centerComposite);
	}
	
	/**
	 * With at least one condition selected, all eight editing widgets are enabled and filled from
	 * the first selected item's Condition. With none selected, the same eight are disabled.
	 */
	public void selectCondition(){
		
		try{
			
			TreeItem[] items = conditionTree.getSelection();
			if(items.length > 0){
				lblConditionType.setEnabled(true);
				cmbConditionType.setEnabled(true);
				lblComparator.setEnabled(true);
				cmbComparator.setEnabled(true);
				lblCompareValue.setEnabled(true);
				txtCompareValue.setEnabled(true);
				btnOR.setEnabled(true);
				btnAND.setEnabled(true);
				
				TreeItem item = items[0];
				
				// Overwrites the field that holds the schedule's node, so later name changes
				// relabel this condition item instead.
				selectedTreeItem = item;
				selectedCondition = (Condition)item.getData();

				//-------------------------------
				// CONDITION TYPE
				String type = selectedCondition.getCompareField() != null ? selectedCondition.getCompareField() : LocalizedText.getLocalizedString("VAL_FILENAME_MASK"); 
				// The stored compare field is treated as a localization key, and its translated
				// text is what the combo shows.
				type = LocalizedText.getLocalizedString(type);
				cmbConditionType.setText(type);
				selectedCondition.setCompareField("VAL_FILENAME_MASK");
				
				//-------------------------------
				// COMPARE TYPE
				String comparator = selectedCondition.getCompare() != null ? selectedCondition.getCompare() : ""; 

				// if compare is empty...
				//
				if(comparator.length() == 0){
					// A null or empty comparator selects the first combo entry. Otherwise the
					// localized comparator text is set in the combo.
					cmbComparator.select(0);
				}
				else{
					comparator = LocalizedText.getLocalizedString(comparator);
					cmbComparator.setText(comparator);
				}

				//-------------------------------
				// COMPARE VALUE
				txtCompareValue.setText(selectedCondition.getCompareValue() != null ? selectedCondition.getCompareValue() : "");
				
			}
			else{
				lblConditionType.setEnabled(false);
				cmbConditionType.setEnabled(false);
				lblComparator.setEnabled(false);
				cmbComparator.setEnabled(false);
				lblCompareValue.setEnabled(false);
				txtCompareValue.setEnabled(false);
				btnOR.setEnabled(false);
				btnAND.setEnabled(false);
			}
			
		}catch(Exception e){
			new ExceptionScreen(e);
		}
	}
	
	public void populateScheduleProperties(){
		try{
			// A null name appears as an empty field instead of causing a failure.
			txtScheduleName.setText(this.schedule.getName() != null ? this.schedule.getName() : "");
			btnActive.setSelection(this.schedule.getEnabled());
		}catch(Exception e){
			new ExceptionScreen(e);
		}
	}
		
}
