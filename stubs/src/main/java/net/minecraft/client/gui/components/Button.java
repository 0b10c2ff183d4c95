// Stand-in for Minecraft's push button: a box with a centred label that clicks and runs its action. Not the game's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Enter and Space do nothing here, while Minecraft's button presses on them. The click sound comes
 * from onClick here, while Minecraft plays it in mouseClicked before calling onClick.
 */
public class Button extends AbstractWidget {
    private final Runnable onPress;

    public Button(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        this.onPress.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = this.getX();
        int y = this.getY();
        boolean hovered = this.isMouseOver(mouseX, mouseY);
        graphics.fill(x, y, x + this.getWidth(), y + this.getHeight(), hovered ? 0xFFA0A0A0 : 0xFF6F6F6F);
        graphics.fill(x + 1, y + 1, x + this.getWidth() - 1, y + this.getHeight() - 1, hovered ? 0xFF5A6A8A : 0xFF3C3C3C);
        graphics.centeredText(font, this.getMessage(), x + this.getWidth() / 2, y + (this.getHeight() - font.lineHeight) / 2 + 1,
                this.active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }
}
