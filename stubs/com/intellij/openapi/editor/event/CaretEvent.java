// Stand-in for the host IDE's CaretEvent: a caret move (only passed through here).
package com.intellij.openapi.editor.event;

public class CaretEvent {
}
