package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Locale;
import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {


   public static void updateBridgeGateINI(String classPath) {
       try {
           
           // INI = BGWorkbench.ini

           // copy INI to backup name
           FileUtil.copyFile("./BGWorkbench.ini", "./BGWorkbench_old.ini");
           
           File file = new File("./BGWorkbench.ini");

           BufferedReader in = new BufferedReader(new FileReader(file));

           StringBuffer buf = new StringBuffer();
           String str = "";

           while ((str = in.readLine()) != null) {
               // Every line starting with "Class Path=" is replaced, and all lines are rewritten
               // with CRLF endings whatever the file used before.
               if (str.startsWith("Class Path=")) { 
                   buf.append("Class Path=" + classPath + "\r\n");
               }
               else {
                   buf.append(str + "\r\n");
               }
           }
           
           in.close();
           // Opening the writer truncates the INI, so the whole content must already be held in
           // the buffer; the reader was closed first.
           BufferedWriter out = new BufferedWriter(new FileWriter(file));
           out.write(buf.toString());  // write to same INI, overwriting File's content 
           out.flush();
           out.close();

       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   
	public static void cleanDirectories() {

		cleanDataArchiveDirectories();
		cleanDataTempDirectories();

	}

	/**
	 * Deletes the data archive directory if it lies below the directory we run from.
	 *
	 */
	public static void cleanDataArchiveDirectories () {
		 
		 try {
			 
			 System.out.println(Utils.class + " Starting cleanDataArchiveDirectories()" );
			// determing directory from which we're running; we want to make sure it
			// does not delete directories that don't belong to us
			String currentDir = System.getProperty("user.dir");			 		
			// When started from the "client" subdirectory the check is widened to its parent, so
			// any directory under that parent may be deleted.
			if (currentDir.endsWith("client")) {
				currentDir = FileUtil.getPathFromFileName(currentDir);
			}
			currentDir = FileUtil.makePathConsistant(currentDir);
			
			String dataArchiveLocation = FileUtil.makePathConsistant(ClientController.getDataArchive());
			System.out.println(Utils.class + " currentDir=" + currentDir + " dataArchiveLocation=" + dataArchiveLocation );
			
			// make sure path starts with our current directory
			if (dataArchiveLocation.startsWith(currentDir)) {
				
				// make sure it exists
				File dataArchiveDirectory = new File(dataArchiveLocation);
				if (dataArchiveDirectory != null && dataArchiveDirectory.exists()) {
					// this is our archive directory, so let's delete it
					try {
						// delete it with all its contents
						System.out.println(Utils.class + " Calling FileUtils.deleteDirectory(" + dataArchiveDirectory + ")" );
						// Removes the directory with all its contents; a failure is logged and the
						// method returns without rethrowing.
						FileUtils.deleteDirectory(dataArchiveDirectory); 
					} catch (Exception e) {
						 System.out.println(Utils.class + " cleanDataArchiveDirectories() Error! " + e.getMessage() );
					}
				}
			}
					
		 } catch (Exception e) {
			 System.out.println(Utils.class + " cleanDataArchiveDirectories() Error! " + e.getMessage() );

		 }
	 }
	
	/**
	 * Deletes the data temp directory if it lies below the directory we run from.
	 *
	 */
	public static void cleanDataTempDirectories () {
		 
		 try {
			 
			 System.out.println(Utils.class + " Starting cleanDataTempDirectories()" );
			// determing directory from which we're running; we want to make sure it
			// does not delete directories that don't belong to us
			String currentDir = System.getProperty("user.dir");			 		
			if (currentDir.endsWith("client")) {
				currentDir = FileUtil.getPathFromFileName(currentDir);
			}
			currentDir = FileUtil.makePathConsistant(currentDir);
			
			// This reads the data archive location, not a separate temp location, so this method
			// deletes the same directory as cleanDataArchiveDirectories.
			String dataTempLocation = FileUtil.makePathConsistant(ClientController.getDataArchive());
			System.out.println(Utils.class + " currentDir=" + currentDir + " dataTempLocation=" + dataTempLocation );
			
			// make sure path starts with our current directory
			if (dataTempLocation.startsWith(currentDir)) {
				
				// make sure it exists
				File dataTempDirectory = new File(dataTempLocation);
				if (dataTempDirectory != null && dataTempDirectory.exists()) {
					// this is our archive directory, so let's delete it
					try {
						// delete it with all its contents
						System.out.println(Utils.class + " Calling FileUtils.deleteDirectory(" + dataTempDirectory + ")" );
						FileUtils.deleteDirectory(dataTempDirectory); 
					} catch (Exception e) {
						 System.out.println(Utils.class + " cleanDataTempDirectories() Error! " + e.getMessage() );
					}
				}
			}
					
		 } catch (Exception e) {
			 System.out.println(Utils.class + " cleanDataTempDirectories() Error! " + e.getMessage() );

		 }
	 }

	 
	 public static void cleanDataFormatDirectories () {
		 
		 String confDir = ".." + File.separator + "conf";
		 File confDirectory = new File(confDir);
		 
		 // If "../conf" does not exist and the process runs from "client", the parent of the
		 // running directory is used instead.
		 if (confDirectory != null && !confDirectory.exists()) {
			 // determing directory from which we're running; we want to make sure it
			 // does not delete directories that don't belong to us
			 String currentDir = System.getProperty("user.dir");			 		
			 if (currentDir.endsWith("client")) {
				 currentDir = FileUtil.getPathFromFileName(currentDir);
				 confDir = currentDir + File.separator + "conf";
				 confDirectory = new File(confDir);
             }
		 }
		 
		 if (confDirectory != null && confDirectory.exists()) {
			 
			 String fromLocation = confDir + File.separator + "data_formats" + File.separator + "NCPDP" + File.separator + "10.3";

			 File fromDir = new File(fromLocation);
			 
			 // this directory needs to be eliminated
			 if ( fromDir != null && fromDir.exists() && fromDir.isDirectory()) {
				 
				 try {
					 // File.delete removes only an empty directory; on a non-empty one it returns
					 // false without an exception, and that result is not checked.
					 fromDir.delete();
				 } catch (Exception e) {
					 Log.info(Utils.class," cleanDataFormatDirectories() Error!");
				 }
			 }
		 }
		 
	 }

    public static String setAdvancedPropertiesButtonText(HashMap fieldMap) {

        // Any SUBSTRING entry counts as set even when empty, while every other key must also have
        // a non-empty string value.
        if (fieldMap.get("SUBSTRING") != null) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("REPLACE") != null && fieldMap.get("REPLACE").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("MASK") != null && fieldMap.get("MASK").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FUNCTION") != null && fieldMap.get("FUNCTION").toString().length() > 0) {
            return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FILETIME_FILTER") != null && fieldMap.get("FILETIME_FILTER").toString().length() > 0) {
        	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("FILETIME_FILTER_MAX") != null && fieldMap.get("FILETIME_FILTER_MAX").toString().length() > 0) {
       	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
       } else if (fieldMap.get("SORT_BY") != null &&  fieldMap.get("SORT_BY").toString().length() > 0) {
        	return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
        } else if (fieldMap.get("SORT_ORDER") != null && fieldMap.get("SORT_ORDER").toString().length() > 0) {
        	return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
       } else if (fieldMap.get("FILE_FILTER_PLUGIN") != null && fieldMap.get("FILE_FILTER_PLUGIN").toString().length() > 0) {
       	 return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") + " (" + LocalizedText.getLocalizedString("SET") + ")";
      } 

        // Without any advanced property set the button shows only its plain label.
        return LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES");

    }

    public static String createNewItemName(String proposedName, TreeItem[] siblings) {

        // The original proposal is returned only when no sibling matched; after any match the
        // recursive result is returned instead.
        String retVal = proposedName;

        for (int i = 0; i < siblings.length; i++) {

            TreeItem child = siblings[i];

            if (child.getText().equalsIgnoreCase(proposedName)) {
                // Only the last two characters are tried as a counter, so "Item99" becomes
                // "Item100" but "Item100" is read as "00" and becomes "Item11"; a name shorter
                // than two characters throws StringIndexOutOfBoundsException.
                String test = proposedName.substring(proposedName.length() - 2);
                int suffixNumber = 0;
                try {
                    suffixNumber = Integer.parseInt(test);
                    // it ends with numbers
                    proposedName = proposedName.substring(0, proposedName.length() - 2);
                    suffixNumber = suffixNumber + 1;
                    proposedName = proposedName + suffixNumber;
                } catch (NumberFormatException e) {
                    // does not end with double digit
                    try {
                        // Falls back to the single last character, so "Step7" becomes "Step8" and
                        // "Step9" becomes "Step10".
                        test = test.substring(1);
                        suffixNumber = Integer.parseInt(test);
                        // it ends with number
                        proposedName = proposedName.substring(0, proposedName.length() - 1);
                        suffixNumber = suffixNumber + 1;
                        proposedName = proposedName + suffixNumber;
                    } catch (NumberFormatException e1) {
                        // no numeric suffix, so start at 1
                        proposedName = proposedName + "1";
                    }

                }

                // Recursion restarts the scan over all siblings with the new candidate, so a chain
                // like "Map", "Map1", "Map2" is walked until a free name is found; the comparison
                // ignores case.
                return createNewItemName(proposedName, siblings);
            }
        }

        return retVal;
    }

    /**
     * This is KeyListener for verifying that the contents of a text field
     * represents an integer.
     * 
     * @param event
     */
    public static void checkInteger(KeyEvent event) {
        // Rejects every key that is neither a digit nor a cursor or editing key, so pasted text
        // and signs are not covered here.
        if (!Character.isDigit(event.character) && (event.keyCode != SWT.ARROW_LEFT) && (event.keyCode != SWT.ARROW_RIGHT) && (event.keyCode != SWT.HOME)
                && (event.keyCode != SWT.END) && event.keyCode != SWT.DEL && event.keyCode != SWT.BS) {
            event.doit = false;
        } else {
            event.doit = true;
        }
    }

    /**
     * This is KeyListener for verifying that the contents of a text field
     * represents a real number.
     * 
     * @param event
     */
    public static void checkDouble(KeyEvent event) {
        if (!Character.isDigit(event.character) && (event.keyCode != SWT.ARROW_LEFT) && (event.keyCode != SWT.ARROW_RIGHT) && (event.keyCode != SWT.HOME)
                && (event.keyCode != SWT.END) && (event.keyCode != SWT.DEL) && (event.keyCode != SWT.BS) && (event.keyCode != SWT.KEYPAD_DECIMAL)
                && ((event.keyCode != '.') || event.stateMask != 0) && (event.keyCode != '-')) {
            event.doit = false;
        } else {
            event.doit = true;
        }
    }

    /**
     * This utility method checks whether the string contains any characters
     * that are illegal for file names or would allow wildcards.
     * 
     * @param varString
     * @return true if one of those characters is found
     */
    public static boolean containsWildcard(String varString) {

        if (varString == null) {
            return false;
        }

        // Only these three characters are tested; other characters illegal in file names on some
        // systems are not.
        String[] wildcards = { "*", "?", ":" };
        for (int i = 0; i < wildcards.length; i++) {
            if (varString.indexOf(wildcards[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    public static void ignoreMouseWheel(KeyEvent event) {
        // Cancels keys that would change a selection by stepping, so the control keeps its value
        // while the user scrolls.
        if ((event.keyCode == SWT.ARROW_UP) || (event.keyCode == SWT.ARROW_DOWN) || (event.keyCode == SWT.HOME) || (event.keyCode == SWT.END)
                || (event.keyCode == SWT.PAGE_UP) || (event.keyCode == SWT.PAGE_DOWN)) {
            event.doit = false;
        }
    }

    /**
     * This formats the text for delimiter buttons. It is passed the
     * <code>String</code> representation of the delimiter and must return the
     * text for the button.
     * 
     * @param delim
     *            <code>String</code> representing delimiter.
     */
    public static String populateDelimiterButton(String delim) {

        String retVal = "";

        // Both the names and the literal control characters map to the same short label.
        if ("CR".equals(delim) || "\r".equals(delim)) {
            return "CR";
        } else if ("LF".equals(delim) || "\n".equals(delim)) {
            return "LF";
        } else if (("CRLF".equals(delim)) || ("\r\n".equals(delim))) {
            return "CRLF";
        }

        if (delim == null || delim.length() == 0) {
            retVal = LocalizedText.getLocalizedString("TXT_NO_DELIM_CHOSEN");
        } else if (delim.length() == 1) {
            if (delim.equals("&")) {
                // A single '&' is doubled because SWT uses '&' to mark mnemonics in button text.
                delim = "&&";
            }
            // Shows the code point and the character; a NUL is shown as 0 since it cannot be
            // displayed, for example "," gives "<ascii label> 44 (,)".
            retVal = LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(0) + " ("
                    + ((delim.charAt(0) == '\0') ? (Integer.valueOf(0)) : (delim)) + ")";
        } else if (delim.length() == 2 && Locale.getDefault().equals(Locale.US)) {
            // write out each ASCII code for US locale

            retVal = LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(0) + " ("
                    + ((delim.charAt(0) == '\0') ? (Integer.valueOf(0)) : (delim.substring(0, 1))) + ") "
                    + LocalizedText.getLocalizedString("BTN_ASCII") + " " + (int) delim.charAt(1) + " ("
                    + ((delim.charAt(1) == '\0') ? (Integer.valueOf(0)) : (delim.substring(1, 2))) + ")";

        } else {
            // longer delimiters are shown as text, with CRLF spelled out

            if (delim.contains("\r\n")) {
                delim = GeneralUtil.replace(delim, "\r\n", "CRLF");
            }
            retVal = delim;
        }

        return retVal;
    }

    public static TreeItem getTreeItem(TreeItem[] items, String parentString, String itemString) {

        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            // Children are searched before the item itself, so the deepest match is returned
            // first.
            TreeItem subItem = getTreeItem(item.getItems(), parentString, itemString);
            if (subItem != null) {
                return subItem;
            }

            // Top-level items have no parent and can never match.
            if (item.getParentItem() != null) {
                if (parentString.equals(items[i].getParentItem().getText()) && itemString.equals(items[i].getText())) {
                    return items[i];
                }
            }
        }

        return null;
    }

    /**
     * This examines an ancestor lineage for a <code>TreeItem</code> to
     * determine whether it is contained within a <code>Record</code>.
     * 
     * @param item
     * @return true if the item or one of its ancestors holds a Record
     */
    public static boolean belongsToRecord(TreeItem item) {

        if (item.getData() instanceof com.norsalor.bridgegate.Record) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();
            if (item.getData() instanceof com.norsalor.bridgegate.Record) {
                return true;
            }
        }

        return false;
    }

    /**
     * This examines ancestory to determine whether a <code>TreeItem</code>
     * belongs to a <code>FieldGroup</code>.
     * 
     * @param item
     * @return true if the item or one of its ancestors holds a FieldGroup
     */
    public static boolean belongsToFieldGroup(TreeItem item) {
        if (item.getData() instanceof FieldGroup) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroup) {
                return true;
            }
        }

        return false;
    }

    public static int getFieldGroupCountForLineage(TreeItem item) {

        int count = 0;

        // An item whose data is both a FieldGroup and a FieldGroupLoop is counted twice.
        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroup) {
                count++;
            }

            if (item.getData() instanceof FieldGroupLoop) {
                count++;
            }
        }

        return count;
    }

    /**
     * Records may be inserted outside any field group, or directly on the single field group or
     * loop that begins the lineage.
     */
    public static boolean isInsertRecordPermission(TreeItem item) {

        boolean insertRecord = true;

        // Any field group or loop on the item or an ancestor blocks insertion unless the check
        // below allows it.
        if (Utils.getFieldGroupCountForLineage(item) > 0) {
            insertRecord = false;
        }
        if (item.getData() instanceof FieldGroupLoop) {
            if (Utils.getFieldGroupCountForLineage(item) == 1) {
                insertRecord = true;
            }
        } else if (item.getData() instanceof FieldGroup) {
            if (Utils.getFieldGroupCountForLineage(item) == 1) {
                insertRecord = true;
            }
        }

        return insertRecord;
    }

    public static int getFieldGroupCountForChildren(TreeItem item) {

        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        for (int i = 0; i < item.getItems().length; i++) {
            TreeItem childItem = item.getItems()[i];

            // A child with children is handled by the recursive call, which counts the child
            // itself, so it is not counted again here.
            if (childItem.getItemCount() > 0) {
                count = count + getFieldGroupCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof FieldGroup) {
                    count++;
                }

                if (childItem.getData() instanceof FieldGroupLoop) {
                    count++;
                }
            }

        }

        return count;
    }

    public static int getFieldGroupCountForLineage(TreeItemHolder item) {
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        while (item.getParent() != null) {
            item = item.getParent();

            if (item.getData() instanceof FieldGroup) {
                count++;
            }

            if (item.getData() instanceof FieldGroupLoop) {
                count++;
            }
        }

        return count;

    }

    public static int getFieldGroupCountForChildren(TreeItemHolder item) {
        int count = 0;

        if (item.getData() instanceof FieldGroup) {
            count++;
        }

        if (item.getData() instanceof FieldGroupLoop) {
            count++;
        }

        for (int i = 0; i < item.getItemCount(); i++) {
            TreeItemHolder childItem = item.getChildAt(i);

            if (childItem.getItemCount() > 0) {
                count = count + getFieldGroupCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof FieldGroup) {
                    count++;
                }

                if (childItem.getData() instanceof FieldGroupLoop) {
                    count++;
                }
            }

        }

        return count;
    }

    public static int getLoopCountForChildren(TreeItem item) {

        int count = 0;

        // Loops that are FieldGroupLoops are left out of this count.
        if (item.getData() instanceof Loop && !(item.getData() instanceof FieldGroupLoop)) {
            count++;
        }

        for (int i = 0; i < item.getItemCount(); i++) {
            TreeItem childItem = item.getItem(i);

            if (childItem.getItemCount() > 0) {
                count = count + getLoopCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof Loop && !(childItem.getData() instanceof FieldGroupLoop)) {
                    count++;
                }
            }

        }

        return count;

    }

    public static int getLoopCountForChildren(TreeItemHolder itemHolder) {

        int count = 0;

        if (itemHolder.getData() instanceof Loop && !(itemHolder.getData() instanceof FieldGroupLoop)) {
            count++;
        }

        for (int i = 0; i < itemHolder.getItemCount(); i++) {
            TreeItemHolder childItem = itemHolder.getChildAt(i);

            if (childItem.getItemCount() > 0) {
                count = count + getLoopCountForChildren(childItem);
            } else {

                if (childItem.getData() instanceof Loop && !(childItem.getData() instanceof FieldGroupLoop)) {
                    count++;
                }
            }

        }

        return count;

    }

    public static boolean belongsToFieldGroupLoop(TreeItem item) {

        if (item.getData() instanceof FieldGroupLoop) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof FieldGroupLoop) {
                return true;
            }

        }

        return false;
    }

    /**
     * A FieldGroupLoop also satisfies this test when it is a Loop subtype.
     */
    public static boolean belongsToLoop(TreeItem item) {
        if (item.getData() instanceof Loop) {
            return true;
        }

        while (item.getParentItem() != null) {
            item = item.getParentItem();

            if (item.getData() instanceof Loop) {
                return true;
            }

        }

        return false;
    }

}
