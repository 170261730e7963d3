/*
 * Hands out workflow items by type name. A fixed, immutable table holds one prototype per type
 * string, and each lookup returns a clone of that prototype, so callers never get the shared
 * instance. The second lookup reads the type from the "ACTION" entry of an attribute map and then
 * copies the whole map onto the clone. An unknown or null type gives null rather than an
 * exception.
 */
package com.norsalor.bridgegate.workflow;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WorkflowFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The holder idiom builds the prototype table on the first call to getItemMap, under the JVM's
     * class-initialisation lock. Guava's builder throws on a duplicate key, so each type string
     * may appear only once.
     */
    private static class MapHolder {
        public static final Map<String, IWorkflowItem> itemMap = ImmutableMap.<String, IWorkflowItem>builder()
                .put("GET_DATA", new GetData())
                .put("ACTION", new ActionItem())
                .put("TRANSLATE", new Translate())
                .put("SEND_DATA", new SendData())
                .put("CALL_PLUGIN", new CallPlugin())
                .put("CALL_WORKFLOW", new CallWorkflow())
                .put("SORT_DATA", new SortData())
                .put("ITEM_LIST", new ItemList())
                .put("LOOP_ITEM", new LoopItem())
                .put("ELSE_ITEM_LIST", new ElseItemList())
                .put("ERROR_HANDLER", new ErrorHandler())
                .put("SCHEDULE_WORKFLOW", new ScheduleWorkflow())
                .put("VARIABLE_ITEM", new VariableItem())
                .put("TRADING_PARTNER_LOOKUP", new TradingPartnerItem())
                .put("COMMENT", new CommentItem())
                .put("TRACKING_REPORT_ITEM", new TrackingReportItem()).build();
    }

    private WorkflowFactory() {
    }

    private static Map<String, IWorkflowItem> getItemMap() {
        return MapHolder.itemMap;
    }

    /**
     * Returns null for a null or unregistered type. Otherwise it returns the result of clone() on
     * the registered prototype, so changes made by the caller do not reach the map entry.
     */
    public static IWorkflowItem getWfItem(String itemType) {
        IWorkflowItem retItem = null;

        if (itemType != null) {
            IWorkflowItem wfItem = getItemMap().get(itemType);

            if (wfItem != null) {
                retItem = (IWorkflowItem) wfItem.clone();
            }
        }

        return retItem;
    }

    /**
     * The "ACTION" attribute holds the item type. For example, {"ACTION"="SEND_DATA", ...} yields
     * a SendData clone carrying all those attributes. Attributes are applied only when the type
     * resolved.
     */
    public static IWorkflowItem getWfItem(HashMap<String, String> itemAttMap) {
        String type = itemAttMap.get("ACTION");
        IWorkflowItem wfItem = getWfItem(type);

        if (wfItem != null) {
            wfItem.setAttribs(itemAttMap);
        }

        return wfItem;
    }
}
