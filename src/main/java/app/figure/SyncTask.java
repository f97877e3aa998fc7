/*
 * Runs one request and reply with a game server on its own thread, and keeps local play statistics
 * persisted in the "hmgamevalues" record store. The caller builds a request payload, creates the
 * task with mode 0, 2 or 3 and runs it. run picks a command byte and a fallback result code;
 * exchange sends the request through post and reads back a status and body, leaving state and
 * response for the caller to inspect. Mode 0 also marks the stored stats as being sent and, when
 * the server reports status 0, clears them. The stats and both logs are static and shared by every
 * task.
 */
package app.figure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.playw.caveman.GameMIDlet;

public final class SyncTask implements Runnable
{
	/**
	 * Written into every request header.
	 */
	public static byte version = 1;
    /**
     * Persisted flag: set to 1 when a mode-0 send begins and back to 0 when it succeeds.
     */
    public static byte syncState = 0;
    /**
     * Counts successful mode-0 syncs. The byte wraps past 127, and 0 is skipped, so after the
     * first success it is never 0 again.
     */
    public static byte retryCount = 0;
    private static long playSeconds = 0L;
    private static int playCount = 0;
    private static int deathCount = 0;
    private static int itemCount = 0;
    private int mode = 0;
    // code placed in the response when the exchange fails
    private byte resultCode = 0;
    /**
     * 0 on success, a server status from 1 to 7, or 6 on failure; it starts at 6, the same value
     * the failure paths set.
     */
    public int state = 6;
    /**
     * Reply body after the status byte, or a one-byte result code when the exchange fails.
     */
    public ByteArrayInputStream response;
    public ByteArrayOutputStream request;
    /**
     * -1 until the reply marker is found, then the encrypted length, and finally the decrypted
     * length.
     */
    public long responseLength;
    /**
     * Both logs are cleared at each post. rawLog collects the received bytes as numbers and
     * textLog collects the same bytes as uppercased characters.
     */
    public static StringBuffer rawLog = new StringBuffer();
    public static StringBuffer textLog = new StringBuffer();
    public HttpConnection connection = null;

    /**
     * post closes the request stream, so it cannot be reused after the task runs.
     */
    public SyncTask(int mode, ByteArrayOutputStream request)
    {
        this.mode = mode;
        this.request = request;
    }

    /**
     * Any other mode does nothing, which leaves state at 6.
     */
    public final void run()
    {
        switch (mode)
        {
	        case 0:
                resultCode = -3;
                exchange((byte)79);
                return;
	
	        case 2:
                resultCode = -2;
                exchange((byte)1);
                return;
	
	        case 3:
                resultCode = -1;
            	exchange((byte)3);
                return;
        }
    }

    /**
     * The decrypted reply is an int length, then a status byte, then length - 1 body bytes. For
     * example, length 5 means a status byte followed by 4 body bytes.
     */
    private void exchange(byte command)
    {
        try
        {
            switch (mode)
            {
            case 0:
                syncState = 1;
                saveStats();
                break;
            }
            // post does not throw: on failure it returns two bytes, [6, -5] or [6, -6]. readInt
            // then runs out of bytes and throws, so the catch below replaces that response with
            // this task's resultCode.
            DataInputStream input = post(command, request);

            int length = input.readInt();

            int status;
            if ((status = input.read()) == 0)
            {
                switch (mode)
	            {
	            case 0:
	                syncState = 0;
	                retryCount++;
	                if (retryCount == 0)
					{
						retryCount = 1;
					}
	                resetStats();
	                // Saves the cleared totals together with syncState 0, so the same stats are
	                // not counted twice.
	                saveStats();
	                break;
	            }
	            state = 0;
            }
            else
            {
            	setState(status);
            }
            if (length - 1 > 0)
            {
                // The body is held in memory here, so available() is the number of bytes left; a
                // length larger than that means the reply is truncated.
                if (length - 1 > input.available())
                {
                    throw new EOFException();
                }
                byte data[] = new byte[length - 1];
                for (int j = 0; j < data.length; j++)
				{
					data[j] = input.readByte();
				}
                
                response = new ByteArrayInputStream(data);
            }
            input.close();
        }
        catch (Exception exception)
        {
        	// Every failure ends here with state 6 and a single byte of -3, -2 or -1 by mode,
        	// which lets the caller tell which request failed.
        	state = 6;
            byte[] array = new byte[1];
            array[0] = resultCode;
            response = new ByteArrayInputStream(array);
        }
    }

    /**
     * Builds a header (length, command, two zero bytes, version, three encoded identity strings,
     * timestamp, payload), encrypts it, and sends it behind three 5 bytes and the encrypted
     * length. It returns a stream over the decrypted reply, the raw body, or a two-byte error.
     */
    private DataInputStream post(byte command, ByteArrayOutputStream requestStream)
    {
        rawLog.delete(0, rawLog.length());
        textLog.delete(0, textLog.length());
        textLog.append("TXT: ");
        DataOutputStream dataOut = null;
        byte payload[] = requestStream.toByteArray();
        try
        {
            connection = (HttpConnection)Connector.open(GameMIDlet.miextUrl, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            // The sum of the fixed field sizes, the byte lengths of the three strings with one
            // extra byte each, and the payload length.
            int headerLength = 2 + 2 + 1 + 1 + GameMIDlet.zedId.getBytes().length + 1 + GameMIDlet.userName.getBytes().length + 1 + GameMIDlet.userEmail.getBytes().length + 4 + 4 + payload.length;

            ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(headerBuffer);
            dataOut.writeInt(headerLength);
            dataOut.writeShort(command);
            dataOut.writeByte(0);
            dataOut.writeByte(0);
            dataOut.writeByte(version);
            dataOut.write(GameMIDlet.encodeString(GameMIDlet.zedId));
            dataOut.write(GameMIDlet.encodeString(GameMIDlet.userName));
            dataOut.write(GameMIDlet.encodeString(GameMIDlet.userEmail));
            dataOut.writeLong(GameMIDlet.timestamp);
            dataOut.write(payload);

            byte encrypted[] = GameMIDlet.encrypt(headerBuffer.toByteArray());

            // three marker bytes, the length and the encrypted data
            int contentLength = 1 + 1 + 1 + 4 + encrypted.length;
            // For example, 100 encrypted bytes give a content length of 107.
            connection.setRequestProperty("Content-length", String.valueOf(contentLength));
            ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(packetBuffer);
            dataOut.writeByte(5);
            dataOut.writeByte(5);
            dataOut.writeByte(5);
            dataOut.writeInt(encrypted.length);
            dataOut.write(encrypted);
            OutputStream out = connection.openDataOutputStream();
            byte packet[] = packetBuffer.toByteArray();
            out.write(packet, 0, packet.length);
            dataOut.close();
            packetBuffer.close();
            // Closes the caller's request stream as well.
            requestStream.close();
            out.flush();
            out.close();
            int k;
            if ((k = connection.getResponseCode()) == HttpConnection.HTTP_OK)
            {
            	responseLength = -1L;
                InputStream in = connection.openInputStream();
                DataInputStream dataIn = new DataInputStream(in);
                int markers = 0;
                // skip to three consecutive 5 bytes, followed by the payload length
                while ((markers != 3) && (k = in.read()) != -1)
                {
                    rawLog.append(k);
                    rawLog.append(" ");
                    textLog.append(Character.toUpperCase((char)k));
                    if (k == 5)
                    {
                        markers++;
                        if (markers == 3)
                        {
                            responseLength = dataIn.readInt();
                        }
                    }
                    else
                    {
                        markers = 0;
                    }
                }
                rawLog.append("-LEN " + responseLength + " ");
                if (responseLength != -1L)
                {
                    if (responseLength < 0L)
                    {
                        // Caught below, giving state 6 and the [6, -5] response.
                        throw new IOException();
                    }
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    // Stops early at end of stream, so decrypt receives whatever bytes actually
                    // arrived.
                    for (long i1 = 0; i1 < responseLength; i1++)
                    {
                        int b = in.read();
                        if (b == -1)
                        {
                            break;
                        }
                        received.write(b);
                        rawLog.append((byte)b);
                        rawLog.append(" ");
                        textLog.append(Character.toUpperCase((char)(byte)b));
                    }
                    payload = received.toByteArray();

                    byte[] decrypted = GameMIDlet.decrypt(payload);
                    responseLength = decrypted.length;
                    ByteArrayInputStream decryptedStream = new ByteArrayInputStream(decrypted);
                    dataIn.close();
                    in.close();
                    return new DataInputStream(decryptedStream);
                } 
                else
                {
                    // With no marker, the rest of the body is returned as is, without decryption.
                    rawLog.append("PWHEADER NOT FOUND");
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    while ((k = in.read()) != -1)
                    {
                        body.write(k);
                        rawLog.append(k);
                        rawLog.append(" ");
                        textLog.append(Character.toUpperCase((char)k));
                    }
                    dataIn.close();
                    in.close();
                    ByteArrayInputStream bodyStream = new ByteArrayInputStream(body.toByteArray());
                    return new DataInputStream(bodyStream);
                }
            } 
            else
            {
            	// Any HTTP status other than 200 is recorded in rawLog and reported as [6, -6].
            	state = 6;
                byte errorData[] = new byte[2];
                errorData[0] = 6;
                errorData[1] = -6;
                rawLog.append(k);
                response = new ByteArrayInputStream(errorData);
                return new DataInputStream(response);
            }
        }
        catch (Exception exception)
        {
        	state = 6;
            byte errorData[] = new byte[2];
            errorData[0] = 6;
            errorData[1] = -5;
            response = new ByteArrayInputStream(errorData);
            try
            {
                dataOut.close();
                connection.close();
            }
            catch (IOException ioException)
            {
            	// Errors raised while closing only set state 6 again.
            	state = 6;
            }
            return new DataInputStream(response);
        }
    }

    /**
     * Statuses 1 to 7 are copied into state unchanged; any other value leaves state as it was.
     */
    private void setState(int i) throws Exception
    {
        switch (i)
        {
	        case 1:
	            state = 1;
	            break;
	
	        case 2:
	            state = 2;
	            break;
	
	        case 3:
	            state = 3;
	            break;
	
	        case 4:
	            state = 4;
	            break;
	
	        case 5:
	            state = 5;
	            break;
	
	        case 6:
	            state = 6;
	            break;
	
	        case 7:
	            state = 7;
	            break;
        }
    }

    /**
     * Reloads the stored totals first so that additions build up across sessions. Play time is
     * truncated to whole seconds: 2500 ms adds 2.
     */
    public static void addStats(long playMillis, int plays, int deaths, int items)
    {
        loadStats();
        playSeconds += playMillis / 1000L;
        playCount += plays;
        deathCount += deaths;
        itemCount += items;
        saveStats();
    }

    private static void resetStats()
    {
        playSeconds = 0L;
        playCount = 0;
        deathCount = 0;
        itemCount = 0;
    }

    /**
     * Writes 22 bytes (two bytes, a long and three ints) in the order that loadStats reads them
     * back.
     */
    public static void writeStats(DataOutputStream dataOut)
        throws IOException
    {
        dataOut.writeByte(syncState);
        dataOut.writeByte(retryCount);
        dataOut.writeLong(playSeconds);
        dataOut.writeInt(playCount);
        dataOut.writeInt(deathCount);
        dataOut.writeInt(itemCount);
    }

    /**
     * A failed save is only printed, and the in-memory totals stay unchanged.
     */
    private static void saveStats()
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(buffer);
            writeStats(dataOut);
            GameMIDlet.writeRecordStore("hmgamevalues", buffer);
            dataOut.close();
            buffer.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * A missing store or a failed read resets every value to zero and writes those zeros back.
     */
    public static void loadStats()
    {
        try
        {
            DataInputStream dataIn = GameMIDlet.readRecordStore("hmgamevalues");
            if (dataIn != null)
            {
                syncState = dataIn.readByte();
                retryCount = dataIn.readByte();
                playSeconds = dataIn.readLong();
                playCount = dataIn.readInt();
                deathCount = dataIn.readInt();
                itemCount = dataIn.readInt();
            }
            else
            {
                syncState = 0;
                retryCount = 0;
                resetStats();
                saveStats();
            }
        }
        catch (Exception exception)
        {
            syncState = 0;
            retryCount = 0;
            resetStats();
            saveStats();
        }
    }


}
