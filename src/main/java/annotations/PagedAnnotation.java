package annotations;

/** An annotation whose page changes by its page field alone, without a document write. */
public interface PagedAnnotation {
}
