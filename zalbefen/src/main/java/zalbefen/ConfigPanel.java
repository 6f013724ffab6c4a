/*
 * Shows the monitor's configuration as a two-column table of keys and values, sorted by key, where
 * only the values can be edited. Each edit is written at once into the Properties the monitor
 * holds, and the save button sends that whole Properties object to the service with
 * setConfiguration. Rows are built once, when the panel is constructed, so changes made to the
 * configuration elsewhere later do not show here. A ServiceException or MalformedURLException from
 * the service is passed to the monitor to display.
 */
package zalbefen;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import wxservice.ServiceException;

/**
 * Configure tab: every setting of the monitor's configuration, editable, and saved to the
 * service.
 */
public class ConfigPanel extends javax.swing.JPanel {

    //--------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------

    private Monitor m_monitor = null;
    private JTable m_table = null;

    //--------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------

    public ConfigPanel(Monitor monitor) {
        super(new BorderLayout());
        m_monitor = monitor;
        initComponents();
    }

    //--------------------------------------------------------
    // METHOD SECTION
    //--------------------------------------------------------

    private void save() {
        // An edit still open in a cell has not yet reached setValueAt; stopping the editor commits
        // it into the configuration before the configuration is sent.
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
        try {
            m_monitor.getWxService().setConfiguration(m_monitor.getConfiguration());
        } catch (ServiceException | MalformedURLException ex) {
            m_monitor.displayException(ex);
        }
    }

    //--------------------------------------------------------
    // GUI SUPPORT
    //--------------------------------------------------------

    private void initComponents() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {
            Monitor.RESOURCES.getString("config.column.key"),
            Monitor.RESOURCES.getString("config.column.value")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Column 0 holds the key that setValueAt uses to find the property, so only the
                // value column may change.
                return column == 1;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                // An edited value goes straight into the monitor's configuration.
                super.setValueAt(value, row, column);
                m_monitor.getConfiguration().setProperty(getValueAt(row, 0).toString(), value.toString());
            }
        };
        // stringPropertyNames includes the defaults, which are the service's settings.
        for (String key : new TreeSet<>(m_monitor.getConfiguration().stringPropertyNames())) {
            // getProperty falls back to the defaults, so a key that is only set there still shows
            // its value.
            model.addRow(new Object[] {key, m_monitor.getConfiguration().getProperty(key)});
        }
        m_table = new JTable(model);
        JButton save = new JButton(Monitor.RESOURCES.getString("config.save"));
        save.addActionListener(event -> save());
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        add(save, BorderLayout.SOUTH);
    }
}
