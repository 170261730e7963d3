/*
 * Keeps real-time listeners for four kinds of messaging in step with the enabled services: JMS
 * connections, MSMQ, MQSeries and Kafka listeners, each kind held in its own map under a composite
 * key. refreshRealTimeQueues walks the services of those types and finds the adapter on the first
 * GetData step of each service's workflow. From that adapter it works out a queue or topic name,
 * reuses or creates a listener under the key, and records each key it sees. It then stops and
 * drops every listener whose key was not seen in that pass. createQueue and createTopic write
 * mbean descriptor XML files into the server deploy directory, and getDestinations reads them
 * back. A single shared instance comes from getInstance.
 */
package com.norsalor.bridgegate.services.jms;

import com.google.common.base.Joiner;
import com.google.common.collect.MapMaker;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.BridgeGateJMSAdapter;
import com.norsalor.bridgegate.adapter.BridgeGateMQSeriesAdapter;
import com.norsalor.bridgegate.adapter.BridgeGateMSMQAdapter;
import com.norsalor.bridgegate.adapter.KafkaAdapter;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.bridgegate.services.QOSManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.kafka.KafkaListener;
import com.norsalor.bridgegate.services.mq.MSMQListener;
import com.norsalor.bridgegate.services.mqseries.MQSeriesListener;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSManager {
    /**
     * Holder class: the JVM initializes it, and so builds the one JMSManager, on the first call to
     * getInstance, with thread-safe lazy creation and no explicit locking.
     */
    private static class _INSTANCE {
        @SuppressWarnings("synthetic-access")
        public static final JMSManager instance = new JMSManager();
    }

    /* Map of List Name to Connection object */
    private final Map<String, Connection> listeners                  = new MapMaker().concurrencyLevel(1).makeMap();
    /**
     * MSMQ listeners under the same composite name with no suffix. Compound check-then-act steps
     * on this map are done while holding its monitor.
     */
    private final Map<String, MSMQListener> msmqListeners = new MapMaker().concurrencyLevel(1).makeMap();
    /**
     * MQSeries listeners under the composite name plus "|" and the adapter's unique service key.
     * For example "Q1/acct1/grp/wf/svc/4|k". Two services that differ only in adapter attributes
     * therefore get separate listeners.
     */
    private final Map<String, MQSeriesListener> mqSeriesListeners = new MapMaker().concurrencyLevel(1).makeMap();
    /**
     * Kafka listeners, keyed like the MQSeries map: composite name with the topic first, then "|"
     * and the adapter's unique service key.
     */
    private final Map<String, KafkaListener> kafkaListeners = new MapMaker().concurrencyLevel(1).makeMap();

    /**
     * Reads the mbean name that createQueue and createTopic write. For the text
     * service=Queue,name=orders" group 1 is "Queue" and group 2 is "orders". The name runs up to
     * the first double quote.
     */
    private static final Pattern DESCRIPTOR_NAME = Pattern.compile("service=(Queue|Topic),name=([^\"]*)\"");

    /**
     * Private, so the holder field is the only instance.
     */
    private JMSManager() {
        Log.debug(this.getClass(), "Starting instance of JMSManager");
    }

    /**
     * Returns the holder's instance. The first call triggers its construction.
     */
    public static JMSManager getInstance() {
        return _INSTANCE.instance;
    }

    /**
     * Refreshes the real time processing listeners on the BridgeGate server.<br>
     * The enabled JMS, MSMQ, MQSeries and Kafka services are examined to establish
     * which queues or topics are to be used for the real time processing.<br>
     * The Workflow is registered with the queue or topic, and listener threads<br>
     * are established if need be. Listeners no longer backed by a service are stopped.
     */
    public void refreshRealTimeQueues() throws Exception {
        // Same refresh, using the controller singleton as the source of services and workflow
        // groups.
        refreshRealTimeQueues(BridgeGateController.getInstance());
    }

    /**
     * The result depends on the services the controller returns. If a service is gone, disabled,
     * or fails to resolve during this pass, its key is missing from the four collected maps, and
     * its listener is stopped in the sweeps after the loop.
     */
    public void refreshRealTimeQueues(BridgeGateController controller) throws Exception {

        // Keys seen in this pass, one map per kind. Only the presence of a key is tested later.
        // The value, the queue name, is never read.
        HashMap <String,String> newList = new HashMap <String,String>();
        HashMap<String, String> newListMs = new HashMap<String, String>();
        HashMap<String, String> newListMQSeries = new HashMap<String, String>();
        HashMap<String, String> newListKafka = new HashMap<String, String>();

        // Service type names asked of the controller. The list grows beyond its initial capacity
        // of 1 as the four names are added.
        ArrayList<String> mq = new ArrayList<String>(1);
        mq.add("BridgeGateJMS");
        mq.add("BridgeGateMSMQ");
        mq.add("BridgeGateMQSeries");
        mq.add("Kafka");

        Log.debug(this.getClass(), () -> "Refreshing message queueing services");

        // Debug-only dump of the MQSeries listeners before the refresh, paired with the dump after
        // the sweep. The per-entry try keeps one bad entry from stopping the dump.
        if(Log.isDebug(this.getClass())){
            Log.debug(this.getClass(), "starting mqSeriesListeners:");
            synchronized (mqSeriesListeners){
                String key = null;
                MQSeriesListener value = null;
                for( Map.Entry<String, MQSeriesListener> entry : mqSeriesListeners.entrySet()){
                    try {
                        key = entry.getKey();
                        value = entry.getValue();
                        Log.debug(this.getClass(), key + "=" + value.getName() + " - " + value.getRtpName());
                    }catch (Exception ex){
                        Log.println(this.getClass(), "Exception logging  MQ Series listeners. key=" + key);
                    }
                }
            }

        }

        // Both managers must report completion within five minutes each. Because of the
        // short-circuit, the QOS wait starts only after the first wait returns true, so the worst
        // case is about ten minutes. If either returns false, nothing is registered or stopped,
        // and only the closing debug line runs.
        if (IncompleteWFManager.getInstance().waitForCompletion(5, TimeUnit.MINUTES) &&
                QOSManager.getInstance().waitForCompletion(5, TimeUnit.MINUTES)) {
            ArrayList<Service> services = controller.getServicesByTypes(mq);

            // Each service runs in its own try, so one failing service is reported and the loop
            // moves on to the next.
            for (Service svc : services) {
                try {
                    if (svc != null) {
                        // Disabled services are skipped here. Their keys therefore never reach the
                        // collected maps, and the sweeps below stop their listeners.
                        if (svc.getEnabled()) {
                            WorkflowGroup wfGroup = controller.getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
                            if (wfGroup != null && svc.getContainingWorkflow() != null) {
                                Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
                                if (wf != null) {
                                    // Copies the workflow's thread limit onto the service before
                                    // any key is built. The limit is the last key segment, so
                                    // changing it yields a new key, for example ".../svc/4"
                                    // becoming ".../svc/8". The old listener is then stopped and a
                                    // new one registered.
                                    svc.setMaxConcurrentWorkflowThreads(wf.getMaxConcurrentWorkflowThreads());
                                    GetData gd = wf.getFirstGetData();
                                    if(gd != null){
                                        // The adapter of the workflow's first GetData step decides
                                        // which messaging kind, if any, this service uses.
                                        com.norsalor.bridgegate.adapter.IAdapter iadapter = gd.getAdapter(wf.getWfSession());
                                        // Gives the adapter a fresh WFSession when it has none, so
                                        // that the account can be attached below.
                                        if (iadapter != null && iadapter.getSession() == null) {
                                            WFSession wfSession = new WFSession();
                                            iadapter.setSession(wfSession);
                                        }
                                        // Attaches the service's account when the session has
                                        // none. It looks the account up by name first. If the
                                        // lookup gives nothing, or an account without a name, it
                                        // falls back to a new Account built from the name alone.
                                        if (iadapter.getSession() != null && iadapter.getSession().getAccount() == null && svc.getAccountName() != null) {
                                            iadapter.getSession().setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
                                            if (iadapter.getSession().getAccount() == null || iadapter.getSession().getAccount().getAccountName() == null) {
                                                iadapter.getSession().setAccount(new Account(svc.getAccountName()));
                                            }
                                        }

                                        // JMS path. An empty or missing destination type counts as
                                        // "QUEUE". Only the exact upper-case "TOPIC" selects a
                                        // topic. The name gets a "topic/" or "queue/" prefix if it
                                        // lacks one, so "orders" with type TOPIC becomes
                                        // "topic/orders".
                                        if (iadapter instanceof BridgeGateJMSAdapter) {
                                            String queueName = ((BridgeGateJMSAdapter) iadapter).getQueueOrTopicName();
                                            String destinationType = ((BridgeGateJMSAdapter) iadapter).getDestinationType();
                                            if (destinationType == null || destinationType.length() == 0)
                                                destinationType = "QUEUE";
                                            if (java.util.Objects.equals("TOPIC", destinationType)) {
                                                if (!queueName.startsWith("topic/")) {
                                                    queueName = "topic/" + queueName;
                                                }
                                                registerListenerForTopic(queueName, svc);
                                            } else {
                                                if (!queueName.startsWith("queue/")) {
                                                    queueName = "queue/" + queueName;
                                                }
                                                registerListenerForQueue(queueName, svc, false);
                                            }
                                            // Must match the name that registerListenerForQueue
                                            // and registerListenerForTopic build, because this key
                                            // is what the sweep compares against the connection
                                            // map.
                                            String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                                                    + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                                            newList.put(name, queueName);
                                        } else {
                                            // MQSeries path. The name is taken from the adapter,
                                            // then the GetData attribute "QUEUE_OR_TOPIC_NAME",
                                            // then the predefined settings. A settings map without
                                            // "QUEUE_OR_TOPIC_NAME" throws
                                            // IllegalArgumentException, which the per-service
                                            // catch reports.
                                            if (iadapter instanceof BridgeGateMQSeriesAdapter) {
                                                BridgeGateMQSeriesAdapter adapter = (BridgeGateMQSeriesAdapter) iadapter;
                                                String queueName = adapter.getQueueOrTopicName();
                                                if (queueName == null || queueName.length() < 1) {
                                                    queueName = (String) gd.getAdapterAttribMap().get("QUEUE_OR_TOPIC_NAME");
                                                }
                                                if (queueName == null || queueName.length() < 1) {
                                                    Map<String, Object> adapterAttMap = adapter.getAdapterAttributeMap();
                                                    if (adapterAttMap != null) {

                                                        // The predefined settings are looked up by account,
                                                        // predefined name and direction. The account
                                                        // defaults to the service's account when the adapter
                                                        // attributes give none.
                                                        String dir = (String) adapterAttMap.get("DIRECTION");
                                                        String predefined = (String) adapterAttMap.get("PREDEFINED");
                                                        String account = (String) adapterAttMap.get("ACCOUNT");
                                                        if (account == null)
                                                            account = svc.getAccountName();
                                                        if (account != null) {
                                                            // Data connections are refreshed for that account
                                                            // only when the controller reports a product type.
                                                            if (BridgeGateController.getInstance().getProductType() != null)
                                                                AdapterBase.refreshDataConnectionsLocal(account, predefined, dir);
                                                            Map<?, ?> preDefMap = controller.getPredefinedSettings(account, predefined, dir);
                                                            if (preDefMap != null) {
                                                                queueName = Optional.ofNullable(preDefMap.get("QUEUE_OR_TOPIC_NAME")).map(Object::toString).orElseThrow(() -> new IllegalArgumentException("No name specified"));
                                                            }
                                                        }
                                                    }
                                                }
                                                String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                                                        + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                                                // The unique-key suffix separates services whose
                                                // composite names are equal. The same key is
                                                // registered and recorded, so the sweep keeps this
                                                // listener.
                                                String key = name + "|" + adapter.getUniqueSvcKey(gd.getAdapterAttribMap());
                                                registerMQSeriesListenerForQueue(queueName, key, svc);
                                                newListMQSeries.put(key, queueName);
                                            } else {
                                                // MSMQ path. The name falls back to "QUEUE_NAME"
                                                // from the predefined settings. A missing settings
                                                // map or a missing key both throw
                                                // IllegalArgumentException, which the per-service
                                                // catch reports.
                                                if (iadapter instanceof BridgeGateMSMQAdapter) {
                                                    BridgeGateMSMQAdapter adapter = (BridgeGateMSMQAdapter) iadapter;
                                                    String queueName = adapter.getQueueOrTopicName();
                                                    if (queueName == null || queueName.length() < 1) {
                                                        Map<String, Object> adapterAttMap = iadapter.getAdapterAttributeMap();
                                                        if (adapterAttMap != null) {
                                                            String dir = (String) adapterAttMap.get("DIRECTION");
                                                            String predefined = (String) adapterAttMap.get("PREDEFINED");
                                                            String account = (String) adapterAttMap.get("ACCOUNT");
                                                            if (account == null) {
                                                                account = svc.getAccountName();
                                                            }
                                                            if (account != null) {
                                                                if (BridgeGateController.getInstance().getProductType() != null) {
                                                                    AdapterBase.refreshDataConnectionsLocal(account, predefined, dir);
                                                                }
                                                                queueName = Optional.ofNullable(BridgeGateController.getInstance().getPredefinedSettings(account, predefined, dir)).flatMap(settings -> Optional.ofNullable(settings.get("QUEUE_NAME"))).map(Object::toString).orElseThrow(() -> new IllegalArgumentException("No queue name defined"));
                                                            }
                                                        }
                                                    }

                                                    // The key without its queue segment, for example
                                                    // "acct1/grp/wf/svc/4". Guava's Joiner throws
                                                    // NullPointerException on a null part, which the
                                                    // per-service catch reports.
                                                    String namePart = formatAsName(svc);

                                                    // Drop a listener of this service that still points at a different queue
                                                    synchronized (msmqListeners) {
                                                        // Cancels and removes at most one listener, the
                                                        // first whose key contains this service's name part
                                                        // but whose first "/" segment differs from the
                                                        // current queue. For example,
                                                        // "Q1/acct1/grp/wf/svc/4" goes when the queue is now
                                                        // "Q2". The break ends the iteration right after the
                                                        // removal.
                                                        for (Map.Entry<String, MSMQListener> listener : msmqListeners.entrySet()) {
                                                            String name = listener.getKey();
                                                            String[] splitName = name.split("/");
                                                            if (name.contains(namePart) && !splitName[0].equals(queueName)) {
                                                                listener.getValue().cancel();
                                                                msmqListeners.remove(name);
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // With isMSMQ true this goes to
                                                    // registerMSMQDestination, which reuses a live
                                                    // listener under the same key or starts a new one.
                                                    registerListenerForQueue(queueName, svc, true);
                                                    String fullName = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                                                            + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                                                    newListMs.put(fullName, queueName);
                                                } else {
                                                    // Kafka path. The topic is taken from the adapter,
                                                    // then the GetData attribute "TOPIC_NAME", then the
                                                    // predefined "TOPIC_NAME". A settings map without
                                                    // that key throws IllegalArgumentException.
                                                    if (iadapter instanceof KafkaAdapter) {
                                                        KafkaAdapter adapter = (KafkaAdapter) iadapter;
                                                        String topicName = adapter.getTopicName();
                                                        if (topicName == null || topicName.length() < 1) {
                                                            topicName = (String) gd.getAdapterAttribMap().get("TOPIC_NAME");
                                                        }
                                                        if (topicName == null || topicName.length() < 1) {
                                                            Map<String, Object> adapterAttMap = adapter.getAdapterAttributeMap();
                                                            if (adapterAttMap != null) {

                                                                String dir = (String) adapterAttMap.get("DIRECTION");
                                                                String predefined = (String) adapterAttMap.get("PREDEFINED");
                                                                String account = (String) adapterAttMap.get("ACCOUNT");
                                                                if (account == null)
                                                                    account = svc.getAccountName();
                                                                if (account != null) {
                                                                    if (BridgeGateController.getInstance().getProductType() != null)
                                                                        AdapterBase.refreshDataConnectionsLocal(account, predefined, dir);
                                                                    Map<?, ?> preDefMap = controller.getPredefinedSettings(account, predefined, dir);
                                                                    if (preDefMap != null) {
                                                                        topicName = Optional.ofNullable(preDefMap.get("TOPIC_NAME")).map(Object::toString).orElseThrow(() -> new IllegalArgumentException("No name specified"));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        String name = topicName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                                                                + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                                                        // Same key shape as MQSeries. The sweep and
                                                        // stopServiceWork rebuild it the same way to find
                                                        // this listener.
                                                        String key = name + "|" + adapter.getUniqueSvcKey(gd.getAdapterAttribMap());
                                                        registerKafkaListenerForTopic(topicName, key, svc);
                                                        newListKafka.put(key, topicName);
                                                    } else {
                                                        // Adapters of other kinds get no listener, and their
                                                        // services add no key.
                                                        Log.debug(this.getClass(), "Skipping adapters that are not JMS - (Messaging)" + iadapter.toString());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The service is reported to support with the localized ERR_JMS_CREATE_Q text
                    // plus the exception message. The loop then continues, so this service's key
                    // stays unrecorded.
                    Log.println(this.getClass(), "Exception setting up RTP for service.");
                    BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("ERR_JMS_CREATE_Q"), (LocalizedText.getLocalizedString("ERR_JMS_CREATE_Q") + e.getMessage()));

                    e.printStackTrace();
                }
            } // end of for loop.
            // Check list of queues to stop
            try {
                // JMS sweep. Each connection key not seen in this pass first has its service's
                // worker group drained, then its connection closed and removed. The concurrent map
                // allows removal during this iteration.
                for (String name : listeners.keySet()) {
                    if (newList.get(name) == null) {
                        stopServiceWork(name, services, controller, "BridgeGateMQSeriesAdapter");
                        unregister(name);
                    }
                }
            } catch (Exception ex) {
                Log.println(this.getClass(), "Exception checking listeners for queues to remove");
            }
            try {
                synchronized (msmqListeners) {
                    // Names are collected and removed after the stream finishes. unregisterMSMQ
                    // only cancels the listener and leaves the map entry for this removal.
                    ArrayList<String> removeList = new ArrayList<String>();
                    msmqListeners.keySet().stream()
                            .filter(name -> newListMs.get(name) == null)
                            .forEach(name -> {
                                stopServiceWork(name, services, controller, "BridgeGateMSMQAdapter");
                                unregisterMSMQ(name);
                                removeList.add(name);
                            });
                    removeList.forEach(msmqListeners::remove);
                }
            } catch (Exception ex) {
                Log.println(this.getClass(), "Exception checking MSMQ listeners for queues to remove");
            }

            try {
                synchronized (mqSeriesListeners) {
                    // Same collect-then-remove pattern for MQSeries. The map's monitor is held so
                    // registrations holding that monitor cannot interleave with the sweep.
                    ArrayList<String> removeList = new ArrayList<String>();
                    mqSeriesListeners.keySet().stream()
                            .filter(name -> newListMQSeries.get(name) == null)
                            .forEach(name -> {
                                stopServiceWork(name, services, controller, "BridgeGateMQSeriesAdapter");
                                unregisterMQSeries(name);
                                removeList.add(name);
                            });
                    removeList.forEach(mqSeriesListeners::remove);
                }
            } catch (Exception ex) {
                Log.println(this.getClass(), "Exception checking MQ Series listeners for queues to remove");
            } finally {
                // Runs after the MQSeries sweep even if it threw, showing the listeners that
                // remain.
                if(Log.isDebug(this.getClass())){
                    Log.debug(this.getClass(), "ending mqSeriesListeners:");
                    synchronized (mqSeriesListeners) {
                        String key = null;
                        MQSeriesListener value = null;
                        for (Map.Entry<String, MQSeriesListener> entry : mqSeriesListeners.entrySet()) {
                            try {
                                key = entry.getKey();
                                value = entry.getValue();
                                Log.debug(this.getClass(), key + "=" + value.getName() + " - " + value.getRtpName());
                            } catch (Exception ex) {
                                Log.println(this.getClass(), "Exception logging  MQ Series listeners. key=" + key);
                            }
                        }
                    }
                }
            }
            try {
                synchronized (kafkaListeners) {
                    // Kafka sweep, same pattern. The worker group is drained before the listener
                    // is cancelled and removed.
                    ArrayList<String> removeList = new ArrayList<String>();
                    kafkaListeners.keySet().stream()
                            .filter(name -> newListKafka.get(name) == null)
                            .forEach(name -> {
                                stopServiceWork(name, services, controller, "Kafka");
                                unregisterKafka(name);
                                removeList.add(name);
                            });
                    removeList.forEach(kafkaListeners::remove);
                }
            } catch (Exception ex) {
                Log.println(this.getClass(), "Exception checking Kafka listeners for queues to remove");
            }
        }
            // Runs whether or not the completion waits succeeded.
            Log.debug(this.getClass(), "Finished refreshing message queue services");
    }

    private void registerMQSeries(Service svc, BridgeGateMQSeriesAdapter iadapter) {
    }

    /**
     * Builds "account/group/workflow/service/threads", the composite key without its leading queue
     * segment. Unlike string concatenation, a null part throws rather than becoming "null".
     */
    private String formatAsName(Service svc) {
        return Joiner.on("/")
                .join(svc.getAccountName(),
                        svc.getWFGroup(),
                        svc.getContainingWorkflow(),
                        svc.getName(),
                        svc.getMaxConcurrentWorkflowThreads());
    }

    /**
     * Finds the one service in rtScheduleList whose key, rebuilt for the given adapter type,
     * equals name. It then drains that service's worker group: no more work is accepted, the call
     * blocks until running work finishes, then the group is closed. It returns after the first
     * match. Errors for a single service are logged and the scan goes on.
     */
    public void stopServiceWork(String name, ArrayList<Service> rtScheduleList, BridgeGateController bc, String type) {
        if (rtScheduleList != null && bc != null) {
            for (int i = 0; i < rtScheduleList.size(); i++) {
                try {
                    Service svc = rtScheduleList.get(i);
                    if (svc != null) {
                        WorkflowGroup wfGroup = bc.getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
                        if (wfGroup != null && svc.getContainingWorkflow() != null) {
                            Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
                            if (wf != null) {
                                GetData gd = wf.getFirstGetData();
                                if(gd != null) {
                                    com.norsalor.bridgegate.adapter.IAdapter iadapter = gd.getAdapter(wf.getWfSession());
                                    String queueName = null;
                                    // The type strings are adapter class names, such as
                                    // "BridgeGateMSMQAdapter", not the service type names used in
                                    // refreshRealTimeQueues. The name is read only from the
                                    // adapter getter, with no attribute or predefined fallback.
                                    if ("BridgeGateMSMQAdapter".equals(type) && iadapter instanceof BridgeGateMSMQAdapter)
                                        queueName = ((BridgeGateMSMQAdapter) iadapter).getQueueOrTopicName();
                                    else if ("BridgeGateMQSeriesAdapter".equals(type) && iadapter instanceof BridgeGateMQSeriesAdapter)
                                        queueName = ((BridgeGateMQSeriesAdapter) iadapter).getQueueOrTopicName();
                                    else if ("Kafka".equals(type) && iadapter instanceof KafkaAdapter)
                                        queueName = ((KafkaAdapter) iadapter).getTopicName();
                                    // The prefix test is a cheap filter before the full key is
                                    // built.
                                    if (queueName != null && name.startsWith(queueName)) {
                                        String fullName = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                                                + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                                        String key = fullName;
                                        // MQSeries and Kafka keys get the unique-key suffix, as in
                                        // refreshRealTimeQueues. MSMQ and other keys stay as the
                                        // plain composite name.
                                        if ("BridgeGateMQSeriesAdapter".equals(type) && iadapter instanceof BridgeGateMQSeriesAdapter)
                                            key = fullName + "|" + ((BridgeGateMQSeriesAdapter) iadapter).getUniqueSvcKey(gd.getAdapterAttribMap());
                                        else if ("Kafka".equals(type) && iadapter instanceof KafkaAdapter)
                                            key = fullName + "|" + ((KafkaAdapter) iadapter).getUniqueSvcKey(gd.getAdapterAttribMap());
                                        if (Objects.equals(name, key)) {
                                            // Services without a worker group match but have
                                            // nothing to drain.
                                            if (svc.hasWorkerGroup()) {
                                                svc.getWorkerGroup().finishedAddingWork();
                                                svc.getWorkerGroup().waitUntilFinished();
                                                svc.closeWorkerGroup();
                                            }
                                            return;
                                        }
                                    }

                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.warn(this.getClass(), "Exception while stopping workergroup for service:" + name);
                }
            }
        }

    }

    /**
     * Deletes the descriptor "<root>/server/bridgegate/deploy/bridgegate-jms/<name with / as
     * _>-service.xml". The name is used as given with no prefix stripping, so it must be the same
     * bare name that createQueue used in the file name. Returns true only if the file was deleted
     * now.
     */
    public boolean deleteQueue(String queueName) throws Exception {
        boolean retVal = false;
        BridgeGateController bc = BridgeGateController.getInstance();
        String deployDir = bc.getServerRootDir();
        String queueDir = deployDir + File.separator + "server" + File.separator + "bridgegate" + File.separator + "deploy" + File.separator + "bridgegate-jms";
        File file = new File(queueDir);
        // Creates the descriptor directory even when only deleting.
        file.mkdirs();

        String modifiedQueueName = queueName.replace('/', '_');
        String queueFile = queueDir + File.separator + modifiedQueueName + "-service.xml";
        Log.debug(this.getClass(), "deleting Queue for: " + queueName);

        file = new File(queueFile);
        if (file.exists()) {
            Log.debug(this.getClass(), "Queue " + queueName + " exists, deleting");
            // If the immediate delete fails, deletion is scheduled for JVM exit and false is
            // returned.
            retVal = file.delete();
            if (!retVal) {
                file.deleteOnExit();
            }


        } else {
            Log.debug(this.getClass(), "Queue " + queueName + " not found, nothing to delete!");
        }
        return retVal;
    }

    /**
     * Returns only the create result. The delete result is just logged, and createQueue returns
     * false if the new descriptor already exists.
     */
    public boolean modifyQueueName(String originalQueueName, String newQueueName) throws Exception {
        Log.debug(this.getClass(), "Modifying Queue from " + originalQueueName + " to " + newQueueName);
        boolean retVal = deleteQueue(originalQueueName);
        Log.debug(this.getClass(), "Original Queue [" + originalQueueName + "] delete success: " + retVal);
        retVal = createQueue(newQueueName);
        Log.debug(this.getClass(), "New Queue [" + newQueueName + "] create success: " + retVal);
        return retVal;
    }

    /**
     * Writes an mbean descriptor declaring a queue. Returns false for a blank name or an existing
     * file, and never overwrites. Returns true after writing a new one.
     */
    public static boolean createQueue(String queueName) throws Exception {
        BridgeGateController bc = BridgeGateController.getInstance();
        String deployDir = bc.getServerRootDir();
        String queueDir = deployDir + File.separator + "server" + File.separator + "bridgegate" + File.separator + "deploy" + File.separator + "bridgegate-jms";
        File file = new File(queueDir);
        file.mkdirs();

        // Strips one leading "queue/" or "topic/", ignoring case. Both prefixes are 6 characters
        // long. For example, "Queue/a/b" becomes "a/b".
        if (queueName.toLowerCase().startsWith("queue/"))
            queueName = queueName.substring(6);
        else {
            if (queueName.toLowerCase().startsWith("topic/"))
                queueName = queueName.substring(6);
        }
        if (queueName.trim().length() == 0 ) {
            Log.info(JMSManager.class, "Attempting to create unnamed Queue. Ignored");
            return false;
        }

        // Slashes become underscores only in the file name. "a/b" is written to "a_b-service.xml",
        // while the mbean name inside keeps "a/b".
        String modifiedQueueName = queueName.replace('/', '_');
        String queueFile = queueDir + File.separator + modifiedQueueName + "-service.xml";

        Log.debug(JMSManager.class, "Creating Queue xml file for: " + queueName);
        file = new File(queueFile);
        if (file.exists()) {
            Log.debug(JMSManager.class, "Queue xml file [" + queueName + "] already exists");
            return false;
        } else {
            file.createNewFile();
            String pre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n<server>\n  <!-- Destination without a configured SecurityManager or without a \n       a SecurityConf will default to role guest with read=true, write=true,\n       create=false.\n  --> \n\n  <mbean code=\"org.jboss.mq.server.jmx.Queue\"\n\t name=\"jboss.mq.destination:service=Queue,name=";
            String post = "\">\n    <depends optional-attribute-name=\"DestinationManager\">jboss.mq:service=DestinationManager</depends>\n  </mbean>\n   \n</server>";
            //Now actually fill in the xml file.
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            // The name is written into the mbean name attribute, where getDestinations reads it
            // back with DESCRIPTOR_NAME.
            out.write(pre + queueName + post);
            out.flush();
            out.close();
            Log.debug(JMSManager.class, "Queue xml file [" + queueName + "] was just created");
            return true;
        }
    }

    /**
     * Same as createQueue, but the descriptor declares a topic and there is no blank-name check.
     * Queues and topics share the same file names, so a topic and a queue with the same bare name
     * cannot both be created: the second call returns false.
     */
    public static boolean createTopic(String topicName) throws Exception {
        BridgeGateController bc = BridgeGateController.getInstance();
        String deployDir = bc.getServerRootDir();
        String topicDir = deployDir + File.separator + "server" + File.separator + "bridgegate" + File.separator + "deploy" + File.separator + "bridgegate-jms";
        File file = new File(topicDir);
        file.mkdirs();

        if (topicName.toLowerCase().startsWith("queue/"))
            topicName = topicName.substring(6);
        else {
            if (topicName.toLowerCase().startsWith("topic/"))
                topicName = topicName.substring(6);
        }

        String modifiedTopicName = topicName.replace('/', '_');
        String topicFile = topicDir + File.separator + modifiedTopicName + "-service.xml";

        Log.debug(JMSManager.class, "creating Topic for: " + topicName);

        file = new File(topicFile);
        if (file.exists()) {
            Log.debug(JMSManager.class, "Topic " + topicName + " already exists");
            return false;
        } else {
            file.createNewFile();
            String pre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n<server>\n  <!-- Destination without a configured SecurityManager or without a \n       a SecurityConf will default to role guest with read=true, write=true,\n       create=false.\n  --> \n\n  <mbean code=\"org.jboss.mq.server.jmx.Topic\"\n\t name=\"jboss.mq.destination:service=Topic,name=";
            String post = "\">\n    <depends optional-attribute-name=\"DestinationManager\">jboss.mq:service=DestinationManager</depends>\n  </mbean>\n   \n</server>";

            //Now actually fill in the xml file.
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            out.write(pre + topicName + post);
            out.flush();
            out.close();
            Log.debug(JMSManager.class, "Topic " + topicName + " was just created");
            return true;
        }
    }

    /**
     * The destinations that createQueue and createTopic wrote a descriptor for, by name (as in the
     * descriptor's mbean name), each "QUEUE" or "TOPIC" from its mbean code.
     */
    public static Map<String, String> getDestinations() throws Exception {
        // Same directory that createQueue and createTopic use.
        File dir = Paths.get(BridgeGateController.getInstance().getServerRootDir(), "server", "bridgegate", "deploy", "bridgegate-jms").toFile();
        Map<String, String> destinations = new TreeMap<String, String>();
        // Only "-service.xml" files are read, each in full as UTF-8, and only the first match in
        // each file counts. Files without a match are skipped. The TreeMap sorts by name, and a
        // name found in two files keeps the value from the later one.
        for (File file : FileUtil.getFileListing(dir)) {
            if (!file.getName().endsWith("-service.xml")) {
                continue;
            }
            Matcher m = DESCRIPTOR_NAME.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (m.find()) {
                // The kind is upper-cased, so "Queue" is stored as "QUEUE".
                destinations.put(m.group(2), m.group(1).toUpperCase());
            }
        }
        return destinations;
    }

    /**
     * Proxy listener keyed by the bare queue name. Returns true without doing anything if one is
     * already registered. A failure to create the descriptor is only logged. JNDI or JMS failures
     * are wrapped in BridgeGateException with the ERR_JMS_INIT text.
     */
    public boolean registerListenerForProxyQueue(String queueName) throws Exception {
        if (listeners.get(queueName) == null) {
            try {
                createQueue(queueName);
            } catch (Exception e) {
                Log.debug(this.getClass(), "Could not create queue", e);
            }
            Log.debug(this.getClass(), "Destination name is " + queueName);
            Context jndiContext;
            try {
                jndiContext = new InitialContext();
            } catch (NamingException e) {
                e.printStackTrace();
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
            }

            ConnectionFactory connectionFactory;
            Destination dest;
            try {
                connectionFactory =
                        (ConnectionFactory) jndiContext.lookup("ConnectionFactory");
                dest = (Destination) jndiContext.lookup(queueName);
            } catch (Exception e) {
                e.printStackTrace();
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
            }
            try {
                Connection connection = connectionFactory.createConnection();
                // Non-transacted session with AUTO_ACKNOWLEDGE: each message is acknowledged once
                // the listener's onMessage returns normally.
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageConsumer consumer = session.createConsumer(dest);
                JMSProxyListenerThread listener = new JMSProxyListenerThread(queueName);
                consumer.setMessageListener(listener);
                // Delivery to the listener starts only after start(). The connection is stored
                // afterwards, so the map holds only started connections.
                connection.start();

                listeners.put(queueName, connection);
            } catch (JMSException e) {
                e.printStackTrace();
                throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Get-or-create by key, then adds this service's workflow to the listener. That step also runs
     * for an existing listener, on every refresh.
     */
    public boolean registerKafkaListenerForTopic(String topicName, String key, Service svc) throws Exception {
        if (svc == null)
            return false;
        KafkaListener listener = kafkaListeners.get(key);
        if (listener == null) {
            Log.debug(this.getClass(), "Adding new Kafka Listener for RTP Service: " + svc.toString());
            listener = registerKafkaDesintation(topicName, key, svc);
        }
        listener.addWorkflowToExecute(svc);

        return true;
    }

    /**
     * A new listener is stored and started only when it reports a service. Otherwise it is still
     * returned to the caller, but is neither stored nor started.
     */
    private synchronized KafkaListener registerKafkaDesintation(String topicName, String rtpName, Service svc) throws Exception {

        KafkaListener listener = new KafkaListener(topicName, rtpName, svc);
        if (listener.getService() != null) {
            kafkaListeners.put(rtpName, listener);
            listener.start();
        }
        return listener;
    }

    /**
     * Only cancels the listener under the given key. Removing the map entry is left to the caller.
     */
    private synchronized void unregisterKafka(String topicName) {
        KafkaListener listener = kafkaListeners.get(topicName);
        if (listener != null) {
            listener.cancel();
        }
    }


    /**
     * For JMS, the connection under the composite name is reused if present. Otherwise the
     * descriptor is created, with failure only logged, and a new connection opened. For MSMQ the
     * reuse check is left to registerMSMQDestination. Returns false only for a null service.
     */
    public boolean registerListenerForQueue(String queueName, Service svc, boolean isMSMQ) throws Exception {
        if (svc == null)
            return false;
        String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();

        if (!isMSMQ) {
            if (listeners.get(name) == null) {
                Log.debug(this.getClass(), "Adding JMS Listener for RTP Service: " + svc.toString());
                try {
                    createQueue(queueName);
                } catch (Exception e) {
                    Log.debug(this.getClass(), "Could not create queue.  This may not be an error", e);
                }
                registerDesintation(queueName, name, svc);
            }
        } else if (isMSMQ) {

            registerMSMQDestination(queueName, name, svc);
        }
        return true;
    }

    /**
     * The map's monitor makes the lookup and creation one step for code that holds the same
     * monitor, so two callers with the same key do not both create listeners. The composite name
     * is used only for logging. The workflow is added even to an existing listener.
     */
    public boolean registerMQSeriesListenerForQueue(String queueName, String key, Service svc) throws Exception {
        if (svc == null)
            return false;

        String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
        synchronized (mqSeriesListeners) {
            MQSeriesListener listener = mqSeriesListeners.get(key);
            if (listener == null) {
                Log.debug(this.getClass(), "Adding new MQSeries Listener for RTP Service: " + svc.toString() +
                        " name=" + name + "  key=" + key + " JMSManager=" + this.hashCode());
                listener = registerMQSeriesDesintation(queueName, key, svc);

            }
            listener.addWorkflowToExecute(svc);
        }

        return true;
    }

    /**
     * Like the queue path, but it creates a topic descriptor and logs when a connection already
     * exists. Descriptor errors are only printed.
     */
    public boolean registerListenerForTopic(String queueName, Service svc) throws Exception {
        if (svc == null)
            return false;
        String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
        if (listeners.get(name) == null) {
            Log.debug(this.getClass(), "Adding JMS Listener for RTP Service: " + svc.toString());
            try {
                createTopic(queueName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            registerDesintation(queueName, name, svc);
        } else {
            Log.debug(this.getClass(), "JMS Listner already exists for RTP Service: " + svc.toString());
        }
        return true;
    }

    /**
     * Closes every JMS connection, and cancels MSMQ, MQSeries and Kafka listeners without removing
     * their map entries. The result reflects only the JMS part: it turns false once an unregister
     * throws.
     */
    public boolean unregisterAll() {
        boolean success = true;
        for (String queueOrTopicName : listeners.keySet()) {
            try {
                success = success && unregister(queueOrTopicName);
            } catch (Exception e) {
                Log.warn(this.getClass(), "Could not unregister service: " + queueOrTopicName);
                success = false;
            }
        }
        try {
            synchronized (msmqListeners) {
                msmqListeners.keySet().forEach(this::unregisterMSMQ);
            }
        } catch (Exception e) {
            Log.warn(this.getClass(), " unregisterAll error unregistering msmqListeners.");
        }
        try {
            mqSeriesListeners.keySet().forEach(this::unregisterMQSeries);
        } catch (Exception e) {
            Log.warn(this.getClass(), " unregisterAll error unregistering mqSeriesListeners.");
        }

        try {
            kafkaListeners.keySet().forEach(this::unregisterKafka);
        } catch (Exception e) {
            Log.warn(this.getClass(), " unregisterAll error unregistering kafkaListeners.");
        }

        return success;
    }

    /**
     * Closes and removes the connection under the key. Returns true whether or not a connection
     * was found. Closing the connection ends delivery to its message listener.
     */
    public synchronized boolean unregister(String queueOrTopicName) throws Exception {
        Log.debug(this.getClass(), "Attempting to unregister " + queueOrTopicName);
        Connection connection = listeners.get(queueOrTopicName);
        if (connection != null) {
            connection.close();
            listeners.remove(queueOrTopicName);
            Log.debug(this.getClass(), "Attempt to unregister " + queueOrTopicName + " FAILED");
        }
        Log.debug(this.getClass(), "Attempt to unregister " + queueOrTopicName + " SUCCESSFULL");
        return true;
    }

    /**
     * Reuses the listener under rtpName unless it is missing or its keepAlive is false; in either
     * case a new one is created and started. The recomputed name equals rtpName as built in
     * registerListenerForQueue, so the put replaces the stale entry. The workflow is added on
     * every call.
     */
    private MSMQListener registerMSMQDestination(final String queueName, String rtpName, final Service svc) {
        synchronized (msmqListeners) {
            MSMQListener listener = msmqListeners.get(rtpName);
            if (listener == null || !listener.keepAlive) {
                Log.debug(this.getClass(), "Adding new MSMQ Listener for RTP Service: " + svc.toString());
                listener = new MSMQListener(queueName, rtpName, svc);

                String name = queueName + "/" + svc.getAccountName() + "/" + svc.getWFGroup() + "/"
                        + svc.getContainingWorkflow() + "/" + svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
                msmqListeners.put(name, listener);
                listener.start();
            }
            listener.addWorkflowToExecute(svc);
            return listener;
        }
    }

    /**
     * Only cancels. Callers remove the map entry themselves.
     */
    private void unregisterMSMQ(String queueName) {
        synchronized (msmqListeners) {
            MSMQListener listener = msmqListeners.get(queueName);
            if (listener != null) {
                listener.cancel();
            }
        }
    }

    /**
     * Synchronized on this, and reached from registerMQSeriesListenerForQueue while that method
     * holds the map's monitor. A listener is stored and started only if it reports a service.
     */
    private synchronized MQSeriesListener registerMQSeriesDesintation(final String queueName, String rtpName, final Service svc) throws Exception {
        MQSeriesListener newMQSeriesListener = new MQSeriesListener(queueName, rtpName, svc);
        if (newMQSeriesListener.getService() != null) {
            Log.debug(this.getClass(), "Registering new MQSeries Listener for RTP Service: " + svc.toString() + " Key: " + rtpName);
            mqSeriesListeners.put(rtpName, newMQSeriesListener);
            newMQSeriesListener.start();
            Log.debug(this.getClass(), () -> "Started  MSMQ Listener for RTP Service: rtpName=" + rtpName + " Listener=" + newMQSeriesListener.hashCode() + " JMSManager=" + this.hashCode());
        }
        return newMQSeriesListener;
    }

    /**
     * Only cancels the MQSeries listener under the key. The sweeps and removeRunningService remove
     * the entry.
     */
    private synchronized void unregisterMQSeries(String queueName) {
        MQSeriesListener listener = mqSeriesListeners.get(queueName);
        if (listener != null) {
            listener.cancel();
        }
    }

    /**
     * Looks up "ConnectionFactory" and the destination in JNDI. It then opens an
     * auto-acknowledging consumer that feeds a JMSListenerThread for the service, and stores the
     * started connection under rtpName. Each failure is wrapped in BridgeGateException with the
     * ERR_JMS_INIT text.
     */
    private synchronized boolean registerDesintation(String queueName, String rtpName, Service svc) throws Exception {
        Log.debug(this.getClass(), "Destination name is " + queueName);
        Context jndiContext;
        try {
            jndiContext = new InitialContext();
        } catch (NamingException e) {
            e.printStackTrace();
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
        }

        ConnectionFactory connectionFactory;
        Destination dest;
        try {
            connectionFactory =
                    (ConnectionFactory) jndiContext.lookup("ConnectionFactory");
            dest = (Destination) jndiContext.lookup(queueName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
        }

        try {
            Connection connection = connectionFactory.createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(dest);
            JMSListenerThread listener = new JMSListenerThread(queueName, svc);
            consumer.setMessageListener(listener);
            connection.start();
            listeners.put(rtpName, connection);
            return true;
        } catch (JMSException e) {
            e.printStackTrace();
            throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_JMS_INIT") + e.getMessage(), e);
        }
    }

    public void refreshRealTimeQueuesAsync() {
        refreshRealTimeQueuesAsync(BridgeGateController.getInstance());
    }

    /**
     * Runs the refresh through ConcurrentUtil.blocking. Any exception is logged rather than passed
     * to the caller.
     */
    public void refreshRealTimeQueuesAsync(BridgeGateController controller) {
        ConcurrentUtil.blocking(() -> {
            try {
                refreshRealTimeQueues(controller);
            } catch (Exception e) {
                Log.warn(this.getClass(), "Could not refresh message queue services");
                Log.debug(this.getClass(), e);
            }
        });
    }

    /**
     * Reloads the controller's workflow group map before refreshing, so the workflow lookups see
     * current definitions. Any Throwable, not only an Exception, is logged.
     */
    public void refreshRealTimeQueuesThreaded() {
        ConcurrentUtil.blocking(() -> {
            try {
                BridgeGateController bc = BridgeGateController.getInstance();
                bc.loadWfGroupMap();
                Log.info(this.getClass(), "refreshRealTimeQueuesThreaded:");
                getInstance().refreshRealTimeQueues();
            } catch (Throwable th) {
                Log.warn(this.getClass(), th.getMessage(), th);
            }
        });
    }

    /**
     * Returns the live map itself. Callers see later changes, and their changes affect this
     * manager.
     */
    public Map<String, MQSeriesListener> getMqSeriesListeners() {
        return mqSeriesListeners;
    }

    /**
     * Matches the key ignoring case, then cancels and removes the listener. The map's monitor is
     * held so the removal does not interleave with a sweep.
     */
    public void removeRunningService(String keyName) {
        if(mqSeriesListeners != null){
            synchronized (mqSeriesListeners) {
                mqSeriesListeners.keySet().stream()
                        .filter(name -> keyName != null && keyName.equalsIgnoreCase(name))
                        .forEach(name -> {
                            unregisterMQSeries(keyName);
                            mqSeriesListeners.remove(keyName);
                        });
            }
        }
    }
    /**
     * Cancels and removes any Kafka listener whose key equals keyName ignoring case. Errors are
     * only logged at debug level.
     */
    public void removeRunningKafkaService(String keyName) {
        try {
            if(kafkaListeners != null){
                synchronized (kafkaListeners){
                    kafkaListeners.keySet().stream()
                            .filter(name -> keyName != null && keyName.equalsIgnoreCase(name))
                            .forEach(name -> {
                                unregisterKafka(name);
                                kafkaListeners.remove(name);
                            });
                }
            }
        }catch (Exception ex){
            Log.debug(this.getClass(), " Error removing  Kafka listener for key=" + keyName);
        }
    }
    /**
     * The listener argument is ignored. Only the key decides what is removed.
     */
    @Deprecated
    public void removeRunningService(String keyName, MQSeriesListener objectThread){
        removeRunningService(keyName);
    }


    /**
     * Finds the first MSMQ key equal, ignoring case, to the listener's rtpName, then cancels that
     * listener and removes its entry. Does nothing if no key matches.
     */
    public void close(MSMQListener listener) {
        if(msmqListeners != null){
            String rtpName = listener.getRtpName();
            synchronized (msmqListeners) {
                String key = null;
                for ( String name : msmqListeners.keySet()) {
                    if(name.equalsIgnoreCase(rtpName)){
                        key = name;
                        break;
                    }
                }
                if(key != null){
                    unregisterMSMQ(key);
                    msmqListeners.remove(key);
                }
            }
        }
    }

    /**
     * The type strings are the service type names used in refreshRealTimeQueues. Returns the
     * chosen map's toString, or an empty string for any other type.
     */
    public String getRunningServices(String type){
        String retVal = "";
        if ("BridgeGateMQSeries".equals(type)) {
            synchronized (mqSeriesListeners) {
                retVal = mqSeriesListeners.toString();
            }
        }else if ("BridgeGateMSMQ".equals(type) ) {
            synchronized (msmqListeners) {
                retVal = msmqListeners.toString();
            }
        }else if ("BridgeGateJMS".equals(type)) {
            synchronized (listeners) {
                retVal = listeners.toString();
            }
        }else if("Kafka".equals(type)){
            synchronized (kafkaListeners){
                retVal = kafkaListeners.toString();
            }
        }
        return retVal;
    }
}
