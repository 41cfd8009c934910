/*
 * Stand-in for the ZUI platform SDK's zui.preference.PreferenceActivity (the vendor's platform
 * library is not served): the framework PreferenceActivity the settings pages extend.
 */
package zui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
