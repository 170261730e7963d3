package com.norsalor.bridgegate.gui.screen.outbound.datasource;

import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.UpdateListener;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the panes that pick the source of a mapping. A subclass builds its widgets in
 * createWidgets, places them in layoutWidgets and calls publish whenever the user changes the
 * mapping; the update listeners then get the previous and the new mapping.
 *
 * @param <T> the kind of mapping the pane starts from
 */
public abstract class SourceMappingComposite<T extends MappingData> extends BridgeGateComposite {

    private final List<UpdateListener<Option<MappingData>>> listeners = new ArrayList<UpdateListener<Option<MappingData>>>();
    /**
     * The last published mapping, starting from the initial one; it becomes oldValue on the next
     * publish.
     */
    private Option<MappingData> current;

    public SourceMappingComposite(Composite parent) {
        this(parent, SWT.NONE);
    }

    public SourceMappingComposite(Composite parent, int style) {
        super(parent, style);
    }

    /** Builds and places the widgets for the initial mapping; subclasses call it from their constructor. */
    protected void init(Option<T> initial) {
        // Only widens Option<T> to Option<MappingData>.
        current = initial.flatMap(Functions.<MappingData, MappingData>to(MappingData.class));
        // The superclass constructor does not call init, so a subclass sets any fields its panes
        // need before calling it.
        createWidgets(initial);
        layoutWidgets();
    }

    /** The mapping the widgets show now; None when nothing is mapped. */
    public abstract Option<MappingData> getMappingData();

    protected abstract void createWidgets(Option<T> initial);

    public abstract void layoutWidgets();

    public void addUpdateListener(UpdateListener<Option<MappingData>> listener) {
        listeners.add(listener);
    }

    protected void publish(Option<MappingData> newValue) {
        // No comparison is made; publishing an unchanged mapping still notifies every listener.
        Option<MappingData> oldValue = current;
        current = newValue;
        // Listeners are called on a copy, so one added during notification is not called this time
        // and does not break the loop.
        for (UpdateListener<Option<MappingData>> listener : new ArrayList<UpdateListener<Option<MappingData>>>(listeners)) {
            listener.valueChanged(oldValue, newValue);
        }
    }

    /** Passes the changes of a child pane on as changes of its parent pane. */
    public static class ChildUpdated implements UpdateListener<Option<MappingData>> {

        private final SourceMappingComposite<?> parent;

        public ChildUpdated(SourceMappingComposite<?> parent) {
            this.parent = parent;
        }

        @Override
        public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
            // The child's oldValue is dropped; the parent reports its own last value as the old
            // one.
            parent.publish(newValue);
        }
    }
}
