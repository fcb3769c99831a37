package kotlin.reflect;



import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * App helper (merged): string building shortcuts, fatal-error rethrow and view clicks as an
 * Observable.
 */
public final class p_2 {

    private p_2() {
    }

    /** Appends a and b to builder and returns the text. */
    public static String g(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    /** A new builder starting with text. */
    public static StringBuilder i(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        return builder;
    }

    /** A new builder starting with a then b. */
    public static StringBuilder j(String a, String b) {
        StringBuilder builder = new StringBuilder();
        builder.append(a);
        builder.append(b);
        return builder;
    }

    /** Appends the throwable's message and returns the text. */
    public static String f(Throwable error, StringBuilder builder) {
        builder.append(error.getMessage());
        return builder.toString();
    }

    /** Rethrows errors that must not be caught (VirtualMachineError, ThreadDeath, LinkageError). */
    public static void j0(Throwable error) {
        Exceptions.throwIfFatal(error);
    }
}
