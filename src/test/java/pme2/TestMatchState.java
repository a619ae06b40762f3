package pme2;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

import junit.framework.TestCase;

import pme.CLIMR;

/**
 * Builds pattern trees by hand and checks the values MatchState finds in plain text or a Document.
 */
public class TestMatchState extends TestCase {
    private static final String TEST_VALUE = "test string";

    public TestMatchState(String name) {
        super(name);
    }

    /**
     * test that a macro is properly invoked and that the result is recorded
     * properly.
     */
    public void testGetMatchValues_macro() throws Exception {
        // create a pattern with a macro.  The macro simply returns
        // a constant string value
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternMacroValue macro = TPatternMacroValue.create(page);
        macro.setName("m");
        // The macro text is the source line return "test string", quotes included.
        macro.setText("return " + '"' + TEST_VALUE + '"');
        page.getMacroValues().add(macro);

        // test the call to MatchState.getMatchValues()
        char[] empty = new char[0];
        // Empty input; the macro value is recorded even though there is no text to match.
        CLIMR results = MatchState.getMatchValues(page, empty);

        // verify the results
        assertNotNull(results);
        assertEquals(TEST_VALUE, results.get("m"));
        // Assumes CLIMR is a TreeMap; size 1 shows nothing but the macro was recorded.
        assertEquals(((TreeMap)results).size(), 1);
    }

    /**
     * test that a simple value is recored as a result of the test of
     * MatchState.getMatchValues().
     */
    public void testGetMatchValues_valueLine() throws Exception {
        // create a pattern that holds a simple line that contains
        // a single value.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternValue value = TPatternValue.create(line);
        // The value spans the whole sample, 0 to 11 for "test string".
        value.setAttributesForMatching(
            TEST_VALUE, 0, TEST_VALUE.length());
        value.setName("val");
        line.add(value);
        // The end line makes the pattern need a line break after the value.
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, (TEST_VALUE+"\n").toCharArray());

        // verify the results
        assertNotNull(results);
        assertEquals(TEST_VALUE, results.get("val"));
        assertEquals(((TreeMap)results).size(), 1);
    }

    /**
     * test that a simple value is matched to a line that ends with
     * a CRLF.
     */
    public void testGetMatchValues_valueCRLF() throws Exception {
        // create a pattern that holds a simple line that contains
        // a single value.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternValue value = TPatternValue.create(line);
        value.setAttributesForMatching(
            TEST_VALUE, 0, TEST_VALUE.length());
        value.setName("val");
        line.add(value);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, (TEST_VALUE+"\r\n").toCharArray());

        // verify the results
        assertNotNull(results);
        // The same pattern as above; with "\r\n" the value is still expected without the '\r'.
        assertEquals(TEST_VALUE, results.get("val"));
        assertEquals(((TreeMap)results).size(), 1);
    }

    /**
     * test that a line that does not match the guide text gives no results.
     */
    public void testGetMatchValues_noMatch() throws Exception {
        // create a pattern that holds a simple line that contains
        // a single guide text.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternGuideText guideText = TPatternGuideText.create(line);
        // Guide text must match literally, so "nomatch" gives a null result rather than an empty
        // map.
        guideText.setAttributesForMatching(
            TEST_VALUE, 0, TEST_VALUE.length());
        line.add(guideText);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, "nomatch\n".toCharArray());

        // verify the results
        assertNull(results);
    }

    /**
     * test that a rematch of the pattern with no match behaves properly.
     */
    public void testGetMatchValues_noMatchRematch() throws Exception {
        // create a pattern that holds a simple line that contains
        // a single guide text.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternGuideText guideText = TPatternGuideText.create(line);
        guideText.setAttributesForMatching(
                TEST_VALUE, 0, TEST_VALUE.length());
        line.add(guideText);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.rematch()
        Document doc = new PlainDocument();
        AttributeSet attr = new SimpleAttributeSet();
        doc.insertString(/*offset*/0, "nomatch\n", attr);
        // Rematch reads the text from a Document; with a null state and no match it returns no
        // tree.
        TMatchGroup matchTree = MatchState.rematch(page, doc, /*state*/null);

        // verify the results
        assertNull(matchTree);
    }

    /**
     * test that a complex value within a line is properly recorded.
     */
    public void testGetMatchValues_guideTextValue() throws Exception {
        // create a pattern that holds a line with filler, guide text
        // and a single value.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternFiller filler = TPatternFiller.create(line);
        // Sample "jjj v=x jjj": 0 to 4 is "jjj ", 4 to 6 is the guide "v=", 6 to 7 is the value
        // "x", 7 to 10 is " jj".
        filler.setAttributesForMatching(
                "jjj v=x jjj", 0, 4);
        line.add(filler);
        TPatternGuideText guideText = TPatternGuideText.create(line);
        guideText.setAttributesForMatching(
            "jjj v=x jjj", 4, 6);
        line.add(guideText);
        TPatternValue value = TPatternValue.create(line);
        value.setAttributesForMatching(
            "jjj v=x jjj", 6, 7);
        value.setName("val");
        line.add(value);
        TPatternFiller filler2 = TPatternFiller.create(line);
        filler2.setAttributesForMatching(
            "jjj v=x jjj", 7, 10);
        line.add(filler2);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, 
                "junk v=a, v=bb, w=c, v=dd junk\n".toCharArray());

        // verify the results
        assertNotNull(results);
        // Of the three "v=" entries in the input, the second ("bb") is expected, not "a" or "dd".
        assertEquals("bb", results.get("val"));
        assertEquals(((TreeMap)results).size(), 1);
    }

    /**
     * test that a rematch of the pattern records the complex value
     * within a line.
     */
    public void testGetMatchValues_guideTextValueRematch() throws Exception {
        // create a pattern that holds a line with filler, guide text
        // and a single value.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternFiller filler = TPatternFiller.create(line);
        filler.setAttributesForMatching(
                "jjj v=x jjj", 0, 4);
        line.add(filler);
        TPatternGuideText guideText = TPatternGuideText.create(line);
        guideText.setAttributesForMatching(
                "jjj v=x jjj", 4, 6);
        line.add(guideText);
        TPatternValue value = TPatternValue.create(line);
        value.setAttributesForMatching(
                "jjj v=x jjj", 6, 7);
        value.setName("val");
        line.add(value);
        TPatternFiller filler2 = TPatternFiller.create(line);
        filler2.setAttributesForMatching(
                "jjj v=x jjj", 7, 10);
        line.add(filler2);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.rematch()
        CLIMR results = new CLIMR();
        Document doc = new PlainDocument();
        AttributeSet attr = new SimpleAttributeSet();
        doc.insertString(/*offset*/0, "junk v=a, v=bb, w=c, v=dd junk\n", attr);
        TMatchGroup matchTree = MatchState.rematch(page, doc, results);

        // verify the results
        assertNotNull(matchTree);
        assertNotNull(results);
        assertEquals("bb", results.get("val"));
        assertEquals(((TreeMap)results).size(), 1);
    }

    /**
     * test that a value in a repeated section is properly recorded.
     */
    public void testGetMatchValues_repeatedValue() throws Exception {
        // create a pattern that holds a line that repeats (using zero
        // minimum occurrences) a group with a single value.
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        // The repeated group is a page made a child of the line; min 0 and max Integer.MAX_VALUE
        // let it occur any number of times, none included.
        TPatternGroup repeat = TPatternPage.create(/*parent*/line);
        repeat.getMinOccurrences().setValue(0);
        repeat.getMaxOccurrences().setValue(Integer.MAX_VALUE);
        repeat.setName("r");
        line.add(repeat);
        TPatternValue value = TPatternValue.create(repeat);
        value.setAttributesForMatching("a", 0, 1);
        value.setName("aVal");
        TLString aValueString = TLString.create(value, "alternate", "a");
        // The value's sample is "a", with "a" also given as an alternate value.
        value.getAlternateValues().add(aValueString);
        repeat.add(value);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, "aa\n".toCharArray());

        // verify the results
        assertNotNull(results);
        assertNotNull(results.get("r"));
        assertEquals(true, results.get("r") instanceof Map[]);
        // A repeated group records an array with one map per repetition; "aa" gives two, each
        // holding only aVal.
        Map[] r = (Map[])results.get("r");
        assertEquals(2, r.length);
        assertNotNull(r[0]);
        assertEquals("a", r[0].get("aVal"));
        assertEquals(r[0].size(), 1);
        assertNotNull(r[1]);
        assertEquals("a", r[1].get("aVal"));
        assertEquals(r[1].size(), 1);
    }

    /**
     * test that a value in a repeated section is properly recorded
     * when there is filler matching for a bit at the beginning.
     */
    public void testGetMatchValues_fillerRepeatedValue() throws Exception {
        // create a pattern with a line that starts with a filler and
        // then repeats (using zero minimum occurrences) an expression
        // that has a value in it
        TPatternGroup page = TPatternPage.create(/*parent*/null);
        TPatternLine line = TPatternLine.create(page);
        page.add(line);
        TPatternFiller filler = TPatternFiller.create(line);
        // The filler's sample is "sample filler", yet the input starts with "junk "; the test
        // expects the filler to take it all the same.
        filler.setAttributesForMatching(
                "sample filler", 0, "sample filler".length());
        line.add(filler);
        TPatternGroup repeat = TPatternPage.create(/*parent*/line);
        repeat.getMinOccurrences().setValue(0);
        repeat.getMaxOccurrences().setValue(Integer.MAX_VALUE);
        repeat.setName("r");
        line.add(repeat);
        TPatternValue value = TPatternValue.create(repeat);
        value.setAttributesForMatching("a", 0, 1);
        value.setName("aVal");
        TLString aValueString = TLString.create(value, "alternate", "a");
        value.getAlternateValues().add(aValueString);
        repeat.add(value);
        TPatternEndLine endLine = TPatternEndLine.create(line);
        line.add(endLine);

        // test the call to MatchState.getMatchValues()
        CLIMR results =
            MatchState.getMatchValues(page, "junk aa\n".toCharArray());

        // verify the results
        assertNotNull(results);
        assertNotNull(results.get("r"));
        assertEquals(true, results.get("r") instanceof Map[]);
        Map[] r = (Map[])results.get("r");
        // As without filler, "aa" after the filler gives exactly two repetitions.
        assertEquals(2, r.length);
        assertNotNull(r[0]);
        assertEquals("a", r[0].get("aVal"));
        assertEquals(r[0].size(), 1);
        assertNotNull(r[1]);
        assertEquals("a", r[1].get("aVal"));
        assertEquals(r[1].size(), 1);
    }
}
