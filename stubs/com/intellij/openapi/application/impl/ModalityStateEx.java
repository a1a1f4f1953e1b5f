// Stands in for the IDE's ModalityStateEx, IntelliJ's implementation of ModalityState (not served),
// which the OpenAPI's ModalityState loads by name: the host stand-in has no modal dialogs, so its one
// state dominates no other.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

public class ModalityStateEx extends ModalityState {
  public boolean dominates(ModalityState anotherState) {
    return false;
  }
}
