// Stands in for the Android support library's AppCompatActivity under its short name c.
package android.support.v7.app;

public class c extends AppCompatActivity {
}
