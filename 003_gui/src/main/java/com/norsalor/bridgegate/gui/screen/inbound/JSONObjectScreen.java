/*
 * Builds the editor for a JSON object node in the inbound template tree. It shows a tab holding a
 * scrollable properties composite whose single name box writes straight into the Record behind the
 * tree item, next to a help pane sized from a stored position. A rename updates the tree label. It
 * also uses the current InboundSash, taken from the session, to keep the template's root-record
 * override combo and root element properties in step.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class JSONObjectScreen extends InboundScreenBase {

    // composite holding the JSON object's properties
    private static class JSONObjectComposite extends BridgeGateComposite {

        /**
         * The constructor stores this same instance as the tree item's data, so edits here change
         * the model without a save step.
         */
        private final com.norsalor.bridgegate.Record jsonObject;
        private final Text txtName;

        // define invalid characters for name field
        private static final Set<Character> invalidNameCharacters = new HashSet<>();
        static {
            // Handed to createValidatingText as the set of characters the name may not contain.
            invalidNameCharacters.add('/');
        }

        public JSONObjectComposite(
                final Composite parent,
                final com.norsalor.bridgegate.Record object,
                final TreeItem item)
        {
            super(parent, SWT.NONE);
            jsonObject = object;

            this.setLayout(new FormLayout());

            setLabelPosition(createLabel("LBL_NAME"), null);
            txtName = createValidatingText(jsonObject.getName(), invalidNameCharacters);
            txtName.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(final ModifyEvent event) {
                    String oldName = jsonObject.getName();
                    String newName = txtName.getText();
                    // An empty box stores the localized UNNAMED text in the model but leaves the
                    // tree label blank.
                    if (newName.isEmpty()) {
                        newName = LocalizedText.getLocalizedString("UNNAMED");
                        if (item != null) item.setText("");
                    } else {
                        if (item != null) item.setText(newName);
                    }

                    // save name to the model
                    if (jsonObject != null) jsonObject.setName(newName);

                    // The sash is only touched on a real change; the session's current sash must
                    // be an InboundSash, or the cast throws.
                    if (!oldName.equals(newName)) {
                        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");

                        InboundSash inboundSash = (InboundSash)currentSash;

                        // keep the root record override in step with the renamed object
                        String str = inboundSash.templatePropertiesScreen.cmbXMLOverrideRootRecord.getText();
                        // If the override combo was showing the old name, its choices are
                        // repopulated first, then the new name is recorded in DataProvider and
                        // shown in the combo.
                        if (str != null && str.trim().length() > 0 && str.equals(oldName)) {
                            inboundSash.templatePropertiesScreen.populateRootElementProperties();
                            DataProvider.setOverrideRootElementName(newName);
                            inboundSash.templatePropertiesScreen.cmbXMLOverrideRootRecord.setText(newName);
                        }
                        // refresh root element properties
                        inboundSash.templatePropertiesScreen.populateRootElementProperties();
                    }
                }
            });
            setTextPosition(txtName, null, false);

            layout();
        }
    }

    /****************************************************************************************
     *
     * CONSTRUCTOR: JSONObjectScreen()
     * DESCR: Used to define the JSON Object attributes
     *
     ****************************************************************************************/
    public JSONObjectScreen(Tree tree, TreeItem item, SashForm centerSash) {
        Log.debug(this.getClass(), "Loading JSON Object Screen");

        // Create tabbed folder for our screen
        TabFolder tabFolder  = new TabFolder(centerSash, SWT.TOP);

        // Create a tab item
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_OBJECT_PROPERTIES"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // Create ScrolledComposite
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

        // populate screen
        com.norsalor.bridgegate.Record obj;
        // A tree item whose data is not a Record gets a new Record attached, so the composite
        // always has a model to edit.
        Object data = item.getData();
        if (data instanceof com.norsalor.bridgegate.Record) {
            obj = (com.norsalor.bridgegate.Record)data;
            item.setData(obj); //refresh data for item
        } else {
            obj = new com.norsalor.bridgegate.Record();
            item.setData(obj);
        }
        Composite objectProperties = new JSONObjectComposite(scroller, obj, item);

        // set data into sash, then reset size
        scroller.setContent(objectProperties);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Scroll bars appear once the visible area is smaller than 415 by 550.
        scroller.setMinWidth(415);
        scroller.setMinHeight(550);
        tabItem.setControl(scroller);

        // add help text to centerSash
        String registryKey = "/bridgegate/client/4.0/inbound/JSONObjectScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/jsonobject.html", registryKey, true);

        // set sash sizing from the stored help screen position
        int y = Utils.getHelpScreenPosition(registryKey, "45");
        centerSash.setWeights(new int[]{(100-y), y});

        // change the screen to the current style
        Utils.changeStyles(objectProperties);
        Utils.changeStyles(centerSash);
    }
}
