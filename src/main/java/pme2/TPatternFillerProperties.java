/*
 * A Swing panel with two check boxes that mirrors a filler's non-word-only and whitespace-only
 * flags. set copies both flags into the boxes and apply writes the box states back; each casts the
 * target to TPatternFiller, so passing any other entry throws ClassCastException.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TPatternFillerProperties
	extends JPanel
	implements STPropertiesEditor {

	private JCheckBox nonwordOnlyCB = new JCheckBox();
	private JCheckBox whitespaceOnlyCB = new JCheckBox();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public TPatternFillerProperties() {
		try {
			// Any exception during layout setup is only printed, leaving the panel partly built
			// but still usable as an object.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** sets the state of the widgets to reflect the target */
	public void set(TEntry target) {
		TPatternFiller tpf = (TPatternFiller) target;
		nonwordOnlyCB.setSelected(tpf.getNonwordOnly().getBooleanValue());
		whitespaceOnlyCB.setSelected(
			tpf.getWhitespaceOnly().getBooleanValue());
	}

	/** sets the internal values of the target to reflect the state of the widgets */
	public void apply(TEntry target) {
		TPatternFiller tpf = (TPatternFiller) target;
		tpf.getNonwordOnly().setValue(nonwordOnlyCB.isSelected());
		tpf.getWhitespaceOnly().setValue(whitespaceOnlyCB.isSelected());
	}

	void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		nonwordOnlyCB.setText("Nonword Only");
		whitespaceOnlyCB.setText("Whitespace Only");
		// The boxes sit in one column, non-word at row 0 and whitespace at row 1, both
		// left-aligned and not stretched.
		this.add(
			nonwordOnlyCB,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			whitespaceOnlyCB,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
	}
}
