import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image cache: each image file is loaded once and shared by every sprite made from it until it
 * is released.
 */
public final class ResourceLoader
{
	private static Hashtable images = new Hashtable();

	public static Image getImage(String name)
	{
		Image image = (Image) images.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage(GameScreen.resourcePath(name + ".png"));
			}
			catch (IOException e)
			{
				throw new RuntimeException(name + ": " + e);
			}
			images.put(name, image);
		}
		return image;
	}

	public static void releaseImage(String name)
	{
		images.remove(name);
	}
}
