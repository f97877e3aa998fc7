// Stand-in for the game's high-score server: not the real server; it keeps players and scores in memory.
package pg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import game.playw.caveman.GameMIDlet;

/**
 * Answers HTTP requests on /pg/miext over loopback, keeping players and scores in memory. Each
 * request body is three bytes of 5, a length and a block that GameMIDlet.decrypt opens; answer
 * then reads the command, the device id, the user name and email, and the timestamp. Command 3
 * looks up the device's name, 1 registers a name unless another device holds it, and 79 keeps a
 * best score and returns the top five plus the player's own place. Any exception gives status 6
 * with -8, and an unknown command gives -9. Replies are framed and encrypted the same way.
 */
public final class GameServerStandIn implements HttpHandler
{
  // error codes sent with status 6
  private static final byte BAD_FRAMING = -8;
  private static final byte UNKNOWN_COMMAND = -9;

  private static final class Player
  {
    String name;
    String cu;
    long score = Long.MIN_VALUE;
    int level;
  }

  private final HttpServer server;
  // by device (zedId and timestamp); the server's one dispatcher thread is the only one to touch these
  private final HashMap<String, Player> players = new HashMap<String, Player>();
  // the players who sent a score, best first
  private final ArrayList<Player> ranking = new ArrayList<Player>();

  private GameServerStandIn(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/pg/miext", this);
    server.start();
  }

  public static GameServerStandIn start(int port) throws IOException
  {
    return new GameServerStandIn(port);
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException
  {
    GameServerStandIn standIn = start(Integer.parseInt(args[0]));
    System.out.println("high-score stand-in on http://127.0.0.1:" + standIn.port() + "/pg/miext");
  }

  public void handle(HttpExchange exchange) throws IOException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int status;
    try
    {
      DataInputStream in = new DataInputStream(exchange.getRequestBody());
      if (in.readByte() != 5 || in.readByte() != 5 || in.readByte() != 5)
      {
        throw new IOException();
      }
      byte[] block = new byte[in.readInt()];
      in.readFully(block);
      status = answer(GameMIDlet.decrypt(block), new DataOutputStream(data));
    }
    catch (Exception e)
    {
      data.reset();
      data.write(BAD_FRAMING);
      status = 6;
    }

    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(plain);
    out.writeInt(1 + data.size());
    out.writeByte(status);
    data.writeTo(out);
    byte[] encrypted = GameMIDlet.encrypt(plain.toByteArray());

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    out = new DataOutputStream(body);
    out.writeByte(5);
    out.writeByte(5);
    out.writeByte(5);
    out.writeInt(encrypted.length);
    out.write(encrypted);
    exchange.sendResponseHeaders(200, body.size());
    OutputStream responseBody = exchange.getResponseBody();
    body.writeTo(responseBody);
    responseBody.close();
  }

  // reads the decrypted request, writes the answer's data and returns its status
  private int answer(byte[] block, DataOutputStream out) throws IOException
  {
    ByteArrayInputStream bytes = new ByteArrayInputStream(block);
    DataInputStream in = new DataInputStream(bytes);
    int length = in.readInt();
    short command = in.readShort();
    in.skipBytes(3); // two zero bytes and the version
    String device = GameMIDlet.readString(in);
    String userName = GameMIDlet.readString(in);
    GameMIDlet.readString(in); // userEmail
    device += " " + in.readLong();
    // the block is padded with zeros to 8 bytes: the length tells where the payload ends
    byte[] payload = new byte[length - (block.length - 4 - bytes.available())];
    in.readFully(payload);

    Player player = players.get(device);
    switch (command)
    {
      case 3:
        if (player == null)
        {
          return 0;
        }
        out.write(GameMIDlet.encodeString(player.name));
        return 4;

      case 1:
        String name = new String(payload);
        for (Player other : players.values())
        {
          if (other != player && other.name.equalsIgnoreCase(name))
          {
            return 2;
          }
        }
        if (player == null)
        {
          player = new Player();
          players.put(device, player);
        }
        player.name = name;
        return 0;

      case 79:
        if (player == null || !player.name.equalsIgnoreCase(userName))
        {
          return 7;
        }
        in = new DataInputStream(new ByteArrayInputStream(payload));
        in.skipBytes(1 + 1 + 1 + 8 + 4 + 4 + 4 + 1); // request type, SyncTask.writeStats, the byte 5
        player.cu = GameMIDlet.readString(in);
        long score = in.readInt();
        int level = in.readInt();
        if (score > player.score)
        {
          player.score = score;
          player.level = level;
        }
        if (!ranking.contains(player))
        {
          ranking.add(player);
        }
        ranking.sort((a, b) -> Long.compare(b.score, a.score));

        int rank = ranking.indexOf(player) + 1;
        int count = Math.min(ranking.size(), 5);
        out.writeByte(rank > count ? count + 1 : count);
        out.writeInt(rank);
        for (int i = 0; i < count; i++)
        {
          writeEntry(ranking.get(i), out);
        }
        if (rank > count)
        {
          writeEntry(player, out);
        }
        return 0;
    }
    out.writeByte(UNKNOWN_COMMAND);
    return 6;
  }

  private static void writeEntry(Player player, DataOutputStream out) throws IOException
  {
    out.write(GameMIDlet.encodeString(player.name));
    out.write((player.cu + "   ").substring(0, 3).getBytes());
    out.writeLong(player.score);
    out.writeInt(player.level);
  }
}
