// Stand-in for the host IDE's DumbAware: marks what works while indexes are built (the stand-in builds none).
package com.intellij.openapi.project;

public interface DumbAware {
}
