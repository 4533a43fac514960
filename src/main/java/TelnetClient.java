/*
 * Drives a device over telnet and FTP to install, remove and configure a shell script kept in
 * fixed directories on it. connect opens the telnet session and stores the host, and sendFile
 * later opens its FTP session to that same host. getConfig, setConfig, installScript,
 * uninstallScript and checkInstall do nothing, or return "N/A" or false, until connect has opened
 * the socket. Each setting is one file under the install directory, read with cat and written with
 * echo. installScript uploads three scripts by FTP, checks each against a local MD5 sum, then runs
 * the installer over telnet and judges the result by the line count of its reply.
 */
import de.mud.telnet.TelnetWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class TelnetClient
{
	private static final String SCRIPT_NAME 	= "ARAutoConnect.sh";
	private static final String INSTALL_PATH 	= "/home/default/ARAutoConnect";
	private static final String DOWNLOAD_PATH 	= "/data/video/ARAutoConnect";

	TelnetWrapper telnetWrapper = new TelnetWrapper();
	/**
	 * Set true as soon as the socket opens, even if the prompt read that follows fails; Window
	 * reads it directly to choose what the Connect button does.
	 */
	Boolean isConnected;
	/**
	 * Host from the last connect call; sendFile uses it for FTP, so connect must be called first.
	 */
	String ip;

	/**
	 * With a prompt set, each send waits until "#" appears and returns the output up to it as that
	 * command's reply.
	 */
	public TelnetClient()
	{
		telnetWrapper.setPrompt("#");
		isConnected = false;
	}

	public boolean connect(String ip)
	{
		this.ip = ip;
		try
		{
			telnetWrapper.connect(ip, 23);
		} catch (IOException e)
		{
			System.out.println("Connection Problem");
			isConnected = false;
			return false;
		}
		isConnected = true;

		try
		{
			// Reads up to the second "#" so that the next send's reply holds only that command's
			// echo and output.
			String connectMsg = telnetWrapper.waitfor("#");
			System.out.println(connectMsg);
			connectMsg = telnetWrapper.waitfor("#");
			System.out.println(connectMsg);
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void disconnect()
	{
		try
		{
			telnetWrapper.disconnect();
			isConnected = false;
		} catch (IOException e)
		{
		}
	}
	
	/**
	 * Returns the text of the named setting file, or "N/A" when not connected, when cat cannot
	 * open the file or on an I/O error.
	 */
	public String getConfig(String configFile)
	{
		if (isConnected)
		{
			String ret;
			try
			{	
				// Setting file names are relative, so this cd must come before the cat.
				telnetWrapper.send("cd " + INSTALL_PATH);
				
				ret = telnetWrapper.send("cat " + configFile);
				if (ret.contains("cat: can't open "))
				{
					ret = "N/A";
				}
				else
				{
					// The first line of the reply is the echoed "cat" command, so the value is the
					// second token; an empty setting leaves none and reads as "".
					StringTokenizer st = new StringTokenizer(ret, "\n");
					st.nextToken();
					ret = st.hasMoreTokens() ? st.nextToken() : "";
				}
				
			} catch (IOException e)
			{
				ret = "N/A";
				e.printStackTrace();
			}
			return ret;
		}
		else
		{
			return "N/A";
		}
	}
	
	/**
	 * Overwrites the named file under the install path with the setting, then runs sync so the
	 * write reaches storage. It returns true once all three commands were sent and does not check
	 * their output.
	 */
	public Boolean setConfig(String configFile, String setting)
	{
		if (isConnected)
		{
			try
			{
				telnetWrapper.send("cd " + INSTALL_PATH);
				telnetWrapper.send("echo " + setting + " > " + configFile);
				telnetWrapper.send("sync");

				return true;
			} catch (IOException e)
			{
				return false;
			}
		}
		else
			return false;	
	}
	
	/**
	 * Uploads three scripts to the download directory and stops at the first that fails to
	 * transfer or verify. It then makes them executable and runs install.sh there. Each outcome is
	 * reported in a modal dialog.
	 */
	public void installScript()
	{
		if (isConnected)
		{
			try
			{
				telnetWrapper.send("mkdir " + DOWNLOAD_PATH);
			} 
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(null, "Couldn't create directory to store the script. Nothing has been modified, just check the connection and try again", "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Remote names are relative to the FTP root, and sendFile verifies them under
			// /data/video/, so that root and DOWNLOAD_PATH must name the same directory.
			if (!sendFile("data/ARAutoConnect.sh", "ARAutoConnect/ARAutoConnect.sh"))
			{
				JOptionPane.showMessageDialog(null, "Error while transferring script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (!sendFile("data/install.sh", "ARAutoConnect/install.sh"))
			{
				JOptionPane.showMessageDialog(null, "Error while transferring install script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (!sendFile("data/uninstall.sh", "ARAutoConnect/uninstall.sh"))
			{
				JOptionPane.showMessageDialog(null, "Error while transferring uninstall script to drone, operation aborted (nothing has been modified).", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (isConnected)
			{
			
			    /* change file to executable */
				try
				{
					telnetWrapper.send("cd " + DOWNLOAD_PATH);
					
					telnetWrapper.send("chmod a+x *.sh");
					
					String message = telnetWrapper.send("./install.sh");
					
					StringTokenizer st = new StringTokenizer(message,"\n");
					
					// Success means exactly two non-empty lines in the reply; any extra output
					// from install.sh raises the count and is shown as the failure message.
					if (st.countTokens() == 2)
					{
						JOptionPane.showMessageDialog(null, "Install successfull ! Enter the desired settings and restart your drone.", "Install complete", JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(null, "Install script failed with message :" + message, "Problem during install", JOptionPane.ERROR_MESSAGE);
					}
				} 
				catch (IOException e)
				{
					JOptionPane.showMessageDialog(null, "Error while launching the install script. Nothing has been broken, just check the connection and try again", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}		
	}
	
	/**
	 * Runs uninstall.sh from INSTALL_PATH, not from DOWNLOAD_PATH where installScript uploaded it,
	 * and applies the same two-line success rule. An I/O error is only printed to the console.
	 */
	public void uninstallScript()
	{
		if (isConnected)
		{
			try
			{
				telnetWrapper.send("cd " + INSTALL_PATH);
				String message = telnetWrapper.send("./uninstall.sh");
				
				StringTokenizer st = new StringTokenizer(message,"\n");
				
				if (st.countTokens() == 2)
				{
					JOptionPane.showMessageDialog(null, "Uninstall successfull ! Restart your drone.", "Uninstall complete", JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Uninstall script failed with message :" + message, "Problem during uninstall", JOptionPane.ERROR_MESSAGE);
				}
			} 
			catch (IOException e)
			{
				System.out.println("Connection problem, try again later");
			}
		}
	}

	/**
	 * True only when both the installed script and the wifi setup backup exist and are non-empty
	 * (test -s); an I/O error or a closed connection gives false.
	 */
	public boolean checkInstall()
	{
		boolean result = false;
		
		if (isConnected)
		{
			try
			{
				// The embedded newline splits each command over two shell lines, which is why two
				// echoed lines come before the OK or Problem answer.
				String message1 = telnetWrapper.send("if [ -s /home/default/ARAutoConnect/ARAutoConnect.sh ] ; then echo \"OK\" \n else echo \"Problem\" ; fi");
				String message2 = telnetWrapper.send("if [ -s /bin/wifi_setup.sh.bak ] ; then echo \"OK\" \n else echo \"Problem\" ; fi");
				
				StringTokenizer st1 = new StringTokenizer(message1,"\n");
				StringTokenizer st2 = new StringTokenizer(message2,"\n");
				
				// skip the two echoed command lines
				st1.nextToken();
				st1.nextToken();
				
				message1 = st1.nextToken();
						
				st2.nextToken();
				st2.nextToken();
				
				message2 = st2.nextToken();
						
						
				System.out.println(message1);
				System.out.println(message2);
				if (message1.contains("OK") && message2.contains("OK"))
				{
					result = true;
				}
			} 
			catch (IOException e)
			{
				System.out.println("Connection problem, try again later");
			}
		}
		
		return result;
	}

	/**
	 * Streams a classpath resource to the host's anonymous FTP in binary passive mode. It then
	 * compares a fresh local MD5 sum of the same resource with md5sum output read over telnet. It
	 * returns true only if that output contains the local sum, so a refused FTP connection, which
	 * skips the upload, ends in false unless the file is already there.
	 */
	public boolean sendFile(String localFileName, String remoteFileName)
	{
		boolean result = false;
		boolean error;
		InputStream transferedFile = null;
		
		FTPClient ftp = new FTPClient();

		try
		{
			// A name without a leading slash resolves against this class's package, which is the
			// default package here, so "data/x.sh" is looked up at the classpath root.
			transferedFile = this.getClass().getResourceAsStream(localFileName);
			
			error = false;
			
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
			return false;
		}

		/** Connect and login to the drone's ftp */
		try
		{
			ftp.connect(ip);
			
			System.out.println("Connected to drone.");
			System.out.print(ftp.getReplyString());

			// After connection attempt, you should check the reply code to
			// verify
			// success.
			int reply = ftp.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply))
			{
				ftp.disconnect();
				System.err.println("FTP server refused connection.");
				
			} 
			else
			{
				System.out.println("login :" +  ftp.login("anonymous",""));
				ftp.enterLocalPassiveMode();
				
				/** Set Binary mode */
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.storeFile(remoteFileName , transferedFile);
				
				/** End session */
				ftp.logout();
			}
		}
		catch (IOException e)
		{
			error = true;
			e.printStackTrace();
		}
		finally
		{
			if (ftp.isConnected())
			{
				try
				{
					ftp.disconnect();
				} catch (IOException ioe)
				{
					// do nothing
				}
			}
			// A return from finally after an I/O error skips the close and the checksum step
			// below.
			if(error) return false;
		}

		try
		{
			transferedFile.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		
		try
		{	
			/** Check the integrity of the file */
			String originalChecksum = MD5Checksum.getMD5Checksum(this.getClass().getResourceAsStream(localFileName));
			String remoteChecksum = telnetWrapper.send("md5sum /data/video/" + remoteFileName);
			
			System.out.println(remoteChecksum);
			System.out.println(originalChecksum);
			// contains is used because md5sum's reply also holds the echoed command and the file
			// name around the hash.
			result = remoteChecksum.contains(originalChecksum);
		} 
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
