/*
 * Renders a 176-pixel-wide display as three stacked regions, each kept as an indexed byte layer, a
 * palette and an int RGB buffer; it also plays MIDI tracks and records key presses. Loaders fill
 * the layers, sprite frame groups, palettes and strings from resources. addNode and addText link
 * sprites and text into per-region lists and mark the touched area dirty. paint redraws only each
 * region's dirty rectangle through drawLayer, which converts the background, then overlays sprites
 * in list order, then text boxes and wrapped text; drawRGB then copies the result to the screen
 * and all dirty rectangles are dropped. Group 0 sprites must be loaded before any text is measured
 * or drawn, because glyph widths come from them.
 */
package unnamed;

import com.jamdat.sims2.SimsApp;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Region buffers are row-major with a stride of 176, so pixel (x, y) of a region sits at x + 176 *
 * y. markDirty, drawLayer and paint are synchronized on the canvas, so rectangles are not merged
 * while paint is consuming and resetting them.
 */
public final class SpriteCanvas extends Canvas {

    /**
     * <p><code>true</code> while the screen
     * still has to be cleared.</p>
     */
    public static boolean needsClear = true;

    /**
     * Key state bits: bit 1 is set on a key press,
     * bit 0 is the state after {@link #shiftFlags}.
     */
    private byte[] flags;

    /**
     * The height of each
     * screen region.
     *
     * <pre>
     *  region   height      pixels
     * --------------------------
     *     0      176x204  =  35,904
     *     1      176x 15  =   2,640
     *     2      176x 30  =   5,280
     * </pre>
     */
    private static final int[] regionHeights = {204, 15, 30};

    /**
     * Display buffers for each
     * screen region.
     */
    private int[][] pixelBuffers;

    /**
     * The dirty rectangle (x, y, x2, y2)
     * for each screen region.
     */
    private int[][] dirtyRects;

    /**
     * The palette index used for the
     * scene layer.
     */
    private int paletteIndex;

    /**
     * Whether region 1 uses its own layer data
     * instead of the tail of the scene data.
     */
    private boolean ownBottomLayer;

    /**
     * Indexed pixel data for
     * each screen region.
     */
    private byte[][] layerData;

    /**
     * The sprite images, grouped.
     *
     * <p>The first array index defines
     * a group of images.</p>
     */
    private byte[][][] spriteFrames;


    /**
     * RGB palettes indexed by pixel value: slot 0 is filled by loadSceneSet and slots 1 to 30 by
     * loadPalettes. The scene layer uses slot paletteIndex (1 or 2), regions 1 and 2 use slot 3,
     * and each sprite or text node names its own slot.
     */
    private int[][] palettes;

    /**
     * Strings read from a file in
     * {@link #loadStrings}.
     */
    private byte[][] strings;

    /**
     * <p>The first node in the linked
     * list of sprites for display in
     * each region.</p>
     */
    private RenderNode[] mainNodes;

    /**
     * <p>The first node in the linked
     * list of strings for display in
     * regions zero and one.</p>
     */
    private RenderNode[] textNodesA;

    /**
     * Performs the same function as
     * {@linkplain #textNodesA} while the
     * app's state is 18.
     */
    private RenderNode[] textNodesB;

    /**
     * When true, paint shows region 0 only in rows 0 to 171 and places region 2 below it at row
     * 172; when false, region 0 is drawn alone and region 2 is not shown. setHudVisible also
     * repaints both regions.
     */
    public boolean hudVisible;
    /**
     * When true, paint draws region 1 at row 204, with a two-pixel line at row 218.
     */
    public boolean bottomVisible;

    /**
     * Gives access to the main application.
     */
    private SimsApp app;

    /**
     * Current MIDI player; null when nothing is loaded and after stopMusic.
     */
    private Player player;
    /**
     * Index of the track loaded in player, or -1 when there is none, which forces playTrack to
     * build a new player.
     */
    private int currentTrack = -1;
    /**
     * Exclusive setting of the last playTrack call; while it is set and the player is started,
     * later requests are dropped.
     */
    private boolean exclusive;

    /**
     * Holds two alternative images
     * for region 2.
     */
    private byte[][] altLayers;

    /**
     * Tests bit 0, which keyPressed never sets directly: a press only shows here after the next
     * shiftFlags moves bit 1 down, and the shiftFlags after that clears it unless the key was
     * pressed again. So each press reads as set for one shift cycle.
     */
    public final boolean isFlagSet(int idx) {
        if ((flags[idx] & 1) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Each call moves every pending press (bit 1) into the visible bit 0 and discards the previous
     * bit 0. Because keyReleased does nothing, holding a key down does not repeat it.
     */
    public final void shiftFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] >>= 1;
        }
    }

    /**
     * Turns a space directly before one of ! ? ; : into '_' when toUnderscore is true, and the
     * reverse otherwise. Example: "Hi !" becomes "Hi_!". A separator at the very end is left
     * unchanged, and an '_' already in the text before such a mark is shown as a space.
     */
    private static String translateSeparators(String text, boolean toUnderscore) {
        int fromChar = toUnderscore ? ' ' : '_';
        int toChar = toUnderscore ? '_' : ' ';
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        while (pos < text.length()) {
            int index;
            // A match at the last index has no following character to test, so the rest is copied
            // unchanged.
            if ((index = text.indexOf(fromChar, pos)) != -1 && index != text.length() - 1) {
                // The pair is rewritten only when the next character is one of ! ? ; :, and pos
                // then moves past both characters.
                if ("!?;:".indexOf(text.charAt(index + 1)) != -1) {
                    buffer.append(text.substring(pos, index));
                    buffer.append((char)toChar);
                    buffer.append(text.charAt(index + 1));
                    pos = index + 2;
                } else {
                    // Otherwise the text is copied up to and including the separator and the
                    // search continues after it, so that separator stays as it was.
                    buffer.append(text.substring(pos, index + 1));
                    pos = index + 1;
                }
            } else {
                buffer.append(text.substring(pos));
                pos = text.length();
            }
        }
        return (buffer.toString());
    }

    /**
     * Allocates the fixed RGB buffers (176 by 204, 15 and 30) and empty slots for layers, frame
     * groups, 31 palettes and node lists. Nothing is loaded here, so the load methods must run
     * before drawing. There are 18 key flags: 0 to 12 for game actions and 13 to 17 for the keys
     * that keyPressed handles directly.
     */
    public SpriteCanvas(SimsApp simsApp) {
        setFullScreenMode(true);
        app = simsApp;
        flags = new byte[18];

        pixelBuffers = new int[3][];
        for (int i = 0; i < 3; i++) {
            pixelBuffers[i] = new int[176 * regionHeights[i]];
        }

        dirtyRects = new int[3][];

        layerData = new byte[3][];

        spriteFrames = new byte[3][][];

        palettes = new int[31][];
        mainNodes = new RenderNode[3];
        textNodesA = new RenderNode[2];
        textNodesB = new RenderNode[2];

        hudVisible = false;
        bottomVisible = false;
    }

    /**
     * Called by the platform when the canvas becomes visible; hideNotify is its counterpart.
     */
    public final void showNotify() {
        // Resume game.
        app.setPaused(false);
    }

    public final void hideNotify() {
        // Pause game.
        app.setPaused(true);
    }

    /**
     * The resource name is the track index in hex, so track 10 loads /sims2/a.mid. A loopCount of
     * 0 becomes -1, which MMAPI setLoopCount treats as looping forever. Any exception while
     * creating or starting the player is printed and swallowed.
     */
    public final synchronized void playTrack(int trackIndex, int loopCount, boolean exclusive) {
        // While a track started with exclusive set is still playing, every request is ignored, even
        // for another track.
        if (player != null && this.exclusive && player.getState() == Player.STARTED) {
            return;
        }

        if (loopCount == 0) {
            loopCount = -1;
        }

        try {
            // Only a different track index, or any track after stopMusic, builds a new player, and
            // the loop count is applied only then. The same track just gets start() again.
            if (currentTrack == -1 || currentTrack != trackIndex) {
                // Closes the previous player first, so only one player exists at a time.
                stopMusic();

                player = Manager.createPlayer(getClass().getResourceAsStream("/sims2/" + Integer.toHexString(trackIndex) + ".mid"), "audio/midi");
                currentTrack = trackIndex;
                player.realize();
                player.setLoopCount(loopCount);
            }

            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recorded even when starting failed; with player null or not started, the guard above
        // still lets the next call through.
        this.exclusive = exclusive;
    }

    public final synchronized void stopMusicOn(int track) {
        stopMusic();
    }

    /**
     * Close errors are ignored. Resetting currentTrack to -1 makes the next playTrack reload the
     * file even for the same index.
     */
    public final synchronized void stopMusic() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {}

            player = null;
            currentTrack = -1;
        }
    }

    /**
     * Each frame record holds three header bytes (pixel type, width, height) and then the payload.
     * Type 0 stores one byte per pixel, type 1 two pixels per byte and type 2 four. The payload
     * begins with two anchor bytes that drawPacked reads, so a stored frame is laid out as type,
     * width, height, anchorX, anchorY, pixels.
     */
    private void readFrames(int dataId, int numFrames, DataInputStream dataStream) throws IOException {
        // Dropping the old group first lets its memory be reclaimed before the new arrays are
        // allocated.
        spriteFrames[dataId] = null;
        spriteFrames[dataId] = new byte[numFrames][];

        for (int i = 0; i < numFrames; i++) {
            int type = dataStream.readUnsignedByte();
            int width = dataStream.readUnsignedByte();
            int height = dataStream.readUnsignedByte();
            // (3 << type) - 1 adds the two anchor bytes, counted in pixel units, plus rounding up
            // to a whole byte. Example: a 10 by 5 frame of type 1 has 50 pixel nibbles and 4
            // anchor nibbles, so (50 + 5) >> 1 = 27 bytes.
            int size = (width * height + (3 << type) - 1) >> type;
            spriteFrames[dataId][i] = new byte[size + 3];

            // The payload starts at index 3, leaving room in front of it for the header.
            dataStream.readFully(spriteFrames[dataId][i], 3, size);

            spriteFrames[dataId][i][0] = (byte) type;
            spriteFrames[dataId][i][1] = (byte) width;
            spriteFrames[dataId][i][2] = (byte) height;
        }
    }

    /**
     * An IOException is ignored and leaves the group as far as it was read.
     */
    private void loadFrames(int index, int numFrames, String dataFileName) {
        try {
            DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream(dataFileName));
            readFrames(index, numFrames, dataStream);
            dataStream.close();
        } catch (IOException e) {}
    }

    /**
     * Fills palette slots from (inclusive) to to (exclusive) after skipping skip bytes. Each entry
     * is a type byte followed by 1 << (8 >> type) colours: 256 for type 0, 16 for type 1 and 4 for
     * type 2, matching the pixel types of readFrames.
     */
    public final void loadPalette(int from, int to, String path, int skip) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            in.skip(skip);

            for (int i = from; i < to; i++) {
                int type = in.readUnsignedByte();
                short[] colours = SimsApp.readShorts(in, 1 << (8 >> type));
                palettes[i] = new int[colours.length];

                for (int j = 0; j < colours.length; j++) {
                    short rgb = colours[j];
                    // Each colour is 12-bit with four bits per channel. The nibbles are moved to
                    // bits 16, 8 and 0, and multiplying by 17 repeats each nibble, so 0x0F80 gives
                    // 0xF0800 * 17 = 0xFF8800.
                    palettes[i][j] = (((rgb << 8) & 0xF0000) | ((rgb << 4) & 0xF00) | (rgb & 0xF)) *  17;
                }
            }

            in.close();
        } catch (IOException e) {}
    }

    /**
     * Loads the static region's sprite images.
     */
    public final void loadStaticLayer() {
        // Group 0 also holds the font glyphs that drawText and measureText use: indexes 0 to 160
        // for one font and 161 to 321 for font 0.
        loadFrames(0, 368, "/sims2/g");
    }

    /**
     * Loads the palettes for most images.
     */
    public final void loadPalettes() {
        // Slot 0 is left to loadSceneSet.
        loadPalette(1, 31, "/sims2/p", 0);
    }

    /**
     * Loads sprite group 1 and palette 0
     * for the given theme.
     */
    public final void loadSceneSet(int theme) {
        // Themes below 0xC use sprite file m, and the others use w.
        loadFrames(1, 46, theme < 0xC ? "/sims2/m" : "/sims2/w");
        // Each theme's entry is 33 bytes, which fits one type byte and 16 two-byte colours, so
        // theme n starts at byte 33 * n.
        loadPalette(0, 1, "/sims2/q", 33 * theme);
    }

    /**
     * Replaces region 0's indexed layer with the scene file named by the scene number in hex, then
     * reads that file's sprite frames into group 2. The frame count is nibble number scene of the
     * packed constant, counted from the low end.
     */
    public final void loadScene(int scene) {
        // Releasing the old RGB buffer before allocating the new layer keeps both from being held
        // at once; the buffer is rebuilt after loading.
        pixelBuffers[0] = null;

        layerData[0] = null;
        layerData[0] = new byte[176 * regionHeights[0]];

        // Scene 8 and scenes 10 and up use palette slot 2; all others, including 9, use slot 1.
        if (scene >= 8 && scene != 9) {
            paletteIndex = 2;
        } else {
            paletteIndex = 1;
        }

        // Scenes 0 to 6 keep region 1's own image; later scenes show the last 15 rows of the scene
        // layer there instead.
        if (scene < 7) {
            ownBottomLayer = true;
        } else {
            ownBottomLayer = false;
        }

        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/sims2/" + Integer.toHexString(scene)));
            in.readFully(layerData[0]);
            readFrames(2, (int) ((21111624L >> (scene << 2)) & 15L) /* frame count per scene, one nibble each */, in);

            in.close();
        } catch (IOException e) {}

        pixelBuffers[0] = new int[176 * regionHeights[0]];
        // Region 1 is marked as well, because it may read from the scene layer.
        markDirty(0, 0, 0, 176, regionHeights[0]);
        markDirty(1, 0, 0, 176, regionHeights[1]);
    }

    /**
     * The resource holds, in order, two 176 by 30 images for region 2 and one 176 by 15 image for
     * region 1, read straight into the indexed layers. Region 2 starts on the first of the two
     * images.
     */
    public final void loadOverlays() {
        altLayers = new byte[2][176 * regionHeights[2]];
        layerData[1] = new byte[176 * regionHeights[1]];

        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/sims2/u"));
            in.readFully(altLayers[0]);
            in.readFully(altLayers[1]);
            in.readFully(layerData[1]);

            in.close();
        } catch (IOException e) {}

        selectAltLayer(false);
        markDirty(1, 0, 0, 176, regionHeights[1]);
    }

    /**
     * Only switches which array region 2 reads, so loadOverlays must have run first.
     */
    public final void selectAltLayer(boolean alt) {
        layerData[2] = alt ? altLayers[1] : altLayers[0];
        markDirty(2, 0, 0, 176, regionHeights[2]);
    }

    /**
     * Reads a short count followed by that many modified-UTF-8 strings, keeping each as bytes in
     * the platform default encoding; getString decodes them with the same default.
     */
    public final void loadStrings() {
        try {
            DataInputStream in = null;

            try {
                in = new DataInputStream(getClass().getResourceAsStream("/sims2/" + "en" + "_s"));
            } catch (Exception e) {
                System.out.println("Exception here :" + e);
            }


            strings = new byte[in.readShort()][];

            for (int i = 0; i < strings.length; i++) {

                strings[i] =  in.readUTF().getBytes();
            }

            in.close();
        } catch (IOException e) {

        }
    }

    /**
     * idx must be below the count read by loadStrings.
     */
    public final String getString(int idx) {

        return new String(strings[idx]);
    }

    /**
     * Rebuilds one rectangle of a region's RGB buffer in three passes: background pixels through a
     * palette, then every sprite node in list order, then, for regions 0 and 1, the text nodes,
     * each with its box first. Every pass is clipped to the rectangle, so only dirty pixels
     * change. Any exception abandons the rest of the pass.
     */
    public final synchronized void drawLayer(int index, int drawX, int drawY, int width, int height) {
        try {
            byte[] layerData;
            int[] palette;
            int[] pixelBuffer = pixelBuffers[index];

            // Each row is copied as width & 7 single pixels followed by groups of eight. A width
            // of 21 gives 5 single pixels and 2 groups.
            int extraX = width & 7;
            int numX = width >> 3;

            // Offset 33264 is 176 * 189, so row 0 of region 1 reads scene row 189, and its 15 rows
            // end at the scene layer's last byte, 35904.
            if (index == 1 && !ownBottomLayer) {
                layerData = this.layerData[0];
                palette = palettes[paletteIndex];

                for (int y = 0; y < height; y++) {
                    int i = drawX + 176 * (drawY + y);

                    for (int x = 0; x < extraX; x++) {
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                    }

                    for (int x = 0; x < numX; x++) {
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i + 33264] & 255];
                        i++;
                    }
                }
            } else {
                layerData = this.layerData[index];
                // Region 0 uses the scene palette, and regions 1 and 2 use palette slot 3.
                palette = index == 0 ? palettes[paletteIndex] : palettes[3];

                for (int y = 0; y < height; y++) {
                    int i = drawX + 176 * (drawY + y);

                    for (int x = 0; x < extraX; x++) {
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                    }

                    for (int x = 0; x < numX; x++) {
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                        pixelBuffer[i] = palette[layerData[i] & 255];
                        i++;
                    }
                }
            }

            // Sprites are drawn in list order, so later nodes cover earlier ones; addNode keeps
            // the list ordered by sortKey.
            RenderNode spriteNode = mainNodes[index];

            while (spriteNode != null) {
                drawPacked(index, drawX, drawY, width, height, spriteNode.x, spriteNode.y, spriteNode.groupOrWidth, spriteNode.frameOrScroll, spriteNode.paletteId, spriteNode.flags);
                spriteNode = spriteNode.next;
            }

            if (index < 2) {
                spriteNode = textNodesA[index];

                // While the app state is 18 the second text list replaces the usual one, so the
                // usual texts are kept but not shown.
                if (app.state == 18) {
                    spriteNode = textNodesB[index];
                }

                while (spriteNode != null) {
                    // Mask 120 covers the four border bits 8, 16, 32 and 64. Any of them draws a
                    // darkened box that starts one pixel below the text's y and is as tall as its
                    // lines.
                    if ((spriteNode.flags & 120) != 0) {
                        drawTextBox(index, drawX, drawY, width, height, spriteNode.x, spriteNode.y + 1, spriteNode.groupOrWidth, spriteNode.lineCount * getLineHeight(spriteNode.flags & 4), spriteNode.flags);
                    }

                    wrapText(index, drawX, drawY, width, height, spriteNode.x, spriteNode.y, spriteNode.text, spriteNode.paletteId, spriteNode.groupOrWidth, spriteNode.frameOrScroll, spriteNode.lineCount, spriteNode.flags, true);
                    spriteNode = spriteNode.next;
                }
            }
        } catch (Exception e) {
            // Skip rendering this layer.
        }
    }

    /**
     * Clips the rectangle to 176 by the region's height and drops it if nothing is left. Otherwise
     * it creates the region's pending rectangle (x, y, x2, y2, with exclusive ends) or grows it to
     * cover the new one. Example: pending {10, 10, 20, 20} plus x 5, y 15, width 10, height 10
     * becomes {5, 10, 20, 25}.
     */
    public final synchronized void markDirty(int region, int x, int y, int width, int height) {
        // A negative x takes the part left of the edge off the width: x -3 with width 10 becomes x
        // 0 with width 7.
        if (x < 0) {
            width += x;
            x = 0;
        }

        if (x + width > 176) {
            width = 176 - x;
        }
        if (width <= 0) {
            return;
        }

        if (y < 0) {
            height += y;
            y = 0;
        }

        if (y + height > regionHeights[region]) {
            height = regionHeights[region] - y;
        }
        if (height <= 0) {
            return;
        }

        if (dirtyRects[region] == null) {
            dirtyRects[region] = new int[]{x, y, x + width, y + height};
        } else {
            if (x < dirtyRects[region][0]) {
                dirtyRects[region][0] = x;
            }

            if (y < dirtyRects[region][1]) {
                dirtyRects[region][1] = y;
            }

            if (x + width > dirtyRects[region][2]) {
                dirtyRects[region][2] = x + width;
            }

            if (y + height > dirtyRects[region][3]) {
                dirtyRects[region][3] = y + height;
            }
        }
    }

    /**
     * Applies the same anchor shift as drawPacked, from the left for orientation 0 and from the
     * right for 1, and raises y by anchorY, so the marked area matches the pixels the sprite
     * covers.
     */
    private void markFrameDirty(int region, int drawX, int drawY, int group, int spriteId, int orientation) {
        byte[] drawnFrame = spriteFrames[group][spriteId];
        switch (orientation) {
            case 0:
                drawX -= drawnFrame[3];
                break;
            case 1:
                drawX -= drawnFrame[1] - drawnFrame[3];
                break;

        }
        markDirty(region, drawX, drawY - drawnFrame[4], drawnFrame[1], drawnFrame[2]);
    }

    /**
     * The padding matches drawTextBox: the box starts at y + 1 and its borders reach 2 pixels out,
     * so x - 2 to x + width + 2 and y - 1 to y + lines * lineHeight + 3 hold every pixel it can
     * touch. text and adjustBounds do not change the result.
     */
    private void markTextDirty(int region, int drawX, int drawY, String[] text, int lineWidth, int lineCount, int font, boolean adjustBounds) {

        markDirty(region, drawX - 2, drawY - 1, lineWidth + 4, lineCount * getLineHeight(font) + 4);
    }

    /**
     * Each border flag widens the box by 2 pixels on one side: 8 left, 16 right, 32 top, 64
     * bottom. The outermost border pixel is painted black, and everything inside, including the
     * second border pixel, is darkened. A side cut by the clip loses its black line, so a partial
     * redraw does not paint a border in the middle of the box.
     */
    private void drawTextBox(int region, int clipX, int clipY, int clipWidth, int clipHeight, int rectX, int rectY, int rectWidth, int rectHeight, int borderFlags) {
        boolean leftBorder;

        if ((borderFlags & 8) != 0) {
            rectX -= 2;
            rectWidth += 2;
            leftBorder = true;
        } else {
            leftBorder = false;
        }

        boolean rightBorder;

        if ((borderFlags & 16) != 0) {
            rectWidth += 2;
            rightBorder = true;
        } else {
            rightBorder = false;
        }

        boolean topBorder;

        if ((borderFlags & 32) != 0) {
            rectY -= 2;
            rectHeight += 2;
            topBorder = true;
        } else {
            topBorder = false;
        }

        boolean bottomBorder;

        if ((borderFlags & 64) != 0) {
            rectHeight += 2;
            bottomBorder = true;
        } else {
            bottomBorder = false;
        }

        // Clipping comes after the growth, so the border pixels are clipped as well.
        if (rectX < clipX) {
            rectWidth -= clipX - rectX;
            rectX = clipX;
            leftBorder = false;
        }

        if (rectX + rectWidth > clipX + clipWidth) {
            rectWidth = clipX + clipWidth - rectX;
            rightBorder = false;
        }

        if (rectWidth <= 0) {
            return;
        }
        if (rectY < clipY) {
            rectHeight -= clipY - rectY;
            rectY = clipY;
            topBorder = false;
        }

        if (rectY + rectHeight > clipY + clipHeight) {
            rectHeight = clipY + clipHeight - rectY;
            bottomBorder = false;
        }
        if (rectHeight <= 0) {
            return;
        }

        final int[] pixels = pixelBuffers[region];

        // Each black line uses up one column or row, so the darkening below leaves it alone.
        if (leftBorder) {
            for (int i = rectX + rectY * 176, y = 0; y < rectHeight; i += 176) {
                pixels[i] = 0x000000;// draw a black border
                y++;
            }

            rectX++;
            rectWidth--;
        }

        if (rightBorder) {
            for (int i = rectX + rectWidth - 1 + rectY * 176, y = 0; y < rectHeight; i += 176) {
                pixels[i] = 0x000000;// draw a black border
                y++;
            }

            rectWidth--;
        }

        if (topBorder) {
            for (int i = rectX + rectY * 176, x = 0; x < rectWidth; x++) {
                pixels[i] = 0x000000; // draw a black border
                i++;
            }
            rectY++;
            rectHeight--;
        }

        if (bottomBorder) {
            for (int i = rectX + (rectY + rectHeight - 1) * 176, x = 0; x < rectWidth; x++) {
                pixels[i] = 0x000000; // draw a black border
                i++;
            }

            rectHeight--;
        }

        for (int y = 0; y < rectHeight; y++) {
            int i = rectX + (rectY + y) * 176;
            final int numPixels = rectWidth & 7;
            final int numGroups = rectWidth >> 3;

            // Darken the remaining pixels to a quarter of their brightness.

            for (int x = 0; x < numPixels; x++) {
                // Shifting right by 2 quarters all channels at once, and the mask clears the two
                // bits each channel receives from the channel above it, so 0xFFFFFF becomes
                // 0x3F3F3F.
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;

                i++;
            }

            for (int x = 0; x < numGroups; x++) {
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
                pixels[i] = (pixels[i] >> 2) & 0x3F3F3F;
                i++;
            }
        }
    }

    /**
     * Draws one frame clipped to the given rectangle. Orientation 0 puts anchorX (byte 3) on drawX
     * and reads columns left to right. Orientation 1 mirrors the frame, measuring the anchor from
     * the right and reading from the last column with a step of -1. Byte 4 lifts the frame so its
     * anchor row sits on drawY. Pixel value 0 is transparent.
     */
    private void drawPacked(int region, int clipX, int clipY, int clipWidth, int clipHeight, int drawX, int drawY, int group, int sprite, int paletteId, int orientation) {
        byte[] frameData = spriteFrames[group][sprite];
        final byte type = frameData[0];

        int drawWidth = frameData[1];
        int drawHeight = frameData[2];

        int inc = 0;
        // next is the frame's row stride in pixels.
        int next = drawWidth;
        int i = 0;

        switch (orientation) {
            case 0:
                drawX -= frameData[3];
                inc = 1;
                i = 0;
                break;
            case 1:
                drawX -= frameData[1] - frameData[3];
                inc = -1;
                i = frameData[1] - 1;
                break;


        }
        drawY -= frameData[4];

        if (drawX < clipX) {
            // Skipping clipped columns moves in the reading direction, so a mirrored frame skips
            // from its right end.
            i += (clipX - drawX) * inc;
            drawWidth -= clipX - drawX;
            drawX = clipX;
        }

        if (drawX + drawWidth > clipX + clipWidth) {
            drawWidth = clipX + clipWidth - drawX;
        }

        if (drawWidth <= 0) {
            return;
        }

        if (drawY < clipY) {
            // Each row clipped at the top skips one full frame row.
            i += (clipY - drawY) * next;
            drawHeight -= clipY - drawY;
            drawY = clipY;
        }

        if (drawY + drawHeight > clipY + clipHeight) {
            drawHeight = clipY + clipHeight - drawY;
        }

        if (drawHeight <= 0) {
            return;
        }

        final int[] pixelBuffer = pixelBuffers[region];
        final int[] palette = palettes[paletteId];

        switch (type) {
            case 0:
                // i counts pixels, and the five header bytes equal 5 pixels of type 0, 10 nibbles
                // of type 1 or 20 two-bit values of type 2, so each case first skips the header in
                // its own unit.
                i += 5;
                for (int y = 0; y < drawHeight; y++) {
                    for (int x = drawX + (drawY + y) * 176, max = x + drawWidth; x < max; i += inc) {
                        final byte data = frameData[i];
                        if (data != 0) {
                            pixelBuffer[x] = palette[data & 255];
                        }

                        x++;
                    }

                    // After a row, i has moved drawWidth * inc, and adding next minus that returns
                    // to the same starting column one row down. Mirrored example with width 8:
                    // start at 7, end at -1, and -1 + 8 + 8 = 15, the last column of row 1.
                    i += next - drawWidth * inc;
                }

                break;
            case 1:
                i += 10;

                for (int y = 0; y < drawHeight; y++) {
                    for (int x = drawX + (drawY + y) * 176, max = x + drawWidth; x < max; i += inc) {
                        // An even i reads the low nibble and an odd i the high nibble of byte i /
                        // 2.
                        final int data = (frameData[i >> 1] >> ((i << 2) & 7)) & 15;

                        if (data != 0) {
                            pixelBuffer[x] = palette[data];
                        }

                        x++;
                    }

                    i += next - drawWidth * inc;
                }

                break;
            case 2:
                i += 20;

                for (int y = 0; y < drawHeight; y++) {
                    for (int x = drawX + (drawY + y) * 176, max = x + drawWidth; x < max; i += inc) {
                        // i % 4 selects bits 0-1, 2-3, 4-5 or 6-7 of byte i / 4.
                        final int data = (frameData[i >> 2] >> ((i << 1) & 7)) & 3;

                        if (data != 0) {
                            pixelBuffer[x] = palette[data];
                        }

                        x++;
                    }

                    i += next - drawWidth * inc;
                }

                break;
        }
    }

    /**
     * <p>Maps a character to its glyph index:
     * '!'-'~' to 0-94, '\u00a1' to 95 and
     * '\u00bf'-'\u00ff' to 96-160; -1 otherwise.</p>
     */
    private int charToGlyph(char c) {
        if (c >= '!' && c <= '~') {
            return c - '!'/*33*/; // 0-94

        }
        if (c == 161) {
            return 95;

        } else if (c >= 191 && c <= 255/*0x00ff*/) {
            return (c - 191/*0x00bf*/) + 96;
        }
        return -1;
    }

    /**
     * Draws one line glyph by glyph from sprite group 0, without wrapping. Spaces and glyphs
     * advance by the same amounts measureText adds, so the drawn width equals the measured one. A
     * character with no glyph is skipped without advancing.
     */
    private void drawText(int region, int clipX, int clipY, int clipWidth, int clipHeight, int drawX, int drawY, String text, int paletteId, int font) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                drawX += font == 0 ? 6 : 4;
            } else {
                int letter = charToGlyph(ch);
                if (letter >= 0) {
                    // 161: offset of the glyph set for font 0

                    drawPacked(region, clipX, clipY, clipWidth, clipHeight, drawX, drawY, 0, (font == 0 ? 161 : 0) + letter, paletteId, 0);

                    // '1' advances by the width of '0'
                    if (ch == '1') {
                        letter = charToGlyph('0');
                    }

                    if (font == 0) {
                        drawX += spriteFrames[0][161 + letter/* font 0 glyph offset */][1] + 1;
                    } else {

                        drawX += spriteFrames[0][letter][1] + 1;
                    }
                }
            }
        }
    }

    /**
     * Wraps the text into lines of the given width, optionally
     * drawing them, and returns the number of lines laid out.
     */
    private int wrapText(int region, int clipX, int clipY, int clipWidth, int clipHeight, int drawX, int drawY, String[] text, int paletteId, int lineWidth, int firstLine, int maxLines, int textFlags, boolean draw) {
        // Lines before firstLine get a negative line number and are laid out but not drawn, and
        // layout stops after maxLines lines from there. Bits 0-1 of textFlags set the alignment
        // and bit 2 the font. The result counts lines from firstLine on, so wrapLineCount, with
        // firstLine 0, gets the total.
        int currLine = -firstLine;
        int remainingLines = maxLines + firstLine;

        int align = textFlags & 3;
        int font = textFlags & 4;

        String expandedText = expandTemplate(text);
        // Joining a space before ! ? ; : to the mark with '_' keeps both in one word, so the mark
        // never starts a line; drawing turns the '_' back into a space.
        String wrappedText = translateSeparators(expandedText, true);
        String line = "";

        int k;
        int nextSpace;

        for (k = 0; k < wrappedText.length(); k = nextSpace + 1) {
            nextSpace = wrappedText.indexOf(' ', k);

            if (nextSpace < 0) {
                nextSpace = wrappedText.length();
            }

            String word = wrappedText.substring(k, nextSpace);
            // Two adjacent spaces give an empty word, which is kept as a single space.
            if (nextSpace == k) {
                word = " ";
            }

            // A line breaks when the word would push it past lineWidth, or when the word starts
            // with a newline. An empty line always accepts a word, so a word wider than lineWidth
            // still gets a line of its own.
            if (line.length() > 0 && measureText(line + word, font) > lineWidth || word.charAt(0) == '\n') {
                if (draw && currLine >= 0) {
                    String translatedLine = translateSeparators(line, false);
                    // The trailing space is left out of the measure. Align 0 adds nothing, 1 adds
                    // half the spare width and 2 adds all of it. Example: a 60-pixel line centred
                    // in 100 pixels moves right by (40 * 1) >> 1 = 20.
                    drawText(region, clipX, clipY, clipWidth, clipHeight, drawX + ((lineWidth - measureText(line.substring(0, line.length() - 1), font)) * align >> 1), drawY + currLine * getLineHeight(font), translatedLine, paletteId, font);
                }

                currLine++;
                remainingLines--;

                // Once maxLines is reached, the current word is dropped and the count is returned.
                if (remainingLines == 0) {
                    return currLine;
                }
                if (!word.equals("") && word.charAt(0) == '\n') {
                    word = word.substring(1);
                }

                if (word.equals(" ")) {
                    line = word;
                } else {
                    line = word + " ";
                }
            } else if (word.equals(" ")) {
                line += word;
            } else {
                line += word + " ";
            }
        }

        // The last, partial line is drawn and counted after the loop.
        if (line.length() > 0) {
            if (draw && currLine >= 0) {
                String translatedLine = translateSeparators(line, false);
                drawText(region, clipX, clipY, clipWidth, clipHeight, drawX + ((lineWidth - measureText(line.substring(0, line.length() - 1), font)) * align >> 1), drawY + currLine * getLineHeight(font), translatedLine, paletteId, font);
            }

            currLine++;
        }

        return currLine;
    }

    /**
     * parts[0] is the template, and '~' followed by a digit d inserts parts[1 + d]. {"~0 and ~1",
     * "cats", "dogs"} gives "cats and dogs".
     */
    private String expandTemplate(String[] parts) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < parts[0].length()) {
            char ch = parts[0].charAt(i++);
            if (ch == '~') {
                buffer.append(parts[1 + parts[0].charAt(i++) - 48]);
            } else {
                buffer.append(ch);
            }
        }
        return (buffer.toString());
    }

    /**
     * Adds each glyph's width plus one pixel of spacing, and 6 pixels per space for font 0 or 4
     * otherwise; characters without a glyph add nothing. In font 0, "a 1" measures as the width of
     * 'a' plus 1, plus 6, plus the width of '0' plus 1.
     */
    public final int measureText(String text, int font) {
        int totalWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '1') // '1' is measured as wide as '0'
            {
                ch = '0';
            }
            if (ch == ' ') {
                totalWidth += font == 0 ? 6 : 4;
            } else {
                int letter = charToGlyph(ch);
                if (letter >= 0) {
                    if (font == 0) {
                        totalWidth += spriteFrames[0][161 + letter/* font 0 glyph offset */][1] + 1;
                    } else {
                        totalWidth += spriteFrames[0][letter][1] + 1;
                    }
                }
            }
        }
        return (totalWidth);
    }

    /**
     * font is a font value (flags & 4): 14-pixel lines for font 0, 12 otherwise.
     */
    public final int getLineHeight(int font) {
        if (font == 0) {
            return 14;
        } else {
            return 12;
        }
    }

    /**
     * Lays the text out without drawing, with 32767 as the line cap, and returns the number of
     * lines it needs at lineWidth.
     */
    public final int wrapLineCount(String[] text, int lineWidth, int textType) {
        return wrapText(0, 0, 0, 0, 0, 0, 0, text, 0, lineWidth, 0, 32767, textType, false);
    }

    /**
     * Group 0 sprites 325 to 355 get the largest key, so addNode places them after all other nodes
     * and they are drawn on top. Every other sprite sorts by y, and lower y is drawn first.
     */
    private int sortKey(int y, int group, int sprite) {
        if (group == 0 && sprite >= 325 && sprite <= 355) {
            return Integer.MAX_VALUE;
        }

        return y;
    }

    /**
     * Inserts before the first node whose key is not smaller, so a new node goes ahead of existing
     * nodes with an equal key and is drawn beneath them. The sprite's area is marked dirty, and
     * the node is returned for a later removeNode.
     */
    public final RenderNode addNode(int index, int drawX, int drawY, int group, int sprite, int paletteId, int orientation) {
        int limit = sortKey(drawY, group, sprite);
        RenderNode lastNode = null;
        RenderNode node = mainNodes[index];

        while (node != null) {
            if (sortKey(node.y, node.groupOrWidth, node.frameOrScroll) >= limit) {
                break;
            }

            lastNode = node;
            node = node.next;
        }

        RenderNode newNode = new RenderNode(node, drawX, drawY, group, sprite, 0, paletteId, orientation, null);
        if (lastNode == null) {
            mainNodes[index] = newNode;
        } else {
            lastNode.next = newNode;
        }

        markFrameDirty(index, drawX, drawY, group, sprite, orientation);

        return newNode;
    }

    /**
     * Searches the three sprite lists in turn, unlinks the first match and marks its old area
     * dirty. A node that is in no list is ignored.
     */
    public final void removeNode(RenderNode target) {
        if (target == null) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            RenderNode node = mainNodes[i];

            if (node == target) {
                mainNodes[i] = node.next;
                markFrameDirty(i, target.x, target.y, target.groupOrWidth, target.frameOrScroll, target.flags);
                return;
            }

            while (node != null) {
                if (node.next == target) {
                    node.next = node.next.next;
                    markFrameDirty(i, target.x, target.y, target.groupOrWidth, target.frameOrScroll, target.flags);
                    return;
                }

                node = node.next;
            }
        }
    }

    /**
     * A lineWidth of 0 sizes the box to the whole expanded text, capped at 152. Alignment bit 1
     * then centres it on the 176-pixel screen, and bit 2 puts its right edge at column 176; a
     * centred 100-pixel text starts at x 38. A lineCount of 32767 is replaced by the wrapped line
     * count. The node goes at the head of the current state's list, so it is drawn before older
     * texts.
     */
    public final RenderNode addText(int region, int drawX, int drawY, String[] text, int paletteId, int lineWidth, int firstLine, int lineCount, int textFlags) {
        int totalLines = lineCount;
        int x = drawX;
        if (lineWidth == 0) {
            lineWidth = Math.min(152, measureText(expandTemplate(text), textFlags & 4));

            if ((textFlags & 1) != 0) {
                x = (176 - lineWidth) / 2;
            } else if ((textFlags & 2) != 0) {
                x += 176 - drawX - lineWidth;
            }
        }

        if (lineCount == 32767){
            totalLines = wrapLineCount(text, lineWidth, textFlags);
        }
        if (app.state != 18) {
            textNodesA[region] = new RenderNode(textNodesA[region], x, drawY, lineWidth, firstLine, totalLines, paletteId, textFlags, text);
        } else {

            textNodesB[region] = new RenderNode(textNodesB[region], x, drawY, lineWidth, firstLine, totalLines, paletteId, textFlags, text);
        }

        markTextDirty(region, x, drawY, text, lineWidth, totalLines, textFlags & 4, false);

        if (app.state != 18) {
            return textNodesA[region];
        } else {
            return textNodesB[region];
        }
    }

    public final RenderNode addText(int region, int drawX, int drawY, String[] text, int paletteId, int lineWidth, int textFlags) {

        return addText(region, drawX, drawY, text, paletteId, lineWidth, 0, 32767, textFlags);
    }

    public final RenderNode addText(int region, int drawX, int drawY, String text, int paletteId, int lineWidth, int textFlags) {

        return addText(region, drawX, drawY, new String[]{text}, paletteId, lineWidth, textFlags);
    }

    /**
     * Searches only the list for the current state, so text added while the state is 18 must be
     * removed while it is still 18, and the other way round.
     */
    public final void removeText(RenderNode renderNode) {
        if (renderNode == null) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            RenderNode node = textNodesA[i];
            if (app.state == 18) {
                node = textNodesB[i];
            }

            if (node == renderNode) {
                if (app.state != 18) {
                    textNodesA[i] = node.next;
                } else {

                    textNodesB[i] = node.next;
                }

                markTextDirty(i, renderNode.x, renderNode.y, renderNode.text, renderNode.groupOrWidth, renderNode.lineCount, renderNode.flags & 4, true);
                return;
            }

            while (node != null) {
                if (node.next == renderNode) {
                    node.next = node.next.next;
                    markTextDirty(i, renderNode.x, renderNode.y, renderNode.text, renderNode.groupOrWidth, renderNode.lineCount, renderNode.flags & 4, true);
                    return;
                }

                node = node.next;
            }
        }
    }

    /**
     * Marks regions 0 and 2 wholly dirty, because this setting changes how many rows of region 0
     * appear on screen.
     */
    public final synchronized void setHudVisible(boolean visible) {
        hudVisible = visible;
        dirtyRects[0] = new int[]{0, 0, 176, regionHeights[0]};
        dirtyRects[2] = new int[]{0, 0, 176, regionHeights[2]};
    }

    /**
     * Marks region 1 wholly dirty, so it is redrawn as soon as it appears.
     */
    public final synchronized void setBottomVisible(boolean visible) {
        bottomVisible = visible;
        dirtyRects[1] = new int[]{0, 0, 176, regionHeights[1]};
    }

    /**
     * Marks every region wholly dirty, so the next paint redraws all three.
     */
    public final synchronized void clearDirty() {
        for (int i = 0; i < 3; i++) {
            dirtyRects[i] = new int[]{0, 0, 176, regionHeights[i]};
        }
    }

    /**
     * <p>Draws updated portions of each dirty screen
     * region to the device display.</p>
     */
    public final synchronized void paint(Graphics g) {
        // The active screen is painted first, so GameMain's one-off clear comes before the
        // regions, not over them.
        GameMain.getInstance().paint(g);

        try {
            // Fills the whole canvas white once when asked, before the regions are drawn over it.
            if (needsClear) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                needsClear = false;
            }

            int[] rect0 = dirtyRects[0];
            int[] rect1 = dirtyRects[1];
            int[] rect2 = dirtyRects[2];

            if (hudVisible) {
                if (rect0 != null) {
                    // With the HUD shown, region 0 stops at row 172, where region 2 starts, so its
                    // lower rows are neither rebuilt nor copied.
                    int y2 = rect0[3] > 172 ? 172 : rect0[3];
                    drawLayer(0, rect0[0], rect0[1], rect0[2] - rect0[0], y2 - rect0[1]);
                    // drawRGB reads from offset x + 176 * y with a scan length of 176 and copies
                    // only the dirty rectangle to the same position on screen.
                    g.drawRGB(pixelBuffers[0], rect0[0] + rect0[1] * 176, 176, rect0[0], rect0[1], rect0[2] - rect0[0], y2 - rect0[1], false);
                }
                if (rect2 != null) {
                    drawLayer(2, rect2[0], rect2[1], rect2[2] - rect2[0], rect2[3] - rect2[1]);
                    // Region 2 is copied 172 rows down.
                    g.drawRGB(pixelBuffers[2], rect2[0] + rect2[1] * 176, 176, rect2[0], 172 + rect2[1], rect2[2] - rect2[0], rect2[3] - rect2[1], false);
                }
            } else {
                if (rect0 != null) {
                    int y2 = rect0[3] > 204 ? 203 : rect0[3];
                    drawLayer(0, rect0[0], rect0[1], rect0[2] - rect0[0], y2 - rect0[1]);
                    g.drawRGB(pixelBuffers[0], rect0[0] + rect0[1] * 176, 176, rect0[0], rect0[1], rect0[2] - rect0[0], y2 - rect0[1], false);
                }
            }

            if (bottomVisible && rect1 != null) {
                drawLayer(1, rect1[0], rect1[1], rect1[2] - rect1[0], rect1[3] - rect1[1]);
                g.setColor(0x747AC4);
                g.fillRect(0, 218, getWidth(), 2);

                // Region 1 is copied 204 rows down, below region 0.
                g.drawRGB(pixelBuffers[1], rect1[0] + rect1[1] * 176, 176, rect1[0], 204 + rect1[1], rect1[2] - rect1[0], rect1[3] - rect1[1], false);
            }

            // Setting every rectangle to null means nothing is pending until markDirty or a setter
            // adds one. An exception skips this reset, so the same rectangles are tried again on
            // the next paint.
            dirtyRects = new int[3][];
        } catch (Exception e) {
            // Don't draw anything.
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys '0', '4' and '6' and the two soft-key codes use flags 13 to 17 and return early, so
        // they never also set a game-action flag.
        switch (keyCode) {
            case KEY_NUM0:
                flags[15] |= 2;
                return;
            case KEY_NUM4:
                flags[16] |= 2;
                return;
            case KEY_NUM6:
                flags[17] |= 2;
                return;
            case -7:
                flags[13] |= 2;
                return;
            case -6:
                flags[14] |= 2;
                return;
        }

        // MIDP game actions UP, LEFT, RIGHT, DOWN, FIRE and GAME_A to GAME_D are all below 13, so
        // each one sets the flag whose index is its own constant. Keys with no action return 0 and
        // set flag 0.
        int action = getGameAction(keyCode);

        if (action >= 0 && action < 13) {
            flags[action] |= 2;
        }
    }

    /**
     * Releases are not tracked; a press lasts only until shiftFlags clears it.
     */
    public final void keyReleased(int keyCode) {
    }
}
