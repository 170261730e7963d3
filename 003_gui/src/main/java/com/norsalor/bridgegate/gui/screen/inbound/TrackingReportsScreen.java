/*
 * Edits one header entry of the inbound template held in the session: the off/on radio choice and,
 * when on, insert or update are written straight into the template header under
 * CREATE_DOCUMENT_REPORT. The constructor builds the widgets and one listener that all four radios
 * share. populateTemplateProperties loads the selected template into itMaint and sets the widgets
 * from its header. Until it has run, itMaint is null and every click is ignored. After each change
 * the listener calls it again, so the widgets are redrawn from what the header now holds.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The tracking reports tab of an inbound template: whether translating it creates a document
 * report, and whether that report is inserted or updates an earlier one. The choice is the
 * CREATE_DOCUMENT_REPORT header value (INSERT or UPDATE, missing for off) that the Translator
 * reads.
 */
public class TrackingReportsScreen extends InboundScreenBase {
    Composite tempPropertiesComposite;
    Button btnDoNotUseTrackingReports;
    Button btnUseTrackingReports;
    Button btnInsert;
    Button btnUpdate;
    /**
     * Set only by populateTemplateProperties from the session, so the listener writes into
     * whichever template was loaded last.
     */
    InboundTemplateMaintenance itMaint;

    public TrackingReportsScreen(TabFolder tabFolder, TabItem tabItem) {
        System.out.println("<TrackingReportsScreen> loading...");
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // With both expand flags on, the content is stretched to the viewport but never below 290
        // by 120, and scrollbars appear once the tab is smaller than that.
        scroller.setMinWidth(290);
        scroller.setMinHeight(120);
        tempPropertiesComposite = new Composite(scroller, SWT.BORDER);
        tempPropertiesComposite.setLayout(new FormLayout());

        btnDoNotUseTrackingReports = createRadio("BTN_DO_NOT_USE_REPORTING", null, 10);
        btnUseTrackingReports = createRadio("BTN_USE_REPORTING", btnDoNotUseTrackingReports, 10);
        // The insert/update pair sits in its own composite so the two radio groups are independent.
        Composite modeComposite = new Composite(tempPropertiesComposite, SWT.NONE);
        modeComposite.setLayout(new FormLayout());
        FormData data = new FormData();
        data.top = new FormAttachment(btnUseTrackingReports, 5);
        // Indented 25, against the radios' 10, so the insert/update choice shows as belonging
        // under the use radio.
        data.left = new FormAttachment(0, 25);
        modeComposite.setLayoutData(data);
        btnInsert = new Button(modeComposite, SWT.RADIO);
        btnInsert.setText(LocalizedText.getLocalizedString("LBL_INSERT_TRACKING_REPORT"));
        btnUpdate = new Button(modeComposite, SWT.RADIO);
        btnUpdate.setText(LocalizedText.getLocalizedString("LBL_UPDATE_TRACKING_REPORT"));
        data = new FormData();
        data.top = new FormAttachment(btnInsert, 5);
        btnUpdate.setLayoutData(data);

        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                try {
                    // SWT sends Selection to the radio being cleared as well as to the one being
                    // set. Going from insert to update, for example, fires on insert with
                    // getSelection false, which returns here, and then on update, which writes
                    // UPDATE.
                    if (itMaint == null || !((Button) e.widget).getSelection())
                        return;
                    if (e.widget == btnDoNotUseTrackingReports) {
                        // Removing the header key is what turns tracking reports off.
                        itMaint.getTemplateHeader().remove("CREATE_DOCUMENT_REPORT");
                    } else {
                        // Reached for the use radio and for insert or update. If use is chosen
                        // while neither mode is selected, btnUpdate reads false and the mode
                        // becomes INSERT.
                        itMaint.getTemplateHeader().put("CREATE_DOCUMENT_REPORT", btnUpdate.getSelection() ? "UPDATE" : "INSERT");
                    }
                    // Reloads from the session and enables or disables the mode radios to match
                    // the new state.
                    populateTemplateProperties();
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        };
        btnDoNotUseTrackingReports.addListener(SWT.Selection, listener);
        btnUseTrackingReports.addListener(SWT.Selection, listener);
        btnInsert.addListener(SWT.Selection, listener);
        btnUpdate.addListener(SWT.Selection, listener);

        scroller.setContent(tempPropertiesComposite);
        tabItem.setControl(scroller);
    }

    private Button createRadio(String key, Button above, int offset) {
        Button button = new Button(tempPropertiesComposite, SWT.RADIO);
        button.setText(LocalizedText.getLocalizedString(key));
        FormData data = new FormData();
        // The first radio hangs from the top edge by offset, and each later one sits 5 pixels
        // below the button passed as above.
        data.top = above == null ? new FormAttachment(0, offset) : new FormAttachment(above, 5);
        data.left = new FormAttachment(0, 10);
        button.setLayoutData(data);
        return button;
    }

    /** Loads the tracking report setting of the selected inbound template into the widgets. */
    public void populateTemplateProperties() {
        itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        Object mode = itMaint == null ? null : itMaint.getTemplateHeader().get("CREATE_DOCUMENT_REPORT");
        // Only the exact strings INSERT or UPDATE count as on. A missing key or any other value,
        // such as lowercase insert, shows as off with both mode radios cleared.
        boolean use = "INSERT".equals(mode) || "UPDATE".equals(mode);
        btnUseTrackingReports.setSelection(use);
        btnDoNotUseTrackingReports.setSelection(!use);
        // The mode radios can be used only while reports are on.
        btnInsert.setEnabled(use);
        btnUpdate.setEnabled(use);
        btnInsert.setSelection("INSERT".equals(mode));
        btnUpdate.setSelection("UPDATE".equals(mode));
    }
}
