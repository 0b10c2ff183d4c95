package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileKey;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
	private final WorldCreationUiState uiState;
	private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
	private String biomeSearchQuery = "";
	private final EditBox seedInput;
	private TileCache tileCache = new TileCache(360);
	@Nullable
	private TileScheduler tileScheduler;
	@Nullable
	private WorldCreationPreviewContext previewContext;
	@Nullable
	private String contextFingerprint;
	private int sampleY = snapSampleY(sampleYMax);
	private long lastSeedInputClickMs;
	private boolean worldgenEditorOpen;
	private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
	private final Set<String> worldgenEditorExpandedGroups = new HashSet<>();
	@Nullable
	private List<WorldgenEditorState.Control> worldgenEditorCachedGroupControls;
	private List<EditorControlGroup> worldgenEditorCachedGroups = List.of();
	private int worldgenEditorScroll;
	private int editorExplorerScroll;
	private int editorJsonHorizontalScroll;
	private boolean biomeSearchFocused;
	private boolean seedInputFocused;
	@Nullable
	private String worldgenEditorFocusedControlId;
	private String worldgenEditorEditText = "";
	private boolean worldgenEditorEditInvalid;
	private boolean worldgenEditorReplaceOnNextChar;
	@Nullable
	private List<WorldgenEditorState.JsonLine> cachedJsonWidthLines;
	@Nullable
	private String cachedJsonWidthFocusedControlId;
	@Nullable
	private String cachedJsonWidthEditText;
	private int cachedJsonWidth = 1;

	private void syncSeedInputText() {
		// Leaves the box alone while it is focused or holds unapplied text, so a seed being typed
		// is not overwritten.
		if (!seedInputFocused && !seedInputDirty()) {
			seedInput.setValue(currentSeedText());
		}
	}

	private String currentSeedText() {
		String seed = uiState.getSeed();
		// An empty seed string shows the numeric seed from the current settings instead.
		return seed.isEmpty() ? Long.toString(uiState.getSettings().options().seed()) : seed;
	}

	private boolean seedInputDirty() {
		return !seedInput.getValue().equals(currentSeedText());
	}

	private boolean handleSeedInputKeyPressed(KeyEvent event) {
		int keyCode = event.key();
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			applySeedInput();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			setSeedInputFocused(false);
			return true;
		}
		if (seedInput.keyPressed(event)) {
			markInteraction();
		}
		// Consumes every key while the seed box is focused, even ones the box ignores.
		return true;
	}

	private void setSeedInputFocused(boolean focused) {
		seedInputFocused = focused;
		seedInput.setFocused(focused);
		if (!focused) {
			seedInput.moveCursorToEnd(false);
			lastSeedInputClickMs = 0L;
		}
	}

	private void applySeedInput() {
		// Unchanged text only drops focus; there is no sound, no interaction and the fingerprint
		// is kept.
		if (!seedInputDirty()) {
			setSeedInputFocused(false);
			return;
		}
		uiState.setSeed(seedInput.getValue());
		seedInput.setValue(currentSeedText());
		setSeedInputFocused(false);
		// Clearing the fingerprint makes the preview context count as stale after the new seed is
		// set.
		contextFingerprint = null;
		playEditorTabClickSound();
		markInteraction();
	}

	private boolean handleBiomeSearchKeyPressed(int keyCode) {
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) {
			biomeSearchFocused = false;
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
			if (!biomeSearchQuery.isEmpty()) {
				setBiomeSearchQuery(biomeSearchQuery.substring(0, biomeSearchQuery.length() - 1));
			}
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_DELETE) {
			setBiomeSearchQuery("");
			return true;
		}
		// All other keys are consumed too, so they do not reach other handlers while search is
		// focused.
		return true;
	}

	private boolean appendBiomeSearchCharacter(CharacterEvent event) {
		// Control characters such as tab or newline are ignored; any other code point is appended.
		if (!Character.isISOControl(event.codepoint())) {
			setBiomeSearchQuery(biomeSearchQuery + event.codepointAsString());
		}
		return true;
	}

	private void setBiomeSearchQuery(String query) {
		if (biomeSearchQuery.equals(query)) {
			return;
		}
		biomeSearchQuery = query;
		// Resets the scroll because the filtered list length changes.
		worldgenEditorScroll = 0;
		markInteraction();
	}

	private void focusWorldgenEditorControl(WorldgenEditorState.Control control) {
		worldgenEditorFocusedControlId = control.id();
		worldgenEditorEditText = worldgenEditor.valueText(control);
		worldgenEditorEditInvalid = false;
		worldgenEditorReplaceOnNextChar = true;
	}

	private void clearWorldgenEditorFocus() {
		worldgenEditorFocusedControlId = null;
		worldgenEditorEditText = "";
		worldgenEditorEditInvalid = false;
		worldgenEditorReplaceOnNextChar = false;
	}

	private boolean commitAndClearWorldgenEditorFocus() {
		if (worldgenEditorFocusedControlId == null) {
			return true;
		}
		// On a failed commit focus is kept, so the invalid text stays visible for correction.
		if (!commitWorldgenEditorEdit()) {
			return false;
		}
		clearWorldgenEditorFocus();
		return true;
	}

	private boolean commitWorldgenEditorEdit() {
		if (!applyWorldgenEditorEdit(true)) {
			return false;
		}
		// Keep focus, but normalize the visible number after a successful commit.
		WorldgenEditorState.Control control = worldgenEditorFocusedControlId == null ? null : worldgenEditor.control(worldgenEditorFocusedControlId);
		if (control != null) {
			worldgenEditorEditText = worldgenEditor.valueText(control);
			worldgenEditorReplaceOnNextChar = true;
		}
		return true;
	}

	private boolean applyWorldgenEditorEdit(boolean markInvalid) {
		if (worldgenEditorFocusedControlId == null) {
			return false;
		}
		String text = worldgenEditorEditText.trim();
		// A lone sign, a lone dot or a sign followed by a dot is rejected before parsing, so a
		// partly typed number is marked invalid only when markInvalid is set.
		if (text.isEmpty() || "-".equals(text) || "+".equals(text) || ".".equals(text) || "-.".equals(text) || "+.".equals(text)) {
			worldgenEditorEditInvalid = markInvalid;
			return false;
		}
		try {
			double value = Double.parseDouble(text);
			// The edit counts as successful even when setValue reports no change; only a change
			// counts as an interaction.
			if (worldgenEditor.setValue(worldgenEditorFocusedControlId, value)) {
				markInteraction();
			}
			worldgenEditorEditInvalid = false;
			return true;
		} catch (NumberFormatException exception) {
			worldgenEditorEditInvalid = markInvalid;
			return false;
		}
	}

	private static boolean isWorldgenEditorNumberChar(int codePoint) {
		return codePoint >= '0' && codePoint <= '9'
			|| codePoint == '-'
			|| codePoint == '+'
			|| codePoint == '.'
			|| codePoint == 'e'
			|| codePoint == 'E';
	}

	private LoadingProgress currentLoadingProgress() {
		if (previewContext == null || tileScheduler == null || activeTileSampler() == null) {
			return LoadingProgress.EMPTY;
		}
		WorldBounds bounds = visibleWorldBounds();
		int spacing = targetSampleSpacing(bounds);
		// Tiles are 256 samples wide, so with spacing 4 a tile covers 1024 blocks.
		int worldSize = 256 * spacing;
		int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
		int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
		int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
		int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);
		double totalWeight = 0.0;
		double detailWeight = 0.0;
		for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
			for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
				double weight = TileMath.visibleTileWeight(bounds, tileX, tileZ, worldSize);
				// Tiles with no visible area add nothing to either total.
				if (weight <= 0.0) {
					continue;
				}
				totalWeight += weight;
				// Progress counts the detail pass at the settled sampling quality.
				TileKey detailKey = new TileKey(previewContext.dimensionId(), tileX, tileZ, sampleY, spacing, activeLayerId(), settledSamplingQuality());
				double detailProgress = tilePassProgress(detailKey);
				detailWeight += weight * detailProgress;
			}
		}
		// Gives detail progress weighted by visible area; with one tile half shown and done and
		// one fully shown at 0.5, that is (0.5·1 + 1·0.5) / 1.5 ≈ 0.67.
		return new LoadingProgress(detailWeight, totalWeight);
	}

	private double tilePassProgress(TileKey key) {
		if (previewContext == null || tileScheduler == null) {
			return 0.0;
		}
		PreviewTile tile = tileCache.get(key);
		if (tile != null && (tile.isReady() || tile.isUploadPending())) {
			// A ready or upload-pending tile counts as fully loaded.
			return 1.0;
		}
		return tileScheduler.progress(key);
	}

	private enum EditorTab {
		WORLDGEN("Worldgen"),
		BIOMES("Biomes"),
		VIEWS("Settings");

		private final String displayName;

		EditorTab(String displayName) {
			this.displayName = displayName;
		}

		String displayName() {
			return displayName;
		}
	}

	/**
	 * The size is endIndex minus startIndex, the number of controls the group covers.
	 */
	private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
		int size() {
			return endIndex - startIndex;
		}
	}

	private static final class EditorControlGroupBuilder {
		private final String name;
		private final String label;
		private final int depth;
		private final boolean leaf;
		private int startIndex;
		private int endIndex;

		private EditorControlGroupBuilder(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
			this.name = name;
			this.label = label;
			this.depth = depth;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.leaf = leaf;
		}

		private void include(int startIndex, int endIndex) {
			this.startIndex = Math.min(this.startIndex, startIndex);
			this.endIndex = Math.max(this.endIndex, endIndex);
		}

		private EditorControlGroup toGroup() {
			return new EditorControlGroup(name, label, depth, startIndex, endIndex, leaf);
		}
	}

	private record LoadingProgress(double detailWeight, double totalWeight) {
		private static final LoadingProgress EMPTY = new LoadingProgress(0.0, 0.0);

		float detailPercent() {
			return percent(detailWeight);
		}

		private float percent(double weight) {
			// An empty total returns 0 rather than dividing by zero; the ratio is clamped to 0..1.
			return totalWeight <= 0.0 ? 0.0F : (float) Math.max(0.0, Math.min(1.0, weight / totalWeight));
		}
	}

	private int worldgenEditorContentHeight() {
		if (worldgenEditorTab == EditorTab.VIEWS) {
			return settingsWorkerHeadingY(0) + 24 + 10;
		}
		if (worldgenEditorTab == EditorTab.BIOMES) {
			BiomeCatalog catalog = previewContext == null ? BiomeCatalog.EMPTY : previewContext.biomeCatalog();
			int generatedCount = filteredBiomes(catalog.generated()).size();
			int unableToGenerateCount = filteredBiomes(catalog.unableToGenerate()).size();
			// A section with no matching biomes still reserves one row, so each list keeps its
			// height and an empty list still has space.
			return 25
				+ Math.max(1, generatedCount) * 16
				+ 7
				+ 17
				+ Math.max(1, unableToGenerateCount) * 16
				+ 8;
		}
		if (isJsonEditorTab()) {
			if (!editorDocumentOpen(editorDocumentKind())) {
				return 0;
			}
			WorldgenEditorState.Document document = selectedEditorDocument(editorDocumentKind());
			// A missing document is measured as one line.
			int lines = document == null ? 1 : worldgenEditor.jsonLines(document).size();
			return 28 + lines * 10;
		}
		int height = 16;
		for (EditorControlGroup group : worldgenEditorGroups()) {
			if (!worldgenEditorGroupVisible(group)) {
				continue;
			}
			height += 17;
			if (group.leaf() && worldgenEditorExpandedGroups.contains(group.name())) {
				height += group.size() * 23;
			}
		}
		return height;
	}

	private int worldgenEditorVisibleHeight() {
		int height = worldgenEditorPanelHeight() - 18;
		if (isJsonEditorTab()) {
			height -= 31;
			if (editorDocumentOpen(editorDocumentKind())) {
				height -= 9;
			}
		} else if (worldgenEditorTab == EditorTab.BIOMES) {
			height -= 31;
		}
		// Never less than 1, so scroll range math stays positive.
		return Math.max(1, height);
	}

	private int worldgenEditorMaxScroll() {
		return Math.max(0, worldgenEditorContentHeight() - worldgenEditorVisibleHeight());
	}

	private int clampWorldgenEditorScroll(int scroll) {
		return Math.max(0, Math.min(worldgenEditorMaxScroll(), scroll));
	}

	private void clampWorldgenEditorScrollInPlace() {
		worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
		editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll);
		editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll(editorJsonHorizontalScroll);
		saveCurrentEditorDocumentViewState();
	}

	private int clampEditorExplorerScroll(int scroll) {
		return clampEditorExplorerScroll(scroll, editorTreeRows(editorDocumentKind()).size() * 12 + 8, worldgenEditorPanelHeight() - 18);
	}

	private int clampEditorExplorerScroll(int scroll, int contentHeight, int visibleHeight) {
		// The inner max keeps the maximum scroll at 0 or more when the content is shorter than the
		// view.
		return Math.max(0, Math.min(Math.max(0, contentHeight - Math.max(1, visibleHeight)), scroll));
	}

	private int clampEditorJsonHorizontalScroll(int scroll) {
		return clampEditorJsonHorizontalScroll(scroll, Minecraft.getInstance().font);
	}

	private int clampEditorJsonHorizontalScroll(int scroll, Font font) {
		return Math.max(0, Math.min(editorJsonMaxHorizontalScroll(font), scroll));
	}

	private int clampEditorJsonHorizontalScroll(int scroll, Font font, List<WorldgenEditorState.JsonLine> lines, int x, int right) {
		return Math.max(0, Math.min(editorJsonMaxHorizontalScroll(font, lines, x, right), scroll));
	}

	private int editorJsonMaxHorizontalScroll(Font font) {
		if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
			return 0;
		}
		WorldgenEditorState.Document document = selectedEditorDocument(editorDocumentKind());
		if (document == null) {
			return 0;
		}
		return editorJsonMaxHorizontalScroll(font, worldgenEditor.jsonLines(document), worldgenEditorPanelX(), worldgenEditorPanelRight());
	}

	private int editorJsonMaxHorizontalScroll(Font font, List<WorldgenEditorState.JsonLine> lines, int x, int right) {
		return Math.max(0, editorJsonContentWidth(font, lines) - editorJsonVisibleContentWidth(x, right));
	}

	private int editorJsonVisibleContentWidth(int x, int right) {
		// The 34 plus 4 pixels on the left are taken out of the text area before measuring.
		return Math.max(1, editorJsonContentRight(right) - (x + 34 + 4));
	}

	private int editorJsonContentRight(int right) {
		return right - 5 - 5 - 3;
	}

	private int editorJsonContentWidth(Font font, List<WorldgenEditorState.JsonLine> lines) {
		// Lines are compared by identity, so the cached width stays valid only while the same list
		// instance is passed and the focused control and its edit text are unchanged.
		if (lines == cachedJsonWidthLines
			&& Objects.equals(worldgenEditorFocusedControlId, cachedJsonWidthFocusedControlId)
			&& Objects.equals(worldgenEditorEditText, cachedJsonWidthEditText)) {
			return cachedJsonWidth;
		}
		int maxWidth = 1;
		for (WorldgenEditorState.JsonLine line : lines) {
			// The focused control's line is measured with the text being typed, so horizontal
			// scroll follows the edit before it is committed.
			String value = line.controlId() != null && line.controlId().equals(worldgenEditorFocusedControlId) ? worldgenEditorEditText : line.value();
			// The 8 pixels are padding; the width never falls below 1.
			maxWidth = Math.max(maxWidth, font.width(line.prefix()) + font.width(value) + font.width(line.suffix()) + 8);
		}
		cachedJsonWidthLines = lines;
		cachedJsonWidthFocusedControlId = worldgenEditorFocusedControlId;
		cachedJsonWidthEditText = worldgenEditorEditText;
		cachedJsonWidth = maxWidth;
		return maxWidth;
	}

	private int activeWorldgenEditCount() {
		return worldgenEditor.activeEditCount();
	}

	private int editorDocumentEditCount(@Nullable String documentId) {
		WorldgenEditorState.Document document = documentId == null ? null : worldgenEditor.document(documentId);
		return document == null ? 0 : worldgenEditor.editCount(document);
	}

	private int activeWorldgenEditCount(EditorControlGroup group) {
		int count = 0;
		for (int i = group.startIndex(); i < group.endIndex(); i++) {
			WorldgenEditorState.Control control = worldgenEditor.controls().get(i);
			if (worldgenEditor.isEdited(control)) {
				count++;
			}
		}
		return count;
	}

	private boolean groupContainsFocusedControl(EditorControlGroup group) {
		if (worldgenEditorFocusedControlId == null) {
			return false;
		}
		for (int i = group.startIndex(); i < group.endIndex(); i++) {
			if (worldgenEditorFocusedControlId.equals(worldgenEditor.controls().get(i).id())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds groups only when the controls list is a different instance from the cached one; an
	 * in-place change to the same list keeps the old groups. Group ranges are start-inclusive,
	 * end-exclusive indexes into the controls list.
	 */
	private List<EditorControlGroup> worldgenEditorGroups() {
		List<WorldgenEditorState.Control> controls = worldgenEditor.controls();
		if (controls == worldgenEditorCachedGroupControls) {
			return worldgenEditorCachedGroups;
		}
		Map<String, EditorControlGroupBuilder> groupBuilders = new LinkedHashMap<>();
		Set<String> validGroups = new HashSet<>();
		String currentGroup = null;
		int startIndex = 0;
		for (int i = 0; i < controls.size(); i++) {
			String group = controls.get(i).group();
			// Groups are formed from runs of consecutive controls with the same group path; a
			// control with a null group closes the current run without starting a new one.
			if (!Objects.equals(currentGroup, group)) {
				if (currentGroup != null) {
					addWorldgenEditorGroup(groupBuilders, currentGroup, startIndex, i);
				}
				currentGroup = group;
				startIndex = i;
			}
		}
		if (currentGroup != null) {
			addWorldgenEditorGroup(groupBuilders, currentGroup, startIndex, controls.size());
		}
		List<EditorControlGroup> groups = new ArrayList<>();
		for (EditorControlGroupBuilder builder : groupBuilders.values()) {
			EditorControlGroup group = builder.toGroup();
			groups.add(group);
			validGroups.add(group.name());
		}
		// Drops expanded-state entries for groups that no longer exist, so a renamed or removed
		// group does not stay expanded.
		worldgenEditorExpandedGroups.retainAll(validGroups);
		worldgenEditorCachedGroupControls = controls;
		worldgenEditorCachedGroups = List.copyOf(groups);
		return worldgenEditorCachedGroups;
	}

	private void addWorldgenEditorGroup(Map<String, EditorControlGroupBuilder> groups, String groupPath, int startIndex, int endIndex) {
		String[] segments = groupPath.split(" / ");
		StringBuilder key = new StringBuilder();
		// Add every prefix of the group path so collapse/expand behavior works on nested settings groups.
		for (int depth = 0; depth < segments.length; depth++) {
			if (!key.isEmpty()) {
				key.append(" / ");
			}
			key.append(segments[depth]);
			String name = key.toString();
			EditorControlGroupBuilder builder = groups.get(name);
			if (builder == null) {
				builder = new EditorControlGroupBuilder(
					name,
					worldgenEditorGroupLabel(segments[depth], depth),
					depth,
					startIndex,
					endIndex,
					depth == segments.length - 1
				);
				groups.put(name, builder);
			} else {
				// A parent prefix met again by a later run widens its range to cover both runs, so
				// a parent spans from its first child's start to its last child's end, including
				// any controls between them.
				builder.include(startIndex, endIndex);
			}
		}
	}

	// A nested group is visible only while every ancestor group is expanded.
	private boolean worldgenEditorGroupVisible(EditorControlGroup group) {
		if (group.depth() == 0) {
			return true;
		}
		String name = group.name();
		int cursor = -1;
		// Checks each ancestor prefix, e.g. "a / b / c" needs "a" and "a / b" expanded; the
		// group's own expansion is not checked here.
		while ((cursor = name.indexOf(" / ", cursor + 1)) >= 0) {
			if (!worldgenEditorExpandedGroups.contains(name.substring(0, cursor))) {
				return false;
			}
		}
		return true;
	}

	private static String worldgenEditorGroupLabel(String segment, int depth) {
		if (depth == 0) {
			return segment.replace('_', ' ');
		}
		return segment;
	}

	private String shorten(Font font, String value, int maxWidth) {
		if (font.width(value) <= maxWidth) {
			return value;
		}
		String ellipsis = "...";
		int maxTextWidth = Math.max(0, maxWidth - font.width(ellipsis));
		String shortened = value;
		// Drops one UTF-16 unit at a time until the text fits; if even the ellipsis is too wide,
		// the result is just "...".
		while (!shortened.isEmpty() && font.width(shortened) > maxTextWidth) {
			shortened = shortened.substring(0, shortened.length() - 1);
		}
		return shortened + ellipsis;
	}

}
