package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Ordering;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/***
 * 
 * JSON Loop Screen, It allows to setup a new template for loop
 */
public class JSONLoopScreen extends LoopScreen {

    /**
     * Form for a JSON loop: description, optional loop record, empty-record action, four
     * suppression checkboxes and the loop-type view form, each bound to the enclosing screen's
     * loop.
     */
    private class JSONLoopComposite extends BridgeGateComposite {

        private Combo cmb;
        private Button btnSuppressArray;
        private Button btnSuppressArrayNameAndBraces;
        private Button btnSuppressArrayNameOnly;
        private Button btnSuppressBraces;

        /**
         * Widgets are created before they are laid out, because layoutWidgets anchors each control
         * to one built earlier.
         */
        public JSONLoopComposite(Composite parent) {
            super(parent, SWT.NONE);
            createWidgets();
            layoutWidgets();
        }

        public void createWidgets() {
            txtDescription = createText("");
            txtDescription.addFocusListener(new FocusAdapter() {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
                 */
                @Override
                public void focusLost(FocusEvent event) {
                    saveDescriptionSelection();
                }
            });

            // Read-only, so the user can pick only from the listed entries and cannot type a
            // record type.
            cmbInboundRecordType = new LocalizedCombo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
            cmbInboundRecordType.add("RECORD_LOOP_CONTROL");

            cmb = createEmptyRecordActionCombo();
            btnSuppressArray = createSuppressArrayCheckbox();
            btnSuppressArrayNameAndBraces = createSuppressArrayNameAndBracesCheckbox();
            btnSuppressArrayNameOnly = createSuppressArrayNameOnlyCheckbox();
            btnSuppressBraces = createSuppressBracesCheckbox();

            // Runs after all four checkboxes exist; with init true, unchecked name-and-braces
            // keeps the loop's saved name-only and braces flags instead of clearing them.
            enableDisableSuppressArrayNameOnlyAndSuppressBracesCheckboxes(true);

            loopTypeViewForm = new ViewForm(this, SWT.NONE);
            // The view form carries this key as its data, and buildMappingCache receives the form,
            // so the cache is built only after the key is set.
            loopTypeViewForm.setData("LOOPOVERCNSTNT");

            mappingCache = buildMappingCache(loopTypeViewForm);

            // Runs after the combo and view form exist, so the saved selection has widgets to
            // fill.
            loadDescriptionSelection();
            populateInboundRecordTypeCombo();

            Utils.changeStyles(txtDescription);
            Utils.changeStyles(cmbInboundRecordType);
            Utils.changeStyles(btnSuppressArray);
            Utils.changeStyles(btnSuppressArrayNameAndBraces);
            Utils.changeStyles(btnSuppressArrayNameOnly);
            Utils.changeStyles(btnSuppressBraces);
        }

        public void layoutWidgets() {
            // A null anchor puts the row at the top; each later row hangs below the control passed
            // as its anchor, so reordering these calls changes the visual order.
            setLabelPosition(createLabel("LBL_DESC"), null);
            setTextPosition(txtDescription, null, false);
            // Loop record
            setLabelPosition(createLabel("LBL_LOOP_REC_OPTIONAL"), txtDescription);
            setComboPosition(cmbInboundRecordType, txtDescription);
            // Empty Action
            setLabelPosition(createLabel("LBL_EMPTY_RECORD_ACTION"), cmbInboundRecordType);
            setComboPosition(cmb, cmbInboundRecordType);
            // Suppress Array
            setCheckboxPosition(btnSuppressArray, cmb);
            setCheckboxPosition(btnSuppressArrayNameAndBraces, btnSuppressArray);
            setCheckboxPosition(btnSuppressArrayNameOnly, btnSuppressArrayNameAndBraces);
            setCheckboxPosition(btnSuppressBraces, btnSuppressArrayNameOnly);
            // Loop type view form
            setViewFormPosition(loopTypeViewForm, btnSuppressBraces);
            // One layout pass after every control has its position data.
            layout();
        }

        /**
         * The visible labels are the localized texts of "EMPTY_RECORD_<name>" for each action. A
         * BiMap maps label to action and back, so it needs one distinct label per action; put
         * throws if two localize to the same text.
         */
        private Combo createEmptyRecordActionCombo() {
            final BiMap<String, Loop.EmptyLoopAction> actionMap = HashBiMap.create();

            for (Loop.EmptyLoopAction action : Loop.EmptyLoopAction.values()) {
                final String option = "EMPTY_RECORD_" + action.name(); //$NON-NLS-1$
                actionMap.put(LocalizedText.getLocalizedString(option), action);
            }

            // Items are listed in label order, not enum order, so the list order depends on the
            // locale.
            final List<String> emptyRecordOptions = Ordering.natural().sortedCopy(actionMap.keySet());

            // The inverse map turns the loop's current action back into its label for the initial
            // selection.
            final Combo cmbEmptyAction = createCombo(emptyRecordOptions, Some.of(actionMap.inverse().get(loop.getEmptyLoopAction())));

            cmbEmptyAction.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    final String selection = cmbEmptyAction.getText();
                    // A label missing from the map falls back to EMPTY instead of storing null.
                    loop.setEmptyLoopAction(Option.of(actionMap.get(selection)).getOrElse(Loop.EmptyLoopAction.EMPTY));
                }
            });

            return cmbEmptyAction;
        }

        private Button createSuppressArrayCheckbox() {
            final Button btnSuppressArray = createCheckbox(LocalizedText.getLocalizedString("LBL_SUPPRESS_ARRAY"), loop.isSuppressArray()); //$NON-NLS-1$ 
            btnSuppressArray.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    loop.setSuppressArray(btnSuppressArray.getSelection());
                }
            });
            return btnSuppressArray;
        }

        /**
         * Checking or unchecking this box resets the name-only and braces flags on the loop to
         * false, whatever the two sub-boxes then show.
         */
        private Button createSuppressArrayNameAndBracesCheckbox() {
            final Button btnSuppressArrayNameAndBraces = createCheckbox(LocalizedText.getLocalizedString("LBL_SUPPRESS_ARRAY_NAME_AND_BRACES"), loop.isSuppressArrayNameAndBraces()); //$NON-NLS-1$ 
            btnSuppressArrayNameAndBraces.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    loop.setSuppressArrayNameAndBraces(btnSuppressArrayNameAndBraces.getSelection());
                    // init false: when unchecked, the two sub-boxes are re-enabled and cleared,
                    // and the saved flags are not restored.
                    enableDisableSuppressArrayNameOnlyAndSuppressBracesCheckboxes(false);
                    loop.setSuppressArrayNameOnly(false);
                    loop.setSuppressBraces(false);
                }
            });
            return btnSuppressArrayNameAndBraces;
        }

        /**
         * When name-and-braces is checked, the two narrower boxes are shown checked and locked.
         * When it is unchecked they are enabled, and restore the loop's flags only when init is
         * true. Each widget is checked for null and disposal so this is safe to call before
         * creation or after teardown.
         */
        private void enableDisableSuppressArrayNameOnlyAndSuppressBracesCheckboxes(boolean init) {
            if (btnSuppressArrayNameAndBraces != null && !btnSuppressArrayNameAndBraces.isDisposed()) {
                if (btnSuppressArrayNameAndBraces.getSelection()) {
                    if (btnSuppressArrayNameOnly != null && !btnSuppressArrayNameOnly.isDisposed()) {
                        btnSuppressArrayNameOnly.setEnabled(false);
                        btnSuppressArrayNameOnly.setSelection(true);
                    }
                    if (btnSuppressBraces != null && !btnSuppressBraces.isDisposed()) {
                        btnSuppressBraces.setEnabled(false);
                        btnSuppressBraces.setSelection(true);
                    }
                } else {
                    if (btnSuppressArrayNameOnly != null && !btnSuppressArrayNameOnly.isDisposed()) {
                        btnSuppressArrayNameOnly.setEnabled(true);
                        // Resolves to init && loop.isSuppressArrayNameOnly().
                        btnSuppressArrayNameOnly.setSelection((init && loop.isSuppressArrayNameOnly() ? loop.isSuppressArrayNameOnly() : false));
                    }
                    if (btnSuppressBraces != null && !btnSuppressBraces.isDisposed()) {
                        btnSuppressBraces.setEnabled(true);
                        btnSuppressBraces.setSelection((init && loop.isSuppressBraces() ? loop.isSuppressBraces() : false));
                    }
                }
            }
        }

        private Button createSuppressArrayNameOnlyCheckbox() {
            final Button btnSuppressArrayNameOnly = createCheckbox(LocalizedText.getLocalizedString("LBL_SUPPRESS_ARRAY_NAME_ONLY"), loop.isSuppressArrayNameOnly()); //$NON-NLS-1$ 
            btnSuppressArrayNameOnly.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    loop.setSuppressArrayNameOnly(btnSuppressArrayNameOnly.getSelection());
                }
            });
            return btnSuppressArrayNameOnly;
        }

        private Button createSuppressBracesCheckbox() {
            final Button btnSuppressBraces = createCheckbox(LocalizedText.getLocalizedString("LBL_SUPPRESS_BRACES"), loop.isSuppressBraces()); //$NON-NLS-1$ 
            btnSuppressBraces.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    loop.setSuppressBraces(btnSuppressBraces.getSelection());
                }
            });
            return btnSuppressBraces;
        }
    }

    @Override
    protected Composite generateRecordComposite(ScrolledComposite scroller) {
        return new JSONLoopComposite(scroller);
    }

    public JSONLoopScreen(SashForm centerSash) {
        super(centerSash);
        Log.info(this.getClass(), "<JSONLoopScreen> Loading..."); //$NON-NLS-1$
    }

}
