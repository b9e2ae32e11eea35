/*
 * Installs itself as the process-wide default uncaught exception handler and chains to the handler
 * it replaced. On a crash it turns the throwable's text and stack frames into JSON and sends it
 * through the inherited postErrorData. It then pauses 2 seconds and passes the crash to the
 * previous handler.
 */
package com.zennono.hula.core.tools;

import android.content.Context;

import com.zennono.hula.core.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExceptionHandler extends ErrorHandler implements Thread.UncaughtExceptionHandler {

    private static ExceptionHandler mHandler;

    /**
     * Repeated calls do nothing, so the default handler is not wrapped twice.
     */
    public static void init(Context context) {
        if (mHandler == null)
            mHandler = new ExceptionHandler(context);
    }

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(Context context) {
        // The old handler must be read before this one is installed; otherwise it would point to
        // itself and recurse.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            postErrorData(App.getContext(), "throwable", getThrowable(throwable));
            try {
                // Blocks the crashing thread for 2 s before the previous handler runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private JSONObject getThrowable(Throwable throwable) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("throwable", throwable.toString());
            JSONArray stackTrace = new JSONArray();
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement element : elements) {
                // Each frame becomes one string of newline-separated fields, in the order
                // getStackTrace returns them.
                String value = "className=" + element.getClassName() + "\nmethodName=" + element.getMethodName()
                        + "\nfileName=" + element.getFileName() + "\nline=" + element.getLineNumber();
                stackTrace.put(value);
            }
            result.putOpt("stackTrace", stackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
