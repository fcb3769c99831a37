package keys;

/**
 * Marks a set of GOST key parameters. KeyParameterSpec keeps its values in public fields, so the
 * type declares no members.
 */
public interface KeyParams {
}
