/*
 * Panel that shows a device's name, file name, last write time stamp and file format version.
 * apply writes back only the name and the file name. The file name, time stamp and version are
 * each read from an entry of the device as that entry's name. The caller must pass a TDevice.
 */
package pme2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties panel for a device: its name and the file it is saved to. The time stamp and the
 * file format version are shown but cannot be edited.
 */
public class TDeviceProperties extends JPanel implements STPropertiesEditor {

    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private JLabel fileNameLabel = new JLabel();
    private JTextField fileNameField = new JTextField();
    private JLabel timeStampLabel = new JLabel();
    private JTextField timeStampField = new JTextField();
    private JLabel versionLabel = new JLabel();
    private JTextField versionField = new JTextField();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Layout errors are only printed, which leaves the panel partly built.
     */
    public TDeviceProperties() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** sets the state of the widgets to reflect the target */
    public void set( TEntry entry ) {
        TDevice device = (TDevice)entry;
        nameField.setText( device.getName() );
        // File name, time stamp and version are each an entry whose name is the value shown, so
        // the device must already hold all three entries.
        fileNameField.setText( device.getFileName().getName() );
        timeStampField.setText( device.getWriteTimeStamp().getName() );
        versionField.setText( device.getVersion().getName() );
    }

    /** sets the internal values of the target to reflect the state of the widgets */
    public void apply( TEntry entry ) {
        TDevice device = (TDevice)entry;
        // The time stamp and version fields are never read here, so their text has no effect on
        // the device.
        device.setName( nameField.getText() );
        device.getFileName().setName( fileNameField.getText() );
        // time stamp and version are written by Save only
    }

    void jbInit() throws Exception {
        this.setLayout(gridBagLayout);

        nameLabel.setText("Name");
        fileNameLabel.setText("File Name");
        timeStampLabel.setText("Last Written");
        versionLabel.setText("File Format Version");
        // These fields are made read-only because apply ignores them anyway.
        timeStampField.setEditable(false);
        versionField.setEditable(false);

        // Four rows each pair a label in column 0, with a 5-pixel gap on its right, with a field
        // in column 1 that takes all extra width.
        this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(fileNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(fileNameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(timeStampLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(timeStampField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(versionLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(versionField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
