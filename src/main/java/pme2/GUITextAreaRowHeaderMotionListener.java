/*
 * Sends row-header mouse motion to GUITextArea, where a move sets the resize cursor and a drag
 * also moves the grabbed group edge.
 */
package pme2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class GUITextAreaRowHeaderMotionListener extends MouseMotionAdapter {
 private final GUITextArea editor;

 GUITextAreaRowHeaderMotionListener(GUITextArea textArea) {
  editor = textArea;
 }


 public void mouseDragged(MouseEvent e) {
  editor.groupMouseDragged(e.getX(), e.getY());
 }


 public void mouseMoved(MouseEvent e) {
  editor.groupMouseMoved(e.getX(), e.getY());
 }

}
