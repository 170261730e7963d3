package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
    static Display display = (Display) Session.getAttribute("DISPLAY");

    /**
     * Fills the properties label for the first selected item of the current target tree. XML loops
     * get a Field created on demand and named after the element, so they show element properties.
     * Non-XML loops show record name, source record and child count instead.
     */
    public static void showFieldProperties() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree curTree = getCurrentTargetTree();
        TreeItem[] items = curTree.getSelection();
        if (items.length == 0) {
            setLblFieldPropsLayout(outboundSash, "");
            return;
        }
        TreeItem item = items[0];
        Object itemData = item.getData();

        StringBuffer props = new StringBuffer();
        Field field = null;
        if (isXML()) {
            if (itemData instanceof Field) {
                field = (Field) itemData;
                // The isXML flag is set on the model object itself, and the later branches read it
                // back.
                field.isXML = true;
            } else if (itemData instanceof Loop) {
                Loop loop = (Loop) itemData;
                // Creates and stores a Field on the loop if it has none, so the selection view
                // changes the loop's model.
                if (loop.getField() == null)
                    loop.setField(new Field());
                field = loop.getField();
                field.setElementName(loop.getElementName());
                field.isXML = true;
            } else {
                // display nothing
                outboundSash.lblFieldProps.setVisible(false);
                return;
            }
        } else {
            if (itemData instanceof Field) {
                field = (Field) itemData;
            } else if (itemData instanceof Loop) {
                Loop record = (Loop) itemData;
                props
                    .append(LocalizedText.getLocalizedString("LBL_REC_NAME_")
                        + ((record.getDescription() != null) ? record
                            .getDescription() : "")
                        + "\n");
                String inRecordName = null;
                String recType = record.getType();
                String loopTypeName = record.getLoopSourceName();
                if (recType != null) {
                    // For collection-type records the source name is shown only when it names a
                    // real record rather than repeating the collection type. Otherwise the N/A
                    // text is shown.
                    if (recType.equals("VARIABLE_COLLECTION")
                        || recType.equals("CUSTOM_DB_FIELD")) {
                        if (loopTypeName != null
                            && !loopTypeName.equals("VARIABLE_COLLECTION")
                            && !loopTypeName.equals("CUSTOM_DB_FIELD")) {
                            inRecordName = loopTypeName;
                        } else {
                            inRecordName = LocalizedText
                                .getLocalizedString("LBL_NA");
                        }
                    } else {
                        inRecordName = recType;
                    }
                } else {
                    inRecordName = LocalizedText
                        .getLocalizedString("LBL_NA");
                }
                props.append(LocalizedText.getLocalizedString(
                    "_INBOUND_REC_").trim()
                    + inRecordName + "\n");
                // count ends up equal to the number of direct child items. Grandchildren are not
                // counted.
                int count = 0;
                items = item.getItems();
                for (int i = 0; i < items.length; i++) {
                    count++;
                }
                props
                    .append(LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_ITEMS_")
                        + count);
                setLblFieldPropsLayout(outboundSash, props.toString());
                return;
            } else {
                setLblFieldPropsLayout(outboundSash, "");
                return;
            }
        }

        if (field.isXML) {
            props.append(LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                + ((field.getElementName() != null) ? field.getElementName()
                    : "") + "\n");
            props.append(LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                + ((field.getDescr() != null) ? field.getDescr() : "") + "\n");
        } else {
            // Constants have no map name, so the field-name line is left out for them.
            if(!"CONSTANT".equals(field.getFieldType())) {
            props.append(LocalizedText.getLocalizedString("LBL_FLD_NAME_")
                + ((field.getMapName() != null) ? field.getMapName() : "")
                + "\n");
            }
            props.append(LocalizedText.getLocalizedString("LBL_FLD_DESC_")
                + ((field.getDescr() != null) ? field.getDescr() : "") + "\n");
        }
        props.append(LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
            + LocalizedText.getLocalizedString(field.getFieldType()) + "\n");
        // Constants show their value. Every other type, including a null type, shows the source
        // record name.
        if (field.getFieldType() != null && "CONSTANT".equals(field.getFieldType())) {
            props
                .append(LocalizedText.getLocalizedString("LBL_CONST_VAL")
                    + ((field.getValue() != null) ? field.getValue() : "") + "\n");
        } else {
            props.append(LocalizedText
                .getLocalizedString("LBL_SOURCE_RECORD_NAME")
                + ((field.getRecordType() != null) ? field.getRecordType() : "") + "\n");
        }
        // The source field line is shown only for non-null, non-constant types. Without a mapping
        // it is printed with an empty value.
        if (field.getFieldType() != null && !"CONSTANT".equals(field.getFieldType())) {
            if (field.hasMapping) {
                props.append(LocalizedText
                    .getLocalizedString("LBL_SOURCE_FIELD_NAME")
                    + ((field.getMapName() != null) ? field.getMapName() : "")
                    + "\n");
            } else {
                props.append(LocalizedText
                    .getLocalizedString("LBL_SOURCE_FIELD_NAME") + "\n");
            }
        }
        setLblFieldPropsLayout(outboundSash, props.toString());
    }

    /**
     * When in/out mapping is active the label stays visible but blank and the tab folder keeps 85
     * pixels free at the bottom. Otherwise the label is hidden and the tab folder is stretched to
     * the bottom edge.
     */
    public static void hideFieldProperties() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        if (outboundSash.lblFieldProps != null && !outboundSash.isInoutMap()) {
            outboundSash.lblFieldProps.setVisible(false);
            FormData data = (FormData) outboundSash.tabFolder
                .getLayoutData();
            data.bottom = new FormAttachment(100, 0);
            outboundSash.recordTreeComposite.layout();
        } else if (outboundSash.lblFieldProps != null) {
            outboundSash.lblFieldProps.setText("");
            outboundSash.lblFieldProps.setVisible(true);
            FormData data = (FormData) outboundSash.tabFolder
                .getLayoutData();
            data.bottom = new FormAttachment(100, -85);
            outboundSash.recordTreeComposite.layout();
        }
    }

    public static void showHelpScreen() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            SashForm centerSash = outboundSash.centerSash;
            removeAllControls(centerSash);
            ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);
            viewForm.marginHeight = 5;
            Composite leftComposite = new Composite(viewForm, SWT.NONE);
            leftComposite.setLayout(new FormLayout());
            Label lblIcon = new Label(leftComposite, SWT.LEFT);
            lblIcon.setImage(ImageManager.imgHelpIcon16);
            Label lblCaption = new Label(leftComposite, SWT.LEFT);
            lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));
            viewForm.setTopLeft(leftComposite);
            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 2);
            lblIcon.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 2);
            data.left = new FormAttachment(lblIcon, 5);
            lblCaption.setLayoutData(data);
            // The help path is resolved against the working directory, with docs expected one
            // level above it and split by the session resource path.
            File file = new File(".");
            String url = file.getAbsolutePath() + "/../docs/"
                + Session.getAttribute("RESOURCE_PATH")
                + "/Workbench/screens/outbound/index.html";
            Browser browser = Session.createHelpScreen(viewForm, url);
            viewForm.setContent(browser);
            centerSash.layout(true);
            Utils.changeStyles(centerSash);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The caption shows the text after the last dot of docName, so "a.b.pdf" shows "pdf". A name
     * without a dot is shown whole, since lastIndexOf returns -1.
     */
    public static void showDocumentScreen(String docName) {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            SashForm centerSash = outboundSash.centerSash;
            removeAllControls(centerSash);
            ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);
            viewForm.marginHeight = 5;
            Composite leftComposite = new Composite(viewForm, SWT.NONE);
            leftComposite.setLayout(new FormLayout());
            Label lblIcon = new Label(leftComposite, SWT.LEFT);
            lblIcon.setImage(ImageManager.imgPage16);
            Label lblCaption = new Label(leftComposite, SWT.LEFT);
            lblCaption
                .setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE")
                    + ": "
                    + docName.substring(docName.lastIndexOf(".") + 1));
            viewForm.setTopLeft(leftComposite);
            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 2);
            lblIcon.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 2);
            data.left = new FormAttachment(lblIcon, 5);
            lblCaption.setLayoutData(data);
            String acctGroupFolder = (String) Session
                .getAttribute("ACCOUNT_NAME")
                + "/"
                + getSelectedWorkflowGroupName()
                + "/outbound_templates";
            // The path is built as account root / account / workflow group / outbound_templates /
            // docName, then normalised before it is loaded.
            String url = BridgeGateController.getInstance().getAccountRootDir()
                + "/" + acctGroupFolder + "/" + docName;
            url = FileUtil.makePathConsistant(url);
            Browser browser = Session.createHelpScreen(viewForm, url);
            viewForm.setContent(browser);
            StatusbarManager.setPanel2a("", display.getSystemColor(SWT.COLOR_DARK_GREEN));
            centerSash.layout(true);
            Utils.changeStyles(leftComposite);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Disposes every child so the center sash can be refilled with a new view, then relays it out.
     * Children that are already disposed are skipped.
     */
    public static void removeAllControls(SashForm outboundSash) {
        // remove all controls
        Control[] children = outboundSash.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control c = children[i];
            if (c != null && !c.isDisposed())
                c.dispose();
        }
        outboundSash.layout(true);
    }

    /**
     * Writes the three outbound trees (header, body, trailer) back into the selected template
     * maintenance object in the session and returns it. Returns null when no template is selected
     * or when any tree shows the placeholder item. In structure view only validations are
     * propagated and the model is returned as is.
     */
    public static OutboundTemplateMaintenance reconstructOutboundTemplateMaintenance() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
            .getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null)
            return null;

        if (DataProvider.getStructureView()) {
            applyStructureViewChanges();
            return otMaint;
        }
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree headerTree = outboundSash.headerTree;
        Tree bodyTree = outboundSash.bodyTree;
        Tree trailerTree = outboundSash.trailerTree;
        TreeItem[] headerItems = headerTree.getItems();
        if (headerItems != null && headerItems.length > 0) {
            TreeItem headerItem = headerItems[0];
            // A placeholder first item means no template is loaded, so the whole rebuild is
            // abandoned. Sections already set before this point stay changed.
            if (headerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            Loop loop = (Loop) headerItem.getData();
            // Clearing the lists first keeps children from being appended twice. The recursive
            // call installs its own new lists as well.
            loop.setFieldList(new ArrayList<>());
            loop.setXMLAttributeList(new ArrayList<>());
            otMaint.setHeaderLoop(loop);
            reconstructOutboundTemplateMaintenanceRecurse(loop, headerItem);
        } else {
            // An empty tree gets a fresh Loop for the template, so the section is always non-null
            // after the rebuild.
            otMaint.setHeaderLoop(new Loop(otMaint.getTemplate()));
        }
        TreeItem[] bodyItems = bodyTree.getItems();
        if (bodyItems != null && bodyItems.length > 0) {
            TreeItem bodyItem = bodyItems[0];
            if (bodyItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            // The body is rebuilt only when its root item holds a Loop. Otherwise the existing
            // body is left unchanged.
            if (bodyItem.getData() instanceof Loop) {
                Loop loop = (Loop) bodyItem.getData();
                loop.setFieldList(new ArrayList<>());
                otMaint.setBody(loop);
                // In XML mode the body loop's element name is recorded in the template header
                // under XML_BODY_NAME.
                if (isXML() && loop.getElementName() != null)
                    otMaint.getTemplateHeader().put("XML_BODY_NAME", loop.getElementName());
                reconstructOutboundTemplateMaintenanceRecurse(loop, bodyItem);
            }
        } else {
            otMaint.setBody(new Loop(otMaint.getTemplate()));
        }
        TreeItem[] trailerItems = trailerTree.getItems();
        if (trailerItems != null && trailerItems.length > 0) {
            TreeItem trailerItem = trailerItems[0];
            if (trailerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            Loop loop = (Loop) trailerItem.getData();
            loop.setFieldList(new ArrayList<>());
            loop.setXMLAttributeList(new ArrayList<>());
            otMaint.setTrailerLoop(loop);
            reconstructOutboundTemplateMaintenanceRecurse(loop, trailerItem);
        } else {
            otMaint.setTrailerLoop(new Loop(otMaint.getTemplate()));
        }
        return otMaint;
    }

    /**
     * The model must be rebuilt from the trees in the current view before the flag flips.
     * Otherwise edits made in that view would be lost when the trees are repopulated for the other
     * view.
     */
    public static void toggleStructureView() {
        boolean gotoStructureView = !DataProvider.getStructureView();

        reconstructOutboundTemplateMaintenance();
        DataProvider.setStructureView(gotoStructureView);
        populateLoopTrees();
        setTargetTreeItemSelection();
    }

    /**
     * Rebuilds the model lists of a loop or conditional from the current tree children, in tree
     * order. Each call installs fresh empty lists on the collection before filling them, so
     * anything not present as a tree item is dropped from the model.
     */
    private static void reconstructOutboundTemplateMaintenanceRecurse(
        Object collection, TreeItem parentItem) {
        TreeItem[] children = parentItem.getItems();
        ArrayList outerFieldList = new ArrayList();
        ArrayList xmlAttributeList = new ArrayList();
        boolean thisIsAnXmlElementLoop = false;
        if (collection instanceof Loop) {
            Loop loop = (Loop) collection;
            loop.setFieldList(outerFieldList);
            loop.setXMLAttributeList(xmlAttributeList);
            if(isXML() && !loop.isXMLRecord())
                thisIsAnXmlElementLoop = true;
        } else if (collection instanceof ConditionalFields) {
            ConditionalFields conditionalFields = (ConditionalFields) collection;
            conditionalFields.setFieldList(outerFieldList);
        } else if (collection instanceof ElseConditionWrapper) {
            // nothing
        }

        // For an XML element loop (not an XML record), the leading children up to and including
        // the first non-attribute index go into the attribute list and the rest go into the field
        // list. The split depends on the tree keeping attributes ahead of child elements.
        if(thisIsAnXmlElementLoop) {
            // An element loop with no children keeps the two empty lists just installed.
            if(children.length == 0)
                // nothing
                return;
            int firstNonAttributeIndex = getFirstNonAttributeIndex(parentItem);
            // The bound is inclusive, so the child at firstNonAttributeIndex is stored as an
            // attribute, and the second loop starts one past it.
            for (int i=0; i<=firstNonAttributeIndex; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    xmlAttributeList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    xmlAttributeList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    // The recursion only fills the conditional's main field list. The else list is
                    // reset here and refilled only when a following ElseConditionWrapper item is
                    // reached, so a conditional with no wrapper ends up with an empty else list
                    // and an empty name.
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    // Here an else wrapper must directly follow its ConditionalFields. If the
                    // wrapper is first (i == 0) the index is -1, and if the previous item holds
                    // other data the cast fails. The second and third branches search backwards
                    // instead.
                    TreeItem previousChildItem = children[i - 1];
                    ConditionalFields cf = (ConditionalFields) previousChildItem
                        .getData();
                    cf.setElseFieldListName(childItem.getText());
                    cf.getElseFieldList().clear();
                    if (childItem.getItemCount() > 0) {
                        TreeItem[] items = childItem.getItems();
                        for (int z = 0; z < items.length; z++) {
                            TreeItem innerItem = items[z];
                            // Else-branch items are added to the conditional's else list, not to
                            // the outer lists. Nested items recurse with the wrapper item as
                            // parent, so the recursion reads the wrapper's children rather than
                            // innerItem's own.
                            cf.getElseFieldList().add(innerItem.getData());
                            if (innerItem.getItemCount() > 0)
                                reconstructOutboundTemplateMaintenanceRecurse(
                                    innerItem.getData(), childItem);
                        }
                    }
                } else {
                    xmlAttributeList.add(childItem.getData());
                }
            }
            for (int i=firstNonAttributeIndex+1; i<children.length; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    outerFieldList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    outerFieldList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    TreeItem previousChildItem = children[i - 1];
                    if (previousChildItem != null
                        && !(previousChildItem.getData() instanceof ConditionalFields)) {
                        // Walks back toward index 1 for the nearest ConditionalFields. Index 0 is
                        // never checked, so a wrapper whose conditional is the first child keeps
                        // an unmatched previous item and its else branch is skipped.
                        for (int j = 1; i - j > 0; j++) {
                            previousChildItem = children[i - j];
                            if (previousChildItem != null
                                && previousChildItem.getData() instanceof ConditionalFields) {
                                break;
                            }
                        }
                    }
                    // If no conditional is found, the wrapper and its children are dropped from
                    // the rebuilt model.
                    if (previousChildItem != null && previousChildItem.getData() instanceof ConditionalFields) {
                        ConditionalFields cf = (ConditionalFields) previousChildItem
                            .getData();
                        cf.setElseFieldListName(childItem.getText());
                        cf.getElseFieldList().clear();
                        if (childItem.getItemCount() > 0) {
                            TreeItem[] items = childItem.getItems();
                            for (int z = 0; z < items.length; z++) {
                                TreeItem innerItem = items[z];
                                cf.getElseFieldList().add(innerItem.getData());
                                if (innerItem.getItemCount() > 0)
                                    reconstructOutboundTemplateMaintenanceRecurse(
                                        innerItem.getData(), childItem);
                            }
                        }
                    }
                } else {
                    outerFieldList.add(childItem.getData());
                }

            }
        } else {
            for (int i=0; i<children.length; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    outerFieldList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    outerFieldList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    TreeItem previousChildItem = children[i - 1];
                    if (previousChildItem != null
                        && !(previousChildItem.getData() instanceof ConditionalFields)) {
                        for (int j = 1; i - j > 0; j++) {
                            previousChildItem = children[i - j];
                            if (previousChildItem != null
                                && previousChildItem.getData() instanceof ConditionalFields) {
                                break;
                            }
                        }
                    }
                    if (previousChildItem != null && previousChildItem.getData() instanceof ConditionalFields) {
                        ConditionalFields cf = (ConditionalFields) previousChildItem
                            .getData();
                        cf.setElseFieldListName(childItem.getText());
                        cf.getElseFieldList().clear();
                        if (childItem.getItemCount() > 0) {
                            TreeItem[] items = childItem.getItems();
                            for (int z = 0; z < items.length; z++) {
                                TreeItem innerItem = items[z];
                                cf.getElseFieldList().add(innerItem.getData());
                                if (innerItem.getItemCount() > 0)
                                    reconstructOutboundTemplateMaintenanceRecurse(
                                        innerItem.getData(), childItem);
                            }
                        }
                    }
                } else {
                    outerFieldList.add(childItem.getData());
                }

            }

                }
    }

    /**
     * In structure view the trees are not rebuilt into the model. Only validation is copied to
     * sister items, and it stops at the first tree that shows the placeholder.
     */
    private static void applyStructureViewChanges() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree headerTree = outboundSash.headerTree;
        Tree bodyTree = outboundSash.bodyTree;
        Tree trailerTree = outboundSash.trailerTree;
        TreeItem[] headerItems = headerTree.getItems();
        if (headerItems != null && headerItems.length > 0) {
            TreeItem headerItem = headerItems[0];
            if (headerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(headerItem);
        }
        TreeItem[] bodyItems = bodyTree.getItems();
        if (bodyItems != null && bodyItems.length > 0) {
            TreeItem bodyItem = bodyItems[0];
            if (bodyItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(bodyItem);
        }
        TreeItem[] trailerItems = trailerTree.getItems();
        if (trailerItems != null && trailerItems.length > 0) {
            TreeItem trailerItem = trailerItems[0];
            if (trailerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(trailerItem);
        }
    }

    /**
     * Depth-first: the item's validation is applied before its children's, so deeper copies run
     * after their parents' copies.
     */
    private static void applyStructureViewChanges(TreeItem treeItem) {
        // copy this item's validation to its sisters, then do the same for all children
        Object itemData = treeItem.getData();
        if (itemData instanceof Loop) {
            ((Loop) itemData).copyValidationToSisters();
        }
        else if(itemData instanceof Field) {
            ((Field) itemData).copyValidationToSisters();
        }
        TreeItem[] children = treeItem.getItems();
        if (children == null)
            return;
        for (TreeItem childItem : children) {
            applyStructureViewChanges(childItem);
        }
    }
}
