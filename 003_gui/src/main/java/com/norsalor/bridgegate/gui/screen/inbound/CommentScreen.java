/*
 * Shows an editor tab for a CommentItem attached to a tree node, with a help pane beside it in the
 * sash. The constructor reuses the CommentItem found in the node's data, or creates an empty one
 * and stores it there. It then hands the item and the node to the nested CommentComposite. That
 * composite copies the text into the item on every edit and again on focus loss, and relabels the
 * node from the item's toString().
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * Title: CommentScreen.java
 * </p>
 * 
 * <p>
 * Description: Optional comment that can be associated with an object in the
 * tree.
 * </p>
 * 
 */
public class CommentScreen extends InboundScreenBase {

    /**
     * Composite holding the comment editor.
     * 
     */
    private static class CommentComposite extends BridgeGateComposite {

        /**
         * The CommentComposite code allows this to be null (every use is guarded), although
         * CommentScreen always passes an item.
         */
        private final CommentItem comment;

        private final Text txtComment;

        public CommentComposite(Composite parent, CommentItem object, TreeItem item) {
            super(parent, SWT.NONE);
            comment = object;

            // Setup the overall form layout
            this.setLayout(new FormLayout());

            Label lblComment = this.createLabel("LBL_COMMENT");
            this.setLabelPosition(lblComment, null);
            // The initial text is "" when either the item or its text is null. The field is
            // multi-line with wrapping and a vertical scrollbar.
            txtComment = this.createText(this, (comment != null && comment.getComment() != null ? comment.getComment() : ""), SWT.MULTI | SWT.WRAP
                    | SWT.BORDER | SWT.V_SCROLL);

            // Syncs on every keystroke, so the item and the tree label never lag behind the text.
            // Errors open an ExceptionScreen instead of escaping the event handler.
            txtComment.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    try {
                        String cmt = txtComment.getText();

                        if (comment != null) {
                            comment.setComment(cmt);

                            if (item != null) {
                                item.setText(comment.toString());
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            // Repeats the same sync when focus leaves, using the same null guards and error
            // handling.
            txtComment.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {
                        String cmt = txtComment.getText();

                        if (comment != null) {
                            comment.setComment(cmt);

                            if (item != null) {
                                item.setText(comment.toString());
                            }
                        }
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            this.setTextPositionFillScreen(txtComment, lblComment);

            FormData data = (FormData) txtComment.getLayoutData();
            // Attaching the bottom 10 pixels above the composite's bottom edge makes the text grow
            // with the composite, with 50 set as its height.
            data.bottom = new FormAttachment(100, -10);
            data.height = 50;
            this.layout();
        }

    }

    public CommentScreen(Tree tree, TreeItem parent, SashForm centerSash) {
        Log.debug(getClass(), "Loading Comment Screen");

        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

        // Comment properties tab item
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_COMMENT_PROP"));
        tabItem.setImage(ImageManager.imgViewerIcon16);

        // Create the scrollable composite component
        ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        // The CommentItem is stored on the parent node so that edits stay with the node after this
        // screen is gone. An existing item is reused, so earlier text is kept.
        Object data = parent.getData();

        CommentItem obj;
        if (data instanceof CommentItem) {
            obj = (CommentItem) data;
            parent.setData(obj);
        } else {
            obj = new CommentItem();
            parent.setData(obj);
        }

        Composite comp = new CommentComposite(scrolledComposite, obj, parent);
        scrolledComposite.setContent(comp);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // Scrollbars appear below 415 by 550 pixels.
        scrolledComposite.setMinWidth(415);
        scrolledComposite.setMinHeight(550);

        tabItem.setControl(scrolledComposite);

        String regKey = "/bridgegate/client/4.0/inbound/commentScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/comment.html", regKey, true);
        // With the default of 45, the sash weights are {55, 45}, giving the help pane 45 of 100.
        int pos = Utils.getHelpScreenPosition(regKey, "45");
        centerSash.setWeights(new int[] { 100 - pos, pos });

        Utils.changeStyles(comp);
        Utils.changeStyles(centerSash);
    }

}
