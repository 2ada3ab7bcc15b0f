package unnamed;

/**
 * Something placed at a position: an entity's body or a quad's corner.
 */
public final class Vertex
{
    public Point position = new Point();
}
