/*
 * Indexing runs entirely in the constructor. It opens a writer that replaces any index already in
 * the target folder and walks the contents tree depth first from each top item. It adds one
 * document per FILE page, then optimizes and closes the writer. An IOException, including one from
 * reading a page, stops the walk and is only printed.
 */
package com.norsalor.bridgegate.gui.help;

import com.norsalor.bridgegate.gui.control.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the search index of the help: every FILE page of the contents tree, with its text
 * ("contents"), its text key (LOCALIZED_KEY), RESOURCE_TYPE, path and title. The index goes to
 * ../docs/&lt;locale&gt;/lucene_index, with the analyzer the search tab uses for the locale.
 */
public class HelpIndexer {

    public HelpIndexer(Tree contentsTree) {
        String locale = (String) Session.getAttribute("RESOURCE_PATH");
        String indexDir = "../docs/" + locale + "/lucene_index";
        // A locale containing "en", such as "en_US", uses StandardAnalyzer; any other locale, such
        // as "ja", uses CJKAnalyzer. A null locale also uses StandardAnalyzer.
        Analyzer analyzer = (locale != null && locale.indexOf("en") == -1) ? new CJKAnalyzer() : new StandardAnalyzer();
        try {
            // The true argument creates a new index and discards any existing one.
            IndexWriter writer = new IndexWriter(indexDir, analyzer, true);
            try {
                for (TreeItem item : contentsTree.getItems()) {
                    index(writer, item);
                }
                writer.optimize();
            } finally {
                // Closed in finally, so the writer is released even when a page fails to read.
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void index(IndexWriter writer, TreeItem item) throws IOException {
        if (item.getData() instanceof ContentsItem) {
            ContentsItem ci = (ContentsItem) item.getData();
            if ("FILE".equals(ci.getResourceType())) {
                // Pages are read as UTF-8 from their path on disk.
                String html = new String(Files.readAllBytes(new File(ci.getResourcePath()).toPath()), StandardCharsets.UTF_8);
                Document doc = new Document();
                // Each tag is replaced with a space so words on either side stay apart. The text
                // is tokenized for search but not stored, while the remaining fields are stored
                // for display but not indexed.
                doc.add(new Field("contents", html.replaceAll("<[^>]*>", " "), Field.Store.NO, Field.Index.TOKENIZED));
                doc.add(new Field("LOCALIZED_KEY", ci.getLocalizedKey(), Field.Store.YES, Field.Index.NO));
                doc.add(new Field("RESOURCE_TYPE", ci.getResourceType(), Field.Store.YES, Field.Index.NO));
                doc.add(new Field("path", ci.getResourcePath(), Field.Store.YES, Field.Index.NO));
                doc.add(new Field("title", item.getText(), Field.Store.YES, Field.Index.NO));
                writer.addDocument(doc);
            }
        }
        // Children are visited whether or not this item is a page, so pages inside DIRECTORY
        // entries are indexed too.
        for (TreeItem child : item.getItems()) {
            index(writer, child);
        }
    }
}
