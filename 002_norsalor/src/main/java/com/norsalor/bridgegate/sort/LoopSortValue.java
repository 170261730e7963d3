/*
 * Forms a tree of loop records for sorting: each node holds its own position fields and groups its
 * children into one LoopContainer per record type. Children are added with addSubLoopSortValue,
 * and sort then orders the whole tree depth-first.
 */
package com.norsalor.bridgegate.sort;

import java.util.ArrayList;
import java.util.Collections;

public class LoopSortValue {

  /**
   * Positions start at -1 to mean unset; their setters ignore negative values, so a position can
   * never be set back to -1.
   */
  private int loopBegin = -1;
  private int loopEnd = -1;
  private int recEnd  = -1;
  private String recType = "";

  private ArrayList sortKeyList = new ArrayList();
  private ArrayList<LoopSortValue> sortValueList = new ArrayList<LoopSortValue>();
  private ArrayList<LoopContainer> loopContainerList = new ArrayList<LoopContainer>();

  public LoopSortValue() {
  }

  public LoopSortValue(ArrayList keyList) {
    if (keyList != null) {
      sortKeyList = keyList;
    }
  }

  public LoopSortValue(ArrayList keyList, String type) {
    if (keyList != null && type != null) {
      sortKeyList = keyList;
      recType = type;
    }
  }

  public ArrayList getValueList() {
    return sortValueList;
  }

  public ArrayList getContainerList() {
    return loopContainerList;
  }

  /**
   * Adds the sub-loop to the first container whose type equals its record type; otherwise a new
   * container is appended. The new container takes its key list from this first sub-loop, so later
   * sub-loops of that type are sorted by that list even if their own keys differ. A null argument
   * is ignored.
   */
  public void addSubLoopSortValue(LoopSortValue subLSV) {
    if (subLSV != null) {
      LoopContainer lc;

      //search to see if the recType has already been added to the loopContainerList
      for (int i = 0; i < loopContainerList.size(); i++) {
        lc = loopContainerList.get(i);

        if (lc.getType().equals(subLSV.getRecordType()) ) {
          lc.getSubLoopList().add(subLSV);
          return;
        }
      }
      //no container for this recType yet, so create one holding the sub loop

      LoopContainer newContainer = new LoopContainer(subLSV.getRecordType(), subLSV.getKeyList());
      newContainer.getSubLoopList().add(subLSV);
      loopContainerList.add(newContainer);
    }
  }

  /**
   * Sorts each child's subtree before ordering the child list, using a comparator built from the
   * container's key list. Collections.sort is stable, so sub-loops with equal keys keep their
   * insertion order. The containers themselves stay in the order their types first appeared.
   */
  public void sort() {
    ArrayList subLoops;
    LoopContainer curContainer;

    //for each container in the loopContainerList
    for (int i=0; i < loopContainerList.size(); i++) {
      curContainer = loopContainerList.get(i);

      subLoops = curContainer.getSubLoopList();
      for (int j=0; j < subLoops.size(); j++) {
        ((LoopSortValue)subLoops.get(j)).sort();
      }

      LoopSortComparator lsc = new LoopSortComparator(curContainer.getKeyList());
      Collections.sort(curContainer.getSubLoopList(), lsc);
    }
  }

  public void setKeyList(ArrayList keyList) {
    if (keyList != null) {
      sortKeyList = keyList;
    }
  }

  public ArrayList getKeyList() {
    return sortKeyList;
  }

  public void setRecordEnd(int end) {
    if (end >= 0) {
      recEnd = end;
    }
  }

  public int getRecordEnd() {
    return recEnd;
  }

  public void setLoopBegin(int begin) {
    if (begin >= 0) {
      loopBegin = begin;
    }
  }

  public int getLoopBegin() {
    return loopBegin;
  }

  public void setLoopEnd(int end) {
    if (end >= 0) {
      loopEnd = end;
    }
  }

  public int getLoopEnd() {
    return loopEnd;
  }

  public void setRecordType(String type) {
    if (type != null) {
      recType = type;
    }
  }

  public String getRecordType() {
    return recType;
  }

  public LoopContainer getContainer(int index) {
    return loopContainerList.get(index);
  }

}
