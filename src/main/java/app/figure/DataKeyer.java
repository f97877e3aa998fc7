package app.figure;

/**
 * Recolours a palette PNG in place: each clut row is { index, red, green, blue } for one entry of the
 * PLTE chunk, whose CRC is then written anew.
 */
public final class DataKeyer
{
	private static int[] crcTable;

	public static void apply(byte[] png, short[][] clut)
	{
		// chunks start after the 8-byte signature: length, type, data, crc
		int offset = 8;
		while (offset + 8 <= png.length)
		{
			int length = readInt(png, offset);
			if (png[offset + 4] == 'P' && png[offset + 5] == 'L' && png[offset + 6] == 'T' && png[offset + 7] == 'E')
			{
				int data = offset + 8;
				for (int i = 0; i < clut.length; i++)
				{
					int entry = data + clut[i][0] * 3;
					png[entry] = (byte) clut[i][1];
					png[entry + 1] = (byte) clut[i][2];
					png[entry + 2] = (byte) clut[i][3];
				}
				int crc = crc(png, offset + 4, length + 4);
				png[data + length] = (byte) (crc >>> 24);
				png[data + length + 1] = (byte) (crc >>> 16);
				png[data + length + 2] = (byte) (crc >>> 8);
				png[data + length + 3] = (byte) crc;
				return;
			}
			offset += 12 + length;
		}
	}

	private static int readInt(byte[] b, int i)
	{
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}

	private static int crc(byte[] b, int start, int length)
	{
		if (crcTable == null)
		{
			crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
				{
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xFFFFFFFF;
		for (int i = start; i < start + length; i++)
		{
			c = crcTable[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
		}
		return ~c;
	}
}
