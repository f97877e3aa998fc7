/*
 * Runs the game as a MIDlet: the constructor starts a worker thread whose run method reads
 * application properties and saved user data, then drives the shared CavemanCanvas main loop until
 * the static running flag is cleared, and then exits. Settings, user fields and the current screen
 * live in public static fields shared with the canvas. User name, email and a timestamp persist as
 * one XTEA-encrypted record. That record is written as length-prefixed strings plus a long, and
 * read back in the same order.
 */
package game.playw.caveman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.figure.CavemanCanvas;

public class GameMIDlet extends MIDlet implements Runnable {
	public static String sessionKey = "";
	public static String userEmail = "";
	public static boolean highScoresEnabled;
	public static boolean moreGamesEnabled;
	public static boolean running = true;
	public static String appVersion;
	/**
	 * Milliseconds since the epoch; set to the current time whenever no saved record can be
	 * loaded.
	 */
	public static long timestamp = 0L;
	public static CavemanCanvas currentScreen;
	public static String zedId = "";
	public static String userName = "";
	public static String cuStatus;
	public static String serverHost;
	public static String miextUrl;
	// XTEA key for the record store; replace with the real key
	public static int[] xteaKey = { 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
	public Display display;
	public Thread gameThread;

	public GameMIDlet() {
		appVersion = this.getAppProperty("MIDlet-Version");
		this.display = Display.getDisplay(this);
		// initApp runs on this thread, so currentScreen may still be null when startApp is first
		// called.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	@Override
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public final void quit() {
		try {
			this.destroyApp(true);
			this.notifyDestroyed();
		} catch (MIDletStateChangeException err) {
			err.printStackTrace();
		}
	}

	public void startApp() {
		this.display.setCurrent(currentScreen);
	}

	public void run() {
		initApp(this);
		// Each pass creates the canvas only if none exists, then hands control to its mainLoop;
		// the loop ends only after running is set false elsewhere.
		while (running) {
			if (currentScreen == null) {
				currentScreen = new CavemanCanvas(this);
				this.display.setCurrent(currentScreen);
			}
			currentScreen.mainLoop();
		}
		quit();
	}

	public static void saveUserData() {
		try {
			// Record layout: a length byte and the bytes of the name, the same for the email, then
			// the 8-byte timestamp; the name Bob starts 03 42 6F 62.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.write(encodeString(userName));
			dataOutputStream.write(encodeString(userEmail));
			dataOutputStream.writeLong(timestamp);
			writeRecordStore("hmuserdata", byteArrayOutputStream);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public static void loadUserData() {
		try {
			DataInputStream dataInputStream = readRecordStore("hmuserdata");
			// Null means the store is missing, empty or unreadable; the reads follow the layout
			// written by saveUserData.
			if (dataInputStream != null) {
				userName = readString(dataInputStream);
				userEmail = readString(dataInputStream);
				timestamp = dataInputStream.readLong();
			} else {
				// With no saved data the fields reset and a fresh record stamped with the current
				// time is stored, so later loads find one.
				zedId = "";
				userName = "";
				userEmail = "";
				timestamp = System.currentTimeMillis();
				saveUserData();
			}
		} catch (Exception err) {
			zedId = "";
			userName = "";
			userEmail = "";
			timestamp = System.currentTimeMillis();
			saveUserData();
		}
	}

	public static void initApp(MIDlet midlet) {
		// Runs first, so the zedid property read next replaces whatever value loadUserData left in
		// zedId.
		loadUserData();
		zedId = midlet.getAppProperty("zedid");
		serverHost = midlet.getAppProperty("pg_url");
		cuStatus = midlet.getAppProperty("pw_cu");
		if (cuStatus == null)
			cuStatus = "NONE";
		if (zedId != null && serverHost != null) {
			String string = midlet.getAppProperty("sflags");
			// The first two characters of sflags switch high scores and more games on when they
			// are '1'; both flags stay false when any of the three properties is missing.
			if (string != null) {
				highScoresEnabled = string.charAt(0) == '1';
				moreGamesEnabled = string.charAt(1) == '1';
			}
		}
		miextUrl = buildUrl(0);
		buildUrl(1);
		validateUserId();
	}

	public void pauseApp() {
		pauseGame();
	}

	public static void pauseGame() {
		// Only screen state 2 with sub state 4 is changed: menu 6 is set and the canvas moves to
		// state 1, sub state 6.
		if (CavemanCanvas.screenState == 2 && CavemanCanvas.subState == 4) {
			CavemanCanvas.setMenu((byte) 6, (byte) 2, (byte) 2);
			CavemanCanvas.screenState = 1;
			CavemanCanvas.subState = 6;
		}
	}

	public static String buildUrl(int type) {
		StringBuffer stringBuffer = new StringBuffer("http://");

		stringBuffer.append(serverHost);
		stringBuffer.append("/pg/");
		// Types other than 0 and 1 append nothing, leaving the URL ending in /pg/; a null host is
		// appended as the text null.
		switch (type) {
			case 0:
				stringBuffer.append("miext");
				break;
			case 1:
				stringBuffer.append("gw");
				break;
		}
		return stringBuffer.toString();
	}

	public static void validateUserId() {
		if (zedId == null)
			return;
		// throws if the id does not start with a three-digit number
		Integer.parseInt(zedId.substring(0, 3));
	}

	public static void clearRecordStore(String storeName) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
			while (recordEnumeration.hasNextElement())
				recordStore.deleteRecord(recordEnumeration.nextRecordId());

			recordStore.closeRecordStore();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public static void writeRecordStore(String storeName, ByteArrayOutputStream outputStream) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			// Deleting every record first keeps the store at a single record, the one
			// readRecordStore reads.
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
			while (recordEnumeration.hasNextElement()) {
				recordStore.deleteRecord(recordEnumeration.nextRecordId());
			}

			// The encrypted length is the data length rounded up to a multiple of 8.
			byte[] encrypted = encrypt(outputStream.toByteArray());
			recordStore.addRecord(encrypted, 0, encrypted.length);
			recordStore.closeRecordStore();
			outputStream.close();
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public static DataInputStream readRecordStore(String storeName) {
		RecordStore recordStore = null;
		try {
			// Opening with false throws when the store does not exist, sending control to the
			// catch and a null result.
			recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
			// Only the first enumerated record is read. The stream wraps the array returned by
			// decrypt, so it stays readable after the store closes.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decrypt(recordEnumeration.nextRecord()));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			recordStore.closeRecordStore();
			return dataInputStream;
		} catch (Exception err) {
			try {
				// recordStore is still null if opening failed; the exception that causes is
				// swallowed here.
				recordStore.closeRecordStore();
			} catch (Exception closeErr) {
			}
			return null;
		}

	}

	public static String readString(ByteArrayInputStream byteArrayInputStream) {
		String string = null;
		try {
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			string = readString(dataInputStream);
			dataInputStream.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return string;
	}

	public static String readString(DataInputStream dataInputStream) {
		try {
			// The length is a signed byte, so a zero or negative prefix gives an empty string, as
			// does any read failure.
			byte stringLength = dataInputStream.readByte();
			if (stringLength > 0) {
				byte[] bytes = new byte[stringLength];
				for (int i = 0; i < stringLength; i++)
					bytes[i] = dataInputStream.readByte();

				// Uses the platform default encoding, as getBytes in encodeString does.
				return new String(bytes);
			}
		} catch (Exception err) {
			return "";
		}
		return "";
	}

	// length-prefixed string bytes
	public static byte[] encodeString(String input) {
		// The prefix is the byte count cast to a byte, so readString recovers strings of 1 to 127
		// bytes.
		byte[] bytes = input.getBytes();
		byte[] output = new byte[bytes.length + 1];
		output[0] = (byte) bytes.length;
		for (int i = 0; i < bytes.length; i++) {
			output[i + 1] = bytes[i];
		}
		return output;
	}

	public static final byte[] encrypt(byte[] data) {
		// Example: 13 bytes give 1 full block and remainder 5, so 2 blocks and a 16-byte buffer
		// whose last 3 bytes stay zero.
		int blockCount = data.length / 8;
		int remainder = data.length % 8;
		if (remainder > 0) {
			blockCount++;
		}
		byte[] buffer = new byte[blockCount * 8];
		byte[] encText = new byte[buffer.length];
		System.arraycopy(data, 0, buffer, 0, data.length);
		int offset = 0;
		for (int i = 0; i < blockCount; i++) {
			// Each 8-byte block is enciphered on its own, independent of the other blocks.
			System.arraycopy(xteaProcess(buffer, offset, false), 0, encText, offset, 8);
			offset += 8;
		}

		return encText;
	}

	public static final byte[] xteaProcess(byte[] block, int offset, boolean decrypt) {
		int v0;
		int v1;
		// Bytes are read little-endian into v0 and v1. The top byte needs no mask, because the
		// shift by 24 drops its sign bits.
		v0 = (block[offset++] & 0xff) | ((block[offset++] & 0xff) << 8) |
				((block[offset++] & 0xff) << 16) | (block[offset++] << 24);
		v1 = (block[offset++] & 0xff) | ((block[offset++] & 0xff) << 8) |
				((block[offset++] & 0xff) << 16) | (block[offset] << 24);
		// XTEA with 32 cycles and delta 0x9e3779b9. Decryption starts the sum at 32 times delta
		// modulo 2^32, which is 0xc6ef3720, and undoes each step in reverse order.
		int rounds = 32;
		if (!decrypt) {
			int s = 0;
			while (rounds-- > 0) {
				v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ s + xteaKey[s & 3];
				s += 0x9e3779b9;
				v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ s + xteaKey[s >> 11 & 3];
			}
		} else {
			int s = 0xc6ef3720;
			while (rounds-- > 0) {
				v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ s + xteaKey[s >> 11 & 3];
				s -= 0x9e3779b9;
				v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ s + xteaKey[s & 3];
			}
		}
		// The output is written in the same little-endian order, so decrypting an encrypted block
		// returns its original 8 bytes.
		byte[] vector = new byte[8];
		vector[0] = (byte) v0;
		vector[1] = (byte) (v0 >>> 8);
		vector[2] = (byte) (v0 >>> 16);
		vector[3] = (byte) (v0 >>> 24);
		vector[4] = (byte) v1;
		vector[5] = (byte) (v1 >>> 8);
		vector[6] = (byte) (v1 >>> 16);
		vector[7] = (byte) (v1 >>> 24);

		return vector;
	}

	public static byte[] decrypt(byte[] data) {
		// Zero padding added by encrypt stays in the result; readers stop at the end of their own
		// layout.
		byte[] decData = new byte[data.length];
		int blockCount = data.length / 8;
		int offset = 0;
		for (int i = 0; i < blockCount; i++) {
			System.arraycopy(xteaProcess(data, offset, true), 0, decData, offset, 8);
			offset += 8;
		}
		return decData;
	}

	public static final String toHex(byte[] buffer, boolean separator) {
		int integer;
		// Each byte becomes two hex digits, zero-padded, so 0x0A gives 0A; with separator set,
		// every pair is followed by a space, including the last.
		StringBuffer stringBuffer = new StringBuffer(buffer.length * 2);
		for (int i = 0; i < buffer.length; i++) {
			integer = buffer[i] & 0xff;
			if (integer < 16) {
				stringBuffer.append('0');
			}
			stringBuffer.append(Integer.toHexString(integer));
			if (separator) {
				stringBuffer.append(' ');
			}
		}
		// Uppercased once at the end because toHexString yields lowercase digits.
		return stringBuffer.toString().toUpperCase();
	}
}
