/*
 * Gives the program two shared log4j loggers, one for the application and one named for metricad
 * messages, plus the log folder path under the user's home directory.
 */
package utils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogDatisa {

	private final static Logger loggerDatisa = LogManager.getLogger(LogDatisa.class);
	private final static Logger loggerMetricad = LogManager.getLogger("LoggerMetricad");
	
	private LogDatisa() {
		
	}
	
	public static Logger getLoggerAplicacion() {
		return loggerDatisa;
	}
	
	public static Logger getLoggerMetricad() {
		return loggerMetricad;
	}
	
	public static String getRutaFicheroLog() {
		return System.getProperty("user.home") + File.separatorChar
				+ Ruta.obtenerRutaLogs() + File.separatorChar;
	}
}
