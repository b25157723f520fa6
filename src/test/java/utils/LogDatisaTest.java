/*
 * Logs a line made unique by a random UUID through the application logger, then checks that it
 * appears in aplicacion.log under getRutaFicheroLog().
 */
package utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LogDatisaTest {

	@Test
	void escribeEnElFicheroDeLog() throws Exception {
		String linea = "prueba " + UUID.randomUUID();
		LogDatisa.getLoggerAplicacion().info(linea);
		byte[] log = Files.readAllBytes(Paths.get(LogDatisa.getRutaFicheroLog(), "aplicacion.log"));
		assertTrue(new String(log, StandardCharsets.UTF_8).contains(linea));
	}
}
