package com.jalrilio.applock.ui.widget.lock;

import android.content.Context;

import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves and checks the lock pattern and the PIN. Each is kept as an MD5 hash in its own file in
 * the app's files directory (gesture.key, password.key), so both survive restarts and may exist
 * together; the unlock style decides which one a lock screen checks.
 */
public class LockPatternUtil {
    private static final String PATTERN_FILE = "gesture.key";
    private static final String PASSWORD_FILE = "password.key";

    private final File mPatternFile;
    private final File mPasswordFile;

    public LockPatternUtil(Context context) {
        File dir = context.getApplicationContext().getFilesDir();
        mPatternFile = new File(dir, PATTERN_FILE);
        mPasswordFile = new File(dir, PASSWORD_FILE);
    }

    /** Cells as digits row*3+column, e.g. the top row is "012". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            int b = string.charAt(i) - '0';
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return result;
    }

    public boolean savedPatternExists() {
        return mPatternFile.length() > 0;
    }

    public boolean savedPasswordExists() {
        return mPasswordFile.length() > 0;
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        write(mPatternFile, hash(patternToString(pattern)));
    }

    /** The quality argument is accepted for the callers' form; any PIN is stored the same way. */
    public void saveLockPassword(String password, int quality) {
        write(mPasswordFile, hash(password));
    }

    /** Cheap enough to run on every cell added: a partial pattern simply does not match. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return pattern != null && !pattern.isEmpty() && matches(mPatternFile, patternToString(pattern));
    }

    public boolean checkPassword(String password) {
        return password != null && matches(mPasswordFile, password);
    }

    private static boolean matches(File file, String secret) {
        byte[] stored = read(file);
        return stored != null && MessageDigest.isEqual(stored, hash(secret));
    }

    private static byte[] hash(String secret) {
        return StringUtils.getMd5Hash(secret).getBytes();
    }

    private static byte[] read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write " + file.getName(), e);
        }
    }
}
