/*
 * Static helpers for alarms and voice recordings. They compute times offset from now, release
 * media objects without throwing, and turn stored repeat-day digit strings into Chinese weekday
 * labels and selection arrays. They also drive vibration and zip or unzip a recording under
 * AppUtil.RECORDING_PATH. The only shared state is the repeats label table, whose indices define
 * the repeat-digit encoding used by both transformToWeek and setRepeatSelected.
 */
package com.talledex.zjjk.utils;

import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AlarmUtil {

    /***
     *
     * @param delayInSecs 延迟秒数
     * @return
     */
    static public Calendar getTimeAfterInSecs(int delayInSecs) {
        // Calendar.add carries into minutes, hours and days; e.g. 90 gives a moment one minute
        // thirty seconds from now, and a negative value moves back in time.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, delayInSecs);
        return cal;
    }

    static public void killMediaPlayer(MediaPlayer mp) {
        // A null player is ignored, and exceptions from release are printed rather than rethrown,
        // so the caller's remaining cleanup still runs.
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void killMediaRecorder(MediaRecorder mr) {
        if (mr != null) {
            try {
                mr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The index is the repeat code: 0 means every day, 1 to 7 mean Sunday through Saturday, and 8
     * means once.
     */
    public static final String[] repeats = {"每天", "周日", "周一", "周二", "周三", "周四", "周五", "周六", "一次"};

    static public String transformToWeek(String weeks) {
        String tmp = new String(weeks);
        // Replaces each digit 0 to 8 with its label; labels contain no digits, so later passes
        // never rewrite earlier output. For example, "135" becomes "周日周二周四", while digit 9 and
        // other characters are left as they are.
        for (int i = 0; i < 9; i++) {
            tmp = tmp.replace(String.valueOf(i), repeats[i]);
        }

        return tmp;
    }

    static public void setRepeatSelected(String repeat[], boolean[] selected, String[] weeks, String[] weekName, String[] weekNum) {
        for (int i = 0; i < repeat.length; i++) {
            // Each entry must be a digit string. Code 8 ("once") is skipped, and any other value
            // indexes all three output arrays, which therefore need at least 8 elements. For
            // example, "3" sets selected[3], copies weeks[3] into weekName[3] and stores "3" in
            // weekNum[3].
            int ww = Integer.parseInt(repeat[i]);
            if (ww == 8)
                continue;
            selected[ww] = true;
            weekName[ww] = weeks[ww];
            weekNum[ww] = String.valueOf(ww);
        }
    }

    public static void vibrate(Activity act, long milliseconds) {
        Vibrator vib = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibrate(Activity act, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 makes the pattern loop from pattern[1], leaving out the leading delay at
        // pattern[0], until cancelled; -1 plays the pattern once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    public static String compressionSingleFile(String audioFileName) {
        InputStream is = null;
        ZipOutputStream out = null;

        // The current milliseconds make each call's archive name distinct; the archive holds a
        // single entry named "audio.3gpp".
        String zipName = "audio" + System.currentTimeMillis() + ".zip";
        String compFileName = AppUtil.RECORDING_PATH + zipName;
        try {
            out = new ZipOutputStream(new FileOutputStream(compFileName));
            ZipEntry ze = new ZipEntry("audio.3gpp");
            out.setComment("audioFile");
            out.putNextEntry(ze);

            is = new FileInputStream(audioFileName);
            // Copies one byte per read/write call with no buffering, so time grows directly with
            // the recording's size.
            int curByte = is.read();
            while (curByte != -1) {
                out.write(curByte);
                curByte = is.read();
            }
            out.flush();

            // The return value is computed here, but finally still runs and closes both streams,
            // which finishes the zip archive before the caller can use the path. Any exception is
            // printed and the method returns null.
            return compFileName;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean extractFile(String compFileName, String audioFileName) {
        ZipFile zipFile = null;
        ZipInputStream zis = null;
        InputStream is = null;
        OutputStream out = null;

        try {
            File zipFileObj = new File(compFileName);
            // The archive is opened twice: ZipInputStream only enumerates the entries, and ZipFile
            // supplies each entry's content.
            zipFile = new ZipFile(zipFileObj);

            zis = new ZipInputStream(new FileInputStream(zipFileObj));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Every entry is written to the same audioFileName, and each new FileOutputStream
                // truncates it, so the file ends up holding the last entry's bytes. An archive
                // from compressionSingleFile has exactly one entry.
                File audioFileObj = new File(audioFileName);
                // Missing parent directories are created first, so opening the output stream does
                // not fail for a not-yet-existing folder.
                if (!audioFileObj.getParentFile().exists()){
                    audioFileObj.getParentFile().mkdirs();
                }
                out = new FileOutputStream(audioFileObj);
                is = zipFile.getInputStream(entry);
                int curByte = is.read();
                while (curByte != -1) {
                    out.write(curByte);
                    curByte = is.read();
                }
            }

            // Returns true once all entries are copied, including for an archive with no entries,
            // where no file is written; any exception yields false.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean delFile(String filePath) {
        // Returns false both when the file does not exist and when the deletion fails.
        boolean deleted = false;

        File file = new File(filePath);
        if (file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);

        return file.exists();
    }

}
