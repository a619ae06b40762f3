/*
 * Provides the Swing panel for editing a TPatternGuideText. set copies the primary text and the
 * alternates into one editable list, with the primary first, and copies the three flags into check
 * boxes. apply writes them back in the same order. jbInit stacks the check boxes above the list.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import saul.util.EditableList;

public class TPatternGuideTextProperties extends JPanel implements STPropertiesEditor {

    private JCheckBox optionalCheckBox = new JCheckBox();
    private JCheckBox caseSensitiveCheckBox = new JCheckBox();
    private JCheckBox regularExpressionCheckBox = new JCheckBox();

    private EditableList editableList = new EditableList();
    
    private GridBagLayout gridBagLayout = new GridBagLayout();
    private JTextPane textPane = new JTextPane();

    /**
     * A layout failure is printed and the panel is left partly built rather than failing the
     * caller.
     */
    public TPatternGuideTextProperties() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row 0 holds the primary text and rows 1 onward hold the alternates in list order; for
     * example, name "begin" with alternates "start" and "open" gives ["begin", "start", "open"].
     */
    public void set( TEntry entry ) {
    	TPatternGuideText patternGuideText = (TPatternGuideText)entry;
		List alternateValues = patternGuideText.getAlternateValues();
		Object[] aValues = new Object[ alternateValues.size() + 1 ];
		aValues[ 0 ] = patternGuideText.getName();
		for( int i = 1; i < aValues.length; i += 1 ) {
			aValues[ i ] = ((TLString)alternateValues.get( i - 1 )).getName();
		}
		editableList.setValues( aValues );
    	optionalCheckBox.setSelected( patternGuideText.getOptional().getBooleanValue() );
    	caseSensitiveCheckBox.setSelected( patternGuideText.getCaseSensitive().getBooleanValue() );
    	regularExpressionCheckBox.setSelected( patternGuideText.getRegularExpression().getBooleanValue() );
    }

    /**
     * Reads row 0 back as the primary text, the same layout that set produces.
     */
    public void apply( TEntry entry ) {
    	TPatternGuideText patternGuideText = (TPatternGuideText)entry;
		Object[] aValues = editableList.getValues();
    	patternGuideText.setName( (String)aValues[ 0 ]);
		List alternateValues = patternGuideText.getAlternateValues();
		// The element's existing list is reused and refilled with new TLString entries, so the
		// element keeps the same list reference while the earlier alternate objects are dropped
		// from it.
		alternateValues.clear();
		for( int i = 1; i < aValues.length; i += 1 ) {
			alternateValues.add( TLString.create( patternGuideText, "alternate", (String)aValues[ i ] ));
		}
    	patternGuideText.getOptional().setValue( optionalCheckBox.isSelected() );
    	patternGuideText.getCaseSensitive().setValue( caseSensitiveCheckBox.isSelected() );
    	patternGuideText.getRegularExpression().setValue( regularExpressionCheckBox.isSelected() );
    }
    
    void jbInit() throws Exception {
        this.setLayout(gridBagLayout);

        optionalCheckBox.setText("Optional");
        caseSensitiveCheckBox.setText("Case Sensitive");
        regularExpressionCheckBox.setText("Regular expression");
        this.add(optionalCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(caseSensitiveCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(regularExpressionCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Weights of 1.0 and BOTH fill give the list all the space left below the check boxes.
		this.add(editableList, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		editableList.add(textPane, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
}
