/*
 * Draws the player's map marker as a square outline with either the skin's face and hat layer or a
 * two-tone disc. The marker is drawn at the camera-projected position, clipped to the viewport.
 * render projects and culls the position, then translates the pose to that point. The draw helpers
 * work in coordinates centred on the origin, sized from the style's iconSize.
 */
package net.draravex.seedviewer.client.render;

import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.model.PlayerMarkerState;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class PlayerMarkerRenderer {
    /**
     * UVs as fractions of a 64×64 skin: the face covers texels 8–16 on both axes, and the hat
     * overlay covers 40–48 across and 8–16 down.
     */
    private static final float SKIN_FACE_MIN_U = 8.0F / 64.0F;
    private static final float SKIN_FACE_MAX_U = 16.0F / 64.0F;
    private static final float SKIN_FACE_MIN_V = 8.0F / 64.0F;
    private static final float SKIN_FACE_MAX_V = 16.0F / 64.0F;
    private static final float SKIN_HAT_MIN_U = 40.0F / 64.0F;
    private static final float SKIN_HAT_MAX_U = 48.0F / 64.0F;
    private static final float SKIN_HAT_MIN_V = 8.0F / 64.0F;
    private static final float SKIN_HAT_MAX_V = 16.0F / 64.0F;

    private final PlayerMarkerStyle style;

    public PlayerMarkerRenderer() {
        this(PlayerMarkerStyle.defaultStyle());
    }

    public PlayerMarkerRenderer(PlayerMarkerStyle style) {
        this.style = style;
    }

    /**
     * Markers whose centre lies more than one icon size outside the viewport are skipped. Nearer
     * ones still draw, so icons at the edge are partly visible and the scissor trims the overflow.
     */
    public void render(GuiGraphicsExtractor graphics, MapCamera camera, MapViewport viewport, PlayerMarkerState state) {
        double screenX = camera.worldToScreenX(state.worldX(), viewport.x(), viewport.width());
        double screenY = camera.worldToScreenY(state.worldZ(), viewport.y(), viewport.height());
        int cullPadding = this.style.iconSize();
        if (screenX < viewport.x() - cullPadding || screenX > viewport.right() + cullPadding
                || screenY < viewport.y() - cullPadding || screenY > viewport.bottom() + cullPadding) {
            return;
        }

        // Scissor and pose push must be undone in reverse order after drawing. Otherwise later GUI
        // drawing stays clipped or offset.
        graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) screenX, (float) screenY);
        drawIcon(graphics, state.skinTexture());
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    private void drawIcon(GuiGraphicsExtractor graphics, Identifier skinTexture) {
        // The outline goes first so the head or disc paints over its inside.
        drawOutline(graphics);
        if (skinTexture != null) {
            drawSkinHead(graphics, skinTexture);
            return;
        }

        drawFallbackMarker(graphics);
    }

    private void drawSkinHead(GuiGraphicsExtractor graphics, Identifier skinTexture) {
        // With the default size 16, radius is 8 and the head is 14×14, from −7 to 7, inside the
        // 1-pixel outline. Each 8×8 texel region of the 64×64 texture is stretched to that size.
        // The hat layer is drawn second so it covers the face.
        int radius = this.style.iconSize() / 2;
        int inset = 1;
        int size = Math.max(1, this.style.iconSize() - inset * 2);
        graphics.blit(RenderPipelines.GUI_TEXTURED, skinTexture, -radius + inset, -radius + inset, SKIN_FACE_MIN_U * 64.0F, SKIN_FACE_MIN_V * 64.0F, size, size, 8, 8, 64, 64);
        graphics.blit(RenderPipelines.GUI_TEXTURED, skinTexture, -radius + inset, -radius + inset, SKIN_HAT_MIN_U * 64.0F, SKIN_HAT_MIN_V * 64.0F, size, size, 8, 8, 64, 64);
    }

    private void drawFallbackMarker(GuiGraphicsExtractor graphics) {
        // Default size 16 gives a disc of radius 7, with a highlight disc of radius 4 on top. Max
        // keeps the highlight at least radius 1 when icons are small.
        int radius = this.style.iconSize() / 2 - 1;
        drawCircleRows(graphics, radius, this.style.fallbackColor());
        drawCircleRows(graphics, Math.max(1, radius - 3), this.style.fallbackHighlightColor());
    }

    private void drawOutline(GuiGraphicsExtractor graphics) {
        // Four 1-pixel strips form a square border from −radius to radius. The side strips skip
        // the top and bottom rows so corners are not painted twice.
        int radius = this.style.iconSize() / 2;
        graphics.fill(-radius, -radius, radius, -radius + 1, this.style.outlineColor());
        graphics.fill(-radius, radius - 1, radius, radius, this.style.outlineColor());
        graphics.fill(-radius, -radius + 1, -radius + 1, radius - 1, this.style.outlineColor());
        graphics.fill(radius - 1, -radius + 1, radius, radius - 1, this.style.outlineColor());
    }

    private static void drawCircleRows(GuiGraphicsExtractor graphics, int radius, int color) {
        int radiusSquared = radius * radius;
        // Fills one horizontal run per row, with half-width floor(sqrt(r² − y²)). For r = 7 and y
        // = 3 that is floor(6.32) = 6, so the run spans −6 to 7 exclusive, 13 pixels.
        for (int y = -radius; y <= radius; y++) {
            int halfWidth = (int) Math.floor(Math.sqrt(Math.max(0, radiusSquared - y * y)));
            graphics.fill(-halfWidth, y, halfWidth + 1, y + 1, color);
        }
    }
}
