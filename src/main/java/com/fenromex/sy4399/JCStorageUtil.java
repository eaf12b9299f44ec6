/*
 * Finds a writable storage root and the game's working directory on it, and reports free space in
 * roughly megabytes for the app-private and external areas. The first getInstance call runs init,
 * which fills the static path and size fields once. The getters only return those cached values,
 * so later storage changes are not seen through them. getGameDir and getDCIMPath build on the
 * cached SD path, while getStoragePath and getStoragePathMemSize probe the file system each time
 * they run. The delete helpers are separate recursive or keyword-based cleanups over java.io.File.
 */
package com.fenromex.sy4399;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Scanner;

public class JCStorageUtil {
    /**
     * Ends with "/" once init finishes, or is null when no usable storage root was found;
     * getGameDir and getDCIMPath append names directly to it.
     */
    private static String SDCardPath;
    private static int SDCardFreeSize;
    private static String AppDataPath;
    private static int AppDataFreeSize;
    private static String DCIMPath;

    private static Context sContext;

    /**
     * Set to the package name in init, and used both as the private data folder name and as the
     * game folder name under the SD path.
     */
    private static String GAMEROOT_DIRNAME = "";
    private static final String GAMEVERSION_FILENAME = "version.txt";
    private static JCStorageUtil INSTANCE = null;
    private String mGameDir = "";

    private JCStorageUtil(Context context) {
        init(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static JCStorageUtil getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new JCStorageUtil(context);
        }
        return INSTANCE;
    }

    public static JCStorageUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new JCStorageUtil(JCNativeJava.getGameActivity());
        }
        return INSTANCE;
    }

    /**
     * Ignores the value cached in init and re-reads free space on each call, cast down to int.
     */
    public static int getSDCardMemSize() {
        JCNativeJava.log("getSDCardMemSize!!!!!");
        return (int) getInstance().getStoragePathMemSize();
    }

    /**
     * Order matters here: the size is measured while SDCardPath still lacks its trailing "/".
     * getStoragePathMemSize reads that field, so it measures the path just found instead of
     * searching again.
     */
    private void init(Context context) {
        sContext = context;
        DCIMPath = "";
        GAMEROOT_DIRNAME = context.getPackageName();

        SDCardPath = getStoragePath();
        SDCardFreeSize = (int) getStoragePathMemSize();
        if (SDCardPath != null) {
            SDCardPath += "/";
        }
        AppDataPath = getAppDataRomPath();
        AppDataFreeSize = (int) getAppDataPathMemSize();
        if (AppDataPath != null) {
            AppDataPath += "/";
        }
    }

    public String getSDCardPath() {
        return SDCardPath;
    }

    public int getSDCardFreeSize() {
        return SDCardFreeSize;
    }

    public String getAppDataPath() {
        return AppDataPath;
    }

    public int getAppDataFreeSize() {
        return AppDataFreeSize;
    }

    /**
     * Returns null when StatFs rejects the path, and calculateSizeInMB turns that into 0.
     */
    private StatFs getStatFs(String path) {
        StatFs stat = null;
        try {
            System.out.println("j##getStatFs"+ path);
            stat = new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stat;
    }

    @SuppressWarnings("deprecation")
	private long calculateSizeInMB(StatFs stat) {
        if (stat != null) {
            long blocks = stat.getAvailableBlocks() / 1000;
            long blockSize = stat.getBlockSize() / 1000;
            return blocks * blockSize;
        } else {
            return 0;
        }
    }

    private long getAvailableExternalMemorySize(String path) {
        StatFs stat = getStatFs(path);
        return calculateSizeInMB(stat);
    }

    /**
     * getDir creates the folder if it is missing; the returned path has no trailing slash.
     */
    public String getAppDataRomPath() {
        return sContext.getDir(GAMEROOT_DIRNAME, Context.MODE_PRIVATE).getAbsolutePath();
    }

    private long getAppDataPathMemSize() {
        return getAvailableExternalMemorySize(getAppDataRomPath());
    }

    /**
     * A null path, a missing path, a plain file or a read-only directory all give false.
     */
    public boolean checkDirCanUse(String dir) {
        if (dir != null) {
            File path = new File(dir);

            if (path.exists() && path.isDirectory() && path.canWrite()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only direct children are examined. A child is deleted when its absolute path contains key or
     * ".md5" anywhere, parent folder names included, and File.delete leaves non-empty subfolders
     * in place.
     */
    public void deleteUpdateFile(File delete_dir, String key) {
        if (delete_dir.exists()) {
            if (delete_dir.isDirectory()) {
                File[] childrenFiles = delete_dir.listFiles();

                if (childrenFiles != null && childrenFiles.length > 0) {
                    for (File file : childrenFiles) {

                        if (file.getAbsolutePath().indexOf(key) != -1 || file.getAbsolutePath().indexOf(".md5") != -1) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same matching as deleteUpdateFile, without the ".md5" rule.
     */
    public void deleteFileWithKeyword(File delete_dir, String key) {
        if (delete_dir.exists()) {
            if (delete_dir.isDirectory()) {
                File[] childrenFiles = delete_dir.listFiles();

                if (childrenFiles != null && childrenFiles.length > 0) {
                    for (File file : childrenFiles) {
                        if (file.getAbsolutePath().indexOf(key) != -1) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes depth first so that each directory is already empty when its own delete runs; failed
     * deletes are ignored.
     */
    public void deleteFile(File delete_file) {
        if (delete_file.exists()) {
            if (delete_file.isFile()) {
                delete_file.delete();
            } else if (delete_file.isDirectory()) {
                File[] childrenFiles = delete_file.listFiles();

                if (childrenFiles != null && childrenFiles.length > 0) {
                    for (File file : childrenFiles) {
                        deleteFile(file);
                    }
                    delete_file.delete();
                } else {
                    delete_file.delete();
                }
            }
        }
    }

    /**
     * With P as SD path plus package name, a writable P0..P4 holding version.txt wins, and P
     * itself is then removed. Otherwise P is created, falling back to the first numbered P0..P4
     * that can be newly made and written. Returns the choice with a trailing separator, or "" when
     * it is not a writable directory.
     */
    public String getGameDir() {
        // Set it as SDCard
        mGameDir = getSDCardPath();
        int free_size = getSDCardFreeSize();

        // With no SD path or zero free megabytes, the probing is skipped and only the final check
        // decides the result.
        if (mGameDir != null && free_size > 0) {
            mGameDir += GAMEROOT_DIRNAME;

            File tempGameDir = new File(mGameDir);
            boolean hasOtherDir = false;

            for (int i = 0; i < 5; i++) {
                String testDir = mGameDir  + String.valueOf(i);
                File testFile = new File(testDir);

                if (testFile.exists() && testFile.isDirectory() && testFile.canWrite()) {
                    File testVer = new File(testDir + File.separator + GAMEVERSION_FILENAME);

                    if (testVer.exists()) {
                        // Wipes the unnumbered folder recursively, so only the numbered one with a
                        // version file remains.
                        if (tempGameDir.exists()) {
                            deleteFile(tempGameDir);
                        }
                        hasOtherDir = true;
                        mGameDir = testDir;
                        tempGameDir = testFile;
                        break;
                    }
                }
            }

            // Set the real game dir
            if (!tempGameDir.exists() && !hasOtherDir) {
                tempGameDir.mkdir();

                if (!tempGameDir.exists() || !tempGameDir.isDirectory() || !tempGameDir.canWrite()) {
                    for (int i = 0; i < 5; i++) {
                        String testDir = mGameDir + String.valueOf(i);
                        File testFile = new File(testDir);

                        // Only names that do not exist yet are tried, so an existing numbered
                        // folder without version.txt is not reused.
                        if (!testFile.exists()) {
                            testFile.mkdirs();
                            if (testFile.exists() && testFile.isDirectory() && testFile.canWrite()) {
                                mGameDir = testDir;
                                break;
                            }
                        }
                    }
                }
            }
        }

        mGameDir += File.separator;

        Log.i("cocos2d-x debug info", "GameDir = " + mGameDir);

        if (checkDirCanUse(mGameDir)) {
            return mGameDir;
        } else {
            return "";
        }
    }

    /**
     * The result is cached in the static field after the first call; init resets it to "".
     */
    public String getDCIMPath() {
        if (DCIMPath.length() > 0) {
            return DCIMPath;
        }

        // Fallback order is the public DCIM folder, then SD path plus "DCIM/", then the SD path
        // itself, then "".
        File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        if (dcimFile.exists() && dcimFile.isDirectory()) {
            DCIMPath = dcimFile.getAbsolutePath() + "/";
        } else {
            // Not exist, try the default dcim
            if (SDCardPath != null && SDCardPath.length() > 0) {
                String defaultPath = SDCardPath + "DCIM/";
                File deFile = new File(defaultPath);

                if (deFile.exists() && deFile.isDirectory()) {
                    DCIMPath = defaultPath;
                    return DCIMPath;
                }
            }

            DCIMPath = SDCardPath != null ? SDCardPath : "";
        }

        return DCIMPath;
    }

    @SuppressWarnings("resource")
	private String getStoragePath() {
        String ret = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (!checkDirCanUse(ret)) {
            // Try to load from fstab
            Scanner scanner = null;

            try {
                scanner = new Scanner(new File("/system/etc/vold.fstab"));
                String s;

                while (scanner.hasNext()) {
                    s = scanner.nextLine();

                    // Takes the third space-separated token and cuts it at the first ":", so
                    // "dev_mount sdcard /mnt/sdcard:auto 20" yields "/mnt/sdcard"; paths
                    // containing "usb" are skipped. A missing file or a line with fewer than three
                    // tokens throws, which ends the fstab scan and falls through to the directory
                    // search.
                    if (s.startsWith("dev_mount")) {
                        String[] lineElements = s.split(" ");
                        String element = lineElements[2];

                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        }

                        if (!element.contains("usb")) {
                            if (checkDirCanUse(element)) {
                                ret = element;
                                return ret;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }

            // Reached when fstab gave nothing; resetting here makes a failed search return null
            // rather than the unusable primary path.
            ret = null;

            // If it is null, search it manually
            File storage = new File("/mnt/");
            String[] names;

            if (storage.isDirectory()) {
                names = storage.list();
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].indexOf("sdcard") != -1 || names[i].indexOf("SDCard") != -1 || names[i].indexOf("SDCARD") != -1 || names[i].indexOf("SdCard") != -1) {
                        String candidate = new File(storage, names[i]).getAbsolutePath();
                        if (checkDirCanUse(candidate)) {
                            ret = candidate;
                            return ret;
                        }
                    }
                }
            }

            storage = new File("/storage/");
            if (storage.isDirectory()) {
                names = storage.list();
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].indexOf("sdcard") != -1 || names[i].indexOf("SDCard") != -1 || names[i].indexOf("SDCARD") != -1 || names[i].indexOf("SdCard") != -1) {
                        String candidate = new File(storage, names[i]).getAbsolutePath();
                        if (checkDirCanUse(candidate)) {
                            ret = candidate;
                            return ret;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Uses the cached SD path when it is set, otherwise searches again; returns 0 when no path is
     * found or StatFs fails.
     */
    public long getStoragePathMemSize() {
        long ret = 0;
        String storagePath = SDCardPath;
        if (storagePath == null) {
            storagePath = getStoragePath();
        }

        if (storagePath != null) {
            ret = getAvailableExternalMemorySize(storagePath);
        }

        return ret;
    }
}
