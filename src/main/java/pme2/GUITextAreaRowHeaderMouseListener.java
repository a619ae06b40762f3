/*
 * Handles mouse buttons on the group bars. A click selects the group under the mouse, found by
 * findGroup. A press and the following release start and finish resizing a group edge. A popup
 * trigger selects the group and shows the edit popup instead.
 */
package pme2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GUITextAreaRowHeaderMouseListener extends MouseAdapter {
 private final GUITextArea editor;

 GUITextAreaRowHeaderMouseListener(GUITextArea textArea) {
  super();
  editor = textArea;
 }

 public void mouseClicked(MouseEvent e) {
  if (editor.output == null) return;
  if (e.isPopupTrigger()) {
   // findGroup returns null when no bar contains the point.
   editor.output.select(editor.findGroup(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
  else editor.output.select(editor.findGroup(e.getPoint()));
 }

 public void mousePressed(MouseEvent e) {
  if (editor.output == null) return;
  if (e.isPopupTrigger()) {
   editor.output.select(editor.findGroup(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
  else editor.groupMousePressed(e.getX(), e.getY());
 }

 public void mouseReleased(MouseEvent e) {
  if (editor.output == null) return;
  if (e.isPopupTrigger()) {
   editor.output.select(editor.findGroup(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
  else editor.groupMouseReleased(e.getX(), e.getY());
 }

 public void mouseEntered(MouseEvent e) {  }
 
 public void mouseExited(MouseEvent e) {  }
}
