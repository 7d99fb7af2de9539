/*
 * Defines the contract for types that report an integer count.
 */
package app.agenda.sync;

public abstract class CountSource {

	public abstract int getCount();

}
