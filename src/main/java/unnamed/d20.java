package unnamed;

/**
 * Declares no members of its own; all of its members come from ea.
 */
public interface d20 extends ea {
}
