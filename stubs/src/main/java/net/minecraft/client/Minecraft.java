// Stand-in for Minecraft's client: the open screen, frames into an image, ticks, input routing and the singleplayer world. Not the game's code.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final long DOUBLE_CLICK_MS = 300L;
    private static final int SKIN_FACE_ABGR = 0xFF5A8CC8;
    private static final int SKIN_HAIR_ABGR = 0xFF1E3250;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    private final PrintStream out;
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
        this.out = out;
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

    /** Starts a singleplayer world on the level: its server, the client's level and a player at 0,0 with a plain skin. */
    public void startSingleplayer(ServerLevel serverLevel, ResourceManager dataPacks) {
        this.singleplayerServer = new IntegratedServer(Map.of(serverLevel.dimension(), serverLevel), dataPacks);
        this.level = new ClientLevel(serverLevel.dimension());
        Identifier skin = Identifier.fromNamespaceAndPath("minecraft", "skins/local_player");
        this.textureManager.register(skin, plainSkin());
        this.player = new LocalPlayer(new PlayerSkin(new ClientAsset.Texture(skin)));
    }

    /** A 64x64 skin: a flat face (8,8)-(16,16) and a hat (40,8)-(48,16) whose top two rows are hair, the rest clear. */
    private static DynamicTexture plainSkin() {
        DynamicTexture texture = new DynamicTexture("local player skin", 64, 64, true);
        NativeImage pixels = texture.getPixels();
        for (int y = 8; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                pixels.setPixelABGR(8 + x, y, SKIN_FACE_ABGR);
                if (y < 10) {
                    pixels.setPixelABGR(40 + x, y, SKIN_HAIR_ABGR);
                }
            }
        }
        texture.upload();
        return texture;
    }

    /**
     * A null screen with no level leaves nothing open here, whereas the game opens its title
     * screen instead.
     */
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
        if (this.player != null) {
            this.player.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame of the open screen, or a plain dark game view, into a new image, which becomes the last frame. */
    public void renderFrame(float partialTick) {
        BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, this.textureManager);
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.render(graphics, (int) this.mouseX, (int) this.mouseY, partialTick);
        } else {
            graphics.fill(0, 0, this.width, this.height, 0xFF101418);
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

    /** Keys with a global action take the press: in a world with no screen open, the friends key (which prints "friends"). */
    public boolean handleGlobalKeyPress(InputConstants.Key key, boolean scanCodeQuery) {
        if (this.level != null && this.gui.screen() == null && this.options.keyFriends.matches(key)) {
            this.out.println("friends");
            return true;
        }
        return false;
    }

    /** Global keys first, then the open screen, or with no screen open every key mapping bound to the key. */
    public void keyPress(int key, int modifiers) {
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (this.handleGlobalKeyPress(input, true)) {
            return;
        }
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers));
        } else {
            this.options.click(input);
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

    /**
     * The horizontal amount is always 0 here, whereas the game passes the wheel's horizontal
     * scroll.
     */
    public void mouseScroll(double amount) {
        Screen screen = this.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(this.mouseX, this.mouseY, 0.0, amount);
        }
    }
}
