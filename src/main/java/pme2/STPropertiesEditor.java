/*
 * Contract for a named editor that loads an entry and writes changes back.
 */
package pme2;

public interface STPropertiesEditor {
    String getName();
    void set(TEntry te);
    void apply(TEntry te);
}
