/*
 * Drives the editor through its top-level operations, with a stub UI standing in for a window.
 * setUp links a fresh TRoot, an STreeModel over it and a TestUI. Each test then calls
 * performOperation with operation names and reads the results from the stub's text areas, the
 * specifications list or the tree model. The tests cover opening and saving a file, building a
 * pattern on typed output and matching it, running a command over a SYSTEM connection, deleting
 * pattern elements, and pasting and deleting entries.
 */
package pme2;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.InetAddress;

import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

public class TestTopLevel extends TestCase {
   private TRoot             root;
   private TestUI            testUI;
   private TreePath          treePath;
   private File              selectedFile;
   private STreeModel        sTreeModel;
   
   /**
    * Records the selection and the cut buffer, and prints status text to standard error. Any
    * confirmation, properties editor or message becomes a RuntimeException, so a test that
    * triggers one fails instead of waiting for input.
    */
   private static class TestUI implements PMEUI {
      private TreePath treePath = null;
      public TreePath getSelectionPath() { return treePath; }
      public TEntry getSelectionEntry() {
         if(treePath == null)
            return null;
         return (TEntry) treePath.getLastPathComponent();
      }
      private File selectedFile = null;
      public void setSelectedFile(File file) { selectedFile = file; }
      private STreeModel sTreeModel = null;
      public void setSTreeModel(STreeModel sTreeModel) {
         this.sTreeModel = sTreeModel;
      }
      public void treeExpand(TreePath treePath) { }
      public void treeStopEditing() { }
      public void treeStartEditing(TreePath treePath) { }
      public void treeSetSelection(TreePath treePath) {
         this.treePath = treePath;
      }
      public void setStatusBar(String text) {
         System.err.println("status> "+text);
      }
      public void setStatusBar(String text,Color color) {
         System.err.println("status "+color.toString()+"> "+text);
      }
      public void debugPrint(String string) {
         System.err.print(string); }
      public void debugPrintln(String string) {
         System.err.println(string); }
      public boolean showConfirmation(Object text) {
         throw new RuntimeException(text.toString()); }
      public boolean showPropertiesEditor(String title,Object properties) {
         throw new RuntimeException(title+": "+properties.toString()); }
      public void showMessage(String text) {
         throw new RuntimeException(text); }
      /**
       * Returns 0 with the preset file when one is set; otherwise it adopts the default and
       * returns 0. With neither, it returns -1. An adopted default stays selected for later
       * dialogs.
       */
      public int showOpenDialog(File defaultSelection,String type) {
         if(selectedFile == null) {
            if(defaultSelection == null)
               return -1;
            selectedFile = defaultSelection;
         }
         return 0; }
      public int showSaveDialog(File defaultSelection) {
         if(selectedFile == null) {
            if(defaultSelection == null)
               return -1;
            selectedFile = defaultSelection;
         }
         return 0; }
      public void showEditPopup(Component source,int xPos,int yPos) { }
      public File getSelectedFile() { return selectedFile; }
      public STreeModel getSTreeModel() { return sTreeModel; }
      private GUITextArea textArea = new GUITextArea();
      public GUITextArea getTextArea() { return textArea; }
      private JTextArea valueArea = new JTextArea();
      public JTextArea getValueArea() { return valueArea; }
      private Object cutBuffer = null;
      public void setCutBuffer(Object cut) { cutBuffer = cut; }
      public Object getCutBuffer() { return cutBuffer; }
      public void checkEnabledStatus() { }
   };
   
   public TestTopLevel(String name) {
      super(name);
   }
   
   /**
    * Every test gets a new root and a new UI, so no specification, selection or cut buffer carries
    * over between tests.
    */
   public void setUp() {
      root = TRoot.create(null);
      sTreeModel = new STreeModel(root);
      testUI = new TestUI();
      root.assignEditorGUI(testUI);
      testUI.setSTreeModel(sTreeModel);
   }
   
   public void testTopLevel_load() throws Exception {
      testUI.setSelectedFile(new File("test","cisco3640.xml"));
      root.performOperation("Open");
      
      // The save target is selected before Save, so the save dialog returns tmp_load.xml. The
      // later Open then reloads this saved copy, not the original file.
      testUI.setSelectedFile(new File("test","tmp_load.xml"));
      TEntry t = (TEntry) root.getSpecifications().get(0);
      t.performOperation("Save");
      t.performOperation("Delete");
      root.performOperation("Open");
      
      // Checks the tree model's consistency after the delete and the reopen.
      sTreeModel.check();
   }

   public void testTopLevel_fromscratch() throws Exception {
      String text =
      "a b\n"+
      "c d e f\n"+
      "g d h i\n"+
      "j k\n";
      
      root.performOperation("NewDevice");
      // The device just created is read from index 0 of the specifications.
      TDevice t = (TDevice) root.getSpecifications().get(0);
      t.performOperation("NewCommand");
      TCommand u = (TCommand) t.getCommands().get(0);
      u.selected();
      testUI.getTextArea().getOutput().getDocument().insertString(0,text,null);
      
      // add pattern for the line "c d e f"
      testUI.getTextArea().select(text.indexOf('d'),text.indexOf('d')+1);
      root.performOperation("guide word");
      testUI.getTextArea().select(text.indexOf('e'),text.indexOf('e')+1);
      root.performOperation("value");
      root.performOperation("match");
      assertEquals(getValueAreaLine(0),"cD: e");
      
      // add repeat for pattern matching lines 2 through 3
      testUI.getTextArea().select(text.indexOf('c'),text.indexOf('f')+2);
      root.performOperation("repeat");
      root.performOperation("match");
      System.err.println("<"+testUI.getValueArea().getText()+">");
      // The repeat's second pass takes h from "g d h i", which shares the guide word d.
      assertEquals(getValueAreaLine(0),"repeat1[0].cD: e");
      assertEquals(getValueAreaLine(1),"repeat1[1].cD: h");
   }
   
   /**
    * The text has no final newline, and the value b comes before the guide word c on that last
    * line. The match must still capture b there.
    */
   public void testTopLevel_eotBug() throws Exception {
      String text =
      "a\n"+
      "b c";
      
      root.performOperation("NewDevice");
      TDevice t = (TDevice) root.getSpecifications().get(0);
      t.performOperation("NewCommand");
      TCommand u = (TCommand) t.getCommands().get(0);
      u.selected();
      testUI.getTextArea().getOutput().getDocument().insertString(0,text,null);
      testUI.getTextArea().select(text.indexOf('c'),text.indexOf('c')+1);
      root.performOperation("guide word");
      testUI.getTextArea().select(text.indexOf('b'),text.indexOf('b')+1);
      root.performOperation("value");
      root.performOperation("match");
      assertEquals(getValueAreaLine(0),"a: b");
   }
   
   public void testTopLevel_clearTextRun() throws Exception {
      root.performOperation("NewConnection");
      TConnection connection = (TConnection) root.getSpecifications().get(0);
      // The command below runs through this connection, whose type is set before Connect.
      connection.setConnectionType(TLString.create(connection,"type","SYSTEM"));
      connection.performOperation("Connect");
      
      root.performOperation("NewDevice");
      TDevice t = (TDevice) root.getSpecifications().get(0);
      t.performOperation("NewCommand");
      TCommand u = (TCommand) t.getCommands().get(0);
      u.setCommand(TLString.create(u,"command","hostname"));
      u.performOperation("Run");
      u.selected();
      Document doc = testUI.getTextArea().getOutput().getDocument();
      String text = doc.getText(0,doc.getLength());
      // The selection starts at offset 0 and ends one character before the first newline of the
      // command's output.
      testUI.getTextArea().select(0,text.indexOf('\n')-1);
      root.performOperation("value");
      root.performOperation("match");
      String line = getValueAreaLine(0);
      assertEquals(line.substring(line.indexOf(':')+2),
                   InetAddress.getLocalHost().getHostName());
      // After the output is cleared and the command runs again, the same pattern must still
      // capture the host name.
      root.performOperation("clear text");
      u.performOperation("Run");
      root.performOperation("match");
      line = getValueAreaLine(0);
      assertEquals(line.substring(line.indexOf(':')+2),
                   InetAddress.getLocalHost().getHostName());
   }
   
   public void testTopLevel_deletePattern() throws Exception {
      String text =
      "a b\n"+
      "c d e f\n"+
      "g d h i\n";
      root.performOperation("NewDevice");
      TDevice t = (TDevice) root.getSpecifications().get(0);
      t.performOperation("NewCommand");
      TCommand u = (TCommand) t.getCommands().get(0);
      u.selected();
      TOutput output = testUI.getTextArea().getOutput();
      output.getDocument().insertString(0,text,null);
      testUI.getTextArea().select(text.indexOf('d'),text.indexOf('d')+1);
      root.performOperation("guide word");
      testUI.getTextArea().select(text.indexOf('c'),text.indexOf('f')+2);
      root.performOperation("repeat");
      root.performOperation("match");
      // Deleting the repeat, matched twice, and then the guide word keeps the match aligned with
      // the pattern.
      output.getPattern().get(1).performOperation("Delete");
      output.getMap().checkAlignmentWith(output.getPattern());
      // The guide word is reached through the map leaf at the offset of d, 6, and patternGet
      // returns the pattern element behind that leaf.
      output.getMap().findLeafAt(text.indexOf('d')).patternGet().performOperation("Delete");
      output.getMap().checkAlignmentWith(output.getPattern());
   }
   
   public void testTopLevel_pasteAndDelete() throws Exception {
      root.performOperation("NewConnection");
      TConnection connection = (TConnection) root.getSpecifications().get(0);
      // The connection is read before NewDevice runs; afterwards index 0 holds the device instead.
      root.performOperation("NewDevice");
      TDevice t = (TDevice) root.getSpecifications().get(0);
      t.performOperation("NewCommand");
      TCommand u = (TCommand) t.getCommands().get(0);
      u.performOperation("NewParameter");
      // A parameter pasted into a command, and a command into a connection, are pasted as copies.
      testUI.setCutBuffer(u.getParameters().get(0));
      u.performOperation("Paste");
      // The command's one parameter plus the pasted copy gives 2.
      assertEquals(2,u.getParameters().size());
      testUI.setCutBuffer(u);
      connection.performOperation("Paste");
      assertNotSame(u,connection.getCommands().get(0));
      // Deleting the command shown leaves no output shown.
      u.selected();
      u.performOperation("Delete");
      assertNull(testUI.getTextArea().getOutput());
   }
   
   private String getValueAreaLine(int line) {
      String text = testUI.getValueArea().getText();
      int end = 0;
      for(int i = 0;i < line;i++) {
         end = text.indexOf('\n',end);
         if(end < 0)
            return null;
         end++;
      }
      int eol = text.indexOf('\n',end);
      if(eol < 0)
         eol = text.length();
      return text.substring(end+1,eol);
   }
}
