/*
 * Converts between the selected workflow's item tree and a graph model of nodes and links in JSON
 * ("go.GraphLinksModel") that a visual editor page shows. createJSONFromWorkflow walks the item
 * tree recursively. It places each node at its stored visual location, or at a running x/y cursor
 * kept in static fields, and writes nodeDataArray and linkDataArray. updateVisualWorkflowFile puts
 * that JSON into an HTML template. applyJSONtoWorkflow goes the other way: it stores the note and
 * the node locations and links, creates items for unknown keys, then runs a delete, move or paste
 * action and reloads the screen. All working state is static and shared by every call.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.json.Link;
import com.norsalor.bridgegate.gui.json.Node;
import com.norsalor.bridgegate.gui.json.WorkflowJsonData;
import com.norsalor.bridgegate.gui.utils.VisualWorkflowUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VisualWorkflowController {
    /**
     * Layout cursor for the next node without a stored location. Generation resets it to 110,60
     * and moves it 80 down per row or 100 right per sideways step.
     */
    static int x=110;
    static int y=60;
    /**
     * Position of the item most recently placed. Nested branches start from it and return to it,
     * so siblings resume below the branch owner.
     */
    static int lastX=110;
    static int lastY=60;
    /**
     * Set by applyJSONtoWorkflow and read by fillinLinkJson. A stored link whose target is the
     * dragged source is replaced by a default link.
     */
    public static String lastSourceId;
    public static String lastTargetId;
    /**
     * When non-null, only items whose ids are in this list keep their stored locations and links
     * during generation. All other items get computed positions and default links.
     */
    public static List<String> moveWorkflowItemExclusionList;
    
    /**
     * Node the next emitted link starts from, plus its item. Each recursive generation call resets
     * both to its parent.
     */
    static String previousId = null;
	static WorkflowItem previousItem = null;
    /**
     * When true, nodes show the item name instead of the localized action text.
     */
    public static boolean showWFName = false;
	public static Tree currentWorkflowItemTree = null;
	
	
	/**
	 * Sample model with a comment note (key -1), a start node (key -2) and six items chained by
	 * links. It is used only by main.
	 */
	static String testData = " { \"class\": \"go.GraphLinksModel\", " + 
			" \"linkFromPortIdProperty\": \"fromPort\", " + 
			"\"linkToPortIdProperty\": \"toPort\", " + 
			"\"nodeDataArray\": [ " +
			"{\"category\":\"Comments\", \"loc\":\"400 10\", \"figure\":\"File\", \"text\":\"Workflow Documentation for hl7\", \"key\":-1},"+ 
			"{\"category\":\"Start\", \"loc\":\"10 10\", \"key\":-2},"+
			"{\"key\":4, \"loc\":\"110 60\", \"category\":\"GET_DATA\", \"text\":\"Get Data\"},"+
			"{\"key\":6, \"loc\":\"110 140\", \"category\":\"TRANSLATE\", \"text\":\"Translate\"},"+
			"{\"key\":8, \"loc\":\"111 218\", \"category\":\"SEND_DATA\", \"text\":\"Send Data\"},"+
			"{\"key\":12, \"loc\":\"110 300\", \"category\":\"CALL_PLUGIN\", \"text\":\"Plugin\"},"+
			"{\"key\":15, \"loc\":\"110 380\", \"category\":\"SEND_DATA\", \"text\":\"Send Data\"},"+
			"{\"key\":16, \"loc\":\"110 460\", \"category\":\"CALL_PLUGIN\", \"text\":\"Plugin\"} "+
			"],  \"linkDataArray\": [{\"from\":-2, \"to\":4, \"fromPort\":\"R\", \"toPort\":\"L\"},{\"from\":4, \"to\":6, \"fromPort\":\"B\", \"toPort\":\"T\"},{\"from\":6, \"to\":8, \"fromPort\":\"B\", \"toPort\":\"T\"},{\"from\":8, \"to\":12, \"fromPort\":\"B\", \"toPort\":\"T\"},{\"from\":12, \"to\":15, \"fromPort\":\"B\", \"toPort\":\"T\"},{\"from\":15, \"to\":16, \"fromPort\":\"B\", \"toPort\":\"T\"} "+
			"]}";
	
	/**
	 * Applies the sample model with no action and no ids. The selected workflow and session state
	 * still decide whether anything changes.
	 */
	public static void main(String[] args) {
		
		applyJSONtoWorkflow(testData,null,null,null);
	}
	
	/**
	 * Reads tokens until a FIELD_NAME equal to wanted, and leaves the parser on it so the next
	 * value read returns that field's value. Returns null if the stopAt field comes first, or when
	 * the stream ends, because the loop exits only once the token is null. A parse error is
	 * printed and the current token is returned.
	 */
	public static JsonToken getNextToken(JsonParser parser,String wanted,String stopAt) {
		JsonToken token=null;
		try {
			while ((token = parser.nextToken()) != null) {
				switch (token) {
				case FIELD_NAME:
					String fieldName = parser.getCurrentName();
					if (wanted.equals(fieldName)) {
						return token;
					} else if (stopAt.equals(fieldName)) {
						return null;
					}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
        
	public static void applyJSONtoWorkflow(String json,String actionStr,String sourceId,String targetId) {
		try {
			JsonParser parser = new JsonFactory().createParser(json);
			// Only the first node can be the note. If its category is Comments, its loc and text
			// replace the defaults. Otherwise noteText stays null and is filled from the workflow
			// below.
			getNextToken(parser,"category","linkDataArray");
			String noteCategory=parser.nextTextValue();						
			// Same default note position that createJSONFromWorkflow writes when the workflow has
			// none.
			String noteLoc="400 10";
			String noteText=null;
			if ("Comments".equalsIgnoreCase(noteCategory)) {
				getNextToken(parser,"loc","linkDataArray");
				noteLoc=parser.nextTextValue();
				getNextToken(parser,"text","linkDataArray");
				noteText=parser.nextTextValue();
				getNextToken(parser,"key","linkDataArray");
				getNextToken(parser,"key","linkDataArray");
			}

			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            WorkflowSash workflowSash = (WorkflowSash) currentSash;
            Tree workflowItemTree = workflowSash.workflowItemTree;
            WorkflowItem wf=WorkflowController.selectedWorkflow;
		    // With no selected workflow or item list, nothing is changed and the note values just
		    // read are dropped.
		    if (wf==null || wf.getItemList()==null) return;
		    // The model had no note, so existing comments are kept, or default text is built from
		    // the name. setComments therefore never receives null.
		    if (noteText==null) {
		    	String wfDoc = wf.getComments();
		    	if (wfDoc==null || wfDoc.length()==0) wfDoc= "Workflow Documentation for "+wf.getName();  
				noteText=wfDoc;
		    }
		    wf.setComments(noteText);
		    wf.setVisualLocation(noteLoc);
			
			
			boolean applyChanges=false;
			WorkflowJsonData workflowJsonData=VisualWorkflowUtils.getWorkflowJsonData(json);
			// Either node can be null when its id is null or not a key in the model.
			Node sourceNode = workflowJsonData.getNodeByKey(sourceId);
			Node targetNode = workflowJsonData.getNodeByKey(targetId);
			
			// Kept statically so that the regeneration triggered by the reload below can see which
			// item was dragged.
			lastSourceId = sourceId;
			lastTargetId = targetId;
			
			// Cleared on every call, so an exclusion list lasts only from one move action to the
			// next generation.
			moveWorkflowItemExclusionList=null;
			boolean ignoreAction = false;
			// Only a move with a known source runs the analysis below. Every other action skips
			// it.
			if (!"moveWorkflowItem".equals(actionStr) || lastSourceId == null) {
				
			} else  {
				try {
					TreeItem sourceItem = WorkflowController.getWorkflowItemById(""+lastSourceId);
					if (sourceItem != null) {
						Object sourceData = sourceItem.getData();
						// A list item was dragged. Its old and new loc values decide the
						// direction, and movedUp stays true when there is no earlier model or
						// either node is missing. Moving up keeps stored layout only for items
						// before the target. Moving down keeps it only for items before the
						// source.
						if (sourceData instanceof ItemList) {
							boolean movedUp = true;
							if (VisualWorkflowFunction.previousJson != null) {
								WorkflowJsonData previousJsonData = VisualWorkflowUtils.getWorkflowJsonData(VisualWorkflowFunction.previousJson);
								Node previousSourceNode = previousJsonData.getNodeByKey(""+lastSourceId);
								if (previousSourceNode != null && sourceNode != null) {
									movedUp = WorkflowJsonData.isMoveUp(previousSourceNode.getLoc(),sourceNode.getLoc());
								} 
							}
							moveWorkflowItemExclusionList=null;
							
							TreeItem targetItem = WorkflowController.getWorkflowItemById(""+lastTargetId);
							// Any exception in this block is printed and processing continues with
							// whatever has been set so far.
							Object targetData = targetItem.getData();
							if (movedUp) {
								if (targetData instanceof IWorkflowItem && wf instanceof Workflow) {
									moveWorkflowItemExclusionList = ((Workflow)wf).getPriorWfItems((IWorkflowItem)targetData,wf.getItemList());
								}
							} else {//move down
								if (sourceItem.getData() instanceof IWorkflowItem && wf instanceof Workflow) {
									moveWorkflowItemExclusionList = ((Workflow)wf).getPriorWfItems((IWorkflowItem)sourceData,wf.getItemList());
								}
							}
						}
						else {
							// A plain item was dragged. When isMoveOntoSameTarget finds that the
							// target's links before and after show the same target for this
							// source, the whole update is skipped.
							if (VisualWorkflowFunction.previousJson != null) {
								
								WorkflowJsonData previousJsonData = VisualWorkflowUtils.getWorkflowJsonData(VisualWorkflowFunction.previousJson);
								List<Link> previousTargetLinks = previousJsonData.getLinksByKey(""+lastTargetId);
								List<Link> targetLinks = workflowJsonData.getLinksByKey(""+targetId);
								if (previousTargetLinks != null && targetLinks != null) {
									ignoreAction = WorkflowJsonData.isMoveOntoSameTarget(previousTargetLinks,targetLinks,sourceId);
								}
							} 
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
            
			if (!ignoreAction) {
				// A drag that starts at an else node, or at source "-999.0", is only allowed onto
				// a node of category ITEM_LIST. Otherwise the selection is cleared and nothing is
				// applied.
				if ((sourceNode != null && "ELSE_ITEM_LIST".equals(sourceNode.getCategory())) || "-999.0".equals(sourceId)) {
						//USER CANNOT DRAG LINK FROM ELSE ITEM 
						if (!"ITEM_LIST".equals(targetNode.getCategory())) {
							WorkflowController.selectedWorkflowItemTreeItem = null;
							WorkflowController.setWorkflowItemTreeSelection(false);
							return;
						
						}
				}
				// Id that a newly created item is placed after. It is updated after every node, so
				// new nodes follow the node before them in model order.
				String lastWfid="";
                if (workflowJsonData != null && workflowJsonData.getNodes() != null) {
                    Node[] nodes = workflowJsonData.getNodes();
                    //update visual data
                    for (Node node:nodes) {
                    	// The note and start nodes have no workflow item behind them.
                    	if ("Comments".equalsIgnoreCase(node.getCategory()) ) {
                    		continue;
                        } else if ("start".equalsIgnoreCase(node.getCategory()) ) {
                    		continue;
                        }
                      
                    	String wfid=""+node.getKey();
                    	String loc=""+node.getLoc();
                    	// Returns false for a key not found among the tree's items, which is
                    	// treated as a newly added node.
                    	boolean wfidupdated = WorkflowController.updateWorkflowItemLocById(wfid,loc);
                      		
                    	if (!wfidupdated) {  //a workflow item has been added; a blank lastWfid means it sits directly under start
                    		boolean setLoc=false;
                    		// For a paste the new item goes under the target, and actionStr is
                    		// cleared so the paste block below does not paste again. Otherwise
                    		// actionStr becomes createNewWorkflowItem, which skips the action
                    		// blocks but still reloads the screen.
                    		if ("pasteWorkflowItem".equals(actionStr) && targetId != null && targetId.length() > 0) {
                    			 VisualWorkflowUtils.createNewWorkflowItem(node, targetId);
                    			 actionStr="";
                    			 setLoc=true;
                             }else {
	                    		 VisualWorkflowUtils.createNewWorkflowItem(node,lastWfid);
	                    		 actionStr="createNewWorkflowItem";
                    		}
                    		// The selected tree item in WorkflowController is read as the created
                    		// item. Its id, or targetId when it has none, becomes lastWfid for the
                    		// next new node.
                    		WorkflowItem wfRefresh = (WorkflowItem)WorkflowController.selectedWorkflowItemTreeItem.getData();
                     		
                     		if (wfRefresh instanceof ElseWfItemWrapper) {
                             	applyChanges=false;
                             }
                    		if (wfRefresh != null && VisualWorkflowScreen.currentVisualWorkflowScreen != null) {
                         		lastWfid= wfRefresh.getId() != null ? wfRefresh.getId() : targetId;
                             }
                    		if (setLoc) {
                    			VisualWorkflowUtils.updateLocationsAndLinks(workflowJsonData,sourceId,targetId);	
                    		}
                         } else {   //just a workflow refresh
                    		 lastWfid=wfid;
                    		 // Else nodes carry the owning list's id plus ".1", as written by
                    		 // fillinJson. For example "12.1" becomes "12" for the item lookup,
                    		 // while links are still read under the full key.
                    		 if (wfid.endsWith(".1")) {
                    			 wfid=wfid.substring(0,wfid.indexOf(".1"));
                    		 }
                    		 WorkflowItem wfItem= WorkflowController.getWfItemById(wfid);
                    		 List<Link> links = workflowJsonData.getLinksByKey(lastWfid);
                    		 // isInside is true only when the owner is an item list, or an else
                    		 // wrapper's parent list, and the link's target is among that list's
                    		 // sequential items. It is passed along with each link.
                    		 for (Link link:links) {
                    			 boolean isInside=false;
                     			 if (wfItem != null && (wfItem instanceof ItemList || wfItem instanceof ElseWfItemWrapper)) {
                     				 WorkflowItem toItem = WorkflowController.getWfItemById(link.to);
                 					 ItemList wfItemItemList=null;
                     				 if (wfItem instanceof ItemList) {
                     					 wfItemItemList = (ItemList)wfItem; 
                     				 } else if (wfItem instanceof ElseWfItemWrapper) {
                    					 wfItemItemList = (ItemList)((ElseWfItemWrapper)wfItem).getElseItemListParentItem();
                    				 }
                                   
                                   if (wfItemItemList != null && toItem != null && wfItemItemList.getWorkFlowItemsSequential().contains(toItem)){
                                  	 isInside=true;
                                      	 
                                   }
                     				
                                  }
                    			 WorkflowController.updateWorkflowItemLinkById(lastWfid,link,isInside);
                    			  
                    		 }
                    	}
                     
                   }
                }
             
                // Actions run after every node has been updated. Move and paste then recompute
                // locations and links against the same model.
                if ("deleteWorkflowItem".equals(actionStr)  && targetId != null && targetId.length() > 0) {
                	VisualWorkflowUtils.deleteWorkflowItem(targetId);
                } else if ("moveWorkflowItem".equals(actionStr)  && targetId != null && targetId.length() > 0) {
                	VisualWorkflowUtils.moveWorkflowItem(sourceId,targetId);
                	VisualWorkflowUtils.updateLocationsAndLinks(workflowJsonData,sourceId,targetId);
                } else if ("pasteWorkflowItem".equals(actionStr)  && targetId != null && targetId.length() > 0) {
                	VisualWorkflowUtils.pasteWorkflowItem(sourceId,targetId);
                	VisualWorkflowUtils.updateLocationsAndLinks(workflowJsonData,sourceId,targetId);
                }
                
                // The description is refreshed for every accepted update. A reload happens only
                // when actionStr is non-null, so a call with no action does not reload.
                WorkflowController.refreshWorkflowDescription();
                
                if (actionStr != null) {
	                SashManager.reloadVisualScreen(applyChanges);
                }
               
			} else { 
				// Ignored move onto the same target: clear the selection and leave the workflow as
				// it is.
				WorkflowController.selectedWorkflowItemTreeItem= null;
				WorkflowController.setWorkflowItemTreeSelection(false);
				return; 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
        
        
	/**
	 * Builds the model for the selected workflow as one JSON object. The node array is closed with
	 * "],", then the link array text, which starts with its field name, is appended. An empty or
	 * missing workflow gives empty node and link arrays. If an exception occurs, whatever was
	 * built so far is returned.
	 */
	public static String createJSONFromWorkflow() {
		
		 StringBuilder wfjson = new StringBuilder();
		 StringBuilder linkjson = new StringBuilder("\"linkDataArray\": [\n");
		 try {
            wfjson.append("{ \"class\": \"go.GraphLinksModel\",\"linkFromPortIdProperty\": \"fromPort\",\"linkToPortIdProperty\": \"toPort\", \"nodeDataArray\": \n[\n");
            
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            WorkflowSash workflowSash = (WorkflowSash) currentSash;
            Tree workflowItemTree = workflowSash.workflowItemTree;
                  
            // The cursor is reset for each generation. lastY starts one row further down so the
            // first nested branch does not overlap the top row.
            x=110;
			y=60;
			lastX=x;
			lastY=y+100;
            WorkflowItem wf=WorkflowController.selectedWorkflow;
            if (wf==null || wf.getItemList()==null || wf.getItemList().isEmpty()) {
            	wfjson.append("\n],\n");
            	linkjson.append("\n]}\n");
            	return wfjson.toString()+linkjson.toString();
            }          
            String wfDoc = wf.getComments();
       	    if (wfDoc==null || wfDoc.length()==0) {
       	    	wfDoc= "Workflow Documentation for "+wf.getName(); 
            } 
            String loc = "400 10";
       	    if (wf.getVisualLocation()!= null && wf.getVisualLocation().length()>0) {
       	    	loc = wf.getVisualLocation();
       	    }
			// Backslashes are escaped first so the backslashes added by later replacements are not
			// doubled. CRLF is handled before LF so the pair becomes a single \n. For example a"b
			// becomes a\"b.
			wfDoc=wfDoc.replace(("\\"), ("\\\\"));
			wfDoc=wfDoc.replace(("\r\n"), ("\\n"));
			wfDoc=wfDoc.replace(("\n"), ("\\n"));
			wfDoc=wfDoc.replace(("\t"), ("\\t"));
			wfDoc=wfDoc.replace(("\""), ("\\\""));
       	    
       	    // The note is key -1 and start is key -2. Every later node starts with ",\n" from
       	    // fillinJson, so no trailing comma is left. The first link joins start to the first
       	    // top-level item, and later links start with "\n," from fillinLinkJson.
       	    wfjson.append("{\"category\":\"Comments\", \"loc\":\""+loc+"\",\"figure\":\"File\", \"text\":\""+wfDoc+"\", \"key\":-1},");
            wfjson.append("\n{\"category\":\"Start\", \"loc\":\"10 10\", \"key\":-2}");
            linkjson.append("{\"from\":-2, \"to\":"+wf.getItemList().get(0).getId()+", \"fromPort\":\"R\", \"toPort\":\"L\", \"color\": \"#2F4F4F\"}");
            
            // A null parent means the first top-level item gets no link here, because the start
            // link above already covers it.
            createJSONFromWorkflowItemsNested(wfjson,linkjson,wf,null,false,false,null);
            wfjson.append("\n],\n");
            linkjson.append("\n]}\n");
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
        return wfjson.toString()+linkjson.toString();   
	}
        
	/**
	 * Reads visualTemplate.html under ../docs/<RESOURCE_PATH> from the working directory, appends
	 * the generated JSON and closing tags, and writes visual.html. The template is expected to end
	 * inside an open textarea. A read failure is printed and the output is still written with
	 * whatever was read.
	 */
	public static void updateVisualWorkflowFile() {
		File file = new File( "." );
		String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/screens/workflow/visualTemplate.html";
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(url));
            String line = br.readLine();
            
            while (line != null) {
            	sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
				if (br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        String json=createJSONFromWorkflow();
    	// The same JSON is also handed to VisualWorkflowFunction, whose previousJson
    	// applyJSONtoWorkflow uses to compare moves.
    	VisualWorkflowFunction.setJson(json);
    	
    	try {
            String outfile = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/screens/workflow/visual.html";
        	File f = new File(outfile);
	  		f.delete();
	  
	  		BufferedWriter out = new BufferedWriter(new FileWriter(outfile));
	  		out.write(sb.toString());
	  		out.write(json);
	  		out.write("\n</textarea>");
	  		out.write("\n</div></div>\n</body>\n</html>");
	  		out.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
    }
	
	/**
	 * Emits each child of wfItem in order. For each child it places the node, links it from
	 * previousId when set, recurses into item lists and loops, then moves the cursor 100 right in
	 * a sideways branch or 80 down otherwise. Example with no stored locations: top-level items
	 * land at "110 60", "110 140", "110 220". Returns the id the next sibling should link from.
	 */
	public static String createJSONFromWorkflowItemsNested(StringBuilder json,StringBuilder linkjson,WorkflowItem wfItem,String parentId,boolean fromSide,boolean gosideways,String linkText) {
		
		previousId=parentId;
		previousItem= wfItem;
		boolean foundItemList = false;
		
		Iterator<IWorkflowItem> it = wfItem.getItemList().iterator();
		while (it.hasNext()) {
			
			WorkflowItem item = (WorkflowItem)it.next();	   
			String loc = getLocFromItem(item,0,0,false);
	    	
	    	
	    	// In a sideways branch, an item without a stored location makes its incoming link
	    	// leave the right port. This matters once an item list has been seen, because from
	    	// then on links go B to T.
	    	if ((item.getVisualLocation()==null || item.getVisualLocation().length()==0) && gosideways) fromSide = true;
	    	// The recursive calls below start from this item's position and restore it afterwards.
	    	lastX=x;
			lastY=y;
			
			fillinJson(json,item,loc,false);
	    	if (previousId != null) {
	    		String from = "B";
				String to = "T";
				if (fromSide ) from = "R";
				fromSide=false;
				// Links stay R to L only until the first item list in this branch. After that they
				// drop back to B to T.
				if (gosideways && foundItemList == false) {
					from = "R";
					to = "L";
				} 
	    		
				// The last argument marks links that start at an else node (key ending ".1").
				fillinLinkJson(linkjson,previousId,item.getId(),from,to,linkText,previousItem,gosideways,(previousId!=null && previousId.endsWith(".1")));
				// The label ("True" or "Loop Over") goes only on the first link of a branch.
				linkText=null;
	    	}
	    	previousId=item.getId();
			previousItem = item;
	    	if (item instanceof ItemList) {
	    		foundItemList=true;
	    		createJSONFromItemList(json,linkjson,item,previousId,fromSide,gosideways,linkText);
	    	}
	    	if (item instanceof LoopItem) {
	    		
	    		createJSONFromLoopItem(json,linkjson,item,previousId,fromSide,gosideways,linkText);
	    	}
	    	// Runs after any recursion has restored the cursor to this item, so the step is taken
	    	// from the item itself.
	    	if (gosideways) { 
	    		x+=100;
	    	} else { 
	    		y+=80;
	    	}
	    	
		}
		return previousId;
			
	}
	
	/**
	 * Lays out an if-style item: its true branch sideways to the right, an else node (key id+".1",
	 * category ELSE_ITEM_LIST) 80 below with a "False" link, and any else children sideways from
	 * the else node. When the else node exists, previousId ends on it, so the following sibling
	 * links from the else node.
	 */
	public static void createJSONFromItemList(StringBuilder json,StringBuilder linkjson,WorkflowItem item,String parentId,boolean fromSide,boolean gosideways,String linkText) {
			previousId=parentId;
			previousItem= item;
			
			// Starts from the position of the item, which the caller saved in lastX/lastY.
			x=lastX;
	    	y=lastY;
			String loc=null;
			if (item instanceof ItemList) {
				
				// Empty on both sides: only the else node is emitted, and only when the tree has
				// an else item for this list.
				if (item.getItemList().size() == 0 && ((ItemList)item).getElseItemList().size() == 0) {
					TreeItem elseItem = WorkflowController.getElseWorkflowItemByItemListId(item.getId());
					if (elseItem != null) {
						loc = getLocFromItem(item,0,80,true);
						fillinJson(json,item,loc,true);
						if (previousId != null) {
							String from = "B";
							String to = "T";
							linkText="False";
		    				fillinLinkJson(linkjson,previousId,item.getId()+".1",from,to,linkText,previousItem,false,(previousId!=null && previousId.endsWith(".1")));
		    				linkText=null;
						}
						previousId=item.getId()+".1";
					}
					
				} else if (item.getItemList().size()>0 || ((ItemList)item).getElseItemList().size() > 0) {
					      int currX=x;
					      int currY=y;
					      x+=100;
					      // Without an else list the true branch drops one row. Example: item at
					      // "110 140" gives a first child at "210 220".
					      if (((ItemList)item).getElseItemList().size() == 0) y+=80;
					     
				    	  createJSONFromWorkflowItemsNested(json,linkjson,item,previousId,true,true,"True");
		    			  fromSide=false;
		    			  // Cursor goes back to the item so the else node is placed relative to
		    			  // it.
		    			  x=currX;
					      y=currY;
		    			  ItemList itemList=(ItemList) item;
		    			  previousId=item.getId();
				    	  previousItem = item;
				    	  if (itemList.getElseItemList().size() == 0 ) {
				    		  
				    		  TreeItem elseItem = WorkflowController.getElseWorkflowItemByItemListId(item.getId());
							  if (elseItem != null) {
									loc = getLocFromItem(item,0,80,true);
									// The extra row keeps later siblings below the else node.
									y+=80;
									fillinJson(json,item,loc,true);
									if (previousId != null) {
										String from = "B";
										String to = "T";
										linkText="False";
					    				fillinLinkJson(linkjson,previousId,item.getId()+".1",from,to,linkText,previousItem,false,(previousId!=null && previousId.endsWith(".1")));
					    				linkText=null;
									}
									previousId=item.getId()+".1";
							  }
							  
				    	  } else if (itemList.getElseItemList().size() > 0) {
			    			  	loc = getLocFromItem(item,0,80,true);
								fillinJson(json,item,loc,true);
								if (previousId != null) {
									String from = "B";
									String to = "T";
									linkText="False";
				    				fillinLinkJson(linkjson,previousId,item.getId()+".1",from,to,linkText,previousItem,false,(previousId!=null && previousId.endsWith(".1")));
				    				linkText=null;
								}
								previousId=item.getId()+".1";
								previousItem = item;
		    					
		    					WorkflowItem childItem=null;
		    					x+=100;
		    					linkText="True";
		    					// Else children run to the right of the else node. The first child
		    					// uses the cursor as it is and later ones add 100. Example: else
		    					// node at "110 220" gives children at "210 220", "310 220".
		    					for (int j=0;j<itemList.getElseItemList().size();j++) {
		    						childItem = (WorkflowItem)itemList.getElseItemList().get(j);
		    						loc = getLocFromItem(childItem,(j>0?100:0),0,false);
		    						lastX=x;
		    						lastY=y;
		    						fillinJson(json,childItem,loc,false);
		    				    	if (previousId != null) {
		    				    		String from = "R";
		    							String to = "L";
		    							fillinLinkJson(linkjson,previousId,childItem.getId(),from,to,linkText,previousItem,true,(previousId!=null && previousId.endsWith(".1")));
		    							linkText=null;
		    				    	}
		    				    	previousId=childItem.getId();
		    						previousItem = childItem;
		    				    	// A nested item list inside the else branch is laid out from
		    				    	// the child. previousId and the cursor are then reset to the
		    				    	// child so the next else child links and lines up from it.
		    				    	if (childItem instanceof ItemList) {
		    				    		createJSONFromItemList(json,linkjson,childItem,previousId,fromSide,gosideways,linkText);
		    				    	}
		    				    	previousId=childItem.getId();
		    						previousItem = childItem;
		    				    	x=lastX;
		    				    	y=lastY;
		    					}
		    					linkText=null;
		    					// After the else branch, links continue from the else node, and
		    					// the cursor goes back to the item, one row down.
		    					previousId=item.getId()+".1";
		    					previousItem=item;
		    					x=currX;
						        y=currY;
		    					y+=80;
				    	  }
					}
				
			}
	}
			
	/**
	 * Lays a loop's children sideways, starting 100 right and 80 down from the loop, with "Loop
	 * Over" on the first link. The cursor then returns to the loop's position. An empty loop emits
	 * nothing.
	 */
	public static void createJSONFromLoopItem(StringBuilder json,StringBuilder linkjson,WorkflowItem item,String parentId,boolean fromSide,boolean gosideways,String linkText) {
			
			previousId=parentId;
			previousItem= item;
			x=lastX;
			y=lastY;
			String loc=null;
			if (item.getItemList().size()>0) {
				    int currX=x;
				    int currY=y;
				    x+=100;
				    y+=80;
			    	createJSONFromWorkflowItemsNested(json,linkjson,item,previousId,true,true,"Loop Over");
		    		fromSide=false;
		    		x=currX;
					y=currY;
		    		previousId=item.getId();
		    		previousItem = item;
			}
			
	}
		
	/**
	 * Returns the stored location, or the else location for else nodes, and moves the cursor onto
	 * it. If none is stored, or the exclusion list is active and lacks this id, the cursor
	 * advances by the offsets and its "x y" is returned.
	 */
	private static String getLocFromItem(WorkflowItem wfItem,int xOffset,int yOffset,boolean isElseItem) {
        String loc = isElseItem ? wfItem.getElseVisualLocation() : wfItem.getVisualLocation();
        if (moveWorkflowItemExclusionList != null) {
        	if (!moveWorkflowItemExclusionList.contains(wfItem.getId())) {
        		loc=null;
        	}
        	
        }
        if (loc == null || loc.length() == 0) {
        	x+=xOffset;
        	y+=yOffset;
        	loc=x+" "+y; 
        } else {
        	String[] locSplit = loc.split(" ");
        	// Values are parsed as doubles and truncated, so "123.7 80" sets x=123, y=80. The
        	// location must hold two space-separated numbers.
        	x = Double.valueOf(locSplit[0]).intValue();
        	y = Double.valueOf(locSplit[1]).intValue();
        }
        return loc;
	 }
	 
	/**
	 * Appends one node. The key is written unquoted, as id or id+".1". The text is the item name
	 * when showWFName is set, the literal category for else nodes, or else the localized action.
	 */
	private static void fillinJson(StringBuilder json,WorkflowItem wfItem,String loc,boolean isElseItem) {
        
        String key = isElseItem ? wfItem.getId()+".1" : wfItem.getId();
        String action = isElseItem ? "ELSE_ITEM_LIST" : wfItem.getAction();
		json.append(",\n{\"key\":"+key);
        json.append(", \"loc\":\""+loc+"\", \"category\":\""+action+"\"");
        if (isElseItem == false && showWFName) {
        	json.append(",\"text\":\""+wfItem.getName()+"\"}");
        } else if (isElseItem) {
        	json.append(",\"text\":\""+action+"\"}");
        } else {
        	json.append(",\"text\":\""+LocalizedText.getLocalizedString(action)+"\"}");
        }
        
	}	
	
	/**
	 * Appends one link from from to to. It uses a stored link when one exists for the matching
	 * case (else or not, visualLink2 or not) and its target is still in the tree. Links touching
	 * concurrent items are instead drawn from the first non-concurrent predecessor or from start.
	 * Otherwise a default link with the given ports and optional label is built.
	 */
	private static void fillinLinkJson(StringBuilder linkjson,String from,String to,String fromPort,String toPort,String linkText,WorkflowItem previousItem,boolean useVLink2,boolean isElseItem) {
		
		linkjson.append("\n,");
		
		boolean hasLink = false; 
		TreeItem toItem = WorkflowController.getWorkflowItemById(to);
		//visualLink2 only applies to item lists and else wrappers
		if (useVLink2) {
			if (!(previousItem instanceof ItemList) && !(previousItem instanceof ElseWfItemWrapper)) {
				 useVLink2=false;
			 } 
		}
		 
		if ( (isElseItem && useVLink2 && previousItem.getElseVisualLink2()!=null && !previousItem.getElseVisualLink2().isEmpty()) 
				||	 
			(isElseItem && !useVLink2 && previousItem.getElseVisualLink()!=null && !previousItem.getElseVisualLink().isEmpty())
			|| 
			(!isElseItem && useVLink2 && previousItem.getVisualLink2()!=null && !previousItem.getVisualLink2().isEmpty())
			|| 
			(!isElseItem && !useVLink2 && previousItem.getVisualLink()!=null && !previousItem.getVisualLink().isEmpty())
			 ) {
			hasLink=true;
		}
	
		// During a move, items outside the exclusion list lose their stored links, so their links
		// are rebuilt.
		if (moveWorkflowItemExclusionList != null) {
        	if (!moveWorkflowItemExclusionList.contains(previousItem.getId())) {
        		hasLink=false;
        	}
        	
        } 
		 
		
		//target outside the previous item's children: fall back to the plain link, starting from the else node if there is one
		if (useVLink2 && !previousItem.getWorkFlowItemsSequential().contains(toItem.getData())) {
			useVLink2=false;
			if (previousItem instanceof ItemList) {
				ItemList previousItemList=(ItemList)previousItem;
				if (previousItemList.getElseItem() != null && previousItemList.getElseItemList() != null && previousItemList.getElseItemList().size()>0) {
					if (previousItem.getId().equals(from)) {
				    	from = previousItem.getId()+".1";
				    	fromPort="B";
				    	toPort="T";	
					}
				}
			}
		}
		Link theLink = null; 
		if (!useVLink2  && hasLink) {
				
				// The plain stored link is replaced by the else one when linking from an else
				// node.
				theLink = new Link(previousItem.getVisualLink());
				if (isElseItem) {
					theLink = new Link(previousItem.getElseVisualLink());
				}
		} else if (useVLink2 && hasLink) {
				
				theLink = new Link(previousItem.getVisualLink2());
				if (isElseItem) {
					theLink = new Link(previousItem.getElseVisualLink2());
				}
		}
	
		// A stored link whose target is no longer in the tree, or that has no target, is dropped
		// in favour of the default.
		if (theLink != null && theLink.getTo()!=null) {
				TreeItem linkToItem = WorkflowController.getWorkflowItemById(theLink.getTo());
				if (linkToItem == null) theLink=null;			
		} else {
				theLink=null;
		}
			
		String sourceId = lastSourceId;
		
		// A dragged source id ending ".0" is compared without that suffix, so "8.0" matches a
		// stored link to "8".
		if (sourceId != null && sourceId.endsWith(".0")) {
			sourceId = sourceId.substring(0,sourceId.length()-2);
		}
		
		TreeItem fromItem = WorkflowController.getWorkflowItemById(from);
		
		
		WorkflowItem fromWorkflowItem = ((WorkflowItem)fromItem.getData());
		boolean fromItemIsConcurrent = fromWorkflowItem.isConcurrent();
		// For an else wrapper, concurrency is taken from its parent item list when that is known.
		if (fromWorkflowItem instanceof ElseWfItemWrapper) {
			IWorkflowItem elseItemParent =((ElseWfItemWrapper)fromWorkflowItem).getElseItemListParentItem(); 
			fromItemIsConcurrent=elseItemParent != null ? elseItemParent.isConcurrent() : fromItemIsConcurrent;
			
		}
		
		WorkflowItem toWorkflowItem = ((WorkflowItem)toItem.getData());
		boolean toItemIsConcurrent = toWorkflowItem.isConcurrent();
		
		if (toWorkflowItem instanceof ElseWfItemWrapper) {
			IWorkflowItem elseItemParent =((ElseWfItemWrapper)toWorkflowItem).getElseItemListParentItem();
			toItemIsConcurrent=elseItemParent != null ? elseItemParent.isConcurrent() : toItemIsConcurrent;
		}
		
		// The target runs concurrently, so the link comes from its first non-concurrent
		// predecessor. If there is none, or it is still concurrent, the link comes from start
		// (-2), with a different colour.
		if (toItemIsConcurrent) {
			String tempFrom = null;
			WorkflowItem firstNonConcurrentparent = getFirstNonConcurrentparentRecursive(toItem,true);
			if (firstNonConcurrentparent == null || firstNonConcurrentparent.isConcurrent()) {//not running in a concurrent loop
				tempFrom="-2";//start 
		    	
			} else {
				tempFrom=firstNonConcurrentparent .getId(); 
				// A wrapper without its own id is linked from its parent list's else key.
				if (tempFrom == null && firstNonConcurrentparent instanceof ElseWfItemWrapper) {
					IWorkflowItem elseItemParent =((ElseWfItemWrapper)firstNonConcurrentparent).getElseItemListParentItem();
					tempFrom = elseItemParent.getId()+".1";
					
				}
				
			}
			linkjson.append("{\"from\":"+tempFrom+", \"to\":"+to+", \"fromPort\":\""+fromPort+"\", \"toPort\":\""+toPort+"\", \"color\": \"#1133FF\"}");
			
		    
		} else  if (fromItemIsConcurrent) {
			String tempFrom = null;
			WorkflowItem firstNonConcurrentparent = getFirstNonConcurrentparentRecursive(fromItem,true);
			if (firstNonConcurrentparent == null || firstNonConcurrentparent.isConcurrent()) {//not running in a concurrent loop
				tempFrom="-2";//start 
		    	
			} else {
				tempFrom=firstNonConcurrentparent .getId(); 
				if (tempFrom == null && firstNonConcurrentparent instanceof ElseWfItemWrapper) {
					IWorkflowItem elseItemParent =((ElseWfItemWrapper)firstNonConcurrentparent).getElseItemListParentItem();
					tempFrom = elseItemParent.getId()+".1";
					
				}
				
			}
			linkjson.append("{\"from\":"+tempFrom+", \"to\":"+to+", \"fromPort\":\""+fromPort+"\", \"toPort\":\""+toPort+"\", \"color\": \"#2F4F4F\"}");
		
		} else {
			
			// The stored link is used unless its target is the dragged source. An empty source id
			// also forces the default link.
			if (theLink !=null && (sourceId == null || (sourceId != null && !sourceId.isEmpty() && !theLink.getTo().equals(sourceId)))) {
				linkjson.append(theLink.getJson());
		    	linkText=theLink.getText();				
			} else {	
				linkjson.append("{\"from\":"+from+", \"to\":"+to+", \"fromPort\":\""+fromPort+"\", \"toPort\":\""+toPort+"\"");
			}	
			// The label is drawn only when text is present, whether it came from the caller or
			// from the stored link.
			if (linkText != null && linkText.length()>0) {
				linkjson.append(", \"visible\":true, \"text\":\""+linkText+"\"");
				linkText=null;
			}
		    	
		
			linkjson.append(", \"color\": \"#2F4F4F\"}");
		}
				
	 } 

	 /**
	  * For a concurrent item, walks back through previous siblings for the first item that is
	  * neither a wrapper nor concurrent, or a wrapper whose parent list is not concurrent. If
	  * there is none, it checks the tree parent, recursing upward. On the first call a
	  * non-concurrent item gives null. On recursive calls it returns itself.
	  */
	 private static WorkflowItem getFirstNonConcurrentparentRecursive(TreeItem toItem,boolean firstTime) {
		 WorkflowItem firstNonConcurrentparent = null;
		 WorkflowItem workflowItem = ((WorkflowItem)toItem.getData());
		 boolean workflowItemIsConcurrent = workflowItem.isConcurrent();
		 if (workflowItem instanceof ElseWfItemWrapper) {
			IWorkflowItem elseItemParent =((ElseWfItemWrapper)workflowItem).getElseItemListParentItem(); 
			workflowItemIsConcurrent=elseItemParent.isConcurrent();
		 }
		 
		if (workflowItemIsConcurrent) {
			try {
		    	boolean keepChecking=true;
		    	TreeItem lastParent = toItem.getParentItem();
		    	TreeItem tempItem = WorkflowController.getPreviousSibling(toItem,lastParent);
				while (keepChecking && tempItem != null) {
					WorkflowItem tempWorkflowItem = ((WorkflowItem)tempItem.getData());
					if (!(tempWorkflowItem instanceof ElseWfItemWrapper)  && !tempWorkflowItem.isConcurrent()) {
						firstNonConcurrentparent = tempWorkflowItem;
						keepChecking=false;
						break;
					} else if (tempWorkflowItem instanceof ElseWfItemWrapper) {
						IWorkflowItem elseItemParent =((ElseWfItemWrapper)tempWorkflowItem).getElseItemListParentItem();
						if (elseItemParent != null && !elseItemParent.isConcurrent()) {
							firstNonConcurrentparent = (WorkflowItem) elseItemParent;
							keepChecking=false;
							break;
						}
					}
					// Records the parent of the sibling just checked, which is where the search
					// continues once the siblings run out.
					lastParent = tempItem.getParentItem(); 
					tempItem = WorkflowController.getPreviousSibling(tempItem,tempItem.getParentItem());
				} 
				
				if (firstNonConcurrentparent == null ) {
					IWorkflowItem elseItemParent = null; 
					if (lastParent != null  && lastParent.getData() instanceof ElseWfItemWrapper) {
						elseItemParent = ((ElseWfItemWrapper)lastParent.getData()).getElseItemListParentItem();
					}
					
					// A plain parent that is not concurrent is the answer. A wrapper parent whose
					// list is not concurrent yields that list. Otherwise the search repeats from
					// the parent.
					if (tempItem == null && lastParent != null && elseItemParent == null && lastParent.getData()!= null && !((WorkflowItem)lastParent.getData()).isConcurrent()) {
						firstNonConcurrentparent = (WorkflowItem)lastParent.getData();
						return firstNonConcurrentparent;
					} else if (tempItem == null && lastParent != null && elseItemParent != null && lastParent.getData()!= null && !elseItemParent.isConcurrent()) {
						firstNonConcurrentparent = (WorkflowItem)((ElseWfItemWrapper)lastParent.getData()).getElseItemListParentItem();
						return firstNonConcurrentparent;
					} else {
						firstNonConcurrentparent = getFirstNonConcurrentparentRecursive(lastParent,false);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else { 
			if (!firstTime) firstNonConcurrentparent = workflowItem;
		}
		return firstNonConcurrentparent;
	}
}
