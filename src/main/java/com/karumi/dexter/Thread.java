/*
 * Runs submitted actions; the listener decorator hands each callback to execute.
 */
package com.karumi.dexter;

interface Thread {
  void execute(Runnable action);
  void loop();
}
