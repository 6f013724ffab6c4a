/*
 * Keeps one table row per sensor event name, showing the latest value and the time formatted with
 * the monitor.time.format resource. The panel registers itself as a listener of the service when
 * it is constructed. Each dataChanged call is moved to the event dispatch thread, where showEvent
 * replaces the row for that name or adds a new one, and then passes the event time to the
 * monitor's status. If registering fails, the error is displayed and the table stays empty.
 */
package zalbefen;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.net.MalformedURLException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import wxservice.DataEvent;
import wxservice.IServiceListener;
import wxservice.ServiceException;

/**
 * Monitor tab: the latest value and time of each sensor event name.
 */
public class MonitorPanel extends javax.swing.JPanel implements IServiceListener {

    private static final String TIME_FORMAT = Monitor.RESOURCES.getString("monitor.time.format");

    //--------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------

    private Monitor m_monitor = null;
    private DefaultTableModel m_model = null;

    //--------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------

    public MonitorPanel(Monitor monitor) {
        super(new BorderLayout());
        m_monitor = monitor;
        initComponents();
        try {
            monitor.getWxService().addListener(this);
        } catch (ServiceException | MalformedURLException ex) {
            monitor.displayException(ex);
        }
    }

    //--------------------------------------------------------
    // IServiceListener Implementation
    //--------------------------------------------------------

    @Override
    public void dataChanged(final DataEvent event) {
        // Events come on the service's threads; the table changes on the event dispatch thread.
        EventQueue.invokeLater(() -> showEvent(event));
    }

    //--------------------------------------------------------
    // METHOD SECTION
    //--------------------------------------------------------

    private void showEvent(DataEvent event) {
        // String.format applies the TIME_FORMAT pattern to the event time, a long.
        Object[] row = {event.getName(), event.getValue(), String.format(TIME_FORMAT, event.getTime())};
        int index = 0;
        // A linear scan looks for the row with the same name; with no match, index ends equal to
        // the row count. For example, with rows a and b, an event for b gives 1 and an event for c
        // gives 2.
        while (index < m_model.getRowCount() && !event.getName().equals(m_model.getValueAt(index, 0))) {
            index++;
        }
        if (index < m_model.getRowCount()) {
            m_model.removeRow(index);
        }
        // Inserting at the found index keeps a replaced name in its old place and adds a new name
        // at the end, so the rows stay in the order in which names first arrived.
        m_model.insertRow(index, row);
        m_monitor.updateStatus(event.getTime());
    }

    //--------------------------------------------------------
    // GUI SUPPORT
    //--------------------------------------------------------

    private void initComponents() {
        m_model = new DefaultTableModel(new Object[] {
            Monitor.RESOURCES.getString("monitor.column.name"),
            Monitor.RESOURCES.getString("monitor.column.value"),
            Monitor.RESOURCES.getString("monitor.column.time")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell is editable; rows change only through showEvent.
                return false;
            }
        };
        add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
    }
}
