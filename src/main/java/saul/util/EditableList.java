/*
 * Edits an ordered list of values shown in a one-column, headerless table, with Add, Remove, Move
 * Up and Move Down buttons beside it. setValues replaces every row and getValues reads the single
 * column back, and both first end any cell edit so typed text reaches the model. Each button
 * handler ends editing, changes the model, moves the selection and then calls greyButtons.
 * greyButtons also runs on every selection change, so the buttons that can be pressed follow the
 * selected row.
 */
package saul.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * <p>Title: EditableList
 */
public class EditableList extends JPanel {
	private DefaultTableModel tableModel = new DefaultTableModel();
	private JButton addButton = new JButton();
	private JButton deleteButton = new JButton();
	private JButton moveUpButton = new JButton();
	private JButton moveDownButton = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * The editor component gets focus later on the event thread, so a cell opened by editCellAt,
	 * as Add does, takes keystrokes at once without a click.
	 */
	private JTable jTable1 =
		new JTable() {
			public Component prepareEditor(
				TableCellEditor editor,
				int row,
				int column) {
				final Component c = super.prepareEditor(editor, row, column);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						c.requestFocus();
					}
				});
				return c;
			}
		};

	public EditableList() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object[] getValues(){
		// Ending the edit first writes a half-typed cell into the model; without it the value
		// being typed would be missed.
		stopEditing();
		Object[] values = new Object[tableModel.getRowCount()];
		for (int i = 0; i < values.length; i++) {
			// Each model row is a vector whose element 0 is the row's only cell.
			values[i] = ((List)tableModel.getDataVector().get(i)).get(0);
		}
		return values;
	}
	
	public void setValues(Object[] values) {
		// stop any editing
		stopEditing();

		Vector data = new Vector(values.length);
		
		for (int i  = 0; i < values.length; i++) {
			Vector row = new Vector(1);
			row.add(values[i]);
			data.add(row);
		}
		Vector columnNames = new Vector();
		columnNames.add("A");
		// This replaces every row and resets the model to one column; the name "A" is never seen
		// because the header is removed in jbInit.
		tableModel.setDataVector(data, columnNames);
		tableModel.fireTableDataChanged();
		if (values.length > 0)
			jTable1.changeSelection(0,0,false,false);
		greyButtons();			
	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		deleteButton.setText("Remove");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		moveUpButton.setText("Move Up");
		moveUpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUpButton_actionPerformed(e);
			}
		});
		moveDownButton.setText("Move Down");
		moveDownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDownButton_actionPerformed(e);
			}
		});

		tableModel.setColumnCount(1);
		jTable1.setModel(tableModel);
		jTable1.setTableHeader(null);
		jTable1.setPreferredScrollableViewportSize(new Dimension(175, 50));
		jTable1.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				greyButtons();
			}
		});

		// The table sits in column 0 spanning four grid rows, and the buttons stack in column 1,
		// each with vertical weight 1.0 so the extra height is shared among them.
		this.add(
			addButton,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			deleteButton,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			moveUpButton,
			new GridBagConstraints(
				1,
				2,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			moveDownButton,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 20, 0, 20),
				0,
				0));
		this.add(
			jScrollPane1,
			new GridBagConstraints(
				0,
				0,
				1,
				4,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));
		jScrollPane1.getViewport().add(jTable1, null);
	}

	/**
	 * A negative editing row means no cell is open. Row 0, column 0 is used to fetch the editor
	 * because there is only one column.
	 */
	private void stopEditing() {
		if (jTable1.getEditingRow() < 0)
			return;
		TableCellEditor cellEditor = jTable1.getCellEditor(0, 0);
		if (cellEditor == null)
			return;		
		try {
			cellEditor.stopCellEditing();
		} catch (java.lang.NullPointerException e) {
			;
		}
	}
	
	final void greyButtons() {
		// With 3 rows and row 2 selected, Move Up is enabled (2 != 0) and Move Down is disabled (3
		// < 3 is false).
		int row = jTable1.getSelectedRow();
		if (row < 0) {
			deleteButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
			moveUpButton.setEnabled(row != 0);
			moveDownButton.setEnabled(row + 1 < tableModel.getRowCount());
		}
	}

	final void addButton_actionPerformed(ActionEvent e) {
		stopEditing();
		// The new row holds an empty string and goes at the end; it is selected and opened for
		// editing so the user can type into it straight away.
		tableModel.insertRow(tableModel.getRowCount(), new Object[] { "" });
		jTable1.changeSelection(tableModel.getRowCount() - 1, 0, false, false);
		jTable1.editCellAt(tableModel.getRowCount() - 1, 0);
		greyButtons();
	}

	final void moveUpButton_actionPerformed(ActionEvent e) {
		stopEditing();
		int row = jTable1.getSelectedRow();
		// This covers both no selection (-1) and the top row, which cannot move up.
		if (row <= 0)
			return;
		tableModel.moveRow(row, row, row - 1);
		jTable1.changeSelection(row - 1, 0, false, false);
		greyButtons();
	}

	final void moveDownButton_actionPerformed(ActionEvent e) {
		stopEditing();
		int row = jTable1.getSelectedRow();
		// The last row, at index count - 1, cannot move down.
		if (row < 0 || row >= tableModel.getRowCount() - 1)
			return;
		tableModel.moveRow(row, row, row + 1);
		jTable1.changeSelection(row + 1, 0, false, false);
		greyButtons();
	}

	final void deleteButton_actionPerformed(ActionEvent e) {
		stopEditing();
		int row = jTable1.getSelectedRow();
		if (row < 0)
			return;
		tableModel.removeRow(row);
		// The selection stays at the same index, which now holds the following row. If the last
		// row was removed, the row above is selected: with 3 rows, removing row 2 leaves 2 rows
		// and selects row 1. If the list is now empty, nothing is selected and greyButtons
		// disables Remove and both move buttons.
		if (row < tableModel.getRowCount())
			jTable1.changeSelection(row, 0, false, false);
		else if (row > 0)
			jTable1.changeSelection(row - 1, 0, false, false);
		greyButtons();
	}
}
