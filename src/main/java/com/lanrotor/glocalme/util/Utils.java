/*
 * Static helpers for an Android app: checking external storage and creating folders on it,
 * null-or-empty tests, screen metrics and dp/sp to pixel conversion, showing and hiding the soft
 * keyboard, gzip text file write and read, decimal rounding, date text formatting, and turning
 * traffic amounts into text with a unit. No state is kept and no call order is required. A few
 * methods build on others: getExternalStoragePath and initExternalDir use isExternalStorageEnable,
 * dp2sp2px uses sp2px, and the String overload of flowUnitConversion parses and hands off to the
 * double one. All unit text is formatted by StringUtils.processAmountFormat.
 */
package com.lanrotor.glocalme.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrotor.glocalme.constant.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 通用的方法
 *
 */
public class Utils {
	/**
	 * Indexed by the zero-based month from Date.getMonth in getDateTime, so index 0 is January and
	 * the array must keep twelve entries in calendar order.
	 */
	public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July",
			"Aug", "Sept", "Oct", "Nov", "Dec"};

	/**
	 * 返回 扩展存储区目录
	 */
	public static File getExternalStorageDir() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 返回 扩展存储区应用目录
	 *
	 * @return 内存不存在时返回应用缓存目录
	 */
	public static String getExternalStoragePath() {
		// When storage is not mounted a fixed internal path is returned instead, so callers get a
		// non-null string either way.
		if (!isExternalStorageEnable()) return "/data/data/com.lanrotor.econnection/caches/";
		return getExternalStorageDir().getAbsolutePath();
	}

	/**
	 * 返回 SD卡满还是没有卡
	 */
	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	/**
	 * 返回 是否存在SD卡文件可读写状态
	 */
	public static boolean isExternalStorageEnable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable; read-only, removed or shared storage all give
		// false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断列表是否为空
	 */
	public static boolean isEmpty(List<? extends Object> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 判断集合是否为空
	 */
	public static boolean isEmpty(Set<? extends Object> sets) {
		return sets == null || sets.isEmpty();
	}

	/**
	 * 判断集合是否为空
	 */
	public static boolean isEmpty(Map<? extends Object, ? extends Object> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(String str) {
		// TextUtils.isEmpty treats null and "" as empty, but a string of spaces is not empty.
		return TextUtils.isEmpty(str);
	}

	/**
	 * 判断字符串是否是数字串
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) return false;
		// The pattern allows zero or more ASCII digits and matches() needs the whole string to
		// fit, so "0123" passes while "-1", "1.5" or " 12" fail; "" would also match, which is why
		// the check above rejects it first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取屏幕宽度像素
	 */
	public static int getSceenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度像素
	 */
	public static int getSceenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取与设备独立像素之间的逻辑密度系数
	 */
	public static float getSceenDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * dip转像素px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 10dp at density 2.75
		// is 27.5 + 0.5 = 28.0, giving 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * dp转像素px
	 */
	public static float dp2px(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 参数1:转换大小类型；参数2:值大小；参数3:当前手机信息，获取手机的density（密度）
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * sp转px
	 */
	public static float sp2px(Context context, float sp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 参数1:转换大小类型；参数2:值大小；参数3:当前手机信息，获取手机的density（密度）
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
	}

	/**
	 * dp先按密度转为sp，再按sp转px
	 */
	public static float dp2sp2px(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Dividing by density and then letting sp2px multiply by the scaled density leaves dp
		// times the user's font scale: at density 3 and font scale 1.15, 10dp becomes 3.33sp and
		// then 11.5 px.
		float sp = dp / metrics.density;
		return sp2px(context, sp);
	}

	/**
	 * 获取字符串的十六进制表示码
	 */
	public static String toCharString(String str) {
		// Null or empty input is encoded as the four letters of the text "null".
		if (TextUtils.isEmpty(str)) str = "null";

		String strBuf = "";
		for (int i = 0; i < str.length(); i++) {
			int charCode = str.charAt(i);
			// Each UTF-16 char is written as its hex code in upper case without leading zeros, so
			// "A" gives "41" and a newline gives "A".
			strBuf += Integer.toHexString(charCode).toUpperCase(Locale.US);

		}
		return strBuf;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(View view) {
		if (view != null) {
			InputMethodManager imManager = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding goes through the view's window token, and the flag 0 adds no extra hide
			// conditions.
			if (imManager.isActive()) {
				imManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	/**
	 * 显示软键盘
	 */
	public static void showSoftInput(View view) {
		if (view != null) {
			InputMethodManager imManager = (InputMethodManager) view
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.showSoftInput(view, 0);
		}
	}

	/**
	 * 初始化 扩展储存目录
	 */
	public static void initExternalDir() {
		// Nothing is created when storage is not mounted; mkdirs also creates missing parent
		// folders, and its result is not checked.
		if (isExternalStorageEnable()) {
			File eternalDir = new File(Constants.EXTERNAL_DIR);
			if (!eternalDir.exists()) {
				eternalDir.mkdirs();
			}

			File imageDir = new File(Constants.IMAGES_DIR);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}

			File fileDir = new File(Constants.FILES_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
	}


	/**
	 * 删除最后修改时间早于指定时长的文件
	 *
	 * @param dir         目录
	 * @param millSeconds 时长（毫秒）
	 * @return 删除的文件数量
	 */
	public static int cleanFile(File dir, long millSeconds) {
		// listFiles gives null when dir is not a readable directory, which yields a count of 0.
		File[] files = dir.listFiles();
		if (files == null) return 0;
		int count = 0;
		long nowTimeMills = System.currentTimeMillis();
		for (File file : files) {
			long fileModified = file.lastModified();
			// Only direct children are checked, subfolders included. With millSeconds 86400000 a
			// file last changed 25 hours ago is deleted and one changed 23 hours ago is kept;
			// count rises even if delete() returns false.
			long time = nowTimeMills - fileModified;
			if (time > millSeconds) {
				file.delete();
				count++;
			}
		}
		return count;
	}

	/**
	 * @param content 写入的内容字符串
	 * @param zipFile gzip压缩后写入的文件
	 */
	public static void writeString2File(String content, File zipFile) {
		if (content == null || zipFile == null)
			return;
		try {
			// Streams are chained file, gzip, writer, using the platform default charset; an
			// existing file is overwritten, and closing bWriter closes the whole chain and writes
			// the gzip trailer.
			FileOutputStream zipOut = new FileOutputStream(zipFile);
			GZIPOutputStream gzout = new GZIPOutputStream(zipOut);

			BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(
					gzout));
			bWriter.write(content);
			bWriter.flush();
			bWriter.close();
			gzout.close();
			zipOut.close();
		} catch (FileNotFoundException fe) {
			Log.e("", fe.getMessage());
		} catch (IOException e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * @param zipFile gzip压缩的文件
	 * @return 解压后的字符串
	 */
	public static String writeFile2String(File zipFile) {
		if (zipFile == null)
			return null;

		String content = null;
		try {
			// Text is decoded with the default charset. readLine drops line ends and each line
			// gets "\n" back, so "a\r\nb" returns as "a\nb\n"; any I/O failure leaves content
			// null.
			FileInputStream filein = new FileInputStream(zipFile);
			GZIPInputStream gzin = new GZIPInputStream(filein);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					gzin));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			content = builder.toString();
			reader.close();
			gzin.close();
			filein.close();
		} catch (StreamCorruptedException e) {
			Log.e("", e.getMessage());
		} catch (FileNotFoundException fe) {
			Log.e("", fe.getMessage());
		} catch (IOException e) {
			Log.e("", String.valueOf(e.getMessage()));
		}
		return content;
	}

	/**
	 * 复制对象流
	 *
	 * @param in  远程拉取的输入流
	 * @param out 输入到本地的输出流
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		// Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the
		// caller owns both, and an exception only stops the copy and is logged, leaving the caller
		// unaware of a partial copy.
		byte buffer[] = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Log.e("", "CopyStream catch Exception...");
		}
	}

	/**
	 * 格式化小数点
	 *
	 * @param src   目标格式化数
	 * @param digit 保留小数点位数
	 * @return 返回保留指定小数点的double数
	 */
	public static double formatFractionDigits(double src, int digit) {
		// NumberFormat rounds with HALF_EVEN by default, so 0.125 with digit 2 gives "0.12",
		// parsed back as 0.12.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(digit);
		// US digits without grouping, so Double.valueOf reads the text back, e.g. 1234.5 as
		// "1234.5".
		nf.setGroupingUsed(false);
		return Double.valueOf(nf.format(src));
	}

	/**
	 * 格式化小数点
	 *
	 * @param src   目标格式化数
	 * @param digit 保留小数点位数
	 * @return 返回保留指定小数点的字符串
	 */
	public static String formatstrFractionDigits(double src, int digit) {
		// Uses the default locale with grouping on, so 1234.5 shows as "1,234.5" in a US locale
		// but "1.234,5" in a German one; trailing zeros are dropped, so 2.0 gives "2".
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(digit);
		return nf.format(src);
	}

	/**
	 * <p>
	 * 提供精确的小数位四舍五入处理。
	 * </p>
	 *
	 * @param v1    需要四舍五入的数字
	 * @param scale 表示需要精确到小数点以后几位。
	 * @return 四舍五入后的结果
	 */
	public static double round(double v1, int scale) {
		// Scale 0 is accepted; only negative values are rejected.
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Double.toString gives the shortest decimal that reads back to the same double, so 2.675
		// becomes exactly 2.675 rather than its binary value, and HALF_UP then yields 2.68.
		// Dividing by 1 at the given scale is what applies the rounding.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal("1");
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供（相对）精确的乘法运算，结果保留两位小数。
	 *
	 * @param v1 被乘数
	 * @param v2 乘数
	 * @return 两个参数的积
	 */
	public static double multiply(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// The exact product goes back to double and is then rounded to two places by Math.round:
		// 0.333 × 3 = 0.999, times 100 is 99.9, rounds to 100, so the result is 1.0.
		double result = b1.multiply(b2).doubleValue();
		result = (double) Math.round(result * 100) / 100;

		return result;
	}

	/**
	 * 获取当前系统时间
	 *
	 * @return YYYY-MM-DD HH:MM:ss
	 */
	public static String getCurDateTime() {
		// Fields come from the default time zone.
		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		int year = ca.get(Calendar.YEAR); //获取年份
		int month = ca.get(Calendar.MONTH) + 1;//获取月份，从 0 开始表示 1月
		int day = ca.get(Calendar.DATE); //获取天
		int hour = ca.get(Calendar.HOUR_OF_DAY);//获取小时，24小时制
		int minute = ca.get(Calendar.MINUTE);//获取分钟
		int second = ca.get(Calendar.SECOND);//获取秒钟

		// The year is not padded while the other fields get two digits, so month 9 and second 3
		// appear as "09" and "03".
		return year + "-" + String.format("%02d", month) + "-" +
				String.format("%02d", day) + " " +
				String.format("%02d", hour) + ":" +
				String.format("%02d", minute) + ":" +
				String.format("%02d", second);
	}

	@SuppressLint("SimpleDateFormat")
	public static long getTime(String createTime) {
		// Parsed in the default time zone; text that does not fit the pattern returns 0, while a
		// null createTime makes parse throw, which is not caught here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long date = 0;
		try {
			date = sdf.parse(createTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 *
	 * @param createTime 2016-09-19 11:24:41
	 * @param lang       语言，"zh"时按中文格式输出
	 * @return 格式化后的时间，解析失败时返回原字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateTime(String createTime, String lang) {
		String mDate = createTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat hhmmss = null;
		try {
			// If parsing fails, mDate keeps the input text unchanged.
			Date date = sdf.parse(createTime);

			if(!"zh".equals(lang)) {
				hhmmss = new SimpleDateFormat("HH:mm");
				// getMonth is zero-based and indexes MONTHS directly; getDate is the day of the
				// month from 1.
				int month = date.getMonth();
				int day = date.getDate();
				String tmp = day + "";
				// Days 1, 2 and 3 get st, nd and rd, and day 12 gets th, so day 12 of month index
				// 8 at 09:05 gives "Sept-12th 09:05".
				if (day > 3) {
					tmp = tmp + "th";
				}
				if (day == 1) {
					tmp = tmp + "st";
				} else if (day == 2) {
					tmp = tmp + "nd";
				} else if (day == 3) {
					tmp = tmp + "rd";
				}
				mDate = MONTHS[month] + "-" + tmp + " " + hhmmss.format(date);
			} else {
				// Zero-padded month and day with the Chinese month and day characters, then
				// 24-hour hours and minutes.
				hhmmss = new SimpleDateFormat("MM月dd日 HH:mm");
				mDate = hhmmss.format(date);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mDate;
	}

	/**
	 * 大于1M以M为单位
	 * 大于1024M以G为单位
	 * 大于1024G以T为单位
	 *
	 * @return 带单位的流量
	 */
	public static String flowUnitConversion(long mBytes) {
		double mSize;
		String mUnit = "";
		// The input is read in M units. Below 1024 it stays in M, so 512 gives "512M"; replace
		// strips any ".00", so a formatted "2.00" becomes "2".
		if (mBytes < 1024) {
			mSize = mBytes;
			mUnit = "M";
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		// The double cast keeps the fraction: 1536 / 1024 = 1.5, so the text is "1.5G" instead of
		// the integer 1.
		mSize = (double) mBytes / 1024;
		mUnit = "G";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		// 1024 * 1024 is 1048576 and fits in int; 2097152 gives 2, shown as "2T".
		mSize = (double) mBytes / (1024 * 1024);
		mUnit = "T";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}
		return StringUtils.processAmountFormat(mSize).replace(".00", "") + "M";
	}


	/**
	 * kb流量转换为带单位的格式
	 *
	 * @param mkb 以kb为单位的流量
	 * @return 带单位的流量
	 * @Title: kb2HurmanUnit
	 */
	public static String kb2HurmanUnit(double mkb) {
		double mSize;
		String mUnit = "";

		// Input is in kb, so 2048 gives 2.0 M; unlike flowUnitConversion, ".00" is kept here.
		mSize = mkb / 1024;
		mUnit = "M";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize) + mUnit;
		}
		mSize = mkb / (1024 * 1024);
		mUnit = "G";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize) + mUnit;
		}

		// 1024 * 1024 * 1024 is 1073741824, which still fits in int, so no long literal is needed
		// here.
		mSize = mkb / (1024 * 1024 * 1024);
		mUnit = "T";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize) + mUnit;
		}

		return StringUtils.processAmountFormat(mSize) + "M";
	}


	/**
	 * byte流量转换为带单位的格式
	 *
	 * @param mByte 以byte为单位的流量
	 * @return 带单位的流量
	 * @Title: byte2HurmanUnit
	 */
	public static String byte2HurmanUnit(double mByte) {
		double flow = mByte;
		String result;

		// The 1024L literal forces long arithmetic because 1024^4 exceeds the int range; anything
		// under 1 GB, even tiny or negative values, is shown in MB, so 524288 bytes gives 0.5 MB.
		if (flow >= (1024L * 1024 * 1024 * 1024)) { // TB
			flow = flow / (1024L * 1024 * 1024 * 1024);
			String tmp = StringUtils.processAmountFormat(flow);
			result = tmp + "TB";
		} else if (flow >= (1024 * 1024 * 1024)) { // GB
			flow = flow / (1024 * 1024 * 1024);
			String tmp = StringUtils.processAmountFormat(flow);
			result = tmp + "GB";
		} else { // MB
			flow = flow / (1024 * 1024);
			String tmp = StringUtils.processAmountFormat(flow);
			result = tmp + "MB";
		}
		return result;
	}


	/**
	 * 大于1M以M为单位
	 * 大于1024M以G为单位
	 * 大于1024G以T为单位
	 *
	 * @return 带单位的流量
	 */
	public static String flowUnitConversion(double mBytes) {
		// Same thresholds as the long overload; a fractional input such as 1023.5 stays in M.
		double mSize;
		String mUnit = "";
		if (mBytes < 1024) {
			mSize = mBytes;
			mUnit = "M";
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		mSize = mBytes / 1024;
		mUnit = "G";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		mSize = mBytes / (1024 * 1024);
		mUnit = "T";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}
		return StringUtils.processAmountFormat(mSize).replace(".00", "") + "M";
	}

	/**
	 * 大于1M以M为单位
	 * 大于1024M以G为单位
	 * 大于1024G以T为单位
	 *
	 * @return 带单位的流量，无法解析时返回原字符串
	 */
	public static String flowUnitConversion(String mBytesStr) {
		try {
			// Double.valueOf trims surrounding spaces and accepts forms like "1e3"; null or bad
			// text throws, is caught, and the input is returned unchanged.
			double mBytes = Double.valueOf(mBytesStr);
			return flowUnitConversion(mBytes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mBytesStr;
	}

	/**
	 * 小于1024B以B为单位
	 * 大于1024B以KB为单位
	 * 大于1024KB以M为单位
	 * 大于1024M以G为单位
	 * 大于1024G以T为单位
	 *
	 * @return 带单位的流量
	 */
	public static String flowByteConversion(long mBytes) {
		double mSize;
		String mUnit = "";
		if (mBytes < 1024) {
			mSize = mBytes;
			mUnit = "B";
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}
		// Each later step divides the previous quotient by 1024, so 1572864 bytes gives 1536 KB
		// and then 1.5, shown as "1.5M".
		mSize = (double) mBytes / 1024;
		mUnit = "KB";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		mSize = mSize / 1024;
		mUnit = "M";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		mSize = mSize / 1024;
		mUnit = "G";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		mSize = mSize / 1024;
		mUnit = "T";
		if (mSize < 1024) {
			return StringUtils.processAmountFormat(mSize).replace(".00", "") + mUnit;
		}

		return StringUtils.processAmountFormat(mSize).replace(".00", "") + "B";
	}

	public static String getCurVersion(Context mContext) {
		// Returns "" if the package lookup throws; otherwise it returns versionName as the
		// manifest declares it.
		String value = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			value = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
