/*
 * Holds the settings and run state for running one workflow: its key, enabled and real-time flags,
 * last run time, selected files, remaining count, error message and an executing flag. Name,
 * group, account and containing-workflow accessors delegate to the held WorkflowKey. getKey
 * returns a clone, while getWorkflowKey returns the held instance. A WorkerGroup sized by
 * maxConcurrentWorkflowThreads is created and started on first request and discarded by
 * closeWorkerGroup.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExecuteWorkflow implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private String adapterType;
    private String comments;
    private String description;
    private boolean enabled = true;
    private boolean isRealTime = false;
    private Calendar lastRunTime = null;
    private boolean save = true;
    private WorkflowKey workflowKey = new WorkflowKey();
    private List<ExecuteWorkflowLog> logs;

    /**
     * Stays null until getWorkerGroup is first called or a group is set.
     */
    private WorkerGroup workerGroup = null;
    /**
     * Read only when getWorkerGroup creates the group; changing it afterwards does not resize an
     * existing group.
     */
    private int maxConcurrentWorkflowThreads = 1;

    /**
     * Kept as a string, starting at "0".
     */
    private String remainingCount = "0";
    private boolean isProcessSelectedFiles = false;
    private List<FileProperties> selectedFileListing = new ArrayList<FileProperties>(
            1);

    private boolean executing = false;
    private String errMsg = "";

    public ExecuteWorkflow() {
        workflowKey = new WorkflowKey();
    }

    public String getAdapterType() {
        return this.adapterType;
    }

    public void setAdapterType(String _adapterType) {
        adapterType = _adapterType;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String _comments) {
        comments = _comments;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

    public Calendar getLastRunTime() {
        return lastRunTime;
    }

    /**
     * Stores a clone, so later changes to the caller's Calendar do not alter the stored time; null
     * clears it.
     */
    public void setLastRunTime(Calendar _lastRunTime) {
        if (_lastRunTime != null) {
            lastRunTime = (Calendar) _lastRunTime.clone();
        } else
            lastRunTime = null;
    }

    public Date getLastRunTimeAsDate() {
        return (lastRunTime != null) ? lastRunTime.getTime() : null;
    }

    public int getMaxConcurrentWorkflowThreads() {
        return maxConcurrentWorkflowThreads;
    }

    public void setMaxConcurrentWorkflowThreads(
            int _maxConcurrentWorkflowThreads) {
        maxConcurrentWorkflowThreads = _maxConcurrentWorkflowThreads;
    }

    public boolean hasWorkerGroup() {
        return workerGroup != null;
    }

    /**
     * The first call creates a group with maxConcurrentWorkflowThreads threads and starts it;
     * later calls return that same group until closeWorkerGroup or setWorkerGroup replaces it.
     */
    public WorkerGroup getWorkerGroup() {
        if (workerGroup == null) {
            workerGroup = new WorkerGroup(maxConcurrentWorkflowThreads, "Service");
            workerGroup.start();
        }
        return workerGroup;
    }

    public void setWorkerGroup(WorkerGroup _workerGroup) {
        workerGroup = _workerGroup;
    }

    /**
     * A failure while closing is logged at info level, and the field is cleared in finally either
     * way, so the next getWorkerGroup builds and starts a fresh group.
     */
    public void closeWorkerGroup() {
        try {
            if (workerGroup != null)
                workerGroup.close();
        } catch (Exception e) {
            Log.info(getClass(), "closeWorkerGroup() Exception:" + e.getMessage());
        } finally {
            setWorkerGroup(null);
        }
    }

    public List<ExecuteWorkflowLog> getLogs() {
        return logs;
    }

    public void setLogs(List<ExecuteWorkflowLog> _logs) {
        logs = _logs;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean _save) {
        save = _save;
    }

    /**
     * Callers get a copy, so changing it leaves this object's key untouched; use getWorkflowKey to
     * change the held key.
     */
    public WorkflowKey getKey() {
        return (WorkflowKey) workflowKey.clone();
    }

    public WorkflowKey getWorkflowKey() {
        return workflowKey;
    }

    public void setWorkflowKey(WorkflowKey _workflowKey) {
        workflowKey = _workflowKey;
    }

    public String getKeyString() {
        return workflowKey.getKeyString();
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean _isRealTime) {
        isRealTime = _isRealTime;
    }

    public boolean isProcessSelectedFiles() {
        return isProcessSelectedFiles;
    }

    public void setProcessSelectedFiles(boolean _isProcessSelectedFiles) {
        isProcessSelectedFiles = _isProcessSelectedFiles;
    }

    public List<FileProperties> getSelectedFileListing() {
        return selectedFileListing;
    }

    public void setSelectedFileListing(
            List<FileProperties> _selectedFileListing) {
        selectedFileListing = _selectedFileListing;
    }

    public String getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(String _remainingCount) {
        remainingCount = _remainingCount;
    }

    /*** WorkflowKey Methods **/

    public String getContainingWorkflow() {
        return workflowKey.getContainingWorkflow();
    }

    /**
     * Changes the held key in place, so copies returned earlier by getKey keep the old value.
     */
    public void setContainingWorkflow(String containingWorkflow) {
        workflowKey.setContainingWorkflow(containingWorkflow);
    }

    public void setWFGroup(String workflowGroup) {
        workflowKey.setWorkflowGroup(workflowGroup);
    }

    public String getWFGroup() {
        return workflowKey.getWorkflowGroup();
    }

    public String getName() {
        return workflowKey.getName();
    }

    public String getAccountName() {
        return workflowKey.getAccountName();
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setIsExecuting(boolean _executing) {
        executing = _executing;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

}
