// Stand-in for the PowerInflater library: marks a field bound to the view whose id has its name.
package com.fuzz.android.powerinflater.view;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIView {
}
