/*
 * Holds one Vertex, made with the entity, whose position places the body.
 */
package unnamed;

public final class Entity
{
    public Vertex body = new Vertex();
}
