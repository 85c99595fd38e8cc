// Stand-in for a minified library interface that no registry serves: the type only, since
// nothing calls a member of it.
package i3;

/**
 * Stand-in: the base type of result suppliers.
 */
public interface c_2<R> {
}
