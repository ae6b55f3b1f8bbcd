package com.evvaro.constants;

import android.os.Environment;

/**
 * 应用常量
 */
public class Constant {
	/** 下载缓存目录（安装包等），在外部存储上，以分隔符结尾 */
	public static String cachedir = Environment.getExternalStorageDirectory().getPath() + "/zuijingxi/cache/";
	/** 头像临时图片目录，相机也要写入，在外部存储上，以分隔符结尾 */
	public static String LOCALTEMPIMGDIR = Environment.getExternalStorageDirectory().getPath() + "/zuijingxi/img/";
}
