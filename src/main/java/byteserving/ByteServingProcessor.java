package byteserving;

import java.nio.ByteBuffer;

/**
 * Reads a remote file in byte ranges for an HttpConnection, in place of its own HTTP requests:
 * open gives the file's length (negative when ranges cannot be asked for) or, for a range, the
 * number of bytes opened, which the reads then hand out; 0 when opening failed.
 */
public interface ByteServingProcessor {
	long open(String url);

	long open(String url, int rangeStart, int rangeEnd);

	int readFromOpened(byte[] buf);

	int readFromOpened(ByteBuffer dst, int len);

	void close();
}
