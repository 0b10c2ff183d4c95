/*
 * Builds an editable numeric model of the active noise generator settings and of the density
 * functions and noises in the registries, then turns applied edits back into settings and a noise
 * lookup for world generation. prepare first calls discover, which re-encodes everything to JSON
 * templates and derives one Control per editable number, but only when a fingerprint of the
 * settings, the registry key sets and the biome source changes. Edits live in two maps: setValue
 * and resetValue change pendingValues, and applyPendingEdits copies them into values. Only values
 * feed prepare, while pending values feed the JSON line display. A version counter, bumped on
 * every state change, invalidates the cached display lines.
 */
package net.draravex.seedviewer.client.screen.createworld;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.draravex.seedviewer.SeedViewer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.jetbrains.annotations.Nullable;

/** Editable JSON model of the worldgen noise settings, density functions and noises. */
public final class WorldgenEditorState {
	/**
	 * Tolerance for double equality: a value within 1e-9 of the current value counts as unchanged,
	 * and a value within 1e-9 of the default is dropped from the edit maps.
	 */
	private static final double EPSILON = 1.0E-9D;
	/**
	 * Control ids are a prefix, the target id, ':' and the slash-joined JSON path, e.g.
	 * "noise:minecraft:ridge:amplitudes/0"; a settings id puts the path directly after this
	 * prefix. Document ids use the same prefix plus the target id.
	 */
	private static final String SETTINGS_PREFIX = "settings:";
	private static final String DENSITY_PREFIX = "density:";
	private static final String NOISE_PREFIX = "noise:";
	/**
	 * Single target id shared by every settings control and by the settings document, since there
	 * is only one settings template.
	 */
	private static final String SETTINGS_TARGET_ID = "";
	/**
	 * Minecraft-namespace noise or density paths that are always offered for editing, even when no
	 * keyword below matches.
	 */
	private static final Set<String> IMPORTANT_MINECRAFT_NOISES = Set.of(
			"continentalness", "erosion", "jagged", "ridge", "temperature", "vegetation",
			"surface", "surface_large", "surface_dithered", "surface_mud");

	/**
	 * Substrings checked against a minecraft-namespace resource path; a match gives the resource
	 * controls and a document. Other namespaces are always included.
	 */
	private static final List<String> WORLDGEN_KEYWORDS = List.of(
			"continent", "erosion", "ridge", "river", "mountain", "orogeny", "terrain", "topography",
			"cliff", "cave", "lake", "mesa", "swamp", "biome", "temperature", "vegetation", "humidity");

	/**
	 * Applied edits, keyed by control id. Copied wholesale from pendingValues, so they also hold
	 * only non-default values; prepare and fingerprint read this map.
	 */
	private final Map<String, Double> values = new LinkedHashMap<>();
	/**
	 * Edits shown in the editor. setValue removes an entry when it is set back to the default, so
	 * its size is the number of real edits.
	 */
	private final Map<String, Double> pendingValues = new LinkedHashMap<>();
	private final Map<String, Control> controlsById = new HashMap<>();
	/**
	 * JSON templates keyed by identifier string. They cover every density function that encoded
	 * and every noise, including those filtered out of the controls, so an edited function can
	 * still be rebuilt from its template.
	 */
	private final Map<String, JsonElement> densityTemplates = new HashMap<>();
	private final Map<String, JsonElement> noiseTemplates = new HashMap<>();
	private final Map<String, Document> documentsById = new HashMap<>();
	private final Map<String, List<Control>> controlsByDocumentId = new HashMap<>();
	private List<Control> controls = List.of();
	private List<Document> worldgenDocuments = List.of();
	private JsonElement settingsTemplate = new JsonObject();
	private String settingsResourceId = "minecraft:overworld";
	/**
	 * Fingerprint of the last discovery; an unchanged fingerprint lets discover return early and
	 * keep the controls and edits.
	 */
	private String discoveryFingerprint = "";
	/**
	 * Rendered lines per document id, valid only while the stored version equals stateVersion.
	 */
	private final Map<String, CachedJsonLines> jsonLinesCache = new HashMap<>();
	private int stateVersion;

	private record CachedJsonLines(int stateVersion, List<JsonLine> lines) {
	}

	/**
	 * Every bump invalidates all cached JSON lines, because jsonLines compares each cached version
	 * with this counter.
	 */
	private void markStateChanged() {
		this.stateVersion++;
	}

	public List<Control> controls() {
		return this.controls;
	}

	public boolean hasControls() {
		return !this.controls.isEmpty();
	}

	public int activeEditCount() {
		return this.pendingValues.size();
	}

	public boolean isEdited(Control control) {
		return this.pendingValues.containsKey(control.id());
	}

	public boolean isEdited(String controlId) {
		return this.pendingValues.containsKey(controlId);
	}

	/**
	 * Counts pending edits among the document's controls; applied edits that have since been reset
	 * in pending are not counted.
	 */
	public int editCount(Document document) {
		int count = 0;
		for (Control control : controls(document)) {
			if (isEdited(control)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Built from applied values only, skipping defaults, in control order (group, label, id), so
	 * the same applied edits always give the same string. E.g. one applied edit
	 * "settings:sea_level" at 40 gives "settings:sea_level=40.000000"; several are joined by '|',
	 * and no applied edits give "default".
	 */
	public String fingerprint() {
		StringBuilder fingerprint = new StringBuilder();
		for (Control control : this.controls) {
			double value = appliedValue(control.id());
			if (isDefault(value, control.defaultValue())) {
				continue;
			}
			if (!fingerprint.isEmpty()) {
				fingerprint.append('|');
			}
			fingerprint.append(control.id()).append('=').append(formatFingerprint(value));
		}
		return fingerprint.isEmpty() ? "default" : fingerprint.toString();
	}

	public boolean hasActiveEdits() {
		return !this.values.isEmpty();
	}

	public boolean hasPendingEdits() {
		return !this.pendingValues.isEmpty();
	}

	/**
	 * True after setValue but before applyPendingEdits, and also after resetValue removes a value
	 * that is still applied.
	 */
	public boolean hasUnappliedEdits() {
		return !this.values.equals(this.pendingValues);
	}

	/**
	 * Reads the pending value, falling back to the control default; an unknown id yields 0.0.
	 */
	public double value(String id) {
		Control control = this.controlsById.get(id);
		double fallback = control == null ? 0.0D : control.defaultValue();
		return this.pendingValues.getOrDefault(id, fallback);
	}

	/**
	 * Same lookup against the applied map; generation code uses this so pending edits have no
	 * effect until applied.
	 */
	private double appliedValue(String id) {
		Control control = this.controlsById.get(id);
		double fallback = control == null ? 0.0D : control.defaultValue();
		return this.values.getOrDefault(id, fallback);
	}

	/**
	 * Integer controls show a rounded whole number; decimals are trimmed by formatEditableNumber.
	 */
	public String valueText(Control control) {
		double value = value(control.id());
		return control.kind() == ControlKind.INTEGER
				? Integer.toString((int) Math.round(value))
				: formatEditableNumber(value);
	}

	/**
	 * Clamps into the control's range, rounding integer kinds, then returns false for an unknown
	 * id or a change smaller than EPSILON. E.g. a firstOctave control (range -64..64) set to 100
	 * stores 64. Storing the default removes the entry instead, so a default never counts as an
	 * edit.
	 */
	public boolean setValue(String id, double value) {
		Control control = this.controlsById.get(id);
		if (control == null) {
			return false;
		}
		double clamped = control.clamp(value);
		double previous = value(id);
		if (Math.abs(clamped - previous) < EPSILON) {
			return false;
		}
		if (isDefault(clamped, control.defaultValue())) {
			this.pendingValues.remove(id);
		} else {
			this.pendingValues.put(id, clamped);
		}
		markStateChanged();
		return true;
	}

	/**
	 * Only touches the pending map; the applied value stays until applyPendingEdits runs, and
	 * nothing changes when there is no pending entry.
	 */
	public boolean resetValue(String id) {
		Control control = this.controlsById.get(id);
		if (control == null || !this.pendingValues.containsKey(id)) {
			return false;
		}
		this.pendingValues.remove(id);
		markStateChanged();
		return true;
	}

	/**
	 * Replaces the applied map wholesale, so a pending reset also removes the applied value.
	 * Returns false without bumping the version when both maps already match.
	 */
	public boolean applyPendingEdits() {
		if (this.values.equals(this.pendingValues)) {
			return false;
		}
		this.values.clear();
		this.values.putAll(this.pendingValues);
		markStateChanged();
		return true;
	}

	/**
	 * Clears both maps; the version is bumped only if something was removed, so the cache survives
	 * a no-op revert.
	 */
	public boolean revertAllEdits() {
		boolean changed = !this.values.isEmpty() || !this.pendingValues.isEmpty();
		this.values.clear();
		this.pendingValues.clear();
		if (changed) {
			markStateChanged();
		}
		return changed;
	}

	/**
	 * DocumentKind has a single constant, and this list holds every worldgen document in
	 * rebuildDocuments order.
	 */
	public List<Document> documents(DocumentKind kind) {
		return this.worldgenDocuments;
	}

	public @Nullable Document document(String id) {
		return this.documentsById.get(id);
	}

	public List<Control> controls(Document document) {
		return this.controlsByDocumentId.getOrDefault(document.id(), List.of());
	}

	public @Nullable Control control(String id) {
		return this.controlsById.get(id);
	}

	/**
	 * Renders the document's JSON, with pending values applied, as display lines. Numbers backed
	 * by a control are split out so the UI can edit them. The result is cached per document id
	 * until stateVersion changes, and the unmodifiable snapshot keeps callers from altering the
	 * cached list.
	 */
	public List<JsonLine> jsonLines(Document document) {
		CachedJsonLines cached = this.jsonLinesCache.get(document.id());
		if (cached != null && cached.stateVersion == this.stateVersion) {
			return cached.lines();
		}

		JsonElement json = editedDisplayJson(document);
		// Keyed by the slash-joined path, the same form appendJsonLines rebuilds while walking the
		// tree, so each control finds its number.
		Map<String, Control> controlsByPath = new HashMap<>();
		for (Control control : controls(document)) {
			controlsByPath.put(pathKey(control.path()), control);
		}
		List<JsonLine> lines = new ArrayList<>();
		appendJsonLines(json, controlsByPath, lines, new ArrayList<>(), 0, "", false);
		List<JsonLine> snapshot = List.copyOf(lines);
		this.jsonLinesCache.put(document.id(), new CachedJsonLines(this.stateVersion, snapshot));
		return snapshot;
	}

	/**
	 * Convenience overload that always applies the applied edits.
	 */
	public Prepared prepare(RegistryAccess.Frozen registryAccess, NoiseGeneratorSettings generatorSettings,
			BiomeSource biomeSource) {
		return prepare(registryAccess, generatorSettings, biomeSource, true);
	}

	/**
	 * discover runs first so the controls and templates match the given registries. When edits are
	 * disabled or none are applied, the original settings and noise registry are returned
	 * untouched.
	 */
	public Prepared prepare(RegistryAccess.Frozen registryAccess, NoiseGeneratorSettings generatorSettings,
			BiomeSource biomeSource, boolean applyWorldgenEdits) {
		discover(registryAccess, generatorSettings, biomeSource);
		if (!applyWorldgenEdits || this.values.isEmpty()) {
			return new Prepared(generatorSettings, registryAccess.lookupOrThrow(Registries.NOISE), biomeSource);
		}

		// The noise lookup is built first because the provider holds it for good. The density
		// lookup needs the provider to parse referenced functions, so it is attached afterwards
		// through setDensityLookup.
		HolderLookup.RegistryLookup<NormalNoise.NoiseParameters> editedNoiseLookup = editedNoiseLookup(registryAccess);
		EditorLookupProvider lookupProvider = new EditorLookupProvider(registryAccess, editedNoiseLookup);
		// A lazy rebuilding lookup is used only when some density function has applied edits;
		// otherwise the registry's own lookup is kept.
		HolderLookup.RegistryLookup<DensityFunction> editedDensityLookup =
				hasEdits(ControlTarget.DENSITY, null)
				? new LazyDensityLookup(registryAccess, lookupProvider)
				: registryAccess.lookupOrThrow(Registries.DENSITY_FUNCTION);
		lookupProvider.setDensityLookup(editedDensityLookup);

		NoiseGeneratorSettings editedSettings = generatorSettings;
		// Re-parsing the settings through ops on lookupProvider makes density-function and noise
		// references inside the settings JSON resolve to the edited lookups, which is why noise or
		// density edits alone also trigger it.
		if (hasWorldgenEdits()) {
			RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, lookupProvider);
			JsonElement editedJson = editedJson(ControlTarget.SETTINGS, SETTINGS_TARGET_ID, this.settingsTemplate);
			editedSettings = NoiseGeneratorSettings.DIRECT_CODEC.parse(ops, editedJson)
					.getOrThrow(message -> new IllegalStateException("Invalid edited noise settings: " + message));
		}
		return new Prepared(editedSettings, editedNoiseLookup, biomeSource);
	}

	/**
	 * The fingerprint combines the settings hashCode, the hashes of both registry key sets and the
	 * biome source fingerprint. On a change this re-encodes the settings, recollects controls from
	 * all three sources, drops edits whose control ids vanished, rebuilds the documents and clears
	 * the line cache.
	 */
	private void discover(RegistryAccess.Frozen registryAccess, NoiseGeneratorSettings generatorSettings,
			BiomeSource biomeSource) {
		Registry<NormalNoise.NoiseParameters> noiseParameters = registryAccess.lookupOrThrow(Registries.NOISE);
		Registry<DensityFunction> densityFunctions = registryAccess.lookupOrThrow(Registries.DENSITY_FUNCTION);
		String fingerprint = generatorSettings.hashCode()
				+ "|noise=" + noiseParameters.keySet().hashCode()
				+ "|density=" + densityFunctions.keySet().hashCode()
				+ "|biomeSource=" + biomeSourceFingerprint(biomeSource);
		if (Objects.equals(fingerprint, this.discoveryFingerprint)) {
			return;
		}

		// Serialization context from the registries, so references to registered elements can be
		// encoded against them.
		RegistryOps<JsonElement> ops = registryAccess.createSerializationContext(JsonOps.INSTANCE);
		this.settingsResourceId = settingsResourceId(registryAccess, generatorSettings);
		this.settingsTemplate = NoiseGeneratorSettings.DIRECT_CODEC.encodeStart(ops, generatorSettings)
				.getOrThrow(message -> new IllegalStateException("Failed to encode noise settings: " + message));
		this.densityTemplates.clear();
		this.noiseTemplates.clear();

		List<Control> discovered = new ArrayList<>();
		collectSettingsControls(this.settingsTemplate, discovered);
		collectDensityControls(densityFunctions, ops, discovered);
		collectNoiseControls(noiseParameters, discovered);
		// Stable order for controls, the fingerprint string and the per-document control lists.
		discovered.sort(Comparator.comparing(Control::group).thenComparing(Control::label).thenComparing(Control::id));
		Map<String, Control> byId = new HashMap<>();
		for (Control control : discovered) {
			byId.put(control.id(), control);
		}
		// Edits survive rediscovery when their control id still exists, even if that control's
		// default has changed.
		this.values.keySet().removeIf(id -> !byId.containsKey(id));
		this.pendingValues.keySet().removeIf(id -> !byId.containsKey(id));
		this.controls = List.copyOf(discovered);
		this.controlsById.clear();
		this.controlsById.putAll(byId);
		rebuildDocuments();
		this.jsonLinesCache.clear();
		markStateChanged();
		// Stored last: if encoding the settings throws, the old fingerprint stays and the next
		// prepare retries discovery.
		this.discoveryFingerprint = fingerprint;
	}

	/**
	 * Only numbers under noise, noise_router, spawn_target or sea_level become settings controls.
	 */
	private void collectSettingsControls(JsonElement settingsJson, List<Control> discovered) {
		collectJsonNumberControls(discovered, ControlTarget.SETTINGS, SETTINGS_TARGET_ID,
				"minecraft / Settings", settingsJson, new ArrayList<>(), this::includeNoiseSettingsPath);
	}

	/**
	 * Each density function is encoded in identifier order. One that fails to encode is logged at
	 * debug and skipped entirely: no template, document or controls. The template is stored before
	 * the namespace filter, so filtered functions can still be rebuilt by LazyDensityLookup.
	 */
	private void collectDensityControls(Registry<DensityFunction> densityFunctions, RegistryOps<JsonElement> ops,
			List<Control> discovered) {
		TreeSet<ResourceKey<DensityFunction>> densityKeys = new TreeSet<>(Comparator.comparing(key -> key.identifier().toString()));
		densityKeys.addAll(densityFunctions.registryKeySet());
		for (ResourceKey<DensityFunction> key : densityKeys) {
			JsonElement template;
			try {
				template = DensityFunctions.DIRECT_CODEC.encodeStart(ops, densityFunctions.getValueOrThrow(key))
						.getOrThrow(message -> new IllegalStateException("Failed to encode density function "
								+ key.identifier() + ": " + message));
			} catch (RuntimeException exception) {
				SeedViewer.LOGGER.debug("Skipping editable density function {}", key.identifier(), exception);
				continue;
			}
			String targetId = key.identifier().toString();
			this.densityTemplates.put(targetId, template);
			if (!includeWorldgenResource(key.identifier())) {
				continue;
			}
			collectJsonNumberControls(discovered, ControlTarget.DENSITY, targetId,
					resourceGroup(key.identifier(), "Density"), template, new ArrayList<>(), ignored -> true);
		}
	}

	/**
	 * Noise controls come straight from the parameters, not from JSON: firstOctave as an integer
	 * in -64..64 and each amplitude as a decimal within ±1,000,000. Their ids match
	 * noiseControlId, which editedNoiseParameters relies on to find them.
	 */
	private void collectNoiseControls(Registry<NormalNoise.NoiseParameters> noiseParameters, List<Control> discovered) {
		TreeSet<Identifier> noiseIds = new TreeSet<>(Comparator.comparing(Identifier::toString));
		noiseIds.addAll(noiseParameters.keySet());
		for (Identifier id : noiseIds) {
			NormalNoise.NoiseParameters parameters = noiseParameters.getValueOrThrow(ResourceKey.create(Registries.NOISE, id));
			this.noiseTemplates.put(id.toString(), noiseTemplate(parameters));
			if (!includeWorldgenResource(id)) {
				continue;
			}
			String targetId = id.toString();
			String group = resourceGroup(id, "Noise");
			discovered.add(new Control(noiseControlId(targetId, List.of("firstOctave")), group, "firstOctave",
					-64.0D, 64.0D, parameters.firstOctave(), ControlKind.INTEGER,
					ControlTarget.NOISE, targetId, List.of("firstOctave")));
			for (int index = 0; index < parameters.amplitudes().size(); index++) {
				List<String> path = List.of("amplitudes", Integer.toString(index));
				discovered.add(new Control(noiseControlId(targetId, path), group, "amplitudes[" + index + "]",
						-1_000_000.0D, 1_000_000.0D, parameters.amplitudes().getDouble(index),
						ControlKind.DECIMAL, ControlTarget.NOISE, targetId, path));
			}
		}
	}

	/**
	 * Depth-first walk with one shared mutable path stack: each key or index is pushed before
	 * recursing and popped after, so each control stores a List.copyOf snapshot. E.g.
	 * {"noise":{"min_y":-64}} yields path [noise, min_y] and id "settings:noise/min_y". Every
	 * numeric control gets a range of ±1,000,000.
	 */
	private void collectJsonNumberControls(List<Control> discovered, ControlTarget target, String targetId, String baseGroup,
			JsonElement element, List<String> path, PathFilter filter) {
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				path.add(entry.getKey());
				collectJsonNumberControls(discovered, target, targetId, baseGroup, entry.getValue(), path, filter);
				path.removeLast();
			}
			return;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int index = 0; index < array.size(); index++) {
				path.add(Integer.toString(index));
				collectJsonNumberControls(discovered, target, targetId, baseGroup, array.get(index), path, filter);
				path.removeLast();
			}
			return;
		}
		// Strings and booleans are skipped, and the path filter is checked only at numeric leaves.
		if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber() || !filter.include(path)) {
			return;
		}

		JsonPrimitive primitive = element.getAsJsonPrimitive();
		// The kind follows the literal text, so "-64" is an integer, while "0.5" and "1.0" are
		// decimals.
		boolean integer = isIntegerLiteral(primitive.getAsString());
		String id = switch (target) {
			case SETTINGS -> SETTINGS_PREFIX + pathKey(path);
			case DENSITY -> DENSITY_PREFIX + targetId + ':' + pathKey(path);
			case NOISE -> NOISE_PREFIX + targetId + ':' + pathKey(path);
		};
		discovered.add(new Control(id, groupForPath(baseGroup, path), labelForPath(path),
				-1_000_000.0D, 1_000_000.0D,
				primitive.getAsDouble(), integer ? ControlKind.INTEGER : ControlKind.DECIMAL,
				target, targetId, List.copyOf(path)));
	}

	/**
	 * The settings document comes first, then density and noise documents in identifier order,
	 * limited to parseable identifiers that pass includeWorldgenResource. Controls are grouped
	 * under the document id built from their target and target id, and each group is made
	 * unmodifiable.
	 */
	private void rebuildDocuments() {
		List<Document> worldgen = new ArrayList<>();
		Map<String, Document> byId = new HashMap<>();
		Map<String, List<Control>> byDocument = new HashMap<>();

		addDocument(worldgen, byId, new Document(documentId(ControlTarget.SETTINGS, SETTINGS_TARGET_ID),
				DocumentKind.WORLDGEN, dataPath(Identifier.tryParse(this.settingsResourceId), "noise_settings"),
				this.settingsTemplate, true));
		for (Map.Entry<String, JsonElement> entry : sortedTemplateEntries(this.densityTemplates)) {
			Identifier id = Identifier.tryParse(entry.getKey());
			if (id == null || !includeWorldgenResource(id)) {
				continue;
			}
			addDocument(worldgen, byId, new Document(documentId(ControlTarget.DENSITY, entry.getKey()),
					DocumentKind.WORLDGEN, dataPath(id, "density_function"), entry.getValue(), true));
		}
		for (Map.Entry<String, JsonElement> entry : sortedTemplateEntries(this.noiseTemplates)) {
			Identifier id = Identifier.tryParse(entry.getKey());
			if (id == null || !includeWorldgenResource(id)) {
				continue;
			}
			addDocument(worldgen, byId, new Document(documentId(ControlTarget.NOISE, entry.getKey()),
					DocumentKind.WORLDGEN, dataPath(id, "noise"), entry.getValue(), true));
		}

		for (Control control : this.controls) {
			byDocument.computeIfAbsent(documentId(control.target(), control.targetId()), ignored -> new ArrayList<>()).add(control);
		}
		byDocument.replaceAll((key, value) -> List.copyOf(value));

		this.worldgenDocuments = List.copyOf(worldgen);
		this.documentsById.clear();
		this.documentsById.putAll(byId);
		this.controlsByDocumentId.clear();
		this.controlsByDocumentId.putAll(byDocument);
	}

	private static void addDocument(List<Document> documents, Map<String, Document> byId, Document document) {
		documents.add(document);
		byId.put(document.id(), document);
	}

	/**
	 * Deep copy so the shared template is never mutated; each control writes its pending value, or
	 * its default when unedited.
	 */
	private JsonElement editedDisplayJson(Document document) {
		JsonElement editable = document.template().deepCopy();
		for (Control control : controls(document)) {
			double value = value(control.id());
			setJsonNumber(editable, control.path(), value, control.kind());
		}
		return editable;
	}

	/**
	 * Pretty-prints with two-space indent. For object members the prefix is the quoted key plus ":
	 * ", and it is empty for array elements. A trailing comma is added unless the entry is last.
	 * E.g. key "sea_level" at depth 2 with a control gives prefix '    "sea_level": ', value from
	 * valueText, suffix "," and the control's id.
	 */
	private void appendJsonLines(JsonElement element, Map<String, Control> controlsByPath,
			List<JsonLine> lines, List<String> path, int depth, String prefix, boolean trailingComma) {
		if (element == null || element.isJsonNull()) {
			lines.add(new JsonLine(indent(depth) + prefix + "null" + comma(trailingComma), "", "", null));
			return;
		}
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			lines.add(new JsonLine(indent(depth) + prefix + "{", "", "", null));
			int index = 0;
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				path.add(entry.getKey());
				// Pre-increment compares the 1-based position with the size, so only the last
				// member omits the comma.
				boolean childTrailingComma = ++index < object.size();
				appendJsonLines(entry.getValue(), controlsByPath, lines, path, depth + 1,
						quote(entry.getKey()) + ": ", childTrailingComma);
				path.removeLast();
			}
			lines.add(new JsonLine(indent(depth) + "}" + comma(trailingComma), "", "", null));
			return;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			lines.add(new JsonLine(indent(depth) + prefix + "[", "", "", null));
			for (int index = 0; index < array.size(); index++) {
				path.add(Integer.toString(index));
				appendJsonLines(array.get(index), controlsByPath, lines, path, depth + 1, "",
						index + 1 < array.size());
				path.removeLast();
			}
			lines.add(new JsonLine(indent(depth) + "]" + comma(trailingComma), "", "", null));
			return;
		}

		JsonPrimitive primitive = element.getAsJsonPrimitive();
		Control control = primitive.isNumber() ? controlsByPath.get(pathKey(path)) : null;
		if (control != null) {
			lines.add(new JsonLine(indent(depth) + prefix, valueText(control), comma(trailingComma), control.id()));
		} else {
			// Other primitives print through JsonPrimitive.toString, so strings keep their quotes
			// and escapes.
			lines.add(new JsonLine(indent(depth) + prefix + primitive + comma(trailingComma), "", "", null));
		}
	}

	/**
	 * Without applied noise edits the original registry is returned. Otherwise every entry is
	 * copied, in identifier order, into a new registry with the same lifecycle, swapping in
	 * rebuilt parameters only for noises with applied edits. The registry is then frozen.
	 */
	private HolderLookup.RegistryLookup<NormalNoise.NoiseParameters> editedNoiseLookup(
			RegistryAccess.Frozen registryAccess) {
		Registry<NormalNoise.NoiseParameters> parent = registryAccess.lookupOrThrow(Registries.NOISE);
		if (!hasEdits(ControlTarget.NOISE, null)) {
			return parent;
		}
		MappedRegistry<NormalNoise.NoiseParameters> editedRegistry =
				new MappedRegistry<>(Registries.NOISE, parent.registryLifecycle());
		parent.entrySet().stream()
				.sorted(Comparator.comparing(entry -> entry.getKey().identifier().toString()))
				.forEach(entry -> {
					String targetId = entry.getKey().identifier().toString();
					NormalNoise.NoiseParameters parameters = hasEdits(ControlTarget.NOISE, targetId)
							? editedNoiseParameters(entry.getKey(), entry.getValue())
							: entry.getValue();
					Registry.register(editedRegistry, entry.getKey(), parameters);
				});
		return editedRegistry.freeze();
	}

	/**
	 * Rebuilds from applied values. Unedited entries fall back to their control default, which is
	 * the original value, so only edited numbers change. firstOctave is rounded, and the amplitude
	 * count never changes.
	 */
	private NormalNoise.NoiseParameters editedNoiseParameters(ResourceKey<NormalNoise.NoiseParameters> key,
			NormalNoise.NoiseParameters parameters) {
		String targetId = key.identifier().toString();
		int firstOctave = (int) Math.round(appliedValue(noiseControlId(targetId, List.of("firstOctave"))));
		DoubleArrayList amplitudes = new DoubleArrayList(parameters.amplitudes());
		for (int index = 0; index < amplitudes.size(); index++) {
			String controlId = noiseControlId(targetId, List.of("amplitudes", Integer.toString(index)));
			amplitudes.set(index, appliedValue(controlId));
		}
		return new NormalNoise.NoiseParameters(firstOctave, amplitudes);
	}

	/**
	 * Deep-copies the template and writes the applied values whose control matches both target and
	 * target id; pending edits are ignored.
	 */
	private JsonElement editedJson(ControlTarget target, String targetId, JsonElement template) {
		JsonElement editable = template.deepCopy();
		for (Map.Entry<String, Double> entry : this.values.entrySet()) {
			Control control = this.controlsById.get(entry.getKey());
			if (control == null || control.target() != target || !Objects.equals(control.targetId(), targetId)) {
				continue;
			}
			setJsonNumber(editable, control.path(), entry.getValue(), control.kind());
		}
		return editable;
	}

	/**
	 * Scans applied values only; a null targetId matches any resource of that target.
	 */
	private boolean hasEdits(ControlTarget target, @Nullable String targetId) {
		for (String id : this.values.keySet()) {
			Control control = this.controlsById.get(id);
			if (control != null && control.target() == target
					&& (targetId == null || Objects.equals(control.targetId(), targetId))) {
				return true;
			}
		}
		return false;
	}

	private boolean hasWorldgenEdits() {
		return hasEdits(ControlTarget.SETTINGS, null)
				|| hasEdits(ControlTarget.DENSITY, null)
				|| hasEdits(ControlTarget.NOISE, null);
	}

	private boolean includeNoiseSettingsPath(List<String> path) {
		if (path.isEmpty()) {
			return false;
		}
		String first = path.getFirst();
		return "noise".equals(first) || "noise_router".equals(first)
				|| "spawn_target".equals(first) || "sea_level".equals(first);
	}

	/**
	 * Non-minecraft namespaces always pass. A minecraft path passes when it is listed or contains
	 * any keyword, e.g. "overworld/ridges" matches "ridge"; otherwise it gets no controls or
	 * document.
	 */
	private static boolean includeWorldgenResource(Identifier id) {
		String namespace = id.getNamespace();
		String path = id.getPath();
		if (!"minecraft".equals(namespace)) {
			return true;
		}
		if (IMPORTANT_MINECRAFT_NOISES.contains(path)) {
			return true;
		}
		for (String keyword : WORLDGEN_KEYWORDS) {
			if (path.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by identity or equals; settings not found in the registry fall back to the overworld
	 * id, which is only used for the document path.
	 */
	private static String settingsResourceId(RegistryAccess.Frozen registryAccess, NoiseGeneratorSettings settings) {
		Registry<NoiseGeneratorSettings> registry = registryAccess.lookupOrThrow(Registries.NOISE_SETTINGS);
		for (Map.Entry<ResourceKey<NoiseGeneratorSettings>, NoiseGeneratorSettings> entry : registry.entrySet()) {
			if (entry.getValue() == settings || entry.getValue().equals(settings)) {
				return entry.getKey().identifier().toString();
			}
		}
		return "minecraft:overworld";
	}

	/**
	 * Mirrors the noise parameters as JSON with the same firstOctave and amplitudes paths the
	 * controls use, so display and setJsonNumber can address them.
	 */
	private static JsonElement noiseTemplate(NormalNoise.NoiseParameters parameters) {
		JsonObject template = new JsonObject();
		template.addProperty("firstOctave", parameters.firstOctave());
		JsonArray amplitudes = new JsonArray();
		for (int index = 0; index < parameters.amplitudes().size(); index++) {
			amplitudes.add(parameters.amplitudes().getDouble(index));
		}
		template.add("amplitudes", amplitudes);
		return template;
	}

	/**
	 * Includes the identity hash, so a different BiomeSource instance, even one with the same
	 * biomes, forces rediscovery.
	 */
	private static String biomeSourceFingerprint(BiomeSource biomeSource) {
		return biomeSource.getClass().getName() + '@' + System.identityHashCode(biomeSource)
				+ "|possible=" + biomeSource.possibleBiomes().hashCode();
	}

	private static List<Map.Entry<String, JsonElement>> sortedTemplateEntries(Map<String, JsonElement> values) {
		return values.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList();
	}

	private static String documentId(ControlTarget target, String targetId) {
		return switch (target) {
			case SETTINGS -> SETTINGS_PREFIX + targetId;
			case DENSITY -> DENSITY_PREFIX + targetId;
			case NOISE -> NOISE_PREFIX + targetId;
		};
	}

	/**
	 * Builds a data-pack style path, e.g. minecraft:overworld/continents with folder
	 * density_function gives [data, minecraft, worldgen, density_function, overworld,
	 * continents.json]; empty segments are skipped.
	 */
	private static List<String> dataPath(@Nullable Identifier id, String resourceFolder) {
		Identifier resource = id == null ? Identifier.fromNamespaceAndPath("minecraft", "overworld") : id;
		List<String> path = new ArrayList<>();
		path.add("data");
		path.add(resource.getNamespace());
		path.add("worldgen");
		path.add(resourceFolder);
		String[] segments = resource.getPath().split("/");
		for (int index = 0; index < segments.length; index++) {
			String segment = segments[index];
			if (!segment.isEmpty()) {
				path.add(index == segments.length - 1 ? segment + ".json" : segment);
			}
		}
		return List.copyOf(path);
	}

	private static String indent(int depth) {
		return "  ".repeat(Math.max(0, depth));
	}

	private static String quote(String value) {
		return new JsonPrimitive(value).toString();
	}

	private static String comma(boolean trailingComma) {
		return trailingComma ? "," : "";
	}

	/**
	 * Walks to the parent of the last segment, indexing arrays with the numeric segment and
	 * objects by key; the path must already exist in root. Integer kinds are written rounded, so
	 * 2.6 becomes 3, and an empty path changes nothing.
	 */
	private static void setJsonNumber(JsonElement root, List<String> path, double value, ControlKind kind) {
		if (path.isEmpty()) {
			return;
		}
		JsonElement parent = root;
		for (int index = 0; index < path.size() - 1; index++) {
			String key = path.get(index);
			parent = parent.isJsonArray()
					? parent.getAsJsonArray().get(Integer.parseInt(key))
					: parent.getAsJsonObject().get(key);
		}

		String key = path.getLast();
		JsonPrimitive replacement = kind == ControlKind.INTEGER
				? new JsonPrimitive((int) Math.round(value))
				: new JsonPrimitive(value);
		if (parent.isJsonArray()) {
			parent.getAsJsonArray().set(Integer.parseInt(key), replacement);
		} else {
			parent.getAsJsonObject().add(key, replacement);
		}
	}

	private static boolean isIntegerLiteral(String numberLiteral) {
		return numberLiteral.indexOf('.') < 0 && numberLiteral.indexOf('e') < 0 && numberLiteral.indexOf('E') < 0;
	}

	private static boolean isDefault(double value, double defaultValue) {
		return Math.abs(value - defaultValue) < EPSILON;
	}

	/**
	 * Fixed six decimals in the root locale, so the separator is always '.' and tiny noise below
	 * the sixth decimal does not change the fingerprint.
	 */
	private static String formatFingerprint(double value) {
		return String.format(Locale.ROOT, "%.6f", value);
	}

	/**
	 * NaN and infinities use Double.toString. Values within EPSILON of a whole number print as a
	 * long (2.0000000001 gives "2"). Others use ten decimals with trailing zeros and a bare point
	 * removed: 0.25 becomes "0.2500000000", then "0.25".
	 */
	private static String formatEditableNumber(double value) {
		if (!Double.isFinite(value)) {
			return Double.toString(value);
		}
		if (Math.abs(value - Math.rint(value)) < EPSILON) {
			return Long.toString(Math.round(value));
		}
		String text = String.format(Locale.ROOT, "%.10f", value);
		while (text.endsWith("0")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.endsWith(".")) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * E.g. path [noise_router, depth] gives "minecraft / Settings / Noise Router / depth";
	 * sea_level and other paths keep the base group.
	 */
	private static String groupForPath(String baseGroup, List<String> path) {
		if (path.isEmpty()) {
			return baseGroup;
		}
		if ("noise_router".equals(path.getFirst()) && path.size() > 1) {
			return baseGroup + " / Noise Router / " + path.get(1);
		}
		if ("noise".equals(path.getFirst())) {
			return baseGroup + " / Noise";
		}
		if ("spawn_target".equals(path.getFirst())) {
			return baseGroup + " / Spawn Target";
		}
		return baseGroup;
	}

	private static String resourceGroup(Identifier id, String kind) {
		return id.getNamespace() + " / " + kind + " / " + id.getPath();
	}

	/**
	 * Drops the segments already shown in the group: [noise_router, final_density, argument1]
	 * gives "argument1" and [noise, size_horizontal] gives "size_horizontal". A two-segment router
	 * path such as [noise_router, depth] keeps its full label "noise_router.depth".
	 */
	private static String labelForPath(List<String> path) {
		if (path.isEmpty()) {
			return "";
		}
		if ("noise_router".equals(path.getFirst()) && path.size() > 2) {
			return pathLabel(path.subList(2, path.size()));
		}
		if ("noise".equals(path.getFirst()) || "spawn_target".equals(path.getFirst())) {
			return path.size() > 1 ? pathLabel(path.subList(1, path.size())) : pathLabel(path);
		}
		return pathLabel(path);
	}

	/**
	 * Digit-only segments become bracketed indices with no dot before them: [amplitudes, 0] gives
	 * "amplitudes[0]" and [a, 0, b] gives "a[0].b".
	 */
	private static String pathLabel(List<String> path) {
		StringBuilder label = new StringBuilder();
		for (String key : path) {
			if (!key.isEmpty() && key.chars().allMatch(Character::isDigit)) {
				label.append('[').append(key).append(']');
				continue;
			}
			if (!label.isEmpty()) {
				label.append('.');
			}
			label.append(key);
		}
		return label.toString();
	}

	private static String pathKey(List<String> path) {
		return String.join("/", path);
	}

	private static String noiseControlId(String targetId, List<String> path) {
		return NOISE_PREFIX + targetId + ':' + pathKey(path);
	}

	/**
	 * One editable number: path locates it inside the template of target and targetId, and
	 * defaultValue is the number read from that template.
	 */
	public record Control(String id, String group, String label, double min, double max, double defaultValue,
			ControlKind kind, ControlTarget target, String targetId, List<String> path) {
		/**
		 * E.g. an integer control with range -64..64 turns 70.4 into 64 and 3.6 into 4; decimals
		 * are only bounded.
		 */
		double clamp(double value) {
			double clamped = Math.max(this.min, Math.min(this.max, value));
			return this.kind == ControlKind.INTEGER ? Math.round(clamped) : clamped;
		}
	}

	public enum ControlKind {
		DECIMAL,
		INTEGER
	}

	public enum DocumentKind {
		WORLDGEN
	}

	/**
	 * treePath is the data-pack style location from dataPath, which breadcrumb joins with " > ".
	 */
	public record Document(String id, DocumentKind kind, List<String> treePath, JsonElement template, boolean editable) {
		String breadcrumb() {
			return String.join(" > ", this.treePath);
		}
	}

	/**
	 * value and controlId are filled only for numbers backed by a control; other lines carry all
	 * their text in prefix.
	 */
	public record JsonLine(String prefix, String value, String suffix, @Nullable String controlId) {
		String text() {
			return this.prefix + this.value + this.suffix;
		}

		public @Nullable String controlId() {
			return this.controlId;
		}
	}

	public record Prepared(NoiseGeneratorSettings settings, HolderLookup.RegistryLookup<NormalNoise.NoiseParameters> noiseLookup,
			BiomeSource biomeSource) {
	}

	private enum ControlTarget {
		SETTINGS,
		DENSITY,
		NOISE
	}

	private interface PathFilter {
		boolean include(List<String> path);
	}

	/**
	 * Builds edited density functions on demand. get first checks the edited registry, otherwise
	 * it rebuilds the function from its template with applied edits and registers it, so each key
	 * is parsed at most once per lookup. Parsing goes through lookupProvider, which sends
	 * referenced functions back to this lookup, so they are rebuilt recursively; evaluating holds
	 * the keys currently being rebuilt.
	 */
	private final class LazyDensityLookup implements HolderLookup.RegistryLookup<DensityFunction> {
		private final Registry<DensityFunction> parent;
		private final MappedRegistry<DensityFunction> editedRegistry;
		private final EditorLookupProvider lookupProvider;
		private final Set<ResourceKey<DensityFunction>> evaluating = new HashSet<>();

		LazyDensityLookup(RegistryAccess.Frozen registryAccess, EditorLookupProvider lookupProvider) {
			this.parent = registryAccess.lookupOrThrow(Registries.DENSITY_FUNCTION);
			this.editedRegistry = new MappedRegistry<>(Registries.DENSITY_FUNCTION, this.parent.registryLifecycle());
			this.lookupProvider = lookupProvider;
		}

		@Override
		public ResourceKey<? extends Registry<? extends DensityFunction>> key() {
			return Registries.DENSITY_FUNCTION;
		}

		@Override
		public Lifecycle registryLifecycle() {
			return this.parent.registryLifecycle();
		}

		@Override
		public Optional<Holder.Reference<DensityFunction>> get(ResourceKey<DensityFunction> key) {
			Optional<Holder.Reference<DensityFunction>> existing = this.editedRegistry.get(key);
			if (existing.isPresent()) {
				return existing;
			}
			DensityFunction value = valueFor(key);
			if (value == null) {
				return Optional.empty();
			}
			Registry.register(this.editedRegistry, key, value);
			return this.editedRegistry.get(key);
		}

		@Override
		public Optional<HolderSet.Named<DensityFunction>> get(TagKey<DensityFunction> key) {
			return this.parent.get(key);
		}

		@Override
		public Stream<Holder.Reference<DensityFunction>> listElements() {
			// Goes through get, so listing builds every element with its edits.
			return this.parent.registryKeySet().stream().map(this::get).flatMap(Optional::stream);
		}

		@Override
		public Stream<HolderSet.Named<DensityFunction>> listTags() {
			return this.parent.getTags();
		}

		/**
		 * Returns null for keys missing from the parent, and the original function when no
		 * template exists, for example when encoding had failed.
		 */
		private DensityFunction valueFor(ResourceKey<DensityFunction> key) {
			DensityFunction original = this.parent.getValue(key);
			if (original == null) {
				return null;
			}
			if (!hasEdits(ControlTarget.DENSITY, null)) {
				return original;
			}
			// A recursive reference to a function being rebuilt falls back to the unedited value.
			if (!this.evaluating.add(key)) {
				return original;
			}
			// Removing the key in finally keeps the guard correct even when parsing throws.
			try {
				String targetId = key.identifier().toString();
				JsonElement template = densityTemplates.get(targetId);
				if (template == null) {
					return original;
				}
				RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, this.lookupProvider);
				JsonElement editable = editedJson(ControlTarget.DENSITY, targetId, template);
				return DensityFunctions.DIRECT_CODEC.parse(ops, editable)
						.getOrThrow(message -> new IllegalStateException("Invalid edited density function "
								+ targetId + ": " + message));
			} finally {
				this.evaluating.remove(key);
			}
		}
	}

	/**
	 * Serves the edited noise lookup and, once it is set, the density lookup; every other
	 * registry, and density before setDensityLookup, comes from the parent registries.
	 */
	private static final class EditorLookupProvider implements HolderLookup.Provider {
		private final RegistryAccess.Frozen parent;
		private final HolderLookup.RegistryLookup<NormalNoise.NoiseParameters> noiseLookup;
		private HolderLookup.RegistryLookup<DensityFunction> densityLookup;

		EditorLookupProvider(RegistryAccess.Frozen parent,
				HolderLookup.RegistryLookup<NormalNoise.NoiseParameters> noiseLookup) {
			this.parent = parent;
			this.noiseLookup = noiseLookup;
		}

		void setDensityLookup(HolderLookup.RegistryLookup<DensityFunction> densityLookup) {
			this.densityLookup = densityLookup;
		}

		@Override
		public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
			return this.parent.listRegistryKeys();
		}

		@Override
		public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
			if (registryKey.equals(Registries.NOISE)) {
				return Optional.of(cast(this.noiseLookup));
			}
			if (registryKey.equals(Registries.DENSITY_FUNCTION) && this.densityLookup != null) {
				return Optional.of(cast(this.densityLookup));
			}
			return this.parent.lookup(registryKey);
		}

		/**
		 * Unchecked cast, used only when the requested registry key matches the lookup's element
		 * type.
		 */
		@SuppressWarnings("unchecked")
		private static <T> HolderLookup.RegistryLookup<T> cast(HolderLookup.RegistryLookup<?> lookup) {
			return (HolderLookup.RegistryLookup<T>) lookup;
		}
	}
}
