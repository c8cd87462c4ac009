/*
 * Runs a UCI engine as an outside process: start launches the command, a thread of its own reads
 * the engine's output through EngineOutputReader and hands each answer to the EngineListener, and
 * send writes one command line.
 */
package de.brirovex.moveapiece.engine;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class UciEngine implements EngineOutputReader.Callback {
  public final EngineListener listener;
  private Process process;
  private Writer in;
  private volatile boolean quitting;

  public UciEngine(EngineListener listener) {
    this.listener = listener;
  }

  /** Starts the command, its words split at spaces, and sends uci; throws where it cannot start. */
  public void start(String command) throws IOException {
    if (command == null || command.isBlank()) throw new IOException("no engine command");
    process = new ProcessBuilder(command.trim().split("\\s+")).start();
    in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.US_ASCII);
    Thread reader = new Thread(new EngineOutputReader(process.getInputStream(), this), "engine output");
    reader.setDaemon(true);
    reader.start();
    send("uci");
  }

  /** Writes one UCI command such as "isready", "position fen … moves …" or "go depth 3". */
  public synchronized void send(String command) {
    try {
      in.write(command + "\n");
      in.flush();
    } catch (IOException e) {
      listener.onEngineError(e);
    }
  }

  /** Sends quit and ends the process. */
  public void quit() {
    quitting = true;
    send("quit");
    process.destroy();
  }

  @Override
  public void onLine(String line) {
    String[] words = line.trim().split("\\s+");
    switch (words[0]) {
      case "uciok" -> listener.onUciOk();
      case "readyok" -> listener.onReadyOk();
      case "info" -> listener.onInfo(line);
      case "bestmove" -> listener.onBestMove(words[1], words.length > 3 && words[2].equals("ponder") ? words[3] : null);
      default -> { }
    }
  }

  @Override
  public void onStreamClosed() {
    if (!quitting) listener.onEngineError(new IOException("the engine ended"));
  }
}
