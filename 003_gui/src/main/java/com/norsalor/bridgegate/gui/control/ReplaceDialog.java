/*
 * Runs a modal find-and-replace dialog over one of three trees (inbound, outbound target or
 * workflow items), chosen by the screen code passed to the constructor. Find walks the tree depth
 * first from the root. It paints yellow each item whose name (the text after the first colon) or
 * whose attached workflow object's attribute values contain the find text, and records the hits in
 * matchedItemsList and matchedItemsArray. Next moves nextIndex through those hits forward or
 * backward, with optional wrap. Replace and Replace All rewrite the name or the matching attribute
 * values of the current hit or of every hit. The constructor runs its own event loop, so it
 * returns only after the dialog closes.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ReplaceDialog {
	/**
	 * Read from the Session attribute "DISPLAY" when the field is initialised, before the
	 * constructor body runs; it creates the shell, drives the event loop and supplies the yellow
	 * highlight colour.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	/**
	 * Static, so all instances share one reference; the Escape and Done handlers dispose whichever
	 * shell was created last.
	 */
	static Shell shell;
	Label lblTitle;
	Label lblDescription;
	Label lblBlackLine;
	Label lblLine1;
	Label lblLine2;
	Label lblBlueSwoosh;
	Label lblReplaceWith;
	Label lblFindWhat;
	Text txtReplaceWith;
	Text txtFindWhat;
	Text txtStatus;
	Text txtFind;
	
	Button btnCaseSensitive;
	Button btnWrapSearch;
	Button btnExactMatch;	
	Button btnForward;
	Button btnBackward;
	Button btnSearchByName;
	Button btnSearchByValue;		
	Button btnDone;
	Button btnFind;
	Button btnNext;
	Button btnReplace;
	Button btnReplaceAll;
	
	/**
	 * Compared against the three constants below; any other code leaves currentTree and rootItem
	 * null.
	 */
	int screen;
	final int INBOUND_SCREEN = 1;
	final int OUTBOUND_SCREEN = 2;
	final int WORKFLOW_SCREEN = 3;
	Tree currentTree;
	TreeItem rootItem;
	/**
	 * Number of hits from the last Find; it always equals the size of matchedItemsList after a
	 * Find completes.
	 */
	int matchCount = 0;
	/**
	 * Position of the current hit in matchedItemsArray. Next moves it, and Replace, Replace All
	 * and the direction and wrap handlers all read it.
	 */
	int nextIndex = 0; 
	/**
	 * Filled in tree order during Find, with the root first when it matches, so list positions and
	 * array positions refer to the same items.
	 */
	ArrayList<TreeItem> matchedItemsList = new ArrayList<TreeItem>();
	/**
	 * Starts empty, so before the first successful Find its length minus one is -1. It is rebuilt
	 * from the list only when Find reports at least one hit.
	 */
	TreeItem[] matchedItemsArray = new TreeItem[0];
	
	public ReplaceDialog(int screen) {
		try {
			System.out.println("<ReplaceDialog> loading...");
			// Registered before anything else so other code can look the dialog up; the close,
			// Escape and Done paths all set the attribute back to null.
			Session.setAttribute("ReplaceDialog", this);
			this.screen = screen;
			
			// Any exception while picking the tree is caught here, and the dialog still opens with
			// rootItem left null. An example is an empty tree, where getItems()[0] throws.
			try {
				if(screen == INBOUND_SCREEN) {
					currentTree = InboundController.getCurrentTree();
					rootItem = currentTree.getItems()[0];
				}
				else if(screen == OUTBOUND_SCREEN) {
					currentTree = OutboundController.getCurrentTargetTree();
					rootItem = currentTree.getItems()[0];
				}
				else if(screen == WORKFLOW_SCREEN) {
					// The workflow screen takes its tree from the sash stored under
					// "CURRENT_SASH"; a sash of another type makes the cast throw, and the catch
					// below handles it.
					ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
					WorkflowSash workflowSash = (WorkflowSash) currentSash;
					
					currentTree = workflowSash.workflowItemTree;
					rootItem = currentTree.getItems()[0];
				}
				// Clears highlights left by an earlier search: the root is set white here, and
				// resetSearch whitens every descendant.
				rootItem.setBackground(Session.getWhite());
				resetSearch(rootItem);
				
			} catch (Exception e) {
			}
				
			// The style holds no SWT.CLOSE bit; the Escape listener and the Done button close the
			// dialog.
			shell = new Shell(display, SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE);
			shell.setText(LocalizedText.getLocalizedString("DIAG_TITLE_REPLACE"));
			shell.setSize(450, 290);
			shell.setImage(ImageManager.imgApplicationIcon16);

			display.getBounds ();
			Rectangle rect = shell.getBounds ();
			
			// Centres the 450 by 290 shell on the workbench, using the size just set.
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
			
			shell.addShellListener(new ShellAdapter()
			{
				public void shellClosed(ShellEvent event)
				{
					try {
						Session.setAttribute("ReplaceDialog", null);
					} catch (Exception e) {
						new ExceptionScreen(e);
					}
				}
			});
			
			// Escape clears the registration and disposes the shell, which ends the event loop at
			// the bottom of the constructor.
			shell.addListener (SWT.Traverse, new Listener () {
				public void handleEvent (Event event) {
					try {
						switch (event.detail) {
						case SWT.TRAVERSE_ESCAPE:
							Session.setAttribute("ReplaceDialog", null);
							shell.dispose();
						}
					} catch (Exception e) {
						new ExceptionScreen(e);
					}
				}
			});
			
			lblTitle = new Label(shell, SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			lblTitle.setText("  " + LocalizedText.getLocalizedString("DIAG_REPLACE_TITLE"));
			
			lblDescription = new Label(shell, SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblDescription.setFont(Session.getDialogDescriptionFont());
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_REPLACE_DESC"));
			
			lblBlackLine = new Label(shell, SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);
			
			lblBlueSwoosh = new Label(shell, SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
	
			lblLine1 = new Label(shell, SWT.NONE);
			lblLine1.setImage(ImageManager.imgLine);
			
			FormLayout form = new FormLayout ();
			shell.setLayout(form);
			
			FormData data = new FormData ();
			data.top = new FormAttachment (0, 0);
			data.left = new FormAttachment(100, -47);
			data.height = 40;
			lblBlueSwoosh.setLayoutData (data);
	
			data = new FormData ();
			data.top = new FormAttachment (0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -47);
			data.height = 20;
			lblTitle.setLayoutData (data);
	
			data = new FormData ();
			data.top = new FormAttachment (lblTitle, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -47);
			data.height = 20;
			lblDescription.setLayoutData (data);
			
			data = new FormData ();
			data.top = new FormAttachment (lblBlueSwoosh, 0);
			data.left = new FormAttachment (0, 0);
			data.right = new FormAttachment (100, 0);
			data.height = 5;
			lblBlackLine.setLayoutData (data);
	
			data = new FormData ();
			data.top = new FormAttachment (lblBlackLine, 3);
			data.left = new FormAttachment (0, 0);
			data.right = new FormAttachment (100, 0);
			data.height = 1;
			lblLine1.setLayoutData (data);
			
			// This call installs a fresh FormLayout on the shell. The header FormData set above is
			// still honoured because it is read by the replacing layout.
			createMainContents(shell);
			
			shell.open();
			
			Utils.changeStyles(shell);
			
			// Blocks the constructor until the shell is disposed, dispatching events meanwhile.
			while (!shell.isDisposed()) {
		        if (!display.readAndDispatch()) display.sleep();
			}
		} catch (Exception e) {
			new ExceptionScreen(e);
		}
	}
		
	private void createMainContents(final Composite parent) {
		// Replaces any layout the shell already has; every FormData in this dialog, header
		// included, is laid out by this one.
		parent.setLayout(new FormLayout());
		Label lblFindWhat = new Label(parent, SWT.NONE);
		lblFindWhat.setText(LocalizedText.getLocalizedString("DIAG_FIND_TYPE") + ":");
		
		txtFindWhat = new Text(parent, SWT.BORDER);
		txtFindWhat.setText("");
		// Typing in either text box clears the status line, so a stale "Found" or "Replaced"
		// message does not stay next to edited input.
		txtFindWhat.addKeyListener(new KeyAdapter() {
	        @Override
	        public void keyPressed(KeyEvent event) {
	        	try {
	        		txtStatus.setText("");
	        	}
	        	catch (Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
        });
		
		Label lblReplaceWith = new Label(parent, SWT.NONE);
		lblReplaceWith.setText(LocalizedText.getLocalizedString("DIAG_REPLACE_TYPE") + ":");
		
		txtReplaceWith = new Text(parent, SWT.BORDER);
		txtReplaceWith.setText("");
		txtReplaceWith.addKeyListener(new KeyAdapter() {
	        @Override
	        public void keyPressed(KeyEvent event) {
	        	try {
	        		txtStatus.setText("");
	        	}
	        	catch (Throwable t) {
	        		new ExceptionScreen(t);
	        	}
	        }
        });
		
		btnCaseSensitive = new Button(parent, SWT.CHECK);
		btnCaseSensitive.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_CASE_SENS"));
		btnCaseSensitive.setSelection(false);
		// Changing case sensitivity clears the status; it does not rerun the search.
		btnCaseSensitive.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
	        		txtStatus.setText("");
	        	}
	        	catch (Throwable t) {
	        		new ExceptionScreen(t);
	        	}
			}
		});
		
		btnWrapSearch = new Button(parent, SWT.CHECK);
		btnWrapSearch.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_WRAP_SEARCH"));
		btnWrapSearch.setSelection(true);
		// Re-evaluates Next when wrap changes. With wrap on, Next is enabled whenever there are at
		// least two hits. With wrap off, it is disabled at the end of the current direction.
		// Example: 3 hits, forward, nextIndex 2, wrap unchecked, so Next is disabled.
		btnWrapSearch.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if(btnForward.getSelection()) {
						if(btnWrapSearch.getSelection()) {
							if(matchCount > 1) btnNext.setEnabled(true);
						}
						else {
							if(nextIndex == (matchedItemsArray.length-1))btnNext.setEnabled(false);
						}
					}
					else {
						if(btnWrapSearch.getSelection()) {
							if(matchCount > 1) btnNext.setEnabled(true);
						}
						else {
							if(nextIndex == 0) btnNext.setEnabled(false);
						}
					}
	        	}
	        	catch (Throwable t) {
	        		new ExceptionScreen(t);
	        	}
			}
		});
		
		btnExactMatch = new Button(parent, SWT.CHECK);
		// Read during matching and replacing rather than in its own handler. It decides equals
		// versus contains and whole versus partial replacement.
		btnExactMatch.setText("Exact Match");
		btnExactMatch.setSelection(false);
		btnExactMatch.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
			}
		});
		
		btnForward = new Button(parent, SWT.RADIO);
		btnForward.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FORWARD"));
		btnForward.setSelection(true);
		btnForward.setEnabled(true);
		// Bound to SWT.KeyUp. It forces forward, re-checks search by name and enables Next only
		// when a later hit exists, for example nextIndex 0 of 3.
		btnForward.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event event) {
				try {
					btnSearchByName.setEnabled(true);
					btnSearchByName.setSelection(true);
					btnBackward.setSelection(false);
					btnForward.setSelection(true);
					if(matchCount > 1 && nextIndex < (matchedItemsArray.length-1))btnNext.setEnabled(true);
				}
				catch (Throwable t) {
	        		new ExceptionScreen(t);
				}
			}
		});
		
		btnBackward = new Button(parent, SWT.RADIO);
		btnBackward.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BACKWARD"));
		btnBackward.setSelection(false);
		btnBackward.setEnabled(true);
		// Backward enables Next only when an earlier hit exists; with 3 hits and nextIndex 1 it is
		// enabled, and with nextIndex 0 it is left as it was.
		btnBackward.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					btnBackward.setSelection(true);
					btnForward.setSelection(false);
					btnSearchByName.setEnabled(true);
					btnSearchByName.setSelection(true);
					if(matchCount  > 1 && nextIndex > 0)btnNext.setEnabled(true);
				} catch (Throwable t) {
	        		new ExceptionScreen(t);
				}
			}
		});
		
		btnSearchByName = new Button(parent, SWT.CHECK);
		btnSearchByName.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BY_NAME"));
		btnSearchByName.setSelection(true);
		btnSearchByName.setEnabled(true);
		// Changing either search mode puts the direction back to forward and re-enables both radio
		// buttons.
		btnSearchByName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnForward.setSelection(true);
				btnForward.setEnabled(true);
				btnBackward.setSelection(false);
				btnBackward.setEnabled(true);
				
			}
		});
		
		btnSearchByValue = new Button(parent, SWT.CHECK);
		btnSearchByValue.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BY_VALUE"));
		btnSearchByValue.setSelection(false);
		btnSearchByValue.setEnabled(true);
		btnSearchByValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				btnForward.setSelection(true);
				btnForward.setEnabled(true);
				btnBackward.setSelection(false);
				btnBackward.setEnabled(true);
			}
		});
		
		btnFind = new Button(parent, SWT.PUSH);
		btnFind.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FIND"));
		btnFind.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Text that is blank after trimming does nothing. The search itself uses the
					// untrimmed text, so in " ab" the leading space is matched.
					if (txtFindWhat.getText() != null && txtFindWhat.getText().trim().length() > 0) {
						matchedItemsList.clear();
						matchCount = 0;
						nextIndex = 0;
						// Forward is forced and the direction and replace buttons are disabled
						// while the search runs; they are re-enabled only when hits are found.
						btnForward.setSelection(true);
						btnForward.setEnabled(false);
						btnBackward.setSelection(false);
						btnBackward.setEnabled(false);
						btnReplace.setEnabled(false);
						btnReplaceAll.setEnabled(false);
						// The root is tested separately because performSearch checks only the
						// descendants of the item it is given.
						if(btnSearchByName.getSelection() || btnSearchByValue.getSelection()) {
							if(matched(rootItem)) {
								rootItem.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
								matchedItemsList.add(rootItem);
								matchCount = matchCount + 1;
							}
						}

						// Appends hits in tree order after the root, so the first hit is the
						// topmost match in the tree.
						performSearch(rootItem);
						
						if(matchCount > 0) {
							// Snapshots the list and selects the first hit, since nextIndex was
							// reset to 0 above.
							matchedItemsArray = matchedItemsList.toArray(new TreeItem[matchedItemsList.size()]);
							txtStatus.setText("Found ... " + matchCount);
							Utils.expandTree(currentTree);
							currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
							currentTree.showSelection();
							repaintSelectedItem();
							btnForward.setEnabled(true);
							btnBackward.setEnabled(true);
							btnReplace.setEnabled(true);
							btnReplaceAll.setEnabled(true);
						}
						else {
							txtStatus.setText("Not Found.");
						}
						// Next needs at least two hits; with exactly one hit there is nowhere to
						// move.
						if(matchCount > 1)btnNext.setEnabled(true);
						else btnNext.setEnabled(false);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnNext = new Button(parent, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Forward step: 3 hits and nextIndex 2 gives 3, which is past the end and
					// wraps to 0. Backward step: 0 gives -1, which wraps to 2. Wrapping happens
					// whenever the button is enabled; with wrap off the button is disabled at
					// either end instead.
					if(btnForward.getSelection()) {
						nextIndex = nextIndex+1;
						if(nextIndex  > (matchedItemsArray.length-1))nextIndex = 0;
						currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
						currentTree.showSelection();
						repaintSelectedItem();
						// Disables Next on reaching the last hit when wrap is off, so the user
						// cannot cycle back to the start.
						if(nextIndex == (matchedItemsArray.length-1) && btnWrapSearch.getSelection() == false) btnNext.setEnabled(false);
					}
					else {
						nextIndex = nextIndex-1;
						if(nextIndex  < 0)nextIndex = matchedItemsArray.length - 1;
						currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
						currentTree.showSelection();
						repaintSelectedItem();
						if(nextIndex == 0 && btnWrapSearch.getSelection() == false) btnNext.setEnabled(false);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnReplace = new Button(parent, SWT.PUSH);
		btnReplace.setText("Replace");
		btnReplace.setSelection(true);
		btnReplace.setEnabled(false);			
		btnReplace.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A replacement that is blank after trimming does nothing, so this button cannot
				// replace text with an empty string.
				if (txtReplaceWith.getText() != null && txtReplaceWith.getText().trim().length() > 0) {

					// Requires hits from a prior Find. nextIndex indexes the list directly, which
					// is valid because the array is a copy of it in the same order.
					if(CollectionUtils.isNotEmpty(matchedItemsList)) {
						boolean isExactMatch = btnExactMatch.getSelection();
						// Name and value replacement are independent checks; with both modes
						// checked, both run on the same hit.
						if (btnSearchByName.getSelection()) {
							String replaceText = txtReplaceWith.getText();
							TreeItem item = matchedItemsList.get(nextIndex);
							String name = getName(item);
							// Keeps everything up to the name. Example: text "Get:Order", find
							// "Ord", replacement "Cust": name "Order", prefix "Get:", new text
							// "Get:Custer".
							String prefix = item.getText().substring(0, item.getText().length() - name.length());
							String replacedText = replaceText;
							// In exact-match mode the whole name after the prefix becomes the replacement.
							// Otherwise only occurrences of the find text are replaced,
							// case-sensitively, whatever the case checkbox says.
							if (!isExactMatch) {
								replacedText = StringUtils.replace(name, txtFindWhat.getText(), replaceText);
							}
							item.setText(prefix + replacedText);

							// The object receives the full text including the prefix, for example
							// "Get:Custer", not only the name part.
							replaceName(item, prefix + replacedText);

							Utils.expandTree(currentTree);
							currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
							currentTree.showSelection();
							repaintSelectedItem();
							btnForward.setEnabled(true);
							btnBackward.setEnabled(true);

							// Shows the total hit count from Find, not the number of items changed
							// by this click.
							txtStatus.setText("Replaced ... " + matchCount);
						}

						if (btnSearchByValue.getSelection()) {
							String replaceText = txtReplaceWith.getText();
							TreeItem item = matchedItemsList.get(nextIndex);
							// The keys are recomputed from the item's object with the current find
							// text; only the first key found is rewritten.
							List<String> valueFoundForKeys = searchInValue(item.getData());

							if (null != valueFoundForKeys && valueFoundForKeys.size() > 0) {
								replaceValue(item, valueFoundForKeys.get(0), replaceText);
							}
							Utils.expandTree(currentTree);
							currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
							currentTree.showSelection();
							repaintSelectedItem();
							btnForward.setEnabled(true);
							btnBackward.setEnabled(true);

							txtStatus.setText("Replaced ... " + matchCount);
						}
					}
				}
			}
		});
		
		btnReplaceAll = new Button(parent, SWT.PUSH);
		btnReplaceAll.setText(LocalizedText.getLocalizedString("DIAG_REPLACE_ALL"));
		btnReplaceAll.setSelection(true);
		btnReplaceAll.setEnabled(false);
		btnReplaceAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (txtReplaceWith.getText() != null && txtReplaceWith.getText().trim().length() > 0) {
					if (CollectionUtils.isNotEmpty(matchedItemsList)) {

						boolean isExactMatch = btnExactMatch.getSelection();

						if (btnSearchByName.getSelection()) {
							String replaceText = txtReplaceWith.getText();
							// replacedText is set for each item only when exact match is off. In
							// exact mode every item name gets the plain replacement text.
							String replacedText = replaceText;
							// Applies the same rewrite as Replace to every hit in order; the
							// selection stays on the current hit afterwards.
							for (TreeItem item : matchedItemsList) {
								String name = getName(item);
								String prefix = item.getText().substring(0, item.getText().length() - name.length());
								if (!isExactMatch) {
									replacedText = StringUtils.replace(name, txtFindWhat.getText(),
											replaceText);
								}
								item.setText(prefix + replacedText);
								replaceName(item, prefix + replacedText);
							}
							Utils.expandTree(currentTree);
							currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
							currentTree.showSelection();
							repaintSelectedItem();
							btnForward.setEnabled(true);
							btnBackward.setEnabled(true);
						}

						if (btnSearchByValue.getSelection()) {
							String replaceText = txtReplaceWith.getText();
							for (TreeItem item : matchedItemsList) {
								// Every matching key of every hit is rewritten; for a CallPlugin
								// hit the single joined key covers all of its matching arguments.
								List<String> valueFoundForKeys = searchInValue(item.getData());
								for (String key : valueFoundForKeys) {
									replaceValue(item, key, replaceText);
								}
							}
							Utils.expandTree(currentTree);
							currentTree.setSelection(new TreeItem[] { matchedItemsArray[nextIndex] });
							currentTree.showSelection();
							repaintSelectedItem();
							btnForward.setEnabled(true);
							btnBackward.setEnabled(true);
							txtStatus.setText("Replaced ... " + matchCount);
						}
					}
				}
			}
		});
		
		lblLine2 = new Label(parent, SWT.NONE);
		lblLine2.setImage(ImageManager.imgLine);
		
		// Read-only status line for the "Found", "Not Found." and "Replaced" messages.
		txtStatus = new Text(parent, SWT.READ_ONLY);
		txtStatus.setText("");
		
		btnDone = new Button(parent, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_DONE"));
		// Same effect as Escape: clears the registration and disposes the shell.
		btnDone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Session.setAttribute("ReplaceDialog", null);
				shell.dispose();
			}
		});
		
		FormData data;
		
		// The input column starts 100 px from the left; the text boxes stop 100 px short of the
		// right edge.
		data = new FormData();
		data.top = new FormAttachment(0, 60);
		data.left = new FormAttachment(0, 10);
		lblFindWhat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 55);
		data.left = new FormAttachment(0, 100);
		data.right = new FormAttachment(100, -100);
		data.height = 18;
		txtFindWhat.setLayoutData(data);
		
		// The four action buttons sit in a column at x = 355, each 85 by 25 px and 5 px below the
		// one above.
		data = new FormData();
		data.top = new FormAttachment(0, 55);
		data.left = new FormAttachment(0, 355);
		data.height = 25;
		data.width = 85;
		btnFind.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnFind, 5);
		data.left = new FormAttachment(0, 355);
		data.height = 25;
		data.width = 85;
		btnNext.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnNext, 5);
		data.left = new FormAttachment(0, 355);
		data.height = 25;
		data.width = 85;
		btnReplace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnReplace, 5);
		data.left = new FormAttachment(0, 355);
		data.height = 25;
		data.width = 85;
		btnReplaceAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFindWhat, 15);
		data.left = new FormAttachment(0, 10);
		lblReplaceWith.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFindWhat, 10);
		data.left = new FormAttachment(0, 100);
		data.right = new FormAttachment(100, -100);
		data.height = 18;
		txtReplaceWith.setLayoutData(data);
		
		// The option checkboxes stack under the text boxes. Backward sits beside Forward, and
		// search by value sits beside search by name.
		data = new FormData();
		data.top = new FormAttachment(lblFindWhat, 45);
		data.left = new FormAttachment(0, 100);
		btnCaseSensitive.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCaseSensitive, 2);
		data.left = new FormAttachment(0, 100);
		btnWrapSearch.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnWrapSearch, 2);
		data.left = new FormAttachment(0, 100);
		btnExactMatch.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnExactMatch, 3);
		data.left = new FormAttachment(0, 100);
		btnForward.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnExactMatch, 3);
		data.left = new FormAttachment(btnForward, 10);
		btnBackward.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnForward, 3);
		data.left = new FormAttachment(0, 100);
		btnSearchByName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnBackward, 3);
		data.left = new FormAttachment(btnSearchByName, 10);
		btnSearchByValue.setLayoutData(data);

		data = new FormData ();
		// The footer is anchored to the bottom edge: the separator at 45 px, Done at 36 px and the
		// status at 25 px, with Done 260 px right of the status box.
		data.top = new FormAttachment (100, -45);
		lblLine2.setLayoutData (data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(0, 10);
		data.height = 15;
		data.width = 80;
		txtStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -36);
		data.left = new FormAttachment(txtStatus, 260);
		data.height = 25;
		data.width = 85;
		btnDone.setLayoutData(data);
		
		// Forces layout of the new children before the shared style pass runs.
		parent.layout (true);
		
		Utils.changeStyles(parent);
	}

	private boolean matched(TreeItem item) {
		if(item == null) return false;
		// Whitening before testing removes the highlight from items that no longer match; Find
		// repaints matches yellow afterwards.
		item.setBackground(Session.getWhite());
		
		// With only name checked, only the name is tested. With only value checked, only attribute
		// values are tested. With both, either may match, and the name test runs first. With
		// neither checked, the result is false.
		if(btnSearchByName.getSelection() && !btnSearchByValue.getSelection()) {
			return initiateSearchByName(item);
		}
		else if(!btnSearchByName.getSelection() && btnSearchByValue.getSelection()) {
			return CollectionUtils.isNotEmpty(searchInValue(item.getData()));
		}
		else if(btnSearchByName.getSelection() && btnSearchByValue.getSelection()) {
			return initiateSearchByName(item) || CollectionUtils.isNotEmpty(searchInValue(item.getData()));
		}
				
		return false;
	}
	
	/**
	 * Four cases from the case and exact options. Example: name "OrderID", find "order", case off:
	 * contains gives true, exact gives false. With case on, both give false.
	 */
	private Boolean initiateSearchByName(TreeItem item) {
		boolean isExactMatch = btnExactMatch.getSelection();
		
		String name = getName(item);
		
		if (btnCaseSensitive.getSelection()) {
			if(isExactMatch) {
				if (name.equals(txtFindWhat.getText())) {
					return true;
				}
			}
			else {
				if (name.contains(txtFindWhat.getText())) {
					return true;
				}
			}
		} else {
			if(isExactMatch) {
				// Case-insensitive comparison lowercases both sides with the default locale before
				// comparing.
				if (name.toLowerCase().equals(txtFindWhat.getText().toLowerCase())) {
					return true;
				}
			}
			else {
				if (name.toLowerCase().contains(txtFindWhat.getText().toLowerCase())) {
					return true;
				}
			}
		}

		return false;
	}
	
	private void performSearch(TreeItem parentItem) {
		// Recursive pre-order walk. Each child is tested before its own children, so hits are
		// appended in the order the tree displays them.
		if(parentItem == null) return;
		TreeItem[] items = parentItem.getItems();
		for(int i=0;i<items.length;i++) {
			TreeItem item = items[i];
			
			if(matched(item)) {
				item.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
				matchedItemsList.add(item);
				matchCount = matchCount + 1;
			}
			
			if(item.getItemCount() > 0) {
				performSearch(item);
			}
		}
	}
	
	private void repaintSelectedItem() {
		// Asks the current screen's controller to show the selected item, passing true; any other
		// screen code does nothing.
		if(screen == INBOUND_SCREEN) {
			InboundController.showTreeItem(true);
		}
		else if(screen == OUTBOUND_SCREEN) {
			OutboundController.setTargetTreeItemSelection(true);
		}
		else if(screen == WORKFLOW_SCREEN) {
			WorkflowController.setWorkflowItemTreeSelection(true);
		}
	}
	
	private void resetSearch(TreeItem parentItem) {
		// Mirrors performSearch without testing, whitening every descendant of the given item; the
		// caller whitens the item itself.
		if(parentItem == null) return;
		TreeItem[] items = parentItem.getItems();
		for(int i=0;i<items.length;i++) {
			TreeItem item = items[i];
			item.setBackground(Session.getWhite());
			
			if(item.getItemCount() > 0) {
				resetSearch(item);
			}
		}
	}
	
	/** Returns the item text after the first colon, or the whole text if there is nothing after one. */
	private String getName(TreeItem item) {
		String name = item.getText();

		int index = name.indexOf(":");

		if (index == -1) return name;

		// Examples: "Get:Order" gives "Order", "A:B:C" gives "B:C", and "Get:" with nothing after
		// the colon gives the whole "Get:".
		if (index + 1 < name.length()) {
			return name.substring(index + 1);
		}

		return name;
	}
	
	/** Returns the attribute keys of the given workflow object whose values contain the search text. */
	private List<String> searchInValue(Object item) {
			
		// Collects the keys whose values hold the search text; one object can contribute several
		// keys, and an object of no listed type yields an empty list.
		List<String> valueFoundForkey = new ArrayList<String>();
		
		// Values in these two maps are typed Object and compared through toString; null values are
		// skipped.
		if( item instanceof GetData || item instanceof Plugin ) {
			HashMap<String, Object>adapterAttribMap = null;
			if(item instanceof GetData ) { 
				GetData data = (GetData)item;
				if(null != data && null != data.getAdapterAttribMap()) {
					adapterAttribMap = new HashMap<String, Object>(data.getAdapterAttribMap());
					// The NAME entry is removed from a copy of the object's map, so name
					// attributes are never found by a value search. They are handled only by the
					// name search.
					adapterAttribMap.remove("NAME");
				}
				
				
			} else {
				Plugin data = (Plugin)item;
				if(null != data && null != data.getOutboundArgMap()) {
					adapterAttribMap = new HashMap<String, Object>(data.getOutboundArgMap());
					adapterAttribMap.remove("NAME");
				}
				
			}
			
			// Only contains is tested here, whatever the exact-match option says.
			for (Map.Entry<String, Object> entry : adapterAttribMap.entrySet()) {
				if(null == entry.getValue()) continue;
				
				String value = entry.getValue().toString();
				String searchText = txtFindWhat.getText();
			    
				if(!btnCaseSensitive.getSelection()) { 
					value = value.toLowerCase();
					searchText = searchText.toLowerCase();
				}
				
				if(value.contains(searchText)) {
					valueFoundForkey.add(entry.getKey());
				}
				
			}
		}
		
		// These three types carry String-valued maps. For VariableItem only the field map of the
		// first variable in its list is searched.
		if(item instanceof SendData || item instanceof Translate || item instanceof VariableItem) {
			HashMap<String, String>adapterAttribMap = new HashMap<String, String>();
			if(item instanceof SendData ) { 
				SendData data = (SendData)item;
				
				if(null != data && null != data.getOutboundTemplate().getAdapterAttributeMap()) {
					adapterAttribMap = new HashMap<String, String>(data.getOutboundTemplate().getAdapterAttributeMap());
					adapterAttribMap.remove("NAME");
				}
			} else if(item instanceof VariableItem ) {
				VariableItem data = (VariableItem)item;
				
				if(null != data && null != data.getVariableList().get(0).getFieldMap()) {
					adapterAttribMap = new HashMap<String, String>(data.getVariableList().get(0).getFieldMap());
					adapterAttribMap.remove("NAME");
				}
				
			} else {
				Translate data = (Translate)item;
				
				if(null != data && null != data.getTemplateAttribs()) {
					adapterAttribMap = new HashMap<String, String>(data.getTemplateAttribs());
					adapterAttribMap.remove("NAME");
				}
			}
			for (Map.Entry<String, String> entry : adapterAttribMap.entrySet()) {
				String value = entry.getValue();
				
				// Empty or null values are skipped, so an empty find text never matches through an
				// empty value here.
				if(StringUtils.isEmpty(value)) continue;
				
				String searchText = txtFindWhat.getText();
			    
				if(!btnCaseSensitive.getSelection()) { 
					value = value.toLowerCase();
					searchText = searchText.toLowerCase();
				}
				
				if(value.contains(searchText)) {
					valueFoundForkey.add(entry.getKey());
				}
				
			}
		}

		// Searches the inbound fields of the plugin behind the call. This is the one branch that
		// honours exact match, comparing the whole value with equals.
		if(item instanceof CallPlugin ) {
			CallPlugin data = (CallPlugin)item;
			if(null != data && null != data.getPlugin().getInboundFieldList()) {
				ArrayList<Field> fields =  data.getPlugin().getInboundFieldList();
				List<String> keysList = new ArrayList<String>();
			    
				for (Field field : fields) {
					String value = field.getValue();
					if(StringUtils.isEmpty(value)) continue;
					
			    	String searchText = txtFindWhat.getText();
				    
					if(!btnCaseSensitive.getSelection()) { 
						value = value.toLowerCase();
						searchText = searchText.toLowerCase();
					}
					// Example: values "db01" and "db02", find "db", not exact: both argument names
					// are collected, for example "host,backup", as one key.
					boolean isExactMatch = btnExactMatch.getSelection();
							
					if(!isExactMatch) {
						if(value.contains(searchText)) {
							keysList.add(field.getArgName());
						}
					}
					else {
						if(value.equals(searchText)) {
							keysList.add(field.getArgName());
						}

					}
			    }
				// matching argument names are reported as a single comma-separated key
				if(!keysList.isEmpty())valueFoundForkey.add(StringUtils.join(keysList, ","));
			} 
		}
		
		
		// ItemList and LoopItem are exclusive branches. Every condition's map is searched, so the
		// same key can be added once per condition that matches.
		if(item instanceof ItemList) {
			ItemList data = (ItemList)item;
			if(null != data && null != data.getConditionList()) {
				List<Condition> conditionList = data.getConditionList();
				
				for (Condition cond : conditionList) {
					Map<String, String> adapterAttribMap = cond.getAttributeMap();
					
					for (Map.Entry<String, String> entry : adapterAttribMap.entrySet()) {
						String value = entry.getValue();
						
						if(StringUtils.isEmpty(value)) continue;
						
						String searchText = txtFindWhat.getText();
					    
						if(!btnCaseSensitive.getSelection()) { 
							value = value.toLowerCase();
							searchText = searchText.toLowerCase();
						}
						
						if(value.contains(searchText)) {
							valueFoundForkey.add(entry.getKey());
						}
						
					}
				}
			
			}
		
		} else if(item instanceof LoopItem) {
			LoopItem data = (LoopItem)item;
			
			if(null != data && null != data.getConditionList()) {
				List<Condition> conditionList = data.getConditionList();
				
				for (Condition cond : conditionList) {
					Map<String, String> adapterAttribMap = cond.getAttributeMap();
					
					for (Map.Entry<String, String> entry : adapterAttribMap.entrySet()) {
						String value = entry.getValue();
						
						if(StringUtils.isEmpty(value)) continue;
						
						String searchText = txtFindWhat.getText();
					    
						if(!btnCaseSensitive.getSelection()) { 
							value = value.toLowerCase();
							searchText = searchText.toLowerCase();
						}
						
						if(value.contains(searchText)) {
							valueFoundForkey.add(entry.getKey());
						}
						
					}
				}
			
			}
			
		}
				
		return valueFoundForkey;
	}
	
	/**
	 * Returns the keys from the first item in the list that has any value hit. When none match, it
	 * returns the last item's empty result, or a fresh empty list when the list is empty. The
	 * first parameter is not read.
	 */
	private List<String>searchinWf(String valueFoundForkey, ArrayList<IWorkflowItem> wfList) {
		List<String>valueFoundForkeys = new ArrayList<String>();
		for (IWorkflowItem workFlowItem : wfList) {
			valueFoundForkeys = searchInValue(workFlowItem);
			if(CollectionUtils.isNotEmpty(valueFoundForkeys)) {
				break;
			}
		}
		return valueFoundForkeys;
	}
	
	
	private void replaceName(TreeItem item, String newName) {
		
		// Only WorkflowItem data is renamed; for any other data the tree text changes but the
		// object keeps its name.
		if(item.getData() instanceof WorkflowItem) {
			WorkflowItem wfItem = (WorkflowItem) item.getData();
			wfItem.setName(newName);
		}
		
	}
	
	/**
	 * Dispatches on the type of the item's data. The map is taken from the getter, edited by
	 * replaceinAttributes and passed back through the matching setter; the item is then given the
	 * same object as its data again.
	 */
	private void replaceValue(TreeItem item, String key, String value) {
		
		HashMap<String, Object>adapterAttribMap = null;
		if( item.getData() instanceof GetData ) { 
			GetData data = (GetData)item.getData();
			adapterAttribMap = data.getAdapterAttribMap();
			replaceinAttributes(key, value, adapterAttribMap);
			data.setAdapterAttribMap(adapterAttribMap);
			item.setData(data);
		} else if(item.getData() instanceof Plugin) {
			Plugin data = (Plugin)item.getData();
			adapterAttribMap = data.getOutboundArgMap();
			replaceinAttributes(key, value, adapterAttribMap);
			data.setOutboundArgMap(adapterAttribMap);
			item.setData(data);
		} else if( item.getData() instanceof SendData ) {
			SendData data = (SendData)item.getData();
			
			adapterAttribMap = data.getOutboundTemplate().getAdapterAttributeMap();
			replaceinAttributes(key, value, adapterAttribMap);
			data.getOutboundTemplate().setAdapterAttributeMap(adapterAttribMap);
			item.setData(data);
		}
		else if( item.getData() instanceof Translate) {
			Translate data = (Translate)item.getData();
			
			adapterAttribMap = data.getTemplateAttribs();
			replaceinAttributes(key, value, adapterAttribMap);
			data.setAttribs(adapterAttribMap);
			item.setData(data);
		} 
		else if( item.getData() instanceof VariableItem) {
			VariableItem data = (VariableItem)item.getData();
			
			// Like the search, this touches only the first variable in the list.
			adapterAttribMap = data.getVariableList().get(0).getFieldMap();
			replaceinAttributes(key, value, adapterAttribMap);
			data.getVariableList().get(0).setFieldMap(adapterAttribMap);
			item.setData(data);
		}
		else if( item.getData() instanceof CallPlugin) {
				CallPlugin data = (CallPlugin)item.getData();
				ArrayList<Field> fields =  data.getPlugin().getInboundFieldList();
						
				// A blank key means no argument matched, so nothing is changed.
				if(StringUtils.isBlank(key)) return;
				
				// Splits the joined key built by searchInValue: "host, port" gives ["host",
				// "port"], and each listed argument is rewritten.
				List<String> keysList = Stream.of(key.split(",")).map(String::trim).collect(Collectors.toList());
				
				for (Field field : fields) {
					if(keysList.contains(field.getArgName())) { 
						// Only the found text inside the field value is replaced, whatever the
						// exact-match setting.
				    	field.setValue(StringUtils.replace(field.getValue(), txtFindWhat.getText(), value));
					} 
			    }
		}
		else if( item.getData() instanceof ItemList) {
			ItemList data = (ItemList)item.getData();
			ArrayList<Condition> conditionList =  data.getConditionList(); 
			
			// The same key is rewritten in every condition; conditions lacking it are untouched by
			// replaceinAttributes. The edited map is then copied into a raw HashMap and set as the
			// condition's attribs, so both views hold the same entries.
			for (Condition cond : conditionList) {
				Map<String, String> attribMap = cond.getAttributeMap();
				replaceinAttributes(key, value, attribMap);
				cond.setAttributeMap(attribMap);
				
				HashMap vals = new HashMap<>();
				vals.putAll(attribMap);
				
				cond.setAttribs(vals);
			} 
			
			data.setConditionList(conditionList);
			item.setData(data);
		}
	}

	/**
	 * The value is rewritten only when the entry under the key is a String. A missing key, a null
	 * value or a value of any other type leaves the map unchanged. In exact-match mode the whole
	 * value is replaced only when it equals the find text; otherwise each occurrence of the find
	 * text is replaced.
	 */
	private void replaceinAttributes(String key, String value, Map adapterAttribMap) {
		boolean isExactMatch = btnExactMatch.getSelection();
		Object object = adapterAttribMap.get(key);
		
		if (object instanceof String) {
			String valueStr = (String)object;
			if(!isExactMatch) {
				// Example: value "db-old-1", find "old", replacement "new" gives "db-new-1". This
				// substitution is always case-sensitive, so "OLD" is left as it is.
				valueStr = StringUtils.replace(valueStr, txtFindWhat.getText(), value);
			}
			else if (btnCaseSensitive.getSelection() ? valueStr.equals(txtFindWhat.getText()) : valueStr.equalsIgnoreCase(txtFindWhat.getText())) {
				valueStr = value;
			}
			adapterAttribMap.put(key, valueStr);
		}
	}
}
