// Stand-in for com.Stack, which the shipped app takes from outside this source: reads a value from
// the system's secure settings.
package com;

import android.content.ContentResolver;
import android.provider.Settings;

public class Stack {
    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
