/*
 * Draws the group bars in the row header of a GUITextArea. Each bar is a bracket made of a top
 * stroke, a left stroke and a bottom stroke. All bars end at the same right edge, endX. A group's
 * left x shrinks as its level grows: with maxLevel 2, a level 2 group starts at 5 and a level 1
 * group at 15, and both end at 25.
 */
package pme2;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class GUITextAreaRowHeader extends JPanel {
 private final GUITextArea editor;
 
 GUITextAreaRowHeader(GUITextArea textArea) {
  editor = textArea;
 }


 public void paint(Graphics g) {
  super.paint(g);
  int endX = GUITextArea.GROUP_BAR_WIDTH + editor.getMaxLevel() * GUITextArea.GROUP_MARGIN_WIDTH;

  int [][] dim = editor.getGroupDimensionsSnapShot();

  for (int i=0;i<dim.length;i++) {
   int startX = dim[i][0];
   int startY = dim[i][1];
   int endY = dim[i][2];
   // Index i matches the groups list because the snapshot is built from that list in the same
   // order.
   Object[] group = (Object[]) editor.groups.get(i);

   if (group[3] instanceof TPatternAnyOf)
    g.setColor(TPatternAnyOf.color);
   else 
    g.setColor(TPatternGroup.color);

   // During a drag, the moving edge follows the mouse and the two edges are sorted, so the
   // rectangle heights stay positive.
   if (group[3] == editor.groupDragged) {
    if (editor.groupDraggedYTo < editor.groupDraggedOtherEnd) {
     startY = editor.groupDraggedYTo;
     endY = editor.groupDraggedOtherEnd;
    }
    else {
     startY = editor.groupDraggedOtherEnd;
     endY = editor.groupDraggedYTo;
    }
   }

   g.fillRect(startX, startY, endX - startX, GUITextArea.GROUP_PEN_WIDTH);
   g.fillRect(startX, startY, GUITextArea.GROUP_PEN_WIDTH, endY - startY);
   g.fillRect(startX, endY - GUITextArea.GROUP_PEN_WIDTH, endX - startX, GUITextArea.GROUP_PEN_WIDTH);
  }
 }


 /**
  * The height follows the text area, so the header scrolls together with the text.
  */
 public Dimension getPreferredSize() {
  int maxLevel = editor.getMaxLevel();
  return new Dimension(GUITextArea.GROUP_BAR_WIDTH + maxLevel * 
   GUITextArea.GROUP_MARGIN_WIDTH, 
   editor.textArea.getPreferredSize().height);
 }
}
