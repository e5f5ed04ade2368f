// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/** Blank placeholder icons, each entry its own instance. */
public final class AllIcons {
    public static final class Debugger {
        public static final Icon Value = blank();
    }

    public static final class Nodes {
        public static final Icon AnonymousClass = blank(), Class = blank(), Constant = blank(), Interface = blank(),
            Method = blank(), ModelClass = blank(), Package = blank(), Private = blank(), Property = blank(),
            PropertyRead = blank(), PropertyReadStatic = blank(), PropertyReadWriteStatic = blank(),
            Protected = blank(), Public = blank(), Variable = blank();
    }

    private static Icon blank() {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {}
            // Fixed at 16 pixels, IntelliJ's size for these icons, though nothing is drawn.
            public int getIconWidth() { return 16; }
            public int getIconHeight() { return 16; }
        };
    }
}
