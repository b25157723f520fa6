import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.http.HttpException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import webServices.SessionWebServicesDatisa;
import webServices.WebServices;

// Trabajos de sesión, imagen y métricas contra el servidor sustituto de stubs/, en el puerto que usa main
class SessionWebServicesDatisaTest {

	@TempDir
	static Path imagenes;
	static ServidorSeguridad servidor;
	/**
	 * The bytes include 0, 0xff and a newline, so the Base64 round trip must be byte-exact for the
	 * array comparison to pass.
	 */
	static byte[] imagen = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 10 };

	@BeforeAll
	static void arrancar() throws Exception {
		Files.createDirectories(imagenes.resolve("ARTADRI"));
		// Stored as ARTADRI/4, so a request for entidad ARTADRI and codigo 4 finds it, while
		// codigo 5 has no file.
		Files.write(imagenes.resolve("ARTADRI/4"), imagen);
		servidor = new ServidorSeguridad(38101, imagenes, Collections.singletonMap("supervisor", ""));
	}

	@AfterAll
	static void parar() {
		servidor.parar();
	}

	static SessionWebServicesDatisa sesion(String password) {
		return new SessionWebServicesDatisa("TRUNK", "ge", "supervisor", password, "127.0.0.1", "38101");
	}

	@Test
	void activarSesionEnviaLaMetrica() throws Exception {
		SessionWebServicesDatisa ss = sesion("");
		assertEquals("OK", ss.activaSesion().getResultado());
		// The last recorded metric is taken, because other tests also activate sessions against
		// the same server.
		String metrica = servidor.getMetricas().get(servidor.getMetricas().size() - 1);
		assertTrue(metrica.contains("<mensaje>Logueando en la aplicacion</mensaje>"), metrica);
		assertTrue(metrica.contains("<md5Check>" + ss.getMd5Check() + "</md5Check>"), metrica);
	}

	@Test
	void claveIncorrectaOArgumentoNulo() throws Exception {
		assertEquals("ERROR", sesion("otra").activaSesion().getResultado());
		// The constructor itself is expected to reject a null password, before any request is
		// made.
		assertThrows(IllegalArgumentException.class, () -> sesion(null));
	}

	@Test
	void imagenDeEntidadMaestro() throws Exception {
		SessionWebServicesDatisa ss = sesion("");
		ss.activaSesion();
		assertArrayEquals(imagen, WebServices.obtenerImagenDeEntidadMaestro("ARTADRI", "4", ss));
		// Codigo 5 has no file, so the non-200 answer must surface as HttpException.
		assertThrows(HttpException.class, () -> WebServices.obtenerImagenDeEntidadMaestro("ARTADRI", "5", ss));
	}

	@Test
	void programaPrincipal() throws Exception {
		PrintStream salida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream();
		System.setProperty("servidorDeSeguridadIP", "127.0.0.1");
		System.setOut(new PrintStream(capturada, true));
		try {
			SessionWebServicesDatisa.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps a failure in main from leaving output
			// redirected for later tests.
			System.setOut(salida);
		}
		// The only check is that the captured output contains "Cerco".
		assertTrue(capturada.toString().contains("Cerco"));
	}
}
