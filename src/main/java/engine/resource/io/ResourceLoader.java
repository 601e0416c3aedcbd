package engine.resource.io;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	/** The image in the classpath resource path (PNG bytes under any name). */
	public static Image load(String path) throws IOException {
		return Image.createImage(path);
	}
}
