/*
 * Enumerates the four Mocha interface styles, one constant each.
 */
package com.jetbrains.nodejs.mocha;

public enum MochaUI {
  BDD,
  TDD,
  Exports,
  QUnit
}
