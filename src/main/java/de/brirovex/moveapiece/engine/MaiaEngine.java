/*
 * Runs Maia at one rating through a UciEngine and hands each best move, with the win, draw and
 * loss chances of its last info line, to a MaiaEngineListener.
 */
package de.brirovex.moveapiece.engine;

import java.io.IOException;

public final class MaiaEngine implements EngineListener {
  public final UciEngine engine = new UciEngine(this);
  public final MaiaEngineListener listener;
  private float win;
  private float draw;
  private float loss;

  public MaiaEngine(MaiaEngineListener listener) {
    this.listener = listener;
  }

  /** Starts the command at {@code rating}; throws where it cannot start. */
  public void start(String command, int rating) throws IOException {
    engine.start(command);
    engine.send("setoption name UCI_Elo value " + rating);
    engine.send("isready");
  }

  /** Asks for the move in {@code position}, a UCI "position …" command. */
  public void play(String position) {
    engine.send(position);
    engine.send("go nodes 1");
  }

  public void quit() {
    engine.quit();
  }

  @Override
  public void onInfo(String info) {
    String[] words = info.split("\\s+");
    for (int i = 0; i + 3 < words.length; i++) {
      if (words[i].equals("wdl")) {
        win = Integer.parseInt(words[i + 1]) / 1000f;
        draw = Integer.parseInt(words[i + 2]) / 1000f;
        loss = Integer.parseInt(words[i + 3]) / 1000f;
      }
    }
  }

  @Override
  public void onBestMove(String bestMoveUci, String ponderMoveUci) {
    listener.onBestMove(bestMoveUci, win, draw, loss);
  }

  @Override
  public void onEngineError(Exception cause) {
    listener.onEngineError(cause);
  }

  @Override
  public void onReadyOk() {
    listener.onReady();
  }

  @Override
  public void onUciOk() {}
}
