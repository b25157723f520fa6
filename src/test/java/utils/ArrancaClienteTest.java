/*
 * Tests ArrancaCliente.init by planting a fake bin/java under a temporary working directory. The
 * fake is a shell script that writes its arguments to a file. The test points user.dir at that
 * directory and compares the recorded command line, first without and then with the ruta property.
 */
package utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArrancaClienteTest {

	@TempDir
	Path tmp;

	// Lanza init() con un bin/java que escribe sus argumentos en un fichero y devuelve esos argumentos
	String lanzar(Path argumentos) throws Exception {
		// Deleting the previous output keeps the second launch from being satisfied by the first
		// launch's file.
		Files.deleteIfExists(argumentos);
		ArrancaCliente.init();
		// The launched process writes the file, so the test polls up to 100 times at 100 ms, about
		// 10 s, and then waits 200 ms more so echo can finish writing.
		for (int i = 0; i < 100 && !Files.exists(argumentos); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		return new String(Files.readAllBytes(argumentos), StandardCharsets.UTF_8).trim();
	}

	@Test
	void lanzaElClienteConSuJre() throws Exception {
		Path trabajo = Files.createDirectory(tmp.resolve("trabajo"));
		Files.createFile(trabajo.resolve("cliente-lanzador.jar"));
		// On a Unix file system the backslashes stay inside one directory name.
		Path bin = Files.createDirectories(tmp.resolve("trabajo\\jre8\\Win").resolve("jre1.8.0").resolve("bin"));
		Path argumentos = bin.resolve("argumentos");
		Files.write(bin.resolve("java"), ("#!/bin/sh\necho \"$@\" > '" + argumentos + "'\n").getBytes());
		bin.resolve("java").toFile().setExecutable(true);
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", trabajo.toString());
		try {
			assertEquals("-jar cliente-lanzador.jar", lanzar(argumentos));
			System.setProperty("ruta", "otra_instancia");
			// With ruta set, the expected command line gains "--ruta otra_instancia".
			assertEquals("-jar cliente-lanzador.jar --ruta otra_instancia", lanzar(argumentos));
		} finally {
			System.setProperty("user.dir", dir);
			System.clearProperty("ruta");
		}
	}
}
