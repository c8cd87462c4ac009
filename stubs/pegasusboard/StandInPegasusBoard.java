/*
 * Stand-in for the Pegasus e-board. The board is a Bluetooth device that cannot be had here; this
 * class plays its side of the protocol that PegasusDevice speaks. It receives the app's commands
 * as they are written to the board's characteristic and sends its frames (type, length of the
 * frame, data) to the given link, which carries them to the app as notifications: the PieceCodes
 * of the 64 squares (a1 first) on a board state request, the square of each piece lifted or set
 * down once update mode is on, and its battery. It keeps the squares that it is told to light.
 */
package pegasusboard;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class StandInPegasusBoard {

  private static final String CODES = ".PRNBKQprnbkq";

  private final Consumer<byte[]> link;
  private final int[] codes = new int[64];
  private final Set<String> lit = new LinkedHashSet<>();
  private boolean updates;
  private int battery;

  public StandInPegasusBoard(Consumer<byte[]> link, int battery) {
    this.link = link;
    this.battery = battery;
    setUp("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR");
  }

  /** Stands the pieces of a FEN placement on the board. */
  public void setUp(String placement) {
    String[] ranks = placement.split("/");
    for (int rank = 0; rank < 8; rank++) {
      int file = 0;
      for (char c : ranks[7 - rank].toCharArray()) {
        if (Character.isDigit(c)) {
          for (int n = c - '0'; n > 0; n--) codes[rank * 8 + file++] = 0;
        } else {
          codes[rank * 8 + file++] = CODES.indexOf(c);
        }
      }
    }
  }

  /** Takes a command that the app wrote. */
  public void receive(byte[] command) {
    switch (command[0]) {
      case '@' -> {
        updates = false;
        lit.clear();
      }
      case 'B' -> {
        byte[] frame = new byte[66];
        frame[0] = (byte) 0x86;
        frame[1] = 66;
        for (int i = 0; i < 64; i++) frame[2 + i] = (byte) codes[i];
        link.accept(frame);
      }
      case 'D' -> {
        updates = true;
        setBattery(battery);
      }
      case '`' -> {
        lit.clear();
        // 60 len 05 idx mode dwell squares... 00; the short form 60 02 00 00 turns all off.
        if (command[1] == command.length - 2 && command[2] == 5) {
          for (int i = 6; i < command.length - 1; i++) lit.add(name(command[i]));
        }
      }
      default -> { }
    }
  }

  public void setBattery(int percent) {
    battery = percent;
    if (updates) link.accept(new byte[] {(byte) 0xa0, 3, (byte) percent});
  }

  public void lift(String square) {
    codes[index(square)] = 0;
    report(square, 0);
  }

  /** Sets a piece, given by its FEN letter, on the square. */
  public void place(String square, char piece) {
    codes[index(square)] = CODES.indexOf(piece);
    report(square, 1);
  }

  /** Moves the piece on {@code from} to {@code to}, lifting off what stands there first. */
  public void move(String from, String to) {
    char piece = CODES.charAt(codes[index(from)]);
    lift(from);
    if (codes[index(to)] != 0) lift(to);
    place(to, piece);
  }

  /** The squares whose LEDs are on, in the order the app named them. */
  public Set<String> lit() {
    return lit;
  }

  private void report(String square, int down) {
    if (updates) link.accept(new byte[] {(byte) 0x8e, 4, (byte) index(square), (byte) down});
  }

  private static int index(String square) {
    return (square.charAt(1) - '1') * 8 + square.charAt(0) - 'a';
  }

  private static String name(int index) {
    return "" + (char) ('a' + index % 8) + (char) ('1' + index / 8);
  }
}
