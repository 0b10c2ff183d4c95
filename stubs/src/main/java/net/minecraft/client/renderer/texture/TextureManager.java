// Stand-in for Minecraft's texture manager: ids map to textures; unknown ids load assets/<namespace>/<path> from the class path. Not the game's code.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();
    private final ClassLoader resources;

    public TextureManager(ClassLoader resources) {
        this.resources = resources;
    }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = this.textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture texture = this.textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** The texture under the id, loaded from the assets on first use; null when there is no such file. */
    @Nullable
    public AbstractTexture getTexture(Identifier id) {
        AbstractTexture texture = this.textures.get(id);
        if (texture == null) {
            texture = this.load(id);
            if (texture != null) {
                this.textures.put(id, texture);
            }
        }
        return texture;
    }

    @Nullable
    private AbstractTexture load(Identifier id) {
        // Images come from the class path here, not from the resource packs the game's manager
        // reads.
        try (InputStream in = this.resources.getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath())) {
            if (in == null) {
                // A missing file gives null here, and a read error throws; the game's manager
                // falls back to its missing-texture placeholder.
                return null;
            }
            BufferedImage read = ImageIO.read(in);
            BufferedImage image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.createGraphics().drawImage(read, 0, 0, null);
            return new ResourceTexture(new GpuTexture(image));
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read texture " + id, exception);
        }
    }

    private static final class ResourceTexture extends AbstractTexture {
        ResourceTexture(GpuTexture texture) {
            this.texture = texture;
        }
    }
}
