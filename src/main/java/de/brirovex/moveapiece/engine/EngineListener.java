package de.brirovex.moveapiece.engine;

/** Receives events from a UCI engine. */
public interface EngineListener {
  /**
   * The engine named a best move in UCI notation, with an optional ponder move.
   *
   * @param bestMoveUci the best move
   * @param ponderMoveUci the ponder move, if any
   */
  void onBestMove(String bestMoveUci, String ponderMoveUci);

  /** Something went wrong while talking to the engine. */
  void onEngineError(Exception cause);

  /** An {@code info} line from the engine. */
  void onInfo(String info);

  /** The engine answered {@code isready}. */
  void onReadyOk();

  /** The engine answered {@code uci}. */
  void onUciOk();
}
