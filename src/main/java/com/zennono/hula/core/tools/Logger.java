/*
 * Static logging facade. The one-argument and varargs shortcuts fix a level constant and forward
 * to the level-taking overloads; line, list, array and map default to INFO. The private helpers
 * turn lines, arrays, iterables, maps and key/value varargs into single strings. print sends a
 * string to the Android log method for its level and passes the level's text label to writeLog.
 * LogWriter appends timestamped lines to a file whose path comes from PathManager, and a single
 * static instance is shared by all callers.
 */
package com.zennono.hula.core.tools;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Logger {

	/**
	 * Levels 1 to 5. EXCEPTION and BUG both go to Log.e and differ only in the label written by
	 * writeLog.
	 */
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;
	public static final int EXCEPTION = 4;
	public static final int BUG = 5;

	private static final String _INFO = "INFO";
	private static final String _WARN = "WARN";
	private static final String _ERROR = "ERROR";
	private static final String _EXCEPTION = "EXCEPTION";
	private static final String _BUG = "BUG";

	/**
	 * The one writer shared by every static call.
	 */
	private static LogWriter lw;

	public static void info(String tag, Object msg) {log(tag, INFO, msg);}
	public static void warn(String tag, Object msg) {log(tag, WARN, msg);}
	public static void error(String tag, Object msg) {log(tag, ERROR, msg);}
	public static void exception(String tag, Object msg) {log(tag, EXCEPTION, msg);}
	public static void bug(String tag, Object msg) {log(tag, BUG, msg);}

	public static void info(String tag, String fmt, Object... args) {log(tag, INFO, fmt, args);}
	public static void warn(String tag, String fmt, Object... args) {log(tag, WARN, fmt, args);}
	public static void error(String tag, String fmt, Object... args) {log(tag, ERROR, fmt, args);}
	public static void exception(String tag, String fmt, Object... args) {log(tag, EXCEPTION, fmt, args);}
	public static void bug(String tag, String fmt, Object... args) {log(tag, BUG, fmt, args);}

	public static void line(String tag) {line(tag, INFO);}

	public static <T> void list(String tag, Iterable<T> list) {list(tag, INFO, list);}

	public static void array(String tag, Object[] array) {array(tag, INFO, array);}

	@SuppressWarnings("rawtypes")
	public static void map(String tag, Map map) {map(tag, Logger.INFO, map);}

	/**
	 * 拼接count段分隔线，每段20个'-'
	 */
	private static String getLine(int count) {
		StringBuilder line = new StringBuilder();
		// Each unit adds 20 dashes: count 3 gives 60 characters, and a count of 0 or less gives an
		// empty string.
		for (int i = 0; i < count; i++) {
			line.append("--------------------");
		}
		return line.toString();
	}

	/**
	 * 循环遍历数组 获取其中的内容拼接成字符串形式
	 * array=null则return array=null
	 * 末尾追加length=数组长度
	 */
	private static String getString2(Object array[]) {
		if (array == null)
			return "array=null";
		StringBuilder builder = new StringBuilder();
		for (Object obj : array) {
			// Every element, null included, is followed by ", ", so {a, b} becomes "a, b,
			// length=2".
			builder.append(obj).append(", ");
		}
		return builder.append("length=").append(array.length).toString();
	}

	/**
	 * 循环遍历集合 获取其中的内容拼接成字符串形式
	 * list=null则return list=null
	 * 末尾追加size=元素个数
	 */
	private static <T> String getString(Iterable<T> list) {
		if (list == null)
			return "list=null";
		StringBuilder builder = new StringBuilder();
		Iterator<T> iter = list.iterator();
		// Iterable has no size method, so elements are counted while they are appended.
		int size = 0;
		while (iter.hasNext()) {
			builder.append(iter.next()).append(", ");
			size++;
		}
		return builder.append("size=").append(size).toString();
	}

	/**
	 * 循环遍历Map 获取其中的内容拼接成key=value字符串形式
	 * map=null则return map=null
	 * 末尾追加size=元素个数
	 */
	private static <K, V> String getString(Map<K, V> map) {
		if (map == null)
			return "map=null";
		StringBuilder builder = new StringBuilder();
		Set<?> enSet = map.entrySet();
		Iterator<?> iter = enSet.iterator();
		// Unlike the iterable version, the count comes from map.size() and is not counted during
		// the loop.
		int size = map.size();
		while (iter.hasNext()) {
			Entry<?, ?> entry = (Entry<?, ?>) iter.next();
			builder.append(entry.getKey())
				.append("=")
				.append(entry.getValue())
				.append(", ");
		}
		return builder.append("size=").append(size).toString();
	}

	/**
	 * 将参数按key, value交替的顺序拼接成key=value字符串形式
	 * objs为null或空则return空字符串
	 */
	private static String getString(Object... objs) {
		if ((objs != null) && (objs.length != 0)) {
			int length = objs.length;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < length; i++) {
				// Even indexes are keys and odd indexes are values. The separator follows a value
				// unless it is the last item, so ("a", 1, "b") gives "a=1, b": the unpaired final
				// key gets no "=".
				if(i % 2 == 0) {
					builder.append(objs[i]);
				} else {
					builder.append("=").append(objs[i]);
					if (i != length - 1)
						builder.append(", ");
				}
			}
			return builder.toString();
		}
		return "";
	}

	private static void print(String tag, int level, String log) {
		// A level outside 1 to 5 matches no case, so nothing is printed or written.
		switch (level) {
			case INFO:
				Log.i(tag, log);
				writeLog(tag, _INFO, log);
				break;
			case WARN:
				Log.w(tag, log);
				writeLog(tag, _WARN, log);
				break;
			case ERROR:
				Log.e(tag, log);
				writeLog(tag, _ERROR, log);
				break;
			case EXCEPTION:
				Log.e(tag, log);
				writeLog(tag, _EXCEPTION, log);
				break;
			case BUG:
				Log.e(tag, log);
				writeLog(tag, _BUG, log);
				break;
		}
	}

	public static void line(String tag, int level) {
	}

	public static <T> void list(String tag, int level, Iterable<T> list) {
	}

	public static void array(String tag, int level, Object[] array) {
	}

	@SuppressWarnings("rawtypes")
	public static void map(String tag, int level, Map map) {
	}

	public static void log(String tag, int level, Object msg) {
	}

	private static void log(String tag, int level, String fmt, Object... args) {
	}

	private static void writeLog(String tag, String level, String message) {

	}

	private static class LogWriter {

		private BufferedWriter mWriter;
		private File log;

		/**
		 * Every written line starts with this bracketed timestamp. HH is the 24-hour field.
		 */
		private SimpleDateFormat df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");

		LogWriter() {
			// The file is opened at construction, so the writer is ready or null before the first
			// write.
			newFile();
		}

		void newFile() {
			try {
				log = new File(PathManager.getNewLogPathName());
				// The writer is created only when the file already exists; otherwise mWriter stays
				// null and every write returns at once. FileWriter without an append flag starts
				// the file empty.
				if (log.exists())
					mWriter = new BufferedWriter(new FileWriter(log));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void write(String tag, String level, String message) {
			if (mWriter == null)
				return;
			try {
				// Each entry is one line: bracketed timestamp, level label, a space, the tag, a
				// full-width colon, then the message.
				mWriter.write(df.format(new Date()));
				mWriter.write(level + " ");
				mWriter.write(tag + "：");
				mWriter.write(message);
				mWriter.newLine();
				// Flushing after each line puts the entry on disk immediately, since the writer is
				// never closed.
				mWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
