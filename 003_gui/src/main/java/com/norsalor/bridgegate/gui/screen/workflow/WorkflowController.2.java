package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.save.WorkflowVerifier;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WorkflowController
{
	public static WorkflowGroup selectedWorkflowGroup;
	public static Workflow selectedWorkflow;
	
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	
	
	public static void reconstructWorkflowTemplateMaintenance()
	{
		if (selectedWorkflow == null) return;
		selectedWorkflow.setItemList(new ArrayList());
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		
		TreeItem[] children = workflowSash.workflowItemTree.getItems();
		if (children.length > 0 && selectedWorkflow != null)
		{
			TreeItem child = (TreeItem) children[0];
			
			reconstructWorkflowTemplateMaintenanceRecurse(child, selectedWorkflow.getItemList());
		
		}//end if
	}
	public static void reconstructWorkflowTemplateMaintenanceRecurse(TreeItem parentNode, ArrayList arrayList)
	{
		TreeItem[] children = parentNode.getItems();
		for (int i=0;i<children.length;i++)
		{
			TreeItem childNode = children[i];
			WorkflowItem wfItem = (WorkflowItem) childNode.getData();

			
			if ((wfItem instanceof ItemList))
			{
				arrayList.add(wfItem);
				ItemList itemList = (ItemList) wfItem;
				
				// Both the item list and the else list are reset before recursing, so an else node
				// that follows this node in the tree refills the fresh else list instead of adding
				// to stale entries.
				itemList.setItemList(new ArrayList());
				itemList.setElseItemList(new ElseItemList());
				if (childNode.getItemCount()>0)
				{
					reconstructWorkflowTemplateMaintenanceRecurse(childNode, itemList.getItemList());
				}
			}
			else
				if ((wfItem instanceof LoopItem))
				{
					arrayList.add(wfItem);
					LoopItem itemList = (LoopItem) wfItem;
					itemList.setItemList(new ArrayList());
					
					
					if (childNode.getItemCount()>0)
					{
						reconstructWorkflowTemplateMaintenanceRecurse(childNode, itemList.getItemList());
					}
				}
				else
					if ((wfItem instanceof ElseWfItemWrapper))
					{
						ElseWfItemWrapper elseWrapper = (ElseWfItemWrapper) wfItem;
						
						// An else node is never added to the list itself; its children go into the
						// else list of the node just before it. This relies on the tree always
						// placing an else node directly after the ItemList node it belongs to, so
						// the cast below fails if any other item comes first.
						TreeItem previousNode = getPreviousSibling(childNode, parentNode);
						WorkflowItem previousItem = (WorkflowItem) previousNode.getData();
						ItemList previousItemList = (ItemList) previousItem;
						
						previousItemList.setElseName(elseWrapper.getName());
								
						ArrayList elseList = previousItemList.getElseItemList();
						
						if (childNode.getItemCount()>0)
						{
							reconstructWorkflowTemplateMaintenanceRecurse(childNode, elseList);
						}
					}
					else
					{
						arrayList.add(wfItem);
					}
			
		}//end for
	}//end method
	
	
	
	
	
	public static void populateWorkflowItemTree()
	{
		// Rebuilds the whole tree from the selected workflow. When no workflow is selected the
		// root node is still created, but with no text, data or children.
		refreshCombinedMaps();
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		workflowSash.workflowItemTree.removeAll();
		
		TreeItem workflowNode = new TreeItem(workflowSash.workflowItemTree, SWT.NONE);
		
		
		if (selectedWorkflow!=null)
		{
			workflowNode.setText(selectedWorkflow.getName());
			workflowNode.setData(selectedWorkflow);
			workflowNode.setImage(setIcon(selectedWorkflow));
			
			processWorkflowItemsNested(selectedWorkflow, workflowNode);
			
		}
		
		
		workflowNode.setExpanded(true);
		
		workflowSash.workflowItemTree.setSelection(new TreeItem[] { workflowNode });
		
		
		// The id repair runs twice. The first pass can assign new ids to duplicate outbound
		// conditions and send data items, and the second pass then lines send data items up with
		// those ids.
		fixOutboundIds();
		fixOutboundIds();
		
		setWorkflowItemTreeSelection(false);
		
		
		
		
	}//end method
	
	
	/**
	 * Order matters here: translate ids are de-duplicated first, then send data ids, and finally
	 * each send data item not pointing at a known condition id is pointed at the one its source
	 * translate maps. Any failure is only printed, so the tree stays as it is.
	 */
	public static void fixOutboundIds()
	{
		try
		{
			ArrayList<String> outboundConditionIds = checkTranslates();
			checkSendDatas();
			fixSendDatas(outboundConditionIds);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}//end method
	
	private static ArrayList<String> checkTranslates()
	{
		ArrayList<String> outboundConditionIds = new ArrayList();
		ArrayList translateList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, Translate.class);
		for (int i=0;i<translateList.size();i++)
		{
			Translate theTranslate = (Translate) translateList.get(i);
			ArrayList condTempList = theTranslate.getCondTemplateList();
			
			
			for (int j=0;j<condTempList.size();j++)
			{
				ConditionalTemplate condTemp = (ConditionalTemplate) condTempList.get(j);
				ArrayList outboundConditions = condTemp.getOutboundConditions();
				
				for (int k=0;k<outboundConditions.size();k++)
				{
					OutboundCondition outboundCondition = (OutboundCondition) outboundConditions.get(k);
					String outCondId = outboundCondition.getOutboundId();
					
					// An id already seen on an earlier condition is replaced with a new workflow
					// id, which is also written into the attribute map under OUTBOUND_ID. The
					// first holder of an id keeps it.
					if (outCondId!=null && outboundConditionIds.contains(outCondId))
					{
						String id = discoverNextWorkflowId();
						outboundCondition.setOutboundId(id);
						outboundCondition.getAttributeMap().put("OUTBOUND_ID", id);
					}
					
					// Null and empty ids are never recorded, so several conditions with no id are
					// not treated as duplicates.
					if(outboundCondition.getOutboundId() !=null && !outboundCondition.getOutboundId().isEmpty())
					{
						outboundConditionIds.add(outboundCondition.getOutboundId());
					}
					
				}//end for k
				
			}// end for j
			
		}// end for i
		
		return outboundConditionIds;
		
	}// end method
	
	private static ArrayList<String> checkSendDatas()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		ArrayList itemList = WorkflowUtils.getAllWfItemsInTree(workflowSash.workflowItemTree);
		
		ArrayList<String> sendDataOutboundIds = new ArrayList();
		ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
		for (int i=0;i<sendDataList.size();i++)
		{
			SendData theSendData = (SendData) sendDataList.get(i);
			
			
			
			String sendDataOutboundId = theSendData.getOutboundId();
			
			if (sendDataOutboundId!=null && !sendDataOutboundId.isEmpty())
			{
				// For a duplicate send data id, the id mapped by the referenced translate is
				// preferred when it is real, that is not prefixed NOTMAPPED, and it differs.
				// Otherwise a new workflow id is taken, so the duplicate id never stays.
				if (sendDataOutboundIds.contains(sendDataOutboundId))
				{
					
					
					String id = sendDataOutboundId;
					Translate testTranslate = WorkflowVerifier.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
							theSendData.getOutboundName(), itemList, theSendData.getSourceWfItemName());
					if (testTranslate!=null)
					{
						String outId = testTranslate.getOutboundIdFromName(theSendData.getOutboundName());
						if (!outId.startsWith("NOTMAPPED") && !sendDataOutboundId.equals(outId))
							id = outId;
					}
					if (sendDataOutboundId.equals(id))
						id = discoverNextWorkflowId();
					
					theSendData.setOutboundId(id);
					// The template is cloned before its ID attribute is changed, so templates
					// shared by several send data items are not all changed at once.
					if (theSendData.getOutboundTemplate()!=null)
						theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
					theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", id);
					
			
				}//end if
			}
			
			
			if(theSendData.getOutboundId() !=null && !theSendData.getOutboundId().isEmpty())
			{
				sendDataOutboundIds.add(theSendData.getOutboundId());
			}
			
			
			
			
		}//end for i
		
		return sendDataOutboundIds;
		
	}//end method
	
	
	private static void fixSendDatas(ArrayList<String> outboundConditionIds)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		ArrayList itemList = WorkflowUtils.getAllWfItemsInTree(workflowSash.workflowItemTree);
		
		ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
		for (int i=0;i<sendDataList.size();i++)
		{
			SendData theSendData = (SendData) sendDataList.get(i);
			
			// Send data items that already carry a valid condition id are left alone. A null id is
			// never in the list, so such items are always rechecked.
			if ( !outboundConditionIds.contains(theSendData.getOutboundId()))
			{
				Translate testTranslate = WorkflowVerifier.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
						theSendData.getOutboundName(), itemList, theSendData.getSourceWfItemName());
				

				if (testTranslate != null)
				{
					String outId = testTranslate.getOutboundIdFromName(theSendData.getOutboundName());
					
					
					// A NOTMAPPED id is treated like no id, so the send data item keeps its
					// current id.
					if (outId.startsWith("NOTMAPPED"))
						outId = "";
					
					
					if (outId!=null && !outId.isEmpty() && !outId.equals(theSendData.getOutboundId()))
					{
						theSendData.setOutboundId(outId);
						if (theSendData.getOutboundTemplate()!=null)
							theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
						theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outId);
					}
				}
			}
		}
	
	}
	
	
	/**
	 * Copies a condition's id to every send data item that names this translate as its source and
	 * uses the same outbound name, and only when both ids are non-empty and differ.
	 */
	private static void updateSendDataWithNewId(Translate theTranslate, OutboundCondition outboundCondition)
	{
		try
		{
			ArrayList sendDataList = WorkflowUtils.getAllWfItemsByType(selectedWorkflow, SendData.class);
			for (int i=0;i<sendDataList.size();i++)
			{
				SendData theSendData = (SendData) sendDataList.get(i);
				
				if (theSendData!=null && theSendData.getSourceWfItemName()!=null
						&& theSendData.getSourceWfItemName().equals(theTranslate.getName()))
					if (theSendData.getOutboundName()!=null && theSendData.getOutboundName().equals(
							outboundCondition.getOutboundName()))
				{
					if (outboundCondition.getOutboundId()!=null && !outboundCondition.getOutboundId().isEmpty() 
							&& theSendData.getOutboundId()!=null && !theSendData.getOutboundId().isEmpty() 
							&& !theSendData.getOutboundId().equals(outboundCondition.getOutboundId()))
					{
						theSendData.setOutboundId(outboundCondition.getOutboundId());
						if (theSendData.getOutboundId()!=null)
							theSendData.setOutboundTemplate((OutboundTemplate)theSendData.getOutboundTemplate().clone());
						theSendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outboundCondition.getOutboundId());
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}//end method
	
	
	
	public static void flattenWorkflow(ArrayList itemList, ArrayList flattenedItems)
	{
		flattenWorkflow(itemList, flattenedItems, false);
	}
	
	/**
	 * Collects GetData, Translate and SendData items, and also CallPlugin, TradingPartnerItem and
	 * ActionItem when the flag is set, in tree order. It descends into each item's own item list
	 * only, so else lists are not flattened.
	 */
	public static void flattenWorkflow(ArrayList itemList, ArrayList flattenedItems, boolean forActionItemCheck)
	{
		for (int i=0;i<itemList.size();i++)
		{
			WorkflowItem wfItem =  (WorkflowItem) itemList.get(i);
			
			if (wfItem instanceof GetData)
			{
				flattenedItems.add(wfItem);
			}
			else if (wfItem instanceof Translate)
			{
				flattenedItems.add(wfItem);
			}
			else if (wfItem instanceof SendData)
			{
				flattenedItems.add(wfItem);
			}
			else
			{
				if (forActionItemCheck)
				{
					if (wfItem instanceof CallPlugin)
					{
						flattenedItems.add(wfItem);
					}
					else if (wfItem instanceof TradingPartnerItem)
					{
						flattenedItems.add(wfItem);
					}
					else if (wfItem instanceof ActionItem)
					{
						flattenedItems.add(wfItem);
					}
				}
			}
			
			if (wfItem.getItemList().size()>0)
			{
				flattenWorkflow(wfItem.getItemList(), flattenedItems, forActionItemCheck);
			}
		}//end for i
	}//end method
	
	
	
	
	/**
	 * Builds the tree nodes for an item's children. An ItemList's else list is shown as a sibling
	 * node placed after it under the grandparent, which is why the parent item must not be the
	 * root tree node when an else list exists.
	 */
	public static void processWorkflowItemsNested(WorkflowItem wfItem,  TreeItem parentItem)
	{
		for (int i=0;i<wfItem.getItemList().size();i++)
		{
			WorkflowItem childWfItem = (WorkflowItem) wfItem.getItemList().get(i);
			if (!(childWfItem instanceof ElseWfItemWrapper))
			{
				TreeItem thisNode =  new TreeItem(parentItem, SWT.NONE);
				thisNode.setText(childWfItem.getName()!=null? childWfItem.getName() : "");
				thisNode.setData(childWfItem);
				thisNode.setImage(setIcon(childWfItem));
				
				// Error handlers are greyed out by their own disable flag, and every other item by
				// its enabled flag.
				if (childWfItem.getType().equalsIgnoreCase("ERROR_HANDLER"))
				{
					if ( ((ErrorHandler)childWfItem).isDisableErrorHandler())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				}
				else
				{
					if (!childWfItem.isEnabled())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				}
				
				if ((childWfItem instanceof ItemList))
				{
					if (childWfItem.getItemList().size()>0 || 
							((ItemList)childWfItem).getElseItemList().size()>0)
					{	
						processWorkflowItemsNested(childWfItem, thisNode);
					}
				}
				if ((childWfItem instanceof LoopItem))
				{
					if (childWfItem.getItemList().size()>0)
					{	
						processWorkflowItemsNested(childWfItem, thisNode);
					}
				}
			}//end if
		}//end for i
		
		
		if ((wfItem instanceof ItemList))
		{
			ItemList itemList = (ItemList) wfItem;
			if (itemList.getElseItemList().size()>0)
			{
				// The else list is shown as a sibling node of the item list
				ElseWfItemWrapper elseWrapper = new ElseWfItemWrapper();
				elseWrapper.setElseItem(itemList.getElseItem());
				elseWrapper.setName(itemList.getElseName()!=null? itemList.getElseName() : LocalizedText.getLocalizedString("ELSE_LIST"));
				
				// Appended after all the children, so in the tree the else node follows the
				// ItemList node it belongs to. Reconstruction depends on that order.
				TreeItem elseNode =  new TreeItem(parentItem.getParentItem(), SWT.NONE);
				elseNode.setText(elseWrapper.getName());
				elseNode.setData( elseWrapper);
				elseNode.setImage(setIcon(elseWrapper));
				
				// The else node takes its grey state from the owning ItemList, not from a flag of
				// its own.
				if (!itemList.isEnabled())
					elseNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
				
				for (int j=0;j<itemList.getElseItemList().size();j++)
				{
					WorkflowItem childItem = (WorkflowItem) itemList.getElseItemList().get(j);
					
					TreeItem thisNode =  new TreeItem(elseNode, SWT.NONE);
					thisNode.setText(childItem.getName()!=null? childItem.getName() : "");
					thisNode.setData(childItem);
					thisNode.setImage(setIcon(childItem));
					
					if (!childItem.isEnabled())
						thisNode.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
					
					if ((childItem instanceof ItemList))
					{
						if (childItem.getItemList().size()>0 || 
								((ItemList)childItem).getElseItemList().size()>0)
						{	
							processWorkflowItemsNested(childItem, thisNode);
						}
					}
					if ((childItem instanceof LoopItem))
					{
						if (childItem.getItemList().size()>0)
						{	
							processWorkflowItemsNested(childItem, thisNode);
						}
					}
				}//end for j
			}//end if
		}//end if
	}//end method
	
	
	
	
	
	
	/**
	 * Items with a non-empty description, or comment items with non-empty comment text, get the
	 * with-description icon. Returns null when the image map holds no entry for the path.
	 */
	private static Image setIcon(WorkflowItem item)
	{
		Image returnImage = null;
		
		if((item.getComments()!=null && !item.getComments().isEmpty())
				|| (item instanceof CommentItem 
						&& (((CommentItem)item).getComment()!=null && !((CommentItem)item).getComment().isEmpty())))
			returnImage = (Image) ImageManager.imageMap.get(item.getWithDescrImagePath16());
		else
			returnImage = (Image) ImageManager.imageMap.get(item.getImagePath24x16());
		
		
		return returnImage;
		
	}//end method
	
	
	
	
	public static void showHelpScreen()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		SashForm centerSash = workflowSash.getCenterSash();
		removeAllControls(centerSash);
		
		workflowSash.centerViewForm =  new ViewForm(centerSash, SWT.NONE);
		workflowSash.centerViewForm.marginHeight = 5;
		
		
		// Create and set the icon and caption in the "left" corner
		Composite leftComposite = new Composite(workflowSash.centerViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite,  SWT.LEFT );
		lblIcon.setImage(ImageManager.imgHelpIcon16);
		
		Label lblCaption = new Label(leftComposite,  SWT.LEFT );
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));
		
		workflowSash.centerViewForm.setTopLeft(leftComposite);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,2);
		lblIcon.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);
	
		
		
		
		// The help path is resolved relative to the working directory, one level above it.
		File file = new File (".");
		String url = file.getAbsolutePath() + "/../docs/" +  Session.getAttribute("RESOURCE_PATH") +  "/Workbench/screens/workflow/index.html";
		Browser browser = Session.createHelpScreen(workflowSash.centerViewForm, url);
		
		
		workflowSash.centerViewForm.setContent(browser);
		
		centerSash.layout(true);
		Utils.changeStyles(centerSash);
		
		
	}//end method
	
	
	public static void showDocumentScreen(String docName)
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash workflowSash = (WorkflowSash) currentSash;
		
		SashForm centerSash = workflowSash.getCenterSash();
		removeAllControls(centerSash);
		
		workflowSash.centerViewForm =  new ViewForm(centerSash, SWT.NONE);
		workflowSash.centerViewForm.marginHeight = 5;
		
		
		// Create and set the icon and caption in the "left" corner
		Composite leftComposite = new Composite(workflowSash.centerViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite,  SWT.LEFT );
		lblIcon.setImage(ImageManager.imgPage16);
		
		Label lblCaption = new Label(leftComposite,  SWT.LEFT );
		// Only the text after the last dot of the name is shown. With no dot, lastIndexOf gives
		// minus one and the whole name is shown.
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE") +": " + docName.substring(docName.lastIndexOf(".")+1));
		
		workflowSash.centerViewForm.setTopLeft(leftComposite);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,2);
		lblIcon.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);
	
		
		
		
		// The document is looked up under the account root, then the account name, then the
		// selected group name, so a workflow group must be selected first.
		String acctGroupFolder = Session.getAttribute("ACCOUNT_NAME") + "/" + selectedWorkflowGroup.getName();
		String url = BridgeGateController.getInstance().getAccountRootDir() + "/" +acctGroupFolder+  "/" + docName;
		url = FileUtil.makePathConsistant(url);
		Browser browser = Session.createHelpScreen(workflowSash.centerViewForm, url);
		
		
		workflowSash.centerViewForm.setContent(browser);
		
		centerSash.layout(true);
		
		
	}//end method
	
	
	
	
	
	/**
	 * Disposes every child of the sash that is not already disposed, then lays the sash out again.
	 * Errors are only printed.
	 */
	public static void removeAllControls(SashForm sash)
	{
		try
		{
			Control[] children = sash.getChildren();
			for (int i=0;i<children.length;i++)
			{
				Control control = (Control) children[i];
				if (control!=null && !control.isDisposed())
				{
					control.dispose();
				}//end if
			}//end for i
			sash.layout(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//end method
	
	
	
	
	
	
	
	/**
	 * Inserts a tree item into the workflow tree without skipping the reload.
	 */
	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode, 
			TreeItem draggedItem) throws Exception 
	{
		insertTreeItemFromAction(tree, sourceNode, targetNode, draggedItem, false);
	}
	
	

	
}//end class
