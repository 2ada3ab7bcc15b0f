/*
 * A screen with all of BaseScreen's defaults: it ignores keys and paints nothing.
 */
package unnamed;

public final class GameScreen extends BaseScreen
{
}
