/*
 * Keeps downloaded audio in an "audiocache" folder under the app's cache directory. External
 * storage is preferred when it is mounted or built in, and the internal cache is the fallback.
 * Lookups match a URL to a cached file by its last path segment. checkOutData prunes files whose
 * modification time is more than 15 days from now.
 */
package com.wellavex.xueshenggongkaike.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AudioDiskCacheUtil
{
	// 默认缓存时间15天
	private static long outDataTime = 15 * 24 * 3600 * 1000;


	public static void checkOutData(Context context)
	{
		// getAudioCacheDir creates the folder if it is missing, so the directory check below
		// normally passes.
		File cacheDir = new File(getAudioCacheDir(context));
		long currentTime = System.currentTimeMillis();
		File[] files;
		long size;
		if (cacheDir.isDirectory())
		{
			files = cacheDir.listFiles();
			size = files.length;
		}
		else
		{
			return;
		}

		for (int i = 0; i < size; i++)
		{
			if (!files[i].isFile())
			{
				// 如果不是文件，不需要查看时间
				continue;
			}

			long time = files[i].lastModified();
			// Because of Math.abs, a file stamped more than 15 days in the future is deleted too.
			if (Math.abs(currentTime - time) > outDataTime)
			{
				files[i].delete();
			}
		}
	}


	public static String getAudioCacheDir(Context context)
	{
		String path;

		path = getDiskCacheDir(context).getAbsolutePath();
		path = path + File.separator + "audiocache" + File.separator;

		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return path;
	}


	public static File getDiskCacheDir(Context context)
	{
		String path;

		// The internal cache is used only when external storage is unmounted and removable.
		if (("mounted".equals(Environment.getExternalStorageState())) || !isExternalStorageRemovable())
		{
			path = getExternalCacheDir(context).getPath();
		}
		else
		{
			path = context.getCacheDir().getPath();
		}

		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		return dir;
	}

	@TargetApi(9)
	public static boolean isExternalStorageRemovable()
	{
		if (hasGingerbread())
		{
			return Environment.isExternalStorageRemovable();
		}

		return true;
	}

	public static boolean hasGingerbread()
	{
		return Build.VERSION.SDK_INT >= 9;
	}

	public static boolean hasFroyo()
	{
		return Build.VERSION.SDK_INT >= 8;
	}

	public static String getFileName(String path)
	{
		// String.split drops trailing empty pieces, so "a/b/" yields "b", while "/" yields no
		// pieces and returns "".
		String[] parts = path.split("/");
		int length = parts.length;
		if (length > 0)
		{
			return parts[(parts.length - 1)];
		}

		return "";
	}

	@TargetApi(8)
	private static File getExternalCacheDir(Context context)
	{
		if (hasFroyo())
		{
			return context.getExternalCacheDir();
		}

		String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	/**
	 * 根据url判断是否在存在，存在返回本地地址
	 */
	public static String isCache(Context context, String url)
	{
		String urlFileName = getFileName(url);

		if (!"".equals(urlFileName))
		{
			File file = new File(getAudioCacheDir(context));

			if (file.isDirectory())
			{
				File[] files = file.listFiles();
				int size = files.length;

				for (int j = 0; j < size; j++)
				{
					String filePath = files[j].getAbsolutePath();
					if (urlFileName.equals(getFileName(filePath)))
					{
						return filePath;
					}
				}
			}
		}

		return "";
	}

	/**
	 * 重命名文件名
	 */
	public static void renameFileName(String oldFilePath, String newFilePath)
	{
		File file = new File(oldFilePath);

		if (file.isFile())
		{
			if (file.exists())
			{
				file.renameTo(new File(newFilePath));
			}
		}
	}
}
