package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 of a UTF-8 text as lower-case hex; null if it cannot be computed. */
public class DK_CreateMD5 {

	public static String Create_MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
