package de.brirovex.pegasus.core.protocol;

import java.io.ByteArrayOutputStream;

/**
 * The app's side of the board's protocol: writes PegasusCommands through its CommandSink and reads
 * the board's answers. Each answer is a frame: its type byte, its length (of the whole frame), then
 * its data. The board answers a board state request with the PieceCodes of the 64 squares, a1
 * first; in update mode it reports each square where a piece is lifted or set down, upon which the
 * whole board is asked for again, and its battery in percent. A frame may come split over several
 * notifications.
 */
public final class PegasusDevice {

  public static final int FRAME_BOARD = 0x86;
  public static final int FRAME_FIELD = 0x8e;
  public static final int FRAME_BATTERY = 0xa0;

  /** What the board reports. */
  public interface Listener {
    void onBoardState(BoardState state);

    void onBattery(int percent);

    /** A frame that cannot be read. */
    void onProtocolError();
  }

  /**
   * Outbound command transport.
   */
  public interface CommandSink {
    /**
     * Writes one Pegasus command frame to the board.
     */
    void write(byte[] framedCommand);
  }

  private final CommandSink sink;
  private final Listener listener;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  public PegasusDevice(CommandSink sink, Listener listener) {
    this.sink = sink;
    this.listener = listener;
  }

  /** Resets the board, asks for its pieces and turns on its reports of changes. */
  public void start() {
    sink.write(PegasusCommands.encodeReset());
    sink.write(PegasusCommands.encodeBoardStateRequest());
    sink.write(PegasusCommands.encodeUpdateMode());
  }

  public void requestBoardState() {
    sink.write(PegasusCommands.encodeBoardStateRequest());
  }

  /** Lights the squares (a1 = 0 to h8 = 63); none turns the LEDs off. */
  public void showSquares(int... squares) {
    byte[] command = squares.length == 0 ? PegasusCommands.encodeLedsOff() : PegasusCommands.encodeLeds(0, 1, 0, squares);
    if (command != null) sink.write(command);
  }

  /** Reads the bytes of one notification; each frame completed by them is reported. */
  public void received(byte[] data) {
    pending.write(data, 0, data.length);
    byte[] bytes = pending.toByteArray();
    int start = 0;
    while (bytes.length - start >= 2) {
      int type = bytes[start] & 0xff;
      int length = bytes[start + 1] & 0xff;
      int expected = type == FRAME_BOARD ? 66 : type == FRAME_FIELD ? 4 : type == FRAME_BATTERY ? 3 : -1;
      if (length != expected) {
        pending.reset();
        listener.onProtocolError();
        return;
      }
      if (bytes.length - start < length) break;
      if (type == FRAME_BOARD) {
        BoardState state = BoardState.empty();
        for (int i = 0; i < 64; i++) state = state.withSquare(i, bytes[start + 2 + i]);
        listener.onBoardState(state);
      } else if (type == FRAME_FIELD) {
        requestBoardState();
      } else {
        listener.onBattery(bytes[start + 2] & 0xff);
      }
      start += length;
    }
    pending.reset();
    pending.write(bytes, start, bytes.length - start);
  }
}
