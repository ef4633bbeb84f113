package unnamed;

/**
 * Both values are built once when the class initialises, then shared by every user.
 */
public abstract class DefaultConstants {

    public static final w01 DEFAULT_POLICY = new w01((byte) 25);

    public static final long DEFAULT_CONSTRAINTS = sp.b(0, 0, 0, 0, 15);
}
