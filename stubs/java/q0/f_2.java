// Stand-in for the minified owner type of q0.z_2, whose library is not served: the type only.
package q0;

/**
 * Stand-in: the owner that a z_2 is created for.
 */
public class f_2 {
}
