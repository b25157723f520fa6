package utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArrancaCliente {

	public static void init() {

		try {
			
			LogDatisa.getLoggerAplicacion().debug("Iniciando proceso de Arrancar Cliente");
			// Directorio de trabajo donde se ejecuta el programa java de lanzador, todos los
			// ejecutables deberian estar en el mismo directorio
			String workingDir = System.getProperty("user.dir");
			LogDatisa.getLoggerAplicacion().debug("workingDir " + workingDir);

			// Directorio donde se almacena las preferencias del usuario, ficheros de log e información de
			// las instancia en curso del programa
			LogDatisa.getLoggerAplicacion().debug("Ruta de datos temporales de la Actual instancia " + System.getProperty("user.home") + File.separator
					+ Ruta.obtenerRuta());

			// Construcción del comando para ejecutar la clase
			List<String> comando = new ArrayList<String>();
			File[] ficheros = new File(workingDir).listFiles();
			String nombreLanzador ="";
			for (File f : ficheros) {
				if (f.getName().contains("lanzador")) {
					nombreLanzador = f.getName();
					break;
				}
			}
			Path path = getSubdirectories(workingDir + "\\jre8\\Win");
			if (path == null) {
				throw new IOException("No se encuentra el JRE en " + workingDir + "\\jre8\\Win");
			}
			Path ruta = path.resolve("bin");
			LogDatisa.getLoggerAplicacion().debug("La ruta donde está ubicado Java es: " + ruta.toString());
			comando.add(ruta.resolve("java").toAbsolutePath().toString());
			if (Ruta.obtenerRuta().equals("swt_datisa")) {
				comando.add("-jar"); 
				comando.add(nombreLanzador);	
			}else {
				comando.add("-jar"); 
				comando.add(nombreLanzador); 
				comando.add("--ruta"); 
				comando.add(Ruta.obtenerRuta()); 
			}
			
			
			ProcessBuilder pb = new ProcessBuilder(comando);
			LogDatisa.getLoggerAplicacion().debug("Lanzando nuevo ejecutable con: " + pb.command());
			System.out.println("Lanzando nuevo ejecutable con: " + pb.command());
			pb.start();
		} catch (IOException e) {
			throw new UncheckedIOException("No se pudo lanzar el cliente", e);
		}
	}

	public static Path getSubdirectories(String directoryPathString) {
	    // Convertir el String a un objeto Path para un mejor manejo
	    Path directoryPath = Paths.get(directoryPathString);
	    List<Path> subdirectories = new ArrayList<Path>();
	    
	    if(!Files.exists(directoryPath)) {
	    	try {
				Files.createDirectories(directoryPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	  
	    // 1. Verificar que la ruta existe y es un directorio real
	    if (!Files.isDirectory(directoryPath)) {
	        System.out.println("Error: La ruta no corresponde a un directorio: " + directoryPath);
	        // Devuelve null si la ruta proporcionada no es válida
	        return null;
	    }

	    try (Stream<Path> paths = Files.list(directoryPath)) {
	        
	        // 2. Usar Stream API:
	        // - filter: Se queda solo con las entradas que son carpetas.
	        // - collect(Collectors.toList()): Recopila los resultados en una List<Path>.
	        subdirectories = paths
	            .filter(ruta -> Files.isDirectory(ruta))
	            .collect(Collectors.toList());

	    } catch (IOException e) {
	        // 3. Manejo de Excepciones
	        System.err.println("Error de E/S al listar los subdirectorios de " + directoryPath + ": " + e.getMessage());
	        e.printStackTrace();
	    }
	    // El try-with-resources cierra el Stream en todos los casos.
	    for (Path path : subdirectories) {
	    	
	    	if(path.getFileName().toString().contains("jre")) {
	    		return path;
	    	}
		}
	    return null;
	}
}
