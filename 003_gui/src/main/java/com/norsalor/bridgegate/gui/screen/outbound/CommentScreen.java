/*
 * Builds the properties tab for a comment node of the outbound tree, together with its help pane,
 * inside the centre sash. The constructor makes sure the tree item carries a CommentItem and hands
 * both to CommentComposite, which shares that object with the tree. The comment text is written
 * into that object as the user types and again on focus loss. The item's label is then refreshed
 * from the comment's toString().
 */
package com.norsalor.bridgegate.gui.screen.outbound;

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

public class CommentScreen extends OutboundScreenBase {
	
	/**
	 * Editing panel that owns no copy of the text: every change is written straight into the
	 * CommentItem it was given.
	 */
	private static class CommentComposite extends BridgeGateComposite {
		private final CommentItem comment;
		private final Text txtComment;
		
		public CommentComposite(Composite parent, CommentItem object, final TreeItem item) {
			super(parent, SWT.NONE);
			this.comment = object;
			setLayout(new FormLayout());
			
			Label lbl = createLabel("LBL_COMMENT");
			setLabelPosition(lbl, null);
			// A null item or a null comment both show as an empty text box.
			txtComment = createText(this, 
				this.comment != null && this.comment.getComment() != null ? this.comment.getComment() : "",
				SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
			// Runs on every keystroke, so the model and the tree label are always current; with a
			// null comment nothing is stored, and with a null item only the label update is
			// skipped.
			txtComment.addModifyListener(new ModifyListener()
			{
			  public void modifyText(ModifyEvent event) {
			    try {
						String newComment = CommentComposite.this.txtComment.getText();

						if (CommentComposite.this.comment != null) {
							CommentComposite.this.comment.setComment(newComment);
							if (item != null) item.setText(CommentComposite.this.comment.toString());
						}
				  } catch (Throwable t) {
						// Any failure while writing back is shown in an error window instead of
						// escaping the SWT event loop.
						new ExceptionScreen(t);
				  }
			  }
		  });
			// Repeats the modify handler's write when the box loses focus, so the final text is
			// stored even if the last change raised no modify event.
			txtComment.addFocusListener(new FocusAdapter()
			{
			  public void focusLost(FocusEvent event) {
			    try {
						String newComment = CommentComposite.this.txtComment.getText();

						if (CommentComposite.this.comment != null) {
							CommentComposite.this.comment.setComment(newComment);
							if (item != null) item.setText(CommentComposite.this.comment.toString());
						}
				  } catch (Throwable t) {
						new ExceptionScreen(t);
				  }
			  }
		  });
			setTextPositionFillScreen(txtComment, lbl);
			FormData data = (FormData) txtComment.getLayoutData();
			// Replaces the bottom attachment so the box stretches to 10 pixels above the panel's
			// lower edge and grows with the screen.
			data.bottom = new FormAttachment(100, -10);
			data.height = 50;
			
			layout();
		}
	}

	public CommentScreen(Tree tree, TreeItem item, SashForm centerSash) {
		Log.debug(this.getClass(),"Loading Comment Screen");
		
		// the scroller will contain the properties page
		TabFolder tabFolder = new TabFolder(centerSash, SWT.NONE | SWT.TOP);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_COMMENT_PROP"));
		tabItem.setImage(ImageManager.imgViewerIcon16);        		
		ScrolledComposite scroller = new ScrolledComposite(tabFolder,  SWT.V_SCROLL | SWT.H_SCROLL  | SWT.BORDER);

		// An item without CommentItem data, such as a fresh node whose data is null, is given a
		// new empty CommentItem before the panel is built.
		Object data = item.getData();
		CommentItem obj;
		
		if (data instanceof CommentItem) {
			obj = (CommentItem)data;
			item.setData(obj);
		}
		else {
			obj = new CommentItem();
			item.setData(obj);
		}
		
		Composite objectProperties = new CommentComposite(scroller, obj, item);
		scroller.setContent(objectProperties);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		
		// Below 415 by 550 pixels the scroller shows scrollbars instead of shrinking the panel.
		scroller.setMinWidth(415);
		scroller.setMinHeight(550);
		
		// set the control for the tabItem
		tabItem.setControl(scroller);
		
		// create the help screen
		String registryKey = "/bridgegate/client/4.0/outbound/commentScreen";
		// The help pane becomes the sash's second child, after the tab folder.
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/comment.html", registryKey, true);

		int y = Utils.getHelpScreenPosition(registryKey, "45");
		// With y of 45 the weights are {55, 45}, so the properties tab gets 55 percent of the
		// sash.
		centerSash.setWeights(new int[] { 100 - y, y });
		Utils.changeStyles(objectProperties);
		Utils.changeStyles(scroller);
		Utils.changeStyles(centerSash);
	}
}
