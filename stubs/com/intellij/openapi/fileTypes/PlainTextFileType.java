// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.openapi.fileTypes;

public final class PlainTextFileType implements FileType {
    public static final PlainTextFileType INSTANCE = new PlainTextFileType();
}
