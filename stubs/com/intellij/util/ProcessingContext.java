// Stand-in for the host IDE's ProcessingContext: passed to reference providers; nothing here keeps data in it.
package com.intellij.util;

public class ProcessingContext {
}
