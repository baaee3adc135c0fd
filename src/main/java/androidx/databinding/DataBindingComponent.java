package androidx.databinding;

/**
 * The component interface that the data-binding compiler writes into each app that uses data binding
 * (the runtime library refers to it and leaves it to the app). This app's layouts bind no adapters
 * through instances, so it declares nothing.
 */
public interface DataBindingComponent {
}
