package callback;

/**
 * A callback run for its result.
 *
 * @param <T> the result type
 */
public interface Callback<T> {

    T invoke();
}
