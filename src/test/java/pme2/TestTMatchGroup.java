/*
 * Builds match patterns over a fixed text and rematches them. Each test puts text into a TOutput's
 * document, inserts pattern elements over character ranges, then calls MatchState.rematch to fill
 * a CLIMR with the captured values. The map is checked against the pattern before the rematch,
 * once the inserts are done, and again after the rebuilt map is set. In the dictionary a named
 * value is a string entry, and a named group is an array of maps with one map per repetition, so
 * nested groups give nested arrays. The last test inspects the pattern tree directly instead of
 * the dictionary.
 */
package pme2;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.TestCase;

import pme.CLIMR;

public class TestTMatchGroup extends TestCase {
   public TestTMatchGroup(String name) {
      super(name);
   }
   
   /**
    * No pattern element is inserted here, so the rematch has nothing to capture and the dictionary
    * must stay empty.
    */
   public void testInsert_base() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      CLIMR dict = new CLIMR();
      // This first check shows that inserting plain text left the map aligned with the pattern;
      // the second check covers the map that rematch returns.
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      // The cast holds only if CLIMR is a TreeMap. Its size counts top-level names only, and
      // entries inside group maps are not included.
      assertEquals(((TreeMap) dict).size(),0);
   }
   
   public void testInsert_GV() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      // 'G' first appears at offset 6, because "F0\n" takes offsets 0 to 2 and "F1 " takes 3 to 5.
      // So the guide text covers 6 to 7, and the value covers the "1" at 8 to 9.
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      // The name is set after the value is inserted, and it still becomes the dictionary key at
      // the rematch.
      value.setName("val");
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      // The single captured value is the "1" of the first G line, so one entry results.
      assertEquals(((TreeMap) dict).size(),1);
      assertEquals("1",dict.get("val"));
   }
   
   public void testInsert_GVR() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("val");
      
      TPatternGroup group;
      group = TPatternPage.create(null);
      group.setName("a");
      // Offsets 3 to 12 span the line "F1 G 1 F2" up to its newline. The group then matches this
      // line and the next one, which gives two maps under "a" holding "1" and "2".
      out.insert(group,g_start-3,g_start+3+3);
      
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      Map[] a = (Map[]) dict.get("a");
      assertEquals(a.length,2);
      assertEquals(a[0].size(),1);
      assertEquals("1",a[0].get("val"));
      assertEquals(a[1].size(),1);
      assertEquals("2",a[1].get("val"));
   }
   
   public void testInsert_GVRR() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n"+
         "F6 G 3 F7\n"+
         "F8 G 4 F9\n"+
         "FA\n"+
         "FB\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("val");
      
      TPatternGroup group;
      group = TPatternPage.create(null);
      group.setName("a");
      out.insert(group,g_start-3,g_start+3+3);
      
      group = TPatternPage.create(null);
      group.setName("b");
      // "F5" starts at offset 23, so b runs from 3 to 26, the start of the line after "F5". This
      // covers both G lines and the F5 line. b then matches twice, first on F1 to F5 and then on
      // F6 to FA, and each match holds its own two-entry a.
      out.insert(group,g_start-3,text.indexOf("F5")+3);
      
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      Map[] b = (Map[]) dict.get("b");
      assertEquals(b.length,2);
      assertEquals(b[0].size(),1);
      Map[] a = (Map[]) b[0].get("a");
      assertEquals(a.length,2);
      assertEquals(a[0].size(),1);
      assertEquals("1",a[0].get("val"));
      assertEquals(a[1].size(),1);
      assertEquals("2",a[1].get("val"));
      assertEquals(b[1].size(),1);
      a = (Map[]) b[1].get("a");
      assertEquals(a.length,2);
      assertEquals(a[0].size(),1);
      assertEquals("3",a[0].get("val"));
      assertEquals(a[1].size(),1);
      assertEquals("4",a[1].get("val"));
   }
   
   public void testInsert_GVRRR() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n"+
         "F6 G 3 F7\n"+
         "F8 G 4 F9\n"+
         "FA\n"+
         "FB\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("val");
      
      TPatternGroup group;
      group = TPatternPage.create(null);
      group.setName("a");
      out.insert(group,g_start-3,g_start+3+3);
      
      group = TPatternPage.create(null);
      group.setName("b");
      out.insert(group,g_start-3,text.indexOf("F5")+3);
      
      group = TPatternPage.create(null);
      group.setName("c");
      // c gets the same range as a. The assertions show that c nests inside a, so a now matches
      // once per b and c holds the two repetitions.
      out.insert(group,g_start-3,g_start+3+3);
      
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      Map[] b = (Map[]) dict.get("b");
      assertEquals(b.length,2);
      assertEquals(b[0].size(),1);
      Map[] a = (Map[]) b[0].get("a");
      assertEquals(a.length,1);
      assertEquals(a[0].size(),1);
      Map[] c = (Map[]) a[0].get("c");
      assertEquals(c.length,2);
      assertEquals(c[0].size(),1);
      assertEquals("1",c[0].get("val"));
      assertEquals(c[1].size(),1);
      assertEquals("2",c[1].get("val"));
      assertEquals(b[1].size(),1);
      a = (Map[]) b[1].get("a");
      assertEquals(a.length,1);
      assertEquals(a[0].size(),1);
      c = (Map[]) a[0].get("c");
      assertEquals(c.length,2);
      assertEquals(c[0].size(),1);
      assertEquals("3",c[0].get("val"));
      assertEquals(c[1].size(),1);
      assertEquals("4",c[1].get("val"));
   }
   
   public void testInsert_GVA() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 H 2 F4\n"+
         "F5 G 3 F6\n"+
         "F7\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      // insert g value
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("gVal");
      
      // insert h value
      g_start = text.indexOf('H');
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("hVal");
      
      // insert alternate component
      TPatternGroup group;
      group = TPatternAnyOf.create(null);
      out.insert(group,text.indexOf('G')-3,g_start+3+3);
      
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      // No name is set on the any-of, so gVal and hVal sit directly in the dictionary. gVal is "3"
      // from the F5 line, not "1", so the later match is the one kept.
      assertEquals(((TreeMap) dict).size(),2);
      assertEquals("3",dict.get("gVal"));
      assertEquals("2",dict.get("hVal"));
   }
   
   public void testInsert_GVF() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F5\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("val");
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      assertEquals("1",dict.get("val"));
      
      // add filler
      TPatternElement filler;
      filler = TPatternFiller.create(null);
      // The filler goes over the same line range after the map has already been rebuilt. Only
      // alignment is checked afterwards, with no new rematch.
      out.insert(filler,g_start-3,g_start+3+3);
      out.getMap().checkAlignmentWith(out.getPattern());
   }
   
   public void testInsert_GVRG() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3 G 2 F4\n"+
         "F5\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      TPatternValue value = TPatternValue.create(null);
      out.insert(value,g_start+2,g_start+3);
      value.setName("val");
      
      TPatternGroup group;
      group = TPatternPage.create(null);
      group.setName("a");
      out.insert(group,g_start-3,g_start+3+3);
      
      CLIMR dict = new CLIMR();
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      Map[] a = (Map[]) dict.get("a");
      assertEquals(a.length,2);
      assertEquals(a[0].size(),1);
      assertEquals("1",a[0].get("val"));
      assertEquals(a[1].size(),1);
      assertEquals("2",a[1].get("val"));
      
      // add guide text again at the same position
      out.insert(TPatternGuideText.create(null),g_start,g_start+1);
      out.getMap().checkAlignmentWith(out.getPattern());
      out.setMap(MatchState.rematch(out.getPattern(),out.getDocument(),dict));
      out.getMap().checkAlignmentWith(out.getPattern());
      assertEquals(((TreeMap) dict).size(),1);
      a = (Map[]) dict.get("a");
      assertEquals(a.length,2);
      assertEquals(a[0].size(),1);
      assertEquals("1",a[0].get("val"));
      assertEquals(a[1].size(),1);
      assertEquals("2",a[1].get("val"));
   }

   public void testInsert_splitCopiesAttributes() throws Exception {
      String text =
         "F0\n"+
         "F1 G 1 F2\n"+
         "F3\n";
      TOutput out = TOutput.create(null);
      out.getDocument().insertString(0,text,null);
      int g_start = text.indexOf('G');
      // The value covers offsets 6 to 12, the text "G 1 F2".
      out.insert(TPatternValue.create(null),g_start,g_start+6);
      // The guide word splits the value; the part before it becomes a copy of the value, as the
      // first line became a copy of the any lines.
      out.insert(TPatternGuideText.create(null),g_start+2,g_start+3);
      // The asserted end-of-text label and the "General" format are the attributes that the split
      // must carry over to the copies.
      List top = out.getPattern().getPatternElements();
      assertEquals("match at end of text",((TPatternAnyLine) top.get(0)).getMatchEndOfText().getLabel());
      List line = ((TPatternLine) top.get(1)).getPatternElements();
      assertEquals("General",((TPatternValue) line.get(1)).getValueFormat().getName());
   }
}
