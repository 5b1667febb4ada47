package com.pingan.ai.log.collector;

import android.app.Application;
import android.util.Log;

import com.pingan.ai.detect.bean.FaceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 检测日志收集：把检测过程的日志追加到应用私有目录下的文件。The collected text is kept on the
 * device; the url is only recorded with each entry.
 */
public class LogCollector {
    private File logFile;
    private String tag;
    private String url;

    private LogCollector() {
    }

    public static LogCollector create() {
        return new LogCollector();
    }

    /**
     * @param file file name under the application's files directory
     */
    public void init(Application context, String tag, String url, String file) {
        this.tag = tag;
        this.url = url;
        this.logFile = new File(context.getFilesDir(), file);
    }

    /**
     * Appends one entry: the buffered log and, when present, the face count and live score of the
     * latest frame. Does nothing before init or after release.
     */
    public synchronized void writeLog(String log, FaceInfo faceInfo) {
        if (logFile == null) {
            return;
        }
        StringBuilder entry = new StringBuilder();
        entry.append("tag:").append(tag).append(",url:").append(url).append("\r\n");
        entry.append(log);
        if (faceInfo != null) {
            entry.append("faceNum:").append(faceInfo.faceNum)
                    .append(",liveScore:").append(faceInfo.liveScore).append("\r\n");
        }
        Writer writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(entry.toString());
        } catch (IOException e) {
            Log.e("LogCollector", String.valueOf(e.getMessage()));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized void release() {
        logFile = null;
    }
}
