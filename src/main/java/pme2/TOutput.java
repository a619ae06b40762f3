package pme2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pme.CLI2XML;
import pme.CLIMR;

/**
 * The output of a command or connection: its text, the pattern built over the text, and the
 * match of that pattern (the map).
 */
public class TOutput extends TEntry {
    private Document document;
    // the text read from XML, until completeInitialization puts it in the document
    private String text;
    private TPatternGroup pattern;
    private TMatchGroup map;

    private TOutput(TEntry parent) {
        super(parent);
    }

    public static TOutput createRaw(TEntry parent) {
        return new TOutput(parent);
    }

    /**
     * An empty text, and a pattern of any lines whose one match keeps covering the text as it
     * grows.
     */
    public static TOutput create(TEntry parent) {
        TOutput output = createRaw(parent);
        output.document = new PlainDocument();
        output.clearPattern();
        return output;
    }

    private void clearPattern() {
        pattern = TPatternPage.create(this);
        TPatternAnyLine anyLine = TPatternAnyLine.create(pattern);
        pattern.add(anyLine);
        map = TMatchGroup.create(this, pattern, document);
        TMatchLeaf.create(map, 0, anyLine, document.getLength());
    }

    public void completeInitialization() throws Exception {
        document = new PlainDocument();
        document.insertString(0, text, null);
        text = null;
        map.setDocument(document);
        map.fixPatterns(pattern);
    }

    public Document getDocument() {
        return document;
    }

    public String getText() {
        if(document == null) { return text; }
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the text; a null text is empty. The new text is not matched yet.
     */
    public void setText(String text) {
        if(text == null) { text = ""; }
        if(document == null) {
            this.text = text;
            return;
        }
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
        map = TMatchUnmatched.create(this, pattern, document);
        showChanges();
    }

    /**
     * Puts the new text in and matches it with the pattern kept.
     */
    public void setTextAndMatch(String text, String operation) {
        setText(text);
        setStatusBar(operation + ": " + match("match"));
    }

    public TPatternGroup getPattern() {
        return pattern;
    }

    public void setPattern(TPatternGroup pattern) {
        this.pattern = pattern;
    }

    public TMatchGroup getMap() {
        return map;
    }

    public void setMap(TMatchGroup map) {
        this.map = map;
    }

    /**
     * Puts a new pattern element over the text from start to end. A guide word, value or filler
     * lies on a line, so the lines of a range that is not yet on a line first become one.
     */
    public TMatchGroup insert(TPatternElement element, int start, int end) {
        if(!(element instanceof TPatternPage) && map.findPage(start, end).findEnclosingLineMatch() == null) {
            int lineStart = map.getOffsetOfLine(map.getLineNumberAt(start));
            int lineEnd = map.getOffsetOfLine(map.getLineNumberAt(end - 1) + 1);
            TPatternLine line = TPatternLine.create(null);
            TPatternFiller filler = TPatternFiller.create(line);
            line.add(filler);
            TPatternEndLine endLine = TPatternEndLine.create(line);
            line.add(endLine);
            TMatchGroup lineMap = map.insertPattern(line, lineStart, lineEnd, TPatternAnyLine.class);
            TMatchLeaf.create(lineMap, 0, filler, getText().charAt(lineEnd - 1) == '\n' ? lineEnd - 1 : lineEnd);
            TMatchLeaf.create(lineMap, 1, endLine, lineEnd);
        }
        // a group over whole lines is off the line, as insertPattern places it
        Class fillerType = TPatternAnyLine.class;
        TMatchGroup line = map.findPage(start, end).findEnclosingLineMatch();
        if(line != null && !(element instanceof TPatternPage && line.getStartOffset() == start && line.getEndOffset() <= end + 1)) {
            fillerType = TPatternFiller.class;
        }
        return map.insertPattern(element, start, end, fillerType);
    }

    protected String checkAndPerformOperation(boolean check, String operation, TEntry child) throws Exception {
        if(operation == "guide word" || operation == "value" || operation == "filler" || operation == "repeat" || operation == "any of") {
            GUITextArea textArea = getEditorGUI().getTextArea();
            int start = textArea.getSelectionStart();
            int end = textArea.getSelectionEnd();
            if(check) {
                if(start >= end || map instanceof TMatchLeaf) { return null; }
                return "ok";
            }
            TPatternElement element;
            if(operation == "guide word") { element = TPatternGuideText.create(null); }
            else if(operation == "value") { element = TPatternValue.create(null); }
            else if(operation == "filler") { element = TPatternFiller.create(null); }
            else if(operation == "repeat") { element = TPatternPage.create(null); }
            else { element = TPatternAnyOf.create(null); }
            insert(element, start, end);
            changed(null);
            showChanges();
            return operation + " inserted";
        }
        if(operation == "match" || operation == "match xml") {
            if(check) { return "ok"; }
            return match(operation);
        }
        if(operation == "clear match") {
            if(check) { return "ok"; }
            map = TMatchUnmatched.create(this, pattern, document);
            showChanges();
            return "match cleared";
        }
        if(operation == "clear pattern") {
            if(check) { return "ok"; }
            clearPattern();
            changed(null);
            showChanges();
            return "pattern cleared";
        }
        if(operation == "clear text") {
            if(check) { return "ok"; }
            setText("");
            return "text cleared";
        }
        if(operation == "dump") {
            if(check) { return "ok"; }
            pattern.dump("");
            map.dump("");
            return "dumped";
        }
        return super.checkAndPerformOperation(check, operation, this);
    }

    /**
     * Matches the pattern over the text, keeps the new map and shows the values matched, a
     * "path: value" line each, or as XML for "match xml".
     */
    private String match(String operation) {
        CLIMR values = new CLIMR();
        TMatchGroup newMap = MatchState.rematch(pattern, document, values);
        String result = "matched";
        StringBuffer valueText = new StringBuffer();
        if(newMap == null) {
            map = TMatchUnmatched.create(this, pattern, document);
            result = "no match";
        } else if(operation == "match xml") {
            map = newMap;
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            CLI2XML.xmlResults("", "", values, new PrintStream(xml, true));
            valueText.append(xml.toString());
        } else {
            map = newMap;
            for(Iterator i = values.pathIterator(); i.hasNext(); ) {
                String path = (String) i.next();
                valueText.append(" " + path + ": " + values.getValue(path) + "\n");
            }
        }
        getEditorGUI().getValueArea().setText(valueText.toString());
        showChanges();
        return result;
    }

    private void showChanges() {
        GUITextArea textArea = getEditorGUI().getTextArea();
        if(textArea.getOutput() == this) { textArea.redoHighlighting(); }
        fireStructureChanged(this);
    }

    /**
     * A group bar dragged to a new span: the group is taken out and put back over the span.
     */
    public void resizeGroup(TPatternPage group, int start, int end) {
        List macros = group.getMacroValues();
        group.setMacroValues(new ArrayList());
        group.getParent().delete(group);
        insert(group, start, end);
        group.setMacroValues(macros);
        changed(null);
        showChanges();
    }

    public void redoHighlighting(GUITextArea textArea) {
        map.redoHighlighting(textArea, 0);
    }

    /**
     * Selects in the tree the pattern element matched at the offset.
     */
    public void select(int offset) {
        TEntry element = pattern;
        if(!(map instanceof TMatchLeaf)) {
            TMatchLeaf leaf = map.findLeafAt(offset);
            if(leaf == null) { return; }
            element = leaf.patternGet();
        }
        getEditorGUI().treeSetSelection(element.getPath());
    }

    /**
     * Selects the group in the tree; null selects nothing.
     */
    public void select(TPatternPage group) {
        getEditorGUI().treeSetSelection(group == null ? null : group.getPath());
    }

    public void selected() {
        getRoot().setOutput(this);
    }

    public String toString() { return "output"; }
}
