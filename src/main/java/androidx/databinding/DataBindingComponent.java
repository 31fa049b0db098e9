package androidx.databinding;

// The app sets no binding component: its layouts only use static binding adapters
public interface DataBindingComponent {
}
