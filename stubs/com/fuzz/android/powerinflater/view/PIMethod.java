// Stand-in for the PowerInflater library: with an id, the click handler of that view; else
// setupName(view) is called with view "name", and onMenuItemClickName handles menu item "name".
package com.fuzz.android.powerinflater.view;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMethod {
    int id() default 0;
}
