package annotations;

/** A form widget shown as an image; XFDF import leaves it alone. */
public interface ImageWidget {
}
