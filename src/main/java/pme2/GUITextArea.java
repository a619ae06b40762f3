package pme2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

/**
 * The TextArea of an <code>TOutput</code>. The job of this
 * class is to display the <code>TOutput</code>'s text.
 * The <code>TOutput</code>'s <code>Document</code>
 * will be displayed in the center, and group bars showing
 * the parenthesization will be displayed in the panel 
 * on the left.
 */
public class GUITextArea extends JScrollPane {
 /**
  * Background of highlights for unmatched text; unlike the colors of the other two painters below
  * it is final, so resetColors rebuilds unmatchedHighlight with the same color.
  */
 public static final Color unmatchedColor = Color.pink;

 /**
  * These painters keep the color they were built with, so resetColors must replace them after the
  * pattern colors change. Highlights already added keep the old painter until redoHighlighting
  * runs.
  */
 public static Highlighter.HighlightPainter unmatchedHighlight =
    new DefaultHighlighter.DefaultHighlightPainter(unmatchedColor);

 public static Highlighter.HighlightPainter guideTextHighlight =
  new DefaultHighlighter.DefaultHighlightPainter(TPatternGuideText.color);

 public static Highlighter.HighlightPainter valueHighlight =
  new DefaultHighlighter.DefaultHighlightPainter(TPatternValue.color);

 /**
  * With maxLevel 2 the row header is 5 + 2 * 10 = 25 px wide. A level-0 bar starts at x = 25 and a
  * level-2 bar at x = 5.
  */
 public static final int GROUP_MARGIN_WIDTH = 10;
 public static final int GROUP_BAR_WIDTH = 5;
 public static final int GROUP_PEN_WIDTH = 3;

 
 final JTextArea textArea = new JTextArea();

 private Highlighter highlighter = new DefaultHighlighter();
 
 TOutput output = null;

 /**
  * Each entry is an Object[4]: start Position, end Position, Integer nest level, and the owning
  * TPatternPage.
  */
 List groups = new ArrayList();
 private int groupDraggedYFrom;
 int groupDraggedYTo;
 /**
  * The y of the bar edge that stays put during a drag. The dragged edge follows the mouse.
  */
 int groupDraggedOtherEnd;
 TPatternPage groupDragged = null;


 /**
  * Constructs a GUITextArea.
  */
 public GUITextArea() {
  super();
  
  // make a hashtable of editor actions
  Action[] editorActionArray = textArea.getActions();
  // Maps each action's NAME to the Action, so addAction can look up the standard editor actions by
  // name.
  editorActions = new Hashtable(editorActionArray.length);
  for (int i = 0; i < editorActionArray.length; i++)
   editorActions.put(editorActionArray[i].getValue(Action.NAME), editorActionArray[i]);

  // this is how you add keymaps
  scriptKeymap = JTextComponent.addKeymap("windowsStyleEditing", textArea.getKeymap());
  resultKeymap = JTextComponent.addKeymap("windowsStyleEditing", textArea.getKeymap());

  setBorder(BorderFactory.createLineBorder(Color.black));
  // Stays disabled until a document or TOutput is supplied.
  textArea.setEnabled(false);
  textArea.setHighlighter(highlighter);
  textArea.addMouseListener(new GUITextAreaMouseListener(this));
  getViewport().add(textArea, null);
  JPanel rowHeader = new GUITextAreaRowHeader(this);
  rowHeader.setBackground(java.awt.Color.white);
  rowHeader.addMouseListener(new GUITextAreaRowHeaderMouseListener(this));
  rowHeader.addMouseMotionListener(new GUITextAreaRowHeaderMotionListener(this));
  setRowHeaderView(rowHeader);
  addAction("copy-to-clipboard", KeyEvent.VK_C,
         InputEvent.CTRL_MASK);
  addAction("cut-to-clipboard", KeyEvent.VK_X,
         InputEvent.CTRL_MASK);
  addAction("paste-from-clipboard", KeyEvent.VK_V,
         InputEvent.CTRL_MASK);
 }


 /**
  * Field initializers run before the constructor body, so this null never overwrites the map built
  * there.
  */
 private Map editorActions = null;

 private Keymap scriptKeymap;
 private Keymap resultKeymap;
 
 /** 
  * Find the hashtable of commands and get the required 
  * Action, and then add it to the keymap
  */
 private void addAction(String actionName,
                        int keyCode, int modifiers) {
  // Null if the text area has no action of this name.
  Action action = (Action)(editorActions.get(actionName));
  KeyStroke key = KeyStroke.getKeyStroke(keyCode, modifiers);
  scriptKeymap.addActionForKeyStroke(key, action);
  resultKeymap.addActionForKeyStroke(key, action);
 }


 /**
  * This method is called when a mouse dragged event occurs.
  *
  * @param x the x position of the mouse
  * @param y the y position of the mouse
  */
 final void groupMouseDragged(int x, int y) {
  // The cursor is updated on every drag, even when no bar edge was grabbed.
  groupMouseMoved(x, y);
  if (groupDragged == null) return;
  groupDraggedYTo = y;
  getRowHeader().repaint();
 }

 
 /**
  * This method is called when a mouse release event occurs.
  *
  * @param x the x position of the mouse
  * @param y the y position of the mouse
  */
 final void groupMouseReleased(int x, int y) {
  if (groupDragged == null) return;

  int lineHeight = textArea.getScrollableUnitIncrement(
   textArea.getVisibleRect(), SwingConstants.VERTICAL, 1);

  // Rounds the drag to the nearest line, up or down alike. With lineHeight 16, a 7 px drag gives 0
  // and cancels; an 8 px drag gives 1, and a -9 px drag gives -1.
  int lines = Math.floorDiv(y - groupDraggedYFrom + lineHeight / 2, lineHeight);

  if (lines == 0) {
   groupDragged = null;
   getRowHeader().repaint();
   return;
  }

  int startOffset, endOffset;
  // Sorts the two edges so startOffset is never past endOffset, whichever edge was dragged. A
  // bottom edge keeps the line under the mouse, so the group ends at the start of the next line.
  if (y < groupDraggedOtherEnd) {
   startOffset = textArea.viewToModel(new Point(0, y));
   endOffset = textArea.viewToModel(new Point(0, groupDraggedOtherEnd));
  }
  else {
   startOffset = textArea.viewToModel(new Point(0, groupDraggedOtherEnd));
   endOffset = textArea.viewToModel(new Point(0, y + lineHeight));
  }
  output.resizeGroup(groupDragged, startOffset, endOffset);
  groupDragged = null;
 }

 
 /**
  * This method is called when a mouse pressed event occurs.
  *
  * @param x the x position of the mouse
  * @param y the y position of the mouse
  */
 final void groupMousePressed(int x, int y) {
  // A press that hits no edge leaves nothing dragged.
  groupDragged = null;
  int [][] dim = getGroupDimensionsSnapShot();

  for (int i = 0; i < dim.length; i++) {
   int startX = dim[i][0];
   int startY = dim[i][1];
   int endY = dim[i][2];

   // Only the top or bottom GROUP_PEN_WIDTH pixels of a bar start a drag. The first matching group
   // in list order wins.
   if (x >= startX) {
    if (y >= startY && y < startY + GROUP_PEN_WIDTH) {
     groupDraggedYFrom = y;
     groupDraggedYTo = y;
     groupDraggedOtherEnd = endY;
     groupDragged = (TPatternPage) ((Object[]) groups.get(i))[3];
     return;
    }
    else if (y < endY && y >= endY - GROUP_PEN_WIDTH) {
     groupDraggedYFrom = y;
     groupDraggedYTo = y;
     groupDraggedOtherEnd = startY;
     groupDragged = (TPatternPage) ((Object[]) groups.get(i))[3];
     return;
    }
   }
  }
 }
 

 /**
  * This method is called when a mouse moved event occurs.
  *
  * @param x the x position of the mouse
  * @param y the y position of the mouse
  */
 final void groupMouseMoved(int x, int y) {
  // Resize cursors win as soon as an edge is hit. Otherwise a hand is shown when any bar body
  // contains the point.
  int defaultCursor = Cursor.DEFAULT_CURSOR;
  int [][] dim = getGroupDimensionsSnapShot();

  for (int i = 0; i < dim.length; i++) {
   int startX = dim[i][0];
   int startY = dim[i][1];
   int endY = dim[i][2];

   if (x >= startX) {
    if (y >= startY && y < startY + GROUP_PEN_WIDTH) {
     setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
     return;
    }
    else if (y < endY && y >= endY - GROUP_PEN_WIDTH) {
     setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
     return;
    }
    else if (y >= startY && y < endY)
     defaultCursor = Cursor.HAND_CURSOR;
   }
  }

  setCursor(Cursor.getPredefinedCursor(defaultCursor));
 }

 
 /**
  * Find the group bar at the point p.
  *
  * @return the TPatternPage for the group bar that we found.
  * @param p the point we are examining.
  */
 final TPatternPage findGroup(Point p) {
  int maxX = -1;
  int groupIndex = -1;
  int x = (int)p.getX();
  int y = (int)p.getY();
  int [][] dim = getGroupDimensionsSnapShot();

  for (int i = 0; i < dim.length; i++) {
   Object[] group = (Object[]) groups.get(i);
   int startX = dim[i][0];
   int startY = dim[i][1];
   int endY = dim[i][2];

   // Picks the bar with the largest startX containing the point, which is the innermost one. On a
   // tie, the later entry wins.
   if ((startX >= maxX) && (x > startX) && 
    y >= startY && y < endY) {
    maxX = startX;
    groupIndex = i;
   }
  }
  if (groupIndex < 0) return null;
  return (TPatternPage) ((Object[]) groups.get(groupIndex))[3];
 }


 /**
  * Get a snapshot of the group dimensions.
  */
 final int [][] getGroupDimensionsSnapShot() {
  int maxLevel = getMaxLevel();
  int lineHeight = textArea.getScrollableUnitIncrement(
   textArea.getVisibleRect(), SwingConstants.VERTICAL, 1);
  int [][] dim = new int[groups.size()][];

  for (int i = 0; i < dim.length; i++) {
   Object[] group = (Object[]) groups.get(i);
   int level = ((Integer)group[2]).intValue();
   // Deeper levels sit further left, so outer groups' bars enclose inner ones.
   int x = GROUP_BAR_WIDTH + (maxLevel - level) * GROUP_MARGIN_WIDTH;

   try {
    int offset = ((Position)group[0]).getOffset();
    int startY = textArea.modelToView(offset).y;
    offset = ((Position)group[1]).getOffset();
    // The end Position is exclusive. Stepping back one char keeps a group that ends at a line
    // start from reaching into the next line.
    if (offset > 0) offset--;
    // Adding lineHeight puts the bottom edge at the bottom of the last line.
    int endY = textArea.modelToView(offset).y + lineHeight;

    dim[i] = new int[]{x, startY, endY};
   }
   catch (BadLocationException ble) {
    if (output != null) Assert.debugPrint(ble.toString());
    // A zero box keeps rows aligned with groups and is never hit by the mouse tests.
    dim[i] = new int[]{0, 0, 0};
   }
  }
  return dim;
 }


 /**
  * Used to set the document display to some 
  * arbitrary text. When a document is given, the
  * associated <code>TOutput</code> is cleared.
  */
 public void setEditText(Document document) {
  // A null document keeps any attached TOutput on screen. Only with no output is the view blanked.
  if (document == null) {
   if (output == null) {
    textArea.setDocument(new PlainDocument());
    textArea.setEnabled(false);
   }
   return;
  }
  // The output is detached first, so redoHighlighting below only clears.
  output = null;
  textArea.setEnabled(true);
  textArea.setDocument(document);
  redoHighlighting();
 }
 
 
 /**
  * Get the <code>TOutput</code> associated with this
  * <code>GUITextArea</code>.  This method will return null if and
  * only if no <code>TOutput</code> is associated
  * with this <code>GUITextArea</code>.
  * @return the <code>TOutput</code> currently displayed in this
  * <code>GUITextArea</code>.
  */
 public TOutput getOutput() {
  return output;
 }


 /**
  * Set the <code>TOutput</code> associated with this <code>GUITextArea</code>.
  * @param output the <code>TOutput</code> that will be displayed by
  * this <code>GUITextArea</code>
  */
 public void setOutput(TOutput output) {
  // Setting the same output again skips the document swap and rehighlighting.
  if (output == this.output) return;
  this.output = output;

  if (output == null) {
   textArea.setDocument(new PlainDocument());
   textArea.setEnabled(false);
   }
  else {
   textArea.setEnabled(true);
   textArea.setDocument(output.getDocument());
   }
  redoHighlighting();
 }


 /**
  * Find the deepest level of group bars.
  */
 final int getMaxLevel() {
  int maxLevel = 0;
  for (int i = 0; i < groups.size(); i++) {
   int level = ((Integer) ((Object[]) groups.get(i))[2]).intValue();
   if (level > maxLevel) maxLevel = level;
  }
  return maxLevel;
 }

 /**
  * Get the start of the selected text.
  */
 public int getSelectionStart() {
  return textArea.getSelectionStart();
 }

 /**
  * Get the end of the selected text.
  */
 public int getSelectionEnd() {
  return textArea.getSelectionEnd();
 }


 /**
  * Select the text beginning and ending at start and end respectively.
  *
  * @param start the start of the selected text.
  * @param end the end of the selected text.
  */
 public void select(int start, int end) {
  textArea.select(start, end);
 }


 /**
  * Redo the highlighting of the document currently displayed.
  */
 public void redoHighlighting() {
  // Old highlights and group bars are cleared before the output is given this component, so none
  // of them survive a change.
  highlighter.removeAllHighlights();
  removeAllGroups();
  getRowHeader().repaint();

  if (output == null) return;

  output.redoHighlighting(this);
 }


 /**
  * Get the Highlighter.
  */
 public Highlighter getHighlighter() {
  return highlighter;
 }


 /**
  * Add a Highlight to the component. Position checking
  * will be performed in the highlighter.
  *
  * @param start the start point of the range, >= 0
  * @param end the end point of the range, >= start
  * @param p the painter to use for rendering
  */
 public void addHighlight(int start, int end, Highlighter.HighlightPainter p) {
  try {
   highlighter.addHighlight(start, end, p);
  }
  catch (BadLocationException ble) {
   // Bad ranges are dropped, and reported only while a TOutput is attached.
   if (output != null) Assert.debugPrint(ble.toString());
  }
 }


 /**
  * Reset color of highlighting.
  */
 public static void resetColors() {
  unmatchedHighlight =
   new DefaultHighlighter.DefaultHighlightPainter(unmatchedColor);

  guideTextHighlight =
   new DefaultHighlighter.DefaultHighlightPainter(TPatternGuideText.color);

  valueHighlight =
   new DefaultHighlighter.DefaultHighlightPainter(TPatternValue.color);
 }


 /**
  * Add a group to this GUITextArea. The start and end points
  * of the range must be legal offsets in the displayed
  * <code>Document</code>.
  *
  * @param start the start of the new group
  * @param end the end of the new group
  */
 public void addGroup(int start, int end, int nestLevel, TPatternPage groupRef) {
  Object[] group = new Object[4];
  Document document = textArea.getDocument();

  try {
   // Positions move with edits to the document, so bars stay on their text.
   group[0] = document.createPosition(start);
   group[1] = document.createPosition(end);
  }
  catch (BadLocationException ble) {
   if (output != null) Assert.debugPrint(ble.toString());
  }
  group[2] = new Integer(nestLevel);
  group[3] = groupRef;

  groups.add(group);
  // Adding a group can raise the max level, which widens the row header.
  getRowHeader().revalidate();
 }


 /**
  * Remove all the groups associated with this
  * <code>GUITextArea</code>
  */
 public void removeAllGroups() {
  groups.clear();
 }
}
