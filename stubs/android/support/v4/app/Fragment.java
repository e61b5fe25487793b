// Stand-in for the Android support library's Fragment (not served on Maven Central):
// the framework's android.app.Fragment under the support name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
