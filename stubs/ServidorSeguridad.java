/*
 * Sustituto del servidor de seguridad (no es el servidor real), para pruebas y arranques en esta máquina.
 * Escucha en 127.0.0.1. Arranque: java stubs/ServidorSeguridad.java [puerto] [carpeta de imágenes] [usuario=clave ...]
 * Por defecto: puerto 38101, carpeta actual, usuario supervisor con clave vacía.
 * La imagen del registro CODIGO de la entidad ENTIDAD es el fichero <carpeta>/ENTIDAD/CODIGO.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorSeguridad {

	private final Map<String, String> usuarios;
	private final Map<String, String> randomPorSesion = new ConcurrentHashMap<String, String>();
	private final Map<String, String> md5PorSesionActiva = new ConcurrentHashMap<String, String>();
	private final List<String> metricas = new CopyOnWriteArrayList<String>();
	private final SecureRandom azar = new SecureRandom();
	private final Path carpetaImagenes;
	private final HttpServer servidor;

	public ServidorSeguridad(int puerto, Path carpetaImagenes, Map<String, String> usuarios) throws IOException {
		this.carpetaImagenes = carpetaImagenes;
		this.usuarios = usuarios;
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/sesion/", this::sesion);
		servidor.createContext("/imagen/", this::imagen);
		servidor.createContext("/metricad/", this::metrica);
		servidor.start();
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> usuarios = new HashMap<String, String>();
		usuarios.put("supervisor", "");
		for (int i = 2; i < args.length; i++) {
			String[] par = args[i].split("=", 2);
			usuarios.put(par[0], par.length > 1 ? par[1] : "");
		}
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 38101;
		Path carpeta = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath();
		new ServidorSeguridad(puerto, carpeta, usuarios);
		System.out.println("Servidor de seguridad (sustituto) en 127.0.0.1:" + puerto + ", imágenes en " + carpeta);
	}

	public List<String> getMetricas() {
		return metricas;
	}

	public void parar() {
		servidor.stop(0);
	}

	// GET /sesion/ abre una sesión; GET /sesion/{sesionid}?... la activa si md5Check es correcto
	private void sesion(HttpExchange intercambio) throws IOException {
		String sesionid = intercambio.getRequestURI().getPath().substring("/sesion/".length());
		if (sesionid.isEmpty()) {
			sesionid = new BigInteger(128, azar).toString(16);
			String random = String.valueOf(azar.nextInt(Integer.MAX_VALUE));
			randomPorSesion.put(sesionid, random);
			responder(intercambio, 200, "<sesion><sesionid>" + sesionid + "</sesionid><random>" + random
					+ "</random></sesion>");
			return;
		}
		Map<String, String> parametros = parametros(intercambio);
		String usuario = parametros.get("usuario");
		String password = usuario == null ? null : usuarios.get(usuario);
		String random = randomPorSesion.get(sesionid);
		String resultado = "ERROR";
		String descripcion;
		if (password == null) {
			descripcion = "Usuario desconocido";
		} else if (random == null) {
			descripcion = "Sesión desconocida o ya activada";
		} else if (!md5(usuario.toLowerCase() + password.toUpperCase() + random + "/sesion/"
				+ sesionid.toLowerCase() + "CLAVE_SECRETA").equals(parametros.get("md5Check"))) {
			descripcion = "Firma md5Check incorrecta";
		} else {
			randomPorSesion.remove(sesionid);
			md5PorSesionActiva.put(sesionid, parametros.get("md5Check"));
			resultado = "OK";
			descripcion = "Sesión activada para " + usuario;
		}
		responder(intercambio, 200, "<sesion><resultado>" + resultado + "</resultado><descripcion>" + descripcion
				+ "</descripcion></sesion>");
	}

	// GET /imagen/{entidad}/{codigo}?sesionid=&md5Check= devuelve la imagen en Base64
	private void imagen(HttpExchange intercambio) throws IOException {
		Map<String, String> parametros = parametros(intercambio);
		String md5 = md5PorSesionActiva.get(String.valueOf(parametros.get("sesionid")));
		if (md5 == null || !md5.equals(parametros.get("md5Check"))) {
			responder(intercambio, 403, "Sesión no activada");
			return;
		}
		Path fichero = carpetaImagenes.resolve(intercambio.getRequestURI().getPath().substring("/imagen/".length()));
		if (!Files.isRegularFile(fichero)) {
			responder(intercambio, 404, "Sin imagen");
			return;
		}
		responder(intercambio, 200, Base64.getEncoder().encodeToString(Files.readAllBytes(fichero)));
	}

	// POST /metricad/ con la métrica en XML: se muestra y se guarda
	private void metrica(HttpExchange intercambio) throws IOException {
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		try (InputStream entrada = intercambio.getRequestBody()) {
			byte[] bloque = new byte[4096];
			for (int leidos; (leidos = entrada.read(bloque)) > 0;) {
				cuerpo.write(bloque, 0, leidos);
			}
		}
		String xml = new String(cuerpo.toByteArray(), StandardCharsets.UTF_8);
		System.out.println("Métrica recibida: " + xml);
		metricas.add(xml);
		responder(intercambio, 200, "");
	}

	private static Map<String, String> parametros(HttpExchange intercambio) throws IOException {
		Map<String, String> parametros = new HashMap<String, String>();
		String consulta = intercambio.getRequestURI().getRawQuery();
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				String[] claveValor = par.split("=", 2);
				parametros.put(URLDecoder.decode(claveValor[0], "UTF-8"),
						claveValor.length > 1 ? URLDecoder.decode(claveValor[1], "UTF-8") : "");
			}
		}
		return parametros;
	}

	private static String md5(String texto) {
		try {
			byte[] resumen = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, resumen));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void responder(HttpExchange intercambio, int estado, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}
}
