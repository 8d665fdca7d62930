// Stand-in for the maker's library class ir.zallario.libs.tools.app.Application (served nowhere):
// only the members the app calls.
package ir.zallario.libs.tools.app;

public class Application<T extends Application<?>> extends android.app.Application {

    @SuppressWarnings("unchecked")
    public T getContext() {
        return (T) this;
    }
}
