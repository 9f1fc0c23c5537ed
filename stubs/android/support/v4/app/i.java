// Stands in for the Android support library's FragmentActivity under its short name i.
package android.support.v4.app;

public class i extends FragmentActivity {
}
