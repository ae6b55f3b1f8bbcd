/*
 * Creates directories and files under Constant.cachedir, streams an InputStream into a new file
 * there, and copies a file between any two paths. Every cache path is formed by plain string
 * concatenation, so the arguments must carry their own separators.
 */
package com.evvaro.utils;

import com.evvaro.constants.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static FileUtils instance = null;

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static FileUtils newInstance() {
		if (instance == null)
			instance = new FileUtils();

		return instance;
	}
	/**
	 * 在缓存目录下创建文件
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File creatSDFile(String filename) throws IOException {
		File file = new File(Constant.cachedir + filename);
		// createNewFile leaves an existing file untouched, and its result is ignored, so an
		// existing file is returned as it is.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建文件目录
	 * 
	 * @param dirName
	 * @return
	 */
	public static File creatSDDir(String dirName) {
		File cacheDir = new File(Constant.cachedir);
		// mkdir creates a single level, so the cache directory is made first. A dirName with
		// several levels needs its parents to exist already.
		cacheDir.mkdir();
		File dir = new File(Constant.cachedir + dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断该文件是否存在
	 * 
	 * @param uri
	 * @return
	 */
	public static boolean isFileExist(String uri) {
		File file = new File(Constant.cachedir + uri);
		return file.exists();
	}

	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// path acts as both the directory and the file-name prefix. For example, path "img/"
			// with fileName "a.jpg" creates cachedir+"img/" and writes cachedir+"img/a.jpg".
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			BufferedInputStream binput = new BufferedInputStream(input);
			BufferedOutputStream bout = new BufferedOutputStream(output);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = binput.read(buffer)) != -1)
				bout.write(buffer, 0, count);
			bout.flush();
			// Closing the buffered wrapper also closes the caller's input stream.
			binput.close();
			bout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// I/O errors are only printed. The result is null if the file was never created.
		return file;
	}
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0; // 读取的字节数
			File oldfile = new File(oldPath);
			// These paths are used exactly as given, not under the cache directory.
			// FileOutputStream truncates an existing target before writing.
			File newfile = new File(newPath);
			InputStream inStream = new FileInputStream(oldfile); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newfile);
			byte[] buffer = new byte[10240];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
