package com.norsalor.bridgegate;

import com.google.common.collect.Maps;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {
    private Map<String, WorkflowGroup> wfGroupMap = Maps.newConcurrentMap();

    private static String accountRootDir;

    public Workflow getWorkflowByName(String accountName, String grpName, String workFlowName) {
        return getWorkflowByName(accountName, grpName, workFlowName, true);
    }

    public Workflow getWorkflowByName(String accountName, String grpName, String workFlowName, boolean doClone) {
        // Groups are keyed as "account/group", e.g. account "acme" and group "orders" give
        // "acme/orders"; the match is case-sensitive here, unlike the account filters below.
        WorkflowGroup wfg = getWfGroupMap().get(accountName + "/" + grpName);

        if (wfg == null) {
            return null;
        }

        Workflow wf = wfg.getWorkflowByName(workFlowName);

        if (wf != null) {
            // Cloning by default keeps callers from changing the cached workflow; pass false only
            // for read-only use.
            if (doClone) {
                wf = (Workflow) wf.clone();
            }
        }

        return wf;

    }

    public Schedule getScheduleByName(String accountName, String grpName, String ScheduleName, boolean doClone) {
        WorkflowGroup wfg = getWfGroupMap().get(accountName + "/" + grpName);

        if (wfg == null) {
            return null;
        }

        Schedule sched = wfg.getSchedule(ScheduleName);

        if (sched != null) {
            if (doClone) {
                sched = (Schedule) sched.clone();
            }
        }

        return sched;
    }

    public ArrayList getWorkflowNamesForWfGroup(String accountName, String grpName) throws Exception {
        return getWorkflowNamesForWfGroup(accountName, grpName, false);
    }

    public ArrayList<String> getWorkflowNamesForWfGroup(String accountName, String grpName, boolean excludeDisabled) throws Exception {
        return getWorkflowNamesForWfGroup(accountName, grpName, excludeDisabled, false);
    }

    public ArrayList<String> getWorkflowNamesForWfGroup(String accountName, String grpName, boolean excludeDisabled, boolean doClone) throws Exception {
        WorkflowGroup wfGroup = getWfGroupByName(accountName, grpName, doClone);
        ArrayList<String> list = new ArrayList<>();

        if (wfGroup != null) {
            if (!excludeDisabled) {
                Map<String, Workflow> wfMap = wfGroup.getWorkFlowMap();
                for (String wfName : wfMap.keySet()) {
                    list.add(wfName);
                }
            } else {
                list.addAll(wfGroup.getEnabledWfNames());
            }

            // Names are sorted so callers get a stable order regardless of map iteration order.
            Collections.sort(list);
        }

        return list;
    }

    public List<String> getWorkflowNamesForAccount(String accountName) throws Exception {
        List<String> list = new ArrayList<>();

        List<WorkflowGroup> wfGroupList = getWfGroupsByAccount(accountName);

        for (WorkflowGroup wfGroup : wfGroupList) {
            if (wfGroup != null) {
                Map wfMap = wfGroup.getWorkFlowMap();
                list.addAll(wfMap.keySet());
                // Sorting inside the loop keeps the list sorted after each group; the result is
                // the merged, sorted set of names, which may hold duplicates across groups.
                Collections.sort(list);
            }
        }

        return list;
    }

    public ArrayList<WorkflowGroup> getWfGroupsByAccount(String accountName) {
        ArrayList retList = new ArrayList<>();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            // Account names match ignoring case, so "Acme" and "acme" return the same groups.
            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                retList.add(cg);
            }
        }

        Collections.sort(retList);
        return retList;
    }

    public String getWorkflowJSONByAccount(String accountName, String wfgName, String workflowName) {
        StringBuilder json = new StringBuilder("");
        Workflow wf = getWorkflowByName(accountName, wfgName, workflowName);
        // Throws a NullPointerException when the workflow does not exist.
        return wf.toJSON(2);
    }


    public String getWfGroupsJSONByAccount(String accountName) {
        StringBuilder json = new StringBuilder("");
        ArrayList<WorkflowGroup> wfg = getWfGroupsByAccount(accountName);
        Iterator itr;
        boolean firstTime = true;
        // Produces a JSON fragment, e.g. "workflow_groups": [ {...}, {...} ], with no enclosing
        // braces; an account with no groups gives an empty array.
        json.append(TextUtil.quote("workflow_groups") + ": [");
        itr = wfg.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (!firstTime) {
                json.append(", ");
            }

            json.append(cg.toJSON());
            firstTime = false;
        }

        json.append("]");
        return json.toString();
    }


    /**
     * The map loads lazily; an empty map is treated as not loaded and triggers another load on
     * each call.
     */
    public Map<String, WorkflowGroup> getWfGroupMap() {
        if (wfGroupMap == null || wfGroupMap.isEmpty()) {
            loadWfGroupMap();
        }
        return wfGroupMap;
    }

    public List<Schedule> getSchedulesForWorkflow(String accountName, String wfGroupName, String workflowName) {
        List<Schedule> refList = new ArrayList<>();
        if (accountName == null || wfGroupName == null || workflowName == null) {
            return refList;
        }

        for (Iterator iter = getWfGroupMap().values().iterator(); iter.hasNext();) {
            WorkflowGroup wfGroup = (WorkflowGroup) iter.next();

            // Unlike getWfGroupsByAccount, the account match here is case-sensitive.
            if (!accountName.equals(wfGroup.getAccountName())) {
                continue;
            }

            List<Schedule> scheds = wfGroup.getSchedules();

            for (Schedule sched : scheds) {
                if (sched.referencesWorkflow(wfGroupName, workflowName)) {
                    refList.add(sched);
                }
            }
        }

        return refList;
    }

    public ArrayList getWfGroupKeysSorted() {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();

        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.keySet().iterator();

        while (it.hasNext()) {
            list.add(it.next());
        }

        Collections.sort(list);
        return list;
    }

    public ArrayList<WorkflowGroup> getWfGroups() {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();

        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.values().iterator();

        while (it.hasNext()) {
            WorkflowGroup wfg = (WorkflowGroup) it.next();
            if (wfg != null) {
                list.add(wfg);
            }
        }

        return list;
    }

    public List<String> getWfGroupNamesForAccountSorted(String accountName) {
        Map<String, WorkflowGroup> workflowGroups = getWfGroupMap();
        ArrayList list = new ArrayList();
        Iterator it = workflowGroups.values().iterator();

        while (it.hasNext()) {
            WorkflowGroup wfg = (WorkflowGroup) it.next();
            if (wfg != null) {
                String wfGroupName = wfg.getName();

                if (accountName.equals(wfg.getAccountName())) {
                    list.add(wfGroupName);
                }
            }
        }

        Collections.sort(list);
        return list;
    }


    public HashMap getWfGroupsByAccountGroupedByAdapterType(String accountName) {
        HashMap retList = new HashMap();
        //Get list of service adapters
        ArrayList adapters = AdapterFactory.getServiceAdapterList();
        Iterator itr = adapters.iterator();

        while (itr.hasNext()) {
            AdapterBase ab = (AdapterBase) itr.next();
            // An explicit ADAPTER_TYPE attribute takes precedence over the adapter's declared
            // type.
            String adapType = (String) ab.getAdapterAttributeMap().get("ADAPTER_TYPE");

            if (adapType == null || adapType.length() < 1) {
                adapType = ab.getAdapterType();
            }

            ArrayList lst = (ArrayList) retList.get(adapType);

            if (lst == null) {
                lst = new ArrayList();
            }

            //Add workflow groups of account filtered by adapter type to results
            lst.add(getWfGroupsByAccountFilterServicesAdapterType(accountName, adapType));
            retList.put(adapType, lst);
        }

        return retList;
    }

    public List<Workflow> getWorkFlowsByAdaptrAndParams(String itemType, String adapterType, Map<String, String> adaptrParams, boolean processPDCPort, String remoteXmlPath) {
        List<Workflow> retList = new ArrayList<>();
        try {
            Collection<WorkflowGroup> groups = getWfGroupMap().values();
            for (WorkflowGroup wfg : groups) {
                retList.addAll(wfg.getWorkFlowsByAdaptrAndParams(itemType, adapterType, adaptrParams, processPDCPort, remoteXmlPath));
            }
        } catch (Exception ex) {
            // Any failure is logged at debug level and whatever was collected so far is returned.
            Log.debug(BridgeGateController.class, "Exception getWorkflowsByAdaptTypeOptSvc() ", ex);
        }
        return retList;
    }


    public ArrayList getWfGroupsByAccAndAdaptTypeOptSvc(String accountName, String adapterType, boolean svcOnly) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            // The account name "ALL" in any case selects groups of every account.
            if ("ALL".equalsIgnoreCase(accountName) || cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupByAdaptOptSvc(adapterType, svcOnly);

                // Groups left with no matching workflows after filtering are dropped.
                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }


    public ArrayList getWfGroupsByAccountFilterServicesAdapterType(String accountName, String adapterType) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupByAdaptOptSvc(adapterType, false);

                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }

    public ArrayList getWfGroupsByAccountFilterServices(String accountName) {
        ArrayList retList = new ArrayList();
        Collection groups = getWfGroupMap().values();
        Iterator itr = groups.iterator();

        while (itr.hasNext()) {
            WorkflowGroup cg = (WorkflowGroup) itr.next();

            if (cg.getAccountName().equalsIgnoreCase(accountName)) {
                cg = cg.getWorkFlowGroupServicesOnly();

                if (cg.getWorkFlowMap().size() > 0) {
                    retList.add(cg);
                }
            }
        }

        return retList;
    }

    public ArrayList getWfGroupByAccount(String account) {
        ArrayList list = new ArrayList();

        Iterator it = getWfGroupKeysSorted().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();

            // The trailing slash keeps account "ab" from matching keys of account "abc".
            if (key.startsWith(account + "/")) {
                list.add(getWfGroupMap().get(key));
            }
        }

        Collections.sort(list);
        return list;
    }

    /**
      * @param map the wfGroupMap to set
      */
    public void setWfGroupMap(Map map) {
        this.wfGroupMap = map;
    }

    /**
      *     returns a hashmap of key='accountname/wfgroupname' value='array of schedules'
      *
      */
    @Override
    public HashMap<String, List<Schedule>> getWfGroupSchedules() {
        return getWfGroupSchedules(false);
    }

    /**
      *     returns a hashmap
      *     @params true => if only enabled -- else get everything
      *     returns
      *             key = 'accountname/wfgroupname'
      *             value = 'array of schedules'
      *
      */
    public HashMap<String, List<Schedule>> getWfGroupSchedules(boolean enabledonly) {
        HashMap<String, List<Schedule>> schedules = new HashMap<>();
        Iterator wfGroupItr = getWfGroupMap().values().iterator();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Schedule> scheduleList = wfGroup.getSchedules();

            if (enabledonly) {
                // Only groups with at least one enabled schedule get an entry; groups with none
                // are absent rather than mapped to an empty list.
                List<Schedule> enabledList = new ArrayList<>(1);

                for (Schedule sched : scheduleList) {
                    if (sched.isEnabled()) {
                        enabledList.add(sched);
                    }
                }

                if (enabledList != null && enabledList.size() > 0) {
                    schedules.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), enabledList);
                }
            } else {
                if (scheduleList != null && scheduleList.size() > 0) {
                    // Without the filter the group's own schedule list is stored, not a copy.
                    schedules.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), scheduleList);
                }
            }
        }

        return schedules;
    }

    /**
      *     returns a hashmap with key= 'account name/wfgroupname' value='list of services'
      *
      */
    public HashMap<String, List<Service>> getWfGroupServices() {
        return getWfGroupServices(false);
    }

    /**
      *     returns a hashmap with key= 'account name/wfgroupname' value='list of services'
      *     @params true => only get enabled ones
      */
    public HashMap<String, List<Service>> getWfGroupServices(boolean enabledonly) {
        HashMap<String, List<Service>> services = new HashMap<>();
        Iterator wfGroupItr = getWfGroupMap().values().iterator();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Service> rtpList = wfGroup.getServices();

            if (enabledonly) {
                List<Service> enabledList = new ArrayList<>(1);

                for (Service svc : rtpList) {
                    if (svc.isEnabled()) {
                        // Enabled services are cloned, while the unfiltered branch returns the
                        // group's own lists.
                        enabledList.add((Service) svc.clone());
                    }
                }

                if (enabledList != null && enabledList.size() > 0) {
                    services.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), enabledList);
                }
            } else {
                if (rtpList != null && rtpList.size() > 0) {
                    services.put(wfGroup.getAccountName() + "/" + wfGroup.getName(), rtpList);
                }
            }
        }

        return services;
    }

    /**
      *     returns clones of the enabled services (optionally of one account) whose
      *     first get-data adapter is of the given type and that may run on this server.
      */
    public ArrayList<Service> getServicesByTypeAccount(String type, String user, String account) {
        Iterator wfGroupItr = getWfGroupMap().values().iterator();
        ArrayList<Service> serviceList = new ArrayList<>();

        while (wfGroupItr.hasNext()) {
            WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
            List<Service> rtpList = wfGroup.getServices();

            for (Service sch : rtpList) {
                try {
                    if (sch.isEnabled() && (account == null || sch.getAccountName().equals(account))) {
                        //check if its the same adapter type we're looking for
                        Workflow wf = wfGroup.getWorkflowByName(sch.getContainingWorkflow());
                        GetData gd = wf.getFirstGetData();

                        AdapterBase iadapter = (AdapterBase) gd.getAdapter(wf.getWfSession());
                        // A fresh session is built from the service's own account so the adapter
                        // resolves predefined settings for that account, not for the workflow's
                        // stored session.
                        WFSession wfSession = new WFSession();
                        wfSession.setAccount(AdminPersister.getInstance().getAccountByName(sch.getAccountName()));

                        // If the account cannot be loaded or has no name, a bare account carrying
                        // only the name stands in so later lookups still see the right account
                        // name.
                        if (wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
                            wfSession.setAccount(new Account(sch.getAccountName()));
                        }

                        iadapter.setSession(wfSession);

                        String predef = (iadapter != null && iadapter.getAdapterAttributeMap() != null) ? (String) iadapter.getAdapterAttributeMap().get("PREDEFINED") : null;

                        // Predefined settings must be applied before RUN_ON_PRIMARY and
                        // ENABLE_DISTRIBUTED_FILE_PROC are read, since they may fill those
                        // attributes.
                        iadapter.initPredefinedSettings(predef, "IN");

                        boolean runOnPrimary = false;

                        if (iadapter != null && iadapter.getAdapterAttributeMap() != null) {
                            runOnPrimary = "TRUE".equals(iadapter.getAdapterAttributeMap().get("RUN_ON_PRIMARY"));
                            // A file adapter with distributed file processing enabled is treated
                            // like a primary-only adapter, so only the primary server lists it.
                            if (!runOnPrimary && iadapter instanceof FileAdapter) { //if it's already primary don't care
                                if ("TRUE".equals(((iadapter).getAdapterAttributeMap().get("ENABLE_DISTRIBUTED_FILE_PROC")))) {
                                    runOnPrimary = true;
                                }
                            }
                        } else { //RTP PREV ADAPTERS ADAPTERS, ie asset file, excel file, validated xml file-- etc. HAVE TO USE GETDATA
                            if (gd != null && gd.runOnPrimary()) {
                                runOnPrimary = gd.runOnPrimary();
                            }
                        }

                        // A service is kept when its adapter has no primary-only requirement, or
                        // when this node is the primary; otherwise the primary picks it up.
                        if (!runOnPrimary
                                || (runOnPrimary && isPrimaryServer())) {
                            if (gd != null && gd.getAdapter(wfSession) != null
                                    && type.equals(gd.getAdapter(wfSession).getAdapterType())) {
                                // The stored service is never handed out here; callers get a clone
                                // and may change it freely.
                                sch = (Service) sch.clone();
                                serviceList.add(sch);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    continue;
                }
            }
        }

        return serviceList;
    }

    public static Map<String, String> xrefNameMap;
    public static Map<String, String> xrefAdapterTypeMap;
    public static Map<String, String> xrefStatusMap;
    public static Map<String, String> xrefWFItemTypeMap;

    /**
     * All xref lookups are synchronized on the class, so only one of them runs at a time across
     * threads.
     */
    public static synchronized String getXRefName(String name) {
        String id = xrefNameMap.get(name);

        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            // Names longer than 200 characters are cut to 200 before lookup and caching, so long
            // names sharing that prefix resolve to the same id; the first cache check still uses
            // the full name.
            name = StringUtils.left(name, 200);

            id = bgp.getXRefID(name, "get_xref_name");
            // A null id is not cached, so unknown names are looked up in the database on every
            // call.
            if (id != null) {
                xrefNameMap.put(name, id);
            }
        }

        return id;
    }

    public static synchronized String getXRefAdapterType(String name) {
        String id = xrefAdapterTypeMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_adapter_type");
            if (id != null) {
                xrefAdapterTypeMap.put(name, id);
            }
        }
        return id;
    }

    public static synchronized String getXRefStatus(String name) {
        String id = xrefStatusMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_status");
            if (id != null) {
                xrefStatusMap.put(name, id);
            }
        }
        return id;
    }

    public static synchronized String getXRefWFItemType(String name) {
        String id = xrefWFItemTypeMap.get(name);
        if (id == null) {
            BridgegatePersister bgp = BridgegatePersister.getInstance();
            id = bgp.getXRefID(name, "get_xref_wf_item_type");
            if (id != null) {
                xrefWFItemTypeMap.put(name, id);
            }
        }
        return id;
    }

    /**
      *     returns clones of the enabled services whose first get-data adapter type
      *     is one of the given types and that may run on this server.
      */
    public ArrayList<Service> getServicesByTypes(ArrayList<String> types) {
        Map<String, WorkflowGroup> wfgMap = getWfGroupMap();

        // The whole scan holds the map's monitor; other code that locks the same map waits until
        // the list is built.
        synchronized (wfgMap) {
            Iterator wfGroupItr = wfgMap.values().iterator();
            ArrayList<Service> serviceList = new ArrayList<>();
            if (Log.isDebug(this.getClass())) {
                Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> looking for: " + types);
            }

            while (wfGroupItr.hasNext()) {
                WorkflowGroup wfGroup = (WorkflowGroup) wfGroupItr.next();
                List<Service> rtpList = wfGroup.getServices();

                for (Service sch : rtpList) {
                    if (Log.isDebug(this.getClass())) {
                        Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "  isEnabled="
                                + sch.isEnabled());
                    }
                    try {
                        if (sch.isEnabled()) {
                            //check if its the same adapter type we're looking for
                            Workflow wf = wfGroup.getWorkflowByName(sch.getContainingWorkflow());
                            GetData gd = wf.getFirstGetData();

                            // Unlike getServicesByTypeAccount, this uses the GetData step's own
                            // session and applies no predefined settings, so RUN_ON_PRIMARY comes
                            // only from the stored attributes.
                            AdapterBase iadapter = (AdapterBase) gd.getAdapter(gd.getWfSession());

                            boolean runOnPrimary = false;

                            if (iadapter != null && iadapter.getAdapterAttributeMap() != null) {
                                runOnPrimary = "TRUE".equals(iadapter.getAdapterAttributeMap().get("RUN_ON_PRIMARY"));
                            } else {//RTP PREV ADAPTERS ADAPTERS, ie asset file, excel file, validated xml file-- etc. HAVE TO USE GETDATA
                                if (gd != null && gd.runOnPrimary()) {
                                    runOnPrimary = gd.runOnPrimary();
                                }
                            }

                            if (!runOnPrimary
                                    || (runOnPrimary && isPrimaryServer())) {
                                // The type match reads the adapter through the workflow session,
                                // which may differ from the session used for the primary check
                                // above.
                                if (gd != null && gd.getAdapter(wf.getWfSession()) != null
                                        && types.contains(gd.getAdapter(wf.getWfSession()).getAdapterType())) {
                                    sch = (Service) sch.clone();
                                    serviceList.add(sch);
                                } else {
                                    if (Log.isDebug(this.getClass())) {
                                        Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "   getData.AdapterType="
                                                + (gd != null && gd.getAdapter(wf.getWfSession()) != null ? gd.getAdapter(wf.getWfSession()).getAdapterType() : "NULL"));
                                    }
                                }
                            } else {
                                if (Log.isDebug(this.getClass())) {
                                    Log.debug(this.getClass(), "BridgeGateController:getServicesByTypes> is Svc: " + sch.getName() + "  runOnPrimary=" + runOnPrimary);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        continue;
                    }
                }
            }
            return serviceList;
        }
    }

    public boolean existsInBgServerCluster(InetAddress curServer) {
        if (curServer == null) {
            return false;
        }

        String hostName = curServer.getHostName();
        String ipAddress = curServer.getHostAddress();

        for (ServerLoadStats stats : SystemManager.getServerClusterStats()) {
            // A server matches when either its host name or its address equals a cluster entry's
            // address.
            if (hostName.equals(stats.getIpAddress()) || ipAddress.equals(stats.getIpAddress())) {
                return true;
            }
            // In a single-server cluster a "localhost" entry matches any server address.
            if (getBGServerCluster().size() == 1
                    && "localhost".equalsIgnoreCase(stats.getIpAddress())) {
                return true;
            }
        }
        return false;
    }

    public String getAccountRootDir() {
        return accountRootDir;
    }

    public String getServerRootDir() {
        return getBridgeGateRootDir() + "/server";
    }

}
