/*
 * A single shared instance holds one metric (log type, message, md5Check) and the address of the
 * server that receives it. Callers fill these fields through the setters and then call
 * enviarXmlMetricad, which turns them into XML and POSTs it. Every caller of getInstance reads and
 * overwrites the same fields, so values stay in place from one send to the next. generarStringLog
 * reuses the stored md5Check to build a plain text log line.
 */
package utils.metricad;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import constantes.TipoLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class MetricadMgr {

	private static final MetricadMgr instancia = new MetricadMgr();
	private static String metricadServicio = "/metricad/";

	private final XmlMapper xmlMapper = new XmlMapper();
	private String tipoLog;
	private String mensaje;
	private String md5Check;
	private String ipServidor;
	private String puerto;

	private MetricadMgr() {

	}

	public static MetricadMgr getInstance() {
		return instancia;
	}

	public void setTipoLog(String tipoLog) {
		this.tipoLog = tipoLog;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public void setMd5Check(String md5Check) {
		this.md5Check = md5Check;
	}

	public void setIpServidor(String ipServidor) {
		this.ipServidor = ipServidor;
	}

	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}

	// Envía la métrica actual como documento XML por POST al servidor ipServidor:puerto
	public void enviarXmlMetricad() throws IOException {
		ObjectNode metrica = xmlMapper.createObjectNode();
		metrica.put("tipoLog", tipoLog);
		metrica.put("md5Check", md5Check);
		metrica.put("mensaje", mensaje);
		// With root name "metrica" the result looks like
		// <metrica><tipoLog>INFO</tipoLog><md5Check>…</md5Check><mensaje>…</mensaje></metrica>, in
		// the order the fields were put; the session test looks for the mensaje and md5Check
		// elements.
		String xml = xmlMapper.writer().withRootName("metrica").writeValueAsString(metrica);

		HttpPost peticion = new HttpPost("http://" + ipServidor + ":" + puerto + metricadServicio);
		peticion.setEntity(new StringEntity(xml, ContentType.create("application/xml", StandardCharsets.UTF_8)));
		// A new client is created for each send, and try-with-resources closes both client and
		// response even when the status check throws.
		try (CloseableHttpClient cliente = HttpClients.createDefault();
				CloseableHttpResponse respuesta = cliente.execute(peticion)) {
			// Only 200 counts as success, so any other status, including other 2xx codes, becomes
			// an IOException carrying the status line.
			if (respuesta.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("El servidor rechaza la métrica: " + respuesta.getStatusLine());
			}
		}
	}

	/**
	 * The enum prints its name, so INFO with md5Check "abc" and mensaje "hola" gives "INFO abc
	 * hola"; an unset md5Check prints as "null".
	 */
	public String generarStringLog(String mensaje, TipoLog tipo) {
		return tipo + " " + md5Check + " " + mensaje;
	}
}
