// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
// generates. It would hold instances of non-static binding adapters; this app has only static
// ones, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
