package ru.belnotra.atlas.android.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {
  private static final String TAG = "Zip";

  public static boolean unpackZip(String path, String zipname) {
    InputStream is;
    ZipInputStream zis;
    try {
      String filename;
      is = new FileInputStream(path);
      zis = new ZipInputStream(new BufferedInputStream(is));
      // The canonical path with a trailing separator keeps a sibling such as "outX" from passing
      // the prefix check meant for "out".
      String targetDir = new File(zipname).getCanonicalPath() + File.separator;

      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;

        filename = ze.getName();

        // skip entries that would be written outside the target directory
        if (!new File(zipname + File.separator + filename).getCanonicalPath().startsWith(targetDir)) {
          zis.closeEntry();
          continue;
        }

        // Parent directories are not created, so an entry inside a missing folder throws and the
        // method returns false.
        FileOutputStream fout = new FileOutputStream(zipname + File.separator + filename);

        while ((count = zis.read(buffer)) != -1) {
          baos.write(buffer, 0, count);
          byte[] bytes = baos.toByteArray();
          fout.write(bytes);
          baos.reset();
        }

        fout.close();
        zis.closeEntry();
      }

      zis.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }
}
