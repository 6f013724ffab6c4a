/*
 * Swing main window of the monitor. main reads the service address, an optional look-back and an
 * optional poll interval, creates the base directory, then builds and shows the frame on the event
 * thread in two separate invokeAndWait steps. The constructor gets the service lazily through
 * getWxService and layers the configuration: the service's values serve as defaults and the local
 * properties file overrides them. It then fills the four tabs with panels that receive this frame.
 * Any startup failure shows an error dialog and ends the process with status 1.
 */
package zalbefen;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import wxservice.IService;
import wxservice.ServiceException;

public class Monitor extends javax.swing.JFrame {

    /**
     * Loaded during class initialization; a missing bundle or key fails there, before any window
     * exists.
     */
    public static final ResourceBundle RESOURCES = ResourceBundle.getBundle("zalbefen/Monitor");
    public static final String APP_TITLE = RESOURCES.getString("app.title");
    /**
     * Both are String.format patterns: DOWNLOAD_FORMAT takes the address, and STATUS_FORMAT takes
     * the time followed by the address.
     */
    private static final String DOWNLOAD_FORMAT = RESOURCES.getString("download.format");
    private static final String STATUS_FORMAT = RESOURCES.getString("status.format");

    /**
     * If user.home is unset, BASE_DIR falls back to the filesystem root. With user.home "/home/u",
     * the config path is "/home/u/wxservice/zalbefen.properties".
     */
    public static final String USER_HOME = System.getProperty("user.home", "");
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String BASE_DIR = USER_HOME + FILE_SEPARATOR + "wxservice";
    private static final String CONFIG_FILE = BASE_DIR + FILE_SEPARATOR + "zalbefen.properties";

    /**
     * Written by MonitorInitProc and read by MonitorShowProc, both on the event thread, so the
     * init step must finish first.
     */
    private static Monitor m_instance = null;
    private static final Logger LOGGER = Logger.getLogger(Monitor.class.getName());

    
    //--------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------
    
    private String m_url = null;
    /**
     * Copied from main and passed unchanged to Factory on the first getWxService call.
     */
    private long m_time = 0;
    private long m_interval = 0;
    private IService m_service = null;
    private Properties m_config = null;

    //--------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------
    
    public Monitor(String url, long time, long interval) {
        super();
        m_url = url;
        m_time = time;
        m_interval = interval;
        // The service is contacted before any component is built, so an unreachable or invalid
        // address ends the application here.
        try {
            File file = new File(CONFIG_FILE);
            // If the service defines a=1 and the file defines a=2, getProperty("a") returns 2.
            // Keys absent from the file fall through to the service values.
            m_config = new Properties(getWxService().getConfiguration());
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    m_config.load(in);
                }
            }
            // Set before initComponents so the components are created with the system look and
            // feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            initComponents();
            // The panels receive this frame and may call getWxService and getConfiguration, so
            // m_config and the service must already exist.
            m_monitorPanel.add(new MonitorPanel(this));
            m_configPanel.add(new ConfigPanel(this));
            m_historyPanel.add(new HistoryPanel(this));
            m_logPanel.add(new LogPanel(this));
            // Shows the download message until updateStatus replaces it.
            m_status.setText(String.format(DOWNLOAD_FORMAT, m_url));
            setTitle(APP_TITLE);
            setIconImage(new ImageIcon(getClass().getResource("zalbefen.gif")).getImage());
            pack();
            setLocationByPlatform(true);
        } catch (RuntimeException | ServiceException | IOException | 
                 ClassNotFoundException | InstantiationException | 
                 IllegalAccessException | UnsupportedLookAndFeelException severe) {
            // The dialog is parented to the partly built frame. displayException logs on its own
            // as well, then the process exits.
            displayException(severe);
            LOGGER.log(Level.SEVERE, severe.toString(), severe);
            System.exit(1);
        }
    }

    /**
     * Arguments are address, optional look-back in milliseconds, and optional poll interval in
     * milliseconds (default 1000). A non-numeric value throws NumberFormatException.
     */
    public static void main(String[] args) throws IllegalArgumentException, InterruptedException, InvocationTargetException, IOException {

        String url = null;
        long eventTime = 0;
        long interval = 1000;

        //  service address ("http:..." or "inproc:...")
        if (args.length > 0) {
            url = args[0];
        }
        //  start polling this many milliseconds in the past
        if (args.length > 1) {
            // A look-back of "60000" starts polling one minute before now, while the default 0
            // asks for data since the epoch.
            eventTime = System.currentTimeMillis() - Long.parseLong(args[1]);
        }
        //  polling interval
        if (args.length > 2) {
            interval = Long.parseLong(args[2]);
        }
        if (args.length < 1) {
            throw new IllegalArgumentException(RESOURCES.getString("cmd.illegal.argument"));
        }
        // Creates the directory that holds the configuration file; the boolean result is ignored.
        new File(BASE_DIR).mkdirs();
        // The frame is built on the event thread. Construction failures exit inside the
        // constructor, and anything else thrown there returns wrapped in
        // InvocationTargetException.
        EventQueue.invokeAndWait(new MonitorInitProc(url, eventTime, interval));
        // Runs only after the init step has returned and set m_instance.
        EventQueue.invokeAndWait(new MonitorShowProc());
    }

    //--------------------------------------------------------
    // INNER CLASSES
    //--------------------------------------------------------
    
    private static class MonitorInitProc implements Runnable {

        private String m_url = null;
        private long m_time = 0;
        private long m_interval = 0;
                
        private MonitorInitProc(String url, long time, long interval) {
            super();
            m_url = url;
            m_time = time;
            m_interval = interval;
        }

        @Override
        public void run() {
            m_instance = new Monitor(m_url, m_time, m_interval);
        }
    }

    private static class MonitorShowProc implements Runnable {

        @Override
        public void run() {
            m_instance.setVisible(true);
        }
    }

    //--------------------------------------------------------
    // METHOD SECTION
    //--------------------------------------------------------

    public void updateStatus(long time) {
        // The time comes first and the address second, matching the STATUS_FORMAT arguments.
        m_status.setText(String.format(STATUS_FORMAT, time, m_url));
    }

    public final void displayException(Throwable tx) {
        Throwable cause = tx;
        // Walks the cause chain and stops at the first ServiceException or at the root cause. A
        // RuntimeException wrapping an IOException reports the IOException.
        while (cause.getCause() != null && !(cause instanceof ServiceException)) {
            cause = cause.getCause();
        }
        String message = cause.getLocalizedMessage();
        // A null message, or one with no space after trimming, is treated as not readable and
        // replaced by toString, which adds the class name. For example, "timeout" becomes
        // "java.net.SocketTimeoutException: timeout".
        if (message == null || !message.trim().contains(" ")) {
            message = cause.toString();
        }
        LOGGER.log(Level.SEVERE, message, tx);
        JOptionPane.showMessageDialog(this, message, APP_TITLE, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Creates the service on the first call and reuses it afterwards. If Factory throws, m_service
     * stays null and the next call tries again.
     */
    public final IService getWxService() throws ServiceException, MalformedURLException {
        if (m_service == null) {
            m_service = Factory.getInstance(m_url, m_time, m_interval);
        }
        return m_service;
    }
    
    public Properties getConfiguration()
    {
        // Returns the live object, not a copy, so changes made by callers are seen by every other
        // user.
        return m_config;
    }

    //--------------------------------------------------------
    // GUI SUPPORT
    //--------------------------------------------------------
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        m_status = new javax.swing.JLabel();
        m_mainTabbedPanel = new javax.swing.JTabbedPane();
        m_monitorPanel = new javax.swing.JPanel();
        m_historyPanel = new javax.swing.JPanel();
        m_configPanel = new javax.swing.JPanel();
        m_logPanel = new javax.swing.JPanel();

        // Closing the window ends the JVM, which also stops the daemon polling timer.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zalbefen/Monitor"); // NOI18N
        setTitle(bundle.getString("app.title")); // NOI18N
        // Fixed size: at least 925x550 and not resizable.
        setMinimumSize(new java.awt.Dimension(925, 550));
        setResizable(false);

        m_status.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 1));
        m_status.setDoubleBuffered(true);
        m_status.setName("status");
        m_status.setPreferredSize(new java.awt.Dimension(100, 20));
        getContentPane().add(m_status, java.awt.BorderLayout.SOUTH);

        m_mainTabbedPanel.setPreferredSize(new java.awt.Dimension(1000, 570));

        m_monitorPanel.setLayout(new javax.swing.BoxLayout(m_monitorPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.monitor"), null, m_monitorPanel, bundle.getString("tab.tool.tip.monitor")); // NOI18N

        m_historyPanel.setLayout(new javax.swing.BoxLayout(m_historyPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.history"), null, m_historyPanel, bundle.getString("tab.tool.tip.history")); // NOI18N

        m_configPanel.setLayout(new javax.swing.BoxLayout(m_configPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.configure"), null, m_configPanel, bundle.getString("tab.tool.tip.configure")); // NOI18N

        m_logPanel.setLayout(new javax.swing.BoxLayout(m_logPanel, javax.swing.BoxLayout.LINE_AXIS));
        m_mainTabbedPanel.addTab(bundle.getString("tab.title.logs"), null, m_logPanel, bundle.getString("tab.tool.tip.logs")); // NOI18N

        // The tabs sit at the top, with the status label at the bottom (SOUTH).
        getContentPane().add(m_mainTabbedPanel, java.awt.BorderLayout.PAGE_START);

        getAccessibleContext().setAccessibleName(bundle.getString("app.title")); // NOI18N

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel m_configPanel;
    private javax.swing.JPanel m_historyPanel;
    private javax.swing.JPanel m_logPanel;
    private javax.swing.JTabbedPane m_mainTabbedPanel;
    private javax.swing.JPanel m_monitorPanel;
    private javax.swing.JLabel m_status;
    // End of variables declaration//GEN-END:variables
}
