// Stand-in for Minecraft's Create World screen: tabs Game, World, More and the footer buttons. Not the game's code.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Path;

import com.mojang.datafixers.util.Pair;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.MenuTabBar;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;

import org.jetbrains.annotations.Nullable;

public class CreateWorldScreen extends Screen {
    private static final int FOOTER_HEIGHT = 36;
    @Nullable
    private static Path dataPackFolder;

    @Nullable
    private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();
    private final TabManager tabManager = new TabManager(this::addRenderableWidget, this::removeWidget);

    public CreateWorldScreen(Minecraft minecraft, @Nullable Screen lastScreen) {
        super(Component.literal("Create New World"));
        this.minecraft = minecraft;
        this.lastScreen = lastScreen;
    }

    /** The folder whose sub-folders are the data packs; null means datapacks/ in the game folder. */
    public static void setDataPackFolder(@Nullable Path folder) {
        dataPackFolder = folder;
    }

    public WorldCreationUiState getUiState() {
        return this.uiState;
    }

    @Override
    protected void init() {
        // The tabs here are empty; the game's tabs hold the seed, world type and other world
        // controls.
        MenuTabBar tabBar = MenuTabBar.builder(this.tabManager, this.width)
                .addTabs(new GridLayoutTab(Component.literal("Game")), new GridLayoutTab(Component.literal("World")),
                        new GridLayoutTab(Component.literal("More")))
                .build();
        this.addRenderableWidget(tabBar);
        this.addRenderableWidget(new Button(this.width / 2 - 155, this.height - 28, 150, 20,
                Component.literal("Create New World"), this::onCreate));
        this.addRenderableWidget(new Button(this.width / 2 + 5, this.height - 28, 150, 20,
                Component.literal("Cancel"), this::popScreen));
        this.tabManager.setTabArea(new ScreenRectangle(0, MenuTabBar.HEIGHT, this.width,
                this.height - MenuTabBar.HEIGHT - FOOTER_HEIGHT));
        tabBar.selectTab(0, false);
    }

    /** The Create New World button: the world starts with the current settings and data packs, and the screen closes. */
    public void onCreate() {
        WorldCreationContext settings = this.uiState.getSettings();
        PackRepository packs = this.getDataPackSelectionSettings(settings.dataConfiguration()).getSecond();
        // The level is built and started right here; the game's screen creates a saved world
        // first.
        this.minecraft.startSingleplayer(settings.createOverworldLevel(), new MultiPackResourceManager(PackType.SERVER_DATA, packs.openAllSelected()));
        this.minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        this.popScreen();
    }

    public void popScreen() {
        this.minecraft.setScreen(this.lastScreen);
    }

    @Nullable
    private Pair<Path, PackRepository> getDataPackSelectionSettings(WorldDataConfiguration dataConfiguration) {
        // The data configuration argument is ignored and the folder is used directly; the game's
        // screen works on a temporary copy of the pack folder.
        Path folder = dataPackFolder != null ? dataPackFolder : FabricLoader.getInstance().getGameDir().resolve("datapacks");
        return Pair.of(folder, new PackRepository(folder));
    }
}
