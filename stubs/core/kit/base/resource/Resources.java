package core.kit.base.resource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import core.kit.base.error.ResourceException;

/** Stand-in for the platform's resource reader: the bytes of a resource of the application. */
public final class Resources {
	private Resources() {
	}

	public static byte[] open(String path) throws ResourceException {
		String name = path.startsWith("/") ? path : "/" + path;
		InputStream in = Resources.class.getResourceAsStream(name);
		if (in == null) {
			throw new ResourceException("No resource " + name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new ResourceException("Cannot read " + name + ": " + e);
		}
	}
}
