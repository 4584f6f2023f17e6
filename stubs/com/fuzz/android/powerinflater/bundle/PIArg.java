// Stand-in for the PowerInflater library: marks a field that PowerInflater.loadArgs fills from the
// bundle entry of the same name.
package com.fuzz.android.powerinflater.bundle;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIArg {
}
