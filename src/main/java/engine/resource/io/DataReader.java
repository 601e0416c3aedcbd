/*
 * Reads big-endian values in order from a classpath resource opened by the constructor; each read
 * advances one shared stream until close.
 */
package engine.resource.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Big-endian reader over a classpath resource. */
public class DataReader {
	DataInputStream in;

	public DataReader(String path) throws IOException {
		InputStream is = DataReader.class.getResourceAsStream(path);
		if (is == null) {
			throw new IOException(path);
		}
		in = new DataInputStream(is);
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	/**
	 * Sign-extends, so a byte 0xFF comes back as -1.
	 */
	public int readByte() throws IOException {
		return in.readByte();
	}

	public void close() throws IOException {
		in.close();
	}
}
