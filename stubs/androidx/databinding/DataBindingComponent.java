// Stands in for androidx.databinding:databinding-runtime, which the registry does not serve.
// The component that a binding hands to static binding adapters; this app's adapters are all
// static, so it carries nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
