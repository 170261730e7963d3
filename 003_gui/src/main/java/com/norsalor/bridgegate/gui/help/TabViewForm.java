/*
 * Builds the help navigator pane: a two-tab SWT view holding a tree of the localized documentation
 * folders and a Lucene keyword search, and it drives the help browser views kept in the session.
 * Selecting a tree node or a search hit resolves a local HTML path and passes it to
 * getSelectedResourceByFile. That method may first write a copy of the page with the search term
 * highlighted, then loads the result into the internal and external browser forms when they exist.
 * Searches run on background threads. performSearch is synchronized and reads the volatile
 * latestSearch so stale queries return early, and it posts table updates to the UI thread through
 * the session Display. The contents tree is built from the file system, then pruned of empty
 * directory nodes, and on some builds old documentation files are deleted before the tree or the
 * search index is used.
 */
package com.norsalor.bridgegate.gui.help;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.tools.ant.DirectoryScanner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TabViewForm extends ViewForm {

    public TabFolder tabFolder;
    public TabItem contentsTab;
    public TabItem searchTab;
    public Tree contentsTree;
    public Text txtKeyword;
    public Button btnKeyword;
    public Table tblResults;
    /**
     * Written on the UI thread by the key and button handlers and read by the search threads, so
     * it is volatile; it holds the text of the most recent search request.
     */
    private volatile String latestSearch;

    /**
     * Relative path, resolved against the process working directory wherever it is used with File
     * or File("").getAbsolutePath().
     */
    String documentRootDirectory = "../docs";
    /**
     * Name of the localized documentation subdirectory under documentRootDirectory, read once when
     * the form is constructed.
     */
    String resourcePath = (String) Session.getAttribute("RESOURCE_PATH");

    ContentsXML contentsXML;

    /**
     * Holds the same RESOURCE_PATH session attribute and is used to locate the lucene_index
     * directory and to choose the search analyzer.
     */
    String locale = (String) Session.getAttribute("RESOURCE_PATH");

    /**
     * Session Display used by the search threads to post table changes to the UI thread with
     * asyncExec.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");

    public TabViewForm(Composite parent, int style) {
        super(parent, style);

        Composite leftComposite = new Composite(this, SWT.NONE);
        leftComposite.setLayout(new FormLayout());
        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgNavigatorIcon16);
        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_DOC_MNU"));

        this.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        tabFolder = new TabFolder(this, SWT.NONE);

        // Index 1 is the search tab, because contentsTab is added before searchTab below.
        tabFolder.addListener(SWT.Selection,
                new Listener() {
                    public void handleEvent(Event event) {
                        int index = tabFolder.getSelectionIndex();
                        // For example, with locale "ja" the index directory is
                        // ../docs/ja/lucene_index.
                        File file = new File(documentRootDirectory + "/" + locale + "/" + "lucene_index");
                        if (index == 1) {
                            if (!file.exists() ||
                                    Version.getBuild().startsWith("07") || Version.getBuild().startsWith("0801")) {
                                //(re)index if the index is missing or comes from an old build
                                cleanUpOldDocs((String) Session.getAttribute("RESOURCE_PATH"));
                                // Builds the index from the already populated contents tree, so
                                // createContentsTab must have run before the search tab can be
                                // selected.
                                new HelpIndexer(contentsTree);
                            }

                        }
                    }
                }
        );


        // Both tab items must exist before createContentsTab and createSearchTab run, because
        // those methods call setControl on them.
        contentsTab = new TabItem(tabFolder, SWT.PUSH);
        contentsTab.setText(LocalizedText.getLocalizedString("TAB_CONTENTS"));
        contentsTab.setImage(ImageManager.imgHelp16);
        searchTab = new TabItem(tabFolder, SWT.PUSH);
        searchTab.setText(LocalizedText.getLocalizedString("TAB_SEARCH"));
        searchTab.setImage(ImageManager.imgMagnifyingGlass16);


        createContentsTab();
        createSearchTab();

        // A null path opens the default Workbench index page in the browser views as soon as the
        // pane is built.
        getSelectedResourceByFile(null, false, null);

        setContent(tabFolder);

        Utils.changeStyles(leftComposite);
    }

    /**
     * The locale parameter hides the field of the same name. A first scan checks whether any file
     * under GUI or under a folder whose name contains "%20" exists; if none does, nothing is
     * deleted. Otherwise a wider scan also includes folders whose names contain an underscore,
     * keeps format_*.css files, and deletes every matched file and then every matched directory.
     */
    void cleanUpOldDocs(String locale) {

        try {

            File file = new File(documentRootDirectory);

            DirectoryScanner recScan = new DirectoryScanner();

            String[] fileMaskList = new String[]{
                    "GUI/**",
                    "*%20*/**",
            };

            String[] fileMaskList2 = new String[]{
                    "*_*/**",
                    "*%20*/**",
                    "GUI/**",
            };

            // Matches are relative to ../docs/<locale>, resolved to a canonical path, and scanning
            // ignores case.
            String fileLocation = file.getCanonicalPath() + "/" + locale;
            recScan.setIncludes(fileMaskList);
            recScan.setBasedir(fileLocation);
            recScan.setCaseSensitive(false);
            recScan.scan();

            String[] filesChk = recScan.getIncludedFiles();

            // A missing or empty result means the old layout is absent, so the wider and more
            // destructive scan is skipped.
            if (filesChk == null || filesChk.length == 0) {
                return;
            }


            recScan.setIncludes(fileMaskList2);
            String[] fileExclude = new String[]{
                    "format_*.css"
            };
            recScan.setExcludes(fileExclude);
            recScan.scan();

            String[] files = recScan.getIncludedFiles();
            String[] dirs = recScan.getIncludedDirectories();


            try {

                // Files are deleted first, because File.delete removes a directory only when it is
                // empty.
                for (int i = 0; i < files.length; i++) {
                    File file1 = new File(fileLocation + File.separator + files[i]);
                    file1.delete();
                }
                for (int i = 0; i < dirs.length; i++) {
                    File file1 = new File(fileLocation + File.separator + dirs[i]);
                    file1.delete();
                }


            } catch (Exception fe) {
                Log.exception(this.getClass(), fe);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lays out the search tab: keyword label, text field, search button, results label and a
     * results table that stretches to the bottom of the tab.
     */
    void createSearchTab() {

        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayout(new FormLayout());

        Label lblKeyword = new Label(composite, SWT.NONE);
        lblKeyword.setText(LocalizedText.getLocalizedString("LBL_TYPE_IN_THE_KEYWORD_TO_FIND"));
        txtKeyword = new Text(composite, SWT.BORDER);
        // Each key release starts a search, so results follow the text as it is typed.
        txtKeyword.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                final String searchStr = txtKeyword.getText();
                latestSearch = searchStr;
                // Every key release starts a new search thread. Searches run one at a time and
                // only the latest text is searched.
                Thread t = new Thread() {
                    public void run() {
                        performSearch(searchStr);
                    }
                };
                t.start();
            }
        });

        btnKeyword = new Button(composite, SWT.PUSH);
        btnKeyword.setText(LocalizedText.getLocalizedString("TAB_SEARCH"));
        // The button does the same as a key release, for a search with the current text.
        btnKeyword.addListener(SWT.Selection,
                new Listener() {
                    public void handleEvent(Event event) {
                        final String searchStr = txtKeyword.getText();
                        latestSearch = searchStr;
                        Thread t = new Thread() {
                            public void run() {
                                performSearch(searchStr);
                            }
                        };
                        t.start();
                    }
                }
        );

        Label lblResults = new Label(composite, SWT.NONE);
        lblResults.setText(LocalizedText.getLocalizedString("LBL_SELECT_TOPIC_TO_DISPLAY"));

        // SWT.SINGLE allows only one selected row, which selectSearchResult reads as items[0].
        tblResults = new Table(composite, SWT.BORDER | SWT.SINGLE);
        tblResults.setHeaderVisible(true);
        tblResults.setLinesVisible(true);
        tblResults.addListener(SWT.Selection,
                new Listener() {
                    public void handleEvent(Event event) {
                        selectSearchResult();
                    }
                }
        );

        // Column 0 holds only the page icon; column 1 holds the localized page title set in
        // performSearch.
        TableColumn column = new TableColumn(tblResults, SWT.NONE);
        column.setText(" ");
        column.setWidth(40);

        column = new TableColumn(tblResults, SWT.NONE);
        column.setText("Page");
        column.setWidth(250);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblKeyword.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblKeyword, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        txtKeyword.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtKeyword, 10);
        data.right = new FormAttachment(100, -10);
        btnKeyword.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnKeyword, 20);
        data.left = new FormAttachment(0, 10);
        lblResults.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblResults, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        tblResults.setLayoutData(data);

        searchTab.setControl(composite);

        Utils.changeStyles(composite);
    }

    /**
     * Each row stores its Lucene Document as data, set in performSearch, and that Document is
     * passed on to open the page.
     */
    void selectSearchResult() {

        TableItem[] items = tblResults.getSelection();

        if (items != null && items.length > 0) {

            TableItem item = items[0];
            Document doc = (Document) item.getData();
            setSelectedSearchItem(doc);
        }
    }

    /**
     * Synchronized, so only one search runs at a time. If the user typed "a" and then "ab" before
     * the first thread got the lock, the thread for "a" sees latestSearch equal to "ab" and
     * returns without touching the table.
     */
    synchronized void performSearch(final String searchStr) {
        if (latestSearch != null && !searchStr.equals(latestSearch)) return;

        // run is called directly, so nothing new is started; the clear is queued with asyncExec
        // before any row additions below, and asyncExec runs runnables in order, so old rows go
        // before new ones are added.
        Thread t = new Thread() {
            public void run() {
                display.asyncExec(new Runnable() {
                    public void run() {
                        tblResults.removeAll();
                    }
                });
            }
        };
        t.run();

        try {
            IndexSearcher searcher = new IndexSearcher(documentRootDirectory + "/" + locale + "/" + "lucene_index");
            Analyzer analyzer = new StandardAnalyzer();

            // A locale without "en" in it, such as "ja", switches to CJKAnalyzer; "en_US" keeps
            // StandardAnalyzer.
            if (locale != null && locale.indexOf("en") == -1) {
                analyzer = new CJKAnalyzer();
            }

            // Queries are parsed against the "contents" field. On a ParseException nothing is
            // added, so the table stays cleared.
            Query query = QueryParser.parse(searchStr, "contents", analyzer);

            Hits hits = searcher.search(query);

            for (int i = 0; i < hits.length(); i++) {

                Document doc = hits.doc(i);

                String key = doc.get("LOCALIZED_KEY");

                // Only hits carrying a LOCALIZED_KEY reach the table; any other hit is printed to
                // standard output only.
                if (key != null) {
                    final String _key = LocalizedText.getLocalizedString(key, Locale.getDefault(), false);

                    // Final copies let the anonymous Runnable capture the title and the Document.
                    final Document doc2 = doc;

                    t = new Thread() {
                        public void run() {
                            display.asyncExec(new Runnable() {
                                public void run() {
                                    TableItem item = new TableItem(tblResults, SWT.NONE);
                                    item.setImage(0, ImageManager.imgPage16);
                                    item.setText(1, _key);
                                    item.setData(doc2);
                                }
                            });
                        }
                    };

                    t.run();

                } else {
                    String url = doc.get("url");

                    if (url != null) {
                        System.out.println(i + ". " + url);
                        System.out.println("   - " + doc.get("title"));
                    } else {
                        System.out.println(i + ". " + "No path nor URL for this document");
                    }
                }
            }

            searcher.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException pe) {
        }
    }

    /**
     * The selection listener and the key listener do the same work, so moving through the tree
     * with the arrow keys also opens the page under the cursor.
     */
    void createContentsTab() {

        contentsTree = new Tree(tabFolder, SWT.BORDER);
        contentsTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem[] items = contentsTree.getSelection();
                if (items != null && items.length > 0) {
                    TreeItem item = items[0];
                    // The root Documentation item has no data, so selecting it passes null and
                    // reopens the default index page.
                    ContentsItem ci = (ContentsItem) item.getData();
                    setSelectedContentItem(ci);
                }
            }
        });

        contentsTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                TreeItem[] items = contentsTree.getSelection();
                if (items != null && items.length > 0) {
                    TreeItem item = items[0];
                    ContentsItem ci = (ContentsItem) item.getData();
                    setSelectedContentItem(ci);
                }
            }
        });

        contentsTab.setControl(contentsTree);

        populateContentsTree();

        // Points the external help browser at the default Workbench index page, built the same way
        // as in getSelectedResourceByFile.
        BrowserViewForm viewForm = (BrowserViewForm) Session
                .getAttribute("HELP_BROWSER_VIEW_FORM_EXTERNAL");
        if (viewForm != null && !viewForm.isDisposed()) {
            Browser browser = viewForm.browser;
            if (browser != null && !browser.isDisposed()) {
                File file = new File("");
                String rootPath = File.separator+documentRootDirectory+File.separator+resourcePath;
                String productBrand = ClientController.getProductBrand() != null ? ClientController.getProductBrand() : "";
                productBrand = productBrand.length() > 0 ? (productBrand.toLowerCase() + "_") : productBrand;
                browser.setUrl(file.getAbsolutePath() + rootPath + File.separator + "Workbench" + File.separator + productBrand + "index.html");
            }
        }
        
        //Remove empty directory nodes and any parent left without children
        TreeItem[] tempItems = contentsTree.getItems();
        // The tree has a single top-level item, the Documentation root, so this walks the whole
        // tree from there.
        for(int i=0;i<tempItems.length;i++){
        	removeBlankNode(tempItems[i]);
        }
        
    }    

    /**
     * Only FILE documents are opened; the stored path is used, falling back to the url field, and
     * the page is highlighted with the current keyword text.
     */
    public void setSelectedSearchItem(Document doc) {

        if (doc == null) {
            return;
        }

        String resourceType = doc.get("RESOURCE_TYPE");
        String path = doc.get("path");
        String url = doc.get("url");

        System.out.println(resourceType + "-" + path + "-" + url);
        if ("FILE".equals(resourceType)) {
            if (path == null) {
                path = doc.get("url");
            }
            getSelectedResourceByFile(path, true, txtKeyword.getText());
        }

    }

    /**
     * DIRECTORY items open nothing. For a FILE item the stored relative path is joined to the
     * working directory to form the absolute file path.
     */
    public void setSelectedContentItem(ContentsItem ci) {

        if (ci == null) {
            getSelectedResourceByFile(null, false, null);
            return;
        }

        String resourceType = ci.getResourceType();
        String resourcePath = ci.getResourcePath();

        File file = new File("");
        String url = file.getAbsolutePath() + File.separator + resourcePath;

        if ("FILE".equals(resourceType)) {
            getSelectedResourceByFile(url, false, null);
        }
    }

    /**
     * A null path means the default page. When highlighting is asked for, a highlighted copy is
     * written beside the source page and that copy is loaded instead; if writing it fails, the
     * original path is used. The chosen path is then set on both the internal and external browser
     * forms, and each form is skipped when it is absent or disposed.
     */
    void getSelectedResourceByFile(String resourceLocalPath, boolean highlightSearchTerm, String searchTerm) {

        try {

            if (resourceLocalPath == null) {
            	File file = new File("");
                String rootPath = File.separator+documentRootDirectory+File.separator+resourcePath;
                String productBrand = ClientController.getProductBrand() != null ? ClientController.getProductBrand() : "";
                // A brand such as "Xyz" turns into the prefix "xyz_", giving xyz_index.html; with
                // no brand the file is plain index.html.
                productBrand = productBrand.length() > 0 ? (productBrand.toLowerCase() + "_") : productBrand;
                resourceLocalPath = file.getAbsolutePath() + rootPath + File.separator + "Workbench" + File.separator + productBrand + "index.html";
            }

            System.out.println("<TabViewForm> opening " + resourceLocalPath);

            try {
                //write a highlighted copy of the page and show that one instead
                if (highlightSearchTerm) {

                    String encodingType = "UTF-8";
                    // Pages named UserGuide.html are read and written with a null encoding passed
                    // to UnicodeSupport instead of UTF-8.
                    if( resourceLocalPath.endsWith("UserGuide.html")) {
                       encodingType = null;
                    }
                    BufferedReader in = UnicodeSupport.createBufferedReader(new File(resourceLocalPath), encodingType);
                    File inFile = new File(resourceLocalPath);
                    // The timestamp gives each highlighted copy its own name;
                    // populateContentsTreeRecurse skips files named this way so they never appear
                    // in the tree.
                    File outFile = new File(inFile.getParent() + File.separator + "autogenerated-search-result" + System.currentTimeMillis() + ".html");
                    BufferedWriter out = UnicodeSupport.createBufferWriter(outFile, encodingType);
                    String strLine = "  ";
                    while ((strLine = in.readLine()) != null) {
                        if (isHightlightable(strLine, searchTerm)) {
                            strLine = doHightlight(strLine, searchTerm);
                        }
                        // Lines are rewritten one by one with CRLF endings, and only lines that
                        // pass isHightlightable are changed.
                        out.write(strLine + "\r\n");
                    }

                    //Close the streams
                    in.close();
                    out.flush();
                    out.close();
                    resourceLocalPath = outFile.getAbsolutePath();
                    // The copy is removed when the JVM exits, not when the page is closed.
                    outFile.deleteOnExit();
                }
            } catch (IOException e) {
                System.out.println("Unable to hightlight search terms: " + e.getMessage());
                e.printStackTrace();
            }


            BrowserViewForm viewForm = (BrowserViewForm) Session
                    .getAttribute("HELP_BROWSER_VIEW_FORM");
            if (viewForm != null && !viewForm.isDisposed()) {
                Browser browser = viewForm.browser;
                if (browser != null && !browser.isDisposed()) {
                    browser.setUrl(resourceLocalPath);
                }
            }
            viewForm = (BrowserViewForm) Session
                    .getAttribute("HELP_BROWSER_VIEW_FORM_EXTERNAL");
            if (viewForm != null && !viewForm.isDisposed()) {
                Browser browser = viewForm.browser;
                if (browser != null && !browser.isDisposed()) {
                    browser.setUrl(resourceLocalPath);
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a browser error, is shown in an exception dialog instead
            // of being thrown to the caller.
            new ExceptionScreen(e);
        }

    }


    //Wraps occurrences of the search term in red bold, leaving img tags untouched
    private String doHightlight(String strLine, String searchTerm) {
        // Text before each img tag gets only its first match highlighted, and only when the text
        // before that match does not contain "href". Text after the last img tag has every match
        // highlighted. For "see Foo <img src=x> foo bar" with term "foo", both Foo and foo are
        // wrapped and keep their original case.
        StringBuilder hightlighedSB = new StringBuilder();
        try {
            Pattern p = Pattern.compile("[<](/)?img[^>]*[>]", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(strLine);
            int lastIndex = 0;
            while (m.find()) {
                String imgtag = m.group(); //image tag
                // Finds the same tag case-insensitively from lastIndex, so the text between the
                // previous tag and this one can be cut out.
                int imgIndex = strLine.toLowerCase().indexOf(imgtag.toLowerCase(), lastIndex);
                String strLineSub = strLine.substring(lastIndex, imgIndex);
                lastIndex = imgIndex + imgtag.length();
                if (strLineSub != null && strLineSub.toLowerCase().indexOf(searchTerm.toLowerCase()) > -1) {
                    int searchTermIdx = strLineSub.toLowerCase().toLowerCase().indexOf(searchTerm.toLowerCase());
                    String originalCaseSearchTermStr = strLineSub.substring(searchTermIdx, searchTermIdx + searchTerm.length());
                    String pre = strLineSub.substring(0, searchTermIdx);
                    if (pre != null && !pre.toLowerCase().contains("href"))
                        strLineSub = pre + "<b><font color=red>" + originalCaseSearchTermStr + "</font></b>"
                                + strLineSub.substring(searchTermIdx + searchTerm.length());
                }
                hightlighedSB.append(strLineSub).append(imgtag);
            }

            boolean keepLooking = true;
            while (keepLooking) {
                int foundIndex = strLine.toLowerCase().indexOf(searchTerm.toLowerCase(), lastIndex);
                if (foundIndex > -1) {
                    String pre = strLine.substring(lastIndex, foundIndex);
                    String originalCaseSearchTermStr = strLine.substring(foundIndex, foundIndex + searchTerm.length());
                    lastIndex = foundIndex + searchTerm.length();

                    hightlighedSB.append(pre + "<b><font color=red>" + originalCaseSearchTermStr + "</font></b>");
                    // Stops when the last match ends exactly at the end of the line, so no empty
                    // tail is appended.
                    if (strLine.length() <= lastIndex) {
                        keepLooking = false;
                    }
                } else {
                    hightlighedSB.append(strLine.substring(lastIndex));
                    keepLooking = false;
                }
            }

        } catch (Exception ex) {
            // On any error the line is returned unchanged and the partial output is dropped.
            hightlighedSB = new StringBuilder();
            hightlighedSB.append(strLine);
            ex.printStackTrace();
        }

        return hightlighedSB.toString();
    }

    private boolean isHightlightable(String strLine, String searchTerm) {

        boolean isHightlightable = false;

        // The match ignores case; a line holding an http-equiv attribute, as in an HTML meta tag,
        // is never changed.
        if (strLine.toLowerCase().indexOf(searchTerm.toLowerCase()) > -1 && strLine.toLowerCase().indexOf("http-equiv") == -1) {
            isHightlightable = true;
        }

        return isHightlightable;
    }

//util method
    String decodeTheDecimals(String original) {

        StringBuilder result = new StringBuilder(original);
        if (original == null || original.length() == 0) return original;

        String delimiters = "&#";

        int idx = 0;

        try {
            // Loop runs while another "&#" exists at or after idx. On "A&#65;B" the delimiter is
            // at 1 and ";" at 5, so substring "&#65" gives 65, which is spliced in as one char to
            // give "AAB". Each replacement shortens the buffer, so the search restarts from the
            // same idx.
            while (idx >= result.length() || result.indexOf(delimiters, idx) != -1) {
                idx = result.indexOf(delimiters, idx);
                int j = result.indexOf(";", idx);


                // Entities longer than seven characters between "&#" and ";" are skipped by this
                // check. idx moves past the "&#" here, so the search resumes after this match.
                if (j - idx > 7) { idx += 2; continue; }
                // decod runs from the "&#" up to but not including the ";", for example "&#65".
                String decod = result.substring(idx, j);

                int decoded = extract(decod);
                if (decoded != -1) {
                    // Removes the whole entity including its ";" and inserts the decoded character
                    // at the same place.
                    result.delete(idx, j + 1);
                    result.insert(idx, String.valueOf((char) decoded));
                    continue;
                } else {
                    idx += j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public int extract(String s) {

        int j;
        // Walks back over trailing digits only. For "&#65" j stops on '#' and the parsed tail is
        // "65". With no trailing digits the tail is empty, parseInt throws, and -1 is returned.
        for (j = s.length() - 1; j >= 0
                && Character.isDigit(s.charAt(j)); j--) ;

        try {
            return Integer.parseInt(s.substring(j + 1, s.length()));
        } catch (NumberFormatException e) {
            return -1;
        }

    }

    /**
     * The root node uses the localized TIT_DOCUMENTATION title and carries no ContentsItem data.
     */
    void populateContentsTree() {

        BridgeGateController.getInstance();

        File localizedDocumentRootDirectory = new File(documentRootDirectory + File.separator + resourcePath);

        ContentsItem item = new ContentsItem("Documentation", "TIT_DOCUMENTATION", "DIRECTORY", documentRootDirectory + File.separator + resourcePath);
        TreeItem treeItem = new TreeItem(contentsTree, SWT.NONE);
        treeItem.setText(LocalizedText.getLocalizedString(item.getLocalizedKey(), Locale.getDefault(), false));
        treeItem.setImage(ImageManager.imgFolder16);

        // On builds starting with "0803", old documentation is deleted before the folders are
        // listed, so the deleted files do not appear in the tree.
        if (Version.getBuild().startsWith("0803")) {
            cleanUpOldDocs((String) Session.getAttribute("RESOURCE_PATH"));
        }

        // When the localized folder is missing, the tree holds only the empty root node.
        if (localizedDocumentRootDirectory.exists()) {
            populateContentsTreeRecurse(treeItem, item);
        }

    }

    /**
     * Adds one tree level for item's folder and recurses into each subfolder. The folder path is
     * read from item before the loop, so reassigning item inside the loop does not change the
     * paths of later siblings. listFiles gives no set order, so node order follows the file
     * system.
     */
    void populateContentsTreeRecurse(TreeItem parentTreeItem, ContentsItem item) {

        File localizedDocumentRootDirectory = new File(item.getResourcePath());
        File[] files = localizedDocumentRootDirectory.listFiles();

        for (int i = 0; i < files.length; i++) {

            // Only non-empty directories become nodes; a directory that holds only non-HTML files
            // still gets a node, and removeBlankNode prunes it later.
            if (files[i].isDirectory() && files[i].listFiles().length > 0) {

                //Skip "_files" directories
                if (files[i].getName().contains("_files")) {
                    continue;
                }

                // Directory nodes use the folder name as both name and localized key and are
                // marked DIRECTORY, so removeBlankNode may prune them.
                item = new ContentsItem(files[i].getName(), files[i].getName(), "DIRECTORY", localizedDocumentRootDirectory.getPath() + File.separator + files[i].getName());
                TreeItem treeItem = new TreeItem(parentTreeItem, SWT.NONE);
                treeItem.setText(files[i].getName());
                treeItem.setData(item);
                treeItem.setImage(ImageManager.imgFolder16);
                populateContentsTreeRecurse(treeItem, item);

            } else if (files[i].getName().endsWith(".html") && files[i].getName().indexOf("autogenerated-search-result") > -1) {
                 //skip any search results which are auto generated
            } else if (files[i].getName().endsWith(".html") &&
                        files[i].getName().indexOf("visualTemplate.html") > -1) {
                //skip visual template thingy
            } else if (files[i].getName().endsWith(".html") &&
                        files[i].getName().indexOf("visual.html") > -1) {
                //skip visual template thingy
            } else if (files[i].getName().endsWith(".html") && 
                          ((ClientController.isBridgeGateHealth())?(!files[i].getPath().contains("Workbench"+File.separator+"index.html")):(!files[i].getPath().contains("Workbench"+File.separator+"bridgegate_health_index.html")))) {

                // An HTML file becomes a FILE node unless it is the Workbench index page not meant
                // for this product: health clients hide Workbench/index.html, and others hide
                // Workbench/bridgegate_health_index.html.
                item = new ContentsItem(files[i].getName(), files[i].getName(), "FILE", localizedDocumentRootDirectory.getPath() + File.separator + files[i].getName());
                TreeItem treeItem = new TreeItem(parentTreeItem, SWT.NONE);
                // The label is the file name cut at ".html", so "Intro.html" shows as "Intro".
                treeItem.setText(files[i].getName().substring(0, files[i].getName().indexOf(".html")));
                treeItem.setData(item);
                treeItem.setImage(ImageManager.imgPage16);

            }

        }

    }

    /**
     * A childless DIRECTORY node is disposed, and if its parent is left empty, the parent is
     * checked next. For Documentation/A/B where B holds only a PDF, B is removed, then A, then the
     * root is checked but kept because it has no data.
     */
    void removeBlankNode(TreeItem treeItem){
        TreeItem[] items = treeItem.getItems();

        if(items.length == 0){
            TreeItem parentItem = treeItem.getParentItem();
            ContentsItem treeItemData = (ContentsItem)treeItem.getData();
            if(treeItemData !=null&&treeItemData.getResourceType()!=null&&treeItemData.getResourceType().equals("DIRECTORY"))
            	treeItem.dispose();
            if(parentItem!=null&&parentItem.getItems()!=null&&parentItem.getItems().length == 0)
            	removeBlankNode(parentItem);
        }
        else{
        	/* 
        	 * Only remove the empty directories
        	 */
        	for(int i=0;i<items.length;i++){
                // Only DIRECTORY children are visited; FILE leaves are kept.
                ContentsItem tempItem = (ContentsItem)items[i].getData();
                if(tempItem.getResourceType().equals("DIRECTORY") )
                	removeBlankNode(items[i]);
            }

        }
        
    }

}
