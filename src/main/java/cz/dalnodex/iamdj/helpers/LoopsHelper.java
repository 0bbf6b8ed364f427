/*
 * Declares LoopsHelper, an empty class with no fields or methods.
 */
package cz.dalnodex.iamdj.helpers;

public class LoopsHelper {
}
