/*
 * Runs every test against one shared connection, opened in connect and closed in disconnect, so
 * each test starts from the drone state the previous test left. The Order values fix the sequence:
 * fresh drone, reconnect, failed install, install, settings, boot script and uninstall. The two
 * tests at Order 1 have no fixed order between them, and the second one uses its own client. The
 * boot helper runs the drone's wifi script through the shared connection and returns its output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs, in the order a user takes them, against the stand-in drone that the test command starts
 * on a new root (stubs/drone). The run is headless, so each dialog throws HeadlessException and
 * each test checks the drone's state afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TelnetClientTest
{
	private static final String DRONE_IP = System.getProperty("drone.ip", "127.0.0.1");
	// A loopback address where nothing listens: the stand-in listens on 127.0.0.1 alone.
	private static final String NO_DRONE_IP = "127.0.0.2";

	/**
	 * Static because the BeforeAll and AfterAll methods are static; every test shares this
	 * instance.
	 */
	private static TelnetClient conn = new TelnetClient();

	@BeforeAll
	static void connect()
	{
		assertTrue(conn.connect(DRONE_IP));
	}

	@AfterAll
	static void disconnect()
	{
		conn.disconnect();
	}

	@Test
	@Order(1)
	void newDroneHasNothingInstalled()
	{
		assertFalse(conn.checkInstall());
		assertEquals("N/A", conn.getConfig("essid"));
	}

	@Test
	@Order(1)
	void connectFailsWhereNoDroneListens()
	{
		assertFalse(new TelnetClient().connect(NO_DRONE_IP));
	}

	@Test
	@Order(2)
	void connectsAgainAfterDisconnect()
	{
		conn.disconnect();
		assertTrue(conn.connect(DRONE_IP));
		assertFalse(conn.checkInstall());
	}

	@Test
	@Order(3)
	void installWithoutFtpChangesNothing()
	{
		TelnetClient noFtp = new TelnetClient();
		assertTrue(noFtp.connect(DRONE_IP));
		// Only ip changes after connecting, so telnet still reaches the drone while anything that
		// later uses ip finds no listener.
		noFtp.ip = NO_DRONE_IP;
		assertThrows(HeadlessException.class, noFtp::installScript);
		assertFalse(noFtp.checkInstall());
		noFtp.disconnect();
	}

	@Test
	@Order(4)
	void install()
	{
		assertThrows(HeadlessException.class, conn::installScript);
		assertTrue(conn.checkInstall());
		assertEquals("N/A", conn.getConfig("ip"));
	}

	@Test
	@Order(5)
	void settingsReadBack()
	{
		assertTrue(conn.setConfig("essid", "mynet"));
		assertEquals("mynet", conn.getConfig("essid"));
		// An empty value must read back as "", not the "N/A" that an unset key gave earlier.
		assertTrue(conn.setConfig("essid", ""));
		assertEquals("", conn.getConfig("essid"));
	}

	@Test
	@Order(6)
	void bootJoinsTheSetNetworkOnceAllIsSet() throws Exception
	{
		conn.setConfig("ip", "192.168.0.5");
		conn.setConfig("netmask", "255.255.255.0");
		// essid is still "" from settingsReadBack, so ip and netmask alone must not switch the
		// script to managed mode.
		assertFalse(boot().contains("managed"));

		conn.setConfig("essid", "mynet");
		String boot = boot();
		assertTrue(boot.contains("iwconfig ath0 mode managed essid mynet"));
		assertTrue(boot.contains("ifconfig ath0 192.168.0.5 netmask 255.255.255.0 up"));
	}

	@Test
	@Order(7)
	void uninstallPutsTheDroneBack() throws Exception
	{
		assertThrows(HeadlessException.class, conn::uninstallScript);
		assertFalse(conn.checkInstall());
		// Reads the script itself, beyond what checkInstall reports.
		assertFalse(conn.telnetWrapper.send("cat /bin/wifi_setup.sh").contains("ARAutoConnect"));
	}

	private static String boot() throws Exception
	{
		return conn.telnetWrapper.send("sh /bin/wifi_setup.sh");
	}
}
