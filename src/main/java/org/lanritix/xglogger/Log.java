/*
 * Wraps android.util.Log with a global on/off switch and a minimum level shared by all callers.
 * Each level method writes through Android's logger only when the switch is on and its own level
 * passes isLoggable, returning Android's result, or 0 when the message is dropped. The
 * two-argument overloads pass DEFAULT_TR, which nothing here assigns, so it stays null and selects
 * Android's overload without a throwable.
 */
package org.lanritix.xglogger;

/**
 * Log class to decide whether to print logs
 * 
 */
public class Log {
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;
	protected static final String TAG = "Log";

    private static boolean m_enable=true; //控制是否输出日志
    /**
     * The default VERBOSE is the lowest level any method here checks, so every method logs until
     * setLogLevel raises it.
     */
    private static int m_iLogLevel=android.util.Log.VERBOSE; //控制最低输出日志级别
    public static boolean getEnable() {
    	return m_enable;
    }
    public static void setEnable(boolean enable) {
    	// Writes straight to android.util.Log, so this line appears even when logging is being
    	// turned off.
    	android.util.Log.i(TAG, "setEnable="+enable);
    	m_enable = enable;
    }
    public static void setLogLevel(int level) {
    	m_iLogLevel = level;
    }
    public static int getLogLevel() {
    	return m_iLogLevel;
    }
    private static boolean isLoggable(int level) {
    	// Example: with the level set to WARN (5), d checks DEBUG (3), 3 >= 5 fails, and d returns
    	// 0 without logging. Setting ASSERT (7) silences all five methods, since none checks a
    	// level above ERROR.
    	return level >= m_iLogLevel;
    }
    
    private static Throwable DEFAULT_TR = null;

    public static int v(String tag, String msg, Throwable tr) {
    	if(isLoggable(android.util.Log.VERBOSE) && m_enable)
    		return tr == null ? android.util.Log.v(tag, msg) : android.util.Log.v(tag, msg, tr);
    	return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
    	if(isLoggable(android.util.Log.DEBUG) && m_enable)
    		return tr == null ? android.util.Log.d(tag, msg) : android.util.Log.d(tag, msg, tr);
    	return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
    	if(isLoggable(android.util.Log.INFO) && m_enable)
    		return tr == null ? android.util.Log.i(tag, msg) : android.util.Log.i(tag, msg, tr);
    	return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
    	if(isLoggable(android.util.Log.WARN) && m_enable)
    		return tr == null ? android.util.Log.w(tag, msg) : android.util.Log.w(tag, msg, tr);
    	return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
    	if(isLoggable(android.util.Log.ERROR) && m_enable)
    		return tr == null ? android.util.Log.e(tag, msg) : android.util.Log.e(tag, msg, tr);
    	return 0;
    }

    public static int v(String tag, String msg) {
        return v(tag, msg, DEFAULT_TR);
    }

    public static int d(String tag, String msg) {
        return d(tag, msg, DEFAULT_TR);
    }

    public static int i(String tag, String msg) {
        return i(tag, msg, DEFAULT_TR);
    }

    public static int w(String tag, String msg) {
        return w(tag, msg, DEFAULT_TR);
    }

    public static int e(String tag, String msg) {
        return e(tag, msg, DEFAULT_TR);
    }
}
