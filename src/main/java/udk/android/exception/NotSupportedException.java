/*
 * A checked exception that carries only a message string.
 */
package udk.android.exception;

public class NotSupportedException extends Exception {
   private static final long serialVersionUID = 1L;
public NotSupportedException(String msg) {
      super(msg);
   }
}
