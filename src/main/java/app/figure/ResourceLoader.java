/*
 * Loads class-path resources as bytes, or as an Image made from those bytes, through one lazily
 * created shared instance. readBytes looks in the preload cache first and otherwise reads the
 * whole stream in 1 KB chunks. preload keeps only names that were found, and release or releaseAll
 * drop cached arrays.
 */
package app.figure;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads resources from the class path and keeps the bytes of those preloaded until they are released.
 * A name with no resource gives null and is otherwise harmless.
 */
public final class ResourceLoader
{
	private static ResourceLoader instance;
	private final Hashtable cache = new Hashtable();

	public static ResourceLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceLoader();
		}
		return instance;
	}

	public final byte[] readBytes(String name)
	{
		byte[] data = (byte[]) cache.get(name);
		if (data != null)
		{
			return data;
		}
		try
		{
			// The leading slash makes the name absolute from the class-path root instead of
			// relative to this class's package.
			InputStream in = getClass().getResourceAsStream("/" + name);
			if (in == null)
			{
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			in.close();
			// Bytes read here are not cached; only preload fills the cache, so each uncached call
			// reads the resource again.
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public final Image readImage(String name)
	{
		byte[] data = readBytes(name);
		return Image.createImage(data, 0, data.length);
	}

	public final void preload(String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			byte[] data = readBytes(names[i]);
			if (data != null)
			{
				cache.put(names[i], data);
			}
		}
	}

	public final void release(String name)
	{
		cache.remove(name);
	}

	public final void releaseAll()
	{
		cache.clear();
	}
}
