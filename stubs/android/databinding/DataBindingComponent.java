/*
 * Stand-in for the data binding runtime's DataBindingComponent (the runtime library is not served:
 * the served baseLibrary lacks it). Own code written from the callers: a marker type, since no
 * layout here uses binding adapters.
 */
package android.databinding;

public interface DataBindingComponent {
}
