/*
 * Three quads share one four-vertex template and differ only in depth: spriteB moves two vertices
 * to a new z, and spriteC halves the z of the other two. paint only calls sprites.draw, so init
 * must set the sprite sheet before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PieceDisplay
{
    public int rotation;
    public Quad spriteA = new Quad();
    public Quad spriteB = new Quad();
    public Quad spriteC = new Quad();
    public SpriteSheet sprites = null;

    /**
     * Vertex template of four corners, each given as x, y and z. Corners 0 and 1 share one z, and
     * corners 2 and 3 share another.
     */
    public static final int[][] quadVertices = new int[4][3];

    static
    {
        quadVertices[0][0] = -393216;
        quadVertices[0][1] = FixedPoint.toFixed(128);
        quadVertices[0][2] = 1310720;
        quadVertices[1][0] = 393216;
        quadVertices[1][1] = FixedPoint.toFixed(128);
        quadVertices[1][2] = 1310720;
        quadVertices[2][0] = 393216;
        quadVertices[2][1] = FixedPoint.toFixed(128);
        quadVertices[2][2] = FixedPoint.toFixed(0);
        quadVertices[3][0] = -393216;
        quadVertices[3][1] = FixedPoint.toFixed(128);
        quadVertices[3][2] = FixedPoint.toFixed(0);
    }

    public PieceDisplay()
    {
    }

    public final void init(SpriteSheet sprites, int color)
    {
        rotation = 4064;
        spriteA.setVertices(quadVertices);
        spriteB.setVertices(quadVertices);
        spriteC.setVertices(quadVertices);
        // Only the last two vertices of spriteB move; its first two keep the template z.
        spriteB.vertices[2].position.z = 655360;
        spriteB.vertices[3].position.z = 655360;
        spriteC.vertices[0].position.z = spriteC.vertices[0].position.z >> 1;
        spriteC.vertices[1].position.z = spriteC.vertices[1].position.z >> 1;
        this.sprites = sprites;
    }

    public final void paint(Graphics g)
    {
        sprites.draw(g, 0, 0, 0);
    }
}
