// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.openapi.util;

public class Key<T> {
    private final String name;

    public Key(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
