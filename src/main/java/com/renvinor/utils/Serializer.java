package com.renvinor.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Class used to serialize objects.
 */
public class Serializer {

	/**
	 * Serialize object to binary form.
	 * @param o the object to serialize
	 * @return the serialized buffer
	 */
	public static byte[] serializeObject(Object o) {
		// Returns null if writing fails, for example when the object graph is not serializable.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			return bos.toByteArray();
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
			return null;
		}
	}

	/**
	 * Deserialize object from a binary buffer (created using {@link #serializeObject(Object)}).
	 * @param b the buffer to deserialize
	 * @return recreated object
	 */
	public static Object deserializeObject(byte[] b) {
		// Returns null on an unknown class or malformed input, so callers cannot tell a stored
		// null from a failure.
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object object = in.readObject();
			in.close();

			return object;
		}
		catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
			return null;
		}
		catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
			return null;
		}
	}
}
