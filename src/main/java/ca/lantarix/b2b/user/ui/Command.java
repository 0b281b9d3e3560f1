package ca.lantarix.b2b.user.ui;

/**
 * An action with no input or result; SelectionHelper passes two of these.
 */
@FunctionalInterface
public interface Command {
    void execute();
}
