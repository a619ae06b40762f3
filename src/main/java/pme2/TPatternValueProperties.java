/*
 * Shows and edits a pattern value: eight boolean flags as check boxes, a format picked from a
 * fixed list, and a one-column list whose first row is the value's name and whose other rows are
 * its alternates. set reads every setting from the entry into the widgets, and apply writes every
 * widget back. The two methods map the same eight flags, the format and the list in matching
 * order. Both cast the entry to TPatternValue.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import saul.util.EditableList;

/**
 * Properties panel for a value: its flags, its format, and an editable list of the name and its
 * alternates.
 */
public class TPatternValueProperties extends JPanel implements STPropertiesEditor {

    /** The format names offered, here and in the tree editor. */
    static final String[] valueFormats = new String[] { "General", "Number", "Currency",
        "Accounting", "Date", "Time", "Percentage", "Fraction", "Scientific", "Text", "Zipcode",
        "Zipcode+4", "PhoneNumber", "SocialSecurityNumber", "IPAddress", "URL" };

    private JCheckBox lettersOnlyCheckBox = new JCheckBox();
    private JCheckBox digitsOnlyCheckBox = new JCheckBox();
    private JCheckBox noWhitespaceCheckBox = new JCheckBox();
    private JCheckBox trimmedCheckBox = new JCheckBox();
    private JCheckBox whitespaceDelimitedCheckBox = new JCheckBox();
    private JCheckBox optionalCheckBox = new JCheckBox();
    private JCheckBox caseSensitiveCheckBox = new JCheckBox();
    private JCheckBox regularExpressionCheckBox = new JCheckBox();
    private JLabel valueFormatLabel = new JLabel();
    /**
     * The combo box is never made editable. So in set, setSelectedItem ignores a format name that
     * is missing from valueFormats and keeps the previous selection, which apply then writes back.
     */
    private JComboBox valueFormatComboBox = new JComboBox(valueFormats);

    /**
     * Holds the name and the alternates as one array of rows, which set and apply exchange whole.
     */
    private EditableList editableList = new EditableList();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    public TPatternValueProperties() {
        try {
            // A layout failure is only printed; the panel then holds whatever was added before it.
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row 0 of the list is the value's name, and rows 1 onward are the alternates in order.
     */
    public void set( TEntry entry ) {
        TPatternValue patternValue = (TPatternValue)entry;
        List alternateValues = patternValue.getAlternateValues();
        // One slot more than the alternates, for the name: a value named A with alternates B and C
        // gives the rows A, B, C.
        Object[] aValues = new Object[ alternateValues.size() + 1 ];
        aValues[ 0 ] = patternValue.getName();
        for( int i = 1; i < aValues.length; i += 1 ) {
            // Each alternate is cast to TLString and shown by its name; row i holds alternate i -
            // 1.
            aValues[ i ] = ((TLString)alternateValues.get( i - 1 )).getName();
        }
        editableList.setValues( aValues );
        lettersOnlyCheckBox.setSelected( patternValue.getLettersOnly().getBooleanValue() );
        digitsOnlyCheckBox.setSelected( patternValue.getDigitsOnly().getBooleanValue() );
        noWhitespaceCheckBox.setSelected( patternValue.getNoWhitespace().getBooleanValue() );
        trimmedCheckBox.setSelected( patternValue.getTrimmed().getBooleanValue() );
        whitespaceDelimitedCheckBox.setSelected( patternValue.getWhitespaceDelimited().getBooleanValue() );
        optionalCheckBox.setSelected( patternValue.getOptional().getBooleanValue() );
        // The Case Sensitive box reflects the case-sensitivity flag of the alternates.
        caseSensitiveCheckBox.setSelected( patternValue.getAlternateCaseSensitive().getBooleanValue() );
        regularExpressionCheckBox.setSelected( patternValue.getRegularExpression().getBooleanValue() );
        valueFormatComboBox.setSelectedItem( patternValue.getValueFormat().getName() );
    }

    /**
     * Expects at least one row, which holds the name. All alternates are replaced by new string
     * values built from rows 1 onward.
     */
    public void apply( TEntry entry ) {
        TPatternValue patternValue = (TPatternValue)entry;
        // Every row is cast to String, so the list must hold only strings; row 0 becomes the name.
        Object[] aValues = editableList.getValues();
        patternValue.setName( (String)aValues[ 0 ] );
        List alternateValues = patternValue.getAlternateValues();
        // Alternates are rebuilt from scratch, so rows deleted from the list disappear and
        // reordered rows keep their new order.
        alternateValues.clear();
        for( int i = 1; i < aValues.length; i += 1 ) {
            alternateValues.add( TLString.create( patternValue, "alternate", (String)aValues[ i ] ));
        }
        // Flags are written in the same order that set reads them; the box labelled Alphanumeric
        // maps to the letters-only flag.
        patternValue.getLettersOnly().setValue( lettersOnlyCheckBox.isSelected() );
        patternValue.getDigitsOnly().setValue( digitsOnlyCheckBox.isSelected() );
        patternValue.getNoWhitespace().setValue( noWhitespaceCheckBox.isSelected() );
        patternValue.getTrimmed().setValue( trimmedCheckBox.isSelected() );
        patternValue.getWhitespaceDelimited().setValue( whitespaceDelimitedCheckBox.isSelected() );
        patternValue.getOptional().setValue( optionalCheckBox.isSelected() );
        patternValue.getAlternateCaseSensitive().setValue( caseSensitiveCheckBox.isSelected() );
        patternValue.getRegularExpression().setValue( regularExpressionCheckBox.isSelected() );
        // The selection is always one of valueFormats, since the combo box list is fixed and not
        // editable.
        patternValue.getValueFormat().setName( (String)valueFormatComboBox.getSelectedItem() );
    }

    void jbInit() throws Exception {
        // Eight check boxes fill rows 0 to 7 across both columns, the format label and combo box
        // share row 8, and the list takes row 9.
        this.setLayout(gridBagLayout);

        lettersOnlyCheckBox.setText("Alphanumeric");
        digitsOnlyCheckBox.setText("Digits");
        noWhitespaceCheckBox.setText("No Whitespace");
        trimmedCheckBox.setText("Trimmed");
        whitespaceDelimitedCheckBox.setText("Whitespace Delimited");
        optionalCheckBox.setText("Optional");
        caseSensitiveCheckBox.setText("Case Sensitive");
        regularExpressionCheckBox.setText("Regular expression");
        valueFormatLabel.setText("Format");

        this.add(lettersOnlyCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(digitsOnlyCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(noWhitespaceCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(trimmedCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(whitespaceDelimitedCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(optionalCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(caseSensitiveCheckBox, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(regularExpressionCheckBox, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(valueFormatLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(valueFormatComboBox, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Only the list has weighty 1.0 and fills both ways, so it takes all extra height and
        // width while the rows above keep their preferred heights.
        this.add(editableList, new GridBagConstraints(0, 9, 2, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
