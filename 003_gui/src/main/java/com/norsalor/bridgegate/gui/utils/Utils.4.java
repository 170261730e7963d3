package com.norsalor.bridgegate.gui.utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {

    static Browser browser;

    public static int[] bunchOfInts;

    public static String getCoreMapName(String str, WorkflowItem wfItem) {
        String mapName = str;

        if (wfItem == null)
            mapName = getCoreMapName(str);
        else if (wfItem instanceof GetData)
            mapName = ((GetData)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof SendData)
            mapName = ((SendData)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof Translate)
            mapName = ((Translate)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof CallWorkflow)
            mapName = ((CallWorkflow)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof CallPlugin)
            mapName = ((CallPlugin)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof TradingPartnerItem)
            mapName = ((TradingPartnerItem)wfItem).getCoreSessionVarName(mapName);
        else if (wfItem instanceof VariableItem)
            mapName = ((VariableItem)wfItem).getCoreSessionVarName(mapName);

        return mapName;
    }

    /**
     * Remove all child items from a TreeItem array
     * @return a TreeItem[] without any child items
     */
    public static TreeItem[] removeChildItems(TreeItem[] originalFlavor) {
        ArrayList originalList = new ArrayList();

        for (int i = 0; i < originalFlavor.length; i++) {
            TreeItem item = originalFlavor[i];
            boolean itemHasParentFound = false;
            for (int j = 0; j < originalFlavor.length; j++) {
                TreeItem possibleParentItem = originalFlavor[j];
                if (item.getParentItem() != null && item.getParentItem() == possibleParentItem) {
                    itemHasParentFound = true;
                    break;
                }

            }
            if (!itemHasParentFound) {
                originalList.add(item);
            }
        }

        return (TreeItem[])originalList.toArray(new TreeItem[originalList.size()]);
    }

    public static boolean useEncodingForTestScreens() {
        boolean useEncodingTypeForTest = false;
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/language");
        String language = prefs.get("LANGUAGE", "en_US");
        if (!"en_US".equals(language)) {
            useEncodingTypeForTest = true;
        }
        return useEncodingTypeForTest;
    }

    public static ViewForm createHelpScreen(final SashForm sashForm, String helpFile, final String registryKey, boolean showMinMaxButtons) {
        ViewForm childForm = new ViewForm(sashForm, SWT.NONE);
        childForm.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                int weights[] = sashForm.getWeights();
                if (weights != null && weights.length > 1) {
                    int yPos = weights[1];
                    Preferences prefs = Preferences.of(registryKey);
                    String globalHelpSetting = (String)Session.getAttribute("SHOWHELP");
                    if (!"HIDEHELP".equals(globalHelpSetting)) {
                        prefs.put("HELP_SCREEN_POSITION", "" + yPos / 10);
                    }
                }
            }
        });

        /*
         * Create the Top-Left composite. This will have the help icon and the help label.
         */
        org.eclipse.swt.widgets.Composite leftComposite = new org.eclipse.swt.widgets.Composite(childForm, SWT.NONE);
        leftComposite.setLayout(new org.eclipse.swt.layout.FormLayout());

        org.eclipse.swt.widgets.Label lblIcon = new org.eclipse.swt.widgets.Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgHelpIcon16);

        org.eclipse.swt.widgets.Label lblCaption = new org.eclipse.swt.widgets.Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

        childForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        /*
         * Create the Top-Right composite. This will have the Maximize, Minimize, and Back buttons
         */
        if (showMinMaxButtons) {
            org.eclipse.swt.widgets.Composite rightComposite = new org.eclipse.swt.widgets.Composite(childForm, SWT.NONE);
            rightComposite.setLayout(new org.eclipse.swt.layout.FormLayout());

            org.eclipse.swt.widgets.Label lblMaximize = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblMaximize.setImage(ImageManager.imgMaximize16);
            lblMaximize.setToolTipText(LocalizedText.getLocalizedString("LBL_MAXIMIZE_HELP"));
            lblMaximize.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    sashForm.setWeights(new int[] { 50, 50 });
                }
            });

            org.eclipse.swt.widgets.Label lblMinimize = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblMinimize.setImage(ImageManager.imgMinimize16);
            lblMinimize.setToolTipText(LocalizedText.getLocalizedString("LBL_MINIMIZE_HELP"));
            lblMinimize.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    sashForm.setWeights(new int[] { 96, 4 });
                }
            });

            org.eclipse.swt.widgets.Label lblBack = new org.eclipse.swt.widgets.Label(rightComposite, SWT.LEFT);
            lblBack.setImage(ImageManager.imgNavigationArrowLeft16);
            lblBack.setToolTipText(LocalizedText.getLocalizedString("BACK"));
            lblBack.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent event) {
                    browser.back();
                }
            });

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(100, -4);
            lblMaximize.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(lblMaximize, -4);
            lblMinimize.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, 4);
            data.right = new FormAttachment(lblMinimize, -4);
            lblBack.setLayoutData(data);

            childForm.setTopRight(rightComposite);
        }

        /*
         * Finally, set the help screen content
         */
        File file = new File(".");
        String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + helpFile;

        browser = Session.createHelpScreen(childForm, url);
        childForm.setContent(browser);

        return childForm;
    }

    public static int getHelpScreenPosition(String registryKey, String defaultValue) {
        Preferences prefs = Preferences.of(registryKey);
        String yPos = prefs.get("HELP_SCREEN_POSITION", defaultValue);

        int y = Integer.parseInt(yPos);
        String globalHelpSetting = (String)Session.getAttribute("SHOWHELP");
        if ("HIDEHELP".equals(globalHelpSetting)) {
            y = 0;
        }
        return y;
    }

    /**
     * Expands the first level of the tree
     */
    public static void expandTreeOneLevel(Tree tree) {
        ClientController.setAutoExpandCollapseTrees(true);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            for (TreeItem item : items) {
                item.setExpanded(true);
            }
        }

    }

    public static void expandTree(Tree tree) {
        ClientController.setAutoExpandCollapseTrees(true);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            expandRecurse(items);
        }
    }

    private static void expandRecurse(TreeItem[] items) {
        if (items != null) {
            for (TreeItem item : items) {
                item.setExpanded(true);
                expandRecurse(item.getItems());
            }
        }
    }

    public static void sortByDateRecursively(TreeItem[] items) {
        if (items != null) {
            for (TreeItem item : items) {
                sortByLastModifiedTime(item.getItems());
                sortByDateRecursively(item.getItems());
            }
        }
    }

    private static void sortByLastModifiedTime(TreeItem[] items) {

        Arrays.sort(items, new Comparator<TreeItem>() {

            @Override
            public int compare(TreeItem t1, TreeItem t2) {

                try {
                    if (t1.getText().contains("quinn")) {
                        System.out.println("Compare nw");
                    }
                    SimpleDateFormat updateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
                    String t1String = t1.getText(2);
                    String t2String = t2.getText(2);
                    if (StringUtils.isBlank(t1String) && StringUtils.isBlank(t2String)) {
                        return 0;
                    } else if (StringUtils.isBlank(t1String) && StringUtils.isNotBlank(t2String)) {
                        return 1;
                    } else if (StringUtils.isNotBlank(t1String) && StringUtils.isBlank(t2String)) {
                        return -1;
                    } else {
                        Date t1Date = updateFormat.parse(t1String);
                        Date t2Date = updateFormat.parse(t2String);
                        return t1Date.compareTo(t2Date);
                    }
                }
                catch (ParseException e) {
                    return 0;
                }
            }
        });
    }

    public static void collapseTree(Tree tree) {
        ClientController.setAutoExpandCollapseTrees(false);

        if (tree != null) {
            TreeItem[] items = tree.getItems();
            collpaseRecurse(items);
        }
    }

    private static void collpaseRecurse(TreeItem[] items) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                item.setExpanded(false);
                collpaseRecurse(item.getItems());
            }
        }
    }

    public static boolean isValidEmail(String s) {
        boolean retVal = false;
        if (s != null && s.trim().length() > 3 && s.indexOf("@") > -1 && s.indexOf(".") > -1 && s.lastIndexOf(".") + 3 <= s.length())
            return true;
        else
            return retVal;
    }

    public static String doPost(String strUrl, Map formData) {
        StringBuffer retVal = new StringBuffer();
        String returnValue = "";
        try {
            String data = "";
            Iterator it = formData.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                String value = (String)formData.get(key);
                data += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
            }
            data = data.substring(0, data.length() - 1);

            // Send data
            URL url = new URL(strUrl);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            try (
            OutputStreamWriter wr = new OutputStreamWriter(
                conn.getOutputStream());) {
                wr.write(data);
                wr.flush();

                // Get the response
                try (BufferedInputStream rd = new BufferedInputStream(
                    conn.getInputStream());) {
                    byte[] record = new byte[1048576];
                    int size = 0;
                    while ((size = rd.read(record)) != -1) {
                        String str = new String(record, 0, size - 1, "UTF-8");
                        retVal.append(str);
                    }
                }
            }

            returnValue = retVal.toString();

            try {
                while (returnValue.startsWith("\r\n")) {
                    returnValue = returnValue.replaceFirst("\r\n", "");
                }
            }
            catch (Exception e) {
                /* ignore */
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Get the schemas
     */
    public static ArrayList getSchemas(String jurl, String username, String password, String databaseType, String driver) throws Exception {
        ResultSet rst = null;
        Connection connection = null;
        ArrayList schemas = new ArrayList();
        try {
            Class.forName(driver);
            connection = DriverManager.getConnection(jurl, username, password);
            DatabaseMetaData db = connection.getMetaData();
            rst = db.getSchemas();

            while (rst.next()) {
                schemas.add(rst.getString(1));
            }

            if (schemas.size() == 0 && databaseType.equals("MYSQL")) {
                String tempJurl = "";
                int paramStart = jurl.indexOf("?");
                if (paramStart != -1) {
                    tempJurl = jurl.substring(0, paramStart);
                }
                else {
                    tempJurl = jurl;
                }
                String mySchema = tempJurl.substring(tempJurl.lastIndexOf("/") + 1);
                paramStart = mySchema.indexOf("?");
                if (paramStart != -1) {
                    mySchema = mySchema.substring(0, paramStart);
                }
                schemas.add(mySchema);
            }

        }
        catch (Exception e) {
            /* ignore */
        }
        finally {
            if (rst != null)
                rst.close();
            if (connection != null)
                connection.close();
        }
        Collections.sort(schemas);
        return schemas;
    }

    public static String getBunchOfChars() {
        String retVal = "";
        for (int i = 0; i < bunchOfInts.length; i++) {
            int i3 = bunchOfInts[i];
            int i4 = i3 / (i + 1);
            int i5 = i4 - (i + 1);
            retVal += ((char)(i5 - i));
        }

        return retVal;
    }

    public static HashMap getDatabaseColumns(Map props, ArrayList tables, String tableName) {
        HashMap thisTable = new HashMap();
        Connection connection = null;
        DatabaseMetaData db = null;
        ResultSet rs = null;
        try {

            String jurl = (String)props.get("JDBCURL");
            String username = (String)props.get("USERNAME");
            String password = (String)props.get("PASSWORD");
            String driver = (String)props.get("DRIVER");
            Class.forName(driver);
            connection = DriverManager.getConnection(jurl, username, password);
            db = connection.getMetaData();
            boolean tableFound = false;
            for (int i = 0; i < tables.size(); i++) {
                thisTable = (HashMap)tables.get(i);
                Iterator it = thisTable.keySet().iterator();
                while (it.hasNext()) {
                    String thisTableName = (String)it.next();
                    if (thisTableName.equals(tableName)) {
                        tableFound = true;
                        break;
                    }
                }
                if (tableFound)
                    break;
            }

            ArrayList columns = new ArrayList();

            rs = db.getColumns(null, null, tableName, "%");
            while (rs.next()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int colCount = rsmd.getColumnCount();

                String COLUMN_NAME = 4 <= colCount ? rs.getString(4) : ""; // COLUMN_NAME
                String DATA_TYPE = 5 <= colCount ? rs.getString(5) : ""; // DATA_TYPE
                String TYPE_NAME = 6 <= colCount ? rs.getString(6) : ""; // TYPE_NAME
                String COLUMN_SIZE = 7 <= colCount ? rs.getString(7) : ""; // COLUMN_SIZE
                String DECIMAL_DIGITS = 9 <= colCount ? rs.getString(9) : ""; // DECIMAL_DIGITS
                String REMARKS = 12 <= colCount ? rs.getString(12) : ""; // REMARKS
                String IS_NULLABLE = 18 <= colCount ? rs.getString(18) : ""; // IS_NULLABLE

                DBColumn column = new DBColumn(COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS, REMARKS, IS_NULLABLE);
                if (!columns.contains(column)) {
                    columns.add(column);
                }

            }
            DBUtils.closeDBObjects(rs, null, null);

            thisTable.put(tableName, columns);
            return thisTable;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return thisTable;
        }
        finally {
            try {
                StatusbarManager.setPanel1("");
            }
            catch (Exception e) {
                /* ignore */
            } // clear status bar panel.
            DBUtils.closeDBObjects(rs, null, connection);
        }
    }

    public static void updateINIFile() {
        updateINIFile(false);
    }

    /**
     * Get the InboundTemplateMaintenance object for this workflow, if it has one
     */

    public static Option<InboundTemplateMaintenance> inboundDependency(String dependencyPath) {

        Option<String> dependencyOpt = Option.of(dependencyPath).filter(Functions.not(Functions.isEmpty)).filter(Functions.contains("/"));
        for (String dependency : dependencyOpt) {
            String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
            String templateName = dependency.substring(dependency.lastIndexOf("/") + 1);

            if (!templateName.isEmpty()) {
                InboundTemplateMaintenance template = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/" + workflowGroup + "/inbound_templates", templateName + ".xml",
                        2);
                return Some.of(template);
            }

        }
        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
        return None.of();
    }

    private static final Predicate<File> fileExists;

    private static final FileFilter jarFileFilter;

    public static class CreateFileFunction implements Function<String, File> {

        private final File parentDir;

        public CreateFileFunction(File bgLibDir) {
            parentDir = bgLibDir;
        }

        @Override
        public File apply(String input) {
            return new File(parentDir, input);
        }
    }

    private static File getLibDir() {
        File libDir = new File(BridgeGateController.getRootDir(), "lib");
        try {
            libDir = libDir.getCanonicalFile();
        }
        catch (IOException ioe) {
            Log.error(Utils.class, "getLibDir() error: ", ioe);
        }
        return libDir;
    }

    private static File getBGRootDir() {
        File bgRootDir = new File(BridgeGateController.getRootDir());
        try {
            bgRootDir = bgRootDir.getCanonicalFile();
        }
        catch (IOException ioe) {
            Log.error(Utils.class, "getBGRootDir() error: ", ioe);
        }
        return bgRootDir;
    }

    private static String getWorkbenchClasspath() {
        ResourceBundle workbenchProperties = ResourceBundle.getBundle("com.norsalor.bridgegate.gui.workbench", Locale.ROOT);
        File libDir = getLibDir();

        List<String> ignore = ImmutableList.of("updater.jar");
        Set<File> ignoreFiles = new HashSet<File>();
        ignoreFiles.addAll(Collections2.filter(Collections2.transform(ignore, new CreateFileFunction(libDir)), fileExists));

        List<File> orderedFiles = ImmutableList.copyOf(Iterables.filter(Iterables.transform(TextUtil.split(workbenchProperties.getString("classpath"), ":"), new Function<String, File>() {
            @Override
            public File apply(String input) {
                try {
                    input = new File(input).getCanonicalPath();
                }
                catch (IOException ioe) {
                    System.out.println("<Utils> orderedFiles error: " + ioe.getMessage());
                }
                return new File(input);
            }
        }), fileExists));

        Predicate<File> addJarFilePredicate = new Predicate<File>() {
            @Override
            public boolean apply(File f) {
                return !orderedFiles.contains(f) && !ignoreFiles.contains(f);
            }
        };

        Iterable<File> otherJars = Iterables.filter(ImmutableList.copyOf(libDir.listFiles(jarFileFilter)), addJarFilePredicate);

        StringBuilder classpath = new StringBuilder(TextUtil.join(orderedFiles, ";"));

        // Append any jar files that were found but not included in the properties file
        for (File jarFile : otherJars) {
            classpath.append(";").append(jarFile.getPath());
        }

        // Always append the bridgegate root dir's conf and lib folders
        File bgRootDir = getBGRootDir();
        classpath.append(";" + bgRootDir + File.separator + "conf;" + bgRootDir + File.separator + "lib");

        return classpath.toString();
    }

    /**
     * Update the BridgeGate.ini file and, unless bgINIOnly is set, the Updater.ini file
     */
    public static void updateINIFile(final boolean bgINIOnly) {
        File libDir = getLibDir();

        // update BridgeGate.ini file
        updateBridgeGateINI(libDir.getAbsolutePath() + File.separator + "*.jar");

        if (!bgINIOnly) {
            try {
                // update Updater.ini file
                FileUtil.copyFile("./Updater.ini", "./Updater_old.ini"); // create a backup copy.
                File file = new File("./Updater.ini");
                BufferedReader in = new BufferedReader(new FileReader(file));
                StringBuffer buf = new StringBuffer();
                String str = "";
                getBGRootDir();
                while ((str = in.readLine()) != null) {
                    if (str.startsWith("Virtual Machine Parameters="))
                        buf.append("Virtual Machine Parameters=-Djava.library.path=" + libDir.getCanonicalPath() + " -mx900m -ms40m -DBRIDGEGATE_ROOT=../\r\n");
                    else if (str.startsWith("Cmd=")) {
                        buf.append("Cmd=$CMD_LINE_ARGUMENTS$\r\n");
                    }
                    else if (str.startsWith("Class Path=")) {
                        buf.append("Class Path=" + libDir.getCanonicalPath() + File.separator + "updater.jar;" + libDir.getCanonicalPath() + File.separator + "swt.jar;" + "\r\n");
                    }
                    else
                        buf.append(str + "\r\n");
                }
                in.close();
                BufferedWriter out = new BufferedWriter(new FileWriter(file));
                out.write(buf.toString());
                out.flush();
                out.close();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
