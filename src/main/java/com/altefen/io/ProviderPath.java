/*
 * Builds paths to a fixed game folder inside a public external-storage directory, creates that
 * folder when it is missing, and makes File objects from a folder, base name and extension.
 * Callers pass a ProviderFilePath constant to fullpath, create the folder, then build the file
 * inside it.
 */
package com.altefen.io;

import android.os.Environment;

import java.io.File;

public class ProviderPath {
    public @interface ProviderFilePath {
        static final String IMAGE = Environment.DIRECTORY_PICTURES;
        static final String MOVIE = Environment.DIRECTORY_MOVIES;
    }

    private final static String GAMEFOLDER_NAME = "GHOSTBUSTERSWORLD";

    public static String fullpath(String filepath)
    {
        File dir = Environment.getExternalStoragePublicDirectory(filepath);
        return dir.getAbsolutePath() + "/" + GAMEFOLDER_NAME;
    }

    public static void CheckAndMakeDirectory(String path)
    {
        File dir = new File(path);
        if (dir.exists()) return;
        dir.mkdirs();
    }

    public static File CreateFile(String path, String filename, String extension)
    {
        // For example ("/a", "b", "png") gives "/a/b.png"; nothing is created on disk here.
        return new File(path+"/"+filename+"."+extension);
    }
}
