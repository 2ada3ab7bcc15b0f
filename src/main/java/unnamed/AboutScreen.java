/*
 * A screen with no members of its own, so it keeps every BaseScreen default.
 */
package unnamed;

public final class AboutScreen extends BaseScreen
{
}
