/*
 * A no-argument, no-result callback; SelectionHelper passes its notify methods as Jobs.
 */
package ca.lantarix.b2b.user.ui;

@FunctionalInterface
public interface Job {
    void execute();
}
