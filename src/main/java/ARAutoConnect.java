/*
 * Starts the program: builds one telnet client and a window bound to it, then packs and shows that
 * window on the Swing event thread.
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ARAutoConnect
{

	private static Window frame = null;
	public static TelnetClient conn = null;
	
	public static void main(String[] args)
	{
		conn = new TelnetClient();
		frame = new Window(conn);
		
		JFrame.setDefaultLookAndFeelDecorated(false);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		//Display the window.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				
				frame.pack();
				frame.setVisible(true);
			}
		});
		
	}

}
