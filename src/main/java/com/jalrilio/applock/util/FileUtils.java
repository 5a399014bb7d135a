/*
 * File helpers that append timestamped lines to size-limited log files on external storage, copy
 * bytes between paths and streams, save a Bitmap as PNG, delete a path recursively, and move files
 * that share a name prefix from one directory to another. The copy overloads all move data through
 * a 4096-byte buffer and close every stream they touch, so callers hand over ownership;
 * copyAndDelete relies on this. Most failures are caught and printed rather than thrown, so the
 * caller is not told that a copy or write went wrong.
 */
package com.jalrilio.applock.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * 1 MiB (1024 * 1024 = 1,048,576 bytes); a log file longer than this makes the writer move on
     * to the next numbered file.
     */
    public static final long FILE_LENGTH_MAX = 1024 * 1024;

    /**
     * Suffix of the current log file, shared by both log writers and never reset while the process
     * runs. Growing either log past the limit therefore also moves the other one to the next
     * number.
     */
    public static int sFileNameCount = 1;

    public static void writeSdcardLog(String log) {
        // ComUtils.getExternalDir() is joined directly to the name, so it is expected to end with
        // a separator; with count 1 the name is applock1.txt.
        File file = new File(ComUtils.getExternalDir() + "applock" + sFileNameCount + ".txt");
        // Rolls over at most one step per call. If applock1.txt is over 1 MiB, the line goes to
        // applock2.txt even if that file is also full; the next call then checks applock2.txt
        // again.
        if (file.exists() && file.isFile() && file.length() > FILE_LENGTH_MAX) {
            sFileNameCount++;
            file = new File(ComUtils.getExternalDir() + "applock" + sFileNameCount + ".txt");
        }
        if (!file.exists()) {
            try {
                // A failure to create is ignored here; the FileWriter below then either creates
                // the file itself or fails and prints its error.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        // Built per call, so no SimpleDateFormat instance is shared between threads. Each entry is
        // the timestamp, an underscore, the message and a CRLF line end.
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        // Opens in append mode (true), so earlier lines are kept; try-with-resources closes the
        // writer even when the write fails.
        try (FileWriter fop = new FileWriter(file, true)) {
            fop.write(date + "_" + log + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeSdcardHotwordsLog(String log) {
        // Same rollover as writeSdcardLog, with the applock_hotwords prefix and the same shared
        // counter.
        File file = new File(ComUtils.getExternalDir() + "applock_hotwords" + sFileNameCount + ".txt");
        if (file.exists() && file.isFile() && file.length() > FILE_LENGTH_MAX) {
            sFileNameCount++;
            file = new File(ComUtils.getExternalDir() + "applock_hotwords" + sFileNameCount + ".txt");
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        try (FileWriter fop = new FileWriter(file, true)) {
            fop.write(date + "_" + log + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String srcFile, String desFile) {
        // An empty or null path ends the copy silently, with nothing created.
        if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(desFile)) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fop = null;
        byte[] cache = new byte[4096];
        int count;
        try {
            fis = new FileInputStream(new File(srcFile));
            fop = new FileOutputStream(new File(desFile));
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // count bytes actually read, so a short last chunk is not padded.
            while ((count = fis.read(cache, 0, 4096)) > 0) {
                fop.write(cache, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes ownership of both streams: they are closed in finally whether or not the copy
     * succeeds, so the caller must not use them afterwards.
     */
    public static void copyFile(InputStream fis, FileOutputStream fop) {
        byte[] cache = new byte[4096];
        int count;
        try {
            while ((count = fis.read(cache, 0, 4096)) > 0) {
                fop.write(cache, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void copyFile(InputStream srcFile, String desFile) {
        if (srcFile == null || TextUtils.isEmpty(desFile)) {
            return;
        }
        OutputStream ops = null;
        byte[] cache = new byte[4096];
        int count;
        try {
            File file = new File(desFile);
            // An existing file is truncated by FileOutputStream, not appended to.
            if (!file.exists()) {
                file.createNewFile();
            }
            ops = new FileOutputStream(file);
            while ((count = srcFile.read(cache, 0, 4096)) > 0) {
                ops.write(cache, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The source stream is closed here as well, even though the caller opened it.
            if (srcFile != null) {
                try {
                    srcFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ops != null) {
                try {
                    ops.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyFile(InputStream inFile, OutputStream ouFile) {
        // Null streams return without anything being closed; otherwise both streams are closed at
        // the end, as in the other overloads.
        if (inFile == null || ouFile == null) {
            return;
        }
        byte[] cache = new byte[4096];
        int count;
        try {
            while ((count = inFile.read(cache, 0, 4096)) > 0) {
                ouFile.write(cache, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ouFile != null) {
                try {
                    ouFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void savePhoto(Bitmap srcBitmap, String path) {
        FileOutputStream fOut = null;
        try {
            File pictureDirFile = new File(path);
            pictureDirFile.createNewFile();
            fOut = new FileOutputStream(pictureDirFile);
            // PNG is lossless, so compress ignores the quality value 100. The path must lie in an
            // existing directory, since only the file itself is created.
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Deletes a file, or deletes a directory after first emptying it depth-first by recursion.
     * Each File.delete result is ignored, and true is returned whenever no exception escapes,
     * whether or not anything was deleted.
     */
    public static boolean deletefile(String delpath) throws Exception {
        try {
            File file = new File(delpath);
            // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
            if (!file.isDirectory()) {
               // A path that does not exist also takes this branch, and delete then simply returns
               // false.
               file.delete();
               // 如果文件路径所对应的文件存在，并且是一个目录
            } else if (file.isDirectory()) {
               String[] filelist = file.list();
               // 遍历目录下所有的文件
               for (int i = 0; i < filelist.length; i++) {
                   File delfile = new File(delpath + File.separator + filelist[i]);
                   // 先判断是否为文件
                   if (!delfile.isDirectory()) {
                       delfile.delete();
                       // 递归进行删除
                   } else if (delfile.isDirectory()) {
                       deletefile(delpath + File.separator + filelist[i]);
                   }
               }
               // The directory is deleted only after its entries, since File.delete fails on a
               // non-empty directory.
               file.delete();
            }
        } catch (FileNotFoundException e) {
        }
         return true;
        }


    /**
     * Moves files whose names start with lable from originDirectory into targetDirectory under the
     * same name, overwriting any file already there. Nothing happens unless both paths are
     * existing directories, and matching subdirectories are skipped.
     */
    public static void copyAndDelete(String originDirectory, String targetDirectory, final String lable) {
        File origindirectory = new File(originDirectory);
        File targetdirectory=new File(targetDirectory);
        FileInputStream fin;
        FileOutputStream fout;
        if (origindirectory.isDirectory() && targetdirectory.isDirectory()) {
            File[] fileList = origindirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(lable);
                }
            });
            for (File file : fileList) {
                if (file.isFile()) {
                    fin = null;
                    try  {
                         fin = new FileInputStream(file);
                         fout = new FileOutputStream(targetdirectory.getAbsolutePath() + File.separator + file.getName());
                         // copyFile closes fin and fout, so the source file can be deleted once
                         // the copy is complete.
                         long srcLength = file.length();
                         FileUtils.copyFile(fin, fout);
                         // The source is deleted only when the copy has exactly its length. For
                         // example, a 2048-byte source is removed only if the target is also 2048
                         // bytes, so a failed copy leaves the original in place.
                         if (new File(targetdirectory.getAbsolutePath() + File.separator + file.getName()).length() == srcLength) {
                             file.delete();
                         }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reached when opening the output fails after the input is open. copyFile
                        // never ran in that case, so fin is closed here instead.
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
    }

}
