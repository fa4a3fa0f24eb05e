package brasaria.org.apache.commons.codec.binary;

/** The SDK's Base64 name; hands on to commons-codec's Base64 (no line breaks). */
public class Base64 {

	public static byte[] encodeBase64(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
	}
}
