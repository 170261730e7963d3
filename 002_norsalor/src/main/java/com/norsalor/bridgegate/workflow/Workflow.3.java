package com.norsalor.bridgegate.workflow;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleKey;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.oam.ArchiveableData;
import com.norsalor.oam.ArchiveableDataManager;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Top level container of WFItems contained in an ItemList.  Workflow a stand-alone (potentially
 * independently scheduled) unit of work.
 */
public class Workflow extends WorkflowItem implements BridgeGateRemoteEventConsumer {

  private HashMap errorHandlerMap = new HashMap(1);
  private HashMap outboundMap = new HashMap(1);
  private boolean processOnlyOnce = false;

  private boolean inboundExceptions = false;
  private int filesRemaining = 0;
  private WorkflowGroup wfGroup;
  private transient WorkerGroup workerGroup = null;
  private int maxWFItemConcurrentThreads = 5;
  private int maxConcurrentWorkflowThreads = 1;
  private List<ScheduleKey> legacySchedules;


  private int loggingLevel = 0;

  // fallback lookup of workflow items by id, used when the flat item map has no match
  private Multimap<String, IWorkflowItem> wfItemTranslateMap = HashMultimap.create();


  private boolean isWfItemGetDataDatabase(IWorkflowItem wfItem) {
    boolean flag = false;
    if (wfItem instanceof GetData) {
      GetData gd = (GetData) wfItem;
      if (gd.getAdapterAttribMap() != null && gd.getAdapterAttribMap().containsKey("ADAPTER_TYPE")) {
        String adapterType = (String) gd.getAdapterAttribMap().get("ADAPTER_TYPE");
        // Only a GetData whose adapter attributes name ADAPTER_TYPE DATABASE counts; every other
        // item, or a missing attribute map, yields false.
        flag = adapterType.equals("DATABASE");
      }
    }
    return flag;
  }


  public void archiveData() throws Exception {

    // Archiving is normally handed to the archive manager; if queueing the work throws, cleanup
    // runs synchronously on this thread instead.
    try {
      ArchiveableDataManager.getInstance().addWork(new ArchiveableData(this));
    } catch (Exception ex) {
      Log.debug(getClass(), () -> " archiveData() error: " + ex.getMessage());
      doArchiveData();
    }

  }

  public void doArchiveData() throws Exception {

    if (getWfSession() != null) {
      // some WFs may just totally abandon the files created and not use a final send/send_channel etc
      deleteAbandonedExclusiveForwardOnlyNoArchiveFiles(getWfSession().getFileListToDeleteExclusiveForwardOnlyNoArchive());
    }

    // getWfSession() is called here without the null check used just above, so a workflow with no
    // session throws a NullPointerException at this point.
    if (getWfSession().isTestWorkflow() == false) {

      // handle delete of transient encryption and decryption files
      deleteEncryptDecryptFiles(getWfSession().getFileListToDeleteEncryptionDecryption());

      // get ibds hash map
      Map ibDsMap = getWfSession().getInboundDataStreamMap();

      List getDatas = getWfItemsByAction("GET_DATA", getItemList());
      Iterator itr = getDatas.iterator();
      while (itr.hasNext()) {

        GetData getData = (GetData) itr.next();

        // Inbound files are left on disk when the item archives its transaction data or is
        // exclusive forward-only without archive.
        if (getData.archiveTransactionData() || isExclusiveForwardOnlyNoArchive(getData.getId(), true)) {
          Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving inbound archive files on filesystem");
          continue;
        }

        // check of we need/want to remove the file we loaded into the Workflow
        DataStream inboundDs = (DataStream) ibDsMap.get(getData.getId());

        if (inboundDs == null) {
          continue;
        }
        List fileList = getData.getFileList();

        // handle case of 'no wild card' for file list; should remove the wildcard'd inbound file
        if (fileList != null && !fileList.isEmpty()) {
          // dereference files
          Iterator fileItr = fileList.iterator();
          while (fileItr.hasNext()) {
            String fileName = (String) fileItr.next();
            // do nothing with inbound file
            if (fileName.equals(inboundDs.getFileName())) {
              continue;
            }
            // A stream marked as an archive temp file keeps all its companion files, so this check
            // skips the whole list once it holds.
            if (inboundDs.isArchiveTempFile()) {
              continue;
            }


            DataStream ds = new DataStream(new File(inboundDs.getFileLocation(), fileName));
            // remove file from filesystem
            try {
              Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting inbound archive file: " + fileName);
              ds.getFile().delete();
            } catch (Exception e) {
              e.printStackTrace();
              appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + inboundDs.getFileLocation() + fileName);
            }
            ds.close();
          }
        }

        try {

          // inboundDs was already checked for null above, so only the archive-temp-file test can
          // skip the delete here.
          if (inboundDs == null || inboundDs.isArchiveTempFile()) {
            continue;
          }

          File indsFile = inboundDs.getFile();
          if (indsFile != null) {
            indsFile.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
          appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + inboundDs.getFileLocation() + "/" + inboundDs.getFileName());
        }

      }

      List sendDatas = getWfItemsByAction("SEND_DATA", getItemList());
      itr = sendDatas.iterator();
      while (itr.hasNext()) {
        SendData sendData = (SendData) itr.next();

        if (sendData.archiveTransactionData() || isExclusiveForwardOnlyNoArchive(sendData.getInboundId())) {
          Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving outbound archive files on filesystem");
          continue;
        }
        // remove the temporary outbound files recorded in the session
        ArrayList<DataStream> fileNameList = (ArrayList<DataStream>) getWfSession().getTmpOutboundFileNames().get(sendData.getOutboundId());

        if (fileNameList != null && !fileNameList.isEmpty()) {

          Iterator outFileItr = fileNameList.iterator();
          while (outFileItr.hasNext()) {
            DataStream ds = (DataStream) outFileItr.next();
            File fileName = null;
            if (ds == null || ds.isArchiveTempFile()) {
              continue;
            }

            fileName = ds.getFile();

            if (fileName != null && fileName.exists()) {
              try {
                Log.debug(getWfKey(), getClass(), transId + ") Deleting outbound archive file: " + fileName);
                fileName.delete();
              } catch (Exception e) {
                e.printStackTrace();
                appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + fileName);
              }
            }
          } // end of while
        }

        // The outbound stream map is taken from the session for this send item; temp outbound
        // files recorded under its outbound id were already handled above.
        Map obDsMap = GeneralUtil.getDSMapFromWFItem(sendData, getWfSession());

        // check of we need/want to remove the file we scanned into the Workflow
        DataStream outboundDs = (DataStream) obDsMap.get(sendData.getId());

        if (outboundDs == null) {
          continue;
        }

        List fileList = sendData.getFileList();

        // handle case of 'no wild card' for file list; should remove the wildcard'd outbound file
        if (fileList != null && !fileList.isEmpty()) {
          // dereference files
          Iterator fileItr = fileList.iterator();
          while (fileItr.hasNext()) {
            String fileName = (String) fileItr.next();
            if (fileName == null) {
              continue;
            }

            // do nothing with the outbound file itself
            if (fileName.equals(outboundDs.getFileName())) {
              continue;
            }
            // do nothing if the send data is queued
            if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
              continue;
            }
            DataStream ds = new DataStream(new File(outboundDs.getFileLocation(), fileName));

            // remove file from filesystem
            try {
              Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting outbound archive file: " + fileName);
              ds.getFile().delete();
            } catch (Exception e) {
              e.printStackTrace();
              appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + outboundDs.getFileLocation() + "/" + fileName);
            }
            ds.close();
          }
        }


        try {

          // outboundDs cannot be null here after the check above; the archive-temp-file and queued
          // tests decide whether the stream file itself is deleted.
          if (outboundDs == null || outboundDs.isArchiveTempFile()) {
            continue;
          }
          // do nothing if the send data is queued
          if (IWorkflowStatus.STATUS_QUEUED.equals(sendData.getStatus())) {
            continue;
          }

          File outdsFile = outboundDs.getFile();
          if (outdsFile != null) {
            outdsFile.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
          appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + outboundDs.getFileLocation() + "/" + outboundDs.getFileName());
        }
      }


      // also need to clean up ERROR_HANDLER outbound archives
      List errorDatas = getWfItemsByAction("ERROR_HANDLER", getItemList());
      itr = errorDatas.iterator();
      while (itr.hasNext()) {
        ErrorHandler errData = (ErrorHandler) itr.next();
        ArrayList<DataStream> fileNameList = (ArrayList<DataStream>) getWfSession().getTmpOutboundFileNames().get(errData.getId());


        if (fileNameList != null && !fileNameList.isEmpty()) {

          Iterator outFileItr = fileNameList.iterator();
          while (outFileItr.hasNext()) {
            DataStream ds = (DataStream) outFileItr.next();
            File fileName = null;
            if (ds == null) {
              continue;
            }

            fileName = ds.getFile();
            if (fileName != null && fileName.exists()) {
              // With archiving on, an existing error handler file is left in place; without it the
              // file is deleted.
              if (errData.archiveTransactionData()) {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Leaving error handler archive file: " + fileName + " on filesystem.");
                continue;
              }
              try {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Deleting error handler archive file: " + fileName);
                fileName.delete();
              } catch (Exception e) {
                e.printStackTrace();
                appendErrorMessage(LocalizedText.encodeKey("ERR_REMOVING_TEMP_FILE_") + fileName);
              }
            }
            else if (fileName == null || (!fileName.exists() && errData.archiveTransactionData())) {
              fileName = ds.getFile(true, false);
              if (fileName != null) {
                Log.debug(getWfKey(), getClass(), getTransactionId() + ") Creating error handler archive file: " + fileName);
                ds.copyFile(fileName.getAbsolutePath(), false, ds.getEncoding());
              }
            }


          }
        }
      }
    }
  }

  private void deleteEncryptDecryptFiles(List<String> fileListToDeleteEncryptionDecryption) {

    // Each encryption or decryption temp file is deleted on its own, so one failure is logged and
    // does not stop the rest.
    fileListToDeleteEncryptionDecryption.stream().forEach(filePath -> {
      try {
        new File(filePath).delete();
      } catch (Exception e) {
        Log.info(getClass(), "Unable to delete file " + filePath);
      }
    });

  }

  private void deleteAbandonedExclusiveForwardOnlyNoArchiveFiles(List<String> fileListToDeleteExclusiveForwardOnlyNoArchive) {

    try {

      String transId = "unknown";
      if (wfSession != null && wfSession.getTransaction() != null) {
        transId = wfSession.getTransaction().getTransactionId();
      }
      // The lambda below needs an effectively final copy of the transaction id.
      String finalTransId = transId;

      fileListToDeleteExclusiveForwardOnlyNoArchive.stream().forEach(filePath -> {
        try {
          // Null or empty paths are skipped; return inside the lambda acts as continue for the
          // forEach.
          if (filePath == null || filePath.isEmpty()) {
            return; // continue
          }

          File f = new File(filePath);
          if (f.exists()) {
            Log.debug(getWfKey(), getClass(),
              () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() attempting to delete: " + f.getAbsolutePath()
              );

            // File.delete() returns false rather than throwing, so a failed delete is retried when
            // the JVM exits.
            if (f.delete() == false) {
              f.deleteOnExit();
              Log.debug(getWfKey(), getClass(),
                () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() delete failed attempting to deleteOnExit: " + f.getAbsolutePath()
                );
            }
          }
        } catch (Exception e1) {
          Log.debug(getClass(), () -> "Trans: " + finalTransId + " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() unable to delete file:" + filePath + " error:" + e1.getMessage(), e1);
        }
      });

    } catch (Exception e) {
      Log.debug(getClass(), () -> " deleteAbandonedExclusiveForwardOnlyNoArchiveFiles() error:" + e.getMessage(), e);
    }
  }

  // end-- disk cleanup logic

  public Service getService() {
    return workflowServer;
  }

  public void setService(Service s) {
    // A non-null service is tagged with this workflow's account, group and name, so wfGroup must
    // be set before a service is assigned.
    if (s != null) {
      s.setAccountName(wfGroup.getAccountName());
      s.setWFGroup(wfGroup.getName());
      s.setContainingWorkflow(this.name);
    }

    workflowServer = s;
  }

  public List<ScheduleKey> getLegacySchedules() {
    return legacySchedules;
  }

  public boolean hasLegacySchedules() {
    return legacySchedules != null && legacySchedules.size() > 0;
  }

  public void setLegacySchedules(List<ScheduleKey> list) {
    this.legacySchedules = list;
  }

  private Service workflowServer;

  public HashMap getErrorHandlerMap() {
    return errorHandlerMap;
  }

  public void setErrorHandlerMap(HashMap errorHandlerMap) {
    this.errorHandlerMap = errorHandlerMap;
  }


  @Override
  @Deprecated
  public ArrayList<String> getErrorMessages() {

    ArrayList<String> list = new ArrayList<String>();

    CollectionUtil.addAll(list, this.getStatusContainer().getProcessingErrorsIterable());

    for (IWorkflowItem wfItem : itemList) {
      CollectionUtil.addAll(list, wfItem.getStatusContainer().getProcessingErrorsIterable());
    }

    return list;
  }

  @Override
  @Deprecated
  public ArrayList getStatusMessages() {
    ArrayList<String> list = new ArrayList<String>();
    CollectionUtil.addAll(list, this.getStatusContainer().getStatusMessagesIterable());

    for (IWorkflowItem wfItem : itemList) {
      CollectionUtil.addAll(list, wfItem.getStatusContainer().getStatusMessagesIterable());
    }
    return list;
  }


  @Override
  public ArrayList getTranslationErrorMessages() {

    ArrayList list = new ArrayList();
    list.addAll(this.getStatusContainer().getTranslationError());

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem wfItem = (IWorkflowItem) itr.next();
      list.addAll(wfItem.getStatusContainer().getTranslationError());
    }

    return list;

  }

  @Override
  public ArrayList<String> getTransactionIds() {

    ArrayList<String> list = new ArrayList<>();
    // Only a workflow that performed an action itself, with logging level other than 2, reports
    // its own transaction id; otherwise the ids are gathered from the direct children, so an empty
    // item list yields an empty list.
    if (performedAction() && loggingLevel != 2) {
      list.add(getTransactionId());
    } else {
      // get transactions of children
      Iterator itr = itemList.iterator();
      while (itr.hasNext()) {
        IWorkflowItem wfItem = (IWorkflowItem) itr.next();
        list.addAll(wfItem.getTransactionIds());
      }
    }

    return list;
  }


  @Override
  public ArrayList getValidationErrorMessages() {

    ArrayList list = new ArrayList();
    list.addAll(this.getStatusContainer().getValidationErrors());

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem wfItem = (IWorkflowItem) itr.next();
      list.addAll(wfItem.getStatusContainer().getValidationErrors());
    }

    return list;

  }

  public HashMap getOutboundMap() {
    return outboundMap;
  }

  public void setOutboundMap(HashMap map) {
    this.outboundMap = map;
  }

  public boolean isService() {
    return workflowServer != null;
  }

  public boolean isProcessOnlyOnce() {
    return processOnlyOnce;
  }

  public void setProcessOnlyOnce(boolean b) {
    processOnlyOnce = b;
  }

  @Override
  public HashMap getTemplateAttribs() {

    HashMap attribMap = new HashMap();

    attribMap.put("NAME", getName());
    attribMap.put("ID", getId());
    // This second put under NAME replaces getName(), so the map holds the inbound name under that
    // key.
    attribMap.put("NAME", getInboundName());
    attribMap.put("MAX_THREADS", "" + this.getMaxThreads());
    attribMap.put("TRANSACTION_LOGGING_LEVEL", "" + this.getLoggingLevel());
    // The boolean is upper-cased so this attribute reads TRUE or FALSE like the others.
    attribMap.put("BAM_LOG_ENABLED", ("" + isLogAdapterDetailsForBAM()).toUpperCase());
    attribMap.put("LOG_WFITEM_DETAILS", !isLogWfItemDetails() ? "FALSE" : "TRUE");
    attribMap.put("BYPASS_INCOMPLETE_WF_MANAGER", isBypassIncompleteWorkflowManager() ? "TRUE" : "FALSE");
    attribMap.put("FORCE_LARGE_XLATE_OPTION", isForceLargeTranslateOption() ? "TRUE" : "FALSE");

    return attribMap;
  }

  @Override
  public int getFilesRemaining() {

    Iterator itr = itemList.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();
      filesRemaining = item.getFilesRemaining();

      if (filesRemaining > 0) {
        break;
      }

    }

    return filesRemaining;
  }

  public boolean hasInboundExceptions() {
    return inboundExceptions;
  }


  /**
   * @param nameToSearch  name of wf item to search on the in the workflow
   * @param wfItems              item list containing inner items to search
   * @return workflow item found by the target name search
   */

  public IWorkflowItem getWfItemByName(String nameToSearch, ArrayList wfItems) {

    IWorkflowItem retItem = null;

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();

      // stop searching once found
      if (retItem != null) {
        break;
      }
      // found it
      if (nameToSearch.equals(item.getName())) {
        retItem = item;
      }
      // check WF Item if its an ItemList, look for item recursively
      else if (item instanceof ItemList) {
        retItem = getWfItemByName(nameToSearch, ((ItemList) item).getItemList());
      }
      // check WF Item if its an LoopItem, look for item recursively
      else if (item instanceof LoopItem) {
        retItem = getWfItemByName(nameToSearch, ((LoopItem) item).getItemList());
      }

    }

    return retItem;
  }

  private <A, B> B getItemFromMapById(Multimap<A, B> map, A id) {
    B retItem = null;
    Collection<B> itemsForId = map.get(id);
    try {
      if (itemsForId == null || itemsForId.isEmpty()) {
        retItem = null;
      } else {
        // A multimap can hold several items under one id; only the first one the iterator yields
        // is returned, and that order is not defined for a hash multimap.
        retItem = itemsForId.iterator().next();
      }
    } catch (Exception e) {
      Log.error(getClass(), e);
    }
    return retItem;
  }

  /**
   * @param srchId item id
   * @return wf item found by id in the flat item map, or else in the translate item map
   */
  public IWorkflowItem getWfItemById(String srchId) {
    // The flat item map is consulted first; the translate map is used only when the flat map has
    // no entry for the id.
    IWorkflowItem retItem = getItemFromMapById(getWorkFlowItemsFlat(), srchId);
    if (retItem == null) {
      retItem = getItemFromMapById(wfItemTranslateMap, srchId);
    }
    return retItem;
  }


  /**
   * @param sts           status for select of wfitems
   * @param wfItems collection of wf items to search in
   * @return collection of selected wf items
   */
  public ArrayList<IWorkflowItem> getWfItemsByStatus(String sts, ArrayList<IWorkflowItem> wfItems) {

    ArrayList<IWorkflowItem> retList = new ArrayList<>(1);

    for (IWorkflowItem item : wfItems) {
      if (sts.equals(item.getStatus())) {
        retList.add(item);
      } else if (item instanceof ItemList) {
        retList.addAll(getWfItemsByStatus(sts, ((ItemList) item).getItemList()));
        // The else branch is searched only while nothing has been collected yet, including matches
        // found in earlier siblings, so one earlier hit suppresses every later else list.
        if (retList.isEmpty()) {
          retList.addAll(getWfItemsByStatus(sts, ((ItemList) item).getElseItemList()));
        }
      } else if (item instanceof LoopItem) {
        retList.addAll(getWfItemsByStatus(sts, ((LoopItem) item).getItemList()));
      }
    }

    return retList;
  }


  public ArrayList getWfItemsByAction(String action, ArrayList wfItems) {

    ArrayList retList = new ArrayList(1);

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();
      if (action.equals(item.getAction())) {
        retList.add(item);
      }

      // Both the main and else lists of an ItemList are searched, and this runs even when the
      // ItemList itself matched, so the result lists a container before its matching descendants.
      if (item instanceof ItemList) {
        retList.addAll(getWfItemsByAction(action, ((ItemList) item).getItemList()));
        retList.addAll(getWfItemsByAction(action, ((ItemList) item).getElseItemList()));
      } else if (item instanceof LoopItem) {
        retList.addAll(getWfItemsByAction(action, ((LoopItem) item).getItemList()));
      }


    }

    return retList;

  }

  /**
   * looking to get the parents recursively from a given item
   *
   * @param item the WFItem whose parents are collected
   * @return List of wf items in the search path
   */
  public ArrayList getPriorWfItems(IWorkflowItem item) {

    ArrayList retList = new ArrayList();

    // Walks up the parent chain from the nearest parent to the root; the item itself is not
    // included.
    IWorkflowItem parent = item.getParentItem();

    while (parent != null) {
      retList.add(parent);
      parent = parent.getParentItem();
    }

    return retList;
  }


  /**
   * collects the wf items that come before a given item, stepping into nested item lists
   *
   * @param wfItem a wfItem for which we're trying to determine will run prior to this item
   * @param wfItems list of wf items to step through
   * @return List of wf items in the search path
   */

  public ArrayList getPriorWfItems(IWorkflowItem wfItem, ArrayList wfItems) {


    ArrayList retList = new ArrayList(1);

    Iterator itr = wfItems.iterator();
    while (itr.hasNext()) {
      IWorkflowItem item = (IWorkflowItem) itr.next();

      // The item is added before the id check, so the returned list ends with the target itself
      // when it is found, and holds every visited item when it is not.
      retList.add(item);

      if (wfItem.getId().equals(item.getId())) {
        break;
      }

      if (item instanceof ItemList) {
        retList.addAll(getPriorWfItems(wfItem, ((ItemList) item).getItemList()));
        // After recursing, the target is known to be found only if it is the last entry added; the
        // recursion always appends up to and including the target, so checking the tail is enough
        // to stop the outer loop too.
        IWorkflowItem lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }
        retList.addAll(getPriorWfItems(wfItem, ((ItemList) item).getElseItemList()));
        lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }

      } else if (item instanceof LoopItem) {
        retList.addAll(getPriorWfItems(wfItem, ((LoopItem) item).getItemList()));
        IWorkflowItem lastItem = (IWorkflowItem) retList.get(retList.size() - 1);
        if (wfItem.getId().equals(lastItem.getId())) {
          break;
        }
      }
    }
    return retList;
  }

  /**
   * looks up an item by id in the translate item map only
   *
   * @param srchId item id
   * @return item found by id search
   */
  public IWorkflowItem getTranslateWFItemById(String srchId) {
    IWorkflowItem retItem = getItemFromMapById(wfItemTranslateMap, srchId);
    return retItem;
  }


  @Override
  public ArrayList getSessionVarNames(String id) {
    ArrayList retList = new ArrayList();
    retList.add(LocalizedText.getLocalizedString("ELAPSED_TIME"));
    return retList;
  }


  public WorkflowGroup getWfGroup() {
    return wfGroup;
  }

  public void setWfGroup(WorkflowGroup wfGroup) {
    this.wfGroup = wfGroup;
  }

  public boolean hasWorkerGroup() {
    return workerGroup != null;
  }

  public WorkerGroup getWorkerGroup() {
    // The worker group is created lazily with the per-item thread limit of 5 unless one was set;
    // the field is transient, so after deserialization a fresh group is built on first use.
    if (workerGroup == null) {
      workerGroup = new WorkerGroup(maxWFItemConcurrentThreads, "Workflow");
    }
    return workerGroup;
  }

  public void setWorkerGroup(WorkerGroup workerGroup) {
    this.workerGroup = workerGroup;
  }

  public int getMaxConcurrentWorkflowThreads() {
    return maxConcurrentWorkflowThreads;
  }

  public int getMaxThreads() {
    return maxWFItemConcurrentThreads;
  }

  public void setLoggingLevel(int logLevel) {
    loggingLevel = logLevel;
  }

}
