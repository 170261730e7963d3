/*
 * Builds a five-panel status bar along the bottom of the shell, below the view form, and offers
 * static setters and getters for each panel's text. The Display, Shell and ViewForm are taken from
 * the Session when the class is first initialized, and setInitialStatusbar must run before any
 * setter or getter, since the labels stay null until then. Panel 1 also carries an image label
 * whose clicks swap images and Session flags depending on the current sash. An instance method
 * translates a sentence into Pig Latin word by word, with private vowel helpers.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StatusbarManager {

    /**
     * These initializers read the Session once, at class initialization, so DISPLAY, SHELL and
     * VIEWFORM must already be stored; later changes to those attributes are not seen here.
     */
    static Display display = (Display) Session.getAttribute("DISPLAY");
    static Shell shell = (Shell) Session.getAttribute("SHELL");
    static ViewForm viewForm = (ViewForm) Session.getAttribute("VIEWFORM");

    static Composite statusBar;
    static Composite panel1;
    static Composite panel2;
    static Composite panel3;
    static Composite panel4;
    static Composite panel2a;

    static Label label1;
    static Label label2;
    static Label label2a;
    static Label label3;
    static Label label4;

    static Label lblImage;
    static Image defaultImage = ImageManager.imgTemplateViewerIcon16;

    public static void setInitialStatusbar() {

        // The bar spans the shell's full width, from the bottom edge of the view form down to the
        // bottom of the shell.
        statusBar = new Composite(shell, SWT.NONE);
        statusBar.setLayout(new FormLayout());

        FormData data = new FormData();
        data.top = new FormAttachment(viewForm, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        statusBar.setLayoutData(data);

        // Panels are placed from the right: panel 4 is 200 pixels wide against the right edge, and
        // panels 3, 2a and 2 are each 120 wide, attached to the left edge of the panel before
        // them, while panel 1 takes the rest from the left edge. On a bar 1000 pixels wide this
        // gives about 800 to 1000 for panel 4, left edges near 680, 560 and 440 for panels 3, 2a
        // and 2, and 0 to 440 for panel 1, before borders.
        panel4 = new Composite(statusBar, SWT.BORDER);
        panel4.setLayout(new FormLayout());
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(100, -200);
        data.bottom = new FormAttachment(100, 0);
        data.width = 200;
        panel4.setLayoutData(data);

        // Each text label sits 2 pixels below its panel's top with a 5 pixel inset on both sides,
        // so its width follows the panel's.
        label4 = new Label(panel4, SWT.NONE);
        label4.setText("");
        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label4.setLayoutData(data);

        panel3 = new Composite(statusBar, SWT.BORDER);
        panel3.setLayout(new FormLayout());
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(panel4, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = 120;
        panel3.setLayoutData(data);

        label3 = new Label(panel3, SWT.NONE);
        label3.setText("");
        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label3.setLayoutData(data);

        panel2a = new Composite(statusBar, SWT.BORDER);
        panel2a.setLayout(new FormLayout());
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(panel3, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = 120;
        panel2a.setLayoutData(data);
        label2a = new Label(panel2a, SWT.NONE);
        label2a.setText("");
        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label2a.setLayoutData(data);


        panel2 = new Composite(statusBar, SWT.BORDER);
        panel2.setLayout(new FormLayout());
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(panel2a, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = 120;
        panel2.setLayoutData(data);

        label2 = new Label(panel2, SWT.NONE);
        label2.setText("");
        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        label2.setLayoutData(data);

        panel1 = new Composite(statusBar, SWT.BORDER);
        panel1.setLayout(new FormLayout());
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(panel2, 0);
        data.bottom = new FormAttachment(100, 0);
        panel1.setLayoutData(data);


        lblImage = new Label(panel1, SWT.NONE);
        lblImage.setImage(defaultImage);

        // Clicks act only while CURRENT_SASH is a TransferSash or a ScheduleSash. On a transfer
        // screen each click flips E1 between TRUE and FALSE and swaps the image to match. On a
        // schedule screen a click with E1 TRUE shows the primary column image and sets E2 to TRUE.
        // A missing E1 counts as not TRUE.
        lblImage.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

                if (currentSash instanceof TransferSash) {
                    if ("TRUE".equals(Session.getAttribute("E1"))) {
                        lblImage.setImage(defaultImage);
                        Session.setAttribute("E1", "FALSE");
                    } else {
                        lblImage.setImage(ImageManager.imgDatabaseColumn16);
                        Session.setAttribute("E1", "TRUE");
                    }

                } else if (currentSash instanceof ScheduleSash) {
                    if ("TRUE".equals(Session.getAttribute("E1"))) {
                        lblImage.setImage(ImageManager.imgDatabaseColumnPrimary16);
                        Session.setAttribute("E2", "TRUE");
                    }
                }
            }
        });

        label1 = new Label(panel1, SWT.NONE);
        label1.setText("");
        // This layout data is for lblImage, not label1: it pins the image to the panel's top-left
        // corner with a width of 20.
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.width = 20;
        lblImage.setLayoutData(data);


        // label1 starts 5 pixels right of the image and ends 5 pixels before the panel's right
        // edge.
        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblImage, 5);
        data.right = new FormAttachment(100, -5);
        label1.setLayoutData(data);


        statusBar.setBackground(Session.getPrimaryColor());
        statusBar.setForeground(Session.getWhite());
    }


    /**
     * Posts the change with asyncExec, so it may be called from any thread and returns before the
     * text appears. The image is reset to the default on each call, and the Display is fetched
     * from the Session each time rather than from the static field.
     */
    public static void setPanel1(final String text) {
        Display display = (Display) Session.getAttribute("DISPLAY");

        Runnable runnable = new Runnable() {
            public void run() {

                lblImage.setImage(defaultImage);
                label1.setText(text);

            }
        };
        display.asyncExec(runnable);
    }

    /**
     * The same asynchronous update, with the given image shown in place of the default.
     */
    public static void setPanel1(final Image image, final String text) {
        Display display = (Display) Session.getAttribute("DISPLAY");

        Runnable runnable = new Runnable() {
            public void run() {

                lblImage.setImage(image);
                label1.setText(text);

            }
        };
        display.asyncExec(runnable);
    }


    /**
     * Unlike setPanel1, this and the setters and getters below touch the labels directly, so they
     * must run on the SWT UI thread, which SWT enforces with an invalid thread access error.
     */
    public static void setPanel2(String string) {
        label2.setText(string);
    }

    public static void setPanel2a(String string, Color color) {
        // The status bar font is applied on every call, before the color and text.
        label2a.setFont(Session.getDefaultStatusbarFont());
        
        label2a.setForeground(color);
        label2a.setText(string);
    }

    public static void setPanel3(String string) {
        label3.setText(string);
    }

    public static void setPanel4(String string) {
        label4.setText(string);
    }

    public static String getPanel1() {
        return label1.getText();
    }

    public static String getPanel2() {
        return label2.getText();
    }

    public static String getPanel2a() {
        return label2a.getText();
    }

    public static String getPanel3() {
        return label3.getText();
    }

    public static String getPanel4() {
        return label4.getText();
    }


    /**
     * Translates a sentence into Pig Latin. Nonalphabetic characters are treated
     * as delimiters for words and are copied through unchanged.
     */
    public String setPanel5(String sentence) {
        // Consumes sentence from the front and appends to result: each run of letters is cut off
        // and translated as one word, and each run of non-letters is copied unchanged, until
        // sentence is empty. For example "Hi, you!" gives "Ihay, ouyay!". An empty sentence
        // returns "" at once.
        String result = "";

        while (sentence.length() > 0) {
            String word = "";
            char ch = sentence.charAt(0);
            if (Character.isLetter(ch)) { //Found the letter.
                //Get a word.
                for (int i = 0; i < sentence.length(); i++) {
                    ch = sentence.charAt(i); //Chars.
                    if (Character.isLetter(ch)) //Build word.
                        word += ch;
                    else { //Translate word.
                        if (word.length() > 0) {
                            result += translateWord(word);
                            sentence = sentence.substring(word.length());
                        }
                        break;
                    }
                }
                // Word still equals sentence only when the letters ran to the end without a
                // non-letter, so the last word is translated here and the outer loop stops.
                if (word.equals(sentence) && word.length() > 0) { //end of sentence
                    result += translateWord(word);
                    sentence = "";
                }
            } else { //Skip extraneous characters before word.
                // Each space or punctuation mark is copied into result until a letter or the end
                // of sentence is reached.
                while (sentence.length() > 0) {
                    ch = sentence.charAt(0);
                    if (Character.isLetter(ch))
                        break;
                    else {
                        result += ch;
                        sentence = sentence.substring(1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Translates a single word into Pig Latin. Moves the initial consonant cluster
     * out of the word to the back of the word, then adds "ay" after the
     * cluster. If the word begins with a vowel, adds "yay" after the word. If the
     * word has no vowels, adds "ay" after the word. If a word is capitalized,
     * keeps the capitalization.
     */
    private String translateWord(String name) {
        // Only a, e, i, o and u count as vowels, so y is a consonant: "Hmm" gives "Hmmay", "apple"
        // gives "appleyay", and "you" gives "ouyay".
        boolean noVowels = !containsVowel(name);
        if (noVowels)
            return name + "ay";
        boolean beginVowel = startsWithVowel(name);
        if (beginVowel) //Word with vowel in front
            return name + "yay";
        else { //Pull consonant length string to end.
            //Find index of first vowel.
            String suffix = "";
            String prefix = "";
            char ch = ' ';
            // Splits at the first vowel: the consonants before it go to prefix, and the rest of
            // the word from that vowel on goes to suffix.
            for (int i = 0; i < name.length(); i++) {
                ch = name.charAt(i);
                if (isVowel(ch)) { //Found a vowel, so build suffix.
                    suffix = name.substring(i);
                    break;
                } else prefix += ch;
            }
            // Both parts are non-empty here because the word has a vowel but does not start with
            // one. "Hi" splits into "H" and "i", and the capital moves over to give "Ihay".
            ch = prefix.charAt(0);
            if (Character.isUpperCase(ch)) { //initial upper case
                ch = Character.toLowerCase(ch);
                prefix = ch + prefix.substring(1);
                //Make first letter of suffix uppercase
                ch = suffix.charAt(0);
                ch = Character.toUpperCase(ch);
                suffix = ch + suffix.substring(1);
            }
            return suffix + prefix + "ay";
        }
    }


    /**
     * Returns true if the first letter is a vowel
     */
    private boolean startsWithVowel(String word) {
        // Expects a non-empty word; translateWord calls this only after containsVowel has found a
        // vowel.
        char letter = word.charAt(0);
        return isVowel(letter);
    }

    /**
     * Returns true if the word contains one of the vowels a, e, i, o, or u,
     * uppercase or lowercase.
     */
    private boolean containsVowel(String word) {
        // Returns at the first vowel found; an empty word returns false.
        for (int i = 0; i < word.length(); i++) {
            char ch = word.charAt(i);
            boolean vowel = isVowel(ch);
            if (vowel)
                return true;
        }
        return false;
    }

    /**
     * Returns true if the ch is one of the vowels a, e, i, o, u, uppercase or
     * lowercase.
     */
    private boolean isVowel(char ch) {
        // Matches only the ten plain ASCII letters, so accented vowels and y return false.
        boolean vowel = false;
        if (ch == 'a' || ch == 'e' || ch == 'i' || ch == 'o' || ch == 'u')
            vowel = true;
        if (ch == 'A' || ch == 'E' || ch == 'I' || ch == 'O' || ch == 'U')
            vowel = true;
        return vowel;
    }


}
