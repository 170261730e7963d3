/*
 * Groups sub-loops that share one record type, together with the sort keys used to order them;
 * LoopSortValue creates one per type and sorts its list in place.
 */
package com.norsalor.bridgegate.sort;

import java.util.ArrayList;

public class LoopContainer {

  private String containerType = "";
  private ArrayList sortKeyList = new ArrayList();
  private ArrayList<LoopSortValue> subLoopSortList = new ArrayList<LoopSortValue>();

  /**
   * A null type or a null key list leaves both at their defaults, an empty type and an empty list.
   */
  public LoopContainer(String type, ArrayList keyList) {
    if (type != null && keyList != null) {
      containerType = type;
      sortKeyList = keyList;
    }
  }

  public void setType(String type) {
    if (type != null) {
      containerType = type;
    }
  }

  public String getType() {
    return containerType;
  }

  public void setKeyList(ArrayList keyList) {
    if (keyList != null) {
      sortKeyList = keyList;
    }
  }

  public ArrayList getKeyList() {
    return sortKeyList;
  }

  public ArrayList<LoopSortValue> getSubLoopList() {
    return subLoopSortList;
  }

  public LoopSortValue getSubLoop(int index) {
    return subLoopSortList.get(index);
  }

  public int size() {
    return subLoopSortList.size();
  }

}
