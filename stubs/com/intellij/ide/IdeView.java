// Stand-in for the host IDE's IdeView: the project view's selection as folders.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
  PsiDirectory[] getDirectories();
}
