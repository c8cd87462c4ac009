package de.brirovex.moveapiece.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the UCI engine's standard output line by line and hands every finished line to the
 * {@link Callback}.
 */
public final class EngineOutputReader implements Runnable {

  /** Receives the engine output line by line. */
  public interface Callback {
    /**
     * One line was received from the engine (without the line terminator).
     *
     * @param line the received line
     */
    void onLine(String line);

    /** The engine's output stream has ended, normally or with an I/O error. */
    void onStreamClosed();
  }

  public final InputStream inputStream;

  public final Callback callback;

  /**
   * @param inputStream the engine process' standard output
   * @param callback receives the lines
   */
  public EngineOutputReader(InputStream inputStream, Callback callback) {
    this.inputStream = inputStream;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Closing the reader when run ends also closes the engine's output stream.
    try (var in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.US_ASCII))) {
      while (true) {
        // readLine strips "\n", "\r\n" or "\r".
        var line = in.readLine();
        if (line == null) {
          break; // stream closed
        }
        callback.onLine(line);
      }
    } catch (IOException e) {
      // A read error ends the stream just like a normal close.
    } finally {
      // Runs once on end of stream, on a read error, and when onLine throws. The exception from
      // onLine still propagates afterwards.
      callback.onStreamClosed();
    }
  }
}
