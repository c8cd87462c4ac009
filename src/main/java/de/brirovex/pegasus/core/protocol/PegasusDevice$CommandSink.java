package de.brirovex.pegasus.core.protocol;

/**
 * Outbound command transport.
 */
public interface PegasusDevice$CommandSink {
  /**
   * Writes one Pegasus command frame to the board.
   */
  void write(byte[] framedCommand);
}
