/*
 * The null shape (type 0): its record is only the 4-byte type, with a zero envelope and no parts
 * or points.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpNull extends ShpShape {

	public ShpNull() {
		env = new ShpEnvelope(0, 0, 0, 0);
		sType = 0;
	}

	public void write(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(sType);
	}

	public int getNumParts() {
		return 0;
	}

	public int getNumPoints() {
		return 0;
	}

	public int[] getParts() {
		return null;
	}

	public int getSize() {
		return 4;
	}
}
