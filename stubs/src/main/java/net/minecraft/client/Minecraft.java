// Stand-in for Minecraft's client: the open screen, frames into an image, ticks and input routing. Not the game's code.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final long DOUBLE_CLICK_MS = 300L;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    @Nullable
    public ClientLevel level;
    private final TextureManager textureManager;
    private final SoundManager soundManager;
    @Nullable
    private IntegratedServer singleplayerServer;
    private int width = 854;
    private int height = 480;
    private double mouseX = -1.0;
    private double mouseY = -1.0;
    private int heldButton = -1;
    private int lastClickButton = -1;
    private long lastClickMs;
    private BufferedImage frame = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
    private List<String> frameTexts = List.of();

    /** Textures load from the class loader's assets; sounds print on the output. */
    public Minecraft(ClassLoader resources, PrintStream out) {
        instance = this;
        this.textureManager = new TextureManager(resources);
        this.soundManager = new SoundManager(out);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    public void setScreen(@Nullable Screen screen) {
        Screen previous = this.gui.screen();
        if (previous != null) {
            previous.removed();
        }
        this.gui.setScreen(screen);
        if (screen != null) {
            screen.init(this, this.width, this.height);
        }
    }

    /** A new window size; the open screen re-inits for it. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public void tick() {
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.tick();
        }
    }

    /** Draws one frame of the open screen into a new image, which becomes the last frame. */
    public void renderFrame(float partialTick) {
        BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, this.textureManager);
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.render(graphics, (int) this.mouseX, (int) this.mouseY, partialTick);
        }
        graphics.renderDeferredElements();
        this.frame = image;
        this.frameTexts = List.copyOf(graphics.texts());
    }

    public BufferedImage lastFrame() {
        return this.frame;
    }

    /** Each string of the last frame as "x y text". */
    public List<String> lastFrameTexts() {
        return this.frameTexts;
    }

    /** Keys that act wherever the player is; the stand-in has none yet, so nothing is taken. */
    public boolean handleGlobalKeyPress(InputConstants.Key key, boolean scanCodeQuery) {
        return false;
    }

    /** Global keys first, then the open screen. */
    public void keyPress(int key, int modifiers) {
        if (this.handleGlobalKeyPress(InputConstants.Type.KEYSYM.getOrCreate(key), true)) {
            return;
        }
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers));
        }
    }

    public void charTyped(int codepoint) {
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.charTyped(new CharacterEvent(codepoint));
        }
    }

    /** Moves the pointer; with a button held the open screen sees a drag. */
    public void mouseMove(double x, double y) {
        double dragX = x - this.mouseX;
        double dragY = y - this.mouseY;
        this.mouseX = x;
        this.mouseY = y;
        Screen screen = this.gui.screen();
        if (this.heldButton >= 0 && screen != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, this.heldButton), dragX, dragY);
        }
    }

    /** A press of the same button within 300 ms of the last one is a double click. */
    public void mousePress(int button) {
        long now = System.currentTimeMillis();
        boolean doubleClick = button == this.lastClickButton && now - this.lastClickMs <= DOUBLE_CLICK_MS;
        this.lastClickButton = button;
        this.lastClickMs = now;
        this.heldButton = button;
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(this.mouseX, this.mouseY, button), doubleClick);
        }
    }

    public void mouseRelease(int button) {
        this.heldButton = -1;
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(this.mouseX, this.mouseY, button));
        }
    }

    public void mouseScroll(double amount) {
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(this.mouseX, this.mouseY, 0.0, amount);
        }
    }
}
