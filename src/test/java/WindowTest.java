import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Connect and Cancel in the window, which needs a display; the test command starts the stand-in
 * drone and runs Maven under xvfb-run.
 */
public class WindowTest
{
	private static final String DRONE_IP = System.getProperty("drone.ip", "127.0.0.1");
	// A loopback address where a listener with a full queue leaves each new connect waiting.
	private static final String WAITING_IP = "127.0.0.4";

	@Test
	void cancelEndsTheAttemptAndConnectWorksAfterIt() throws Exception
	{
		Window window = new Window(new TelnetClient());
		// The two open sockets fill a backlog of 1, so the window's connect waits rather than
		// failing.
		try (ServerSocket waiting = new ServerSocket(23, 1, InetAddress.getByName(WAITING_IP));
			Socket first = new Socket(WAITING_IP, 23);
			Socket second = new Socket(WAITING_IP, 23))
		{
			System.setProperty("drone.ip", WAITING_IP);
			press(window.jbConnect);
			Thread.sleep(500);
			// A second press while it waits cancels the attempt.
			press(window.jbConnect);
			assertEquals("Connect", window.jbConnect.getText());

			// Room in the queue now lets in any connect still resending its request.
			waiting.accept().close();
			waiting.accept().close();
			waiting.setSoTimeout(4000);
			// With both queued sockets drained, a connect within 4 s could only come from the
			// cancelled attempt.
			assertThrows(SocketTimeoutException.class, waiting::accept);
		}

		System.setProperty("drone.ip", DRONE_IP);
		press(window.jbConnect);
		// Waits at most 50 × 100 ms = 5 s for UP.
		for (int i = 0; i < 50 && !window.jlbConnected.getText().endsWith("UP"); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("Connection status : UP", window.jlbConnected.getText());
		press(window.jbConnect);
		window.dispose();
	}

	private static void press(JButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
	}
}
