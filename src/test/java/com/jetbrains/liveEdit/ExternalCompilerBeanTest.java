/*
 * Checks ExternalCompilerBean.get, which takes the file type as a lambda giving its name:
 * registered beans are found by name, HAML and RHTML share one interpreted bean with no file type,
 * and other types get null.
 */
package com.jetbrains.liveEdit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExternalCompilerBeanTest {
  @Test
  public void registeredBeanIsFoundByFileTypeName() {
    ExternalCompilerBean compiler = ExternalCompilerBean.get(() -> "CoffeeScript");
    assertEquals("CoffeeScript", compiler.fileType);
    assertFalse(compiler.interpreter);
    assertTrue(ExternalCompilerBean.get(() -> "Jade").interpreter);
  }

  @Test
  public void hamlAndRhtmlAreInterpretedByDefaultOtherTypesHaveNone() {
    ExternalCompilerBean haml = ExternalCompilerBean.get(() -> "HAML");
    assertTrue(haml.interpreter);
    assertNull(haml.fileType);
    // assertSame shows the two names map to one shared instance.
    assertSame(haml, ExternalCompilerBean.get(() -> "RHTML"));
    assertNull(ExternalCompilerBean.get(() -> "JavaScript"));
  }
}
