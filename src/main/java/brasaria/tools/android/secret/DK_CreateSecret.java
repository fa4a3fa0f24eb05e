/*
 * DES-encrypts text into upper-case hex and back with the same string key; both public calls build
 * their cipher through getCipher and turn every exception into null.
 */
package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the request envelope: key = first 8 bytes of the UTF-8 key text,
 * DES/ECB/PKCS5Padding, ciphertext as upper-case hex, plaintext UTF-8.
 * Both calls answer null instead of throwing.
 */
public class DK_CreateSecret {

	private static Cipher getCipher(int mode, String key) throws Exception {
		// DESKeySpec takes the first 8 key bytes; a key under 8 UTF-8 bytes throws, so both calls
		// answer null.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}

	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Two hex digits per byte: a 5-byte text pads to one 8-byte block and prints as 16
				// characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		try {
			String hex = data.trim();
			// Hex of odd length loses its last digit; a non-hex pair throws and gives null.
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
