/*
 * Holds a workflow diagram read from JSON as arrays of nodes and links, and answers layout queries
 * on it. Each node carries a key, a category and a loc string of two space-separated numbers, and
 * each link joins two nodes through its from and to keys. Node lookups skip nodes of category
 * Comments or start. The below and beside queries first switch to an item list's else branch when
 * the pasted item lands beside such a list rather than inside it.
 */
package com.norsalor.bridgegate.gui.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class WorkflowJsonData {
	
	public String jsonClass = null;
	public String linkFromPortIdProperty = null;
	public String linkToPortIdProperty = null;
	public Node[] nodeDataArray = null;
	public Link[] linkDataArray = null;

	public WorkflowJsonData(){
	}
	
	/**
	 * Maps the JSON property named class to jsonClass, since class cannot be a Java field name.
	 */
	@JsonProperty("class")
	public String getJsonClass() {
		return jsonClass;
	}

	public void setJsonClass(String jsonClass) {
		this.jsonClass = jsonClass;
	}

	public String getLinkFromPortIdProperty() {
		return linkFromPortIdProperty;
	}

	public void setLinkFromPortIdProperty(String linkFromPortIdProperty) {
		this.linkFromPortIdProperty = linkFromPortIdProperty;
	}

	public String getLinkToPortIdProperty() {
		return linkToPortIdProperty;
	}

	public void setLinkToPortIdProperty(String linkToPortIdProperty) {
		this.linkToPortIdProperty = linkToPortIdProperty;
	}

	public Node[] getNodes() {
		return nodeDataArray;
	}

	public void setNodes(Node[] nodes) {
		this.nodeDataArray = nodes;
	}

	public Link[] getLinks() {
		return linkDataArray;
	}

	public void setLinks(Link[] links) {
		this.linkDataArray = links;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WorkflowJsonData:");
		sb.append("\nlinkFromPortIdProperty="+linkFromPortIdProperty);
		sb.append("\nlinkToPortIdProperty="+linkToPortIdProperty);
		
		sb.append("\nNodes[");
		for(Node node : nodeDataArray) {
			sb.append(node.toString()+",");
		}
		sb.append("]");

		sb.append("\nLinks[");
		for(Link link : linkDataArray) {
			sb.append(link.toString()+",");
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Returns the last node in array order whose key matches, or null; for example "12.0" is
	 * looked up as "12".
	 */
	public Node getNodeByKey(String key) {
		Node returnVal = null;
		if (key != null){
			// a key with ".0" appended refers to the same node
			if(key.endsWith(".0")) {
				key = key.substring(0,key.length() - 2);
			}
			for(Node node : nodeDataArray){
				if(!"Comments".equalsIgnoreCase(node.getCategory()) && !"start".equalsIgnoreCase(node.getCategory())
						&& key.equals(node.key)) {
					returnVal = node;
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Collects the nodes lying lower than loc by comparing only the second coordinate, leaving out
	 * the source, the target, and Comments or start nodes.
	 */
	public List<Node> getNodesBelowLoc(String loc, String _sourceId, String _targetId, boolean pastedInside, WorkflowItem targetWorkflowItem, WorkflowItem pastedWorkflowItem) {
		List<Node> returnVal = new ArrayList<>();
		TreeItem targetElseItem=null;
		if(_targetId != null && targetWorkflowItem instanceof ItemList) {
			targetElseItem = WorkflowController.getElseWorkflowItemByItemListId(_targetId);
		}
		// When the paste goes beside an item list that has an else item, and the pasted item is
		// not itself an else wrapper, measuring starts from the else branch: its key is the list
		// key plus ".1" and its visual location replaces loc.
		if(!pastedInside && !(pastedWorkflowItem instanceof ElseWfItemWrapper) && targetWorkflowItem instanceof ItemList && targetElseItem != null) {
			 _targetId = _targetId + ".1";
			 loc = ((ItemList)targetWorkflowItem).getElseVisualLocation();
		}
		if(loc != null) { 
			String[] locSplit = loc.split(" ");
			if(locSplit != null && locSplit.length == 2) {
				Double locDbl = Double.valueOf(locSplit[1]);
				for(Node node : nodeDataArray){
					if(!"Comments".equalsIgnoreCase(node.getCategory()) && !"start".equalsIgnoreCase(node.getCategory()) &&
							node.loc != null && _targetId != null && !_targetId.equals(node.getKey()) 
							&& _sourceId != null && !_sourceId.equals(node.getKey())) {
							String[] nodeLocSplit = node.loc.split(" ");
							// The test is strictly greater: with loc "100 250", a node at "40 300"
							// is added and one at "40 250" is not.
							if(nodeLocSplit != null && nodeLocSplit.length == 2 && Double.valueOf(nodeLocSplit[1]) > locDbl) {
								returnVal.add(node);
							}
					}
				}
			}
		}
		return returnVal;
	}
	
/**
 * Uses the same else-branch switch as getNodesBelowLoc, but keeps the nodes on the same row at or
 * to the right of loc, skipping empty coordinates.
 */
public List<Node> getNodesBesideLoc(String loc, String _sourceId, String _targetId, boolean pastedInside, WorkflowItem targetWorkflowItem, WorkflowItem pastedWorkflowItem)  {
 		List<Node> returnVal = new ArrayList<>();
		TreeItem targetElseItem=null;
		if(_targetId != null && targetWorkflowItem instanceof ItemList) {
			targetElseItem = WorkflowController.getElseWorkflowItemByItemListId(_targetId);
		}
		if(!pastedInside && !(pastedWorkflowItem instanceof ElseWfItemWrapper) && targetWorkflowItem instanceof ItemList && targetElseItem != null) {
			_targetId = _targetId + ".1";
			 loc = ((ItemList)targetWorkflowItem).getElseVisualLocation();
		}
		if(loc != null) { 
			String[] locSplit = loc.split(" ");
			if(locSplit != null && locSplit.length == 2 && !locSplit[0].isEmpty() && !locSplit[1].isEmpty()) {
				Double locDbl = Double.valueOf(locSplit[0]);
				Double loc2Dbl = Double.valueOf(locSplit[1]);
				for(Node node : nodeDataArray){
					if(!"Comments".equalsIgnoreCase(node.getCategory()) && !"start".equalsIgnoreCase(node.getCategory()) &&
							node.loc != null && _targetId != null && !_targetId.equals(node.getKey()) 
							&& _sourceId != null && !_sourceId.equals(node.getKey())) {
							String[] nodeLocSplit = node.loc.split(" ");
							if(nodeLocSplit != null && nodeLocSplit.length == 2 && !nodeLocSplit[0].isEmpty() && !nodeLocSplit[1].isEmpty()) {
								Double nodeLocDbl = Double.valueOf(nodeLocSplit[0]);
								Double nodeLoc2Dbl = Double.valueOf(nodeLocSplit[1]);
								// Both coordinates are truncated toward zero before comparing:
								// with loc "100.7 250.2", a node at "100.1 250.9" gives 100 >= 100
								// and 250 == 250, so it is kept.
								if(nodeLocDbl.longValue() >= locDbl.longValue() && nodeLoc2Dbl.longValue() == loc2Dbl.longValue()) {
									returnVal.add(node);
								}
							}
					}
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Matches on the link's from key and returns the last such link, or null; getLinksByKey
	 * collects all of them instead.
	 */
	public Link getLinkByKey(String key) {
		Link returnVal = null;
		if (key != null) {
			// a key with ".0" appended refers to the same node
			if(key.endsWith(".0")) {
				key = key.substring(0,key.length() - 2);
			}
			for(Link link : linkDataArray){
				if(key.equals(link.from)) {
					returnVal = link;
				}
			}
		}
		return returnVal;
	}
	
	public List<Link> getLinksByKey(String key) {
		List<Link> returnVal = new ArrayList<Link>();
		if (key != null) {
			// a key with ".0" appended refers to the same node
			if(key.endsWith(".0")) {
				key = key.substring(0,key.length() - 2);
			}
			for(Link link : linkDataArray){
				if(key.equals(link.from)) {
					returnVal.add(link);
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * A node with outgoing links takes the sideways flag of its first one. A node without them
	 * takes the flag of the link that reaches it from its parent. With no parent,
	 * getLinksByKey(null) gives an empty list and the result is false.
	 */
	public boolean isNodeLinkingSideways(String key) {
		boolean returnVal = false;
		if(key != null) {
			List<Link> links = getLinksByKey(key);
			if(links != null && !links.isEmpty()) {
				if (links.get(0).isSideways()) {
					returnVal = true;
				}
			} else {
				links = getLinksByKey(getParentKeyByChildKey(key));
				if(links != null && !links.isEmpty()) {
					returnVal = isSideways(links, key);
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Returns the flag of the first link whose to key equals key, or false if no link matches.
	 */
	private boolean isSideways(List<Link> links, String key) {
		boolean retVal = false;
		
		if (links != null && !links.isEmpty()) {
			for(Link link : links) {
				if(key.equals(link.to)) {
					retVal = link.isSideways();
					break;
				}
			}
			
		}
		return retVal;
	}
	
	/**
	 * Returns the from key of the last link that points to key, or null.
	 */
	public String getParentKeyByChildKey(String key) {
		String returnVal = null;
		if (key != null) {
			// a key with ".0" appended refers to the same node
			if(key.endsWith(".0")) {
				key = key.substring(0,key.length() - 2);
			}
			for(Link link : linkDataArray){
				if(key.equals(link.to)) {
					returnVal = link.from;
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Copies the links and orders them by from key read as a number, largest first: from keys "3",
	 * "10" and "2.1" come out as 10, 3, 2.1. Every from key must parse as a double, otherwise
	 * Double.valueOf throws NumberFormatException.
	 */
	public List<Link> getAllLinksSorted() {
		List<Link> returnVal = new ArrayList<>();
		Collections.addAll(returnVal, linkDataArray);
		
		Collections.sort(returnVal, new Comparator<Link>() {
			@Override
			public int compare(Link l1, Link l2) {
				Double dbl1 = Double.valueOf(l1.getFrom());
				Double dbl2 = Double.valueOf(l2.getFrom());
				
				// descending order
				return dbl2.compareTo(dbl1);
			}});
		
		return returnVal;
	}
	
	/**
	 * Compares only the first coordinate, reading a null location as 0, and returns false only
	 * when that value decreased: from "50 10" to "30 90" gives false, and equal values give true.
	 */
	public static boolean isMoveUp(String previousloc, String newLocation) {
		boolean returnVal = true;
		Double previousXLocDbl = Double.valueOf(0);
		Double newXLocDbl = Double.valueOf(0);
		
		if(previousloc != null) { 
			String[] locSplit = previousloc.split(" ");
			if(locSplit != null && locSplit.length > 0) {
				previousXLocDbl = Double.valueOf(locSplit[0]);
			}
		}
		if(newLocation != null) { 
			String[] locSplit = newLocation.split(" ");
			if(locSplit != null && locSplit.length > 0) {
				newXLocDbl = Double.valueOf(locSplit[0]);
			}
		}
		
		if (previousXLocDbl > newXLocDbl) {
			returnVal = false;
		}
		
		return returnVal;
	}
	
	/**
	 * True when both lists contain a link whose to key equals key after a ".0" suffix is removed;
	 * key must not be null.
	 */
	public static boolean isMoveOntoSameTarget(List<Link> previousTargetLinks, List<Link> targetLinks, String key) {
		boolean retVal = false;
		if (key.endsWith(".0")) {
			key = key.substring(0, key.length() - 2);
		}
		if (previousTargetLinks != null && !previousTargetLinks.isEmpty()) {
			for(Link link : previousTargetLinks) {
				if(key.equals(link.to)) {
					if (targetLinks != null && !targetLinks.isEmpty()) {
						for(Link link2 : targetLinks) {
							if(key.equals(link2.to)) {
								retVal = true;
								break;
							}
						}
						// Once targetLinks has entries, the search stops after the first matching
						// previous link, whether or not a target link matched.
						break;
					}
				}
			}
		}
		return retVal;
	}

}
