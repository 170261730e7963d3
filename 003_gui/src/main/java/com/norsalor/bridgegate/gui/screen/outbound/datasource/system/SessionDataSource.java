/*
 * Edits a mapping that reads a session-data item, either typed into an editable combo or picked
 * from it, and that can be tied to a workflow item chosen through a wizard. The workflow item's id
 * and location are kept in wfItemId and wfLocation. When both are present, the published mapping
 * is a SessionMappingData that carries them; otherwise it carries only the map name. List picks,
 * focus loss, mouse presses on the combo and a return from the wizard all call publish with a
 * newly built mapping.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.system;

import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class SessionDataSource extends SourceMappingComposite<SystemMappingData> {

    /**
     * Placeholder text, localized once when the class loads; a combo showing it, or showing blank
     * text, counts as having no selection.
     */
    private static final String defaultValue = LocalizedText.getLocalizedString("SELECT");

    // Make a reference to this so we can still reference java's "this" elsewhere
    private final SessionDataSource self = this;

    private Label lblSourceName;
    private Combo cmbSourceName;
    private Button btnEllipsis;

    /**
     * Set together from the wizard or from a saved SessionMappingData, and cleared together when a
     * list entry is picked.
     */
    private Option<String> wfItemId;
    private Option<String> wfLocation;


    public SessionDataSource(final Composite parent,
                             final Option<SystemMappingData> initial) {
        super(parent);
        init(initial);
    }


    @Override
    public Option<MappingData> getMappingData() {
        String selected = cmbSourceName.getText().trim();
        if (selected.isEmpty() || defaultValue.equals(selected)) {
            return None.of();
        }
        // Both loops run at most once and return on the first pass, so the id and location are
        // attached only when both are present; otherwise the code falls through to a mapping with
        // the map name alone. The text is used as trimmed, not converted to a core map name.
        for (String itemId : wfItemId) {
            for (String location : wfLocation) {
                MappingData data = new SessionMappingData(itemId, location, Utils.getMapName("SESSION_DATA", selected));
                return Some.of(data);
            }
        }
        MappingData data = new SessionMappingData(Utils.getMapName("SESSION_DATA", selected));
        return Some.of(data);
    }



    @Override
    protected void createWidgets(Option<SystemMappingData> initial) {
        lblSourceName = createLabel("LBL_SOURCE_NAME");
        cmbSourceName = createEditableCombo(
                Arrays.asList(OutboundController.getMapNameComboValues("SESSION_DATA")),
                None.STRING);
        // Shows the saved source name in localized form, or the placeholder when there is no
        // initial mapping.
        cmbSourceName.setText(Utils.getLocalizedMapName(initial.flatMap(SystemMappingData.sourceName()).getOrElse(defaultValue)));
        cmbSourceName.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Picking an entry from the list discards any workflow item chosen earlier.
                wfItemId = None.of();
                wfLocation = None.of();
                publish(getMappingData());
            }
        });

        cmbSourceName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                // Publishes typed text when the user leaves the combo, since typing alone fires no
                // selection.
                publishManuallyEnteredMappingData();
            }
        });

        // Registered after the typed selection listener, so on a list pick the workflow item is
        // cleared first and this listener then publishes again with the core map name.
        cmbSourceName.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                publishManuallyEnteredMappingData();
            }
        });
        cmbSourceName.addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event e) {
                publishManuallyEnteredMappingData();
            }
        });


        btnEllipsis = new Button(this, SWT.PUSH);
        btnEllipsis.setText("...");
        btnEllipsis.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                try {
                    // The wizard receives the combo under TXT_REMOTE and an empty response map
                    // under OBJECT; once its constructor returns, the map is read for WF_ITEM_ID
                    // and WF_ITEM_LOCATION.
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    Map<String, String> response = new HashMap<String, String>();
                    props.put("TXT_REMOTE", cmbSourceName);
                    props.put("SOURCE", "OUTBOUND");
                    props.put("OBJECT", response);
                    new WFSessionVarWizard1(props);
                    System.out.println("Done getting session var: " + props.get("OBJECT"));

                    self.wfItemId = Option.of(response.get("WF_ITEM_ID"));
                    self.wfLocation = Option.of(response.get("WF_ITEM_LOCATION"));
                    publish(getMappingData());
                } catch (Throwable t) {
                    // Any Throwable from the wizard or from publishing is shown in an
                    // ExceptionScreen and does not leave the listener.
                    new ExceptionScreen(t);
                }
            }
        });

        // Initialise
        wfItemId = None.of();
        wfLocation = None.of();

        // The fields are filled only when the initial mapping is a SessionMappingData; for other
        // kinds safeCast yields nothing and the body is skipped.
        for (SystemMappingData system : initial) {
            for (SessionMappingData mapping : GeneralUtil.safeCast(system, SessionMappingData.class)) {
                wfItemId = mapping.getItemId();
                wfLocation = mapping.getItemLocation();
                cmbSourceName.setText(Utils.getLocalizedMapName(system.getSourceName()));
            }
        }
    }


    @Override
    public void layoutWidgets() {
        lblSourceName.setLayoutData(getPosition(0, 10));
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        // The button is pinned to the top right with a 10-pixel margin, and the combo's right edge
        // is attached to it with a 1-pixel gap.
        data.right = new FormAttachment(100, -10);
        btnEllipsis.setLayoutData(data);
        data = getPosition(0, 145);
        data.right = new FormAttachment(btnEllipsis, -1);
        cmbSourceName.setLayoutData(data);

        layout(true);
    }


    public void publishManuallyEnteredMappingData() {
        // Converts the shown text back to a core map name before comparing it with the
        // placeholder.
        String selected = Utils.getCoreMapName(cmbSourceName.getText().trim());
        if (selected.isEmpty() || defaultValue.equals(selected)) {
            publish(None.<MappingData>of());
        } else {
            // Without a complete workflow item, a plain SESSION_DATA SystemMappingData is
            // published; if both ids are present, the loop replaces it with a SessionMappingData
            // that carries them.
            MappingData data = new SystemMappingData("SESSION_DATA", selected);
            for (String itemId : wfItemId) {
                for (String location : wfLocation) {
                    data = new SessionMappingData(itemId, location, Utils.getMapName("SESSION_DATA", selected));
                }
            }
            publish(Some.of(data));
        }
    }


}
