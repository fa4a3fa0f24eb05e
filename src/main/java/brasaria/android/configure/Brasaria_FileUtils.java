package brasaria.android.configure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import brasaria.tools.android.logs.Logs;

/** File helpers of the remote configuration; failures give null/false, never an exception. */
public class Brasaria_FileUtils {

	/** All bytes of the stream, which is closed; null on failure. */
	public static byte[] read(InputStream is) {
		try (InputStream in = is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			return bos.toByteArray();
		} catch (Exception e) {
			Logs.e("info", "Brasaria_FileUtils read is error, e == " + e);
			return null;
		}
	}

	/** The file's bytes; null if it is missing. */
	public static byte[] read(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return read(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the bytes, creating missing parent directories. */
	public static boolean write(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			Logs.e("info", "Brasaria_FileUtils write is error, e == " + e);
			return false;
		}
	}

	public static boolean copyFile(File src, File dst) {
		byte[] data = read(src.getPath());
		return data != null && write(dst.getPath(), data);
	}

	/** Unpacks the zip stream under outDir; entries whose names leave outDir are skipped. */
	public static boolean unzip(InputStream is, String outDir) {
		try (ZipInputStream zis = new ZipInputStream(is)) {
			String base = new File(outDir).getCanonicalPath();
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(base, entry.getName());
				if (!target.getCanonicalPath().startsWith(base + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						copy(zis, out);
					}
				}
			}
			return true;
		} catch (Exception e) {
			Logs.e("info", "Brasaria_FileUtils unzip is error, e == " + e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		int count;
		while ((count = in.read(buf)) > -1) {
			out.write(buf, 0, count);
		}
	}
}
