/*
 * Opens an authenticated session against a security server over HTTP in two requests and keeps the
 * resulting state. activaSesion first calls crearSesion to get a session id and a random value. It
 * then signs them with an MD5 check built from the credentials and sends a second request to the
 * session path. The reply is bound to the nested Sesion holder, and the session id and check stay
 * on the instance and are copied to the shared MetricadMgr.
 */
package webServices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import constantes.TipoLog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;

import utils.LogDatisa;
import utils.MD5Utils;
import utils.metricad.LogMetricad;
import utils.metricad.MetricadMgr;

public class SessionWebServicesDatisa {

	private String dominio;
	private String empresa;
	private String usuario;
	private String password;
	private String servidorDeSeguridadIP;
	private String puertoIP;
	/**
	 * Base path of the session service, shared by all instances. It is used alone for the first
	 * request and followed by the session id for the second.
	 */
	private static String sesionServicio = "/sesion/";

	private String sesionID;
	private String md5Check;
	/**
	 * Changed only through setActivada; activaSesion does not update it.
	 */
	private boolean estaActivada = false;

	/**
	 * Default-configured mapper used only to bind the final reply to Sesion. The first reply is
	 * read with a separate mapper that has wrapping turned off.
	 */
	XmlMapper xmlMapper = new XmlMapper();
	private Sesion sesion;

	public void setActivada( boolean activada) {
		this.estaActivada = activada;

	}
	public Sesion getSesion() {
		return sesion;
	}
	public void setSesion(Sesion sesion) {
		this.sesion = sesion;
	}

	public boolean isEstaActivada() {
		return estaActivada;
	}

	public String getSesionID() {

		return sesionID;
	}

	public void setSesionID(String sesionID) {
		this.sesionID = sesionID;
	}

	public String getMd5Check() {
		return md5Check;
	}

	public void setMd5Check(String md5Check) {
		this.md5Check = md5Check;
	}

	/**
	 * Manual entry point: activates a session with fixed credentials, then asks WebServices for a
	 * master-entity image. The server address can be overridden with the servidorDeSeguridadIP
	 * system property.
	 */
	public static void main(String[] args) throws ClientProtocolException, URISyntaxException, IOException,
			HttpException, NoSuchAlgorithmException {

		SessionWebServicesDatisa ss = new SessionWebServicesDatisa("TRUNK", "ge", "supervisor", "",
				System.getProperty("servidorDeSeguridadIP", "203.0.113.93"),
				"38101");
		ss.activaSesion();
		WebServices.obtenerImagenDeEntidadMaestro("ARTADRI", "4", ss);

		System.out.println("Cerco");
	}

	public String getServidorDeSeguridadIP() {
		return servidorDeSeguridadIP;
	}

	public void setServidorDeSeguridadIP(String servidorDeSeguridadIP) {
		this.servidorDeSeguridadIP = servidorDeSeguridadIP;
	}

	public String getPuertoIP() {
		return puertoIP;
	}

	public void setPuertoIP(String puertoIP) {
		this.puertoIP = puertoIP;
	}

	public SessionWebServicesDatisa(String dominio, String empresa, String usuario, String password,
			String servidorDeSeguridadIP, String puertoIP) {
		// Any null argument is rejected, but empty strings pass, so an empty password adds nothing
		// to the MD5 key.
		if (dominio == null || empresa == null || usuario == null || password == null || servidorDeSeguridadIP == null
				|| puertoIP == null) {
			throw new IllegalArgumentException("No se permiten valores NULL en el constructor");
		}
		this.dominio = dominio;
		this.empresa = empresa;
		this.usuario = usuario;
		this.password = password;
		this.servidorDeSeguridadIP = servidorDeSeguridadIP;
		this.puertoIP = puertoIP;
	}

	/**
	 * Leaves every field null, so the server, port, user and password must be set before
	 * crearSesion or activaSesion; the port goes through Integer.parseInt.
	 */
	public SessionWebServicesDatisa() {
	}

	/**
	 * Order matters: the second request needs the id and random value from the first, and the
	 * metricad fields are set before LogMetricad.log sends. Parsing, HTTP and digest failures
	 * propagate to the caller.
	 */
	public Sesion activaSesion() throws ClientProtocolException, URISyntaxException, IOException, HttpException,
			NoSuchAlgorithmException {
		// Paso1: Pedir datos iniciales de sesion vía WebServices
		String sesionInicial = crearSesion();
		LogDatisa.getLoggerAplicacion().info(sesionInicial);
		JacksonXmlModule xmlModule = new JacksonXmlModule();
		xmlModule.setDefaultUseWrapper(false);
		ObjectMapper objectMapper = new XmlMapper(xmlModule);
		// If the sesionid or random element is missing, get returns null and the asText calls
		// below fail with NullPointerException.
		ObjectNode datosSesionInicialParseado = objectMapper.readValue(sesionInicial, ObjectNode.class);

		this.sesionID = datosSesionInicialParseado.get("sesionid").asText();
		String random = datosSesionInicialParseado.get("random").asText();

		// Paso2: Crear peticion WS con los parámetros necesarios.
		URIBuilder builder = new URIBuilder();

		builder.setScheme("http").setHost(this.servidorDeSeguridadIP).setPort(Integer.parseInt(this.puertoIP))
				.setPath(this.sesionServicio + this.sesionID);

		// Example: usuario Supervisor, password abc, random R1 and session id XY9 give
		// supervisorABCR1/sesion/xy9 followed by the constant suffix. Its MD5 is the check sent to
		// the server.
		String clave = this.usuario.toLowerCase() + this.password.toUpperCase() + random + this.sesionServicio
				+ this.sesionID.toLowerCase() + "CLAVE_SECRETA";
		this.md5Check = MD5Utils.firmaMD5(clave);

		List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("dominio", this.dominio));
		parametros.add(new BasicNameValuePair("md5Check", this.md5Check));
		parametros.add(new BasicNameValuePair("usuario", this.usuario));
		parametros.add(new BasicNameValuePair("empresa", this.empresa));
		builder.setParameters(parametros);
		// The second request carries the check plus dominio, usuario and empresa as query
		// parameters on /sesion/<id>.
		String resultado = WebServices.ejecuta(builder);
		
		//metricad
		MetricadMgr metricad = MetricadMgr.getInstance();
		// The shared singleton gets this session's check, host and port before LogMetricad.log
		// sends through it.
		metricad.setMd5Check(this.md5Check);
		metricad.setIpServidor(this.servidorDeSeguridadIP);
		metricad.setPuerto(this.puertoIP);
		
		LogMetricad.log("Logueando en la aplicacion", TipoLog.INFO);
		
		LogDatisa.getLoggerMetricad().info(MetricadMgr.getInstance().generarStringLog("Activando sesión", TipoLog.INFO));
		// Jackson binds the reply by element name, so each element needs a matching Sesion field
		// or readValue throws.
		sesion = xmlMapper.readValue(resultado, Sesion.class);
		LogDatisa.getLoggerAplicacion().info(resultado);
		return sesion;
	}

	/**
	 * First request: a plain call to /sesion/ with no parameters. Its XML reply supplies the
	 * session id and random value that activaSesion parses.
	 */
	public String crearSesion() throws ClientProtocolException, URISyntaxException, IOException, HttpException {
		URIBuilder builder = new URIBuilder();
		builder.setScheme("http").setHost(servidorDeSeguridadIP).setPort(Integer.parseInt(puertoIP)).setPath(sesionServicio);

		return WebServices.ejecuta(builder);
	}

	@Override
	public String toString() {
		return "SessionWebServicesDatisa [dominio=" + dominio + ", empresa=" + empresa + ", usuario=" + usuario
				+ ", password=" + password + ", servidorDeSeguridadIP=" + servidorDeSeguridadIP + ", puertoIP="
				+ puertoIP + "]";
	}

	/**
	 * Data holder for the session reply, filled by Jackson through the no-argument constructor and
	 * the public fields or setters.
	 */
	public static class Sesion {
		public String versionServidor;
		public String release;
		public String protocolo;
		public String versionCliente;
		public String versionInstalada;
		public String versionMinimaLite;
		public String resultado;
		public String descripcion;

		public Sesion() {

		}

		public Sesion(String versionServidor, String release, String protocolo, String versionCliente,
				String versionInstalada, String versionMinimaLite, String resultado, String descripcion) {
			super();
			this.versionServidor = versionServidor;
			this.release = release;
			this.protocolo = protocolo;
			this.versionCliente = versionCliente;
			this.versionInstalada = versionInstalada;
			this.versionMinimaLite = versionMinimaLite;
			this.resultado = resultado;
			this.descripcion = descripcion;
		}

		public String getVersionServidor() {
			return versionServidor;
		}

		public void setVersionServidor(String versionServidor) {
			this.versionServidor = versionServidor;
		}

		public String getRelease() {
			return release;
		}

		public void setRelease(String release) {
			this.release = release;
		}

		public String getProtocolo() {
			return protocolo;
		}

		public void setProtocolo(String protocolo) {
			this.protocolo = protocolo;
		}

		public String getVersionCliente() {
			return versionCliente;
		}

		public void setVersionCliente(String versionCliente) {
			this.versionCliente = versionCliente;
		}

		public String getVersionInstalada() {
			return versionInstalada;
		}

		public void setVersionInstalada(String versionInstalada) {
			this.versionInstalada = versionInstalada;
		}

		public String getVersionMinimaLite() {
			return versionMinimaLite;
		}

		public void setVersionMinimaLite(String versionMinimaLite) {
			this.versionMinimaLite = versionMinimaLite;
		}

		public String getResultado() {
			return resultado;
		}

		public void setResultado(String resultado) {
			this.resultado = resultado;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public void setDescripcion(String descripcion) {
			this.descripcion = descripcion;
		}

	}
}
