/*
 * Drives GameServerStandIn over real HTTP on a loopback port, building each request as the game
 * would and checking the status byte and data of every answer. Each test gets a new server from
 * start(0), so the system picks the port and no players carry over from one test to the next. send
 * builds the encrypted frame, posts it and unwraps the answer. register and score build their
 * payloads on top of send, and assertEntry reads one ranking entry in the order it is written.
 */
package pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.figure.SyncTask;
import game.playw.caveman.GameMIDlet;

public class GameServerStandInTest
{
  private GameServerStandIn server;

  @Before
  public void start() throws IOException
  {
    server = GameServerStandIn.start(0);
  }

  @After
  public void stop()
  {
    server.stop();
  }

  @Test
  public void registersOneNicknamePerDevice() throws IOException
  {
    // Command 3 asks for the device's nickname: status 0 with no data before registering, then
    // status 4 followed by the encoded name.
    assertEquals(0, send(1, "", "", 3, new byte[0]).readByte());
    assertEquals(0, register(1, "ADAM"));
    DataInputStream in = send(1, "", "", 3, new byte[0]);
    assertEquals(4, in.readByte());
    assertEquals("ADAM", GameMIDlet.readString(in));
    // A second device asking for a name already taken gets status 2.
    assertEquals(2, register(2, "ADAM"));
  }

  @Test
  public void refusesScoreOfUnregisteredName() throws IOException
  {
    // Device 1 never registered, so its score is refused with status 7.
    assertEquals(7, score(1, "ADAM", "NONE", 10, 1).readByte());
  }

  @Test
  public void answersUnknownCommandWithErrorCode() throws IOException
  {
    DataInputStream in = send(1, "", "", 42, new byte[0]);
    assertEquals(6, in.readByte());
    // The single data byte is a negative error code.
    assertTrue(in.readByte() < 0);
  }

  @Test
  public void answersTopFiveAndOwnRank() throws IOException
  {
    // Six players score 600, 500, down to 100, at levels 1 to 6, so PLAYER1 leads and PLAYER6 is
    // sixth.
    for (int i = 1; i <= 6; i++)
    {
      register(i, "PLAYER" + i);
      score(i, "PLAYER" + i, "NONE", 700 - i * 100, i);
    }
    register(7, "ZED");
    // ZED's 50 is seventh of seven, so the answer holds the top five plus ZED's own entry: the
    // count byte is 6 and the rank is 7.
    DataInputStream in = score(7, "ZED", "DE", 50, 3);
    assertEquals(0, in.readByte());
    assertEquals(6, in.readByte());
    assertEquals(7, in.readInt());
    for (int i = 1; i <= 5; i++)
    {
      // cu comes back as exactly three bytes, so NONE is cut to NON and DE is padded with a space.
      assertEntry(in, "PLAYER" + i, "NON", 700 - i * 100, i);
    }
    assertEntry(in, "ZED", "DE ", 50, 3);
    assertEquals(0, in.available());

    // A score of 1000 puts ZED first. The later 10 is lower than that best, so it does not replace
    // it: rank 1, five entries, and ZED's entry still shows 1000 at level 4.
    score(7, "ZED", "DE", 1000, 4);
    in = score(7, "ZED", "DE", 10, 5);
    assertEquals(0, in.readByte());
    assertEquals(5, in.readByte());
    assertEquals(1, in.readInt());
    assertEntry(in, "ZED", "DE ", 1000, 4);
  }

  private static void assertEntry(DataInputStream in, String name, String cu, long score, int level) throws IOException
  {
    assertEquals(name, GameMIDlet.readString(in));
    byte[] bs = new byte[3];
    in.readFully(bs);
    assertEquals(cu, new String(bs));
    assertEquals(score, in.readLong());
    assertEquals(level, in.readInt());
  }

  private int register(long device, String name) throws IOException
  {
    // The payload is the bare bytes of the name, and only the status byte is returned.
    return send(device, "", name, 1, name.getBytes()).readByte();
  }

  // the payload of the canvas's writeScoreRequest
  private DataInputStream score(long device, String name, String cu, int score, int level) throws IOException
  {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(payload);
    // The request type, the stats from SyncTask.writeStats and the byte 5 come before cu, score
    // and level.
    out.writeByte(1);
    SyncTask.writeStats(out);
    out.writeByte(5);
    out.writeByte(cu.length());
    out.write(cu.getBytes());
    out.writeInt(score);
    out.writeInt(level);
    return send(device, name, "", 79, payload.toByteArray());
  }

  // posts with SyncTask.post's framing; returns the answer's status and data
  private DataInputStream send(long device, String userName, String userEmail, int command, byte[] payload) throws IOException
  {
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(header);
    // The header holds the command, two zero bytes and version 1, three encoded strings, and then
    // the device as a long.
    out.writeShort(command);
    out.writeByte(0);
    out.writeByte(0);
    out.writeByte(1);
    out.write(GameMIDlet.encodeString("123ABC"));
    out.write(GameMIDlet.encodeString(userName));
    out.write(GameMIDlet.encodeString(userEmail));
    out.writeLong(device);
    out.write(payload);
    ByteArrayOutputStream block = new ByteArrayOutputStream();
    out = new DataOutputStream(block);
    // The receiver uses this length to find where the payload ends inside the decrypted block.
    out.writeInt(header.size());
    header.writeTo(out);
    byte[] encrypted = GameMIDlet.encrypt(block.toByteArray());

    HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + server.port() + "/pg/miext").openConnection();
    connection.setDoOutput(true);
    out = new DataOutputStream(connection.getOutputStream());
    out.write(new byte[] { 5, 5, 5 });
    out.writeInt(encrypted.length);
    out.write(encrypted);
    out.close();
    // Refused requests also come back as HTTP 200, because the outcome is carried in the status
    // byte.
    assertEquals(200, connection.getResponseCode());

    DataInputStream in = new DataInputStream(connection.getInputStream());
    assertEquals(5, in.readByte());
    assertEquals(5, in.readByte());
    assertEquals(5, in.readByte());
    byte[] answer = new byte[in.readInt()];
    in.readFully(answer);
    in.close();
    in = new DataInputStream(new ByteArrayInputStream(GameMIDlet.decrypt(answer)));
    // The decrypted answer starts with the length of the status byte plus its data. Reading
    // exactly that many bytes leaves out anything that follows.
    byte[] statusAndData = new byte[in.readInt()];
    in.readFully(statusAndData);
    return new DataInputStream(new ByteArrayInputStream(statusAndData));
  }
}
