package byteserving;

/**
 * Makes the ByteServingProcessor of each new HttpConnection.
 */
public interface StorageUtil {
	ByteServingProcessor create();
}
