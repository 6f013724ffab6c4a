/*
 * Lists the history file names the service reports and shows the lines of the selected file, read
 * with getFileData and joined with newlines into a read-only text area. The constructor fills the
 * list once the components exist, and the refresh button asks the service again. A change of
 * selection loads the file; nothing is cached, so each selection makes a new service call. Errors
 * from the service are shown through the monitor and leave the list or the text as it was.
 */
package zalbefen;

import java.awt.BorderLayout;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import wxservice.ServiceException;

/**
 * History tab: the history file names, and the lines of the chosen file.
 */
public class HistoryPanel extends javax.swing.JPanel {

    //--------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------

    private Monitor m_monitor = null;
    private JList<String> m_files = null;
    private JTextArea m_data = null;

    //--------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------

    public HistoryPanel(Monitor monitor) {
        super(new BorderLayout());
        m_monitor = monitor;
        initComponents();
        refresh();
    }

    //--------------------------------------------------------
    // METHOD SECTION
    //--------------------------------------------------------

    private void refresh() {
        try {
            m_files.setListData(m_monitor.getWxService().getFileNames().toArray(new String[0]));
        } catch (ServiceException | MalformedURLException ex) {
            m_monitor.displayException(ex);
        }
    }

    private void showFile() {
        String name = m_files.getSelectedValue();
        // The selection is null when no row is selected, for instance after setListData replaces
        // the list, and then the text is left unchanged.
        if (name != null) {
            try {
                m_data.setText(String.join("\n", m_monitor.getWxService().getFileData(name)));
                // Puts the caret at the start so that the view shows the first line of the new
                // text.
                m_data.setCaretPosition(0);
            } catch (ServiceException | MalformedURLException ex) {
                m_monitor.displayException(ex);
            }
        }
    }

    //--------------------------------------------------------
    // GUI SUPPORT
    //--------------------------------------------------------

    private void initComponents() {
        m_files = new JList<>();
        m_files.addListSelectionListener(event -> {
            // A mouse drag fires several adjusting events; waiting for the final one fetches the
            // file once per selection.
            if (!event.getValueIsAdjusting()) {
                showFile();
            }
        });
        m_data = new JTextArea();
        m_data.setEditable(false);
        JButton refresh = new JButton(Monitor.RESOURCES.getString("history.refresh"));
        refresh.addActionListener(event -> refresh());
        JPanel files = new JPanel(new BorderLayout());
        files.add(new JScrollPane(m_files), BorderLayout.CENTER);
        files.add(refresh, BorderLayout.SOUTH);
        add(files, BorderLayout.WEST);
        add(new JScrollPane(m_data), BorderLayout.CENTER);
    }
}
