/*
 * Lets the user pick a place in the shown output text by mouse. Each handler turns the mouse point
 * into a document offset with viewToModel and passes it to the TOutput's select. A popup trigger
 * also opens the edit popup at the mouse position.
 */
package pme2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GUITextAreaMouseListener extends MouseAdapter {
 private final GUITextArea editor;
 
 GUITextAreaMouseListener(GUITextArea textArea) {
  editor = textArea;
 }

 public void mouseClicked(MouseEvent e) {
  // output is null after setEditText with a document or after setOutput(null), and then mouse
  // input is ignored.
  if (editor.output == null) return;
  if (e.isPopupTrigger()) {
   editor.output.select(editor.textArea.viewToModel(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
  else editor.output.select(editor.textArea.viewToModel(e.getPoint()));
 }


 public void mousePressed(MouseEvent e) {
  if (editor.output == null) return;
  // The popup trigger is checked on press, release and click because platforms report it on
  // different events.
  if (e.isPopupTrigger()) {
   editor.output.select(editor.textArea.viewToModel(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
 }

 public void mouseReleased(MouseEvent e) {
  if (editor.output == null) return;
  if (e.isPopupTrigger()) {
   editor.output.select(editor.textArea.viewToModel(e.getPoint()));
   editor.output.getEditorGUI().showEditPopup(editor.textArea, e.getX(), e.getY());
  }
 }
 
 public void mouseEntered(MouseEvent e) {  }

 public void mouseExited(MouseEvent e) {  }
}
