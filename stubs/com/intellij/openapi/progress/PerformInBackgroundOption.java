// Stand-in for the host IDE's PerformInBackgroundOption: how a background task starts; the stand-in always runs it on the pool.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
}
