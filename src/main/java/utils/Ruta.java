package utils;

import java.io.File;

public class Ruta {

	private Ruta() {

	}

	// Carpeta de la instancia bajo user.home: swt_datisa salvo que la propiedad "ruta" nombre otra
	public static String obtenerRuta() {
		return System.getProperty("ruta", "swt_datisa");
	}

	public static String obtenerRutaLogs() {
		return obtenerRuta() + File.separatorChar + "logs";
	}
}
