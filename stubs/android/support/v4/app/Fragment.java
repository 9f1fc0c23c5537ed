// Stands in for the Android support library's Fragment. The app keeps it in a variable of the
// short-named fragment type h, so it is that type; its onCreateView and getString are the
// framework's (android.app.Fragment).
package android.support.v4.app;

public class Fragment extends h {
}
