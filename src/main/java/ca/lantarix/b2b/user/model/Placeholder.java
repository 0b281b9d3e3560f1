/*
 * Empty final class with no fields, so its instances carry no data at all.
 */
package ca.lantarix.b2b.user.model;

public final class Placeholder {

}
