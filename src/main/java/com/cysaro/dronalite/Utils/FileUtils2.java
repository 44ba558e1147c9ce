/*
 * Provides static file helpers: copying a bundled asset tree to disk, reading, writing, copying
 * and moving files, measuring their size, deleting app databases, and two flags kept in the
 * default SharedPreferences. The stream-based helpers share copyStream, which pumps bytes but
 * leaves closing to the caller, so each caller closes its own streams through try-with-resources
 * or a finally block. Most methods report failure through a false or null result after logging
 * rather than by throwing.
 */
package com.cysaro.dronalite.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
    /**
     * Recursively copies an asset folder to toPath. Entries whose name contains a dot are copied
     * as files, and the others are treated as subfolders and recursed into. Each result is ANDed
     * into res, so one failed copy makes the whole call return false while the remaining entries
     * are still copied.
     */
    public static boolean copyAssetFolder(AssetManager assetManager,
                                          String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            (new File(toPath)).mkdirs();

            for (String filename : files)
                if (filename.contains(".")) {
                    res &= copyAsset(assetManager,
                            fromAssetPath + "/" + filename,
                            toPath + "/" + filename);
                } else {
                    res &= copyAssetFolder(assetManager,
                            fromAssetPath + "/" + filename,
                            toPath + "/" + filename);

                }
            return res;
        } catch (Exception e) {
            logError(e, "copyAssetFolder");
            return false;
        }
    }

    /**
     * Copies one asset; the FileOutputStream truncates any existing file at toPath, so an earlier
     * copy is overwritten. Returns false after logging if the asset cannot be opened or the target
     * cannot be written, for example when its folder is missing.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        try {
            try (InputStream in = assetManager.open(fromAssetPath)) {
                (new File(toPath)).createNewFile();
                try (OutputStream out = new FileOutputStream(toPath)) {
                    copyStream(in, out);
                    out.flush();
                }
            }
            return true;
        } catch (Exception e) {
            logError(e, "copyAsset");
            return false;
        }
    }



    /**
     * Pumps in to out in 1 KB chunks until read returns -1; neither stream is flushed or closed
     * here.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks; returns null after logging if the file
     * cannot be opened or read.
     */
    public static byte[] readFileBytes(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            return outputStream.toByteArray();
        }catch (IOException e) {
            logError(e, "convertFileToByteArray");
            return null;
        }
    }

    /**
     * Deletes each database file in the folder whose name contains the given text, compared
     * case-sensitively. The isDirectory check matters because listFiles returns null for a
     * non-directory.
     */
    public static void deleteDatabasesContaining(Context context, File file, String contains) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.getName().contains(contains))
                    context.deleteDatabase(child.getAbsolutePath());
            }
        }
    }

    public static void deleteDatabases(Context context, File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                // Each file is deleted unless its name starts with filedownloader.db, so companion
                // files such as filedownloader.db-journal are kept as well.
                if (!child.getName().startsWith("filedownloader.db")) {
                    context.deleteDatabase(child.getAbsolutePath());
                    Utils.logWithLevel("e", "Deleting Database:", child.getName());
                }
            }
        }
    }

    /**
     * apply writes to disk asynchronously, but a read right after sees the new value from the
     * in-memory preferences.
     */
    public static void setShowTrainingScreen(Context context, boolean needToShow) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("show_training_screen", needToShow);
        Ed.apply();
    }

    public static boolean getShowTrainingScreen(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the training screen shows until it is turned off.
        return sp.getBoolean("show_training_screen", true);
    }

    public static void setUserSignedIn(Context context, boolean isSiginedIn) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("user_signed_in", isSiginedIn);
        Ed.apply();
    }

    public static boolean isUserSignedIn(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install counts as signed out.
        return sp.getBoolean("user_signed_in", false);
    }

    private static void logError(Exception ex, String strOperation) {
        Utils.logException(ex, strOperation, "FileUtils");
    }

    /**
     * Moves by copy then delete: any existing target is deleted, the target folder is created, the
     * file is copied, and only then is the source deleted. If the copy fails, the exception is
     * logged, the source stays, and the old target is already gone.
     */
    public static void moveFile(String strPath, String sFileName, String strNewPath)
    {
        try
        {
            File toFile = new File(strNewPath + "/" + sFileName);

            if (toFile.exists()) {
                toFile.delete();
            }

            toFile = new File(strNewPath);

            if (!toFile.exists()) {
                toFile.mkdirs();
            }

            toFile = null;
            try (InputStream in = new FileInputStream(strPath + "/" + sFileName);
                 OutputStream out = new FileOutputStream(strNewPath + "/" + sFileName)) {
                copyStream(in, out);
                out.flush();
            }
            toFile = new File(strPath + "/" + sFileName);
            toFile.delete();
        }
        catch (FileNotFoundException ex)
        {
            Utils.logException(ex, "moveFile", "FileUtils");
        }
        catch (Exception e)
        {
            Utils.logException(e, "moveFile", "FileUtils");
        }
    }

    /**
     * Despite the name, files are moved through moveFile, so source files are deleted while the
     * emptied source folders remain. moveFile logs its own errors, so this still returns true
     * after a failed move; false comes only from an exception here, such as listFiles returning
     * null for a missing folder.
     */
    public static boolean copyFolder(String oldPath, String newPath)
    {
        try
        {
            File folder = new File(oldPath);
            File[] listOfFiles = folder.listFiles();

            for (File file : listOfFiles)
            {
                if (file.isDirectory())
                {
                    copyFolder(oldPath + "/" + file.getName(), newPath + "/" + file.getName());
                }
                else
                {
                    moveFile(oldPath, file.getName(), newPath);
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Returns null when the path is missing, is not a regular file, or cannot be read.
     */
    public static byte[] readFile(String fileNamepath)
    {
        byte[] fileData = null;
        try
        {
            File filecontent = new File(fileNamepath);
            if (filecontent.exists() && filecontent.isFile())
            {
                fileData = readFileBytes(filecontent);
            }
        }
        catch (Exception ex)
        {
            Utils.logException(ex, "fnReadFile", "FileUtils");
        }
        return fileData;
    }

    public static boolean writeFileText(String sFileName, String sContent, boolean bOverwrite)
    {
        boolean bWritten = false;
        try
        {
            // String.getBytes uses the platform default charset.
            bWritten = writeFileBytes(sFileName, sContent.getBytes(), bOverwrite);
        }
        catch (Exception ex)
        {
            Utils.logException(ex, "fnWriteFile : String", "FileUtils");
        }
        return bWritten;
    }

    /**
     * Returns false when the file exists and overwrite is off, or when the path is a folder.
     * Parent folders are not created, so a missing parent makes createNewFile throw, which is
     * logged and yields false.
     */
    public static boolean writeFileBytes(String sFileName, byte[] baContent, boolean bOverwrite)
    {
        boolean bWritten = false;
        try
        {
            File NewFile = new File(sFileName);
            if (NewFile.exists())
            {
                if (NewFile.isFile() && bOverwrite)
                {
                    NewFile.delete();
                    NewFile.createNewFile();
                }
                else
                {
                    return false;
                }
            }
            else
            {
                NewFile.createNewFile();
            }

            try (FileOutputStream outStream = new FileOutputStream(NewFile)) {
                outStream.write(baContent);
                outStream.flush();
            }

            bWritten = true;
        }
        catch (Exception ex)
        {
            Utils.logException(ex, "fnWriteFile : Bytes", "FileUtils");
        }
        return bWritten;
    }

    public static long getFileSize(String sFilePath) {
        // File.length returns 0 for a missing file, so a missing path reads as empty.
        return new File(sFilePath).length();
    }
    public static double getFileSizeMb(String sFilePath) {
        // Multiplying by 1.0 forces floating-point division: 1,572,864 bytes gives 1.5.
        return getFileSize(sFilePath) * (1.0) / (1024 * 1024);
    }

    /**
     * Copies one file using the same existence rules as writeFileBytes, and also returns false
     * when the source is missing.
     */
    public static boolean copyFile(String sFromFile, String sToFile, boolean bOverwrite)
    {
        boolean bCopied = false;
        File SourceFile = null;
        File DestFile = null;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            SourceFile = new File(sFromFile);
            DestFile = new File(sToFile);
            if (!SourceFile.exists())
            {
                return false;
            }
            if (DestFile.exists())
            {
                if (DestFile.isFile() && bOverwrite)
                {
                    DestFile.delete();
                    DestFile.createNewFile();
                }
                else
                {
                    return false;
                }
            }
            else
            {
                DestFile.createNewFile();
            }
            in = new FileInputStream(SourceFile);
            out = new FileOutputStream(DestFile);
            copyStream(in, out);
            // Set before the streams are closed, so a failure while flushing or closing in finally
            // only prints a stack trace and the result stays true.
            bCopied = true;
        }
        catch (FileNotFoundException fex)
        {
            Utils.logException(fex, "fnCopyFile", "FileUtils");
        }
        catch (Exception ex)
        {
            Utils.logException(ex, "fnCopyFile", "FileUtils");
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (out != null)
            {
                try
                {
                    out.flush();
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bCopied;
    }

    public static String stripFilePrefix(String sPath)
    {
        if (sPath != null)
        {
            if (sPath.startsWith("file://"))
            {
                sPath = sPath.substring("file://".length());
            }
        }
        return sPath;
    }
}
