/*
 * Extracts every entry of a zip file under destDir, keeping entry paths and creating folders as
 * entries require.
 */
package nin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压
 */
public final class ZipUtil {

	/** 把zip文件source解压到destDir */
	public static void unZip(String source, String destDir) throws ZipException, IOException {
		try (ZipFile zip = new ZipFile(source)) {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				File f = new File(destDir, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
				} else {
					// Entries may arrive without their directory entries, so parent folders are
					// created before each file. copy closes both streams after writing.
					f.getParentFile().mkdirs();
					FileUtil.copy(zip.getInputStream(e), new FileOutputStream(f));
				}
			}
		}
	}
}
