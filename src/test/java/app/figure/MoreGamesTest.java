package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.microemu.app.ui.Message;

import game.playw.caveman.GameMIDlet;

/** More games: the link to the web site goes to the phone's browser and the game ends. */
public class MoreGamesTest
{
	private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

	private static volatile String requestedUrl;

	@Test
	public void moreGamesHandsTheLinkToThePhoneAndEnds() throws IOException, InterruptedException
	{
		// headless MicroEmulator answers platformRequest by logging the URL through Message.info
		Message.addListener((level, title, text, throwable) -> {
			if (text.startsWith(REQUEST))
			{
				requestedUrl = text.substring(REQUEST.length());
			}
		});
		GameDriver.start();
		GameDriver.toMainMenu(false);
		GameDriver.choose(5);
		assertEquals(CavemanCanvas.dataStrings[16], GameDriver.waitForDialog().text);
		GameDriver.press(GameDriver.FIRE);

		GameDriver.waitFor("the platform request", () -> requestedUrl != null, 10000);
		assertEquals("http://127.0.0.1:8088/pg/gw?dat=" + hex(GameMIDlet.encrypt(zedIdBlock())), requestedUrl);
		assertFalse(GameMIDlet.running);
		CavemanCanvas.midlet.gameThread.join(10000);
		assertFalse(CavemanCanvas.midlet.gameThread.isAlive());
	}

	// zedid 0010A0B0C0D: the number 001, the bytes 0A 0B 0C 0D, then 79, 1 and 1001
	private static byte[] zedIdBlock() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.write(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D });
		out.write(79);
		out.write(1);
		out.writeInt(1001);
		return bytes.toByteArray();
	}

	private static String hex(byte[] data)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
		{
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
