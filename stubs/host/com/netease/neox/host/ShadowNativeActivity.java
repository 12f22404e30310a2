// Stand-in for the Android host's NativeActivity start under Robolectric: the real onCreate casts the class
// loader to BaseDexClassLoader and loads the native code, which a JVM can't do, so only Activity.onCreate runs.
package com.netease.neox.host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Shadow.directlyOn(realActivity, Activity.class, "onCreate",
                ClassParameter.from(Bundle.class, savedInstanceState));
    }
}
