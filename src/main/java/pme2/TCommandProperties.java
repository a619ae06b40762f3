/*
 * Panel that copies a command's name and command text into two fields with set, and writes them
 * back with apply. The caller must pass a TCommand to both methods.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties panel for a command: its name and the command text sent to the device.
 */
public class TCommandProperties extends JPanel implements STPropertiesEditor {

    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private JLabel commandLabel = new JLabel();
    private JTextField commandField = new JTextField();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * A layout failure is only printed, which leaves the panel partly built.
     */
    public TCommandProperties() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** A raw command may have no command text yet; the field is then empty. */
    public void set( TEntry entry ) {
        TCommand command = (TCommand)entry;
        nameField.setText( command.getName() );
        TLString text = command.getCommand();
        // The command text is held as the name of its TLString.
        commandField.setText( text == null ? "" : text.getName() );
    }

    /** Creates the command text when the command has none yet. */
    public void apply( TEntry entry ) {
        TCommand command = (TCommand)entry;
        command.setName( nameField.getText() );
        TLString text = command.getCommand();
        if( text == null ) {
            // On the first apply, the text is created under the command with the field's contents;
            // later applies rename that same TLString.
            command.setCommand( TLString.create( command, "command", commandField.getText() ));
        } else {
            text.setName( commandField.getText() );
        }
    }

    void jbInit() throws Exception {
        this.setLayout(gridBagLayout);

        nameLabel.setText("Name");
        commandLabel.setText("Command");

        // Labels sit in column 0 with a 5-pixel gap on their right; fields sit in column 1 with
        // weightx 1.0, so they take all extra width.
        this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(commandLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(commandField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
