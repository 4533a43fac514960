import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * MD5 of a stream, written the way md5sum prints it, so an upload can be checked against the drone.
 */
public class MD5Checksum
{
	/**
	 * Reads the stream to its end, closes it and returns its MD5 as lowercase hex.
	 */
	public static String getMD5Checksum(InputStream input) throws Exception
	{
		// Closes the caller's stream even when reading or hashing throws.
		try (InputStream in = input)
		{
			// Holds the whole content in memory.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(in.readAllBytes()));
		}
	}
}
