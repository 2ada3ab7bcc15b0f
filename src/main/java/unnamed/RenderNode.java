package unnamed;

/**
 * One entry in SpriteCanvas's linked lists: a sprite (group, frame, orientation in flags) or a
 * text block (width, first line shown, line count, text flags).
 */
public final class RenderNode
{
    public RenderNode next;
    public int x;
    public int y;
    public int groupOrWidth;
    public int frameOrScroll;
    public int lineCount;
    public int paletteId;
    public int flags;
    public String[] text;

    public RenderNode(RenderNode next, int x, int y, int groupOrWidth, int frameOrScroll, int lineCount, int paletteId, int flags, String[] text)
    {
        this.next = next;
        this.x = x;
        this.y = y;
        this.groupOrWidth = groupOrWidth;
        this.frameOrScroll = frameOrScroll;
        this.lineCount = lineCount;
        this.paletteId = paletteId;
        this.flags = flags;
        this.text = text;
    }
}
