/*
 * Checked exception type with no state of its own; only its type carries meaning.
 */
package net.gartavex.exchange;

public class LoginRequiredException extends Exception {

}
