/*
 * Sends each java.util.logging record's unformatted message to RemoteLogger at WARN, whatever the
 * record's level.
 */
package com.valmelix.logger;

import android.util.Log;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class LogHandler extends StreamHandler {

    @Override
    public synchronized void publish(final LogRecord record) {
    	RemoteLogger.log(Log.WARN, "LogHandler", record.getMessage());
    }

}
