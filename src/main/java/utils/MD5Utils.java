package utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	private MD5Utils() {

	}

	// MD5 de los bytes UTF-8 del texto, en 32 dígitos hexadecimales en minúscula
	public static String firmaMD5(String texto) throws NoSuchAlgorithmException {
		byte[] resumen = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, resumen));
	}
}
