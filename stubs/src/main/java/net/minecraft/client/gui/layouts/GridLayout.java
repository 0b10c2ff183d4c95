// Stand-in for Minecraft's grid layout: keeps its children and places them at the area's corner. Not the game's code.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public class GridLayout {
    private final List<LayoutElement> children = new ArrayList<>();

    /** The stand-in's tabs hold one child each, so rows and columns are not laid out. */
    public <T extends LayoutElement> T addChild(T child, int row, int column) {
        this.children.add(child);
        return child;
    }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        for (LayoutElement child : this.children) {
            if (child instanceof AbstractWidget widget) {
                visitor.accept(widget);
            }
        }
    }

    public void arrangeElements(ScreenRectangle area) {
        for (LayoutElement child : this.children) {
            child.setX(area.left());
            child.setY(area.top());
        }
    }
}
