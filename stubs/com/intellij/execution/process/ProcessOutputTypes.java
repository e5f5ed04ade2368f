// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
    public static final Key<?> STDOUT = new Key<>("stdout"), STDERR = new Key<>("stderr"), SYSTEM = new Key<>("system");
}
