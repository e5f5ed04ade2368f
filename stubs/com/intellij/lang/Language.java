// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.lang;

public abstract class Language {
    protected Language(String id) {}
}
