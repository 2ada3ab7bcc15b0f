package unnamed;

public final class Quad
{
    public Vertex[] vertices = { new Vertex(), new Vertex(), new Vertex(), new Vertex() };

    /**
     * Copies row i (x, y, z) into vertex i, so quads built from one table can change apart.
     */
    public final void setVertices(int[][] table)
    {
        for (int i = 0; i < 4; i++)
        {
            vertices[i].position.x = table[i][0];
            vertices[i].position.y = table[i][1];
            vertices[i].position.z = table[i][2];
        }
    }
}
