// Stand-in for Minecraft's GUI draw list: paints straight into an image with Java2D and records every string drawn. Not the game's code.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font("DejaVu Sans Mono", java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    @Nullable
    private Tooltip tooltip;

    private record Tooltip(Font font, List<Component> lines, int x, int y) {
    }

    public GuiGraphicsExtractor(BufferedImage image, TextureManager textures) {
        this.image = image;
        this.textures = textures;
        this.graphics = image.createGraphics();
        this.graphics.setComposite(AlphaComposite.SrcOver);
        this.graphics.setFont(AWT_FONT);
        this.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public int guiWidth() {
        return this.image.getWidth();
    }

    public int guiHeight() {
        return this.image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    /** Layers are kept by drawing order alone, so a new stratum changes nothing here. */
    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        this.prepare();
        this.graphics.setColor(new Color(argb, true));
        this.graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** Draws the texture region (u, v, srcWidth, srcHeight), in texels of a textureWidth x textureHeight texture, scaled to width x height. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int srcWidth, int srcHeight, int textureWidth, int textureHeight) {
        AbstractTexture loaded = this.textures.getTexture(texture);
        GpuTexture gpuTexture = loaded == null ? null : loaded.getTexture();
        if (gpuTexture == null) {
            return;
        }
        BufferedImage source = gpuTexture.image();
        float scaleX = source.getWidth() / (float) textureWidth;
        float scaleY = source.getHeight() / (float) textureHeight;
        this.prepare();
        this.graphics.drawImage(source, x, y, x + width, y + height,
                Math.round(u * scaleX), Math.round(v * scaleY),
                Math.round((u + srcWidth) * scaleX), Math.round((v + srcHeight) * scaleY), null);
    }

    public void text(Font font, @Nullable String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        this.prepare();
        this.graphics.setColor(new Color(color, true));
        int column = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            // Each code point is drawn in a fixed 6 px cell with a system monospaced font here,
            // while Minecraft draws its own font glyphs at their own widths.
            this.graphics.drawString(Character.toString(text.codePointAt(i)), x + column * Font.CHAR_WIDTH, y + 8);
            column++;
        }
        Point2D at = this.transform().transform(new Point2D.Float(x, y), null);
        this.texts.add(Math.round(at.getX()) + " " + Math.round(at.getY()) + " " + text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        this.text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.text(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        this.text(font, string, x - font.width(string) / 2, y, color);
    }

    /** Clips to the rectangle, placed by the current pose and cut by any enclosing scissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Point2D a = this.transform().transform(new Point2D.Float(x0, y0), null);
        Point2D b = this.transform().transform(new Point2D.Float(x1, y1), null);
        Rectangle rectangle = new Rectangle((int) Math.min(a.getX(), b.getX()), (int) Math.min(a.getY(), b.getY()),
                (int) Math.abs(b.getX() - a.getX()), (int) Math.abs(b.getY() - a.getY()));
        Rectangle outer = this.scissors.peek();
        this.scissors.push(outer == null ? rectangle : rectangle.intersection(outer));
    }

    public void disableScissor() {
        // An unbalanced call throws NoSuchElementException here, while Minecraft's scissor stack
        // throws IllegalStateException on underflow.
        this.scissors.pop();
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        this.tooltip = new Tooltip(font, List.of(text), x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        this.tooltip = new Tooltip(font, List.copyOf(lines), x, y);
    }

    /** Ends the frame: draws the tooltip asked for during it, above everything else. */
    public void renderDeferredElements() {
        if (this.tooltip == null) {
            return;
        }
        Tooltip tip = this.tooltip;
        this.tooltip = null;
        // The scissor stack and pose are reset for good here, so draws made after this call are
        // unclipped and untransformed, while Minecraft's version draws the tooltip without
        // clearing the caller's scissors.
        this.scissors.clear();
        this.pose.identity();
        int width = 0;
        for (Component line : tip.lines()) {
            width = Math.max(width, tip.font().width(line));
        }
        int height = tip.lines().size() * (tip.font().lineHeight + 1) + 5;
        int x = Math.max(0, Math.min(tip.x() + 12, this.guiWidth() - width - 8));
        int y = Math.max(0, Math.min(tip.y() - 12, this.guiHeight() - height - 2));
        this.fill(x, y, x + width + 6, y + height, 0xF0100010);
        int lineY = y + 3;
        for (Component line : tip.lines()) {
            this.text(tip.font(), line, x + 3, lineY, 0xFFFFFFFF);
            lineY += tip.font().lineHeight + 1;
        }
    }

    /** Every string drawn so far, as "x y text" in device pixels. */
    public List<String> texts() {
        return this.texts;
    }

    private AffineTransform transform() {
        Matrix3x2f m = this.pose;
        return new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21);
    }

    private void prepare() {
        this.graphics.setTransform(new AffineTransform());
        this.graphics.setClip(this.scissors.peek());
        this.graphics.setTransform(this.transform());
    }
}
