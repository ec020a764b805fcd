/*
 * File-system helpers that create files and directories, measure sizes and delete. Creating and
 * measuring run on the calling thread and report through return values. The three delete methods
 * check their input on the calling thread and then delete on a newly started thread, so they
 * return before anything is removed and give no result.
 */
package cn.evrivo.tianfutv.core.utils;

import android.text.TextUtils;

import cn.evrivo.tianfutv.core.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * 对文件的操作的工具类
 */

public class FileUtil {

	/**
	 * 根据文件全路径创建文件（会检测并创建目录）
	 * @param pathName 文件全路径
	 * @throws IOException 创建文件失败抛出IO异常
	 * @return 创建成功返回true，文件已存在返回true，创建失败返回false
	 */
	public static boolean createFile(String pathName) throws IOException {
		File file = new File(pathName);
		boolean makeOk = createDirectory(file.getParent());
		// Short-circuit order: the file is created only if its parent directory exists or was just
		// made, and an existing file counts as success; an IOException from createNewFile is
		// passed to the caller.
		return makeOk && (file.exists() || file.createNewFile());
	}

	/**
	 * 创建目录（可以创建多级目录）
	 * @param path 全文件路径
	 * @return 创建成功返回true，目录已存在返回true，创建失败返回false
	 */
	public static boolean createDirectory (String path) {
		File dirPath = new File(path);
		// mkdirs creates every missing level, e.g. a/b/c when only a exists.
		return dirPath.exists() || dirPath.mkdirs();
	}

	/**
	 * 获取指定文件或目录大小，如果是目录则计算目录下所有存储内容大小
	 * @param path 文件路径
	 * @return 返回文件或目录下所有内容的大小（byte）
	 */
	public static long getFileOrDirectorySize (String path) {
		long size = 0;
		if (path != null) {
			File f = new File(path);
			if (f.exists()){
				if (f.isDirectory()) {
					// A directory is measured one level deep: the getFileSize result for each
					// direct entry is added up.
					File fa[] = f.listFiles();
					for (File file : fa) {
						size += getFileSize(file);
					}
				} else {
					size = getFileSize(f);
				}
			}
		}
		// A null or missing path gives 0.
		return size;
	}

	/**
	 * 获取文件大小
	 * @param f 文件对象
	 * @return 返回文件大小
	 */
	private static long getFileSize(File f) {
		long size = 0;
		if(f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				FileChannel fc = fis.getChannel();
				// The channel reports the file's current length in bytes; on IOException the error
				// is logged and 0 is returned.
				size = fc.size();
			} catch (IOException e1) {
				L.e(e1);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						L.e(e);
					}
				}
			}

		}
		return size;
	}

	/**
	 * 删除指定路径的文件
	 * @param fullPath 文件全路径
	 */
	public static void deleteFile(final String fullPath) {
		if (!TextUtils.isEmpty(fullPath))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					File file = new File(fullPath);
					if (file.exists())
					{
						file.delete();
					}
				}
			}).start();
		}
	}

	/**
	 * 删除多个文件
	 * @param listFullPath 文件全路径的集合
	 */
	public static void deleteFiles(final List<String> listFullPath)
	{
		if (null != listFullPath && !listFullPath.isEmpty())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The list is iterated on the background thread after this method has
					// returned; null or empty entries are skipped.
					for (String fullPath : listFullPath)
					{
						if (!TextUtils.isEmpty(fullPath))
						{
							File file = new File(fullPath);
							if (file.exists())
							{
								file.delete();
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 删除指定目录及目录下的所有内容
	 * @param dirFullPath 目录全路径
	 */
	public static void deleteAll(final String dirFullPath) {
		if (!TextUtils.isEmpty(dirFullPath))
		{
			final File file = new File(dirFullPath);
			// Only an existing directory is handled; a path to a plain file is ignored.
			if (file.exists() && file.isDirectory())
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						deleteDir(file);
					}
				}).start();
			}
		}
	}

	/**
	 * 递归删除目录及目录下所有内容
	 * @param dir 要删除的目录
	 * @return 删除成功返回true，删除失败返回false
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Children are deleted depth-first, and the first failure stops the walk with false,
			// leaving the remaining entries and this directory in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// A directory is deleted only once it is empty; for a plain file this is the only step.
		return dir.delete();
	}

}
