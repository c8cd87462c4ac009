package de.brirovex.pegasus.core.protocol;

import ai.onnxruntime.OrtUtil$$ExternalSyntheticBUOutline2;

import de.brirovex.pegasus.core.chess.Move$$ExternalSyntheticBUOutline0;

/**
 * Builder for outgoing Pegasus commands (app→board).
 */
public abstract class PegasusCommands {

  // ── No-arg commands ──────────────────────────────────────────────────

  /** 'B' — board state request. */
  public static byte[] encodeBoardStateRequest() {
    return new byte[] {(byte) 'B'};
  }

  /** '@' — reset. */
  public static byte[] encodeReset() {
    return new byte[] {(byte) '@'};
  }

  /** 'D' — update mode. */
  public static byte[] encodeUpdateMode() {
    return new byte[] {(byte) 'D'};
  }

  /** 'c' — developer key. The key bytes are placeholders. */
  public static byte[] encodeDevKey() {
    return new byte[] {(byte) 'c', (byte) 0x07, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00};
  }

  /** 'Z' — developer-key state request. */
  public static byte[] encodeDevKeyStateRequest() {
    return new byte[] {(byte) 'Z'};
  }

  // ── LED commands ─────────────────────────────────────────────────────

  /** Clear all LEDs. */
  public static byte[] encodeLedsOff() {
    return new byte[] {(byte) '`', (byte) 0x02, (byte) 0x00, (byte) 0x00};
  }

  /**
   * Encodes the counted-byte LED-matrix command.
   *
   * <pre>
   *   60 [len] 05 [idx] [mode] [flags] [sq…] 00
   *   len   = 5 + N
   *   idx   = index byte
   *   mode  = 0 or 1
   *   flags = dwell delta (uint8)
   *   sq    = N square bytes 0..63
   *   00    = NUL terminator
   * </pre>
   *
   * @param idx index byte
   * @param mode 0 or 1
   * @param dwellDelta dwell delta byte
   * @param squares 0..63 indices, N bytes
   * @return encoded bytes or {@code null} on validation failure
   */
  public static byte[] encodeLeds(int idx, int mode, int dwellDelta, int... squares) {
    if (squares == null || squares.length == 0) {
      // Validation failures return null rather than throwing, so callers must check before
      // writing.
      OrtUtil$$ExternalSyntheticBUOutline2.m("At least one square index required");
      return null;
    }
    if (mode != 0 && mode != 1) {
      Move$$ExternalSyntheticBUOutline0.m("Mode must be 0 or 1: ", mode);
      return null;
    }
    int n = squares.length;
    // Six header bytes, then N squares, then the terminator. One square gives 8 bytes.
    byte[] out = new byte[7 + n];
    out[0] = (byte) '`';
    // The length byte counts every byte after itself, terminator included. With two squares the
    // frame is 9 bytes and len is 7.
    out[1] = (byte) (5 + n);
    out[2] = (byte) 0x05;
    // These casts keep only the low 8 bits, and idx and dwellDelta are not range-checked.
    out[3] = (byte) idx;
    out[4] = (byte) mode;
    out[5] = (byte) dwellDelta;
    for (int i = 0; i < n; i++) {
      int sq = squares[i];
      // A bad square anywhere aborts the whole frame with null, so a partially filled command is
      // never returned.
      if (sq < 0 || sq > 63) {
        Move$$ExternalSyntheticBUOutline0.m("Square index out of range: ", sq);
        return null;
      }
      out[6 + i] = (byte) sq;
    }
    out[6 + n] = 0x00;
    return out;
  }
}
