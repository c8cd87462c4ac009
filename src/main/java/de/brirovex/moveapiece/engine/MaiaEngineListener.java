package de.brirovex.moveapiece.engine;

/** Callback interface for Maia engine events. */
public interface MaiaEngineListener {

  /**
   * The engine has produced a move for the submitted position.
   *
   * @param move the move in UCI notation
   */
  void onBestMove(String move, float w, float d, float l);

  /**
   * An exception occurred in the engine.
   *
   * @param exception the cause of the error
   */
  void onEngineError(Exception exception);

  /** The engine is ready. */
  void onReady();
}
