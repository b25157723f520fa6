/*
 * Kinds of log entry; INFO is the only constant defined.
 */
package constantes;

public enum TipoLog {
	INFO
}
