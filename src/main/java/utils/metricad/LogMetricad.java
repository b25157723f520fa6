/*
 * Sends one message to metricad through the shared MetricadMgr singleton by setting the log type,
 * then the message, then sending. An IOException is logged to the application logger, not
 * rethrown.
 */
package utils.metricad;

import constantes.TipoLog;

import java.io.IOException;

import utils.LogDatisa;

public class LogMetricad {

	private static MetricadMgr metricadMgr = MetricadMgr.getInstance();
	
	public LogMetricad() {
		metricadMgr = MetricadMgr.getInstance();
	}
	
	public static void log(String message, TipoLog logType) {
		metricadMgr.setTipoLog(logType.toString());
		metricadMgr.setMensaje(message);  
		try {
			metricadMgr.enviarXmlMetricad();
		} catch (IOException e) {
			LogDatisa.getLoggerAplicacion().error(e);
		}
	}
	
}
