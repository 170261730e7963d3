/*
 * getSVLoop starts from the top loop with no sisters and an empty path. viewList groups a list's
 * items by kind and name in first-seen order, checks that every member of a group has the first
 * one's signature, and recurses into loops and both sides of conditional fields. The path list is
 * shared by the whole walk and used as a stack, so at any moment it names the chain of groups
 * above the item being checked. Loops and conditional fields in the view are clones, while fields
 * are the template's own objects.
 */
package com.norsalor.bridgegate.gui.validation;

import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the structure view of an outbound loop: items of one kind that share a name at the same
 * level are shown once. The first one stands for the group and the others become its sisters, so
 * validation set on the shown item can be copied to all of them (copyValidationToSisters). Items
 * of a group must have the same structure; otherwise an InconsistentStructureException names the
 * first one that differs. The template itself is not changed, apart from the sister lists.
 */
public class StructureViewBuilder {

    public static Loop getSVLoop(Loop loop) throws InconsistentStructureException {
        return viewLoop(loop, new ArrayList<Loop>(), new ArrayList<ErrorPathEntry>());
    }

    private static Loop viewLoop(Loop loop, List<Loop> sisters, List<ErrorPathEntry> path) throws InconsistentStructureException {
        // The clone's sister list is emptied and refilled with the group, which includes the loop
        // itself.
        Loop view = (Loop) loop.clone();
        view.getSisterLoops().clear();
        for (Loop sister : sisters) {
            view.addSisterLoop(sister);
        }
        view.setFieldList(viewList(loop.getFieldList(), path));
        return view;
    }

    private static ArrayList viewList(List<?> items, List<ErrorPathEntry> path) throws InconsistentStructureException {
        Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
        // A null field list gives an empty view list.
        for (Object item : items == null ? new ArrayList<Object>() : items) {
            // Kind and name together form the key, so a loop and a field both called "Line" stay
            // apart; e.g. a field ORDER_NO gives "field:ORDER_NO".
            String key = entry(item).entryType + ":" + entry(item).entryName;
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Object>());
            }
            groups.get(key).add(item);
        }
        ArrayList view = new ArrayList();
        for (List<Object> group : groups.values()) {
            Object first = group.get(0);
            // Pushed here and popped at the end of the group; on a mismatch the top entry is
            // swapped for the differing item, so the exception's path ends at it.
            path.add(entry(first));
            for (Object other : group) {
                // For example, two loops "Line", one holding fields A and B and the other A and C,
                // give "loop:Line(field:A()field:B())" and "loop:Line(field:A()field:C())", which
                // differ.
                if (!signature(other).equals(signature(first))) {
                    path.set(path.size() - 1, entry(other));
                    throw new InconsistentStructureException(path);
                }
            }
            if (first instanceof Loop) {
                List<Loop> sisters = new ArrayList<Loop>();
                for (Object o : group) {
                    sisters.add((Loop) o);
                }
                view.add(viewLoop((Loop) first, sisters, path));
            } else if (first instanceof ConditionalFields) {
                ConditionalFields cf = (ConditionalFields) ((ConditionalFields) first).clone();
                // The if side is checked under the ifSide entry; the top entry is then replaced
                // with an elseSide entry named by getElseFieldListName, so errors in the else list
                // point to that side.
                cf.setFieldList(viewList(((ConditionalFields) first).getFieldList(), path));
                path.set(path.size() - 1, new ErrorPathEntry(cf.getElseFieldListName(), ErrorPathEntryType.elseSide));
                cf.setElseFieldList(viewList(((ConditionalFields) first).getElseFieldList(), path));
                view.add(cf);
            } else {
                if (first instanceof Field) {
                    // Sisters are attached to the template's first Field, skipping itself; the
                    // contains check keeps a repeated build from adding the same sister twice.
                    for (Object o : group.subList(1, group.size())) {
                        if (!((Field) first).getSisterFields().contains(o)) {
                            ((Field) first).addSisterField((Field) o);
                        }
                    }
                }
                view.add(first);
            }
            path.remove(path.size() - 1);
        }
        return view;
    }

    private static ErrorPathEntry entry(Object item) {
        if (item instanceof Loop) {
            return new ErrorPathEntry(((Loop) item).getDescription(), ErrorPathEntryType.loop);
        }
        if (item instanceof ConditionalFields) {
            ConditionalFields cf = (ConditionalFields) item;
            return new ErrorPathEntry(cf.getCondition() == null ? null : cf.getCondition().getName(), ErrorPathEntryType.ifSide);
        }
        // Anything that is neither loop nor conditional is treated as a field, named by its
        // description or else its toString.
        return new ErrorPathEntry(item instanceof Field ? ((Field) item).getDescr() : String.valueOf(item), ErrorPathEntryType.field);
    }

    /** The kinds and names of the item and everything below it. */
    private static String signature(Object item) {
        StringBuilder sb = new StringBuilder();
        ErrorPathEntry e = entry(item);
        // Format is kind:name( children ), with '|' between the if and else children; a
        // conditional C with field X on the if side and nothing else gives "ifSide:C(field:X()|)".
        sb.append(e.entryType).append(':').append(e.entryName).append('(');
        if (item instanceof Loop) {
            for (Object child : ((Loop) item).getFieldList()) {
                sb.append(signature(child));
            }
        } else if (item instanceof ConditionalFields) {
            ConditionalFields cf = (ConditionalFields) item;
            for (Object child : cf.getFieldList() == null ? new ArrayList<Object>() : cf.getFieldList()) {
                sb.append(signature(child));
            }
            sb.append('|');
            for (Object child : cf.getElseFieldList() == null ? new ArrayList<Object>() : cf.getElseFieldList()) {
                sb.append(signature(child));
            }
        }
        return sb.append(')').toString();
    }
}
