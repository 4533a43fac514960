/*
 * Builds the window that drives the telnet client: a Connect/Cancel/Disconnect button with a
 * status label, three setting fields each with a Set button, and an Install/Uninstall button.
 * Connecting runs on a worker thread, which hands its result back to the event thread through
 * connectionCallback. Every other action calls the client directly on the event thread. After a
 * connect and after each install or uninstall, checkInstall decides whether the setting controls
 * are enabled. When it reports an install, refreshSettings fills those fields from the device.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Window extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	public JLabel jlbConnected = new JLabel("Connection status : DOWN");

	public JTextField jtfESSID = new JTextField("");
	public JTextField jtfIP = new JTextField("");
	public JTextField jtfNetMask = new JTextField("");

	public JButton jbInstall = new JButton("Install");
	public JButton jbEssid = new JButton("Set ESSID");
	public JButton jbIp = new JButton("Set Ip");
	public JButton jbNetmask = new JButton("Set NetMask");
	public JButton jbConnect = new JButton("Connect");

	public JLabel logo = new JLabel("");

	/**
	 * The same client that main stores in its static field.
	 */
	private TelnetClient conn;

	/**
	 * Worker that runs the blocking connect off the event thread; each Connect click creates a new
	 * one, and connectThread names the only attempt whose result may still change the window.
	 */
	private class TimeoutConnect extends Thread
	{
		public void run()
		{
			// The host comes from the drone.ip system property when it is set, otherwise from the
			// built-in default.
			boolean result = conn.connect(System.getProperty("drone.ip", "192.168.1.1"));
			
			// The outcome is shown on the event thread, unless Cancel has ended this attempt; the
			// callback's further telnet calls block there, as every other button's do.
			SwingUtilities.invokeLater(() ->
			{
				if (connectThread != this)
				{
					return;
				}
				if (result)
				{
					connectionCallback();
				}
				else
				{
					connecting = false;
					jbConnect.setText("Connect");
					jlbConnected.setText("Connection status : DOWN");
				}
			});
		}
	}

	/**
	 * Set to the running attempt on Connect and cleared on Cancel; the worker compares itself with
	 * it to tell whether it was cancelled.
	 */
	private TimeoutConnect connectThread = null;
	/**
	 * True from a Connect click until the attempt succeeds, fails or is cancelled; while it is
	 * true the Connect button acts as Cancel.
	 */
	private boolean connecting = false;
	/**
	 * Last checkInstall result; it decides whether the Install button uninstalls, or shows the
	 * disclaimer and installs.
	 */
	private boolean scriptInstalled = false;

	/**
	 * Creates the main window bound to the given telnet client.
	 */
	public Window(TelnetClient telnetClient)
	{
		conn = telnetClient;
		// Grab the content Pane so we can add stuff to it
		Container contentPane = getContentPane();

		addComponents(contentPane);

		// Setup a title
		setTitle("AR AutoConnect v1.0");
		// Set the default size of the window
		setSize(400, 120);
		// center the frame
		setLocationRelativeTo(null);

		setResizable(false);
	}

	/**
	 * The icon is built straight from the URL of /data/logo.png, so that resource must be on the
	 * classpath.
	 */
	public void addComponents(Container contentPane)
	{
		ImageIcon image = new ImageIcon(this.getClass().getResource("/data/logo.png"));

		logo.setText(null);
		logo.setIcon(image);

		logo.setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		logo.setSize(logo.getMinimumSize());
		logo.setMaximumSize(logo.getMinimumSize());
		logo.setAlignmentY(Component.TOP_ALIGNMENT);

		// GridLayout ignores the BorderLayout constraints passed below, so the logo takes the
		// first of two equal rows and the button panel takes the second.
		contentPane.setLayout(new GridLayout(2, 1));
		contentPane.add(logo, BorderLayout.PAGE_START);

		// Five rows of two cells: each button is paired with its label or field, and Install sits
		// alone in the last row.
		JPanel buttonPanel = new JPanel(new GridLayout(5, 2));

		buttonPanel.add(jbConnect);
		buttonPanel.add(jlbConnected);
		jbConnect.addActionListener(this);

		buttonPanel.add(jbEssid);
		buttonPanel.add(jtfESSID);
		jbEssid.addActionListener(this);

		buttonPanel.add(jbIp);
		buttonPanel.add(jtfIP);
		jbIp.addActionListener(this);

		buttonPanel.add(jbNetmask);
		buttonPanel.add(jtfNetMask);
		jbNetmask.addActionListener(this);

		buttonPanel.add(jbInstall);
		jbInstall.addActionListener(this);

		// Until a connection confirms an install, only Connect can be used.
		jbInstall.setEnabled(false);
		jtfESSID.setEnabled(false);
		jbEssid.setEnabled(false);
		jbIp.setEnabled(false);
		jbNetmask.setEnabled(false);
		jtfIP.setEditable(false);
		jtfIP.setEnabled(false);
		jtfNetMask.setEnabled(false);

		buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == jbConnect)
		{
			// One button has three roles: Cancel while an attempt runs, Connect when idle and
			// Disconnect when connected.
			if (connecting || !conn.isConnected)
			{
				if (connecting)
				{
					// Closing the connection ends the attempt's blocking connect or read at once;
					// the attempt then shows nothing.
					connectThread = null;
					conn.disconnect();
					jbConnect.setText("Connect");
					jlbConnected.setText("Connection status : DOWN");
					connecting = false;
				}
				else
				{
					connectThread = new TimeoutConnect();

					jlbConnected.setText("Connecting ...");

					jbConnect.setText("Cancel");
					connecting = true;
					connectThread.start();
				}
			} 
			else
			{
				// Disconnecting locks the install and setting controls again, as they are at
				// startup.
				conn.disconnect();
				jlbConnected.setText("Connection status : DOWN");
				jbConnect.setText("Connect");
				jbInstall.setEnabled(false);
				jtfESSID.setEnabled(false);
				jbEssid.setEnabled(false);
				jbIp.setEnabled(false);
				jbNetmask.setEnabled(false);
				jtfIP.setEditable(false);
				jtfIP.setEnabled(false);
				jtfNetMask.setEnabled(false);
			}
		} 
		else if (source == jbEssid)
		{
			// Only letters, digits and underscores are sent, and the field is then rewritten with
			// the value sent; for example " my-net! " becomes "mynet".
			if (!conn.setConfig("essid", jtfESSID.getText().trim().replaceAll("[^A-Za-z0-9_]", "")))
			{
				JOptionPane.showMessageDialog(null, "Error failed to set essid.", "Error", JOptionPane.ERROR_MESSAGE);
			}
			jtfESSID.setText(jtfESSID.getText().trim().replaceAll("[^A-Za-z0-9_]", ""));
		} 
		else if (source == jbNetmask)
		{
			// The netmask keeps only digits, dots and underscores.
			if (!conn.setConfig("netmask", jtfNetMask.getText().trim().replaceAll("[^0-9_.]", "")))
			{
				JOptionPane.showMessageDialog(null, "Error failed to set netmask.", "Error", JOptionPane.ERROR_MESSAGE);
			}
			jtfNetMask.setText(jtfNetMask.getText().trim().replaceAll("[^0-9_.]", ""));
		} 
		else if (source == jbIp)
		{
			if (!conn.setConfig("ip", jtfIP.getText().trim().replaceAll("[^0-9.]", "")))
			{
				JOptionPane.showMessageDialog(null, "Error failed to set ip address.", "Error", JOptionPane.ERROR_MESSAGE);
			}
			jtfIP.setText(jtfIP.getText().trim().replaceAll("[^0-9.]", ""));
		}
		else if (source == jbInstall)
		{
			// The install or uninstall runs on the event thread, so the "...ing" label set just
			// before may not be painted until the call returns.
			if (scriptInstalled)
			{
				jbInstall.setText("Uninstalling ...");
				conn.uninstallScript();
			}
			else
			{
				int result = JOptionPane.showConfirmDialog(this, "By clicking on the OK button you understand that you will void the warranty on your AR.Drone \n and that you perform this procedure entirely at YOUR OWN RISKS !!!!", "DISCLAIMER", JOptionPane.OK_CANCEL_OPTION);
				
				// Cancel or closing the dialog installs nothing.
				if (result == JOptionPane.OK_OPTION)
				{
					jbInstall.setText("Installing ...");
					conn.installScript();
				}
			}
			
			// The state is read back from the device rather than assumed from the action, so a
			// failed install keeps the Install label and a failed uninstall keeps Uninstall.
			scriptInstalled = conn.checkInstall();
			
			if (scriptInstalled)
			{
				jbInstall.setText("Uninstall");
				refreshSettings();
				jbInstall.setEnabled(true);
				jtfESSID.setEnabled(true);
				jbEssid.setEnabled(true);
				jbIp.setEnabled(true);
				jbNetmask.setEnabled(true);
				jtfIP.setEditable(true);
				jtfIP.setEnabled(true);
				jtfNetMask.setEnabled(true);
			}
			else
			{
				jbInstall.setEnabled(true);
				jtfESSID.setEnabled(false);
				jbEssid.setEnabled(false);
				jbIp.setEnabled(false);
				jbNetmask.setEnabled(false);
				jtfIP.setEditable(false);
				jtfIP.setEnabled(false);
				jtfNetMask.setEnabled(false);
				jbInstall.setText("Install");
			}
		}

	}

	/**
	 * Ends the connecting state and, as after an install action, enables the setting controls only
	 * when checkInstall finds both files; Install is enabled either way.
	 */
	public void connectionCallback()
	{
		connecting = false;
		jlbConnected.setText("Connection status : UP");
		jbConnect.setText("Disconnect");

		scriptInstalled = conn.checkInstall();

		if (scriptInstalled)
		{
			refreshSettings();
			jbInstall.setEnabled(true);
			jtfESSID.setEnabled(true);
			jbEssid.setEnabled(true);
			jbIp.setEnabled(true);
			jbNetmask.setEnabled(true);
			jtfIP.setEditable(true);
			jtfIP.setEnabled(true);
			jtfNetMask.setEnabled(true);
			jbInstall.setText("Uninstall");
		}
		else
		{
			jbInstall.setEnabled(true);
			jtfESSID.setEnabled(false);
			jbEssid.setEnabled(false);
			jbIp.setEnabled(false);
			jbNetmask.setEnabled(false);
			jtfIP.setEditable(false);
			jtfIP.setEnabled(false);
			jtfNetMask.setEnabled(false);
			jbInstall.setText("Install");
		}
		jbInstall.setEnabled(true);

	}

	/**
	 * Fills each field from its file on the device. A missing file or a lost connection shows
	 * "N/A", which a later Set click would strip to "NA" for the ESSID and to an empty value for
	 * the netmask and IP.
	 */
	public void refreshSettings()
	{
		String essid = conn.getConfig("essid");
		String netmask = conn.getConfig("netmask");
		String ip = conn.getConfig("ip");

		jtfESSID.setText(essid);
		jtfNetMask.setText(netmask);
		jtfIP.setText(ip);
	}
}
