/*
 * Holds two strings and converts them to and from bytes with writeUTF and readUTF, so toBytes
 * output parses back into the same pair.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 工具类：单条存档记录
 */
public final class StringPair {
	public String first;
	public String second;

	public StringPair() {
	}

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public StringPair(byte[] data) {
		this.parse(data);
	}

	public final byte[] toBytes() {
		byte[] buffer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// writeUTF throws NullPointerException on a null field; the catch then leaves buffer
			// null, which toBytes returns.
			dos.writeUTF(this.first);
			dos.writeUTF(this.second);
			buffer = baos.toByteArray();
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	private void parse(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// Fields are read in the order written; truncated data leaves second, or both, null.
			this.first = dis.readUTF();
			this.second = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
