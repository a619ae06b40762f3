/*
 * Panel that shows a connection's settings in fields and writes them back to the connection. set
 * copies each setting into its field, taking the setting from the name of the entry a TConnection
 * getter returns, and copies the auto-enable flag into a checkbox. apply writes the fields back
 * through the same getters. The caller must pass a TConnection, and every getter used must return
 * an entry, because each result is used at once.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Properties panel for a connection: type, host, port, login, enable settings.
 */
public class TConnectionProperties extends JPanel implements STPropertiesEditor {

    private JLabel typeLabel = new JLabel();
    /**
     * The type can only be one of these two constants, so apply always writes one of them back.
     */
    private JComboBox typeComboBox = new JComboBox(new String[] { TConnection.TELNET, TConnection.SYSTEM });
    private JLabel hostLabel = new JLabel();
    private JTextField hostField = new JTextField();
    private JLabel portLabel = new JLabel();
    private JTextField portField = new JTextField();
    private JLabel usernameLabel = new JLabel();
    private JTextField usernameField = new JTextField();
    private JLabel passwordLabel = new JLabel();
    /**
     * Password fields hide what is typed; their contents are read as a char array.
     */
    private JPasswordField passwordField = new JPasswordField();
    private JLabel enableCommandLabel = new JLabel();
    private JTextField enableCommandField = new JTextField();
    private JLabel enablePasswordLabel = new JLabel();
    private JPasswordField enablePasswordField = new JPasswordField();
    private JCheckBox autoEnableCheckBox = new JCheckBox();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Layout errors are only printed, which may leave the panel partly built.
     */
    public TConnectionProperties() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** sets the state of the widgets to reflect the target */
    public void set( TEntry entry ) {
        TConnection connection = (TConnection)entry;
        // The item is found by equal name, so the type entry's name must equal TConnection.TELNET
        // or TConnection.SYSTEM to appear. Any other name leaves the non-editable combo box on its
        // previous choice.
        typeComboBox.setSelectedItem( connection.getConnectionType().getName() );
        hostField.setText( connection.getHost().getName() );
        portField.setText( connection.getPort().getName() );
        usernameField.setText( connection.getLogin().getName() );
        passwordField.setText( connection.getPassword().getName() );
        enableCommandField.setText( connection.getEnableCommand().getName() );
        enablePasswordField.setText( connection.getEnablePassword().getName() );
        // The flag is read as a boolean, not as a name like the other settings.
        autoEnableCheckBox.setSelected( connection.getAutoEnable().getBooleanValue() );
    }

    /**
     * The port goes first: a bad number throws NumberFormatException before anything else is
     * changed.
     */
    public void apply( TEntry entry ) {
        TConnection connection = (TConnection)entry;
        connection.getPort().setName( portField.getText() );
        // The cast to String holds because the list contains only the two String constants.
        connection.getConnectionType().setName( (String)typeComboBox.getSelectedItem() );
        connection.getHost().setName( hostField.getText() );
        connection.getLogin().setName( usernameField.getText() );
        // getPassword returns a char array, so a new String is built from it before it is stored
        // as the name.
        connection.getPassword().setName( new String( passwordField.getPassword() ) );
        connection.getEnableCommand().setName( enableCommandField.getText() );
        connection.getEnablePassword().setName( new String( enablePasswordField.getPassword() ) );
        connection.getAutoEnable().setValue( autoEnableCheckBox.isSelected() );
    }

    void jbInit() throws Exception {
        this.setLayout(gridBagLayout);

        typeLabel.setText("Type");
        hostLabel.setText("Host");
        portLabel.setText("Port");
        usernameLabel.setText("Username");
        passwordLabel.setText("Password");
        enableCommandLabel.setText("Enable Command");
        enablePasswordLabel.setText("Enable Password");
        autoEnableCheckBox.setText("Auto Enable");

        // Rows 0 to 6 each pair a label in column 0, with a 5-pixel gap on its right, with a field
        // in column 1 that takes all extra width.
        this.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(typeComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(hostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(hostField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(portField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(usernameLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(usernameField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(passwordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(passwordField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(enableCommandLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(enableCommandField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(enablePasswordLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(enablePasswordField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The checkbox carries its own text, so it needs no label and spans both columns of row 7.
        this.add(autoEnableCheckBox, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
}
