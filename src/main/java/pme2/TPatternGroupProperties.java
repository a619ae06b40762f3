/*
 * Edits a repeat group's minimum and maximum occurrence counts through two text fields laid out in
 * a two-column grid. set copies the name of each count into its field, and apply writes the field
 * text back into the same count objects. A caller therefore fills the panel with set, lets the
 * user edit, and then calls apply on a group. Both methods cast the entry to TPatternGroup, so any
 * other entry type throws ClassCastException.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties panel for a repeat group: its minimum and maximum occurrences. "*" stands for
 * unbounded.
 */
public class TPatternGroupProperties extends JPanel implements STPropertiesEditor {

    private JLabel minOccurrencesLabel = new JLabel();
    private JTextField minOccurrencesField = new JTextField();
    private JLabel maxOccurrencesLabel = new JLabel();
    private JTextField maxOccurrencesField = new JTextField();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    public TPatternGroupProperties() {
        try {
            // A failure while building the layout is only printed, which leaves the panel holding
            // whatever widgets were added before it.
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** sets the state of the widgets to reflect the target */
    public void set( TEntry entry ) {
        TPatternGroup patternGroup = (TPatternGroup)entry;
        minOccurrencesField.setText( patternGroup.getMinOccurrences().getName() );
        maxOccurrencesField.setText( patternGroup.getMaxOccurrences().getName() );
    }

    /** A text that is not a number or "*" throws NumberFormatException. */
    public void apply( TEntry entry ) {
        TPatternGroup patternGroup = (TPatternGroup)entry;
        patternGroup.getMinOccurrences().setName( minOccurrencesField.getText() );
        patternGroup.getMaxOccurrences().setName( maxOccurrencesField.getText() );
    }

    void jbInit() throws Exception {
        this.setLayout(gridBagLayout);

        minOccurrencesLabel.setText("Min Occurrences");
        maxOccurrencesLabel.setText("Max Occurrences");

        // Labels sit in column 0 with zero weight and a 5-pixel right gap. Fields sit in column 1
        // with weightx 1.0, so all extra width goes to the fields.
        this.add(minOccurrencesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(minOccurrencesField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(maxOccurrencesLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(maxOccurrencesField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
