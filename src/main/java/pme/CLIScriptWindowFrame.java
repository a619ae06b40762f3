/*
 * A Swing window for editing script text and running it through a BSF manager, with everything the
 * scripts print shown in a lower output pane. The constructor may load devices from the
 * command-line arguments, then builds a manager that exposes the current CLIScriptDevice array to
 * scripts as the bean "devices", then calls jbInit to build the widgets and send System.out and
 * System.err into the output pane. Exec, eval and compile send the selection, the whole text or
 * the caret's line to the manager, and every failure goes through reportError. The Connect
 * handlers dispose the old devices, load new ones and only then recreate the manager, so that it
 * declares the new array.
 */
package pme;

import com.ibm.bsf.BSFException;
import com.ibm.bsf.BSFManager;
import com.ibm.bsf.util.CodeBuffer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

import pme2.PMEEditor;
import pme2.TDevice;

import saul.util.FileIO;

/**
 * This program lets you edit and run scripts written in BSF-supported
 * languages.
 */
public class CLIScriptWindowFrame extends JFrame {
    /**
     * The frame's content pane, laid out by gridBagLayout1 in four rows: toolbar, file/language
     * row, script/output split, status bar.
     */
    private JPanel contentPane;
    private JMenuBar jMenuBar1 = new JMenuBar();
    private JMenu jMenuFile = new JMenu();
    private JMenuItem jMenuFileExit = new JMenuItem();
    private JMenu jMenuHelp = new JMenu();
    private JMenuItem jMenuHelpAbout = new JMenuItem();
    private JToolBar jToolBar = new JToolBar();
    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton execButton = new JButton();
    private JButton evalButton = new JButton();
    private JButton helpButton = new JButton();
    private ImageIcon image1;
    private ImageIcon image2;
    private ImageIcon image3;
    private ImageIcon image4;
    private ImageIcon execImage;
    private ImageIcon evalImage;
    private JPanel fileNamePanel = new JPanel();
    private JLabel languageLabel = new JLabel();
    JComboBox languageField = new JComboBox();
    private JLabel fileNameLabel = new JLabel();
    JTextField fileNameField = new JTextField();
    private JSplitPane scriptResultPanes = new JSplitPane();
    private JScrollPane scriptScrollPane = new JScrollPane();
    private JScrollPane resultScrollPane = new JScrollPane();
    JTextArea scriptArea = new JTextArea();
    JTextArea resultArea = new JTextArea();
    JLabel statusBar = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JMenu editMenu = new JMenu();
    private JMenu connectMenu = new JMenu();
    private JMenuItem openMenuItem = new JMenuItem();
    private JMenuItem openURLMenuItem = new JMenuItem();
    private JMenuItem saveMenuItem = new JMenuItem();
    private JMenuItem loadMenuItem = new JMenuItem();
    private JMenuItem deviceMenuItem = new JMenuItem();
    private JMenuItem execMenuItem = new JMenuItem();
    private JMenuItem evalMenuItem = new JMenuItem();
    private JMenuItem compileMenuItem = new JMenuItem();
    private JMenuItem cutMenuItem = new JMenuItem();
    private JMenuItem copyMenuItem = new JMenuItem();
    private JMenuItem pasteMenuItem = new JMenuItem();
    private JMenuItem selectAllMenuItem = new JMenuItem();
    private JMenuItem clearWorkspaceMenuItem = new JMenuItem();
    private JMenuItem clearOutputMenuItem = new JMenuItem();
    private JMenuItem hideOutputMenuItem = new JMenuItem();
    private JMenuItem rondo0WorkspaceMenuItem = new JMenuItem();
    private JMenuItem rondo1WorkspaceMenuItem = new JMenuItem();
    private JMenuItem rondo2WorkspaceMenuItem = new JMenuItem();
    private JMenuItem rondo3WorkspaceMenuItem = new JMenuItem();
    private JMenuItem rondo4WorkspaceMenuItem = new JMenuItem();
    /**
     * Shared by the menus, menu items and labels; the text areas get their own monospaced font in
     * jbInit.
     */
    private Font font = new Font("SansSerif", Font.PLAIN, 18);
    private JFileChooser scriptFileChooser = new JFileChooser();
    private JFileChooser deviceFileChooser = new JFileChooser();
    /**
     * Replaced as a whole by clearWorkspace and by the Connect handlers; any beans or engine state
     * declared by earlier scripts are lost each time.
     */
    BSFManager bsfManager;
    /**
     * The TDevice objects handed to CLIScriptDevice.load; the device menu clears and refills it,
     * and the Connect handlers pass it to load without clearing it.
     */
    private final List tDeviceList = new ArrayList();
    /**
     * Stays null until the constructor arguments or a Connect item loads devices; createManager
     * reads it when each new manager is built.
     */
    CLIScriptDevice[] scriptDevices = null;
    JCheckBoxMenuItem evalModeMenuItem = new JCheckBoxMenuItem();
    /**
     * Maps each editor action name, as it was when the constructor ran, to the text area's Action.
     */
    private Map editorActions = null;
    private Keymap scriptKeymap;
    private Keymap resultKeymap;

    /**
     * Construct the CLIScriptWindowFrame.
     */
    public CLIScriptWindowFrame(String[] args) {
        //  Register java editor actions.
        Action[] editorActionArray = scriptArea.getActions();
        // Keys are captured before jbInit renames the cut, copy and paste actions to "Cut", "Copy"
        // and "Paste", so later lookups by the original names such as "cut-to-clipboard" still
        // find them.
        editorActions = new Hashtable(editorActionArray.length);
        for (int i = 0; i < editorActionArray.length; i++) {
            editorActions.put(editorActionArray[i].getValue(Action.NAME),
                    editorActionArray[i]);
        }

        //  Create keymaps.
        this.scriptKeymap = JTextComponent.addKeymap("windowsStyleEditing",
                this.scriptArea.getKeymap());
        // Both keymaps start from the script area's keymap; addAction then binds the same Ctrl
        // shortcuts into each.
        this.resultKeymap = JTextComponent.addKeymap("windowsStyleEditing",
                this.scriptArea.getKeymap());

        //  Register window event.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // The order here matters: devices load first, so that createManager declares them, and
        // jbInit runs last. Any exception skips the steps after it.
        try {
            if (args.length > 0) {
                // The first argument is read as a TDevice XML path; the remaining arguments, from
                // index 1, are passed to CLIScriptDevice.load.
                tDeviceList.add(TDevice.createFromXml(args[0]));
                scriptDevices = CLIScriptDevice.load(args, 1, tDeviceList);
            }
            // With no arguments scriptDevices is still null here, so the "devices" bean
            // declaration fails inside createManager and only sets the status bar text, which
            // jbInit later clears.
            bsfManager = createManager();
            jbInit();
        }
        catch (Exception e) {
            // Only Exception is caught. Stack traces printed before jbInit
            // go to the original stderr; after jbInit they go to the result area.
            e.printStackTrace();
        }
    }

    /**
     * Component initialization.
     */
    private void jbInit() throws Exception {
        // Icons are found relative to PMEEditor's package. A missing resource makes getResource
        // return null, the ImageIcon constructor then throws, and jbInit stops before any widget
        // is built.
        image1 = new ImageIcon(PMEEditor.class.getResource("openFile.gif"));
        image2 = new ImageIcon(PMEEditor.class.getResource("closeFile.gif"));
        image3 = new ImageIcon(PMEEditor.class.getResource("help.gif"));
        image4 = new ImageIcon(PMEEditor.class.getResource("bike1b.gif"));
        execImage = new ImageIcon(PMEEditor.class.getResource("exclaim1.gif"));
        evalImage = new ImageIcon(PMEEditor.class.getResource("b5_check1d.gif"));

        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(gridBagLayout1);
        this.setSize(new Dimension(624, 600));
        this.setTitle("CLI Script Window");
        jMenuFile.setText("File");
        jMenuFile.setFont(font);
        jMenuFileExit.setText("Exit");
        jMenuFileExit.setFont(font);
        jMenuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileExit_actionPerformed(e);
            }
        });
        jMenuHelp.setText("Help");
        jMenuHelp.setFont(font);
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.setFont(font);
        jMenuHelpAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuHelpAbout_actionPerformed(e);
            }
        });
        openButton.setIcon(image1);
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openButton_actionPerformed(e);
            }
        });
        openButton.setToolTipText("Open File");
        saveButton.setIcon(image2);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        saveButton.setToolTipText("Close File");
        execButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execButton_actionPerformed(e);
            }
        });
        execButton.setToolTipText("Execute Script");
        execButton.setIcon(execImage);
        execButton.setMaximumSize(new Dimension(51, 27));
        execButton.setMinimumSize(new Dimension(51, 27));
        execButton.setMnemonic('X');
        evalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                evalButton_actionPerformed(e);
            }
        });
        evalButton.setToolTipText("Evaluate Expression");
        evalButton.setIcon(evalImage);
        evalButton.setMaximumSize(new Dimension(51, 27));
        evalButton.setMinimumSize(new Dimension(51, 27));
        evalButton.setMnemonic('V');
        helpButton.setIcon(image3);
        helpButton.setToolTipText("Help");
        fileNamePanel.setLayout(gridBagLayout2);
        languageLabel.setFont(font);
        languageLabel.setToolTipText("");
        languageLabel.setText("Language");
        fileNameLabel.setFont(font);
        fileNameLabel.setText("File");
        scriptResultPanes.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The script pane gets 80% of any extra height and the output pane 20%.
        scriptResultPanes.setResizeWeight(0.8);
        statusBar.setFont(font);
        statusBar.setForeground(Color.red);
        // Starts empty; reportError is the only code here that puts text in it, apart from
        // createManager's failure message.
        statusBar.setText(null);
        openMenuItem.setText("Open");
        openMenuItem.setFont(font);
        editMenu.setText("Edit");
        editMenu.setFont(font);
        connectMenu.setText("Connect");
        connectMenu.setFont(font);
        openURLMenuItem.setText("Open URL");
        openURLMenuItem.setFont(font);
        saveMenuItem.setText("Save");
        saveMenuItem.setFont(font);
        loadMenuItem.setText("Load");
        loadMenuItem.setFont(font);
        deviceMenuItem.setText("Devices");
        deviceMenuItem.setFont(font);
        execMenuItem.setText("Exec");
        execMenuItem.setFont(font);
        evalMenuItem.setText("Eval");
        evalMenuItem.setFont(font);
        compileMenuItem.setText("Compile");
        compileMenuItem.setFont(font);
        evalModeMenuItem.setText("Eval Mode");
        evalModeMenuItem.setFont(font);
        selectAllMenuItem.setFont(font);
        clearWorkspaceMenuItem.setText("Clear Workspace");
        clearWorkspaceMenuItem.setFont(font);
        clearOutputMenuItem.setText("Clear Output");
        clearOutputMenuItem.setFont(font);
        hideOutputMenuItem.setText("Hide Output");
        hideOutputMenuItem.setFont(font);
        rondo0WorkspaceMenuItem.setText("Connect Rondo Network");
        rondo0WorkspaceMenuItem.setFont(font);
        rondo1WorkspaceMenuItem.setText("Connect Rondo slc");
        rondo1WorkspaceMenuItem.setFont(font);
        rondo2WorkspaceMenuItem.setText("Connect Rondo slc stl");
        rondo2WorkspaceMenuItem.setFont(font);
        rondo3WorkspaceMenuItem.setText("Connect slc Simulator");
        rondo3WorkspaceMenuItem.setFont(font);
        rondo4WorkspaceMenuItem.setText("Connect Rondo Simulator");
        rondo4WorkspaceMenuItem.setFont(font);
        resultArea.setFont(new Font("Monospaced", Font.BOLD, 18));
        scriptArea.setFont(new Font("Monospaced", Font.BOLD, 18));
        fileNameField.setFont(new Font("SansSerif", Font.PLAIN, 18));
        languageField.setFont(new Font("SansSerif", Font.PLAIN, 18));
        jToolBar.add(openButton);
        jToolBar.add(saveButton);
        jToolBar.add(execButton);
        jToolBar.add(evalButton);
        jToolBar.add(helpButton);
        jMenuFile.add(openMenuItem);
        jMenuFile.add(openURLMenuItem);
        jMenuFile.add(saveMenuItem);
        jMenuFile.add(loadMenuItem);
        jMenuFile.add(deviceMenuItem);
        jMenuFile.add(execMenuItem);
        jMenuFile.add(evalMenuItem);
        jMenuFile.add(compileMenuItem);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(editMenu);
        jMenuBar1.add(connectMenu);
        jMenuBar1.add(jMenuHelp);
        this.setJMenuBar(jMenuBar1);
        // Rows 0 to 3 of the content pane: toolbar, file and language row, split pane, status bar.
        // Only the split pane has weight, so it takes all extra space.
        contentPane.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(fileNamePanel, new GridBagConstraints(0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        fileNamePanel.add(fileNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        // A weightx of 2.0 against the language box's 1.0 splits extra width 2:1 between them, and
        // the ipadx of 100 keeps the file field wider than its preferred size.
        fileNamePanel.add(fileNameField, new GridBagConstraints(1, 0, 1, 1, 2.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 100, 0));
        fileNamePanel.add(languageLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        fileNamePanel.add(languageField, new GridBagConstraints(3, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        // The ipady of 100 adds height to the split pane's minimum.
        contentPane.add(scriptResultPanes, new GridBagConstraints(0, 2, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 100));
        scriptResultPanes.add(scriptScrollPane, JSplitPane.TOP);
        scriptScrollPane.getViewport().add(scriptArea, null);
        scriptResultPanes.add(resultScrollPane, JSplitPane.BOTTOM);
        resultScrollPane.getViewport().add(resultArea, null);
        contentPane.add(statusBar, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        ((Action) this.editorActions.get("cut-to-clipboard")).putValue(
                Action.NAME, "Cut");
        // The menu item takes its label from the action's NAME, which was just set to "Cut"; copy
        // and paste below follow the same two-step pattern.
        cutMenuItem.setAction(
                (Action) this.editorActions.get("cut-to-clipboard"));
        cutMenuItem.setFont(font);
        editMenu.add(cutMenuItem);
        ((Action) this.editorActions.get("copy-to-clipboard")).putValue(
                Action.NAME, "Copy");
        copyMenuItem.setAction(
                (Action) this.editorActions.get("copy-to-clipboard"));
        copyMenuItem.setFont(font);
        editMenu.add(copyMenuItem);
        ((Action) this.editorActions.get("paste-from-clipboard")).putValue(
                Action.NAME, "Paste");
        pasteMenuItem.setAction(
                (Action) this.editorActions.get("paste-from-clipboard"));
        pasteMenuItem.setFont(font);
        editMenu.add(pasteMenuItem);
        editMenu.add(selectAllMenuItem);
        editMenu.add(clearWorkspaceMenuItem);
        editMenu.add(clearOutputMenuItem);
        editMenu.add(hideOutputMenuItem);
        editMenu.add(evalModeMenuItem);
        connectMenu.add(rondo0WorkspaceMenuItem);
        connectMenu.add(rondo1WorkspaceMenuItem);
        connectMenu.add(rondo2WorkspaceMenuItem);
        connectMenu.add(rondo3WorkspaceMenuItem);
        connectMenu.add(rondo4WorkspaceMenuItem);
        openMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openButton_actionPerformed(e);
            }
        });
        openURLMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openURLButton_actionPerformed(e);
            }
        });
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        loadMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadButton_actionPerformed(e);
            }
        });
        deviceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deviceButton_actionPerformed(e);
            }
        });
        execMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execButton_actionPerformed(e);
            }
        });
        evalMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                evalButton_actionPerformed(e);
            }
        });
        compileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                compileButton_actionPerformed(e);
            }
        });
        // Unlike cut, copy and paste, the select-all action is not renamed, so the menu item shows
        // the action's own name.
        selectAllMenuItem.setAction(
                (Action) this.editorActions.get("select-all"));
        clearWorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearWorkspaceButton_actionPerformed(e);
            }
        });
        clearOutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearOutputButton_actionPerformed(e);
            }
        });
        hideOutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideOutputButton_actionPerformed(e);
            }
        });
        rondo0WorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rondo0WorkspaceButton_actionPerformed(e);
            }
        });
        rondo1WorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rondo1WorkspaceButton_actionPerformed(e);
            }
        });
        rondo2WorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rondo2WorkspaceButton_actionPerformed(e);
            }
        });
        rondo3WorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rondo3WorkspaceButton_actionPerformed(e);
            }
        });
        rondo4WorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rondo4WorkspaceButton_actionPerformed(e);
            }
        });
        // Both choosers start in the process's working directory, resolved to its canonical path;
        // if resolving fails, the error is reported and the choosers keep their default directory.
        try {
            scriptFileChooser.setCurrentDirectory(
                    new File(".").getCanonicalFile());
            deviceFileChooser.setCurrentDirectory(
                    new File(".").getCanonicalFile());
        }
        catch (Exception cfe) {
            reportError(cfe);
        }
        // Extensions are lowercased before comparison, so "Script.PY" is accepted as well as
        // "script.py".
        scriptFileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                String ext = FileIO.getExtension(f).toLowerCase();
                return ext.equals("bml") || ext.equals("js")
                        || ext.equals("jacl") || ext.equals("java")
                        || ext.equals("class") || ext.equals("py")
                        || ext.equals("rb") || ext.equals("js")
                        || ext.equals("judo") || ext.equals("nrx")
                        || ext.equals("pl") || ext.equals("pnut")
                        || ext.equals("vbs") || ext.equals("xslt")
                        || ext.equals("xml");
            }

            public String getDescription() {
                return "BML,JACL,JValue,JPython,JRuby,JScript,"
                        + "JudoScript,NeTRexx,Perl,Pnuts,VBScript,XSLT";
            }
        });
        // This comparison is case-sensitive, unlike the script filter: "a.xml" passes but "A.XML"
        // does not.
        deviceFileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                String ext = FileIO.getExtension(f);
                return ext.equals("xml");
            }

            public String getDescription() {
                return "XML";
            }
        });
        // Lets the device menu pick several XML files in one dialog; each becomes one TDevice.
        deviceFileChooser.setMultiSelectionEnabled(true);
        //  Route standard output and error into the result area.
        PrintStream out = new PrintStream(new OutputStream() {
            public void write(int b) throws IOException {
                final StringBuffer sb = new StringBuffer();
                // Each byte becomes one char directly, with no charset decoding.
                sb.append((char) b);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        resultArea.append(sb.toString());
                        resultArea.setCaretPosition(
                                resultArea.getDocument().getLength());
                    }
                });
            }

            // Copies the bytes into a new buffer before posting, so the caller may reuse its array
            // as soon as this returns.
            public void write(byte[] b, int off, int len) throws IOException {
                final StringBuffer sb = new StringBuffer();
                for (int i = off, endIndex = off + len; i < endIndex; i++) {
                    sb.append((char) b[i]);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        resultArea.append(sb.toString());
                        resultArea.setCaretPosition(
                                resultArea.getDocument().getLength());
                    }
                });
            }

            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }
        });
        // From here on, stack traces and script output, including those printed by the
        // constructor's catch, appear in the output pane rather than on the console.
        System.setErr(out);
        System.setOut(out);
        scriptArea.setText("");
        resultArea.setEditable(false);
        // Editable so that a language name not in the list can be typed; exec, eval and compile
        // pass whatever the box holds to the manager.
        languageField.setEditable(true);
        languageField.addItem("bml");
        languageField.addItem("jacl");
        languageField.addItem("java");
        languageField.addItem("javascript");
        languageField.addItem("jpython");
        languageField.addItem("jruby");
        languageField.addItem("jscript");
        languageField.addItem("judoscript");
        languageField.addItem("netrexx");
        languageField.addItem("perl");
        languageField.addItem("pnuts");
        languageField.addItem("vbscript");
        languageField.addItem("xslt");
        // Must be one of the items added above to be selected; pnuts is the default language.
        languageField.setSelectedItem("pnuts");
        addAction("copy-to-clipboard", KeyEvent.VK_C, KeyEvent.CTRL_MASK);
        addAction("cut-to-clipboard", KeyEvent.VK_X, KeyEvent.CTRL_MASK);
        addAction("paste-from-clipboard", KeyEvent.VK_V, KeyEvent.CTRL_MASK);
        // This binds the typed '\n' in the script area's current keymap, not in scriptKeymap. The
        // default typed-key handling runs only when one of the listed languages is selected; for
        // java, jruby, netrexx, perl or a typed-in name, this action does nothing.
        this.scriptArea.getKeymap().addActionForKeyStroke(
                KeyStroke.getKeyStroke('\n'),
                new DefaultEditorKit.DefaultKeyTypedAction() {
                    public void actionPerformed(ActionEvent e) {
                        String lang = languageField.getSelectedItem().toString();
                        if (lang.equals("jacl") || lang.equals("javascript")
                                || lang.equals("jpython")
                                || lang.equals("jscript")
                                || lang.equals("judoscript")
                                || lang.equals("pnuts")
                                || lang.equals("vbscript") || lang.equals("xslt")
                                || lang.equals("bml")) {
                            super.actionPerformed(e);
                        }
                    }
                });
    }

    /**
     * Looks the action up by its original editor name and binds the same Action object to the key
     * in both keymaps, for example Ctrl+C to "copy-to-clipboard".
     */
    private void addAction(String actionName, int keyCode,
            final int keyMask) {
        Action action = ((Action) this.editorActions.get(actionName));
        KeyStroke key = KeyStroke.getKeyStroke(keyCode, keyMask);
        this.scriptKeymap.addActionForKeyStroke(key, action);
        this.resultKeymap.addActionForKeyStroke(key, action);
    }

    /**
     * File | Exit action performed.
     */
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        // Ends the whole JVM, not only this window; the close handler below calls this too.
        System.exit(0);
    }

    /**
     * Help | About action performed.
     */
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    }

    /*
     * Overridden so we can exit when window is closed.
     */
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first so that registered window listeners see the closing event
        // before the JVM exits.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }

    /**
     * Invoked when the user presses the open button.
     */
    void openButton_actionPerformed(ActionEvent e) {
        // A cancelled or failed dialog leaves the script, file name and language as they were.
        int chooserStatus = scriptFileChooser.showOpenDialog(this);
        if (chooserStatus != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File scriptFile = scriptFileChooser.getSelectedFile();
            // The text, caret and file name are set before the language is looked up. If
            // getLangFromFilename throws for an unknown extension, the file is still loaded and
            // only the language stays unchanged.
            scriptArea.setText(FileIO.readString(scriptFile));
            scriptArea.setCaretPosition(0);
            fileNameField.setText(scriptFile.getPath());
            languageField.setSelectedItem(
                    BSFManager.getLangFromFilename(scriptFile.getName()));
        }
        catch (Exception ee) {
            reportError(ee);
        }
    }

    /**
     * Invoked when the user presses the open URL button.
     */
    void openURLButton_actionPerformed(ActionEvent e) {
        // A null (cancelled) or blank answer does nothing; anything else must parse as a URL or
        // the error is reported.
        String urlString = JOptionPane.showInputDialog("URL");
        if (urlString == null || urlString.trim().length() == 0) {
            return;
        }
        try {
            scriptArea.setText(FileIO.readString(new URL(urlString)));
            scriptArea.setCaretPosition(0);
            fileNameField.setText(urlString);
            // The language is chosen from the whole URL string, so it depends on how the URL ends,
            // for example ".js".
            languageField.setSelectedItem(
                    BSFManager.getLangFromFilename(urlString));
        }
        catch (Exception ee) {
            reportError(ee);
        }
    }

    /**
     * Invoked when the user presses the save button.
     */
    void saveButton_actionPerformed(ActionEvent e) {
        int chooserStatus = scriptFileChooser.showSaveDialog(this);
        if (chooserStatus != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File scriptFile = scriptFileChooser.getSelectedFile();
            // Writes the whole script text, not the selection; the file name field and language
            // then follow the saved file's name.
            FileIO.write(scriptFile, scriptArea.getText());
            scriptArea.setCaretPosition(0);
            fileNameField.setText(scriptFile.getPath());
            languageField.setSelectedItem(BSFManager.getLangFromFilename(
                    scriptFile.getName()));
        }
        catch (Exception ee) {
            reportError(ee);
        }
    }

    /**
     * Invoked when the user presses the load button.
     */
    void loadButton_actionPerformed(ActionEvent e) {
        // Runs the chosen file in the current manager, so it can define things later scripts use,
        // without putting its text in the editor.
        int chooserStatus = scriptFileChooser.showOpenDialog(this);
        if (chooserStatus != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File scriptFile = scriptFileChooser.getSelectedFile();
            // The language comes from the chosen file's name, while the source name given to the
            // manager is the file field's current text; line and column are both 1.
            this.bsfManager.exec(
                    BSFManager.getLangFromFilename(scriptFile.getName()),
                    fileNameField.getText(), 1, 1,
                    FileIO.readString(scriptFile));
        }
        catch (Exception ee) {
            reportError(ee);
        }
    }

    /**
     * Invoked when the user presses the device button.
     */
    void deviceButton_actionPerformed(ActionEvent e) {
        int chooserStatus = deviceFileChooser.showOpenDialog(this);
        if (chooserStatus != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // The TDevice list is cleared first. If reading one file throws, the list keeps only
            // the devices read before it, and the script devices are not updated.
            File[] deviceFiles = deviceFileChooser.getSelectedFiles();
            tDeviceList.clear();
            for (int i = 0; i < deviceFiles.length; i++) {
                tDeviceList.add(TDevice.createFromXml(
                        deviceFiles[i].getPath()));
            }
            // Each loaded script device drops its old devices and takes the new list. The manager
            // is not recreated, because the "devices" bean is still the same array.
            if (scriptDevices != null) {
                for (int i = 0; i < scriptDevices.length; i++) {
                    if (scriptDevices[i] == null) continue;
                    scriptDevices[i].clearDevices();
                    scriptDevices[i].addDevices(tDeviceList);
                }
            }
        }
        catch (Exception ee) {
            reportError(ee);
        }
    }

    /**
     * Invoked when the user presses the exec button.
     */
    void execButton_actionPerformed(ActionEvent e) {
        // Clears the previous error so the status bar shows only this run's outcome.
        statusBar.setText(null);
        int line = 1;
        int column = 1;
        String script = scriptArea.getSelectedText();
        if (script == null || script.trim().equals("")) {
            script = scriptArea.getText();
        }
        else {
            try {
                // getLineOfOffset counts lines from 0; line is then made 1-based, as whole-text
                // execution's line 1. Column is 1-based. Example: a selection at offset 25 on a
                // line starting at offset 20 gives column 6.
                line = scriptArea.getLineOfOffset(
                        scriptArea.getSelectionStart());
                column = scriptArea.getSelectionStart()
                        - scriptArea.getLineStartOffset(line++) + 1;
            }
            catch (BadLocationException bl) {
                //  Ignore.
            }
        }
        // The source name is the file field's text, which may be empty for a script that was never
        // opened or saved.
        try {
            this.bsfManager.exec(languageField.getSelectedItem().toString(),
                    fileNameField.getText(), line, column, script);
        }
        catch (Exception se) {
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the eval button.
     */
    void evalButton_actionPerformed(ActionEvent e) {
        // Eval sends one expression and prints its value, where exec runs a whole script and
        // prints nothing itself.
        statusBar.setText(null);
        int line = 1;
        int column = 1;
        String script = scriptArea.getSelectedText();
        // A blank selection falls back to the caret's line, not the whole text as exec does.
        if (script == null || script.trim().equals("")) {
            script = "";
            try {
                // With no selection, the caret's whole line is evaluated, and getLineEndOffset
                // includes that line's newline. Example: for text "a\nb+1\n" with the caret at
                // offset 3, line is 2 (1-based), start is 2, length is 4 and script is "b+1\n". If
                // an offset is rejected, script stays "".
                line = scriptArea.getLineOfOffset(scriptArea.getCaretPosition());
                int lineStartOffset = scriptArea.getLineStartOffset(line);
                int lineLength = scriptArea.getLineEndOffset(line++)
                        - lineStartOffset;
                script = scriptArea.getText(lineStartOffset, lineLength);
            }
            catch (BadLocationException bl) {}
        }
        else {
            try {
                // Same selection-to-position arithmetic as exec: a zero-based line made one-based,
                // and a one-based column.
                line = scriptArea.getLineOfOffset(
                        scriptArea.getSelectionStart());
                column = scriptArea.getSelectionStart()
                        - scriptArea.getLineStartOffset(line++) + 1;
            }
            catch (BadLocationException bl) {}
        }
        try {
            // Only BSFException is caught here; any other exception thrown inside is not reported
            // through reportError.
            Object result = this.bsfManager.eval(
                    languageField.getSelectedItem().toString(),
                    fileNameField.getText(), line, column, script);
            // A null result shows as the text "null", so a missing value is still visible in the
            // output pane.
            appendResult(result);
        }
        catch (BSFException se) {
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the compile button.
     */
    void compileButton_actionPerformed(ActionEvent e) {
        // Uses the same text and position rules as exec, but asks the engine for generated code
        // instead of running it.
        statusBar.setText(null);
        int line = 1;
        int column = 1;
        String script = scriptArea.getSelectedText();
        if (script == null || script.trim().equals("")) {
            script = scriptArea.getText();
        }
        else {
            try {
                line = scriptArea.getLineOfOffset(
                        scriptArea.getSelectionStart());
                column = scriptArea.getSelectionStart()
                        - scriptArea.getLineStartOffset(line++) + 1;
            }
            catch (BadLocationException bl) {
                //  Ignore.
            }
        }
        try {
            // The engine writes its generated code into this buffer, which is then printed into a
            // string for the output pane.
            CodeBuffer codeBuffer = new CodeBuffer();
            this.bsfManager.compileScript(languageField.getSelectedItem(
                    ).toString(), fileNameField.getText(), line, column,
                    script, codeBuffer);
            // Twice the script length is only the writer's starting capacity; it grows as needed.
            StringWriter out = new StringWriter(script.length() * 2);
            codeBuffer.print(new PrintWriter(out), true);
            appendResult(out.toString());
        }
        catch (BSFException se) {
            reportError(se);
        }
    }

    /**
     * Report error.
     */
    final void reportError(Exception e) {
        // The exception's toString goes to the output pane and the status bar, with a beep as the
        // audible cue.
        this.appendResult(e);
        statusBar.setText(e.toString());
        // For a BSFException that wraps a target exception, the target is also appended, and it
        // replaces the wrapper's text in the status bar.
        if (e instanceof BSFException && ((BSFException) e).getTargetException() != null) {
            this.appendResult(((BSFException) e).getTargetException().toString());
            statusBar.setText(
                    ((BSFException) e).getTargetException().toString());
        }
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Invoked when the user presses the clearWorkspace button.
     */
    void clearWorkspaceButton_actionPerformed(ActionEvent e) {
        // Ends the current engines and starts a fresh manager, dropping anything scripts declared.
        // The current device array, if there is one, is declared again.
        bsfManager.terminate();
        bsfManager = createManager();
    }

    /**
     * Invoked when the user presses the clearOutput button.
     */
    void clearOutputButton_actionPerformed(ActionEvent e) {
        // Empties the output pane and the status bar; the script text and the manager are left as
        // they are.
        resultArea.setText(null);
        statusBar.setText(null);
    }

    /**
     * Invoked when the user presses the hideOutput button.
     */
    void hideOutputButton_actionPerformed(ActionEvent e) {
        // The menu item has no action command of its own, so Swing uses its label: "Hide Output"
        // removes the bottom pane and relabels the item, and the next click, with command "Show
        // Output", puts the pane back.
        if (e.getActionCommand().toLowerCase().startsWith("show")) {
            scriptResultPanes.setBottomComponent(resultScrollPane);
            hideOutputMenuItem.setText("Hide Output");
        }
        else {
            scriptResultPanes.setBottomComponent(null);
            hideOutputMenuItem.setText("Show Output");
        }
    }

    /**
     * Invoked when the user presses the rondoWorkspace button.
     */
    void rondo0WorkspaceButton_actionPerformed(ActionEvent e) {
        try {
            // Order matters here. The old manager is terminated and the old devices are disposed
            // before new ones load. The manager is recreated only after load, so its "devices"
            // bean refers to the new array; a failed load leaves no devices and a new manager.
            bsfManager.terminate();
            if (this.scriptDevices != null) {
                for (int i = 0; i < this.scriptDevices.length; i++) {
                    if (scriptDevices[i] != null) scriptDevices[i].dispose();
                }
            }
            // Loads every file in the working directory whose extension is exactly "xml", in the
            // order File.list returns them, starting from index 0.
            String[] list = new File(".").list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String s = FileIO.getExtension(name);
                    return "xml".equals(s);
                }
            });
            scriptDevices = null;
            scriptDevices = CLIScriptDevice.load(list, 0, tDeviceList);
            bsfManager = createManager();
        }
        catch (Exception se) {
            bsfManager = createManager();
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the rondoWorkspace button.
     */
    void rondo1WorkspaceButton_actionPerformed(ActionEvent e) {
        // Follows the same order as the Connect Network handler, but loads the single file
        // "rondo-slc.xml" from the working directory.
        try {
            bsfManager.terminate();
            if (scriptDevices != null) {
                for (int i = 0; i < scriptDevices.length; i++) {
                    if (scriptDevices[i] != null) scriptDevices[i].dispose();
                }
            }
            // The name is relative, so it resolves against the process's working directory.
            String[] list = new String[]{"rondo-slc.xml"};
            scriptDevices = null;
            scriptDevices = CLIScriptDevice.load(list, 0, tDeviceList);
            bsfManager = createManager();
        }
        catch (Exception se) {
            bsfManager = createManager();
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the rondoWorkspace button.
     */
    void rondo2WorkspaceButton_actionPerformed(ActionEvent e) {
        // Same sequence as above, loading two files in this order: "rondo-slc.xml", then
        // "rondo-stl.xml".
        try {
            bsfManager.terminate();
            if (scriptDevices != null) {
                for (int i = 0; i < scriptDevices.length; i++) {
                    if (scriptDevices[i] != null) scriptDevices[i].dispose();
                }
            }
            String[] list = new String[]{"rondo-slc.xml", "rondo-stl.xml"};
            scriptDevices = null;
            scriptDevices = CLIScriptDevice.load(list, 0, tDeviceList);
            bsfManager = createManager();
        }
        catch (Exception se) {
            bsfManager = createManager();
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the rondoWorkspace button.
     */
    void rondo3WorkspaceButton_actionPerformed(ActionEvent e) {
        // Same terminate, dispose, load and recreate sequence. Here the devices come from a host
        // name, one port, 9023, and two fixed strings instead of XML files.
        try {
            bsfManager.terminate();
            if (scriptDevices != null) {
                for (int i = 0; i < scriptDevices.length; i++) {
                    if (scriptDevices[i] != null) scriptDevices[i].dispose();
                }
            }
            scriptDevices = null;
            // Setting the field to null first means that if this load throws, the catch below
            // builds a manager with no devices declared.
            scriptDevices = CLIScriptDevice.load("localhost",
                    new int[]{9023}, "scriptuser", "PASSWORD_PLACEHOLDER", tDeviceList);
            bsfManager = createManager();
        }
        catch (Exception se) {
            bsfManager = createManager();
            reportError(se);
        }
    }

    /**
     * Invoked when the user presses the rondoWorkspace button.
     */
    void rondo4WorkspaceButton_actionPerformed(ActionEvent e) {
        // Same sequence with seven ports from 9023 to 9623, 100 apart, so load receives one port
        // per device it creates.
        try {
            bsfManager.terminate();
            if (scriptDevices != null) {
                for (int i = 0; i < scriptDevices.length; i++) {
                    if (scriptDevices[i] != null) scriptDevices[i].dispose();
                }
            }
            scriptDevices = null;
            scriptDevices = CLIScriptDevice.load("localhost",
                    new int[]{9023, 9123, 9223, 9323, 9423, 9523, 9623},
                    "scriptuser", "PASSWORD_PLACEHOLDER", tDeviceList);
            bsfManager = createManager();
        }
        catch (Exception se) {
            bsfManager = createManager();
            reportError(se);
        }
    }

    /**
     * Appends the value's text and a newline, then moves the caret to the end so that the pane
     * scrolls to the newest output. It is called from event handlers on the event thread.
     */
    final void appendResult(Object result) {
        if (result == null) {
            resultArea.append("null");
        }
        else {
            resultArea.append(result.toString());
        }
        resultArea.append("\n");
        resultArea.setCaretPosition(resultArea.getDocument().getLength());
    }

    /**
     * Each new manager gets the current device array under the name "devices".
     */
    private BSFManager createManager() {
        BSFManager m = new BSFManager();
        try {
            // When scriptDevices is null, getClass throws; the catch below then leaves the bean
            // undeclared, and the manager is returned anyway.
            m.declareBean("devices", this.scriptDevices,
                    this.scriptDevices.getClass());
        }
        catch (Exception e) {
            // A failed declaration is shown only in the status bar; no beep and no output pane
            // entry.
            statusBar.setText(e.toString());
        }
        return m;
    }

}
