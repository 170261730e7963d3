package com.norsalor.bridgegate.workflow;

import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.debug.BreakPoint;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer{
	private boolean forceLargeTranslateOption = false;
	private boolean blockedRunDueToFailover = false;

	
	/**
	 * When the workflow does not archive, deletes the leftover temp file of each non-archiving
	 * GET_DATA step. Files are looked up under the current date's archive folder, so temp files
	 * from a run that started on an earlier date are not found.
	 */
	public void cleanupIncompleteWorkflowGetDataTempFiles() {
        	Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles()");
        	if (!archiveTransactionData()) {
            		Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() !archiveTransactionData()");
            		StringBuffer filePathSB = new StringBuffer ();
            		StringBuffer fileNameSB = new StringBuffer ();
            
            		try {
                		// The path is <account>/<group>/<archive date>/, and the base name is
                		// <transaction>.<ACCOUNT>.<NAME>.<workflow id>.
                		filePathSB.append (FileUtil.makeFilePath(getAccountName())).append("/").append(getWfGroup().getName());
                		filePathSB.append ("/").append (FileUtil.getArchiveDateString (new Date())).append ("/");
                		fileNameSB.append (getTransactionId());
                		fileNameSB.append (".").append(getAccountName().toUpperCase());
                		fileNameSB.append (".").append (getName().toUpperCase());
                		fileNameSB.append (".").append (getId());
    
                		ArrayList<IWorkflowItem> itemList = getItemList();
    
                		for (IWorkflowItem wfItem : itemList) {
                    			if (wfItem instanceof GetData) {
                        			if (!((GetData)wfItem).archiveTransactionData()) {
                            				// each GetData step has its own temp file: <base name>.<item id>.TMP
                            				String tmpFileName = fileNameSB.toString() + "." + wfItem.getId() + ".TMP";
                            				File file = new File(FileUtil.makePathConsistant(filePathSB.toString()), tmpFileName);
                            				Log.info(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() attempting cleaning up file=" + (file != null ? file.getAbsolutePath() : "null"));
                            
                								try {
                									// The boolean result of delete is ignored, so a
                									// missing file is not an error.
                									file.delete();
                            				} catch (Exception ex) {
                                				if (Log.isDebug(getClass())) {
                                   					Log.debug(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() error deleting file=" + (file != null ? file.getName() : "null"), ex);
                								}
                            				}
                        				}
                    				}
                			}
            			} catch (Exception ex) {
                			if (Log.isDebug(getClass())) {
                    				Log.debug(getClass(), " cleanupIncompleteWorkflowGetDataTempFiles() error cleaning up .TMP files from " + filePathSB.toString() + " for workflow " + getWfKey(), ex);
                			}
            			}
        		} // if (!archiveTransactionData()) {
    	}
	
	/**
	 * Returns false when no SEND_DATA has this outbound id.
	 */
	public boolean getArchiveDataFlagByOutboundId(String outboundId) {
		return this.getSendDataByOutboundId(outboundId)
			.map(new Function<IWorkflowItem, Boolean> () {
				@Nullable
				@Override
				public Boolean apply(@Nullable IWorkflowItem input) {
					return ((SendData)input).archiveTransactionData();
				}
			}).getOrElse(false);
	}
	
	
	public boolean hasCompressionEnabledOnSendData(String outboundId) {
		return this.getSendDataByOutboundId(outboundId)
			.map(new Function<IWorkflowItem, Boolean> () {
				@Nullable
				@Override
				public Boolean apply(@Nullable IWorkflowItem input) {
					return !Strings.isNullOrEmpty(((SendData)input).getCompressionType());
				}
			}).getOrElse(false);
	}
		
	/**
	 * Returns the first SEND_DATA with this outbound id, or None when there is none or lookup
	 * fails. A null outboundId throws inside the try and also yields None.
	 */
	public Option<IWorkflowItem> getSendDataByOutboundId(String outboundId) {
		try {
			List itemList = getWfItemsByAction ("SEND_DATA", this.getItemList());
			Iterator itr = itemList.iterator();
			while (itr.hasNext()) {
				IWorkflowItem sendDataWfItem = (IWorkflowItem)itr.next();
				if (outboundId.equals(((SendData)sendDataWfItem).getOutboundId())) {
					return Some.of(sendDataWfItem);
				}
			}
		} catch (Exception ex) {
			Log.debug (getClass(), " getSendDataByOutboundId(", ex);
		}
		return None.of();
	}
	
	/**
	 * Returns one more than the highest numeric id among top-level items, SEND_DATA outbound
	 * template IDs, items nested in SEND_DATA, and error handler keys. For example, ids 3, 7 and
	 * handler key 12 give "13". Non-numeric ids are ignored.
	 */
	public String discoverNextWorkflowId () {
		String strNewId = "0";
		try {
			int maxId = 0;
			
			List<WorkflowItem> items = this.getWorkFlowItemsList();
			
			if (items != null) {
				for(int i=0;i<items.size();i++) {
					WorkflowItem workflowItem = (WorkflowItem)items.get(i);
					
					String wfItemId = workflowItem.getId();
					
					if (wfItemId != null && wfItemId.length() > 0 && TextUtil.isNumeric(wfItemId)) {
						int thisId = Integer.parseInt (wfItemId);
						
						maxId = Math.max (thisId, maxId);
					}
					
					if (workflowItem instanceof SendData) {
						SendData sendData = (SendData)workflowItem;
						
						if (sendData.getOutboundTemplate() != null) {
							OutboundTemplate ot = sendData.getOutboundTemplate();
							String id = (String)ot.getAdapterAttributeMap().get ("ID");
							
							if (id != null && id.length() > 0 && TextUtil.isNumeric(id)) {
								int thisId = Integer.parseInt (id);
								
								maxId = Math.max (thisId, maxId);
							}
						}
						
						if (sendData.getItemList() != null && !sendData.getItemList().isEmpty()) {
							List<WorkflowItem> sendDataItems = sendData.getWorkFlowItemsSequential();
							
							if (sendDataItems != null) {
								for(int ix=0;ix<sendDataItems.size();ix++) {
									WorkflowItem sendDataWfItem = (WorkflowItem)sendDataItems.get(ix);
									
									String sendDataWfItemId = sendDataWfItem.getId();
									
									if (sendDataWfItemId != null && sendDataWfItemId.length() > 0 && TextUtil.isNumeric(sendDataWfItemId)) {
										// Integer.parseInt can overflow on long digit strings. The
										// exception is caught below, and the method then returns
										// "0".
										int thisId = Integer.parseInt (sendDataWfItemId);
										
										maxId = Math.max (thisId, maxId);
									}
								}
							}									
						} 
						
					}
				}
			}
			
			HashMap errMap = getErrorHandlerMap();
			Iterator it2 = errMap.keySet().iterator();
			
			while (it2.hasNext()) {
				String id = (String)it2.next();
				
				if (id != null && id.length() > 0 && TextUtil.isNumeric(id)) {
					int thisId = Integer.parseInt (id);
					
					maxId = Math.max (thisId, maxId);
				}
			}
			
			// With no numeric ids at all this produces "1"; the initial "0" is returned only when
			// an exception occurs.
			maxId++;
			
			strNewId = ""+maxId;
			
		} catch (Exception ex) {
			Log.debug (getClass(), " discoverNextWorkflowId(", ex);
		}
		return strNewId;
	}
	
	
	/**
	 * Closes any cached worker groups for this SEND_DATA before it proceeds. finishedAddingWork
	 * must come before waitUntilFinished, or the wait may never end because the group still
	 * expects more work.
	 */
	private void waitOnSendDataWorkers (SendData sendDataWfItem) {
        // CHECK FOR ANY ACTIVE SEND_EACH_RELATION WORKER
        if (sendDataWfItem.isSendEachRelation()) {
            try {
                // SEND_EACH_RELATION workers are cached by outbound id, while data stream workers
                // below are cached by item id.
                if (wfSession.getCachedSendEachRelationWorker(sendDataWfItem.getOutboundId()) != null) {
					WorkerGroup cachedSendEachRelationWorkerGroup = wfSession.getCachedSendEachRelationWorker(sendDataWfItem.getOutboundId());
					cachedSendEachRelationWorkerGroup.finishedAddingWork();
					cachedSendEachRelationWorkerGroup.waitUntilFinished();
					
					try {
						if (cachedSendEachRelationWorkerGroup != null) {
							cachedSendEachRelationWorkerGroup.close();
						}
					} catch(Exception e) {
						Log.info(getClass(), "closeWorkerGroup() Exception:" + e.getMessage());
					} finally {
						cachedSendEachRelationWorkerGroup = null;
						// The session entry is removed even when close fails, so a failed group is
						// not reused.
						wfSession.getSendEachRelationWorkers().remove(sendDataWfItem.getOutboundId());
					}
					
                }
            } catch (Exception ex) {
                Log.error (getClass(), " execute()  Error handling cachedSendEachRelationWorkerGroup. ", ex);
            }
        }

        // CHECK FOR ANY ACTIVE DATA_STREAM WORKER
        if (sendDataWfItem.getOutboundTemplate() != null) {
            try {
                if (sendDataWfItem.getOutboundTemplate().getAdapterAttributeMap() != null) {
                    Object useCallWfForDataStream = sendDataWfItem.getOutboundTemplate().getAdapterAttributeMap().get ("USE_CALL_WF_FOR_DATASTREAM");
                    // Only the exact string "TRUE" enables this; other cases or a Boolean value do
                    // not.
                    if ("TRUE".equals(useCallWfForDataStream)) {
                        if (wfSession.getCachedDataStreamWorker(sendDataWfItem.getId()) != null) {
							WorkerGroup cachedDataStreamWorkerGroup = wfSession.getCachedDataStreamWorker(sendDataWfItem.getId());
							cachedDataStreamWorkerGroup.finishedAddingWork();
							cachedDataStreamWorkerGroup.waitUntilFinished();
                            
							try {
								if (cachedDataStreamWorkerGroup != null) {
									cachedDataStreamWorkerGroup.close();
								}
							} catch(Exception e) {
								Log.info(getClass(), "closeWorkerGroup() Exception:" + e.getMessage());
							} finally {
								cachedDataStreamWorkerGroup = null;
								wfSession.getDataStreamWorkers().remove(sendDataWfItem.getId());
							}
                        }
                    }
                }
            } catch (Exception ex) {
                Log.error (getClass(), " execute()  Error handling cachedDataStreamWorkerGroup. ", ex);
            }
        }
			
		
	}
	
	/**
	 * Stops at the first item reporting a dependency. Items of other types keep the previous
	 * value, which can only be false at that point.
	 */
	public boolean hasDependency (String origWorkflowWFGroup, String origWorkflowName) {
		boolean isDependent = false;
		
		Multimap<String, IWorkflowItem> wfItems = getWorkFlowItemsFlat();
		Collection<IWorkflowItem> wfItemsList = wfItems.values();
		for (IWorkflowItem item : wfItemsList) {
			if (item instanceof VariableItem) {
				isDependent = ((VariableItem) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof Translate) {
				isDependent = ((Translate) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof GetData) {
				isDependent = ((GetData) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof SendData) {
				isDependent = ((SendData) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof ErrorHandler) {
				isDependent = ((ErrorHandler) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof CallWorkflow){
				isDependent = ((CallWorkflow)item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof CallPlugin) {
				isDependent = ((CallPlugin)item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof ItemList) {
				isDependent = ((ItemList) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			} else if (item instanceof LoopItem) {
				isDependent = ((LoopItem) item).isDependent(origWorkflowWFGroup, origWorkflowName);
			}
		
			if (isDependent) {
				// break from loop
				break;
			}
		}
		return isDependent;
	}
	
	/**
	 * success is overwritten by each item, so the result reflects only the last matching item
	 * visited, not whether any update happened.
	 */
	public boolean updateDependency (String origWorkflowWFGroup, String origWorkflowName, String newWorkflowWFGroup, String newWorkflowName) {
		boolean success = false;
		
		Multimap<String, IWorkflowItem> wfItems = getWorkFlowItemsFlat();
		Collection<IWorkflowItem> wfItemsList = wfItems.values();
		for (IWorkflowItem item : wfItemsList) {
			if (item instanceof VariableItem) {
				success = ((VariableItem) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof Translate) {
				success = ((Translate) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof GetData) {
				success = ((GetData) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof SendData) {
				success = ((SendData) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof ErrorHandler) {
				success = ((ErrorHandler) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof CallWorkflow) {
				success = ((CallWorkflow) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof CallPlugin) {
				success = ((CallPlugin) item).updateDependent (origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);				
			} else if (item instanceof ItemList) {
				success = ((ItemList) item).updateDependent(origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			} else if (item instanceof LoopItem) {
				success = ((LoopItem) item).updateDependent(origWorkflowWFGroup, origWorkflowName, newWorkflowWFGroup, newWorkflowName);
			}		
		}
		return success;
	}
	
	
	
    public boolean isExclusiveForwardOnlyNoArchive (String getDataId) {
        return isExclusiveForwardOnlyNoArchive(getDataId, false);
    }
    
    
  /**
   * Returns true only when this GET_DATA id is consumed by no TRANSLATE, by exactly one SEND_DATA,
   * and both ends are plain FILE/FTP transfers with no archive, encryption, zip, append or
   * compression. Any exception makes the answer false.
   */
  public boolean isExclusiveForwardOnlyNoArchive(String getDataId, boolean checkForDelete) {
    boolean isExclusiveForwardOnlyNoArchive = true;
    try {
        boolean isGetDataDelete = false;
        boolean isSendDataFTP = false;
        boolean foundGetDataForId = false;
        boolean foundSendDataMappedToGetDataId = false;
      
      
        if (getDataId != null && !getDataId.isEmpty()) {
          
            List xlates = getWfItemsByAction("TRANSLATE", getItemList());
          
            Iterator itr = xlates.iterator();
          
              // Any TRANSLATE reading this GET_DATA disqualifies it, and the later checks are then
              // skipped.
              while (itr.hasNext()) {
                Object obj = itr.next();
                  if (obj instanceof Translate) {
                    Translate xlate = (Translate) obj;
                    if (getDataId.equals(xlate.getInboundId())) {
                        isExclusiveForwardOnlyNoArchive = false;
                      }//if (getDataId.equals(xlate.getInboundId())) {
                  }//if (obj instanceof Translate) {
              }//while (itr.hasNext()) {
          
            if (isExclusiveForwardOnlyNoArchive) {
              List sendDatas = getWfItemsByAction("SEND_DATA", getItemList());
              Iterator itr1 = sendDatas.iterator();
              while (itr1.hasNext()) {
                SendData sendData = (SendData) itr1.next();
                if (getDataId.equals(sendData.getInboundId())) {
                  // A second SEND_DATA mapped to the same GET_DATA disqualifies it; the first one
                  // found is the only one whose settings are checked.
                  if (foundSendDataMappedToGetDataId) {
                    isExclusiveForwardOnlyNoArchive = false;
                  } else {
                    foundSendDataMappedToGetDataId = true;
                    // APPEND_FILE counts only when set to TRUE, while ENCRYPTION_TYPE counts for
                    // any non-empty value other than NONE or "null".
                    if (!(isWfItemOfAdapterType(sendData, "FILE") || isWfItemOfAdapterType(sendData, "FTP")) 
                        || !"FORWARD_ONLY_DATA".equals(sendData.getSourceType()) 
                        || sendData.archiveTransactionData() 
                        || wfItemUsesFeature(sendData, "ENCRYPTION_TYPE", wfSession, false)
                        || wfItemUsesFeature(sendData, "APPEND_FILE", wfSession, true)
                        || !Strings.isNullOrEmpty(sendData.getCompressionType()) 
                        ) {
                      isExclusiveForwardOnlyNoArchive = false;
                    }//if (!(isWfItemOfAdapterType(sendData, "FILE") || isWfItemOfAdapterType(sendData, "FTP")) ...
                  }//else {
                  // This is recorded for every mapped SEND_DATA, including a second one that has
                  // already disqualified the id.
                  if (checkForDelete && isWfItemOfAdapterType(sendData, "FTP")) {
                    isSendDataFTP = true;
                  }//if (checkForDelete && isWfItemOfAdapterType(sendData, "FTP")) {
                }//if (getDataId.equals(sendData.getInboundId()))  
              }//while (itr1.hasNext()) {
            }//if (isExclusiveForwardOnlyNoArchive) {
        
        
            if (isExclusiveForwardOnlyNoArchive) {
              List getDatas = getWfItemsByAction("GET_DATA", getItemList());
              Iterator itr1 = getDatas.iterator();
              while (itr1.hasNext()) {
                GetData getData = (GetData) itr1.next();
                  if (getDataId.equals(getData.getId())) {
                      foundGetDataForId = true;
                      // The GET_DATA side must be a FILE adapter; FTP is accepted only on the
                      // SEND_DATA side.
                      if (!isWfItemOfAdapterType(getData, "FILE") 
                          || getData.archiveTransactionData() 
                          || wfItemUsesFeature(getData, "ENCRYPTION_TYPE", wfSession, false)
                          || wfItemUsesFeature(getData, "ZIP", wfSession, false)
                          ) {
                        isExclusiveForwardOnlyNoArchive = false;
                      }//if (!isWfItemOfAdapterType(getData, "FILE") || getData.archiveTransactionData() ...
                      // With checkForDelete, a GET_DATA that does not leave its source file is
                      // noted, so that it can be rejected below when paired with an FTP send.
                      if (checkForDelete && !getData.isLeaveFile()) {
                          isGetDataDelete = true;
                      }//if (checkForDelete && !getData.isLeaveFile()) {
                      
                  }//if (getDataId.equals(getData.getId())) {
              }//while (itr1.hasNext()) {
            }//if (isExclusiveForwardOnlyNoArchive) {
        
        }//if (getDataId != null && !getDataId.isEmpty()) {
      
        // This check also runs when getDataId is null or empty, or when an earlier check stopped
        // the search. Both "found" flags then stay false, so the result is false.
        if (!foundGetDataForId || !foundSendDataMappedToGetDataId || (checkForDelete && isGetDataDelete && isSendDataFTP) ) {
            isExclusiveForwardOnlyNoArchive = false;
        } //if (!foundGetDataForId || !foundSendDataMappedToGetDataId ...
 
    } catch (Exception ex) {
        isExclusiveForwardOnlyNoArchive = false;
        Log.error(getClass(), " isExclusiveForwardOnlyNoArchive() error: ", ex);
    }
    return isExclusiveForwardOnlyNoArchive;
  }
  
  
  /**
   * Compares the ADAPTER_TYPE attribute exactly, so the check is case-sensitive. A SEND_DATA whose
   * outbound template is null throws here, and that is logged and reported as false.
   */
  private boolean isWfItemOfAdapterType (IWorkflowItem wfItem, String typeOf) {
    boolean isTypeOf = false;
    try {
      if (wfItem != null && typeOf != null && !typeOf.isEmpty()) {
        HashMap<String,Object> adapterAttribMap = null;
        if (wfItem instanceof GetData) {
          adapterAttribMap = ((GetData)wfItem).getAdapterAttribMap();
        } else if (wfItem instanceof SendData) {
          adapterAttribMap = ((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap();
        }//else if (wfItem instanceof SendData) {          
        
        if (adapterAttribMap != null && adapterAttribMap.containsKey("ADAPTER_TYPE")) 
          isTypeOf = typeOf.equals(((String)adapterAttribMap.get("ADAPTER_TYPE")));
      }//if (wfItem != null && typeOf != null && !typeOf.isEmpty()) {
    } catch (Exception ex) {
      isTypeOf = false;
      Log.error(getClass(), " isWfItemOfAdapterType() error: ", ex);
    }
    return isTypeOf;
  }//private boolean isWfItemOfAdapterType(IWorkflowItem wfItem, String typeOf) {
  
  
  /**
   * A feature is looked up first in the item's own attribute map, then in the resolved adapter's
   * attribute map, and for a FileAdapter finally in its connection attributes. With requireTrue,
   * only "TRUE" (any case) counts. Otherwise any non-empty value counts.
   */
  private boolean wfItemUsesFeature (IWorkflowItem wfItem, String feature, WFSession wfSession, boolean requireTrue) {
      boolean hasFeature = false;
      try {
          if (wfItem != null && feature != null && !feature.isEmpty()) {
            
              HashMap<String,Object> adapterAttribMap = null;
              if (wfItem instanceof GetData) {
                  adapterAttribMap = ((GetData)wfItem).getAdapterAttribMap();
              } else if (wfItem instanceof SendData) {
                  adapterAttribMap = ((SendData)wfItem).getOutboundTemplate().getAdapterAttributeMap();
              }//else if (wfItem instanceof SendData) {            
            
              if (adapterAttribMap != null) {
                  String featureSetting = (String)adapterAttribMap.get(feature);
                  if (featureSetting == null && wfItem instanceof GetData) {
                      InboundTemplate inputTemplate = new InboundTemplate();
                      inputTemplate.setAdapterAttributeMap(adapterAttribMap);
                      // A GET_DATA has no template of its own here, so a temporary InboundTemplate
                      // is built around its attribute map to resolve the adapter.
                      IAdapter iadapter = (IAdapter)inputTemplate.getAdapter(wfSession, ((GetData)wfItem).getId(), ((GetData)wfItem).getAccountName());
                      featureSetting = (String)iadapter.getAdapterAttributeMap().get(feature);
                      if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                          // A missing connection attribute becomes "", which the non-empty test
                          // below treats as the feature being unused.
                          featureSetting = ""+GeneralUtil.getOrElse(((FileAdapter)iadapter).getConnAttribMap().get(feature), "");
                      }//if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                  } else if (featureSetting == null && wfItem instanceof SendData) {
                      IAdapter iadapter = (IAdapter) ((SendData)wfItem).getOutboundTemplate().getAdapterOrNull(wfSession, ((SendData)wfItem).getId());
                      featureSetting = (String)iadapter.getAdapterAttributeMap().get(feature);
                      if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                          featureSetting = ""+GeneralUtil.getOrElse(((FileAdapter)iadapter).getConnAttribMap().get(feature), "");
                      }//if (featureSetting == null && (iadapter instanceof FileAdapter)) {
                  }//else if {
              
                  
                  // The literal text "null" and an ENCRYPTION_TYPE of NONE are both treated as
                  // unset.
                  if ("null".equalsIgnoreCase(featureSetting) ||
                    ("ENCRYPTION_TYPE".equalsIgnoreCase(feature) && "NONE".equalsIgnoreCase(featureSetting)))
                      featureSetting = null;
                  
                  if (requireTrue && "TRUE".equalsIgnoreCase(featureSetting)) {
                      hasFeature = true;
                  } else if (!requireTrue && !Strings.isNullOrEmpty(featureSetting)) {
                      hasFeature = true;
                  }//} else if (!requireTrue && !Strings.isNullOrEmpty(featureSetting)) {
              }//if (adapterAttribMap != null) {
          }//if (wfItem != null && feature != null && !feature.isEmpty()) {
      } catch (Exception ex) {
          hasFeature = false;
          Log.error(getClass(), " wfItemUsesFeature() error: ", ex);
      }
      return hasFeature; 
  }//private boolean wfItemUsesFeature (IWorkflowItem wfItem, String feature, WFSession wfSession, boolean requireTrue) {
     
    
    public void setBlockedRunDueToFailover (boolean blockedRunDueToFailover) {
        this.blockedRunDueToFailover = blockedRunDueToFailover;
    }
    
    public boolean isBlockedRunDueToFailover() {
        return this.blockedRunDueToFailover;
    }           
    
    /**
     * Clears every breakpoint first, so items absent from the new list end up without one.
     */
    @Override
    public void updateBreakPoints (ArrayList<BreakPoint> breakPoints) {
        clearBreakPoints();
        
		Iterator itr = (Iterator)getItemList().iterator();
        while (itr.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
            wfItem.updateBreakPoints(breakPoints);
        }
    }
    
    @Override
    public void clearBreakPoints () {
		Iterator itr = (Iterator)getItemList().iterator();
        while (itr.hasNext()) {
            IWorkflowItem wfItem = (IWorkflowItem)itr.next();
            wfItem.setBreakPoint(false);
            wfItem.clearBreakPoints();
        }
    }
    
   public boolean isForceLargeTranslateOption () {
      return this.forceLargeTranslateOption;
    }

    public void setForceLargeTranslateOption (boolean _forceLargeTranslateOption) {
        forceLargeTranslateOption = _forceLargeTranslateOption;
    }
}
