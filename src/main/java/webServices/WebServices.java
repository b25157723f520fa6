/*
 * Two static GET helpers over Apache HttpClient. ejecuta runs a request built by a URIBuilder and
 * returns the body only on status 200. obtenerImagenDeEntidadMaestro builds the image URL from the
 * session's server, port, id and md5Check, sends it through ejecuta, and decodes the Base64 text
 * it gets back.
 */
package webServices;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class WebServices {

	private static String imagenServicio = "/imagen/";

	private WebServices() {

	}

	// GET de la URI construida; devuelve el cuerpo como texto UTF-8
	public static String ejecuta(URIBuilder builder) throws URISyntaxException, IOException, HttpException {
		try (CloseableHttpClient cliente = HttpClients.createDefault();
				CloseableHttpResponse respuesta = cliente.execute(new HttpGet(builder.build()))) {
			// The body is read before the status check so that the error can report what the
			// server answered.
			String cuerpo = EntityUtils.toString(respuesta.getEntity(), StandardCharsets.UTF_8);
			if (respuesta.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// For example, a code with no image answers 404 in the test, and this surfaces as
				// HttpException.
				throw new HttpException(builder + ": " + respuesta.getStatusLine() + " " + cuerpo);
			}
			return cuerpo;
		}
	}

	// Bytes de la imagen del registro codigo de la entidad maestra; el servidor la envía en Base64
	public static byte[] obtenerImagenDeEntidadMaestro(String entidad, String codigo, SessionWebServicesDatisa sesion)
			throws URISyntaxException, IOException, HttpException {
		URIBuilder builder = new URIBuilder();
		// The port string goes through Integer.parseInt, so a non-numeric port throws
		// NumberFormatException before any request is made. Entidad ARTADRI and codigo 4 give the
		// path /imagen/ARTADRI/4.
		builder.setScheme("http").setHost(sesion.getServidorDeSeguridadIP())
				.setPort(Integer.parseInt(sesion.getPuertoIP())).setPath(imagenServicio + entidad + "/" + codigo)
				.addParameter("sesionid", sesion.getSesionID()).addParameter("md5Check", sesion.getMd5Check());
		// trim strips surrounding whitespace, such as a trailing newline, which the Base64 decoder
		// would reject.
		return Base64.getDecoder().decode(ejecuta(builder).trim());
	}
}
