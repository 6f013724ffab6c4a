/*
 * Mirrors log records into a read-only text area through a handler added to the root logger, so
 * records from every logger that passes records up to the root reach it. Each record is formatted
 * with SimpleFormatter on the logging thread, and the text is appended later on the event dispatch
 * thread. Each LogPanel that is constructed adds its own handler.
 */
package zalbefen;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Logs tab: the program's log records as they are logged.
 */
public class LogPanel extends javax.swing.JPanel {

    //--------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------

    private JTextArea m_log = null;

    //--------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------

    public LogPanel(Monitor monitor) {
        super(new BorderLayout());
        initComponents();
        Handler handler = new LogHandler();
        handler.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(handler);
    }

    //--------------------------------------------------------
    // INNER CLASSES
    //--------------------------------------------------------

    private class LogHandler extends Handler {

        @Override
        public void publish(LogRecord record) {
            // isLoggable applies this handler's level and filter, and rejects a null record.
            if (isLoggable(record)) {
                // Records come on any thread; the text changes on the event dispatch thread.
                final String text = getFormatter().format(record);
                EventQueue.invokeLater(() -> m_log.append(text));
            }
        }

        /**
         * Nothing is buffered, because each record goes to the event queue at once, so flush and
         * close have nothing to do.
         */
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    //--------------------------------------------------------
    // GUI SUPPORT
    //--------------------------------------------------------

    private void initComponents() {
        m_log = new JTextArea();
        m_log.setEditable(false);
        add(new JScrollPane(m_log), BorderLayout.CENTER);
    }
}
