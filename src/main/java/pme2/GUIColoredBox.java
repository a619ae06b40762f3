/*
 * Draws a small swatch in the component's background and foreground colors, 16 by 16 by default: a
 * square with a one-pixel foreground border, or, when circle is set, a filled oval with a
 * foreground outline.
 */
package pme2;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class GUIColoredBox extends JComponent {
    public GUIColoredBox() {
        super();
        setPreferredSize(new Dimension(16, 16));
    }

    private boolean circle = false;

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public boolean isCircle() {
        return circle;
    }

    /**
     * Returns the preferred size as the minimum, so the swatch keeps its 16 by 16 size.
     */
    public Dimension getMinimumSize() {
        return super.getPreferredSize();
    }


    /**
     * Paint a circle or a box depending on if the circle property is set.
     * @param g the graphic element
     */
    public void paint(Graphics g) {
        int xSize = getSize().width;
        int ySize = getSize().height;
        if (circle) {
            g.setColor(getBackground());
            g.fillOval(3, 3, xSize - 4, ySize - 4);
            g.setColor(getForeground());
            g.drawOval(3, 3, xSize - 5, ySize - 5);
        } else {
            // At 16 by 16, the foreground fills 15 by 15 from (1,1), then the background fills 13
            // by 13 from (2,2), leaving the border.
            g.setColor(getForeground());
            g.fillRect(1, 1, xSize - 1, ySize - 1);
            g.setColor(getBackground());
            g.fillRect(2, 2, xSize - 3, ySize - 3);
        }
    }
}
