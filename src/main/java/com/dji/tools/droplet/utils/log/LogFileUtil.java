/*
 * Appends timestamped text entries to a log file and finds the storage root that file lives under.
 * saveLog builds the directory through getLogDirectory and getBaseDirectory. getBaseDirectory uses
 * getExternalStorageRoot, which prefers mounted primary external storage and otherwise tries each
 * mount point listed in vold.fstab that accepts a test folder. If no root is found, it falls back
 * to the app's internal files directory. appendToFile is synchronized on the class, so concurrent
 * saves write whole entries one after another. readFileAsString joins a file's lines with spaces,
 * which is what lets findMountPoints split the fstab text on single spaces.
 */
package com.dji.tools.droplet.utils.log;

import android.os.Environment;

import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 日志文件处理工具类
 */
public class LogFileUtil {

    private static String logFileName = "ErrLog.txt";
    private static String appDirName = "ExampleCo";

    public static String getLogDirectory() {
        // The path is base, then appDirName, then the package name. It reads
        // MyApplication.instance directly, so the application must exist before a log is saved. If
        // the base is "", the result starts with the separator and points at the filesystem root.
        return getBaseDirectory()+ File.separator+ appDirName + File.separator + MyApplication.instance.getPackageName();
    }

    public static void saveLog(String content) {
        // Every call writes one entry to the same logFileName; failures are logged inside
        // appendToFile and never reach the caller.
        appendToFile(content, getLogDirectory(), logFileName);
    }

    /**
     * 将内容以追加的方式保存到文件中
     */
    public static synchronized void appendToFile(String content, String directory, String filename) {
        RandomAccessFile raf = null;
        String time = "";
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                // mkdirs also creates missing parents; if it fails the entry is dropped.
                if (!dir.mkdirs()) {
                    DebugLog2.w("文件夹:" + dir.getName() + "创建失败");
                    return;
          
                }
                DebugLog2.w("文件夹:" + dir.getName() + "创建成功");
            }
            File file = new File(directory + File.separator + filename);
            if (!file.exists()) {
                DebugLog2.i("Create the file:" + file.getName());
                if (!file.createNewFile()) {
                    DebugLog2.w("文件:" + file.getName() + "创建失败");
                    return;
                }
                DebugLog2.w("文件:" + file.getName() + "创建成功");
  
            }
            // Opening read-write and seeking to the current length makes the write an append
            // rather than an overwrite.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length());
            // Each entry is the current time, then "=>", the content and a blank line, so
            // consecutive entries are separated by an empty line; getBytes uses the platform
            // default charset.
            time = FormatUtils.getCurrentTime();
            time += "=>";
            content += "\n\n";
            raf.write((time+content).getBytes());
            raf.close();
            DebugLog2.i(time + content + "保存到文件:/" + file.getName());
        } catch (FileNotFoundException e) {
            DebugLog2.w("saveToFile(String content,String directory, String filename) occur an exception");
            DebugLog2.e(e);
            DebugLog2.w("saveToFile occur an exception");
        } catch (Exception e) {
            DebugLog2.w("saveToFile(String content,String directory, String filename) occur an exception");
            DebugLog2.e(e);
            DebugLog2.w("saveToFile occur an exception");
        } finally {
            // Closes the file when an exception skipped the close after the write.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    DebugLog2.e(e);
                }
            }
        }
  
    }

    /**
     * 获取外部存储的根路径
     */
    public static String getExternalStorageRoot() {
        /** 1,系统有默认的外存,返回默认外存的路径 */
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // A mounted primary storage is returned without testing whether it is writable.
            File sdcardDir = Environment.getExternalStorageDirectory();
            return new File(sdcardDir.getAbsolutePath()).getAbsolutePath();
 
        } else {
            /** 2,扫描系统的存储点,找到可挂载的存储点,并在其上创建指定目录 */
            ArrayList<String> list = findMountPoints();
            // root stays null until a mount point passes the probe, and a failing point resets it
            // to null so a later one can be tried.
            String root = null;
            for (String rootStr : list) {
                File path = new File(rootStr);
                if (path.isDirectory() && path.canWrite()) {
                    /** 新建一个用于访问的文件夹试试,如果可以的话,表示这个存储点有效 */
                    root = path.getAbsolutePath();
                    // The timestamp in the probe folder name keeps it from matching an existing
                    // folder, because mkdirs returns false for a folder that already exists and
                    // that point would then be rejected.
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    String date = format.format(new Date());
                    File test = new File(root,"test_"+date);
                    if (test.mkdirs()) {
                        //创建目录成功,外存存在
                        test.delete();
                        break;
                    }else{
                        //创建目录失败,该存储点无效
                        root = null;
                    }
 
                }
            }
            /** 3,还找不到,就返回null吧 */
            return root != null ? new File(root).getAbsolutePath() : null;
        }
 
    }
 
    /**
     * 获取所有的系统存储点
     */
    private static ArrayList<String> findMountPoints() {
        ArrayList<String> list = new ArrayList<String>();
        // If this file is absent or not a regular file, readFileAsString returns null and the list
        // stays empty.
        String s = readFileAsString("/system/etc/vold.fstab");
        if (s == null || s.length() == 0) {
            return list;
        }
        // The lines were joined with spaces, so a mount path is taken as the token two places
        // after "dev_mount". For example, "dev_mount sdcard /mnt/sdcard auto" adds "/mnt/sdcard"
        // when that path exists.
        String[] tokens = s.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].contains("dev_mount")) {
                if (new File(tokens[i + 2]).exists()) {
                    list.add(tokens[i + 2]);
                }
            }
        }
        return list;
    }
 
    /**
     * 将一个文件转换为字符串
     *
     * @param filePath 欲转换的文件路径
     * @return 转换后的字符串
     */
    @SuppressWarnings({"resource"})
    public static String readFileAsString(String filePath) {
        // Returns null when the path is not an existing regular file and "" for an empty file.
        // Otherwise each line is followed by one space, with line terminators dropped. A read
        // error prints a stack trace and returns whatever was read so far.
        String result = null;
        File file = new File(filePath);
        if (null == file || !file.isFile()) {
            return result;
        }
        result = "";
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferReader = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(file));
            bufferReader = new BufferedReader(inputStreamReader);
            String lineTxt = "";
            while ((lineTxt = bufferReader.readLine()) != null) {
                result += lineTxt + " ";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferReader) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Order of preference is the external root, then the app's internal files dir, then "".
     * getExternalStorageRoot is called twice, so the mount-point scan can run twice.
     */
    private static String getBaseDirectory() {
        String baseDirectory = "";
        if (LogFileUtil.getExternalStorageRoot() != null) {
            baseDirectory = LogFileUtil.getExternalStorageRoot();
        } else if (MyApplication.instance != null) {
            baseDirectory = MyApplication.instance.getFilesDir().getAbsolutePath();
        } else {
            DebugLog2.w("SD卡不存在");
        }
        return baseDirectory;
    }

  
}
