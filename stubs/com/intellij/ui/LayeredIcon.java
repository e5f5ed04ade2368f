// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/** Icons painted on top of each other, the first at the bottom. */
public class LayeredIcon implements Icon {
    private final Icon[] layers;

    private LayeredIcon(Icon[] layers) { this.layers = layers.clone(); }

    public static LayeredIcon layeredIcon(Icon[] icons) { return new LayeredIcon(icons); }

    public Icon[] getAllLayers() { return layers.clone(); }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (Icon layer : layers) layer.paintIcon(c, g, x, y);
    }

    public int getIconWidth() { return layers[0].getIconWidth(); }

    public int getIconHeight() { return layers[0].getIconHeight(); }
}
