// Stand-in for Minecraft's one-line text field: value, cursor, selection anchor and scroll offset. Not the game's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.setValue(this.value);
        }
    }

    public void setValue(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
        this.moveCursorToEnd(false);
    }

    public String getValue() {
        return this.value;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getCursorPosition() {
        return this.cursorPos;
    }

    public void moveCursorToEnd(boolean extendSelection) {
        this.moveCursorTo(this.value.length(), extendSelection);
    }

    /** Moves the cursor; without extendSelection the selection anchor follows it. */
    public void moveCursorTo(int position, boolean extendSelection) {
        this.cursorPos = Math.clamp(position, 0, this.value.length());
        if (!extendSelection) {
            this.highlightPos = this.cursorPos;
        }
        this.scrollTo(this.cursorPos);
    }

    public void setHighlightPos(int position) {
        this.highlightPos = Math.clamp(position, 0, this.value.length());
        this.scrollTo(this.highlightPos);
    }

    /** Replaces the selection with the text, cut so the value stays within the maximum length. */
    public void insertText(String text) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - (this.value.length() - (end - start));
        String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        this.value = this.value.substring(0, start) + inserted + this.value.substring(end);
        this.moveCursorTo(start + inserted.length(), false);
    }

    private void deleteChars(int direction) {
        if (this.cursorPos == this.highlightPos) {
            this.moveCursorTo(this.cursorPos + direction, true);
        }
        this.insertText("");
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!this.isFocused() || Character.isISOControl(event.codepoint()) || event.codepoint() == '\u00a7') {
            return false;
        }
        this.insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!this.isFocused()) {
            return false;
        }
        boolean shift = event.hasShiftDown();
        // Only the six listed keys act here, while Minecraft's EditBox also selects all, copies,
        // cuts and pastes with Ctrl and jumps by word with Ctrl and the arrows.
        switch (event.key()) {
            case 259 -> this.deleteChars(-1);
            case 261 -> this.deleteChars(1);
            case 262 -> this.moveCursorTo(this.cursorPos + 1, shift);
            case 263 -> this.moveCursorTo(this.cursorPos - 1, shift);
            case 268 -> this.moveCursorTo(0, shift);
            case 269 -> this.moveCursorToEnd(shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor at the character boundary nearest the click. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int offset = (int) event.x() - this.textX();
        this.moveCursorTo(this.displayPos + Math.max(0, (offset + Font.CHAR_WIDTH / 2) / Font.CHAR_WIDTH), false);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (this.bordered) {
            graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(),
                    this.isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.getWidth() - 1, this.getY() + this.getHeight() - 1, 0xFF000000);
        }
        int textY = this.bordered ? this.getY() + (this.getHeight() - 8) / 2 : this.getY();
        int shown = Math.max(0, this.innerWidth() / Font.CHAR_WIDTH);
        String visible = this.value.substring(Math.min(this.displayPos, this.value.length()),
                Math.min(this.value.length(), this.displayPos + shown));
        graphics.text(this.font, visible, this.textX(), textY, this.textColor);
        // Here the cursor shows on every focused frame and no selection is shaded, while
        // Minecraft's EditBox blinks the cursor and highlights the selected text.
        if (this.isFocused() && this.cursorPos >= this.displayPos) {
            int cursorX = this.textX() + this.font.width(this.value.substring(this.displayPos, this.cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + this.font.lineHeight, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }

    private int textX() {
        return this.bordered ? this.getX() + 4 : this.getX();
    }

    private int innerWidth() {
        return this.bordered ? this.getWidth() - 8 : this.getWidth();
    }

    /** Scrolls so the position is inside the visible part of the value. */
    private void scrollTo(int position) {
        this.displayPos = Math.min(this.displayPos, this.value.length());
        if (position < this.displayPos) {
            this.displayPos = position;
        }
        while (this.displayPos < position && this.font.width(this.value.substring(this.displayPos, position)) > this.innerWidth()) {
            this.displayPos++;
        }
    }
}
